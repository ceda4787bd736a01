/*
 * Fetches one page of candidate supervisors that match the user's search and hands the server
 * reply to the add-supervisor view. start runs startLoading, which turns on the view's loading
 * indicator and calls getSearchList. getSearchList reads the filter text and filter type from the
 * view, builds a token-bearing request with the page last given to setPage, and posts it. Both
 * network callbacks are moved onto the main thread through mainHandler before they touch the view
 * or show a Toast. A success flag of 1 passes the whole reply to setSearchList, and any other
 * outcome ends the view's load state and reports the failure.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addmanager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 添加主管界面
 */
public class FieldCardAddManagerActivity_Presenter implements FieldCardAddManagerActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FieldCardAddManagerActivity_Presenter.class.getSimpleName();

    private Context mContext;
    private FieldCardAddManagerActivity mView;
    /**
     * Request body for the latest search; it is rebuilt on every getSearchList call, so only the
     * most recent request is kept.
     */
    private JSONObject objectSearch;
    /**
     * Page sent with each search; it stays 0 until setPage is called, and a retry through start
     * re-sends whatever page was last set.
     */
    private int mPage;
    /**
     * Bound to the context's main looper so that network callbacks can update views and show
     * Toasts on the UI thread.
     */
    private Handler mainHandler;

    FieldCardAddManagerActivity_Presenter(Context context, FieldCardAddManagerActivity view){
        Log.d(TAG,"-----------init()-----------");

        this.mContext = context;
        this.mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG,"-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG,"-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getSearchList();
    }

    @Override
    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public void getSearchList() {
        Log.d(TAG,"-----------getSearchList()-----------");
        //搜索的内容
        ArrayList<String> searchInfo = mView.getSearchInfo();
        //获取添加主管列表
        try {
            // The view must supply at least two search entries: index 0 is sent as the filter
            // text, and index 1 must be a decimal integer string, which is parsed into filterType.
            objectSearch = new TokenJSONObject(mContext).getTokenVersionObject();
            objectSearch.put("page",mPage);
            // Page size is fixed at 10 rows per request.
            objectSearch.put("limit",10);
            objectSearch.put("filterValue",searchInfo.get(0));
            objectSearch.put("filterType",Integer.valueOf(searchInfo.get(1)));
            objectSearch.put("actionType",3);
            Log.d(TAG,"添加主管页面上传信息 " + objectSearch.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://api.staffapp.example/Staff_management_app/Home/Operator/getFilterOperatorList",
                objectSearch, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The indicator is hidden and the view's load state is ended
                                // before the Toast, so the list is not left waiting after a
                                // network failure.
                                mView.setLoadingIndicator(false);
                                mView.loadComplete();
                                //提示用户信息失败
                                Toast.makeText(mContext,mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG,"获取搜索主管内容失败 "+e);
                    }

                    @Override
                    public void onResponse(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    //判断请求是否成功
                                    if (object.getInt("success") == 1){
                                        Log.d(TAG,"获取搜索主管内容成功 " + result);
                                        //显示列表
                                        mView.setSearchList(object);
                                    }else {
                                        //处理请求失败
                                        Log.d(TAG,"获取数据失败 " + object.toString());
                                        mView.loadComplete();
                                        // When the success flag is not 1, the reply and a fallback
                                        // message go to NetworkSupplementUtils; its refresh
                                        // callback restarts through start, which re-sends the same
                                        // page and shows the indicator again.
                                        NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply that is not valid JSON, or that lacks an integer
                                    // success field, ends loading and shows the same retry Toast
                                    // as a network failure.
                                    mView.loadComplete();
                                    Toast.makeText(mContext,mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });

    }
}
