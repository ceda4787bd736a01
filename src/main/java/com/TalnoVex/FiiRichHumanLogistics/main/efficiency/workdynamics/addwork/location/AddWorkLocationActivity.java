/*
 * Lets the user pick how a work post is located: no location (flag -1), the indoor badge position
 * (flag 0) or an outdoor point (flag 1). The choice goes back to the caller as the extras
 * locationFlag and location. The three check boxes act as one radio group through listeners that
 * keep locationFlag in step. The indoor position comes from the presenter's fetch through
 * setBgLocationInfo. The outdoor point comes first from LocationUtil's callback and can be
 * replaced by a point chosen on the map screen, which is read in onActivityResult. Submit returns
 * a mode only when its data has arrived.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.AddWorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.LocationUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkLocationActivity extends MainApplication implements AddWorkLocationActivity_Contract.View {

    private static final String TAG = "[FMP]" + AddWorkLocationActivity.class.getSimpleName();
    private AddWorkLocationActivity_Contract.Presenter mPresenter;

    /**
     * Created in onCreate before LocationUtil, which is given it, and stopped in onDestroy.
     */
    private LocationClient mLocationClient;

    private LinearLayout indoor;
    private TextView indoorText;
    private CheckBox indoorCheck;
    private TextView outdoorText;
    private CheckBox outdoorCheck;
    private CheckBox noCheck;

    /**
     * Badge position object from the server, copied as a whole into the result; stays null until
     * setBgLocationInfo accepts a position.
     */
    private JSONObject objectBgLocation;
    /**
     * Outdoor point holding longitude, latitude and locationName; null until the location callback
     * or the map result fills it.
     */
    private JSONObject objectLocation;

    /**
     * Current mode: -1 none, 0 indoor, 1 outdoor. Submit needs it to match the checked box.
     */
    private int locationFlag = -1;//定位类型标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationClient = new LocationClient(getApplicationContext());
        setContentView(R.layout.fragment_workdynamics_addworkdynamics_worklocation);
        setPresenter(new AddWorkLocationActivity_Presenter(this, this));
        LocationUtil locationUtil = new LocationUtil(mLocationClient, AddWorkLocationActivity.this);
        locationUtil.requestLocation();
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing extra gives -1, so a fresh screen starts on no location; a value other than
        // -1, 0 or 1 leaves the boxes as the layout sets them.
        locationFlag = getIntent().getIntExtra("locationFlag", -1);

        TextView submit = findViewById(R.id.addworkdynamics_location_submit);
        submit.setOnClickListener(listener);
        noCheck = findViewById(R.id.addworkdynamics_location_noposition_checkbox);
        indoor = findViewById(R.id.addworkdynamics_location_indoor);
        indoorText = findViewById(R.id.addworkdynamics_location_indoor_position);
        indoorCheck = findViewById(R.id.addworkdynamics_location_indoor_checkbox);
        RelativeLayout outdoor = findViewById(R.id.addworkdynamics_location_outdoor);
        outdoorText = findViewById(R.id.addworkdynamics_location_outdoor_position);
        outdoorCheck = findViewById(R.id.addworkdynamics_location_outdoor_checkbox);
        outdoor.setOnClickListener(listener);

        if (locationFlag == -1) {
            noCheck.setChecked(true);
            indoorCheck.setChecked(false);
            outdoorCheck.setChecked(false);
        } else if (locationFlag == 0) {
            noCheck.setChecked(false);
            indoorCheck.setChecked(true);
            outdoorCheck.setChecked(false);
        } else if (locationFlag == 1) {
            noCheck.setChecked(false);
            indoorCheck.setChecked(false);
            outdoorCheck.setChecked(true);
        }

        // The listeners are attached only after the initial state is set, so those setChecked
        // calls do not run them. Inside a listener, unchecking the other two boxes calls their
        // listeners with false, which do nothing, so the calls do not loop. Unchecking a box by
        // tapping it does nothing else either, so all three boxes can end up unchecked while
        // locationFlag keeps its old value.
        noCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "-----------noCheck.setOnCheckedChangeListener()-----------" + isChecked);
                if (isChecked) {
                    noCheck.setChecked(true);
                    indoorCheck.setChecked(false);
                    outdoorCheck.setChecked(false);
                    locationFlag = -1;
                }
            }
        });

        indoorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "-----------indoorCheck.setOnCheckedChangeListener()-----------" + isChecked);
                if (isChecked) {
                    noCheck.setChecked(false);
                    indoorCheck.setChecked(true);
                    outdoorCheck.setChecked(false);
                    locationFlag = 0;
                }

            }
        });

        outdoorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "-----------outdoorCheck.setOnCheckedChangeListener()-----------" + isChecked);
                if (isChecked) {
                    noCheck.setChecked(false);
                    indoorCheck.setChecked(false);
                    outdoorCheck.setChecked(true);
                    locationFlag = 1;
                }
            }
        });


        // start() begins the badge position fetch, whose answer arrives later in
        // setBgLocationInfo.
        if (mPresenter != null) {
            mPresenter.start();
        }
        // Each successful fix replaces objectLocation and the outdoor label; a later map result
        // replaces them again.
        locationUtil.setLocationCallBack(new LocationUtil.LocationCallBack() {
            @Override
            public void onSuccess(LatLng center, String address) {
                Log.d(TAG, "----------- setLocation()-----------");
                outdoorText.setText(address);
                objectLocation = new JSONObject();
                try {
                    objectLocation.put("longitude", center.longitude);
                    objectLocation.put("latitude", center.latitude);
                    objectLocation.put("locationName", address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String msg) {
                Log.d(TAG, msg);
            }
        });
    }

    /**
     * Shared by the submit button and the outdoor row; the indoor row has no click listener, only
     * its check box.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addworkdynamics_location_outdoor:
                    Intent intentMap = new Intent(AddWorkLocationActivity.this, AddWorkLocationMapActivity.class);
                    // The request code is matched in onActivityResult, where only a RESULT_OK
                    // reply updates the outdoor point.
                    startActivityForResult(intentMap, flagConstants.ADDWorkDynamics_Get_LocationMapInfo);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                case R.id.addworkdynamics_location_submit:
                    Log.d(TAG, "-----------submit()-----------");
                    // This Intent is only passed to setResult as result data; it is never started.
                    Intent intent = new Intent(AddWorkLocationActivity.this, AddWorkDynamicsActivity.class);

                    // Each branch needs the checked box and locationFlag to agree. Example: indoor
                    // checked with flag 0 returns flag 0 and the badge object as a JSON string. If
                    // all boxes are unchecked, the warning toast shows and nothing is returned.
                    if (!noCheck.isChecked() && !indoorCheck.isChecked() && !outdoorCheck.isChecked()) {
                        Toast.makeText(AddWorkLocationActivity.this, getString(R.string.addworkdynamics_addlocation_warning), Toast.LENGTH_LONG).show();
                    } else if (noCheck.isChecked() && locationFlag == -1) {
                        intent.putExtra("locationFlag", locationFlag);
                        // For no location, the location extra is an empty string rather than JSON.
                        intent.putExtra("location", "");
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    } else if (indoorCheck.isChecked() && locationFlag == 0) {
                        // No badge position has been received yet, so submit is refused.
                        if (objectBgLocation == null) {
                            Toast.makeText(AddWorkLocationActivity.this, getString(R.string.fieldcard_punch_savefail), Toast.LENGTH_LONG).show();
                            return;
                        }
                        intent.putExtra("locationFlag", locationFlag);
                        intent.putExtra("location", objectBgLocation.toString());
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    } else if (outdoorCheck.isChecked() && locationFlag == 1) {
                        // While no point has been received yet, or the outdoor label shows the
                        // save-failure text, there is no usable point, so submit is refused with
                        // that same message.
                        if (objectLocation == null || outdoorText.getText().toString().equals(getString(R.string.fieldcard_punch_savefail))) {
                            Toast.makeText(AddWorkLocationActivity.this, getString(R.string.fieldcard_punch_savefail), Toast.LENGTH_LONG).show();
                            return;
                        }
                        intent.putExtra("locationFlag", locationFlag);
                        intent.putExtra("location", objectLocation.toString());
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    }


                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chosen point is read from PreferencesUtil, not from data, which is not used here.
        if (requestCode == flagConstants.ADDWorkDynamics_Get_LocationMapInfo && resultCode == RESULT_OK) {
            getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);

            outdoorText.setText(PreferencesUtil.getAreaName(this));
            objectLocation = new JSONObject();
            try {
                objectLocation.put("longitude", PreferencesUtil.getLon(this));
                objectLocation.put("latitude", PreferencesUtil.getLat(this));
                objectLocation.put("locationName", PreferencesUtil.getAreaName(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the indoor option from the presenter's reply. An x or y of -1 hides the indoor row and
     * unchecks its box, which leaves objectBgLocation null. Otherwise the label shows locationName
     * and the whole bgLocationInfo object is kept for submit. A missing key throws JSONException,
     * which is printed and leaves the screen unchanged.
     */
    @Override
    public void setBgLocationInfo(JSONObject resultJsonObject) {
        Log.d(TAG, "-----------setBgLocationInfo()-----------");
        try {
            if (resultJsonObject.getJSONObject("bgLocationInfo").getInt("x") == -1 || resultJsonObject.getJSONObject("bgLocationInfo").getInt("y") == -1) {
                indoor.setVisibility(View.GONE);
                indoorCheck.setChecked(false);
            } else {
                indoorText.setText(resultJsonObject.getJSONObject("bgLocationInfo").getString("locationName"));
                objectBgLocation = resultJsonObject.getJSONObject("bgLocationInfo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(AddWorkLocationActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.stop();
    }
}
