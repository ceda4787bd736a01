/*
 * Lets the user record a footprint punch from a map screen that shows the current address and
 * submits the position to the server. In onCreate, the map SDK is set up, then the views, then a
 * LocationUtil bound to the MapView. After that, the permission check runs and a location callback
 * is registered. Each successful fix writes "lat" and "lng" into the shared map field and shows
 * the address. The submit button hands that map to the presenter, which calls setPunchSuccess on a
 * good reply. The screen then sets RESULT_OK and goes back. Denied permissions lead to a dialog
 * that either closes the screen or opens system settings. Returning from settings re-runs the
 * check.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.punch;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.punch.FieldCard_Punch_Activity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.LocationUtil;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FootprintPunchActivity extends MainApplication implements FootprintPunchActivity_Contract.View, View.OnClickListener {
    private static final String TAG = "[FMP]" + FieldCard_Punch_Activity.class.getSimpleName();
    /**
     * Request code for the settings screen opened from the permission dialog. It is kept apart
     * from the permission request code 1, so onActivityResult can tell the settings return apart
     * and re-run the permission check.
     */
    private final int GPS_REQUEST_CODE = 12;
    private LocationClient mLocationClient;
    private LocationUtil locationUtil;
    private MapView mapView;
    private TextView positionText;
    private FootprintPunchActivity_Contract.Presenter mPresenter;
    /**
     * Holds the latest fix under the keys "lat" and "lng". Each successful callback overwrites
     * both values. Submit passes this same map to the presenter, so it stays empty until a first
     * fix arrives.
     */
    private Map<String, Double> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_footprint_punch);
        mLocationClient = new LocationClient(getApplicationContext());
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());
        //设置使用的坐标类型为BD09LL
        SDKInitializer.setCoordType(CoordType.BD09LL);

        // The activity is passed twice, as the presenter's Context and as its view.
        setPresenter(new FootprintPunchActivity_Presenter(this, this));
        initView();
        // mapView is only assigned in initView, so initView must run before LocationUtil is built
        // here.
        locationUtil = new LocationUtil(mLocationClient, mapView, this);
        locationUtil.showCircle(false);
        locationUtil.initMap();
        initPermissions();
        locationUtil.setLocationCallBack(new LocationUtil.LocationCallBack() {
            @Override
            public void onSuccess(LatLng point, String address) {
                // The success callback is where the shown code sets the address text, together
                // with lat and lng. That text is what the submit button checks before sending.
                map.put("lat", point.latitude);
                map.put("lng", point.longitude);
                positionText.setText(address);
            }

            @Override
            public void onFail(String failString) {
                Toast.makeText(FootprintPunchActivity.this, failString, Toast.LENGTH_SHORT).show();
                Log.d(TAG, failString);
            }
        });
    }

    private void initView() {
        //配置Toolbar
        initToolBar();
        positionText = findViewById(R.id.foorprint_punch_locationText);
        mapView = findViewById(R.id.foorprint_punch_map);
        TextView refreshLocation = findViewById(R.id.foorprint_punch_refreshlocation);
        Button submit = findViewById(R.id.foorprint_punch_submit);

        refreshLocation.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    private void initToolBar() {
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);//显示返回箭头
        }
    }

    /**
     * Called from onCreate, from the refresh click and after returning from settings. If every
     * permission is already granted, it goes straight to a location request. Otherwise only the
     * missing ones are requested, and the request is continued in onRequestPermissionsResult.
     */
    private void initPermissions() {
        //需要处理的权限
        List<String> permissionList = new ArrayList<>();
        //遍历权限，并加入 permissionList 中
        if (ContextCompat.checkSelfPermission(FootprintPunchActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(FootprintPunchActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(FootprintPunchActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissionList.isEmpty()) {
            //申请之前未获得授权的权限
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            // Request code 1 is the value matched by case 1 in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(FootprintPunchActivity.this, permissions, 1);
        } else {
            //定位地址
            locationUtil.requestLocation();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home entry is the back arrow enabled in initToolBar.
            case android.R.id.home:
                onBackPressed();//实现返回
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPunchSuccess(JSONObject object) {
        Log.d(TAG, "-----------setPunchSuccess()-----------");
        Toast.makeText(this, getString(R.string.footprint_punch_success), Toast.LENGTH_LONG).show();
        //返回Footprint页面
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public void setPresenter(FootprintPunchActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            // The dialog cannot be cancelled, so the user must either close the
                            // screen or open settings.
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.fieldcard_punch_notifyTitle)
                                    .setMessage(R.string.fieldcard_punch_gpsNotifyMsg)
                                    .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //关闭页面
                                            FootprintPunchActivity.this.finish();
                                        }
                                    })
                                    .setPositiveButton(R.string.attendance_setting, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 转到手机设置界面，用户设置GPS
                                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                            startActivityForResult(intent, GPS_REQUEST_CODE); // 设置完成后返回到原来的界面
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                            // Returning at the first denied result means that only one dialog is
                            // shown, even when several permissions were refused.
                            return;
                        }
                    }
                    //定位地址
                    locationUtil.requestLocation();
                } else {
                    Toast.makeText(this, R.string.fieldcard_punch_wrong, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode is ignored. The permissions are checked again whatever the user did in
        // settings.
        if (requestCode == GPS_REQUEST_CODE) {
            initPermissions();
        }
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location client and map are stopped first, and the MapView reference is cleared
        // after its onDestroy.
        mLocationClient.stop();
        mapView.onDestroy();
        mapView = null;
        locationUtil.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.foorprint_punch_refreshlocation:
                // LocationUtil's first-locate flag is set before the permission check runs again.
                // When all permissions are granted, that check asks for a new fix.
                locationUtil.setFirstlocate(true);
                initPermissions();
                break;
            case R.id.foorprint_punch_submit:
                // An empty address text blocks the request, and the user sees the save-failure
                // toast instead.
                if (positionText.getText().toString().isEmpty()) {
                    Toast.makeText(this, getString(R.string.fieldcard_punch_savefail), Toast.LENGTH_SHORT).show();
                } else {
                    mPresenter.setPunch(map);
                }
                break;
        }
    }
}
