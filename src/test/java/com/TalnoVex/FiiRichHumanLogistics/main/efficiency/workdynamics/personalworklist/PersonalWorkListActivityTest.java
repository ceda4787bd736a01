package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.personalworklist;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivityTest.openList;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivityTest.row;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.historyworklist.HistoryWorkListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalWorkListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static PersonalWorkListActivity open(String acdId, String start, String end) {
        Intent intent = new Intent().putExtra("acdId", acdId).putExtra("start", start).putExtra("end", end);
        return Robolectric.buildActivity(PersonalWorkListActivity.class, intent).setup().get();
    }

    @Test
    public void aStaffsRecordsOfTheRangeAreListedAndOneOpensItsHistory() throws Exception {
        PersonalWorkListActivity personal = open("10001", "2024-05-18", "2024-05-18");
        assertEquals("2024-05-18", ((TextView) personal.findViewById(R.id.personal_work_list_timefilter)).getText().toString());
        ListView list = openList(personal, R.id.personal_work_list_listview, 1);

        list.performItemClick(row(list, 0), 0, 0);
        Intent opened = shadowOf(personal).getNextStartedActivity();
        assertEquals("WT0003", opened.getStringExtra("workStoryTrackCode"));
        HistoryWorkListActivity history = Robolectric.buildActivity(HistoryWorkListActivity.class, opened).setup().get();
        ListView versions = openList(history, R.id.alluse_toolbar_list_listview, 2);
        assertEquals("组织仓储部安全培训，参训12人", text(row(versions, 0), R.id.workdynamics_list_item_content));
        assertEquals("组织仓储部安全培训", text(row(versions, 1), R.id.workdynamics_list_item_content));
    }

    @Test
    public void aRowTappedWhileTheListIsRefreshingOpensItsHistory() throws Exception {
        PersonalWorkListActivity personal = open("10001", "2024-05-18", "2024-05-18");
        ListView list = openList(personal, R.id.personal_work_list_listview, 1);
        View shown = row(list, 0);
        personal.onRefresh();
        list.performItemClick(shown, 0, 0);
        assertEquals("WT0003", shadowOf(personal).getNextStartedActivity().getStringExtra("workStoryTrackCode"));
    }

    @Test
    public void aRangeWithoutRecordsShowsNoData() throws Exception {
        PersonalWorkListActivity personal = open("10003", "2024-05-01", "2024-05-10");
        View noData = personal.findViewById(R.id.personal_work_list_noData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, personal.findViewById(R.id.personal_work_list_listview).getVisibility());
    }

    @Test
    public void theTimeFilterSubmittedWithoutARangeClosesAndReopensWithItsPlaceholders() throws Exception {
        PersonalWorkListActivity personal = open("10001", "", "");
        openList(personal, R.id.personal_work_list_listview, 1);
        String route = "/WorkStory/getWorkStoryList";
        long asked = TestServer.served(route);
        personal.findViewById(R.id.personal_work_list_timefilter).performClick();
        PopupWindow popup = shadowOf(personal.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.sign_popup_submit).performClick();

        assertFalse(popup.isShowing());
        assertEquals(personal.getString(R.string.workdynamics_list_timefilter),
                ((TextView) personal.findViewById(R.id.personal_work_list_timefilter)).getText().toString());
        waitFor(() -> TestServer.served(route) == asked + 1);
        assertEquals("", StubServer.lastServed(route).params.get("sDate"));
        personal.findViewById(R.id.personal_work_list_timefilter).performClick();
        View again = shadowOf(personal.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(personal.getString(R.string.popup_startTime), text(again, R.id.sign_popup_startTime));
    }
}
