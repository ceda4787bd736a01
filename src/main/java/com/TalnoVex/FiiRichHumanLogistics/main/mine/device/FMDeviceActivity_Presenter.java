/*
 * Requests the device battery reading from a web service and passes it to the device screen.
 * start() runs startLoading(), which shows the loading indicator and calls getPower(). getPower()
 * posts a token payload through OkHttpUtil, and both callbacks move to the main looper before
 * touching the view. A reply with success equal to 1 yields setPower(tip, battery). Other replies
 * go to NetworkSupplementUtils, whose refresh callback restarts the sequence.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.device;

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

public class FMDeviceActivity_Presenter implements FMDeviceActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FMDeviceActivity_Presenter.class.getSimpleName();
    private FMDeviceActivity mView;
    private Context mContext;
    /**
     * Tied to the main looper, so the callbacks' view and Toast work runs on the UI thread.
     */
    private Handler mainHandler;

    FMDeviceActivity_Presenter(Context mContext, FMDeviceActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void start() {
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getPower();
    }

    @Override
    public void getPower() {
        Log.d(TAG, "-----------getPower()-----------");
        TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
        // The request body comes entirely from TokenJSONObject. Nothing is added to it here.
        final JSONObject jsonObject = tokenJSONObject.getTokenVersionObject();
        Log.d(TAG, "获取电量上传信息");

        final String url = "https://iot.service.example/Staff_management_app/Home/Home/getOpBgElec";
        OkHttpUtil.getInstance().doPost(url, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        Log.e(TAG, "获取电量失败 " + String.valueOf(e));
                    }
                });
            }

            @Override
            public void onResponse(final String webServiceReturnData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //关闭Loading图标
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(webServiceReturnData);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取设备电量成功 " + webServiceReturnData);
                                // org.json's getInt coerces numeric strings and truncates doubles,
                                // so "45" and 45.7 both reach setPower as 45. A missing tip or
                                // battery throws into the catch below.
                                mView.setPower(jsonObject.getString("tip"), jsonObject.getInt("battery"));
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // The refresh callback calls start() again, which re-shows the
                                // indicator and resends the same request.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
