package com.TalnoVex.FiiRichHumanLogistics.main.mine.help;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FMHelpActivityTest {

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void opensAndShowsTheInstalledVersion() throws Exception {
        TestServer.start();
        FMHelpActivity activity = Robolectric.buildActivity(FMHelpActivity.class).setup().get();

        assertEquals("1.0", ((TextView) activity.findViewById(R.id.mine_help_version_text)).getText().toString());
    }
}
