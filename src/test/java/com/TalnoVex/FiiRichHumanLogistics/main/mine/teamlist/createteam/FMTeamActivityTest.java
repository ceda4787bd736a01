package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.createteam;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.FMTeamListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.FMTeamListActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.createteam.create.MTCreateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMTeamActivityTest {

    private Application app;
    private FMTeamActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        TestServer.login();
        // What the login screen stores after its login: the choices for a new team.
        app.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit()
                .putString("organizationConditionInfo", TestServer.post("/Organization/getOrganizeSetupInfo",
                        new TokenJSONObject(app).getTokenVersionObject())).commit();
        activity = Robolectric.buildActivity(FMTeamActivity.class, new Intent(app, FMTeamActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void teamWithANameAndALocationIsCreatedThenListed() throws Exception {
        fillForm("运输二组");
        activity.findViewById(R.id.mine_team_button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        MTCreateActivity created = Robolectric.buildActivity(MTCreateActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("运输二组", ((TextView) created.findViewById(R.id.team_create_name)).getText().toString());
        assertEquals("深圳", ((TextView) created.findViewById(R.id.team_create_location)).getText().toString());
        created.findViewById(R.id.team_create_done).performClick();

        Intent toList = shadowOf(created).getNextStartedActivity();
        assertEquals(FMTeamListActivity.class.getName(), toList.getComponent().getClassName());
        assertTrue(FMTeamListActivityTest.teamNames(FMTeamListActivityTest.open(toList)).contains("运输二组"));
    }

    @Test
    public void emptyOrTooLongNameIsRefusedBeforeAnyRequest() throws Exception {
        fillForm("");
        activity.findViewById(R.id.mine_team_button).performClick();
        assertEquals("请填写完整的团队信息", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.mine_team_name)).setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二");
        activity.findViewById(R.id.mine_team_button).performClick();
        assertEquals("团队名称不能超过31个字", ShadowToast.getTextOfLatestToast());
        assertNull(StubServer.lastServed("/Organization/createOrganize"));
    }

    @Test
    public void withoutTheStoredChoicesSaveStillChecksTheFormAndLocationsOpen() {
        app.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE).edit().remove("organizationConditionInfo").commit();
        activity.findViewById(R.id.mine_team_button).performClick();
        assertEquals("请填写完整的团队信息", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.mine_team_location).performClick();
        assertEquals(FMTeamLocationListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types the name and size, picks the first industry and the first location. */
    private void fillForm(String name) {
        ((EditText) activity.findViewById(R.id.mine_team_name)).setText(name);
        ((EditText) activity.findViewById(R.id.mine_team_number)).setText("20");

        activity.findViewById(R.id.mine_team_industry).performClick();
        clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(android.R.string.ok));
        assertEquals("物流运输 - 道路货物运输", ((TextView) activity.findViewById(R.id.mine_team_industry)).getText().toString());

        activity.findViewById(R.id.mine_team_location).performClick();
        Intent toLocations = shadowOf(activity).getNextStartedActivity();
        FMTeamLocationListActivity locations = Robolectric.buildActivity(FMTeamLocationListActivity.class, toLocations).setup().get();
        ListView list = locations.findViewById(R.id.team_checklist_listview);
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.team_checklist_item_check)).setChecked(true);
        locations.findViewById(R.id.team_checklist_save).performClick();
        shadowOf(activity).receiveResult(toLocations, shadowOf(locations).getResultCode(), shadowOf(locations).getResultIntent());
        assertEquals("深圳", ((TextView) activity.findViewById(R.id.mine_team_location)).getText().toString());
    }

    private static boolean clickButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
