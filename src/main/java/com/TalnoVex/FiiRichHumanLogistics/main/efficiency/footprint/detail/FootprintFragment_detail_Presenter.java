/*
 * Fetches one staff member's place list for a day and hands it back to the fragment. getPlaceList
 * builds a request from the token object plus the staff id and date, then posts it through
 * OkHttpUtil. The callbacks are moved to the main thread with mainHandler, clear the loading
 * indicator, and then either pass a success response to setPlaceList or show a failure. The view's
 * loading indicator is switched on before each request and off in every callback.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FootprintFragment_detail_Presenter implements  FootprintFragment_detail_Contract.Presenter {
    private static final String TAG = "[FMP]" + FootprintFragment_detail_Presenter.class.getSimpleName();
    private Context mContext;
    private FootprintFragment_detail mView;
    /**
     * Bound to the context's main looper, so the HTTP callbacks can update views and show toasts.
     */
    private Handler mainHandler;
    /**
     * Rebuilt on each call, so the latest request body replaces the previous one.
     */
    private JSONObject objectDetail;

    FootprintFragment_detail_Presenter(Context context, FootprintFragment_detail view){
        Log.d(TAG,"-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }
    @Override
    public void getPlaceList(final String dateSet) {
        mView.setLoadingIndicator(true);
        Log.d(TAG,"-----------getPlaceList()-----------");
        try {
            // Starts from the token object and adds the request's own fields to it.
            objectDetail = new TokenJSONObject(mContext).getTokenVersionObject();
            objectDetail.put("staffId",mView.getStaffId());
            // A null date means today, formatted like the fragment's label. For any other value
            // the caller's string is sent unchanged.
            if(dateSet == null){
                SimpleDateFormat sdf    = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
                Date dt = new Date(System.currentTimeMillis());
                objectDetail.put("date",sdf.format(dt));
            }else {
                objectDetail.put("date",dateSet);
            }
            Log.d(TAG,"员工足迹列表页面上传信息 " + objectDetail.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://staffapp.example/Staff_management_app/Home/Home/getPlaceList", objectDetail, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // The indicator and toast are posted to the main thread; the log line runs on the
                // callback's own thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG,"获取员工足迹列表失败 "+e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is cleared before parsing, so it goes away whatever the
                        // response contains.
                        mView.setLoadingIndicator(false);
                        JSONObject object;
                        try {
                            object = new JSONObject(result);
                            // Only success == 1 reaches the view; any other value goes to the
                            // shared error handler. A missing "success" key throws and shows
                            // the fetch-failed message.
                            if(object.getInt("success") == 1){
                                Log.d(TAG,"获取员工足迹列表成功 "+result);
                                mView.setPlaceList(object);
                            }else {
                                Log.d(TAG,"获取数据失败 "+object.toString());
                                // Non-success responses go to the shared handler with the generic
                                // fetch-failed text, and the view is left unchanged.
                                NetworkSupplementUtils.HandlingExceptions(object,mContext,mContext.getString(R.string.all_use_getData_fail),null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparseable text also shows the fetch-failed toast with the
                            // try-again suffix.
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void start() {
        Log.d(TAG,"-----------start()-----------");
    }
}
