/*
 * Fetches one day of attendance for the stored staff id. start() and startLoading() show the
 * loading indicator and fetch today. getAttendance builds a token JSON body with staffId and sDate
 * and posts it through OkHttpUtil. Each callback is posted to the main looper, where it hides the
 * indicator and then either passes a success-1 response to the view's getAttendanceInfo, sends
 * other replies to the shared error handler with a retry, or shows a failure toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.attendance;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment_Attendance_Presenter implements AttendanceFragment_Attendance_Contract.Presenter{

    private static final String TAG = "[FMP]" + AttendanceFragment_Attendance_Presenter.class.getSimpleName();
    private AttendanceFragment_Attendance mView;
    private Context mContext;
    /**
     * Rebuilt on every getAttendance call, so only the latest request body is kept.
     */
    private JSONObject objectOperator;
    private Handler mainHandler;

    /**
     * The context must be non-null, because its main looper is read here to build the handler.
     */
    AttendanceFragment_Attendance_Presenter(Context mContext, AttendanceFragment_Attendance mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        //绑定 handler 到主线程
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
        mView.setLoadingIndicator(true);
        // A null date makes getAttendance request today's date.
        getAttendance(null);
    }

    @Override
    public void getAttendance(String sDate) {
        Log.d(TAG, "-----------getAttendance()-----------");
        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOperator.put("staffId",PreferencesUtil.getStaffId(mContext));
            // For null, today's date is formatted as yyyy-MM-dd with a Chinese locale, which gives
            // the same zero-padded shape as the fragment's picker string.
            if (sDate == null) {
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
                Date date = new Date(System.currentTimeMillis());
                objectOperator.put("sDate",sdf.format(date));
            } else {
                objectOperator.put("sDate",sDate);
            }
            Log.d(TAG, "考勤页面上传信息 " + objectOperator.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if building the body threw, using whatever fields were put before the
        // exception.
        OkHttpUtil.getInstance().doPost("https://iot.staffapp.example/Staff_management_app/Home/Attendance/getOpAttendanceInfo",objectOperator,new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {

                Log.e(TAG, "获取考勤失败 " + e);
                //需要主线程
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs for network failures only, and it hides the indicator before the
                        // get-data-failure toast with the try-again text.
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onResponse(final String str) {
                //需要主线程
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(str);

                            if (jsonObject.getInt("success") == 1) {

                                Log.d(TAG, "获取考勤成功 " + str);
                                mView.getAttendanceInfo(jsonObject);

                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // The refresh fetches the same date that was requested.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject,mContext,mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        mView.setLoadingIndicator(true);
                                        // When sDate was null, the retry computes today's date
                                        // again at the moment it runs.
                                        getAttendance(sDate);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Shown when the reply is not JSON or lacks an integer "success", and
                            // unlike the network-failure toast it has no try-again text.
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail), Toast.LENGTH_LONG).show();
                        }

                    }
                });

            }
        });

    }
}
