package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.fillin;

import static com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine.SpecialNoticeEmployeeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Json;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpecialNoticeFillActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void theAnswersAndChoicesAreSentAndTheNoticeThenShowsAnswered() throws Exception {
        TestServer.login("13800000004", TestServer.PASSWORD);
        SpecialNoticeEmployeeActivity home = Robolectric.buildActivity(SpecialNoticeEmployeeActivity.class,
                SpecialNoticeActivityTest.intent(SpecialNoticeEmployeeActivity.class, "0", "3")).setup().get();
        ExpandableListView replies = home.findViewById(R.id.special_notice_mine_listview);
        TestServer.waitFor(() -> replies.getExpandableListAdapter() != null);
        home.findViewById(R.id.special_notice_mine_button).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();

        SpecialNoticeFillActivity fill = Robolectric.buildActivity(SpecialNoticeFillActivity.class, opened).setup().get();
        ListView questions = fill.findViewById(R.id.special_notice_fillin_questionnaireList);
        TestServer.waitFor(() -> questions.getAdapter() != null);
        assertEquals("每日健康申报", text(fill.getWindow().getDecorView(), R.id.special_notice_fillin_specialAlarmTitle));
        assertEquals(4, questions.getAdapter().getCount());
        choose(fill, questions, 0, 0);
        choose(fill, questions, 1, 1, 2);
        assertEquals("咳嗽，乏力", text(row(questions, 1), R.id.special_notice_fillin_listitem_choose));
        ((EditText) row(questions, 2).findViewById(R.id.special_notice_fillin_listitem_edit)).setText("仓储一组B区");
        ((EditText) fill.findViewById(R.id.special_notice_fillin_note)).setText("已就医");
        fill.findViewById(R.id.special_notice_fillin_submit).performClick();
        TestServer.waitFor(fill::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(fill).getResultCode());
        Map<String, Object> reply = reply("F1000004", "Q2024052001");
        assertEquals("已就医", reply.get("note"));
        assertEquals("[{\"questionId\":\"1\",\"questionSelectIdArr\":[\"1\"]},{\"questionId\":\"2\",\"questionSelectIdArr\":[\"2\",\"3\"]},"
                + "{\"questionId\":\"3\",\"questionVal\":\"仓储一组B区\"}]", Json.write(reply.get("answers")));

        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> replies.getExpandableListAdapter() != null
                && replies.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("[F1000004, F1000004]", SpecialNoticeActivityTest.staffIds(replies).toString());
        assertEquals("咳嗽，乏力", text(replies.getExpandableListAdapter().getChildView(0, 1, false, null, replies),
                R.id.special_notice_question_listitem_val));
        assertFalse("answered: the button is disabled", home.findViewById(R.id.special_notice_mine_button).isClickable());
    }

    @Test
    public void anEmptyRequiredQuestionIsRefusedAndNothingAnsweredSendsNothing() throws Exception {
        TestServer.login();
        SpecialNoticeFillActivity fill = Robolectric.buildActivity(SpecialNoticeFillActivity.class, fillIntent()).setup().get();
        ListView questions = fill.findViewById(R.id.special_notice_fillin_questionnaireList);
        TestServer.waitFor(() -> questions.getAdapter() != null);
        View submit = fill.findViewById(R.id.special_notice_fillin_submit);

        submit.performClick();
        TestServer.idle();
        assertNull(StubServer.lastServed("/Message/createQuestionnaireResp"));

        choose(fill, questions, 0, 1);
        ((EditText) row(questions, 2).findViewById(R.id.special_notice_fillin_listitem_edit)).setText("总部");
        submit.performClick();
        TestServer.waitFor(() -> "获取数据失败：请填写：身体状况".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取数据失败：请填写：身体状况", ShadowToast.getTextOfLatestToast());
        assertFalse(fill.isFinishing());
        assertNull(reply("F1000001", "Q2024052001"));
    }

    @Test
    public void submitSendsNothingWhenTheQuestionsCouldNotBeLoaded() throws Exception {
        TestServer.login();
        SpecialNoticeFillActivity fill = Robolectric.buildActivity(SpecialNoticeFillActivity.class,
                fillIntent().putExtra("newsGroupId", "18")).setup().get();
        TestServer.waitFor(() -> "获取数据失败：特别通报不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取数据失败：特别通报不存在", ShadowToast.getTextOfLatestToast());

        fill.findViewById(R.id.special_notice_fillin_submit).performClick();
        TestServer.idle();
        assertNull(StubServer.lastServed("/Message/createQuestionnaireResp"));
        assertFalse(fill.isFinishing());
    }

    @Test
    public void aSingleChoiceTakesExactlyOneOption() throws Exception {
        TestServer.login();
        SpecialNoticeFillActivity fill = Robolectric.buildActivity(SpecialNoticeFillActivity.class, fillIntent()).setup().get();
        ListView questions = fill.findViewById(R.id.special_notice_fillin_questionnaireList);
        TestServer.waitFor(() -> questions.getAdapter() != null);
        row(questions, 0).findViewById(R.id.special_notice_fillin_listitem_choose).performClick();
        SpecialNoticeFillChooseActivity choose = Robolectric.buildActivity(SpecialNoticeFillChooseActivity.class,
                shadowOf(fill).getNextStartedActivity()).setup().get();
        assertEquals("（单选）", text(choose.getWindow().getDecorView(), R.id.special_notice_fill_choose_type));
        View save = choose.findViewById(R.id.special_notice_fill_choose_checklist_save);

        save.performClick();
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        check(choose, 0, 1);
        save.performClick();
        assertEquals("此题为单选，只能选择一项", ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static Intent fillIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), SpecialNoticeFillActivity.class)
                .putExtra("newsGroupId", "17").putExtra("btnId", "2");
    }

    private static View row(ListView questions, int position) {
        return questions.getAdapter().getView(position, null, questions);
    }

    /** Opens the choose screen of a question, ticks the options and saves. */
    private static void choose(SpecialNoticeFillActivity fill, ListView questions, int position, int... options) {
        row(questions, position).findViewById(R.id.special_notice_fillin_listitem_choose).performClick();
        Intent opened = shadowOf(fill).getNextStartedActivity();
        SpecialNoticeFillChooseActivity choose = Robolectric.buildActivity(SpecialNoticeFillChooseActivity.class, opened).setup().get();
        check(choose, options);
        choose.findViewById(R.id.special_notice_fill_choose_checklist_save).performClick();
        shadowOf(fill).receiveResult(opened, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
    }

    private static void check(SpecialNoticeFillChooseActivity choose, int... options) {
        ListView list = choose.findViewById(R.id.special_notice_fill_choose_listview);
        for (int option : options) {
            ((CheckBox) list.getAdapter().getView(option, null, list).findViewById(R.id.team_checklist_item_check)).setChecked(true);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> reply(String staffId, String questionnaireCode) {
        for (Object reply : StubServer.store().list("questionnaireReplies")) {
            Map<String, Object> r = (Map<String, Object>) reply;
            if (staffId.equals(r.get("staffId")) && questionnaireCode.equals(r.get("questionnaireCode"))) {
                return r;
            }
        }
        return null;
    }
}
