/*
 * Fetches the detail statistics for the question named by its SNStatisticsDetailActivity and
 * passes the reply back to it. start() turns on the loading indicator and calls getData(), which
 * adds questionnaireCode and questionId from the view to the token body built by TokenJSONObject
 * and posts it with OkHttpUtil. Both callbacks move onto the main thread through mainHandler
 * before touching the view, and both turn the indicator off. A reply with success 1 goes to
 * refreshView; any other reply goes to NetworkSupplementUtils.HandlingExceptions, whose refresh
 * callback runs start() again.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.detail;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.staff.SpecialNoticeStaffFragment_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SNStatisticsDetailActivity_Presenter implements SpecialNoticeActivity_Contract.Presenter {
    private final static String TAG = "[FMP]" + SpecialNoticeStaffFragment_Presenter.class.getSimpleName();

    private Context mContext;
    private SNStatisticsDetailActivity mView;

    /**
     * Bound to the main looper of mContext, so posted runnables run on the UI thread whatever
     * thread the callback arrives on.
     */
    private Handler mainHandler;
    /**
     * Request body of the latest getData call; the response parser uses its own local variable of
     * the same name.
     */
    private JSONObject jsonObject;

    SNStatisticsDetailActivity_Presenter(Context context, SNStatisticsDetailActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());//获取主线程handler
    }

    @Override
    public void getData() {
        Log.d(TAG, "-----------getData()-----------");
        //jsonObject是post到后台的json
        try {
            // Each call builds a fresh token body, so a retry through start() posts newly read
            // values rather than reusing the previous body.
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("questionnaireCode", mView.getQuestionnaireCode());
            jsonObject.put("questionId", mView.getQuestionId());
            Log.d(TAG, "取得特別通報列表上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Message/getSpecialAlarmStatisticsDetail", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception error) {
                // The toast and the indicator change run on the main thread; the error itself is
                // only logged.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "取得特別通報列表 " + error);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            // This local shadows the request-body field, so from here on
                            // jsonObject means the response.
                            final JSONObject jsonObject = new JSONObject(result);
                            // A "success" value of 1 means the body holds the detail; any other
                            // value goes to the shared error handling. A missing "success" key
                            // throws and shows a failure toast.
                            if(jsonObject.getInt("success")==1) {
                                Log.d(TAG, "取得特別通報列表成功 " + result);
                                mView.refreshView(jsonObject);
                            } else {
                                Log.d(TAG, "取得特別通報列表失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retrying through start() shows the indicator again
                                        // before the new request goes out.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON ends here, with the same toast as a
                            // network failure.
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int mPage) {
        Log.d(TAG, "-----------setPage()-----------");
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        mView.setLoadingIndicator(true);
        getData();
    }
}
