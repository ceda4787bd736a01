/*
 * Sends the password change to the server and passes the outcome back to MPUpdatePwd2Activity.
 * setStaffPassword shows the loading indicator, builds a JSON body from TokenJSONObject's
 * token-version object plus the two hashed passwords, and posts it with OkHttpUtil. Each callback
 * posts its UI work through a Handler on the main looper and hides the indicator first. It then
 * calls getPasswordUpdated when success is 1, or shows an error otherwise.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePwd.updatePwd2;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MPUpdatePwd2Activity_Presenter implements MPUpdatePwd2Activity_Contract.Presenter {
    private Context mContext;
    private MPUpdatePwd2Activity mView;
    private static final String TAG = "[FMP]"+MPUpdatePwd2Activity_Presenter.class.getSimpleName();
    private Handler mainHandler;
    /**
     * 发布信息
     **/
    private JSONObject objectStaffPassword;

    MPUpdatePwd2Activity_Presenter(Context context, MPUpdatePwd2Activity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        // Bound to the main looper so the callback bodies can touch views and show toasts whatever
        // thread OkHttpUtil calls back on.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }


    @Override
    public void setStaffPassword(Map<String,String> map) {
        Log.d(TAG, "-----------setStaffPassword()-----------");
        startLoading();
        try {
            // A fresh object is built on every submit, so no fields from an earlier attempt are
            // carried into the body.
            objectStaffPassword = new TokenJSONObject(mContext).getTokenVersionObject();
            objectStaffPassword.put("oldPassword", map.get("oldPassword"));
            objectStaffPassword.put("newPassword",  map.get("newPassword"));
            Log.d(TAG, "修改密码页面上传信息");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Register/updatePassword", objectStaffPassword, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // This log line runs directly on the callback's thread, not through the handler.
                Log.e(TAG, "密码修改失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hiding the indicator before parsing clears it on every outcome,
                        // including a response that is not valid JSON.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // getInt throws JSONException when "success" is missing or not a
                            // number, and that lands in the catch below. Example: {"success":0}
                            // goes to HandlingExceptions with the getData_fail message, while
                            // transport and parse failures show postData_fail plus tryagain.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "密码修改成功 " + result);
                                mView.getPasswordUpdated();
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
