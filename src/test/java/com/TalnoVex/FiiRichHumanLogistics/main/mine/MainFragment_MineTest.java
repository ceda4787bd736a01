package com.TalnoVex.FiiRichHumanLogistics.main.mine;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.next;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.login.LoginActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.company.FMCompanyActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.device.FMDeviceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.help.FMHelpActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.message.FMMessageActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.FMPortraitActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.question.FMQuestionActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.FMTeamListActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Base64;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainFragment_MineTest {

    private static final String PHOTO = "/Staff_management_app/Uploads/staff/F1000001.png";
    /** An 8 x 8 picture (the placeholder portrait is 32 x 32). */
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOw73mBFTEMLQkAU/5swXalCusAAAAASUVORK5CYII=";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theStaffsNameAndPhotoShowAndEachEntryOpensItsPage() throws Exception {
        StubServer.store().putFile(PHOTO, "image/png", Base64.getDecoder().decode(PNG));
        StubServer.store().findStaff("F1000001").put("staffPicPath", StubServer.baseUrl() + PHOTO);
        TestServer.login();
        MainActivity main = MainActivityTest.open(4);

        assertEquals("张伟 F1000001 富瑞物流事业部",
                text(main, R.id.mine_name) + " " + text(main, R.id.mine_staffId) + " " + text(main, R.id.mine_bu));
        ImageView photo = main.findViewById(R.id.mine_portrait);
        // Picasso hands over what it loaded in batches, 200 ms apart on the device's clock.
        for (int i = 0; i < 100 && width(photo.getDrawable()) != 8; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(8, width(photo.getDrawable()));

        int[] entries = {R.id.mine_portrait, R.id.mine_teamlist, R.id.mine_message, R.id.mine_device,
                R.id.mine_company, R.id.mine_response, R.id.mine_question};
        Class<?>[] pages = {FMPortraitActivity.class, FMTeamListActivity.class, FMMessageActivity.class,
                FMDeviceActivity.class, FMCompanyActivity.class, FMHelpActivity.class, FMQuestionActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static int width(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
    }

    @Test
    public void loggingOutTellsTheServerClearsTheStoredLoginAndReturnsToTheLoginScreen() throws Exception {
        TestServer.login();
        Application app = RuntimeEnvironment.getApplication();
        String token = PreferencesUtil.getToken(app);
        MainActivity main = MainActivityTest.open(4);

        main.findViewById(R.id.mine_exit).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", PreferencesUtil.getPreferences(app).getString("loginInfo", ""));
        assertEquals(Store.CODE_LOGIN_INVALID, StubServer.store().checkToken(token).code);
    }

    @Test
    public void aLoginEndedElsewhereIsToldAndStillLeavesForTheLoginScreen() throws Exception {
        TestServer.login();
        Application app = RuntimeEnvironment.getApplication();
        StubServer.store().logout(PreferencesUtil.getToken(app));
        MainActivity main = MainActivityTest.open(4);

        main.findViewById(R.id.mine_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog told = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录信息已失效，请重新登录",
                ((TextView) told.findViewById(android.R.id.message)).getText().toString());
        assertFalse(main.isFinishing());

        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("", PreferencesUtil.getPreferences(app).getString("loginInfo", ""));
    }
}
