package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updateInfo.MPUpdateInfoActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone.MPUpdatePhoneActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePwd.MPUpdatePwdActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.BitmapUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.CaptchaUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 个人中心——个人信息: the staff's information from the server. The portrait is replaced by a photo
 * or a picture from the album; the gender is chosen here; the name and e-mail open
 * MPUpdateInfoActivity, the phone MPUpdatePhoneActivity, and the password sends a captcha to the
 * staff's phone, then opens MPUpdatePwdActivity.
 */
public class FMPortraitActivity extends MainApplication implements FMPortraitActivity_Contract.View {
    private static final String TAG = "[FMP]" + FMPortraitActivity.class.getSimpleName();

    private static final int REQUEST_ALBUM = 3;
    private static final int REQUEST_CAMERA = 4;
    private static final int REQUEST_NAME = 5;
    private static final int REQUEST_EMAIL = 6;
    private static final int REQUEST_CAMERA_PERMISSION = 101;

    private FMPortraitActivity_Contract.Presenter mPresenter;

    private ImageViewForRoundByXfermode portrait;
    private TextView name, staffId, sex, phone, email, buName;
    /** Where the camera app writes the photo (request REQUEST_CAMERA reads it back). */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.fragment_mine_portrait);
        setPresenter(new FMPortraitActivity_Presenter(this, this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        portrait = (ImageViewForRoundByXfermode) findViewById(R.id.portrait_picture);
        name = (TextView) findViewById(R.id.portrait_name);
        staffId = (TextView) findViewById(R.id.portrait_staffId);
        sex = (TextView) findViewById(R.id.portrait_sex);
        phone = (TextView) findViewById(R.id.portrait_phone);
        email = (TextView) findViewById(R.id.portrait_email);
        buName = (TextView) findViewById(R.id.portrait_bu);
        TextView password = (TextView) findViewById(R.id.portrait_password);

        portrait.setOnClickListener(listener);
        name.setOnClickListener(listener);
        sex.setOnClickListener(listener);
        phone.setOnClickListener(listener);
        email.setOnClickListener(listener);
        password.setOnClickListener(listener);

        showPortrait();

        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(FMPortraitActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void getStaffInfoList(JSONObject object) {
        Log.d(TAG, "-----------getStaffInfoList()-----------");
        try {
            JSONObject staffInfo = object.getJSONObject("staffInfo");
            name.setText(text(staffInfo, "name"));
            staffId.setText(text(staffInfo, "staffId"));
            phone.setText(text(staffInfo, "phone"));
            email.setText(text(staffInfo, "email"));
            buName.setText(text(staffInfo, "BUName"));
            // 1 male, 2 female; anything else is left blank.
            String gender = text(staffInfo, "gender");
            sex.setText(gender.equals("1") ? getString(R.string.portrait_sex_male)
                    : gender.equals("2") ? getString(R.string.portrait_sex_female) : "");
            loadPortrait(text(staffInfo, "staffPicPath"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setStaffPicSuccess() {
        Log.d(TAG, "-----------setStaffPicSuccess()-----------");
        showPortrait();
    }

    /** The portrait stored in loginInfo (the presenter writes the new one there). */
    private void showPortrait() {
        loadPortrait(PreferencesUtil.getStaffPicPath(this));
    }

    private void loadPortrait(String path) {
        if (!path.isEmpty() && !path.equals("null")) {
            Picasso.with(this).load(path).placeholder(R.drawable.mine_portrait).error(R.drawable.mine_portrait).into(portrait);
        } else {
            Picasso.with(this).load(R.drawable.mine_portrait).into(portrait);
        }
    }

    /** A field of the staff's information; "" for a missing or null one. */
    private static String text(JSONObject object, String key) {
        if (object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.portrait_picture:
                    new AlertDialog.Builder(FMPortraitActivity.this)
                            .setItems(new CharSequence[]{getString(R.string.portrait_portrait_camera),
                                    getString(R.string.portrait_portrait_picture)}, pictureListener)
                            .show();
                    break;
                case R.id.portrait_name:
                    updateInfo(getString(R.string.portrait_name), name, "name", REQUEST_NAME);
                    break;
                case R.id.portrait_email:
                    updateInfo(getString(R.string.portrait_email), email, "email", REQUEST_EMAIL);
                    break;
                case R.id.portrait_sex:
                    new AlertDialog.Builder(FMPortraitActivity.this)
                            .setItems(new CharSequence[]{getString(R.string.portrait_sex_male),
                                    getString(R.string.portrait_sex_female)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Map<String, String> map = new LinkedHashMap<>();
                                    map.put("field", "gender");
                                    map.put("value", String.valueOf(which + 1));
                                    if (mPresenter != null) {
                                        mPresenter.setStaffInfo(map);
                                    }
                                    sex.setText(which == 0 ? R.string.portrait_sex_male : R.string.portrait_sex_female);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
                case R.id.portrait_phone:
                    Intent intent = new Intent(FMPortraitActivity.this, MPUpdatePhoneActivity.class);
                    intent.putExtra("title", getString(R.string.register_tab1));
                    intent.putExtra("phoneNumber", phone.getText().toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                case R.id.portrait_password:
                    updatePassword();
                    break;
                default:
                    break;
            }
        }
    };

    /** Opens the edit page of one field: [title, current value, field id]. */
    private void updateInfo(String title, TextView value, String field, int requestCode) {
        ArrayList<String> fieldInfo = new ArrayList<>(Arrays.asList(title, value.getText().toString(), field));
        Intent intent = new Intent(this, MPUpdateInfoActivity.class);
        intent.putStringArrayListExtra("fieldInfo", fieldInfo);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    /** A new password needs the captcha sent to the staff's own phone ("1"). */
    private void updatePassword() {
        final String number = phone.getText().toString();
        if (number.isEmpty()) {
            Toast.makeText(this, getString(R.string.portrait_phone_warnEmpty), Toast.LENGTH_SHORT).show();
            return;
        }
        CaptchaUtil captchaUtil = new CaptchaUtil(this);
        captchaUtil.GetCaptcha(new ArrayList<>(Arrays.asList(number, "1")));
        captchaUtil.setCaptchaCallback(new CaptchaUtil.CaptchaCallback() {
            @Override
            public void MyClick(int res) {
                if (res == 1) {
                    Intent intent = new Intent(FMPortraitActivity.this, MPUpdatePwdActivity.class);
                    intent.putExtra("phone", number);
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
            }
        });
    }

    private DialogInterface.OnClickListener pictureListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else {
                    takePhoto();
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_ALBUM);
            }
            dialog.dismiss();
        }
    };

    private void takePhoto() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) == null) {
            return;
        }
        try {
            File photoFile = BitmapUtil.createImageFile(this);
            mCurrentPhotoPath = photoFile.getAbsolutePath();
            Uri photoURI = FileProvider.getUriForFile(this, "com.TalnoVex.FiiRichHumanLogistics.fileprovider", photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } catch (IOException e) {
            Log.e(TAG, "createImageFile " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        File file = null;
        switch (requestCode) {
            case REQUEST_ALBUM:
                file = BitmapUtil.getPictureByPhoto(this, data);
                break;
            case REQUEST_CAMERA:
                file = BitmapUtil.getPictureByCamera(this, mCurrentPhotoPath);
                break;
            case REQUEST_NAME:
                if (data != null) {
                    name.setText(data.getStringExtra("result"));
                }
                break;
            case REQUEST_EMAIL:
                if (data != null) {
                    email.setText(data.getStringExtra("result"));
                }
                break;
            default:
                break;
        }
        if (file != null && mPresenter != null) {
            mPresenter.setStaffPic(file, file.getName());
        }
    }
}
