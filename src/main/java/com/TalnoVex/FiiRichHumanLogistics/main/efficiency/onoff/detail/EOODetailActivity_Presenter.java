/*
 * Loads one staff member's on/off-duty detail and passes it to EOODetailActivity. setOnOff turns
 * the loading indicator on, builds the request from the token object plus staffId and sDate, and
 * posts it through OkHttpUtil. Each callback posts its work to the main looper before touching
 * views. Both callbacks turn the indicator off. A reply with success 1 goes to setOnOffDetail;
 * anything else ends in a toast or NetworkSupplementUtils.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.detail;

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

public class EOODetailActivity_Presenter implements EOODetailActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + EOODetailActivity_Presenter.class.getSimpleName();

    private EOODetailActivity mView;
    private Context mContext;
    /**
     * Bound to the context's main looper, so view updates from the HTTP callbacks run on the UI
     * thread.
     */
    private Handler mainHandler;

    /**
     * Rebuilt on every setOnOff call and read when the request is sent.
     */
    private JSONObject objectOnOff;

    EOODetailActivity_Presenter(Context context, EOODetailActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // The indicator is hidden again only inside the callbacks below.
        mView.setLoadingIndicator(true);
    }

    @Override
    public void setOnOff(ArrayList<String> list) {
        Log.d(TAG, "-----------setOnOff()-----------");
        startLoading();

        // 参数
        try {
            // If building the parameters throws, the error is only logged and the request still
            // goes out with whatever objectOnOff holds. The list needs at least two entries: index
            // 0 is the staff id and index 1 the date.
            objectOnOff = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOnOff.put("staffId", list.get(0));
            objectOnOff.put("sDate", list.get(1));
            Log.d(TAG, "在脱岗详情页面上传信息 " + list.get(0) + " " + list.get(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 上传
        OkHttpUtil.getInstance().doPost("https://iot.staffapp.example/Staff_management_app/Home/Operator/getOpOnOfflineDetail", objectOnOff, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // Logged on the callback's own thread, after the UI work has been queued.
                Log.e(TAG, "获取在脱岗详情失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is hidden before parsing; an unparsable reply shows a
                        // toast asking the user to try again.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Only a success value of exactly 1 counts as data. Any other value is
                            // handed to NetworkSupplementUtils with the generic fetch-failed
                            // message.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取在脱岗详情成功 " + result);
                                mView.setOnOffDetail(object); // 下载数据
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), null);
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
