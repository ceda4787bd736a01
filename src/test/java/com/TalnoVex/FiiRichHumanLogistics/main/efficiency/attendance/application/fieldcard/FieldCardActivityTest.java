package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.FEAttendancePagerActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addlocation.FieldCardAddLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addmanager.FieldCardAddManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FieldCardActivityTest {

    private FieldCardActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
        activity = Robolectric.buildActivity(FieldCardActivity.class).setup().get();
        // The signing managers have come when the loading dialog is gone.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void anApplicationWithPlaceTimesAndAManagerIsCreatedAndListedWaiting() throws Exception {
        choosePlace();
        assertEquals("广东省深圳市南山区", text(R.id.fieldcard_apply_location));
        chooseManager("李娜");
        String day = chooseDayAndTimes();
        ((EditText) activity.findViewById(R.id.fieldcard_apply_reason)).setText("客户验收");

        activity.findViewById(R.id.fieldcard_apply_save).performClick();
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        Map<String, Object> created = last(StubServer.store().list("workFieldApplications"));
        assertEquals("WF100007", created.get("applicationCode"));
        assertEquals("广东省深圳市南山区", created.get("locationName"));
        assertEquals(day + " 09:00", created.get("applicationStime"));
        assertEquals(day + " 18:00", created.get("applicationEtime"));
        assertEquals("[F1000002]", created.get("managerStaffIds").toString());

        Activity pager = FEAttendancePagerActivityTest.open(2);
        ListView list = pager.findViewById(R.id.alluse_list_listview);
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("广东省深圳市南山区", ((TextView) row.findViewById(R.id.application_field_listitem_position)).getText());
        assertEquals("未打卡", ((TextView) row.findViewById(R.id.application_field_listitem_status)).getText());
        assertEquals("签核中", ((TextView) row.findViewById(R.id.application_field_listitem_sign)).getText());
    }

    @Test
    public void withoutAPlaceOrAManagerToSignNothingIsApplied() throws Exception {
        activity.findViewById(R.id.fieldcard_apply_save).performClick();
        assertEquals("请选择外勤地点", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Application/createWorkFieldApplication"));

        // The member heads the organisation, so no manager signs unless one is added.
        choosePlace();
        chooseDayAndTimes();
        activity.findViewById(R.id.fieldcard_apply_save).performClick();
        waitFor(() -> "外勤申请失败：请添加签核主管".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("外勤申请失败：请添加签核主管", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(6, StubServer.store().list("workFieldApplications").size());
    }

    /** Picks the first district of the first province in the place page and brings it back. */
    private void choosePlace() throws InterruptedException {
        activity.findViewById(R.id.fieldcard_apply_location).performClick();
        Intent toPlace = shadowOf(activity).getNextStartedActivityForResult().intent;
        FieldCardAddLocationActivity place = Robolectric.buildActivity(FieldCardAddLocationActivity.class, toPlace)
                .setup().get();
        TextView country = place.findViewById(R.id.fieldcard_addlocation_country);
        waitFor(() -> country.getText().length() > 0);
        place.findViewById(R.id.fieldcard_addlocation_area).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(android.R.string.ok));
        place.findViewById(R.id.fieldcard_addlocation_save).performClick();
        shadowOf(activity).receiveResult(toPlace, Activity.RESULT_OK, shadowOf(place).getResultIntent());
    }

    /** Finds the manager by name in the search page, adds the first found and brings it back. */
    private void chooseManager(String name) throws InterruptedException {
        activity.findViewById(R.id.fieldcard_apply_sign_add).performClick();
        Intent toSearch = shadowOf(activity).getNextStartedActivityForResult().intent;
        FieldCardAddManagerActivity search = Robolectric.buildActivity(FieldCardAddManagerActivity.class, toSearch)
                .setup().get();
        ((EditText) search.findViewById(R.id.fieldcard_searchmanager_content)).setText(name);
        search.findViewById(R.id.fieldcard_searchmanager_name).performClick();
        ListView found = search.findViewById(R.id.fieldcard_searchmanager_listview);
        waitFor(() -> found.getAdapter() != null);
        found.getAdapter().getView(0, null, found).findViewById(R.id.status_item_addPeople_layout).performClick();
        search.findViewById(R.id.fieldcard_searchmanager_submit).performClick();
        shadowOf(activity).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    /** The 15th of this month from 09:00 to 18:00; returns the day as yyyy-MM-dd. */
    private String chooseDayAndTimes() {
        activity.findViewById(R.id.fieldcard_apply_starttime_date).performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "15");
        setTime(R.id.fieldcard_apply_starttime_time, 9);
        setTime(R.id.fieldcard_apply_endtime_time, 18);
        assertEquals(text(R.id.fieldcard_apply_starttime_date), text(R.id.fieldcard_apply_endtime_date));
        return text(R.id.fieldcard_apply_starttime_date);
    }

    private void setTime(int id, int hour) {
        activity.findViewById(id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks the first view under root showing the text (a calendar's day, a dialog's button). */
    static boolean click(View root, String label) {
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())
                && (root instanceof Button || root.getTag() instanceof Date)) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> last(List<Object> list) {
        return (Map<String, Object>) list.get(list.size() - 1);
    }
}
