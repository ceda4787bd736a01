/*
 * Second screen of password recovery: it lets the user enter a new password twice and posts it for
 * the phone number passed in the "phone" intent extra. NewPassword checks the length (6 to 16
 * characters) and that both entries match, hashes the password with MD5Util, builds a JSON body
 * with phone and password, and sends it through OkHttpUtil.doPost. Both callbacks move to the UI
 * thread before showing toasts. On a reply with success 1 it returns to LoginActivity with
 * FLAG_ACTIVITY_CLEAR_TOP; otherwise it shows the server's reason.
 */
package com.TalnoVex.FiiRichHumanLogistics.login.forgetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.login.LoginActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.MD5Util;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordActivity extends AppCompatActivity {
    private static final String TAG = "[FMP]" + NewPasswordActivity.class.getSimpleName();

    /**
     * Rebuilt on every valid submit, then handed to doPost.
     */
    private JSONObject json;
    private EditText et_password1, et_password2;
    /**
     * Read once in onCreate from the "phone" extra that ForgetPasswordActivity puts.
     */
    private String phone;

    /**
     * Listener初始化
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.newpassword_submit:
                    NewPassword();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.activity_forgetpassword_newpassword);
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
        et_password1 = findViewById(R.id.newpassword_new);
        et_password2 = findViewById(R.id.newpassword_new2);
        android.widget.Button submit = findViewById(R.id.newpassword_submit);
        submit.setOnClickListener(listener);
        Intent i = getIntent();
        phone = i.getStringExtra("phone");
    }

    /**
     * ActionBar按钮点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 重置密码
     * 上传json给新密码到服务器
     */
    private void NewPassword() {
        Log.d(TAG, "-----------NewPassword()-----------");
        String str1 = et_password1.getText().toString();
        String str2 = et_password2.getText().toString();
        // Length is counted in chars: a 5-char or 17-char entry gets the hint toast; 6 through 16
        // go on to the match check.
        if (str1.length() < 6 || str1.length() > 16) {
            Toast.makeText(this, getString(R.string.portrait_password_newHint), Toast.LENGTH_SHORT).show();
        }else if (str1.equals(str2)) {
            try {
                // The JSON carries the value md5Password returns rather than str1 itself.
                String password = MD5Util.md5Password(str1);
                json = new JSONObject();
                json.put("phone", phone);
                json.put("password", password);
                Log.d(TAG, "忘记密码设置新密码上传信息 " + phone);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each callback hands its work to runOnUiThread, so the toasts and startActivity are
            // made from the main thread whichever thread the callback runs on.
            OkHttpUtil.getInstance().doPost("https://app.service.example/Staff_management_app/Home/Register/createPassword", json, new OkHttpUtil.OkCallback() {
                @Override
                public void onFailure(final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(NewPasswordActivity.this, getString(R.string.newpassword_fail) + getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
                            Log.e(TAG, "设置密码失败 " + e);
                        }
                    });
                }

                @Override
                public void onResponse(final String result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Expects a JSON object with an integer "success"; a missing key
                                // or a non-JSON body throws JSONException and falls to the generic
                                // failure toast.
                                JSONObject success = new JSONObject(result);
                                if (success.getInt("success") == 1){
                                    Toast.makeText(NewPasswordActivity.this, getString(R.string.newpassword_set_sucess), Toast.LENGTH_LONG).show();

                                    //跳转到登录界面
                                    Intent intent = new Intent(NewPasswordActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // With CLEAR_TOP, if LoginActivity is already in the back
                                    // stack, the screens above it are closed and it comes to the
                                    // front instead of a second copy.
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                }else {
                                    // Any success value other than 1 is expected to come with a
                                    // "reason" string; without it getString throws and the catch
                                    // shows the generic message.
                                    String reason = success.getString("reason");
                                    Toast.makeText(NewPasswordActivity.this, getString(R.string.newpassword_fail) + reason, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(NewPasswordActivity.this, getString(R.string.newpassword_fail) + getString(R.string.tryagain), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }else{
            // Reached when the length is valid but the two entries differ.
            Toast.makeText(this, getString(R.string.portrait_password_warnNew), Toast.LENGTH_SHORT).show();
        }
    }
}
