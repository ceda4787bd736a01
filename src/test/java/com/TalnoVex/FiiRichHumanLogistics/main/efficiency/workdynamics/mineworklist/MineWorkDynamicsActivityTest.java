package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.mine.MineWorkFragment_Mine;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.related.MineWorkFragment_Related;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MineWorkDynamicsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static ListView listOf(MineWorkDynamicsActivity activity, Class<? extends Fragment> tab, int rows)
            throws InterruptedException {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                ListView list = fragment.getView().findViewById(R.id.alluse_list_listview);
                waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
                assertEquals("the records and the footer", rows + 1, list.getAdapter().getCount());
                return list;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void theTabsListMineAndThoseNamingMeAndDeletingOneOfMineRemovesIt() throws Exception {
        Intent intent = new Intent().putExtra("acdId", "10001").putExtra("start", "").putExtra("end", "");
        MineWorkDynamicsActivity activity = Robolectric.buildActivity(MineWorkDynamicsActivity.class, intent).setup().get();
        ListView related = listOf(activity, MineWorkFragment_Related.class, 2);
        assertEquals("王强", WorkDynamicsActivityTest.text(WorkDynamicsActivityTest.row(related, 0), R.id.workdynamics_list_item_name));
        assertEquals("刘洋", WorkDynamicsActivityTest.text(WorkDynamicsActivityTest.row(related, 1), R.id.workdynamics_list_item_name));
        ListView mine = listOf(activity, MineWorkFragment_Mine.class, 1);
        assertEquals("组织仓储部安全培训，参训12人",
                WorkDynamicsActivityTest.text(WorkDynamicsActivityTest.row(mine, 0), R.id.workdynamics_list_item_content));

        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> mine.getAdapter().getCount() == 1);
        assertEquals("only the footer", 1, mine.getAdapter().getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        for (Object story : StubServer.store().list("workStories")) {
            Map<?, ?> version = (Map<?, ?>) story;
            assertEquals(version.get("workStoryCode").toString(), "WT0003".equals(version.get("workStoryTrackCode")),
                    Boolean.TRUE.equals(version.get("deleted")));
        }
    }

    @Test
    public void anotherStaffsRecordCannotBeDeleted() throws Exception {
        Intent intent = new Intent().putExtra("acdId", "10003").putExtra("start", "").putExtra("end", "");
        MineWorkDynamicsActivity activity = Robolectric.buildActivity(MineWorkDynamicsActivity.class, intent).setup().get();
        ListView theirs = listOf(activity, MineWorkFragment_Mine.class, 1);

        theirs.getOnItemLongClickListener().onItemLongClick(theirs, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("删除完成；删除失败：WS0001只能删除自己的工作动态", ShadowToast.getTextOfLatestToast());
        assertEquals("the record and the footer", 2, theirs.getAdapter().getCount());
        assertNull(((Map<?, ?>) StubServer.store().list("workStories").get(0)).get("deleted"));
    }

    @Test
    public void aRecordDeletedOnTheFirstPageLeavesNoLaterOneUnfetched() throws Exception {
        List<Object> stories = StubServer.store().list("workStories");
        for (int i = 10; i < 21; i++) {
            Map<Object, Object> story = new HashMap<>((Map<?, ?>) stories.get(2));
            story.put("workStoryCode", "WS00" + i);
            story.put("workStoryTrackCode", "WT00" + i);
            story.put("workStoryContent", "盘点" + i);
            story.put("fDate", "2024-05-01 " + i + ":00:00");
            stories.add(story);
        }
        Intent intent = new Intent().putExtra("acdId", "10001").putExtra("start", "").putExtra("end", "");
        MineWorkDynamicsActivity activity = Robolectric.buildActivity(MineWorkDynamicsActivity.class, intent).setup().get();
        ListView mine = listOf(activity, MineWorkFragment_Mine.class, 10);

        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        listOf(activity, MineWorkFragment_Mine.class, 9);
        // The list's footer brings the two not yet shown.
        for (int shown = 10; shown <= 11; shown++) {
            mine.getAdapter().getView(shown - 1, null, mine).performClick();
            listOf(activity, MineWorkFragment_Mine.class, shown);
        }
        assertEquals("盘点11", WorkDynamicsActivityTest.text(WorkDynamicsActivityTest.row(mine, 9), R.id.workdynamics_list_item_content));
        assertEquals("盘点10", WorkDynamicsActivityTest.text(WorkDynamicsActivityTest.row(mine, 10), R.id.workdynamics_list_item_content));
    }
}
