package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * What the visitor tests share: an application of the logged-in staff for today and tomorrow
 * (applied through the stand-in as the form sends it, and confirmed by its signer when asked),
 * the rows a list shows, and the screen a click opens.
 */
public final class VisitorTestData {

    /** The two visitors of {@link #apply}: their names and identification numbers. */
    public static final String FIRST = "陈晨";
    public static final String FIRST_ID = "110101199003070011";
    public static final String SECOND = "林琳";
    public static final String SECOND_ID = "110101199204040022";

    private VisitorTestData() {
    }

    /** Applies for a visit today (to the end of tomorrow) with two visitors; the code. */
    public static String apply(boolean confirmed) throws Exception {
        String today = LocalDate.now().toString();
        JSONArray visitors = new JSONArray()
                .put(visitor(FIRST, "2", FIRST_ID, "1", "B54321"))
                .put(visitor(SECOND, "1", SECOND_ID, "", ""));
        JSONObject created = new JSONObject(TestServer.post("/Visitor/createVisitApplication", token()
                .put("visitorUnit", "京华电子").put("companyName", "富瑞物流园").put("locationName", "A栋办公楼")
                .put("applicationStime", today + " 00:00")
                .put("applicationEtime", LocalDate.now().plusDays(1) + " 23:59")
                .put("applicationContent", "设备验收").put("receptionistName", "张伟")
                .put("receptionistPhone", "13800000001").put("visitorList", visitors)));
        String code = created.getString("applicationCode");
        if (confirmed) {
            JSONObject signed = new JSONObject(TestServer.post("/Signature/updateVisitorSignatureStatus", token()
                    .put("signatureFlag", 1).put("applicationCodeArr", new JSONArray().put(code)).put("comment", "")));
            assertEquals(1, signed.getInt("success"));
        }
        return code;
    }

    private static JSONObject visitor(String name, String gender, String card, String province, String plate)
            throws Exception {
        return new JSONObject().put("visitorName", name).put("visitorPhone", "13700000000").put("visitorGender", gender)
                .put("identificationTypeId", "1").put("identificationCardNumber", card)
                .put("provincAbbreviationId", province).put("licencePlateNumber", plate)
                .put("visitorPicId", "").put("visitorPicPath", "");
    }

    public static JSONObject token() {
        return new TokenJSONObject(RuntimeEnvironment.getApplication()).getTokenVersionObject();
    }

    /** The rows a list shows once its adapter has come, each row's view. */
    public static List<View> rows(ListView list) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** Starts the screen that the last click of from opened, with the intent it was given. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of a view of a row. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
