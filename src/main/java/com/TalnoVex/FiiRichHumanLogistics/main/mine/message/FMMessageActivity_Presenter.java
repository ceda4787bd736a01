/*
 * Drives the notification-settings screen by fetching the list of notification controls from the
 * server and switching one control on or off. Each request posts a token object built from the
 * context, and each response is handed to the main thread. There, a success field of 1 passes the
 * data on, and any other value goes to the shared error handler with a retry callback. A
 * successful status change reloads the whole list, so the view redraws from server data. start()
 * is the entry point and turns the loading indicator on before the first fetch.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.message;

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

public class FMMessageActivity_Presenter implements FMMessageActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FMMessageActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private FMMessageActivity mView;

    /**
     * Bound to the context's main looper so that network callbacks can update views and show
     * toasts on the UI thread, whatever thread they arrive on.
     */
    private Handler mainHandler;

    FMMessageActivity_Presenter(Context context, FMMessageActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;

        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Only this path turns the indicator on; getNCList called on its own, as after a status
        // change, only turns it off.
        mView.setLoadingIndicator(true);//加载数据提示↗
        getNCList();
    }

    @Override
    public void getNCList() {
        Log.d(TAG, "-----------getNCList()-----------");
        // Built fresh from the context on each call and sent as the whole request body.
        JSONObject tokenVersion = new TokenJSONObject(mContext).getTokenVersionObject();
        // the request body carries the token, so it is not logged
        Log.d(TAG, "消息推送设置页面上传信息 ");
        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Notification/getNotificationControlList",
                tokenVersion,
                new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before parsing, so the indicator goes away on every outcome,
                        // including a malformed body.
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        Log.e(TAG, "获取消息推送列表失败 " + String.valueOf(error));
                    }
                });

            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            // getInt throws JSONException when success is missing or not a number,
                            // which lands in the catch below and shows the same failure toast.
                            if (resultObj.getInt("success") == 1) {
                                Log.d(TAG, "获取消息推送列表成功 " + result);
                                mView.getNCInfo(resultObj);
                            } else {
                                Log.d(TAG, "获取数据失败 " + resultObj.toString());
                                // The refresh callback reruns start(), so a retry shows the
                                // loading indicator again and fetches the list anew.
                                NetworkSupplementUtils.HandlingExceptions(resultObj, mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                    mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setNCStatus(final int id, final boolean isON) {
        Log.d(TAG, "-----------setNCStatus()-----------");
        // The id and status fields are added to this token object, so one body carries both the
        // token and the change.
        JSONObject tokenVersion = new TokenJSONObject(mContext).getTokenVersionObject();
        try {
            tokenVersion.put("id", id);
            // The server gets a number, not a boolean: setNCStatus(5, true) sends id 5 with status
            // 1, and false sends status 0.
            tokenVersion.put("status", (isON) ? 1 : 0);
            // the request body carries the token, so only id and status are logged
            Log.d(TAG, "消息推送设置页面上传信息 id=" + id + " status=" + ((isON) ? 1 : 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Notification/updateNotificationControlStatus",
                tokenVersion,
                new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception error) {
                // Updates do not use the loading indicator, so a failure only shows a short toast.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail) +
                                mContext.getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "设置消息推送失败 " + String.valueOf(error));
                    }
                });

            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            if (resultObj.getInt("success") == 1) {
                                Log.d(TAG, "设置消息推送成功 " + result);
                                // Reloads the list after a successful change, so the view shows
                                // the state the server stored rather than the local toggle.
                                getNCList();
                            } else {
                                Log.d(TAG, "获取数据失败 " + resultObj.toString());
                                // Same error path as the list request; the retry below keeps the
                                // captured id and isON, which is why both parameters are final.
                                NetworkSupplementUtils.HandlingExceptions(resultObj, mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // Retry sends the status update again.
                                                setNCStatus(id, isON);
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or has no numeric success field, ends here
                            // with the short post-failure toast and no list reload.
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail) +
                                    mContext.getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
