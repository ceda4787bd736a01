/*
 * Shows one place on a Baidu map: the toolbar title comes from the locationName extra, and
 * LocationUtil centres the map on the latitude and longitude extras, both passed as strings. The
 * SDK is initialised with BD09LL coordinates before the layout is inflated, and the activity
 * forwards its resume, pause and destroy events to the MapView so the map follows the screen's
 * lifecycle.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.LocationUtil;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;

/*地图定位*/
public class WorkDynamicsMapActivity extends AppCompatActivity {
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK must be initialised before setContentView inflates the MapView, and the
        // coordinate type tells the SDK to read the incoming latitude and longitude as BD09LL
        // values.
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        setContentView(R.layout.fragment_workdynamics_list_map);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getIntent().getStringExtra("locationName"));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mMapView = findViewById(R.id.workdynamics_map);
        LocationUtil locationUtil = new LocationUtil(mMapView, this);
        locationUtil.initMap(getIntent().getStringExtra("latitude"), getIntent().getStringExtra("longitude"));
    }

    @Override
    protected void onResume() {
        // The map is resumed before the activity, and in onPause and onDestroy it is paused or
        // destroyed before the superclass call, so the map changes state ahead of the activity on
        // each event.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
