package com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForScanner;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.qrScanner.ZXingScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

/**
 * The scanner as the team pages open it: type 0 (team list: join a team), type 1 (team content:
 * add a staff member to orgCode). Codes reach it as a picked image, as a camera frame, or as a
 * decoded result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScanningActivityTest {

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
    public void teamCodePickedAsAnImageShowsTheTeamAndTheStaffAsksToJoinIt() throws Exception {
        CameraScanningActivity activity = open(0, null, 1);

        pick(activity, qrImage("2,id=FR-WH"));
        Dialog dialog = scannerDialog();
        assertEquals("仓储部", ((TextView) dialog.findViewById(R.id.scanner_dialog_name)).getText().toString());
        dialog.findViewById(R.id.scanner_dialog_submit).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Map<?, ?> request = (Map<?, ?>) StubServer.store().list("orgJoinRequests").get(0);
        assertEquals(Arrays.asList("FR-WH", "F1000001"), Arrays.asList(request.get("orgCode"), request.get("staffId")));
    }

    @Test
    public void staffCardSeenByTheCameraIsAddedToTheManagersTeam() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraScanningActivity activity = open(1, "FR-BU01", 1);
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) activity.findViewById(R.id.camera_content_frame)).getChildAt(0);
        Button flash = activity.findViewById(R.id.camera_content_flash);
        flash.performClick();
        assertEquals("关闭闪光灯", flash.getText().toString());

        Camera camera = Camera.open(0);
        scanner.onPreviewFrame(frame(camera, "3,id=10004"), camera);
        Dialog dialog = scannerDialog();
        assertEquals("刘洋", ((TextView) dialog.findViewById(R.id.scanner_dialog_name)).getText().toString());
        dialog.findViewById(R.id.scanner_dialog_submit).performClick();
        waitFor(() -> shadowOf(activity).getResultIntent() != null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONArray staff = new JSONObject(TestServer.post("/Organization/getOrgStaffInfo",
                new TokenJSONObject(app).getTokenVersionObject().put("orgCode", "FR-BU01"))).getJSONArray("orgStaffInfo");
        assertTrue(staff.toString().contains("\"staffId\":\"F1000004\""));
    }

    @Test
    public void confirmingTheFirstStaffCardAfterASecondScanAddsTheFirstStaff() throws Exception {
        CameraScanningActivity activity = open(1, "FR-BU01", 1);

        activity.handleResult(new Result("3,id=10004", null, null, BarcodeFormat.QR_CODE));
        Dialog first = scannerDialog();
        activity.handleResult(new Result("3,id=10005", null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        assertEquals("刘洋", ((TextView) first.findViewById(R.id.scanner_dialog_name)).getText().toString());
        first.findViewById(R.id.scanner_dialog_submit).performClick();
        waitFor(() -> shadowOf(activity).getResultIntent() != null);

        JSONArray staff = new JSONObject(TestServer.post("/Organization/getOrgStaffInfo",
                new TokenJSONObject(app).getTokenVersionObject().put("orgCode", "FR-BU01"))).getJSONArray("orgStaffInfo");
        assertTrue(staff.toString().contains("\"staffId\":\"F1000004\""));
        assertFalse(staff.toString().contains("\"staffId\":\"F1000005\""));
    }

    @Test
    public void staffCardScannedWithAnExpiredTokenStillShowsTheStaff() throws Exception {
        CameraScanningActivity activity = open(1, "FR-BU01", 1);
        StubServer.store().expireAllTokens();

        activity.handleResult(new Result("3,id=10004", null, null, BarcodeFormat.QR_CODE));

        assertEquals("刘洋", ((TextView) scannerDialog().findViewById(R.id.scanner_dialog_name)).getText().toString());
    }

    @Test
    public void codesThatAreNotForThisScanAreRefusedWithTheirMessage() throws Exception {
        CameraScanningActivity activity = open(0, null, 1);

        activity.handleResult(new Result("hello", null, null, BarcodeFormat.QR_CODE));
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
        activity.handleResult(new Result("3,id=10004", null, null, BarcodeFormat.QR_CODE));
        assertEquals("请扫描团队二维码", ShadowToast.getTextOfLatestToast());
        pick(activity, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Organization/getOrganizeInfo"));
    }

    @Test
    public void specialTeamGivesOnlyANoticeToAStaffWithoutEditRights() throws Exception {
        JSONObject created = new JSONObject(TestServer.post("/Organization/createOrganize",
                new TokenJSONObject(app).getTokenVersionObject().put("orgName", "行政组").put("indCode", "G541")
                        .put("orgStaffScale", 5).put("locationIdArray", new JSONArray("[1]")).put("orgType", 1)));
        CameraScanningActivity activity = open(0, null, 0);

        activity.handleResult(new Result(created.getJSONObject("orgInfo").getString("inviteCode"), null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        assertEquals("该团队为特殊团队，无法通过扫码加入",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogForScanner);
    }

    @Test
    public void joiningATeamTheStaffIsInShowsTheServersReasonAndStays() throws Exception {
        CameraScanningActivity activity = open(0, null, 1);

        activity.handleResult(new Result("2,id=FR-BU01", null, null, BarcodeFormat.QR_CODE));
        scannerDialog().findViewById(R.id.scanner_dialog_submit).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("您已在该团队中"));

        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("您已在该团队中"));
        assertFalse(activity.isFinishing());
        assertTrue(StubServer.store().list("orgJoinRequests").isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** The scanner with the extras its callers put. */
    private CameraScanningActivity open(int scannerType, String orgCode, int editFlag) {
        Intent intent = new Intent(app, CameraScanningActivity.class)
                .putExtra("scannerType", scannerType).putExtra("editFlag", editFlag);
        if (orgCode != null) {
            intent.putExtra("orgCode", orgCode);
        }
        return Robolectric.buildActivity(CameraScanningActivity.class, intent).setup().get();
    }

    private static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
    }

    private static Bitmap qrImage(String text) throws Exception {
        BitMatrix matrix = qr(text);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** An NV21 preview frame of the camera's preview size with the code in its middle. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 0xff);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        BitMatrix matrix = qr(text);
        int left = (size.width - matrix.getWidth()) / 2;
        int top = (size.height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** Taps the album button, hands back the image as the gallery would and waits out the scanning dialog. */
    private void pick(CameraScanningActivity activity, Bitmap image) throws Exception {
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.camera_content_picture).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Dialog scanning = ShadowDialog.getLatestDialog();
        waitFor(() -> !scanning.isShowing());
    }

    private static Dialog scannerDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogForScanner);
        return ShadowDialog.getLatestDialog();
    }
}
