package com.TalnoVex.FiiRichHumanLogistics.plug_in.notification;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.FEAttendancePagerActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.FieldCard_Content_Activity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.myface.FMFaceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.visitorlist.VisitorListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.FMAbnormalNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.FMAbnormalStatisticsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.care.FMCareActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.footprintreport.FMFootReportActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.FMOnDutyActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.detail.SignFieldcard_Detail_Activity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine.SpecialNoticeEmployeeActivity;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** Push messages handed to the push stand-in after the main screen has registered DemoIntentService. */
@RunWith(RobolectricTestRunner.class)
public class DemoIntentServiceTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void messagesOpenTheirPageAboveTheMessageTab() throws Exception {
        assertEquals("出勤率", push("{notificationPageId:2,newsGroupId:1}", 1, 2, FMOnDutyActivity.class)[1]
                .getStringExtra("title"));
        // Off post (newsId 0) opens the statistics' second tab, no badge (1) its first.
        assertEquals(1, push("{notificationPageId:2,newsGroupId:2,newsId:0}", 0, 2, FMAbnormalStatisticsActivity.class)[1]
                .getIntExtra("newsId", -1));
        assertEquals(0, push("{notificationPageId:2,newsGroupId:2,newsId:1}", 1, 2, FMAbnormalStatisticsActivity.class)[1]
                .getIntExtra("newsId", -1));
        push("{notificationPageId:2,newsGroupId:3}", 3, 2, FMCareActivity.class);
        push("{notificationPageId:2,newsGroupId:7}", 7, 2, FMFootReportActivity.class);
        for (int newsId = 0; newsId <= 2; newsId++) {
            Intent notice = push("{notificationPageId:2,newsGroupId:6,memberFlag:1,newsId:" + newsId + "}", newsId, 2,
                    FMAbnormalNoticeActivity.class)[1];
            assertEquals(newsId, notice.getIntExtra("newsId", -1));
            assertEquals(1, notice.getIntExtra("memberFlag", -1));
        }
        // Waiting for signature: group, then the signature page's tab (id) and pageId.
        int[][] signatures = {{4, 1, 3}, {8, 0, 1}, {9, 0, 2}, {10, 2, 5}, {11, 2, 6}, {12, 3, 7}, {13, 3, 8},
                {17, 4, 9}, {18, 4, 10}};
        for (int[] s : signatures) {
            Intent page = push("{notificationPageId:2,newsGroupId:" + s[0] + "}", s[0], 2, FMSignatureActivity.class)[1];
            assertEquals(s[1], page.getIntExtra("id", -1));
            assertEquals(s[2], page.getIntExtra("pageId", -1));
        }
        Intent[] fieldCard = push("{notificationPageId:2,newsGroupId:5,extraCode:'WF1'}", 5, 2,
                FMSignatureActivity.class, SignFieldcard_Detail_Activity.class);
        assertEquals(4, fieldCard[1].getIntExtra("pageId", -1));
        assertEquals("WF1", fieldCard[2].getStringExtra("applicationCode"));
        assertEquals(1, fieldCard[2].getIntExtra("signatureType", 0));
    }

    @Test
    public void specialNoticesOpenTheManagersOrTheEmployeesPage() throws Exception {
        Intent manager = push("{notificationPageId:2,newsGroupId:19,manageFlag:1,isWebFlag:0,webUrl:'',newsId:7}", 17, 2,
                SpecialNoticeActivity.class)[1];
        assertEquals("17", manager.getStringExtra("newsGroupId"));
        assertEquals("7", manager.getStringExtra("newsId"));
        assertEquals("1", manager.getStringExtra("manageFlag"));

        Intent employee = push("{notificationPageId:2,newsGroupId:33,manageFlag:0,isWebFlag:1,webUrl:'http://n',newsId:7}",
                31, 2, SpecialNoticeEmployeeActivity.class)[1];
        assertEquals("31", employee.getStringExtra("newsGroupId"));
        assertEquals("3", employee.getStringExtra("newsId"));
        assertEquals("1", employee.getStringExtra("isWebFlag"));
        assertEquals("http://n", employee.getStringExtra("webUrl"));
    }

    @Test
    public void efficiencyMessagesOpenTheirPageAboveTheEfficiencyTab() throws Exception {
        Intent[] fieldCard = push("{notificationPageId:1,performanceGroupId:1,performanceId:'WF2'}", 1, 1,
                FEAttendancePagerActivity.class, FieldCard_Content_Activity.class);
        assertEquals(2, fieldCard[1].getIntExtra("id", 0));
        assertEquals(app.getString(R.string.list_outwork), fieldCard[1].getStringExtra("title"));
        assertEquals("WF2", fieldCard[2].getStringExtra("applicationCode"));
        push("{notificationPageId:1,performanceGroupId:2}", 2, 1, WorkDynamicsActivity.class);
        push("{notificationPageId:1,performanceGroupId:3}", 3, 1, VisitorListActivity.class);
        assertEquals(0, push("{notificationPageId:1,performanceGroupId:4}", 4, 1, FaceApplicationActivity.class)[1]
                .getIntExtra("notificationPage", -1));
        assertEquals(1, push("{notificationPageId:1,performanceGroupId:5}", 5, 1, FaceApplicationActivity.class)[1]
                .getIntExtra("notificationPage", -1));
        push("{notificationPageId:1,performanceGroupId:6}", 6, 1, FMFaceActivity.class);
        // -1: the efficiency tab itself.
        push("{notificationPageId:1,performanceGroupId:-1}", -1, 1);
    }

    @Test
    public void notificationsStillInTheTrayKeepTheirOwnPage() throws Exception {
        dispatch("{notificationPageId:2,newsGroupId:4}");
        dispatch("{notificationPageId:2,newsGroupId:8}");
        dispatch("{notificationPageId:1,performanceGroupId:4}");
        assertEquals(3, shadowOf(notifications).size());
        Notification first = shadowOf(notifications).getNotification("2", 4);
        assertEquals(3, shadowOf(first.contentIntent).getSavedIntents()[1].getIntExtra("pageId", -1));
    }

    @Test
    public void aMessageOfNoKnownKindOrWithoutItsFieldsPostsNothing() throws Exception {
        for (String extraInfo : new String[]{"{notificationPageId:3}", "{notificationPageId:2,newsGroupId:14}",
                "{notificationPageId:2,newsGroupId:5}", "{notificationPageId:1}"}) {
            dispatch(extraInfo);
            assertEquals(extraInfo, 0, shadowOf(notifications).size());
        }
    }

    @Test
    public void thePushClientIdIsSentToTheServer() throws Exception {
        DemoIntentService service = Robolectric.buildService(DemoIntentService.class).create().get();
        service.onReceiveClientId(app, "cid-4711");
        waitFor(() -> StubServer.store().object("notificationTokens").containsKey("F1000001"));
        assertEquals("cid-4711", StubServer.store().object("notificationTokens").get("F1000001"));
    }

    private void dispatch(String extraInfo) {
        GTTransmitMessage message = new GTTransmitMessage();
        message.setPayload(("{aps:{title:'通知',content:\"" + extraInfo + "\"},extraInfo:" + extraInfo + "}")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(PushManager.getInstance().dispatchTransmitMessage(app, message));
    }

    /**
     * Pushes a message and returns what its notification, posted under the given id, opens: the main
     * screen on the given tab, then the given pages.
     */
    private Intent[] push(String extraInfo, int notificationId, int tab, Class<?>... pages) {
        notifications.cancelAll();
        dispatch(extraInfo);
        Notification notification = shadowOf(notifications).getNotification(String.valueOf(tab), notificationId);
        assertNotNull(extraInfo, notification);
        assertEquals(extraInfo, notification.extras.getString(Notification.EXTRA_TEXT));
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertTrue(shadowOf(notification.contentIntent).isActivity());
        assertEquals(extraInfo, pages.length + 1, intents.length);
        assertEquals(MainActivity.class.getName(), intents[0].getComponent().getClassName());
        assertEquals(tab, intents[0].getIntExtra("id", 0));
        for (int i = 0; i < pages.length; i++) {
            assertEquals(extraInfo, pages[i].getName(), intents[i + 1].getComponent().getClassName());
        }
        return intents;
    }
}
