/*
 * Runs the first step of changing the staff phone number: the user types their password, and the
 * server checks it before the new-number screen opens. onCreate builds an
 * MPUpdatePhoneActivity_Presenter bound to this activity. The submit button's listener passes the
 * password through MD5Util.md5Password and hands the result to that presenter. The presenter calls
 * setStaffPhone back only when the server accepts the password. That method then opens
 * MPUpdatePhone2Activity, passing on the title and old number from this activity's own intent
 * extras.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone.updatePhone2.MPUpdatePhone2Activity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.MD5Util;

/**
 * 个人中心——个人信息——修改手机号(输入个人密码)
 */
public class MPUpdatePhoneActivity extends MainApplication implements MPUpdatePhoneActivity_Contract.View {

    private static final String TAG = "[FMP]" + MPUpdatePhoneActivity.class.getSimpleName();

    private MPUpdatePhoneActivity_Contract.Presenter mPresenter;

    private EditText content;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_mine_portrait_updatepwdphone);

        // The presenter is created before the submit button is wired below, and the listener still
        // checks it for null before using it.
        setPresenter(new MPUpdatePhoneActivity_Presenter(this, this));

        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        TextView titleText = (TextView) findViewById(R.id.activity_title);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            // The title is the shared resource prefix followed by the caller's "title" extra, and
            // it is set only when a support action bar exists. Clearing the bar's own title leaves
            // this TextView as the only visible title.
            titleText.setText(getString(R.string.portrait_update_title) + getIntent().getStringExtra("title"));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        content = (EditText) findViewById(R.id.portrait_updatepwd_content);

        // 设置密码隐藏显示/
        content.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // 设置Hint
        content.setHint(R.string.portrait_phone_pwdHint);

        Button strike = (Button) findViewById(R.id.portrait_updatepwd_submit);
        strike.setText(R.string.YES);

        // 监听
        strike.setOnClickListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the system back key.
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
            /*
                1、必填项不为空，密码不为空
            */
            if (content.getText().toString().isEmpty()) {
                Toast.makeText(MPUpdatePhoneActivity.this, getString(R.string.prompt_password), Toast.LENGTH_SHORT).show();
            } else {
                if (null != mPresenter) {
                    // The server receives only the value returned by MD5Util.md5Password, not the
                    // raw text. An empty field never reaches this point, because it stops above
                    // with a toast.
                    mPresenter.setStaffPassword(MD5Util.md5Password(content.getText().toString()));
                }
            }
        }
    };

    @Override
    public void setPresenter(MPUpdatePhoneActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /*
        修改逻辑：
        1、如果该用户目前有手机号，将所有信息传下去【改手机号】；
        2、如果该用户没有手机号【添加手机号】
     */
    @Override
    public void setStaffPhone() {
        Log.d(TAG, "-----------setStaffPhone()-----------");
        Intent i = new Intent(MPUpdatePhoneActivity.this, MPUpdatePhone2Activity.class);
        // When the old number is empty, no extras are copied. On the next screen getStringExtra
        // then returns null for both keys, and its same-number check, String.equals(null), never
        // matches.
        if (!getIntent().getStringExtra("phoneNumber").isEmpty()) {
            Log.d(TAG, "旧手机号：" + getIntent().getStringExtra("phoneNumber"));
            i.putExtra("title", getIntent().getStringExtra("title"));
            i.putExtra("phoneNumber", getIntent().getStringExtra("phoneNumber"));
        }
        startActivity(i);

        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

}
