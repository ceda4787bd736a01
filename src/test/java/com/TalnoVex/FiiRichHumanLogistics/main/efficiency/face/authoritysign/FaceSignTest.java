package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.decide;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.list;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.page;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.row;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.shows;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.tap;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance.FaceAttendanceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.SignFragment_FaceAccess;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signfinish.SignFragment_FaceAccess_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signwaiting.SignFragment_FaceAccess_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.SignFragment_FaceAttendance;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.signfinish.SignFragment_FaceAttendance_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.signwaiting.SignFragment_FaceAttendance_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.SignFragment_MyFace;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.detail.SignMyFaceDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.signfinish.SignFragment_MyFace_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.signwaiting.SignFragment_MyFace_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import stubserver.Json;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FaceSignTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        // The manager heads the business unit, so he signs his own face applications.
        StubServer.store().findStaff("F1000001").put("facePicPath", StubServer.baseUrl() + "/face.jpg");
        apply("/Face/createFaceAccessControlApplication", "C12");
        apply("/Face/createFaceAttendanceApplication", "C02");
        StubServer.store().list("faceApplications").add(Json.map("applicationCode", "FA0100", "applicationType", 0,
                "staffId", "F1000002", "applicantId", "F1000002", "signerId", "F1000001", "status", 0,
                "applicationTime", "2024-05-25 09:00:00", "oldFacePicPath", "", "facePicPath", StubServer.baseUrl() + "/new.jpg",
                "signatures", new ArrayList<>()));
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void accessAttendanceAndFacePhotoRequestsAreSignedAndTheSignedRowsOpenTheirApplications() throws Exception {
        // Access control: agreed from its row; the camera is granted.
        FMSignatureActivity access = SignScreens.open(3, 7);
        SignFragment_FaceAccess_Waiting accessWaiting = page(access, SignFragment_FaceAccess.class, SignFragment_FaceAccess_Waiting.class);
        shows(accessWaiting, "FA0007");
        decide(row(list(access, SignFragment_FaceAccess.class, SignFragment_FaceAccess_Waiting.class), 0)
                .findViewById(R.id.sign_face_item_waiting_agree), "");
        shows(accessWaiting);
        assertEquals("申请编号：FA0007已同意；", ShadowToast.getTextOfLatestToast());
        assertEquals("FA0007", ((Map<?, ?>) last("faceAuths")).get("applicationCode"));
        SignScreens.showSigned(access, SignFragment_FaceAccess.class);
        SignFragment_FaceAccess_Finish accessSigned = page(access, SignFragment_FaceAccess.class, SignFragment_FaceAccess_Finish.class);
        shows(accessSigned, "FA0007", "FA0006", "FA0005");
        ListView accessDone = list(access, SignFragment_FaceAccess.class, SignFragment_FaceAccess_Finish.class);
        assertEquals("同意", text(row(accessDone, 0), R.id.sign_face_item_finish_status));
        Intent accessPage = tap(accessSigned, accessDone, 0, FaceAccessControlActivity.class);
        assertEquals("FA0007 2", accessPage.getStringExtra("applicationCode") + " " + accessPage.getIntExtra("accessFlag", 0));

        // Attendance: refused on its application page.
        FMSignatureActivity attendance = SignScreens.open(2, 5);
        SignFragment_FaceAttendance_Waiting attendanceWaiting =
                page(attendance, SignFragment_FaceAttendance.class, SignFragment_FaceAttendance_Waiting.class);
        shows(attendanceWaiting, "FA0008");
        Intent open = tap(attendanceWaiting, list(attendance, SignFragment_FaceAttendance.class, SignFragment_FaceAttendance_Waiting.class),
                0, FaceAttendanceActivity.class);
        assertEquals(4, open.getIntExtra("attendanceFlag", 0));
        FaceAttendanceActivity signing = Robolectric.buildActivity(FaceAttendanceActivity.class, open).setup().get();
        decide(signing.findViewById(R.id.face_attendance_refuse), "考勤机已满");
        waitFor(signing::isFinishing);
        shadowOf(attendance).receiveResult(open, shadowOf(signing).getResultCode(), null);
        shows(attendanceWaiting);
        SignScreens.showSigned(attendance, SignFragment_FaceAttendance.class);
        SignFragment_FaceAttendance_Finish attendanceSigned =
                page(attendance, SignFragment_FaceAttendance.class, SignFragment_FaceAttendance_Finish.class);
        shows(attendanceSigned, "FA0008", "FA0004");
        ListView attendanceDone = list(attendance, SignFragment_FaceAttendance.class, SignFragment_FaceAttendance_Finish.class);
        assertEquals("拒绝", text(row(attendanceDone, 0), R.id.sign_face_item_finish_status));
        assertEquals(2, tap(attendanceSigned, attendanceDone, 0, FaceAttendanceActivity.class).getIntExtra("attendanceFlag", 0));

        // A face photo: agreed on its detail page, which then shows who signed.
        FMSignatureActivity photo = SignScreens.open(4, 9);
        SignFragment_MyFace_Waiting photoWaiting = page(photo, SignFragment_MyFace.class, SignFragment_MyFace_Waiting.class);
        shows(photoWaiting, "FA0100");
        Intent detail = tap(photoWaiting, list(photo, SignFragment_MyFace.class, SignFragment_MyFace_Waiting.class),
                0, SignMyFaceDetailActivity.class);
        SignMyFaceDetailActivity face = Robolectric.buildActivity(SignMyFaceDetailActivity.class, detail).setup().get();
        waitFor(() -> text(face.getWindow().getDecorView(), R.id.face_myface_detail_name).equals("李娜"));
        decide(face.findViewById(R.id.face_myface_detail_agree), "照片清晰");
        waitFor(face::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        shadowOf(photo).receiveResult(detail, Activity.RESULT_OK, null);
        shows(photoWaiting);
        SignScreens.showSigned(photo, SignFragment_MyFace.class);
        SignFragment_MyFace_Finish photoSigned = page(photo, SignFragment_MyFace.class, SignFragment_MyFace_Finish.class);
        shows(photoSigned, "FA0100");
        ListView photoDone = list(photo, SignFragment_MyFace.class, SignFragment_MyFace_Finish.class);
        assertEquals("同意", text(row(photoDone, 0), R.id.sign_myface_item_finish_status));
        Intent signed = tap(photoSigned, photoDone, 0, SignMyFaceDetailActivity.class);
        SignMyFaceDetailActivity history = Robolectric.buildActivity(SignMyFaceDetailActivity.class, signed).setup().get();
        ListView signatures = history.findViewById(R.id.face_myface_detail_sign_listview);
        waitFor(() -> signatures.getAdapter() != null);
        assertEquals("张伟 同意 照片清晰", text(row(signatures, 0), R.id.sign_manager_item_name) + " "
                + text(row(signatures, 0), R.id.sign_manager_item_signstatus) + " " + text(row(signatures, 0), R.id.sign_manager_item_comment));
    }

    private static void apply(String path, String camera) throws Exception {
        TestServer.post(path, new TokenJSONObject(RuntimeEnvironment.getApplication()).getTokenVersionObject()
                .put("staffId", "F1000001").put("cameraIdArr", new JSONArray().put(camera))
                .put("applicationStime", "2024-06-01 08:00").put("applicationEtime", "2024-12-31 18:00"));
    }

    private static Object last(String list) {
        return StubServer.store().list(list).get(StubServer.store().list(list).size() - 1);
    }
}
