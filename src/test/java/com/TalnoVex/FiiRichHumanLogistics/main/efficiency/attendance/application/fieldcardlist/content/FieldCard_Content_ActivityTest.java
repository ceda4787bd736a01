package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.FEAttendancePagerActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.FEAttendancePagerActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FieldCard_Content_ActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The detail as the list opens it, once the application has come. */
    public static FieldCard_Content_Activity open(Intent intent) throws InterruptedException {
        FieldCard_Content_Activity detail = Robolectric.buildActivity(FieldCard_Content_Activity.class, intent)
                .setup().get();
        TextView code = detail.findViewById(R.id.fieldcard_content_numText);
        waitFor(() -> code.getText().length() > 0);
        return detail;
    }

    public static Intent detailOf(String applicationCode) {
        return new Intent(RuntimeEnvironment.getApplication(), FieldCard_Content_Activity.class)
                .putExtra("applicationCode", applicationCode);
    }

    @Test
    public void aPunchedApplicationShowsItsPunchAndPictureAndCannotBeCancelled() throws Exception {
        FieldCard_Content_Activity detail = open(detailOf("WF100003"));

        assertEquals("WF100003", text(detail, R.id.fieldcard_content_numText));
        assertEquals("因公外出", text(detail, R.id.fieldcard_content_typeText));
        assertEquals("深圳市福田区会展中心", text(detail, R.id.fieldcard_content_positionText));
        assertEquals("物流展会", text(detail, R.id.fieldcard_content_reasonText));
        assertEquals("已打卡", text(detail, R.id.fieldcard_content_Timetext));
        assertTrue(text(detail, R.id.fieldcard_content_currentTime).endsWith(" 09:12:30"));
        assertEquals("深圳市福田区福华三路", text(detail, R.id.fieldcard_content_location));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fieldcard_content_attachLayout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fieldcard_content_punchpicture1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.fieldcard_content_punchpicture2).getVisibility());
        ListView signers = detail.findViewById(R.id.fieldcard_content_sign_listview);
        View signer = signers.getAdapter().getView(0, null, signers);
        assertEquals("李娜", ((TextView) signer.findViewById(R.id.sign_manager_item_name)).getText());
        assertEquals("同意", ((TextView) signer.findViewById(R.id.sign_manager_item_signstatus)).getText());
        assertFalse(detail.findViewById(R.id.fieldcard_content_cancel).isClickable());
    }

    @Test
    public void aWaitingApplicationIsCancelledAndTheListThenShowsItCancelled() throws Exception {
        FEAttendancePagerActivity pager = FEAttendancePagerActivityTest.open(2);
        ListView list = pager.findViewById(R.id.alluse_list_listview);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals("WF100002", opened.getStringExtra("applicationCode"));
        FieldCard_Content_Activity detail = open(opened);
        assertEquals("签核中", text(detail, R.id.fieldcard_content_Timetext));

        detail.findViewById(R.id.fieldcard_content_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sign_fieldcard_item_dialog_comment)).setText("行程有变");
        dialog.findViewById(R.id.sign_fieldcard_item_dialog_submit).performClick();
        waitFor(detail::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Map<?, ?> cancelled = (Map<?, ?>) StubServer.store().list("workFieldApplications").get(1);
        assertEquals(3L, ((Number) cancelled.get("status")).longValue());
        assertEquals("行程有变", ((Map<?, ?>) cancelled.get("cancelInfo")).get("comment"));
        shadowOf(pager).receiveResult(opened, Activity.RESULT_OK, null);
        waitFor(() -> "已撤销".contentEquals(status(list)));
        assertEquals("已撤销", status(list));
    }

    private static CharSequence status(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.application_field_listitem_status)).getText();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
