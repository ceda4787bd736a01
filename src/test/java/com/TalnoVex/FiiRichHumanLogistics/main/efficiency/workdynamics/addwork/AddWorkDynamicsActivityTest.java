package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.ShadowAddressGeocoder;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.location.AddWorkLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.AddWorkWhoActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.teammember.AddWorkWhoMemberActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAddressGeocoder.class)
public class AddWorkDynamicsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The add page as the work dynamics page opens it, once who may see it has come. */
    private static AddWorkDynamicsActivity open(Intent intent) throws InterruptedException {
        AddWorkDynamicsActivity add = Robolectric.buildActivity(AddWorkDynamicsActivity.class, intent).setup().get();
        waitFor(() -> text(add, R.id.addworkdynamics_whoText).length() > 0 && text(add, R.id.addworkdynamics_placeText).length() > 0);
        assertEquals("富瑞物流事业部", text(add, R.id.addworkdynamics_whoText));
        assertEquals("the badge's place", "事业部办公区", text(add, R.id.addworkdynamics_placeText));
        return add;
    }

    /** Fills in the content and the time span (the dates as the calendar popup writes them). */
    private static void fillIn(AddWorkDynamicsActivity add, String content, String day, String endDay) {
        ((EditText) add.findViewById(R.id.addworkdynamics_editcontent)).setText(content);
        ((TextView) add.findViewById(R.id.addworkdynamics_starttime_date)).setText(day);
        ((TextView) add.findViewById(R.id.addworkdynamics_endtime_date)).setText(endDay);
        for (int id : new int[]{R.id.addworkdynamics_starttime_time, R.id.addworkdynamics_endtime_time}) {
            add.findViewById(id).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(id == R.id.addworkdynamics_starttime_time ? 9 : 11, 5);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    @Test
    public void aRecordWithPeoplePlaceAndPictureIsCreatedAndListedFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.65);
        fix.setLongitude(114.03);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        WorkDynamicsActivity list = Robolectric.buildActivity(WorkDynamicsActivity.class).setup().get();
        WorkDynamicsActivityTest.openList(list, R.id.workdynamics_list_listview, 4);
        list.findViewById(R.id.workdynamics_add).performClick();
        ShadowActivity.IntentForResult adding = shadowOf(list).getNextStartedActivityForResult();
        AddWorkDynamicsActivity add = open(adding.intent);
        ShadowActivity shadow = shadowOf(add);
        fillIn(add, "复核B区库存并更新台账", "2024-05-21", "2024-05-21");
        assertEquals("09:05", text(add, R.id.addworkdynamics_starttime_time));

        // Who may see it: the own team stays chosen, 仓储一组 is added, and a person picked.
        add.findViewById(R.id.addworkdynamics_who).performClick();
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        AddWorkWhoActivity who = Robolectric.buildActivity(AddWorkWhoActivity.class, asked.intent).setup().get();
        ListView teams = who.findViewById(R.id.addworkdynamics_who_team_list);
        waitFor(() -> teams.getAdapter() != null);
        teams.performItemClick(null, 0, 0);
        AddWorkWhoMemberActivity members = Robolectric.buildActivity(AddWorkWhoMemberActivity.class,
                shadowOf(who).getNextStartedActivity()).setup().get();
        ListView memberList = members.findViewById(R.id.addwork_who_memberlist);
        waitFor(() -> memberList.getAdapter() != null);
        assertEquals("the own team's members", 2, memberList.getAdapter().getCount());
        View team = teams.getAdapter().getView(3, null, teams);
        ((CheckBox) team.findViewById(R.id.addworkdynamics_who_item_team_checkbox)).performClick();
        who.findViewById(R.id.addworkdynamics_who_add_people).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(who).getNextStartedActivityForResult();
        Map<String, String> picked = new HashMap<>();
        picked.put("acdId", "10003");
        picked.put("name", "王强");
        picked.put("portrait", "");
        shadowOf(who).receiveResult(picking.intent, Activity.RESULT_OK,
                new Intent().putExtra("addManagerList", new ArrayList<>(Collections.singletonList(picked))));
        who.findViewById(R.id.addworkdynamics_who_submit).performClick();
        shadow.receiveResult(asked.intent, shadowOf(who).getResultCode(), shadowOf(who).getResultIntent());
        assertEquals("富瑞物流事业部、仓储一组、王强", text(add, R.id.addworkdynamics_whoText));

        // The place: outdoors, where the device is.
        add.findViewById(R.id.addworkdynamics_place).performClick();
        asked = shadow.getNextStartedActivityForResult();
        AddWorkLocationActivity place = Robolectric.buildActivity(AddWorkLocationActivity.class, asked.intent).setup().get();
        TextView outdoor = place.findViewById(R.id.addworkdynamics_location_outdoor_position);
        waitFor(() -> outdoor.getText().length() > 0);
        ((CheckBox) place.findViewById(R.id.addworkdynamics_location_outdoor_checkbox)).performClick();
        place.findViewById(R.id.addworkdynamics_location_submit).performClick();
        shadow.receiveResult(asked.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals(ShadowAddressGeocoder.ADDRESS, text(add, R.id.addworkdynamics_placeText));

        // A picture from the album.
        File picture = new File(add.getCacheDir(), "shelf.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        add.findViewById(R.id.addworkdynamics_addphoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        asked = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        GridView pictures = add.findViewById(R.id.addworkdynamics_photolist);
        waitFor(() -> pictures.getAdapter() != null);

        // A scanned goods code, its note then edited.
        add.findViewById(R.id.addworkdynamics_QRcode).performClick();
        asked = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("addWorkDynamicsScanner", "G20240520001"));
        ListView goods = add.findViewById(R.id.addworkdynamics_scanlist);
        waitFor(() -> goods.getAdapter() != null);
        goods.performItemClick(null, 0, 0);
        asked = shadow.getNextStartedActivityForResult();
        AddWorkGoodsInfoActivity note = Robolectric.buildActivity(AddWorkGoodsInfoActivity.class, asked.intent).setup().get();
        assertEquals("电子元件（20箱）", text(note, R.id.goodsinfo_name));
        ((EditText) note.findViewById(R.id.goodinfo_content)).setText("已复核，数量无误");
        note.findViewById(R.id.goodsinfo_submit).performClick();
        shadow.receiveResult(asked.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());

        add.findViewById(R.id.addworkdynamics_submit).performClick();
        waitFor(add::isFinishing);
        Map<String, Object> sent = StubServer.lastServed("/WorkStory/createWorkStory").params;
        assertEquals("2024-05-21 09:05", sent.get("workStoryStime"));
        assertEquals(Arrays.asList(1L, 4L), sent.get("orgIdArr"));
        assertEquals(Collections.singletonList(10003L), sent.get("acdIdArr"));
        assertEquals(1, ((List<?>) sent.get("attachmentIdArr")).size());
        assertEquals(ShadowAddressGeocoder.ADDRESS, ((Map<?, ?>) sent.get("gpsLocationInfo")).get("locationName"));

        shadowOf(list).receiveResult(adding.intent, shadow.getResultCode(), shadow.getResultIntent());
        ListView rows = WorkDynamicsActivityTest.openList(list, R.id.workdynamics_list_listview, 5);
        View first = WorkDynamicsActivityTest.row(rows, 0);
        assertEquals("复核B区库存并更新台账", WorkDynamicsActivityTest.text(first, R.id.workdynamics_list_item_content));
        assertEquals(ShadowAddressGeocoder.ADDRESS, WorkDynamicsActivityTest.text(first, R.id.workdynamics_list_item_location));
        assertEquals(View.VISIBLE, first.findViewById(R.id.workdynamics_list_item_attach1).getVisibility());
    }

    @Test
    public void anEmptyRecordIsRefusedAndAnEndBeforeTheStartIsRefusedByTheServer() throws Exception {
        AddWorkDynamicsActivity add = open(new Intent().putExtra("updateFlag", 0));
        add.findViewById(R.id.addworkdynamics_submit).performClick();
        assertEquals("请输入工作内容", ShadowToast.getTextOfLatestToast());

        fillIn(add, "盘点", "2024-05-21", "2024-05-20");
        add.findViewById(R.id.addworkdynamics_submit).performClick();
        waitFor(() -> StubServer.lastServed("/WorkStory/createWorkStory") != null && ShadowToast.shownToastCount() > 1);
        assertEquals("提交数据失败：结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertNull(shadowOf(add).getResultIntent());
        assertTrue(StubServer.store().list("workStories").size() == 5);
    }

    @Test
    public void goodsKeptInTheDraftCanBeDeletedAndAreNotAddedTwice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Map<String, String> kept = new HashMap<>();
        kept.put("goodsCode", "G20240520002");
        kept.put("goodsName", "包装材料（8托）");
        kept.put("goodsTrackContent", "待出库");
        kept.put("goodsTrackUrl", "https://app.example/Staff_management_app/index.php/Home/GoodsTrack/track.html?goodsCode=G20240520002");
        kept.put("goodsTrackStatus", "0");
        Set<String> draft = Collections.singleton(new JSONObject(kept).toString());
        RuntimeEnvironment.getApplication().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit()
                .putString("addWorkDynamicContent", "盘点").putStringSet("addWorkDynamicScanList", draft).commit();

        // The kept goods deleted straight away.
        AddWorkDynamicsActivity first = open(new Intent().putExtra("updateFlag", 0));
        ListView firstGoods = first.findViewById(R.id.addworkdynamics_scanlist);
        assertEquals(1, firstGoods.getAdapter().getCount());
        firstGoods.getAdapter().getView(0, null, firstGoods).findViewById(R.id.addworkdynamics_item_delete).performClick();
        assertEquals(0, firstGoods.getAdapter().getCount());

        // Again with the same draft: the kept goods scanned once more, another one scanned, then
        // that one deleted.
        AddWorkDynamicsActivity add = open(new Intent().putExtra("updateFlag", 0));
        ShadowActivity shadow = shadowOf(add);
        ListView goods = add.findViewById(R.id.addworkdynamics_scanlist);
        add.findViewById(R.id.addworkdynamics_QRcode).performClick();
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("addWorkDynamicsScanner", "G20240520002"));
        waitFor(() -> "该物品已添加".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, goods.getAdapter().getCount());
        add.findViewById(R.id.addworkdynamics_QRcode).performClick();
        asked = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("addWorkDynamicsScanner", "G20240520001"));
        waitFor(() -> goods.getAdapter().getCount() == 2);
        goods.getAdapter().getView(1, null, goods).findViewById(R.id.addworkdynamics_item_delete).performClick();
        assertEquals(1, goods.getAdapter().getCount());
        assertEquals("包装材料（8托）", ((Map<?, ?>) goods.getAdapter().getItem(0)).get("goodsName"));
    }

    @Test
    public void anOutdoorPlaceIsRefusedWhileThereIsNoFix() throws Exception {
        AddWorkLocationActivity place = Robolectric.buildActivity(AddWorkLocationActivity.class,
                new Intent().putExtra("locationFlag", -1)).setup().get();
        ((CheckBox) place.findViewById(R.id.addworkdynamics_location_outdoor_checkbox)).performClick();
        place.findViewById(R.id.addworkdynamics_location_submit).performClick();
        assertEquals("定位失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(place.isFinishing());
    }

    @Test
    public void whoMaySeeItCanBeSubmittedByAMemberOfNoTeam() throws Exception {
        // The member belongs to no team, so the server lists none.
        StubServer.store().findStaff("F1000001").put("orgId", null);
        AddWorkWhoActivity who = Robolectric.buildActivity(AddWorkWhoActivity.class, new Intent()
                .putStringArrayListExtra("orgIdArr", new ArrayList<String>())
                .putExtra("objectWhoSee", "{\"staffList\":[]}")).setup().get();
        ListView teams = who.findViewById(R.id.addworkdynamics_who_team_list);
        waitFor(() -> teams.getAdapter() != null);
        assertEquals(0, teams.getCount());
        who.findViewById(R.id.addworkdynamics_who_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(who).getResultCode());
        assertEquals("[]", shadowOf(who).getResultIntent().getStringExtra("teamResult"));
    }

    @Test
    public void whoMaySeeItSubmittedWhenTheTeamsFailedToComeKeepsTheChoice() throws Exception {
        StubServer.stop();
        AddWorkWhoActivity who = Robolectric.buildActivity(AddWorkWhoActivity.class, new Intent()
                .putStringArrayListExtra("orgIdArr", new ArrayList<>(Collections.singletonList("1")))
                .putExtra("objectWhoSee", "{\"staffList\":[]}")).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        who.findViewById(R.id.addworkdynamics_who_team_chooseAll_checkbox).performClick();
        who.findViewById(R.id.addworkdynamics_who_submit).performClick();
        assertTrue(who.isFinishing());
        assertEquals("no result, so the chosen team stays", Activity.RESULT_CANCELED, shadowOf(who).getResultCode());
    }
}
