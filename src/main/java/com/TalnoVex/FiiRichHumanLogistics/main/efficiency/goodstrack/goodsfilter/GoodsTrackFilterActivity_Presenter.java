/*
 * Loads the goods category filter list for the goods-track filter screen and passes it to the
 * activity. start() leads to startLoading(), which shows the view's loading indicator and posts
 * the token/version object. Both callbacks re-post their work to a Handler on the main looper, so
 * view and Toast calls run on the UI thread whatever thread the reply arrives on. A reply with
 * "success" equal to 1 goes to setGoodsTrackFilter; any other value goes to
 * NetworkSupplementUtils.HandlingExceptions, whose refresh hook restarts the whole load.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsfilter;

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
 * ================================================
 * MCP《model、contract、presenter》模式 第三层
 * 物品履历筛选列表 -- presenter层，与Model交互获取数据，并同步View的状态，例如“正在加载”，“加载失败”，“加载成功”，“显示列表”等
 * <p>
 * ================================================
 */
public class GoodsTrackFilterActivity_Presenter implements GoodsTrackFilterActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + GoodsTrackFilterActivity_Presenter.class.getSimpleName();
    private GoodsTrackFilterActivity mView;
    private Context mContext;
    /**
     * Built in the constructor from the context's main looper; every view update from the network
     * callbacks goes through it.
     */
    private Handler mainHandler;

    GoodsTrackFilterActivity_Presenter(Context context, GoodsTrackFilterActivity view) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        this.mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Both callbacks switch the indicator off, including the JSON-error path, so each load
        // that turns it on also turns it off.
        mView.setLoadingIndicator(true);
        getGoodsTrackFilter();
    }

    @Override
    public void getGoodsTrackFilter() {
        Log.d(TAG, "-----------getOrganizationList()-----------");
        // The body holds only what TokenJSONObject supplies; no filter parameters are added.
        JSONObject jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG, "物品分类筛选列表页面上传信息 " + jsonObject.toString());
        OkHttpUtil.getInstance().doPost("https://api.staffapp.example/Staff_management_app/Home/GoodsTrack/getGoodsCategoryFilterList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // This runs on the callback's thread right after posting, so this log line can
                // appear before the Toast is shown.
                Log.e(TAG, "获取物品分类筛选列表失败 " + e);
            }

            @Override
            public void onResponse(final String string) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject responseInfo = new JSONObject(string);
                            // If the body is not JSON or has no "success" key, the JSONException
                            // is reported to the user below, and the indicator is already hidden.
                            int success = responseInfo.getInt("success");
                            // Only exactly 1 counts as success; 0 or any other number goes to the
                            // shared error handler.
                            if (success == 1) {
                                Log.d(TAG, "获取物品分类筛选列表成功 " + string);
                                mView.setGoodsTrackFilter(responseInfo);
                            } else {
                                Log.d(TAG, "获取数据失败 " + responseInfo.toString());
                                NetworkSupplementUtils.HandlingExceptions(responseInfo, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retrying goes through start(), so the indicator is shown
                                        // again and the same request is repeated.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
