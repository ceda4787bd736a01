package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.bluetoothsearch;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.view.View;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.GoodsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone's Bluetooth is Robolectric's: the adapter is switched on, and the scan that the page
 * starts reports the devices a test hands to its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsBluetoothSearchActivityTest {

    private static final String TAG = "AC:23:3F:A0:00:01";
    private Application app;
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The search page as the goods' detail opens it, once its reminder settings have come. */
    private GoodsBluetoothSearchActivity openFromDetail() throws InterruptedException {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(app, GoodsDetailActivity.class).putExtra("goodsCode", "G20240520001")).setup().get();
        waitFor(() -> TAG.equals(text(detail, R.id.goodstrack_detail_eTagCode)));
        detail.findViewById(R.id.goodstrack_detail_bluetooth).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(TAG, open.getStringExtra("eTagCode"));
        GoodsBluetoothSearchActivity search = Robolectric.buildActivity(GoodsBluetoothSearchActivity.class, open)
                .setup().get();
        FaceScreens.loaded();
        scanner = adapter.getBluetoothLeScanner();
        return search;
    }

    /** The scan reports a device at the given signal strength. */
    private void found(String address, int rssi) {
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    new ScanResult(adapter.getRemoteDevice(address), null, rssi, 0));
        }
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void findsTheGoodsTagAmongTheDevicesAndShowsHowNearItIs() throws Exception {
        GoodsBluetoothSearchActivity search = openFromDetail();
        assertEquals(View.GONE, search.findViewById(R.id.goodstrack_bluetooth_search_tip).getVisibility());
        found("AC:23:3F:A0:00:02", -50);
        assertEquals("", text(search, R.id.goodstrack_bluetooth_search_distance));

        // -75 dBm is about 1.8 m away: shown, but beyond the 1 m the reminder starts at.
        found(TAG, -75);
        assertEquals("约2米以内", text(search, R.id.goodstrack_bluetooth_search_distance));
        assertFalse(vibrating());
        found(TAG, -60);
        assertEquals("约0.5米以内", text(search, R.id.goodstrack_bluetooth_search_distance));
        assertTrue(vibrating());
    }

    @Test
    public void withVibrationOffOrBluetoothOffThePhoneDoesNotRemind() throws Exception {
        TestServer.post("/GoodsTrack/updateBlueToothSetupInfo",
                new TokenJSONObject(app).getTokenVersionObject().put("fieldId", "1").put("value", "0"));
        GoodsBluetoothSearchActivity search = openFromDetail();
        found(TAG, -60);
        assertEquals("约0.5米以内", text(search, R.id.goodstrack_bluetooth_search_distance));
        assertFalse(vibrating());

        shadowOf(adapter).setEnabled(false);
        found(TAG, -60);
        assertEquals("请先打开蓝牙", text(search, R.id.goodstrack_bluetooth_search_distance));
        assertEquals(View.VISIBLE, search.findViewById(R.id.goodstrack_bluetooth_search_tip).getVisibility());
        search.findViewById(R.id.goodstrack_bluetooth_search_tipcancel).performClick();
        ShadowActivity.IntentForResult enable = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(search).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertEquals("未获得授权，无法使用该功能", ShadowToast.getTextOfLatestToast());
    }
}
