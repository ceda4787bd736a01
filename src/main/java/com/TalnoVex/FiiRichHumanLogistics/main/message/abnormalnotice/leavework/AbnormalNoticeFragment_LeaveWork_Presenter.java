/*
 * Fetches one page of leave-work notices by posting a token-bearing JSON request, and hands the
 * parsed reply to the fragment on the main thread. The fragment sets mpage and filterType first.
 * start also shows the loading indicator, while loadMoreData does not. A network failure, a
 * success flag other than 1 and malformed JSON each hide the indicator and call loadComplete so
 * load-more can retry. Each then shows or hands off an error message, and a rejected reply's retry
 * runs start again with the same page and filter.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.leavework;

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

public class AbnormalNoticeFragment_LeaveWork_Presenter implements AbnormalNoticeFragment_LeaveWork_Contract.Presenter {

    private static final String TAG = "[FMP]" + AbnormalNoticeFragment_LeaveWork_Presenter.class.getSimpleName();

    private Context mContext;
    private AbnormalNoticeFragment_LeaveWork mView;
    /**
     * Callbacks from the HTTP client are posted through this handler so that view updates run on
     * the main looper.
     */
    private Handler mainHandler;
    private JSONObject objectLeavrwork;
    /**
     * Page to request. It is read when the request is built, so setPage must be called before
     * start or loadMoreData.
     */
    private int mpage;
    private int filterType;

    AbnormalNoticeFragment_LeaveWork_Presenter(Context context, AbnormalNoticeFragment_LeaveWork view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
        loadAbnormalLeaveWork(mpage);
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        loadAbnormalLeaveWork(mpage);
    }

    @Override
    public void setPage(int page) {
        mpage = page;
    }

    @Override
    public void setFilterType(int fraChangeFlag) {
        filterType = fraChangeFlag;
    }

    private void loadAbnormalLeaveWork(int page) {

        Log.d(TAG, "-----------loadAbnormalLeaveWork()-----------");
        try {
            // Starts from the token object and adds the paging fields: 10 items per page,
            // abnormalType 1 and the view's filter.
            objectLeavrwork = new TokenJSONObject(mContext).getTokenVersionObject();
            objectLeavrwork.put("page", page);
            objectLeavrwork.put("limit", 10);
            objectLeavrwork.put("abnormalType", 1);
            objectLeavrwork.put("filterType", filterType);
            Log.d(TAG, "脱岗通知页面上传信息 page=" + page + " filterType=" + filterType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://iot.staffapp.example/Staff_management_app/Home/Message/getAbnormalNewsList", objectLeavrwork, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // Resets the view's isLoading so scrolling can try again; the view asks
                        // for the same page, since its page moves on only when a page arrives.
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取脱岗通知列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject resultObject = new JSONObject(result);
                            // Only a success value of 1 passes the page to the view; any other
                            // value goes to the shared error handler, whose refresh callback
                            // reruns start.
                            if (resultObject.getInt("success") == 1) {
                                Log.d(TAG, "获取脱岗通知列表成功 " + result);
                                mView.setLeaveworkList(resultObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + resultObject.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(resultObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed response ends loading and shows the failure message. The
                            // loading indicator has already been hidden.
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
