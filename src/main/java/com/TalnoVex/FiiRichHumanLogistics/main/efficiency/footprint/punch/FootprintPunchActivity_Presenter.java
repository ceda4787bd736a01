/*
 * Sends one punch request for the activity. setPunch turns the loading indicator on and builds a
 * JSON body from stored preference values plus the given coordinates. It then posts the body
 * through OkHttpUtil. Each callback is re-posted to the main looper, where it first switches the
 * indicator off. A reply whose "success" is 1 goes back to the view. Other replies go to
 * NetworkSupplementUtils, and unparsable ones show a retry toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.punch;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FootprintPunchActivity_Presenter implements FootprintPunchActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + FootprintPunchActivity.class.getSimpleName();
    private Context mContext = null;//Activity和Fragment的Context
    /**
     * Typed as the concrete activity rather than the contract View, because the calls below use
     * setLoadingIndicator and getString from the activity.
     */
    private FootprintPunchActivity mView;
    /**
     * Rebuilt from scratch on every setPunch call before it is posted.
     */
    private JSONObject objectLocation;

    FootprintPunchActivity_Presenter(Context context, FootprintPunchActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        // The handler is created in the constructor, so it exists before any request callback can
        // post to it.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
    }

    //Handler切回主线程，解决跨线程无法刷新UI问题
    private Handler mainHandler;

    //请求后台打卡
    @Override
    public void setPunch(final Map<String, Double> map) {
        mView.setLoadingIndicator(true);
        // A JSONException is only printed here. The request is still posted with whatever fields
        // were put before it.
        try {
            objectLocation = new JSONObject();
            objectLocation.put("token", PreferencesUtil.getToken(mContext));
            objectLocation.put("deviceId", PreferencesUtil.getDeviceId(mContext));
            objectLocation.put("osType", 1);
            objectLocation.put("appVersionNo", PreferencesUtil.getLocalVersion(mContext));
            objectLocation.put("staffId", PreferencesUtil.getStaffId(mContext));
            // If no fix has been stored yet, map.get returns null. The org.json put with a null
            // value removes the key, so "lat" and "lng" are left out of the body.
            objectLocation.put("lat", map.get("lat"));
            objectLocation.put("lng", map.get("lng"));
            objectLocation.put("compulseFlag", 1);
            Log.e(TAG, "获取数据失败 " + map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Home/addPlaceList", objectLocation, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // The toast and the indicator change touch the UI, so both run inside the posted
                // Runnable, not on the callback's own thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // A missing or non-numeric "success" throws and is reported to the
                            // user. The indicator is already off.
                            int success = object.getInt("success");
                            // On success, the view shows its message, sets its result and leaves.
                            // Any other value passes the whole reply to NetworkSupplementUtils,
                            // with the generic fetch-failure string as the message.
                            if (success == 1) {
                                Log.d(TAG, "获取数据成功 " + result);
                                mView.setPunchSuccess(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail) , null);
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
