/*
 * Sends the detail and status-update requests for the face signature screen and hands the replies
 * back to the activity. Each request builds a body from a token object plus its own fields, shows
 * the loading indicator and posts the body through OkHttpUtil. Every callback posts its UI work
 * onto the main looper and hides the indicator. It then either passes the parsed JSON to the view
 * when success is 1, or defers to the shared error handler. objectDefault is a single field
 * rebuilt by each call.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.detail;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignMyFaceDetailActivity_Presenter implements SignMyFaceDetailActivity_Contract.Presenter {
    private Context mContext;
    private SignMyFaceDetailActivity mView;
    /**
     * Overwritten by each request; after the send it is only used for the log line.
     */
    private JSONObject objectDefault;
    /**
     * Bound to the context's main looper, so view updates and toasts triggered from network
     * callbacks run on the main thread.
     */
    private Handler mainHandler;

    private final static String TAG= "[FMP]" + SignMyFaceDetailActivity_Presenter.class.getSimpleName();

    SignMyFaceDetailActivity_Presenter(@NonNull Context context,@NonNull SignMyFaceDetailActivity view) {
        Log.d(TAG,"-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {

    }

    @Override
    public void getApplicationDetail(String applicationCode) {
        mView.setLoadingIndicator(true);
        Log.d(TAG,"-------getApplicationDetail()----------");
        try {
            // The body starts from the token object. A JSONException while adding fields is only
            // logged, and the request is still sent with whatever fields were added.
            objectDefault = new TokenJSONObject(mContext).getTokenVersionObject();
            objectDefault.put("applicationCode",applicationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"页面上传信息 " + objectDefault.toString());

        OkHttpUtil.getInstance().doPost("https://iot.api.example/Staff_management_app/Home/Signature/getFacePicSignatureDetail", objectDefault, new OkHttpUtil.OkCallback() {

            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext,mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 " + e.getMessage());
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is hidden before parsing, so it disappears even when the
                        // reply cannot be parsed.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only success == 1 counts. Any other value goes to the shared error
                            // handler with an empty refresh callback, so nothing is retried. A
                            // reply without "success" throws, is logged, and shows a failure toast.
                            if (json.getInt("success") == 1){
                                Log.d(TAG,"获取数据成功 " + result);
                                mView.setApplicationDetail(json);
                            } else {
                                Log.d(TAG, "获取数据失败 " + json.toString());
                                NetworkSupplementUtils.HandlingExceptions(json,mContext,mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext,mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void updateFaceSignatureStatus(final int signatureFlag, final ArrayList<String> applicationCodeArr, final String comment) {
        mView.setLoadingIndicator(true);
        Log.d(TAG,"-------getApplicationDetail()----------");
        try {
            objectDefault = new TokenJSONObject(mContext).getTokenVersionObject();
            objectDefault.put("signatureFlag",signatureFlag);
            // The list becomes a JSON array of code strings, for example ["A1"] for the single
            // code the activity sends.
            objectDefault.put("applicationCodeArr",new JSONArray(applicationCodeArr));
            objectDefault.put("comment",comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG,"页面上传信息 " + objectDefault.toString());

        OkHttpUtil.getInstance().doPost("https://iot.api.example/Staff_management_app/Home/Signature/updateFaceSignatureStatus", objectDefault, new OkHttpUtil.OkCallback() {

            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext,mView.getString(R.string.all_use_postData_fail)+mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 " + e.getMessage());
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("success") == 1){
                                Log.d(TAG,"获取数据成功 " + result);
                                // On success the view toasts the reason, sets RESULT_OK and leaves
                                // the screen.
                                mView.updateFaceSignatureStatusSucess(json);
                            } else {
                                Log.d(TAG, "获取数据失败 " + json.toString());
                                // Unlike the detail request, this refresh callback repeats the
                                // update with the same flag, codes and comment; whether and when
                                // it runs is decided by HandlingExceptions.
                                NetworkSupplementUtils.HandlingExceptions(json,mContext,mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        updateFaceSignatureStatus(signatureFlag, applicationCodeArr, comment);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable reply, or one without "success", shows the
                            // post-failure message and does not retry.
                            Toast.makeText(mContext,mView.getString(R.string.all_use_postData_fail)+mView.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
