package com.TalnoVex.FiiRichHumanLogistics.main.mine.company;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMCompanyActivityTest {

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
    public void newerVersionOnTheServerIsOfferedAsAnUpdate() throws Exception {
        StubServer.store().object("version").put("versionNo", "1.1");
        FMCompanyActivity activity = Robolectric.buildActivity(FMCompanyActivity.class).setup().get();
        View update = activity.findViewById(R.id.mine_company_version_status2);
        waitFor(() -> update.getVisibility() == View.VISIBLE);

        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.mine_company_version_text)).getText().toString());
        update.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("1.1"));
    }

    @Test
    public void sameVersionOnTheServerShowsUpToDateAndOffersNothing() throws Exception {
        FMCompanyActivity activity = Robolectric.buildActivity(FMCompanyActivity.class).setup().get();
        View upToDate = activity.findViewById(R.id.mine_company_version_status1);
        waitFor(() -> upToDate.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, upToDate.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mine_company_version_status2).getVisibility());
    }
}
