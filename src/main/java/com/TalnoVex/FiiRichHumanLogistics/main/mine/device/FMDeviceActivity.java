/*
 * Displays a device battery reading from the presenter as a tip label, a percentage and an
 * animated water-wave gauge. onCreate sets up the toolbar and calls start(). The presenter later
 * calls setPower on the UI thread with a tip string and a battery value. setPower picks one of
 * three colour sets by level and starts a wave animation at the matching fill ratio.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.device;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.WaveHelper;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ViewForWaterWave;

public class FMDeviceActivity extends MainApplication implements FMDeviceActivity_Contract.View {
    private static final String TAG = "[FMP]" + FMDeviceActivity.class.getSimpleName();
    private FMDeviceActivity_Contract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_device);
        setPresenter(new FMDeviceActivity_Presenter(this, this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //获取电量
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow behaves like back and consumes the event. Every other item goes to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(FMDeviceActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setPower(String tip, int battery) {
        Log.d(TAG, "----------setPower(String tips, int battery)-----------");
        TextView textView = (TextView) findViewById(R.id.device_tip);
        // The server's tip is appended to the fmdeviceactivity_tip string resource.
        textView.setText(getString(R.string.fmdeviceactivity_tip) + tip);

        TextView textView2 = (TextView) findViewById(R.id.device_tv_power);
        textView2.setText(battery + "%");

        ViewForWaterWave waterWave = (ViewForWaterWave) findViewById(R.id.device_power);
        // A battery of 45 gives ratio 0.45 and the text 45%. Values outside 0 to 100 are passed on
        // unclamped.
        float ratio = battery / 100F;
        waterWave.setWaterLevelRatio(ratio);
        // There are three bands: 61 and above, 31 to 60, and 30 or below, negatives included. Each
        // band sets its own text, background, border and wave colours, so 45 lands in the middle
        // band.
        if (battery >= 61) {
            textView.setTextColor(Color.parseColor("#3fdf76"));
            textView.setBackgroundColor(Color.parseColor("#b5f4cb"));
            waterWave.setBorder(Color.parseColor("#b5f4cb"), Color.parseColor("#3fdf76"));
            waterWave.setWaveColor(Color.parseColor("#b5f4cb"), Color.parseColor("#3fdf76"));
        } else if (battery >= 31) {
            textView.setTextColor(Color.parseColor("#f89738"));
            textView.setBackgroundColor(Color.parseColor("#f4ddc3"));
            waterWave.setBorder(Color.parseColor("#f4ddc3"), Color.parseColor("#f89738"));
            waterWave.setWaveColor(Color.parseColor("#f4ddc3"), Color.parseColor("#f89738"));
        } else {
            // In the lowest band the border and wave use a shade different from the label
            // background, and the wave's second colour differs from the text colour.
            textView.setTextColor(Color.parseColor("#d63020"));
            textView.setBackgroundColor(Color.parseColor("#fce9e9"));
            waterWave.setBorder(Color.parseColor("#f6c2bd"), Color.parseColor("#d63020"));
            waterWave.setWaveColor(Color.parseColor("#f6c2bd"), Color.parseColor("#f95b4b"));
        }

        // A new WaveHelper is created and started on every call, with the same view and ratio just
        // applied.
        WaveHelper mWaveHelper = new WaveHelper(waterWave, ratio);
        mWaveHelper.start();
    }
}
