package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.detail;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivityTest.forStaff;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
    public void anotherDayWithoutRecordsShowsItsOwnStatusAndNoAreas() throws Exception {
        EOODetailActivity detail = Robolectric.buildActivity(EOODetailActivity.class, forStaff("staffOnOffInfo", "F1000003")).setup().get();
        waitFor(() -> text(detail, R.id.onoff_detail_name).length() > 0);
        TextView status = detail.findViewById(R.id.onoff_detail_mystatus);
        assertEquals("离岗", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());

        // A day long before the seed's records: nobody came, so no areas either.
        LocalDate day = LocalDate.now().minusDays(20);
        detail.findViewById(R.id.onoff_detail_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(detail, R.id.onoff_detail_date).equals(day.toString()));

        assertEquals("未到岗", status.getText().toString());
        assertNotEquals(Color.RED, status.getCurrentTextColor());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.onoff_noData).getVisibility());
        ExpandableListView areas = detail.findViewById(R.id.onoff_detail_listview);
        assertEquals("no areas that day", 0, areas.getExpandableListAdapter().getGroupCount());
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
