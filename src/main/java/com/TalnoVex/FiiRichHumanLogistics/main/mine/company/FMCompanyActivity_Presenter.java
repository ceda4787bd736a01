/*
 * Fetches the latest version record from a web service and tells the company screen whether the
 * installed build counts as current. start() runs startLoading(), which turns on the loading
 * indicator and calls getVersion(). getVersion() posts device info through OkHttpUtil, and both
 * callbacks move to the main looper before touching the view. A successful reply is compared with
 * the installed versionName and reported through setVersion. A reply whose success is not 1 goes
 * to NetworkSupplementUtils, and its refresh callback restarts the same sequence.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.company;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.VersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FMCompanyActivity_Presenter implements FMCompanyActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FMCompanyActivity_Presenter.class.getSimpleName();
    private FMCompanyActivity mView;
    private Context mContext;
    /**
     * Built on the context's main looper, so posted runnables run on the UI thread whatever thread
     * OkHttpUtil calls back on.
     */
    private Handler mainHandler;

    FMCompanyActivity_Presenter(Context mContext, FMCompanyActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void start() {
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // The indicator stays on until one of the callbacks in getVersion() clears it.
        mView.setLoadingIndicator(true);
        getVersion();
    }

    @Override
    public void getVersion() {
        Log.d(TAG, "-----------GetVersion()-----------");
        final JSONObject jsonObject = new JSONObject();
        // If a put throws, the stack trace is printed and the request still goes out with whatever
        // fields were added before it.
        try {
            jsonObject.put("osType", 1);
            jsonObject.put("deviceId", PreferencesUtil.getDeviceId(mContext));
            Log.d(TAG, "获取版本上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String url = "https://iot.service.example/Staff_management_app/Home/Version/getVersionInfo";
        OkHttpUtil.getInstance().doPost(url, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // A transport failure hides the indicator and shows a toast made of the
                // fetch-failed and try-again strings. setVersion is not called.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        Log.e(TAG, "获取版本失败 " + String.valueOf(e));
                    }
                });
            }

            @Override
            public void onResponse(final String webServiceReturnData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //关闭Loading图标
                        mView.setLoadingIndicator(false);
                        // The indicator is cleared before parsing, so a malformed reply still
                        // hides it. A JSONException here shows a failure message.
                        try {
                            JSONObject jsonObject = new JSONObject(webServiceReturnData);
                            // A missing or non-numeric success field, or a missing versionNo
                            // below, throws JSONException and ends in the failure toast.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取版本成功 " + webServiceReturnData);
                                try {
                                    PackageManager manager = mContext.getApplicationContext().getPackageManager();
                                    PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
                                    String curVersion = info.versionName;
                                    String newVersion = jsonObject.getString("versionNo");

                                    VersionUtil versionUtil = new VersionUtil(mContext);
                                    int res = versionUtil.compareVersion(newVersion, curVersion);
                                    // Only a result of exactly 1 passes false to the view. 0, -1
                                    // or any other value passes true. In both cases the server's
                                    // versionNo is the string handed over, not the installed one.
                                    if (res == 1) {
                                        mView.setVersion(false, newVersion);
                                    } else {
                                        mView.setVersion(true, newVersion);
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // Hands the error reply to the shared handler. Its refresh
                                // callback calls start(), which turns the indicator back on and
                                // repeats the request.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
