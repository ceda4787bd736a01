package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.detail;

import static com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.staff.SpecialNoticeStaffFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialNoticeDetailActivityTest {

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
    public void aReplyOpensWithItsQuestionsAndTheAnswersGiven() throws Exception {
        SpecialNoticeActivity activity = Robolectric.buildActivity(SpecialNoticeActivity.class,
                SpecialNoticeActivityTest.intent(SpecialNoticeActivity.class, "1", "2")).setup().get();
        ((ViewPager) activity.findViewById(R.id.special_notice_pager)).setCurrentItem(1);
        ExpandableListView staff = SpecialNoticeActivityTest.view(activity, SpecialNoticeStaffFragment.class, R.id.abnormal_listview);
        TestServer.waitFor(() -> staff.getExpandableListAdapter() != null);

        // An answer of 王强's reply (the second group).
        int flat = staff.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
        staff.performItemClick(null, flat, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        SpecialNoticeDetailActivity detail = Robolectric.buildActivity(SpecialNoticeDetailActivity.class, opened).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals("每日健康申报", text(page, R.id.special_notice_detail_specialAlarmTitle));
        assertEquals("王强(F1000003)", text(page, R.id.special_notice_detail_staffName));
        assertEquals("2024-05-20 07:45:00", text(page, R.id.special_notice_detail_date));
        assertEquals("已报告主管", text(page, R.id.special_notice_detail_note));
        ListView answers = detail.findViewById(R.id.special_notice_detail_questionnaireList);
        assertEquals(4, answers.getAdapter().getCount());
        View fever = answers.getAdapter().getView(0, null, answers);
        assertEquals("今日体温", text(fever, R.id.special_notice_question_listitem_name));
        assertEquals("37.3℃及以上", text(fever, R.id.special_notice_question_listitem_val));
        assertEquals("an answer to look at shows red", detail.getResources().getColor(R.color.temp_red),
                ((TextView) fever.findViewById(R.id.special_notice_question_listitem_val)).getCurrentTextColor());
        assertEquals("深圳市龙华区富瑞物流园", text(answers.getAdapter().getView(3, null, answers), R.id.special_notice_question_listitem_val));
    }
}
