package com.TalnoVex.FiiRichHumanLogistics.login.register;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.next;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.login.LoginActivityTest.toast;
import static com.TalnoVex.FiiRichHumanLogistics.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String PHONE = "13900000009";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        LoginActivityTest.grantPermissions();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static ViewPager pager(RegisterActivity register) {
        return register.findViewById(R.id.register_pager);
    }

    /** The first page done: the phone typed and its captcha sent; the second page is shown. */
    private static RegisterActivity phoneDone(Intent toRegister, String phone) throws InterruptedException {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        type(register, R.id.et_register_phone, phone);
        register.findViewById(R.id.btn_register_getnum).performClick();
        waitFor(() -> pager(register).getCurrentItem() == 1);
        return register;
    }

    private static void choosePassword(Activity register, String password, String again) {
        type(register, R.id.et_register_password1, password);
        type(register, R.id.et_register_password2, again);
        ((CheckBox) register.findViewById(R.id.register_protocol_check)).setChecked(true);
        register.findViewById(R.id.btn_register_register).performClick();
    }

    @Test
    public void aNewPhoneRegistersInThreeStepsAndThenLogsIn() throws Exception {
        LoginActivity login = LoginActivityTest.open();
        login.findViewById(R.id.login_register).performClick();
        Intent toRegister = next(login);
        RegisterActivity register = phoneDone(toRegister, PHONE);

        type(register, R.id.et_register_code, StubServer.store().lastCaptcha(PHONE));
        register.findViewById(R.id.btn_register_ok).performClick();
        waitFor(() -> pager(register).getCurrentItem() == 2);
        choosePassword(register, "abc12345", "abc12345");
        waitFor(register::isFinishing);

        assertEquals("注册成功", toast());
        ShadowActivity result = shadowOf(register);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(login).receiveResult(toRegister, result.getResultCode(), result.getResultIntent());
        assertEquals(PHONE, ((TextView) login.findViewById(R.id.login_account)).getText().toString());

        type(login, R.id.login_password, "abc12345");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog unbound = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.prompt_staffId),
                ((TextView) unbound.findViewById(android.R.id.message)).getText().toString());
        unbound.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent toMain = next(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertEquals("the mine tab prompts for what the new account lacks",
                login.getString(R.string.main_mine_complete_material) + " " + login.getString(R.string.main_mine_bind_staffid),
                ((TextView) main.findViewById(R.id.mine_name)).getText() + " "
                        + ((TextView) main.findViewById(R.id.mine_staffId)).getText());
    }

    @Test
    public void aPhoneInUseAWrongCaptchaAndUnequalPasswordsGoNoFurther() throws Exception {
        RegisterActivity used = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(used, R.id.et_register_phone, TestServer.ACCOUNT);
        used.findViewById(R.id.btn_register_getnum).performClick();
        assertEquals("提交数据失败：该手机号已被使用", toast());
        assertEquals(0, pager(used).getCurrentItem());

        RegisterActivity register = phoneDone(new Intent(), PHONE);
        String captcha = StubServer.store().lastCaptcha(PHONE);
        ShadowToast.reset();
        type(register, R.id.et_register_code, captcha.equals("000000") ? "111111" : "000000");
        register.findViewById(R.id.btn_register_ok).performClick();
        assertEquals("提交数据失败：验证码错误或已过期", toast());
        assertEquals(1, pager(register).getCurrentItem());

        type(register, R.id.et_register_code, captcha);
        register.findViewById(R.id.btn_register_ok).performClick();
        waitFor(() -> pager(register).getCurrentItem() == 2);
        choosePassword(register, "abc12345", "abc12346");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        choosePassword(register, "abc12", "abc12");
        assertEquals("密码长度须为6-16位", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Register/registerByPhone"));
        assertFalse(register.isFinishing());
        assertTrue(StubServer.store().findAccount(PHONE) == null);
    }
}
