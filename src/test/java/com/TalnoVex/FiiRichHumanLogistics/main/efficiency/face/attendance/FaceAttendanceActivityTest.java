package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance;

import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.chooseCameras;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.column;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.loaded;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.neverServed;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.pickPhoto;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.attendance.ApplicationAttendanceFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceAttendanceActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The attendance application page as the face hub opens it (attendanceFlag 1). */
    private static FaceAttendanceActivity openNew() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceAttendanceActivity.class)
                .putExtra("attendanceFlag", 1);
        FaceAttendanceActivity activity = Robolectric.buildActivity(FaceAttendanceActivity.class, intent).setup().get();
        loaded();
        return activity;
    }

    @Test
    public void anApplicationWithClocksIsCreatedListedAsWaitingAndShownInDetail() throws Exception {
        FaceAttendanceActivity activity = openNew();
        pickPhoto(activity, R.id.face_attendance_add);
        chooseCameras(activity, R.id.face_attendance_cardClock, 1);
        assertEquals("考勤機-倉庫", text(activity, R.id.face_attendance_cardClock));
        activity.findViewById(R.id.face_attendance_submit).performClick();
        TestServer.waitFor(activity::isFinishing);
        assertEquals("申请已提交，请等待签核", ShadowToast.getTextOfLatestToast());

        // My applications opens on the attendance tab.
        FaceApplicationActivity list = Robolectric.buildActivity(FaceApplicationActivity.class).setup().get();
        ListView rows = SpecialNoticeActivityTest.view(list, ApplicationAttendanceFragment.class, R.id.alluse_list_listview);
        TestServer.waitFor(() -> rows.getAdapter() != null);
        assertEquals(Arrays.asList("签核中", "已签核"), column(rows, R.id.face_application_attendance_listitem_status));
        assertEquals(Arrays.asList("考勤机-仓库", "考勤机-东门, 考勤机-仓库"),
                column(rows, R.id.face_application_attendance_listitem_cardClock));

        shadowOf(rows).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        FaceAttendanceActivity detail = Robolectric.buildActivity(FaceAttendanceActivity.class, open).setup().get();
        TestServer.waitFor(() -> text(detail, R.id.face_attendance_cardClock).length() > 0);
        assertEquals("考勤机-仓库", text(detail, R.id.face_attendance_cardClock));
        assertEquals("富瑞物流事业部", text(detail, R.id.face_attendance_BU));
    }

    @Test
    public void missingClocksOrPhotoAreRefusedBeforeSending() throws Exception {
        FaceAttendanceActivity activity = openNew();
        activity.findViewById(R.id.face_attendance_submit).performClick();
        assertEquals("请至少选择一个考勤点", ShadowToast.getTextOfLatestToast());
        chooseCameras(activity, R.id.face_attendance_cardClock, 0);
        activity.findViewById(R.id.face_attendance_submit).performClick();
        assertEquals("请上传人脸照片", ShadowToast.getTextOfLatestToast());
        assertTrue(neverServed("/Face/createFaceAttendanceApplication"));
    }
}
