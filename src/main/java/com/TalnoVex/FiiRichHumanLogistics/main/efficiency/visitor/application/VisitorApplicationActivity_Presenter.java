/*
 * Runs the visitor application screen's server traffic: it fetches the form's default data and
 * submits a filled-in visit application, then reports each result back to the activity. start()
 * either reuses a cached default-info string or fetches a fresh one, and a successful fetch is
 * stored in shared preferences under "ApplicationDefaultInfo". Both requests send a token object
 * built by TokenJSONObject, and both callbacks post to the main looper before touching the view. A
 * response whose success is not 1 goes to NetworkSupplementUtils.HandlingExceptions with a
 * callback that reruns the same operation.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorApplicationActivity_Presenter implements VisitorApplicationActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + VisitorApplicationActivity_Presenter.class.getSimpleName();
    /**
     * Request body for the most recent call. Each method replaces it with a fresh token object
     * before sending, so nothing carries over between requests.
     */
    private JSONObject objectDefault;
    private Context mContext;
    private VisitorApplicationActivity mView;
    /**
     * Bound to the context's main looper so network callbacks can update views and show toasts on
     * the UI thread.
     */
    private Handler mainHandler;
    private SharedPreferences sp;

    VisitorApplicationActivity_Presenter(Context context, VisitorApplicationActivity view) {
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {
        // An empty cached string means there are no defaults yet, so the indicator is shown and a
        // request is made. Otherwise the cached text is parsed and passed to the view with no
        // network call.
        if (PreferencesUtil.getApplicationDefaultInfo(mContext).isEmpty()) {
            mView.setLoadingIndicator(true);
            getApplicationDefaultInfo();
        }else {
            try {
                mView.setApplicationDefaultInfo(new JSONObject(PreferencesUtil.getApplicationDefaultInfo(mContext)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getApplicationDefaultInfo() {
        Log.d(TAG, "-------getApplicationDefaultInfo()----------");

        // Starts from the token object alone, and no other fields are added for this endpoint.
        objectDefault = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG, "访客申请页面上传信息");
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Visitor/getApplicationDefaultInfo", objectDefault,
                new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // The indicator and toast are handled on the main thread, while the log
                        // line below runs at once on the callback's own thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                        mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
                                JSONObject object;
                                try {
                                    object = new JSONObject(result);
                                    // getInt throws if "success" is missing or not numeric. That
                                    // lands in the catch below, which shows the failure message.
                                    // The indicator is already hidden by then.
                                    if (object.getInt("success") == 1) {
                                        Log.d(TAG, "获取数据访客成功 " + result);
                                        mView.setApplicationDefaultInfo(object);
                                        // Caches the raw response text under this key after the
                                        // view has received the parsed object, so start() finds
                                        // non-empty defaults next time.
                                        sp.edit().putString("ApplicationDefaultInfo", result).apply();
                                    }else {
                                        Log.d(TAG, "获取数据访客失败 " + object.toString());
                                        // Any other success value goes to the shared handler with
                                        // the generic failure text. Its refresh callback runs
                                        // start(), which fetches again only while the cache is
                                        // still empty.
                                        NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                            mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                });
    }

    @Override
    public void createVisitApplication(final Map<String, String> map, final JSONArray jsonArray) {
        // The indicator is turned on before the body is built. Each callback path below turns it
        // off, and a retry turns it on again.
        mView.setLoadingIndicator(true);
        Log.d(TAG, "-------createVisitApplication()----------" + jsonArray);
        try {
            objectDefault = new TokenJSONObject(mContext).getTokenVersionObject();
            // Each value is read from the map by a fixed key, and a missing key yields null.
            // Android's org.json put with a null value removes that key, so absent fields are left
            // out of the body; for example, a map without "receptionistPhone" sends no
            // receptionistPhone field.
            objectDefault.put("visitorUnit", map.get("visitorUnit"));
            objectDefault.put("companyName", map.get("companyName"));
            objectDefault.put("locationName", map.get("locationName"));
            objectDefault.put("applicationStime", map.get("applicationStime"));
            objectDefault.put("applicationEtime", map.get("applicationEtime"));
            objectDefault.put("applicationContent", map.get("applicationContent"));
            objectDefault.put("receptionistName", map.get("receptionistName"));
            objectDefault.put("receptionistPhone", map.get("receptionistPhone"));
            // The visitors go in as a nested JSON array; the same array is written to the log
            // above.
            objectDefault.put("visitorList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "访客申请页面上传信息");
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Visitor/createVisitApplication", objectDefault,
                new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                        mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        // Runs right away on the callback's thread, independently of the posted UI
                        // work above.
                        Log.e(TAG, "获取数据失败 " + e.getMessage());


                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                JSONObject object;
                                try {
                                    object = new JSONObject(result);
                                    // Only a success value of 1 counts as created: the view's
                                    // createSuccess is called, and nothing is cached.
                                    if (object.getInt("success") == 1) {
                                        Log.d(TAG, "获取数据访客成功 " + result);
                                        mView.createSuccess();
                                    }else {
                                        Log.d(TAG, "获取数据访客失败 " + object.toString());
                                        // The retry callback captures the original map and array,
                                        // so a resend posts the same data with a newly built token
                                        // object.
                                        NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // a failed submission is resent after the token refresh
                                                createVisitApplication(map, jsonArray);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A response that cannot be parsed, or that lacks a numeric
                                    // success, shows the generic failure toast and does not call
                                    // createSuccess.
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                            mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }
                });
    }
}
