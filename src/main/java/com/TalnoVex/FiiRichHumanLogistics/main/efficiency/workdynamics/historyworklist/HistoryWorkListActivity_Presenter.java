/*
 * Fetches one page of a work-story history list for the view's track code and passes the parsed
 * reply to the activity. mPage is set from outside; startLoading shows the loading indicator and
 * fetches that page, while loadMoreData fetches it without the indicator. The OkHttpUtil callbacks
 * post back to the main looper before touching the view. A non-success reply goes to
 * NetworkSupplementUtils with a retry that calls start.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.historyworklist;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryWorkListActivity_Presenter implements HistoryWorkListActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + HistoryWorkListActivity_Presenter.class.getSimpleName(); //类名

    private Context mContext; //上下文
    /**
     * Bound to the context's main looper so the network callbacks can post UI work back to the
     * main thread.
     */
    private Handler mainHandler; //主线程
    private JSONObject objectWorkDynamics; //历史动态列表上传信息
    /**
     * Starts at 0 and changes only through setPage; nothing in this class advances it, so repeated
     * loadMoreData calls fetch the same page until the caller sets a new one.
     */
    private int mPage; //页码 页数 当前页
    private HistoryWorkListActivity mView;

    public void setPage(int page) {
        this.mPage = page;
    }

    HistoryWorkListActivity_Presenter(Context context, HistoryWorkListActivity view) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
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
        // The indicator is shown before the request starts; every failure or response path below
        // turns it off again.
        getWorkDynamicsList(mPage);
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getWorkDynamicsList(mPage);
    }

    /**
     * 获取历史动态列表
     */
    @Override
    public void getWorkDynamicsList(int page) {
        Log.d(TAG, "-----------getWorkDynamicsList()-----------");
        //创建访问参数数据
        try {
            // Starts from the token/version base object and then adds the paging and filter
            // fields; with page 2 the body carries page 2, limit 10, searchType 3 and the view's
            // track code.
            objectWorkDynamics = new TokenJSONObject(mContext).getTokenVersionObject();
            objectWorkDynamics.put("page", page); //页码 页数 当前页
            objectWorkDynamics.put("limit", 10); //每次获取的数据量
            objectWorkDynamics.put("searchType", 3); //搜索条件 维度
            objectWorkDynamics.put("workStoryTrackCode", mView.getWorkStoryTrackCode()); //历史动态追踪码
            Log.d(TAG, "历史动态列表上传信息 " + objectWorkDynamics.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //访问网络
        OkHttpUtil.getInstance().doPost("https://backend.example/Staff_management_app/Home/WorkStory/getWorkStoryList", objectWorkDynamics, new OkHttpUtil.OkCallback() {

            //请求失败
            @Override
            public void onFailure(Exception e) {
                //回到主线程更新UI
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ends load-more so the user can try again.
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        // The message joins two string resources, the failure text followed by the
                        // try-again text, both fetched through the activity.
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // Logged on the callback's own thread, outside the posted Runnable, so it may
                // print before the UI update runs.
                Log.e(TAG ,"获取历史动态列表失败 " + e);
            }

            //请求成功
            @Override
            public void onResponse(final String result) {
                //回到主线程更新UI
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden before parsing so the indicator clears even when the body is not
                        // valid JSON.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Any success value other than 1 ends load-more and goes to the shared
                            // error handler. A missing or non-integer success key throws
                            // JSONException, which ends load-more and shows the failure message.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取历史动态列表成功 " + result);
                                // The whole parsed response, including the success flag, goes to
                                // the view.
                                mView.setWorkDynamicsList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retrying goes through start, so the indicator is shown
                                        // again and the same mPage is requested.
                                        HistoryWorkListActivity_Presenter.this.start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
