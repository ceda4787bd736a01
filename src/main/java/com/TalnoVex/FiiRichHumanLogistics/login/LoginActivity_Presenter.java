/*
 * Performs the login request and the follow-up fetch of team-setup data for the login screen.
 * login checks both fields, builds a JSON body with the MD5 of the password, device id, app
 * version, locale and any saved coordinates, and posts it. Network callbacks hop onto mainHandler
 * before touching views. On success the response, with role capped at 6, is stored as loginInfo,
 * which the activity reads on its next start; the username is remembered, the main screen opens
 * and setCondition runs. setCondition stores the setup response and finishes the login activity,
 * also finishing it on network or parse errors; a server-side failure is passed to
 * NetworkSupplementUtils with a retry.
 */
package com.TalnoVex.FiiRichHumanLogistics.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.MD5Util;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity_Presenter implements LoginActivity_Contract.Presenter {

    private static final String TAG = "[FMP]"+LoginActivity_Presenter.class.getSimpleName();

    /**
     * Both are the same login activity in the activity's constructor call; mView is kept as the
     * concrete type for finish, getString and setLoadingIndicator.
     */
    private Context mContext;
    private LoginActivity mView;

    private SharedPreferences sp;

    /**
     * Built on the main looper so the request callbacks can post their toast, dialog and view
     * updates to the UI thread.
     */
    private Handler mainHandler;

    // 记住当前登录用户
    private SharedPreferences sharedPreferences;

    /**
     * Opens the same "FiiRichHumanInfo" file the activity reads, plus a separate "LoginAccount"
     * file for the remembered username.
     */
    LoginActivity_Presenter(Context context, LoginActivity loginActivity) {
        mContext = context;
        mView = loginActivity;
        mainHandler = new Handler(mContext.getMainLooper());
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);

        // 记住当前登录用户
        sharedPreferences = context.getSharedPreferences("LoginAccount", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {}

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Every outcome of login's request below turns the indicator off again, including the
        // staff-id dialog once YES is pressed.
        mView.setLoadingIndicator(true);
    }

    @Override
    public void login(String username, String password) {
        Log.d(TAG, "-----------login()-----------");
        // If either field is empty, only a toast is shown and no request is sent.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            startLoading();
            // The device's ANDROID_ID is sent as deviceId and also saved as deviceInfo, which the
            // activity logs on a later automatic login.
            String deviceInfo = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            sp.edit().putString("deviceInfo", deviceInfo).apply();
            // Only the MD5 hash of the password goes into the request body.
            String passwordMd5 = MD5Util.md5Password(password);
            JSONObject jsonObject = new JSONObject();
            try {
                String appVersionNo = Objects.requireNonNull(mContext.getApplicationContext().getPackageManager().getPackageInfo(mContext.getPackageName(), 0)).versionName;    //对应具体版本号

                //获取当前语言区域
                String languageFamily = Locale.getDefault().toString();

                jsonObject.put("username", username);
                jsonObject.put("password", passwordMd5);
                jsonObject.put("deviceId", deviceInfo);
                jsonObject.put("appVersionNo", appVersionNo);
                jsonObject.put("languageFamily",languageFamily);
                // Location fields are sent only when a latitude has been saved; the coordinates go
                // as numbers, the area name as text.
                if (!PreferencesUtil.getLat(mContext).isEmpty()){
                    jsonObject.put("lat",Double.valueOf(PreferencesUtil.getLat(mContext)));
                    jsonObject.put("lon",Double.valueOf(PreferencesUtil.getLon(mContext)));
                    jsonObject.put("areaName",PreferencesUtil.getAreaName(mContext));
                }
                jsonObject.put("osType",1);
                // A copy without the password is logged, so the hash never appears in the log.
                JSONObject logObject = new JSONObject(jsonObject.toString());
                logObject.remove("password");
                Log.d(TAG, "登录页面上传信息 " + logObject.toString());
            } catch (JSONException | PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Login/login", jsonObject, new OkHttpUtil.OkCallback() {
                @Override
                public void onFailure(final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setLoadingIndicator(false);
                            // The toast joins the login-failed and try-again strings into one
                            // message.
                            Toast.makeText(mContext, mView.getString(R.string.login_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    });
                    Log.e(TAG, "登录失败 " + e);
                }

                @Override
                public void onResponse(final String result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(result);
                                // Only a success value of 1 counts as a login; any other value
                                // shows the server's reason.
                                if (object.getInt("success") == 1) {
                                    Log.d(TAG, "登录成功 " + result);

                                    //角色等级超过6时置为6
                                    JSONObject  staffInfoObject = new JSONObject(object.getString("staffInfo"));
                                    // Example: a role of 8 is rewritten to 6 in the stored
                                    // response and saved under roleLevel and role; roles of 6 or
                                    // less are not written here, and GO_HOME copies them on a
                                    // later start.
                                    if (!staffInfoObject.getString("role").equals("null") && staffInfoObject.getInt("role") > 6){
                                        staffInfoObject.put("role",6);
                                        object.put("staffInfo",staffInfoObject);
                                        sp.edit().putInt("roleLevel", object.getJSONObject("staffInfo").getInt("role")).apply();
                                        sp.edit().putInt("role", object.getJSONObject("staffInfo").getInt("role")).apply();
                                    }

                                    // The whole response, with any capped role, is saved; the
                                    // activity checks this key to skip the form next time.
                                    sp.edit().putString("loginInfo", object.toString()).apply();
                                    Log.d(TAG, "登录成功 " + object.toString());
                                    // 记住当前登录用户
                                    sharedPreferences.edit().putString("username", username).apply();

                                    //StaffId为空判断
                                    if(object.getJSONObject("staffInfo").getString("staffId").equals("null")|| object.getJSONObject("staffInfo").getString("staffId").equals("")){
                                        // mContext is the login activity, which gives the dialog
                                        // an activity window to attach to; outside taps are
                                        // disabled so YES must be pressed.
                                        new AlertDialog.Builder(mContext)
                                                .setMessage(R.string.prompt_staffId)
                                                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(mContext, MainActivity.class);
                                                        intent.putExtra("loginStatus", 1);
                                                        mContext.startActivity(intent);
                                                        // setCondition is started after the main screen, and
                                                        // its result later finishes the login activity.
                                                        setCondition();
                                                        mView.setLoadingIndicator(false);
                                                    }
                                                })
                                                .show().setCanceledOnTouchOutside(false);
                                    } else {
                                        Intent intent = new Intent(mContext, MainActivity.class);
                                        intent.putExtra("loginStatus", 1);
                                        mContext.startActivity(intent);
                                        //创建团队页面中用到：需要使用到团队基础信息表
                                        setCondition();
                                        mView.setLoadingIndicator(false);
                                    }
                                } else {
                                    mView.setLoadingIndicator(false);
                                    // A missing reason field throws JSONException, which falls to
                                    // the generic failure toast below.
                                    String reason = object.getString("reason");
                                    Toast.makeText(mContext, mView.getString(R.string.login_fail)+reason, Toast.LENGTH_LONG).show();
                                    Log.d(TAG, "登录失败 " + object.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed response turns the indicator off and shows the
                                // generic failure message.
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mView.getString(R.string.login_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(mContext, R.string.login_username_notnull, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setCondition() {
        Log.d(TAG, "-----------setConditions()-----------");
        // The request body is TokenJSONObject's token/version object for this context.
        TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
        JSONObject jsonObject = tokenJSONObject.getTokenVersionObject();
        Log.d(TAG, "创建团队页面条件上传信息 " + jsonObject.toString());
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Organization/getOrganizeSetupInfo", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mView.getString(R.string.login_setcondition_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        // The main screen has already been started, so the login screen is
                        // finished even when the setup data could not be fetched.
                        mView.finish();
                    }
                });
                Log.e(TAG, "获取团队条件表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取团队条件成功 " + result);
                                // The raw response text is stored unchanged under
                                // organizationConditionInfo for the team-creation screen.
                                sp.edit().putString("organizationConditionInfo", result).apply();
                                mView.finish();
                            } else {
                                Log.d(TAG, "获取团队条件失败 " + object.toString());
                                // A server-side failure leaves the login screen open; the retry
                                // callback reruns setCondition.
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mView.getString(R.string.login_setcondition_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        setCondition();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.login_setcondition_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            // A malformed response shows the failure toast and finishes the login
                            // screen, as a network failure does.
                            mView.finish();
                        }
                    }
                });
            }
        });
    }

}
