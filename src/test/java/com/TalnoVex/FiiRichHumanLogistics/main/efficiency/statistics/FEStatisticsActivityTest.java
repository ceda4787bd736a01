package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.VisitorApplicationActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal.StatisticsAbnormalActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active.StatisticsActiveActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.attendance.StatisticsAttendanceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail.StatisticsDataDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.workdynamics.StatisticsWorkdynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.calendar.MyCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/** The statistics overview as the efficiency tab opens it (a plain intent). */
@RunWith(RobolectricTestRunner.class)
public class FEStatisticsActivityTest {

    private static final DateTimeFormatter SHORT_DAY = DateTimeFormatter.ofPattern("MM-dd");

    private FEStatisticsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        activity = Robolectric.buildActivity(FEStatisticsActivity.class).setup().get();
        waitFor(() -> activity.yValues != null && text(R.id.statistics_active_staff_total).length() > 0);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void showsTheTeamsFiguresAndTheOvertimeChartAndOpensEachPage() throws Exception {
        assertEquals("5", text(R.id.statistics_active_staff_total));
        assertEquals("4", text(R.id.statistics_active_staff_activeNumber));
        assertEquals("近7天团队加班11人次，共23.3小时", text(R.id.statistics_rankStatisticsInfo));
        assertEquals(Arrays.asList("王强(F1000003) 4次", "张伟(F1000001) 3次", "李娜(F1000002) 2次", "刘洋(F1000004) 2次"),
                Arrays.asList(rows()));
        // The last 7 days: yesterday four staff worked overtime, today nobody has clocked out.
        LocalDate today = LocalDate.now();
        assertEquals(today.format(SHORT_DAY), activity.xValues.get(6));
        assertEquals(Arrays.asList(4, 0), activity.yValues.subList(5, 7));

        click(R.id.statistics_work_hour);
        assertEquals("王强(F1000003) 63.5小时", rows()[0]);
        click(R.id.statistics_overtime_month);
        waitFor(() -> activity.yValues.size() == today.getDayOfMonth()
                && text(R.id.statistics_overtime_startTime).equals(today.withDayOfMonth(1).toString()));
        assertEquals(today.getDayOfMonth(), activity.yValues.size());

        int[] entries = {R.id.statistics_active_staff, R.id.statistics_abnormal, R.id.statistics_workdynamics,
                R.id.statistics_attendance, R.id.statistics_data_detail};
        Class<?>[] pages = {StatisticsActiveActivity.class, StatisticsAbnormalActivity.class,
                StatisticsWorkdynamicsActivity.class, StatisticsAttendanceActivity.class,
                StatisticsDataDetailActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(entries[i]);
            assertEquals(pages[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void attendanceAndWorkDynamicsStatisticsOpenOnTheirLayouts() {
        for (Class<? extends Activity> page : Arrays.asList(StatisticsAttendanceActivity.class,
                StatisticsWorkdynamicsActivity.class)) {
            Activity shown = Robolectric.buildActivity(page, new Intent(activity, page)).setup().get();
            assertFalse(shown.isFinishing());
            assertEquals(1, ((ViewGroup) shown.findViewById(android.R.id.content)).getChildCount());
        }
    }

    @Test
    public void aChosenRangeOfAtMostThirtyDaysIsChartedAndALongerOneRefused() throws Exception {
        LocalDate today = LocalDate.now();
        click(R.id.statistics_overtime_selectTime);
        pickDays(today.minusDays(40), today.minusDays(1));
        assertEquals("开始日期与结束日期最大间隔30天", ShadowToast.getTextOfLatestToast());
        assertEquals("1", String.valueOf(StubServer.lastServed("/Statistics/getOpOvertimeStatisticsInfo").params.get("dateMode")));

        click(R.id.statistics_overtime_selectTime);
        pickDays(today.minusDays(10), today.minusDays(1));
        waitFor(() -> activity.yValues.size() == 10);
        Map<String, Object> sent = StubServer.lastServed("/Statistics/getOpOvertimeStatisticsInfo").params;
        assertEquals(Arrays.asList("3", today.minusDays(10).toString(), today.minusDays(1).toString()),
                Arrays.asList(String.valueOf(sent.get("dateMode")), sent.get("sDate"), sent.get("eDate")));
        assertEquals(today.minusDays(1).format(SHORT_DAY), activity.xValues.get(9));
        assertEquals(4, (int) activity.yValues.get(9));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Taps the days in the calendar popup just opened (PopupWindowForCalendar), paging to their
     * month when it is not shown.
     */
    public static void pickDays(LocalDate... days) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        MyCalendar calendar = (MyCalendar) ((ViewGroup) popup.getContentView()).getChildAt(0);
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        for (LocalDate day : days) {
            for (int move = 0; move < 12 && !tap(calendar, day.toString()); move++) {
                Date shown = firstDay(calendar);
                boolean back = shown == null || day.toString().compareTo(FORMAT.format(shown)) < 0;
                header.getChildAt(back ? 0 : 2).performClick();
            }
        }
        TestServer.idle();
    }

    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /** The first day the calendar lets the user pick, or null. */
    private static Date firstDay(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Date found = child.getTag() instanceof Date ? (Date) child.getTag()
                    : child instanceof ViewGroup ? firstDay((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestServer.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ranking rows: name and figure. */
    private String[] rows() {
        ListView list = activity.findViewById(R.id.statistics_overtime_listview);
        ListAdapter adapter = list.getAdapter();
        String[] rows = new String[adapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i, null, list);
            rows[i] = ((TextView) row.findViewById(R.id.statistics_overtime_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.statistics_overtime_item_time)).getText();
        }
        return rows;
    }
}
