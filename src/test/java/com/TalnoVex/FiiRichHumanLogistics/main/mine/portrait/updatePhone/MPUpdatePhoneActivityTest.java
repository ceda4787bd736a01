package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.idle;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.FMPortraitActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.FMPortraitActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone.updatePhone2.MPUpdatePhone2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MPUpdatePhoneActivityTest {

    private static final String OLD = "13800000001";
    private static final String NEW = "13900000009";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The password page as the profile opens it, with the password typed and submitted. */
    private static MPUpdatePhoneActivity submitPassword(String password) {
        Intent intent = new Intent().putExtra("title", "手机号").putExtra("phoneNumber", OLD);
        MPUpdatePhoneActivity activity = Robolectric.buildActivity(MPUpdatePhoneActivity.class, intent).setup().get();
        type(activity, R.id.portrait_updatepwd_content, password);
        activity.findViewById(R.id.portrait_updatepwd_submit).performClick();
        return activity;
    }

    /** The new-phone page that the password page opened. */
    private static MPUpdatePhone2Activity secondPage() throws InterruptedException {
        MPUpdatePhoneActivity first = submitPassword(TestServer.PASSWORD);
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(first).getNextStartedActivity()) != null);
        assertEquals(MPUpdatePhone2Activity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MPUpdatePhone2Activity.class, next[0]).setup().get();
    }

    private static void sendCode(MPUpdatePhone2Activity page, String phone) {
        type(page, R.id.portrait_updatephone_phone, phone);
        page.findViewById(R.id.portrait_updatephone_sendcode).performClick();
    }

    @Test
    public void withThePasswordAndTheCaptchaTheNewPhoneIsSavedAndShown() throws Exception {
        MPUpdatePhone2Activity page = secondPage();
        sendCode(page, NEW);
        waitFor(() -> StubServer.store().lastCaptcha(NEW) != null);
        assertFalse(page.findViewById(R.id.portrait_updatephone_sendcode).isEnabled());

        type(page, R.id.portrait_updatephone_code, StubServer.store().lastCaptcha(NEW));
        page.findViewById(R.id.portrait_updatephone_submit).performClick();
        Intent[] back = {null};
        waitFor(() -> (back[0] = shadowOf(page).getNextStartedActivity()) != null);

        assertEquals(FMPortraitActivity.class.getName(), back[0].getComponent().getClassName());
        FMPortraitActivity profile = FMPortraitActivityTest.open();
        assertEquals(NEW, ((TextView) profile.findViewById(R.id.portrait_phone)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        MPUpdatePhoneActivity activity = submitPassword("654321");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        idle();

        assertEquals("获取数据失败：密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oldPhoneGetsNoCaptchaAndAWrongCaptchaChangesNothing() throws Exception {
        MPUpdatePhone2Activity page = secondPage();
        sendCode(page, OLD);
        assertEquals("新手机号不能与原手机号相同", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.store().lastCaptcha(OLD));

        sendCode(page, NEW);
        waitFor(() -> StubServer.store().lastCaptcha(NEW) != null);
        String wrong = StubServer.store().lastCaptcha(NEW).equals("000000") ? "111111" : "000000";
        type(page, R.id.portrait_updatephone_code, wrong);
        page.findViewById(R.id.portrait_updatephone_submit).performClick();
        waitFor(() -> "获取数据失败：验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("获取数据失败：验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(OLD, StubServer.store().findStaff("F1000001").get("phone"));
    }
}
