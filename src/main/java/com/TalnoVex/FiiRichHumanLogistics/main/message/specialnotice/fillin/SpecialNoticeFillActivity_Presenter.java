/*
 * Holds the logic behind the special-notice fill-in screen, which loads a notice's default info
 * and then posts the user's questionnaire answers. start() shows the loading indicator and calls
 * getData(). Both requests build their body in the shared jsonObject field and post it through
 * OkHttpUtil. Each callback posts its work to mainHandler so view and Toast calls run on the main
 * thread; every completion path hides the indicator first. Non-success replies go to
 * NetworkSupplementUtils.HandlingExceptions with a Refresh callback that retries the same request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.fillin;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialNoticeFillActivity_Presenter implements SpecialNoticeFillActivity_Contract.Presenter {
    /**
     * Typed as the concrete activity rather than the contract view, because the callbacks also
     * call its getString().
     */
    private SpecialNoticeFillActivity mView;
    private Context mContext;
    /**
     * Bound to the context's main looper, so Runnables posted from network callbacks run on the UI
     * thread.
     */
    private Handler mainHandler;
    private static final String TAG = "[FMP]" + SpecialNoticeFillActivity_Presenter.class.getSimpleName();
    /**
     * Shared by both requests and rebuilt at the start of each call, so it holds the body of
     * whichever request was built last.
     */
    private JSONObject jsonObject;

    SpecialNoticeFillActivity_Presenter(Context context, SpecialNoticeFillActivity view) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        this.mainHandler = new Handler(mContext.getMainLooper());

    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // getData() does not turn the indicator on itself, so calling it directly skips the
        // spinner while its callbacks still turn it off.
        mView.setLoadingIndicator(true);
        getData();
    }

    @Override
    public void getData() {
        Log.d(TAG, "-----------getData()-----------");
        try {
            // Starts from the token/version base object and adds the group id. A JSONException
            // here is only printed; the post below still runs.
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("newsGroupId", mView.getNewsGroupId());
            Log.d(TAG, "取得特別通報預設資訊 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Message/getSpecialAlarmDefaultInfo", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Only the UI work is posted to the main thread; the error log below runs at once
                // on the callback's own thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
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
                            JSONObject json = new JSONObject(result);
                            // Only success == 1 counts as success; a missing key throws
                            // JSONException, which is reported to the user with a Toast.
                            if (json.getInt("success") == 1) {
                                Log.d(TAG, "取得特別通報預設資訊成功 " + result);
                                // The whole parsed response goes to the view, which is left to
                                // pick out the fields it shows.
                                mView.refreshView(json);

                            } else {
                                Log.d(TAG, "取得特別通報預設資訊失败 " + json.toString());
                                // Any success value other than 1 is handed to the shared handler
                                // with a fallback message. If that handler calls refreshData,
                                // start() reruns the whole load, indicator included.
                                NetworkSupplementUtils.HandlingExceptions(json, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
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
    public void upLoadData(final JSONArray jsonArray,final String info) {
        Log.d(TAG, "-----------getData()-----------");
        mView.setLoadingIndicator(true);
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("newsGroupId", mView.getNewsGroupId());
            // The body carries the answers array, the free-text note and the button id read from
            // the view, along with the group id.
            jsonObject.put("questionRespArr", jsonArray);
            jsonObject.put("note", info);
            jsonObject.put("specialAlarmBtnId", mView.getSpecialAlarmBtnId());
            Log.d(TAG, "建立問卷回覆 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Message/createQuestionnaireResp", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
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
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("success") == 1) {
                                Log.d(TAG, "建立問卷回覆成功 " + result);
                                // A reply with success 1 passes the whole response to the view's
                                // createSuccess handler.
                                mView.createSuccess(json);
                            } else {
                                Log.d(TAG, "建立問卷回覆失败 " + json.toString());
                                NetworkSupplementUtils.HandlingExceptions(json, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry resends the same captured answers and note.
                                        // The group id and button id are read from the view again
                                        // when the body is rebuilt.
                                        upLoadData(jsonArray, info);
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
}
