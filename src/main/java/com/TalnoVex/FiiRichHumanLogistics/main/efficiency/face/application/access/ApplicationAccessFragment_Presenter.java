/*
 * Fetches access-control applications for ApplicationAccessFragment. Each request is a token
 * object plus the current page, a limit of 10 and an optional date, posted through OkHttpUtil.
 * Results go back to the fragment on the main thread: success goes to setList, and errors call
 * loadComplete and show a toast. The fragment must call setPage before start or loadMoreData,
 * because both send whatever page is stored.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.access;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationAccessFragment_Presenter implements FaceApplicationFragment_Contract.Presenter{
    private static final String TAG = "[FMP]"+ApplicationAccessFragment_Presenter.class.getSimpleName();

    private Context mContext;
    private Handler mainHandler;

    private ApplicationAccessFragment mView;
    private int page;
    /**
     * An empty date means no date filter is sent.
     */
    private String date = "";

    private JSONObject objectVisitorManage;

    ApplicationAccessFragment_Presenter(Context mContext, ApplicationAccessFragment mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        // A Handler on the main looper ensures the callbacks below, which touch views, run on the
        // UI thread whatever thread OkHttpUtil invokes them on.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * 加载更多
     */
    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        // Sends the same request as getList for the page set just before, without showing the
        // loading indicator that start shows.
        getList();
    }

    /**
     * 请求页面
     * @param page 当前加载到的页面
     */
    @Override
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * 筛选后信息
     *
     * @param str 筛选日期
     */
    @Override
    public void setDate(String str) {
        date = str;
    }

    /**
     * ------------------
     * 门禁申请列表
     * ------------------
     */
    @Override
    public void getList() {
        Log.d(TAG,"-----------getVisitorManagementList()-----------");
        try {
            //拼接json
            objectVisitorManage = new TokenJSONObject(mContext).getTokenVersionObject();
            objectVisitorManage.put("page",page);
            // Ten rows per page; the fragment finds the last page by comparing its row total with
            // the returned count.
            objectVisitorManage.put("limit",10);
            // The date key is added only for a non-empty filter, so setDate("") removes it from
            // later requests.
            if (!date.isEmpty()) {
                objectVisitorManage.put("date", date);
            }

            Log.d(TAG,"上传信息 "+objectVisitorManage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://app.example/Staff_management_app/Home/Face/getFaceAccessControlApplicationList", objectVisitorManage,
                new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On a network failure the indicator is hidden and loadComplete
                                // clears the fragment's isLoading flag, so another pull-up can
                                // retry.
                                mView.setLoadingIndicator(false);
                                mView.loadComplete();

                                Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG, "获取数据失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // Only success equal to 1 hands the data to the view. Any
                                    // other value goes to NetworkSupplementUtils, whose refresh
                                    // callback reruns start with the same page and date.
                                    if (object.getInt("success") == 1) {
                                        Log.d(TAG, "获取数据成功 " + result);
                                        mView.setList(object);
                                    } else {
                                        Log.d(TAG, "获取数据失败 " + object.toString());
                                        mView.loadComplete();
                                        NetworkSupplementUtils.HandlingExceptions(object,mContext
                                                ,mContext.getString(R.string.all_use_getData_fail),
                                                new NetworkSupplementUtils.Refresh() {
                                                    @Override
                                                    public void refreshData() {
                                                        start();
                                                    }
                                                });
                                    }
                                } catch (JSONException e) {
                                    // An unparsable response is treated like a failed fetch:
                                    // loading is unblocked and a toast is shown.
                                    e.printStackTrace();
                                    mView.loadComplete();
                                    Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void cacleFaceAuth(ArrayList<String> arrayList) {

    }


    /**
     * 首次进入初始化信息
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Shows the indicator, then requests the currently stored page; the fragment resets that
        // page to 1 before its first load and before each refresh.
        mView.setLoadingIndicator(true);
        getList();
    }


}
