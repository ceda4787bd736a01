package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery;

import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.column;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.loaded;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.rows;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery.access.PermissionAccessFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery.attendance.PermissionAttendanceFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.Json;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FacePermissionActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static long status(String opCameraCode) {
        for (Object auth : StubServer.store().list("faceAuths")) {
            if (opCameraCode.equals(((Map<?, ?>) auth).get("opCameraCode"))) {
                return Store.number(((Map<?, ?>) auth).get("status"), -1);
            }
        }
        return -1;
    }

    @Test
    public void theTabsListTheGrantedPermissionsAndACancelledOneLeavesTheList() throws Exception {
        FacePermissionActivity activity = Robolectric.buildActivity(FacePermissionActivity.class).setup().get();
        ListView attendance = SpecialNoticeActivityTest.view(activity, PermissionAttendanceFragment.class, R.id.alluse_list_listview);
        TestServer.waitFor(() -> attendance.getAdapter() != null);
        assertEquals(Arrays.asList("考勤机-东门", "考勤机-仓库"), column(attendance, R.id.face_application_attendance_listitem_cardClock));
        assertEquals("2024-05-02 09:00:00", text(rows(attendance).get(0), R.id.face_permission_attendance_listitem_checktime));

        // Cancelled from its row.
        rows(attendance).get(1).findViewById(R.id.face_permission_attendance_listitem_cancle).performClick();
        confirm();
        TestServer.waitFor(() -> rows(attendance).size() == 1);
        assertEquals(0, status("OC0005"));

        // Cancelled from its detail: the list is asked again.
        ((ViewPager) activity.findViewById(R.id.onoff_pager)).setCurrentItem(1);
        ListView access = SpecialNoticeActivityTest.view(activity, PermissionAccessFragment.class, R.id.alluse_list_listview);
        TestServer.waitFor(() -> access.getAdapter() != null);
        assertEquals(Arrays.asList("门禁-大门", "门禁-办公楼"), column(access, R.id.face_application_access_listitem_cardClock));
        shadowOf(access).performItemClick(0);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        FaceAccessControlActivity detail = Robolectric.buildActivity(FaceAccessControlActivity.class, open.intent).setup().get();
        loaded();
        assertEquals("门禁-大门", text(detail, R.id.face_access_cardClock));
        assertEquals("2025-05-03", text(detail, R.id.face_access_endtime_date));
        detail.findViewById(R.id.face_access_delete).performClick();
        confirm();
        TestServer.waitFor(detail::isFinishing);
        shadowOf(activity).receiveResult(open.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        TestServer.waitFor(() -> access.getAdapter().getCount() == 2);
        assertEquals(Collections.singletonList("门禁-办公楼"), column(access, R.id.face_application_access_listitem_cardClock));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void aPermissionCancelledJustBeforeAPullDownLeavesOnlyTheOtherRow() throws Exception {
        FacePermissionActivity activity = Robolectric.buildActivity(FacePermissionActivity.class).setup().get();
        PermissionAttendanceFragment tab =
                (PermissionAttendanceFragment) SpecialNoticeActivityTest.fragment(activity, PermissionAttendanceFragment.class);
        ListView attendance = tab.getView().findViewById(R.id.alluse_list_listview);
        TestServer.waitFor(() -> attendance.getAdapter() != null);

        // The second row cancelled, and the list pulled down before the cancel's answer is shown.
        rows(attendance).get(1).findViewById(R.id.face_permission_attendance_listitem_cancle).performClick();
        confirm();
        TestServer.idle();
        for (int i = 0; i < 200 && TestServer.served("/Face/cancelFaceAuth") == 0; i++) {
            Thread.sleep(25);
        }
        tab.onRefresh();
        TestServer.waitFor(() -> ShadowToast.showedToast("已取消人脸权限")
                && TestServer.served("/Face/getFaceAttendanceAuthList") == 2
                && column(attendance, R.id.face_application_attendance_listitem_cardClock).size() == 1);
        assertEquals(Collections.singletonList("考勤机-东门"), column(attendance, R.id.face_application_attendance_listitem_cardClock));
        assertEquals(0, status("OC0005"));
    }

    @Test
    public void aPermissionCancelledOnTheFirstPageLeavesNoLaterOneUnfetched() throws Exception {
        List<Object> auths = StubServer.store().list("faceAuths");
        for (int i = 0; i < 10; i++) {
            auths.add(Json.map("opCameraCode", "OC010" + i, "applicationCode", "FA0004", "cameraId", "C01",
                    "staffId", "F1000001", "status", 1, "finalUpdateTime", "2024-04-1" + i + " 09:00:00"));
            auths.add(Json.map("opCameraCode", "OC020" + i, "applicationCode", "FA0005", "cameraId", "C11",
                    "staffId", "F1000001", "status", 1, "finalUpdateTime", "2024-04-1" + i + " 09:00:00"));
        }
        FacePermissionActivity activity = Robolectric.buildActivity(FacePermissionActivity.class).setup().get();
        cancelFirstThenLoadMore(activity, PermissionAttendanceFragment.class,
                R.id.face_permission_attendance_listitem_cancle, R.id.face_permission_attendance_listitem_checktime);
        ((ViewPager) activity.findViewById(R.id.onoff_pager)).setCurrentItem(1);
        cancelFirstThenLoadMore(activity, PermissionAccessFragment.class,
                R.id.face_permission_access_listitem_cancle, R.id.face_permission_access_listitem_checktime);
    }

    /** A tab of twelve rows: the first cancelled, the footer then brings the two not yet shown. */
    private static void cancelFirstThenLoadMore(FacePermissionActivity activity, Class<? extends Fragment> tab,
                                                int cancel, int checktime) throws Exception {
        ListView list = SpecialNoticeActivityTest.view(activity, tab, R.id.alluse_list_listview);
        TestServer.waitFor(() -> rows(list).size() == 10);
        rows(list).get(0).findViewById(cancel).performClick();
        confirm();
        TestServer.waitFor(() -> rows(list).size() == 9);
        for (int shown = 10; shown <= 11; shown++) {
            int expected = shown;
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            TestServer.waitFor(() -> rows(list).size() == expected);
        }
        assertEquals(11, rows(list).size());
        assertEquals("2024-04-11 09:00:00", text(rows(list).get(9), checktime));
        assertEquals("2024-04-10 09:00:00", text(rows(list).get(10), checktime));
    }
}
