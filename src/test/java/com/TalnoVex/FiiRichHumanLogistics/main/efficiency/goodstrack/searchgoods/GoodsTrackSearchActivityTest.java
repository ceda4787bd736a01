package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.searchgoods;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.clickRow;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsTrackSearchActivityTest {

    private static final int LIST = R.id.goodstrack_search_listview;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The search page as the goods list opens it. */
    private static GoodsTrackSearchActivity open() throws InterruptedException {
        GoodsTrackActivity list = GoodsScreens.openList();
        list.findViewById(R.id.goodstrack_list_search).performClick();
        return Robolectric.buildActivity(GoodsTrackSearchActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void search(GoodsTrackSearchActivity page, String words, int button) {
        ((EditText) page.findViewById(R.id.goodstrack_search_content)).setText(words);
        page.findViewById(button).performClick();
    }

    @Test
    public void aNameOrATagFindsTheGoodsWhichOpenTheirDetail() throws Exception {
        GoodsTrackSearchActivity page = open();
        search(page, "叉车", R.id.goodstrack_search_goodsname);
        waitFor(() -> !names(page, LIST).isEmpty());
        assertEquals(Collections.singletonList("电动叉车"), names(page, LIST));

        search(page, "a0:00:0c", R.id.goodstrack_search_goodscode);
        waitFor(() -> names(page, LIST).equals(Collections.singletonList("托盘（50个）")));
        assertEquals(Collections.singletonList("托盘（50个）"), names(page, LIST));
        Intent detail = clickRow(page, LIST, 0);
        assertEquals("G20240520012", detail.getStringExtra("goodsCode"));
    }

    @Test
    public void anEmptySearchIsNotSentAndNoMatchShowsAnEmptyList() throws Exception {
        GoodsTrackSearchActivity page = open();
        page.findViewById(R.id.goodstrack_search_goodsname).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/GoodsTrack/getFilterGoodsList"));

        search(page, "无此物品", R.id.goodstrack_search_goodsname);
        View noData = page.findViewById(R.id.goodstrack_search_noData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, page.findViewById(LIST).getVisibility());
    }
}
