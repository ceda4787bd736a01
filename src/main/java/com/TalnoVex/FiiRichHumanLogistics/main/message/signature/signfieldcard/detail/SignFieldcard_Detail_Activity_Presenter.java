/*
 * Loads the detail of one field-work application and submits signature decisions for it, acting as
 * the presenter for SignFieldcard_Detail_Activity. Both requests build a JSON body from
 * TokenJSONObject and post it through OkHttpUtil. Their callbacks then go back to the main looper
 * before touching the activity: they turn its loading indicator off and either pass on the result
 * or show a failure toast. start goes through startLoading to the detail request, which uses the
 * application code the activity supplies. A response whose success is not 1 goes to
 * NetworkSupplementUtils.HandlingExceptions with a retry callback that repeats the same request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.detail;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter实现层
 */

public class SignFieldcard_Detail_Activity_Presenter implements SignFieldcard_Detail_Activity_Contract.Presenter {

    private final static String TAG = "[FMP]" + SignFieldcard_Detail_Activity_Presenter.class.getSimpleName();
    private Context mContext;
    private SignFieldcard_Detail_Activity mView;
    /**
     * Bound to the context's main looper. Every network callback posts through it, so view calls
     * and toasts run on the main thread whichever thread delivers the callback.
     */
    private Handler mainHandler;
    /**
     * Request body of the latest detail call, rebuilt on every call.
     */
    private JSONObject objectFieldDetail;
    /**
     * Request body of the latest status update, rebuilt on every call of setUpdateSignatureStatus.
     */
    private JSONObject objectUpdateStatus;

    SignFieldcard_Detail_Activity_Presenter(Context context, SignFieldcard_Detail_Activity detailActivity) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = detailActivity;
        mainHandler = new Handler(mContext.getMainLooper());
    }


    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Goes through startLoading, so a retry through start also turns the indicator back on
        // before requesting again.
        startLoading();
    }

    /**
     * 开始加载，数据请求
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        //开启loding
        mView.setLoadingIndicator(true);

        // 发出请求
        getFieldCardDeatial(mView.getApplicationCode());
    }


    /**
     * 获取外勤申请详情
     */
    @Override
    public void getFieldCardDeatial(String code) {
        Log.d(TAG, "-----------getFieldCardDeatial()-----------");

        // 封装参数
        try {
            // Starts from the object TokenJSONObject supplies and adds only applicationCode to it.
            objectFieldDetail = new TokenJSONObject(mContext).getTokenVersionObject();
            objectFieldDetail.put("applicationCode", code);
            Log.d(TAG, "外勤详情上传信息 " + objectFieldDetail.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks turn the indicator off. The indicator set by startLoading is therefore
        // cleared whether the post fails, returns an error code or returns text that does not
        // parse.
        OkHttpUtil.getInstance().doPost("https://hr-service.example/Staff_management_app/Home/Signature/getWorkFieldSignatureDetail", objectFieldDetail, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭lodingIndicator
                        mView.setLoadingIndicator(false);
                        // The message is the generic load-failure text followed by the try-again
                        // text, and nothing is retried automatically on this path.
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取外勤详情失败" + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭lodingIndicator
                        mView.setLoadingIndicator(false);

                        try {
                            final JSONObject object = new JSONObject(result);
                            // Only success == 1 counts as success. A missing "success" key makes
                            // getInt throw, which shows a failure toast after the indicator is
                            // already off.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取外勤详情成功 " + result);
                                // The whole parsed response object goes to the activity unchanged.
                                mView.setFieldCardDetail(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // Non-success replies go to the shared handler with the
                                // load-failure text. Its refresh callback calls start, which shows
                                // the indicator again and repeats the detail request.
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Text that is not a JSON object ends up here. The indicator is
                            // already off, so only the toast remains.
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                    + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 外勤申请更新审核状态
     */
    @Override
    public void setUpdateSignatureStatus(final Map<String, String> map) {
        Log.d(TAG, "-----------setUpdateSignatureStatus()-----------");

        // 封装参数
        try {
            objectUpdateStatus = new TokenJSONObject(mContext).getTokenVersionObject();
            // Rules for the map: signatureFlag must be a decimal integer string because
            // Integer.valueOf parses it. applicationCodeArr must be JSON array text such as
            // ["A1","A2"] because new JSONArray parses it. comment is copied as it is.
            objectUpdateStatus.put("signatureFlag", Integer.valueOf(map.get("signatureFlag")));
            objectUpdateStatus.put("applicationCodeArr", new JSONArray(map.get("applicationCodeArr")));
            objectUpdateStatus.put("comment", map.get("comment"));
            Log.d(TAG, "外勤签核上传信息 " + objectUpdateStatus.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This method never turns the loading indicator on, but both of its callbacks turn it off.
        OkHttpUtil.getInstance().doPost("https://hr-service.example/Staff_management_app/Home/Signature/updateSignatureStatus", objectUpdateStatus, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭lodingIndicator
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "外勤签核失败" + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭lodingIndicator
                        mView.setLoadingIndicator(false);

                        try {
                            final JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "外勤签核成功 " + result);
                                // 返回提示信息
                                JSONArray array = object.getJSONArray("updateResultInfo");
                                StringBuilder builder = new StringBuilder();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object1 = array.getJSONObject(i);
                                    // Each entry becomes label, code, message and a full-width
                                    // semicolon. Entries A1/m1 and A2/m2 give "label A1m1；label
                                    // A2m2；".
                                    builder.append(mContext.getString(R.string.application_list_fieldcard_id))
                                            .append(object1.getString("applicationCode"))
                                            .append(object1.getString("updateMsg")).append("；");
                                }
                                Toast.makeText(mContext, builder, Toast.LENGTH_SHORT).show();
                                // The activity is told of success only when success is 1 and every
                                // entry has parsed.
                                mView.setUpdateSucess();
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // A retry after a failed update resends the update.
                                        setUpdateSignatureStatus(map);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                    + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
