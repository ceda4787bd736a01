package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.FEStatisticsActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data detail as the statistics overview opens it: overtime and hours worked of a day. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsDataDetailActivityTest {

    private StatisticsDataDetailActivity activity;
    private ViewPager pager;
    private TextView day;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        activity = Robolectric.buildActivity(StatisticsDataDetailActivity.class).setup().get();
        pager = activity.findViewById(R.id.statistics_data_detail_pager);
        day = activity.findViewById(R.id.statistics_data_detail_timefilter);
        waitFor(() -> rows(0).size() == 4 && rows(1).size() == 4);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void bothTabsListTheStaffWithTheirHoursOfYesterday() {
        String yesterday = LocalDate.now().minusDays(1).toString();
        assertEquals(yesterday, day.getText().toString());
        assertEquals(Arrays.asList("王强(F1000003) 2.5小时", "张伟(F1000001) 2.0小时", "李娜(F1000002) 1.5小时",
                "刘洋(F1000004) 1.5小时"), rows(0));

        pager.setCurrentItem(1);
        assertEquals(yesterday, day.getText().toString());
        assertEquals(Arrays.asList("王强(F1000003) 11.6小时", "张伟(F1000001) 11.0小时", "刘洋(F1000004) 10.6小时",
                "李娜(F1000002) 10.5小时"), rows(1));
    }

    @Test
    public void aDayWithoutOvertimeShowsNoData() throws Exception {
        LocalDate quiet = LocalDate.now().minusDays(12);
        day.performClick();
        FEStatisticsActivityTest.pickDays(quiet);
        View page = page(0);
        waitFor(() -> page.findViewById(R.id.alluse_list_noData).getVisibility() == View.VISIBLE);
        assertEquals(quiet.toString(), day.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.alluse_list_listview).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The page of a tab: 0 overtime, 1 hours worked. */
    private View page(int tab) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private List<String> rows(int tab) {
        List<String> rows = new ArrayList<>();
        ListView list = page(tab) == null ? null : page(tab).findViewById(R.id.alluse_list_listview);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount() - 1; i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.statistics_overtime_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.statistics_overtime_item_time)).getText());
        }
        return rows;
    }
}
