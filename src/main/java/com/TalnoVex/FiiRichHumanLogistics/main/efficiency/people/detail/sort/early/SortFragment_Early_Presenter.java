/*
 * Fetches the early-arrival ranking for one organisation, class group and date range and hands the
 * server reply to the view. start() and startLoading() end in setEarlys(null). setEarlys takes the
 * organisation, date, class group and sub-group status from the list text stored under infoList,
 * and adds the token and device id from the same preferences. It then applies any caller overrides
 * and posts the request through OkHttpUtil. Replies are handled through mainHandler: a success
 * goes to the view, and session error codes open dialogs that send the user to login or refresh
 * the token and reload.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.early;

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
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SortFragment_Early_Presenter implements SortFragment_Early_Contract.Presenter {

    private static final String TAG = "[FMP]" + SortFragment_Early_Presenter.class.getSimpleName();

    private Context mContext;

    private SortFragment_Early mView;

    private SharedPreferences sp;

    /**
     * Bound to the main looper so that the toasts and dialogs created while handling a reply run
     * on the UI thread.
     */
    private Handler mainHandler;

    /**
     * Request body built by each setEarlys call and replaced by the next one.
     */
    private JSONObject objectEarly;

    SortFragment_Early_Presenter(Context context, SortFragment_Early view) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        this.mainHandler = new Handler(mContext.getMainLooper());
        // This one preferences file holds infoList, loginInfo and deviceInfo, and it is wiped
        // entirely on logout.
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
        // The indicator is switched on here and switched off on a failed request build, a network
        // failure and any reply.
        mView.setLoadingIndicator(true);
        // A null map takes the date, class group and sub-group status from infoList.
        setEarlys(null);
    }

    @Override
    public void setEarlys(Map<String,Object> EarlyParameter) {
        Log.d(TAG, "-----------setEarlys()-----------");
        // infoList holds list text such as "[ORG, name, D, 2, 1]"; an empty value makes substring
        // throw, and because this runs before the try the catch below does not handle it.
        String originStr = sp.getString("infoList", "");
        // Dropping the first and last characters removes the brackets, and splitting on
        // comma-space gives [ORG, name, D, 2, 1] with no stray spaces.
        String temp = originStr.substring(1, originStr.length() - 1);
        ArrayList<String> strList = new ArrayList<>(Arrays.asList(temp.split(", ")));

        try {
            JSONObject objectLoginInfo = new JSONObject(sp.getString("loginInfo", ""));
            JSONObject objectStaffInfo = new JSONObject(objectLoginInfo.getString("staffInfo"));
            objectEarly = new JSONObject();
            objectEarly.put("token", objectStaffInfo.getString("token"));
            objectEarly.put("deviceId", sp.getString("deviceInfo", ""));
            // Entries are read by position: 0 is orgCode, 2 the date, 3 classGroupId and 4
            // subGroupStatus, and entry 1 is not read; with fewer than five entries get() throws.
            objectEarly.put("orgCode", strList.get(0));
            objectEarly.put("rankingFlag", 0);
            // Entries 3 and 4 must be plain integer text; a NumberFormatException is not a
            // JSONException, so the catch below does not handle it.
            objectEarly.put("classGroupId", Integer.valueOf(strList.get(3)));
            objectEarly.put("subGroupStatus",Integer.valueOf(strList.get(4)));

            // With no parameters the range is the single day from infoList: sDate and eDate both
            // get entry 2.
            if (EarlyParameter == null){
                objectEarly.put("sDate", strList.get(2));
                objectEarly.put("eDate", strList.get(2));
            }else {
                // dateMode is sent only when the map supplies it.
                if (EarlyParameter.get("dateMode") != null){
                    objectEarly.put("dateMode",EarlyParameter.get("dateMode"));
                }
                // Dates change only as a pair, and this branch never fills them from infoList, so
                // a map with just one of them sends no dates at all.
                if (EarlyParameter.get("sDate") != null && EarlyParameter.get("eDate") != null){
                    objectEarly.put("sDate", EarlyParameter.get("sDate"));
                    objectEarly.put("eDate", EarlyParameter.get("eDate"));
                }

                // A classGroupId of Integer 0 keeps the group from infoList: with infoList group
                // 2, {classGroupId: 0} sends 2 and {classGroupId: 5} sends 5; a map without the
                // key makes equals throw on null.
                if (!EarlyParameter.get("classGroupId").equals(0)) {
                    objectEarly.put("classGroupId", EarlyParameter.get("classGroupId"));
                }

            }

            /* 日志中不输出token */
            JSONObject objectLog = new JSONObject(objectEarly.toString());
            // The copy is made through toString, so removing the token from it leaves the request
            // body unchanged.
            objectLog.remove("token");
            Log.d(TAG, "人员早到排行页面上传信息 " + objectLog.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing key or unparsable preference stops the load here, before the network call,
            // with the indicator switched off again.
            mView.setLoadingIndicator(false);
            return;
        }

        OkHttpUtil.getInstance().doPost("https://ranking.example/Staff_management_app/Home/Ranking/getOpClockStatusTopTest", objectEarly, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mView.setLoadingIndicator(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "获取人员早到排行失败：" + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取人员早到排行失败 " + e);

            }

            @Override
            public void onResponse(final String result) {
                mView.setLoadingIndicator(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject parseObject = new JSONObject(result);
                            // On success the whole reply goes straight to the view, and nothing is
                            // cached in preferences.
                            if (parseObject.getInt("success") == 1) {
                                Log.d(TAG, "获取人员早到排行成功 " + result);
                                mView.setPeopleSortList(parseObject);
                            } else {
                                String reason = parseObject.getString("reason");
                                Log.d(TAG, "获取人员早到排行失败 " + parseObject.toString());
                                // Code 90012 gets a single button, and tapping outside does not
                                // dismiss the dialog, so the user has to log in again.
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
                                                    // and infoList, so this screen cannot build a
                                                    // request again until after a new login.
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
                                            // whole load, which reads the token and infoList from
                                            // preferences again.
                                            new RefreshTokenUtil(mContext).RefreshToken();
                                            start();
                                        }
                                    }).show().setCanceledOnTouchOutside(false);
                                }
                                else {
                                    // Any other failing code shows the server's reason as it is.
                                    Toast.makeText(mContext, "获取人员早到排行失败：" + reason, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the reply is not JSON or lacks a field read above, such
                            // as success, reason or code.
                            Toast.makeText(mContext, "获取人员早到排行失败：" + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
