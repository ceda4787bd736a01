package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.FEAttendancePagerActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.FEAttendancePagerActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;

import stubserver.Json;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FieldCard_List_FragmentTest {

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
    public void theStaffsApplicationsAreListedNewestFirstWithTheirStatusTenAPage() throws Exception {
        // Eight older applications, the first refused, beside the member's four of the seed.
        for (int i = 1; i <= 8; i++) {
            StubServer.store().list("workFieldApplications").add(Json.map("applicationCode", "WF20000" + i,
                    "staffId", "F1000001", "workFieldType", 0, "locationName", "仓库" + i, "latitude", 22.5, "longitude", 114.0,
                    "applicationStime", "2024-01-0" + i + " 09:00", "applicationEtime", "2024-01-0" + i + " 17:00",
                    "date", "2024-01-0" + (9 - i) + " 08:00:00", "status", i == 1 ? 2 : 1,
                    "signatures", new ArrayList<>(), "clocks", new ArrayList<>()));
        }
        FEAttendancePagerActivity activity = FEAttendancePagerActivityTest.open(2);
        ListView list = activity.findViewById(R.id.alluse_list_listview);
        waitFor(() -> rows(list) == 10);

        assertEquals(10, rows(list));
        assertEquals("郑州市金水区 未打卡 签核中", row(list, 0));
        assertEquals("深圳市南山区科技园 未打卡 已签核", row(list, 1));
        assertEquals("深圳市福田区会展中心 已完成", row(list, 2));
        assertEquals("成都市双流区 已撤销", row(list, 3));
        assertEquals("仓库1 已拒绝", row(list, 4));

        // Tapping the list's footer asks for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor(() -> rows(list) == 12);
        assertEquals(12, rows(list));
        assertEquals("仓库8 已完成", row(list, 11));
        assertEquals(2L, StubServer.lastServed("/Application/getWorkFieldApplicationList").params.get("page"));
    }

    @Test
    public void aListThatFailsAfterTheUserHasLeftOnlySaysSo() throws Exception {
        // A server that takes the request and never answers, and goes away once the user has left.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("fiirich.server", "http://127.0.0.1:" + silent.getLocalPort());
            ActivityController<FEAttendancePagerActivity> screen = Robolectric.buildActivity(FEAttendancePagerActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), FEAttendancePagerActivity.class).putExtra("page", 2)).setup();
            screen.pause().stop().destroy();
        }
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取数据失败：请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
    }

    /** What a row shows: the place, the status and, while signing matters, the signing state. */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView sign = row.findViewById(R.id.application_field_listitem_sign);
        return ((TextView) row.findViewById(R.id.application_field_listitem_position)).getText() + " "
                + ((TextView) row.findViewById(R.id.application_field_listitem_status)).getText()
                + (sign.getVisibility() == View.VISIBLE ? " " + sign.getText() : "");
    }
}
