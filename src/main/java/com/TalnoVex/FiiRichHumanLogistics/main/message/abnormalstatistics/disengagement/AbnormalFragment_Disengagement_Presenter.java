/*
 * Fetches disengagement events from the server one page of 10 at a time and hands each successful
 * response to the fragment. The page comes from mpage, which the fragment sets before calling
 * start or loadMoreData. Network callbacks are posted through mainHandler, where the response is
 * parsed, stored in mDisengagement and announced to the view. On failure the view's loading state
 * is reset and a toast is shown.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.disengagement;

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

public class AbnormalFragment_Disengagement_Presenter implements AbnormalFragment_Disengagement_Contract.Presenter {

    private static final String TAG = "[FMP]"+AbnormalFragment_Disengagement_Presenter.class.getSimpleName();
    private AbnormalFragment_Disengagement mView;
    private Context mContext;
    private Handler mainHandler;   // 主线程handler

    /**
     * Last successful response; the fragment reads it through getDisengagementlist during
     * setDisengagementList.
     */
    private JSONObject mDisengagement;       // 脱岗
    /**
     * Request body of the latest load, rebuilt on each call.
     */
    private JSONObject objectDisengagement;       // 脱岗
    /**
     * Page to request. Only setPage changes it, so start and loadMoreData send whatever the
     * fragment set last.
     */
    private int mpage;

    //构造函数
    AbnormalFragment_Disengagement_Presenter(Context mContext,
                                             AbnormalFragment_Disengagement mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        // Built on the context's main looper so the callbacks below can touch views and show
        // toasts.
        mainHandler = new Handler(this.mContext.getMainLooper());  //   获得主线程的handler
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Only a full load shows the loading indicator; loadMoreData relies on the list footer
        // instead.
        startLoading();
        loadAbnormalDisengagement(mpage);
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        loadAbnormalDisengagement(mpage);
    }

    @Override
    public void setDisengagementlist(JSONObject object) {
        Log.d(TAG, "-----------setDisengagementlist()-----------");
        // Stored before the view is notified, because setDisengagementList reads it straight back
        // through getDisengagementlist.
        mDisengagement = object;
        mView.setDisengagementList();
    }

    @Override
    public JSONObject getDisengagementlist() {
        Log.d(TAG, "-----------getDisengagementlist()-----------");
        return mDisengagement;
    }

    @Override
    public void setPage(int page) {
        this.mpage = page;
    }

    @Override
    public int getPage() {
        return this.mpage;
    }

    // 获取异常（脱岗）数据
    private void loadAbnormalDisengagement(int page) {
        Log.d(TAG, "-----------loadAbnormalDisengagement()-----------");

        try {
            // Starts from the token/version fields and adds page, limit 10 and type 0; the
            // fragment's last-page check uses the same 10.
            objectDisengagement = new TokenJSONObject(mContext).getTokenVersionObject();
            objectDisengagement.put("page", page);
            objectDisengagement.put("limit", 10);
            objectDisengagement.put("type", 0);
            Log.d(TAG, "脱岗页面上传信息 page=" + page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://api.staffapp.example/Staff_management_app/Home/Message/getEventNewsList", objectDisengagement, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    // 线程执行的任务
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
                    // 线程执行的任务
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Only success == 1 is passed on; any other value resets the footer
                            // and goes to NetworkSupplementUtils with a refresh hook.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取脱岗列表成功 " + result);
                                setDisengagementlist(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // start reuses the current mpage, so retrying after a
                                        // failed load-more of page 3 asks for page 3 again, now
                                        // with the loading indicator.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON or lacks "success" is handled like a
                            // network failure.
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
