package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine;

import static com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.fillin.SpecialNoticeFillActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpecialNoticeEmployeeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login("13800000004", TestServer.PASSWORD);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void anEmployeeSeesTheNoticeToAnswerAndTheirReplies() throws Exception {
        SpecialNoticeEmployeeActivity activity = Robolectric.buildActivity(SpecialNoticeEmployeeActivity.class,
                SpecialNoticeActivityTest.intent(SpecialNoticeEmployeeActivity.class, "0", "3")).setup().get();
        View page = activity.getWindow().getDecorView();
        ExpandableListView list = activity.findViewById(R.id.special_notice_mine_listview);
        TestServer.waitFor(() -> list.getExpandableListAdapter() != null);

        assertEquals("每日健康申报", text(page, R.id.special_notice_employee_title));
        assertEquals("请每日到岗前如实填写当天的健康情况", text(page, R.id.special_notice_mine_specialAlarmContent));
        assertEquals("the reply given for them on 5/19", "[F1000004]", SpecialNoticeActivityTest.staffIds(list).toString());
        View button = activity.findViewById(R.id.special_notice_mine_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("填写今日申报", text(page, R.id.special_notice_mine_button));

        button.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecialNoticeFillActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("17", opened.getStringExtra("newsGroupId"));
        assertEquals("2", opened.getStringExtra("btnId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void onceEveryRoundIsClosedNoButtonIsShownAndTheRepliesStillList() throws Exception {
        for (Object notice : StubServer.store().list("specialAlarms")) {
            for (Object round : (List<Object>) ((Map<String, Object>) notice).get("questionnaires")) {
                ((Map<String, Object>) round).put("open", false);
            }
        }
        SpecialNoticeEmployeeActivity activity = Robolectric.buildActivity(SpecialNoticeEmployeeActivity.class,
                SpecialNoticeActivityTest.intent(SpecialNoticeEmployeeActivity.class, "0", "3")).setup().get();
        ExpandableListView list = activity.findViewById(R.id.special_notice_mine_listview);
        TestServer.waitFor(() -> list.getExpandableListAdapter() != null);

        assertEquals("[F1000004]", SpecialNoticeActivityTest.staffIds(list).toString());
        assertEquals(View.GONE, activity.findViewById(R.id.special_notice_mine_button).getVisibility());
    }

    @Test
    public void aWebNoticeOpensItsPageWithTheTokenInsteadOfTheQuestionnaire() throws Exception {
        Intent intent = SpecialNoticeActivityTest.intent(SpecialNoticeEmployeeActivity.class, "0", "3")
                .putExtra("isWebFlag", "1").putExtra("webUrl", "https://app.example/form.html?token={token}");
        SpecialNoticeEmployeeActivity activity = Robolectric.buildActivity(SpecialNoticeEmployeeActivity.class, intent).setup().get();
        ExpandableListView list = activity.findViewById(R.id.special_notice_mine_listview);
        TestServer.waitFor(() -> list.getExpandableListAdapter() != null);

        activity.findViewById(R.id.special_notice_mine_button).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FMOnDutyDetailActivity.class.getName(), opened.getComponent().getClassName());
        String token = PreferencesUtil.getToken(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("每日健康申报", "https://app.example/form.html?token=" + token),
                opened.getStringArrayListExtra("urlInfo"));
    }
}
