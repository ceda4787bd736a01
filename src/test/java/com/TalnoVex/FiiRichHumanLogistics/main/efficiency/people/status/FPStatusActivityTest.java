package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.TODAY;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.click;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens.column;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.PeopleScreens;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FPStatusActivityTest {

    private FPStatusActivity page;

    @Before
    public void setUp() throws Exception {
        PeopleScreens.login(TestServer.ACCOUNT);
        // As the people overview opens it for the member's organisation, which has groups under it.
        page = Robolectric.buildActivity(FPStatusActivity.class, new Intent().putStringArrayListExtra("infoList",
                new ArrayList<>(Arrays.asList("FR-BU01", "富瑞物流事业部", TODAY, "1", "0", "3")))).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** Chooses the tab and waits for its list: the names shown and the count line, or "no data". */
    private List<String> tab(int position) throws InterruptedException {
        ((ViewPager) page.findViewById(R.id.status_pager)).setCurrentItem(position);
        View shown = ((ViewPager) page.findViewById(R.id.status_pager)).getChildAt(position);
        ListView list = shown.findViewById(R.id.status_list_listview);
        View noData = shown.findViewById(R.id.status_list_noData);
        waitFor(() -> list.getAdapter() != null || noData.getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>(column(list, R.id.status_item_name));
        names.add(0, noData.getVisibility() == View.VISIBLE ? "无数据"
                : ((TextView) shown.findViewById(R.id.status_numText)).getText().toString());
        return names;
    }

    @Test
    public void eachTabListsTheStaffInThatStatusAndAStaffOpensTheDetails() throws Exception {
        assertEquals(Arrays.asList("在勤：1人", "李娜"), tab(0));
        assertEquals(Arrays.asList("实到：2人", "李娜", "王强"), tab(1));
        assertEquals(Arrays.asList("无数据"), tab(2));
        assertEquals(Arrays.asList("迟到：1人", "李娜"), tab(3));
        assertEquals(Arrays.asList("外勤：1人", "张伟"), tab(4));
        assertEquals(Arrays.asList("无数据"), tab(5));
        assertEquals(Arrays.asList("应休：1人", "陈静"), tab(6));
        assertEquals(Arrays.asList("无数据"), tab(7));

        ListView arrived = ((ViewPager) page.findViewById(R.id.status_pager)).getChildAt(1).findViewById(R.id.status_list_listview);
        click(arrived, 1);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(PFDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("F1000003", TODAY), detail.getStringArrayListExtra("staffInfo"));
    }
}
