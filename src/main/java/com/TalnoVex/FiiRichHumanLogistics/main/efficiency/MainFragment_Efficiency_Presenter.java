/*
 * Fetches the performance-index data for the efficiency page and hands the parsed reply to the
 * view. start() calls startLoading(), which turns the loading indicator on and then calls
 * setAdvertisement(). setAdvertisement() posts the token object built for the stored context
 * through the OkHttpUtil singleton. Both callbacks post their work to mainHandler, so view updates
 * and toasts run on the main looper. Each callback hides the indicator before doing anything else.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency;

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

public class MainFragment_Efficiency_Presenter implements MainFragment_Efficiency_Contract.Presenter {

    private static final String TAG = "[FMP]" + MainFragment_Efficiency_Presenter.class.getSimpleName();

    private Context mContext;
    private MainFragment_Efficiency mView;
    /**
     * Bound to the context's main looper in the constructor, so Runnables posted from the network
     * callbacks run on the UI thread.
     */
    private Handler mainHandler;

    /**
     * The context must be non-null, because its main looper is read straight away to build
     * mainHandler.
     */
    MainFragment_Efficiency_Presenter(Context context, MainFragment_Efficiency rootView) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = rootView;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // The indicator goes on before the request; both onFailure and onResponse turn it off
        // again as their first view call.
        mView.setLoadingIndicator(true);
        setAdvertisement();
    }

    @Override
    public void setAdvertisement() {
        Log.d(TAG, "-----------setAdvertisement()-----------");
        // The request body is whatever TokenJSONObject builds for this context, and it is logged
        // in full before sending.
        TokenJSONObject tokenVersionObject = new TokenJSONObject(mContext);
        JSONObject jsonParam = tokenVersionObject.getTokenVersionObject();
        Log.d(TAG, "效率页面上传信息 " + jsonParam.toString());
        String url = "https://iot.example/Staff_management_app/Home/Performance/getPerformanceIndexInfo";
        // The reply is handled only through this OkCallback; neither branch returns a value to the
        // caller of setAdvertisement().
        OkHttpUtil.getInstance().doPost(url, jsonParam, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                // A transport failure only hides the indicator and shows the fetch-failed plus
                // try-again toast; unlike a non-1 success code, it offers no refresh path.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取效率页面广告失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
							JSONObject object = new JSONObject(result);
                            // Only success == 1 reaches the view. Other values go to
                            // HandlingExceptions with a refresh that re-runs start(), showing the
                            // indicator and repeating the request. A reply that is not JSON, or
                            // has no "success", prints a stack trace and shows a failure toast,
                            // with the indicator already hidden.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取效率页面广告成功 " + result);
                                // The whole parsed reply object goes to the view, which decides
                                // which fields to read.
                                mView.getAdvertisementInfo(object);
                            } else {
                                Log.d(TAG, "获取效率页面广告失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
						}
                    }
                });
            }
        });
    }
}
