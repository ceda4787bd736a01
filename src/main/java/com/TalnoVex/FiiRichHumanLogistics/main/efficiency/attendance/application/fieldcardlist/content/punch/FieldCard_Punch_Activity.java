/*
 * Runs the field-card punch screen: it shows the clock time passed in the Intent, locates the
 * device on a Baidu map through LocationUtil, and lets the user attach up to three photos from the
 * gallery or camera before saving. Locating starts only once initPermissions finds fine location,
 * phone state and storage all granted, either at once or later in onRequestPermissionsResult. Each
 * chosen photo goes to the presenter for upload, and the upload result arrives in
 * setAttachmentInfo, which appends the picture to photoList and its server id to attachmentIdArr
 * so the two lists stay index-aligned. Save hands the application code, clock time, id list and,
 * when editing, the existing clock id to the presenter, and setPunchSuccess then returns RESULT_OK
 * to the caller.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.punch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFieldCardAddedFileGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.BitmapUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.LocationUtil;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the contract's View; the presenter is created in onCreate and stored through
 * setPresenter.
 */
public class FieldCard_Punch_Activity extends MainApplication implements FieldCard_Punch_Activity_Contract.View {

    private static final String TAG = "[FMP]" + FieldCard_Punch_Activity.class.getSimpleName();

    private MapView mapView;
    /**
     * Created in onCreate, shared with LocationUtil, and stopped in onDestroy.
     */
    public LocationClient mLocationClient;
    private FieldCard_Punch_Activity_Contract.Presenter mPresenter;
    private TextView positionText;
    private GridView photolistview;
    private LocationUtil locationUtil;
    /**
     * Server ids of the listed attachments, in the same order as photoList, so index i here
     * belongs to picture i there; it is sent on save in its toString form.
     */
    private ArrayList<String> attachmentIdArr = new ArrayList<>();
    /**
     * One map per picture, each holding only the key "portrait" with the attachment path; the
     * screen caps it at three entries.
     */
    private ArrayList<Map<String, String>> photoList = new ArrayList<>();
    /**
     * Request code for the system settings screen opened after a permission denial; its result
     * reruns initPermissions.
     */
    private final int GPS_REQUEST_CODE = 12;
    /**
     * workFieldClockId is empty for a new punch and non-empty when an existing record is edited;
     * mCurrentPhotoPath is where the camera writes its picture.
     */
    private String applicationCode, mCurrentPhotoPath, workFieldClockId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may cause this activity to be recreated, so the pending photo path is
        // restored here and read again in onActivityResult.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        // The location client is built before the map SDK starts and is later handed to
        // LocationUtil together with the map view.
        mLocationClient = new LocationClient(getApplicationContext());

        // 初始化地图的SDK，设置坐标系为百度坐标系
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);

        setContentView(R.layout.fragment_attendance_application_itemfieldcard_fieldcard_punch);
        // The presenter must be set before any click can reach mPresenter.
        setPresenter(new FieldCard_Punch_Activity_Presenter(this, this));

        // Lint warning about the reused view lookup is suppressed here.
        @SuppressLint("CutPasteId") Toolbar mToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(mToolbar);
        // 处理标题栏
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle("");
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView timeText = findViewById(R.id.fieldcard_punch_timeText);
        positionText = findViewById(R.id.fieldcard_punch_locationText);
        TextView refreshLocation = findViewById(R.id.fieldcard_punch_refreshlocation);
        ImageView addPhoto = findViewById(R.id.fieldcard_punch_addphoto);
        photolistview = findViewById(R.id.fieldcard_punch_photolist);
        TextView save = findViewById(R.id.fieldcard_punch_save);
        final RelativeLayout tip = findViewById(R.id.fieldcard_punch_tip);
        ImageView tipcancel = findViewById(R.id.fieldcard_punch_tipcancel);
        mapView = findViewById(R.id.fieldcard_punch_map);

        // LocationUtil needs the map view, so it is built only after the layout is inflated.
        locationUtil = new LocationUtil(mLocationClient, mapView, this);

        tipcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tip.setVisibility(View.GONE);
            }
        });
        // The clock time is shown now and read again from the Intent on save.
        applicationCode = getIntent().getStringExtra("applicationCode");
        timeText.setText(getIntent().getStringExtra("clockTime"));
        workFieldClockId = getIntent().getStringExtra("workFieldClockId");

        Log.d(TAG, "-------------initPermissions()------------" + workFieldClockId);
        // In edit mode the "attachmentList" extra is parsed as a JSON array whose elements carry
        // attachmentPath and attachmentId; a JSON error is only printed and leaves the photo list
        // as far as it was filled.
        if (!workFieldClockId.isEmpty()) { // 非空表示 编辑
            try {
                JSONArray array = new JSONArray(getIntent().getStringExtra("attachmentList"));
                if (array.length() > 0) {
                    setAttachmentList(array);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // One shared listener serves all three buttons and tells them apart by view id.
        save.setOnClickListener(listener);
        refreshLocation.setOnClickListener(listener);
        addPhoto.setOnClickListener(listener);
        // 初始化地图
        locationUtil.initMap();

        initPermissions();

        // 提示信息
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The tip hides itself after 5000 ms unless the cancel icon closed it earlier.
                tip.setVisibility(View.GONE);
            }
        }, 5000);

        // Every address found is written to positionText, which Save requires to be non-empty;
        // failures are only logged, so Save stays blocked until an address arrives.
        locationUtil.setLocationCallBack(new LocationUtil.LocationCallBack() {
            @Override
            public void onSuccess(LatLng latLng, String address) {
                positionText.setText(address);
            }

            @Override
            public void onFail(String errorMessage) {
                Log.d(TAG, errorMessage);
            }
        });
    }

    /**
     * 点击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fieldcard_punch_refreshlocation:
                    // Marks the next fix as a first locate, then rechecks permissions, which
                    // requests a new location when all are granted.
                    locationUtil.setFirstlocate(true);
                    initPermissions();
                    break;
                case R.id.fieldcard_punch_addphoto:
                    // The tapped item index reaches dialogListener as "which".
                    new AlertDialog.Builder(FieldCard_Punch_Activity.this).setItems(new CharSequence[]{getString(R.string.portrait_portrait_camera), getString(R.string.portrait_portrait_picture)}, dialogListener).show();
                    break;
                case R.id.fieldcard_punch_save:
                    // No address yet means no save; a toast explains the failure instead.
                    if (positionText.getText().toString().isEmpty()) {
                        Toast.makeText(FieldCard_Punch_Activity.this, getString(R.string.fieldcard_punch_savefail), Toast.LENGTH_SHORT).show();
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("applicationCode", applicationCode);
                        map.put("clockTime", getIntent().getStringExtra("clockTime"));
                        // The id list is sent as ArrayList's text form, for example ids 12 and 15
                        // become "[12, 15]".
                        map.put("attachmentIdArr", attachmentIdArr.toString() != null ? String.valueOf(attachmentIdArr) : "");
                        // The clock id is added only when editing, so a new punch carries no such
                        // key.
                        if (!workFieldClockId.isEmpty()) {
                            map.put("workFieldClockId", workFieldClockId);
                        }
                        // The loading indicator is shown before the presenter call starts the
                        // submission.
                        setLoadingIndicator(true);
                        mPresenter.setPunch(map);
                    }
                    break;
            }
        }
    };

    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case 0:
                    // Index 0 opens the image picker; its result comes back under
                    // ADD_FILE_PICTURE.
                    Intent picIntent = new Intent(Intent.ACTION_PICK, null);
                    picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    Log.d(TAG, "------url-----" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(picIntent, flagConstants.ADD_FILE_PICTURE);
                    dialog.dismiss();
                    break;
                case 1:
                    // From API 23 on, both camera and storage permission are needed; if either is
                    // missing both are requested and the camera is then launched from
                    // onRequestPermissionsResult instead of here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.PERMISSION_TAKE_PICTURE);

                    } else {
                        //调用照相机
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (cameraIntent.resolveActivity(FieldCard_Punch_Activity.this.getPackageManager()) != null) {
                            if (cameraIntent.resolveActivity(FieldCard_Punch_Activity.this.getPackageManager()) != null) {
                                // Create the File where the photo should go
                                File photoFile = null;
                                try {
                                    // The image file is made first so the camera can write into it
                                    // through EXTRA_OUTPUT, and its path is kept for
                                    // onActivityResult.
                                    photoFile = BitmapUtil.createImageFile(FieldCard_Punch_Activity.this);
                                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                                } catch (IOException ex) {
                                    // Error occurred while creating the File
                                    Log.e(TAG, "createImageFile failed", ex);
                                }
                                // Continue only if the File was successfully created
                                if (photoFile != null) {
                                    // The camera app gets a content URI from FileProvider rather
                                    // than a file path; the authority string must match the
                                    // provider the app declares.
                                    Uri photoURI = FileProvider.getUriForFile(FieldCard_Punch_Activity.this, "com.TalnoVex.FiiRichHumanLogistics.fileprovider", photoFile);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                    startActivityForResult(cameraIntent, flagConstants.ADD_CAMERA_PICTURE);
                                }
                            }
                        }
                    }
                    // The dialog is dismissed in both branches, including while the permission
                    // request is pending.
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // The map view is driven by the activity lifecycle through these forwarding calls.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 请求停止
        mLocationClient.stop();
        // Map and location are shut down before the superclass call; mapView is cleared after
        // being destroyed.
        mapView.onDestroy();
        mapView = null;
        locationUtil.stop();
        super.onDestroy();
    }

    /**
     * 首页返回
     *
     * @param item 返回顶层
     * @return 返回判定
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     *
     *  权限处理
     */
    @SuppressLint("HardwareIds")
    private void initPermissions() {
        // Called from onCreate, the refresh button and the return from settings, so it may run
        // many times.
        Log.d(TAG, "-------------initPermissions()------------");

        /**
         * 判断GPS是否打开
         */
        List<String> permissionList = new ArrayList<>();
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // requireNonNull throws if the location service is unavailable, before any permission is
        // checked.
        boolean gpsLocation = Objects.requireNonNull(locationManager).isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkLocation = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With both GPS and network providers off, the user only gets a toast; the permission
        // check still goes on.
        if (!gpsLocation && !networkLocation) {
            Toast.makeText(this, getResources().getString(R.string.fieldcard_punch_opengps), Toast.LENGTH_SHORT).show();
        }
        /**
         * 是否允许定位
         */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Each missing permission is collected so all of them are requested in one dialog.
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        /**
         * 是否允许获取手机信息
         */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }

        /**
         * 是否允许写入外部存储
         */
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        /**
         * 判断是否需要申请权限
         */
        if (!permissionList.isEmpty()) {
            // Request code 1 is matched in onRequestPermissionsResult, which starts locating only
            // if every item was granted.
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(this, permissions, 1);
        } else {
            // 已获得所需权限，开始定位
            locationUtil.requestLocation();
        }
    }

    /**********************************************************************************************************************************************
     *
     * Activity回调
     **********************************************************************************************************************************************
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output path so it survives recreation while the camera app is open.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fileBm stays null on cancel, on the settings return and on unknown codes, so nothing is
        // uploaded in those cases.
        File fileBm = null;
        switch (requestCode) {
            case flagConstants.ADD_FILE_PICTURE:
                if (resultCode == RESULT_OK) {
                    // BitmapUtil turns the picker result into a File for upload.
                    fileBm = BitmapUtil.getPictureByPhoto(this, data);
                } else {
                    // 取消选择时返回值为0，需要做处理
                    fileBm = null;
                }
                break;
            case GPS_REQUEST_CODE:
                // Coming back from system settings rechecks permissions, which asks again if
                // anything is still denied.
                initPermissions();
                break;
            case flagConstants.ADD_CAMERA_PICTURE:
                if (resultCode == RESULT_OK) {
                    // The camera wrote into the file created before launch, found through the
                    // saved path.
                    fileBm = BitmapUtil.getPictureByCamera(this, mCurrentPhotoPath);
                } else {
                    // 拍照有返回值为0，需要做处理
                    fileBm = null;
                }
                break;
            default:
                break;
        }
        // With fewer than three pictures the new file is uploaded; with three already listed a
        // dialog shows the limit, for example size 2 uploads and size 3 refuses.
        if (photoList.size() < 3) {
            if (fileBm != null) {
                Log.d(TAG, "Added File URI: " + fileBm.getPath());
                // Size is logged in whole kilobytes, for example 2,500,000 bytes prints 2441.
                Log.d(TAG, "Added File 大小: " + fileBm.length() / 1024);
                // The presenter uploads the file and the outcome returns through
                // setAttachmentInfo.
                mPresenter.uploadAttachment(fileBm, fileBm.getPath());
            }
        } else {
            new AlertDialog.Builder(FieldCard_Punch_Activity.this).setMessage(R.string.fieldcard_punch_picturelimit).setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Any single denial shows a non-cancelable dialog: NO finishes the activity, the
                // settings button opens system settings under GPS_REQUEST_CODE, and the return
                // leaves locating unstarted.
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            // 未获得权限
                            new AlertDialog.Builder(FieldCard_Punch_Activity.this).setTitle(R.string.fieldcard_punch_notifyTitle).setMessage(R.string.fieldcard_punch_gpsNotifyMsg).setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setPositiveButton(R.string.attendance_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivityForResult(intent, GPS_REQUEST_CODE);
                                }
                            }).setCancelable(false).show();

                            return;
                        }
                    }
                    // 已获得权限(GPS、电话、存储)、 注意！！：这里假设所有权限都需要一次性获得并不能修改！！,然后进行定位
                    locationUtil.requestLocation();
                } else {
                    // 重大错误、直接退出
                    Toast.makeText(FieldCard_Punch_Activity.this, R.string.fieldcard_punch_wrong, Toast.LENGTH_SHORT).show();
                    // An empty result array for code 1 is treated as a fatal error and closes the
                    // screen.
                    finish();
                }
                break;
            case flagConstants.PERMISSION_TAKE_PICTURE:
                // Results follow the request order, CAMERA then WRITE_EXTERNAL_STORAGE, and both
                // must be granted to open the camera.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "已获得授权！");
                    //调用照相机
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            // Same file setup as the direct camera path in dialogListener.
                            photoFile = BitmapUtil.createImageFile(FieldCard_Punch_Activity.this);
                            mCurrentPhotoPath = photoFile.getAbsolutePath();
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            Log.e(TAG, "createImageFile failed", ex);
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            Uri photoURI = FileProvider.getUriForFile(this, "com.TalnoVex.FiiRichHumanLogistics.fileprovider", photoFile);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(cameraIntent, flagConstants.ADD_CAMERA_PICTURE);
                        }
                    }
                } else {
                    // A denial here only shows a toast; the screen stays open.
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    public void setPunchSuccess() {
        // Called once the presenter reports the punch saved.
        Log.d(TAG, "-----------setPunchSuccess()-----------");
        Toast.makeText(this, R.string.fieldcard_punch_sucess, Toast.LENGTH_LONG).show();
        // The result is set before going back so the calling screen receives RESULT_OK.
        setResult(RESULT_OK);
        onBackPressed();
    }

    // 添加已有附件
    private void setAttachmentList(JSONArray attachmentList) {
        // Loads attachments already on the record when editing, before any new photo is added.
        Log.d(TAG, "-----------setAttachmentInfo()-----------");
        try {
            if (attachmentList.length() > 0) {
                // Path and id are appended together for each element, keeping photoList and
                // attachmentIdArr index-aligned.
                for (int index = 0; index < attachmentList.length(); index++) {
                    JSONObject attachmentObject = attachmentList.getJSONObject(index);
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("portrait", attachmentObject.getString("attachmentPath"));
                    photoList.add(map);
                    attachmentIdArr.add(attachmentObject.getString("attachmentId"));
                }
                // A new adapter is built on the whole list, and GridViewUtil sizes the grid from
                // photoList.
                MyFieldCardAddedFileGridviewAdapter adapter = new MyFieldCardAddedFileGridviewAdapter(FieldCard_Punch_Activity.this, photoList);
                adapter.setMaxItems(3);
                GridViewUtil.setGridView(this, photoList, photolistview, 70);

                photolistview.setAdapter(adapter);
                adapter.setOnDeleteListener(new MyFieldCardAddedFileGridviewAdapter.OnDeleteListener() {
                    @Override
                    public void OnDeleteClick(int position) {
                        // Deleting removes the id at the tapped position, relying on the index
                        // alignment of the two lists.
                        attachmentIdArr.remove(position);
                        Log.d(TAG, "上传的附件参数：" + attachmentIdArr);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAttachmentInfo(JSONObject attachmentInfo) {
        Log.d(TAG, "-----------setAttachmentInfo()-----------");
        try {
            // The upload response must contain an "attachmentInfo" object holding attachmentPath
            // and attachmentId.
            final JSONObject attachmentInfoObj = attachmentInfo.getJSONObject("attachmentInfo");
            Map<String, String> map = new LinkedHashMap<>();
            map.put("portrait", attachmentInfoObj.getString("attachmentPath"));
            // The three-picture limit is checked again here, after the upload has finished.
            if (photoList.size() >= 3) {
                Toast.makeText(FieldCard_Punch_Activity.this, getResources().getString(R.string.fieldcard_punch_picturelimit), Toast.LENGTH_SHORT).show();
                return;
            } else {
                photoList.add(map);
            }
            MyFieldCardAddedFileGridviewAdapter adapter = new MyFieldCardAddedFileGridviewAdapter(FieldCard_Punch_Activity.this, photoList);
            adapter.setMaxItems(3);
            GridViewUtil.setGridView(this, photoList, photolistview, 70);


            // The grid is rebuilt from scratch with a new adapter on each added picture.
            photolistview.setAdapter(adapter);
            adapter.setOnDeleteListener(new MyFieldCardAddedFileGridviewAdapter.OnDeleteListener() {
                @Override
                public void OnDeleteClick(int position) {
                    attachmentIdArr.remove(position);
                    Log.d(TAG, "上传的附件参数：" + attachmentIdArr);
                }
            });
            // The id is appended last so its index matches the picture just added to photoList.
            attachmentIdArr.add(attachmentInfoObj.getString("attachmentId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(FieldCard_Punch_Activity_Contract.Presenter mPresenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        // Stores the presenter that every later upload and save goes through.
        this.mPresenter = mPresenter;
    }
}
