/*
 * Loads one page of staff actually present for the selected org and date, caches the raw answer,
 * and hands it to the fragment. start() and startLoading() turn the loading indicator on before
 * calling setAttendance(), while updateData() calls it without touching the indicator. setPage()
 * only stores mPage, which the next request sends. setAttendance() takes filter values from the
 * view and login data from the FiiRichHumanInfo preferences, posts the body through OkHttpUtil,
 * and handles the answer on the main looper via mainHandler. Session errors open the same re-login
 * or token-refresh dialogs as the late ranking presenter.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.arrival;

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

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusFragment_Arrival_Presenter implements StatusFragment_Arrival_Contract.Presenter {
    private static final String TAG = "[FMP]" + StatusFragment_Arrival_Presenter.class.getSimpleName();
    private Context mContext;
    private StatusFragment_Arrival mView;
    private SharedPreferences sp;
    private Handler mainHandler;
    private JSONObject objectAttendance;
    /**
     * Page number sent with each request; it is 0 until setPage is called and is kept across
     * calls.
     */
    private int mPage;

    StatusFragment_Arrival_Presenter(Context context, StatusFragment_Arrival statusFragment_arrival) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = statusFragment_arrival;
        mainHandler = new Handler(mContext.getMainLooper());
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
        mView.setLoadingIndicator(true);
        setAttendance();
    }

    @Override
    public void updateData() {
        Log.d(TAG, "-----------updateData()-----------");
        // Sends the same request as startLoading but leaves the indicator as it is.
        setAttendance();
    }

    @Override
    public void setPage(int page) {
        // Only stores the value; nothing is requested until setAttendance runs.
        mPage = page;
    }

    @Override
    public void setAttendance() {
        // Filter values are read from the view on each call, and the response callback reuses them
        // for the cache keys. Index 0 is the org code, index 2 the date, and index 3 must be
        // integer text for the class group.
        Log.d(TAG, "-----------setAttendance()-----------");
        //获取筛选条件
        final ArrayList<String> infoList = mView.getArrayList();

        //根据班次部门list获取的部门id,查询当前日期的人员状态
        try {
            // loginInfo must parse as JSON with a staffInfo string that is itself JSON holding the
            // token.
            JSONObject mStaffInfo = new JSONObject(sp.getString("loginInfo", ""));
            JSONObject staffInfo = new JSONObject(mStaffInfo.getString("staffInfo"));
            objectAttendance = new JSONObject();

            objectAttendance.put("token", staffInfo.getString("token"));
            objectAttendance.put("deviceId", sp.getString("deviceInfo", ""));
            objectAttendance.put("orgCode", infoList.get(0));
            objectAttendance.put("attendanceType", 5);
            objectAttendance.put("classGroupId", Integer.valueOf(infoList.get(3)));
            // With limit fixed at 10, each request asks for page mPage with 10 records.
            objectAttendance.put("page", mPage);
            objectAttendance.put("limit", 10);
            // Only a start date is sent; no eDate goes into this body.
            objectAttendance.put("sDate", infoList.get(2));
            objectAttendance.put("osType", 1);

            //日志中不输出token
            JSONObject logObject = new JSONObject(objectAttendance.toString());
            // The logged copy drops the token while objectAttendance keeps it.
            logObject.remove("token");
            Log.d(TAG, "实到状态页面上传信息 " + logObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the body fails, the indicator is hidden and no request is sent.
            mView.setLoadingIndicator(false);
            return;
        }

        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Operator/getOperatorAttendanceList", objectAttendance, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // The indicator is hidden before the toast is posted to the main looper.
                mView.setLoadingIndicator(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "获取实到状态失败：" + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取实到状态失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mView.setLoadingIndicator(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject response = new JSONObject(result);
                            if (response.getInt("success") == 1) {
                                Log.d(TAG, "获取实到状态成功 " + result);
                                // On success, the time and the raw result are cached under keys
                                // ending in the org code: org A1 gives TimeArrivalA1 and
                                // ArrivalA1. This happens before the list reaches the view.
                                sp.edit().putLong("TimeArrival" + infoList.get(0), System.currentTimeMillis()).apply();
                                sp.edit().putString("Arrival" + infoList.get(0), result).apply();
                                mView.setAttendanceList(response);
                                // Marks the fragment as having loaded data, and only after a
                                // successful answer.
                                mView.setHasLoadData(true);
                            } else {
                                String reason = response.getString("reason");
                                Log.d(TAG, "获取实到状态失败 " + response.toString());
                                // Code 90012 shows a one-button dialog that only leads to login;
                                // tapping outside does not close it.
                                if (response.getInt("code") == 90012) {
                                    new AlertDialog.Builder(mContext).setMessage(reason)
                                            .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // NEW_TASK with CLEAR_TASK puts login in a fresh
                                                    // task and clears the back stack.
                                                    Intent logInIntent = new Intent(mContext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    mContext.startActivity(logInIntent);
                                                    // Clears every stored preference, including
                                                    // loginInfo and the cached arrival entries.
                                                    sp.edit().clear().apply();
                                                    // This must come after startActivity so that the
                                                    // animation applies to it; requireNonNull throws if
                                                    // the fragment has no activity.
                                                    Objects.requireNonNull(mView.getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                                }
                                            }).show().setCanceledOnTouchOutside(false);
                                } else if (response.getInt("code") == 90010) {
                                    // Code 90010 lets the user either log in again as above, or
                                    // refresh the token and reload.
                                    new AlertDialog.Builder(mContext).setMessage(reason)
                                            .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent logInIntent = new Intent(mContext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    mContext.startActivity(logInIntent);
                                                    sp.edit().clear().apply();
                                                    Objects.requireNonNull(mView.getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                                }
                                            }).setNegativeButton("刷新时效", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            new RefreshTokenUtil(mContext).RefreshToken();
                                            // start() turns the indicator on and reloads with the
                                            // current mPage and the view's filter list.
                                            start();
                                        }
                                    }).show().setCanceledOnTouchOutside(false);
                                } else {
                                    // Other codes show the server's reason text.
                                    Toast.makeText(mContext, "获取实到状态失败：" + reason, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // Parsing errors land here and show the generic retry text.
                            e.printStackTrace();
                            Toast.makeText(mContext, "获取实到状态失败：" + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
