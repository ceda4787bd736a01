/*
 * Submits the new phone number and its verification code to the server and, on success, tells
 * MPUpdatePhone2Activity to return to the profile screen. setStaffPhone shows the loading
 * indicator, builds the body from the TokenJSONObject base plus "newPhone" and "captcha", and
 * posts it through OkHttpUtil. Both callbacks run their UI work on the main looper through
 * mainHandler and hide the indicator first. They then either call getPhoneUpdated or report the
 * problem with a toast or NetworkSupplementUtils.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone.updatePhone2;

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
 * 修改手机号/新增手机号
 */
public class MPUpdatePhone2Activity_Presenter implements MPUpdatePhone2Activity_Contract.Presenter {

    private static final String TAG = "[FMP]" + MPUpdatePhone2Activity_Presenter.class.getSimpleName();

    private MPUpdatePhone2Activity mView;
    private Context mContext;
    /**
     * Replaced on each setStaffPhone call and used only to pass the body to doPost.
     */
    private JSONObject objectStaffPhone;
    //Handler：处理部分线程事件
    private Handler mainHandler;

    MPUpdatePhone2Activity_Presenter(Context context, MPUpdatePhone2Activity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        // A main-looper handler, so Runnables posted from the HTTP callbacks may touch the view.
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
    public void setStaffPhone(String phone, String code) {
        Log.d(TAG, "-----------setStaffPhone()-----------");

        // Does the same as startLoading apart from its log line.
        mView.setLoadingIndicator(true);

        try {

            objectStaffPhone = new TokenJSONObject(mContext).getTokenVersionObject();
            // The interface names the second parameter captcha; here it is called code, and it is
            // sent under the "captcha" key.
            objectStaffPhone.put("newPhone", phone);
            objectStaffPhone.put("captcha", code);
            Log.d(TAG, "修改手机号页面上传信息");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(
                "https://api.example/Staff_management_app/Home/Register/updatePhone",
                objectStaffPhone,
                new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // Runs for any exception OkHttpUtil reports; the toast joins the
                        // post-failed and try-again strings.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 取消加载框
                                mView.setLoadingIndicator(false);

                                Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });

                        Log.e(TAG, "修改手机号失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
//                            1、请求成功，返回个人信息页面
//                            2、取消加载框
                            public void run() {
                                // 取消加载框
                                mView.setLoadingIndicator(false);

                                try {

                                    JSONObject object = new JSONObject(result);

                                    // A numeric "success" of 1 is the only accepted reply. Other
                                    // values go to HandlingExceptions with the fetch-failed text.
                                    // Non-JSON text or a missing "success" key ends in the catch
                                    // below, which shows the same text as a toast.
                                    if (1 == object.getInt("success")) {
                                        Log.d(TAG, "修改手机号成功 " + result);
                                        mView.getPhoneUpdated();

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
                                    Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

}
