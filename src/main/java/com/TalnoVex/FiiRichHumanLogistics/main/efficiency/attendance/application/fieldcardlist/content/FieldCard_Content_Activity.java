/*
 * Shows the detail of one field attendance application and lets the user punch, modify a punch or
 * cancel the application. onCreate binds the views and asks for location, phone-state and storage
 * permissions, then starts the presenter last. The presenter hands the detail JSON back through
 * setFieldCardDetail, which fills the fields and sets the clock card's state from the clock list,
 * then the signature or cancel info, then the attachments. Punching and modifying open
 * FieldCard_Punch_Activity, and a successful return clears the signature rows and starts the
 * presenter again. Cancelling goes through setApplicationStatus, and setFieldCardStatus closes the
 * screen with RESULT_OK.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFieldCardAddedManagerGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardManagerStatusAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageOverlayView;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.data.local.TextViewForClock;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.punch.FieldCard_Punch_Activity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.DonwloadSaveImg;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.LocationUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.baidu.location.LocationClient;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldCard_Content_Activity extends MainApplication implements FieldCard_Content_Activity_Contract.View {
    private static final String TAG = "[FMP]" + FieldCard_Content_Activity.class.getSimpleName();
    private FieldCard_Content_Activity_Contract.Presenter mPresenter;

    private TextView cancel, timeText, location, applicationCode, locationName, applicationStime, applicationEtime,
            applicationContent, type, modify;
    private ImageView card, picture1, picture2, picture3;
    private LinearLayout attachLayout, modifyLayout;
    private TextViewForClock time;
    private ListViewForScroll listView;
    private GridView managerGridView;
    /**
     * Set after the punch screen returns RESULT_OK; the home button then reports RESULT_OK to this
     * screen's caller.
     */
    private boolean isPunched = false;
    /**
     * Number of clock records from the last detail load. It starts at 200, not 0, so onResume does
     * not write the stored area name before any detail has arrived. After a load with an empty
     * clock list it is 0, and each later resume refreshes the area name.
     */
    private int length = 200;
    /**
     * Kept from the last detail load and read by the thumbnail listener, by the image viewer and
     * by the modify button, which passes it on as a JSON string.
     */
    private JSONArray attachmentList;
    private LocationClient mLocationClient;
    /**
     * Rows for the signature status list. setFieldCardDetail appends to it, so onActivityResult
     * replaces it with a new list before reloading; otherwise every row would appear twice.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initPermissions, which may hand it to LocationUtil, and stopped in
        // onDestroy.
        mLocationClient = new LocationClient(getApplicationContext());
        setContentView(R.layout.fragment_attendance_application_itemfieldcard_fieldcard);
        // The presenter is attached before the views are bound but only started at the end of
        // onCreate, after every field it may fill has been found.
        setPresenter(new FieldCard_Content_Activity_Presenter(this, this));
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        cancel = findViewById(R.id.fieldcard_content_cancel);
        cancel.setOnClickListener(listener);
        card = findViewById(R.id.fieldcard_content_timeBack);
        time = findViewById(R.id.fieldcard_content_currentTime);
        timeText = findViewById(R.id.fieldcard_content_Timetext);
        location = findViewById(R.id.fieldcard_content_location);
        applicationCode = findViewById(R.id.fieldcard_content_numText);
        locationName = findViewById(R.id.fieldcard_content_positionText);
        applicationStime = findViewById(R.id.fieldcard_content_starttimeText);
        applicationEtime = findViewById(R.id.fieldcard_content_endtimeText);
        applicationContent = findViewById(R.id.fieldcard_content_reasonText);
        attachLayout = findViewById(R.id.fieldcard_content_attachLayout);
        picture1 = findViewById(R.id.fieldcard_content_punchpicture1);
        picture2 = findViewById(R.id.fieldcard_content_punchpicture2);
        picture3 = findViewById(R.id.fieldcard_content_punchpicture3);
        type = findViewById(R.id.fieldcard_content_typeText);
        modify = findViewById(R.id.fieldcard_content_modify);
        modifyLayout = findViewById(R.id.fieldcard_content_modify_layout);
        listView = findViewById(R.id.fieldcard_content_sign_listview);
        listView.setFocusable(false);
        managerGridView = findViewById(R.id.fieldcard_content_managerlist);
        managerGridView.setFocusable(false);
        initPermissions();
        // The modify row stays hidden until a loaded clock record has isClockFlag "1".
        modifyLayout.setVisibility(View.GONE);
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Log.d(TAG, "isPunched: " + isPunched);
            if (isPunched) {
                setResult(RESULT_OK);
            }
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancel-application button. It opens the waiting dialog, and only the submit button acts; the
     * dialog's cancel handler is empty.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final DialogForSignWaiting.Builder dialog = new DialogForSignWaiting.Builder(FieldCard_Content_Activity.this);
            dialog.setTitle(getString(R.string.sign_dialog_title2));
            dialog.setCancelButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).setSubmitButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is positional: index 0 is the fixed flag "1", index 1 the
                    // application code shown on screen, index 2 the comment typed in the dialog.
                    // The loading indicator is turned on before the call, and setFieldCardStatus
                    // is the View callback that closes the screen.
                    ArrayList<String> result = new ArrayList<>();
                    result.add("1");
                    result.add(applicationCode.getText().toString());
                    result.add(dialog.getComment());
                    if (null != mPresenter) {
                        setLoadingIndicator(true);
                        mPresenter.setApplicationStatus(result);
                    }
                }
            });
            dialog.create().show();
        }
    };

    /**
     * Collects only the permissions not yet granted and asks for them in one request with code 1.
     * Location is requested straight away only when nothing is missing; otherwise
     * onRequestPermissionsResult starts it.
     */
    private void initPermissions() {
        Log.d(TAG, "-------------initPermissions()------------");
        List<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(FieldCard_Content_Activity.this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(FieldCard_Content_Activity.this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(FieldCard_Content_Activity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // 没有授予的权限
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(
                    FieldCard_Content_Activity.this, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            //说明权限都已经通过
            LocationUtil location = new LocationUtil(mLocationClient, FieldCard_Content_Activity.this);
            location.requestLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Starts false when grantResults is empty, as for an interrupted request. Location
                // is therefore requested only when at least one result came back and every one is
                // granted; a single denial skips it.
                boolean isAllGranted = grantResults.length > 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                    }
                }
                // 判断是否同意权限 一个失败 就是失败
                if (isAllGranted) {
                    LocationUtil location = new LocationUtil(mLocationClient, FieldCard_Content_Activity.this);
                    location.requestLocation();
                }
                break;
            }
            // Request made by the image viewer's download button. The URL comes from the overlay
            // that showPicture keeps in overlayView, so this path relies on showPicture having run
            // first.
            case flagConstants.DownLoadPicture: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "已获得授权！");
                    //已经获得授权，就保存图片
                    DonwloadSaveImg.donwloadImg(this, overlayView.getDownloadUrl());
                } else {
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setFieldCardDetail(JSONObject data) {
        Log.d(TAG, "-----------setFieldCardDetail-----------");
        Log.d(TAG, "外勤打卡详情页面下载信息 " + data.toString());
        try {
            JSONObject applctionDetail = data.getJSONObject("applicationDetailInfo");
            applicationCode.setText(applctionDetail.getString("applicationCode"));
            locationName.setText(applctionDetail.getString("locationName"));
            applicationStime.setText(applctionDetail.getString("applicationStime"));
            applicationEtime.setText(applctionDetail.getString("applicationEtime"));
            applicationContent.setText(applctionDetail.getString("applicationContent"));
            // "1" shows the type2 label and "0" the type1 label, as FieldCardActivity sends them.
            // Any other value leaves the label as it was.
            if (applctionDetail.getString("workFieldType").equals("1")) {
                type.setText(getString(R.string.application_list_fieldcard_type2));
            } else if (applctionDetail.getString("workFieldType").equals("0")) {
                type.setText(getString(R.string.application_list_fieldcard_type1));
            }
            JSONArray workFieldClockList = data.getJSONArray("clockList");
            // Stored for onResume. A count of zero means the user can still punch.
            length = workFieldClockList.length();
            // Empty clock list: the card becomes live and opens the punch screen with an empty
            // workFieldClockId, and the location shows the stored area name.
            if (workFieldClockList.length() == 0) {
                timeText.setText(getString(R.string.footprint_punch));
                card.setClickable(true);
                card.setImageDrawable(getResources().getDrawable(R.drawable.fieldcard_timebackground));
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                        Intent intent = new Intent(FieldCard_Content_Activity.this, FieldCard_Punch_Activity.class);
                        intent.putExtra("applicationCode", applicationCode.getText().toString());
                        // clockTime is today's date as yyyy-MM-dd, a space, then whatever the
                        // clock view shows at the moment of the tap.
                        intent.putExtra("clockTime", sdf.format(Calendar.getInstance().getTime()) + " " + time.getText().toString());
                        intent.putExtra("workFieldClockId", "");
                        startActivityForResult(intent, flagConstants.FieldCard_List_Content_Punch);
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                location.setText(PreferencesUtil.getAreaName(this));
            } else {
                // Only the first clock record is shown. Once a punch exists, the card and the
                // cancel button are disabled and the cancel text is greyed.
                card.setClickable(false);
                JSONObject workFieldClock = workFieldClockList.getJSONObject(0);
                time.getStoppedTime();
                time.setText(workFieldClock.getString("clockTime"));
                timeText.setText(getString(R.string.field_status_punched));
                card.setImageDrawable(getResources().getDrawable(R.drawable.fieldcard_timebackground_done));
                location.setText(workFieldClock.getString("locationName"));
                cancel.setClickable(false);
                cancel.setTextColor(getResources().getColor(R.color.colorView));
                // A record with isClockFlag "1" may be modified, so its id is captured here for
                // the punch screen.
                if (workFieldClock.getString("isClockFlag").equals("1")) {
                    final String workFieldClockId = workFieldClock.getString("workFieldClockId");
                    modifyLayout.setVisibility(View.VISIBLE);
                    modify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Time time = new Time();
                            time.setToNow();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                            Intent intent = new Intent(FieldCard_Content_Activity.this, FieldCard_Punch_Activity.class);
                            intent.putExtra("applicationCode", applicationCode.getText().toString());
                            // Here the time comes from the system clock as HH:MM:SS. The clock
                            // view is not used because this branch has set it to the stored clock
                            // time.
                            intent.putExtra("clockTime", sdf.format(Calendar.getInstance().getTime()) + " " + time.format("%H:%M:%S"));
                            intent.putExtra("workFieldClockId", workFieldClockId);
                            // attachmentList is assigned further down in this method, before any
                            // tap can run this listener, and its current contents are passed as a
                            // JSON string.
                            intent.putExtra("attachmentList", attachmentList.toString());
                            startActivityForResult(intent, flagConstants.FieldCard_List_Content_Punch);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    });
                } else {
                    modifyLayout.setVisibility(View.GONE);
                }
            }
            // cancelInfo holds an empty string when there is no cancel request. Otherwise it holds
            // an object, which the else branch reads.
            if (data.getString("cancelInfo").isEmpty()) {
                JSONArray informationList = data.getJSONArray("signatureManagerList");
                if (informationList.length() > 0) {
                    // Managers are walked in order, and each one up to and including the first
                    // with status 0 or 2 is added; later managers are not listed. Example:
                    // statuses 1, 0, 1 give two rows, and the card shows the field_status_signing
                    // text.
                    for (int i = 0; i < informationList.length(); i++) {
                        JSONObject information = informationList.getJSONObject(i);
                        Map<String, String> item = new HashMap<>();
                        item.put("staffName", information.getString("staffName"));
                        item.put("signatureTime", information.getString("signatureTime"));
                        item.put("signatureStatus", information.getString("signatureStatus"));
                        item.put("comment", information.getString("comment"));
                        list.add(item);
                        if (information.getInt("signatureStatus") == 0) {
                            card.setClickable(false);
                            time.getStoppedTime();
                            time.setText(getString(R.string.field_status_notime));
                            timeText.setText(getString(R.string.field_status_signing));
                            card.setImageDrawable(getResources().getDrawable(R.drawable.fieldcard_timebackground_signing));
                        } else if (information.getInt("signatureStatus") == 2) {
                            card.setClickable(false);
                            time.getStoppedTime();
                            time.setText(getString(R.string.field_status_notime));
                            timeText.setText(getString(R.string.field_status_refuse));
                            card.setImageDrawable(getResources().getDrawable(R.drawable.fieldcard_timebg_done));
                            cancel.setClickable(false);
                            cancel.setTextColor(getResources().getColor(R.color.colorView));
                        }
                        if (information.getInt("signatureStatus") == 2 || information.getInt("signatureStatus") == 0) {
                            break;
                        }
                    }
                }
            } else {
                // A cancel record becomes the list's only row. Its cancelTime and cancelStatus are
                // stored under the same keys the signature rows use, so one adapter shows both.
                // The card is locked and the modify row hidden whatever the clock state.
                JSONObject information = data.getJSONObject("cancelInfo");
                Map<String, String> item = new HashMap<>();
                item.put("staffName", information.getString("staffName"));
                item.put("signatureTime", information.getString("cancelTime"));
                item.put("signatureStatus", String.valueOf(information.getInt("cancelStatus")));
                item.put("comment", information.getString("comment"));
                list.add(item);
                card.setClickable(false);
                time.getStoppedTime();
                time.setText(getString(R.string.field_status_notime));
                timeText.setText(getString(R.string.field_status_cancel));
                card.setImageDrawable(getResources().getDrawable(R.drawable.fieldcard_timebackground_cancel));
                cancel.setClickable(false);
                cancel.setTextColor(getResources().getColor(R.color.colorView));
                modifyLayout.setVisibility(View.GONE);
            }
            // The adapter is rebuilt on each load from the current rows.
            MySignFieldcardManagerStatusAdapter adapter = new MySignFieldcardManagerStatusAdapter(this, list);
            listView.setAdapter(adapter);
            attachmentList = data.getJSONArray("attachmentList");
            // Only indexes 0 to 2 get a thumbnail, and entries with an empty path are skipped, so
            // their slot stays as the layout left it. A fourth or later attachment gets no
            // thumbnail, but showPicture still includes it in the viewer if its type matches.
            if (attachmentList.length() > 0) {
                attachLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < attachmentList.length(); i++) {
                    if (!attachmentList.getJSONObject(i).getString("attachmentPath").isEmpty()) {
                        if (i == 0) {
                            Picasso.with(this).load(attachmentList.getJSONObject(i).getString("attachmentPath"))
                                    .placeholder(R.drawable.work_pic_big).error(R.drawable.work_pic_big).fit().centerCrop()
                                    .into(picture1);
                            picture1.setVisibility(View.VISIBLE);
                            picture1.setOnClickListener(pictureListener);
                        }
                        if (i == 1) {
                            Picasso.with(this).load(attachmentList.getJSONObject(i).getString("attachmentPath"))
                                    .placeholder(R.drawable.work_pic_big).error(R.drawable.work_pic_big).fit().centerCrop()
                                    .into(picture2);
                            picture2.setVisibility(View.VISIBLE);
                            picture2.setOnClickListener(pictureListener);
                        }
                        if (i == 2) {
                            Picasso.with(this).load(attachmentList.getJSONObject(i).getString("attachmentPath"))
                                    .placeholder(R.drawable.work_pic_big).error(R.drawable.work_pic_big).fit().centerCrop()
                                    .into(picture3);
                            picture3.setVisibility(View.VISIBLE);
                            picture3.setOnClickListener(pictureListener);
                        }
                    }
                }
            } else {
                attachLayout.setVisibility(View.GONE);
            }
            // Each notified manager becomes one item keyed acdId, name and portrait; LinkedHashMap
            // keeps that key order. GridViewUtil sizes the grid for this list with 70 passed in,
            // and setMaxItems gets the same count as the list.
            JSONArray expand = data.getJSONArray("notificationManagerList");
            ArrayList<Map<String, String>> managerList = new ArrayList<>();
            for (int i = 0; i < expand.length(); i++) {
                JSONObject information = expand.getJSONObject(i);
                Map<String, String> item = new LinkedHashMap<>();
                item.put("acdId", information.get("acdId").toString());
                item.put("name", information.get("staffName").toString());
                item.put("portrait", information.get("staffPicPath").toString());
                managerList.add(item);
            }
            GridViewUtil.setGridView(this, managerList, managerGridView, 70);
            MyFieldCardAddedManagerGridviewAdapter adapter1 = new MyFieldCardAddedManagerGridviewAdapter(this, managerList, false);
            adapter1.setMaxItems(expand.length());
            managerGridView.setAdapter(adapter1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each thumbnail to the attachment at the same index and opens the viewer on its path.
     */
    private View.OnClickListener pictureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.fieldcard_content_punchpicture1:
                        showPicture(attachmentList.getJSONObject(0).getString("attachmentPath"));
                        break;
                    case R.id.fieldcard_content_punchpicture2:
                        showPicture(attachmentList.getJSONObject(1).getString("attachmentPath"));
                        break;
                    case R.id.fieldcard_content_punchpicture3:
                        showPicture(attachmentList.getJSONObject(2).getString("attachmentPath"));
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Overlay of the viewer opened last. It is kept as a field so the storage permission callback
     * can read its download URL.
     */
    private ImageOverlayView overlayView;

    /**
     * Opens a full-screen viewer over only the attachments with a non-empty path and
     * attachmentType "2", so viewer positions can differ from thumbnail indexes. Example:
     * attachments of types 1, 2, 2, with url equal to the third path, give two image URLs and
     * startPosition 1. If url matches none of them, the viewer starts at 0.
     */
    private void showPicture(String url) {
        Log.d(TAG, "-----------showPicture-----------" + attachmentList.length());
        int startPosition = 0;
        //图片列表
        final List<String> imageUrls = new ArrayList<>();
        if (attachmentList.length() > 0) {
            for (int i = 0; i < attachmentList.length(); i++) {
                try {
                    JSONObject pic = attachmentList.getJSONObject(i);
                    if (!pic.getString("attachmentPath").isEmpty() && !pic.getString("attachmentType").isEmpty()) {
                        if (pic.getString("attachmentType").equals("2")) {
                            imageUrls.add(pic.getString("attachmentPath"));
                            if (url != null && pic.getString("attachmentPath").equals(url)) {
                                startPosition = imageUrls.size() - 1;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        overlayView = new ImageOverlayView(FieldCard_Content_Activity.this);
        new ImageViewer.Builder<>(this, imageUrls)
                .setOverlayView(overlayView)
                .hideStatusBar(false)
                .allowZooming(true)
                .allowSwipeToDismiss(true)
                .setStartPosition(startPosition)
                .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                    @Override
                    public void onImageChange(int position) {
                        // The download URL is updated each time the user moves to another image.
                        overlayView.setDownloadUrl(imageUrls.get(position));
                    }
                })
                .show();
        overlayView.setOnDownLoadListener(new ImageOverlayView.OnDownLoadListener() {
            @Override
            public void OnClick() {
                // On Android 6.0 and later, without storage permission, it asks with
                // DownLoadPicture, and the save happens in onRequestPermissionsResult; otherwise
                // it saves at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.DownLoadPicture);
                } else {
                    DonwloadSaveImg.donwloadImg(FieldCard_Content_Activity.this, overlayView.getDownloadUrl());
                }
            }
        });
    }

    @Override
    public void setPresenter(FieldCard_Content_Activity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public String getApplicationCode() {
        // Read from the launching Intent's "applicationCode" extra; it is null if the caller did
        // not set it.
        return getIntent().getStringExtra("applicationCode");
    }

    /**
     * Called once the status change completes. The data is not read; the screen returns RESULT_OK
     * to its caller and closes.
     */
    @Override
    public void setFieldCardStatus(JSONObject data) {
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "-----------onActivityResult()-----------");
        // Only a successful return from the punch screen triggers a reload. The signature rows are
        // cleared first because setFieldCardDetail appends to them. RESULT_OK is set now, and
        // isPunched is kept for the home button.
        if (requestCode == flagConstants.FieldCard_List_Content_Punch && resultCode == RESULT_OK) {
            if (null != mPresenter) {
                list = new ArrayList<>();
                mPresenter.start();
            }
            setResult(RESULT_OK);
            isPunched = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only when the last load had no clock record. When there is a record, the location
        // field keeps that record's location.
        if (length == 0) {
            location.setText(PreferencesUtil.getAreaName(FieldCard_Content_Activity.this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the client created in onCreate; it is always set by the time this runs.
        mLocationClient.stop();
    }
}
