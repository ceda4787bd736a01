/*
 * First registration page: it takes a phone number and asks for a code to be sent to it. A click
 * starts a one-minute countdown on the button and calls CaptchaUtil.GetCaptcha with a one-element
 * list holding the phone. When the callback reports 1, it moves the pager to page 1 and records
 * the phone and step1 = 1 in the shared "register" preferences, which RegisterFragmentThree later
 * reads.
 */
package com.TalnoVex.FiiRichHumanLogistics.login.register;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.CaptchaUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.CountDownUtil;

import java.util.ArrayList;
import java.util.Objects;

public class RegisterFragmentOne extends MainFraApplication {
    private static final String TAG = "[FMP]" + RegisterFragmentOne.class.getSimpleName();

    private SharedPreferences sp;
    /**
     * Set by RegisterActivity through setParent; set to null after the first successful callback,
     * so later callbacks neither move pages nor rewrite the preferences.
     */
    private RegisterActivity registerActivity;
    private EditText et_phone;
    private Button btn_getNum;

    public void setParent(RegisterActivity a){
        registerActivity = a;
    }

    /**
     * Listener初始化
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Assigned once, so the callback below can capture it; the stored phone is the one
            // sent, even if the field changes meanwhile.
            String phone;
            switch (v.getId()) {
                case R.id.btn_register_getnum:
                    phone = et_phone.getText().toString();
                    if (phone.equals("")){
                        Toast.makeText(getContext(), getString(R.string.portrait_phone_warnEmpty), Toast.LENGTH_SHORT).show();
                    }else {
                        CountDownUtil countDownUtil = new CountDownUtil(getContext(), btn_getNum);
                        countDownUtil.setCountDownMillis(1000 * 60).start();
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(phone);
                        CaptchaUtil captchaUtil = new CaptchaUtil(getContext());
                        captchaUtil.GetCaptcha(arrayList);
                        captchaUtil.setCaptchaCallback(new CaptchaUtil.CaptchaCallback() {
                            @Override
                            public void MyClick(int s) {
                                // Both checks are needed: after the first success registerActivity
                                // is null, so repeated callbacks are ignored.
                                if (s == 1 && registerActivity != null){
                                    registerActivity.translateToPage(1);

                                    // Two separate edits, each applied; RegisterFragmentThree
                                    // reads "phone" and "step1" from the same file, where a
                                    // missing step1 reads as 10.
                                    sp.edit().putString("phone", phone).apply();
                                    sp.edit().putInt("step1", s).apply();
                                    registerActivity = null;
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //设置布局
        View v_one = inflater.inflate(R.layout.activity_register_one, container, false);
        //初始化
        et_phone = v_one.findViewById(R.id.et_register_phone);
        btn_getNum = v_one.findViewById(R.id.btn_register_getnum);
        btn_getNum.setOnClickListener(listener);
        // Set in onCreateView, so it exists before any click can reach the listener;
        // requireNonNull throws if the fragment is not attached.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("register", Context.MODE_PRIVATE);
        return v_one;
    }
}
