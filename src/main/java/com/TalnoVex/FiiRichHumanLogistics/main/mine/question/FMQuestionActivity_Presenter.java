/*
 * Fetches one page of common questions per request and hands the result to the activity. The page
 * to fetch is stored by setPage and read when getQuestionInfo builds the request, so setPage must
 * come first. Both start and loadMoreData end in getQuestionInfo, and start also turns the loading
 * indicator on. The HTTP callbacks post their work to a handler on the main looper, so the
 * activity's list and views are only touched from the main thread.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.question;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.MainFragment_Mine_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：常见问题
 * */
public class FMQuestionActivity_Presenter implements FMQuestionActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + MainFragment_Mine_Presenter.class.getSimpleName();

    /**
     * mContext and mView are the same activity, passed twice by FMQuestionActivity. The context is
     * used for the handler, the toasts and the request token.
     */
    private Context mContext;
    private FMQuestionActivity mView;
    /**
     * Sent as the request's page. It holds whatever setPage last gave and is never changed by this
     * class itself.
     */
    private int mPage;//下拉刷新，上拉加载
    private Handler mainHandler;

    FMQuestionActivity_Presenter(Context context, FMQuestionActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;

        // The handler moves the network callbacks' work onto the main thread, where views and
        // Toasts must be used.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getQuestionInfo();
    }

    @Override
    public void getQuestionInfo() {
        Log.d(TAG, "-----------getQuestionInfo()-----------");
        // Each request starts from the object built by TokenJSONObject, and page and limit are
        // added to it.
        final JSONObject jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
        try {
            jsonObject.put("page", mPage);
            jsonObject.put("limit", 10);//这块可以调控每次请求条数
            Log.d(TAG, "常见问题页面上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Home/getCommonQuestionList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a transport failure the indicator is turned off and the list's load
                        // is ended before the toast. Because the activity's page is unchanged, a
                        // later pull-up asks for the same page again.
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        Log.e(TAG, "获取常见问题失败 " + String.valueOf(e));
                    }
                });
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            // Only a success value of 1 reaches the view. Any other value goes to
                            // NetworkSupplementUtils together with a refresh callback.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取常见问题成功 " + result);
                                mView.setQuestionInfo(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The refresh reruns start, which requests whatever page
                                        // was last set, not necessarily page 1.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks success is handled like a failure.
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
        // Differs from start only in not turning the loading indicator on; the caller must already
        // have set the page.
        getQuestionInfo();
    }

    @Override
    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }
}
