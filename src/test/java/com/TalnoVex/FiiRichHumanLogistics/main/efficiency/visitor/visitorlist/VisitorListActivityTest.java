package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.visitorlist;

import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.rows;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.List;

/** Today's visits, as the visitor hub opens the list. */
@RunWith(RobolectricTestRunner.class)
public class VisitorListActivityTest {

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
    public void listsTodaysConfirmedVisitsAndOpensOne() throws Exception {
        String confirmed = VisitorTestData.apply(true);
        VisitorTestData.apply(false);
        VisitorListActivity activity = Robolectric.buildActivity(VisitorListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VisitorListActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.alluse_toolbar_list_listview);

        List<View> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals(confirmed, text(rows.get(0), R.id.visitor_list_listitem_applicationCode));
        assertEquals("京华电子", text(rows.get(0), R.id.visitor_list_listitem_visitorUnit));
        assertEquals(LocalDate.now() + " 00:00", text(rows.get(0), R.id.visitor_list_listitem_applicationStime));
        assertEquals("设备验收", text(rows.get(0), R.id.visitor_list_listitem_applicationContent));

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VisitorConfirmActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(confirmed, detail.getStringExtra("applicationCode"));
        assertEquals(4, detail.getIntExtra("VisitorFlag", 0));
    }
}
