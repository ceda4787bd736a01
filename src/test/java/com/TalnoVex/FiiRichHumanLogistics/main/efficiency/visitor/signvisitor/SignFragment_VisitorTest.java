package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.decide;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.list;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.page;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.row;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.shows;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signfinish.SignFragment_Visitor_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signwaiting.SignFragment_Visitor_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Calendar;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignFragment_VisitorTest {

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
    public void aVisitConfirmedOnItsPageMovesToTheSignedListWhoseRowOpensItWithTheSignature() throws Exception {
        String code = VisitorTestData.apply(false);
        // As the visitor hub, the message tab and the visitor push open it.
        FMSignatureActivity screen = SignScreens.open(0, 1);
        SignFragment_Visitor_Waiting waiting = page(screen, SignFragment_Visitor.class, SignFragment_Visitor_Waiting.class);
        shows(waiting, code, "VA2024051902");
        ListView list = list(screen, SignFragment_Visitor.class, SignFragment_Visitor_Waiting.class);
        assertEquals("张伟 设备验收", text(row(list, 0), R.id.fieldcard_sign_name) + " " + text(row(list, 0), R.id.tv_visitor_sign_reason));

        Intent open = SignScreens.tap(waiting, list, 0, VisitorConfirmActivity.class);
        assertEquals(2, open.getIntExtra("VisitorFlag", 0));
        VisitorConfirmActivity confirm = Robolectric.buildActivity(VisitorConfirmActivity.class, open).setup().get();
        waitFor(() -> text(confirm.getWindow().getDecorView(), R.id.tv_visitor_confirm_num).equals(code));
        decide(confirm.findViewById(R.id.visitor_confirm_agree), "欢迎");
        waitFor(confirm::isFinishing);
        shadowOf(screen).receiveResult(open, shadowOf(confirm).getResultCode(), null);
        shows(waiting, "VA2024051902");

        SignScreens.showSigned(screen, SignFragment_Visitor.class);
        SignFragment_Visitor_Finish signed = page(screen, SignFragment_Visitor.class, SignFragment_Visitor_Finish.class);
        shows(signed, code, "VA2024051801", "VA2024051701");
        ListView done = list(screen, SignFragment_Visitor.class, SignFragment_Visitor_Finish.class);
        assertEquals("同意", text(row(done, 0), R.id.sign_fieldcard_item_finish_status));
        Intent shown = SignScreens.tap(signed, done, 0, VisitorConfirmActivity.class);
        assertEquals(5, shown.getIntExtra("VisitorFlag", 0));
        VisitorConfirmActivity page = Robolectric.buildActivity(VisitorConfirmActivity.class, shown).setup().get();
        ListView signatures = page.findViewById(R.id.visitor_confirm_sign_listview);
        waitFor(() -> signatures.getAdapter() != null);
        assertEquals(View.GONE, page.findViewById(R.id.visitor_confirm_table).getVisibility());
        assertEquals("张伟 同意 欢迎", text(row(signatures, 0), R.id.sign_manager_item_name) + " "
                + text(row(signatures, 0), R.id.sign_manager_item_signstatus) + " " + text(row(signatures, 0), R.id.sign_manager_item_comment));
    }

    @Test
    public void aVisitRefusedFromItsRowKeepsTheReasonAndAnExpiredOneCannotBeSigned() throws Exception {
        String code = VisitorTestData.apply(false);
        FMSignatureActivity screen = SignScreens.open(0, 1);
        SignFragment_Visitor_Waiting waiting = page(screen, SignFragment_Visitor.class, SignFragment_Visitor_Waiting.class);
        shows(waiting, code, "VA2024051902");
        ListView list = list(screen, SignFragment_Visitor.class, SignFragment_Visitor_Waiting.class);

        decide(row(list, 0).findViewById(R.id.sign_fieldcard_item_waiting_refuse), "当日无人接待");
        shows(waiting, "VA2024051902");
        assertEquals("申请编号：" + code + "已拒绝；", ShadowToast.getTextOfLatestToast());

        // VA2024051902's visit was in May 2024.
        decide(row(list, 0).findViewById(R.id.sign_fieldcard_item_waiting_agree), "");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("已过期；"));
        assertEquals("获取数据失败：VA2024051902该访客申请已过期；", ShadowToast.getTextOfLatestToast());
        shows(waiting, "VA2024051902");

        SignScreens.showSigned(screen, SignFragment_Visitor.class);
        shows(page(screen, SignFragment_Visitor.class, SignFragment_Visitor_Finish.class), code, "VA2024051801", "VA2024051701");
        assertEquals("拒绝", text(row(list(screen, SignFragment_Visitor.class, SignFragment_Visitor_Finish.class), 0),
                R.id.sign_fieldcard_item_finish_status));
    }

    @Test
    public void theFilterKeepsTheVisitsAppliedForOnTheChosenDays() throws Exception {
        String code = VisitorTestData.apply(false);
        FMSignatureActivity screen = SignScreens.open(0, 1);
        SignFragment_Visitor_Waiting waiting = page(screen, SignFragment_Visitor.class, SignFragment_Visitor_Waiting.class);
        shows(waiting, code, "VA2024051902");

        screen.findViewById(R.id.sign_filter).performClick();
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        FaceScreens.pickDays(filter.findViewById(R.id.sign_popup_selectTime), today, today);
        filter.findViewById(R.id.sign_popup_submit).performClick();
        shows(waiting, code);
        assertEquals(LocalDate.now().toString(), StubServer.lastServed("/Signature/getVisitorSignatureList").params.get("eDate"));
    }

    @Test
    public void theFilterSubmittedWithoutDaysReopensWithoutDaysAndSendsNone() throws Exception {
        String code = VisitorTestData.apply(false);
        FMSignatureActivity screen = SignScreens.open(0, 1);
        SignFragment_Visitor_Waiting waiting = page(screen, SignFragment_Visitor.class, SignFragment_Visitor_Waiting.class);
        shows(waiting, code, "VA2024051902");
        String route = "/Signature/getVisitorSignatureList";

        screen.findViewById(R.id.sign_filter).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sign_popup_submit).performClick();
        shows(waiting, code, "VA2024051902");
        screen.findViewById(R.id.sign_filter).performClick();
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(screen.getString(R.string.popup_startTime), text(again, R.id.sign_popup_startTime));
        long asked = TestServer.served(route);
        again.findViewById(R.id.sign_popup_submit).performClick();
        waitFor(() -> TestServer.served(route) == asked + 1);
        assertFalse(StubServer.lastServed(route).params.containsKey("sDate"));
        shows(waiting, code, "VA2024051902");
    }
}
