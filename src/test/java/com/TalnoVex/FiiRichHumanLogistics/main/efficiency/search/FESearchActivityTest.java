package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail.FootprintDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.detail.EOODetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.MineWorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.personalworklist.PersonalWorkListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FESearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The search page opened by a caller with its searchFlag, after a search by name or number. */
    private static FESearchActivity search(Intent intent, String words, int button) throws InterruptedException {
        FESearchActivity activity = Robolectric.buildActivity(FESearchActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.search_content)).setText(words);
        activity.findViewById(button).performClick();
        ListView list = activity.findViewById(R.id.search_listview);
        View noData = activity.findViewById(R.id.search_noData);
        waitFor(() -> list.getAdapter() != null || noData.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static View row(FESearchActivity activity, int position) {
        ListView list = activity.findViewById(R.id.search_listview);
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the first result and returns the page it opens. */
    private static Intent open(FESearchActivity activity) {
        ListView list = activity.findViewById(R.id.search_listview);
        list.performItemClick(row(activity, 0), 0, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aResultOpensThePageItsCallerAskedFor() throws Exception {
        String today = LocalDate.now().toString();
        Intent details = open(search(new Intent().putExtra("searchFlag", 1), "王", R.id.search_name));
        assertEquals(PFDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(Arrays.asList("F1000003", today), details.getStringArrayListExtra("staffInfo"));

        Intent onOff = open(search(new Intent().putExtra("searchFlag", 2), "10003", R.id.search_staffId));
        assertEquals(EOODetailActivity.class.getName(), onOff.getComponent().getClassName());
        assertEquals(Arrays.asList("F1000003", today), onOff.getStringArrayListExtra("staffOnOffInfo"));

        Intent footprint = open(search(new Intent().putExtra("searchFlag", 5), "王强", R.id.search_name));
        assertEquals(FootprintDetailActivity.class.getName(), footprint.getComponent().getClassName());
        assertEquals("F1000003", footprint.getStringExtra("staffId"));

        Intent fromWork = new Intent().putExtra("searchFlag", 4).putExtra("start", "").putExtra("end", "");
        Intent theirs = open(search(fromWork, "王强", R.id.search_name));
        assertEquals(PersonalWorkListActivity.class.getName(), theirs.getComponent().getClassName());
        assertEquals("10003", theirs.getStringExtra("acdId"));
        Intent mine = open(search(fromWork, "F1000001", R.id.search_staffId));
        assertEquals(MineWorkDynamicsActivity.class.getName(), mine.getComponent().getClassName());
    }

    @Test
    public void aStaffsFootprintIsFollowedAndUnfollowed() throws Exception {
        FESearchActivity activity = search(new Intent().putExtra("searchFlag", 5), "刘洋", R.id.search_name);
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.status_item_addattention).getVisibility());

        row(activity, 0).findViewById(R.id.status_item_addPeople_layout).performClick();
        waitFor(() -> row(activity, 0).findViewById(R.id.status_item_cancleattention).getVisibility() == View.VISIBLE);
        assertEquals("添加关注：刘洋关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.store().list("footprintSubscriptions").toString().contains("subscribedStaffId=F1000004"));

        row(activity, 0).findViewById(R.id.status_item_addPeople_layout).performClick();
        waitFor(() -> row(activity, 0).findViewById(R.id.status_item_addattention).getVisibility() == View.VISIBLE);
        assertEquals("取消关注：刘洋已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.store().list("footprintSubscriptions").size());
    }

    @Test
    public void aStaffIsAddedToTheTeamOnce() throws Exception {
        Intent toTeam = new Intent().putExtra("searchFlag", 3).putExtra("orgCode", "FR-TR");
        FESearchActivity activity = search(toTeam, "陈静", R.id.search_name);
        TextView add = row(activity, 0).findViewById(R.id.status_item_addPeople);
        assertEquals("添加", add.getText().toString());

        row(activity, 0).findViewById(R.id.status_item_addPeople_layout).performClick();
        waitFor(() -> shadowOf(activity).getResultIntent() != null);
        assertEquals("添加完成", ShadowToast.getTextOfLatestToast());
        assertEquals("已添加", ((TextView) row(activity, 0).findViewById(R.id.status_item_addPeople)).getText().toString());
        boolean added = false;
        for (Object member : StubServer.store().list("orgStaff")) {
            added |= "FR-TR".equals(((Map<?, ?>) member).get("orgCode")) && "F1000005".equals(((Map<?, ?>) member).get("staffId"));
        }
        assertTrue(added);
    }

    @Test
    public void aNumberThatMatchesNobodyShowsAnEmptyResultAndNoWordsNoSearch() throws Exception {
        FESearchActivity activity = search(new Intent().putExtra("searchFlag", 1), "F9999999", R.id.search_staffId);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_noData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_listview).getVisibility());

        int served = StubServer.served().size();
        FESearchActivity empty = Robolectric.buildActivity(FESearchActivity.class, new Intent().putExtra("searchFlag", 1)).setup().get();
        empty.findViewById(R.id.search_name).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        TestServer.idle();
        assertEquals("nothing asked", served, StubServer.served().size());
    }
}
