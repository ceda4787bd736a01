package com.TalnoVex.FiiRichHumanLogistics.main.message.footprintreport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FMFootReportActivityTest {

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
    public void theReportsAreListedAndOneOpensInTheDetailPage() throws Exception {
        FMFootReportActivity activity = Robolectric.buildActivity(FMFootReportActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.alluse_toolbar_list_listview);
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals("the member's two reports and the footer", 3, list.getAdapter().getCount());
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.footreport_item_title);
        assertEquals("5月第3周足迹报告", title.getText().toString());

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        FMOnDutyDetailActivity detail = Robolectric.buildActivity(FMOnDutyDetailActivity.class, opened).setup().get();
        assertEquals("报告详情", ((TextView) detail.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("https://app.example/Staff_management_app/index.php/Home/Footprint/report.html?id=3",
                shadowOf((WebView) detail.findViewById(R.id.onduty_detail_webview)).getLastLoadedUrl());
    }
}
