package com.TalnoVex.FiiRichHumanLogistics.main.mine.question;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMQuestionActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static int rows(ListViewForLoad list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the end of the list and stops there, as a user asking for more. */
    private static void scrollToEnd(ListViewForLoad list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        TestServer.idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String title(ListViewForLoad list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.question_item_title))
                .getText().toString();
    }

    @Test
    public void theQuestionsComePageByPageAndOneOpensItsDetail() throws Exception {
        FMQuestionActivity activity = Robolectric.buildActivity(FMQuestionActivity.class).setup().get();
        ListViewForLoad list = activity.findViewById(R.id.mine_question_listview);
        waitFor(() -> rows(list) > 0);
        assertEquals(10, rows(list));
        assertEquals("如何注册账号？", title(list, 0));

        scrollToEnd(list);
        waitFor(() -> rows(list) > 10);
        assertEquals(12, rows(list));
        assertEquals(2L, StubServer.lastServed("/Home/getCommonQuestionList").params.get("page"));
        StubServer.Served last = StubServer.lastServed("/Home/getCommonQuestionList");
        scrollToEnd(list);
        TestServer.idle();
        assertEquals("all 12 came: no third page", last, StubServer.lastServed("/Home/getCommonQuestionList"));

        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FMOnDutyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Arrays.asList("忘记密码怎么办？", "https://app.example/Staff_management_app/index.php/Home/Question/detail.html?id=2"),
                detail.getStringArrayListExtra("urlInfo"));
        list.performItemClick(null, 11, 0);
        assertNull("a question without a page opens nothing", shadowOf(activity).getNextStartedActivity());
    }
}
