package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.MPOrganizationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FMTeamListActivityTest {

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
    public void listsTheStaffsTeamsFromTheServerAndOpensOne() throws Exception {
        FMTeamListActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), FMTeamListActivity.class));

        assertEquals(Arrays.asList("富瑞物流事业部", "运输部"), teamNames(activity));
        shadowOf((ListView) activity.findViewById(R.id.teamlist_listview)).performItemClick(0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MPOrganizationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("FR-BU01", "富瑞物流事业部", "张伟", "2", "2,id=FR-BU01", "0"),
                next.getStringArrayListExtra("organizationInfo"));
    }

    /** Starts the team list and waits for the server's list. */
    public static FMTeamListActivity open(Intent intent) throws InterruptedException {
        FMTeamListActivity activity = Robolectric.buildActivity(FMTeamListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.teamlist_listview);
        waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /** The team names the list shows. */
    public static List<String> teamNames(FMTeamListActivity activity) {
        ListView list = activity.findViewById(R.id.teamlist_listview);
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.teamlist_listitem_name)).getText().toString());
        }
        return names;
    }
}
