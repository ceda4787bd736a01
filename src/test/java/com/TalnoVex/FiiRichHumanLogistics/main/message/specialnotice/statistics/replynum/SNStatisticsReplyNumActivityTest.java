package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.replynum;

import static com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.SpecialNoticeStatisticsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Json;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SNStatisticsReplyNumActivityTest {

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
    public void whoRepliedAndWhoDidNotAreListedAndThoseWhoDidNotAreReminded() throws Exception {
        SpecialNoticeActivity activity = Robolectric.buildActivity(SpecialNoticeActivity.class,
                SpecialNoticeActivityTest.intent(SpecialNoticeActivity.class, "1", "1")).setup().get();
        ListView statistics = SpecialNoticeActivityTest.view(activity, SpecialNoticeStatisticsFragment.class, R.id.alluse_list_listview);
        TestServer.waitFor(() -> statistics.getAdapter() != null);
        View today = statistics.getAdapter().getView(0, null, statistics);

        today.findViewById(R.id.special_notice_statistics_list_item1_layoutreply).performClick();
        SNStatisticsReplyNumActivity replied = open(activity);
        assertEquals("已回复", text(replied.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals("[李娜, 王强]", names(replied).toString());
        assertEquals(View.GONE, replied.findViewById(R.id.statistics_remind).getVisibility());

        today.findViewById(R.id.special_notice_statistics_list_item1_layoutnonreply).performClick();
        SNStatisticsReplyNumActivity notReplied = open(activity);
        assertEquals("未回复", text(notReplied.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals("[张伟, 刘洋, 陈静]", names(notReplied).toString());

        remind(notReplied, "请今天内完成健康申报");
        TestServer.waitFor(() -> "提醒发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提醒发送成功", ShadowToast.getTextOfLatestToast());
        List<String> reminded = new ArrayList<>();
        for (Object reminder : StubServer.store().list("specialAlarmReminders")) {
            assertEquals("请今天内完成健康申报", ((Map<?, ?>) reminder).get("message"));
            reminded.add((String) ((Map<?, ?>) reminder).get("staffId"));
        }
        assertEquals("[F1000001, F1000004, F1000005]", reminded.toString());
    }

    @Test
    public void aReminderNeedsItsTextAndNobodyLeftToRemindDisablesIt() throws Exception {
        SNStatisticsReplyNumActivity activity = Robolectric.buildActivity(SNStatisticsReplyNumActivity.class, notRepliedIntent()).setup().get();
        TestServer.waitFor(() -> names(activity).size() == 3);
        remind(activity, "");
        TestServer.waitFor(() -> "获取数据失败：请输入提醒内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取数据失败：请输入提醒内容", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.store().list("specialAlarmReminders").isEmpty());

        // Everybody replies: nothing is listed and the reminder cannot be sent.
        for (String staffId : new String[]{"F1000001", "F1000004", "F1000005"}) {
            StubServer.store().list("questionnaireReplies").add(Json.map("questionnaireCode", "Q2024052001",
                    "staffId", staffId, "date", "2024-05-20 09:00:00", "note", "", "answers", new ArrayList<>()));
        }
        SNStatisticsReplyNumActivity none = Robolectric.buildActivity(SNStatisticsReplyNumActivity.class, notRepliedIntent()).setup().get();
        View noData = none.findViewById(R.id.mine_question_noData);
        TestServer.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertFalse(none.findViewById(R.id.statistics_remind).isClickable());
    }

    // ------------------------------------------------------------------ helpers

    private static Intent notRepliedIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SNStatisticsReplyNumActivity.class)
                .putExtra("questionnaireCode", "Q2024052001").putExtra("tabType", 1);
    }

    /** The reply list just opened from the statistics, once its first page came. */
    private static SNStatisticsReplyNumActivity open(SpecialNoticeActivity from) throws InterruptedException {
        Intent opened = shadowOf(from).getNextStartedActivity();
        SNStatisticsReplyNumActivity activity = Robolectric.buildActivity(SNStatisticsReplyNumActivity.class, opened).setup().get();
        TestServer.waitFor(() -> !names(activity).isEmpty());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(SNStatisticsReplyNumActivity activity) {
        ListView list = activity.findViewById(R.id.mine_question_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - 1; i++) {
            names.add(((Map<String, String>) list.getAdapter().getItem(i)).get("staffName"));
        }
        return names;
    }

    private static void remind(SNStatisticsReplyNumActivity activity, String message) {
        activity.findViewById(R.id.statistics_remind).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.statistics_active_remind_dialog_comment)).setText(message);
        dialog.findViewById(R.id.statistics_active_remind_dialog_submit).performClick();
    }
}
