/*
 * Loads the country and district list for choosing a field-card location, reusing a cached copy
 * when the server says it is still current. On start, an empty cache leads straight to a full
 * download. Otherwise the cached JSON goes into object, and the server is asked for a check code
 * that decides between showing the cache and downloading again. Network callbacks hand their work
 * to mainHandler before they touch the view or show toasts. A successful download is passed to the
 * view and saved as a raw string under CountryDistrictList in preferences.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addlocation;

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

import org.json.JSONException;
import org.json.JSONObject;

public class FieldCardAddLocationActivity_Presenter implements FieldCardAddLocationActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + FieldCardAddLocationActivity_Presenter.class.getSimpleName();

    private Context mContext;
    private FieldCardAddLocationActivity mView;
    private Handler mainHandler;
    /**
     * Cached country list, set only in startLoading's cache branch; getCountryVersionInfo reads
     * it, so that branch must run before the check-code request.
     */
    private JSONObject object;
    /**
     * Request body, rebuilt from the token before each request, so the two requests never share a
     * stale object.
     */
    private JSONObject objectCountryInfo;
    private SharedPreferences sp;

    FieldCardAddLocationActivity_Presenter(Context context, FieldCardAddLocationActivity view) {
        Log.d(TAG,"-----------init()-----------");
        mContext = context;
        mView = view;

        // Callbacks post to this main-looper handler so that view calls and toasts run on the UI
        // thread.
        mainHandler = new Handler(mContext.getMainLooper());
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {
        Log.d(TAG,"-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG,"-----------startLoading()-----------");

        // An empty cache skips the check-code round trip, and the spinner is shown only for a full
        // download; the cache path shows nothing until a result arrives.
        if (PreferencesUtil.getCountryDistrictList(mContext).isEmpty()) {
            mView.setLoadingIndicator(true);
            getCountryList();
        } else {
            object = PreferencesUtil.getCountryDistrictListJSONObject(mContext);
            getCountryVersionInfo();
        }

    }

    @Override
    public void getCountryList() {
        Log.d(TAG,"-----------getCountryList()-----------");

        objectCountryInfo = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG,"外勤页面地址选择上传信息 " + objectCountryInfo.toString());
        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Home/getCountryDistrictList", objectCountryInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {

                // On network failure the spinner is cleared and a retry hint is shown; nothing is
                // shown in place of the list and no retry is made.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG,"获取外勤页面地址选择列表失败 " + e);
            }

            @Override
            public void onResponse(String result) { // Json

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The spinner is hidden before parsing, so it clears whether the body
                        // parses, reports failure or throws.
                        mView.setLoadingIndicator(false);

                        try {
                            JSONObject jsonResult = new JSONObject(result);

                            // A missing or non-numeric success field throws JSONException and
                            // lands in the catch below, which shows the same failure toast as a
                            // network error.
                            int success = jsonResult.getInt("success");
                            if (success == 1) {

                                Log.d(TAG,"获取外勤页面地址选择列表成功 " + result);

                                // The view gets the parsed object, but the raw response string is
                                // what gets saved, so a later start finds a non-empty cache and
                                // takes the check-code path.
                                mView.getCountryList(jsonResult);

                                // 保存国家地区列表
                                sp.edit().putString("CountryDistrictList", result).apply();

                            } else {
                                Log.d(TAG,"获取数据失败 " + jsonResult.toString());

                                // A non-success reply goes to the shared handler with a refresh
                                // callback that calls start(), which reruns the whole cache check
                                // instead of only this request.
                                NetworkSupplementUtils.HandlingExceptions(
                                        jsonResult,
                                        mContext,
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
                                    mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    //获取取得国家信息检查码
    private void getCountryVersionInfo() {
        Log.d(TAG,"-----------getCountryVersionInfo()-----------");

        objectCountryInfo = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG,"取得国家信息检查码 " + objectCountryInfo.toString());
        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Home/getCountryVersionInfo", objectCountryInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // startLoading reaches this request only with a non-empty cache, so a
                        // failed check falls back to showing the cached list with no spinner or
                        // toast.
                        mView.getCountryList(object);
                    }
                });
                Log.e(TAG,"获取取得国家信息检查码失败 " + e);
            }

            @Override
            public void onResponse(String result) { // Json

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonResult = new JSONObject(result);

                            int success = jsonResult.getInt("success");
                            if (success == 1) {

                                Log.d(TAG,"获取取得国家信息检查码成功 " + result);

                                // A matching checkCode means the cached list is current and is
                                // shown without a request. A different code reloads the full list.
                                // If the cached object has no checkCode, getString throws, and the
                                // catch below falls back to the cached list.
                                if (jsonResult.getString("checkCode")
                                        .equals(object.getString("checkCode"))) {
                                    mView.getCountryList(object);
                                } else {
                                    // The spinner goes on here because getCountryList always turns
                                    // it off in its response and failure paths.
                                    mView.setLoadingIndicator(true);
                                    getCountryList();
                                }

                            } else {
                                Log.d(TAG,"获取取得国家信息检查码失败 " + jsonResult.toString());
                                // A non-success check-code reply is treated like a network
                                // failure: the cached list is shown unchanged.
                                mView.getCountryList(object);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.getCountryList(object);
                        }
                    }
                });
            }
        });
    }
}
