package com.TalnoVex.FiiRichHumanLogistics.main.message;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.FMAbnormalNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.FMAbnormalStatisticsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.care.FMCareActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.footprintreport.FMFootReportActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.FMOnDutyActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine.SpecialNoticeEmployeeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainFragment_MessageTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** Each group as shown: "title | latest message". */
    @SuppressWarnings("unchecked")
    private static List<String> groups(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<String, String> row = (Map<String, String>) list.getAdapter().getItem(i);
            rows.add(row.get("title") + " | " + row.get("content"));
        }
        return rows;
    }

    private static Intent tap(MainActivity main, ListView list, int position) {
        list.performItemClick(null, position, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theGroupsShowTheirUnreadCountsAndOpenTheirPages() throws Exception {
        TestServer.login();
        MainActivity main = MainActivityTest.open(2);
        ListView list = main.findViewById(R.id.message_list);

        assertEquals(Arrays.asList(
                "值班信息 | 3条未读：富瑞物流事业部 5月20日白班出勤",
                "异常统计 | 3条未读：王强 脱岗2次",
                "员工关怀 | 3条未读：刘洋 生日关怀",
                "签核 | 1条未读：李娜 外勤申请：港口验货",
                "异常通知 | 6条未读：陈静 下班后在勤超过2小时",
                "足迹报表 | 2条未读：5月第3周足迹报告",
                "每日健康申报 | 1条未读：5月20日健康申报"), groups(list));
        Class<?>[] pages = {FMOnDutyActivity.class, FMAbnormalStatisticsActivity.class, FMCareActivity.class,
                FMSignatureActivity.class, FMAbnormalNoticeActivity.class, FMFootReportActivity.class,
                SpecialNoticeActivity.class};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i].getName(), tap(main, list, i).getComponent().getClassName());
        }
        assertEquals("值班信息", tap(main, list, 0).getStringExtra("title"));
        Intent notice = tap(main, list, 6);
        assertEquals("17", notice.getStringExtra("newsGroupId"));
        assertEquals("1", notice.getStringExtra("manageFlag"));
    }

    @Test
    public void newsReadOnItsPageAreNoLongerCountedWhenTheTabComesBack() throws Exception {
        TestServer.login();
        MainActivity main = MainActivityTest.open(2);
        ListView list = main.findViewById(R.id.message_list);

        Robolectric.buildActivity(FMOnDutyActivity.class, tap(main, list, 0)).setup();
        waitFor(() -> StubServer.lastServed("/Message/getNewsList") != null);
        ViewPager tabs = main.findViewById(R.id.main_pager);
        tabs.setCurrentItem(0);
        StubServer.Served before = StubServer.lastServed("/Message/getNewsGroupList");
        tabs.setCurrentItem(1);
        waitFor(() -> StubServer.lastServed("/Message/getNewsGroupList") != before);
        waitFor(() -> !groups(list).get(0).contains("未读"));

        assertEquals("值班信息 | 富瑞物流事业部 5月20日白班出勤", groups(list).get(0));
    }

    @Test
    public void anEmployeeSeesTheirOwnGroupsAndAnswersTheNoticeOnTheEmployeePage() throws Exception {
        TestServer.login("13800000004", TestServer.PASSWORD);
        MainActivity main = MainActivityTest.open(2);
        ListView list = main.findViewById(R.id.message_list);

        assertEquals(Arrays.asList("签核 | ", "异常通知 | 1条未读：刘洋 进入危险品仓库禁区", "每日健康申报 | 1条未读：5月20日健康申报"),
                groups(list));
        Intent notice = tap(main, list, 2);
        assertEquals(SpecialNoticeEmployeeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("0", notice.getStringExtra("manageFlag"));
    }
}
