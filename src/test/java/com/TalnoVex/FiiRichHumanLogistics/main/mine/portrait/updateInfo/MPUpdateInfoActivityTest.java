package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updateInfo;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.idle;
import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.FMPortraitActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.FMPortraitActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MPUpdateInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The edit page of the name, as the profile opens it, with the value typed in and saved. */
    private static MPUpdateInfoActivity saveName(String typed) {
        Intent intent = new Intent().putStringArrayListExtra("fieldInfo",
                new ArrayList<>(Arrays.asList("姓名", "张伟", "name")));
        MPUpdateInfoActivity activity = Robolectric.buildActivity(MPUpdateInfoActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.portrait_updateinfo_content)).setText(typed);
        activity.findViewById(R.id.portrait_updateinfo_save).performClick();
        return activity;
    }

    @Test
    public void changedNameIsSavedAndTheProfileShowsIt() throws Exception {
        MPUpdateInfoActivity activity = saveName("张伟强");
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("张伟强", shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals("张伟强", PreferencesUtil.getName(activity));
        FMPortraitActivity profile = FMPortraitActivityTest.open();
        assertEquals("张伟强", ((TextView) profile.findViewById(R.id.portrait_name)).getText().toString());
    }

    @Test
    public void emptyNameIsRefusedWithTheServersReasonAndTheScreenStays() throws Exception {
        MPUpdateInfoActivity activity = saveName("");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        idle();

        assertEquals("获取数据失败：姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("张伟", StubServer.store().findStaff("F1000001").get("name"));
    }
}
