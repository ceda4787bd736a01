package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForScanner;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.FMTeamListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.FMTeamListActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.content.POContentActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.edit.POEditActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.qrcode.POQRCodeActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.qrScanner.core.RGBLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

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

/** A team opened from the team list: its edit, content and QR code screens, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class MPOrganizationActivityTest {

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
    public void changedTeamNameIsSavedAndShown() throws Exception {
        MPOrganizationActivity team = open("FR-BU01", "富瑞物流事业部", "张伟", "2", "2,id=FR-BU01", "0");

        POEditActivity edit = next(team, R.id.portrait_listitem_edit, POEditActivity.class);
        ((EditText) edit.findViewById(R.id.organization_edit_name)).setText("富瑞物流总部");
        edit.findViewById(R.id.organization_edit_save).performClick();
        waitFor(edit::isFinishing);
        Intent back = shadowOf(edit).getNextStartedActivity();
        assertEquals("back to the list, the team's page with the old name closed", FMTeamListActivity.class.getName()
                + " " + Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getComponent().getClassName() + " " + (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP));

        POContentActivity content = next(team, R.id.portrait_listitem_content, POContentActivity.class);
        TextView name = content.findViewById(R.id.organization_content_name);
        ListView staff = content.findViewById(R.id.organization_content_listview);
        waitFor(() -> name.length() > 0 && staff.getAdapter() != null);
        assertEquals("富瑞物流总部", name.getText().toString());
        assertEquals(2, staff.getAdapter().getCount());
        assertTrue(FMTeamListActivityTest.teamNames(teamList()).contains("富瑞物流总部"));
    }

    @Test
    public void teamQrCodeIsShownAndScanningItFindsTheTeam() throws Exception {
        MPOrganizationActivity team = open("FR-TR", "运输部", "张伟", "1", "2,id=FR-TR", "0");

        POQRCodeActivity qr = next(team, R.id.portrait_listitem_qrcode, POQRCodeActivity.class);
        assertEquals("团队二维码", ((TextView) qr.findViewById(R.id.activity_title)).getText().toString());
        assertEquals(View.GONE, qr.findViewById(R.id.organization_qrcode_text).getVisibility());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.organization_qrcode_image)).getDrawable()).getBitmap();
        Result scanned = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code))));
        assertEquals("2,id=FR-TR", scanned.getText());

        CameraScanningActivity scanner = Robolectric.buildActivity(CameraScanningActivity.class,
                new Intent(app, CameraScanningActivity.class).putExtra("scannerType", 0).putExtra("editFlag", 1)).setup().get();
        scanner.handleResult(scanned);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogForScanner);
        assertEquals("运输部", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.scanner_dialog_name)).getText().toString());
    }

    @Test
    public void leavingTheTeamRemovesItFromTheList() throws Exception {
        MPOrganizationActivity team = open("FR-BU01", "富瑞物流事业部", "张伟", "2", "2,id=FR-BU01", "0");

        team.findViewById(R.id.portrait_listitem_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(team::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(team).getResultCode());
        assertEquals(Arrays.asList("运输部"), FMTeamListActivityTest.teamNames(teamList()));
    }

    @Test
    public void editRefusesAnEmptyNameAndTheServerRefusesATeamTheStaffDoesNotManage() throws Exception {
        POEditActivity edit = Robolectric.buildActivity(POEditActivity.class, new Intent(app, POEditActivity.class)
                .putStringArrayListExtra("organizationInfo", list("FR-WH", "仓储部", "李娜", "1", "2,id=FR-WH", "0"))).setup().get();
        EditText name = edit.findViewById(R.id.organization_edit_name);

        name.setText(" ");
        edit.findViewById(R.id.organization_edit_save).performClick();
        assertEquals("请填写完整的团队信息", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Organization/updateOrganize"));

        name.setText("仓储中心");
        edit.findViewById(R.id.organization_edit_save).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("只有团队负责人可以修改团队信息"));

        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("只有团队负责人可以修改团队信息"));
        assertFalse(edit.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static ArrayList<String> list(String... entries) {
        return new ArrayList<>(Arrays.asList(entries));
    }

    /** The team screen with the list the team list passes. */
    private MPOrganizationActivity open(String... info) {
        return Robolectric.buildActivity(MPOrganizationActivity.class, new Intent(app, MPOrganizationActivity.class)
                .putStringArrayListExtra("organizationInfo", list(info))).setup().get();
    }

    /** Clicks the view and starts the screen it opens, with the intent it was given. */
    private static <T extends Activity> T next(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private FMTeamListActivity teamList() throws InterruptedException {
        return FMTeamListActivityTest.open(new Intent(app, FMTeamListActivity.class));
    }
}
