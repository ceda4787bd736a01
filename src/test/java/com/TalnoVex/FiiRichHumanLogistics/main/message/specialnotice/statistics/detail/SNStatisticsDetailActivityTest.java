package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.detail;

import static com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.SpecialNoticeStatisticsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SNStatisticsDetailActivityTest {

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
    public void aQuestionsStatisticsShowHowTheAnswersGivenWereSpread() throws Exception {
        // The manager answers today's questionnaire first: well, at the head office.
        JSONObject reply = new TokenJSONObject(RuntimeEnvironment.getApplication()).getTokenVersionObject()
                .put("newsGroupId", 17).put("specialAlarmBtnId", 2).put("note", "")
                .put("questionRespArr", new JSONArray()
                        .put(new JSONObject().put("questionId", "1").put("questionSelectIdArr", new JSONArray().put("1")))
                        .put(new JSONObject().put("questionId", "2").put("questionSelectIdArr", new JSONArray().put("1")))
                        .put(new JSONObject().put("questionId", "3").put("questionVal", "总部")));
        assertEquals(1, new JSONObject(TestServer.post("/Message/createQuestionnaireResp", reply)).getInt("success"));

        SpecialNoticeActivity activity = Robolectric.buildActivity(SpecialNoticeActivity.class,
                SpecialNoticeActivityTest.intent(SpecialNoticeActivity.class, "1", "1")).setup().get();
        ListView statistics = SpecialNoticeActivityTest.view(activity, SpecialNoticeStatisticsFragment.class, R.id.alluse_list_listview);
        TestServer.waitFor(() -> statistics.getAdapter() != null);
        View today = statistics.getAdapter().getView(0, null, statistics);
        assertEquals("3", text(today, R.id.special_notice_statistics_list_item1_reply));
        ListView questions = today.findViewById(R.id.special_notice_statistics_list_item1_ListView);
        ListView symptoms = questions.getAdapter().getView(1, null, questions).findViewById(R.id.alluse_list_listview);
        assertEquals("身体状况", text(questions.getAdapter().getView(1, null, questions), R.id.special_notice_statistics_list_item2_question));
        assertEquals("[无不适 2人, 咳嗽 1人, 乏力 1人]", spread(symptoms));

        questions.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        SNStatisticsDetailActivity detail = Robolectric.buildActivity(SNStatisticsDetailActivity.class, opened).setup().get();
        ExpandableListView list = detail.findViewById(R.id.special_notice_statistics_detail_ExpandableListViewForSecondLevel);
        TestServer.waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals("身体状况", text(detail.getWindow().getDecorView(), R.id.special_notice_statistics_detail_specialAlarmTitle));
        assertEquals("2024-05-20", text(detail.getWindow().getDecorView(), R.id.special_notice_statistics_detail_date));
        ExpandableListAdapter departments = list.getExpandableListAdapter();
        assertEquals(2, departments.getGroupCount());
        assertEquals("富瑞物流事业部", text(departments.getGroupView(0, true, null, list), R.id.special_notice_statistics_detail_item1));
        assertEquals("仓储部", text(departments.getGroupView(1, true, null, list), R.id.special_notice_statistics_detail_item1));
        View wang = departments.getChildView(1, 0, false, null, list);
        assertEquals("王强(F1000003)", text(wang, R.id.special_notice_statistics_detail_item2_staff));
        assertEquals("咳嗽，乏力", text(wang, R.id.special_notice_statistics_detail_item2_content));
        assertEquals("无不适", text(departments.getChildView(0, 0, false, null, list), R.id.special_notice_statistics_detail_item2_content));
    }

    @Test
    public void aTextQuestionsRepliesNameTheirAuthorBeforeTheText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SNStatisticsDetailActivity.class)
                .putExtra("questionnaireCode", "Q2024052001").putExtra("questionId", "3");
        SNStatisticsDetailActivity detail = Robolectric.buildActivity(SNStatisticsDetailActivity.class, intent).setup().get();
        ExpandableListView list = detail.findViewById(R.id.special_notice_statistics_detail_ExpandableListViewForSecondLevel);
        TestServer.waitFor(() -> list.getExpandableListAdapter() != null);

        ExpandableListAdapter departments = list.getExpandableListAdapter();
        assertEquals(View.GONE, departments.getGroupView(0, true, null, list).findViewById(R.id.special_notice_statistics_detail_item1).getVisibility());
        View wang = departments.getChildView(0, 0, false, null, list);
        assertEquals("王强(F1000003):", text(wang, R.id.special_notice_statistics_detail_item2_staff));
        assertEquals("仓储一组A区", text(wang, R.id.special_notice_statistics_detail_item2_content));
    }

    /** The options of a question's spread, each "name count". */
    @SuppressWarnings("unchecked")
    private static String spread(ListView options) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            Map<String, String> option = (Map<String, String>) options.getAdapter().getItem(i);
            sb.append(i == 0 ? "" : ", ").append(option.get("name")).append(' ').append(option.get("opNum"));
        }
        return sb.append(']').toString();
    }
}
