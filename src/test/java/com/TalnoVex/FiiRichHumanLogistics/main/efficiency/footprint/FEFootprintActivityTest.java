package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.click;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail.FootprintDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.specialattention.FootprintFragment_attention;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.stafflist.FootprintFragment_StaffList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stubserver.Json;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FEFootprintActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The list of the tab (a fragment of the class), once answered. */
    static ListView list(FEFootprintActivity page, Class<? extends Fragment> which) throws InterruptedException {
        ListView list = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (which.isInstance(fragment)) {
                list = fragment.getView().findViewById(R.id.alluse_list_listview);
            }
        }
        ListView found = list;
        waitFor(() -> found.getAdapter() != null);
        return found;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String followed() {
        return StubServer.store().list("footprintSubscriptions").toString();
    }

    @Test
    public void aStaffIsFollowedFromTheListAndUnfollowedFromTheSpecialAttention() throws Exception {
        FEFootprintActivity page = Robolectric.buildActivity(FEFootprintActivity.class).setup().get();
        assertEquals(Arrays.asList("王强"), column(list(page, FootprintFragment_attention.class), R.id.status_item_name));

        ((ViewPager) page.findViewById(R.id.footprint_pager)).setCurrentItem(1);
        ListView staff = list(page, FootprintFragment_StaffList.class);
        assertEquals(Arrays.asList("李娜", "王强", "刘洋", "陈静"), column(staff, R.id.status_item_name));
        assertEquals(View.VISIBLE, row(staff, 2).findViewById(R.id.status_item_addattention).getVisibility());
        row(staff, 2).findViewById(R.id.status_item_addPeople_layout).performClick();
        waitFor(() -> row(staff, 2).findViewById(R.id.status_item_cancleattention).getVisibility() == View.VISIBLE);
        assertEquals("添加关注：刘洋关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(followed().contains("subscribedStaffId=F1000004"));

        // Opened again, the special attention lists both; unfollowing takes a row away.
        FEFootprintActivity again = Robolectric.buildActivity(FEFootprintActivity.class).setup().get();
        ListView attention = list(again, FootprintFragment_attention.class);
        assertEquals(Arrays.asList("王强", "刘洋"), column(attention, R.id.status_item_name));
        row(attention, 0).findViewById(R.id.status_item_addPeople_layout).performClick();
        waitFor(() -> column(attention, R.id.status_item_name).size() == 1);
        assertEquals("取消关注：王强已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("刘洋"), column(attention, R.id.status_item_name));
        assertFalse(followed().contains("subscribedStaffId=F1000003"));

        click(attention, 0);
        Intent footprint = shadowOf(again).getNextStartedActivity();
        assertEquals(FootprintDetailActivity.class.getName(), footprint.getComponent().getClassName());
        assertEquals("F1000004", footprint.getStringExtra("staffId"));
    }

    @Test
    public void followingSomeoneFollowedMeanwhileSaysSoAndKeepsTheButton() throws Exception {
        FEFootprintActivity page = Robolectric.buildActivity(FEFootprintActivity.class).setup().get();
        ((ViewPager) page.findViewById(R.id.footprint_pager)).setCurrentItem(1);
        ListView staff = list(page, FootprintFragment_StaffList.class);
        // Followed from the staff search after this list was shown.
        StubServer.store().list("footprintSubscriptions").add(Json.map("staffId", "F1000001", "subscribedStaffId", "F1000004"));

        row(staff, 2).findViewById(R.id.status_item_addPeople_layout).performClick();
        waitFor(() -> ShadowToast.showedToast("添加关注：刘洋已关注"));
        assertTrue(ShadowToast.showedToast("获取数据失败：没有可关注的人员"));
        assertEquals(View.VISIBLE, row(staff, 2).findViewById(R.id.status_item_addattention).getVisibility());
        assertEquals(2, StubServer.store().list("footprintSubscriptions").size());
    }

    @Test
    public void afterThePageIsRecreatedTheStaffTabStillListsTheStaff() throws Exception {
        ActivityController<FEFootprintActivity> controller = Robolectric.buildActivity(FEFootprintActivity.class).setup();
        list(controller.get(), FootprintFragment_attention.class);
        // Turned, say: the page is made again with the tabs it kept.
        FEFootprintActivity page = controller.recreate().get();
        ((ViewPager) page.findViewById(R.id.footprint_pager)).setCurrentItem(1);
        ListView staff = list(page, FootprintFragment_StaffList.class);
        assertEquals(Arrays.asList("李娜", "王强", "刘洋", "陈静"), column(staff, R.id.status_item_name));
    }

    @Test
    public void anUnfollowOnTheFirstPageLeavesNoLaterFollowedStaffUnfetched() throws Exception {
        Store store = StubServer.store();
        for (int i = 10; i < 21; i++) {
            Map<String, Object> staff = new HashMap<>(store.findStaff("F1000004"));
            staff.put("staffId", "F10000" + i);
            staff.put("name", "员工" + i);
            store.staff.add(staff);
            store.list("footprintSubscriptions").add(Json.map("staffId", "F1000001", "subscribedStaffId", "F10000" + i));
        }
        FEFootprintActivity page = Robolectric.buildActivity(FEFootprintActivity.class).setup().get();
        ListView attention = list(page, FootprintFragment_attention.class);
        assertEquals(10, column(attention, R.id.status_item_name).size());

        row(attention, 0).findViewById(R.id.status_item_addPeople_layout).performClick();
        waitFor(() -> column(attention, R.id.status_item_name).size() == 9);
        // The list's footer brings the two not yet shown.
        for (int shown = 10; shown <= 11; shown++) {
            int expected = shown;
            row(attention, attention.getAdapter().getCount() - 1).performClick();
            waitFor(() -> column(attention, R.id.status_item_name).size() == expected);
        }
        assertEquals(11, column(attention, R.id.status_item_name).size());
        assertEquals(Arrays.asList("员工19", "员工20"), column(attention, R.id.status_item_name).subList(9, 11));
        assertFalse(column(attention, R.id.status_item_name).contains("王强"));
    }
}
