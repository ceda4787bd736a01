package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.binding;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.rows;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogVisitorBanding;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.ReplacementActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * Binding a visitor's tag: a visitor of a confirmed application, opened from the application page
 * that the replacement page found; the tag's code comes from the scanner (scannerType 28).
 */
@RunWith(RobolectricTestRunner.class)
public class BindingActivityTest {

    private Application app;
    private String code;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        TestServer.login();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        code = VisitorTestData.apply(true);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void aScannedTagIsBoundToTheVisitorAndShownOnTheNextLookup() throws Exception {
        ReplacementActivity replacement = Robolectric.buildActivity(ReplacementActivity.class,
                new Intent(app, ReplacementActivity.class)).setup().get();
        ((EditText) replacement.findViewById(R.id.visitor_replacement_code)).setText(code);
        replacement.findViewById(R.id.visitor_replacement_confirm).performClick();
        waitFor(() -> shadowOf(replacement).peekNextStartedActivity() != null);
        VisitorConfirmActivity page = Robolectric.buildActivity(VisitorConfirmActivity.class,
                shadowOf(replacement).getNextStartedActivity()).setup().get();
        ListView visitors = page.findViewById(R.id.list_visitor_confirm);
        assertEquals("（未绑定）", text(rows(visitors).get(0), R.id.tv_visitor_confirm_status));

        shadowOf(visitors).performItemClick(0);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Arrays.asList(code, VisitorTestData.FIRST_ID), open.getStringArrayListExtra("VisitorInfo"));
        BindingActivity binding = open(open);
        assertEquals(VisitorTestData.FIRST, shown(binding, R.id.tv_visitor_band_name));
        assertEquals("未绑定", shown(binding, R.id.tv_visitor_band_status));
        scan(binding, "T1001");
        assertEquals("确定绑定该电子标签？", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "T1001".equals(shown(binding, R.id.tv_visitor_band_code)));

        assertEquals("已绑定标签", shown(binding, R.id.tv_visitor_band_status));
        assertEquals("解除绑定", shown(binding, R.id.btn_visitor_band_confirm));
        assertTrue(noticeShown("绑定成功"));
        binding.onBackPressed();
        shadowOf(page).receiveResult(open, shadowOf(binding).getResultCode(), shadowOf(binding).getResultIntent());
        waitFor(() -> "（已绑定 T1001）".equals(statusOfFirst(visitors)));
        assertEquals("（已绑定 T1001）", statusOfFirst(visitors));
    }

    @Test
    public void aTagInUseIsRefusedAndUnbindingTakesTheBoundTag() throws Exception {
        BindingActivity second = open(visitorInfo(VisitorTestData.SECOND_ID));
        scan(second, "E0001");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("该标签已绑定访客赵敏"));
        assertEquals("获取数据失败：该标签已绑定访客赵敏", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", shown(second, R.id.tv_visitor_band_status));

        TestServer.post("/Visitor/editVisitorEtagBind", VisitorTestData.token().put("applicationCode", code)
                .put("identificationCardNumber", VisitorTestData.FIRST_ID).put("eTagCode", "T1001").put("editType", 1));
        BindingActivity first = open(visitorInfo(VisitorTestData.FIRST_ID));
        assertEquals("T1001", shown(first, R.id.tv_visitor_band_code));
        scan(first, "T9999");
        assertEquals("扫描的标签与已绑定的标签不一致", message());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("T1001", StubServer.lastServed("/Visitor/editVisitorEtagBind").params.get("eTagCode"));

        scan(first, "T1001");
        assertEquals("确定解除绑定该电子标签？", message());
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "未绑定".equals(shown(first, R.id.tv_visitor_band_status)));
        assertEquals("未绑定", shown(first, R.id.tv_visitor_band_status));
        assertTrue(noticeShown("解除绑定成功"));
    }

    @Test
    public void aReplyWithoutTheTagsStateKeepsTheButtonHidden() throws Exception {
        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, new Intent(app, BindingActivity.class)).setup().get();
        binding.refreshView(new JSONObject().put("visitorInfo", new JSONObject().put("visitorName", VisitorTestData.FIRST)));
        assertEquals(View.GONE, binding.findViewById(R.id.btn_visitor_band_confirm).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** The extra the application page passes: the application's code and the visitor's number. */
    private Intent visitorInfo(String card) {
        return new Intent(app, BindingActivity.class)
                .putStringArrayListExtra("VisitorInfo", new ArrayList<>(Arrays.asList(code, card)));
    }

    /** The tag page once the visitor has come. */
    private static BindingActivity open(Intent intent) throws InterruptedException {
        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
        waitFor(() -> binding.findViewById(R.id.btn_visitor_band_confirm).getVisibility() == View.VISIBLE);
        return binding;
    }

    /** Taps the page's button, and the scanner it opens reads the tag's code. */
    private static void scan(BindingActivity binding, String tag) {
        binding.findViewById(R.id.btn_visitor_band_confirm).performClick();
        Intent scan = shadowOf(binding).getNextStartedActivity();
        assertEquals(28, scan.getIntExtra("scannerType", 0));
        CameraScanningActivity scanner = Robolectric.buildActivity(CameraScanningActivity.class, scan).setup().get();
        scanner.handleResult(new Result(tag, null, null, BarcodeFormat.QR_CODE));
        shadowOf(binding).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static String message() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        TestServer.idle();
    }

    private static boolean noticeShown(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DialogVisitorBanding
                    && title.equals(((TextView) dialog.findViewById(R.id.dog_visitor_banding_title)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static String statusOfFirst(ListView visitors) {
        shadowOf(visitors).populateItems();
        return text(visitors.getChildAt(0), R.id.tv_visitor_confirm_status);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
