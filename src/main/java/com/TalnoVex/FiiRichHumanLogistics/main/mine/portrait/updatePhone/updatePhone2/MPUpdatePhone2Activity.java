/*
 * Runs the second step: the user enters a new phone number, requests a verification code for it,
 * then submits the number and code together. The send button checks the number, starts a 60-second
 * CountDownUtil on itself and asks CaptchaUtil for a code. The submit button forwards the number
 * and code to MPUpdatePhone2Activity_Presenter. The "title" and "phoneNumber" extras come from
 * MPUpdatePhoneActivity, which sets them only when an old number exists. On success the presenter
 * calls getPhoneUpdated, which returns to FMPortraitActivity.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone.updatePhone2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.FMPortraitActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.CaptchaUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.CountDownUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;

/**
 * 个人中心——个人信息——修改手机号/新增手机号
 */
public class MPUpdatePhone2Activity extends MainApplication implements MPUpdatePhone2Activity_Contract.View {

    private static final String TAG = "[FMP]" + MPUpdatePhone2Activity.class.getSimpleName();

    private MPUpdatePhone2Activity_Contract.Presenter mPresenter;

    private EditText phone;
    private EditText code;
    /**
     * Kept as a field because this button is handed to CountDownUtil whenever a code is requested.
     */
    private Button send;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_mine_portrait_updatephone2);

        setPresenter(new MPUpdatePhone2Activity_Presenter(this, this));

        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        TextView titleText = (TextView) findViewById(R.id.activity_title);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            titleText.setText(getString(R.string.portrait_update_title) + getIntent().getStringExtra("title"));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        phone = (EditText) findViewById(R.id.portrait_updatephone_phone);
        code = (EditText) findViewById(R.id.portrait_updatephone_code);
        send = (Button) findViewById(R.id.portrait_updatephone_sendcode);
        Button strike = (Button) findViewById(R.id.portrait_updatephone_submit);

        // 监听
        send.setOnClickListener(listener);
        // Both buttons share one listener, which tells them apart by view id.
        strike.setOnClickListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // 调用返回事件
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {

                /*
                    发送验证码
                    1、电话为空不能发送；
                    2、新号码与旧号码相同不能发送；
                    3、验证码发送时间：一分钟
                 */
                case R.id.portrait_updatephone_sendcode:

                    // 必填项不为空
                    if (phone.getText().toString().isEmpty()) {
                        Toast.makeText(MPUpdatePhone2Activity.this, getString(R.string.portrait_phone_warnEmpty), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Blocks a code request for the number already on record. When no old number
                    // was passed the extra is null and equals returns false, so any non-empty
                    // number passes.
                    if (phone.getText().toString().equals(getIntent().getStringExtra("phoneNumber"))) {
                        Toast.makeText(MPUpdatePhone2Activity.this, getString(R.string.portrait_phone_warnEmpty4), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // 更改按钮
                    new CountDownUtil(MPUpdatePhone2Activity.this, send)
                            .setCountDownMillis(60 * 1000)
                            .start();

                    // 获取验证码
                    ArrayList<String> arrayList = new ArrayList<String>();
                    // GetCaptcha receives the values in this order: the number typed, the stored
                    // token, then the device id.
                    arrayList.add(phone.getText().toString());
                    arrayList.add(PreferencesUtil.getToken(MPUpdatePhone2Activity.this));
                    arrayList.add(PreferencesUtil.getDeviceId(MPUpdatePhone2Activity.this));

                    new CaptchaUtil(MPUpdatePhone2Activity.this).GetCaptcha(arrayList);

                    break;

                /*
                    1、验证码不为空；
                    2、提交新手机号和验证码
                */
                case R.id.portrait_updatephone_submit:
                    if (code.getText().toString().isEmpty()) {
                        Toast.makeText(MPUpdatePhone2Activity.this, getString(R.string.portrait_phone_warnEmpty2), Toast.LENGTH_SHORT).show();
                    } else {
                        if (null != mPresenter) {
                            // Only the code is checked for emptiness here. The number is read from
                            // the field as it stands when submit is pressed and sent along with
                            // the code.
                            mPresenter.setStaffPhone(phone.getText().toString(), code.getText().toString());
                        }
                    }
                    break;

                default:

                    break;
            }

        }
    };

    @Override
    public void setPresenter(MPUpdatePhone2Activity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void getPhoneUpdated() {
        Log.d(TAG, "-----------getPhoneUpdated()-----------");
        // 目标：清空栈顶之上的所有activity
        Intent i = new Intent(MPUpdatePhone2Activity.this, FMPortraitActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

}
