package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads what the app keeps in the "FiiRichHumanInfo" preferences.
 * <p>
 * Most values come from "loginInfo", the whole reply of /Login/login (and of
 * /Login/refreshToken, which replaces it): its "staffInfo" object holds token, refreshTokenKey,
 * staffId, acdId, name, BUName, role, manager, editFlag, staffPicPath, facePicPath,
 * classSplitTime and the two face-control statuses; "groupInfo", "classInfo" and "entranceInfo"
 * sit beside it. Other keys are written directly by the screens: deviceInfo (the login),
 * lat/lon/areaName (LocationUtil), ApplicationDefaultInfo and CountryDistrictList (cached
 * replies). The last login name is kept in the "LoginAccount" preferences.
 * <p>
 * No getter throws or returns null: a missing value reads as "" (or the stated default). A value
 * the server sent as JSON null reads as "null", as JSONObject.getString gives it, because the
 * callers test for that text.
 */
public class PreferencesUtil {

    private static final String TAG = "[FMP]" + PreferencesUtil.class.getSimpleName();

    public static final String PREFS = "FiiRichHumanInfo";
    public static final String ACCOUNT_PREFS = "LoginAccount";
    public static final String KEY_LOGIN_INFO = "loginInfo";

    private PreferencesUtil() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ loginInfo

    /** The stored login reply, or an empty object when there is none or it does not parse. */
    public static JSONObject getLoginInfo(Context context) {
        String text = getPreferences(context).getString(KEY_LOGIN_INFO, "");
        if (text == null || text.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Log.d(TAG, "loginInfo does not parse: " + e);
            return new JSONObject();
        }
    }

    public static void setLoginInfo(Context context, String loginInfo) {
        getPreferences(context).edit().putString(KEY_LOGIN_INFO, loginInfo).apply();
    }

    /** loginInfo's staffInfo (kept as an object or as JSON text), or an empty object. */
    public static JSONObject getStaffInfo(Context context) {
        return staffInfoOf(getLoginInfo(context));
    }

    private static JSONObject staffInfoOf(JSONObject loginInfo) {
        Object staffInfo = loginInfo.opt("staffInfo");
        if (staffInfo instanceof JSONObject) {
            return (JSONObject) staffInfo;
        }
        if (staffInfo instanceof String) {
            try {
                return new JSONObject((String) staffInfo);
            } catch (JSONException e) {
                Log.d(TAG, "staffInfo does not parse: " + e);
            }
        }
        return new JSONObject();
    }

    private static String staffString(Context context, String key) {
        return getStaffInfo(context).optString(key, "");
    }

    public static String getToken(Context context) {
        return staffString(context, "token");
    }

    public static String getRefreshTokenKey(Context context) {
        return staffString(context, "refreshTokenKey");
    }

    public static String getStaffId(Context context) {
        return staffString(context, "staffId");
    }

    public static String getAcdId(Context context) {
        return staffString(context, "acdId");
    }

    public static String getName(Context context) {
        return staffString(context, "name");
    }

    public static String getBUName(Context context) {
        return staffString(context, "BUName");
    }

    public static String getStaffPicPath(Context context) {
        return staffString(context, "staffPicPath");
    }

    /** The staff's shift split time, which TimeUtil.compareClassSplitTime turns into a shift. */
    public static String getClassSplitTime(Context context) {
        return staffString(context, "classSplitTime");
    }

    /** "1" or "2" (2: the face access control still has to be set up), "" when unknown. */
    public static String getFaceAccessControlStatus(Context context) {
        return staffString(context, "faceAccessControlStatus");
    }

    /** "1" or "2" (2: the face attendance still has to be set up), "" when unknown. */
    public static String getFaceAttendanceControlStatus(Context context) {
        return staffString(context, "faceAttendanceControlStatus");
    }

    /** The staff's face picture address; "" when there is none (JSON null included). */
    public static String getFacePicPath(Context context) {
        JSONObject staffInfo = getStaffInfo(context);
        if (staffInfo.isNull("facePicPath")) {
            return "";
        }
        String path = staffInfo.optString("facePicPath", "");
        return "null".equals(path) ? "" : path;
    }

    /** Writes the face picture address into the stored loginInfo's staffInfo. */
    public static void setFacePicPath(Context context, String facePicPath) {
        JSONObject loginInfo = getLoginInfo(context);
        JSONObject staffInfo = staffInfoOf(loginInfo);
        try {
            staffInfo.put("facePicPath", facePicPath == null ? "" : facePicPath);
            loginInfo.put("staffInfo", staffInfo);
            setLoginInfo(context, loginInfo.toString());
        } catch (JSONException e) {
            Log.d(TAG, "setFacePicPath failed: " + e);
        }
    }

    /** 2 for a manager (域控), 1 for an ordinary staff member (the default). */
    public static int getManager(Context context) {
        return getStaffInfo(context).optInt("manager", 1);
    }

    /** The staff's edit flag for teams: 1 may edit, 0 (the default) may not. */
    public static int getEditFlag(Context context) {
        return getStaffInfo(context).optInt("editFlag", 0);
    }

    /** The extra entries of the efficiency menu sent with the login; never null. */
    public static JSONArray getEntranceInfo(Context context) {
        JSONObject loginInfo = getLoginInfo(context);
        Object entranceInfo = loginInfo.opt("entranceInfo");
        if (entranceInfo == null) {
            entranceInfo = staffInfoOf(loginInfo).opt("entranceInfo");
        }
        if (entranceInfo instanceof JSONArray) {
            return (JSONArray) entranceInfo;
        }
        if (entranceInfo instanceof String) {
            try {
                return new JSONArray((String) entranceInfo);
            } catch (JSONException e) {
                Log.d(TAG, "entranceInfo does not parse: " + e);
            }
        }
        return new JSONArray();
    }

    // ------------------------------------------------------------------ other keys

    /** The device id the login stored (Settings.Secure.ANDROID_ID). */
    public static String getDeviceId(Context context) {
        return plainString(context, "deviceInfo");
    }

    /** The installed app's versionName, "" when it cannot be read. */
    public static String getLocalVersion(Context context) {
        try {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.d(TAG, "getLocalVersion failed: " + e);
            return "";
        }
    }

    /** Latitude of the last location LocationUtil stored, "" before any. */
    public static String getLat(Context context) {
        return plainString(context, "lat");
    }

    public static String getLon(Context context) {
        return plainString(context, "lon");
    }

    public static String getAreaName(Context context) {
        return plainString(context, "areaName");
    }

    /** The cached /Visitor default info reply, "" when not yet fetched. */
    public static String getApplicationDefaultInfo(Context context) {
        return plainString(context, "ApplicationDefaultInfo");
    }

    /** The cached country and district list reply, "" when not yet fetched. */
    public static String getCountryDistrictList(Context context) {
        return plainString(context, "CountryDistrictList");
    }

    /** The cached country and district list as an object, empty when missing or unparsable. */
    public static JSONObject getCountryDistrictListJSONObject(Context context) {
        String text = getCountryDistrictList(context);
        if (!text.isEmpty()) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                Log.d(TAG, "CountryDistrictList does not parse: " + e);
            }
        }
        return new JSONObject();
    }

    /** The name last used to log in (the "LoginAccount" preferences), "" before any login. */
    public static String getUsername(Context context) {
        String name = context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE)
                .getString("username", "");
        return name == null ? "" : name;
    }

    private static String plainString(Context context, String key) {
        String value;
        try {
            value = getPreferences(context).getString(key, "");
        } catch (ClassCastException e) {
            Log.d(TAG, key + " is not a string: " + e);
            value = "";
        }
        return value == null ? "" : value;
    }
}
