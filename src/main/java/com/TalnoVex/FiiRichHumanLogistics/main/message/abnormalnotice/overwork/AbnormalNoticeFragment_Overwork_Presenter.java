/*
 * Fetches one page of overwork abnormal notices from the server and passes the parsed response to
 * the fragment. Callers set mpage and filterType first. start also shows the loading indicator,
 * while loadMoreData only sends the request. Network callbacks are posted to the main looper
 * before they touch the fragment. Every failure path calls loadComplete so that load-more can be
 * retried.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.overwork;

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

public class AbnormalNoticeFragment_Overwork_Presenter implements AbnormalNoticeFragment_Overwork_Contract.Presenter {
    private static final String TAG = "[FMP]" + AbnormalNoticeFragment_Overwork_Presenter.class.getSimpleName();
    //保存context、页面与handler
    private Context mContext;
    /**
     * Held as the concrete fragment, not the contract View, because loadComplete is called and is
     * not part of the contract.
     */
    private AbnormalNoticeFragment_Overwork mView;
    /**
     * Built on the context's main looper so that callbacks from the HTTP client can update views.
     */
    private Handler mainHandler;

    //网络请求用
    private JSONObject objectProhibit;
    /**
     * Page to request; loadMoreData sends it unchanged, so the fragment sets it before each call.
     */
    private int mpage;
    private int filterType;

    AbnormalNoticeFragment_Overwork_Presenter(Context mContext, AbnormalNoticeFragment_Overwork mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        this.mainHandler = new Handler(this.mContext.getMainLooper());
    }

    /**
     * 开始加载数据，直接使用
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
        loadAbnormalProhibit(mpage);

    }

    /**
     * 重写开始加载
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);

    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        //开始加载
        loadAbnormalProhibit(mpage);
    }

    /**
     * 设置请求页码
     */
    @Override
    public void setPage(int page) {
        mpage = page;
    }

    @Override
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }


    /**
     * 实现　加载数据
     */
    private void loadAbnormalProhibit(int page) {
        Log.d(TAG, "-----------loadAbnormalProhibit()-----------");
        try {
            objectProhibit = new TokenJSONObject(mContext).getTokenVersionObject();
            // The request body is the token object plus the page, a fixed page size of 10 records,
            // the abnormal type and the tab's filterType.
            objectProhibit.put("page", page);
            objectProhibit.put("limit", 10);
            objectProhibit.put("abnormalType", 3);
            objectProhibit.put("filterType", filterType);
            Log.d(TAG, "超时在勤页面上传信息 page=" + page + " filterType=" + filterType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Message/getAbnormalNewsList", objectProhibit, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the loading indicator and any pending load-more, so scrolling can
                        // trigger a retry.
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取超时在勤列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);    //加载动画，在此结束
                        try {
                            JSONObject obj = new JSONObject(result);
                            // The whole object is passed, not just the list, because the fragment
                            // also reads count from it.
                            if (obj.getInt("success") == 1) {
                                Log.d(TAG, "获取超时在勤列表成功 " + result);
                                mView.setOverworkList(obj);
                            } else {
                                Log.d(TAG, "获取数据失败 " + obj.toString());
                                // Other success values reset load-more and go to the shared
                                // handler; its refresh callback reruns start() with the current
                                // page and filter.
                                mView.loadComplete();
                                //检查是否重新登录
                                NetworkSupplementUtils.HandlingExceptions(obj, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON is handled like a network failure.
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
