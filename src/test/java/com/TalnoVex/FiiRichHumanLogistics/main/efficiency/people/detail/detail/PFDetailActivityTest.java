package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PFDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The page as the staff search opens it for a result: the staff id and the day. */
    public static Intent forStaff(String extra, String staffId) {
        return new Intent().putStringArrayListExtra(extra,
                new ArrayList<>(Arrays.asList(staffId, LocalDate.now().toString())));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStaffsDayAndOpensTheLocationPage() throws Exception {
        PFDetailActivity detail = Robolectric.buildActivity(PFDetailActivity.class, forStaff("staffInfo", "F1000003")).setup().get();
        waitFor(() -> text(detail, R.id.detail_detail_name).length() > 0);
        assertEquals(Arrays.asList("王强", "仓管员", "仓储一组", "白班 08:00-17:00", "离岗", "7小时45分", "仓储一组A区"),
                Arrays.asList(text(detail, R.id.detail_detail_name), text(detail, R.id.detail_detail_job),
                        text(detail, R.id.detail_detail_group), text(detail, R.id.detail_detail_classinfo),
                        text(detail, R.id.detail_detail_status), text(detail, R.id.detail_detail_worked),
                        text(detail, R.id.detail_detail_myposition)));
        assertEquals(Color.RED, ((TextView) detail.findViewById(R.id.detail_detail_status)).getCurrentTextColor());
        assertEquals("the day's entries and exits", 6, ((ListView) detail.findViewById(R.id.detail_detail_listview)).getAdapter().getCount());

        detail.findViewById(R.id.detail_detail_positionicon).performClick();
        FDLocationActivity location = Robolectric.buildActivity(FDLocationActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("https://map.example/Staff_management_app/index.php/Home/Location/map.html"
                        + "?staffName=" + Uri.encode("王强") + "&locationCodeId=L0101&floorCodeId=F1&mapId=M1&x=120&y=86",
                shadowOf((WebView) location.findViewById(R.id.location_webview)).getLastLoadedUrl());
    }

    @Test
    public void aStaffIdThatMatchesNobodyIsRefused() throws Exception {
        PFDetailActivity detail = Robolectric.buildActivity(PFDetailActivity.class, forStaff("staffInfo", "F9999999")).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取数据失败：人员不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(detail, R.id.detail_detail_name));
    }
}
