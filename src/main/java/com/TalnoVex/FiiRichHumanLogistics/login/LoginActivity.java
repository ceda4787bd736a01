/*
 * Login screen that either skips straight past the form when a saved login response exists, or
 * shows the form and hands the typed credentials to the presenter. onCreate records today's date
 * in the shared "FiiRichHumanInfo" preferences and prefills the last account. It then posts one
 * message to a main-thread handler: GO_HOME when "loginInfo" is non-empty, otherwise GO_LOGIN.
 * GO_HOME parses the stored login JSON, copies the role into preferences and routes to the main
 * screen, or to the signature page when opened from a signature/visitor link. GO_LOGIN asks for
 * missing runtime permissions before starting location and version checks. The presenter writes
 * "loginInfo" after a fresh login and later finishes this activity from its setup request.
 */
package com.TalnoVex.FiiRichHumanLogistics.login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.login.forgetpassword.ForgetPasswordActivity;
import com.TalnoVex.FiiRichHumanLogistics.login.register.RegisterActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.LocationUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.VersionUtil;
import com.baidu.location.LocationClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MainApplication implements LoginActivity_Contract.View {

    /**
     * Message codes for mainHandler: GO_HOME routes a user with a stored login onward, GO_LOGIN
     * keeps the form and prepares permissions, location and the version check.
     */
    private static final int GO_HOME = 0x00;
    private static final int GO_LOGIN = 0x01;

    private static final String TAG = "[FMP]"+LoginActivity.class.getSimpleName();

    /**
     * Same "FiiRichHumanInfo" file the presenter opens, so the loginInfo, role and deviceInfo it
     * writes are read back here.
     */
    private SharedPreferences sp;

    // 定位功能
    public LocationClient mLocationClient;

    /**
     * Prefilled from the saved username and overwritten by the account returned from the register
     * or forgot-password screens.
     */
    private EditText account_edit;
    private EditText password_edit;
    /**
     * Assigned through setPresenter in onCreate, before any click can reach the listener that
     * calls it.
     */
    private LoginActivity_Contract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // 定位功能
        mLocationClient = new LocationClient(getApplicationContext());

        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_login);
        // The activity is passed as both the Context and the view, so the presenter can show
        // dialogs, read strings and finish this screen.
        setPresenter(new LoginActivity_Presenter(this, this));

        account_edit = findViewById(R.id.login_account);
        password_edit = findViewById(R.id.login_password);
        Button login_button = findViewById(R.id.login_button);
        TextView login_question = findViewById(R.id.login_question);
        TextView login_register = findViewById(R.id.login_register);

        // setFlags replaces the paint's whole flag set with just the underline flag, drawing the
        // two text links underlined.
        login_question.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        login_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        login_button.setOnClickListener(listener);
        login_question.setOnClickListener(listener);
        login_register.setOnClickListener(listener);

        // Runs on every creation of this screen, so dateInfo always holds the day the login screen
        // was last opened, formatted as yyyy-MM-dd.
        sp = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        sp.edit().putString("dateInfo", simpleDateFormat.format(curDate)).apply();

        // 自动填入之前登录账号
        account_edit.setText(PreferencesUtil.getUsername(LoginActivity.this));

        // A Handler built without a Looper binds to the current thread's looper, here the main
        // thread; its messages run after onCreate returns, when views and presenter are already
        // set.
        final Handler mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case GO_HOME:
                        Log.d(TAG, "登录页面下载信息："+sp.getString("loginInfo", ""));
                        Log.d(TAG, "手机信息："+sp.getString("deviceInfo", ""));
                        try {
                            // GO_HOME is only sent when loginInfo is non-empty; any malformed or
                            // incomplete JSON lands in the catch below and the form stays on
                            // screen.
                            final JSONObject jsonObject = new JSONObject(sp.getString("loginInfo", ""));
                            // A JSON null comes back from getString as the text "null", so this
                            // skips the copy when no role was given; the same role is written
                            // under both roleLevel and role.
                            if (!jsonObject.getJSONObject("staffInfo").getString("role").equals("null")) {
                                sp.edit().putInt("roleLevel", jsonObject.getJSONObject("staffInfo").getInt("role")).apply();
                                sp.edit().putInt("role", jsonObject.getJSONObject("staffInfo").getInt("role")).apply();
                            }
                            // With no staff id ("null" or empty), the user must press YES on a
                            // dialog that cannot be dismissed by tapping outside before moving to
                            // the main screen.
                            if (jsonObject.getJSONObject("staffInfo").getString("staffId").equals("null") || jsonObject.getJSONObject("staffInfo").getString("staffId").equals("")){
                                new AlertDialog.Builder(LoginActivity.this)
                                        .setMessage(R.string.prompt_staffId)
                                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent();
                                                intent.setClass(LoginActivity.this, MainActivity.class);
                                                // Every route from this stored-login path sends
                                                // loginStatus 0; the presenter's fresh login sends
                                                // 1.
                                                intent.putExtra("loginStatus", 0);
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .show().setCanceledOnTouchOutside(false);
                            } else {
                                if(getIntent() != null){
                                    Uri uri = getIntent().getData();
                                    Log.d(TAG,"===========getIntent：========"+uri);
                                    if (uri != null) {
                                        Log.e(TAG, "getAuthority---" + uri.getAuthority());
                                        Log.e(TAG, "getHost-------" + uri.getHost());       //host名称
                                        Log.e(TAG, "getScheme-------" + uri.getScheme());
                                        Log.e(TAG, "getPath-------" + uri.getPath());
                                        // Only a link whose authority is "signature" and whose
                                        // path is "/visitor" opens the signature page.
                                        if (uri.getAuthority().equals("signature") && uri.getPath().equals("/visitor")) {
                                            Intent intent1 =new Intent(LoginActivity.this,FMSignatureActivity.class);
                                            intent1.putExtra("id", 0);
                                            intent1.putExtra("pageId", 1);
                                            Intent intent2 = new Intent(LoginActivity.this, MainActivity.class);
                                            intent2.putExtra("id", 1);
                                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // startActivities places the last intent on top, so
                                            // the signature page shows with the main screen (id 1,
                                            // cleared to top) beneath it for Back.
                                            Intent[] intents={intent2, intent1};
                                            startActivities(intents);
                                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                            finish();
                                        }
                                    } else {
                                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                        intent.putExtra("loginStatus", 0);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    intent.putExtra("loginStatus", 0);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                        } catch (JSONException e) {
                            // Parse failures are only printed; no navigation happens and the login
                            // form remains.
                            e.printStackTrace();
                        }
                        break;

                    case GO_LOGIN:
                        List<String> permissionList = new ArrayList<>();
                        // Runtime checks apply only above API 22; on older systems the list stays
                        // empty and location and version checks start at once.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
                            }
                            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                permissionList.add(Manifest.permission.READ_PHONE_STATE);
                            }
                            // The install-packages permission is requested only together with
                            // storage, when storage is not yet granted.
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                permissionList.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
                            }
                        }
                        // Request code 1 is matched in onRequestPermissionsResult, which decides
                        // from the grants whether to start location and the version check.
                        if (!permissionList.isEmpty() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            String[] permissionArray = permissionList.toArray(new String[permissionList.size()]);
                            requestPermissions(permissionArray, 1);
                        } else {
                            // Nothing is missing, so location and the version check start
                            // directly, without waiting for a permission result.
                            new LocationUtil(mLocationClient,LoginActivity.this).requestLocation();
                            new VersionUtil(LoginActivity.this).GetVersion();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
        // A non-empty stored login response means a previous login succeeded, so the form is
        // skipped.
        if (!TextUtils.isEmpty(sp.getString("loginInfo", ""))) {
            mainHandler.sendEmptyMessageDelayed(GO_HOME, 0);
        } else {
            // An uptime of 0 is already in the past, so GO_LOGIN is delivered as soon as the main
            // looper is free, like the zero-delay GO_HOME above.
            mainHandler.sendEmptyMessageAtTime(GO_LOGIN, 0);
        }
    }

    // 定位功能
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client that LocationUtil may have started, after the base class's
        // teardown.
        mLocationClient.stop();
    }


    /**
     * One listener shared by the three clickable views, dispatching on the clicked view's id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_button:
                    // Raw field text is passed as-is; the presenter rejects empty values itself
                    // with a toast.
                    mPresenter.login(account_edit.getText().toString(), password_edit.getText().toString());
                    break;

                case R.id.login_question:
                    Intent intent_question = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                    // Both the forgot-password and register screens use request code 0, so
                    // onActivityResult handles their results the same way.
                    startActivityForResult(intent_question, 0);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;

                case R.id.login_register:
                    Intent intent_register = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivityForResult(intent_register, 0);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK from either screen is expected to carry an "account" extra,
                    // which replaces the account field so the user only types the password.
                    String myAccount = data.getStringExtra("account");
                    account_edit.setText(myAccount);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // 只申请了缺少的权限，结果的下标不固定，故按权限名读取授权结果
                boolean storageGranted = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                // Location waits for all three permissions, but the version check needs only
                // storage; for example, denying phone state while granting location and storage
                // runs the version check but skips location.
                boolean hasAllGranted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && storageGranted;
                if (hasAllGranted) {
                    new LocationUtil(mLocationClient, LoginActivity.this).requestLocation();
                }
                if (storageGranted) {
                    new VersionUtil(LoginActivity.this).GetVersion();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void setPresenter(LoginActivity_Contract.Presenter mPresenter) {
        // Called once from onCreate with the new presenter.
        this.mPresenter = mPresenter;
    }

}
