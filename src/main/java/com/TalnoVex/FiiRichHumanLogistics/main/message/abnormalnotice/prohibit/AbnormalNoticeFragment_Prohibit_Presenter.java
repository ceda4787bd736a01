/*
 * Fetches pages of abnormal notices from the server for one fragment. setPage and setFilterType
 * store the values the next request sends. start turns the loading indicator on and requests the
 * stored page, while loadMoreData requests it without the indicator. Replies are posted to the
 * main thread, where a success hands the JSON to the fragment and a failure ends its loading
 * state.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.prohibit;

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

/**
 * 闯入禁制区异常
 */

public class AbnormalNoticeFragment_Prohibit_Presenter implements AbnormalNoticeFragment_Prohibit_Contract.Presenter {

    private static final String TAG = "[FMP]" + AbnormalNoticeFragment_Prohibit_Presenter.class.getSimpleName();

    private Context mContext;
    /**
     * Typed as the concrete fragment because setLoadingIndicator and loadComplete are
     * called on it.
     */
    private AbnormalNoticeFragment_Prohibit mView;

    private JSONObject objectProhibit;

    /**
     * Bound to the main looper, so view and list changes from the HTTP callback run on the UI
     * thread.
     */
    private Handler mainHandler;
    /**
     * Page number the next request sends. The fragment sets it to 1 for a reload and to its
     * current page plus one for load-more.
     */
    private int mpage;
    private int filterType;

    AbnormalNoticeFragment_Prohibit_Presenter(Context context, AbnormalNoticeFragment_Prohibit view) {

        Log.d(TAG, "-----------init()-----------");

        mContext = context;
        mView = view;

        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {

        Log.d(TAG, "-----------start()-----------");

        startLoading();

        loadAbnormalProhibit(mpage);
    }

    @Override
    public void startLoading() {

        Log.d(TAG, "-----------startLoading()-----------");

        mView.setLoadingIndicator(true);
    }

    @Override
    public void loadMoreData() {

        Log.d(TAG, "-----------loadMoreData()-----------");

        // Uses the page stored by setPage, with no loading indicator; the list footer shows
        // progress instead.
        loadAbnormalProhibit(mpage);

    }

    @Override
    public void setPage(int page) {
        this.mpage = page;
    }

    @Override
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    // 获取是否禁制区列表信息
    private void loadAbnormalProhibit(final int page) {

        Log.d(TAG, "-----------loadAbnormalProhibit()-----------");

        // 1、封装请求参数
        try {
            // Each request starts from a fresh token object, then adds page, a fixed limit of 10
            // rows, abnormalType 2 and the stored filterType.
            objectProhibit = new TokenJSONObject(mContext).getTokenVersionObject();
            objectProhibit.put("page", page); // 页码
            objectProhibit.put("limit", 10); // 页码条数
            objectProhibit.put("abnormalType", 2);
            objectProhibit.put("filterType", filterType);

            Log.d(TAG, "闯入禁制区页面上传信息 page=" + page + " filterType=" + filterType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 2、建立http异步连接,获取是否禁制区报警信息
        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Message/getAbnormalNewsList", objectProhibit, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {

                // On a network failure the indicator is turned off and loadComplete clears
                // isLoading, so scrolling to the end can retry the same page.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete(); // listView加载完成
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "获取闯入禁制区列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {

                            JSONObject object = new JSONObject(result);
                            // A success value of 1 is the only reply passed to the list. Any other
                            // value ends loading and goes to NetworkSupplementUtils with the error
                            // text and a refresh callback.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取闯入禁制区列表成功 " + result);
                                mView.setProhibitList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retrying calls start(), which requests the stored mpage
                                        // again with the indicator on, so it is page 1 only when
                                        // the last request was for page 1.
                                        start();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            // A response that cannot be parsed ends loading and shows the failure
                            // message; the indicator was already turned off above.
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
