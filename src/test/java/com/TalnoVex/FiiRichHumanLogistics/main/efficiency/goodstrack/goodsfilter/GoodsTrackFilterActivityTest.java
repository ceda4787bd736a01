package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsfilter;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.names;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsTrackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoodsTrackFilterActivityTest {

    private static final int LIST = R.id.goodstrack_list_listview;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** Opens the filter from the list, once its types have come. */
    private static GoodsTrackFilterActivity open(GoodsTrackActivity list) throws InterruptedException {
        list.findViewById(R.id.goodstrack_list_filter).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(list).peekNextStartedActivityForResult();
        assertEquals(21, asked.requestCode);
        GoodsTrackFilterActivity filter = Robolectric.buildActivity(GoodsTrackFilterActivity.class, asked.intent)
                .setup().get();
        GridView types = filter.findViewById(R.id.goodstrack_filter_type_gridview);
        waitFor(() -> types.getAdapter() != null);
        return filter;
    }

    /** Confirms the filter and hands its result to the list. */
    private static Intent submit(GoodsTrackActivity list, GoodsTrackFilterActivity filter) {
        filter.findViewById(R.id.goodstrack_filter_submit).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                shadowOf(filter).getResultCode(), result);
        return result;
    }

    @Test
    public void theServersTypesAndBrandsNarrowTheList() throws Exception {
        GoodsTrackActivity list = GoodsScreens.openList();
        GoodsTrackFilterActivity filter = open(list);
        assertEquals(6, brands(filter).size());
        box(filter, R.id.goodstrack_filter_type_gridview, R.id.gridview_goodsTypeName, 1).performClick();
        assertEquals(Arrays.asList("宏达包装", "远航包装"), brands(filter));
        box(filter, R.id.goodstrack_filter_brand_gridview, R.id.goodstrack_filter_item_choose, 1).performClick();

        Intent chosen = submit(list, filter);
        assertEquals("2", chosen.getStringExtra("goodsTypeId"));
        assertEquals(Collections.singletonList("22"), chosen.getStringArrayListExtra("goodsBrandIdArr"));
        waitForRows(list, LIST, 2);
        assertEquals(Arrays.asList("纸箱（200个）", "打包带（40卷）"), names(list, LIST));
    }

    @Test
    public void theLastChoiceIsShownAgainAndResetBringsBackEveryGoods() throws Exception {
        GoodsTrackActivity list = GoodsScreens.openList();
        GoodsTrackFilterActivity first = open(list);
        box(first, R.id.goodstrack_filter_type_gridview, R.id.gridview_goodsTypeName, 2).performClick();
        submit(list, first);
        waitForRows(list, LIST, 4);

        GoodsTrackFilterActivity again = open(list);
        assertTrue(box(again, R.id.goodstrack_filter_type_gridview, R.id.gridview_goodsTypeName, 2).isChecked());
        assertEquals(Arrays.asList("力达叉车", "安泰货架"), brands(again));
        again.findViewById(R.id.goodstrack_filter_reset).performClick();
        assertEquals(6, brands(again).size());
        Intent none = submit(list, again);
        assertEquals("", none.getStringExtra("goodsTypeId"));
        waitForRows(list, LIST, 10);
        assertEquals("电子元件（20箱）", names(list, LIST).get(0));
    }

    /** A grid's cell as it is drawn; the cell's check box is what a user taps. */
    private static CheckBox box(GoodsTrackFilterActivity filter, int grid, int box, int position) {
        GridView view = filter.findViewById(grid);
        return view.getAdapter().getView(position, null, view).findViewById(box);
    }

    private static List<String> brands(GoodsTrackFilterActivity filter) {
        GridView view = filter.findViewById(R.id.goodstrack_filter_brand_gridview);
        List<String> brands = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            brands.add(((TextView) view.getAdapter().getView(i, null, view)
                    .findViewById(R.id.goodstrack_filter_item_Name)).getText().toString());
        }
        return brands;
    }
}
