package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleInoutList;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.FieldCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FEAttendancePagerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The pager as the efficiency tab opens it: page 1 attendance, page 2 field cards. */
    public static FEAttendancePagerActivity open(int page) {
        return Robolectric.buildActivity(FEAttendancePagerActivity.class, intent(page)).setup().get();
    }

    private static Intent intent(int page) {
        return new Intent(RuntimeEnvironment.getApplication(), FEAttendancePagerActivity.class)
                .putExtra("title", RuntimeEnvironment.getApplication().getString(
                        page == 1 ? R.string.efficiency_attendance : R.string.list_outwork))
                .putExtra("isManager", 0)
                .putExtra("page", page);
    }

    @Test
    public void theDayChosenShowsItsPunchesAndTheApplicationTabOpensTheApplicationPages() throws Exception {
        FEAttendancePagerActivity activity = open(1);
        TextView date = activity.findViewById(R.id.att_attendance_date);
        waitFor(() -> date.getText().length() > 0);
        assertEquals("张伟", text(activity, R.id.att_attendance_name));
        assertEquals("富瑞物流事业部", text(activity, R.id.att_attendance_group));
        assertEquals("白班 08:00-17:00", text(activity, R.id.att_attendance_class));
        // Nothing clocked today: both punches are shown missing.
        assertEquals("08:00 上班未打卡 2, 17:00 下班未打卡 2", rows(activity));

        String yesterday = pickDay(activity, -1);
        waitFor(() -> date.getText().toString().equals(yesterday));
        assertEquals("07:58 上班打卡 1, 19:00 下班打卡 1", rows(activity));

        TabLayout tabs = activity.findViewById(R.id.attendance_tabLayout);
        tabs.getTabAt(1).select();
        activity.findViewById(R.id.application_field).performClick();
        Intent apply = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FieldCardActivity.class.getName(), apply.getComponent().getClassName());
    }

    @Test
    public void afterTheScreenIsRecreatedTheApplicationTabStillOpensTheApplicationPages() throws Exception {
        ActivityController<FEAttendancePagerActivity> controller =
                Robolectric.buildActivity(FEAttendancePagerActivity.class, intent(1)).setup();
        TextView date = controller.get().findViewById(R.id.att_attendance_date);
        waitFor(() -> date.getText().length() > 0);

        FEAttendancePagerActivity activity = controller.recreate().get();
        TabLayout tabs = activity.findViewById(R.id.attendance_tabLayout);
        tabs.getTabAt(1).select();
        activity.findViewById(R.id.application_field).performClick();
        Intent apply = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FieldCardActivity.class.getName(), apply.getComponent().getClassName());
    }

    @Test
    public void aPastDayLateOrMissingAPunchBringsTheReminder() throws Exception {
        FEAttendancePagerActivity activity = open(1);
        TextView date = activity.findViewById(R.id.att_attendance_date);
        waitFor(() -> date.getText().length() > 0);

        String day = pickDay(activity, -2);
        waitFor(() -> date.getText().toString().equals(day));
        assertEquals("08:05 上班打卡 迟到5分钟 1, 17:10 下班打卡 1", rows(activity));
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertEquals(day + " 迟到5分钟，请及时说明",
                ((TextView) reminder.findViewById(R.id.attendance_attendance_dialog_info)).getText().toString());
    }

    @Test
    public void aDayChosenWhileTheTokenHasExpiredIsStillTheDayShown() throws Exception {
        FEAttendancePagerActivity activity = open(1);
        TextView date = activity.findViewById(R.id.att_attendance_date);
        waitFor(() -> date.getText().length() > 0);

        StubServer.store().expireAllTokens();
        String yesterday = pickDay(activity, -1);
        waitFor(() -> date.getText().toString().equals(yesterday));

        assertEquals(1, TestServer.served("/Login/refreshToken"));
        assertEquals(yesterday, StubServer.lastServed("/Attendance/getOpAttendanceInfo").params.get("sDate"));
        assertEquals(yesterday, date.getText().toString());
        assertEquals("07:58 上班打卡 1, 19:00 下班打卡 1", rows(activity));
    }

    @Test
    public void afterTheScreenIsRecreatedTheFieldCardTabStillListsTheApplications() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FEAttendancePagerActivity.class)
                .putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.list_outwork))
                .putExtra("isManager", 0)
                .putExtra("page", 2);
        ActivityController<FEAttendancePagerActivity> screen =
                Robolectric.buildActivity(FEAttendancePagerActivity.class, intent).setup();
        ListView before = screen.get().findViewById(R.id.alluse_list_listview);
        waitFor(() -> before.getAdapter() != null && before.getAdapter().getCount() == 5);

        // The phone is turned: the screen is built again, and the user goes to the attendance tab
        // and back to the field cards.
        screen.recreate();
        TabLayout tabs = screen.get().findViewById(R.id.attendance_tabLayout);
        tabs.getTabAt(0).select();
        tabs.getTabAt(1).select();
        ListView after = screen.get().findViewById(R.id.alluse_list_listview);
        waitFor(() -> after.getAdapter() != null && after.getAdapter().getCount() == 5);

        // The member's four applications and the list's footer.
        assertEquals(5, after.getAdapter().getCount());
    }

    /** Picks the day so many days from today in the date dialog; returns it as yyyy-MM-dd. */
    private static String pickDay(FEAttendancePagerActivity activity, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        activity.findViewById(R.id.att_attendance_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
    }

    private static String rows(FEAttendancePagerActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.att_attendance_listview)).getAdapter();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            PeopleInoutList row = (PeopleInoutList) adapter.getItem(i);
            text.append(i == 0 ? "" : ", ").append(row.getTime()).append(' ').append(row.getMessage())
                    .append(' ').append(row.getFlag());
        }
        return text.toString();
    }

    private static String text(FEAttendancePagerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
