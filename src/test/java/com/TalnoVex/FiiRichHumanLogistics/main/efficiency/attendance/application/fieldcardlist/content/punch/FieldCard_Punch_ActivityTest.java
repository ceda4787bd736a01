package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.punch;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.FieldCard_Content_ActivityTest.detailOf;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.FieldCard_Content_ActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.FieldCard_Content_Activity;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FieldCard_Punch_ActivityTest.StreetGeocoder.class)
public class FieldCard_Punch_ActivityTest {

    /** Android's geocoder on a device: every point lies in the one street named here. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        static final String NANSHAN = "深圳市南山区科苑路15号";
        static String street = NANSHAN;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, street);
            return Collections.singletonList(address);
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        StreetGeocoder.street = StreetGeocoder.NANSHAN;
        TestServer.stop();
    }

    @Test
    public void aPunchAtTheFieldPlaceWithAPhotoIsRecordedAndShowsInTheDetail() throws Exception {
        // The phone's GPS fix lies where the map shows the applied place (科技园, 深圳).
        locateAt(22.5405, 113.9520);
        FieldCard_Content_Activity detail = open(detailOf("WF100001"));
        assertEquals("打卡", text(detail, R.id.fieldcard_content_Timetext));
        detail.findViewById(R.id.fieldcard_content_timeBack).performClick();
        Intent toPunch = shadowOf(detail).getNextStartedActivityForResult().intent;
        FieldCard_Punch_Activity punch = Robolectric.buildActivity(FieldCard_Punch_Activity.class, toPunch)
                .setup().get();
        waitFor(() -> text(punch, R.id.fieldcard_punch_locationText).length() > 0);
        assertEquals(StreetGeocoder.NANSHAN, text(punch, R.id.fieldcard_punch_locationText));

        File picked = new File(punch.getCacheDir(), "site.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        punch.findViewById(R.id.fieldcard_punch_addphoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(punch).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(punch).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        GridView photos = punch.findViewById(R.id.fieldcard_punch_photolist);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
        punch.findViewById(R.id.fieldcard_punch_save).performClick();
        waitFor(punch::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(punch).getResultCode());
        Map<?, ?> clock = (Map<?, ?>) ((List<?>) application("WF100001").get("clocks")).get(0);
        assertEquals("[2]", clock.get("attachmentIds").toString());
        shadowOf(detail).receiveResult(toPunch, Activity.RESULT_OK, null);
        waitFor(() -> text(detail, R.id.fieldcard_content_Timetext).equals("已打卡"));
        assertEquals(StreetGeocoder.NANSHAN, text(detail, R.id.fieldcard_content_location));
        assertEquals(clock.get("clockTime"), text(detail, R.id.fieldcard_content_currentTime));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fieldcard_content_punchpicture1).getVisibility());
    }

    @Test
    public void withoutAFixOrTooFarFromTheAppliedPlaceThePunchIsRefused() throws Exception {
        Intent intent = new Intent(app, FieldCard_Punch_Activity.class).putExtra("applicationCode", "WF100001")
                .putExtra("clockTime", "2024-05-20 09:30:00").putExtra("workFieldClockId", "");
        FieldCard_Punch_Activity punch = Robolectric.buildActivity(FieldCard_Punch_Activity.class, intent)
                .setup().get();
        punch.findViewById(R.id.fieldcard_punch_save).performClick();
        assertEquals("定位失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Application/createWorkFieldClock"));

        // Located again, some 2 km away (福田), the place is found but is too far to punch.
        StreetGeocoder.street = "深圳市福田区深南大道";
        locateAt(22.5430, 114.0570);
        punch.findViewById(R.id.fieldcard_punch_refreshlocation).performClick();
        waitFor(() -> text(punch, R.id.fieldcard_punch_locationText).length() > 0);
        punch.findViewById(R.id.fieldcard_punch_save).performClick();
        String refused = "提交数据失败：只能选择打卡地点500米范围内的位置";
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(punch.isFinishing());
        assertEquals(0, ((List<?>) application("WF100001").get("clocks")).size());
    }

    @Test
    public void aPunchSavedWhileTheTokenHasExpiredIsSentAgainAndRecorded() throws Exception {
        locateAt(22.5405, 113.9520);
        Intent intent = new Intent(app, FieldCard_Punch_Activity.class).putExtra("applicationCode", "WF100001")
                .putExtra("clockTime", "2024-05-20 09:30:00").putExtra("workFieldClockId", "");
        FieldCard_Punch_Activity punch = Robolectric.buildActivity(FieldCard_Punch_Activity.class, intent)
                .setup().get();
        waitFor(() -> text(punch, R.id.fieldcard_punch_locationText).length() > 0);

        StubServer.store().expireAllTokens();
        punch.findViewById(R.id.fieldcard_punch_save).performClick();
        waitFor(punch::isFinishing);

        assertEquals(1, TestServer.served("/Login/refreshToken"));
        assertEquals(2, TestServer.served("/Application/createWorkFieldClock"));
        assertEquals(Activity.RESULT_OK, shadowOf(punch).getResultCode());
        assertEquals(1, ((List<?>) application("WF100001").get("clocks")).size());
    }

    /** A GPS fix whose Baidu coordinates, as the app converts them, are the given point. */
    private void locateAt(double latitude, double longitude) {
        LatLng shifted = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(latitude, longitude)).convert();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(2 * latitude - shifted.latitude);
        fix.setLongitude(2 * longitude - shifted.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private static Map<?, ?> application(String code) {
        for (Object application : StubServer.store().list("workFieldApplications")) {
            if (code.equals(((Map<?, ?>) application).get("applicationCode"))) {
                return (Map<?, ?>) application;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
