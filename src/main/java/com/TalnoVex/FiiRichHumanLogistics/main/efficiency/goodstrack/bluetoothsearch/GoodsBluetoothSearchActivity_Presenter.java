/*
 * Loads the Bluetooth reminder settings for the goods search screen and hands them to its view.
 * start() goes to startLoading(), which shows the loading indicator and calls getSetting().
 * getSetting() posts the token object through OkHttpUtil and routes both callbacks through a
 * Handler on the main looper before it touches the view or shows a Toast. Either callback hides
 * the indicator. Only a reply whose "success" is 1 reaches getSettingInfo on the view; other
 * replies go to NetworkSupplementUtils, and parse errors end in a toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.bluetoothsearch;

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

public class GoodsBluetoothSearchActivity_Presenter implements GoodsBluetoothSearchActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + GoodsBluetoothSearchActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private GoodsBluetoothSearchActivity mView;
    /**
     * Bound to the context's main looper in the constructor; every network callback posts its UI
     * work through it.
     */
    private Handler mainHandler;

    GoodsBluetoothSearchActivity_Presenter(Context context,GoodsBluetoothSearchActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // The indicator is turned off again in both the failure and the response callback of
        // getSetting.
        mView.setLoadingIndicator(true);
        getSetting();
    }

    @Override
    public void getSetting() {
        Log.d(TAG, "-----------getSetting()-----------");

        // The request body is the object TokenJSONObject builds from the context; nothing else is
        // added to it before sending.
        JSONObject jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();

        Log.d(TAG, "蓝牙提醒设置上传信息 " + jsonObject.toString());

        OkHttpUtil.getInstance().doPost("https://iot.logistics.example/Staff_management_app/Home/GoodsTrack/getBlueToothSetupInfo", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception x) {
                // The callback is not assumed to run on the UI thread, so the view update and the
                // Toast are posted to the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);

                        //提示获取数据失败
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        Log.e(TAG, "获取蓝牙提醒设置失败 " + x);
                    }
                });
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before parsing, so the indicator is gone even when the reply is
                        // not valid JSON or lacks "success".
                        mView.setLoadingIndicator(false);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws if "success" is missing or not numeric. The catch
                            // reports the failure with a toast.
                            int success = jsonObject.getInt("success");

                            // Only the value 1 counts as success. For example, 0 or 2 goes to
                            // NetworkSupplementUtils with the context and the shared failure
                            // message.
                            if (success == 1) {
                                Log.d(TAG, "获取蓝牙提醒设置成功 " + result);

                                mView.getSettingInfo(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());

                                //数据失败原因分析
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {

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
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }
}
