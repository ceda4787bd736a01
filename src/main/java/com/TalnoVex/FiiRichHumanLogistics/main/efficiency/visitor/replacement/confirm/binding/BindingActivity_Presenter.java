/*
 * Sends the two network calls for the binding screen: a visitor lookup and an e-tag bind or
 * unbind. Each call builds a token JSON body, posts it with OkHttpUtil, and moves the outcome onto
 * the main thread through mainHandler before it touches the view. A success ends in refreshView or
 * bandSuccess; any other outcome shows a toast or goes to NetworkSupplementUtils. A successful
 * edit makes the view call getData again, so one edit is followed by a second request that
 * refreshes the screen.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.binding;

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

public class BindingActivity_Presenter implements BindingActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + BindingActivity_Presenter.class.getSimpleName();
    private Context mContext;
    /**
     * Typed as BindingActivity rather than the contract's View, because setLoadingIndicator and
     * getString are called on it directly.
     */
    private BindingActivity mView;
    /**
     * Shared by both requests and replaced at the start of each call, so it only ever holds the
     * body of the most recent request.
     */
    private JSONObject objectAttachment;
    /**
     * Bound to the context's main looper, so every callback posts its view and toast work here
     * instead of running it on the callback's own thread.
     */
    private Handler mainHandler;

    /**
     * The activity passes itself as both the context and the view.
     */
    BindingActivity_Presenter(Context context, BindingActivity view) {
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {

    }

    @Override
    public void getData(String applicationCode, String identificationCardNumber) {
        // Every path below turns the indicator off again: on failure, and first thing on any
        // response, before parsing.
        mView.setLoadingIndicator(true);
        try {
            // A new token-and-version object is built on each call, so fields from an earlier
            // request never carry over.
            objectAttachment = new TokenJSONObject(mContext).getTokenVersionObject();
            objectAttachment.put("applicationCode", applicationCode);
            objectAttachment.put("identificationCardNumber", identificationCardNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Visitor/getVisitorInfo", objectAttachment, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // This log runs on the callback's thread, not inside the posted runnable.
                Log.e(TAG, "获取数据失败 " + e);

            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only success == 1 refreshes the view. Any other value goes to the
                            // shared error handler. A missing field or non-JSON body shows the
                            // failure message.
                            if (1 == json.getInt("success")) {
                                Log.d(TAG, "获取数据访客成功 " + result);
                                mView.refreshView(json);
                            } else {
                                Log.d(TAG, "获取数据访客失败 " + json.toString());
                                NetworkSupplementUtils.HandlingExceptions(json, mContext, mContext.getString(R.string.all_use_getData_fail), null);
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
    public void editVisitorEtagBind(String applicationCode, String identificationCardNumber, String eTagCode, int editType) {
        // Same request shape as getData, plus the scanned eTagCode and editType (1 or 2, as chosen
        // by the activity).
        mView.setLoadingIndicator(true);
        try {
            objectAttachment = new TokenJSONObject(mContext).getTokenVersionObject();
            objectAttachment.put("applicationCode", applicationCode);
            objectAttachment.put("identificationCardNumber", identificationCardNumber);
            objectAttachment.put("eTagCode", eTagCode);
            objectAttachment.put("editType", editType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Visitor/editVisitorEtagBind", objectAttachment, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "編輯訪客与电子卷标綁定失败 " + e);

            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject json = new JSONObject(result);
                            // As in getData, only success == 1 counts. The view then shows its
                            // success dialog and reloads the visitor.
                            if (1 == json.getInt("success")) {
                                Log.d(TAG, "編輯訪客与电子卷标綁定成功 " + result);
                                mView.bandSuccess();
                            } else {
                                Log.d(TAG, "編輯訪客与电子卷标綁定失败 " + json.toString());
                                // Error responses get the same fallback message as a failed load.
                                NetworkSupplementUtils.HandlingExceptions(json, mContext, mContext.getString(R.string.all_use_getData_fail), null);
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
