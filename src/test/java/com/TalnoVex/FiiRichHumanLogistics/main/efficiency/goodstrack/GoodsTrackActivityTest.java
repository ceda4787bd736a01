package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack;

import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.clickRow;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.names;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.waitForRows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.GoodsDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoodsTrackActivityTest {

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
    public void listsTheTrackedGoodsWithTheirLastPlacePageByPage() throws Exception {
        GoodsTrackActivity activity = GoodsScreens.openList();
        int listId = R.id.goodstrack_list_listview;
        ListView list = activity.findViewById(listId);
        assertEquals(10, names(activity, listId).size());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("电子元件（20箱）", text(first, R.id.goodstrack_list_listitem_goodsname));
        assertEquals("G20240520001", text(first, R.id.goodstrack_list_listitem_goodscode));
        assertEquals("电子产品-星河电子", text(first, R.id.goodstrack_list_listitem_goodstype));
        assertEquals("仓储一组A区", text(first, R.id.goodstrack_list_listitem_goodslocation));

        // The footer asks for the next page, which holds the last two of the twelve tracked goods.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitForRows(activity, listId, 12);
        assertEquals("托盘（50个）", names(activity, listId).get(11));

        Intent detail = clickRow(activity, listId, 11);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("G20240520012", detail.getStringExtra("goodsCode"));
    }

    @Test
    public void aRowTappedWhileThePulledDownListIsAskedAgainOpensThatGoods() throws Exception {
        GoodsTrackActivity activity = GoodsScreens.openList();
        // Pulled down, and the first row tapped before the list's answer has come.
        activity.onRefresh();
        Intent detail = clickRow(activity, R.id.goodstrack_list_listview, 0);
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("G20240520001", detail.getStringExtra("goodsCode"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
