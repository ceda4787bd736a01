package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.applicationlist;

import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.next;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.rows;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.qrcode.POQRCodeActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.qrScanner.core.RGBLuminanceSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The staff's own visitor applications, as the visitor hub opens the list. */
@RunWith(RobolectricTestRunner.class)
public class VisitorApplicationListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void listsTheStaffsApplicationsWithTheirStatusAndAnApprovedOnesQrCode() throws Exception {
        VisitorApplicationListActivity list = Robolectric.buildActivity(VisitorApplicationListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VisitorApplicationListActivity.class)).setup().get();
        List<View> rows = rows(list.findViewById(R.id.alluse_toolbar_list_listview));

        List<String> shown = new ArrayList<>();
        for (View row : rows) {
            shown.add(text(row, R.id.visitor_applicationlist_listitem_applicationCode) + " "
                    + text(row, R.id.visitor_applicationlist_listitem_applicationStatus));
        }
        assertEquals(Arrays.asList("VA2024051902 签核中", "VA2024051801 已通过", "VA2024051701 已拒绝"), shown);
        assertEquals("到访时间：2024-05-20 09:00", text(rows.get(1), R.id.visitor_applicationlist_listitem_applicationStime));

        rows.get(1).findViewById(R.id.visitor_applicationlist_listitem_applicationStatus).performClick();
        POQRCodeActivity qr = next(list, POQRCodeActivity.class);
        assertEquals("访客二维码", ((TextView) qr.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("申请编号：VA2024051801\n2024-05-20 09:00\n富瑞物流园\nA栋办公楼",
                ((TextView) qr.findViewById(R.id.organization_qrcode_text)).getText().toString());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.organization_qrcode_image)).getDrawable()).getBitmap();
        assertEquals("VA2024051801", new QRCodeReader()
                .decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(code)))).getText());
    }
}
