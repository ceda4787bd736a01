package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal.detail.StatisticsAbnormalDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.weekpicker.Week;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.weekpicker.WeekPickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Abnormal statistics as the statistics overview opens it: leave work, prohibited area, overwork. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAbnormalActivityTest {

    private static final String BY_WEEK = "/Statistics/getAbnormalStatisticsTendencyByWeek";

    private StatisticsAbnormalActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        activity = Robolectric.buildActivity(StatisticsAbnormalActivity.class).setup().get();
        waitFor(() -> text(0, R.id.statistics_abnormal_total).length() > 0
                && text(0, R.id.statistics_abnormal_week_startweek).length() > 0
                && text(0, R.id.statistics_abnormal_startTime).length() > 0);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void showsTheEventsByKindTheTrendsAndTheWeeksChosenAndAKindOpensItsList() throws Exception {
        // Today: 王强 (level 1, waiting for his reason) and 刘洋 (level 2, waiting for the manager).
        assertEquals("累计脱岗2人次", text(0, R.id.statistics_abnormal_total));
        assertEquals(Arrays.asList("1", "1", "0", "1", "1"), counters(0));
        LocalDate today = LocalDate.now();
        assertEquals(today.minusDays(6).toString(), text(0, R.id.statistics_abnormal_startTime));
        assertEquals(today.toString(), text(0, R.id.statistics_abnormal_endTime));
        Week thisWeek = new Week(new Date());
        assertEquals(thisWeek.getBeginYear() + "年第" + thisWeek.getWeekNum() + "周",
                text(0, R.id.statistics_abnormal_week_endweek));

        Week first = pickWeek(R.id.statistics_abnormal_week_startweek, 3);
        assertEquals(first.getSelectWeekBeginAndEnd(), text(0, R.id.statistics_abnormal_week_startweek));
        pickWeek(R.id.statistics_abnormal_week_endweek, 0);
        waitFor(() -> "3".equals(String.valueOf(StubServer.lastServed(BY_WEEK).params.get("weekMode"))));
        Map<String, Object> sent = StubServer.lastServed(BY_WEEK).params;
        assertEquals(Arrays.asList(first.getWeekNum(), thisWeek.getWeekNum()),
                Arrays.asList(String.valueOf(sent.get("sWeek")), String.valueOf(sent.get("eWeek"))));
        assertEquals(4, ((List<?>) StubServer.lastServed(BY_WEEK).reply.get("weekAbnormalStatistics")).size());

        view(0, R.id.statistics_abnormal_staff).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StatisticsAbnormalDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Arrays.asList(1, 4, 1), Arrays.asList(opened.getIntExtra("abnormalType", 0),
                opened.getIntExtra("abnormalStatisticsType", 0), opened.getIntExtra("dateMode", 0)));

        ((ViewPager) activity.findViewById(R.id.abnormal_pager)).setCurrentItem(1);
        waitFor(() -> text(1, R.id.statistics_abnormal_total).length() > 0);
        assertEquals("累计闯入禁区1人次", text(1, R.id.statistics_abnormal_total));
        assertEquals(Arrays.asList("0", "0", "1", "1", "0"), counters(1));
    }

    @Test
    public void weeksMoreThanFiveApartOrInTheWrongOrderAreNotAskedFor() throws Exception {
        pickWeek(R.id.statistics_abnormal_week_startweek, 7);
        pickWeek(R.id.statistics_abnormal_week_endweek, 0);
        assertEquals("开始周与结束周最大间隔5周", ShadowToast.getTextOfLatestToast());

        pickWeek(R.id.statistics_abnormal_week_startweek, 0);
        pickWeek(R.id.statistics_abnormal_week_endweek, 2);
        TestServer.idle();
        assertEquals("1", String.valueOf(StubServer.lastServed(BY_WEEK).params.get("weekMode")));
    }

    @Test
    public void theFilterCountsTheLastSevenDaysAndNoChoiceIsRefused() throws Exception {
        View filter = view(0, R.id.statistics_abnormal_filter);
        filter.performClick();
        popup().getContentView().findViewById(R.id.statistics_abnormal_popup_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取数据失败：请选择统计时间", ShadowToast.getTextOfLatestToast());

        filter.performClick();
        View choices = popup().getContentView();
        choices.findViewById(R.id.statistics_abnormal_popup_radioButton1_3).performClick();
        choices.findViewById(R.id.statistics_abnormal_popup_submit).performClick();
        waitFor(() -> text(0, R.id.statistics_abnormal_total).equals("累计脱岗4人次"));
        assertEquals("近7天", text(0, R.id.statistics_abnormal_filter));
        assertEquals(Arrays.asList("3", "1", "0", "3", "1"), counters(0));
        assertNull(StubServer.lastServed("/Statistics/getAbnormalStatisticsInfo").params.get("sDate"));
    }

    @Test
    public void afterTheScreenIsRecreatedAnotherKindStillLoadsWhenChosen() throws Exception {
        // Turning the phone (the pages ask for the orientation themselves) recreates the screen.
        ActivityController<StatisticsAbnormalActivity> screen = Robolectric.buildActivity(StatisticsAbnormalActivity.class).setup();
        activity = screen.get();
        waitFor(() -> text(0, R.id.statistics_abnormal_total).length() > 0);
        screen.recreate();
        activity = screen.get();
        waitFor(() -> text(0, R.id.statistics_abnormal_total).length() > 0);
        assertEquals("累计脱岗2人次", text(0, R.id.statistics_abnormal_total));

        ((ViewPager) activity.findViewById(R.id.abnormal_pager)).setCurrentItem(1);
        waitFor(() -> text(1, R.id.statistics_abnormal_total).length() > 0);
        assertEquals("累计闯入禁区1人次", text(1, R.id.statistics_abnormal_total));
        assertEquals(Arrays.asList("0", "0", "1", "1", "0"), counters(1));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the week picker of the label and picks the week that many weeks back. */
    private Week pickWeek(int label, int weeksBack) {
        view(0, label).performClick();
        WeekPickerDialog dialog = (WeekPickerDialog) ShadowDialog.getLatestDialog();
        ListView weeks = dialog.findViewById(R.id.week_picker_list);
        weeks.performItemClick(null, weeksBack, weeksBack);
        TestServer.idle();
        return new Week(Date.from(LocalDate.now().minusWeeks(weeksBack).atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The counters: levels 1 to 3, waiting for the staff, waiting for the manager. */
    private List<String> counters(int tab) {
        return Arrays.asList(text(tab, R.id.statistics_abnormal_one), text(tab, R.id.statistics_abnormal_two),
                text(tab, R.id.statistics_abnormal_three), text(tab, R.id.statistics_abnormal_staff),
                text(tab, R.id.statistics_abnormal_manager));
    }

    private View view(int tab, int id) {
        return activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(id);
    }

    private String text(int tab, int id) {
        return ((TextView) view(tab, id)).getText().toString();
    }
}
