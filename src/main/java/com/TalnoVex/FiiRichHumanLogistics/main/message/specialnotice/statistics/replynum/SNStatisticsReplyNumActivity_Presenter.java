/*
 * Loads one page of reply entries for a special notice, and sends a reminder for a questionnaire,
 * for the reply-count screen. start shows the loading indicator and calls getData. getData builds
 * a token request from the page set by setPage and the view's tab type and questionnaire code,
 * then posts it. Every OkHttpUtil callback moves onto the main looper through mainHandler before
 * it touches the view or a toast. A response whose success is not 1 goes to
 * NetworkSupplementUtils.HandlingExceptions, whose refresh callback repeats the same request:
 * start for the list and upLoadData for the reminder.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.replynum;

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

public class SNStatisticsReplyNumActivity_Presenter implements SNStatisticsReplyNumActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + SNStatisticsReplyNumActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private SNStatisticsReplyNumActivity mView;

    /**
     * Shared by getData and upLoadData as the outgoing request body, and each call replaces it
     * before posting. The callbacks parse the reply into their own local object instead.
     */
    private JSONObject jsonObject;
    /**
     * Page number sent as "page". It stays 0 until setPage is called, and a retry through start
     * uses whatever value is current at that moment.
     */
    private int mpage;

    /**
     * Bound to the context's main looper, so posted Runnables run on the UI thread, where views
     * and toasts are used.
     */
    private Handler mainHandler;

    SNStatisticsReplyNumActivity_Presenter(Context context, SNStatisticsReplyNumActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;

        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getData() {
        Log.d(TAG, "-----------getData()-----------");
        try {
            // A fresh token object on each call, so no keys from an earlier request carry over.
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page", mpage);
            // Page size is fixed at 20 entries per request.
            jsonObject.put("limit", 20);
            jsonObject.put("tabType", mView.getTabType());
            jsonObject.put("questionnaireCode", mView.getQuestionnaireCode());
            Log.d(TAG, "取得特別通報預設資訊 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback runs off the main thread, so every view call below is posted through
        // mainHandler.
        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Message/getSpecialAlarmReplyOpList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On network failure the indicator is hidden and loadComplete is called,
                        // so a refresh or load-more state ends before the toast appears.
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "取得特別通報預設資訊 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only success == 1 counts as success. If "success" is missing, a
                            // JSONException is thrown, which ends loading and shows the failure
                            // message, and the view keeps its old content.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "取得特別通報預設資訊成功 " + result);
                                // The whole parsed response is handed to the view, which reads the
                                // entries itself.
                                mView.refreshView(jsonObject);
                            } else {
                                Log.d(TAG, "取得特別通報預設資訊失败 " + jsonObject.toString());
                                // loadComplete runs before the error handler, so the list stops
                                // waiting even if HandlingExceptions then shows a dialog.
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry goes through start, so the indicator is shown
                                        // again before the request repeats with the current page.
                                        start();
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

    @Override
    public void upLoadData(final String questionnaireCode, final String message) {
        Log.d(TAG, "-----------getData()-----------");
        // The indicator is shown here directly, because upLoadData is not reached through start.
        mView.setLoadingIndicator(true);
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("questionnaireCode", questionnaireCode);
            jsonObject.put("message", message);
            Log.d(TAG, "建立問卷回覆 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Notification/pushSpecialAlarmRemindNotification", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "建立問卷回覆 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "建立問卷回覆成功 " + result);
                                // Success only shows a toast; the list is not reloaded.
                                Toast.makeText(mContext, mView.getString(R.string.remind_success_tip), Toast.LENGTH_LONG).show();
                            } else {
                                Log.d(TAG, "建立問卷回覆失败 " + jsonObject.toString());
                                // The refresh callback sends the reminder again after the token
                                // refresh.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        upLoadData(questionnaireCode, message);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int page) {
        // Only stores the page; nothing is fetched until start or getData runs.
        mpage = page;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Shows the indicator before the request; each callback path in getData hides it again.
        mView.setLoadingIndicator(true);
        getData();
    }

}
