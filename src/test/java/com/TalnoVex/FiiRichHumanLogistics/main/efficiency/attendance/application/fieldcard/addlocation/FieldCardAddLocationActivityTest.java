package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addlocation;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.served;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FieldCardAddLocationActivityTest {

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
    public void noPlaceIsTakenWithoutAPositionAndTheDistrictListIsKeptUntilItsCheckCodeChanges() throws Exception {
        FieldCardAddLocationActivity first = open();
        first.findViewById(R.id.fieldcard_addlocation_save).performClick();
        assertEquals("请选择具体位置", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());

        open();
        assertEquals(1, served("/Home/getCountryDistrictList"));
        assertEquals(1, served("/Home/getCountryVersionInfo"));

        StubServer.store().object("countryDistricts").put("checkCode", "CN-20240601");
        open();
        waitFor(() -> served("/Home/getCountryDistrictList") == 2);
        assertEquals(2, served("/Home/getCountryDistrictList"));
    }

    /** The place page as the application page opens it, once its country is shown. */
    private static FieldCardAddLocationActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FieldCardAddLocationActivity.class)
                .putExtra("locationObject", "{}");
        FieldCardAddLocationActivity activity = Robolectric.buildActivity(FieldCardAddLocationActivity.class, intent)
                .setup().get();
        TextView country = activity.findViewById(R.id.fieldcard_addlocation_country);
        waitFor(() -> country.getText().length() > 0);
        assertEquals("中国", country.getText().toString());
        return activity;
    }
}
