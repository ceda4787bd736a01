/*
 * First screen of password recovery: it takes a phone number, asks for a verification code to be
 * sent to it, and then checks the code the user typed. Both buttons share one click listener that
 * branches on the view id. Sending starts a one-minute countdown on the send button and calls
 * CaptchaUtil.GetCaptcha with the phone and a second entry "1". Submitting calls
 * CaptchaUtil.VerifyCaptcha, and when its callback reports 1 it opens NewPasswordActivity with the
 * phone as the "phone" extra. Empty fields produce a toast instead of any request.
 */
package com.TalnoVex.FiiRichHumanLogistics.login.forgetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.CaptchaUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.CountDownUtil;

import java.util.ArrayList;

public class ForgetPasswordActivity extends AppCompatActivity {
    private static final String TAG = "[FMP]" + ForgetPasswordActivity.class.getSimpleName();

    /**
     * Bound in onCreate; the listener reads their text at each click rather than keeping a copy.
     */
    private EditText phone, code;
    /**
     * Kept as a field because CountDownUtil is handed this button to run its countdown on.
     */
    private Button send;

    /**
     * Listener初始化
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.forgetpassword_sendcode:
                    String s = phone.getText().toString();
                    // Only an exactly empty string is rejected; spaces or a malformed number still
                    // start the countdown and the request.
                    if (!s.equals("")){
                        CountDownUtil util = new CountDownUtil(ForgetPasswordActivity.this, send);
                        // 1000 * 60 = 60000 ms, so the countdown is asked to run for one minute.
                        util.setCountDownMillis(1000 * 60).start();
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(phone.getText().toString());
                        // The second list entry is the literal "1", sent after the phone;
                        // RegisterFragmentOne passes a list holding only the phone.
                        arrayList.add("1");
                        CaptchaUtil captchaUtil = new CaptchaUtil(ForgetPasswordActivity.this);
                        captchaUtil.GetCaptcha(arrayList);
                    }else {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.portrait_phone_warnEmpty), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.forgetpassword_submit:
                    // The phone is checked before the code, so with both fields empty the user
                    // sees the phone warning first.
                    if (!phone.getText().toString().equals("")){
                        if (!code.getText().toString().equals("")){
                            CaptchaUtil captchaUtil = new CaptchaUtil(ForgetPasswordActivity.this);
                            captchaUtil.VerifyCaptcha(code.getText().toString(), phone.getText().toString());
                            captchaUtil.setCaptchaCallback(new CaptchaUtil.CaptchaCallback() {
                                @Override
                                public void MyClick(int s) {
                                    // Only result 1 moves on; any other value leaves the user on
                                    // this screen with no message from this code.
                                    if (s == 1){
                                        Intent intent = new Intent(ForgetPasswordActivity.this, NewPasswordActivity.class);
                                        // The phone is read from the field again when the callback
                                        // fires, so it is the field's text at that moment;
                                        // NewPasswordActivity reads it back under the same "phone"
                                        // key.
                                        intent.putExtra("phone", phone.getText().toString());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                    }
                                }
                            });
                        }else {
                            Toast.makeText(ForgetPasswordActivity.this, getString(R.string.portrait_phone_warnEmpty2), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.portrait_phone_warnEmpty), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.activity_forgetpassword);
        //设置ToolBar
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        //设置ActionBar，比Toolbar多一些功能
        ActionBar actionBar = getSupportActionBar();
        //针对ActionBar做出的保护性编程
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //初始化
        phone = findViewById(R.id.forgetpassword_phone);
        code = findViewById(R.id.forgetpassword_code);
        send = findViewById(R.id.forgetpassword_sendcode);
        Button submit = findViewById(R.id.forgetpassword_submit);
        send.setOnClickListener(listener);
        submit.setOnClickListener(listener);
    }

    /**
     * ActionBar按钮点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the system back button; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
