/*
 * Sends the entered password to the server for checking and, if it is accepted, tells
 * MPUpdatePhoneActivity to move on to the new-number screen. setStaffPassword shows the loading
 * indicator, builds the request body from the TokenJSONObject base plus a "password" field, and
 * posts it through OkHttpUtil. Both callbacks switch to the main looper through mainHandler and
 * hide the indicator. They then either call the view's setStaffPhone or report the failure with a
 * toast or NetworkSupplementUtils.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone;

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

/**
 * 修改手机号（输入个人密码）
 */
public class MPUpdatePhoneActivity_Presenter implements MPUpdatePhoneActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + MPUpdatePhoneActivity_Presenter.class.getSimpleName();

    private MPUpdatePhoneActivity mView;
    private Context mContext;
    /**
     * Rebuilt on every setStaffPassword call; the field only carries the body from where it is
     * built to the doPost call.
     */
    private JSONObject objectStaffPassword;
    //Handler：处理部分线程事件
    private Handler mainHandler;

    MPUpdatePhoneActivity_Presenter(Context context, MPUpdatePhoneActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        // Built on the context's main looper, so Runnables posted from the HTTP callbacks run on
        // the UI thread whatever thread OkHttpUtil calls them on.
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
    public void setStaffPassword(String password) {
        Log.d(TAG, "-----------setStaffPassword()-----------");

        startLoading();

        try {

            // The body starts from whatever object getTokenVersionObject returns, and the password
            // is added to it under the "password" key.
            objectStaffPassword = new TokenJSONObject(mContext).getTokenVersionObject();
            objectStaffPassword.put("password", password);
            Log.d(TAG, "修改手机号页面上传信息");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Register/verifyPassword",
                objectStaffPassword,
                new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // The indicator is hidden on this path as well as on success, because
                        // startLoading turned it on before the request.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 取消加载框
                                mView.setLoadingIndicator(false);

                                Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });

                        Log.e(TAG, "密码确认失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
//                            1、密码匹配成功，弹跳到下一页
//                            2、取消加载框
                            public void run() {
                                // 取消加载框
                                mView.setLoadingIndicator(false);

                                try {

                                    JSONObject object = new JSONObject(result);

                                    // Only a numeric "success" of 1 counts as accepted. Any other
                                    // value goes to HandlingExceptions with the generic
                                    // fetch-failed text. A body that is not JSON, or that lacks
                                    // "success", throws JSONException and lands in the catch
                                    // below.
                                    if (1 == object.getInt("success")) {
                                        Log.d(TAG, "密码确认成功 " + result);
                                        mView.setStaffPhone();

                                    } else {
                                        Log.d(TAG, "获取数据失败 " + object.toString());

                                        // 网络补缺处理
                                        NetworkSupplementUtils.HandlingExceptions(
                                                object,
                                                mContext,
                                                mContext.getString(R.string.all_use_getData_fail),
                                                null);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

}
