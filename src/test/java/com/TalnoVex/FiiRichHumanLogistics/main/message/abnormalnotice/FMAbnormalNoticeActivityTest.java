package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalNoticeItem;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.detail.AbnormalNoticeDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Json;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMAbnormalNoticeActivityTest {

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
    public void noticesThatFailAfterTheUserHasLeftOnlySaySo() throws Exception {
        // A server that takes the requests and never answers, and goes away once the user has left.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("fiirich.server", "http://127.0.0.1:" + silent.getLocalPort());
            ActivityController<FMAbnormalNoticeActivity> screen = Robolectric.buildActivity(FMAbnormalNoticeActivity.class).setup();
            screen.pause().stop().destroy();
        }
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取数据失败：请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingTheNoticeBeforeItHasArrivedDoesNothing() throws Exception {
        // A server that takes the detail request and has not answered yet.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("fiirich.server", "http://127.0.0.1:" + silent.getLocalPort());
            Intent intent = new Intent().putExtra("abnormalNewsCode", "AN2024051902").putExtra("abnormalNewsStatus", "0");
            AbnormalNoticeDetailActivity detail = Robolectric.buildActivity(AbnormalNoticeDetailActivity.class,
                    intent.setClass(RuntimeEnvironment.getApplication(), AbnormalNoticeDetailActivity.class)).setup().get();
            detail.findViewById(R.id.abnormal_notice_detail_reason).performClick();
            detail.findViewById(R.id.abnormal_notice_detail_update).performClick();
            assertFalse(detail.isFinishing());
        }
    }

    @Test
    public void leaveWorkNoticesComePageByPageAndAHandledNoticeShowsHandled() throws Exception {
        addLeaveWorkNotices(8);
        FMAbnormalNoticeActivity activity = Robolectric.buildActivity(FMAbnormalNoticeActivity.class).setup().get();
        ListView list = list(activity, 0, 0);
        TestServer.waitFor(() -> notices(list).size() == 10);
        assertEquals(10, notices(list).size());

        clickFooter(list);
        TestServer.waitFor(() -> notices(list).size() == 11);
        assertEquals(11, notices(list).size());

        int row = position(list, "AN2024052001");
        list.performItemClick(null, row, row);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AbnormalNoticeDetailActivity.class.getName(), opened.getComponent().getClassName());
        AbnormalNoticeDetailActivity detail = Robolectric.buildActivity(AbnormalNoticeDetailActivity.class, opened).setup().get();
        TextView staff = detail.findViewById(R.id.abnormal_notice_detail_staffname);
        TestServer.waitFor(() -> staff.getText().length() > 0);
        assertEquals("王强(F1000003)", staff.getText().toString());

        detail.findViewById(R.id.abnormal_notice_detail_status).performClick();
        pick(1);
        ((EditText) detail.findViewById(R.id.abnormal_notice_detail_managercontent)).setText("已提醒注意");
        detail.findViewById(R.id.abnormal_notice_detail_update).performClick();
        TestServer.waitFor(detail::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        TestServer.idle();
        assertEquals("2", notice(list, "AN2024052001").status);
        assertEquals("已处理", statusText(list, "AN2024052001"));
        Map<String, Object> saved = stored("AN2024052001");
        assertEquals("2", saved.get("status"));
        assertEquals("已提醒注意", ((Map<?, ?>) saved.get("managerHandle")).get("abnormalHandleReason"));
    }

    @Test
    public void aReasonNeedsItsTypeAndAtMost180CharactersAndTheServersRefusalIsShown() throws Exception {
        // The logged-in member's own notice: they give the reason (flag 0).
        Intent intent = new Intent().putExtra("abnormalNewsCode", "AN2024051902").putExtra("abnormalNewsStatus", "0");
        AbnormalNoticeDetailActivity detail = Robolectric.buildActivity(AbnormalNoticeDetailActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), AbnormalNoticeDetailActivity.class)).setup().get();
        TextView staff = detail.findViewById(R.id.abnormal_notice_detail_staffname);
        TestServer.waitFor(() -> staff.getText().length() > 0);
        View update = detail.findViewById(R.id.abnormal_notice_detail_update);
        EditText reason = detail.findViewById(R.id.abnormal_notice_detail_editcontent);

        update.performClick();
        assertEquals("请选择异常原因", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.abnormal_notice_detail_reason).performClick();
        pick(0);
        reason.setText(new String(new char[181]).replace('\0', '字'));
        update.performClick();
        assertEquals("异常说明不能超过180字", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Message/updateAbnormalNewsDetail"));

        // Meanwhile the reason was given elsewhere: the stand-in refuses a second one.
        stored("AN2024051902").put("staffReply", Json.map("reasonTypeId", "1", "abnormalReason", "x"));
        reason.setText("开会");
        update.performClick();
        TestServer.waitFor(() -> "获取数据失败：该异常通知已提交，不能再修改".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取数据失败：该异常通知已提交，不能再修改", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void goingBackToATabReloadsItWithTheServersCurrentState() throws Exception {
        FMAbnormalNoticeActivity activity = Robolectric.buildActivity(FMAbnormalNoticeActivity.class).setup().get();
        ListView list = list(activity, 0, 0);
        TestServer.waitFor(() -> notices(list).size() == 3);
        assertEquals("待说明", statusText(list, "AN2024052001"));

        stored("AN2024052001").put("status", "3");
        ViewPager pager = activity.findViewById(R.id.abnormal_pager);
        pager.setCurrentItem(1);
        TestServer.idle();
        pager.setCurrentItem(0);
        TestServer.waitFor(() -> "已关闭".equals(statusText(list(activity, 0, 0), "AN2024052001")));

        ListView shown = list(activity, 0, 0);
        assertEquals("已关闭", statusText(shown, "AN2024052001"));
        assertEquals(3, notices(shown).size());
        assertEquals("each day keeps its date row", 5, shown.getAdapter().getCount() - 1);
    }

    @Test
    public void aNoticesPlaceOpensTheLocationPageOnlyWhenItHasOne() throws Exception {
        FMAbnormalNoticeActivity activity = Robolectric.buildActivity(FMAbnormalNoticeActivity.class).setup().get();
        ListView list = list(activity, 0, 0);
        TestServer.waitFor(() -> notices(list).size() == 3);

        clickContent(list, "AN2024051901");
        assertNull("no place, no page", shadowOf(activity).getNextStartedActivity());

        clickContent(list, "AN2024052001");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        String url = opened.getStringExtra("locationUrl");
        assertEquals("https://map.example/Staff_management_app/index.php/Home/Location/map.html?staffName="
                + Uri.encode("王强") + "&locationCodeId=L0101&floorCodeId=F1&mapId=M1&x=120&y=86", url);
        FDLocationActivity page = Robolectric.buildActivity(FDLocationActivity.class, opened).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.location_webview)).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ helpers

    /** The list of the given tab and sub-tab (0 staff, 1 mine). */
    private static ListView list(FMAbnormalNoticeActivity activity, int tab, int subTab) {
        Fragment outer = activity.getSupportFragmentManager().getFragments().get(tab);
        Fragment inner = outer.getChildFragmentManager().getFragments().get(subTab);
        return inner.getView().findViewById(R.id.alluse_list_listview);
    }

    private static List<AbnormalNoticeItem> notices(ListView list) {
        List<AbnormalNoticeItem> notices = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AbnormalNoticeItem && ((AbnormalNoticeItem) item).sDate.isEmpty()) {
                notices.add((AbnormalNoticeItem) item);
            }
        }
        return notices;
    }

    private static int position(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AbnormalNoticeItem && code.equals(((AbnormalNoticeItem) item).abnormalNewsCode)) {
                return i;
            }
        }
        throw new AssertionError(code + " not listed");
    }

    private static AbnormalNoticeItem notice(ListView list, String code) {
        return (AbnormalNoticeItem) list.getAdapter().getItem(position(list, code));
    }

    private static View row(ListView list, String code) {
        return list.getAdapter().getView(position(list, code), null, list);
    }

    private static String statusText(ListView list, String code) {
        return ((TextView) row(list, code).findViewById(R.id.abnormal_notice_listitem_status)).getText().toString();
    }

    private static void clickContent(ListView list, String code) {
        row(list, code).findViewById(R.id.abnormal_notice_listitem_reason1).performClick();
    }

    private static void clickFooter(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /** Picks the item of the choice dialog just opened. */
    private static void pick(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, which, which);
        TestServer.idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> stored(String code) {
        for (Object news : StubServer.store().list("abnormalNews")) {
            if (code.equals(((Map<String, Object>) news).get("abnormalNewsCode"))) {
                return (Map<String, Object>) news;
            }
        }
        throw new AssertionError(code + " not stored");
    }

    /** Adds leave-work notices for the logged-in manager, a day before the seed's. */
    private static void addLeaveWorkNotices(int n) {
        List<Object> all = StubServer.store().list("abnormalNews");
        for (int i = 0; i < n; i++) {
            Map<String, Object> copy = Json.copy(stored("AN2024052001"));
            copy.put("abnormalNewsCode", "AN20240518" + i);
            copy.put("fDate", "2024-05-18 09:00:00");
            all.add(copy);
        }
    }
}
