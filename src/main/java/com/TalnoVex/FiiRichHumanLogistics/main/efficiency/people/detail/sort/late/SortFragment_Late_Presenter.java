/*
 * Builds the late-arrival ranking request, sends it, and routes the server's answer either to the
 * fragment or to re-login dialogs. start() and startLoading() turn the loading indicator on and
 * call setLates(null). setLates reads the saved filter list, login info and device id from the
 * FiiRichHumanInfo preferences, merges any search values, and posts the JSON body through
 * OkHttpUtil. The callbacks hide the indicator, then post their toasts, dialogs and view updates
 * to mainHandler on the main looper. The body is kept in objectLate and rebuilt on every call.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.late;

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

public class SortFragment_Late_Presenter implements SortFragment_Late_Contract.Presenter {
    private static final String TAG = "[FMP]" + SortFragment_Late_Presenter.class.getSimpleName();
    private Context mContext;
    private SortFragment_Late mView;
    private Handler mainHandler;
    private SharedPreferences sp;
    /**
     * Request body from the latest setLates call; it is replaced on every call and passed to the
     * POST.
     */
    private JSONObject objectLate;

    SortFragment_Late_Presenter(Context context, SortFragment_Late sortFragment_late) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = sortFragment_late;

        // Bound to the main looper so that the network callbacks can show UI on the main thread.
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
        // A null search map means the default request, which covers a single day taken from the
        // saved filter list.
        setLates(null);
    }

    @Override
    public void setLates(Map<String, Object> searchMap) {
        Log.d(TAG, "-----------setLates()-----------");
        //根据班次部门list获取的部门id,查询当前日期的人员状态
        String s = sp.getString("infoList", "");

        // infoList is stored as a list's text form, such as "[A1, x, d, 3, 0]". Dropping the first
        // and last characters and splitting on ", " gives A1, x, d, 3, 0, so the value needs at
        // least two characters and five items. Index 0 is the org code and index 2 is the date.
        s = s.substring(1, s.length() - 1);
        ArrayList<String> infoList = new ArrayList<>(Arrays.asList(s.split(", ")));

        try {
            // loginInfo holds JSON whose staffInfo field is itself a JSON string carrying the
            // token; a missing or unparsable value goes to the catch below.
            JSONObject mStaffInfo = new JSONObject(sp.getString("loginInfo", ""));
            JSONObject staffInfo = new JSONObject(mStaffInfo.getString("staffInfo"));
            objectLate = new JSONObject();

            objectLate.put("token", staffInfo.getString("token"));
            objectLate.put("deviceId", sp.getString("deviceInfo", ""));
            objectLate.put("orgCode", infoList.get(0));
            objectLate.put("rankingFlag", 1);
            // Indices 3 and 4 must hold integer text, because Integer.valueOf throws
            // NumberFormatException otherwise, and that is not a JSONException.
            objectLate.put("classGroupId", Integer.valueOf(infoList.get(3)));
            objectLate.put("subGroupStatus",Integer.valueOf(infoList.get(4)));

            // By default sDate and eDate both equal the saved date.
            if (searchMap == null) {
                objectLate.put("sDate", infoList.get(2));
                objectLate.put("eDate", infoList.get(2));
            } else {
                if (searchMap.get("dateMode") != null) {
                    objectLate.put("dateMode", searchMap.get("dateMode"));
                }
                // Dates are sent only as a pair; if either one is missing, no date range goes into
                // the body.
                if (searchMap.get("sDate") != null && searchMap.get("eDate") != null) {
                    objectLate.put("sDate", searchMap.get("sDate"));
                    objectLate.put("eDate", searchMap.get("eDate"));
                }
                // The map must contain classGroupId. equals(0) compares against an Integer zero,
                // so an Integer 0 keeps the group id from infoList and any other value replaces
                // it.
                if (!searchMap.get("classGroupId").equals(0)) {
                    objectLate.put("classGroupId", searchMap.get("classGroupId"));
                }

            }
            //日志中不输出token
            JSONObject logObject = new JSONObject(objectLate.toString());
            // The logged copy drops the token while objectLate keeps it.
            logObject.remove("token");
            Log.d(TAG, "人员迟到排行页面上传信息 " + logObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Ranking/getOpClockStatusTopTest", objectLate, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // The indicator is hidden before the toast is posted to the main looper.
                mView.setLoadingIndicator(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "获取人员迟到排行失败：" + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取人员迟到排行失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mView.setLoadingIndicator(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject response = new JSONObject(result);
                            // When success equals 1, the whole response goes to setPeopleSortList;
                            // otherwise reason is read and the code field picks the handling.
                            if (response.getInt("success") == 1) {
                                Log.d(TAG, "获取人员迟到排行成功 " + result);
                                mView.setPeopleSortList(response);
                            } else {
                                String reason = response.getString("reason");
                                Log.d(TAG, "获取人员迟到排行失败 " + response.toString());
                                // Code 90012 shows a one-button dialog that only leads back to
                                // login; tapping outside does not dismiss it.
                                if (response.getInt("code") == 90012) {
                                    new AlertDialog.Builder(mContext).setMessage(reason)
                                            .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // NEW_TASK with CLEAR_TASK starts login in a fresh
                                                    // task and drops the current activities from the
                                                    // back stack.
                                                    Intent logInIntent = new Intent(mContext, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    mContext.startActivity(logInIntent);
                                                    // Clears every stored preference, including
                                                    // loginInfo and infoList.
                                                    sp.edit().clear().apply();
                                                    // overridePendingTransition applies to the
                                                    // startActivity call just made, so it has to come
                                                    // after it; requireNonNull throws if the fragment is
                                                    // no longer attached to an activity.
                                                    Objects.requireNonNull(mView.getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                                }
                                            }).show().setCanceledOnTouchOutside(false);
                                } else if (response.getInt("code") == 90010) {
                                    // Code 90010 offers two choices: log in again as above, or
                                    // refresh the token and rerun the load.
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
                                            // start() runs startLoading again, which turns the
                                            // indicator on and rebuilds the request from the saved
                                            // preferences with no search map.
                                            new RefreshTokenUtil(mContext).RefreshToken();
                                            start();
                                        }
                                    }).show().setCanceledOnTouchOutside(false);
                                } else {
                                    // Any other failure code shows the server's reason text.
                                    Toast.makeText(mContext, "获取人员迟到排行失败：" + reason, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            // An unparsable body, or a missing success, reason or code field,
                            // lands here and shows the generic retry message.
                            e.printStackTrace();
                            Log.e(TAG, "获取人员迟到排行失败 " + e);
                            Toast.makeText(mContext, "获取人员迟到排行失败：" + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
