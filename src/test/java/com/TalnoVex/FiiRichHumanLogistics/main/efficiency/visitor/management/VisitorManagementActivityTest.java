package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management;

import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.next;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.rows;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management.search.VisitorSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Visitor management: the visitors of the day kept as dateInfo (the login stores today; here the
 * seed's day) by state, their location page, and the search by name or plate.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorManagementActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void listsTheDaysVisitorsByStateAndOpensAVisitorsLocation() throws Exception {
        app.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit().putString("dateInfo", "2024-05-20").commit();
        VisitorManagementActivity activity = Robolectric.buildActivity(VisitorManagementActivity.class,
                new Intent(app, VisitorManagementActivity.class)).setup().get();

        assertEquals(Arrays.asList("赵敏 到访中", "孙浩 已结束", "周婷 未到访"), shown(tab(activity, 0)));
        assertTrue(text(tab(activity, 0).getView(), R.id.status_numText).startsWith("截至2024-05-20 "));
        assertTrue(text(tab(activity, 0).getView(), R.id.status_numText).endsWith("，共3位访客"));
        ((ViewPager) activity.findViewById(R.id.visitormanagement_pager)).setCurrentItem(1);
        assertEquals(Arrays.asList("赵敏 到访中"), shown(tab(activity, 1)));
        ((ViewPager) activity.findViewById(R.id.visitormanagement_pager)).setCurrentItem(3);
        assertEquals(Arrays.asList("周婷 未到访"), shown(tab(activity, 3)));

        View visiting = rows(tab(activity, 1).getView().findViewById(R.id.status_list_listview)).get(0);
        assertEquals("A栋大厅", text(visiting, R.id.visitor_management_listitem_visitorLocationInfo));
        visiting.findViewById(R.id.visitor_management_listitem_visitorLocationInfo).performClick();
        FDLocationActivity location = next(activity, FDLocationActivity.class);
        assertEquals("https://map.example/Staff_management_app/index.php/Home/Location/map.html"
                        + "?staffName=" + Uri.encode("赵敏") + "&locationCodeId=L0101&floorCodeId=F1&mapId=M1&x=120&y=86",
                location.getIntent().getStringExtra("locationUrl"));
    }

    @Test
    public void afterTheScreenIsRecreatedAnotherStateStillListsItsVisitors() throws Exception {
        app.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit().putString("dateInfo", "2024-05-20").commit();
        // Turning the phone recreates the screen; the fragment manager brings back the tabs.
        ActivityController<VisitorManagementActivity> screen = Robolectric.buildActivity(VisitorManagementActivity.class,
                new Intent(app, VisitorManagementActivity.class)).setup();
        assertEquals(Arrays.asList("赵敏 到访中", "孙浩 已结束", "周婷 未到访"), shown(tab(screen.get(), 0)));
        VisitorManagementActivity activity = screen.recreate().get();

        ((ViewPager) activity.findViewById(R.id.visitormanagement_pager)).setCurrentItem(1);
        assertEquals(Arrays.asList("赵敏 到访中"), shown(tab(activity, 1)));
    }

    @Test
    public void searchFindsVisitorsByNameOrPlateAndNeedsAValue() throws Exception {
        VisitorManagementActivity activity = Robolectric.buildActivity(VisitorManagementActivity.class,
                new Intent(app, VisitorManagementActivity.class)).setup().get();
        TestServer.waitFor(() -> StubServer.lastServed("/Visitor/getVisitorList") != null);
        activity.findViewById(R.id.visitormanagement_search).performClick();
        VisitorSearchActivity search = next(activity, VisitorSearchActivity.class);
        ListView found = search.findViewById(R.id.visitor_search_listview);

        search.findViewById(R.id.visitor_search_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.lastServed("/Visitor/getVisitorList").params.containsKey("searchValue"));

        search(search, "孙");
        assertEquals(Arrays.asList("孙浩 已结束"), await(found, "孙浩 已结束"));
        search(search, "B12345");
        assertEquals(Arrays.asList("赵敏 到访中"), await(found, "赵敏 到访中"));

        // A visitor of an application still waiting is no visitor yet.
        search(search, "钱进");
        TestServer.waitFor(() -> search.findViewById(R.id.visitor_search_noData).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.visitor_search_noData).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The tab's fragment (0 all, 1 visiting, 2 left, 3 not come). */
    private static VisitorManagementListFragment tab(VisitorManagementActivity activity, int filterType) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("filterType") == filterType) {
                return (VisitorManagementListFragment) fragment;
            }
        }
        throw new AssertionError("no tab " + filterType);
    }

    private static List<String> shown(VisitorManagementListFragment tab) throws InterruptedException {
        ListView list = tab.getView().findViewById(R.id.status_list_listview);
        rows(list);
        return names(list);
    }

    private static void search(VisitorSearchActivity search, String value) {
        ((EditText) search.findViewById(R.id.visitor_search_content)).setText(value);
        search.findViewById(R.id.visitor_search_search).performClick();
    }

    /** The rows once the list shows the expected ones (a new search keeps the old rows until its answer). */
    private static List<String> await(ListView list, String... expected) throws InterruptedException {
        TestServer.waitFor(() -> list.getAdapter() != null && names(list).equals(Arrays.asList(expected)));
        return names(list);
    }

    /** Each row's visitor and state. */
    private static List<String> names(ListView list) {
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() == null) {
                continue;
            }
            names.add(text(row, R.id.visitor_management_listitem_visitorName) + " "
                    + text(row, R.id.visitor_management_listitem_visitorStatus));
        }
        return names;
    }
}
