package com.TalnoVex.FiiRichHumanLogistics.main;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The intent the login screen starts the main screen with, and the tab id (0: none). */
    public static Intent intent(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("loginStatus", 1);
        return id == 0 ? intent : intent.putExtra("id", id);
    }

    public static ActivityController<MainActivity> start(int id) {
        return Robolectric.buildActivity(MainActivity.class, intent(id)).setup();
    }

    /** The main screen once the efficiency and message tabs have their lists from the server. */
    public static MainActivity open(int id) throws InterruptedException {
        MainActivity main = start(id).get();
        ListView articles = main.findViewById(R.id.efficiency_listview);
        ListView groups = main.findViewById(R.id.message_list);
        waitFor(() -> articles.getAdapter() != null && groups.getAdapter() != null);
        return main;
    }

    private static int tab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem();
    }

    @SuppressWarnings("unchecked")
    private static String row(ListView list, int position, String key) {
        return ((Map<String, String>) list.getAdapter().getItem(position)).get(key);
    }

    @Test
    public void threeTabsShowTheirContentFromTheServer() throws Exception {
        MainActivity main = open(0);

        TabLayout tabs = main.findViewById(R.id.main_tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("效率 消息 我的", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals(0, tab(main));
        ListView articles = main.findViewById(R.id.efficiency_listview);
        assertEquals(2, articles.getAdapter().getCount());
        assertEquals("仓储部五月安全培训通知", row(articles, 0, "title"));
        ListView groups = main.findViewById(R.id.message_list);
        assertEquals(7, groups.getAdapter().getCount());
        assertEquals("值班信息", row(groups, 0, "title"));
        assertEquals("张伟", ((TextView) main.findViewById(R.id.mine_name)).getText().toString());
    }

    @Test
    public void theIdExtraChoosesTheTab() throws Exception {
        assertEquals(2, tab(start(4).get()));
        assertEquals(1, tab(start(2).get()));

        ActivityController<MainActivity> running = start(0);
        running.pause().newIntent(new Intent().putExtra("id", 2)).resume();
        assertEquals(1, tab(running.get()));
        ((ViewPager) running.get().findViewById(R.id.main_pager)).setCurrentItem(0);
        running.pause().resume();
        assertEquals("the id is used once", 0, tab(running.get()));
    }

    @Test
    public void theVersionIsCheckedOnceStorageIsGrantedAtTheStart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        waitFor(() -> StubServer.lastServed("/Version/getVersionInfo") != null);
        assertNotNull(StubServer.lastServed("/Version/getVersionInfo"));
    }

    @Test
    public void theVersionIsCheckedAtTheStartWhenStorageIsAlreadyGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull("location is still asked for", shadowOf(main).getLastRequestedPermission());
        waitFor(() -> StubServer.lastServed("/Version/getVersionInfo") != null);
        assertNotNull(StubServer.lastServed("/Version/getVersionInfo"));
    }
}
