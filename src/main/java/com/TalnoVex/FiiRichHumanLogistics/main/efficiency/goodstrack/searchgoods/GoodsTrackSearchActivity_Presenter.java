/*
 * Fetches one page of filtered goods-tracking rows for the search screen. The screen sets the page
 * with setPage and then calls start or startLoading. getSearchList reads the search text and
 * filter type from the view, posts them with the page and a fixed limit of 10, and delivers the
 * reply on the main thread. A reply whose success is 1 goes to setSearchList; failures and other
 * replies end the list's loading state and report an error.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.searchgoods;

import android.annotation.SuppressLint;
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
 * <p>描述：物品追踪界面逻辑层</p>
 */

public class GoodsTrackSearchActivity_Presenter implements GoodsTrackSearchActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + GoodsTrackSearchActivity_Presenter.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    @SuppressLint("StaticFieldLeak")
    private GoodsTrackSearchActivity mView;
    private Handler mainHandler;

    private JSONObject objectSearch;
    /**
     * Page to request; the screen sets it before each start and nothing here changes it, so a
     * retry asks for the same page.
     */
    private int mPage;


    /**
     * 描述：构造
     */
    GoodsTrackSearchActivity_Presenter(Context mContext, GoodsTrackSearchActivity mView) {
        Log.d(TAG, "-----------init()-----------");

        this.mContext = mContext;
        this.mView = mView;
        // Callbacks are posted through this handler so that view updates run on the main looper,
        // whatever thread the HTTP callback arrives on.
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    //加载更多
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getSearchList();//搜索列表
    }

    @Override
    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public void getSearchList() {
        Log.d(TAG, "-----------getSearchList()-----------");

        //获取搜索内容
        ArrayList<String> siftArray = mView.getSearchInfo();

        try {

            // A new body is built for every request, starting from the object
            // getTokenVersionObject returns, and the search fields are added to it.
            objectSearch = new TokenJSONObject(mContext).getTokenVersionObject();
            objectSearch.put("page", mPage);
            // The screen asks for page + 1 on each load, so rows arrive at most 10 at a time.
            objectSearch.put("limit", 10);
            objectSearch.put("filterValue", siftArray.get(0));
            objectSearch.put("filterType", Integer.valueOf(siftArray.get(1)));// 1 物品名 2物品编号
            objectSearch.put("actionType", 1);//目前客户端传值1位固定值

            Log.d(TAG, "搜索页面上传信息 page=" + mPage + " " + siftArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://app-server.example/Staff_management_app/Home/GoodsTrack/getFilterGoodsList",
                objectSearch, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both the indicator and the list's loading state are reset, so load-more
                        // can be tried again; the view's page was not raised, so the same page is
                        // asked for next.
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取搜索内容失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Only a success value of 1 counts as data; any other value goes to
                            // the shared error handler.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取搜索内容成功 " + result);
                                mView.setSearchList(object);//设置搜索列表
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                mView.loadComplete();
                                // The refresh callback reruns start, which repeats the request for
                                // the same page and reads the search box again, so the retry uses
                                // whatever text is there at that moment.
                                NetworkSupplementUtils.HandlingExceptions(object, mContext,
                                        mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks success, ends loading
                            // and shows the same failure toast as a network error.
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                    + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 描述：开始搜索列表
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // New searches and retries come through here; start and startLoading do the same work, and
        // only the page set beforehand tells them apart.
        startLoading();
    }
}
