package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The version check: asks /Version/getVersionInfo for the newest version (osType 1 = Android and
 * the device id; no token, because the login screen checks too) and, when the server's versionNo
 * is newer than the installed versionName, offers the update in a dialog whose button opens the
 * server's downloadUrl. An up-to-date app shows nothing. With forceUpdate = 1 the dialog cannot
 * be dismissed.
 */
public class VersionUtil {

    private static final String TAG = "[FMP]" + VersionUtil.class.getSimpleName();

    static final String VERSION_URL = "https://app.example/Staff_management_app/Home/Version/getVersionInfo";

    private final Context mContext;
    private final Handler mainHandler;

    public VersionUtil(Context context) {
        mContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void GetVersion() {
        Log.d(TAG, "-----------GetVersion()-----------");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("osType", 1);
            jsonObject.put("deviceId", PreferencesUtil.getDeviceId(mContext));
            jsonObject.put("appVersionNo", PreferencesUtil.getLocalVersion(mContext));
            Log.d(TAG, "获取版本上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(VERSION_URL, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // A failed check is not worth a message: the next start checks again.
                Log.e(TAG, "获取版本失败 " + e);
            }

            @Override
            public void onResponse(final String json) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleReply(json);
                    }
                });
            }
        });
    }

    private void handleReply(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.getInt("success") != 1) {
                Log.d(TAG, "获取版本失败 " + object);
                NetworkSupplementUtils.HandlingExceptions(object, mContext,
                        mContext.getString(R.string.all_use_getData_fail), null);
                return;
            }
            Log.d(TAG, "获取版本成功 " + json);
            String newVersion = object.getString("versionNo");
            String curVersion = PreferencesUtil.getLocalVersion(mContext);
            if (compareVersion(newVersion, curVersion) == 1) {
                showUpdate(newVersion, object.optString("versionDesc", ""),
                        object.optString("downloadUrl", ""), object.optInt("forceUpdate", 0) == 1);
            } else {
                Log.d(TAG, "已是最新版本 " + curVersion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showUpdate(String newVersion, String description, final String downloadUrl, boolean force) {
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            Log.d(TAG, "发现新版本 " + newVersion + "，当前界面无法显示对话框");
            return;
        }
        String message = "发现新版本 " + newVersion + "，是否更新？";
        if (!TextUtils.isEmpty(description) && !"null".equals(description)) {
            message += "\n" + description;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton(R.string.versionutil_update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDownload(downloadUrl);
                    }
                });
        if (!force) {
            builder.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.show().setCanceledOnTouchOutside(false);
    }

    private void openDownload(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl) || "null".equals(downloadUrl)) {
            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)
                    + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "无法打开下载地址 " + downloadUrl);
            Toast.makeText(mContext, downloadUrl, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares two dotted version texts part by part as numbers ("1.10" is newer than "1.9";
     * missing parts count as 0, so "1.0" equals "1.0.0"; a part that is not a number compares as
     * text).
     *
     * @return 1 when version1 is newer, -1 when version2 is newer, 0 when they are equal
     */
    public int compareVersion(String version1, String version2) {
        String[] a = version1 == null ? new String[0] : version1.trim().split("\\.");
        String[] b = version2 == null ? new String[0] : version2.trim().split("\\.");
        int n = Math.max(a.length, b.length);
        for (int i = 0; i < n; i++) {
            String x = i < a.length ? a[i].trim() : "0";
            String y = i < b.length ? b[i].trim() : "0";
            int result;
            try {
                result = Long.compare(Long.parseLong(x.isEmpty() ? "0" : x), Long.parseLong(y.isEmpty() ? "0" : y));
            } catch (NumberFormatException e) {
                result = x.compareTo(y);
            }
            if (result != 0) {
                return result > 0 ? 1 : -1;
            }
        }
        return 0;
    }
}
