package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionnaireListItem;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine.SpecialNoticeMineFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.staff.SpecialNoticeStaffFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.SpecialNoticeStatisticsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpecialNoticeActivityTest {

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
    public void theMineStaffAndStatisticsTabsListTheNoticesReplies() throws Exception {
        SpecialNoticeActivity activity = Robolectric.buildActivity(SpecialNoticeActivity.class,
                intent(SpecialNoticeActivity.class, "1", "3")).setup().get();
        assertEquals("每日健康申报", text(activity.getWindow().getDecorView(), R.id.special_notice_title));
        ExpandableListView mine = view(activity, SpecialNoticeMineFragment.class, R.id.special_notice_mine_listview);
        TestServer.waitFor(() -> mine.getExpandableListAdapter() != null);
        assertEquals("[F1000001]", staffIds(mine).toString());
        View page = fragment(activity, SpecialNoticeMineFragment.class).getView();
        assertEquals("请每日到岗前如实填写当天的健康情况", text(page, R.id.special_notice_mine_specialAlarmContent));
        assertEquals("填写今日申报", text(page, R.id.special_notice_mine_button));

        ViewPager pager = activity.findViewById(R.id.special_notice_pager);
        pager.setCurrentItem(1);
        ExpandableListView staff = view(activity, SpecialNoticeStaffFragment.class, R.id.abnormal_listview);
        TestServer.waitFor(() -> staff.getExpandableListAdapter() != null);
        assertEquals("newest first, each reply a group",
                "[F1000002, F1000003, F1000002, F1000003, F1000004]", staffIds(staff).toString());
        ExpandableListAdapter replies = staff.getExpandableListAdapter();
        assertEquals("王强(F1000003)", text(replies.getGroupView(1, true, null, staff), R.id.special_notice_list_group_staffName));
        assertEquals(4, replies.getChildrenCount(1));
        assertEquals("咳嗽，乏力", text(replies.getChildView(1, 1, false, null, staff), R.id.special_notice_question_listitem_val));

        pager.setCurrentItem(2);
        ListView statistics = view(activity, SpecialNoticeStatisticsFragment.class, R.id.alluse_list_listview);
        TestServer.waitFor(() -> statistics.getAdapter() != null);
        assertEquals("two questionnaires and the footer", 3, statistics.getAdapter().getCount());
        View row = statistics.getAdapter().getView(0, null, statistics);
        assertEquals("5月20日健康申报", text(row, R.id.special_notice_statistics_list_item1_title));
        assertEquals("2", text(row, R.id.special_notice_statistics_list_item1_reply));
        assertEquals("3", text(row, R.id.special_notice_statistics_list_item1_nonreply));
        assertEquals("0", text(row, R.id.special_notice_statistics_list_item1_initreply));
    }

    // ------------------------------------------------------------------ helpers for this area's tests

    /** The intent the message tab (or a push) builds for notice group 11. */
    public static Intent intent(Class<?> screen, String manageFlag, String newsId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("newsGroupName", "每日健康申报").putExtra("manageFlag", manageFlag)
                .putExtra("isWebFlag", "0").putExtra("webUrl", "")
                .putExtra("newsGroupId", "17").putExtra("newsId", newsId);
    }

    public static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    public static <T extends View> T view(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        return fragment(activity, type).getView().findViewById(id);
    }

    /** The staff id of each reply (group) listed. */
    public static List<String> staffIds(ExpandableListView list) {
        List<String> ids = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            ids.add(((QuestionnaireListItem) adapter.getGroup(i)).getStaffId());
        }
        return ids;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
