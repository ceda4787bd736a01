/*
 * Shows one face access-control application screen in one of four modes chosen by the "accessFlag"
 * intent extra: the user files a new request, views a pending one, cancels one, or a superior
 * signs one. onCreate reads the mode and initView shows, hides and wires the widgets for it. Work
 * goes through the contract presenter, which calls back into the View methods here
 * (setApplicationDetail, setFaceCameraList, setFacePicSuccess and the success handlers). Camera
 * picks, staff search and face photos come back through onActivityResult and update the shared
 * fields opCameraCodeArr, facePicPath and the staff text views. Submit, cancel and sign each go to
 * the presenter, and their success callbacks set RESULT_OK and close the screen.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol;

import android.Manifest;
import android.app.TimePickerDialog;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardManagerStatusAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleStatusList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance.FaceAddCameraActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.search.FaceSearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.calendar.MyCalendar;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.BitmapUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.HidekeyBordUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForCalendar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is Activity of the face Access Control
 * <p>
 * accessFlag = 1:本人提人脸申请
 * accessFlag = 2:等待上级签字
 * accessFlag = 3:撤销申请
 * accessFlag = 4:上级签字
 */
public class FaceAccessControlActivity extends MainApplication implements FaceAccessControlActivity_Contract.View, View.OnClickListener {
    /**
     * Log tag used by every Log call in this activity.
     */
    private static final String TAG = "[FMP]" + FaceAccessControlActivity.class.getSimpleName();

    private TextView staffId;
    private TextView staffName;
    private TextView BU;
    private TextView cardClock;
    private TextView tip;
    private TextView addText;
    private TextView sDate;
    private TextView eDate;
    private TextView sTime;
    private TextView eTime;
    private ImageView photo;
    private ImageButton addphoto;
    /**
     * Set only through setPresenter; onCreate sets it before any click handler can use it.
     */
    private FaceAccessControlActivity_Contract.Presenter mPresenter;
    private ListViewForScroll signlistView;
    /**
     * Screen mode from the intent; 0 if the extra is missing, and then initView wires none of the
     * mode-specific widgets.
     */
    private int accessFlag = 0;
    /**
     * Read from the intent only when accessFlag is not 1; agree and refuse send it to the
     * presenter as a one-element list.
     */
    private String applicationCode = "";
    /**
     * Absolute path of the file the camera app writes into; it must survive activity recreation,
     * so it is saved and restored with the instance state.
     */
    private String mCurrentPhotoPath;
    /**
     * Codes of the cameras the user picked, replaced whole by the FaceAddCameraActivity result;
     * submit refuses to go on while it is empty.
     */
    private ArrayList<String> opCameraCodeArr = new ArrayList<>();
    /**
     * Camera list delivered by setFaceCameraList and passed as a string to the camera picker;
     * before that callback it is an empty object, which serializes as "{}".
     */
    private JSONObject object = new JSONObject();
    /**
     * Face picture of the staff shown on screen; an empty string means none, and submit is blocked
     * until it is set.
     */
    private String facePicPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can push this activity out of memory, and without this restore the
        // ADD_CAMERA_PICTURE result could not find the photo file.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        setContentView(R.layout.fragment_face_accesscontrol);
        // The presenter must exist before initView and the mode branch below, because both the
        // start and detail calls go through mPresenter.
        setPresenter(new FaceAccessControlActivity_Presenter(this, this));
        accessFlag = getIntent().getIntExtra("accessFlag", 0);
        initView(accessFlag);

        // Only a new request (mode 1) starts the presenter; every other value, 0 included, loads
        // an existing application by code, and getStringExtra returns null when the extra is
        // absent.
        if (accessFlag == 1) {
            if (mPresenter != null) mPresenter.start();
        } else {
            applicationCode = getIntent().getStringExtra("applicationCode");
            if (mPresenter != null) mPresenter.getApplicationDetail(applicationCode);
        }
    }

    private void initView(int accessFlag) {
        initToolbar();

        staffId = (TextView) findViewById(R.id.face_access_staffId);
        staffName = (TextView) findViewById(R.id.face_access_name);
        BU = (TextView) findViewById(R.id.face_access_BU);
        cardClock = (TextView) findViewById(R.id.face_access_cardClock);
        tip = (TextView) findViewById(R.id.face_access_photo_tip);
        addText = (TextView) findViewById(R.id.face_access_add_tv);
        addphoto = (ImageButton) findViewById(R.id.face_access_add);
        ImageButton search = (ImageButton) findViewById(R.id.face_access_search);
        photo = (ImageView) findViewById(R.id.face_access_photo);
        TableLayout table = (TableLayout) findViewById(R.id.face_access_table);
        Button refuse = (Button) findViewById(R.id.face_access_refuse);
        Button agree = (Button) findViewById(R.id.face_access_agree);
        Button submit = (Button) findViewById(R.id.face_access_submit);
        Button delete = (Button) findViewById(R.id.face_access_delete);
        TextView signTxt = (TextView) findViewById(R.id.face_access_sign);
        signlistView = (ListViewForScroll) findViewById(R.id.face_access_sign_listview);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.face_access_layout);
        sDate = (TextView) findViewById(R.id.face_access_starttime_date);
        eDate = (TextView) findViewById(R.id.face_access_endtime_date);
        sTime = (TextView) findViewById(R.id.face_access_starttime_time);
        eTime = (TextView) findViewById(R.id.face_access_endtime_time);


        // Mode 1: the applicant is the logged-in user, so identity comes from stored preferences
        // and the camera, date, time and submit controls become interactive.
        if (accessFlag == 1) {
            staffId.setText(PreferencesUtil.getStaffId(this));
            staffName.setText(PreferencesUtil.getName(this));
            BU.setText(PreferencesUtil.getBUName(this));
            cardClock.setOnClickListener(this);
            // With no stored face picture the add button gets its listener and the tip shows;
            // otherwise the stored picture is loaded and facePicPath is seeded so submit can pass
            // its picture check.
            if (PreferencesUtil.getFacePicPath(this).isEmpty()) {
                tip.setVisibility(View.VISIBLE);
                addphoto.setOnClickListener(this);
                photo.setVisibility(View.GONE);
                facePicPath = "";
            } else {
                tip.setVisibility(View.GONE);
                addphoto.setVisibility(View.GONE);
                addText.setVisibility(View.GONE);
                photo.setVisibility(View.VISIBLE);
                Picasso.with(this).load(PreferencesUtil.getFacePicPath(this)).fit().centerCrop().placeholder(R.drawable.visitor_band_head_bg).error(R.drawable.visitor_band_head_bg).into(photo);
                facePicPath = PreferencesUtil.getFacePicPath(this);
            }
            // Only a manager value of 2 gets the search button, whose result (Face_search in
            // onActivityResult) replaces the staff fields so the request can be filed for someone
            // else.
            if (PreferencesUtil.getManager(this) == 2) {
                search.setVisibility(View.VISIBLE);
                search.setOnClickListener(this);
            } else {
                search.setVisibility(View.GONE);
            }
            // The sign table, delete button and signature list belong to existing applications, so
            // they are hidden when creating one.
            table.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            signTxt.setVisibility(View.GONE);
            signlistView.setVisibility(View.GONE);
            submit.setVisibility(View.VISIBLE);
            submit.setOnClickListener(this);
            sDate.setOnClickListener(dateListener);
            eDate.setOnClickListener(dateListener);
            sTime.setOnClickListener(timeListener);
            eTime.setOnClickListener(timeListener);

        } else if (accessFlag == 2) {
            tip.setVisibility(View.GONE);
            addphoto.setVisibility(View.GONE);
            addText.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            cardClock.setCompoundDrawables(null, null, null, null);
            search.setVisibility(View.GONE);
            signTxt.setVisibility(View.VISIBLE);
            signlistView.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
        } else if (accessFlag == 3) {
            tip.setVisibility(View.GONE);
            addphoto.setVisibility(View.GONE);
            addText.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            cardClock.setCompoundDrawables(null, null, null, null);
            search.setVisibility(View.GONE);
            signTxt.setVisibility(View.VISIBLE);
            signlistView.setVisibility(View.VISIBLE);
            table.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this);
            submit.setVisibility(View.GONE);
        } else if (accessFlag == 4) {
            tip.setVisibility(View.GONE);
            addphoto.setVisibility(View.GONE);
            addText.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            cardClock.setCompoundDrawables(null, null, null, null);
            search.setVisibility(View.GONE);
            signTxt.setVisibility(View.VISIBLE);
            signlistView.setVisibility(View.VISIBLE);
            table.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            agree.setOnClickListener(this);
            refuse.setOnClickListener(this);
        }
    }

    //init Toolbar
    private void initToolbar() {
        // The title is cleared and the home arrow enabled; onOptionsItemSelected turns that arrow
        // into a back press.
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
        // The toolbar home arrow acts like the system back button; other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void createApplicationSuccess(JSONObject json) {
        // Shows the server's "reason" text if present; a missing key only skips the toast, and the
        // screen still returns RESULT_OK and closes.
        Log.d(TAG, "-----------cacleFaceAuthSuccess()-----------");
        try {
            Toast.makeText(this, json.getString("reason"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public void setApplicationDetail(JSONObject json) {
        try {
            // Any missing key throws JSONException, which stops filling at that point and leaves
            // the remaining fields as they were.
            JSONObject info = json.getJSONObject("faceAccessControlApplicationInfo");
            staffId.setText(info.getString("staffId"));
            staffName.setText(info.getString("staffName"));
            BU.setText(info.getString("orgName"));
            // In cancel mode the camera label comes from the launching intent, not from the
            // response.
            if (accessFlag == 3) {
                cardClock.setText(getIntent().getStringExtra("cameraInfo"));
            } else {
                cardClock.setText(info.getString("cameraInfo"));
            }
            // The timestamp must have a date in its first 10 characters and HH:mm at 11 to 16; for
            // a value shaped "yyyy-MM-dd HH:mm:ss" this gives "yyyy-MM-dd" and "HH:mm". A value
            // shorter than 16 characters throws StringIndexOutOfBoundsException, which this catch
            // does not handle.
            sDate.setText(info.getString("applicationStime").substring(0, 10));
            sTime.setText(info.getString("applicationStime").substring(11, 16));
            eDate.setText(info.getString("applicationEtime").substring(0, 10));
            eTime.setText(info.getString("applicationEtime").substring(11, 16));
            // An empty picture path shows the placeholder drawable and clears facePicPath.
            if (!info.getString("facePicPath").isEmpty()) {
                Picasso.with(this).load(info.getString("facePicPath")).fit().centerCrop().placeholder(R.drawable.visitor_band_head_bg).error(R.drawable.visitor_band_head_bg).into(photo);
                facePicPath = info.getString("facePicPath");
            } else {
                Picasso.with(this).load(R.drawable.visitor_band_head_bg).into(photo);
                facePicPath = "";
            }

            // Each signature entry is copied into a map with the four keys the adapter reads; with
            // an empty list no adapter is set and the list view stays empty.
            JSONArray signArr = json.getJSONArray("signatureList");
            if (signArr.length() > 0) {
                List<Map<String, String>> signStatusList = new ArrayList<>();
                for (int i = 0; i < signArr.length(); i++) {
                    JSONObject signObj = signArr.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("staffName", signObj.getString("staffName"));
                    map.put("signatureTime", signObj.getString("signatureTime"));
                    map.put("signatureStatus", signObj.getString("signatureStatus"));
                    map.put("comment", signObj.getString("comment"));
                    signStatusList.add(map);
                }
                MySignFieldcardManagerStatusAdapter adapter = new MySignFieldcardManagerStatusAdapter(this, signStatusList);
                signlistView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateFaceSignatureStatusSucess(JSONObject json) {
        // Same flow as the other success callbacks: toast the reason if present, then RESULT_OK
        // and close.
        Log.d(TAG, "-----------updateFaceSignatureStatusSucess()-----------");
        try {
            Toast.makeText(this, json.getString("reason"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public void cancleFaceAuthSuccess(JSONObject json) {
        // Same toast, result and close sequence as createApplicationSuccess.
        Log.d(TAG, "-----------cacleFaceAuthSuccess()-----------");
        try {
            Toast.makeText(this, json.getString("reason"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public void setFacePicSuccess(JSONObject json) {
        try {
            JSONObject info = json.getJSONObject("facePicInfo");
            if (!info.getString("facePicPath").isEmpty()) {
                facePicPath = info.getString("facePicPath");
                tip.setVisibility(View.GONE);
                addphoto.setVisibility(View.GONE);
                addText.setVisibility(View.GONE);
                photo.setVisibility(View.VISIBLE);
                Picasso.with(this).load(info.getString("facePicPath")).fit().centerCrop().placeholder(R.drawable.visitor_band_head_bg).error(R.drawable.visitor_band_head_bg).into(photo);
                // The cached preference is updated only when the staff on screen is the logged-in
                // user, so a picture uploaded for a searched colleague does not overwrite the
                // user's own.
                if (staffId.getText().toString().equals(PreferencesUtil.getStaffId(this))) {
                    PreferencesUtil.setFacePicPath(this, info.getString("facePicPath"));
                }
            } else {
                // An empty path clears facePicPath, shows the placeholder and leaves the add
                // controls as they were.
                facePicPath = "";
                Picasso.with(this).load(R.drawable.visitor_band_head_bg).into(photo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFaceCameraList(JSONObject json) {
        // Kept only to be forwarded to FaceAddCameraActivity when the camera field is tapped.
        object = json;
    }

    @Override
    public void setPresenter(FaceAccessControlActivity_Contract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.face_access_add:
                // The chosen item index goes to dialogListener1, where 0 opens the gallery and 1
                // opens the camera.
                new AlertDialog.Builder(this)
                        .setItems(new CharSequence[]{getString(R.string.portrait_portrait_camera), getString(R.string.portrait_portrait_picture)},
                                dialogListener1).show();
                break;
            case R.id.face_access_cardClock:
                // Sends the current selection and the cached camera list; the picker's reply
                // returns under Face_Add_Camera in onActivityResult.
                Intent intent = new Intent(this, FaceAddCameraActivity.class);
                intent.putExtra("ClockFlag", 2);
                intent.putStringArrayListExtra("opCameraCodeArr", opCameraCodeArr);
                intent.putExtra("faceCameraList", object.toString());
                startActivityForResult(intent, flagConstants.Face_Add_Camera);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.face_access_search:
                // The picked staff comes back under Face_search as a PeopleStatusList extra.
                Intent intent2 = new Intent(this, FaceSearchActivity.class);
                intent2.putExtra("searchFlag", 1);
                startActivityForResult(intent2, flagConstants.Face_search);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.face_access_submit:
                // Checks run in order (camera, then all four time fields, then face picture), and
                // only the first failure is shown.
                if (opCameraCodeArr.size() == 0) {
                    Toast.makeText(this, getString(R.string.face_accesscontrol_tip1), Toast.LENGTH_SHORT).show();
                } else if (sTime.getText().toString().isEmpty() || sDate.getText().toString().isEmpty() || eTime.getText().toString().isEmpty() || eDate.getText().toString().isEmpty()) {
                    Toast.makeText(this, getString(R.string.face_accesscontrol_tip2), Toast.LENGTH_SHORT).show();
                } else if (facePicPath.isEmpty()) {
                    Toast.makeText(this, getString(R.string.face_accesscontrol_tip3), Toast.LENGTH_SHORT).show();
                } else {
                    // Start and end are built as date plus a space plus time, "yyyy-MM-dd HH:mm"
                    // given the calendar popup and timePicker formats.
                    Map<String, String> map = new HashMap<>();
                    map.put("staffId", staffId.getText().toString());
                    map.put("applicationStime", sDate.getText().toString() + " " + sTime.getText().toString());
                    map.put("applicationEtime", eDate.getText().toString() + " " + eTime.getText().toString());
                    mPresenter.createApplication(map, opCameraCodeArr);

                }
                break;
            case R.id.face_access_delete:
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.face_accesscontrol_delete_tip))
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The camera code to cancel comes from the launching intent,
                                // wrapped in a one-element list for the presenter.
                                ArrayList<String> opCameraCode = new ArrayList<>();
                                opCameraCode.add(getIntent().getStringExtra("opCameraCode"));
                                mPresenter.cancleFaceAuth(opCameraCode);
                            }
                        }).setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show().setCanceledOnTouchOutside(false);
                break;
            case R.id.face_access_agree:
                final DialogForSignWaiting.Builder dialog2 = new DialogForSignWaiting.Builder(this);
                // The cancel callback is empty.
                dialog2.setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setSubmitButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The local list shadows the field of the same name, so the field is
                        // reached through the qualified outer this.
                        ArrayList<String> applicationCode = new ArrayList<>();
                        applicationCode.add(FaceAccessControlActivity.this.applicationCode);
                        if (mPresenter != null)
                            mPresenter.updateFaceSignatureStatus(1, applicationCode, dialog2.getComment());
                    }
                });
                dialog2.create().show();
                break;
            case R.id.face_access_refuse:
                final DialogForSignWaiting.Builder dialog1 = new DialogForSignWaiting.Builder(this);
                dialog1.setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setSubmitButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> applicationCode = new ArrayList<>();
                        applicationCode.add(FaceAccessControlActivity.this.applicationCode);
                        if (mPresenter != null)
                            mPresenter.updateFaceSignatureStatus(2, applicationCode, dialog1.getComment());
                    }
                });
                dialog1.create().show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so a pending camera capture keeps its target path.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == flagConstants.Face_Add_Camera && resultCode == RESULT_OK) {
            // The picker returns both codes and display names; the codes feed submit and the names
            // only the label.
            opCameraCodeArr = data.getStringArrayListExtra("opCameraCodeArr");
            String s = data.getStringArrayListExtra("cameraNameList").toString();
            // The list's toString brackets are trimmed: names A and B give "[A, B]", which becomes
            // "A, B".
            cardClock.setText(s.substring(1, s.length() - 1));
        } else if (requestCode == flagConstants.Face_search && resultCode == RESULT_OK) {
            // Switches the whole screen to the searched staff, including whether a face picture
            // already exists.
            PeopleStatusList item = (PeopleStatusList) data.getSerializableExtra("opAttendanceInfo");
            staffId.setText(item.getStaffId());
            staffName.setText(item.getName());
            BU.setText(item.getGroup());
            if (item.getFacePicPath().isEmpty()) {
                tip.setVisibility(View.VISIBLE);
                addphoto.setOnClickListener(this);
                photo.setVisibility(View.GONE);
                // The add controls are made visible again explicitly, since an earlier state may
                // have hidden them.
                addphoto.setVisibility(View.VISIBLE);
                addText.setVisibility(View.VISIBLE);
                facePicPath = "";
            } else {
                tip.setVisibility(View.GONE);
                addphoto.setVisibility(View.GONE);
                addText.setVisibility(View.GONE);
                photo.setVisibility(View.VISIBLE);
                Picasso.with(this).load(item.getFacePicPath()).fit().centerCrop().placeholder(R.drawable.visitor_band_head_bg).error(R.drawable.visitor_band_head_bg).into(photo);
                facePicPath = item.getFacePicPath();
            }

        } else {
            // Gallery and camera results both end in one upload for the staff shown on screen; a
            // cancelled result or an unknown request code leaves photoFile null and uploads
            // nothing.
            File photoFile = null;
            switch (requestCode) {
                case flagConstants.ADD_FILE_PICTURE:
                    if (resultCode == RESULT_OK) {
                        photoFile = BitmapUtil.getPictureByPhoto(this, data);
                    }
                    break;
                case flagConstants.ADD_CAMERA_PICTURE:
                    if (resultCode == RESULT_OK) {
                        // Relies on mCurrentPhotoPath, set just before the camera was launched or
                        // restored in onCreate.
                        photoFile = BitmapUtil.getPictureByCamera(this, mCurrentPhotoPath);
                    }
                    break;
                default:
                    break;
            }
            if (photoFile != null) {
                mPresenter.uploadFacePic(photoFile, staffId.getText().toString());
            }
        }
    }

    private DialogInterface.OnClickListener dialogListener1 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0: //相册选择图片
                    // Opens the system picker for images from external media storage.
                    Intent in2 = new Intent(Intent.ACTION_PICK, null);
                    in2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    Log.d(TAG, "------url-----" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(in2, flagConstants.ADD_FILE_PICTURE);
                    dialog.dismiss();
                    break;
                case 1: //调用相机拍照
                    // From Android M on, camera and storage permissions are granted at runtime; if
                    // either is missing the request is made here and the capture continues in
                    // onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            //申请权限
                            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.PERMISSION_TAKE_PICTURE);
                        } else {
                            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (it.resolveActivity(FaceAccessControlActivity.this.getPackageManager()) != null) {
                                if (it.resolveActivity(FaceAccessControlActivity.this.getPackageManager()) != null) {
                                    File photoFile = null;
                                    try {
                                        // The target file is created and its path stored before
                                        // launching, so the result handler knows where the photo
                                        // went; if creation fails the camera is not started.
                                        photoFile = BitmapUtil.createImageFile(FaceAccessControlActivity.this);
                                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                                    } catch (IOException ex) {
                                        // Error occurred while creating the File...
                                        Log.e(TAG, "createImageFile failed", ex);
                                    }

                                    if (photoFile != null) {
                                        // The camera app gets a content URI from FileProvider, not
                                        // a raw file path.
                                        Uri photoURI = FileProvider.getUriForFile(FaceAccessControlActivity.this, "com.TalnoVex.FiiRichHumanLogistics.fileprovider", photoFile);

                                        it.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                        startActivityForResult(it, flagConstants.ADD_CAMERA_PICTURE);
                                    }

                                }
                            }
                        }
                    } else {
                        // Before Android M these permissions are granted at install, so the
                        // capture starts directly.
                        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (it.resolveActivity(FaceAccessControlActivity.this.getPackageManager()) != null) {
                            if (it.resolveActivity(FaceAccessControlActivity.this.getPackageManager()) != null) {
                                File photoFile = null;
                                try {
                                    photoFile = BitmapUtil.createImageFile(FaceAccessControlActivity.this);
                                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                                } catch (IOException ex) {
                                    // Error occurred while creating the File...
                                    Log.e(TAG, "createImageFile failed", ex);
                                }

                                if (photoFile != null) {
                                    Uri photoURI = FileProvider.getUriForFile(FaceAccessControlActivity.this, "com.TalnoVex.FiiRichHumanLogistics.fileprovider", photoFile);

                                    it.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    startActivityForResult(it, flagConstants.ADD_CAMERA_PICTURE);
                                }

                            }
                        }
                    }
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == flagConstants.PERMISSION_TAKE_PICTURE) {
            // Both permissions must be granted; fewer than two results, as when the request is
            // interrupted, counts as a denial.
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            } else {//已经获得授权，可以打开相机了
                Log.d(TAG, "已获得授权！");

                // Repeats the capture launch from dialogListener1 now that the permissions are
                // granted.
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (it.resolveActivity(FaceAccessControlActivity.this.getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = BitmapUtil.createImageFile(FaceAccessControlActivity.this);
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                        // Error occurred while creating the File...
                        Log.e(TAG, "createImageFile failed", ex);
                    }

                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(FaceAccessControlActivity.this, "com.TalnoVex.FiiRichHumanLogistics.fileprovider", photoFile);

                        it.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(it, flagConstants.ADD_CAMERA_PICTURE);
                    }
                }
            }
        }
    }

    /**
     * 日期栏点击事件，弹出日历选择起止日期
     */
    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The soft keyboard is hidden so it does not cover the calendar popup.
            HidekeyBordUtil.hideKeyBoard(FaceAccessControlActivity.this, sDate);
            // When a start date is already shown, the start and end texts are parsed with the same
            // "yyyy-MM-dd" pattern the fields hold.
            if (!sDate.getText().toString().isEmpty()) {
                MyCalendar myCalendar = new MyCalendar(FaceAccessControlActivity.this);
                myCalendar.setSingleSelected(false);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                try {
                    myCalendar.selectSDate(sdf.parse(sDate.getText().toString()));
                    myCalendar.selectEDate(sdf.parse(eDate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            PopupWindowForCalendar popupWindowForCalendar = new PopupWindowForCalendar(FaceAccessControlActivity.this);
            // The popup returns start and end together, so both date fields are always updated as
            // a pair.
            popupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                @Override
                public void setDateString(String sDate_text, String eDate_text) {
                    sDate.setText(sDate_text);
                    eDate.setText(eDate_text);
                }
            });
            popupWindowForCalendar.getPopupWindow(v, false, true);
        }
    };

    /**
     * TimePicker timeListener
     */
    private View.OnClickListener timeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The dialog opens at the current time in 24-hour mode.
            Calendar calendar = Calendar.getInstance();
            TimePickerDialog timePickerDialog = new TimePickerDialog(FaceAccessControlActivity.this,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            String hourOfDatString = String.valueOf(hourOfDay);
                            String minuteString = String.valueOf(minute);
                            // Hours and minutes are zero-padded to two digits, so 8 and 5 become
                            // "08:05", matching the HH:mm text that submit joins to the date.
                            if (hourOfDay < 10) {
                                hourOfDatString = "0" + hourOfDay;
                            }
                            if (minute < 10) {
                                minuteString = "0" + minute;
                            }
                            // One listener serves both time fields; the id of the view that opened
                            // the dialog decides which one is written.
                            switch (v.getId()) {
                                case R.id.face_access_starttime_time:
                                    sTime.setText(hourOfDatString + ":" + minuteString);
                                    break;
                                case R.id.face_access_endtime_time:
                                    eTime.setText(hourOfDatString + ":" + minuteString);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
            timePickerDialog.show();
        }
    };
}
