/*
 * Drives the field-work application screen: it fetches the list of approving managers and submits
 * a field-work application, each as a POST whose body starts from the token object built by
 * TokenJSONObject. Both requests answer through OkHttpUtil callbacks that post their work to a
 * Handler on the main looper, so the callbacks' view updates and Toasts run on the UI thread. A
 * reply counts as successful only when its "success" field equals 1; any other reply goes to
 * NetworkSupplementUtils.HandlingExceptions with a Refresh that repeats the same request. start
 * leads to startLoading, which shows the loading indicator and then fetches the managers.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard;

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

public class FieldCardActivity_Presenter implements FieldCardActivity_Contract.Presenter {

    private final static String TAG = "[FMP]" + FieldCardActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private FieldCardActivity mView;
    /**
     * Bound to the context's main looper in the constructor; every callback below posts its UI
     * work through it.
     */
    private Handler mainHandler;
    /**
     * Request body of the latest submission, rebuilt from a fresh token object on each
     * setApplication call, so a retry never carries fields left over from an earlier one.
     */
    private JSONObject objectApplication;

    FieldCardActivity_Presenter(Context mContext, FieldCardActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Turned on before the request goes out; each branch of both callbacks turns it off again.
        mView.setLoadingIndicator(true);
        getManagerInfo();
    }

    @Override
    public void getManagerInfo() {
        Log.d(TAG, "-----------getManagerInfo()-----------");
        // The token object is sent as the whole request body for the manager list.
        JSONObject objectToken = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG, "外勤页面上传信息 " + objectToken.toString());
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Application/getSignatureManagerList", objectToken, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Only the UI work is posted to the main thread; the error log below runs on
                // whatever thread delivered the callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取外勤页面签核主管列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            // Malformed JSON or a missing "success" key throws JSONException,
                            // which lands in the catch and shows the same message as a network
                            // failure.
                            JSONObject objectReturn = new JSONObject(result);
                            if (objectReturn.getInt("success") == 1) {
                                Log.d(TAG, "获取外勤页面签核主管列表成功 " + result);
                                // The whole response object is handed over; picking the manager
                                // list out of it is left to the view.
                                mView.getManagerList(objectReturn);
                            } else {
                                Log.d(TAG, "获取数据失败 " + objectReturn.toString());
                                NetworkSupplementUtils.HandlingExceptions(objectReturn, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retrying through start shows the loading indicator again
                                        // before refetching.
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
    public void setApplication(final Map<String, String> mapApplion) {
        Log.d(TAG, "-----------setApplication()-----------");
        try {
            // Each submission begins from a new token object, then adds the application fields to
            // it.
            objectApplication = new TokenJSONObject(mContext).getTokenVersionObject();
            // The map value is the text of a single JSON object, which is wrapped into a
            // one-element array; for example "{\"lat\":1}" is sent as [{"lat":1}].
            JSONObject JsonLocationObject = new JSONObject((mapApplion.get("locationObjectArray")));
            JSONArray arrayLocation = new JSONArray();
            arrayLocation.put(JsonLocationObject);
            objectApplication.put("locationObjectArray", arrayLocation);
            objectApplication.put("applicationStime", mapApplion.get("applicationStime"));
            objectApplication.put("applicationEtime", mapApplion.get("applicationEtime"));
            objectApplication.put("applicationContent",mapApplion.get("applicationContent"));
            // This value must be JSON array text, such as "[3,7]", which is sent as a real array
            // rather than a string.
            objectApplication.put("notificationManagerIdArr", new JSONArray(mapApplion.get("notificationManagerIdArr")));
            // Both of these values must be decimal integer strings; "2" is sent as the number 2.
            // Integer.parseInt throws NumberFormatException on null or non-numeric text, and the
            // JSONException catch below does not handle it.
            objectApplication.put("workFieldType", Integer.parseInt(mapApplion.get("applicationType")));
            objectApplication.put("autoClockFlag",Integer.parseInt(mapApplion.get("autoClockFlag")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "外勤申请页面上传信息 " + objectApplication.toString());
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Application/createWorkFieldApplication", objectApplication, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.fieldcard_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "外勤申请失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            // The same success rule applies here: only "success" equal to 1
                            // counts, and parse errors fall into the catch.
                            JSONObject objectReturnOvertime = new JSONObject(result);
                            if (objectReturnOvertime.getInt("success") == 1) {
                                Log.d(TAG, "外勤申请成功 " + result);
                                // After a successful submission, what happens next on screen is
                                // decided by the view.
                                mView.setApplicationSuccess();
                            } else {
                                Log.d(TAG, "获取数据失败 " + objectReturnOvertime.toString());
                                // The Refresh keeps the original map, so a retry rebuilds the body
                                // from the same input values.
                                NetworkSupplementUtils.HandlingExceptions(objectReturnOvertime, mContext, mContext.getString(R.string.fieldcard_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // A refresh after a failed submission resends the
                                        // application.
                                        setApplication(mapApplion);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse failures show the submission-failure message, the same one
                            // used for network errors, not the data-fetch message.
                            Toast.makeText(mContext, mView.getString(R.string.fieldcard_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });

    }
}
