/*
 * Fetches the field clock-in history page by page and passes each reply to the list fragment.
 * setPage stores the page number. start goes through startLoading, which shows the loading
 * indicator, while loadMoreData fetches the same stored page without it, and both end in
 * getFieldCardlist. That method posts a token-bearing request with the page and a limit of 10 and
 * moves both callbacks onto the main thread through mainHandler. A success flag of 1 hands the
 * reply to setFieldCardList, and every failure path calls loadComplete so that the fragment can
 * accept another load-more.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist;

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

/**
 * @info 外勤记录
 */
public class FieldCard_List_Fragment_Presenter implements FieldCard_List_Fragment_Contract.Presenter {
    private static final String TAG = "[FMP]" + FieldCard_List_Fragment_Presenter.class.getSimpleName();

    private Context mContext;
    /**
     * The callbacks call loadComplete and setLoadingIndicator on this fragment, and a success goes
     * to setFieldCardList.
     */
    private FieldCard_List_Fragment mView;
    /**
     * Rebuilt on every request; only the latest body is kept.
     */
    private JSONObject objectFieldcard;
    /**
     * Stays 0 until setPage is called; the fragment sets it to 1 on reload before start, and to
     * loadedPage + 1 before loadMoreData.
     */
    private int mPage;
    /**
     * Bound to the main looper so that the callbacks can touch views and Toasts on the UI thread.
     */
    private Handler mainHandler;

    FieldCard_List_Fragment_Presenter(Context context, FieldCard_List_Fragment view){
        Log.d(TAG,"-----------init()-----------");

        this.mContext = context;
        this.mView = view;
        mainHandler = new Handler(context.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG,"-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG,"-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getFieldCardlist(mPage);
    }

    @Override
    public void loadMoreData(){
        Log.d(TAG,"-----------loadMoreData()-----------");
        // No indicator is shown here; the fragment calls listView.loading() before it asks for
        // more.
        getFieldCardlist(mPage);
    }

    @Override
    public void getFieldCardlist(int page) {
        Log.d(TAG,"-----------getFieldCardlist()-----------");
        //外勤列表上传信息
        try {
            objectFieldcard = new TokenJSONObject(mContext).getTokenVersionObject();
            objectFieldcard.put("page",page);
            // The fragment compares its accumulated rows with the server's count to decide when
            // the list is finished, so with 10 rows per page a total of 25 takes three requests.
            objectFieldcard.put("limit",10);
            Log.d(TAG,"外勤打卡历史列表上传信息 " + objectFieldcard.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://api.staffapp.example/Staff_management_app/Home/Application/getWorkFieldApplicationList",
                objectFieldcard, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the fragment's load state on a network failure lets a
                                // later scroll retry the same page, because loadedPage has not
                                // moved.
                                mView.loadComplete();
                                mView.setLoadingIndicator(false);
                                //提示用户信息失败
                                Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                            }
                        });

                        Log.e(TAG,"获取外勤打卡列表失败 "+e);
                    }

                    @Override
                    public void onResponse(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    //判断请求是否成功
                                    if (object.getInt("success") == 1){
                                        Log.d(TAG,"获取外勤打卡列表成功 " + result);
                                        //显示列表
                                        mView.setFieldCardList(object);
                                    }else {
                                        mView.loadComplete();
                                        //处理请求失败
                                        Log.d(TAG,"获取数据失败 " + object.toString());
                                        // The retry callback calls start, which shows the
                                        // indicator and re-sends the stored page; after a failed
                                        // load-more, that page's rows are appended to the existing
                                        // ones.
                                        NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // For a malformed reply, loadComplete lets the user ask for
                                    // the same page again by scrolling, because the fragment's
                                    // loadedPage has not moved.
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
        mPage = page;
    }
}
