package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.myface;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMFaceActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** A device with a camera app, whose permissions the staff has granted. */
    public static void cameraAllowed() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aPhotoTakenIsUploadedAndShownAsTheStaffsFaceWaitingToBeSigned() throws Exception {
        FMFaceActivity activity = Robolectric.buildActivity(FMFaceActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.face_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("张伟", name.getText().toString());
        assertEquals("(F1000001)", ((TextView) activity.findViewById(R.id.face_staffId)).getText().toString());
        assertEquals("富瑞物流事业部", ((TextView) activity.findViewById(R.id.face_group)).getText().toString());
        assertEquals("白班 08:00-17:00", ((TextView) activity.findViewById(R.id.face_class)).getText().toString());

        cameraAllowed();
        activity.findViewById(R.id.face_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes the photo to the file behind the FileProvider's content address.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.TalnoVex.FiiRichHumanLogistics.fileprovider/pictures/", output.toString()
                .replace(output.getLastPathSegment(), ""));
        File shot = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        TextView status = activity.findViewById(R.id.face_status);
        waitFor(() -> status.getVisibility() == View.VISIBLE);

        String path = PreferencesUtil.getFacePicPath(activity);
        assertEquals(StubServer.store().findStaff("F1000001").get("facePicPath"), path);
        assertEquals("签核中", status.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.face_camera).getVisibility());
        byte[] sent = StubServer.lastServed("/Operator/uploadFacePic").uploads.get("file").data;
        try (Response served = OkHttpUtil.getInstance().getClient()
                .newCall(new okhttp3.Request.Builder().url(path).build()).execute()) {
            assertTrue(served.isSuccessful());
            assertArrayEquals(sent, served.body().bytes());
        }
    }
}
