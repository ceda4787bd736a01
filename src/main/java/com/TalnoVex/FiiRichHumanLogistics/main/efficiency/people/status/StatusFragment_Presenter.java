/*
 * Fetches one page of attendance-status records for the view's info list, caches the replies in
 * SharedPreferences and passes each to the StatusFragment. The constructor copies the info list
 * and reloads any cached array stored under entry 6 plus entry 0. start clears that array and
 * calls startLoading, which shows the indicator and calls setAttendance; updateData calls
 * setAttendance without the indicator. setAttendance posts a body built from entries 0, 7, 3 and
 * 2, the current page and a limit of 10. A successful reply is appended to the array, which is
 * saved with a timestamp before the view receives the reply.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：获取人员详情内容，如未到、请假、休假等
 */
public class StatusFragment_Presenter implements StatusFragment_Contract.Presenter {
    private static final String TAG = "[FMP]" + StatusFragment_Presenter.class.getSimpleName();//TAG,调试用

    private StatusFragment mView;
    private Context mContext;
    private Handler mainHandler;//主线程句柄
    private JSONObject objectAttendance;
    /**
     * Every successful reply since the last start, in arrival order; it is saved as text under the
     * key infoList[6]+infoList[0], so after start and two successes the stored array holds those
     * two replies.
     */
    private JSONArray list;
    private SharedPreferences sp;//数据集合

    private ArrayList<String> infoList; //上页传输信息。

    /**
     * Sent as page; it stays 0 until setPage is called, and setPage alone does not fetch.
     */
    private int mPage;

    /**
     * 构造函数
     *
     * @param mContext：上下文
     * @param: StatusFragment 关联的 View
     */
    public StatusFragment_Presenter(Context mContext, StatusFragment mView) {
        Log.d(TAG, "-----------init()-----------");

        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());

        sp = this.mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // infoList needs at least 8 entries, since indices 0, 2, 3, 6 and 7 are read. Entries 3
        // and 7 must parse as integers, or Integer.valueOf throws NumberFormatException, which the
        // JSONException catch does not handle. A copy: every tab writes its own tag and type into
        // the one list the intent holds, so a reply must not read them back from there.
        infoList = new ArrayList<>(this.mView.getArrayList());
        try {
            // getString falls back to the empty default when nothing is stored, so parsing is
            // attempted only for a saved cache.
            if (!sp.getString(infoList.get(6) + infoList.get(0), "").isEmpty()) {
                list = new JSONArray(sp.getString(infoList.get(6) + infoList.get(0), ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动方法
     *
     * @param: none
     * @return: none
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Clearing here means the next successful reply overwrites the cache with a one-element
        // array instead of extending the restored one.
        list = new JSONArray();
        startLoading();
    }

    /**
     * 显示进度条
     *
     * @param: none
     * @return: none
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");

        mView.setLoadingIndicator(true);
        // startLoading also fires the request, so start and the retry path both show the indicator
        // and fetch.
        setAttendance();
    }

    /**
     * 下拉刷新
     * <p>
     * 功能：处理下拉刷新事件
     *
     * @param: none
     * @return: none
     */
    @Override
    public void updateData() {
        Log.d(TAG, "-----------updateData()-----------");
        setAttendance();
    }

    /**
     * 设置页面，获取视图对应页数的详情
     *
     * @param integer：页面索引
     * @return none
     */
    public void setPage(int integer) {
        mPage = integer;
    }

    /**
     * 人员状态设置
     *
     * @param: none
     * @return: none
     */
    public void setAttendance() {
        Log.d(TAG, "-----------setAttendance()-----------");

        try {
            objectAttendance = new TokenJSONObject(mContext).getTokenVersionObject();
            objectAttendance.put("orgCode", infoList.get(0));
            // Entries 7 and 3 go out as integers, while entries 0 and 2 go out as the strings they
            // are.
            objectAttendance.put("attendanceType", Integer.valueOf(infoList.get(7)));
            objectAttendance.put("classGroupId", Integer.valueOf(infoList.get(3)));
            objectAttendance.put("page", mPage);
            objectAttendance.put("limit", 10);
            objectAttendance.put("sDate", infoList.get(2));
            Log.d(TAG, "人员状态页面上传信息 " + objectAttendance.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://staff-api.example/Staff_management_app/Home/Operator/getOperatorAttendanceList", objectAttendance, new OkHttpUtil.OkCallback() {

            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // Each failure path calls loadComplete, while the success path calls
                        // setHasLoadData(true) instead.
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取人员状态失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取人员状态成功 " + result);

                                list.put(jsonObject);
                                // The timestamp key is "Time" prepended to the cache key, that is
                                // "Time" + entry 6 + entry 0; apply queues each of the two writes
                                // asynchronously.
                                sp.edit().putLong("Time" + infoList.get(6) + infoList.get(0), System.currentTimeMillis()).apply();
                                sp.edit().putString(infoList.get(6) + infoList.get(0), list.toString()).apply();
                                mView.setAttendanceList(jsonObject);
                                mView.setHasLoadData(true);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                mView.loadComplete();
                                // The refresh callback calls start, which empties the cached array
                                // and refetches with the indicator shown.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks an integer success field ends
                            // here: nothing is appended or cached.
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
