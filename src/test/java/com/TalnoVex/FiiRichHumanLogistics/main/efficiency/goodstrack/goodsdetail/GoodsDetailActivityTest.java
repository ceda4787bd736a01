package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.goods;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.goodsedit.GoodsPictureEditActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.goodsedit.GoodsPictureEditActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.qrcode.POQRCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The detail page as a list row opens it. */
    static GoodsDetailActivity open(String goodsCode) {
        return Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
                        .putExtra("goodsCode", goodsCode)).setup().get();
    }

    private static GridView pictures(GoodsDetailActivity detail) throws InterruptedException {
        GridView grid = detail.findViewById(R.id.goodstrack_detail_attachlist);
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    private static String firstPicture(GoodsDetailActivity detail) {
        GridView grid = detail.findViewById(R.id.goodstrack_detail_attachlist);
        return String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(0)).get("attachmentPath"));
    }

    @Test
    public void showsTheGoodsWithItsPicturesAndPlaceItsQrCodeAndItsLocationPage() throws Exception {
        GoodsDetailActivity detail = open("G20240520001");
        waitFor(() -> !text(detail, R.id.goodstrack_detail_goodsname).isEmpty());
        assertEquals("电子元件（20箱）", text(detail, R.id.goodstrack_detail_goodsname));
        assertEquals("电子产品", text(detail, R.id.goodstrack_detail_goodstype));
        assertEquals("20箱/托", text(detail, R.id.goodstrack_detail_goodsSpec));
        assertEquals("AC:23:3F:A0:00:01", text(detail, R.id.goodstrack_detail_eTagCode));
        assertEquals("李娜", text(detail, R.id.goodstrack_detail_manager));
        assertEquals("王强", text(detail, R.id.goodstrack_detail_keeper));
        assertEquals("仓储一组A区", text(detail, R.id.goodstrack_detail_location));
        assertEquals(1, pictures(detail).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.goodstrack_detail_attachLayout).getVisibility());

        detail.findViewById(R.id.goodstrack_detail_qrcode).performClick();
        Intent qrCode = shadowOf(detail).getNextStartedActivity();
        assertEquals(POQRCodeActivity.class.getName(), qrCode.getComponent().getClassName());
        assertEquals(Arrays.asList("物品二维码", "https://app.example/Staff_management_app/index.php/Home/GoodsTrack/"
                        + "track.html?goodsCode=G20240520001", "扫描二维码查看物品追踪信息"),
                qrCode.getStringArrayListExtra("qrCodeInfo"));

        detail.findViewById(R.id.goodstrack_detail_location).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(FDLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("https://map.example/Staff_management_app/index.php/Home/Location/map.html?staffName="
                + Uri.encode("电子元件（20箱）") + "&locationCodeId=L0101&floorCodeId=F1&mapId=M1&x=12&y=20", map.getStringExtra("locationUrl"));
    }

    @Test
    public void aNewKeeperAndChangedPicturesAreSavedAndShown() throws Exception {
        GoodsDetailActivity detail = open("G20240520001");
        waitFor(() -> text(detail, R.id.goodstrack_detail_keeper).equals("王强"));
        detail.findViewById(R.id.goodstrack_detail_keeper).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(6, toSearch.intent.getIntExtra("searchFlag", 0));
        FESearchActivity search = Robolectric.buildActivity(FESearchActivity.class, toSearch.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_content)).setText("刘洋");
        search.findViewById(R.id.search_name).performClick();
        ListView found = search.findViewById(R.id.search_listview);
        waitFor(() -> found.getAdapter() != null);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        shadowOf(detail).receiveResult(toSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> text(detail, R.id.goodstrack_detail_keeper).equals("刘洋"));
        assertEquals("刘洋", text(detail, R.id.goodstrack_detail_keeper));
        assertEquals("F1000004", goods("G20240520001").get("goodsDepositaryId"));

        // The pictures: a new one added from the album, the old one ticked and deleted.
        detail.findViewById(R.id.goodstrack_detail_edit).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(detail).getNextStartedActivityForResult();
        GoodsPictureEditActivity edit = GoodsPictureEditActivityTest.open(toEdit.intent, 1);
        GoodsPictureEditActivityTest.pickPhoto(edit);
        GoodsPictureEditActivityTest.waitForPictures(edit, 2);
        GoodsPictureEditActivityTest.tick(edit, 1);
        edit.findViewById(R.id.goodstrack_picture_edit_delete).performClick();
        GoodsPictureEditActivityTest.waitForPictures(edit, 1);
        shadowOf(detail).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), null);
        waitFor(() -> firstPicture(detail).contains("GA0002"));
        assertEquals(1, pictures(detail).getAdapter().getCount());
        assertTrue(firstPicture(detail).startsWith(StubServer.baseUrl() + "/Staff_management_app/Uploads/goods/GA0002"));
    }

    @Test
    public void unknownGoodsAreRefusedWithTheServersReason() throws Exception {
        open("G404");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取数据失败：物品不存在：G404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLocationOfUnknownGoodsOpensNothing() throws Exception {
        GoodsDetailActivity detail = open("G404");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        detail.findViewById(R.id.goodstrack_detail_location).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
