/*
 * Runs the screen for writing a new work-dynamics post, or editing one, where the user enters
 * text, a start and end date and time, scanned goods, uploaded attachments, a set of viewers and a
 * location. The activity is the view half of a presenter contract. It sends scanned codes, picked
 * files and the final parameter map to the presenter, and the presenter's results come back
 * through the set* callbacks and createSuccess. Results from child screens are sorted by request
 * code in onActivityResult. Draft text and goods are written to SharedPreferences when the user
 * leaves with the Up button and are read back in onCreate. The location callback stores the latest
 * address and coordinates, and setBgLocationInfo uses them as a fallback.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFieldCardAddedFileGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyWorkDynamicsGoodsInfoAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.location.AddWorkLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.AddWorkWhoActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.calendar.MyCalendar;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.BitmapUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.HidekeyBordUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.LocationUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.UriPathUtil;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForCalendar;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the contract's View so the presenter built in onCreate can push goods, attachment,
 * visibility and location data into this screen and report a finished submit.
 */
public class AddWorkDynamicsActivity extends MainApplication implements AddWorkDynamicsActivity_Contract.View {
    //Debug
    private final static String TAG = "[FMP]" + AddWorkDynamicsActivity.class.getSimpleName();

    //Presenter
    private AddWorkDynamicsActivity_Contract.Presenter mPresenter;

    //Location
    private LocationClient mLocationClient;

    //UI
    private EditText editContent;
    /**
     * Shows the scanned goods. Its adapter is backed by addGoodsList, and a row click opens the
     * goods edit screen.
     */
    private ListViewForScroll scanList;
    private ImageView addFile;
    /**
     * Shows previews of uploaded attachments. A new adapter is set on it after each successful
     * upload.
     */
    private GridView gridView;
    /**
     * The submit handler reads these four fields directly and joins each date and time with a
     * space, giving values in the form yyyy-MM-dd HH:mm.
     */
    private TextView sDate, eDate, sTime, eTime, whoSeeT, positionT;

    //Params
    private ArrayList<Map<String, String>> addFileList = new ArrayList<>();
    /**
     * Holds server ids of the uploaded attachments, in the same order as addFileList, so that a
     * delete at index i removes the matching id.
     */
    private ArrayList<String> attachmentIdArr = new ArrayList<>();
    /**
     * Holds the organization ids chosen as viewers. The list is replaced, not appended to,
     * whenever a new selection arrives, and it is sent as its toString form, such as "[a, b]".
     */
    private ArrayList<String> orgIdArr = new ArrayList<>();
    /**
     * Holds the staff ids chosen as viewers. It is rebuilt together with orgIdArr and sent in the
     * same bracketed toString form.
     */
    private ArrayList<String> acdIdArr = new ArrayList<>();
    /**
     * On submit this flag decides which of the two location parameters receives objectLocation; -1
     * leaves both empty.
     */
    private int locationFlag = -1;//默认-1:无位置信息;0:蓝牙位置信息;1:G.P.S位置信息
    /**
     * Holds the chosen location as JSON with a locationName, either from the location screen or
     * built in setBgLocationInfo.
     */
    private JSONObject objectLocation = new JSONObject();
    /**
     * Holds the full viewer selection. It is passed to the viewer screen as a string so that
     * screen can show the current choice, and it is replaced by that screen's result.
     */
    private JSONObject objectWhoSee = new JSONObject();
    /**
     * Filled by the location callback. setBgLocationInfo turns lat and lon back into numbers with
     * Double.valueOf when address is non-empty.
     */
    private String address = "", lat = "", lon = "";
    /**
     * This path is saved in onSaveInstanceState and restored in onCreate, so a camera result that
     * arrives after the activity was recreated can still find the file.
     */
    private String mCurrentPhotoPath;//拍照生成的图片路径
    //GoodsParams
    private ArrayList<String> goodsIdArr = new ArrayList<>();
    /**
     * Each entry maps goodsCode, goodsName, goodsTrackContent, goodsTrackUrl and goodsTrackStatus
     * to strings. The whole list is sent as goodsArr and is serialized as JSON strings for drafts.
     */
    private ArrayList<Map<String, String>> addGoodsList = new ArrayList<>();
    /**
     * Created either when a draft is restored in onCreate or on the first scan in setGoodsInfo, so
     * it stays null until the goods list has rows.
     */
    private MyWorkDynamicsGoodsInfoAdapter adapter;
    //Save Draft Params
    private SharedPreferences sp;

    /**
     * Binds views and listeners, restores the draft, and picks add or edit mode. The presenter is
     * set before it is started, and it is started only after every view field is assigned, since
     * the set* callbacks it can invoke write into those views.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file path, so a capture result delivered to a recreated
        // activity still reads the right file.
        if (savedInstanceState != null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        // The client is built with the application context and is stopped in onDestroy.
        mLocationClient = new LocationClient(getApplicationContext());
        setContentView(R.layout.fragment_workdynamics_addworkdynamics);
        LocationUtil locationUtil = new LocationUtil(mLocationClient, this);
        // Starts the location request. The callback that stores the result is attached near the
        // end of onCreate.
        locationUtil.requestLocation();

        // This is the same preferences file that the Up-button dialog writes drafts to.
        sp = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);

        /* ---------- Presenter ---------- */
        setPresenter(new AddWorkDynamicsActivity_Presenter(this, this));

        /* ---------- Toolbar ---------- */
        Toolbar myToolbar = findViewById(R.id.activity_toolbar);
        // Uses the toolbar as the action bar so the home arrow reaches onOptionsItemSelected.
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");//设置不显示标题
            actionBar.setDisplayHomeAsUpEnabled(true);//设置返回键可用
        }

        /* ---------- UI ---------- */
        TextView submitBtn = findViewById(R.id.addworkdynamics_submit);
        submitBtn.setOnClickListener(listener);
        ImageView addqrcode = findViewById(R.id.addworkdynamics_QRcode);
        RelativeLayout relWhoSee = findViewById(R.id.addworkdynamics_who);
        whoSeeT = findViewById(R.id.addworkdynamics_whoText);
        RelativeLayout relPosition = findViewById(R.id.addworkdynamics_place);
        positionT = findViewById(R.id.addworkdynamics_placeText);
        editContent = findViewById(R.id.addworkdynamics_editcontent);
        // A draft text is restored only when it is non-empty; otherwise the field keeps its layout
        // default.
        if (!sp.getString("addWorkDynamicContent", "").isEmpty()) {
            editContent.setText(sp.getString("addWorkDynamicContent", ""));
        }
        scanList = findViewById(R.id.addworkdynamics_scanlist);
        // Draft goods are stored as a string set of JSON objects, and getStringSet returns null
        // when no draft was saved. A set keeps no order, so restored rows can appear in a
        // different order than when saved.
        if (sp.getStringSet("addWorkDynamicScanList", null) != null) {
            try {
                ArrayList<String> goodsList = new ArrayList<>();
                // Copies the set into a list so entries can be read by index.
                goodsList.addAll(sp.getStringSet("addWorkDynamicScanList", null));
                for (int i = 0; i < goodsList.size(); i++) {
                    // Each entry is parsed back with jsonToMap, and its goodsCode is appended so
                    // goodsIdArr stays aligned with addGoodsList by index.
                    HashMap<String, String> map = jsonToMap(goodsList.get(i));
                    addGoodsList.add(map);
                    goodsIdArr.add(map.get("goodsCode"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The adapter is created here only when a draft exists; otherwise setGoodsInfo creates
            // it on the first scan.
            adapter = new MyWorkDynamicsGoodsInfoAdapter(this, addGoodsList);
            // Restored goods can be deleted before any scan sets the listener in setGoodsInfo.
            adapter.setOnDeleteListener(new MyWorkDynamicsGoodsInfoAdapter.OnDeleteListener() {
                @Override
                public void OnDeleteClick(int position) {
                    // Removes the code at the deleted row's index so the duplicate check matches
                    // the rows on screen.
                    goodsIdArr.remove(position);
                }
            });
            scanList.setAdapter(adapter);
        }
        addFile = findViewById(R.id.addworkdynamics_addphoto);
        gridView = findViewById(R.id.addworkdynamics_photolist);
        // A row click opens the goods info screen; see itemListener.
        scanList.setOnItemClickListener(itemListener);
        addqrcode.setOnClickListener(listener);
        addFile.setOnClickListener(listener);
        sDate = findViewById(R.id.addworkdynamics_starttime_date);
        eDate = findViewById(R.id.addworkdynamics_endtime_date);
        sTime = findViewById(R.id.addworkdynamics_starttime_time);
        eTime = findViewById(R.id.addworkdynamics_endtime_time);
        sDate.setOnClickListener(dateListener);
        eDate.setOnClickListener(dateListener);
        sTime.setOnClickListener(timeListener);
        eTime.setOnClickListener(timeListener);
        relWhoSee.setOnClickListener(listener);
        relPosition.setOnClickListener(listener);

        TextView addTitle = findViewById(R.id.addworkdynamics_title);
        TextView addTitle2 = findViewById(R.id.addworkdynamics_tv1);
        // A missing updateFlag or 0 means add mode. Any other value switches to edit mode and
        // shows the original post, but the edit-only fields are added on submit only when the flag
        // is exactly 1.
        if (getIntent().getIntExtra("updateFlag", 0) == 0) {
            addTitle.setText(R.string.workdynamics);
            addTitle2.setText(R.string.workdynamics);
            submitBtn.setText(R.string.workdynamics_add_release);
        } else {
            addTitle.setText(R.string.workdynamics_update_title);
            addTitle2.setText(R.string.workdynamics_update_title);
            submitBtn.setText(R.string.versionutil_update);
            // Edit mode requires the intent to carry staffPicPath and attachmentList, because
            // initUpdateInfo calls isEmpty on them without a null check.
            initUpdateInfo();//设置信息
        }

        // The presenter is started here, after all view fields are bound, because the set*
        // callbacks it can invoke write into them.
        if (mPresenter != null) mPresenter.start();


        // Keeps the latest fix. setBgLocationInfo prefers this address when the presenter's
        // location has x or y equal to -1.
        locationUtil.setLocationCallBack(new LocationUtil.LocationCallBack() {
            @Override
            public void onSuccess(LatLng latLng, String address) {
                // This log prints the previous values, because it runs before they are
                // overwritten.
                Log.d(TAG, "----------- setLocation()-----------" + lat + lon + AddWorkDynamicsActivity.this.address);
                AddWorkDynamicsActivity.this.address = address;
                // Coordinates are kept as strings and converted back with Double.valueOf when a
                // location object is built.
                lat = String.valueOf(latLng.latitude);
                lon = String.valueOf(latLng.longitude);
            }

            @Override
            public void onFail(String s) {
                Log.d(TAG, s);
            }
        });
    }

    /**
     * Handles the Up arrow. It leaves at once only when the text is empty and no goods were
     * scanned; otherwise it asks whether to keep a draft. The draft holds only text and goods, not
     * times, attachments, viewers or location.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home: {
                // Attachments, times and location do not count here, so a form with only those
                // filled leaves without asking.
                if (editContent.getText().toString().isEmpty() && addGoodsList.size() == 0) {
                    onBackPressed();
                } else {
                    new AlertDialog.Builder(this).setMessage(getString(R.string.workdynamics_add_keepMsg))
                            .setNegativeButton(R.string.workdynamics_add_keepNo, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing not to keep removes both draft keys, so the next
                                    // visit starts empty.
                                    sp.edit().remove("addWorkDynamicContent").apply();
                                    sp.edit().remove("addWorkDynamicScanList").apply();
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            })
                            .setPositiveButton(R.string.workdynamics_add_keepYes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing to keep saves the current text and each goods map
                                    // as a JSON string, for example
                                    // {"goodsCode":"A1","goodsName":"Box"}, which onCreate parses
                                    // back with jsonToMap.
                                    sp.edit().putString("addWorkDynamicContent", editContent.getText().toString()).apply();
                                    ArrayList<String> goodsList = new ArrayList<>();
                                    for (int i = 0; i < addGoodsList.size(); i++) {
                                        JSONObject json = new JSONObject(addGoodsList.get(i));
                                        goodsList.add(json.toString());
                                    }
                                    // Saving through a HashSet drops the list order, and two
                                    // identical JSON strings would become one entry.
                                    HashSet<String> children = new HashSet<>();
                                    children.addAll(goodsList);
                                    sp.edit().putStringSet("addWorkDynamicScanList", children).apply();
                                    dialog.dismiss();
                                    onBackPressed();
                                }
                            }).show();
                }
                // Returns true so the Up press is not handled again by the superclass.
                return true;
            }
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Opens the goods info screen for the clicked row and passes its position, name, track content
     * and track URL. The result comes back under ADDWorkDynamics_GetGoodsInfo and updates that
     * same position.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map<String, String> map = addGoodsList.get(position);

            Intent intent = new Intent(AddWorkDynamicsActivity.this, AddWorkGoodsInfoActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("goodsName", map.get("goodsName"));
            intent.putExtra("goodsTrackContent", map.get("goodsTrackContent"));
            intent.putExtra("goodsTrackUrl", map.get("goodsTrackUrl"));
            startActivityForResult(intent, flagConstants.ADDWorkDynamics_GetGoodsInfo);
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * Routes clicks from the scan icon, viewer row, location row, add-attachment icon and submit
     * button by view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.addworkdynamics_QRcode://扫码
                    //缺少摄像头扫描权限和存储判断权限，弹窗提示要求授权
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.PERMISSION_QRCODE_SCANNER);
                    } else {
                        Intent intent = new Intent(AddWorkDynamicsActivity.this, CameraScanningActivity.class);
                        // The same constant serves as the scanner type extra and the request code,
                        // which onActivityResult matches to forward the scanned code.
                        intent.putExtra("scannerType", flagConstants.ADDWorkDynamics_Apply_Scanner);
                        startActivityForResult(intent, flagConstants.ADDWorkDynamics_Apply_Scanner);
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                    break;
                case R.id.addworkdynamics_who: {
                    Intent intent = new Intent(AddWorkDynamicsActivity.this, AddWorkWhoActivity.class);
                    // Passes the current org ids and the full viewer JSON so the viewer screen can
                    // show the current selection.
                    intent.putStringArrayListExtra("orgIdArr", orgIdArr);
                    intent.putExtra("objectWhoSee", objectWhoSee.toString());
                    startActivityForResult(intent, flagConstants.ADDWorkDynamics_Get_WhoSeeInfo);
                    overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
                    break;
                }
                case R.id.addworkdynamics_place://位置
                    Intent intent = new Intent(AddWorkDynamicsActivity.this, AddWorkLocationActivity.class);
                    // Passes the current location mode so the location screen can reflect it.
                    intent.putExtra("locationFlag", locationFlag);
                    startActivityForResult(intent, flagConstants.ADDWorkDynamics_Get_LocationInfo);
                    overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
                    break;
                case R.id.addworkdynamics_addphoto://添加附件
                    // Hides the keyboard before the choice dialog opens over the text field.
                    HidekeyBordUtil.hideKeyBoard(AddWorkDynamicsActivity.this, addFile);
                    // The index of the tapped item reaches dialogListener as which.
                    new AlertDialog.Builder(AddWorkDynamicsActivity.this)
                            .setItems(new CharSequence[]{getString(R.string.portrait_portrait_camera),
                                    getString(R.string.portrait_portrait_picture),
                                    getString(R.string.workdynamics_add_addfile)}, dialogListener)
                            .show();
                    break;
                case R.id.addworkdynamics_submit:// 工作动态发布请求
                    // The checks run in order, and the first that fails shows its toast and sends
                    // nothing. Empty text fails first, then text longer than 300 characters (for
                    // example 301), then any empty date or time field.
                    if (editContent.getText().toString().isEmpty()) {
                        Toast.makeText(AddWorkDynamicsActivity.this, getString(R.string.workdynamics_add_content_contentEmptyWarn), Toast.LENGTH_SHORT).show();
                    } else if (editContent.getText().toString().length() > 300) {
                        Toast.makeText(AddWorkDynamicsActivity.this, getString(R.string.workdynamics_add_content_contentOverWarn), Toast.LENGTH_SHORT).show();
                    } else if (sDate.getText().toString().isEmpty() || sTime.getText().toString().isEmpty() || eDate.getText().toString().isEmpty() || eTime.getText().toString().isEmpty()) {
                        Toast.makeText(AddWorkDynamicsActivity.this, getString(R.string.workdynamics_add_content_timeWarn), Toast.LENGTH_SHORT).show();
                    } else {
                        // The viewer and attachment id lists are sent as toString strings such as
                        // "[a, b]", while goodsArr is the list object itself.
                        Map<String, Object> params = new HashMap<>();
                        params.put("updateFlag", String.valueOf(getIntent().getIntExtra("updateFlag", 0)));
                        params.put("workStoryStime", sDate.getText().toString() + " " + sTime.getText().toString());
                        params.put("workStoryEtime", eDate.getText().toString() + " " + eTime.getText().toString());
                        params.put("workStoryContent", editContent.getText().toString());
                        params.put("orgIdArr", orgIdArr.toString());
                        params.put("acdIdArr", acdIdArr.toString());
                        params.put("attachmentIdArr", attachmentIdArr.toString());
                        // Both location keys start empty. At most one is then overwritten
                        // according to locationFlag, so -1 sends two empty strings.
                        params.put("bgLocationInfo", "");
                        params.put("gpsLocationInfo", "");
                        params.put("goodsArr", addGoodsList);
                        if (locationFlag == 0) {
                            //蓝牙位置信息
                            params.put("bgLocationInfo", objectLocation.toString());
                        } else if (locationFlag == 1) {
                            //gps位置信息
                            params.put("gpsLocationInfo", objectLocation.toString());
                        }
                        // The track code, flag and type of the existing post are copied from the
                        // intent only in edit mode with flag 1.
                        if (getIntent().getIntExtra("updateFlag", 0) == 1) {
                            params.put("workStoryTrackCode", getIntent().getStringExtra("workStoryTrackCode"));
                            params.put("workStoryFlag", getIntent().getStringExtra("workStoryFlag"));
                            params.put("workStoryType", getIntent().getStringExtra("workStoryType"));
                        }
                        // The presenter performs the request and calls createSuccess when it
                        // succeeds.
                        mPresenter.createWorkDynamic(params);
                    }
                    break;
            }
        }
    };

    /**
     * Handles the attachment choice: index 0 picks from the gallery, 1 takes a photo, and 2 picks
     * a PDF. Each result returns to onActivityResult under its own request code.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0: {//从相冊中选择
                    // ACTION_PICK on the external images URI lets the user choose an existing
                    // picture. onActivityResult reads it under ADD_FILE_PICTURE.
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    Uri url_picture = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    intent1.setDataAndType(url_picture, "image/*");
                    Log.d(TAG, "------url-----" + url_picture);
                    startActivityForResult(intent1, flagConstants.ADD_FILE_PICTURE);
                    dialog.dismiss();
                    break;
                }
                case 1: {//打开照相机
                    // This is the same permission gate as for scanning. Granting continues in
                    // onRequestPermissionsResult under PERMISSION_TAKE_PICTURE, which repeats this
                    // launch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.PERMISSION_TAKE_PICTURE);
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 确保有相机可以用
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                // 1. 先创建一个FILE类型的变量，来存储照相后的原图。
                                File photoFile = null;
                                try {
                                    // The target file is created before launch and its path is
                                    // kept in the field, because with EXTRA_OUTPUT the camera
                                    // writes the image to that file and the result is read from
                                    // mCurrentPhotoPath.
                                    photoFile = BitmapUtil.createImageFile(AddWorkDynamicsActivity.this);
                                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // 3. 告诉相机将其存储到指定URL
                                if (photoFile != null) {
                                    // FileProvider turns the file into a content URI that the
                                    // camera app may write to. The authority string must match the
                                    // provider declared for the app.
                                    Uri photoURI = FileProvider.getUriForFile(AddWorkDynamicsActivity.this,
                                            "com.TalnoVex.FiiRichHumanLogistics.fileprovider",
                                            photoFile);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                                    startActivityForResult(intent, flagConstants.ADD_CAMERA_PICTURE);
                                }
                            }
                        }
                    }
                    // The dialog is dismissed whether or not the camera was launched.
                    dialog.dismiss();
                    break;
                }
                case 2: {
                    //选择pdf文件
                    String[] mimeType = new String[]{"application/pdf"};

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // On KitKat and later a single type is set directly and is also passed as
                    // EXTRA_MIME_TYPES. Older versions join the types with "|" and cut the last
                    // one, so ["application/pdf"] becomes "application/pdf|" and then
                    // "application/pdf".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intent.setType((mimeType.length == 1) ? mimeType[0] : "*/*");
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType);
                    } else {
                        StringBuilder mimeTypesStr = new StringBuilder();
                        for (String mimeTypeS : mimeType) {
                            mimeTypesStr.append(mimeTypeS).append("|");
                        }
                        intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                    }
                    // Restricts the picker to content that can be opened as a stream, which
                    // getFileFromUri later reads.
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    startActivityForResult(intent, flagConstants.ADD_FILE_FILE);
                }
            }
        }
    };

    /**
     * Both date fields open one range popup, and its callback always fills the start and end dates
     * together, whichever field was tapped.
     */
    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HidekeyBordUtil.hideKeyBoard(AddWorkDynamicsActivity.this, sDate);
            if (!sDate.getText().toString().isEmpty()) {
                MyCalendar calendar = new MyCalendar(AddWorkDynamicsActivity.this);
                calendar.setSingleSelected(false);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                try {
                    calendar.selectSDate(format.parse(sDate.getText().toString()));
                    calendar.selectEDate(format.parse(eDate.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            PopupWindowForCalendar pcd = new PopupWindowForCalendar(AddWorkDynamicsActivity.this);
            pcd.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                @Override
                public void setDateString(String startDate, String endDate) {
                    // The popup supplies both dates at once, so start and end are always replaced
                    // as a pair.
                    sDate.setText(startDate);
                    eDate.setText(endDate);
                }
            });
            pcd.getPopupWindow(v, false, true);
        }
    };

    /**
     * Opens a 24-hour time picker preset to the current time. The tapped view decides whether the
     * start or end field is filled.
     */
    private View.OnClickListener timeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Calendar c = Calendar.getInstance();

            new TimePickerDialog(AddWorkDynamicsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    String simpleHour = String.valueOf(hour);
                    String simpleMinute = String.valueOf(minute);
                    // Pads each part to two digits, so 9 and 5 become "09:05", matching the
                    // fixed-width time the submit handler appends to the date.
                    if (hour < 10) {
                        simpleHour = "0" + hour;
                    }
                    if (minute < 10) {
                        simpleMinute = "0" + minute;
                    }
                    switch (v.getId()) {
                        case R.id.addworkdynamics_starttime_time:
                            sTime.setText(simpleHour + ":" + simpleMinute);
                            break;
                        case R.id.addworkdynamics_endtime_time:
                            eTime.setText(simpleHour + ":" + simpleMinute);
                            break;
                    }

                }
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both requests ask for camera then storage, so index 0 and index 1 must both be granted;
        // any denial shows a toast and launches nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == flagConstants.PERMISSION_QRCODE_SCANNER) {
            // After the grant the scanner starts exactly as from the scan icon, so the user does
            // not have to tap again.
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！");
                Intent intent = new Intent(this, CameraScanningActivity.class);
                intent.putExtra("scannerType", flagConstants.ADDWorkDynamics_Apply_Scanner);
                startActivityForResult(intent, flagConstants.ADDWorkDynamics_Apply_Scanner);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == flagConstants.PERMISSION_TAKE_PICTURE) {
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！");
                // This repeats the camera launch from dialogListener, including creating the file
                // and storing its path in mCurrentPhotoPath.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 确保有相机可以用
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // 1. 先创建一个FILE类型的变量，来存储照相后的原图。
                    File photoFile = null;
                    try {
                        photoFile = BitmapUtil.createImageFile(AddWorkDynamicsActivity.this);
                        mCurrentPhotoPath = photoFile.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 3. 告诉相机将其存储到指定URL
                    if (photoFile != null) {
                        Uri photoURI = FileProvider.getUriForFile(AddWorkDynamicsActivity.this,
                                "com.TalnoVex.FiiRichHumanLogistics.fileprovider",
                                photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                        startActivityForResult(intent, flagConstants.ADD_CAMERA_PICTURE);
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the path of a pending capture for the recreated activity to read in onCreate.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == flagConstants.ADDWorkDynamics_Apply_Scanner && resultCode == RESULT_OK) {
            // The scanned code goes to the presenter, whose answer arrives in setGoodsInfo.
            mPresenter.getGoodsInfo(intent.getStringExtra("addWorkDynamicsScanner"));
        } else if (requestCode == flagConstants.ADDWorkDynamics_Get_WhoSeeInfo && resultCode == RESULT_OK) {
            StringBuilder whoSeeStr = new StringBuilder();
            try {
                // Both id lists are replaced, so the new result fully overrides the previous
                // selection.
                orgIdArr = new ArrayList<>();
                acdIdArr = new ArrayList<>();
                // replace(" ", "") removes every space in the string, including spaces inside
                // values, before parsing.
                JSONArray teamArray = new JSONArray(intent.getStringExtra("teamResult").replace(" ", ""));//获得组织结构
                for (int i = 0; i < teamArray.length(); i++) {
                    JSONObject team = teamArray.getJSONObject(i);
                    // Names are joined with "、", and the trailing separator is cut later, so A、B、
                    // becomes A、B.
                    whoSeeStr.append(team.getString("orgName")).append("、");
                    orgIdArr.add(team.getString("orgId"));
                }
                // The people result is kept as objectWhoSee so it is passed back the next time the
                // viewer screen opens.
                objectWhoSee = new JSONObject(intent.getStringExtra("peopleResult"));//获得员工数据
                JSONArray staffArray = objectWhoSee.getJSONArray("staffList");
                for (int i = 0; i < staffArray.length(); i++) {
                    JSONObject staff = staffArray.getJSONObject(i);
                    whoSeeStr.append(staff.getString("staffName")).append("、");
                    acdIdArr.add(staff.getString("acdId"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "Who Can See: " + whoSeeStr);
            String AllTeamStr = "";
            if (whoSeeStr.length() > 0) {
                AllTeamStr = whoSeeStr.substring(0, whoSeeStr.length() - 1);

            }
            // When everything was chosen the label reads all teams, while the id lists still hold
            // the collected ids.
            if (intent.getBooleanExtra("isAllchosed", false)) {
                whoSeeT.setText(getString(R.string.workdynamics_list_allteam));
            } else {
                whoSeeT.setText(AllTeamStr);
            }
        } else if (requestCode == flagConstants.ADDWorkDynamics_Get_LocationInfo && resultCode == RESULT_OK) {
            // A missing extra counts as -1, meaning no location.
            locationFlag = intent.getIntExtra("locationFlag", -1);
            try {
                if (locationFlag == -1) {
                    positionT.setText(getString(R.string.add_location_noposition));
                } else {
                    // The returned JSON is kept for submit, and its locationName is shown.
                    objectLocation = new JSONObject(intent.getStringExtra("location"));
                    positionT.setText(objectLocation.getString("locationName"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == flagConstants.ADDWorkDynamics_GetGoodsInfo && resultCode == RESULT_OK) {
            // Only goodsTrackContent is replaced, in the map at the returned position, which
            // defaults to 0.
            int position = intent.getIntExtra("position", 0);
            Map<String, String> map = addGoodsList.get(position);
            map.put("goodsTrackContent", intent.getStringExtra("goodsTrackContent"));
            addGoodsList.set(position, map);
            // adapter is non-null here, because this result only follows a row click and rows
            // exist only after an adapter is set.
            adapter.notifyDataSetChanged();
            Log.d(TAG, "物品信息: " + addGoodsList.toString());
        } else {

            // Collects the upload fields. attachmentType is "1" for images and "2" for PDFs.
            Map<String, String> map = new HashMap<>();
            File file = null;
            switch (requestCode) {
                case flagConstants.ADD_FILE_PICTURE:
                    if (resultCode == RESULT_OK) {
                        // Reads the picked gallery image into a file.
                        file = BitmapUtil.getPictureByPhoto(AddWorkDynamicsActivity.this, intent);
                        map.put("attachmentType", "1");
                    }
                    break;
                case flagConstants.ADD_CAMERA_PICTURE:
                    if (resultCode == RESULT_OK) {
                        // Reads the captured photo from the path saved before the camera was
                        // launched.
                        file = BitmapUtil.getPictureByCamera(AddWorkDynamicsActivity.this, mCurrentPhotoPath);
                        map.put("attachmentType", "1");
                    }
                    break;
                //pdf
                case flagConstants.ADD_FILE_FILE:
                    if (intent != null) {
                        Log.d(TAG, "PDF的uri：" + intent.getData());
                        file = UriPathUtil.getFileFromUri(this, intent.getData());
                        // A null result from getFileFromUri leaves file null, so nothing is
                        // uploaded. A missing file is only logged and
                        // still goes to the upload below.
                        if (file != null && !file.exists()) {
                            Log.d(TAG, "PDF不存在");
                        }
                    }
                    map.put("attachmentType", "2");
                    break;
                default:
                    break;
            }
            // The limit is checked against finished uploads. setAttachmentInfo checks it again
            // when the server answers, so a surplus upload is not added to the list.
            if (addFileList.size() < 3) {
                if (file != null) {
                    Log.d(TAG, "Added File URI: " + file.getPath());
                    Log.d(TAG, "Added File 大小: " + file.length() / 1024);

                    //上传工作动态附件
                    map.put("attachmentContent", "");
                    map.put("filename", file.getPath());
                    mPresenter.uploadAttachment(map, file);
                }

            } else if (file != null) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.fieldcard_punch_picturelimit)
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }


        }
    }

    @Override
    public void setPresenter(AddWorkDynamicsActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        // Stores the presenter that the click handlers and onActivityResult call.
        this.mPresenter = presenter;
    }

    /**
     * Applies the default viewer set from the presenter. Only organizations with selectFlag 1 are
     * counted and shown, and every staff entry is included. The same separator trimming as the
     * viewer-screen result gives the label.
     */
    @Override
    public void setWhoSeeList(JSONObject objectWhoSee) {
        Log.d(TAG, "-----------setWhoSeeList()-----------");
        StringBuilder whoSeeStr = new StringBuilder();
        try {
            this.objectWhoSee = objectWhoSee;
            // Fresh lists mean a later call replaces, rather than adds to, the viewers.
            orgIdArr = new ArrayList<>();
            acdIdArr = new ArrayList<>();
            JSONArray organizeArray = objectWhoSee.getJSONArray("organizeList");
            for (int i = 0; i < organizeArray.length(); i++) {
                JSONObject organize = organizeArray.getJSONObject(i);
                if (organize.getInt("selectFlag") == 1) {
                    whoSeeStr.append(organize.getString("orgName")).append("、");
                    orgIdArr.add(organize.getString("orgId"));
                }
            }
            JSONArray staffArray = objectWhoSee.getJSONArray("staffList");
            for (int i = 0; i < staffArray.length(); i++) {
                JSONObject staff = staffArray.getJSONObject(i);
                whoSeeStr.append(staff.getString("staffName")).append("、");
                acdIdArr.add(staff.getString("acdId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Who Can See: " + whoSeeStr);
        String AllTeamStr = "";
        if (whoSeeStr.length() > 0) {
            AllTeamStr = whoSeeStr.substring(0, whoSeeStr.length() - 1);
        }
        whoSeeT.setText(AllTeamStr);
    }

    /**
     * Chooses the displayed location in priority order. First comes the presenter's location when
     * its x and y are both not -1, with flag 0. Next come the live address from the location
     * callback and then the area name from PreferencesUtil, both with flag 1. If none applies the
     * screen shows no position and the flag is -1.
     */
    @Override
    public void setBgLocationInfo(JSONObject jsonObject) {
        Log.d(TAG, "-----------setBgLocationInfo()-----------");
        try {
            // For example, x = 3 and y = -1 fails this test and moves to the fallbacks.
            if (jsonObject.getJSONObject("bgLocationInfo").getInt("x") != -1 && jsonObject.getJSONObject("bgLocationInfo").getInt("y") != -1) {
                positionT.setText(jsonObject.getJSONObject("bgLocationInfo").getString("locationName"));
                objectLocation = jsonObject.getJSONObject("bgLocationInfo");
                locationFlag = 0;
            } else {
                Log.d(TAG, "-----------setBgLocationInfo()-----------" + address + lat + lon);
                getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);
                if (!address.isEmpty()) {
                    // Builds a location object from the callback's address and coordinates, in the
                    // same shape the submit handler sends as gpsLocationInfo.
                    positionT.setText(address);
                    objectLocation = new JSONObject();
                    objectLocation.put("longitude", Double.valueOf(lon));
                    objectLocation.put("latitude", Double.valueOf(lat));
                    objectLocation.put("locationName", address);
                    locationFlag = 1;
                } else if (!PreferencesUtil.getAreaName(this).isEmpty()) {
                    // Uses the area name and coordinates read through PreferencesUtil when no live
                    // address has arrived yet.
                    positionT.setText(PreferencesUtil.getAreaName(this));
                    objectLocation = new JSONObject();
                    objectLocation.put("longitude", Double.valueOf(PreferencesUtil.getLon(this)));
                    objectLocation.put("latitude", Double.valueOf(PreferencesUtil.getLat(this)));
                    objectLocation.put("locationName", PreferencesUtil.getAreaName(this));
                    locationFlag = 1;
                } else {
                    positionT.setText(getString(R.string.add_location_noposition));
                    locationFlag = -1;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the upload response. It appends the returned path and id at the same index, up to
     * three, and then rebuilds the grid adapter so the preview shows the new list.
     */
    @Override
    public void setAttachmentInfo(JSONObject jsonObject) {
        Log.d(TAG, "-----------setAttachmentInfo()-----------");
        try {
            JSONObject fileNameArray = jsonObject.getJSONObject("attachmentInfo");
            Map<String, String> map = new LinkedHashMap<>();
            map.put("portrait", fileNameArray.getString("attachmentPath"));

            // A response that arrives when three attachments already exist shows a toast, and its
            // id is not kept.
            if (addFileList.size() >= 3) {
                Toast.makeText(this, getResources().getString(R.string.fieldcard_punch_picturelimit), Toast.LENGTH_SHORT).show();

            } else {
                addFileList.add(map);
                //上传的参数保存下来
                attachmentIdArr.add(fileNameArray.getString("attachmentId"));
            }

            // A new adapter is built on each response, so the delete listener below is set again
            // each time.
            MyFieldCardAddedFileGridviewAdapter adapter = new MyFieldCardAddedFileGridviewAdapter(this, addFileList);
            adapter.setMaxItems(3);
            //GridView的设置于listview有所不同
            //这里需要提供显示的列数（假如不设置，则默认显示一列，那么两列的GridView则只显示出来一列的内容）、列间距、内容宽度，来确定合适的宽度显示在手机的不同界面上
            //设置列数和列间距
            GridViewUtil.setGridView(this, addFileList, gridView, 70);
            //3.为GridView设置适配器(需要自己新建一个GriidView的适配器类）
            gridView.setAdapter(adapter);

            //删除接口
            adapter.setOnDeleteListener(new MyFieldCardAddedFileGridviewAdapter.OnDeleteListener() {
                @Override
                public void OnDeleteClick(int position) {
                    // Removes the id at the deleted preview's index, keeping attachmentIdArr
                    // aligned with the grid.
                    attachmentIdArr.remove(position);
                    Log.d(TAG, "上传的附件参数：" + attachmentIdArr);

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createSuccess() {
        // Reports success to the caller and closes the screen. The saved draft keys are not
        // changed here.
        setResult(RESULT_OK);
        onBackPressed();
    }

    /**
     * Handles the presenter's goods lookup. It adds the item unless five goods are already listed
     * or its code is already listed, then creates or refreshes the adapter and sets the delete
     * listener again.
     */
    @Override
    public void setGoodsInfo(JSONObject jsonObject) {
        Log.d(TAG, "-----------setGoodsInfo()-----------");
        try {
            JSONObject goodsInfo = jsonObject.getJSONObject("goodsInfo");
            Map<String, String> map = new LinkedHashMap<>();
            map.put("goodsCode", goodsInfo.getString("goodsCode"));
            map.put("goodsName", goodsInfo.getString("goodsName"));
            map.put("goodsTrackContent", goodsInfo.getString("goodsTrackContent"));
            map.put("goodsTrackUrl", goodsInfo.getString("goodsTrackUrl"));
            map.put("goodsTrackStatus", goodsInfo.getString("goodsTrackStatus"));

            // The count check comes first, so with five rows even a new code is refused with the
            // limit toast.
            if (addGoodsList.size() >= 5) {
                Toast.makeText(this, getResources().getString(R.string.addworkdynamics_goodslimit), Toast.LENGTH_LONG).show();

            } else if (goodsIdArr.contains(goodsInfo.getString("goodsCode"))) {
                Toast.makeText(this, getResources().getString(R.string.addworkdynamics_goodswarning), Toast.LENGTH_LONG).show();
            } else {
                addGoodsList.add(map);
                goodsIdArr.add(goodsInfo.getString("goodsCode"));
            }
            // The first scan without a restored draft creates the adapter here. Later scans only
            // refresh it.
            if (adapter == null) {
                adapter = new MyWorkDynamicsGoodsInfoAdapter(this, addGoodsList);
                scanList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            adapter.setMaxItems(5);

            //删除接口
            adapter.setOnDeleteListener(new MyWorkDynamicsGoodsInfoAdapter.OnDeleteListener() {
                @Override
                public void OnDeleteClick(int position) {
                    goodsIdArr.remove(position);
                    Log.d(TAG, "上传的物品信息参数：" + addGoodsList.toString());
                    Log.d(TAG, "上传的物品信息参数：" + goodsIdArr.toString());
                }
            });
            Log.d(TAG, "上传的物品信息参数：" + goodsIdArr.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析JSON到Map
     */
    public HashMap<String, String> jsonToMap(String content) throws JSONException {
        HashMap<String, String> result = new HashMap<>();
        JSONObject json = new JSONObject(content);
        for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
            String key = iter.next();
            result.put(key, json.getString(key));
        }
        return result;
    }

    //设置修改信息
    private void initUpdateInfo() {
        LinearLayout user = findViewById(R.id.addworkdynamics_history);
        user.setVisibility(View.VISIBLE);
        ImageViewForRoundByXfermode portrait = findViewById(R.id.addworkdynamics_history_portrait);
        TextView name = findViewById(R.id.addworkdynamics_history_name);
        TextView staffId = findViewById(R.id.addworkdynamics_history_staffId);
        TextView job = findViewById(R.id.addworkdynamics_history_job);
        TextView time = findViewById(R.id.addworkdynamics_history_startend_time);
        TextView content = findViewById(R.id.addworkdynamics_history_content);
        LinearLayout attach = findViewById(R.id.addworkdynamics_history_attach);
        // An empty picture path loads the default avatar. A non-empty path uses the same image as
        // placeholder and error fallback.
        if (!getIntent().getStringExtra("staffPicPath").isEmpty()) {
            Picasso.with(this).load(getIntent().getStringExtra("staffPicPath"))
                    .placeholder(R.drawable.sign_default_avatar)
                    .error(R.drawable.sign_default_avatar)
                    .into(portrait);

        } else {
            Picasso.with(this).load(R.drawable.sign_default_avatar)
                    .into(portrait);
        }
        name.setText(getIntent().getStringExtra("staffName"));
        // Shows the staff id in parentheses, for example (123).
        staffId.setText("(" + getIntent().getStringExtra("staffId") + ")");
        job.setText(getIntent().getStringExtra("workAssignment"));
        // Joins the original start and end times with " - ".
        time.setText(getIntent().getStringExtra("workStoryStime") + " - " + getIntent().getStringExtra("workStoryEtime"));
        content.setText(getIntent().getStringExtra("workStoryContent"));
        // A long press copies the original text to the clipboard and shows a toast.
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("message", getIntent().getStringExtra("workStoryContent"));
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                Toast.makeText(AddWorkDynamicsActivity.this, getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so other long-click handling
                // can still run.
                return false;
            }
        });

        // No attachments hides the attachment row entirely.
        if (getIntent().getStringArrayListExtra("attachmentList").isEmpty()) {
            attach.setVisibility(View.GONE);
        } else {
            attach.setVisibility(View.VISIBLE);
            ImageView attach1 = findViewById(R.id.addworkdynamics_history_attach1);
            ImageView attach2 = findViewById(R.id.addworkdynamics_history_attach2);
            ImageView attach3 = findViewById(R.id.addworkdynamics_history_attach3);
            ArrayList<String> attachList = getIntent().getStringArrayListExtra("attachmentList");

            // Only indexes 0 to 2 map to the three image views, so extra entries are ignored, and
            // an empty string leaves its view unchanged. An entry that fails to load as an image
            // shows the PDF drawable.
            for (int j = 0; j < attachList.size(); j++) {
                if (j == 0 && !attachList.get(j).isEmpty()) {
                    attach1.setVisibility(View.VISIBLE);
                    Picasso.with(this)
                            .load(attachList.get(j))
                            .placeholder(R.drawable.work_pic_big)
                            .error(R.drawable.work_pdf_big)
                            .fit()
                            .centerCrop()
                            .into(attach1);
                } else if (j == 1 && !attachList.get(j).isEmpty()) {
                    attach2.setVisibility(View.VISIBLE);
                    Picasso.with(this)
                            .load(attachList.get(j))
                            .placeholder(R.drawable.work_pic_big)
                            .error(R.drawable.work_pdf_big)
                            .fit()
                            .centerCrop()
                            .into(attach2);
                } else if (j == 2 && !attachList.get(j).isEmpty()) {
                    attach3.setVisibility(View.VISIBLE);
                    Picasso.with(this)
                            .load(attachList.get(j))
                            .placeholder(R.drawable.work_pic_big)
                            .error(R.drawable.work_pdf_big)
                            .fit()
                            .centerCrop()
                            .into(attach3);
                }
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client created in onCreate, so location updates end with the
        // activity.
        mLocationClient.stop();
    }
}
