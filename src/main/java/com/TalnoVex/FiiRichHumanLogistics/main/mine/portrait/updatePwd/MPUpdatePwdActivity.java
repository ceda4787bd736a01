/*
 * First of two password-change screens: the user types a code into the reused phone-update layout,
 * and on submit that code goes to CaptchaUtil together with the "phone" intent extra. CaptchaUtil
 * reports back through a callback, and only a result of 1 opens MPUpdatePwd2Activity, where the
 * password itself is changed. The content field is set in onCreate and read by the click listener,
 * so clicks depend on onCreate having run first.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePwd;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePwd.updatePwd2.MPUpdatePwd2Activity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.CaptchaUtil;

/**
 * 布局复用updatePwdPhone
 * 修改密码的修改--密码
 **/
public class MPUpdatePwdActivity extends MainApplication {
    private static final String TAG = "[FMP]"+MPUpdatePwdActivity.class.getSimpleName();
    /**
     * Set in onCreate and read on each submit click; the listener has no other source for the
     * entered code.
     */
    private EditText content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_portrait_updatepwdphone);

        /**Toolbar注册**/
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        /**Toolbar Title**/
        TextView toolbarTitle = findViewById(R.id.activity_title);
        /**顶部导航栏状态**/
        ActionBar actionBar = getSupportActionBar();
        //判断actionBar不为空
        if (actionBar != null) {
            //actionBar标题
            toolbarTitle.setText(getString(R.string.portrait_password));
            // 隐藏原有Title
            actionBar.setTitle("");
            // 添加返回按钮
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //获取内容依据
        content = findViewById(R.id.portrait_updatepwd_content);
        // The hint and the empty-input toast in the listener use the same string, so changing that
        // one resource changes both.
        content.setHint(R.string.portrait_phone_warnEmpty2);
        //提交按钮
        Button submit =  findViewById(R.id.portrait_updatepwd_submit);
        submit.setText(R.string.submit);
        // listener is an instance field initialiser, so it already exists when onCreate runs and
        // is not null here.
        submit.setOnClickListener(listener);
    }
    /**添加返回按钮功能**/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the up arrow enabled above; sending it to onBackPressed returns
        // to the previous screen instead of starting a new one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**提交按钮逻辑**/
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //内容是否为空,空不让提交
            if (content.getText().toString().equals("")) {
                // Only an exactly empty string is blocked; input made of spaces still goes on to
                // verification.
                Toast.makeText(MPUpdatePwdActivity.this, getString(R.string.portrait_phone_warnEmpty2), Toast.LENGTH_SHORT).show();
            } else {
                //验证码验证
                CaptchaUtil captchaUtil = new CaptchaUtil(MPUpdatePwdActivity.this);
                // getStringExtra returns null when the caller put no "phone" extra, and that null
                // is what CaptchaUtil then receives.
                captchaUtil.VerifyCaptcha(content.getText().toString(),getIntent().getStringExtra("phone"));
                //验证码验证成功
                captchaUtil.setCaptchaCallback(new CaptchaUtil.CaptchaCallback() {
                    @Override
                    public void MyClick(int res) {
                        // Any result other than 1 does nothing here; the next screen is started
                        // without extras.
                        if(res==1){
                            startActivity(new Intent(MPUpdatePwdActivity.this, MPUpdatePwd2Activity.class));
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });
            }
        }
    };

}
