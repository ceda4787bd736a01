package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.remindsettings;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsRemindSettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The settings page as the Bluetooth search opens it (with its own values), once the server's have come. */
    private static GoodsRemindSettingsActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsRemindSettingsActivity.class)
                .putExtra("distance", 1).putExtra("isMusic", true).putExtra("isShake", true);
        GoodsRemindSettingsActivity page = Robolectric.buildActivity(GoodsRemindSettingsActivity.class, intent)
                .setup().get();
        FaceScreens.loaded();
        return page;
    }

    /** Waits until the page has shown the settings it asked for the given number of times. */
    private static void reloaded(int times) throws InterruptedException {
        waitFor(() -> TestServer.served("/GoodsTrack/getBlueToothSetupInfo") == times);
        FaceScreens.loaded();
    }

    private static String saved() {
        return StubServer.store().list("blueToothSetups").toString();
    }

    @Test
    public void theServersSettingsAreShownAndAChangedOneIsSavedAndShownNextTime() throws Exception {
        TestServer.post("/GoodsTrack/updateBlueToothSetupInfo", new TokenJSONObject(RuntimeEnvironment.getApplication())
                .getTokenVersionObject().put("fieldId", "0").put("value", "3"));
        GoodsRemindSettingsActivity page = open();
        assertEquals("3米", text(page, R.id.goodstrack_remind_distance));

        page.findViewById(R.id.goodstrack_remind_distance).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        reloaded(2);
        assertTrue(saved().contains("fieldId=0, value=5"));
        assertEquals("5米", text(page, R.id.goodstrack_remind_distance));
        Switch shake = page.findViewById(R.id.goodstrack_remind_shockswitch);
        shake.performClick();
        reloaded(3);
        assertTrue(saved().contains("fieldId=1, value=0"));
        assertFalse(shake.isChecked());

        // Up hands the settings back to the search page.
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent back = shadowOf(page).getResultIntent();
        assertEquals(5, back.getIntExtra("distance", 0));
        assertFalse(back.getBooleanExtra("isShake", true));
        assertTrue(back.getBooleanExtra("isMusic", false));

        GoodsRemindSettingsActivity again = open();
        assertFalse(((Switch) again.findViewById(R.id.goodstrack_remind_shockswitch)).isChecked());
        assertEquals("5米", text(again, R.id.goodstrack_remind_distance));
    }
}
