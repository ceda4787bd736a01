package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.detail;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivityTest.forStaff;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EOODetailActivityTest {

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
    public void showsTheStaffsOnAndOffDutyRecordByArea() throws Exception {
        EOODetailActivity detail = Robolectric.buildActivity(EOODetailActivity.class, forStaff("staffOnOffInfo", "F1000003")).setup().get();
        waitFor(() -> text(detail, R.id.onoff_detail_name).length() > 0);
        assertEquals(Arrays.asList("王强", "离岗", "7小时45分", "仓储一组A区", LocalDate.now().toString()),
                Arrays.asList(text(detail, R.id.onoff_detail_name), text(detail, R.id.onoff_detail_mystatus),
                        text(detail, R.id.onoff_detail_worked), text(detail, R.id.onoff_detail_myposition),
                        text(detail, R.id.onoff_detail_date)));
        ExpandableListView areas = detail.findViewById(R.id.onoff_detail_listview);
        assertEquals("two areas", 2, areas.getExpandableListAdapter().getGroupCount());
        assertEquals("two stays in A", 2, areas.getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void aStaffOnLeaveShowsTheLeaveAndNoAreas() throws Exception {
        EOODetailActivity detail = Robolectric.buildActivity(EOODetailActivity.class, forStaff("staffOnOffInfo", "F1000005")).setup().get();
        waitFor(() -> text(detail, R.id.onoff_detail_name).length() > 0);
        assertEquals("休假时间", text(detail, R.id.onoff_detail_text3));
        assertEquals(LocalDate.now().minusDays(1) + " 至 " + LocalDate.now(), text(detail, R.id.onoff_detail_worked));
        assertEquals("年假", text(detail, R.id.onoff_detail_myposition));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.onoff_noData).getVisibility());
    }
}
