package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application;

import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.column;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.pickDays;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.access.ApplicationAccessFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.attendance.ApplicationAttendanceFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FaceApplicationActivityTest {

    private static final String LIST = "/Face/getFaceAccessControlApplicationList";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void theTabsListTheApplicationsPageByPageAndFilteredByDay() throws Exception {
        // Nine access applications made today, beside the two of May 2024.
        Application app = RuntimeEnvironment.getApplication();
        StubServer.store().findStaff("F1000001").put("facePicPath", "http://127.0.0.1/face.jpg");
        for (int i = 0; i < 9; i++) {
            TestServer.post("/Face/createFaceAccessControlApplication", new TokenJSONObject(app).getTokenVersionObject()
                    .put("staffId", "F1000001").put("cameraIdArr", new JSONArray().put("C11"))
                    .put("applicationStime", "2024-06-01 08:00").put("applicationEtime", "2024-06-0" + (i + 2) + " 08:00"));
        }

        FaceApplicationActivity activity = Robolectric.buildActivity(FaceApplicationActivity.class).setup().get();
        ListView attendance = SpecialNoticeActivityTest.view(activity, ApplicationAttendanceFragment.class, R.id.alluse_list_listview);
        TestServer.waitFor(() -> attendance.getAdapter() != null);
        assertEquals(Arrays.asList("F1000001"), column(attendance, R.id.face_application_attendance_listitem_staffId));

        ((ViewPager) activity.findViewById(R.id.onoff_pager)).setCurrentItem(1);
        ListView access = SpecialNoticeActivityTest.view(activity, ApplicationAccessFragment.class, R.id.alluse_list_listview);
        TestServer.waitFor(() -> access.getAdapter() != null);
        assertEquals(10, rows(access).size());
        // Tapping the list's footer brings the next page.
        access.getAdapter().getView(access.getAdapter().getCount() - 1, null, access).performClick();
        TestServer.waitFor(() -> access.getAdapter().getCount() == 12);
        assertEquals("the two of May last", Arrays.asList("2024-05-21 08:00", "2024-05-03 08:00"),
                column(access, R.id.face_application_access_listitem_starttime).subList(9, 11));

        // The filter: today.
        activity.findViewById(R.id.onoff_filter).performClick();
        View filter = shadowOf(app).getLatestPopupWindow().getContentView();
        pickDays(filter.findViewById(R.id.onoff_popup_time), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        filter.findViewById(R.id.onoff_popup_submit).performClick();
        TestServer.waitFor(() -> access.getAdapter() != null && access.getAdapter().getCount() == 10);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        assertEquals(today, StubServer.lastServed(LIST).params.get("date"));
        assertEquals(9, rows(access).size());
    }
}
