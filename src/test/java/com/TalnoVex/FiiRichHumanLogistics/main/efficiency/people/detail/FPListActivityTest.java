package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.TODAY;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.click;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.column;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.early.SortFragment_Early;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.late.SortFragment_Late;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FPListActivityTest {

    @Before
    public void setUp() throws Exception {
        PeopleScreens.login(TestServer.ACCOUNT);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The page as the people pages open it for a group, which they also keep as the chosen one. */
    static FPListActivity open(String orgCode, String orgName) {
        ArrayList<String> group = new ArrayList<>(Arrays.asList(orgCode, orgName, TODAY, "1", "1", "1"));
        RuntimeEnvironment.getApplication().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit()
                .putString("infoList", group.toString()).commit();
        return Robolectric.buildActivity(FPListActivity.class, new Intent().putStringArrayListExtra("infoList", group))
                .setup().get();
    }

    /** The ranking page's list, once answered. */
    static ListView ranking(FPListActivity page, Class<? extends Fragment> which) throws InterruptedException {
        ListView list = null;
        for (Fragment outer : page.getSupportFragmentManager().getFragments()) {
            // The ranking pages sit in the ranking tab's own fragment manager.
            for (Fragment fragment : outer.getChildFragmentManager().getFragments()) {
                if (which.isInstance(fragment)) {
                    list = fragment.getView().findViewById(R.id.sort_listview);
                }
            }
        }
        ListView found = list;
        waitFor(() -> found.getAdapter() != null);
        return found;
    }

    @Test
    public void listsTheGroupsStaffAndRanksThemByArrival() throws Exception {
        // 刘洋 has moved to the day shift: the group's two came at 07:55 and, late, at 08:12.
        StubServer.store().findStaff("F1000004").put("classGroupId", 1);
        FPListActivity page = open("FR-WH-01", "仓储一组");
        ListView staff = page.findViewById(R.id.list_listview);
        waitFor(() -> staff.getAdapter() != null);
        assertEquals(Arrays.asList("王强", "刘洋"), column(staff, R.id.detail_item_name));
        assertEquals(Arrays.asList("07:55", "08:12"), column(staff, R.id.detail_item_onwork));
        assertEquals(Arrays.asList("正常", "迟到"), column(staff, R.id.detail_item_status));

        assertEquals(Arrays.asList("王强", "刘洋"), column(ranking(page, SortFragment_Early.class), R.id.sort_item_name));
        ListView late = ranking(page, SortFragment_Late.class);
        assertEquals(Arrays.asList("刘洋"), column(late, R.id.sort_item_name));

        click(late, 1);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(PFDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("F1000004", TODAY), detail.getStringArrayListExtra("staffInfo"));
    }
}
