/*
 * Loads a paged list of staff filtered by the view's active flag and sends remind notifications,
 * both as POST requests built on a token/version JSON object. Each network callback posts its work
 * to a main-looper handler, which first clears the loading indicator. On success the handler hands
 * the parsed response to the view. Otherwise it shows a toast, or for a refused request passes the
 * response to a shared error helper with a retry callback. start and loadMoreData both fetch the
 * page held in mpage, which only setPage changes, so callers set the page before asking for more.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active;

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

public class StatisticsActiveFragment_Presenter implements StatisticsActiveFragment_Contract.Presenter {
    private static final String TAG = "[FMP]" + StatisticsActiveFragment_Presenter.class.getSimpleName();
    /**
     * Typed as the concrete fragment rather than the contract View because loadComplete exists
     * only on that class.
     */
    private StatisticsActiveFragment mView;
    private Context mContext;
    /**
     * Page number sent with each list request. It stays 0 until setPage is called, and nothing in
     * this class advances it.
     */
    private int mpage;
    /**
     * Request body shared by both request methods and rebuilt on every call, so each new request
     * replaces the previous body in this field.
     */
    private JSONObject objectOperator;

    private Handler mainHandler;

    public StatisticsActiveFragment_Presenter(final Context mContext, StatisticsActiveFragment mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        // Bound to the context's main looper, so runnables posted from network callbacks run on
        // the UI thread, where views and toasts must be touched.
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Only turns the indicator on; start or loadMoreData issues the actual fetch.
        mView.setLoadingIndicator(true);
    }

    /**
     * 加载更多数据
     */
    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        // Fetches the stored page. For example, after setPage(2) this posts page 2 with limit 10,
        // and without a new setPage it fetches the same page again.
        getOperatorList(mpage);
    }

    @Override
    public void setPage(int page) {
        this.mpage = page;
    }

    @Override
    public void pushRemindNotification(final String message) {
        Log.d(TAG, "-----------pushRemindNotification()-----------");
        // The indicator stays on until one of the callbacks below posts its clearing step.
        mView.setLoadingIndicator(true);
        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            // The message is added on top of the token/version fields to form the whole upload
            // body.
            objectOperator.put("message", message);
            Log.d(TAG, "推送提醒讯息页面上传信息 " + objectOperator.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Notification/pushRemindNotification", objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // This log runs on the callback's own thread, outside the posted runnable.
                Log.e(TAG, "推送提醒讯息失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first so that every outcome, including a parse error, ends the
                        // loading state.
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject object = new JSONObject(result);
                            // Only success == 1 counts as sent; a missing key or a non-JSON body
                            // shows the failure toast.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "推送提醒讯息成功 " + result);
                                Toast.makeText(mContext, mContext.getString(R.string.remind_success_tip), Toast.LENGTH_LONG).show();
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // A success value other than 1 hands the response, the context and
                                // a fallback text to the helper, together with a retry hook.
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_postData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry resends the same notification.
                                        pushRemindNotification(message);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Shows the indicator before the request, so the view stays in its loading state until a
        // callback clears it.
        startLoading();
        getOperatorList(mpage);
    }

    /**
     * 获取人员列表
     * @param page 加载页
     */
    private void getOperatorList(final int page) {
        Log.d(TAG, "-----------loadAbnormalLeaveWork()-----------");
        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            // The body is the token/version fields plus page, a fixed page size of 10 and the
            // view's activeFlag. With the fragment shown here, page 1 asks for up to 10 entries
            // with activeFlag 0.
            objectOperator.put("page", page);
            objectOperator.put("limit", 10);
            objectOperator.put("activeFlag",  mView.getActiveFlag());
            Log.d(TAG, "未/活跃人员列表页面上传信息 " + objectOperator.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Operator/getActiveOperatorList", objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // The failure, refusal and parse-error paths call loadComplete, so the view can end a
                        // pending load-more; on success the list itself is handed over.
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取未/活跃人员列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject object = new JSONObject(result);
                                // The view gets the entire response object rather than an
                                // extracted array.
                                if (object.getInt("success") == 1) {
                                    Log.d(TAG, "获取未/活跃人员列表成功 " + result);
                                    mView.setActiveOperatorList(object);
                                } else {
                                    Log.d(TAG, "获取数据失败 " + object.toString());
                                    mView.loadComplete();
                                    NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail),
                                            new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                            // The retry goes through start, which turns the
                                            // indicator back on and fetches the page currently
                                            // held in mpage.
                                            start();
                                        }
                                    });
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A non-JSON body or a missing success key lands here and is treated
                            // the same as a network failure.
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
