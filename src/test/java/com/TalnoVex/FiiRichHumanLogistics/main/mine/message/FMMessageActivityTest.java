package com.TalnoVex.FiiRichHumanLogistics.main.mine.message;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FMMessageActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static ListView open() throws InterruptedException {
        FMMessageActivity activity = Robolectric.buildActivity(FMMessageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mine_message_list);
        waitFor(() -> list.getChildCount() == 4);
        return list;
    }

    private static Switch switchOf(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.mine_message_item_switch);
    }

    @Test
    public void switchingOneOffIsSavedAndShownOffWhenReopened() throws Exception {
        ListView list = open();
        assertEquals("异常通知", ((TextView) list.getChildAt(0).findViewById(R.id.mine_message_item_name)).getText().toString());
        assertTrue(switchOf(list, 0).isChecked());

        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> !switchOf(list, 0).isChecked());

        assertFalse(switchOf(list, 0).isChecked());
        ListView reopened = open();
        assertFalse(switchOf(reopened, 0).isChecked());
        assertTrue(switchOf(reopened, 1).isChecked());
        assertEquals(0L, StubServer.lastServed("/Notification/updateNotificationControlStatus").params.get("status"));
    }
}
