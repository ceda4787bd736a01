/*
 * Posts two requests, the statistics index and the overtime chart data, each with the token object
 * as its body. The overtime request also carries its date mode. Callbacks are posted onto the main
 * thread through mainHandler before they touch the view or the two flags, and the flags decide
 * when the indicator hides. A response whose success is not 1 goes to NetworkSupplementUtils with
 * a refresh hook that reruns start().
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the index request and the overtime request. It uses indexLoaded and overtimeLoaded to keep
 * the loading indicator up until both have answered.
 */
public class FEStatisticsActivity_Presenter implements FEStatisticsActivity_Contract.Presenter
{
    private static final String TAG = "[FMP]" + FEStatisticsActivity_Presenter.class.getSimpleName();
    private Context mContext;
    /**
     * The callbacks use it through the contract methods and also as a Context for getString.
     */
    private FEStatisticsActivity mView;
    /**
     * Bound to the main looper. Both callbacks of each request post through it, so the view
     * updates and flag changes run on the UI thread.
     */
    private Handler mainHandler;
    /**
     * Each is cleared when its request is sent and set to true when it answers.
     */
    private boolean indexLoaded = false;
    private boolean overtimeLoaded = false;
    /**
     * Rebuilt on every overtime call, then passed to doPost as the request body.
     */
    private JSONObject objectOvertime;

    FEStatisticsActivity_Presenter(Context context, FEStatisticsActivity view)
    {
        Log.d(TAG, "-----------init()-----------");

        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }


    @Override
    public void startLoading() {

        Log.d(TAG, "-----------startLoading()-----------");
        // Sends the index request first, then the overtime request in week mode (1). Each clears
        // its own flag before posting, so the order in which the answers come back does not
        // matter.
        getStatisticsIndexInfo();
        getOpOvertimeStatisticsInfo(1,null);
    }

    //获取统计首页信息
    @Override
    public void getStatisticsIndexInfo() {

        Log.d(TAG, "-----------getStatisticsIndexInfo()-----------");

        // Cleared before posting. If overtimeLoaded is already true, the indicator stays up until
        // this answer sets the flag again, giving !true || !true = false.
        indexLoaded = false;
        mView.setLoadingIndicator(true);
        //统计信息通信
        TokenJSONObject tokenObject = new TokenJSONObject(mContext);
        JSONObject objectStatus = tokenObject.getTokenVersionObject();
        Log.d(TAG, "统计首页上传信息 ");
        //将服务器返回的数据显示到页面上
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Statistics/getStatisticsIndexInfo",
                objectStatus, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                // 在UI线程中执行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        indexLoaded = true; // 找不到网络也去掉网络的对话框
                        // The indicator stays visible while either request is still open. For
                        // example, indexLoaded true and overtimeLoaded false gives true.
                        mView.setLoadingIndicator(!indexLoaded || !overtimeLoaded); // 网络错误，任务完成
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                // This logs on the HTTP callback thread, outside the posted runnable, so it can
                // print before the flag changes.
                Log.e(TAG, "获取统计首页资讯失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                // 在UI线程中执行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        indexLoaded = true; // 网络请求成功
                        // The indicator is updated before parsing, so a malformed body still
                        // counts as answered.
                        mView.setLoadingIndicator(!indexLoaded || !overtimeLoaded); // 任务完成
                        try {
                            JSONObject object = new JSONObject(result);
                            // getInt throws when success is missing or not numeric. That goes to
                            // the catch below, which shows the failure toast.
                            int success = object.getInt("success");
                            if (success == 1) {
                                Log.d(TAG, "获取统计首页资讯成功 " + result);
                                mView.setStatisticsIndexInfo(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // HandlingExceptions gets the fetch-failed text. Its refresh hook
                                // calls start(), which resends both requests, the overtime one in
                                // week mode regardless of the range chosen earlier.
                                NetworkSupplementUtils.HandlingExceptions(object, mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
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

    //获取人员加班信息
    @Override
    public void getOpOvertimeStatisticsInfo(int dateId, Map<String,String> date) {

        Log.d(TAG, "-----------getOpOvertimeStatisticsInfo()-----------");

        // Tab and range clicks also come through here, so the indicator shows until this new
        // answer arrives even when the index request has already finished.
        overtimeLoaded = false;
        mView.setLoadingIndicator(true);
        //人员加班统计信息通信
        try {
            TokenJSONObject tokenObject = new TokenJSONObject(mContext);
            objectOvertime =tokenObject.getTokenVersionObject();
            // Modes 1 and 2 send only the mode. Mode 3 also copies sDate and eDate from date,
            // which must not be null then.
            objectOvertime.put("dateMode",dateId);
            if (dateId==3){
                objectOvertime.put("sDate",date.get("sDate"));
                objectOvertime.put("eDate",date.get("eDate"));
            }
            Log.d(TAG, "人员加班统计上传信息 " + dateId + " " + date);
        } catch (JSONException e) {
            // A failed put is only logged, and the post below still runs with the body built so
            // far.
            e.printStackTrace();
        }
        //将服务器返回的数据显示到页面上
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Statistics/getOpOvertimeStatisticsInfo",
                objectOvertime, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                // 在UI线程中执行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        overtimeLoaded = true; // 找不到网络也去掉网络的对话框
                        mView.setLoadingIndicator(!indexLoaded || !overtimeLoaded); // 网络错误，任务完成
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "获取人员加班统计资讯失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                // 在UI线程中执行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        overtimeLoaded = true; // 网络请求成功
                        // Same order as in the index callback: set the flag, update the indicator,
                        // then parse.
                        mView.setLoadingIndicator(!indexLoaded || !overtimeLoaded); // 任务完成
                        try {
                            JSONObject object = new JSONObject(result);
                            int success = object.getInt("success");
                            if (success == 1) {
                                Log.d(TAG, "获取人员加班统计资讯成功 " + result);
                                mView.setOpOvertimeStatisticsInfo(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // This refresh also reruns both requests, not only
                                                // the overtime one.
                                                start();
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
        // start comes from BasePresenter and is what onCreate and both refresh hooks call; it only
        // delegates to startLoading.
        startLoading();
    }


}
