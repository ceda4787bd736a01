/*
 * Screen for the Bluetooth reminder settings: a distance of 1 to 15 meters plus vibration and
 * sound switches. It first fills the views from the intent extras. The presenter then fetches the
 * stored settings, and getSettingInfo overwrites the views with them. Each change the user makes
 * goes straight to the presenter as a fieldId/value pair. The current values are set as the
 * activity result for GoodsBluetoothSearchActivity both when server settings load and when the up
 * button is pressed. mDistance keeps the distance as a number, because the TextView only shows it
 * with a unit suffix.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.remindsettings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.bluetoothsearch.GoodsBluetoothSearchActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ================================================
 * MCP《model、contract、presenter》模式 第四层
 * <p>
 * ================================================
 */
public class GoodsRemindSettingsActivity extends MainApplication implements GoodsRemindSettingsActivity_Contract.View {
    private static final String TAG = "[FMP]" + GoodsRemindSettingsActivity.class.getSimpleName();
    private GoodsRemindSettingsActivity_Contract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goodstrack_remindsettings);
        // The presenter exists before the views are looked up, but its start() waits until the end
        // of onCreate, so callbacks find the view fields already assigned.
        setPresenter(new GoodsRemindSettingsActivity_Presenter(this, this));
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
        }
        distance = findViewById(R.id.goodstrack_remind_distance);
        shake = findViewById(R.id.goodstrack_remind_shockswitch);
        music = findViewById(R.id.goodstrack_remind_voiceswitch);
        // With no "distance" extra both the label and mDistance default to 1 meter, so the dialog
        // then preselects index 0.
        distance.setText(getIntent().getIntExtra("distance", 1) + getString(R.string.goodstrack_setting_meter));
        mDistance = getIntent().getIntExtra("distance", 1);
        shake.setChecked(getIntent().getBooleanExtra("isShake", true));
        music.setChecked(getIntent().getBooleanExtra("isMusic", true));
        distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the labels for 1 to 15 meters; item i stands for i+1 meters, so index 4
                // is 5 meters.
                String[] singleChoiceItems = new String[15];
                for (int i = 0; i < 15; i++) {
                    singleChoiceItems[i] = (i + 1) + getString(R.string.goodstrack_setting_meter);
                }
                // The preselected index is mDistance - 1, so mDistance is expected to be in 1..15
                // here.
                AlertDialog ad1 = new AlertDialog.Builder(GoodsRemindSettingsActivity.this)
                        .setTitle(getString(R.string.goodstrack_remind_distance))
                        .setSingleChoiceItems(singleChoiceItems, mDistance - 1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Field "0" is sent with the 1-based distance, and the label
                                // changes at once whether or not the server accepts it.
                                mPresenter.setSetting("0", (which + 1) + "");
                                mDistance = (which + 1);
                                distance.setText(mDistance + getString(R.string.goodstrack_setting_meter));
                                dialog.dismiss();
                            }
                        })
                        .create();
                ad1.show();
            }
        });
        shake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles before it calls the click listener, so isChecked() is
                // already the new state, sent as "1" or "0".
                mPresenter.setSetting("1", shake.isChecked() ? "1" : "0");
            }
        });
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.setSetting("2", music.isChecked() ? "1" : "0");
            }
        });
        // The load starts after the intent defaults are shown, so server values replace them when
        // they arrive.
        mPresenter.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Hands the current values back as the result, then leaves through onBackPressed
                // rather than opening a new screen.
                Intent intent = new Intent(this, GoodsBluetoothSearchActivity.class);
                intent.putExtra("distance", mDistance);
                intent.putExtra("isMusic", music.isChecked());
                intent.putExtra("isShake", shake.isChecked());
                setResult(RESULT_OK, intent);
                Log.d(TAG, "-----------传到上页()-----------" + mDistance + music.isChecked() + shake.isChecked());
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(GoodsRemindSettingsActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * Distance in meters. It is set from the intent, the dialog choice or the server reply, and
     * sent back in the result.
     */
    private int mDistance;
    private TextView distance;
    private Switch shake;
    private Switch music;

    @Override
    public void getSettingInfo(JSONObject responseInfo) {
        Log.d(TAG, "-----------getSettingInfo()-----------");
        try {
            JSONArray info = responseInfo.getJSONArray("blueToothSetupInfo");
            // An empty array leaves the intent defaults on screen and sets no result.
            if (info.length() > 0) {
                for (int i = 0; i < info.length(); i++) {
                    JSONObject jsonObject = info.getJSONObject(i);
                    //0：表示距离，1：震动，2：声音
                    if (jsonObject.getString("fieldId").equals("0")) {
                        // The value arrives as a string, so "5" becomes 5 meters and the label
                        // reads 5 plus the meter suffix.
                        mDistance = Integer.parseInt(jsonObject.getString("value"));
                        distance.setText(mDistance + getString(R.string.goodstrack_setting_meter));
                    } else if (jsonObject.getString("fieldId").equals("1")) {
                        shake.setChecked(jsonObject.getString("value").equals("1"));
                    }
                    if (jsonObject.getString("fieldId").equals("2")) {
                        music.setChecked(jsonObject.getString("value").equals("1"));
                    }
                }
                // The result is set as soon as server values load, so the caller receives them
                // even when the screen is left without the up button.
                Intent intent = new Intent(this, GoodsBluetoothSearchActivity.class);
                intent.putExtra("distance", mDistance);
                intent.putExtra("isMusic", music.isChecked());
                intent.putExtra("isShake", shake.isChecked());
                setResult(RESULT_OK, intent);
                Log.d(TAG, "-----------传到上页()-----------" + mDistance + music.isChecked() + shake.isChecked());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
