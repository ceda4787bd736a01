/*
 * Temperature-check screen. A staff member is looked up from a code, which comes either from the
 * launching intent or from the scanner. Their details are shown, and a temperature with an address
 * is submitted through the presenter. The presenter answers through the View callbacks, and
 * setCheck then calls onRefresh, which reloads the paged result list from page 1. The address
 * comes first from the presenter's location lookup; without usable coordinates it comes from GPS
 * via LocationUtil once permissions are granted, or else from a manual-entry dialog. Paging state
 * (page, list, adapter, isLoading) is shared by setCheckList, the scroll listener and onRefresh.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.temperature;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.LocationUtil;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureActivity extends MainApplication implements TemperatureActivity_Contract.View,SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + TemperatureActivity.class.getSimpleName();
    private TextView tv_nember, tv_username, tv_phone, tv_IDCard, tv_submitted_data, tv_warn_data; // 基础布局
    private TextView submit, submit_address;
    private EditText edt_temp, edt_temp_address, edt_temp_reason, edt_temp_remarks;
    private LinearLayout ll_tobe_click, ll_temp_bg;
    private ImageView img_head;
    private TemperatureActivity_Contract.Presenter mPresenter;
    private LocationClient mLocationClient;
    /**
     * bgLocationInfo comes from the presenter's location lookup and gpsLocationInfo from
     * LocationUtil; the submit handler derives the location type from which of them is non-null,
     * checking bgLocationInfo first.
     */
    private JSONObject gpsLocationInfo, bgLocationInfo; // 坐标信息
    private LocationUtil locationUtil;

    private MyTemperatureAdapter adapter;//定义一个适配器对象
    private ListViewForLoad listView;
    private TextView noData;
    private SwipeRefreshLayout swipeRefreshLayout;//定义一个下拉刷新布局组件
    /**
     * Number of the last page merged into list; init sets it back to 1, and setCheckList advances
     * it only after a load-more page arrives.
     */
    private int page;
    /**
     * Rows from every page received since the last refresh, shared with the adapter; init replaces
     * the object rather than clearing it, so the next page has to build a new adapter.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<>();
    /**
     * message is the staff code from the launching intent; staffId stays empty until setInfo fills
     * it, and is sent as it stands with each submission.
     */
    private String message, staffId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_temp);
        initToolbar();
        // The presenter must be set before initData, because initData may call getInfo straight
        // away.
        setPresenter(new TemperatureActivity_Presenter(this,this));
        initView();
        initData();
        ListViewLoadlistener();
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            // Loads the first page of the check list; the result arrives in setCheckList.
            mPresenter.start();
        }
        // LocationUtil is created only here, and updataLocation and initPermissions both use it.
        initLocation();
    }

    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        locationUtil = new LocationUtil(mLocationClient, this);
        locationUtil.setLocationCallBack(new LocationUtil.LocationCallBack() {
            @Override
            public void onSuccess(LatLng latLng, String addressInfo) {
                edt_temp_address.setText(addressInfo);
                try {
                    gpsLocationInfo = new JSONObject();
                    gpsLocationInfo.put("longitude", latLng.longitude);
                    gpsLocationInfo.put("latitude", latLng.latitude);
                    gpsLocationInfo.put("locationName", addressInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showTempAddressDialog();
                }
            }

            @Override
            public void onFail(String errorContext) {
                // Without a GPS fix the address can only come from the manual-entry dialog.
                showTempAddressDialog();
            }
        });
    }

    /**
     * Lets the user type the address; the dialog's submit button copies its text into the address
     * field and leaves both coordinate objects as they were.
     */
    private void showTempAddressDialog() {
        TempAddressDialog.Builder dialog = new TempAddressDialog.Builder(this);
        dialog.setSubmitButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_temp_address.setText(dialog.getComment());
            }
        });
        dialog.create().show();
    }

    private void initData() {
        message = getIntent().getStringExtra("message");
        if (message != null && message.length() != 0) {
            // Looks up the staff member named by the launching intent; the answer arrives in
            // setInfo.
            mPresenter.getInfo(message);
        }
        Boolean toScan = getIntent().getBooleanExtra("toScan", false);
        if (toScan) {
            // Starts the scanner at once, through the same handler as a tap on the scan area.
            ll_tobe_click.callOnClick();
        }
    }

    private void initView() {
        tv_nember = (TextView) findViewById(R.id.tv_nember);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_IDCard = (TextView) findViewById(R.id.tv_IDCard);
        tv_submitted_data = (TextView) findViewById(R.id.tv_submitted_data);
        tv_warn_data = (TextView) findViewById(R.id.tv_warn_data);
        img_head = (ImageView) findViewById(R.id.img_head);
        submit = (TextView) findViewById(R.id.submit);
        submit_address = (TextView) findViewById(R.id.submit_address);
        edt_temp_address = (EditText) findViewById(R.id.edt_temp_address);
        edt_temp = (EditText) findViewById(R.id.edt_temp);
        edt_temp_reason = (EditText) findViewById(R.id.edt_temp_reason);
        ll_tobe_click = (LinearLayout) findViewById(R.id.ll_tobe_click);
        ll_temp_bg = (LinearLayout) findViewById(R.id.ll_temp_bg);
        edt_temp_remarks = (EditText) findViewById(R.id.edt_temp_remarks);
        // Limits the temperature to two integer digits and one decimal digit, for example 36.5.
        edt_temp.addTextChangedListener(new MyWatcher(2, 1));

        listView = (ListViewForLoad) findViewById(R.id.listview);
        noData = (TextView) findViewById(R.id.list_noData);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.todo_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorMain, R.color.date_time_bg);
        // ListViewForLoad gets the same load listener that the scroll listener calls, so either
        // path requests the next page.
        listView.setInterface(iLoadListener);
        initListener();
    }

    private void initListener() {
        ll_tobe_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any red warning and the previous reason and remarks before a new staff
                // member is scanned; the scan comes back in onActivityResult under the same
                // request code.
                ll_temp_bg.setBackgroundResource(R.color.white);
                resetTextData();
                Intent intent = new Intent(TemperatureActivity.this, CameraScanningActivity.class);
                intent.putExtra("scannerType", flagConstants.Scanner_Temperature_Search_Left);
                startActivityForResult(intent, flagConstants.Scanner_Temperature_Search_Left);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edt_temp.getText().toString().isEmpty()) {
                    Toast.makeText(TemperatureActivity.this, getString(R.string.temp_sub_not_null), Toast.LENGTH_SHORT).show();
                    return;
                } else if (edt_temp_address.getText().toString().isEmpty()) {
                    Toast.makeText(TemperatureActivity.this, getString(R.string.temp_sub_address_not_null), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    //locationType 坐标类型 1--bgLocationInfo   2--GPS 3--其它
                    int locationType = bgLocationInfo != null ? 1 : gpsLocationInfo != null ? 2 : 3;
                    // Sends the staff id, the temperature, the current time as yyyy-MM-dd
                    // HH:mm:ss, the reason, the remarks, the address text, both coordinate objects
                    // and the location type. For example, when the presenter lookup gave a fix,
                    // the type is 1 even if GPS also succeeded.
                    mPresenter.getCheck(staffId, edt_temp.getText().toString(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()), edt_temp_reason.getText().toString(), edt_temp_remarks.getText().toString(), edt_temp_address.getText().toString(), gpsLocationInfo, bgLocationInfo, locationType);
                    // Only reason and remarks are cleared; temperature, address and coordinates
                    // stay for the next submission.
                    resetTextData();
                }
            }
        });
        submit_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer arrives in setLocationInfo, which falls back to GPS when the lookup
                // has no coordinates.
                mPresenter.getLocationInfo();
            }
        });
    }

    private void resetTextData() {
        edt_temp_reason.setText("");
        edt_temp_remarks.setText("");
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Empty title; the up arrow is handled in onOptionsItemSelected.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override //左上角返回箭头点击事件
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // 统计体温信息
    @Override
    public void setCheckList(JSONObject json) {
        // Fills the submitted and abnormal counters, then appends this page's rows to list.
        // Example with count 25 and pages of 10: the first page creates the adapter with 10 rows
        // and leaves page at 1. A load-more page brings list to 20 rows and page to 2. A last page
        // of 5 reaches 25, equal to count, so setNoData stops further loading. A missing key
        // throws JSONException, which is only logged.
        try {
            JSONObject checkOpNumInfo = json.getJSONObject("checkOpNumInfo");
            tv_submitted_data.setText(checkOpNumInfo.getString("checkOpNum"));
            tv_warn_data.setText(checkOpNumInfo.getString("abnormalOpNum"));
            JSONArray checkResultList = json.getJSONArray("checkResultList");
            int count = json.getInt("count");
            //体温信息列表信息
            if (count == 0) {
                // With count 0 the list is hidden, and the loading flag and footer are left as
                // they were.
                listView.setVisibility(View.GONE);//返回的数量为0时，设置listview不显示
                noData.setVisibility(View.VISIBLE);//设置没有数据可以显示的文本提示
            } else {
                // When count is nonzero but this page is empty, nothing changes and the earlier
                // rows stay on screen.
                if (checkResultList.length() != 0) {
                    listView.setVisibility(View.VISIBLE);//设置listview显示
                    noData.setVisibility(View.GONE);//去掉没有数据可以显示的文本提示
                    Log.d(TAG, "列表信息 " + checkResultList.toString());
                    for (int i = 0; i < checkResultList.length(); i++) {
                        JSONObject tempData = checkResultList.getJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("staffId", tempData.getString("staffId"));
                        map.put("staffName", tempData.getString("staffName"));
                        map.put("value", tempData.getString("value"));
                        map.put("checkStatus", tempData.getString("checkStatus"));
                        list.add(map);
                    }
                    // A non-null adapter means this page was asked for by load-more.
                    if (adapter != null) {
                        // The first page leaves page at 1; each later page moves it to the number
                        // that onLoad just requested.
                        page = page + 1;
                    }
                    if (adapter == null) {
                        // The adapter is bound to the current list object, so after init swaps the
                        // list it is rebuilt here.
                        adapter = new MyTemperatureAdapter(this, list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Reaching the server total ends paging; any other size, including one above
                    // count, re-enables load-more through loadComplete.
                    if (list.size() == json.getInt("count")) {
                        setNoData();
                    } else {
                        loadComplete();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(TemperatureActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * Resets paging for a reload. isLoading is kept, so after setNoData load-more stays blocked
     * until a later setCheckList calls loadComplete.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        list = new ArrayList<>();
        adapter = null;
    }

    //下拉刷新功能
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.setPage(page);
        mPresenter.start();
        // The spinner is hidden at once, without waiting for the page to arrive.
        swipeRefreshLayout.setRefreshing(false);//刷新完成

    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The next page is requested; the page number advances only once it has arrived, so a
            // failed page is requested again.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "-----------onScrollStateChanged()-----------");
                // 滚到最后一行
                if (view.getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (!isLoading) {
                            isLoading = true;
                            listView.loading();
                            if (iLoadListener != null) {
                                iLoadListener.onLoad();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d(TAG, "----------- onScroll()-----------");
                // Read by onScrollStateChanged to tell whether the last row is showing.
                mTotalItemCount = totalItemCount; // 当前listview中item的总数
                boolean enable = true;
                if (listView != null && listView.getChildCount() > 0) {
                    Log.d(TAG, "----------- onScroll()---数据不为空----");
                    // 检查是否可以滚动   返回第一个可见项的位置
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0; //FirstVisiblePosition = 0, 意味着第一个可见项是列表中的第1项
                    //返回与列表中第一个可见项关联的View
                    //getTop 相对于ListView组件的左上角y坐标
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;// getChildAt(0) 对应第一个可见项
                    // Pull-to-refresh is enabled only while the first row sits flush at the top,
                    // so a downward drag mid-list scrolls the list instead; an empty list leaves
                    // refresh enabled.
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * Set when load-more starts, cleared by loadComplete and held set by setNoData.
     */
    boolean isLoading = false;
    int mTotalItemCount;

    /**
     * Hides the loading footer and allows the next load-more.
     */
    public void loadComplete() {
        listView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // Keeps isLoading set so the scroll listener never requests past the last page.
        isLoading = true;
        listView.noData();
    }

    @Override
    public void setInfo(JSONObject json) {
        try {
            JSONObject staffInfo = json.getJSONObject("staffInfo");
            // staffId is kept for the next submission.
            staffId = staffInfo.getString("staffId");
            tv_nember.setText(staffInfo.getString("staffId"));
            tv_username.setText(staffInfo.getString("staffName"));
            tv_phone.setText(staffInfo.getString("staffPhone"));
            tv_IDCard.setText(staffInfo.getString("identificationCardNumber"));
            // An empty picture path shows the default head image; a path that fails to load falls
            // back to the same image.
            if (!staffInfo.getString("staffPicPath").isEmpty()) {
                Picasso.with(this).load(staffInfo.getString("staffPicPath")).placeholder(R.drawable.temp_head_bg).error(R.drawable.temp_head_bg).into(img_head);
            } else {
                Picasso.with(this).load(R.drawable.temp_head_bg).into(img_head);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCheck(JSONObject json) {
        try {
            JSONObject checkInfo = json.getJSONObject("checkInfo");
            if ("1".equals(checkInfo.getString("checkStatus"))) {  // checkStatus 0 正常   1 体温异常
                // The red background stays until the temperature text changes or a new scan
                // starts.
                ll_temp_bg.setBackgroundColor(getResources().getColor(R.color.temp_red));
                Toast.makeText(this, checkInfo.getString("checkMsg"), Toast.LENGTH_SHORT).show();
            }
            if ("0".equals(checkInfo.getString("checkStatus"))) {
                Toast.makeText(this, checkInfo.getString("checkMsg"), Toast.LENGTH_SHORT).show();
            }
            // Reloads the list from page 1 so the new result and counters show; a status other
            // than 0 or 1 only refreshes.
            onRefresh();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLocationInfo(JSONObject json)  {
        // A null answer, a coordinate of -1 or a malformed object all fall back to GPS through
        // updataLocation.
        if (json == null) {
            updataLocation();
            return;
        }
        try {
            // Both x and y must differ from -1, so for example x -1 with y 5 counts as no fix.
            if (json.getJSONObject("bgLocationInfo").getInt("x") != -1 &&
                    json.getJSONObject("bgLocationInfo").getInt("y") != -1) {
                edt_temp_address.setText(json.getJSONObject("bgLocationInfo").getString("locationName"));
                bgLocationInfo = json.getJSONObject("bgLocationInfo");
            } else {
                updataLocation();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            updataLocation();
        }
    }

    private void updataLocation() {
        // Clearing bgLocationInfo makes the next submission report GPS (2) or other (3) instead of
        // 1.
        bgLocationInfo = null;
        locationUtil.setFirstlocate(true);
        // Location is requested only once all three permissions are granted.
        initPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scanner result is used; an empty code is ignored.
        if (requestCode == flagConstants.Scanner_Temperature_Search_Left && resultCode == RESULT_OK) {
            if (!data.getStringExtra("message").isEmpty()) {
                mPresenter.getInfo(data.getStringExtra("message"));
                // Refreshes the list after starting the staff lookup.
                onRefresh();
            }
        }
    }

    //生成权限请求并返回处理事件
    private void initPermissions() {
        //准备请求权限的列表
        List<String> permissionsList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionsList.isEmpty()) {// 申请的集合不为空时，表示有需要申请的权限
            // Request code 1 is the code that onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]), 1);
        } else {// 否则直接执行定位请求
            locationUtil.requestLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the activity is torn down.
        mLocationClient.stop();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A single denied permission shows a non-cancelable dialog and returns without
                // locating. No closes the screen; the other button opens system settings with
                // request code 12, which onActivityResult does not handle.
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.fieldcard_punch_notifyTitle)//提示框标题
                                    .setMessage(R.string.fieldcard_punch_gpsNotifyMsg)//提示框内容
                                    .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {//添加取消按钮
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).setPositiveButton(R.string.attendance_setting, new DialogInterface.OnClickListener() {//添加确定按钮
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            "android.settings.SETTINGS");
                                    startActivityForResult(intent, 12);
                                }
                            }).setCancelable(false).show();
                            return;
                        }
                    }
                    locationUtil.requestLocation();
                } else {
                    // An empty result array, as when the request is interrupted, closes the
                    // screen.
                    Toast.makeText(TemperatureActivity.this, R.string.fieldcard_punch_wrong, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
        }
    }

    /**
     * Keeps a decimal number within beforeDot integer digits and afterDot decimal digits, and -1
     * turns either limit off. Each pass makes at most one edit and returns; editing the Editable
     * calls afterTextChanged again, so corrections repeat until the text fits.
     */
    class MyWatcher implements TextWatcher {
        private int beforeDot;
        private int afterDot;

        public MyWatcher(int beforeDot, int afterDot) {
            this.beforeDot = beforeDot;
            this.afterDot = afterDot;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the red abnormal background left by setCheck.
            ll_temp_bg.setBackgroundResource(R.color.white);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            judge(editable);
        }

        private void judge(Editable editable) {
            String temp = editable.toString();
            // 判断小数点
            int posDot = temp.indexOf(".");
            if (posDot == 0) {  // 如果第一个字符为小数点
                // .5 becomes 0.5.
                editable.insert(0, "0");
                return;
            }
            // 如果为双0
            if (temp.equals("00")) {
                // 00 becomes 0.
                editable.delete(1, 2);
                return;
            }
            // 如果为单0  并且第二个字符不是空
            if (temp.startsWith("0") && temp.length() > 1 && (posDot == -1 || posDot > 1)) {
                editable.delete(0, 1);
                return;
            }
            // 无小数点不处理
            if (posDot < 0 && beforeDot == -1) {
                return;
            }
            //无小数点,整数位数限制
            if (posDot < 0 && beforeDot != -1) {
                // The character at index beforeDot is removed, so typing 375 leaves 37. The
                // integer limit applies only while the text has no dot.
                if (temp.length() > beforeDot) {
                    int start = beforeDot;
                    editable.delete(start, start + 1);
                }
                return;
            }
            // 有小数点,小数位数判断
            if ((temp.length() - posDot - 1) > afterDot && afterDot != -1) {
                editable.delete((posDot + afterDot + 1), posDot + afterDot + 2);
            }
        }
    }
}
