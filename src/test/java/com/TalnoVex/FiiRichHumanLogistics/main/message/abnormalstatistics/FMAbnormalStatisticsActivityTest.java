package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.Json;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMAbnormalStatisticsActivityTest {

    private FMAbnormalStatisticsActivity activity;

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
    public void theNotWornAndDisengagementTabsListTheirEventsPageByPage() throws Exception {
        addDisengagements(10);
        activity = Robolectric.buildActivity(FMAbnormalStatisticsActivity.class).setup().get();
        TestServer.waitFor(() -> staffRows(0) == 1);
        assertEquals(1, staffRows(0));
        assertEquals("陈静", group(0, 1).name);

        ((ViewPager) activity.findViewById(R.id.abnormal_pager)).setCurrentItem(1);
        TestServer.waitFor(() -> staffRows(1) == 10);
        assertEquals(10, staffRows(1));
        list(1).getAdapter().getView(list(1).getAdapter().getCount() - 1, null, list(1)).performClick();
        TestServer.waitFor(() -> staffRows(1) == 12);
        assertEquals(12, staffRows(1));

        // A staff row opens onto its days, each period beside what happened.
        assertEquals("王强", group(1, 1).name);
        ExpandableListView days = (ExpandableListView) list(1).getExpandableListAdapter()
                .getChildView(1, 0, true, null, list(1));
        View period = days.getExpandableListAdapter().getChildView(0, 0, false, null, days);
        assertEquals("09:12—09:37", text(period, R.id.abnormal_listitem3_time));
        assertEquals("脱岗25分钟", text(period, R.id.abnormal_listitem3_event));
    }

    @Test
    public void aReloadListsEachEventOnceAndAnEmptyFirstPageSaysNoData() throws Exception {
        activity = Robolectric.buildActivity(FMAbnormalStatisticsActivity.class).setup().get();
        TestServer.waitFor(() -> staffRows(0) == 1);
        ViewPager pager = activity.findViewById(R.id.abnormal_pager);

        pager.setCurrentItem(1);
        TestServer.waitFor(() -> staffRows(1) == 2);
        ExpandableListAdapter before = list(0).getExpandableListAdapter();
        pager.setCurrentItem(0);
        TestServer.waitFor(() -> list(0).getExpandableListAdapter() != before || staffRows(0) != 1);
        assertEquals(1, staffRows(0));
        assertEquals("one date row and one staff row", 2, list(0).getExpandableListAdapter().getGroupCount());

        StubServer.store().list("eventNews").removeIf(e -> ((Map<?, ?>) e).get("type").equals(1L));
        pager.setCurrentItem(1);
        TestServer.idle();
        pager.setCurrentItem(0);
        TextView noData = activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.abnormal_noData);
        TestServer.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, list(0).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The list of the tab: 0 not worn, 1 disengagement. */
    private ExpandableListView list(int tab) {
        return activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.abnormal_listview);
    }

    private int staffRows(int tab) {
        ListAdapter shown = list(tab).getAdapter();
        ExpandableListAdapter adapter = list(tab).getExpandableListAdapter();
        int rows = 0;
        for (int i = 0; shown != null && adapter != null && i < adapter.getGroupCount(); i++) {
            rows += ((AbnormalList) adapter.getGroup(i)).buildDate.isEmpty() ? 1 : 0;
        }
        return rows;
    }

    private AbnormalList group(int tab, int position) {
        return (AbnormalList) list(tab).getExpandableListAdapter().getGroup(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Adds disengagement events of 王强, earlier than the seed's. */
    @SuppressWarnings("unchecked")
    private static void addDisengagements(int n) {
        List<Object> events = StubServer.store().list("eventNews");
        Map<String, Object> first = (Map<String, Object>) events.get(0);
        for (int i = 0; i < n; i++) {
            Map<String, Object> copy = Json.copy(first);
            copy.put("sDate", "2024-05-0" + (i % 9 + 1) + " 09:00:00");
            events.add(copy);
        }
    }
}
