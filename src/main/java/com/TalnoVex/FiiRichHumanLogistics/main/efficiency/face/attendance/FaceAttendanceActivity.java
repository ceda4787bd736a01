/*
 * Drives one face-attendance authorization application screen in four modes, chosen by the
 * "attendanceFlag" intent extra: 1 creates a new application, 2 shows a subordinate's application,
 * 3 shows the user's own application with delete, and 4 lets a signer agree or refuse. onCreate
 * builds the presenter, initView sets each mode's visibility and listeners, then either start() or
 * getApplicationDetail() is called, and the presenter answers through the View callbacks.
 * Submitting needs camera codes picked in FaceAddCameraActivity (opCameraCodeArr) and a non-empty
 * facePicPath. A photo is picked or captured, returned through onActivityResult, uploaded, and
 * shown once setFacePicSuccess is called.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardManagerStatusAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleStatusList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.search.FaceSearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.BitmapUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceAttendanceActivity extends MainApplication
    implements FaceAttendanceActivity_Contract.View, View.OnClickListener {

  /**
   * Set once in onCreate through setPresenter, before initView or any loading runs, so every later
   * request goes through this one instance.
   */
  private FaceAttendanceActivity_Contract.Presenter mPresenter;
  private static final String TAG = "[FMP]" + FaceAttendanceActivity.class.getSimpleName();

  private TextView staffId, staffName, BU, cardClock, tip, addText;
  private ImageButton addphoto;
  private ImageView photo;
  private ListViewForScroll signlistView;
  /**
   * Absolute path of the file the camera app writes into. It is saved in onSaveInstanceState and
   * restored in onCreate, so if the activity is recreated while the camera is open,
   * onActivityResult can still find the image.
   */
  private String mCurrentPhotoPath;

  /**
   * Screen mode from the intent, 1 to 4. A missing extra gives 0, which matches no branch in
   * initView and is loaded as an existing application in onCreate.
   */
  private int attendanceFlag = 0;
  /**
   * Read from the intent only when the mode is not 1. Agree and refuse send it as the only element
   * of the code list.
   */
  private String applicationCode = "";

  /**
   * Camera codes chosen in FaceAddCameraActivity. They are sent back to that activity so it can
   * show the current choice, and an empty list blocks submit.
   */
  private ArrayList<String> opCameraCodeArr = new ArrayList<>();
  /**
   * Camera list delivered by setFaceCameraList and passed as a string to the camera picker. It
   * starts as an empty JSONObject, so the picker receives "{}" if the list has not arrived yet.
   */
  private JSONObject object = new JSONObject();
  /**
   * An empty string means there is no face photo yet. Submit checks this field before creating an
   * application.
   */
  private String facePicPath = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restored before anything else, so a camera result delivered to a recreated activity still
    // has the output path.
    if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
    setContentView(R.layout.fragment_face_attendance);

    // The presenter must exist before the mode checks below, because both branches call into it
    // right away.
    setPresenter(new FaceAttendanceActivity_Presenter(this, this));

    attendanceFlag = getIntent().getIntExtra("attendanceFlag", 0);
    initView(attendanceFlag);

    // Only a new application calls start(). Every other mode, including the default 0, loads an
    // existing application by its code.
    if (attendanceFlag == 1) {
      if (mPresenter != null) mPresenter.start();
    } else {
      // 已申请过的用户，加载申请详情
      applicationCode = getIntent().getStringExtra("applicationCode");

      if (mPresenter != null) mPresenter.getApplicationDetail(applicationCode);
    }
  }

  /**
   * Each branch sets only the views it names, and the rest keep the visibility from the layout.
   * Mode 2 attaches no click listeners, so it is display only. Only mode 4 wires agree and refuse.
   */
  private void initView(int mAttendanceFlag) {
    initToolbar();

    staffId = (TextView) findViewById(R.id.face_attendance_staffId);
    staffName = (TextView) findViewById(R.id.face_attendance_name);
    BU = (TextView) findViewById(R.id.face_attendance_BU);
    cardClock = (TextView) findViewById(R.id.face_attendance_cardClock);
    tip = (TextView) findViewById(R.id.face_attendance_photo_tip);
    addText = (TextView) findViewById(R.id.face_attendance_add_tv);
    addphoto = (ImageButton) findViewById(R.id.face_attendance_add);
    ImageButton search = (ImageButton) findViewById(R.id.face_attendance_search);
    photo = (ImageView) findViewById(R.id.face_attendance_photo);
    Button refuse = (Button) findViewById(R.id.face_attendance_refuse);
    Button agree = (Button) findViewById(R.id.face_attendance_agree);
    Button submit = (Button) findViewById(R.id.face_attendance_submit);
    Button delete = (Button) findViewById(R.id.face_attendance_delete);
    TableLayout table = (TableLayout) findViewById(R.id.face_attendance_table);
    TextView sign = (TextView) findViewById(R.id.face_attendance_sign);
    signlistView = (ListViewForScroll) findViewById(R.id.face_attendance_sign_listview);
    RelativeLayout waitManagerLayout =
        (RelativeLayout) findViewById(R.id.face_attendance_layout);

    if (mAttendanceFlag == 1) {
      // 自己新建申请，可修改刷卡机，可提交申请
      staffId.setText(PreferencesUtil.getStaffId(this));
      staffName.setText(PreferencesUtil.getName(this));
      BU.setText(PreferencesUtil.getBUName(this));
      cardClock.setOnClickListener(this);
      // With no stored photo path, the add-photo button is the only way to get a photo, so its
      // listener is attached only in this case.
      if (PreferencesUtil.getFacePicPath(this).isEmpty()) {
        tip.setVisibility(View.VISIBLE);
        // 没有Portrait时，加事件和红点提示
        addphoto.setOnClickListener(this);
        photo.setVisibility(View.GONE);
        facePicPath = "";
      } else {
        tip.setVisibility(View.GONE);
        addphoto.setVisibility(View.GONE);
        addText.setVisibility(View.GONE);
        photo.setVisibility(View.VISIBLE);
        Picasso.with(this)
            .load(PreferencesUtil.getFacePicPath(this))
            .fit()
            .centerCrop()
            .placeholder(R.drawable.visitor_band_head_bg)
            .error(R.drawable.visitor_band_head_bg)
            .into(photo);
        facePicPath = PreferencesUtil.getFacePicPath(this);
      }
      // The search button appears only when the stored manager value is 2. Otherwise the
      // application is always for the logged-in user.
      if (PreferencesUtil.getManager(this) == 2) {
        // 域控，出现放大镜，可跳转搜索
        search.setVisibility(View.VISIBLE);
        search.setOnClickListener(this);
      } else search.setVisibility(View.GONE);
      table.setVisibility(View.GONE);
      delete.setVisibility(View.GONE);
      sign.setVisibility(View.GONE);
      signlistView.setVisibility(View.GONE);
      submit.setVisibility(View.VISIBLE);
      submit.setOnClickListener(this);
    } else if (mAttendanceFlag == 2) {
      // 查看下级申请，申请界面纯展示
      tip.setVisibility(View.GONE);
      addphoto.setVisibility(View.GONE);
      addText.setVisibility(View.GONE);
      photo.setVisibility(View.VISIBLE);
      // Clearing the compound drawables removes the clickable look of the camera field. No
      // listener is attached to it in this mode.
      cardClock.setCompoundDrawables(null, null, null, null);
      search.setVisibility(View.GONE);
      sign.setVisibility(View.VISIBLE);
      signlistView.setVisibility(View.VISIBLE);
      waitManagerLayout.setVisibility(View.GONE);
    } else if (mAttendanceFlag == 3) {
      // 查看自己申请，可删除自己的申请，可查看申请、签核状态
      tip.setVisibility(View.GONE);
      addphoto.setVisibility(View.GONE);
      addText.setVisibility(View.GONE);
      photo.setVisibility(View.VISIBLE);
      cardClock.setCompoundDrawables(null, null, null, null);
      search.setVisibility(View.GONE);
      sign.setVisibility(View.VISIBLE);
      signlistView.setVisibility(View.VISIBLE);
      table.setVisibility(View.GONE);
      delete.setVisibility(View.VISIBLE);
      delete.setOnClickListener(this);
      submit.setVisibility(View.GONE);
    } else if (mAttendanceFlag == 4) {
      // 签核界面，可同意、拒绝，但不可删除下属的申请
      tip.setVisibility(View.GONE);
      addphoto.setVisibility(View.GONE);
      addText.setVisibility(View.GONE);
      photo.setVisibility(View.VISIBLE);
      cardClock.setCompoundDrawables(null, null, null, null);
      search.setVisibility(View.GONE);
      sign.setVisibility(View.VISIBLE);
      signlistView.setVisibility(View.VISIBLE);
      table.setVisibility(View.VISIBLE);
      delete.setVisibility(View.GONE);
      submit.setVisibility(View.GONE);
      agree.setOnClickListener(this);
      refuse.setOnClickListener(this);
    }
  }

  /**
   * Blank title with an up arrow. The arrow's click is handled in onOptionsItemSelected as a back
   * press.
   */
  private void initToolbar() {
    // Set up the toolbar.
    Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
    setSupportActionBar(toolbar);

    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setTitle("");
      ab.setDisplayHomeAsUpEnabled(true);
    }
  }

  /**
   * Home closes the screen and consumes the event. Other items go to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) onBackPressed();
    else return super.onOptionsItemSelected(item);

    return true;
  }

  /**
   * Shows the server's "reason" text, sets RESULT_OK so the caller knows something changed, and
   * closes. A missing "reason" only skips the toast, and the screen still closes.
   */
  @Override
  public void createApplicationSuccess(JSONObject jsonObject) {
    Log.d(TAG, "-----------cacleFaceAuthSuccess()-----------");

    try {
      Toast.makeText(this, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    setResult(Activity.RESULT_OK);
    onBackPressed();
  }

  /**
   * Expects a "faceAttendanceApplicationInfo" object and a "signatureList" array. Every field is
   * read with getString, so one missing key throws and skips everything after it. For example, a
   * missing "facePicPath" leaves the photo and the signature list unset.
   */
  @Override
  public void setApplicationDetail(JSONObject jsonObject) {
    try {
      JSONObject object = jsonObject.getJSONObject("faceAttendanceApplicationInfo");
      staffId.setText(object.getString("staffId"));
      staffName.setText(object.getString("staffName"));
      BU.setText(object.getString("orgName"));
      // In mode 3 the camera text comes from the "cameraInfo" intent extra instead of the server
      // response.
      if (attendanceFlag == 3)
        cardClock.setText(getIntent().getStringExtra("cameraInfo"));
      else cardClock.setText(object.getString("cameraInfo"));
      // An empty path shows the placeholder and clears facePicPath. Otherwise the picture is
      // loaded with the placeholder also used for loading and errors.
      if (!object.getString("facePicPath").isEmpty()) {
        Picasso.with(this)
            .load(object.getString("facePicPath"))
            .fit()
            .centerCrop()
            .placeholder(R.drawable.visitor_band_head_bg)
            .error(R.drawable.visitor_band_head_bg)
            .into(photo);
        facePicPath = object.getString("facePicPath");
      } else {
        Picasso.with(this).load(R.drawable.visitor_band_head_bg).into(photo);
        facePicPath = "";
      }

      JSONArray array = jsonObject.getJSONArray("signatureList");
      // An empty signature list leaves the list view without an adapter.
      if (array.length() > 0) {
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
          JSONObject obj = array.getJSONObject(i);
          // Each signature becomes a map with four string keys, which is the row format
          // MySignFieldcardManagerStatusAdapter reads.
          Map<String, String> map = new HashMap<>();
          map.put("staffName", obj.getString("staffName"));
          map.put("signatureTime", obj.getString("signatureTime"));
          map.put("signatureStatus", obj.getString("signatureStatus"));
          map.put("comment", obj.getString("comment"));
          list.add(map);
        }

        MySignFieldcardManagerStatusAdapter adapter =
            new MySignFieldcardManagerStatusAdapter(this, list);
        signlistView.setAdapter(adapter);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Called after agree or refuse. Like the other success callbacks, it toasts the reason, returns
   * RESULT_OK and closes.
   */
  @Override
  public void updateFaceSignatureStatusSucess(JSONObject jsonObject) {
    Log.d(TAG, "-----------updateFaceSignatureStatusSucess()-----------");
    try {
      Toast.makeText(this, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    setResult(Activity.RESULT_OK);
    onBackPressed();
  }

  /**
   * Called after a delete confirmed in the delete dialog. It toasts the reason, returns RESULT_OK
   * and closes.
   */
  @Override
  public void cacleFaceAuthSuccess(JSONObject jsonObject) {
    Log.d(TAG, "-----------cacleFaceAuthSuccess()-----------");

    try {
      Toast.makeText(this, jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    setResult(Activity.RESULT_OK);
    onBackPressed();
  }

  /**
   * Called after uploadFacePic. A non-empty "facePicPath" in "facePicInfo" replaces the add-photo
   * controls with the photo, which enables submit.
   */
  @Override
  public void setFacePicSuccess(JSONObject jsonObject) {
    try {
      JSONObject object = jsonObject.getJSONObject("facePicInfo");
      if (!object.getString("facePicPath").isEmpty()) {
        facePicPath = object.getString("facePicPath");

        tip.setVisibility(View.GONE);
        addphoto.setVisibility(View.GONE);
        addText.setVisibility(View.GONE);
        photo.setVisibility(View.VISIBLE);
        Picasso.with(this)
            .load(object.getString("facePicPath"))
            .fit()
            .centerCrop()
            .placeholder(R.drawable.visitor_band_head_bg)
            .error(R.drawable.visitor_band_head_bg)
            .into(photo);
        // 更换本人照片时，更新本地
        if (staffId.getText().toString().equals(PreferencesUtil.getStaffId(this)))
          PreferencesUtil.setFacePicPath(this, object.getString("facePicPath"));
      } else {
        // An empty path clears facePicPath, so submit is blocked again until another upload
        // succeeds.
        facePicPath = "";
        Picasso.with(this).load(R.drawable.visitor_band_head_bg).into(photo);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only stored here. It is read when the camera picker is opened from the camera field.
   */
  @Override
  public void setFaceCameraList(JSONObject object) {
    this.object = object;
  }

  @Override
  public void setPresenter(FaceAttendanceActivity_Contract.Presenter presenter) {
    mPresenter = presenter;
  }

  /**
   * Dispatches by view id. A case can only fire for views that initView gave a listener in the
   * current mode.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.face_attendance_cardClock:
        // The picker gets ClockFlag 1, the current selection and the camera list JSON. Its result
        // comes back under Face_Add_Camera.
        Intent intent = new Intent(this, FaceAddCameraActivity.class);
        intent.putExtra("ClockFlag", 1);
        intent.putStringArrayListExtra("opCameraCodeArr", opCameraCodeArr);
        intent.putExtra("faceCameraList", object.toString());
        startActivityForResult(intent, flagConstants.Face_Add_Camera);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        break;
      case R.id.face_attendance_add:
        // 没有Portrait时，加事件和红点提示
        new AlertDialog.Builder(this)
            .setItems(
                new CharSequence[] {
                    getString(R.string.portrait_portrait_camera),
                    getString(R.string.portrait_portrait_picture)
                },
                dialogListener1)
            .show();
        break;
      case R.id.face_attendance_submit:
        // Cameras are checked before the photo. With no camera and no photo, only the camera tip
        // is shown.
        if (opCameraCodeArr.size() == 0)
          Toast.makeText(this, getString(R.string.attendance_clock_nodata_tip), Toast.LENGTH_SHORT)
              .show();
        else {
          // The staff id is taken from the screen, so after a search the application is made for
          // the person who was picked.
          if (facePicPath.isEmpty())
            Toast.makeText(
                    this, getString(R.string.face_accesscontrol_tip3), Toast.LENGTH_SHORT)
                .show();
          else mPresenter.createApplication(staffId.getText().toString(), opCameraCodeArr);
        }
        break;
      case R.id.face_attendance_delete:
        // Deleting needs confirmation. Touching outside is turned off, so only YES or NO closes
        // the dialog.
        new AlertDialog.Builder(this)
            .setMessage(getString(R.string.face_accesscontrol_delete_tip))
            .setPositiveButton(
                R.string.YES,
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // The code to delete comes from the "opCameraCode" intent extra, not from
                    // applicationCode.
                    ArrayList<String> list = new ArrayList<>();
                    list.add(getIntent().getStringExtra("opCameraCode"));
                    mPresenter.cacleFaceAuth(list);
                  }
                })
            .setNegativeButton(
                R.string.NO,
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                })
            .show()
            .setCanceledOnTouchOutside(false);
        break;
      case R.id.face_attendance_search:
        // 域控跳转搜索界面
        Intent intent1 = new Intent(this, FaceSearchActivity.class);
        intent1.putExtra("searchFlag", 1);
        startActivityForResult(intent1, flagConstants.Face_search);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        break;
      case R.id.face_attendance_refuse:
        // 拒绝，更新状态，返回上一页面
        final DialogForSignWaiting.Builder refuseDialog = new DialogForSignWaiting.Builder(this);
        refuseDialog
            .setCancelButton(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {}
                })
            .setSubmitButton(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // 输入评论后，点击确定按钮
                    ArrayList<String> list = new ArrayList<>();
                    list.add(applicationCode);
                    // Refuse sends status 2 for the one application code shown. The result arrives
                    // in updateFaceSignatureStatusSucess.
                    if (mPresenter != null)
                      mPresenter.updateFaceSignatureStatus(
                          2, list, refuseDialog.getComment());
                  }
                });
        refuseDialog.create().show();

        break;
      case R.id.face_attendance_agree:
        final DialogForSignWaiting.Builder agreeDialog = new DialogForSignWaiting.Builder(this);
        agreeDialog
            .setCancelButton(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {}
                })
            .setSubmitButton(
                new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // 输入评论后，点击确定按钮
                    ArrayList<String> list = new ArrayList<>();
                    list.add(applicationCode);
                    // Agree sends status 1. Otherwise it follows the same path as refuse.
                    if (mPresenter != null)
                      mPresenter.updateFaceSignatureStatus(
                          1, list, agreeDialog.getComment());
                  }
                });
        agreeDialog.create().show();

        break;
    }
  }

  /**
   * Keeps the camera output path across recreation, so the restore in onCreate has something to
   * read.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
  }

  /**
   * Handles three kinds of result: the camera picker, person search, and a picked or captured
   * photo. A cancelled picker or search falls into the last branch, where its request code matches
   * neither photo case, so nothing is uploaded.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == flagConstants.Face_Add_Camera && resultCode == Activity.RESULT_OK) {
      // 添加刷卡机设备
      opCameraCodeArr = data.getStringArrayListExtra("opCameraCodeArr");
      // List.toString gives bracketed text, and the substring strips the brackets. For example,
      // ["Gate A", "Gate B"] becomes "[Gate A, Gate B]" and is shown as "Gate A, Gate B". An empty
      // list gives "[]" and then "".
      String cameraNameList = data.getStringArrayListExtra("cameraNameList").toString();
      cardClock.setText(cameraNameList.substring(1, cameraNameList.length() - 1));
    } else if (requestCode == flagConstants.Face_search && resultCode == Activity.RESULT_OK) {
      // 搜索人
      PeopleStatusList people =
          (PeopleStatusList) data.getSerializableExtra("opAttendanceInfo");
      // The searched person replaces the staff fields. The photo area is rebuilt from that
      // person's path, and the add-photo listener is attached only when the path is empty.
      staffId.setText(people.getStaffId());
      staffName.setText(people.getName());
      BU.setText(people.getGroup());
      if (people.getFacePicPath().isEmpty()) {
        tip.setVisibility(View.VISIBLE);
        addphoto.setOnClickListener(this);
        photo.setVisibility(View.GONE);
        addphoto.setVisibility(View.VISIBLE);
        addText.setVisibility(View.VISIBLE);
        facePicPath = "";
      } else {
        tip.setVisibility(View.GONE);
        addphoto.setVisibility(View.GONE);
        addText.setVisibility(View.GONE);
        photo.setVisibility(View.VISIBLE);
        Picasso.with(this)
            .load(people.getFacePicPath())
            .fit()
            .centerCrop()
            .placeholder(R.drawable.visitor_band_head_bg)
            .error(R.drawable.visitor_band_head_bg)
            .into(photo);
        facePicPath = people.getFacePicPath();
      }
    } else {
      // Gallery results are decoded from the returned intent. Camera results are read from
      // mCurrentPhotoPath, because the camera wrote to that file. Failure or cancel leaves fileImg
      // null.
      File fileImg = null;
      switch (requestCode) {
        case flagConstants.ADD_FILE_PICTURE: // 从相册选择
          if (resultCode == RESULT_OK) fileImg = BitmapUtil.getPictureByPhoto(this, data);
          break;
        case flagConstants.ADD_CAMERA_PICTURE: // 拍照
          if (resultCode == RESULT_OK)
            fileImg = BitmapUtil.getPictureByCamera(this, mCurrentPhotoPath);
          break;
      }

      if (fileImg != null) {
        // Uploads under the staff id on screen. The result comes back through setFacePicSuccess.
        mPresenter.uploadFacePic(fileImg, staffId.getText().toString());
      }
    }
  }

  /**
   * Handles the request made from the photo dialog for CAMERA and then WRITE_EXTERNAL_STORAGE, in
   * that order. Both must be granted before capture goes ahead.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == flagConstants.PERMISSION_TAKE_PICTURE) {
      if (grantResults.length >= 2
          && grantResults[0] == PackageManager.PERMISSION_GRANTED
          && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
        Log.d(TAG, "已获得授权！");
        // Repeats the capture steps from the photo dialog, now that both permissions are granted.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {

          // Create the File where the photo should go
          File photoFile = null;
          try {
            photoFile = BitmapUtil.createImageFile(this);
            // The path is stored before the camera starts, so onActivityResult and
            // onSaveInstanceState can read it.
            mCurrentPhotoPath = photoFile.getAbsolutePath();
          } catch (IOException ex) {
            // Error occurred while creating the File
            Log.e(TAG, "createImageFile failed", ex);
          }
          // Continue only if the File was successfully created
          if (photoFile != null) {
            // The authority string must match the FileProvider declared in the app manifest, or
            // getUriForFile throws IllegalArgumentException.
            Uri photoURI =
                FileProvider.getUriForFile(
                    this, "com.TalnoVex.FiiRichHumanLogistics.fileprovider", photoFile);
            // With EXTRA_OUTPUT set, the full image goes to this file, and the result intent's
            // data is not used for camera captures.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(cameraIntent, flagConstants.ADD_CAMERA_PICTURE);
          }
        }
      } else {
        // Permission Denied
        Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * The index follows the order of the dialog items. Index 0 opens the gallery picker and index 1
   * starts a camera capture.
   */
  private DialogInterface.OnClickListener dialogListener1 =
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          switch (which) {
            case 0: // 选择照片
              // Picks from external image content with any image type. The result returns under
              // ADD_FILE_PICTURE.
              Intent intent = new Intent(Intent.ACTION_PICK, null);

              // 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、image/png等的类型
              intent.setDataAndType(
                  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
              Log.d(
                  TAG,
                  "------url-----" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
              startActivityForResult(intent, flagConstants.ADD_FILE_PICTURE);
              dialog.dismiss();

              break;
            case 1:
              // From Android M on, capture starts at once only if both permissions are already
              // granted. Otherwise both are requested, and capture continues in
              // onRequestPermissionsResult. Below M they are granted at install, so the camera
              // starts directly.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                  requestPermissions(
                      new String[] {
                          Manifest.permission.CAMERA,
                          Manifest.permission.WRITE_EXTERNAL_STORAGE
                      },
                      flagConstants.PERMISSION_TAKE_PICTURE);
                } else {
                  Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                  // Ensure that there's a camera activity to handle the intent
                  if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                    if (cameraIntent.resolveActivity(getPackageManager()) != null) {

                      // Create the File where the photo should go
                      File photoFile = null;
                      try {
                        photoFile = BitmapUtil.createImageFile(FaceAttendanceActivity.this);
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                      } catch (IOException ex) {
                        // Error occurred while creating the File
                        Log.e(TAG, "createImageFile failed", ex);
                      }
                      // Continue only if the File was successfully created
                      if (photoFile != null) {
                        Uri photoURI =
                            FileProvider.getUriForFile(
                                FaceAttendanceActivity.this,
                                "com.TalnoVex.FiiRichHumanLogistics.fileprovider",
                                photoFile);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(cameraIntent, flagConstants.ADD_CAMERA_PICTURE);
                      }
                    }
                  }
                }
              } else {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                  if (cameraIntent.resolveActivity(getPackageManager()) != null) {

                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                      photoFile = BitmapUtil.createImageFile(FaceAttendanceActivity.this);
                      mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException ex) {
                      // Error occurred while creating the File
                      Log.e(TAG, "createImageFile failed", ex);
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                      Uri photoURI =
                          FileProvider.getUriForFile(
                              FaceAttendanceActivity.this,
                              "com.TalnoVex.FiiRichHumanLogistics.fileprovider",
                              photoFile);
                      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                      startActivityForResult(cameraIntent, flagConstants.ADD_CAMERA_PICTURE);
                    }
                  }
                }
              }

              // The dialog is dismissed in the camera case too, including when a permission
              // request is still pending.
              dialog.dismiss();

              break;
            default:
              break;
          }
        }
      };
}
