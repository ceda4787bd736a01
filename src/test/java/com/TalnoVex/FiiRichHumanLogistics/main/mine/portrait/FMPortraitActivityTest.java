package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updateInfo.MPUpdateInfoActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone.MPUpdatePhoneActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePwd.MPUpdatePwdActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import okhttp3.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMPortraitActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The profile page once the staff's information has come. */
    public static FMPortraitActivity open() throws InterruptedException {
        FMPortraitActivity activity = Robolectric.buildActivity(FMPortraitActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.portrait_name);
        waitFor(() -> name.getText().length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStaffsInformationAndOpensTheEditPages() throws Exception {
        FMPortraitActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        assertEquals("张伟", text(activity, R.id.portrait_name));
        assertEquals("F1000001", text(activity, R.id.portrait_staffId));
        assertEquals("13800000001", text(activity, R.id.portrait_phone));
        assertEquals("男", text(activity, R.id.portrait_sex));
        assertEquals("富瑞物流事业部", text(activity, R.id.portrait_bu));

        activity.findViewById(R.id.portrait_name).performClick();
        Intent info = shadow.getNextStartedActivity();
        assertEquals(MPUpdateInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(Arrays.asList("姓名", "张伟", "name"), info.getStringArrayListExtra("fieldInfo"));

        activity.findViewById(R.id.portrait_phone).performClick();
        Intent phone = shadow.getNextStartedActivity();
        assertEquals(MPUpdatePhoneActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals("13800000001", phone.getStringExtra("phoneNumber"));

        // The password page comes once a captcha has been sent to the staff's phone.
        activity.findViewById(R.id.portrait_password).performClick();
        Intent[] password = {null};
        waitFor(() -> (password[0] = shadow.getNextStartedActivity()) != null);
        assertEquals(MPUpdatePwdActivity.class.getName(), password[0].getComponent().getClassName());
        assertEquals("13800000001", password[0].getStringExtra("phone"));
        assertNotNull(StubServer.store().lastCaptcha("13800000001"));
    }

    @Test
    public void pictureFromTheAlbumIsUploadedAndBecomesThePortrait() throws Exception {
        FMPortraitActivity activity = open();
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.portrait_picture).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> !PreferencesUtil.getStaffPicPath(activity).isEmpty());

        String path = PreferencesUtil.getStaffPicPath(activity);
        assertEquals(StubServer.store().findStaff("F1000001").get("staffPicPath"), path);
        byte[] sent = StubServer.lastServed("/Operator/uploadStaffPic").uploads.get("file").data;
        try (Response served = new okhttp3.OkHttpClient()
                .newCall(new okhttp3.Request.Builder().url(path).build()).execute()) {
            assertTrue(served.isSuccessful());
            assertArrayEquals(sent, served.body().bytes());
        }
    }
}
