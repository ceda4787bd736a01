package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.TODAY;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.click;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.column;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.detail.EOODetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.off.OnOffFragment_Off;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.on.OnOffFragment_On;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.off.SortFragment_Off;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.on.SortFragment_On;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FEOnOffActivityTest {

    private FEOnOffActivity page;

    @Before
    public void setUp() throws Exception {
        PeopleScreens.login(TestServer.ACCOUNT);
        page = Robolectric.buildActivity(FEOnOffActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The list of the page (a fragment of the class), once answered. */
    private ListView list(Class<? extends Fragment> which, int id) throws InterruptedException {
        ListView list = null;
        for (Fragment outer : page.getSupportFragmentManager().getFragments()) {
            // The ranking pages sit in the ranking tab's own fragment manager.
            for (Fragment fragment : outer.getChildFragmentManager().getFragments()) {
                if (which.isInstance(fragment)) {
                    list = fragment.getView().findViewById(id);
                }
            }
            if (which.isInstance(outer)) {
                list = outer.getView().findViewById(id);
            }
        }
        ListView found = list;
        waitFor(() -> found.getAdapter() != null);
        return found;
    }

    @Test
    public void theTabsListTheStaffOffAndOnDutyAndRankThem() throws Exception {
        // 王强 was away 25 and 60 minutes; 李娜 30 minutes and is in again.
        ListView off = list(OnOffFragment_Off.class, R.id.onoff_onoff_listview);
        assertEquals(Arrays.asList("李娜", "王强"), column(off, R.id.onoff_item_name));
        assertEquals(Arrays.asList("脱岗0小时30分", "脱岗1小时25分"), column(off, R.id.onoff_item_status));
        assertEquals("富瑞物流事业部", ((TextView) page.findViewById(R.id.onoff_onoff_name)).getText().toString());
        assertEquals("4", ((TextView) page.findViewById(R.id.onoff_onoff_total)).getText().toString());

        ListView longestOn = theOnTabAndTheRankings();
        click(longestOn, 1);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(EOODetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("F1000003", TODAY), detail.getStringArrayListExtra("staffOnOffInfo"));
    }

    @Test
    public void afterTheScreenIsRecreatedTheTabsAndTheRankingsStillLoad() throws Exception {
        // Turning the phone recreates the screen; the fragment manager brings back the pages.
        ActivityController<FEOnOffActivity> screen = Robolectric.buildActivity(FEOnOffActivity.class).setup();
        page = screen.get();
        list(OnOffFragment_Off.class, R.id.onoff_onoff_listview);
        screen.recreate();
        page = screen.get();

        theOnTabAndTheRankings();
    }

    /** Checks the on-duty tab and both rankings; gives the longest-on ranking's list. */
    private ListView theOnTabAndTheRankings() throws InterruptedException {
        ViewPager tabs = page.findViewById(R.id.onoff_pager);
        tabs.setCurrentItem(1);
        ListView on = list(OnOffFragment_On.class, R.id.onoff_onoff_listview);
        assertEquals(Arrays.asList("在岗1小时40分", "在岗7小时45分"), column(on, R.id.onoff_item_status));

        tabs.setCurrentItem(2);
        assertEquals(Arrays.asList("王强", "李娜"), column(list(SortFragment_Off.class, R.id.sort_listview), R.id.onoff_item_name));
        ((ViewPager) page.findViewById(R.id.onoff_sort_pager)).setCurrentItem(1);
        ListView longestOn = list(SortFragment_On.class, R.id.sort_listview);
        assertEquals(Arrays.asList("在岗7小时45分", "在岗1小时40分"), column(longestOn, R.id.onoff_item_status));
        return longestOn;
    }
}
