/*
 * Fetches one page of care notices from the server and hands the parsed response back to the
 * activity. The activity sets the page through setPage. start or startLoading then send it with
 * the loading indicator shown, and updateData sends it without the indicator. Each request body is
 * a token object with page and limit added. Results are posted to the main thread: a success
 * response is stored and the view is told to read it, and any failure clears the view's loading
 * state.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.care;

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

public class FMCareActivity_Presenter implements FMCareActivity_Contract.Presenter {
    // 调试效果 标记
    private final static String TAG = "[FMP]" + FMCareActivity_Presenter.class.getSimpleName();
    private Context mContext;
    /**
     * Typed as the concrete activity so that loadComplete, setLoadingIndicator and getString can
     * be called on it.
     */
    private FMCareActivity mView;

    /**
     * Bound to the main looper so that network callbacks update views on the UI thread.
     */
    private Handler mainHandler;
    /**
     * The page sent by the next request; only the activity changes it.
     */
    private int mpage;
    private JSONObject objectMessage;

    // 关怀消息列表
    private JSONObject mMessages;

    FMCareActivity_Presenter(Context context, FMCareActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = mView;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Only this path shows the loading indicator; load-more relies on the list's own footer
        // instead.
        mView.setLoadingIndicator(true);
        loadMessages(mpage);
    }

    @Override
    public void updateData() {
        Log.d(TAG, "-----------updateData()-----------");
        loadMessages(mpage);
    }

    @Override
    public void setMessages(JSONObject messageList) {
        Log.d(TAG, "-----------setMessages()-----------");
        this.mMessages = messageList;
        // The response is stored first because the view pulls it back through getMessages during
        // this call.
        mView.setMessageList();
    }

    @Override
    public JSONObject getMessages() {
        Log.d(TAG, "-----------getMessages()-----------");
        Log.d(TAG, "getMessages(): " + mMessages);
        return mMessages;
    }

    @Override
    public void setPage(int mpage) {
        this.mpage =  mpage;
    }

    @Override
    public int getPage() {
        return mpage;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    /**
     * 获取关怀通知list
     */
    private void loadMessages(int mpage) {
        Log.d(TAG, "-----------loadMessages()-----------");
        Log.d(TAG, "-----------loadMessages()-page------" + mpage);
        try {
            objectMessage = new TokenJSONObject(mContext).getTokenVersionObject();
            objectMessage.put("page", mpage);
            // Ten rows per page; the activity compares the rows it has gathered with the server's
            // count to know when to stop.
            objectMessage.put("limit", 10);
            // 上传信息含token，不写入日志
            Log.d(TAG, "关怀通知页面上传信息 page=" + mpage + " limit=10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 获取数据
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Home/getSitCareList", objectMessage, new OkHttpUtil.OkCallback() {

            @Override
            public void onFailure(final Exception e) {
                // All view work in this callback is posted to the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // Resets isLoading; since the activity has not advanced its page, the next
                        // scroll to the end asks for the same page again.
                        mView.loadComplete();
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取关怀通知列表失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject messageList = new JSONObject(result);
                            // Only success equal to 1 is handed to the view; any other value goes
                            // to the shared error handling below.
                            if(messageList.getInt("success") == 1){
                                Log.d(TAG, "获取关怀通知列表成功 " + result);
                                setMessages(messageList);
                            } else {
                                Log.d(TAG, "获取数据失败 " + messageList.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(messageList, mContext, mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry reloads the currently stored page with the
                                        // loading indicator shown.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable response is treated like a network failure, so
                            // load-more stays available.
                            mView.loadComplete();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
