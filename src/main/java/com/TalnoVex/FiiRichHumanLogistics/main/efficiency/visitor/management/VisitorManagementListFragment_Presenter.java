/*
 * Fetches one page of visitor records for the list fragment and hands the raw server response back
 * to it. Callers store page, filterType and date through the setters, then call start() or
 * loadMoreData(). Either call reads those fields when the request is built, so a setter called
 * after it affects only the next request. Server replies are handled on the main thread. A reply
 * with "success" 1 goes to the view whole, a server-side failure goes to NetworkSupplementUtils
 * with a retry that reruns start(), and a transport failure or unparsable body ends the load state
 * and shows a toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management;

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
 * Presenter层
 */
public class VisitorManagementListFragment_Presenter implements VisitorManagementListFragment_Contract.Presenter {

    private static final String TAG = "[FMP]" + VisitorManagementListFragment_Presenter.class.getSimpleName();

    /**
     * Bound to the context's main looper so that all view and toast work in the OkHttp callbacks
     * runs on the main thread, whichever thread OkHttpUtil calls back on.
     */
    private Handler mainHandler;
    private Context mContext;
    private VisitorManagementListFragment mView;
    /**
     * Both ints are 0 and date is null until a setter is called.
     */
    private int filterType, page;
    /**
     * Replaced with a fresh token object on every request, so nothing from a previous request's
     * body carries over.
     */
    private JSONObject objectVisitorManage;
    private String date;

    VisitorManagementListFragment_Presenter(Context context, VisitorManagementListFragment fragment){
        Log.d(TAG,"-----------init()-----------");
        mContext = context;
        mView = fragment;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG,"-----------start()-----------");
        // The indicator is switched on before the request is posted, and every response path
        // switches it off again.
        startLoading();
        getVisitorManagementList();
    }

    @Override
    public void startLoading() {
        Log.d(TAG,"-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void loadMoreData() {
        // Unlike start(), this does not switch the indicator on; it requests whatever page was
        // last set, so the caller must advance page first.
        Log.d(TAG,"-----------loadMoreData()-----------");
        getVisitorManagementList();
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public void getVisitorManagementList() {
        Log.d(TAG,"-----------getVisitorManagementList()-----------");
        try{
            // A JSONException while filling the body is only printed, and the post below is sent
            // anyway.
            objectVisitorManage = new TokenJSONObject(mContext).getTokenVersionObject();
            objectVisitorManage.put("page",page);
            // The page size is fixed at 10 rows per request.
            objectVisitorManage.put("limit",10);
            // With date still null, org.json's put removes the key, so the body carries no "date"
            // field at all.
            objectVisitorManage.put("date",date);
            objectVisitorManage.put("filterType",filterType);
            Log.d(TAG, "访客列表页面上传信息 " + objectVisitorManage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.visitor-app.example/Staff_management_app/Home/Visitor/getVisitorList", objectVisitorManage, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Only the UI work is posted to the main thread; the error log below is written
                // directly from the callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail)
                                + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG)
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
                        // The indicator is cleared before parsing; a malformed response ends the
                        // load-more state and shows the failure message.
                        try {
                            JSONObject objectResult = new JSONObject(result);
                            // Only a value of exactly 1 counts as success. A body without
                            // "success", or one that is not JSON, throws and lands in the catch
                            // below.
                            if(objectResult.getInt("success") == 1){
                                Log.d(TAG, "获取访客列表成功 " + result);
                                // The whole response object is passed on, and the view pulls the
                                // list and count out of it itself.
                                mView.setVisitorManagementList(objectResult);
                            } else {
                                Log.d(TAG, "获取数据失败 " + objectResult.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(objectResult, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // A retry reruns start() with the stored page, filterType
                                        // and date, so it asks for the same page again with the
                                        // indicator shown.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail)
                                    + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG)
                                    .show();
                        }


                    }
                });
            }
        });
    }
}
