package com.TalnoVex.FiiRichHumanLogistics.main.message.onduty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.login.LoginActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMOnDutyActivityTest {

    private final Intent intent = new Intent(RuntimeEnvironment.getApplication(), FMOnDutyActivity.class)
            .putExtra("title", "值班信息");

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
    public void theNewsAreListedWithTheirAttendanceAndOneOpensItsPage() throws Exception {
        FMOnDutyActivity activity = Robolectric.buildActivity(FMOnDutyActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.alluse_toolbar_list_listview);
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals("值班信息", ((TextView) activity.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("three news and the footer", 4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("80%", text(row, R.id.onduty_item_rate));
        assertEquals("实到 4", text(row, R.id.onduty_item_arrival));
        assertEquals("迟到 1", text(row, R.id.onduty_item_late));

        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        FMOnDutyDetailActivity detail = Robolectric.buildActivity(FMOnDutyDetailActivity.class, opened).setup().get();
        assertEquals("富瑞物流事业部 5月20日白班出勤", text(detail.getWindow().getDecorView(), R.id.activity_title));
        assertEquals("https://app.example/Staff_management_app/index.php/Home/News/onduty.html?newsId=3",
                shadowOf((WebView) detail.findViewById(R.id.onduty_detail_webview)).getLastLoadedUrl());
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheListStillComes() throws Exception {
        String oldToken = PreferencesUtil.getToken(RuntimeEnvironment.getApplication());
        StubServer.store().expireAllTokens();
        FMOnDutyActivity activity = Robolectric.buildActivity(FMOnDutyActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.alluse_toolbar_list_listview);
        TestServer.waitFor(() -> list.getAdapter() != null);

        assertEquals(4, list.getAdapter().getCount());
        assertNotEquals(oldToken, PreferencesUtil.getToken(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aRefusedRefreshClearsTheLoginAndOpensTheLoginScreen() throws Exception {
        StubServer.store().advanceClock(31L * 24 * 3600 * 1000);
        FMOnDutyActivity activity = Robolectric.buildActivity(FMOnDutyActivity.class, intent).setup().get();

        assertEquals(LoginActivity.class.getName(), TestServer.next(activity).getComponent().getClassName());
        assertEquals("刷新失败：登录已超过有效期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferencesUtil.getToken(RuntimeEnvironment.getApplication()));
        TestServer.idle();
        assertEquals("the list is not asked for again", 1, TestServer.served("/Message/getNewsList"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
