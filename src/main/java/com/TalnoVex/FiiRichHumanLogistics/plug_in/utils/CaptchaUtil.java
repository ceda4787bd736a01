package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.ApiConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The SMS captcha: has the server send one to a phone (/Register/getPhoneCaptcha) and checks the
 * one the user typed (/Register/verifyPhoneCaptcha). The callback, set after either call, gets 1
 * when the server agreed and 0 when it refused (its reason is shown in a Toast) or could not be
 * reached.
 */
public class CaptchaUtil {

    private static final String TAG = "[FMP]" + CaptchaUtil.class.getSimpleName();

    private final Context mContext;
    private final Handler mainHandler;
    private CaptchaCallback mCallback;

    public CaptchaUtil(Context context) {
        mContext = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setCaptchaCallback(CaptchaCallback callback) {
        mCallback = callback;
    }

    /**
     * Sends a captcha to the phone in list.get(0). The rest of the list says what it is for:
     * nothing more to register a new phone; a type ("1": the phone's own account, for a new
     * password) as list.get(1); or the token and device id of the logged-in user changing to a
     * new phone as list.get(1) and list.get(2).
     */
    public void GetCaptcha(List<String> list) {
        Log.d(TAG, "-----------GetCaptcha()-----------");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", list.get(0));
            if (list.size() == 2) {
                jsonObject.put("type", list.get(1));
            } else if (list.size() >= 3) {
                jsonObject.put("token", list.get(1));
                jsonObject.put("deviceId", list.get(2));
            }
            Log.d(TAG, "获取验证码上传信息 phone=" + list.get(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiConstants.HOST + ApiConstants.API_GET_REGISTER_CAPTCHA, jsonObject,
                mContext.getString(R.string.all_use_postData_fail));
    }

    /** Checks the captcha that the user typed for the phone. */
    public void VerifyCaptcha(String captcha, String phone) {
        Log.d(TAG, "-----------VerifyCaptcha()-----------");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("captcha", captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(ApiConstants.HOST + ApiConstants.API_VERIFY_REGISTER_CAPTCHA, jsonObject,
                mContext.getString(R.string.all_use_postData_fail));
    }

    private void post(String url, JSONObject jsonObject, final String failMessage) {
        OkHttpUtil.getInstance().doPost(url, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "验证码请求失败 " + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, failMessage + mContext.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                        answer(0);
                    }
                });
            }

            @Override
            public void onResponse(final String json) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(json);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "验证码请求成功 " + json);
                                answer(1);
                            } else {
                                Log.d(TAG, "验证码请求失败 " + object);
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, failMessage, null);
                                answer(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            answer(0);
                        }
                    }
                });
            }
        });
    }

    private void answer(int res) {
        if (mCallback != null) {
            mCallback.MyClick(res);
        }
    }

    /** What the caller does with the server's answer: 1 agreed, 0 refused or failed. */
    public interface CaptchaCallback {
        void MyClick(int res);
    }
}
