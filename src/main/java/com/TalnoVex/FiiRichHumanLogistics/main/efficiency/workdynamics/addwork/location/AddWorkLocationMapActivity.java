/*
 * Shows a map screen where the user checks the address found for their current position and
 * confirms it. onCreate sets up the map SDK and the location client, then builds a LocationUtil
 * from the client, the MapView and this activity. It then runs initPermissions, which asks
 * LocationUtil for a location only once every needed runtime permission is granted. Each address
 * that comes back through the callback replaces the text under the map. Denied permissions lead to
 * a dialog that either closes the screen or opens Settings, and returning from Settings runs the
 * same permission check again.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.location;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.LocationUtil;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AddWorkLocationMapActivity extends MainApplication {
    private static final String TAG = "[FMP]" + AddWorkLocationMapActivity.class.getSimpleName();

    private TextView positionText;
    private MapView mapView;
    /**
     * Request code for the Settings screen opened from the permission dialog. onActivityResult
     * matches it, and it is kept apart from the permission request code 1.
     */
    private final int GPS_REQUEST_CODE = 12;
    /**
     * Created in onCreate and shared with LocationUtil; onDestroy stops it before the map is
     * destroyed.
     */
    public LocationClient mLocationClient;
    private LocationUtil locationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built on the application context rather than the activity, so the client does not hold
        // this screen.
        mLocationClient = new LocationClient(getApplicationContext());
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        //设置使用的坐标类型为BD09LL
        SDKInitializer.setCoordType(CoordType.BD09LL);
        setContentView(R.layout.fragment_workdynamics_addworkdynamics_location_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final TextView submit = (TextView)findViewById(R.id.addwork_loactionMap_submit);
        final RelativeLayout tipLayout = (RelativeLayout)findViewById(R.id.addwork_loactionMap_tip);
        ImageView tipCancel = (ImageView)findViewById(R.id.addwork_loactionMap_tipcancel);
        mapView = (MapView) findViewById(R.id.addwork_loactionMap_map);
        positionText = (TextView)findViewById(R.id.addwork_loactionMap_locationText);
        TextView refreshLocation = (TextView)findViewById(R.id.addwork_loactionMap_refreshlocation);

        // Built after mapView is found so it gets the real view. It must exist before
        // initPermissions runs, because that method may call requestLocation on it straight away.
        locationUtil = new LocationUtil(mLocationClient,mapView, AddWorkLocationMapActivity.this);

        tipCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
            }
        });
        // Submit and refresh share one listener that tells them apart by view id.
        submit.setOnClickListener(listener);
        refreshLocation.setOnClickListener(listener);

        locationUtil.initMap();
        initPermissions();

        // Hides the tip banner 5000 ms (5 seconds) after creation if the user has not closed it
        // with the cancel icon; hiding it twice is harmless.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tipLayout.setVisibility(View.GONE);
            }
        }, 5000);

        // Only the address string is shown; the LatLng is dropped. A failure is only logged, so
        // the last address stays on screen.
        locationUtil.setLocationCallBack(new LocationUtil.LocationCallBack() {
            @Override
            public void onSuccess(LatLng latLng, String address) {
                positionText.setText(address);
            }

            @Override
            public void onFail(String message) {
                Log.d(TAG,message);
            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.addwork_loactionMap_submit :
                    // Returns RESULT_OK with no Intent, so the caller learns only that the user
                    // confirmed, not the position or the address.
                    setResult(RESULT_OK);
                    onBackPressed();
                    break;
                case R.id.addwork_loactionMap_refreshlocation :
                    // The first-locate flag is set again before the permission check, so a refresh
                    // takes the same path as opening the screen.
                    locationUtil.setFirstlocate(true);
                    initPermissions();
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow acts like back and returns true to consume the event.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects every missing runtime permission and requests them in one batch under code 1. If
     * none are missing, it asks LocationUtil for a location at once. For example, with fine
     * location granted but phone state and storage missing, the list holds two entries and the
     * answer arrives in onRequestPermissionsResult.
     */
    private void initPermissions(){
        Log.d(TAG, "-------------initPermissions()------------");
        List<String> permissionList = new ArrayList<>();
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // requireNonNull throws NullPointerException if the system returns no LocationManager.
        boolean gpsProvider  = Objects.requireNonNull(locationManager).isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // The toast shows only when both the GPS and the network providers are off. It does not
        // stop the flow, so permissions are still checked.
        if (!(gpsProvider || networkProvider)){
            Toast.makeText(AddWorkLocationMapActivity.this,
                    getResources().getString(R.string.fieldcard_punch_opengps) , Toast.LENGTH_SHORT).show();
        }

        if (ContextCompat.checkSelfPermission(AddWorkLocationMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(AddWorkLocationMapActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionList.isEmpty()){
            // Request code 1 must match case 1 in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(AddWorkLocationMapActivity.this
                    , permissionList.toArray(new String[permissionList.size()]), 1);
        }else {
            locationUtil.requestLocation();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1 :
                // Location is requested only when every result is granted. An empty result array,
                // as when the request is interrupted, shows a toast and closes the screen.
                if (grantResults.length > 0){
                    for (int result : grantResults){
                        if (result != PackageManager.PERMISSION_GRANTED){

                            // The dialog cannot be cancelled, so the user must either leave the
                            // screen or go to Settings.
                            new AlertDialog.Builder(AddWorkLocationMapActivity.this)
                                    .setTitle(R.string.fieldcard_punch_notifyTitle)
                                    .setMessage(R.string.fieldcard_punch_gpsNotifyMsg)
                                    .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            finish();
                                        }
                                    })
                                    .setPositiveButton(R.string.attendance_setting, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            // Opens the general Settings page. Whatever the user
                                            // does there, the return comes back under
                                            // GPS_REQUEST_CODE.
                                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                            startActivityForResult(intent, GPS_REQUEST_CODE);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();

                            // Leaves at the first denial, so several denied permissions still show
                            // only one dialog.
                            return;
                        }
                    }
                    // 权限都申请成功了
                    locationUtil.requestLocation();
                }else {
                    Toast.makeText(AddWorkLocationMapActivity.this,
                            R.string.fieldcard_punch_wrong, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored. Any return from Settings re-checks providers and permissions, and
        // asks again if a permission is still missing.
        if (requestCode == GPS_REQUEST_CODE) {
            initPermissions();
        }
    }

    @Override
    protected void onResume() {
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
        // Stops location updates first, then destroys the map view and drops the reference, and
        // last stops LocationUtil.
        mLocationClient.stop();
        mapView.onDestroy();
        mapView = null;
        locationUtil.stop();
        super.onDestroy();
    }
}
