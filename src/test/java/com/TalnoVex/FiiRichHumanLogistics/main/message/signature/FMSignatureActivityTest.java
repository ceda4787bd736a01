package com.TalnoVex.FiiRichHumanLogistics.main.message.signature;

import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.shows;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.SignFragment_FaceAccess;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signfinish.SignFragment_FaceAccess_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signwaiting.SignFragment_FaceAccess_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.SignFragment_FaceAttendance;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.signfinish.SignFragment_FaceAttendance_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.signwaiting.SignFragment_FaceAttendance_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.SignFragment_MyFace;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.signfinish.SignFragment_MyFace_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.signwaiting.SignFragment_MyFace_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.SignFragment_Visitor;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signfinish.SignFragment_Visitor_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signwaiting.SignFragment_Visitor_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.SignFragment_Fieldcard;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish.SignFragment_Fieldcard_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting.SignFragment_Fieldcard_Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.Json;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMSignatureActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void eachCallersIdAndPageIdOpenThatTabsWaitingOrSignedList() throws Exception {
        // A face photo of 李娜's waiting for the manager, who signs her applications.
        StubServer.store().list("faceApplications").add(Json.map("applicationCode", "FA0100", "applicationType", 0,
                "staffId", "F1000002", "applicationTime", "2024-05-25 09:00:00", "signerId", "F1000001", "status", 0,
                "facePicPath", "", "signatures", new ArrayList<>()));
        TestServer.login();

        // id: the tab (0 visitor … 4 face); pageId: its waiting or signed list, as the visitor hub,
        // the attendance page, the face hub and the pushes pass them.
        Object[][] callers = {
                {0, 1, SignFragment_Visitor.class, SignFragment_Visitor_Waiting.class, new String[]{"VA2024051902"}},
                {0, 2, SignFragment_Visitor.class, SignFragment_Visitor_Finish.class, new String[]{"VA2024051801", "VA2024051701"}},
                {1, 3, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Waiting.class, new String[]{"WF100006"}},
                {1, 4, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Finish.class, new String[]{}},
                {2, 5, SignFragment_FaceAttendance.class, SignFragment_FaceAttendance_Waiting.class, new String[]{}},
                {2, 6, SignFragment_FaceAttendance.class, SignFragment_FaceAttendance_Finish.class, new String[]{"FA0004"}},
                {3, 7, SignFragment_FaceAccess.class, SignFragment_FaceAccess_Waiting.class, new String[]{}},
                {3, 8, SignFragment_FaceAccess.class, SignFragment_FaceAccess_Finish.class, new String[]{"FA0006", "FA0005"}},
                {4, 9, SignFragment_MyFace.class, SignFragment_MyFace_Waiting.class, new String[]{"FA0100"}},
                {4, 10, SignFragment_MyFace.class, SignFragment_MyFace_Finish.class, new String[]{}},
        };
        for (Object[] caller : callers) {
            FMSignatureActivity screen = SignScreens.open((Integer) caller[0], (Integer) caller[1]);
            assertEquals("tab of id " + caller[0], (int) (Integer) caller[0],
                    ((ViewPager) screen.findViewById(R.id.sign_pager)).getCurrentItem());
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> tab = (Class<? extends Fragment>) caller[2];
            @SuppressWarnings("unchecked")
            Class<? extends Fragment> page = (Class<? extends Fragment>) caller[3];
            shows(SignScreens.page(screen, tab, page), (String[]) caller[4]);
            screen.finish();
        }
    }

    @Test
    public void theTabsAreThoseTheStaffsRoleAndFaceFlagsAllowAndEachIdFindsItsTabAmongThem() throws Exception {
        // The manager's face flags are both "2": every tab.
        TestServer.login();
        FMSignatureActivity manager = SignScreens.open(4, 9);
        assertEquals("[访客, 外勤, 考勤, 门禁, 人脸]", titles(manager).toString());
        assertEquals(4, ((ViewPager) manager.findViewById(R.id.sign_pager)).getCurrentItem());
        // With both "1": visitors, field cards and face photos.
        StubServer.store().findStaff("F1000001").put("faceAttendanceControlStatus", "1");
        StubServer.store().findStaff("F1000001").put("faceAccessControlStatus", "1");
        TestServer.login();
        FMSignatureActivity plain = SignScreens.open(4, 9);
        assertEquals("[访客, 外勤, 人脸]", titles(plain).toString());
        assertEquals(2, ((ViewPager) plain.findViewById(R.id.sign_pager)).getCurrentItem());

        // The employee signs no field cards; his access-control flag is "2".
        TestServer.login("13800000004", TestServer.PASSWORD);
        FMSignatureActivity employee = SignScreens.open(3, 7);
        assertEquals("[访客, 门禁]", titles(employee).toString());
        assertEquals(1, ((ViewPager) employee.findViewById(R.id.sign_pager)).getCurrentItem());
        // A tab he lacks leaves the first.
        FMSignatureActivity fieldCards = SignScreens.open(1, 3);
        assertEquals(0, ((ViewPager) fieldCards.findViewById(R.id.sign_pager)).getCurrentItem());
    }

    private static List<String> titles(FMSignatureActivity screen) {
        TabLayout tabs = screen.findViewById(R.id.sign_tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }
}
