/*
 * Loads work dynamics for a fragment by posting a JSON body to a fixed endpoint and handing the
 * reply back to the view. Callers set the page with setPage and the date filter with setMap. They
 * then call start or startLoading, which turn the indicator on, or loadMoreData, which does not;
 * each of these ends in getWorkDynamicsList. HTTP callbacks are posted to the main looper, where
 * the indicator is cleared and the view gets the result or an error path.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.related;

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

import org.json.JSONException;
import org.json.JSONObject;

public class MineWorkFragment_Related_Presenter implements MineWorkFragment_Related_Contract.Presenter {
    private static final String TAG = "[FMP]"+MineWorkFragment_Related_Presenter.class.getSimpleName();

    private Context mContext;
    private MineWorkFragment_Related mView;
    /**
     * Bound to the context's main looper, so runnables posted from the HTTP callbacks update the
     * view and show toasts on the UI thread.
     */
    private Handler mainHandler;
    /**
     * Rebuilt on every getWorkDynamicsList call and passed to doPost, so each new request replaces
     * the previous body.
     */
    private JSONObject objectWorkDynamics;

    /**
     * Zero until setPage is called, and the presenter never advances it. The caller must set the
     * next page before loadMoreData: setPage(3) followed by loadMoreData sends page 3 with limit
     * 10.
     */
    private int mPage;
    /**
     * Read under the keys sDate and eDate; setMap may replace it with null, which sends neither
     * key.
     */
    private Map<String, String> mMap = new HashMap<>();

    MineWorkFragment_Related_Presenter(Context mContext, MineWorkFragment_Related mineWorkFragment_related) {
        Log.d(TAG,"-----------init()-----------");
        this.mContext = mContext;
        this.mView = mineWorkFragment_related;
        this.mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void startLoading() {
        Log.d(TAG,"-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getWorkDynamicsList(mPage,mMap);
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG,"-----------loadMoreData()-----------");
        // Unlike startLoading, this does not turn the indicator on, though onResponse still turns
        // it off.
        getWorkDynamicsList(mPage,mMap);
    }

    @Override
    public void getWorkDynamicsList(int page,Map<String, String> map) {
        Log.d(TAG,"-----------getWorkDynamicsList()-----------");

            try {
                // Starts from the object returned by TokenJSONObject and adds paging, searchType 2
                // and the numeric acdId.
                objectWorkDynamics = new TokenJSONObject(mContext).getTokenVersionObject();
                objectWorkDynamics.put("page",page);
                objectWorkDynamics.put("limit",10);
                objectWorkDynamics.put("searchType",2);
                // getAcdId must return a decimal integer string; otherwise parseInt throws
                // NumberFormatException, which the JSONException catch does not handle.
                objectWorkDynamics.put("acdId",Integer.parseInt(mView.getAcdId()));
                if (map != null){
                    // A key missing from the map gives null, and org.json put with a null value
                    // removes that key, so a filter holding only sDate sends only sDate.
                    objectWorkDynamics.put("sDate",map.get("sDate"));
                    objectWorkDynamics.put("eDate",map.get("eDate"));
                }
                Log.d(TAG,"与我相关工作动态列表上传信息 " + objectWorkDynamics.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/WorkStory/getWorkStoryList", objectWorkDynamics, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Ends the list's loading state and the indicator before the toast; the log below
                // is not posted and runs at once.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG,"与我相关获取工作动态列表失败 "+e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared for every reply before parsing, so it is off even when parsing
                        // fails.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonResult = new JSONObject(result);
                            // getInt throws JSONException if success is missing or not numeric,
                            // which goes to the catch and shows the generic failure toast.
                            if (jsonResult.getInt("success") == 1){
                                //显示数据
                                Log.d(TAG,"获取与我相关工作动态列表成功 " + result);
                                // The view receives the whole response object; loadComplete is not
                                // called on this path.
                                mView.setWorkDynamicsList(jsonResult);
                            }else {
                                Log.d(TAG,"获取数据失败 " + jsonResult.toString());
                                mView.loadComplete();
                                // Other success values go to NetworkSupplementUtils with a retry
                                // callback; start reloads with the current page and filter and
                                // turns the indicator back on.
                                NetworkSupplementUtils.HandlingExceptions(
                                        jsonResult,
                                        mContext,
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
                            mView.loadComplete();
                            Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void setMap(Map<String, String> map) {
        // Stores the caller's map by reference, so later changes to that map appear in the next
        // request.
        this.mMap = map;
    }

    @Override
    public void setPage(int newPage) {
        this.mPage = newPage;
    }

    @Override
    public void start() {
        Log.d(TAG,"-----------start()-----------");
        startLoading();
    }
}
