package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.decide;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.list;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.page;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.row;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.shows;
import static com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.SignScreens;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.detail.SignFieldcard_Detail_Activity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish.SignFragment_Fieldcard_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting.SignFragment_Fieldcard_Waiting;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignFragment_FieldcardTest {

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
    public void anAgreedFieldCardMovesToTheSignedListAndItsDetailShowsTheSignature() throws Exception {
        // As the attendance page opens it: the field-card tab, its waiting list.
        FMSignatureActivity screen = SignScreens.open(1, 3);
        SignFragment_Fieldcard_Waiting waiting = page(screen, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Waiting.class);
        shows(waiting, "WF100006");
        View row = row(list(screen, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Waiting.class), 0);
        assertEquals("李娜 (F1000002) 仓储部 港口验货", text(row, R.id.sign_fieldcard_item_name) + " "
                + text(row, R.id.sign_fieldcard_item_staffId) + " " + text(row, R.id.sign_fieldcard_item_BU) + " "
                + text(row, R.id.sign_fieldcard_item_reason));

        decide(row.findViewById(R.id.sign_fieldcard_item_waiting_agree), "注意安全");
        shows(waiting);
        assertEquals("申请编号：WF100006已同意；", ShadowToast.getTextOfLatestToast());

        SignScreens.showSigned(screen, SignFragment_Fieldcard.class);
        SignFragment_Fieldcard_Finish signed = page(screen, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Finish.class);
        shows(signed, "WF100006");
        ListView list = list(screen, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Finish.class);
        assertEquals("同意", text(row(list, 0), R.id.sign_fieldcard_item_finish_status));

        Intent open = SignScreens.tap(signed, list, 0, SignFieldcard_Detail_Activity.class);
        SignFieldcard_Detail_Activity detail = Robolectric.buildActivity(SignFieldcard_Detail_Activity.class, open).setup().get();
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.sign_fieldcard_detail_numText).equals("WF100006"));
        assertEquals(View.GONE, detail.findViewById(R.id.sign_fieldcard_detail_table).getVisibility());
        ListView signatures = detail.findViewById(R.id.sign_fieldcard_detail_sign_listview);
        View signature = row(signatures, 0);
        assertEquals("张伟 同意 注意安全", text(signature, R.id.sign_manager_item_name) + " "
                + text(signature, R.id.sign_manager_item_signstatus) + " " + text(signature, R.id.sign_manager_item_comment));
    }

    @Test
    public void aFieldCardWaitsUntilTheSignersBeforeAgreedAndARefusalInItsDetailEndsIt() throws Exception {
        // WF100005 is signed by 王强, then 李娜, then the manager.
        shows(page(SignScreens.open(1, 3), SignFragment_Fieldcard.class, SignFragment_Fieldcard_Waiting.class), "WF100006");
        agreedBefore("WF100005", 2);
        FMSignatureActivity screen = SignScreens.open(1, 3);
        SignFragment_Fieldcard_Waiting waiting = page(screen, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Waiting.class);
        shows(waiting, "WF100005", "WF100006");

        Intent open = SignScreens.tap(waiting, list(screen, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Waiting.class),
                0, SignFieldcard_Detail_Activity.class);
        SignFieldcard_Detail_Activity detail = Robolectric.buildActivity(SignFieldcard_Detail_Activity.class, open).setup().get();
        ListView signatures = detail.findViewById(R.id.sign_fieldcard_detail_sign_listview);
        waitFor(() -> signatures.getAdapter() != null);
        assertEquals("张伟（待签核） 未签核", text(row(signatures, 2), R.id.sign_manager_item_name) + " "
                + text(row(signatures, 2), R.id.sign_manager_item_signstatus));
        decide(detail.findViewById(R.id.sign_fieldcard_detail_refuse), "时间冲突");
        waitFor(detail::isFinishing);
        shadowOf(screen).receiveResult(open, shadowOf(detail).getResultCode(), null);
        shows(waiting, "WF100006");

        assertEquals(2L, ((Number) application("WF100005").get("status")).longValue());
        SignFieldcard_Detail_Activity refused = Robolectric.buildActivity(SignFieldcard_Detail_Activity.class,
                open.putExtra("signatureType", 1)).setup().get();
        ListView history = refused.findViewById(R.id.sign_fieldcard_detail_sign_listview);
        waitFor(() -> history.getAdapter() != null);
        assertEquals("张伟 拒绝 时间冲突", text(row(history, 2), R.id.sign_manager_item_name) + " "
                + text(row(history, 2), R.id.sign_manager_item_signstatus) + " " + text(row(history, 2), R.id.sign_manager_item_comment));
    }

    @Test
    public void batchSigningAsksForAChoiceThenSignsAllChosen() throws Exception {
        agreedBefore("WF100005", 2);
        FMSignatureActivity screen = SignScreens.open(1, 3);
        SignFragment_Fieldcard_Waiting waiting = page(screen, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Waiting.class);
        shows(waiting, "WF100005", "WF100006");
        TextView batch = screen.findViewById(R.id.sign_batchsign);
        batch.performClick();
        assertEquals("取消批量", batch.getText().toString());

        waiting.getView().findViewById(R.id.sign_filedcard_list_agree).performClick();
        assertEquals("请选择要签核的申请", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Signature/updateSignatureStatus"));

        waiting.getView().findViewById(R.id.sign_filedcard_list_allchoose_icon).performClick();
        waiting.getView().findViewById(R.id.sign_filedcard_list_agree).performClick();
        shows(waiting);
        assertEquals("批量签核", batch.getText().toString());
        for (String code : new String[]{"WF100005", "WF100006"}) {
            List<?> signed = (List<?>) application(code).get("signatures");
            assertEquals(code, 1L, ((Number) ((Map<?, ?>) signed.get(signed.size() - 1)).get("signatureStatus")).longValue());
        }
    }

    @Test
    public void signingIsRefusedOnceTheApplicationEndedBeforeTheSignersTurnOrToOthers() throws Exception {
        FMSignatureActivity screen = SignScreens.open(1, 3);
        SignFragment_Fieldcard_Waiting waiting = page(screen, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Waiting.class);
        shows(waiting, "WF100006");
        // Its applicant cancels it while the list is shown.
        application("WF100006").put("status", 3);
        decide(row(list(screen, SignFragment_Fieldcard.class, SignFragment_Fieldcard_Waiting.class), 0)
                .findViewById(R.id.sign_fieldcard_item_waiting_agree), "");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("获取数据失败：WF100006该申请已结束；", ShadowToast.getTextOfLatestToast());

        // 王强 has not signed WF100005 yet; the employee signs none.
        assertEquals("WF100005尚未轮到您签核；", refusal("WF100005"));
        TestServer.login("13800000004", TestServer.PASSWORD);
        assertEquals("WF100002您不是该申请的签核人；", refusal("WF100002"));
        assertEquals(0L, ((Number) ((Map<?, ?>) ((List<?>) application("WF100002").get("signatures")).get(0))
                .get("signatureStatus")).longValue());
    }

    /** Marks the application's first signatures agreed, as its earlier signers would. */
    private static void agreedBefore(String code, int count) {
        List<?> signatures = (List<?>) application(code).get("signatures");
        for (int i = 0; i < count; i++) {
            @SuppressWarnings("unchecked")
            Map<String, Object> signature = (Map<String, Object>) signatures.get(i);
            signature.put("signatureStatus", 1);
            signature.put("signatureTime", "2024-05-20 10:0" + i + ":00");
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> application(String code) {
        for (Object a : StubServer.store().list("workFieldApplications")) {
            if (code.equals(((Map<?, ?>) a).get("applicationCode"))) {
                return (Map<String, Object>) a;
            }
        }
        throw new AssertionError(code);
    }

    /** Agrees to the application as the logged-in staff; the refusal answered (code 90004). */
    private static String refusal(String code) throws Exception {
        JSONObject answer = new JSONObject(TestServer.post("/Signature/updateSignatureStatus",
                new TokenJSONObject(RuntimeEnvironment.getApplication()).getTokenVersionObject()
                        .put("signatureFlag", 1).put("applicationCodeArr", new JSONArray().put(code)).put("comment", "")));
        assertEquals(0, answer.getInt("success"));
        assertEquals(90004, answer.getInt("code"));
        return answer.getString("reason");
    }
}
