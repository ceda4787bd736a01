/*
 * Builds and sends the goods-track list request and hands the reply back to GoodsTrackActivity.
 * The view first sets page and filters through the setters; start, startLoading and loadMoreData
 * all reach getGoodsList, which reads those fields, so a setter must run before the call it should
 * affect. Replies arrive in a network callback and are posted to the main thread through
 * mainHandler before any view is touched. A reply with success 1 goes to setGoodsList; other
 * replies, parse errors and network failures call loadComplete so load-more can be tried again.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:物品追踪Presenter
 */
public class GoodsTrackActivity_Presenter implements GoodsTrackActivity_Contract.Presenter {

    private final GoodsTrackActivity mView;
    /**
     * Rebuilt on each request from the token object, then filled with the paging and filter keys.
     */
    private JSONObject objectGoods;

    private Context mContext;
    private static final String TAG =  "[FMP]" + GoodsTrackActivity_Presenter.class.getSimpleName();
    private String goodsTypeId = "";//物品类别id
    private String goodsBrandIdArr = "";//品牌id选中
    /**
     * Sent as "page"; only setPage changes it, and it is 0 until then.
     */
    private int mPage;//查询第几页数据
    /**
     * Bound to the main looper in the constructor so the callbacks below can update views and show
     * toasts.
     */
    private Handler mainHandler;

    GoodsTrackActivity_Presenter(Context mContext,GoodsTrackActivity mView){
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * 开始加载数据
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Only this path turns the indicator on; each reply or failure turns it off again.
        mView.setLoadingIndicator(true);
        getGoodsList();
    }

    /**
     * 加载更多
     */
    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        // The page it fetches is whatever setPage last stored.
        getGoodsList();
    }

    /**
     * 获取物品列表数据
     */
    @Override
    public void getGoodsList() {
        Log.d(TAG, "-----------getGoodsList()-----------");
        try {
            objectGoods = new TokenJSONObject(mContext).getTokenVersionObject();
            objectGoods.put("page", mPage);
            // Ten rows per page. The view's end-of-list check compares against the returned total,
            // not this size.
            objectGoods.put("limit", 10);//每页多少条

            // An empty type id means no type filter, and the key is left out.
            if(!goodsTypeId.isEmpty()){
                objectGoods.put("goodsTypeId",goodsTypeId);
            }
            if(!goodsBrandIdArr.isEmpty()){
                // The brand text must be JSON array text such as "[3, 7]". An empty string leaves
                // the key out, while "[]" sends an empty array.
                objectGoods.put("goodsBrandIdArr",new JSONArray(goodsBrandIdArr));
            }
            Log.d(TAG, "物品追踪列表上传信息 " + objectGoods.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil
                .getInstance()
                .doPost("https://api.example/Staff_management_app/Home/GoodsTrack/getGoodsTrackList", objectGoods, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the view's isLoading so scrolling to the bottom can ask
                                // for the same page again.
                                mView.loadComplete();
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG, "获取物品追踪列表失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                try {
                                    JSONObject goodsObject = new JSONObject(result);
                                    // getInt throws if "success" is missing, which lands in the
                                    // catch below.
                                    if (goodsObject.getInt("success") == 1) {
                                        Log.d(TAG, "获取物品追踪列表成功 " + result);
                                        mView.setGoodsList(goodsObject);
                                    } else {
                                        Log.d(TAG, "获取数据失败 " + goodsObject.toString());
                                        mView.loadComplete();

                                        // Non-success replies go to NetworkSupplementUtils with a
                                        // refresh callback; when it is invoked, it re-runs
                                        // start(), which resends with mPage as it stands.
                                        NetworkSupplementUtils.HandlingExceptions(
                                                goodsObject,
                                                mContext,
                                                mContext.getString(R.string.all_use_getData_fail),
                                                new NetworkSupplementUtils.Refresh() {
                                                    @Override
                                                    public void refreshData() {
                                                        start();
                                                    }
                                                });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Also reopens load-more after an unreadable reply.
                                    mView.loadComplete();
                                    Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                    }
                });
    }

    /**
     * 查看第几页
     * @param mPage
     */
    @Override
    public void setPage(int mPage) {
        // Stored as given, with no range check; the next request sends it.
        this.mPage = mPage;
    }

    /**
     * 品牌数组
     * @param goodsBrandIdArr
     */
    @Override
    public void setgoodsBrandIdArr(String goodsBrandIdArr){
        // Must be empty or JSON array text, because getGoodsList parses it with new JSONArray.
        this.goodsBrandIdArr = goodsBrandIdArr;
    }

    /**
     * 类别id
     * @param goodsTypeId
     */
    @Override
    public void setgoodsTypeId(String goodsTypeId) {
        // An empty string means no type filter.
        this.goodsTypeId = goodsTypeId;
    }

    /**
     * 启动加载数据
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }


}
