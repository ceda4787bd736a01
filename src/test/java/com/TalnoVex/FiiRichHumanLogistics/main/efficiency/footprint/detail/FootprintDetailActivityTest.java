package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.ShadowAddressGeocoder;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.punch.FootprintPunchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAddressGeocoder.class)
public class FootprintDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static FootprintDetailActivity open(String staffId) {
        return Robolectric.buildActivity(FootprintDetailActivity.class, new Intent().putExtra("staffId", staffId)).setup().get();
    }

    private static String place(ListView places, int position) {
        View row = places.getAdapter().getView(position, null, places);
        return ((TextView) row.findViewById(R.id.footprint_detail_listview_item_date)).getText() + " "
                + ((TextView) row.findViewById(R.id.footprint_detail_listview_item_location)).getText();
    }

    @Test
    public void aStaffsFootprintListsTheDaysPlaces() throws Exception {
        FootprintDetailActivity footprint = open("F1000003");
        ListView places = footprint.findViewById(R.id.footprint_detail_listview);
        waitFor(() -> places.getAdapter() != null);
        assertEquals("王强", ((TextView) footprint.findViewById(R.id.footprint_detail_name)).getText().toString());
        assertEquals("08:05 富瑞物流园", place(places, 0));
        assertEquals("14:30 龙华客户仓库", place(places, 1));
        assertEquals("only one's own footprint is punched", View.GONE,
                footprint.findViewById(R.id.footprint_detail_punch).getVisibility());
    }

    @Test
    public void aPunchAddsAPlaceThatTheListThenShows() throws Exception {
        FootprintDetailActivity footprint = open("F1000001");
        View noData = footprint.findViewById(R.id.footprint_detail_noData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("今日暂无足迹记录，是否查看使用说明？", shadowOf(help).getMessage().toString());
        help.dismiss();

        footprint.findViewById(R.id.footprint_detail_punch).performClick();
        ShadowActivity.IntentForResult punching = shadowOf(footprint).getNextStartedActivityForResult();
        FootprintPunchActivity punch = Robolectric.buildActivity(FootprintPunchActivity.class, punching.intent).setup().get();
        TextView where = punch.findViewById(R.id.foorprint_punch_locationText);
        punch.findViewById(R.id.foorprint_punch_submit).performClick();
        assertEquals("no place yet", "定位失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.6537);
        fix.setLongitude(114.0245);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) punch.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        punch.findViewById(R.id.foorprint_punch_refreshlocation).performClick();
        waitFor(() -> where.getText().length() > 0);
        assertEquals(ShadowAddressGeocoder.ADDRESS, where.getText().toString());
        punch.findViewById(R.id.foorprint_punch_submit).performClick();
        waitFor(punch::isFinishing);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());

        shadowOf(footprint).receiveResult(punching.intent, shadowOf(punch).getResultCode(), null);
        ListView places = footprint.findViewById(R.id.footprint_detail_listview);
        waitFor(() -> places.getAdapter() != null);
        List<Object> kept = StubServer.store().list("footprints");
        Map<?, ?> punched = (Map<?, ?>) kept.get(kept.size() - 1);
        assertEquals("F1000001", punched.get("staffId"));
        assertEquals(punched.get("time") + " 富瑞物流园", place(places, 0));
        assertEquals(View.VISIBLE, places.getVisibility());
    }
}
