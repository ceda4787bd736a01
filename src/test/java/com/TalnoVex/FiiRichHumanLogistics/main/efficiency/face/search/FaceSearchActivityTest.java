package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.search;

import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.column;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FaceScreens.neverServed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol.FaceAccessControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FaceSearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The search page as a face list opens it: searchFlag 2 and 3 applications, 4 and 5 permissions. */
    private static FaceSearchActivity open(int searchFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceSearchActivity.class)
                .putExtra("searchFlag", searchFlag);
        return Robolectric.buildActivity(FaceSearchActivity.class, intent).setup().get();
    }

    /** Types the text and taps search by name (or by staff number) and waits for the answer. */
    private static ListView search(FaceSearchActivity activity, String text, int button) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search_content)).setText(text);
        activity.findViewById(button).performClick();
        ListView list = activity.findViewById(R.id.search_listview);
        TestServer.waitFor(() -> list.getAdapter() != null
                || activity.findViewById(R.id.search_noData).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void aNameOrStaffNumberFindsThatStaffsApplicationsOrPermissions() throws Exception {
        FaceSearchActivity applications = open(3);
        ListView found = search(applications, "王强", R.id.search_name);
        assertEquals(Collections.singletonList("门禁-大门, 门禁-仓库"), column(found, R.id.face_application_access_listitem_cardClock));
        shadowOf(found).performItemClick(0);
        Intent detail = shadowOf(applications).getNextStartedActivity();
        assertEquals(FaceAccessControlActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("FA0002", detail.getStringExtra("applicationCode"));

        FaceSearchActivity permissions = open(4);
        ListView granted = search(permissions, "f1000003", R.id.search_staffId);
        assertEquals(Arrays.asList("考勤机-东门"), column(granted, R.id.face_application_attendance_listitem_cardClock));
    }

    @Test
    public void aNameOfNobodyShowsAnEmptyResultAndNoTextIsNotSearched() throws Exception {
        FaceSearchActivity activity = open(5);
        activity.findViewById(R.id.search_name).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertTrue(neverServed("/Face/getFaceAccessControlAuthList"));

        search(activity, "赵六", R.id.search_name);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_noData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.search_listview).getVisibility());
    }
}
