/*
 * Fetches pages of the on-duty list for OnOffFragment_On and caches them. The fragment sets the
 * page and, for filtered queries, the map, then calls setOn(), which posts one request for 10
 * rows; calling startLoading() or start() before it begins a fresh result set. Each successful
 * response is appended to a JSON array that is stored whole under "onlist" with a timestamp, the
 * form that the fragment's setCacheList() replays. View calls from the callbacks run through
 * mainHandler.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.on;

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

public class OnOffFragment_On_Presenter implements OnOffFragment_On_Contract.Presenter {

    private final static String TAG = "[FMP]" + OnOffFragment_On_Presenter.class.getSimpleName();

    private Context mContext;

    private OnOffFragment_On mView;

    private JSONObject objectOn;//上传数据信息

    /**
     * Bound to the main looper so response handling updates views on the UI thread.
     */
    private Handler mainHandler;

    private SharedPreferences sp;

    /**
     * Responses of the current result set, one element per page and mirrored to "onlist"; it
     * starts from that cache, so load-more after a cache replay appends to it.
     */
    private JSONArray list;

    /**
     * The last filter from the fragment; it is never cleared here, so refreshes reuse it.
     */
    private Map<String, Object> map;//网络请求上传数据

    private int mPage;

    OnOffFragment_On_Presenter(Context mContext, OnOffFragment_On mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
        sp = this.mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        try {//首先获取本地缓存如果存在在线信息
            // Only a non-empty cached string is parsed; otherwise list stays null until
            // startLoading() creates one.
            if (!sp.getString("onlist", "").isEmpty())
                list = new JSONArray(sp.getString("onlist", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
        setOn();
    }

    /*
     * 加载动画
     * */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        // With the array emptied, the next successful response overwrites "onlist" with a single
        // page.
        list = new JSONArray();
    }

    /*
     * 网络请求上传页数信息
     * */
    @Override
    public void setPage(int page) {
        mPage = page;
    }

    /*
     * 网络请求上传信息
     * */
    @Override
    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    /*
     * 在线
     * */
    @Override
    public void setOn() {
        Log.d(TAG, "-----------setOn()-----------");
        try {
            objectOn = new TokenJSONObject(mContext).getTokenVersionObject();
            // The class group defaults to the one TimeUtil derives from the stored class split
            // time, and a filter can replace it below.
            objectOn.put("classGroupId", TimeUtil.compareClassSplitTime(PreferencesUtil.getClassSplitTime(mContext)));
            objectOn.put("page", mPage);
            objectOn.put("limit", 10);
            if (map != null) {
                // A filter date is also saved under "dateInfo", which the fragment shows when a
                // response has no date and passes to the detail screen.
                if (map.get("sDate") != null) {
                    objectOn.put("sDate", map.get("sDate"));
                    sp.edit().putString("dateInfo", objectOn.getString("sDate")).apply();
                }
                // A non-null map must contain classGroupId; a value equal to 0 keeps the default
                // group.
                if (!map.get("classGroupId").equals(0))
                    objectOn.put("classGroupId", map.get("classGroupId"));//默认为为当前班组
            }
            Log.d(TAG, "在岗页面上传信息 " + objectOn.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Operator/getOpOnlineList", objectOn, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // loadComplete() clears the fragment's isLoading, so scrolling to the end can
                // request the page again.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取在岗列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject objectOn = new JSONObject(result);
                            if (objectOn.getInt("success") == 1) {
                                Log.d(TAG, "获取在岗列表成功 " + result);
                                // Appended before saving, so the stored array grows page by page:
                                // a fresh query gives [p1] and a load-more gives [p1, p2]. The
                                // timestamp is renewed on every page, so the 30-minute check in
                                // loadData() counts from the latest one.
                                list.put(objectOn);
                                sp.edit().putLong("currentTimeonlist", System.currentTimeMillis()).apply();
                                sp.edit().putString("onlist", list.toString()).apply();//搜索后改变缓存
                                mView.setOnList(objectOn);
                                mView.setHasLoadData(true);
                            } else {
                                Log.d(TAG, "获取数据失败 " + objectOn.toString());
                                // A rejected response resets the footer and leaves reporting to
                                // NetworkSupplementUtils, whose refresh callback sends the same
                                // request again.
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(objectOn, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retry requests the same page again and keeps the
                                        // cache array as it is.
                                        mView.setLoadingIndicator(true);
                                        setOn();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable body is handled like a network failure.
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
