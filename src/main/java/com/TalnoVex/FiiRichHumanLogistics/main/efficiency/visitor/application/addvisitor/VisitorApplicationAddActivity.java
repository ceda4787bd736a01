/*
 * A form screen that adds or edits one visitor and hands the result back to the screen that
 * started it as a map of strings. onCreate parses cached default info. initData turns it into
 * parallel name and id lists for ID types and province abbreviations. initView then either seeds a
 * new visitor (submit mode) or fills the form from a map passed in (confirm mode with delete).
 * Choice dialogs, a photo upload through the presenter and the agree, submit or delete buttons all
 * write into the shared map before the screen closes with a result.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.addvisitor;

import android.Manifest;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.VisitorApplicationActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.BitmapUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorApplicationAddActivity extends MainApplication implements VisitorApplicationAddActivity_Contract.View, View.OnClickListener {

    private static final String TAG = "[FMP]" + VisitorApplicationActivity.class.getSimpleName();

    private EditText name;
    private EditText phone;
    private EditText IDcard;
    private EditText carID;
    private TextView sex;
    private TextView IDtype;
    private TextView carType;
    private ImageView head;
    private VisitorApplicationAddActivity_Contract.Presenter mPresenter;
    /**
     * Path of the file the camera app is asked to write into. It is saved in onSaveInstanceState
     * and restored in onCreate so a capture that outlives the activity can still be read in
     * onActivityResult.
     */
    private String mCurrentPhotoPath;
    /**
     * Parsed default info; stays null when the stored string is empty or not valid JSON, which
     * makes onCreate close the screen.
     */
    private JSONObject object;

    /**
     * Display names shown in the dialogs; entry i here belongs to id i in provincIdList, and the
     * same pairing holds for identificationTypeList and identificationIdList.
     */
    private List<String> provincAbbreviationList = new ArrayList<>();
    private List<String> identificationTypeList = new ArrayList<>();

    private List<String> provincIdList = new ArrayList<>();
    private List<String> identificationIdList = new ArrayList<>();

    /**
     * Holds every visitor field returned to the caller. In edit mode it is replaced by the
     * caller's own map, so keys arrive filled from there.
     */
    private Map<String, String> map = new HashMap<>(); //保存访客信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result delivered after recreation finds its
        // file path.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.fragment_visitor_application_add);
        setPresenter(new VisitorApplicationAddActivity_Presenter(this,this));
        getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);
        // Only a non-empty string is parsed; a parse failure is printed and leaves object null.
        if (!PreferencesUtil.getApplicationDefaultInfo(this).isEmpty()) {
            try {
                object = new JSONObject(PreferencesUtil.getApplicationDefaultInfo(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Without the defaults there are no ID types or provinces to fill the form with, so the
        // screen closes with the fetch-failed message instead.
        if (object == null) {
            Toast.makeText(this, getString(R.string.all_use_getData_fail) + getString(R.string.tryagain), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // initData must run before initView, because initView reads the first entry of the lists
        // it builds.
        initData();
        initView();
    }

    private void initView(){

        initToolbar();
        name = (EditText) findViewById(R.id.visitor_application_add_name);
        phone = (EditText) findViewById(R.id.visitor_application_add_Phone);
        sex = (TextView) findViewById(R.id.visitor_application_add_sex);
        IDcard = (EditText) findViewById(R.id.visitor_application_add_IDcard);
        carID = (EditText) findViewById(R.id.visitor_application_add_carID);
        IDtype = (TextView) findViewById(R.id.visitor_application_add_IDtype);
        carType = (TextView) findViewById(R.id.visitor_application_add_cartype);
        head = (ImageView) findViewById(R.id.visitor_application_add_head);

        TableLayout confirm_table = (TableLayout) findViewById(R.id.visitor_confirm_table);
        LinearLayout delete = (LinearLayout) findViewById(R.id.visitor_application_add_delete);
        Button agree = (Button) findViewById(R.id.visitor_application_add_agree);
        Button submit = (Button) findViewById(R.id.visitor_application_add_submit);

        // AddFlag 30 means a new visitor; any other value, including a missing extra (0), means
        // editing the map passed as "visitor".
        if (getIntent().getIntExtra("AddFlag",0) == 30){
            confirm_table.setVisibility(View.GONE);
            submit.setVisibility(View.VISIBLE);
            sex.setText(getString(R.string.portrait_sex_male));
            // Both lists must hold at least one entry here, since index 0 is read without a check.
            IDtype.setText(identificationTypeList.get(0));
            carType.setText(provincAbbreviationList.get(0));
            // Gender is stored as "1" for female and "2" for male, matching the sex dialog, which
            // stores which + 1 with female listed first.
            map.put("visitorGender","2");
            map.put("provincAbbreviationId", provincIdList.get(0));
            map.put("carType", provincAbbreviationList.get(0));
            map.put("identificationTypeId", identificationIdList.get(0));
        } else {
            confirm_table.setVisibility(View.VISIBLE);
            submit.setVisibility(View.GONE);
            // The caller's map must contain visitorName, visitorPhone, visitorGender,
            // identificationTypeId, provincAbbreviationId, identificationCardNumber,
            // licencePlateNumber and visitorPicPath, because several of them are dereferenced
            // directly below.
            map = (Map<String, String>) getIntent().getSerializableExtra("visitor");
            Log.d(TAG, "-----------initView()-----------" + map);
            name.setText(map.get("visitorName"));
            phone.setText(map.get("visitorPhone"));
            // Only "1" shows female; every other value shows male.
            sex.setText( map.get("visitorGender").equals("1") ? getString(R.string.portrait_sex_female) : getString(R.string.portrait_sex_male));

            if (!map.get("identificationTypeId").isEmpty()) {
                // The display name is found by the id's position in the id list, so the stored id
                // must be one of the ids from the defaults.
                IDtype.setText(identificationTypeList.get(identificationIdList.indexOf(map.get("identificationTypeId"))));
            } else {
                IDtype.setText(identificationTypeList.get(0));
                // An empty id falls back to the first type and writes that id back, so the map
                // agrees with what the form shows.
                map.put("identificationTypeId", identificationIdList.get(0));
            }

            if (!map.get("provincAbbreviationId").isEmpty()) {
                carType.setText(provincAbbreviationList.get(provincIdList.indexOf(map.get("provincAbbreviationId"))));
            } else {
                carType.setText(provincAbbreviationList.get(0));
                // Same fallback for the plate province, also filling carType with the abbreviation
                // text.
                map.put("provincAbbreviationId", provincIdList.get(0));
                map.put("carType", provincAbbreviationList.get(0));
            }


            IDcard.setText(map.get("identificationCardNumber"));
            carID.setText(map.get("licencePlateNumber"));

            // An empty picture path shows the add-photo drawable instead of loading a URI.
            if (!map.get("visitorPicPath").isEmpty()) {
                Picasso.with(this).load(Uri.parse(map.get("visitorPicPath")))
                        .placeholder(R.drawable.visitor_application_addphoto)
                        .error(R.drawable.visitor_application_addphoto).into(head);
            } else {
                Picasso.with(this).load(R.drawable.visitor_application_addphoto).into(head);
            }
        }


        sex.setOnClickListener(this);
        carType.setOnClickListener(this);
        IDtype.setOnClickListener(this);
        head.setOnClickListener(this);
        delete.setOnClickListener(this);
        agree.setOnClickListener(this);
        submit.setOnClickListener(this);

    }


    /**
     * Each array entry is expected to carry "name" and "id"; both are appended in array order,
     * which keeps each name at the same index as its id. A missing key stops filling at that
     * point.
     */
    private void initData(){
        try {
            JSONArray provincAbbreviationStr = object.getJSONArray("provincAbbreviationList");
            JSONArray identificationTypeStr = object.getJSONArray("identificationTypeList");

            if (provincAbbreviationStr.length() > 0) {
                for (int i = 0; i < provincAbbreviationStr.length(); i++) {
                    provincAbbreviationList.add(provincAbbreviationStr.getJSONObject(i).getString("name"));
                    provincIdList.add(provincAbbreviationStr.getJSONObject(i).getString("id"));
                }
            }

            if (identificationTypeStr.length() > 0) {
                for (int i = 0; i < identificationTypeStr.length(); i++) {
                    identificationTypeList.add(identificationTypeStr.getJSONObject(i).getString("name"));
                    identificationIdList.add(identificationTypeStr.getJSONObject(i).getString("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Called by the presenter once an uploaded picture is confirmed; reads the nested
     * visitorPicInfo object.
     */
    @Override
    public void setStaffPicSuccess(JSONObject object) {
        try {
            object = object.getJSONObject("visitorPicInfo");
            if (!object.getString("visitorPicPath").isEmpty()) {
                //加载服务器的图片显示到头像框
                Picasso.with(this).load(object.getString("visitorPicPath")).fit().centerCrop().placeholder(R.drawable.visitor_band_head_bg).error(R.drawable.visitor_band_head_bg).into(head);
            } else {
                //加载默认的头像显示到头像框
                Picasso.with(this).load(R.drawable.visitor_band_head_bg).into(head);
            }

            // Storing the id and path here lets agree and submit keep them instead of writing
            // empty picture keys.
            map.put("visitorPicId", object.getString("visitorPicId"));
            map.put("visitorPicPath", object.getString("visitorPicPath"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(VisitorApplicationAddActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Todo:initToolbar:顶部带返回按钮的toolbar
     * Param: none
     * Return: none
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow only closes the screen, so no result is set unless a button
            // set one first.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // A fresh builder and intent are made per click; the intent is only filled and returned by
        // the agree and submit branches.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Intent intent=new Intent();
        int i = 0;
        switch (v.getId()) {
            default:
                break;
            case R.id.visitor_application_add_head:
                builder.setItems(new CharSequence[]{getString(R.string.portrait_portrait_camera), getString(R.string.portrait_portrait_picture)}, dialogListener).show();
                break;
            case R.id.visitor_application_add_sex://性别
                i = 0;
                if (map.containsKey("visitorGender")) {
                    // Maps the stored gender to the dialog row. For example, "2" preselects row 1
                    // (male), and picking row 0 then stores "1".
                    i = map.get("visitorGender").equals("1") ? 0 : 1;
                }

                final String[] items = {getString(R.string.portrait_sex_female), getString(R.string.portrait_sex_male)};
                builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sex.setText(items[which]);
                        map.put("visitorGender", String.valueOf(which + 1));
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.visitor_application_add_IDtype://证件类型
                i = 0;
                if (map.containsKey("identificationTypeId") && !map.get("identificationTypeId").isEmpty())
                    i = identificationIdList.indexOf(map.get("identificationTypeId"));
                final String[] items2 = identificationTypeList.toArray(new String[identificationTypeList.size()]);
                builder.setSingleChoiceItems(items2, i, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IDtype.setText(items2[which]);
                        map.put("identificationTypeId",identificationIdList.get(which));
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.visitor_application_add_cartype://车牌号
                i = 0;
                if (map.containsKey("provincAbbreviationId") && !map.get("provincAbbreviationId").isEmpty())
                    i = provincIdList.indexOf(map.get("provincAbbreviationId"));
                final String[] items3 = provincAbbreviationList.toArray(new String[provincAbbreviationList.size()]);
                builder.setSingleChoiceItems(items3, i, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        carType.setText(items3[which]);
                        map.put("provincAbbreviationId", provincIdList.get(which));
                        // The abbreviation text is kept next to its id so the caller gets both.
                        map.put("carType", items3[which]);
                        dialog.dismiss();
                    }
                }).show();
                break;
            case R.id.visitor_application_add_delete://删除
                 // Delete returns only the entry's position (-1 if none was passed), under the
                 // Visitor_Edit_VisitorList result code rather than RESULT_OK, so the caller can
                 // tell it apart from an edit.
                 builder.setMessage(R.string.VisitorApplicationAddActivity_delete_tip)
                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent data = new Intent();
                            data.putExtra("position", getIntent().getIntExtra("position", -1));
                            setResult(flagConstants.Visitor_Edit_VisitorList, data);
                            onBackPressed(); //关闭当前的activity
                        }
                    })
                    .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show()
                    .setCanceledOnTouchOutside(false);
                break;
            case R.id.visitor_application_add_agree://确定
                // Name and sex are required. An ID number needs a type text and a plate number
                // needs a province text, but initView always sets both texts, so those two checks
                // only catch empty texts.
                if (!name.getText().toString().isEmpty() && !sex.getText().toString().isEmpty()) {
                    if (!IDcard.getText().toString().isEmpty() && IDtype.getText().toString().isEmpty()) {
                        Toast.makeText(VisitorApplicationAddActivity.this, getString(R.string.VisitorApplicationAddActivity_agree_tip2), Toast.LENGTH_SHORT).show();
                    } else if (!carID.getText().toString().isEmpty() && carType.getText().toString().isEmpty()) {
                        Toast.makeText(VisitorApplicationAddActivity.this, getString(R.string.VisitorApplicationAddActivity_agree_tip3), Toast.LENGTH_SHORT).show();
                    } else {
                        map.put("visitorName", name.getText().toString());
                        map.put("visitorPhone", phone.getText().toString());

                        // With no plate number the province id and carType are blanked, so a
                        // default province is not returned for a visitor without a car.
                        if (map.containsKey("provincAbbreviationId") && carID.getText().toString().isEmpty()) {
                            map.put("provincAbbreviationId", "");
                            map.put("carType", "");
                        }

                        // Likewise, the ID type is blanked when no ID number was entered.
                        if (map.containsKey("identificationTypeId") && IDcard.getText().toString().isEmpty()) {
                            map.put("identificationTypeId", "");
                        }

                        // Without an uploaded picture both picture keys are set to empty, so the
                        // returned map always carries them.
                        if (!map.containsKey("visitorPicId")){
                            map.put("visitorPicId", "");
                            map.put("visitorPicPath", "");
                        }


                        map.put("identificationCardNumber", IDcard.getText().toString());
                        map.put("licencePlateNumber",  carID.getText().toString());
                        intent.putExtra("visitor", (Serializable)map);
                        // The position is echoed so the caller knows which list entry this edit
                        // replaces.
                        intent.putExtra("position",getIntent().getIntExtra("position",-1));
                        Log.d(TAG, "-----------searchCompany()-----------"+map);
                        setResult(RESULT_OK,intent);
                        onBackPressed(); //关闭当前的activity
                    }
                } else {
                    Toast.makeText(VisitorApplicationAddActivity.this, getString(R.string.VisitorApplicationAddActivity_agree_tip1), Toast.LENGTH_SHORT).show();
                }
                break;
            // Submit repeats the agree checks and map filling but returns no position. A change to
            // one branch needs the same change in the other.
            case R.id.visitor_application_add_submit://提交
                if (!name.getText().toString().isEmpty() && !sex.getText().toString().isEmpty()) {
                    if (!IDcard.getText().toString().isEmpty() && IDtype.getText().toString().isEmpty()) {
                        Toast.makeText(VisitorApplicationAddActivity.this, getString(R.string.VisitorApplicationAddActivity_agree_tip2), Toast.LENGTH_SHORT).show();
                    } else if (!carID.getText().toString().isEmpty() && carType.getText().toString().isEmpty()) {
                        Toast.makeText(VisitorApplicationAddActivity.this, getString(R.string.VisitorApplicationAddActivity_agree_tip3), Toast.LENGTH_SHORT).show();
                    } else {
                        map.put("visitorName", name.getText().toString());
                        map.put("visitorPhone", phone.getText().toString());

                        if (map.containsKey("provincAbbreviationId") && carID.getText().toString().isEmpty()) {
                            map.put("provincAbbreviationId", "");
                            map.put("carType", "");
                        }

                        if (map.containsKey("identificationTypeId") && IDcard.getText().toString().isEmpty()) {
                            map.put("identificationTypeId", "");
                        }

                        if (!map.containsKey("visitorPicId")) {
                            map.put("visitorPicId", "");
                            map.put("visitorPicPath", "");
                        }

                        map.put("identificationCardNumber", IDcard.getText().toString());
                        map.put("licencePlateNumber",  carID.getText().toString());
                        intent.putExtra("visitor", (Serializable)map);
                        Log.d(TAG, "-----------searchCompany()-----------"+map);
                        setResult(RESULT_OK,intent);
                        onBackPressed(); //关闭当前的activity
                    }
                } else {
                    Toast.makeText(VisitorApplicationAddActivity.this, getString(R.string.VisitorApplicationAddActivity_agree_tip1), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * Row 0 of the photo dialog opens the image gallery; row 1 starts the camera.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case 0:
                    Intent intent_1 = new Intent(Intent.ACTION_PICK,null);
                    intent_1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    Log.d(TAG, "------url-----" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent_1, flagConstants.ADD_FILE_PICTURE);
                    dialog.dismiss();
                    break;
                case 1:
                    // On Android 6.0 and later, if either camera or storage permission is missing,
                    // both are requested and capture continues in onRequestPermissionsResult
                    // instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.PERMISSION_TAKE_PICTURE);
                    } else {
                        Intent intent_2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (intent_2.resolveActivity(getPackageManager()) != null) {
                            if (intent_2.resolveActivity(getPackageManager()) != null) {
                                File photoFile = null;
                                try {
                                    // The output file is created first and its path is remembered,
                                    // because the camera app writes straight into it through the
                                    // FileProvider URI below.
                                    photoFile = BitmapUtil.createImageFile(VisitorApplicationAddActivity.this);
                                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                                } catch (IOException ex) {
                                    // Error occurred while creating the File
                                    Log.e(TAG, "createImageFile failed", ex);
                                }
                                // If the file could not be created, the camera is not started.
                                if (photoFile != null) {
                                    intent_2.putExtra(MediaStore.EXTRA_OUTPUT,
                                            FileProvider.getUriForFile(VisitorApplicationAddActivity.this,
                                                    "com.TalnoVex.FiiRichHumanLogistics.fileprovider", photoFile));
                                    startActivityForResult(intent_2, flagConstants.ADD_CAMERA_PICTURE);
                                }
                            }
                        }
                    }
                    dialog.dismiss();
                    break;
            }
        }
    };


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // portrait stays null unless one of the two photo requests ended with RESULT_OK; only then
        // is it handed to the presenter for upload, whose success comes back in
        // setStaffPicSuccess.
        File portrait = null;
        switch (requestCode) {
            case flagConstants.ADD_FILE_PICTURE:
                if (resultCode == RESULT_OK) {
                    portrait = BitmapUtil.getPictureByPhoto(this, data);
                }
                break;
            case flagConstants.ADD_CAMERA_PICTURE:
                if (resultCode == RESULT_OK)
                    portrait = BitmapUtil.getPictureByCamera(this, mCurrentPhotoPath);
                break;
        }
        //上传头像
        if (portrait != null)
            mPresenter.setStaffPic(portrait);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == flagConstants.PERMISSION_TAKE_PICTURE) {
            // grantResults is empty when the permission request was cancelled
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                Log.d(TAG, "已获得授权！");

                // Repeats the capture steps of the photo dialog, so changes to one path need the
                // same change here.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = BitmapUtil.createImageFile(VisitorApplicationAddActivity.this);
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(TAG, "createImageFile failed", ex);
                    }
                    if (photoFile != null) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                FileProvider.getUriForFile(VisitorApplicationAddActivity.this,
                                        "com.TalnoVex.FiiRichHumanLogistics.fileprovider", photoFile));
                        startActivityForResult(intent, flagConstants.ADD_CAMERA_PICTURE);
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
