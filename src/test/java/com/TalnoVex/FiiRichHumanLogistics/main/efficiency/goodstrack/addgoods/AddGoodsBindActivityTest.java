package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.addgoods;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.goods;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsTrackActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/** Binding an e-tag to goods: the goods code typed, the tag's code scanned, a picture added. */
@RunWith(RobolectricTestRunner.class)
public class AddGoodsBindActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void aTagWithItsGoodsAndPictureBindsThemAndTheListThenShowsThem() throws Exception {
        GoodsTrackActivity list = GoodsScreens.openList();
        list.findViewById(R.id.goodstrack_list_add).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
        AddGoodsBindActivity add = Robolectric.buildActivity(AddGoodsBindActivity.class, toAdd.intent).setup().get();

        ((EditText) add.findViewById(R.id.goodstrack_addgoods_goodsCode)).setText("G20240520013");
        add.findViewById(R.id.goodstrack_addgoods_eTagCode).performClick();
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(23, scan.getIntExtra("scannerType", 0));
        CameraScanningActivity scanner = Robolectric.buildActivity(CameraScanningActivity.class, scan).setup().get();
        scanner.handleResult(new Result("ac:23:3f:a0:00:0d", null, null, BarcodeFormat.QR_CODE));
        shadowOf(add).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("ac:23:3f:a0:00:0d", GoodsScreens.text(add, R.id.goodstrack_addgoods_eTagCode));

        FaceScreens.pickPhoto(add, R.id.goodstrack_addgoods_addphoto);
        GridView photos = add.findViewById(R.id.goodstrack_addgoods_photolist);
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 1);
        add.findViewById(R.id.goodstrack_addgoods_submit).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("物品绑定成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> bound = goods("G20240520013");
        assertEquals("AC:23:3F:A0:00:0D", bound.get("eTagCode"));
        assertEquals("G20240520013", ((Map<?, ?>) StubServer.store().list("goodsAttachments").get(1)).get("goodsCode"));

        shadowOf(list).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), null);
        waitFor(() -> names(list, R.id.goodstrack_list_listview).get(0).equals("电源适配器（100个）"));
        assertEquals("电源适配器（100个）", names(list, R.id.goodstrack_list_listview).get(0));
    }

    @Test
    public void bothCodesAreNeededAndATagAlreadyBoundIsRefusedWithTheServersReason() throws Exception {
        AddGoodsBindActivity add = Robolectric.buildActivity(AddGoodsBindActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.goodstrack_addgoods_goodsCode)).setText("G20240520013");
        add.findViewById(R.id.goodstrack_addgoods_submit).performClick();
        assertEquals("请输入电子标签编号", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/GoodsTrack/bindGoodsEtag"));

        ((EditText) add.findViewById(R.id.goodstrack_addgoods_eTagCode)).setText("AC:23:3F:A0:00:01");
        add.findViewById(R.id.goodstrack_addgoods_submit).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提交数据失败"));
        assertEquals("提交数据失败：该标签已绑定物品电子元件（20箱）", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals("", goods("G20240520013").get("eTagCode"));
    }
}
