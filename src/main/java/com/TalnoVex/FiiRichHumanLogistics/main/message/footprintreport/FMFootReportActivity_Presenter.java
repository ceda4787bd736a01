/*
 * Fetches footprint report pages from the server for FMFootReportActivity, ten items per request,
 * using the page number last passed to setPage. start shows the loading indicator and fetches,
 * while loadMoreData fetches without it, because the activity has already called loading() on its
 * list. Network callbacks are posted to a main-looper Handler, so view updates, toasts and retries
 * run on the UI thread. A success flag of 1 hands the whole response to the view. A network
 * failure, a success flag other than 1, or an unparseable response calls the view's loadComplete
 * so load-more can be tried again.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.footprintreport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FMFootReportActivity_Presenter implements FMFootReportActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FMFootReportActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private Handler mainHandler;
    private FMFootReportActivity mView;
    /**
     * Page number sent with the next request. It changes only through setPage, so start and
     * loadMoreData both fetch whatever page the activity set last.
     */
    private int mpage;
    private JSONObject objectReport;

    @SuppressLint("LongLogTag")
    FMFootReportActivity_Presenter(@NonNull Context context, @NonNull FMFootReportActivity view) {
        Log.d(TAG, "-----------init()-----------");

        mContext = context;
        mView = view;
        // Built from the main looper so callbacks from the HTTP client, which may arrive on
        // another thread, are replayed where views can be touched.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @SuppressLint("LongLogTag")
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");

//        加载更多数据
        getFootReportList(mpage);

    }

    @Override
    public void setPage(int page) {
        mpage=page;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
//        获取足迹报告列表API
        getFootReportList(mpage);
    }

//    获取足迹报告列表API
    @SuppressLint("LongLogTag")
    private void getFootReportList(int page){
        Log.d(TAG,"-----------getFootReportList()-----------");
        try {
//            Token和版本信息、page、limit
            objectReport=new TokenJSONObject(mContext).getTokenVersionObject();
            // The activity sets 1-based pages, so page 3 here asks for the third block of ten. The
            // last page is detected in the activity from the response's count, not from this
            // limit.
            objectReport.put("page",page);
            objectReport.put("limit",10);

            Log.d(TAG, "足迹报告页面上传信息 page=" + page + ", limit=10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost( "https://service.example/Staff_management_app/Home/Message/getFootprintNewsList",
                objectReport,
                new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(final Exception ex) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // loadComplete clears isLoading, so the user can retry by
                                // scrolling to the bottom again. The activity's page number was
                                // never advanced, so the same page is requested.
                                mView.setLoadingIndicator(false);
                                mView.loadComplete();
                                Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG, "获取足迹报告列表失败 " + ex);
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);

                                try {
                                    JSONObject object=new JSONObject(result);
                                    // Only success equal to 1 reaches setFootReportList. A missing
                                    // success key throws and is handled by the catch below.
                                    if(object.getInt("success")==1){
                                        Log.d(TAG, "获取足迹报告列表成功 " + result);
                                        mView.setFootReportList(object);
                                    }else{
                                        Log.d(TAG, "获取数据失败 " + object.toString() );
                                        mView.loadComplete();
                                        // The error goes to the shared handler with a retry that
                                        // reruns start, which refetches mpage with the loading
                                        // indicator shown.
                                        NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Unparseable responses are handled like a network failure:
                                    // paging is unblocked and the user is told to try again.
                                    mView.loadComplete();
                                    Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }
}
