/*
 * Requests one page of a statistics detail list from the server and hands the parsed reply to its
 * fragment. The fragment sets page and date first. Then start or startLoading shows the loading
 * indicator and sends the request, while loadMoreData sends it without the indicator. Network
 * results are posted to the main looper before touching the view. Only a reply with success 1
 * reaches setStatisticsDetailList, and every failure path calls the view's loadComplete.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsDataDetailFragment_Presenter implements StatisticsDataDetailFragment_Contract.Presenter {

    private static final String TAG = "[FMP]" + StatisticsDataDetailFragment_Presenter.class.getSimpleName();

    /**
     * Page and date used by the next startLoading or loadMoreData; both are set by the fragment
     * and never advanced here.
     */
    private int mPage;

    private String sDate = "";

    private Context mContext;

    private StatisticsDataDetailFragment mView;

    private JSONObject objectStatisticsData;

    private Handler mainHandler;

    public StatisticsDataDetailFragment_Presenter(Context context, StatisticsDataDetailFragment view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        // Callbacks below post to this handler so view and Toast calls run on the main thread.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Unlike loadMoreData, a full load shows the indicator; it is hidden on every reply and
        // failure.
        mView.setLoadingIndicator(true);
        getStatisticsDetailList(mPage, sDate);
    }

    @Override
    public void setsDate(String sDate) {
        this.sDate = sDate;
    }

    @Override
    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getStatisticsDetailList(mPage, sDate);
    }

    @Override
    public void getStatisticsDetailList(int page, String sDate) {
        Log.d(TAG, "-----------getStatisticsDetailList()-----------");
        try {
            TokenJSONObject tokenObj = new TokenJSONObject(mContext);
            objectStatisticsData = tokenObj.getTokenVersionObject();
            objectStatisticsData.put("page", page);
            // Fifteen rows per page; the overtime fragment stops paging once its accumulated rows
            // equal the reply's count, e.g. count 40 ends after pages of 15, 15 and 10.
            objectStatisticsData.put("limit", 15);
            // The request's type comes from the view, so one presenter class serves each fragment
            // that overrides getStatisticsType.
            objectStatisticsData.put("statisticsType", mView.getStatisticsType());
            objectStatisticsData.put("sDate", sDate);
            Log.d(TAG, "加班/获取工时统计列表上传信息 " + objectStatisticsData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://iot.server.example/Staff_management_app/Home/Statistics/getStatisticsDetailList";
        OkHttpUtil.getInstance().doPost(url, objectStatisticsData, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Ends the list footer, hides the indicator and asks the user to retry; page and
                // date stay as they were.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取加班/获取工时统计列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden before parsing so it goes away whether the reply is good or not.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Only success == 1 reaches the view. Any other value goes to the
                            // shared error handler, whose refresh callback restarts from the
                            // stored page and date through start(). A missing success key throws
                            // JSONException, which ends the view's load-more state with a toast.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取加班/获取工时统计列表成功 " + result);
                                mView.setStatisticsDetailList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        StatisticsDataDetailFragment_Presenter.this.start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Entry point from the fragment and from the error handler's refresh; it runs startLoading
     * with the stored page and date.
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }
}
