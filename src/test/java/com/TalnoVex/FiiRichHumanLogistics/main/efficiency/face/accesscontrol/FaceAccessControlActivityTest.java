package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol;

import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.chooseCameras;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.column;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.loaded;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.neverServed;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.pickDays;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.pickPhoto;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.pickTime;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.rows;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.access.ApplicationAccessFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FaceAccessControlActivityTest {

    private static final String CREATE = "/Face/createFaceAccessControlApplication";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The access application page as the face hub opens it (accessFlag 1: a new application). */
    private static FaceAccessControlActivity openNew() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceAccessControlActivity.class)
                .putExtra("accessFlag", 1);
        FaceAccessControlActivity activity = Robolectric.buildActivity(FaceAccessControlActivity.class, intent).setup().get();
        loaded();
        return activity;
    }

    /** The given day of the month shown now, as the calendar writes it. */
    private static String day(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    @Test
    public void anApplicationWithCamerasAndDatesIsCreatedListedAsWaitingAndShownInDetail() throws Exception {
        FaceAccessControlActivity activity = openNew();
        assertEquals("F1000001", text(activity, R.id.face_access_staffId));
        pickPhoto(activity, R.id.face_access_add);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.face_access_photo).getVisibility());
        chooseCameras(activity, R.id.face_access_cardClock, 0, 2);
        assertEquals("門禁-大門, 門禁-辦公樓", text(activity, R.id.face_access_cardClock));
        pickDays(activity, R.id.face_access_starttime_date, 10, 20);
        pickTime(activity, R.id.face_access_starttime_time, 8, 0);
        pickTime(activity, R.id.face_access_endtime_time, 18, 30);
        assertEquals(day(20), text(activity, R.id.face_access_endtime_date));

        activity.findViewById(R.id.face_access_submit).performClick();
        TestServer.waitFor(activity::isFinishing);
        assertEquals("申请已提交，请等待签核", ShadowToast.getTextOfLatestToast());
        @SuppressWarnings("unchecked")
        Map<String, Object> created = (Map<String, Object>) StubServer.store().list("faceApplications").get(7);
        assertEquals(Arrays.asList("C11", "C13"), created.get("cameraIdArr"));
        assertEquals(StubServer.store().findStaff("F1000001").get("facePicPath"), created.get("facePicPath"));

        // My applications, access tab: the new one first, waiting.
        FaceApplicationActivity list = Robolectric.buildActivity(FaceApplicationActivity.class).setup().get();
        ((ViewPager) list.findViewById(R.id.onoff_pager)).setCurrentItem(1);
        ListView rows = SpecialNoticeActivityTest.view(list, ApplicationAccessFragment.class, R.id.alluse_list_listview);
        TestServer.waitFor(() -> rows.getAdapter() != null);
        assertEquals(Arrays.asList("签核中", "已拒绝", "已签核"), column(rows, R.id.face_application_access_listitem_status));
        assertEquals(day(10) + " 08:00", column(rows, R.id.face_application_access_listitem_starttime).get(0));

        // Its detail.
        shadowOf(rows).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("accessFlag", 0));
        FaceAccessControlActivity detail = Robolectric.buildActivity(FaceAccessControlActivity.class, open).setup().get();
        TestServer.waitFor(() -> text(detail, R.id.face_access_starttime_time).length() > 0);
        assertEquals("门禁-大门, 门禁-办公楼", text(detail, R.id.face_access_cardClock));
        assertEquals(Arrays.asList(day(10), "08:00", day(20), "18:30"), Arrays.asList(
                text(detail, R.id.face_access_starttime_date), text(detail, R.id.face_access_starttime_time),
                text(detail, R.id.face_access_endtime_date), text(detail, R.id.face_access_endtime_time)));
        List<View> signs = rows(detail.findViewById(R.id.face_access_sign_listview));
        assertEquals("张伟（待签核）", text(signs.get(0), R.id.sign_manager_item_name));
        assertEquals(View.GONE, detail.findViewById(R.id.face_access_layout).getVisibility());
    }

    @Test
    public void missingCamerasDatesOrPhotoAreRefusedBeforeSendingAndAnEndBeforeTheStartByTheServer() throws Exception {
        FaceAccessControlActivity activity = openNew();
        View submit = activity.findViewById(R.id.face_access_submit);
        submit.performClick();
        assertEquals("请至少选择一个门禁点", ShadowToast.getTextOfLatestToast());
        chooseCameras(activity, R.id.face_access_cardClock, 1);
        submit.performClick();
        assertEquals("请选择开始和结束时间", ShadowToast.getTextOfLatestToast());
        pickDays(activity, R.id.face_access_starttime_date, 12, 12);
        pickTime(activity, R.id.face_access_starttime_time, 18, 0);
        submit.performClick();
        assertEquals("the end time is missing", "请选择开始和结束时间", ShadowToast.getTextOfLatestToast());
        pickTime(activity, R.id.face_access_endtime_time, 9, 0);
        submit.performClick();
        assertEquals("请上传人脸照片", ShadowToast.getTextOfLatestToast());
        assertTrue(neverServed(CREATE));

        pickPhoto(activity, R.id.face_access_add);
        submit.performClick();
        loaded();
        assertEquals("提交数据失败：结束时间须晚于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(7, StubServer.store().list("faceApplications").size());
    }
}
