package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance.FaceAttendanceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.SignFragment_FaceAccess;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signwaiting.SignFragment_FaceAccess_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.myface.FMFaceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery.FacePermissionActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FEHumanFaceActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void eachEntryOpensItsPage() throws Exception {
        TestServer.login();
        FEHumanFaceActivity hub = Robolectric.buildActivity(FEHumanFaceActivity.class).setup().get();
        assertEquals(FMFaceActivity.class.getName(), opened(hub, R.id.face_myface).getComponent().getClassName());
        Intent attendance = opened(hub, R.id.face_attendance);
        assertEquals(FaceAttendanceActivity.class.getName(), attendance.getComponent().getClassName());
        assertEquals(1, attendance.getIntExtra("attendanceFlag", 0));
        Intent access = opened(hub, R.id.face_access);
        assertEquals(FaceAccessControlActivity.class.getName(), access.getComponent().getClassName());
        assertEquals(1, access.getIntExtra("accessFlag", 0));
        assertEquals(FaceApplicationActivity.class.getName(), opened(hub, R.id.face_application).getComponent().getClassName());
        assertEquals(FacePermissionActivity.class.getName(), opened(hub, R.id.face_permission).getComponent().getClassName());
        // The manager's face flags are both "2": the approvals open on attendance.
        Intent approvals = opened(hub, R.id.face_sign);
        assertEquals(FMSignatureActivity.class.getName(), approvals.getComponent().getClassName());
        assertEquals("2 5", approvals.getIntExtra("id", 0) + " " + approvals.getIntExtra("pageId", 0));
    }

    @Test
    public void theApprovalsEntryFollowsTheFaceFlags() throws Exception {
        // The employee's access-control flag alone is "2": his approvals open on access control.
        TestServer.login("13800000004", TestServer.PASSWORD);
        FEHumanFaceActivity hub = Robolectric.buildActivity(FEHumanFaceActivity.class).setup().get();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.face_sign_layout).getVisibility());
        Intent approvals = opened(hub, R.id.face_sign);
        assertEquals("3 7", approvals.getIntExtra("id", 0) + " " + approvals.getIntExtra("pageId", 0));
        FMSignatureActivity screen = Robolectric.buildActivity(FMSignatureActivity.class, approvals).setup().get();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.sign_pager)).getCurrentItem());
        SignScreens.shows(SignScreens.page(screen, SignFragment_FaceAccess.class, SignFragment_FaceAccess_Waiting.class));

        // With both flags "1" there is no approvals entry.
        StubServer.store().findStaff("F1000004").put("faceAccessControlStatus", "1");
        TestServer.login("13800000004", TestServer.PASSWORD);
        hub = Robolectric.buildActivity(FEHumanFaceActivity.class).setup().get();
        assertEquals(View.GONE, hub.findViewById(R.id.face_sign_layout).getVisibility());
    }

    private static Intent opened(FEHumanFaceActivity hub, int entry) {
        hub.findViewById(entry).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }
}
