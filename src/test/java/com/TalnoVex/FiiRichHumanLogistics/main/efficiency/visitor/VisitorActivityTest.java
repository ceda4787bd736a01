package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.VisitorApplicationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.applicationlist.VisitorApplicationListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management.VisitorManagementActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.ReplacementActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.visitorlist.VisitorListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VisitorActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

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
    public void eachEntryOpensItsPageAndAScannedCodeOpensItsApplication() throws Exception {
        VisitorActivity hub = Robolectric.buildActivity(VisitorActivity.class).setup().get();
        Intent approvals = opened(hub, R.id.imgbtn_visitor_approval, FMSignatureActivity.class);
        assertEquals("0 1", approvals.getIntExtra("id", -1) + " " + approvals.getIntExtra("pageId", -1));
        opened(hub, R.id.imgbtn_visitor_management, VisitorManagementActivity.class);
        opened(hub, R.id.imgbtn_visitor_replacement, ReplacementActivity.class);
        opened(hub, R.id.imgbtn_visitor_visitorlist, VisitorListActivity.class);
        opened(hub, R.id.imgbtn_visitor_application, VisitorApplicationActivity.class);
        opened(hub, R.id.imgbtn_visitor_applicationlist, VisitorApplicationListActivity.class);

        String code = VisitorTestData.apply(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        hub.findViewById(R.id.visitor_scan).performClick();
        Intent scan = shadowOf(hub).getNextStartedActivity();
        assertEquals(CameraScanningActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(27, scan.getIntExtra("scannerType", 0));
        shadowOf(hub).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ApplicationCodeScanner", code));
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        VisitorConfirmActivity confirm = VisitorTestData.next(hub, VisitorConfirmActivity.class);
        assertEquals(1, confirm.getIntent().getIntExtra("VisitorFlag", 0));
        assertEquals(code, ((TextView) confirm.findViewById(R.id.tv_visitor_confirm_num)).getText().toString());
    }

    @Test
    public void scanningWaitsForTheCameraAndAnUnknownCodeOpensNothing() throws Exception {
        VisitorActivity hub = Robolectric.buildActivity(VisitorActivity.class).setup().get();
        // Without the camera and storage the hub asks for them first.
        hub.findViewById(R.id.visitor_scan).performClick();
        assertEquals(27, shadowOf(hub).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(hub).getNextStartedActivity().getAction());
        hub.onRequestPermissionsResult(27, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub).getNextStartedActivity());

        hub.onRequestPermissionsResult(27, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent scan = shadowOf(hub).getNextStartedActivity();
        assertEquals(CameraScanningActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(hub).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ApplicationCodeScanner", "VA1999010101"));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("申请编号不存在"));
        assertEquals("获取数据失败：申请编号不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    private static Intent opened(VisitorActivity hub, int entry, Class<? extends Activity> page) {
        hub.findViewById(entry).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
