/*
 * Last registration page: it collects the password twice, requires the protocol checkbox, and
 * posts the account to the server. Regisetr reads the phone and the step1/step2 flags that earlier
 * pages stored in the shared "register" preferences. Only with both flags at 1 does it validate
 * the password, hash it with MD5Util and post the phone and hash through OkHttpUtil. On a success
 * reply it sets the account from "acdInfo" as the activity result, goes back, and clears the
 * preferences. The protocol link opens FDLocationActivity with a privacy page address in the
 * "locationUrl" extra.
 */
package com.TalnoVex.FiiRichHumanLogistics.login.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.MD5Util;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragmentThree extends MainFraApplication {
    private static final String TAG = "[FMP]" + RegisterFragmentThree.class.getSimpleName();

    private SharedPreferences sp;
    /**
     * Used to jump back to an earlier page when a step is unfinished; set to null after a
     * successful registration.
     */
    private RegisterActivity registerActivity;
    private EditText et_password1, et_password2;
    /**
     * Built fresh on each valid submit and passed to doPost.
     */
    private JSONObject json;
    /**
     * Bound in onCreateView; until it is checked, the register button only shows a dialog.
     */
    private CheckBox check;

    public void setParent(RegisterActivity a){
        registerActivity = a;
    }

    /**
     * Listener初始化
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_register_register:
                    if (check.isChecked()){
                        Regisetr();
                    }else {
                        // The dialog's only button has no listener, so it just closes and the user
                        // stays on this page.
                        new AlertDialog.Builder(getContext())
                                .setMessage(getString(R.string.register_protocol_hint))
                                .setPositiveButton(R.string.YES, null)
                                .show();
                    }
                    break;

                case R.id.register_protocol_link:
                    // The address goes to FDLocationActivity under the "locationUrl" key.
                    Intent s = new Intent(getContext(), FDLocationActivity.class);
                    String url = "https://app.service.example/Staff_management_app/index.php/Home/Privacy/guide.html";
                    s.putExtra("locationUrl", url);
                    startActivity(s);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置布局
        View v_three = inflater.inflate(R.layout.activity_register_three, container, false);
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("register", Context.MODE_PRIVATE);
        //初始化
        et_password1 = v_three.findViewById(R.id.et_register_password1);
        et_password2 = v_three.findViewById(R.id.et_register_password2);
        Button btn_register = v_three.findViewById(R.id.btn_register_register);
        check = v_three.findViewById(R.id.register_protocol_check);
        TextView protocol = v_three.findViewById(R.id.register_protocol_link);
        // setFlags replaces every paint flag with UNDERLINE_TEXT_FLAG alone, dropping
        // anti-aliasing; the next line turns it back on.
        protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocol.getPaint().setAntiAlias(true);
        btn_register.setOnClickListener(listener);
        protocol.setOnClickListener(listener);
        return v_three;
    }

    /**
     * 注册
     * 上传json给用户资料到服务器
     */
    private void Regisetr() {
        Log.d(TAG, "-----------Regisetr()-----------");
        // Falls back to an empty phone if the first page never stored one; the step1 check below
        // stops that case before any post.
        String phone = sp.getString("phone", "");
        String str1 = et_password1.getText().toString();
        String str2 = et_password2.getText().toString();
        //验证Flag赋值
        int step1 = sp.getInt("step1", 10);
        int step2 = sp.getInt("step2", 10);
        //2个验证都过了才能点击注册
        if (step1 == 1) {
            if (step2 == 1) {
                // Same 6-to-16 character rule as NewPasswordActivity: 5 chars fails and 16 passes.
                if (str1.length() < 6 || str1.length() > 16) {
                    Toast.makeText(getContext(), getString(R.string.portrait_password_newHint), Toast.LENGTH_SHORT).show();
                }else {
                    if (str1.equals(str2)) {
                        try {
                            String password = MD5Util.md5Password(str1);
                            json = new JSONObject();
                            json.put("phone", phone);
                            json.put("password", password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // getActivity may return null by the time a callback runs, so each
                        // callback checks it and returns before any UI work.
                        OkHttpUtil.getInstance().doPost("https://app.service.example/Staff_management_app/Home/Register/registerByPhone", json, new OkHttpUtil.OkCallback() {
                            @Override
                            public void onFailure(final Exception e) {
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, activity.getString(R.string.register_fail) + activity.getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
                                        Log.e(TAG, "注册失败 " + e);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(final String result) {
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Expects an integer "success"; on 1 it also expects
                                            // "acdInfo" holding a JSON object as a string, with an
                                            // "account" field. Any missing key or bad JSON lands
                                            // in the catch with the generic failure toast.
                                            JSONObject success = new JSONObject(result);
                                            if (success.getInt("success") == 1){
                                                JSONObject info = new JSONObject(success.getString("acdInfo"));
                                                Log.d(TAG, "注册成功 " + info.toString());
                                                Toast.makeText(getContext(), getString(R.string.register_success), Toast.LENGTH_LONG).show();

                                                //设置registerActivity为null
                                                registerActivity = null;
                                                //传数据回登录页面
                                                Intent i = new Intent();
                                                i.putExtra("account", info.getString("account"));
                                                // The screen that started RegisterActivity receives
                                                // the new account in the "account" extra with
                                                // RESULT_OK; setResult has to come before
                                                // onBackPressed finishes the activity.
                                                Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK, i);
                                                //返回按钮回到登录页面
                                                getActivity().onBackPressed();
                                                //清空sp信息
                                                sp.edit().clear().apply();
                                            }else {
                                                // Failure replies are expected to carry "reason";
                                                // without it the catch shows the generic message
                                                // instead.
                                                String reason = success.getString("reason");
                                                Toast.makeText(getContext(), getString(R.string.register_fail) + reason, Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getContext(), getString(R.string.register_fail) + getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        });
                    }else {
                        Toast.makeText(getContext(), getString(R.string.portrait_password_warnNew), Toast.LENGTH_SHORT).show();
                    }
                }
            }else if (step2 == 10){
                Toast.makeText(getContext(), getString(R.string.register_tab3_warning), Toast.LENGTH_SHORT).show();
                // registerActivity is null after a success or if setParent was never called; then
                // only the toast appears.
                if (registerActivity != null){
                    registerActivity.translateToPage(1);
                }
            }
        }else if (step1 == 10){
            Toast.makeText(getContext(), getString(R.string.register_tab2_warning), Toast.LENGTH_SHORT).show();
            if (registerActivity != null){
                registerActivity.translateToPage(0);
            }
        }
    }
}
