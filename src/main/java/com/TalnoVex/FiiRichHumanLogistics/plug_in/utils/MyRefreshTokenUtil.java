package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Renews the login token like {@link RefreshTokenUtil} (POST /Login/refreshToken with token,
 * refreshTokenKey and deviceId; a success reply replaces "loginInfo"), without a loading dialog,
 * and then runs the caller's {@link NetworkSupplementUtils.Refresh} on the main thread, so that
 * the request that failed can be sent again with the new token.
 * <p>
 * Refreshes asked for while one is on its way join it: one request goes out, and each caller's
 * refreshData() runs once when it succeeds. When the server refuses the refresh
 * (expired or unknown refreshTokenKey: 90010 or 90012) the user is sent back to the login; no
 * refreshData() runs then.
 */
public class MyRefreshTokenUtil {

    private static final String TAG = "[FMP]" + MyRefreshTokenUtil.class.getSimpleName();

    static final String REFRESH_URL = "https://app.example/Staff_management_app/Home/Login/refreshToken";

    private static final Object LOCK = new Object();
    /** Callers waiting for the refresh on its way; null when none is. */
    private static List<NetworkSupplementUtils.Refresh> waiting;

    private final Context mContext;
    private final Handler mainHandler;

    public MyRefreshTokenUtil(Context context) {
        mContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Refreshes the token; refresh (may be null) runs on the main thread after the new loginInfo
     * is stored.
     */
    public void RefreshToken(final NetworkSupplementUtils.Refresh refresh) {
        Log.d(TAG, "-----------RefreshToken()-----------");
        synchronized (LOCK) {
            if (waiting != null) {
                Log.d(TAG, "刷新已在进行，等待结果");
                if (refresh != null) {
                    waiting.add(refresh);
                }
                return;
            }
            waiting = new ArrayList<>();
            if (refresh != null) {
                waiting.add(refresh);
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", PreferencesUtil.getToken(mContext));
            jsonObject.put("refreshTokenKey", PreferencesUtil.getRefreshTokenKey(mContext));
            jsonObject.put("deviceId", PreferencesUtil.getDeviceId(mContext));
            Log.d(TAG, "刷新时效上传信息 deviceId=" + jsonObject.optString("deviceId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(REFRESH_URL, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                Log.e(TAG, "刷新失败 " + e);
                final List<NetworkSupplementUtils.Refresh> done = takeWaiting();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "刷新失败：" + mContext.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                        Log.d(TAG, "放弃 " + done.size() + " 个刷新后的重试");
                    }
                });
            }

            @Override
            public void onResponse(final String json) {
                final List<NetworkSupplementUtils.Refresh> done = takeWaiting();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleReply(json, done);
                    }
                });
            }
        });
    }

    private void handleReply(String json, List<NetworkSupplementUtils.Refresh> done) {
        JSONObject reply;
        try {
            reply = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "刷新失败，回复无法解析 " + json);
            Toast.makeText(mContext, "刷新失败：" + mContext.getString(R.string.tryagain),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (reply.optInt("success", 0) == 1) {
            Log.d(TAG, "刷新成功");
            // The whole reply replaces loginInfo, as RefreshTokenUtil does: it carries staffInfo
            // with the new token and refreshTokenKey.
            PreferencesUtil.setLoginInfo(mContext, json);
            for (NetworkSupplementUtils.Refresh refresh : done) {
                refresh.refreshData();
            }
            return;
        }
        String reason = reply.optString("reason", "");
        Log.d(TAG, "刷新失败 " + reply);
        Toast.makeText(mContext, "刷新失败：" + reason, Toast.LENGTH_LONG).show();
        // Refused: the stored login is cleared and the login screen starts, as RefreshTokenUtil
        // does; the waiting requests are not sent again.
        PreferencesUtil.getPreferences(mContext).edit().clear().apply();
        mContext.startActivity(new Intent(mContext, LoginActivity.class));
    }

    private static List<NetworkSupplementUtils.Refresh> takeWaiting() {
        synchronized (LOCK) {
            List<NetworkSupplementUtils.Refresh> done =
                    waiting == null ? new ArrayList<NetworkSupplementUtils.Refresh>() : waiting;
            waiting = null;
            return done;
        }
    }
}
