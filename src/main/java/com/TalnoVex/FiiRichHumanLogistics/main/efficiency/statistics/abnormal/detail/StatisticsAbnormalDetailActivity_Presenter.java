/*
 * Builds and posts the alarm-statistics request for the detail screen and feeds the reply back to
 * it on the main thread. The view sets page, date mode, range map and both type values through the
 * setters. It then calls start, which turns the loading indicator on and sends the request, or
 * loadMoreData, which sends it without the indicator. Replies with success 1 go to
 * setAbnormalStatisticsList, while other replies, parse errors and network failures reset the
 * view's load-more footer.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal.detail;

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

public class StatisticsAbnormalDetailActivity_Presenter implements StatisticsAbnormalDetailActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + StatisticsAbnormalDetailActivity_Presenter.class.getSimpleName();
    private Context mContext;
    /**
     * Held as the concrete activity rather than the contract View, since the callbacks call its
     * loadComplete and getString.
     */
    private StatisticsAbnormalDetailActivity mView;
    /**
     * Bound to the given context's main looper, so network callbacks can touch views.
     */
    private Handler mainHandler;
    /*
     * 传输的json数据
     * */
    private JSONObject objectAbnormal;

    private int abnormalType; //异常类型
    private int dateMode; //时间筛选
    private Map<String, String> map; //开始时间 结束时间
    /**
     * Page number sent in the next request; the view sets it before calling start or loadMoreData.
     */
    private int mpage;

    private int abnormalStatisticsType; //统计类型

    StatisticsAbnormalDetailActivity_Presenter(Context context, StatisticsAbnormalDetailActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;

        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void getAbnormalStatisticsList(int abnormalType, int dateMode, Map<String, String> map) {
        Log.d(TAG, "-----------getAbnormalStatisticsList()-----------");
        String url = "https://api.example/Staff_management_app/Home/Statistics/getAbnormalStatisticsList"; //正式地址
        //封装JSON
        try {
            TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
            // Each request starts from a new TokenJSONObject body, and the filters are added to
            // it.
            objectAbnormal = tokenJSONObject.getTokenVersionObject();

            //这里添加筛选项参数
            objectAbnormal.put("dateMode", dateMode);
            // Only dateMode 3 sends sDate and eDate; other modes send no range.
            if (dateMode == 3)
            {
                objectAbnormal.put("sDate", map.get("sDate"));
                objectAbnormal.put("eDate", map.get("eDate"));
            }
            objectAbnormal.put("abnormalType", abnormalType);
            // abnormalStatisticsType and page come from fields, not parameters, so their setters
            // must run first.
            objectAbnormal.put("abnormalStatisticsType", abnormalStatisticsType);
            objectAbnormal.put("page", mpage);
            // Ten rows per page; the view compares its running row total with the reply's count to
            // stop paging.
            objectAbnormal.put("limit", 10);

            //不输出含令牌的完整请求
            Log.d(TAG, "异常统计详情页面上传信息 dateMode=" + dateMode + ", abnormalType=" + abnormalType
                    + ", abnormalStatisticsType=" + abnormalStatisticsType + ", page=" + mpage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(url, objectAbnormal, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Posted to the main thread, where loadComplete frees the view's loading flag so
                // scrolling can request the same page again.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取异常统计详情列表失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                //将非主线程的处理转至UI线程
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject objectAbnormal = new JSONObject(result); //返回json
                            // A missing success key throws into the catch below, which handles it
                            // like a failed fetch.
                            if (objectAbnormal.getInt("success") == 1) { //获取数据成功
                                Log.d(TAG, "获取异常统计详情列表成功 " + result);
                                mView.setAbnormalStatisticsList(objectAbnormal);
                            } else { //获取数据失败
                                Log.d(TAG, "获取数据失败 " + objectAbnormal.toString());
                                mView.loadComplete();
                                // The refresh callback calls start, which resends the request with
                                // the current page and filters.
                                NetworkSupplementUtils.HandlingExceptions(objectAbnormal, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getAbnormalStatisticsList(abnormalType, dateMode, map);
    }

    @Override
    public void setPage(int page) {
        this.mpage = page;
    }

    @Override
    public void setAbnormalStatisticsType(int abnormalStatisticsType) {
        this.abnormalStatisticsType = abnormalStatisticsType;
    }

    @Override
    public void setAbnormalType(int abnormalType) {
        this.abnormalType = abnormalType;
    }

    @Override
    public void setDateMode(int dateMode) {
        this.dateMode = dateMode;
    }

    @Override
    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
        getAbnormalStatisticsList(abnormalType, dateMode, map);
    }
}
