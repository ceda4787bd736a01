package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Json;
import stubserver.StubServer;

/** Active and not-active staff as the statistics overview opens them, and reminding the others. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsActiveActivityTest {

    private StatisticsActiveActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        activity = Robolectric.buildActivity(StatisticsActiveActivity.class).setup().get();
        pager = activity.findViewById(R.id.statistics_active_pager);
        waitFor(() -> rows(0).size() == 1 && rows(1).size() == 4);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void listsBothTabsAndRemindsTheStaffNotActive() throws Exception {
        assertEquals(Arrays.asList("陈静 最近打卡：" + LocalDate.now().minusDays(12)), rows(0));
        assertEquals(Arrays.asList("张伟 近7天打卡6天", "李娜 近7天打卡6天", "王强 近7天打卡6天", "刘洋 近7天打卡4天"), rows(1));

        remind("本周请按时打卡");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提醒发送成功", ShadowToast.getTextOfLatestToast());
        List<Object> sent = StubServer.store().list("remindNotifications");
        assertEquals(1, sent.size());
        Map<?, ?> reminder = (Map<?, ?>) sent.get(0);
        assertEquals(Json.map("staffId", "F1000001", "receivers", Arrays.asList("F1000005"), "message", "本周请按时打卡"),
                Json.map("staffId", reminder.get("staffId"), "receivers", reminder.get("receivers"), "message", reminder.get("message")));

        TextView button = activity.findViewById(R.id.statistics_active_remind);
        pager.setCurrentItem(1);
        assertFalse("no reminding from the active tab", button.isClickable());
        pager.setCurrentItem(0);
        assertTrue(button.isClickable());
    }

    @Test
    public void anEmptyReminderIsRefused() throws Exception {
        remind("  ");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提交数据失败：请输入提醒内容", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.store().list("remindNotifications").isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private void remind(String message) {
        activity.findViewById(R.id.statistics_active_remind).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.statistics_active_remind_dialog_comment)).setText(message);
        dialog.findViewById(R.id.statistics_active_remind_dialog_submit).performClick();
        TestServer.idle();
    }

    /** Name and activity of the rows of a tab: 0 not active, 1 active. */
    private List<String> rows(int tab) {
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        ListView list = page == null ? null : page.findViewById(R.id.alluse_list_listview);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount() - 1; i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.statistics_active_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.statistics_active_item_time)).getText());
        }
        return rows;
    }
}
