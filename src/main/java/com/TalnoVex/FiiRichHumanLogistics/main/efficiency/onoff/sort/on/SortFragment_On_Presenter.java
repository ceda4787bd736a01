/*
 * Fetches the on-duty ranking for one date and class group and hands the server reply to the view.
 * start() and startLoading() both end in setOn(null). setOn builds a JSON request from the token
 * and device id kept in the "FiiRichHumanInfo" preferences, plus defaults or caller overrides, and
 * posts it through OkHttpUtil. Replies are handled through mainHandler. A success caches the list
 * in preferences and updates the view. Session error codes open dialogs that send the user back to
 * login or refresh the token and reload.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.on;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.login.LoginActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.RefreshTokenUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SortFragment_On_Presenter implements SortFragment_On_Contract.Presenter {

    private static final String TAG = "[FMP]" + SortFragment_On_Presenter.class.getSimpleName();

    private Context mContext;

    private SortFragment_On mView;

    private SharedPreferences sp;

    /**
     * Request body built by each setOn call and replaced by the next one.
     */
    private JSONObject objectOn;

    /**
     * Bound to the main looper so that the toasts and dialogs created while handling a reply run
     * on the UI thread.
     */
    private Handler mainHandler;

    SortFragment_On_Presenter(Context context, SortFragment_On view) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        this.mainHandler = new Handler(mContext.getMainLooper());
        // This one preferences file holds loginInfo, deviceInfo, dateInfo and the cached ranking,
        // so clearing it on logout wipes all of them.
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // The indicator is switched on here and switched off on every exit: a failed request
        // build, a network failure and any reply.
        mView.setLoadingIndicator(true);
        // A null map selects all defaults: today's date and class group 1.
        setOn(null);
    }

    @Override
    public void setOn(Map<String,Object> OnParameter) {
        Log.d(TAG, "-----------setOn()-----------");

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date date = new Date(System.currentTimeMillis());
            // loginInfo is JSON text whose staffInfo field is itself JSON text holding the token;
            // an empty or missing loginInfo fails to parse and ends the load through the catch
            // below.
            JSONObject objectLoginInfo = new JSONObject(sp.getString("loginInfo", ""));
            JSONObject objectStaffInfo = new JSONObject(objectLoginInfo.getString("staffInfo"));
            objectOn = new JSONObject();
            objectOn.put("token", objectStaffInfo.getString("token"));
            objectOn.put("deviceId", sp.getString("deviceInfo", ""));
            // rankingFlag 0 is always sent; classGroupId 1 and today's sDate are only defaults
            // that the parameter map can replace.
            objectOn.put("rankingFlag", 0);
            objectOn.put("classGroupId", 1);
            objectOn.put("sDate", dateFormat.format(date));

            if (OnParameter != null) {
                if (OnParameter.get("sDate") != null) {
                    objectOn.put("sDate", OnParameter.get("sDate"));
                    // The chosen date is also stored under dateInfo, read back from the request
                    // body so the stored text matches what was sent.
                    sp.edit().putString("dateInfo", objectOn.getString("sDate")).apply();
                }

                // equals(0) compares against Integer 0, so {classGroupId: 0} keeps the default
                // group 1 while {classGroupId: 3} sends group 3.
                if (!OnParameter.get("classGroupId").equals(0)) {
                    objectOn.put("classGroupId", OnParameter.get("classGroupId"));
                }

            }

            /* 日志中不输出token */
            JSONObject objectLog = new JSONObject(objectOn.toString());
            // The copy is made through toString, so removing the token from it leaves the request
            // body unchanged.
            objectLog.remove("token");
            Log.d(TAG, "在岗排行页面上传信息 " + objectLog.toString());
        } catch (JSONException e) {
            // Any missing key or unparsable preference stops the load here, before the network
            // call, with the indicator switched off again.
            e.printStackTrace();
            mView.setLoadingIndicator(false);
            return;
        }

        OkHttpUtil.getInstance().doPost("https://ranking.example/Staff_management_app/Home/Ranking/getOpOnOffLineTop", objectOn, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mView.setLoadingIndicator(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "获取在岗排行失败：" + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取在岗排行失败 " + e);

            }

            @Override
            public void onResponse(final String result) {
                mView.setLoadingIndicator(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject parseObject = new JSONObject(result);
                            // The success field picks the branch; a missing success, reason or
                            // code field throws JSONException and ends in the generic retry toast
                            // below.
                            if (parseObject.getInt("success") == 1) {
                                Log.d(TAG, "获取在岗排行成功 " + result);
                                // The fetch time and the full reply are cached under
                                // currentTimeonsortlist and onsortlist before the view is updated.
                                sp.edit().putLong("currentTimeonsortlist",System.currentTimeMillis()).apply();
                                sp.edit().putString("onsortlist",parseObject.toString()).apply();
                                mView.setOnOffSortList(parseObject);
                                mView.setHasLoadData(true);
                            } else {
                                String reason = parseObject.getString("reason");
                                Log.d(TAG, "获取在岗排行失败 " + parseObject.toString());
                                // Code 90012 gets a single button, and tapping outside does not
                                // dismiss the dialog, so the only way on is back to login.
                                if (parseObject.getInt("code") == 90012) {
                                    /* 只能返回登录页重新登录 */
                                    new AlertDialog.Builder(mContext).setMessage(reason).setPositiveButton(R.string.YES,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // NEW_TASK together with CLEAR_TASK opens login in a
                                                    // fresh task and removes the current screens from
                                                    // the back stack.
                                                    Intent intent = new Intent(mContext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    mContext.startActivity(intent);
                                                    // Clearing the whole file drops the token, device id
                                                    // and cached ranking, so the next load needs a new
                                                    // login.
                                                    sp.edit().clear().apply();
                                                    // requireNonNull throws if the view has no activity
                                                    // when the button is pressed.
                                                    Objects.requireNonNull(mView.getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                                }
                                            }).show().setCanceledOnTouchOutside(false);
                                }else if (parseObject.getInt("code") == 90010) {
                                    /* 可重新登录，或刷新时效后重新加载 */
                                    new AlertDialog.Builder(mContext).setMessage(reason).setPositiveButton("重新登录",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(mContext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    mContext.startActivity(intent);
                                                    sp.edit().clear().apply();
                                                    Objects.requireNonNull(mView.getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                                }
                                            }).setNegativeButton("刷新时效", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Once RefreshToken() returns, start() reruns the
                                            // whole load, which reads the token from preferences
                                            // again and turns the indicator back on.
                                            new RefreshTokenUtil(mContext).RefreshToken();
                                            start();
                                        }
                                    }).show().setCanceledOnTouchOutside(false);
                                }
                                else {
                                    // Any other failing code shows the server's reason as it is.
                                    Toast.makeText(mContext, "获取在岗排行失败：" + reason, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the reply is not JSON or lacks a field read above.
                            Toast.makeText(mContext, "获取在岗排行失败：" + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
