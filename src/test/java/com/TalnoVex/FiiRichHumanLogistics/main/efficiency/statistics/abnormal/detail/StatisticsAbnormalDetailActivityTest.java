package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal.detail;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.VisitorApplicationActivityTest.tapDay;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.care.FMCareActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalNoticeItem;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.detail.AbnormalNoticeDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** The notices of one kind, opened from the abnormal statistics' "waiting for the reason" count. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAbnormalDetailActivityTest {

    private StatisticsAbnormalDetailActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        // As StatisticsAbnormalFragment builds it after "近7天" was chosen in its filter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatisticsAbnormalDetailActivity.class)
                .putExtra("abnormalType", 1).putExtra("abnormalStatisticsType", 4)
                .putExtra("dateMode", 2).putExtra("sDate", (String) null).putExtra("eDate", (String) null);
        activity = Robolectric.buildActivity(StatisticsAbnormalDetailActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.statistics_abnormal_detail_listview);
        waitFor(() -> list.getAdapter() != null);
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void listsTheNoticesByDayAndOpensTheirDetailAndPlace() throws Exception {
        assertEquals("近7天", ((TextView) activity.findViewById(R.id.statistics_abnormal_detail_timefilter)).getText().toString());
        assertEquals(Arrays.asList("AN2024052001", "AN2024051902", "AN2024051901"), codes());
        assertEquals("a date row for each day", 5, list.getAdapter().getCount() - 1);

        int row = position("AN2024052001");
        list.performItemClick(null, row, row);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AbnormalNoticeDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("AN2024052001", opened.getStringExtra("abnormalNewsCode"));
        assertEquals("0", opened.getStringExtra("abnormalNewsStatus"));

        clickPlace("AN2024051901");
        assertNull("no place, no page", shadowOf(activity).getNextStartedActivity());
        clickPlace("AN2024052001");
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FDLocationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://map.example/Staff_management_app/index.php/Home/Location/map.html?staffName="
                + Uri.encode("王强") + "&locationCodeId=L0101&floorCodeId=F1&mapId=M1&x=120&y=86", opened.getStringExtra("locationUrl"));
    }

    @Test
    public void theFilterReloadsTheListForToday() throws Exception {
        activity.findViewById(R.id.statistics_abnormal_detail_timefilter).performClick();
        View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        choices.findViewById(R.id.statistics_abnormal_popup_radioButton1_2).performClick();
        choices.findViewById(R.id.statistics_abnormal_popup_submit).performClick();
        waitFor(() -> codes().size() == 1);
        assertEquals(Arrays.asList("AN2024052001"), codes());
        assertEquals("近1天", ((TextView) activity.findViewById(R.id.statistics_abnormal_detail_timefilter)).getText().toString());
    }

    @Test
    public void aRangePickedInTheFilterIsKeptWhenTheListIsPulled() throws Exception {
        String today = LocalDate.now().toString();
        activity.findViewById(R.id.statistics_abnormal_detail_timefilter).performClick();
        View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        choices.findViewById(R.id.statistics_abnormal_popup_selectTime).performClick();
        tapDay(today);
        tapDay(today);
        choices.findViewById(R.id.statistics_abnormal_popup_submit).performClick();
        waitFor(() -> codes().size() == 1);
        assertEquals(today + "-" + today, ((TextView) activity.findViewById(R.id.statistics_abnormal_detail_timefilter)).getText().toString());

        StubServer.Served picked = StubServer.lastServed(LIST);
        pull(activity.findViewById(R.id.statistics_abnormal_detail_swiperefreshlayout));
        waitFor(() -> StubServer.lastServed(LIST) != picked);
        Map<String, Object> sent = StubServer.lastServed(LIST).params;
        assertEquals(Arrays.asList("3", today, today), Arrays.asList(String.valueOf(sent.get("dateMode")),
                String.valueOf(sent.get("sDate")), String.valueOf(sent.get("eDate"))));
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList("AN2024052001"), codes());
    }

    // ------------------------------------------------------------------ helpers

    private static final String LIST = "/Statistics/getAbnormalStatisticsList";

    private List<String> codes() {
        List<String> codes = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AbnormalNoticeItem && ((AbnormalNoticeItem) item).sDate.isEmpty()) {
                codes.add(((AbnormalNoticeItem) item).abnormalNewsCode);
            }
        }
        return codes;
    }

    private int position(String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AbnormalNoticeItem && code.equals(((AbnormalNoticeItem) item).abnormalNewsCode)) {
                return i;
            }
        }
        throw new AssertionError(code + " not listed");
    }

    private void clickPlace(String code) {
        list.getAdapter().getView(position(code), null, list).findViewById(R.id.abnormal_notice_listitem_reason1).performClick();
    }
}
