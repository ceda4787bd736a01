/*
 * Renews the logged-in staff member's session token and reacts to the server's answer. The
 * constructor binds a Context, a main-looper Handler, the FiiRichHumanInfo preferences and a
 * non-cancelable loading dialog. RefreshToken reads token, refreshTokenKey and deviceInfo from
 * those preferences, posts them, and handles each outcome on the UI thread. A success stores the
 * response as the new loginInfo; codes 90012 and 90010 open alerts that can send the user to
 * LoginActivity and wipe the preferences, and 90010 also offers a retry.
 */
package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.LoadingDialog;
import com.TalnoVex.FiiRichHumanLogistics.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenUtil {

    //TAG
    private static final String TAG = "[FMP]" + RefreshTokenUtil.class.getSimpleName();
    private Context mContext;
    private Handler mainHandler;
    private LoadingDialog mDialog;

    /**
     * Holds loginInfo (a JSON string containing a staffInfo object) and deviceInfo; read before
     * each request and rewritten or cleared by the response handling.
     */
    private SharedPreferences sp;

    public RefreshTokenUtil(Context context) {
        //绑定Activity的Context
        mContext = context;
        //初始化Handler，绑定UI线程
        mainHandler = new Handler(mContext.getMainLooper());
        //初始化SharedPreference
        sp = mContext.getSharedPreferences("FiiRichHumanInfo",
                Context.MODE_PRIVATE);

        // Built once and reused by every RefreshToken call; being non-cancelable, it stays up
        // until a callback dismisses it.
        mDialog = new LoadingDialog(mContext);
        mDialog.setCancelable(false);
    }

    public void RefreshToken() {
        Log.d(TAG, "-----------RefreshToken()-----------");

        // The isShowing guard keeps a call made while the dialog is already up from showing it a
        // second time.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // An empty or malformed loginInfo, or a missing field, throws here; the catch only
            // prints the trace, so the POST still goes out carrying whatever fields were put
            // before the failure, possibly none.
            JSONObject staffInfo = new JSONObject(sp.getString("loginInfo", "")).getJSONObject("staffInfo");

            jsonObject.put("token", staffInfo.getString("token"));
            jsonObject.put("refreshTokenKey", staffInfo.getString("refreshTokenKey"));
            // deviceId is sent as an empty string when deviceInfo was never stored.
            jsonObject.put("deviceId", sp.getString("deviceInfo", ""));

            Log.d(TAG, "刷新时效上传信息 deviceId=" + jsonObject.optString("deviceId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both callbacks hand their work to mainHandler, so dialogs and toasts are touched on the
        // UI thread whichever thread OkHttpUtil calls back on.
        OkHttpUtil.getInstance().doPost("https://app.example/Staff_management_app/Home/Login/refreshToken",
                jsonObject, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Each outcome dismisses the loading dialog first, so it never
                                // outlives the request.
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }

                                Toast.makeText(mContext, "刷新失败：" + mContext.getString(R.string.tryagain),
                                        Toast.LENGTH_LONG).show();
                                Log.e(TAG, "刷新失败 " + e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(String json) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }

                                try {
                                    // A body that is not valid JSON, or that lacks success, falls
                                    // into the catch below and shows the generic try-again toast.
                                    JSONObject jsonObject = new JSONObject(json);
                                    if (jsonObject.getInt("success") == 1) {
                                        Log.d(TAG, "刷新成功");
                                        // The whole response body replaces loginInfo, so the next
                                        // RefreshToken takes its token and refreshTokenKey from
                                        // this response's staffInfo object.
                                        sp.edit().putString("loginInfo", json).apply();
                                    } else {
                                        // If reason or code is missing, the JSONException is
                                        // caught below, which shows a failure toast.
                                        String reason = jsonObject.getString("reason");
                                        // Code 90012 offers only the confirm button, which opens
                                        // LoginActivity; outside touches are ignored so the alert
                                        // is not closed by accident.
                                        if (jsonObject.getInt("code") == 90012) {
                                            new AlertDialog.Builder(mContext)
                                                    .setMessage(reason)
                                                    .setPositiveButton(R.string.YES,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                                    int which) {
                                                                    mContext.startActivity(new Intent(mContext,
                                                                            LoginActivity.class));
                                                                    // Clearing every preference removes loginInfo and
                                                                    // deviceInfo together, so the login screen starts
                                                                    // with nothing stored.
                                                                    sp.edit().clear().apply();
                                                                }
                                                            }).show().setCanceledOnTouchOutside(false);
                                        } else if (jsonObject.getInt("code") == 90010) {
                                            // Code 90010 gives a choice: re-login, which clears
                                            // preferences like the 90012 path, or refresh again.
                                            new AlertDialog.Builder(mContext)
                                                    .setMessage(reason)
                                                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mContext.startActivity(new Intent(mContext,
                                                                    LoginActivity.class));
                                                            sp.edit().clear().apply();
                                                        }
                                                    })
                                                    .setNegativeButton("刷新时效", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            // Retrying reruns the whole method, reshowing the
                                                            // loading dialog and rereading the same stored
                                                            // credentials, since a failed attempt writes
                                                            // nothing.
                                                            RefreshToken();
                                                        }
                                                    })
                                                    .show().setCanceledOnTouchOutside(false);
                                        } else {
                                            // Any other code shows the server's reason and leaves
                                            // the stored login data untouched.
                                            Toast.makeText(mContext, "刷新失败：" + reason, Toast.LENGTH_LONG).show();
                                            Log.d(TAG, "刷新失败 " + jsonObject.toString());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "刷新失败：" + mContext.getString(R.string.tryagain),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }
}
