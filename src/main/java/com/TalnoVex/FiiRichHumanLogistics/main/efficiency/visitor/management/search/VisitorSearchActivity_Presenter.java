/*
 * Runs visitor search requests for the search activity. The activity sets page and searchValue,
 * then calls start(), which switches the loading indicator on and posts a body with a fresh token,
 * the page, a fixed limit of 10, the search text and filterType 0. Replies are handled on the main
 * thread through a Handler. A reply with "success" 1 goes to the view's setVisitorManagementList,
 * a server-side failure goes to NetworkSupplementUtils with a retry that reruns start(), and a
 * transport failure or unparsable body calls loadComplete() and shows a toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management.search;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management.VisitorManagementListFragment_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter层
 */
public class VisitorSearchActivity_Presenter implements VisitorSearchActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + VisitorManagementListFragment_Presenter.class.getSimpleName();

    /**
     * Bound to the main looper so that view calls and toasts from the network callbacks run on the
     * main thread.
     */
    private Handler mainHandler;
    private Context mContext;
    private VisitorSearchActivity mView;
    private int page;
    private JSONObject objectVisitorManage;
    private String searchValue;

    VisitorSearchActivity_Presenter(Context context, VisitorSearchActivity activity){
        Log.d(TAG,"-----------init()-----------");
        mContext = context;
        mView = activity;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG,"-----------start()-----------");
        // Retries from the failure handler below also come through here, so they show the
        // indicator again.
        mView.setLoadingIndicator(true);
        getVisitorManagementList();
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG,"-----------loadMoreData()-----------");
        // This sends the request without touching the indicator, using whatever page was last set.
        getVisitorManagementList();
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    @Override
    public void getVisitorManagementList() {
        Log.d(TAG,"-----------getVisitorManagementList()-----------");
        try{
            // A fresh body is built for each request. A JSONException while filling it is only
            // printed, and the post still runs.
            objectVisitorManage = new TokenJSONObject(mContext).getTokenVersionObject();
            objectVisitorManage.put("page",page);
            objectVisitorManage.put("limit",10);
            // A null searchValue makes org.json's put remove the key rather than store a null.
            objectVisitorManage.put("searchValue", searchValue);
            // Search always sends filter 0; unlike the list fragment's presenter, this class has
            // no setter for the filter.
            objectVisitorManage.put("filterType", 0);
            Log.d(TAG, "访客列表页面上传信息 " + objectVisitorManage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.visitor-app.example/Staff_management_app/Home/Visitor/getVisitorList", objectVisitorManage, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Only the UI work is posted to the main thread; the log line below runs on the
                // callback's own thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG)
                                .show();
                    }
                });
                Log.e(TAG, "获取访客列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject objectResult = new JSONObject(result);
                            // Any value other than 1 is handled as a server-side failure. A
                            // missing "success" key throws into the catch.
                            if(objectResult.getInt("success") == 1){
                                Log.d(TAG, "获取访客列表成功 " + result);
                                mView.setVisitorManagementList(objectResult);
                            }else {
                                Log.d(TAG, "获取数据访客失败 " + objectResult.toString());
                                mView.loadComplete();
                                // The retry reuses the stored page and searchValue, so a failed
                                // second page is asked for again, and on success its rows are
                                // appended to the list.
                                NetworkSupplementUtils.HandlingExceptions(objectResult, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();;
                            // Ending the list's load state here lets a later scroll trigger a new
                            // load attempt.
                            mView.loadComplete();
                            Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail)
                                    + mView.getString(R.string.tryagain), Toast.LENGTH_LONG)
                                    .show();
                        }

                    }
                });
            }
        });
    }
}
