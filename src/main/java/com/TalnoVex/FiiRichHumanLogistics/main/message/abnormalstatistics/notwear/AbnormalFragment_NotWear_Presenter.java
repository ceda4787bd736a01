/*
 * Fetches one page of staff events over HTTP for the fragment and hands the result back on the
 * main thread. The fragment sets mpage through setPage, then calls start for a first load, which
 * also shows the loading indicator, or loadMoreData for later pages. A reply whose success is 1 is
 * stored in mNotWears, and the view's setNotWearList reads it back through getNotWearlist.
 * Failures end the view's loading state and either show a toast or pass the reply to the shared
 * error handler.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.notwear;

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

public class AbnormalFragment_NotWear_Presenter implements AbnormalFragment_NotWear_Contract.Presenter {

    private Context mContext;
    private AbnormalFragment_NotWear mView;
    /**
     * Network callbacks post through this handler so all view and toast calls run on the main
     * looper.
     */
    private Handler mainHandler;

    private JSONObject objectNotWear;
    private JSONObject mNotWears;
    /**
     * Page sent by the next request; only setPage changes it, so start and loadMoreData resend the
     * same page until the fragment moves it.
     */
    private int mpage;

    private static final String TAG = "[FMP]" + AbnormalFragment_NotWear_Presenter.class.getSimpleName();

    AbnormalFragment_NotWear_Presenter(Context context, AbnormalFragment_NotWear view){
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
        loadAbnormalNotWear(mpage);
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        // Unlike start, this doesn't show the loading indicator.
        loadAbnormalNotWear(mpage);
    }

    @Override
    public void setNotWearlist(JSONObject object) {
        Log.d(TAG, "-----------setNotWearlist()-----------");
        // The reply must be stored before the view is called, because setNotWearList pulls it back
        // through getNotWearlist.
        mNotWears = object;
        mView.setNotWearList();
    }

    @Override
    public JSONObject getNotWearlist() {
        Log.d(TAG, "-----------getNotWearlist()-----------");
        return mNotWears;
    }

    @Override
    public void setPage(int page) {
        mpage = page;
    }

    @Override
    public int getPage() {
        return mpage;
    }

    private void loadAbnormalNotWear(int page){
        Log.d(TAG, "-----------loadAbnormalNotWear()-----------");
        try {
            TokenJSONObject tokenNotWear = new TokenJSONObject(mContext);
            objectNotWear = tokenNotWear.getTokenVersionObject();
            // Request body is the token object plus page, a fixed limit of 10 that the fragment
            // uses to spot the last page, and type 1.
            objectNotWear.put("page",page);
            objectNotWear.put("limit",10);
            objectNotWear.put("type",1);
            Log.d(TAG, "未佩戴厂牌页面上传信息 page=" + page);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Both callbacks hand their view work to mainHandler, since views and toasts must be
        // touched on the main thread.
        OkHttpUtil.getInstance().doPost("https://iot.api-server.example/Staff_management_app/Home/Message/getEventNewsList", objectNotWear, new OkHttpUtil.OkCallback() {

            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the loading state ends; the fragment's page isn't advanced, so the
                        // same page is asked for again next time.
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取未佩戴厂牌列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Any success value other than 1 is handled as a failure.
                            if(object.getInt("success") == 1){
                                Log.d(TAG, "获取未佩戴厂牌列表成功 " + result);
                                setNotWearlist(object);
                            }else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                mView.loadComplete();
                                // The refresh callback calls start, which shows the indicator and
                                // requests mpage again.
                                NetworkSupplementUtils.HandlingExceptions(object,mContext,mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh(){
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        }catch (JSONException e){
                            // A body that isn't valid JSON or lacks success is handled like a
                            // network failure: loading state ended and a retry toast shown.
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
