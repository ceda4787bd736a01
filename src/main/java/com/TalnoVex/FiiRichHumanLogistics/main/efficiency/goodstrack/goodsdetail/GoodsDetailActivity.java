/*
 * Shows one tracked goods item and lets the user act on it. onCreate binds the views, registers
 * this activity as the click listener, then creates and starts the presenter. The detail JSON
 * comes back through setGoodsTrackDetail, which fills the text fields and portrait, keeps
 * goodsLocationInfo, and fills both attachlist and the attachment grid. Clicks open the picture
 * editor, the QR code screen, a map built from goodsLocationInfo, a staff search for manager or
 * keeper, or the Bluetooth search after permission and adapter checks. onActivityResult and
 * onRequestPermissionsResult resume those flows by request code, either reloading the detail or
 * passing a chosen person to updateGoodsInfo.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyGoodsTrackDetailPictureAtapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleStatusList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageOverlayView;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.bluetoothsearch.GoodsBluetoothSearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.goodsedit.GoodsPictureEditActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.qrcode.POQRCodeActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.DonwloadSaveImg;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends MainApplication implements GoodsDetailActivity_Contract.View, View.OnClickListener {
    private static final String TAG = "[FMP]" + GoodsDetailActivity.class.getSimpleName();
    private GoodsDetailActivity_Contract.Presenter mPresenter;
    private TextView url, location, manager, keeper, goodsname, goodscode, goodstype, goodsSpec, goodsWeight, eTagCode;
    private ImageViewForRoundByXfermode portrait;
    /**
     * Null until a detail reply has been applied; the location click checks for that and does
     * nothing before then.
     */
    private JSONObject goodsLocationInfo;
    /**
     * Attachment paths in reply order, so a grid position indexes the same attachment here.
     * setGoodsTrackDetail only appends, which is why a refresh replaces the list first.
     */
    private List<String> attachlist = new ArrayList<>();
    private GridView attachGridView;
    /**
     * Replaced on each showPicture call; the storage permission result downloads from whichever
     * overlay was created last.
     */
    private ImageOverlayView overlayView;
    private HorizontalScrollView attachLayout;

    //蓝牙
    private BluetoothManager mBluetoothManager;
    /**
     * Set only by initialize(). Every use sits behind a true result from it, so it is non-null
     * there.
     */
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goodstrack_detail);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The presenter is set here, but start() waits until the end of onCreate so that every
        // view and listener below is in place before any detail is applied.
        setPresenter(new GoodsDetailActivity_Presenter(this, this));

        ImageView qrCode = findViewById(R.id.goodstrack_detail_qrcode);
        TextView bluetooth = findViewById(R.id.goodstrack_detail_bluetooth);
        url = findViewById(R.id.goodstrack_detail_url);
        location = findViewById(R.id.goodstrack_detail_location);
        portrait = findViewById(R.id.goodstrack_detail_portrait);
        goodsname = findViewById(R.id.goodstrack_detail_goodsname);
        goodscode = findViewById(R.id.goodstrack_detail_goodscode);
        goodstype = findViewById(R.id.goodstrack_detail_goodstype);
        goodsSpec = findViewById(R.id.goodstrack_detail_goodsSpec);
        goodsWeight = findViewById(R.id.goodstrack_detail_goodsWeight);
        eTagCode = findViewById(R.id.goodstrack_detail_eTagCode);
        attachLayout = findViewById(R.id.goodstrack_detail_attachLayout);
        attachGridView = findViewById(R.id.goodstrack_detail_attachlist);
        manager = findViewById(R.id.goodstrack_detail_manager);
        keeper = findViewById(R.id.goodstrack_detail_keeper);
        TextView edit = findViewById(R.id.goodstrack_detail_edit);

        edit.setOnClickListener(this);
        qrCode.setOnClickListener(this);
        bluetooth.setOnClickListener(this);
        location.setOnClickListener(this);
        manager.setOnClickListener(this);
        keeper.setOnClickListener(this);

        //显示位置下划线
        location.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Position i is used directly as an index into attachlist. This matches the grid because
        // both lists are built in the same loop.
        attachGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showPicture(attachlist.get(i));
            }
        });

        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies attachlist and finds where the viewer should open. equals() compares the whole
     * string, and the last match wins. If nothing matches, or the path is null, the viewer opens
     * at 0. Example: for attachlist [a, b, c] and path b, list holds 2 items when b matches, so
     * listcount is 1.
     */
    private void showPicture(String pipicupath) {
        Log.d(TAG, "-----------showPicture-----------" + pipicupath);

        List<String> list = new ArrayList<>();
        int listcount = 0;
        if (attachlist.size() > 0) {
            for (int i = 0; i < attachlist.size(); i++) {
                list.add(attachlist.get(i));
                if (pipicupath != null) {
                    if (attachlist.get(i).equals(pipicupath)) {
                        // list.size() - 1 is the index of the item just added, so it equals i.
                        listcount = list.size() == 0 ? 0 : list.size() - 1;
                    }
                }
            }
        }
        Log.d(TAG, "-----------showPicture-----------" + listcount);
        // A new overlay is made on each call. The image change listener sets its download URL to
        // the path at the shown position, so the download button uses the image being viewed.
        overlayView = new ImageOverlayView(this);
        // The viewer gets the copy, and the change listener reads paths from that same copy by
        // position.
        new ImageViewer.Builder<>(this, list)
                .setOverlayView(overlayView)
                .hideStatusBar(false)
                .allowZooming(true)
                .allowSwipeToDismiss(true)
                .setStartPosition(listcount)
                .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                    @Override
                    public void onImageChange(int position) {
                        overlayView.setDownloadUrl(list.get(position));
                    }
                })
                .show();

        overlayView.setOnDownLoadListener(new ImageOverlayView.OnDownLoadListener() {
            @Override
            public void OnClick() {
                // From Android M on, WRITE_EXTERNAL_STORAGE is checked at runtime. When it is
                // missing, the download does not start here: the permission is requested with
                // DownLoadPicture, and onRequestPermissionsResult starts the download once it is
                // granted. Below M no runtime check is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //检测磁盘写入权限
                    int checkSelfPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {

                        //申请权限
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.DownLoadPicture);
                    } else {
                       // Permission is already held, so the overlay's current download URL is
                       // fetched right away.
                       DonwloadSaveImg.donwloadImg(GoodsDetailActivity.this,overlayView.getDownloadUrl());
                    }
                } else {
                   DonwloadSaveImg.donwloadImg(GoodsDetailActivity.this,overlayView.getDownloadUrl());
                }
            }
        });
    }

    @Override
    public void setGoodsTrackDetail(JSONObject jsonObject) {
        Log.d(TAG, "-----------setGoodsTrackDetail()-----------");
        // Every lookup uses getString, getJSONObject or getJSONArray, which throw on a missing
        // key. The catch only prints the trace, so fields set before the failing key show new
        // values and the rest keep their old text.
        try {
            //物品详情信息
            JSONObject goodsTrackDetailInfo = jsonObject.getJSONObject("goodsTrackDetailInfo");
            // The reply must hold goodsTrackDetailInfo, goodsLocationInfo and goodsAttachmentList
            // at its top level.
            Log.d(TAG, "物品详情信息 " + goodsTrackDetailInfo.toString());

            //URL
            url.setText(goodsTrackDetailInfo.getString("goodsUrl"));

            //物品肖像
            if (!goodsTrackDetailInfo.getString("goodsPicPath").isEmpty()) {
                // A non-empty path is loaded through Picasso with the default portrait as both
                // placeholder and error image. An empty path loads the default portrait directly.
                Picasso.with(this)
                        .load(goodsTrackDetailInfo.getString("goodsPicPath"))
                        .placeholder(R.drawable.goodstrack_portrait)
                        .error(R.drawable.goodstrack_portrait)
                        .into(portrait);
            } else {
                Picasso.with(this)
                        .load(R.drawable.goodstrack_portrait)
                        .into(portrait);
            }

            //物品ETAG编码
            eTagCode.setText(goodsTrackDetailInfo.getString("eTagCode"));

            //物品编码
            goodscode.setText(goodsTrackDetailInfo.getString("goodsCode"));

            //物品名称
            goodsname.setText(goodsTrackDetailInfo.getString("goodsName"));

            //规格
            goodsSpec.setText(goodsTrackDetailInfo.getString("goodsSpec"));

            //重量
            goodsWeight.setText(goodsTrackDetailInfo.getString("goodsWeight"));

            //物品类型
            goodstype.setText(goodsTrackDetailInfo.getString("goodsTypeName"));

            //管理人
            manager.setText(goodsTrackDetailInfo.getString("goodsManagerName"));

            //保管人
            keeper.setText(goodsTrackDetailInfo.getString("goodsDepositaryName"));

            //物品位置信息
            goodsLocationInfo = jsonObject.getJSONObject("goodsLocationInfo");
            // goodsLocationInfo is kept for the location click, which reads locationCodeId,
            // floorCodeId, mapId, x, y and locationMapUrl from it.
            location.setText(goodsLocationInfo.getString("locationName"));

            //附件
            JSONArray goodsAttachmentList = jsonObject.getJSONArray("goodsAttachmentList");

            // An empty array hides the whole attachment row and leaves attachlist and the grid
            // adapter untouched.
            if (goodsAttachmentList.length() > 0) {
                attachLayout.setVisibility(View.VISIBLE);

                Log.d(TAG, "物品详情信息 " + goodsAttachmentList.toString());
                // Each attachment becomes an ordered map of path, content and type for the grid
                // adapter, and its path is also appended to attachlist for the picture viewer. For
                // example, two attachments give a two-item grid list and two new entries at the
                // end of attachlist.
                ArrayList<Map<String, String>> attachgridlist = new ArrayList<>();
                for (int i = 0; i < goodsAttachmentList.length(); i++) {
                    JSONObject jsonObject1 = goodsAttachmentList.getJSONObject(i);
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("attachmentPath", jsonObject1.getString("attachmentPath"));
                    map.put("attachmentContent", jsonObject1.getString("attachmentContent"));
                    map.put("attachmentType", jsonObject1.getString("attachmentType"));
                    attachgridlist.add(map);

                    attachlist.add(jsonObject1.getString("attachmentPath"));
                    Log.d(TAG, "物品详情信息 " + map.toString());
                    Log.d(TAG, "物品详情信息 " + attachlist.toString());

                }
                GridViewUtil.setGridView(this, attachgridlist, attachGridView, 120);

                MyGoodsTrackDetailPictureAtapter adapter = new MyGoodsTrackDetailPictureAtapter(this, attachgridlist);
                adapter.setMaxItems(goodsAttachmentList.length());

                attachGridView.setAdapter(adapter);
            } else {
                attachLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getGoodsCode() {
        // Read fresh from the launching intent on each call; it returns null when the extra is
        // absent.
        Intent intent = getIntent();
        return intent.getStringExtra("goodsCode");
    }

    /**
     * Type "6" writes the given string into the manager field and "7" into the keeper field; any
     * other type changes nothing. For example, ("A12", "7") sets the keeper text to A12. type must
     * not be null, since equals is called on it.
     */
    @Override
    public void updateGoodsInfoSuccess(String staffId, String type) {
        if (type.equals("6")){
            manager.setText(staffId);
        }else if (type.equals("7")){
            keeper.setText(staffId);
        }
    }

    @Override
    public void setPresenter(GoodsDetailActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the picture editor with this goods code under the GoodsTrack_Detail_Refresh
            // request code; an OK result reloads the detail in onActivityResult.
            case R.id.goodstrack_detail_edit: {
                //编辑图片
                Intent intent = new Intent(GoodsDetailActivity.this, GoodsPictureEditActivity.class);
                intent.putExtra("goodsCode", getGoodsCode());
                startActivityForResult(intent, flagConstants.GoodsTrack_Detail_Refresh);
                //页面跳转动画
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
            break;
            // On Android M and later, both coarse location and external storage write must be
            // granted. If either is missing, both are requested with code 22, and
            // onRequestPermissionsResult continues the same flow. With permissions in place,
            // initialize() must succeed. A disabled adapter is then asked to turn on with request
            // code 1, and an enabled one opens the search screen with the shown eTagCode text.
            case R.id.goodstrack_detail_bluetooth: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //申请位置权限
                    int checkLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    int checkWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (checkLocationPermission != PackageManager.PERMISSION_GRANTED || checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                    } else {       //蓝牙使用
                        if (initialize()) {
                            if (!mBluetoothAdapter.isEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, 1);
                            } else {
                                //扫描页面
                                Intent intentc = new Intent(GoodsDetailActivity.this, GoodsBluetoothSearchActivity.class);
                                intentc.putExtra("eTagCode",eTagCode.getText().toString());
                                startActivity(intentc);
                                //页面跳转动画
                                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                            }
                        }
                    }
                } else {      //蓝牙使用
                    // Below M no runtime permission is requested; the adapter check and the launch
                    // are the same as above.
                    if (initialize()) {
                        if (!mBluetoothAdapter.isEnabled()) {
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 1);
                        } else {
                            //扫描页面
                            Intent intentc = new Intent(GoodsDetailActivity.this, GoodsBluetoothSearchActivity.class);
                            intentc.putExtra("eTagCode",eTagCode.getText().toString());
                            startActivity(intentc);
                            //页面跳转动画
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                }
            }
            break;
            case R.id.goodstrack_detail_qrcode: {
                // Nothing happens while the URL field is empty. The extra is a three-item list in
                // the order title, URL, tip.
                if (!url.getText().toString().isEmpty()) {
                    Intent intent = new Intent(GoodsDetailActivity.this, POQRCodeActivity.class);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(getString(R.string.goodstrack_qrcode_title));
                    arrayList.add(url.getText().toString());
                    arrayList.add(getString(R.string.goodstrack_qrcode_tip));
                    intent.putStringArrayListExtra("qrCodeInfo", arrayList);
                    startActivity(intent);
                    //页面跳转动画
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
            }
            break;
            case R.id.goodstrack_detail_location: {
                // getString throws when any of the location keys is missing, and the catch only
                // prints the trace, so no map screen opens. The link is locationMapUrl, then "?",
                // then the query built below.
                try {
                    // The query string is built from the map's toString. LinkedHashMap keeps
                    // insertion order. Example: {staffName=Box, x=3, y=4} loses its braces, and ",
                    // " becomes "&", giving staffName=Box&x=3&y=4. The name is URL-encoded.
                    if (goodsLocationInfo != null && !goodsLocationInfo.getString("locationCodeId").isEmpty()) {
                        //使用Map
                        Map<String, String> locationInfo = new LinkedHashMap<>();
                        locationInfo.put("staffName", Uri.encode(goodsname.getText().toString()));
                        // These values are placed in the query as received, without encoding.
                        locationInfo.put("locationCodeId", goodsLocationInfo.getString("locationCodeId"));
                        locationInfo.put("floorCodeId", goodsLocationInfo.getString("floorCodeId"));
                        locationInfo.put("mapId", goodsLocationInfo.getString("mapId"));
                        locationInfo.put("x", goodsLocationInfo.getString("x"));
                        locationInfo.put("y", goodsLocationInfo.getString("y"));
                        String s = locationInfo.toString();
                        s = s.substring(1, s.length() - 1);
                        s = s.replace(", ", "&");

                        //得到链接
                        String locationUrl = goodsLocationInfo.getString("locationMapUrl") + "?" + s;
                        Log.d(TAG, "当前位置链接：" + locationUrl);
                        Intent intent = new Intent(GoodsDetailActivity.this, FDLocationActivity.class);
                        // FDLocationActivity receives only the finished link under "locationUrl".
                        intent.putExtra("locationUrl", locationUrl);
                        startActivity(intent);
                        //页面跳转动画
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            // Manager and keeper both open the staff search with searchFlag 6. Only the request
            // code tells onActivityResult which field the chosen person updates.
            case R.id.goodstrack_detail_manager: { //管理人
                Intent intent = new Intent(GoodsDetailActivity.this, FESearchActivity.class);
                intent.putExtra("searchFlag", 6);
                startActivityForResult(intent, flagConstants.GoodsTrack_Detail_Update_Manager);
                //页面跳转动画
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
            break;
            // Same search as for the manager; GoodsTrack_Detail_Update_Keeper makes the result
            // update the keeper with type "7".
            case R.id.goodstrack_detail_keeper: { //保管人
                Intent intent = new Intent(GoodsDetailActivity.this, FESearchActivity.class);
                intent.putExtra("searchFlag", 6);
                startActivityForResult(intent, flagConstants.GoodsTrack_Detail_Update_Keeper);
                //页面跳转动画
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
            break;
        }
    }


    /**
     * Returns true only when the device reports the BLE feature, the Bluetooth system service is
     * available, and that service yields an adapter, which is stored in mBluetoothAdapter. Only
     * the missing-BLE case shows a toast; the other failures just log.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        Log.d(TAG, "--------------initialize()------------");
        // Use this check to determine whether BLE is supported on the device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.e(TAG, "No support BLE.");
            Toast.makeText(this, "此设备不支持蓝牙", Toast.LENGTH_LONG).show();
            return false;
        }

        // The manager is fetched once and cached, while the adapter is fetched again on every
        // call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        // A null adapter makes callers skip both the enable prompt and the search screen.
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //请求打开蓝牙的结果
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult打开蓝牙了");
            //扫描页面
            Intent intent = new Intent(GoodsDetailActivity.this, GoodsBluetoothSearchActivity.class);
            intent.putExtra("eTagCode",eTagCode.getText().toString());
            startActivity(intent);
            //页面跳转动画
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        } else if (requestCode == 1) //取消启用蓝牙
        {
            Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        } else if (requestCode == flagConstants.GoodsTrack_Detail_Refresh && resultCode == RESULT_OK) {
            // attachlist is replaced before reloading because setGoodsTrackDetail appends to it.
            // For example, with two old paths kept and two new ones added, a tap on the first new
            // cell would open an old image.
            attachlist = new ArrayList<>();
            if (mPresenter != null) {
                mPresenter.start();
            }
        } else if (requestCode == flagConstants.GoodsTrack_Detail_Update_Manager && resultCode == RESULT_OK) {
            // On RESULT_OK the search screen is expected to return a PeopleStatusList under
            // "opAttendanceInfo". Its staff id and name go to updateGoodsInfo with type "6" and
            // this goods code.
            PeopleStatusList peopleStatusList = (PeopleStatusList) data.getSerializableExtra("opAttendanceInfo");
            mPresenter.updateGoodsInfo("6", peopleStatusList.getStaffId(), getGoodsCode(), peopleStatusList.getName());
        } else if (requestCode == flagConstants.GoodsTrack_Detail_Update_Keeper && resultCode == RESULT_OK) {
            // Same as the manager branch, but with type "7" for the keeper.
            PeopleStatusList peopleStatusList = (PeopleStatusList) data.getSerializableExtra("opAttendanceInfo");
            mPresenter.updateGoodsInfo("7", peopleStatusList.getStaffId(), getGoodsCode(), peopleStatusList.getName());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //蓝牙权限
        if (requestCode == 22) {  //如果同意权限
            // Code 22 needs both results granted, in the order requested: coarse location first,
            // storage second. A grant then retries the same path as the Bluetooth click
            // (initialize, enable prompt or search screen); a denial shows a toast.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！");
                if (initialize()) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    } else {
                        //扫描页面
                        Intent intent = new Intent(GoodsDetailActivity.this, GoodsBluetoothSearchActivity.class);
                        intent.putExtra("eTagCode",eTagCode.getText().toString());
                        startActivity(intent);
                        //页面跳转动画
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                }
            } else { //授权失败
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == flagConstants.DownLoadPicture) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "已获得授权！");

                // Reads overlayView at this moment, which means the overlay from the most recent
                // showPicture call and its current download URL.
                DonwloadSaveImg.donwloadImg(GoodsDetailActivity.this,overlayView.getDownloadUrl());
            } else { //授权失败
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
