/*
 * Fetches pages of reply statistics for the fragment's news group and hands the results back to
 * it. The fragment sets the page with setPage and then calls start, which turns on the loading
 * indicator, or calls getData directly for load-more. getData posts a token-bearing JSON body with
 * the page, a fixed limit of 10 and the news group id. Each outcome is posted through a
 * main-looper Handler so the fragment's views are updated on the main thread.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity_Contract;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialNoticeStatisticsFragment_Presenter implements SpecialNoticeActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + SpecialNoticeStatisticsFragment_Presenter.class.getSimpleName();
    private Context mContext;
    private SpecialNoticeStatisticsFragment mView;
    private JSONObject jsonObject;
    private Handler mainHandler;
    /**
     * Page sent by the next getData, set by setPage; a retry through start sends this same page
     * again.
     */
    private int mpage;
    SpecialNoticeStatisticsFragment_Presenter(Context context,SpecialNoticeStatisticsFragment view){
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        // Handler on the context's main looper; the HTTP callbacks post their work to it before
        // touching views or showing toasts.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getData() {
        Log.d(TAG, "-----------getData()-----------");
        try {
            // The body starts from the token and version fields of TokenJSONObject, then adds
            // paging and the fragment's group id.
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page",mpage);
            jsonObject.put("limit",10);
            jsonObject.put("newsGroupId",mView.getNewsGroupId());
            Log.d(TAG, "取得特別通報列表上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Message/getSpecialAlarmStatisticsList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // On network failure both loading states end and the user is asked to try again;
                // the fragment's page is unchanged, so the next pull asks for the same page.
                mainHandler.post(new Runnable() {
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();//上拉加載
                       Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "取得特別通報列表 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // A success of 1 passes the whole response to refreshView. Any other
                            // value ends loading and lets NetworkSupplementUtils handle the error,
                            // with a refresh hook that reruns start for the current mpage.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "取得特別通報列表成功 " + result);
                                mView.refreshView(object);
                            } else {
                                Log.d(TAG, "取得特別通報列表失败 " + object.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // An unparseable body is handled like a network failure.
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int page) {
        mpage = page;
    }

    @Override
    public void start() {
        // Shows the loading indicator, then requests the page last set with setPage.
        Log.d(TAG, "-----------start()-----------");
        mView.setLoadingIndicator(true);//顯示loading
        getData();
    }
}
