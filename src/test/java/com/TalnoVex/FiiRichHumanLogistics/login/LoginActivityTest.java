package com.TalnoVex.FiiRichHumanLogistics.login;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.idle;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.next;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        grantPermissions();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** What the login screen asks for at its first start, granted by the user. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The login screen as the launcher starts it. */
    public static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void logIn(LoginActivity screen, String account, String password) {
        type(screen, R.id.login_account, account);
        type(screen, R.id.login_password, password);
        screen.findViewById(R.id.login_button).performClick();
    }

    /** The toast shown after the last request, waited for. */
    public static String toast() throws InterruptedException {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theReadmeAccountOpensTheMainScreenAndASecondStartGoesStraightThere() throws Exception {
        LoginActivity screen = open();
        logIn(screen, TestServer.ACCOUNT, TestServer.PASSWORD);

        Intent main = next(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("loginStatus", 0));
        waitFor(screen::isFinishing);
        assertTrue("finishes once the team choices have come", screen.isFinishing());
        assertNotNull(StubServer.lastServed("/Organization/getOrganizeSetupInfo"));
        assertEquals("F1000001", PreferencesUtil.getStaffId(RuntimeEnvironment.getApplication()));

        LoginActivity again = open();
        idle();
        Intent straight = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), straight.getComponent().getClassName());
        assertEquals(0, straight.getIntExtra("loginStatus", -1));
        assertTrue(again.isFinishing());
        assertEquals(TestServer.ACCOUNT, ((TextView) again.findViewById(R.id.login_account)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheServersReasonAndAnEmptyAccountThePromptWithoutAsking() throws Exception {
        LoginActivity screen = open();
        logIn(screen, TestServer.ACCOUNT, "000000");

        assertEquals("登录失败：账号或密码错误", toast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        StubServer.Served before = StubServer.lastServed("/Login/login");
        logIn(screen, "", TestServer.PASSWORD);
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(before, StubServer.lastServed("/Login/login"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void grantingTheOnlyMissingStoragePermissionStartsTheVersionCheck() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity screen = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);
        assertNull(StubServer.lastServed("/Version/getVersionInfo"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> StubServer.lastServed("/Version/getVersionInfo") != null);
        assertNotNull(StubServer.lastServed("/Version/getVersionInfo"));
    }

    @Test
    public void atTheStartANewerServerVersionIsOfferedAndTheSameOneIsNot() throws Exception {
        open();
        waitFor(() -> StubServer.lastServed("/Version/getVersionInfo") != null);
        idle();
        assertEquals("1.0", StubServer.lastServed("/Version/getVersionInfo").params.get("appVersionNo"));

        StubServer.store().object("version").put("versionNo", "1.1");
        StubServer.store().object("version").put("versionDesc", "修复已知问题");
        open();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("the app is 1.0, as the server was at the first start", 1, ShadowDialog.getShownDialogs().size());
        assertEquals("发现新版本 1.1，是否更新？\n修复已知问题",
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
    }
}
