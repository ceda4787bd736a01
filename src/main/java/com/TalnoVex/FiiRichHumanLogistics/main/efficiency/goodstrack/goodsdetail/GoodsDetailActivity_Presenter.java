/*
 * Loads one goods item's tracking detail and sends single-field edits for it, with the view
 * supplying the goods code and receiving the results. Each request starts from a fresh base object
 * from TokenJSONObject, stores it in the shared objectGoods field, adds its own keys and posts it
 * through OkHttpUtil. Both callbacks post onto the main looper before touching the view, hide the
 * loading indicator, and then either pass the parsed reply on when success is 1 or hand it to
 * NetworkSupplementUtils with a retry. Callers should go through start(), which shows the
 * indicator before fetching, because getGoodsTrackDetail never shows it itself.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail;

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

public class GoodsDetailActivity_Presenter implements GoodsDetailActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + GoodsDetailActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private GoodsDetailActivity mView;
    /**
     * Request body shared by both methods; each call replaces it with a new base object before
     * adding its own keys.
     */
    private JSONObject objectGoods;
    /**
     * Bound to the context's main looper in the constructor; every callback posts through it so
     * view updates and Toasts run on the UI thread.
     */
    private Handler mainHandler;

    GoodsDetailActivity_Presenter(Context mContext, GoodsDetailActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        this.mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getGoodsTrackDetail() {
        Log.d(TAG, "-----------getGoodsList()-----------");
        try {
            objectGoods = new TokenJSONObject(mContext).getTokenVersionObject();
            // goodsCode is read from the view at call time, so the view must already be able to
            // supply it when start() runs.
            objectGoods.put("goodsCode", mView.getGoodsCode());
            Log.d(TAG, "物品详情上传信息 " + objectGoods.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.staffapp.example/Staff_management_app/Home/GoodsTrack/getGoodsTrackDetail", objectGoods, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Turning the indicator off here balances the true set in start(); the
                        // message is the generic load-failure text followed by the try-again text.
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取物品详情失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // getInt throws JSONException when success is missing or not a number,
                            // which falls to the catch below; only the exact value 1 counts as
                            // success, so 0 or 2 both take the else branch.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取物品详情成功 " + result);
                                // The whole reply object goes to the view, not a nested part, so
                                // the view picks out the fields it needs.
                                mView.setGoodsTrackDetail(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // Non-success replies are handed over with the failure text and a
                                // retry hook; the retry goes through start() rather than this
                                // method so the indicator is shown again before refetching.
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks "success" shows the failure
                            // message. The indicator has already been turned off above.
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                    + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * fieldId and staffname are final because the callback uses them after the reply, to tell the
     * view which field changed and who changed it. The retry resends all four.
     */
    @Override
    public void updateGoodsInfo(final String fieldId, final String value, final String goodsCode, final String staffname) {
        Log.d(TAG, "-----------updateGoodsInfo()-----------");
        // Unlike the detail fetch, this method shows the indicator itself, so the retry below can
        // call it directly.
        mView.setLoadingIndicator(true);
        try {
            objectGoods = new TokenJSONObject(mContext).getTokenVersionObject();
            // The server gets the field id, its new value and the goods code as three keys added
            // to the base object; for example fieldId "3", value "B2" and goodsCode "G001".
            objectGoods.put("fieldId", fieldId);
            objectGoods.put("value", value);
            objectGoods.put("goodsCode", goodsCode);
            Log.d(TAG, "物品详情更新上传信息 " + objectGoods.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.staffapp.example/Staff_management_app/Home/GoodsTrack/updateGoodsInfo", objectGoods, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取物品详情失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取物品详情成功 " + result);
                                // On success the view only learns which field changed and by whom;
                                // the new value is not passed back.
                                mView.updateGoodsInfoSuccess(staffname, fieldId);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry resends the update.
                                        updateGoodsInfo(fieldId, value, goodsCode, staffname);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                    + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Indicator first, then the fetch; both fetch callbacks clear it, whether the request
        // fails, succeeds or returns bad JSON.
        mView.setLoadingIndicator(true);
        getGoodsTrackDetail();
    }
}
