/*
 * Second password-change screen: it checks the old password and the new password typed twice,
 * MD5-hashes both, and hands them to the presenter created in onCreate. The presenter posts them
 * to the server and, on success, calls back getPasswordUpdated. That method returns to
 * FMPortraitActivity and clears the password screens above it. The presenter holds this activity
 * as both context and view, and the two call each other for the whole exchange.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePwd.updatePwd2;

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
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.MD5Util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 修改密码的修改--密码
 **/
public class MPUpdatePwd2Activity extends MainApplication implements MPUpdatePwd2Activity_Contract.View {
    private static final String TAG = "[FMP]"+MPUpdatePwd2Activity.class.getSimpleName();
    private MPUpdatePwd2Activity_Contract.Presenter mPresenter;

    private EditText newP, newP2;
    private EditText oldP;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_portrait_updatepwd2);
        // The presenter's constructor takes this activity as both Context and view; setPresenter
        // then stores it in mPresenter, which the submit listener checks before use.
        setPresenter(new MPUpdatePwd2Activity_Presenter(this, this));
        //设置Toolbar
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
        oldP = findViewById(R.id.portrait_updatepwd_old);
        newP = findViewById(R.id.portrait_updatepwd_new);
        newP2 = findViewById(R.id.portrait_updatepwd_new2);
        //提交按钮
        Button submit = findViewById(R.id.portrait_updatepwd_submit);
        submit.setText(R.string.submit);
        submit.setOnClickListener(listener);
    }

    /**添加返回按钮功能**/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
            // Checks run in a fixed order and only the first failure is reported: all three fields
            // filled, the two new entries equal, the new one different from the old, then the new
            // length. Example: old "abc123" and new "abc123" twice gives the warnOld toast even
            // though the length is valid.
            if (!newP2.getText().toString().isEmpty() && !newP.getText().toString().isEmpty()
                    && !oldP.getText().toString().isEmpty()) {
                //判断两次密码是否一致
                if (newP2.getText().toString().equals(newP.getText().toString())) {
                    //判断原始密码是否与新密码一致
                    if (!newP.getText().toString().equals(oldP.getText().toString())) {
                        //密码长度在6-16位之间
                        if (newP.getText().toString().length() >= 6
                                && newP.getText().toString().length() <= 16) {
                            //传入修改密码
                            Map<String, String> map = new LinkedHashMap<>();
                            // Only the output of MD5Util.md5Password leaves this screen, never the
                            // typed text; the presenter looks the values up by these two keys, so
                            // the key names must match the ones it reads.
                            map.put("oldPassword", MD5Util.md5Password(oldP.getText().toString()));
                            map.put("newPassword", MD5Util.md5Password(newP.getText().toString()));
                            //传递数据
                            if (mPresenter != null) {
                                mPresenter.setStaffPassword(map);
                            }
                        } else {
                            Toast.makeText(MPUpdatePwd2Activity.this, getString(R.string.portrait_password_newHint), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MPUpdatePwd2Activity.this, getString(R.string.portrait_password_warnOld), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MPUpdatePwd2Activity.this, getString(R.string.portrait_password_warnNew), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MPUpdatePwd2Activity.this, getString(R.string.portrait_password_warnEmpty), Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public void setPresenter(MPUpdatePwd2Activity_Contract.Presenter mPresenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = mPresenter;
    }

    /**
     * Called by the presenter on the main thread after the server answers with success equal to 1.
     */
    @Override
    public void getPasswordUpdated() {
        Log.d(TAG, "-----------getPasswordUpdated()-----------");
        Intent i = new Intent(this, FMPortraitActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing FMPortraitActivity, so
        // both password screens leave the back stack instead of staying under a new instance.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }
}
