package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.goodsedit;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;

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

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsPictureEditActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The picture page as the detail opens it, once the goods' pictures have come. */
    public static GoodsPictureEditActivity open(Intent intent, int pictures) throws InterruptedException {
        GoodsPictureEditActivity edit = Robolectric.buildActivity(GoodsPictureEditActivity.class, intent).setup().get();
        waitForPictures(edit, pictures);
        return edit;
    }

    /** Waits until the grid shows the given number of pictures (after its add cell). */
    public static void waitForPictures(GoodsPictureEditActivity edit, int pictures) throws InterruptedException {
        GridView grid = edit.findViewById(R.id.goodstrack_picture_edit_gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == pictures + 1);
        assertEquals(pictures + 1, grid.getAdapter().getCount());
    }

    /** Taps the add cell, chooses the album and picks a picture. */
    public static void pickPhoto(GoodsPictureEditActivity edit) throws Exception {
        GridView grid = edit.findViewById(R.id.goodstrack_picture_edit_gridView);
        grid.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(edit.getCacheDir(), "goods.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** Ticks the check box of the picture at the grid's position (1 the first picture). */
    public static void tick(GoodsPictureEditActivity edit, int position) {
        GridView grid = edit.findViewById(R.id.goodstrack_picture_edit_gridView);
        ((CheckBox) grid.getAdapter().getView(position, null, grid)
                .findViewById(R.id.goodstrack_filter_item_choose)).performClick();
    }

    @Test
    public void nothingTickedIsNotDeletedAndASixthPictureIsRefused() throws Exception {
        for (int i = 2; i <= 5; i++) {
            Map<String, Object> picture = new HashMap<>();
            picture.put("goodsAttachmentId", "GA000" + i);
            picture.put("goodsCode", "G20240520001");
            picture.put("attachmentPath", "/Staff_management_app/Uploads/goods/GA000" + i + ".png");
            StubServer.store().list("goodsAttachments").add(picture);
        }
        GoodsPictureEditActivity edit = open(new Intent(RuntimeEnvironment.getApplication(),
                GoodsPictureEditActivity.class).putExtra("goodsCode", "G20240520001"), 5);
        edit.findViewById(R.id.goodstrack_picture_edit_delete).performClick();
        assertEquals("请选择要删除的图片", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/GoodsTrack/deleteGoodsAttachment"));

        pickPhoto(edit);
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("最多只能上传5张图片", ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        assertNull(StubServer.lastServed("/GoodsTrack/uploadGoodsAttachment"));
    }

    @Test
    public void aCameraPermissionRequestThatIsInterruptedOnlySaysSo() throws Exception {
        GoodsPictureEditActivity edit = open(new Intent(RuntimeEnvironment.getApplication(),
                GoodsPictureEditActivity.class).putExtra("goodsCode", "G20240520001"), 1);
        GridView grid = edit.findViewById(R.id.goodstrack_picture_edit_gridView);
        grid.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The system's permission dialog.
        shadowOf(edit).getNextStartedActivityForResult();

        // The system answers an interrupted request with no results at all: no camera starts.
        edit.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertEquals("未获得授权，无法使用该功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }
}
