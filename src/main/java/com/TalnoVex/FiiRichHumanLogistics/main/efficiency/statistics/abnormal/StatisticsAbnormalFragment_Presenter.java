/*
 * Fetches the three sets of abnormal-statistics data for one StatisticsAbnormalFragment and pushes
 * each reply to it. startLoading resets three completion flags and fires the summary, by-day and
 * by-week POST requests through OkHttpUtil. Each callback's work is posted to a Handler on the
 * main looper, so the flags, toasts and view calls happen on the main thread. Every request turns
 * the loading indicator on, and every callback recomputes it from all three flags. A server reply
 * whose success is not 1 goes to NetworkSupplementUtils.HandlingExceptions with a refresh that
 * reruns start and reloads all three.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员异常统计界面控制器
 */
public class StatisticsAbnormalFragment_Presenter implements StatisticsAbnormalFragment_Contract.Presenter{

    private static final String TAG = "[FMP]" + StatisticsAbnormalFragment_Presenter.class.getSimpleName();
    private Context mContext;
    private StatisticsAbnormalFragment mView;
    /**
     * Request body of the latest request. Each get method replaces it with a fresh token object
     * before filling it.
     */
    private JSONObject objectAbnormal;
    /**
     * Set by setAbnotmaltype and sent as abnormalType by startLoading.
     */
    private int abnormalType;
    //获取数据进度判断
    private boolean infoLoaded = false, dayTendencyLoaded = false, weekTendencyLoaded = false;
    /**
     * Built from the context's main looper. It moves each network callback's flag update and UI
     * work onto the main thread.
     */
    private Handler mainHandler;
    /**
     * The context supplies the token object, strings, toasts and the main looper. The fragment
     * receives the loading indicator and the data.
     */
    StatisticsAbnormalFragment_Presenter(Context mContext, StatisticsAbnormalFragment mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }
    @Override
    public void startLoading(){
        Log.d(TAG, "-----------startLoading()-----------");
        // Each call turns the loading indicator on. It is cleared only when all three requests
        // have answered. abnormalType keeps its default 0 unless setAbnotmaltype ran first.
        infoLoaded = false;
        dayTendencyLoaded = false;
        weekTendencyLoaded = false;
        // Mode 1 with a null map is accepted because the map is read only when the flag is 3. The
        // three requests go out back to back and may answer in any order.
        getAbnormalStatisticsInfo(abnormalType, 1, null);
        getAbnormalStatisticsTendencyByDay(abnormalType, 1, null);
        getAbnormalStatisticsTendencyByWeek(abnormalType, 1, null);
    }
    @Override
    public void getAbnormalStatisticsInfo(int type, int flag, Map<String, String> map) {
        Log.d(TAG, "-----------getOpOvertimeStatisticsInfo()-----------");
        // When this method is called outside startLoading, the other two flags still hold their
        // earlier values. If both are true, the indicator turns off as soon as this reply arrives.
        mView.setLoadingIndicator(true);
        try {
            // The token object is the base body, and dateMode and abnormalType are added to it.
            // The sDate and eDate entries from the map are added only for flag 3: flag 3 adds both
            // keys, flag 1 adds neither. A JSONException is only printed, and the POST below still
            // runs.
            objectAbnormal = new TokenJSONObject(mContext).getTokenVersionObject();
            objectAbnormal.put("dateMode", flag);
            objectAbnormal.put("abnormalType", type);
            if (flag == 3) {
                objectAbnormal.put("sDate", map.get("sDate"));
                objectAbnormal.put("eDate", map.get("eDate"));
            }
            Log.d(TAG, "人员异常统计资讯上传信息 " + objectAbnormal.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Statistics/getAbnormalStatisticsInfo", objectAbnormal, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // On a network failure the flag is still marked done, so the indicator can clear.
                // The view setter is not called, so the page keeps whatever it showed before.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        infoLoaded = true;
                        // This stays true while any request is outstanding. For example, infoLoaded
                        // true and dayTendencyLoaded false keeps the indicator showing.
                        mView.setLoadingIndicator(!infoLoaded || !dayTendencyLoaded || !weekTendencyLoaded);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取人员异常统计资讯失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is set before parsing, so a reply that fails to parse still
                        // counts as answered.
                        infoLoaded = true;
                        mView.setLoadingIndicator(!infoLoaded || !dayTendencyLoaded || !weekTendencyLoaded);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws if success is missing. That exception shows the
                            // failure message below, and the view is not updated.
                            int success = jsonObject.getInt("success");
                            // Only success == 1 updates the view. Any other value goes to
                            // HandlingExceptions with the generic failure text and a refresh
                            // callback.
                            if (success == 1) {
                                Log.d(TAG, "获取人员异常统计资讯成功 " + result);
                                mView.setAbnormalStatisticsInfo(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The refresh reloads all three requests in mode 1 with
                                        // the stored type, so any custom date range used earlier
                                        // is not repeated.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Parsing errors and a missing success key both end here and show the
                            // same toast as a network failure.
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getAbnormalStatisticsTendencyByDay(int type, int flag, Map<String, String> map) {
        Log.d(TAG, "-----------getOpOvertimeStatisticsInfo()-----------");
        // This method follows the summary request step by step: indicator on, body of dateMode,
        // abnormalType and optional sDate/eDate, then the POST.
        mView.setLoadingIndicator(true);
        try {
            objectAbnormal = new TokenJSONObject(mContext).getTokenVersionObject();
            objectAbnormal.put("dateMode", flag);
            objectAbnormal.put("abnormalType", type);
            if (flag == 3) {
                objectAbnormal.put("sDate", map.get("sDate"));
                objectAbnormal.put("eDate", map.get("eDate"));
            }
            Log.d(TAG, "按日统计人员异常资讯上传信息 " + objectAbnormal.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Statistics/getAbnormalStatisticsTendencyByDay", objectAbnormal, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same rule as the summary failure: the request counts as answered, the
                        // toast shows and the view keeps its old data.
                        dayTendencyLoaded = true;
                        mView.setLoadingIndicator(!infoLoaded || !dayTendencyLoaded || !weekTendencyLoaded);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取按日统计人员异常资讯失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This marks the by-day request as done, on the same rule as infoLoaded.
                        dayTendencyLoaded = true;
                        mView.setLoadingIndicator(!infoLoaded || !dayTendencyLoaded || !weekTendencyLoaded);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                Log.d(TAG, "获取按日统计人员异常资讯成功 " + result);
                                // Only a reply with success == 1 reaches the view's by-day setter.
                                mView.setAbnormalStatisticsTendencyByDay(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Reruns all three requests, not just the by-day one.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getAbnormalStatisticsTendencyByWeek(int type , int flag, Map<String, Integer> map) {
        Log.d(TAG, "-----------getOpOvertimeStatisticsInfo()-----------");
        mView.setLoadingIndicator(true);
        try {
            objectAbnormal = new TokenJSONObject(mContext).getTokenVersionObject();
            objectAbnormal.put("weekMode", flag);
            objectAbnormal.put("abnormalType", type);
            if (flag == 3) {
                objectAbnormal.put("sWeek", map.get("sWeek"));
                objectAbnormal.put("eWeek", map.get("eWeek"));
                objectAbnormal.put("sYear", map.get("sYear"));
                objectAbnormal.put("eYear", map.get("eYear"));
            }
            Log.d(TAG, "按周统计人员异常资讯上传信息 " + objectAbnormal.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Statistics/getAbnormalStatisticsTendencyByWeek", objectAbnormal, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The request counts as answered on failure too, so a failed by-week
                        // request cannot keep the indicator on by itself.
                        weekTendencyLoaded = true;
                        mView.setLoadingIndicator(!infoLoaded || !dayTendencyLoaded || !weekTendencyLoaded);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取按周统计人员异常资讯失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This marks the by-week request as done, on the same rule as infoLoaded.
                        weekTendencyLoaded = true;
                        mView.setLoadingIndicator(!infoLoaded || !dayTendencyLoaded || !weekTendencyLoaded);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                Log.d(TAG, "获取按周统计人员异常资讯成功 " + result);
                                // Only a reply with success == 1 reaches the view's by-week
                                // setter.
                                mView.setAbnormalStatisticsTendencyByWeek(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Reruns all three requests through start, on the same
                                        // rule as the other two callbacks.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setAbnotmaltype(int abnormaltype){
        this.abnormalType = abnormaltype;
    }
}
