/*
 * Talks to the server for the Bluetooth reminder settings screen. start() leads to startLoading(),
 * which shows the loading indicator and calls getSetting(); that posts the token/version object
 * and passes a successful reply to the view's getSettingInfo. setSetting adds fieldId and value to
 * the same base object and posts an update; on success it calls start(), so the screen reloads
 * what the server stored. All callback work is re-posted to a main-looper Handler before it
 * touches the view. Replies whose "success" is not 1 go to
 * NetworkSupplementUtils.HandlingExceptions with a retry hook.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.remindsettings;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.message.FMMessageActivity_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ================================================
 * MCP《model、contract、presenter》模式 第三层
 * 蓝牙提醒设置 -- presenter层，与Model交互获取数据，并同步View的状态，例如“正在加载”，“加载失败”，“加载成功”，“显示列表”等
 * <p>
 * ================================================
 */
public class GoodsRemindSettingsActivity_Presenter implements GoodsRemindSettingsActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FMMessageActivity_Presenter.class.getSimpleName();
    private GoodsRemindSettingsActivity mView;
    private Context mContext;
    /**
     * Tied to the context's main looper; each callback goes through it before it touches views or
     * shows a Toast.
     */
    private Handler mainHandler;

    GoodsRemindSettingsActivity_Presenter(Context context, GoodsRemindSettingsActivity view) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        this.mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        //获取数据
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // The indicator is turned off in each of getSetting's callbacks.
        mView.setLoadingIndicator(true);
        //获取设置
        getSetting();
    }

    @Override
    public void getSetting() {
        Log.d(TAG, "-----------getSetting()-----------");
        // The load request carries only the token/version fields; the server decides which
        // settings come back.
        JSONObject jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG, "蓝牙提醒设置上传信息 " + jsonObject.toString());
        OkHttpUtil.getInstance().doPost("https://api.staffapp.example/Staff_management_app/Home/GoodsTrack/getBlueToothSetupInfo", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        Log.e(TAG, "获取蓝牙提醒设置失败 " + e);
                    }
                });
            }

            @Override
            public void onResponse(final String string) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            // A body that is not JSON, or has no "success" key, shows the failure
                            // message; the indicator is already off at this point.
                            JSONObject responseInfo = new JSONObject(string);
                            int success = responseInfo.getInt("success");
                            // Only a value of exactly 1 is success; the whole reply object, not
                            // just the array, is handed to the view.
                            if (success == 1) {
                                Log.d(TAG, "获取蓝牙提醒设置成功 " + string);
                                mView.getSettingInfo(responseInfo);
                            } else {
                                Log.d(TAG, "获取数据失败 " + responseInfo.toString());
                                NetworkSupplementUtils.HandlingExceptions(responseInfo, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retrying a failed load calls start(), so the indicator
                                        // shows again.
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

    @Override
    public void setSetting(final String fieldId, final String value) {
        Log.d(TAG, "-----------setSetting()-----------");
        JSONObject jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
        // A JSONException here is only printed, and the post below still runs with whatever fields
        // were added.
        try {
            jsonObject.put("fieldId", fieldId);
            jsonObject.put("value", value);
            Log.d(TAG, "更新蓝牙提醒设置信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The update path never shows or hides the loading indicator; only the reload after
        // success does.
        OkHttpUtil.getInstance().doPost("https://api.staffapp.example/Staff_management_app/Home/GoodsTrack/updateBlueToothSetupInfo", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A short Toast with the post-data message tells a failed update apart
                        // from a failed load.
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "更新蓝牙提醒设置失败 " + e);
                    }
                });
            }

            @Override
            public void onResponse(final String string) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject responseInfo;
                        try {
                            responseInfo = new JSONObject(string);
                            int success = responseInfo.getInt("success");
                            if (success == 1) {
                                Log.d(TAG, "更新蓝牙提醒设置成功 " + string);
                                // A successful update triggers a full reload, which shows the
                                // indicator again and rewrites all three views from the server's
                                // stored values.
                                start();
                            } else {
                                Log.d(TAG, "获取数据失败 " + responseInfo.toString());
                                // The refresh here resends this update.
                                NetworkSupplementUtils.HandlingExceptions(responseInfo, mContext, mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        setSetting(fieldId, value);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Uses the same post-data failure message as the network-failure path
                            // when the reply is not JSON or has no "success" key.
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

}
