/*
 * Loads one page of the work-dynamics list from the server and hands the result to the activity.
 * start and startLoading show the loading indicator and call getWorkDynamicsList, while
 * loadMoreData calls it without the indicator. Page, date filter and organisation list are kept in
 * fields that callers change through the setters, and they are read only when the next request is
 * built. Network callbacks are posted to the main looper before touching the view, so the view
 * sees each result as either a full JSON object through setWorkDynamicsList or a loadComplete call
 * plus a failure message.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <HTML>
 * <BODY>
 * This Java file is used for MVP
 * WorkDynamicsActivity_Presenter associates with Model and View
 * For getting and setting the data, then send it back to the activity
 * This class chains together with the MVP by Associating with Contract class
 * </BODY>
 * </HTML>
 */

public class WorkDynamicsActivity_Presenter implements WorkDynamicsActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + WorkDynamicsActivity_Presenter.class.getSimpleName();

    private Context mContext;
    /**
     * Typed as the concrete activity, since the callbacks also need its getString method besides
     * the contract's view methods.
     */
    private WorkDynamicsActivity mView;
    /**
     * Bound to the context's main looper so every view update from a network callback runs on the
     * UI thread, whatever thread the callback arrives on.
     */
    private Handler mainHandler;
    private JSONObject objectWorkDynamics;

    /**
     * Stays 0 until setPage is called; the presenter never advances it itself, so the caller must
     * set the next page before loadMoreData.
     */
    private int mPage;
    /**
     * Starts as an empty map; setMap may replace it with null, which getWorkDynamicsList handles
     * by leaving out the date fields.
     */
    private Map<String, String> mMap = new HashMap<>();
    /**
     * Expected to hold JSON array text; the empty string means no organisation filter is sent.
     */
    private String orgIdArr = "";

    WorkDynamicsActivity_Presenter(Context mContext, WorkDynamicsActivity mView) {
        Log.d(TAG, "-----------init()-----------");

        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    /*
     * 进入接口调用的优先级
     * 1.call start() in activity or fragment
     * 2.call startLoading() in the class
     * 3.call getWorkDynamicsList() in the class
     * 4.display data and process in the class
     * */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getWorkDynamicsList(mPage, mMap);
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getWorkDynamicsList(mPage, mMap);
    }

    @Override
    public void getWorkDynamicsList(int nPage, Map<String, String> map) {
        Log.d(TAG, "-----------getWorkDynamicsList()-----------");
        try {
            objectWorkDynamics = new TokenJSONObject(mContext).getTokenVersionObject();
            // Each request asks for 10 items of the given page with searchType fixed at 0.
            objectWorkDynamics.put("page", nPage);
            objectWorkDynamics.put("limit", 10);
            objectWorkDynamics.put("searchType", 0);
            if (map != null) {
                // With Android's org.json, putting a null value removes the key, so a filter map
                // without sDate or eDate sends no such field rather than a null.
                objectWorkDynamics.put("sDate", map.get("sDate"));
                objectWorkDynamics.put("eDate", map.get("eDate"));
            }
            if (!orgIdArr.isEmpty()) {
                // Parses the text as a JSON array, for example ["12","34"] becomes a two-element
                // array; text that is not valid JSON throws and lands in the catch below, and the
                // request is then sent with the fields added so far.
                objectWorkDynamics.put("orgIdArr", new JSONArray(orgIdArr));
            }
            Log.d(TAG, "工作动态列表上传信息 " + objectWorkDynamics.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://app.example/Staff_management_app/Home/WorkStory/getWorkStoryList", objectWorkDynamics, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ends the load-more state as well as hiding the indicator, so a failed
                        // bottom-of-list load can be triggered again.
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取工作动态列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObjectResult = new JSONObject(result);
                            // Only success equal to 1 counts as data; a missing success key throws
                            // JSONException and is handled like an unparseable reply.
                            if (jsonObjectResult.getInt("success") == 1) {
                                Log.d(TAG, "获取工作动态列表成功 " + result);
                                mView.setWorkDynamicsList(jsonObjectResult);
                            } else {
                                mView.loadComplete();
                                Log.d(TAG, "获取数据失败 " + jsonObjectResult.toString());
                                // Non-success replies go to the shared handler, whose refresh
                                // callback restarts the whole load via start with the same page
                                // and filters.
                                NetworkSupplementUtils.HandlingExceptions(jsonObjectResult, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A response that cannot be parsed ends the load-more state and shows
                            // the failure message. The indicator is already hidden at this point.
                            mView.loadComplete();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int nPage) {
        // Only stores the value; it takes effect with the next request.
        this.mPage = nPage;
    }

    @Override
    public void setMap(Map<String, String> map) {
        // Replaces the filter used by later requests; passing null drops the date range.
        this.mMap = map;
    }

    @Override
    public void setOrgIdArr(String orgIdArr) {
        // Stored as text and parsed only when a request is built, so bad input surfaces then
        // rather than here.
        this.orgIdArr = orgIdArr;
    }
}
