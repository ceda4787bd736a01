/*
 * Fetches one ranking list from the server and hands the result back to its SortFragment on the
 * main thread. start and startLoading raise the loading indicator and request with default values,
 * while setOnOffSort with a map overrides the date and class group. The request body combines a
 * token object, the view's rankingFlag, today's date and a class group derived from the saved
 * login info. A successful response is cached in shared preferences under keys built from the
 * view's name, and the fragment later reads those keys to choose between the cache and the
 * network.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SortFragment_Presenter implements SortFragment_Contract.Presenter{
    private static final String TAG = "[FMP]" + SortFragment_Presenter.class.getSimpleName();
    private Context mContext;
    private SortFragment mView;
    private Handler mainHandler;
    private SharedPreferences sp;
    private JSONObject objectOnOff;
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    /**
     * mainHandler lets the network callbacks run UI work on the main thread; sp opens the same
     * preferences file that the fragments read.
     */
    public SortFragment_Presenter(Context mContext,SortFragment mView){
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
        sp = this.mContext.getSharedPreferences("FiiRichHumanInfo",Context.MODE_PRIVATE);
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        // A null map means no filter, so the request keeps today's date and the class group from
        // TimeUtil.
        setOnOffSort(null);
    }

    @Override
    public void setOnOffSort(Map<String, Object> myMap) {
        Log.d(TAG, "-----------setOnOffSort()-----------");
        // A JSONException here stops the loading and shows an error message; nothing is posted.
        try {
            //设置默认初始时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date curDate = new  Date(System.currentTimeMillis());
            //获取到保存的信息
            JSONObject loginInfoObject = new JSONObject(sp.getString("loginInfo",""));
            // This parse and the one above throw JSONException if the saved login info or its
            // staffInfo is not a JSON object, which lands in the catch below.
            JSONObject staffInfoObject = new JSONObject(loginInfoObject.getString("staffInfo"));
            objectOnOff = new TokenJSONObject(mContext).getTokenVersionObject();
            // For example, SortFragment_Off supplies rankingFlag 1.
            objectOnOff.put("rankingFlag",mView.getOnOffSortInfo().get("rankingFlag"));
            objectOnOff.put("classGroupId", TimeUtil.compareClassSplitTime(staffInfoObject.getString("classSplitTime")));
            // The default date is today in yyyy-MM-dd form; it is written first and replaced only
            // by a map entry.
            objectOnOff.put("sDate",formatter.format(curDate));
            // With a map, a non-null sDate replaces the date and is saved as dateInfo, which the
            // off list sends to the detail screen; classGroupId replaces the default unless it
            // equals the Integer 0.
            if(myMap != null){
                if(myMap.get("sDate")!=null){
                    objectOnOff.put("sDate",myMap.get("sDate"));
                    sp.edit().putString("dateInfo",objectOnOff.getString("sDate")).apply();
                }
                if(!myMap.get("classGroupId").equals(0)){
                    objectOnOff.put("classGroupId",myMap.get("classGroupId"));
                }
            }
            Log.d(TAG, "在脱岗排行页面上传信息 " + objectOnOff.toString());
        }catch (JSONException e) {
            e.printStackTrace();
            mView.setLoadingIndicator(false);
            Toast.makeText(mContext,mView.getString(R.string.all_use_getData_fail), Toast.LENGTH_LONG).show();
            return;
        }

        String url = "https://staffapp.example/Staff_management_app/Home/Ranking/getOpOnOffLineTop";

        // Both callbacks post their work through mainHandler, so the indicator, the toasts and the
        // list are touched on the main thread; the log in onFailure runs on the callback's own
        // thread.
        OkHttpUtil.getInstance().doPost(url, objectOnOff, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext,mContext.getString(
                                R.string.all_use_getData_fail)
                                + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取在脱岗排行失败 " + e);

            }

            @Override
            public void onResponse(final String result){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try{
                            JSONObject object = new JSONObject(result);
                            // On success the timestamp and body are cached under name-based keys
                            // (name off gives currentTimeoffsortlist and offsortlist, the keys
                            // SortFragment_Off.loadData reads), and hasLoadData is then set true.
                            if(object.getInt("success")==1){
                                Log.d(TAG, "获取在脱岗排行成功 " + result);
                                sp.edit().putLong("currentTime"+mView.getOnOffSortInfo().get("name")+"sortlist", System.currentTimeMillis()).apply();
                                sp.edit().putString(mView.getOnOffSortInfo().get("name")+"sortlist", object.toString()).apply();
                                mView.setOnOffSortList(object);
                                mView.setHasLoadData(true);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // Any other success value goes to NetworkSupplementUtils with a
                                // refresh hook that reruns start(), which requests again with the
                                // defaults rather than the last filter map.
                                NetworkSupplementUtils.HandlingExceptions(
                                        object, mContext,
                                        mContext.getString(com.TalnoVex.FiiRichHumanLogistics.R.string.all_use_getData_fail)
                                        , new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                //刷新
                                                start();
                                            }
                                        } );
                            }
                        }catch (JSONException e){
                            // Reached when the body is not JSON or has no integer success field;
                            // the indicator was already cleared above.
                            e.printStackTrace();
                            Toast.makeText(mContext,mContext.getString(
                                    R.string.all_use_getData_fail)
                                    + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
