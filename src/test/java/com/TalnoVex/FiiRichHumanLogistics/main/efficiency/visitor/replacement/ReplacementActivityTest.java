package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.next;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.rows;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.applicationlist.VisitorApplicationListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Confirming a visit: the replacement page finds an application by its typed or scanned code and
 * opens it (VisitorConfirmActivity, VisitorFlag 1); its signer confirms it (VisitorFlag 2, as
 * the approval list opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class ReplacementActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void aConfirmedApplicationFoundByItsScannedCodeShowsItsVisitors() throws Exception {
        String code = VisitorTestData.apply(false);
        ReplacementActivity replacement = open();
        lookUp(replacement, code);
        assertEquals("该申请尚未签核完成", prompt());

        VisitorConfirmActivity signing = Robolectric.buildActivity(VisitorConfirmActivity.class,
                new Intent(app, VisitorConfirmActivity.class).putExtra("applicationCode", code).putExtra("VisitorFlag", 2))
                .setup().get();
        waitFor(() -> code.equals(shown(signing, R.id.tv_visitor_confirm_num)));
        assertEquals("共2人", shown(signing, R.id.visitor_confirm_count));
        confirm(signing, R.id.visitor_confirm_agree, "欢迎来访");
        waitFor(signing::isFinishing);
        assertEquals("申请编号：" + code + "已同意；", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(signing).getResultCode());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        replacement.findViewById(R.id.visitor_replacement_scan).performClick();
        Intent scan = shadowOf(replacement).getNextStartedActivity();
        assertEquals(27, scan.getIntExtra("scannerType", 0));
        CameraScanningActivity scanner = Robolectric.buildActivity(CameraScanningActivity.class, scan).setup().get();
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        shadowOf(replacement).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        int dialogs = ShadowDialog.getShownDialogs().size();
        VisitorConfirmActivity confirmed = opened(replacement);

        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("共2人", shown(confirmed, R.id.visitor_confirm_count));
        List<View> visitors = rows(confirmed.findViewById(R.id.list_visitor_confirm));
        assertEquals(VisitorTestData.FIRST + "(13700000000)", text(visitors.get(0), R.id.tv_visitor_confirm_name));
        assertEquals("粤B54321", text(visitors.get(0), R.id.tv_visitor_confirm_carcode));
        assertEquals("（未绑定）", text(visitors.get(1), R.id.tv_visitor_confirm_status));
        VisitorApplicationListActivity list = Robolectric.buildActivity(VisitorApplicationListActivity.class,
                new Intent(app, VisitorApplicationListActivity.class)).setup().get();
        View row = rows(list.findViewById(R.id.alluse_toolbar_list_listview)).get(0);
        assertEquals("已通过", text(row, R.id.visitor_applicationlist_listitem_applicationStatus));
    }

    @Test
    public void anEmptyOrUnknownCodeIsRefusedAndAnExpiredApplicationSaysSo() throws Exception {
        ReplacementActivity replacement = open();
        replacement.findViewById(R.id.visitor_replacement_confirm).performClick();
        assertEquals("申请编号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Visitor/getVisitorApplicationDetail"));

        ((EditText) replacement.findViewById(R.id.visitor_replacement_code)).setText("VA1999010101");
        replacement.findViewById(R.id.visitor_replacement_confirm).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("申请编号不存在"));
        assertEquals("获取数据失败：申请编号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(replacement).peekNextStartedActivity());

        VisitorConfirmActivity expired = lookUp(replacement, "VA2024051801");
        assertEquals("该访客申请已过期", prompt());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idle();
        assertTrue(expired.isFinishing());
    }

    @Test
    public void onlyTheApplicationsSignerMayConfirmIt() throws Exception {
        String code = VisitorTestData.apply(false);
        TestServer.login("13800000004", TestServer.PASSWORD);
        VisitorConfirmActivity signing = Robolectric.buildActivity(VisitorConfirmActivity.class,
                new Intent(app, VisitorConfirmActivity.class).putExtra("applicationCode", code).putExtra("VisitorFlag", 2))
                .setup().get();
        waitFor(() -> code.equals(shown(signing, R.id.tv_visitor_confirm_num)));

        confirm(signing, R.id.visitor_confirm_agree, "");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("您不是该申请的签核人；"));

        assertEquals("提交数据失败：" + code + "您不是该申请的签核人；", ShadowToast.getTextOfLatestToast());
        assertFalse(signing.isFinishing());
        assertEquals(0L, ((Number) ((Map<?, ?>) StubServer.store().list("visitApplications").get(4)).get("status")).longValue());
    }

    // ------------------------------------------------------------------ helpers

    private ReplacementActivity open() {
        return Robolectric.buildActivity(ReplacementActivity.class, new Intent(app, ReplacementActivity.class)).setup().get();
    }

    /** Types the code and asks, and starts the application page it opens. */
    private static VisitorConfirmActivity lookUp(ReplacementActivity replacement, String code) throws InterruptedException {
        ((EditText) replacement.findViewById(R.id.visitor_replacement_code)).setText(code);
        replacement.findViewById(R.id.visitor_replacement_confirm).performClick();
        return opened(replacement);
    }

    private static VisitorConfirmActivity opened(ReplacementActivity replacement) throws InterruptedException {
        waitFor(() -> shadowOf(replacement).peekNextStartedActivity() != null);
        VisitorConfirmActivity page = next(replacement, VisitorConfirmActivity.class);
        assertEquals(1, page.getIntent().getIntExtra("VisitorFlag", 0));
        return page;
    }

    /** The message of the prompt the application page shows. */
    private static String prompt() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps agree or refuse, writes the comment and submits it. */
    private static void confirm(VisitorConfirmActivity page, int button, String comment) {
        page.findViewById(button).performClick();
        DialogForSignWaiting dialog = (DialogForSignWaiting) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sign_fieldcard_item_dialog_comment)).setText(comment);
        dialog.findViewById(R.id.sign_fieldcard_item_dialog_submit).performClick();
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
