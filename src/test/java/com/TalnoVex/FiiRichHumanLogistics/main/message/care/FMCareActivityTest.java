package com.TalnoVex.FiiRichHumanLogistics.main.message.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import stubserver.Json;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMCareActivityTest {

    private FMCareActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        activity = Robolectric.buildActivity(FMCareActivity.class).setup().get();
        list = activity.findViewById(R.id.alluse_toolbar_list_listview);
        TestServer.waitFor(() -> rows() == 3);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void theCareTasksAreListedAndAPullReloadsThem() throws Exception {
        assertEquals(3, rows());
        assertEquals("生日关怀,刘洋", item(0).get("name"));

        StubServer.store().list("careList").add(Json.map("careId", 4, "staffId", "F1000002", "title", "生日关怀",
                "careInfo", "今天是李娜的生日", "time", "2024-05-21 08:00", "url", null, "tip", "", "picture", ""));
        pull(activity.findViewById(R.id.alluse_toolbar_list_swiperefreshlayout));
        TestServer.waitFor(() -> rows() == 4);
        assertEquals(4, rows());
        assertEquals("生日关怀,李娜", item(3).get("name"));

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FMOnDutyDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Arrays.asList("关怀通知", "https://app.example/Staff_management_app/index.php/Home/Care/birthday.html?careId=1"),
                opened.getStringArrayListExtra("urlInfo"));
    }

    @Test
    public void aCareTaskWithoutAPageOpensNothing() {
        assertEquals("null", item(1).get("url"));
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private int rows() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> item(int position) {
        return (Map<String, String>) list.getAdapter().getItem(position);
    }

    /** What a pull on the list does: the layout tells its refresh listener. */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
