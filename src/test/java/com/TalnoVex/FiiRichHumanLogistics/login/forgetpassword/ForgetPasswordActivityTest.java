package com.TalnoVex.FiiRichHumanLogistics.login.forgetpassword;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.next;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.login.LoginActivityTest.logIn;
import static com.TalnoVex.FiiRichHumanLogistics.login.LoginActivityTest.toast;
import static com.TalnoVex.FiiRichHumanLogistics.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.login.LoginActivity;
import com.TalnoVex.FiiRichHumanLogistics.login.LoginActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    private static final String PHONE = TestServer.ACCOUNT;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        LoginActivityTest.grantPermissions();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The new-password page, reached from the login screen with the phone's captcha. */
    private static NewPasswordActivity newPasswordPage() throws InterruptedException {
        LoginActivity login = LoginActivityTest.open();
        login.findViewById(R.id.login_question).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, next(login)).setup().get();
        type(forget, R.id.forgetpassword_phone, PHONE);
        forget.findViewById(R.id.forgetpassword_sendcode).performClick();
        waitFor(() -> StubServer.store().lastCaptcha(PHONE) != null);
        type(forget, R.id.forgetpassword_code, StubServer.store().lastCaptcha(PHONE));
        forget.findViewById(R.id.forgetpassword_submit).performClick();
        Intent toNew = next(forget);
        assertEquals(PHONE, toNew.getStringExtra("phone"));
        return Robolectric.buildActivity(NewPasswordActivity.class, toNew).setup().get();
    }

    private static void submit(NewPasswordActivity page, String password, String again) {
        type(page, R.id.newpassword_new, password);
        type(page, R.id.newpassword_new2, again);
        page.findViewById(R.id.newpassword_submit).performClick();
    }

    @Test
    public void withPhoneAndCaptchaANewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        NewPasswordActivity page = newPasswordPage();
        submit(page, "654321", "654321");

        Intent back = next(page);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("密码设置成功，请重新登录", ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        ShadowToast.reset();
        logIn(login, PHONE, TestServer.PASSWORD);
        assertEquals("登录失败：账号或密码错误", toast());
        logIn(login, PHONE, "654321");
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
    }

    @Test
    public void anUnknownPhoneGetsNoCaptchaAndBadPasswordsAreNotSent() throws Exception {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        forget.findViewById(R.id.forgetpassword_submit).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.forgetpassword_phone, "13900000009");
        forget.findViewById(R.id.forgetpassword_submit).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        forget.findViewById(R.id.forgetpassword_sendcode).performClick();
        assertEquals("提交数据失败：该手机号未注册", toastAfter("请输入验证码"));
        assertNull(StubServer.store().lastCaptcha("13900000009"));

        NewPasswordActivity page = newPasswordPage();
        submit(page, "654321", "654322");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        submit(page, "12345", "12345");
        assertEquals("密码长度须为6-16位", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Register/createPassword"));
    }

    private static String toastAfter(String shown) throws InterruptedException {
        waitFor(() -> !shown.equals(ShadowToast.getTextOfLatestToast()));
        return toast();
    }
}
