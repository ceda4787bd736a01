/*
 * Builds and sends off-post list requests for the fragment and hands the results back on the main
 * thread. setPage and setMap set the page and filter that the next setOff call puts in the
 * request, and startLoading begins a new cache. Each successful response is appended to a JSON
 * array saved with a timestamp in shared preferences, which the fragment replays when shown again
 * within 30 minutes. Failures re-enable load-more and either show a toast or pass the error to
 * NetworkSupplementUtils with a retry.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.off;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.TimeUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnOffFragment_Off_Presenter implements OnOffFragment_Off_Contract.Presenter {
    private static final String TAG = "[FMP]" + OnOffFragment_Off_Presenter.class.getSimpleName();
    /**
     * Typed as the concrete fragment because loadComplete and setHasLoadData are not part of the
     * contract.
     */
    private OnOffFragment_Off mView;
    private Context mContext;
    private Handler mainHandler;

    private int mPage;
    private Map<String, Object> map;
    /**
     * Responses saved since the last startLoading; it starts from the stored cache, so a load-more
     * after a cache replay is appended to the replayed pages.
     */
    private JSONArray list;
    private JSONObject objectOff;

    private SharedPreferences sp;


    OnOffFragment_Off_Presenter(Context context, OnOffFragment_Off view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        try {
            // Parsed only when something is stored; otherwise list stays null until startLoading
            // creates it.
            if (!sp.getString("offlist", "").isEmpty()) {
                list = new JSONArray(sp.getString("offlist", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // startLoading must come first so the response is saved into a new array rather than
        // appended to the old cache.
        startLoading();
        setOff();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        // After this, the next successful response overwrites the stored cache with a one-element
        // array.
        list = new JSONArray();
    }

    @Override
    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    @Override
    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public void setOff() {
        Log.d(TAG, "-----------setOff()-----------");
        try {
            objectOff = new TokenJSONObject(mContext).getTokenVersionObject();
            // Default group from the class split time; a filter map may replace it below.
            objectOff.put("classGroupId", TimeUtil.compareClassSplitTime(PreferencesUtil.getClassSplitTime(mContext)));
            objectOff.put("page", mPage);
            objectOff.put("limit", 10);
            if (map != null) {
                if (map.get("sDate") != null) {
                    objectOff.put("sDate", map.get("sDate"));
                    // Stored as dateInfo, which the fragment shows when a response has a null date
                    // and passes to the detail screen.
                    sp.edit().putString("dateInfo", objectOff.getString("sDate")).apply();
                }
                // A classGroupId of 0 in the filter keeps the default group.
                if (!map.get("classGroupId").equals(0)) {
                    objectOff.put("classGroupId", map.get("classGroupId"));
                }
            }
            Log.d(TAG, "脱岗页面上传信息 " + objectOff.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Operator/getOpOfflineList", objectOff, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                // Posted to the main looper because it touches views and shows a toast.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取脱岗列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取脱岗列表成功 " + result);
                                // Appended before saving, so the stored array grows by one
                                // response per page: after pages 1 and 2 it holds two objects.
                                list.put(object);
                                sp.edit().putLong("currentTimeofflist", System.currentTimeMillis()).apply();
                                sp.edit().putString("offlist", list.toString()).apply();
                                mView.setOffList(object);
                                // Keeps later loadData calls from fetching or replaying the cache
                                // again.
                                mView.setHasLoadData(true);
                            } else {
                                Log.d(TAG, "获取数据访客失败 " + object.toString());
                                // Clears the fragment's isLoading so load-more can be triggered
                                // again.
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retries with the current page and filter and keeps the
                                        // cached responses as they are.
                                        mView.setLoadingIndicator(true);
                                        setOff();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
