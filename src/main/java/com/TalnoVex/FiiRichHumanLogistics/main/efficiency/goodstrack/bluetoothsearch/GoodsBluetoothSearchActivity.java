/*
 * Guides the user toward one BLE tag on a radar screen. The tag's address comes from the
 * "eTagCode" intent extra. Once location and storage permissions are granted and Bluetooth is on,
 * it runs an unfiltered LE scan: the ScanCallback API from Lollipop, the legacy LeScanCallback
 * before it. Each result from the matching address is turned into meters by getDistance and passed
 * to update, which sets the band label, moves the dot and drives vibration and looping sound that
 * grow longer and faster as the tag gets closer. The alert threshold and the two feedback switches
 * come either from the presenter through getSettingInfo or from the settings screen through
 * onActivityResult. Scanning is guarded by mIsScanning, stopped in onStop and onDestroy, and
 * started again from onResume.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.bluetoothsearch;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.remindsettings.GoodsRemindSettingsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the contract's View; the presenter it creates for itself in onCreate delivers saved
 * settings back through getSettingInfo.
 */
public class GoodsBluetoothSearchActivity extends MainApplication implements GoodsBluetoothSearchActivity_Contract.View {

    private final static String TAG = "[FMP]" + GoodsBluetoothSearchActivity.class.getSimpleName();

    /**
     * getDistance subtracts this from the absolute RSSI, so a reading of -70 gives exponent 0 and
     * therefore 10^0 = 1 m.
     */
    private static final double RSSI_OFFSET = 70;//偏移
    /**
     * Every 10*n = 20 dB past the offset multiplies the distance by ten: -90 gives exponent 1, or
     * 10 m, and -50 gives -1, or 0.1 m.
     */
    private static final double PATH_LOSS_EXPONENT = 2.0;   // 信号路径衰减


    /**
     * Upper-cased in onCreate, and scan results upper-case their own address before comparing, so
     * letter case in the tag code never affects matching.
     */
    private String mFilterDeviceAddress;//过滤设备地址

    /**
     * Alert threshold in meters: update only vibrates or plays sound while the computed distance
     * is below it. It starts at 1 and is replaced by presenter fieldId "0" or by the settings
     * screen's result.
     */
    private int distance = 1;
    /**
     * The vibration and sound switches are each ANDed with the threshold test inside update.
     */
    private boolean isShake = true;
    private boolean isMusic = true;

    /**
     * True from a started scan until the next stopScan; startScan will not start a second scan
     * while it is set, and the callbacks drop results once it is cleared.
     */
    private boolean mIsScanning = false;
    /**
     * Set by the SoundPool load listener; until then playMusic does nothing.
     */
    private boolean mHasLoaded = false;
    /**
     * Set once the permission dialog has been shown, so onResume does not show it again.
     */
    private boolean mPermissionAsked = false;

    /**
     * Assigned through setPresenter early in onCreate and started at the end of onCreate.
     */
    private GoodsBluetoothSearchActivity_Contract.Presenter mPresenter;

    // State
    private BluetoothManager mBluetoothManager;
    /**
     * Re-read from the manager on every initialize call; the code that uses it runs only after
     * initialize has returned true.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBTLeScanner;

    /**
     * onCreate builds just one of these two callbacks, chosen by API level, and startScan and
     * stopScan pick the matching one with the same version test.
     */
    private ScanCallback mScanCallback;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    private TextView distanceText;
    private RelativeLayout tipLayout;
    private View radarScanView;
    private View currentPointView;

    /**
     * Cancelled before each matching result is handled and in stopScan, so each new vibration
     * replaces the previous one.
     */
    private Vibrator vib;

    private SoundPool soundPool;
    private int soundID;
    /**
     * Stream returned by the latest play call; each matching scan result pauses it before update
     * may start a new looping stream.
     */
    private int streamID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goodstrack_bluetooth_search);
        // Tag address to search for, supplied by the caller under the "eTagCode" extra.
        mFilterDeviceAddress = getIntent().getStringExtra("eTagCode");
        mFilterDeviceAddress = mFilterDeviceAddress.toUpperCase();
        Log.e(TAG, "(mFilterDeviceAddress != null)" + mFilterDeviceAddress);
        // Set first so the presenter exists when onCreate calls start at its end.
        setPresenter(new GoodsBluetoothSearchActivity_Presenter(this, this));


        Toolbar mToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(mToolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
        }
        distanceText = (TextView) findViewById(R.id.goodstrack_bluetooth_search_distance);
        ImageView settingImageView = (ImageView) findViewById(R.id.goodstrack_bluetooth_search_setting);
        ImageView tipCancelImageView = (ImageView) findViewById(R.id.goodstrack_bluetooth_search_tipcancel);
        tipLayout = (RelativeLayout) findViewById(R.id.goodstrack_bluetooth_search_tip);
        // The tip overlay stays shown until scanning actually begins; every path that calls
        // startScan hides it first.
        tipLayout.setVisibility(View.VISIBLE);
        this.vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        settingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent setIntent =
                        new Intent(GoodsBluetoothSearchActivity.this, GoodsRemindSettingsActivity.class);
                // Passes the current threshold and switches to the settings screen under request
                // code 0; onActivityResult reads the edited values back under the same keys.
                setIntent.putExtra("distance", distance);
                setIntent.putExtra("isMusic", isMusic);
                setIntent.putExtra("isShake", isShake);
                startActivityForResult(setIntent, 0);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

            }
        });

        tipCancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Re-runs the start-up chain on demand. It first requests both permissions under
                // code 22 if either is missing. Otherwise it checks BLE support and asks to enable
                // Bluetooth under code 1, or scans if Bluetooth is already on. Unlike the onCreate
                // path, it does not set mPermissionAsked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest
                        .permission
                        .WRITE_EXTERNAL_STORAGE)) !=
                        PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
                } else if (initialize()) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                        startScan();
                    }
                }
            }
        });
        //雷达动画
        radarScanView = findViewById(R.id.goodstrack_bluetooth_scan3);
        currentPointView = findViewById(R.id.goodstrack_current_location_point);
        // Rotates 0 to 360 degrees around the view's bottom-left corner (pivot x 0, y 1 relative
        // to itself) at constant speed, one turn every 3 seconds, repeating forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1f);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setFillAfter(true);
        radarScanView.setAnimation(rotateAnimation);
        //设置声音
        initSound();

        //搜索蓝牙
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Built before any scan can start, because startScan hands this object to the scanner.
            // The body is posted to the UI thread so that views and the fields shared with update
            // are touched only there.
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, final ScanResult result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Results that arrive after stopScan are dropped through mIsScanning;
                            // if Bluetooth has been switched off, the prompt text and tip overlay
                            // are shown again instead.
                            if (mIsScanning && mBluetoothAdapter.isEnabled()) {
                                if ((mBluetoothAdapter != null) && (result.getDevice() != null)
                                        && (mFilterDeviceAddress != null) &&
                                        (!mFilterDeviceAddress.isEmpty())) {
                                    if (result.getDevice().getAddress().toUpperCase().equals
                                            (mFilterDeviceAddress)) {
                                        Log.e(TAG, "device.getAddress：" + result.getDevice().getAddress() + "\n" + "device.getName:" + result.getDevice()
                                                .getName() + "" + "\ndevice.getRssi():" + result.getRssi()
                                                + "\n距离:" + getDistance(result.getRssi()) + "米");
                                        // Silences the previous vibration and sound first so that
                                        // update starts fresh feedback for this reading.
                                        vib.cancel();
                                        soundPool.pause(streamID);
                                        update(result.getRssi());
                                    }
                                }
                            } else if (!mBluetoothAdapter.isEnabled()) {
                                distanceText.setText("请先打开蓝牙");
                                tipLayout.setVisibility(View.VISIBLE);

                            }
                        }
                    });
                }
            };
        } else {
            // Pre-Lollipop path: the legacy callback supplies the device and RSSI directly rather
            // than a ScanResult.
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsScanning && mBluetoothAdapter.isEnabled()) {
                                // Unlike the newer path, devices that report no name are skipped
                                // here even if their address matches.
                                if ((mFilterDeviceAddress != null) && (device.getName() != null)) {
                                    if (device.getAddress().toUpperCase().equals(mFilterDeviceAddress)) {
                                        Log.e(TAG, "device.getAddress：" + device.getAddress() + "\n" + "device.getName:" + device
                                                .getName() + "" + "\ndevice.getRssi():" + rssi + "\n距离:" +
                                                getDistance(rssi) + "米");

                                        soundPool.pause(streamID);
                                        vib.cancel();
                                        update(rssi);
                                    }
                                }
                            } else if (!mBluetoothAdapter.isEnabled()) {
                                distanceText.setText("请先打开蓝牙");
                                tipLayout.setVisibility(View.VISIBLE);

                            }
                        }
                    });
                }
            };
        }
        // First pass through the permission, BLE, enable and scan chain. mPermissionAsked is set
        // so that the onResume that follows does not raise a second dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest
                .permission
                .WRITE_EXTERNAL_STORAGE)) !=
                PackageManager.PERMISSION_GRANTED)) {
            mPermissionAsked = true;
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
        } else if (initialize()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            } else {
                tipLayout.setVisibility(View.GONE);
                startScan();
            }
        }
        // Started last, after views, sound and both scan callbacks are ready.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }


    /**
     * Creates a single-stream SoundPool for music-type audio, using the builder API from Lollipop
     * and the constructor before it, and starts loading the ring sample asynchronously.
     */
    private void initSound() {
        //版本验证
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(1);
            //AudioAttributes是一个封装音频各种属性的东西
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();

            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);

            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());

            soundPool = builder.build();
        } else {
            //第一个参数是可以支持的声音数量，第二个参数是声音流的类型，第三个参数是声音的品质  
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        }

        // 赋值音频
        soundID = soundPool.load(getApplicationContext(), R.raw.ring1, 1);

        //异步需要等待加载完成，音频才能播放成功
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                //声音加载完成
                mHasLoaded = true;
            }
        });
    }

    /**
     * Plays only when the sample has loaded and the caller's flag is true. update always passes
     * num -1, so the sound keeps looping until the next matching result or stopScan pauses it.
     */
    private void playMusic(boolean isMusic, int num, float rate) {


        if (mHasLoaded && (isMusic)) {
            Log.d(TAG, "-----------playMusic()---------" + isMusic + num + rate);

            //num: 循环次数  num<0，无限循环。
            //rate是播放比率 [0.5, 2.0]
            streamID = soundPool.play(soundID, 1, 1, 1, num, rate);  //优先级
            soundPool.setLoop(streamID, num);
            soundPool.setRate(streamID, rate);
        }

    }

    /**
     * Maps one RSSI reading to a band in 0.5 m steps, from under 0.5 m to beyond 5 m. The label
     * shows the band; closer bands vibrate longer (500 to 3000 ms) and play faster (rate 0.5 to
     * 2.0), but only when the distance is under the threshold. Example: rssi -76 gives 10^0.3 ≈
     * 1.995 m, which falls in the under-2 band: 2000 ms and rate 1.8. With the default threshold
     * of 1, neither vibration nor sound runs.
     */
    private void update(int rssi) {
        Log.d(TAG, "-----------update()---------");
        // The dot moves on every reading, whatever the feedback switches are set to.
        translateCurrentPoint((float) getDistance(rssi));
        if (getDistance(rssi) < 0.5) {
            //"约0.5米以内"
            distanceText.setText("约0.5米以内");
            Vibrate(3000, (isShake && (getDistance(rssi) < distance)));  //调用一次震动一次
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 2);
        } else if (getDistance(rssi) < 1) {
            //"约1米以内"
            distanceText.setText("约1米以内");
            Vibrate(3000, (isShake && (getDistance(rssi) < distance)));
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 2);
        } else if (getDistance(rssi) < 1.5) {
            //"约1.5米以内"
            distanceText.setText("约1.5米以内");
            Vibrate(2000, (isShake && (getDistance(rssi) < distance)));
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 1.8F);
        } else if (getDistance(rssi) < 2) {
            //"约2米以内"
            distanceText.setText("约2米以内");
            Vibrate(2000, (isShake && (getDistance(rssi) < distance)));
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 1.8F);
        } else if (getDistance(rssi) < 2.5) {
            //"约2.5米以内"
            distanceText.setText("约2.5米以内");
            Vibrate(1500, (isShake && (getDistance(rssi) < distance)));
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 1.5F);
        } else if (getDistance(rssi) < 3) {
            //"约3米以内"
            distanceText.setText("约3米以内");
            Vibrate(1200, (isShake && (getDistance(rssi) < distance)));
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 1.5F);
        } else if (getDistance(rssi) < 3.5) {
            //"约3.5米以内"
            distanceText.setText("约3.5米以内");
            Vibrate(1000, (isShake && (getDistance(rssi) < distance)));
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 1);
        } else if (getDistance(rssi) < 4) {
            //"约4米以内"
            distanceText.setText("约4米以内");
            Vibrate(800, (isShake && (getDistance(rssi) < distance)));
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 1);
        } else if (getDistance(rssi) < 4.5) {
            //"约4.5米以内"
            distanceText.setText("约4.5米以内");
            Vibrate(500, (isShake && (getDistance(rssi) < distance)));
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 1);
        } else if (getDistance(rssi) < 5) {
            //"约5米以内"
            distanceText.setText("约5米以内");
            Vibrate(500, (isShake && (getDistance(rssi) < distance)));
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 0.5F);
        } else {
            //"约5米以外"
            distanceText.setText("约5米以外");
            Vibrate(500, (isShake && (getDistance(rssi) < distance)));
            playMusic((isMusic && (getDistance(rssi) < distance)), -1, 0.5F);
        }
    }

    /**
     * Vibrates once for the given duration when isV is true. From Oreo it uses a one-shot effect
     * at amplitude 100 of 255; before that it uses the duration-only call.
     */
    private void Vibrate(long milliseconds, boolean isV) {
        if (isV) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(milliseconds, 100);
                vib.vibrate(vibrationEffect);
                Log.d(TAG, "--------------Vibrate()------------" + milliseconds + isV);
            } else {
                vib.vibrate(milliseconds);
                Log.d(TAG, "--------------Vibrate()------------" + milliseconds + isV);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopScan clears mIsScanning first, so scan results still queued on the UI thread skip
        // the sound calls once the pool is released.
        stopScan();
        soundPool.unload(soundID);  //回收
        soundPool.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Scanning and feedback stop whenever the screen is hidden, and onResume starts them
        // again.
        stopScan();
        soundPool.autoPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, for example back from the
        // settings or enable-Bluetooth screens. The mIsScanning guard in startScan keeps a running
        // scan from being started twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest
                .permission
                .WRITE_EXTERNAL_STORAGE)) !=
                PackageManager.PERMISSION_GRANTED)) {
            if (!mPermissionAsked) {
                mPermissionAsked = true;
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
            }
        } else if (initialize()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            } else {
                tipLayout.setVisibility(View.GONE);
                startScan();
            }
        }
    }

    // 判断设备支不支持蓝牙
    public boolean initialize() {
        // Returns true only when the device has the BLE feature and a BluetoothManager that
        // supplies an adapter; callers then use mBluetoothAdapter. The manager is fetched once and
        // cached, but the adapter is fetched again on every call.
        Log.d(TAG, "--------------initialize()------------");
        // 检查设备有没蓝牙
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.e(TAG, "No support BLE.");
            Toast.makeText(this, "此设备不支持蓝牙", Toast.LENGTH_LONG).show();
            return false;
        }
        if (mBluetoothManager == null) {
            // 蓝牙管理的初始化
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        // 获取蓝牙适配器
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    // 开始搜索蓝牙
    private void startScan() {
        // Returns at once while a scan is already running. On Lollipop and newer it fetches the
        // scanner from the adapter on each call and scans with mScanCallback; older versions use
        // startLeScan with mLeScanCallback. No filter is passed, so every advertiser is reported
        // and the callbacks do the address matching.
        Log.e(TAG, "-----------startScan()---------");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBTLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        if ((mBluetoothAdapter == null) || mIsScanning) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBTLeScanner.startScan(mScanCallback);
        } else {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        mIsScanning = true;
    }

    // 停止搜索蓝牙
    private void stopScan() {
        // Clears mIsScanning and silences sound and vibration. On the newer path it returns early
        // if no scanner was ever obtained, and asks the scanner to stop only while Bluetooth is
        // enabled.
        Log.e(TAG, "-----------stopScan()---------");
        if (mBluetoothAdapter == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mBTLeScanner == null) {
                return;
            }
            mIsScanning = false;
            if (mBluetoothAdapter.isEnabled()) {
                mBTLeScanner.stopScan(mScanCallback);
            }
            soundPool.autoPause();
            vib.cancel();
        } else {
            mIsScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            soundPool.autoPause();
            vib.cancel();
        }
    }


    @Override
    public void getSettingInfo(JSONObject object) {
        // Reads the "blueToothSetupInfo" array. fieldId "0" sets the threshold from an integer
        // string; "1" sets vibration and "2" sets sound, each on only when the value is "1".
        // Example: entries {fieldId "0", value "3"} and {fieldId "2", value "0"} give distance 3
        // with sound off and vibration unchanged. A JSONException ends the loop at the failing
        // entry and keeps the values already applied.
        Log.d(TAG, "-----------getSettingInfo()-----------" + object.toString());
        JSONArray settingJsons;
        JSONObject settingJson;

        try {
            settingJsons = object.getJSONArray("blueToothSetupInfo");
            if (settingJsons.length() > 0) {
                for (int i = 0; i < settingJsons.length(); i++) {
                    settingJson = settingJsons.getJSONObject(i);
                    if (settingJson.getString("fieldId").equals("0")) {
                        //0:距离
                        distance = Integer.parseInt(settingJson.getString("value"));
                    } else if (settingJson.getString("fieldId").equals("1")) {
                        //1:振动
                        isShake = settingJson.getString("value").equals("1");
                    }
                    if (settingJson.getString("fieldId").equals("2")) {
                        //2:音乐
                        isMusic = settingJson.getString("value").equals("1");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override

    public void setPresenter(GoodsBluetoothSearchActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the settings screen; missing extras fall back to the same defaults as the
        // fields: 1 m, with sound and vibration on.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //更新设置
            distance = data.getIntExtra("distance", 1);
            isMusic = data.getBooleanExtra("isMusic", true);
            isShake = data.getBooleanExtra("isShake", true);
            Log.d(TAG, "-----------更新设置()-----------" + distance + isMusic + isShake);
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult打开蓝牙了");
            tipLayout.setVisibility(View.GONE);
            startScan();
        } else if (requestCode == 1) {
            tipLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 22 is the location and storage request; scanning continues only if both entries
        // were granted.
        if (requestCode == 22) {
            if ((grantResults.length > 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] ==
                    PackageManager.PERMISSION_GRANTED)) {
                Log.d(TAG, "已获得授权！");
                if (initialize()) {
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 1);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                        startScan();
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * 测试圆点移动方法
     */
    private void translateCurrentPoint(float distance) {
        // Within 5 m the dot's upward offset is proportional to distance over 5; beyond that it is
        // pinned at 6/5 of the radar height. Example: 2 m on a 500 px radar moves the dot up 200
        // px over 200 ms.
        if (distance > 5) {
            distance = 6;
        }
        //根据距离占比算出动画的高度
        float maxHeight = getViewHeight(radarScanView) * (distance / 5);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(currentPointView, "translationY", -maxHeight);
        objectAnimator.setDuration(200);
        objectAnimator.start();
    }

    public int getViewHeight(View view) {
        // Measures the view with its width capped at the screen width and its height
        // unconstrained, so the result is the view's own wanted height, read without relying on a
        // finished layout.
        WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int deviceWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
        } else {
            deviceWidth = display.getWidth();
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * -70为1米距离时对应的rssi值。
     * <p>
     * PATH_LOSS_EXPONENT相当于n值。
     */
    public double getDistance(int rss) {
        // Math.abs makes the sign of the reading irrelevant. Example: -80 gives (80 - 70) / 20 =
        // 0.5, and 10^0.5 ≈ 3.16 m.
        double power = (Math.abs(rss) - RSSI_OFFSET) / (10 * PATH_LOSS_EXPONENT);
        Log.e(TAG, "-----------getDistance()---------" + Math.pow(10, power));
        return Math.pow(10, power);
    }

}
