package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePwd;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.idle;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.post;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.FMPortraitActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.FMPortraitActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePwd.updatePwd2.MPUpdatePwd2Activity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.MD5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MPUpdatePwdActivityTest {

    private static final String PHONE = "13800000001";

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

    private static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The captcha page as the profile opens it, once it has sent the captcha. */
    private static MPUpdatePwdActivity captchaPage() throws InterruptedException {
        FMPortraitActivity profile = FMPortraitActivityTest.open();
        profile.findViewById(R.id.portrait_password).performClick();
        return Robolectric.buildActivity(MPUpdatePwdActivity.class, next(profile)).setup().get();
    }

    private static MPUpdatePwd2Activity passwordPage() throws InterruptedException {
        MPUpdatePwdActivity page = captchaPage();
        type(page, R.id.portrait_updatepwd_content, StubServer.store().lastCaptcha(PHONE));
        page.findViewById(R.id.portrait_updatepwd_submit).performClick();
        Intent intent = next(page);
        assertEquals(MPUpdatePwd2Activity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MPUpdatePwd2Activity.class, intent).setup().get();
    }

    private static void submit(MPUpdatePwd2Activity page, String old, String new1, String new2) {
        type(page, R.id.portrait_updatepwd_old, old);
        type(page, R.id.portrait_updatepwd_new, new1);
        type(page, R.id.portrait_updatepwd_new2, new2);
        page.findViewById(R.id.portrait_updatepwd_submit).performClick();
    }

    private static int login(String password) throws Exception {
        return new JSONObject(post("/Login/login", new JSONObject().put("username", PHONE)
                .put("password", MD5Util.md5Password(password)).put("deviceId", "device-1"))).getInt("success");
    }

    @Test
    public void withTheCaptchaTheNewPasswordIsSavedAndOnlyItLogsIn() throws Exception {
        MPUpdatePwd2Activity page = passwordPage();
        submit(page, TestServer.PASSWORD, "654321", "654321");

        assertEquals(FMPortraitActivity.class.getName(), next(page).getComponent().getClassName());
        assertEquals(0, login(TestServer.PASSWORD));
        assertEquals(1, login("654321"));
    }

    @Test
    public void wrongCaptchaGoesNoFurther() throws Exception {
        MPUpdatePwdActivity page = captchaPage();
        String wrong = StubServer.store().lastCaptcha(PHONE).equals("000000") ? "111111" : "000000";
        type(page, R.id.portrait_updatepwd_content, wrong);
        page.findViewById(R.id.portrait_updatepwd_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        idle();

        assertEquals("提交数据失败：验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void newPasswordsThatBreakTheRulesOrAWrongOldOneAreRefused() throws Exception {
        MPUpdatePwd2Activity page = passwordPage();
        submit(page, TestServer.PASSWORD, "654321", "654322");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        submit(page, TestServer.PASSWORD, TestServer.PASSWORD, TestServer.PASSWORD);
        assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
        submit(page, TestServer.PASSWORD, "12345", "12345");
        assertEquals("密码长度须为6-16位", ShadowToast.getTextOfLatestToast());
        submit(page, "", "654321", "654321");
        assertEquals("请填写完整的密码信息", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Register/updatePassword"));

        submit(page, "000000", "654321", "654321");
        waitFor(() -> StubServer.lastServed("/Register/updatePassword") != null);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("获取数据失败"));

        assertEquals("获取数据失败：原密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(1, login(TestServer.PASSWORD));
    }
}
