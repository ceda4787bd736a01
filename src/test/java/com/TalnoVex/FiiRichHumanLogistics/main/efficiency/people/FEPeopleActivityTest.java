package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.TODAY;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.click;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.FPListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.level.FPLevelActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.FPStatusActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.TimeUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FEPeopleActivityTest {

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static ListView groups(Activity page) throws InterruptedException {
        ListView list = page.findViewById(R.id.people_listview);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void theTeamsGroupsShowTheirCountsAndOpenTheirLevelsListOrStatuses() throws Exception {
        PeopleScreens.login(TestServer.ACCOUNT);
        FEPeopleActivity people = Robolectric.buildActivity(FEPeopleActivity.class).setup().get();
        ListView top = groups(people);
        // Row 0 is the day's header; the member's organisation: 4 on the day shift, 李娜 late,
        // 张伟 on field work, 陈静 on holiday.
        assertEquals(Arrays.asList(TODAY), column(top, R.id.people_item_header));
        assertEquals(Arrays.asList("富瑞物流事业部"), column(top, R.id.people_item_buName));
        assertEquals(Arrays.asList("4", "0", "1", "1", "0", "1", "0"), Arrays.asList(
                column(top, R.id.people_item_buNum).get(0), column(top, R.id.people_item_unarrival).get(0),
                column(top, R.id.people_item_late).get(0), column(top, R.id.people_item_outwork).get(0),
                column(top, R.id.people_item_leave).get(0), column(top, R.id.people_item_hoildayNum).get(0),
                column(top, R.id.people_item_nonLeaveNum).get(0)));

        // Its groups one level down, then those under the warehouse.
        top.getAdapter().getView(1, null, top).findViewById(R.id.people_item_morestatus).performClick();
        Intent levelIntent = shadowOf(people).getNextStartedActivity();
        assertEquals(FPLevelActivity.class.getName(), levelIntent.getComponent().getClassName());
        FPLevelActivity level = Robolectric.buildActivity(FPLevelActivity.class, levelIntent).setup().get();
        ListView departments = groups(level);
        assertEquals(Arrays.asList("仓储部", "运输部"), column(departments, R.id.people_item_buName));
        assertEquals(Arrays.asList("2", "1"), column(departments, R.id.people_item_buNum));

        departments.getAdapter().getView(1, null, departments).findViewById(R.id.people_item_morestatus).performClick();
        FPLevelActivity warehouse = Robolectric.buildActivity(FPLevelActivity.class,
                shadowOf(level).getNextStartedActivity()).setup().get();
        ListView teams = groups(warehouse);
        assertEquals(Arrays.asList("仓储一组"), column(teams, R.id.people_item_buName));

        // A group with none under it opens its staff list, one with groups under it its statuses.
        click(teams, 1);
        Intent list = shadowOf(warehouse).getNextStartedActivity();
        assertEquals(FPListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(Arrays.asList("FR-WH-01", "仓储一组", TODAY, "1", "1", "1"), list.getStringArrayListExtra("infoList"));
        warehouse.onBackPressed();
        click(departments, 1);
        Intent statuses = shadowOf(level).getNextStartedActivity();
        assertEquals(FPStatusActivity.class.getName(), statuses.getComponent().getClassName());
        assertEquals(Arrays.asList("FR-WH", "仓储部", TODAY, "1", "0", "2"), statuses.getStringArrayListExtra("infoList"));
    }

    @Test
    public void theFilterShowsEachOfTheLastSevenDaysOfTheNightShift() throws Exception {
        PeopleScreens.login(TestServer.ACCOUNT);
        FEPeopleActivity people = Robolectric.buildActivity(FEPeopleActivity.class).setup().get();
        ListView top = groups(people);
        people.findViewById(R.id.people_filter).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        filter.findViewById(R.id.people_popup_radioButton1_2).performClick();
        filter.findViewById(R.id.people_popup_radioButton2_2).performClick();
        filter.findViewById(R.id.people_popup_submit).performClick();
        waitFor(() -> column(top, R.id.people_item_header).size() == 7);

        List<String> days = new ArrayList<>();
        for (int back = 0; back < 7; back++) {
            days.add(LocalDate.now().minusDays(back).toString());
        }
        assertEquals(days, column(top, R.id.people_item_header));
        assertEquals(Collections.nCopies(7, "夜班"), column(top, R.id.people_item_class));
        // 刘洋, the night shift, has neither a clock-in nor a badge entry 4 and 6 days back.
        assertEquals(Arrays.asList("0", "0", "0", "0", "1", "0", "1"), column(top, R.id.people_item_unarrival));
    }

    private static View filter(Activity page) {
        page.findViewById(R.id.people_filter).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String submitted(View filter, int count) throws InterruptedException {
        filter.findViewById(R.id.people_popup_submit).performClick();
        String route = "/Operator/getOperatorGroupListTest";
        waitFor(() -> TestServer.served(route) == count);
        Map<String, Object> sent = StubServer.lastServed(route).params;
        return sent.get("classGroupId") + " " + sent.get("dateMode");
    }

    /**
     * Picks seven days and the shift that is not the hour's (so that the default cannot pass for the
     * choice), then reopens the page's filter: it submits what it shows, and 今天 replaces the seven
     * days. served: the group lists asked for so far.
     */
    private static void reopenedFilterSubmitsWhatItShows(Activity page, int served) throws InterruptedException {
        long other = 3 - TimeUtil.compareClassSplitTime(PreferencesUtil.getClassSplitTime(RuntimeEnvironment.getApplication()));
        int shift = other == 1 ? R.id.people_popup_radioButton2_1 : R.id.people_popup_radioButton2_2;
        View first = filter(page);
        first.findViewById(R.id.people_popup_radioButton1_2).performClick();
        first.findViewById(shift).performClick();
        assertEquals(other + " 2", submitted(first, served + 1));

        View again = filter(page);
        assertTrue(((RadioButton) again.findViewById(shift)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.people_popup_radioButton1_2)).isChecked());
        assertEquals(other + " 2", submitted(again, served + 2));

        View today = filter(page);
        today.findViewById(R.id.people_popup_radioButton1_1).performClick();
        assertEquals(other + " 0", submitted(today, served + 3));
    }

    @Test
    public void aReopenedFilterSubmitsTheShiftAndDaysItShowsAndTodayReplacesSevenDays() throws Exception {
        PeopleScreens.login(TestServer.ACCOUNT);
        FEPeopleActivity people = Robolectric.buildActivity(FEPeopleActivity.class).setup().get();
        groups(people);
        reopenedFilterSubmitsWhatItShows(people, 1);
    }

    @Test
    public void aReopenedLevelFilterSubmitsTheShiftAndDaysItShowsAndTodayReplacesSevenDays() throws Exception {
        PeopleScreens.login(TestServer.ACCOUNT);
        FEPeopleActivity people = Robolectric.buildActivity(FEPeopleActivity.class).setup().get();
        ListView top = groups(people);
        top.getAdapter().getView(1, null, top).findViewById(R.id.people_item_morestatus).performClick();
        FPLevelActivity level = Robolectric.buildActivity(FPLevelActivity.class,
                shadowOf(people).getNextStartedActivity()).setup().get();
        groups(level);
        reopenedFilterSubmitsWhatItShows(level, 2);
    }

    @Test
    public void aGroupAboveTheMembersOwnIsRefused() throws Exception {
        PeopleScreens.login("13800000004");
        FPLevelActivity level = Robolectric.buildActivity(FPLevelActivity.class, new Intent().putStringArrayListExtra(
                "infoList", new ArrayList<>(Arrays.asList("FR-WH", "仓储部", TODAY, "1", "0", "2")))).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取数据失败：无权查看该组织", ShadowToast.getTextOfLatestToast());
        assertNull(((ListView) level.findViewById(R.id.people_listview)).getAdapter());
    }
}
