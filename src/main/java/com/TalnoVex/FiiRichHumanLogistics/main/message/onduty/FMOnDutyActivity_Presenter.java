/*
 * Fetches one page of attendance entries from the server and hands the reply to the activity. The
 * activity sets the page number first, then calls start, which turns on the loading indicator, or
 * updateData, which does not; both request the stored page. Success and failure callbacks post
 * their work to the main thread. There a successful reply is stored and the activity is told to
 * read it back through getMessages.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.onduty;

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
 * 出勤率列表页面的网络请求  FMOnDutyActivity_Presenter
 */
public class FMOnDutyActivity_Presenter implements FMOnDutyActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FMOnDutyActivity_Presenter.class.getSimpleName();
    private FMOnDutyActivity mView;
    private Context mContext;
    private Handler mainHandler;
    /**
     * Latest successful reply, kept so the view can pull it in setMessageList.
     */
    private JSONObject mMessages;
    private JSONObject objectMessage;
    /**
     * Page sent with the next request. It changes only through setPage, so callers must set it
     * before start or updateData.
     */
    private int mpage;

    FMOnDutyActivity_Presenter(Context context, FMOnDutyActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        // Bound to the main looper so network callbacks can update views and show toasts.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    @Override
    public void setPage(int page) {
        mpage = page;
    }

    @Override
    public int getPage() {
        return mpage;
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        loadMessages(mpage);
    }


    @Override
    public void setMessages(JSONObject messages) {
        Log.d(TAG, "-----------setMessages()-----------");
        mMessages = messages;
        // The reply is stored before the view is told, because setMessageList reads it straight
        // back through getMessages.
        mView.setMessageList();
    }

    @Override
    public JSONObject getMessages() {
        Log.d(TAG, "-----------getMessages()-----------");
        Log.d(TAG, "getMessages(): " + mMessages);
        return mMessages;

    }

    @Override
    public void updateData() {
        Log.d(TAG, "-----------updateData()-----------");
        loadMessages(mpage);
    }

    //获取初始化数据（的网络请求）
    private void loadMessages(int page) {
        Log.d(TAG, "-----------loadMessages()-----------");
        try {
            // Each request starts from the object built by TokenJSONObject and adds group id 1,
            // the page and a fixed size of 10 entries per page.
            objectMessage = new TokenJSONObject(mContext).getTokenVersionObject();
            objectMessage.put("newsGroupId", 1);
            objectMessage.put("page", page);
            objectMessage.put("limit", 10);
            Log.d(TAG, "出勤率页面上传信息 page=" + page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://app.example/Staff_management_app/Home/Message/getNewsList", objectMessage, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // loadComplete clears the view's loading flag, so scrolling to the bottom
                        // can request the same page again, since the page number is left
                        // unchanged.
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext,mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取出勤率列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject resultObject = new JSONObject(result);
                            // Only a success value of 1 counts as data. Any other reply goes to
                            // NetworkSupplementUtils along with a refresh callback.
                            if (resultObject.getInt("success") == 1) {//成功
                                Log.d(TAG, "获取出勤率列表成功 " + result);
                                setMessages(resultObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + resultObject.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(resultObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry reruns start, which turns the loading
                                        // indicator back on and requests the page currently held
                                        // in mpage.
                                        FMOnDutyActivity_Presenter.this.start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that can't be parsed is handled like a network failure:
                            // loading is released and a try-again toast is shown.
                            mView.loadComplete();
                            Toast.makeText(mContext,mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
