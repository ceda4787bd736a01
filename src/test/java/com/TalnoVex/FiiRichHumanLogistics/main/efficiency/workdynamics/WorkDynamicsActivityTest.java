package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageOverlayView;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.teammember.AddWorkWhoMemberActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.personalworklist.PersonalWorkListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.teamfilter.WorkDynamicsTeamFilterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Response;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WorkDynamicsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The work dynamics page once its first page of records has come. */
    public static ListView openList(Activity activity, int id, int rows) throws InterruptedException {
        ListView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
        assertEquals("the records and the footer", rows + 1, list.getAdapter().getCount());
        return list;
    }

    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTeamsRecordsNewestFirstAndTheTeamFilterNarrowsThem() throws Exception {
        WorkDynamicsActivity activity = Robolectric.buildActivity(WorkDynamicsActivity.class).setup().get();
        ListView list = openList(activity, R.id.workdynamics_list_listview, 4);
        assertEquals("完成A区货架盘点，共计326箱", text(row(list, 0), R.id.workdynamics_list_item_content));
        assertEquals("组织仓储部安全培训，参训12人", text(row(list, 2), R.id.workdynamics_list_item_content));
        assertEquals("历史动态(2)", text(row(list, 2), R.id.workdynamics_list_item_history));
        GridView followed = activity.findViewById(R.id.workdynamics_people_concernedlist);
        assertEquals("the staff followed", 1, followed.getAdapter().getCount());

        activity.findViewById(R.id.workdynamics_list_teamFilter).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        WorkDynamicsTeamFilterActivity filter = Robolectric.buildActivity(WorkDynamicsTeamFilterActivity.class,
                asked.intent).setup().get();
        ListView teams = filter.findViewById(R.id.workaynamics_teamFilter_team_list);
        waitFor(() -> teams.getAdapter() != null);
        CheckBox all = filter.findViewById(R.id.workaynamics_teamFilter_team_chooseAll_checkbox);
        assertTrue("every team, as the page shows", all.isChecked());
        all.performClick();
        View team = teams.getAdapter().getView(3, null, teams);
        assertEquals("仓储一组", text(team, R.id.addworkdynamics_who_item_team));
        ((CheckBox) team.findViewById(R.id.addworkdynamics_who_item_team_checkbox)).performClick();
        filter.findViewById(R.id.workaynamics_teamFilter_submit).performClick();
        assertTrue(filter.isFinishing());

        shadowOf(activity).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        assertEquals("仓储一组", ((TextView) activity.findViewById(R.id.workdynamics_list_teamFilter)).getText().toString());
        ListView narrowed = openList(activity, R.id.workdynamics_list_listview, 2);
        assertEquals("王强", text(row(narrowed, 0), R.id.workdynamics_list_item_name));
        assertEquals("刘洋", text(row(narrowed, 1), R.id.workdynamics_list_item_name));
    }

    @Test
    public void theTeamFilterSubmittedWhenItsListFailedToComeLeavesTheFilterAsItWas() throws Exception {
        StubServer.stop();
        WorkDynamicsTeamFilterActivity filter = Robolectric.buildActivity(WorkDynamicsTeamFilterActivity.class, new Intent()
                .putExtra("isAllchosed", false)
                .putStringArrayListExtra("orgIdArr", new ArrayList<>(Collections.singletonList("4")))).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        filter.findViewById(R.id.workaynamics_teamFilter_team_chooseAll_checkbox).performClick();
        filter.findViewById(R.id.workaynamics_teamFilter_submit).performClick();
        assertTrue(filter.isFinishing());
        assertEquals("no result, so the chosen team stays", Activity.RESULT_CANCELED, shadowOf(filter).getResultCode());
    }

    @Test
    public void theTimeFilterSubmittedWithoutARangeIsNoFilterAndAPortraitThenOpensTheStaffsList() throws Exception {
        WorkDynamicsActivity activity = Robolectric.buildActivity(WorkDynamicsActivity.class).setup().get();
        ListView list = openList(activity, R.id.workdynamics_list_listview, 4);
        Object before = list.getAdapter();
        activity.findViewById(R.id.workdynamics_timefilter).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.sign_popup_submit).performClick();

        assertFalse(popup.isShowing());
        assertEquals(activity.getString(R.string.workdynamics_list_timefilter), text(activity.getWindow().getDecorView(), R.id.workdynamics_timefilter));
        waitFor(() -> list.getAdapter() != before);
        assertEquals("", StubServer.lastServed("/WorkStory/getWorkStoryList").params.get("sDate"));
        row(openList(activity, R.id.workdynamics_list_listview, 4), 0).findViewById(R.id.workdynamics_list_item_portrait).performClick();
        PersonalWorkListActivity personal = Robolectric.buildActivity(PersonalWorkListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("王强", text(row(openList(personal, R.id.personal_work_list_listview, 1), 0), R.id.workdynamics_list_item_name));
    }

    @Test
    public void aRecordsPictureOpensTheViewerItsPdfTheReaderAndItsPlaceTheMap() throws Exception {
        WorkDynamicsActivity activity = Robolectric.buildActivity(WorkDynamicsActivity.class).setup().get();
        ListView list = openList(activity, R.id.workdynamics_list_listview, 4);
        ShadowActivity shadow = shadowOf(activity);
        View first = row(list, 0);

        first.findViewById(R.id.workdynamics_list_item_attach1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewGroup root = (ViewGroup) viewer.findViewById(android.R.id.content);
        ImageOverlayView overlay = (ImageOverlayView) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
        String picture = overlay.getDownloadUrl();
        try (Response served = new okhttp3.OkHttpClient()
                .newCall(new okhttp3.Request.Builder().url(picture).build()).execute()) {
            assertEquals("image/png", served.header("Content-Type"));
        }

        first.findViewById(R.id.workdynamics_list_item_attach2).performClick();
        Intent pdf = shadow.getNextStartedActivity();
        PDFReadActivity reader = Robolectric.buildActivity(PDFReadActivity.class, pdf).setup().get();
        ViewGroup pages = reader.findViewById(R.id.remote_pdf_root);
        waitFor(() -> pages.findViewById(R.id.pdfViewPager) != null);
        byte[] downloaded = Files.readAllBytes(new File(reader.getCacheDir(), "ATT0002.pdf").toPath());
        try (Response served = new okhttp3.OkHttpClient()
                .newCall(new okhttp3.Request.Builder().url(pdf.getStringExtra("attachmentPath")).build()).execute()) {
            assertArrayEquals(served.body().bytes(), downloaded);
        }

        first.findViewById(R.id.workdynamics_list_item_location).performClick();
        FDLocationActivity place = Robolectric.buildActivity(FDLocationActivity.class, shadow.getNextStartedActivity()).setup().get();
        assertEquals("https://map.example/Staff_management_app/index.php/Home/Location/map.html"
                        + "?staffName=" + Uri.encode("王强") + "&locationCodeId=L0101&floorCodeId=F1&mapId=M1&x=120&y=86",
                shadowOf((WebView) place.findViewById(R.id.location_webview)).getLastLoadedUrl());

        first.findViewById(R.id.workdynamics_list_item_who).performClick();
        AddWorkWhoMemberActivity who = Robolectric.buildActivity(AddWorkWhoMemberActivity.class,
                shadow.getNextStartedActivity()).setup().get();
        ListView people = who.findViewById(R.id.addwork_who_memberlist);
        waitFor(() -> people.getAdapter() != null);
        assertEquals("仓储一组's two and the one named", 3, people.getAdapter().getCount());

        row(list, 1).findViewById(R.id.workdynamics_list_item_location).performClick();
        Intent map = shadow.getNextStartedActivity();
        assertEquals(WorkDynamicsMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("34.757", map.getStringExtra("latitude"));
        WorkDynamicsMapActivity mapPage = Robolectric.buildActivity(WorkDynamicsMapActivity.class, map).setup().get();
        assertEquals("郑州国际物流园", mapPage.getSupportActionBar().getTitle());
    }
}
