package com.TalnoVex.FiiRichHumanLogistics.main.efficiency;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivityTest;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.FEAttendancePagerActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.FEHumanFaceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.FEFootprintActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail.FootprintDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.GoodsTrackActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.FEOnOffActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.FEPeopleActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.FEStatisticsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.temperature.TemperatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.FMTeamListActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainFragment_EfficiencyTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The entries' names, in the order shown. */
    private static List<String> entries(MainActivity main) {
        List<String> names = new ArrayList<>();
        collect(main.findViewById(R.id.efficiency_automatic), names, null);
        return names;
    }

    private static View collect(View view, List<String> names, String wanted) {
        if (view.getId() == R.id.efficiency_menu_text) {
            String name = ((TextView) view).getText().toString();
            names.add(name);
            return name.equals(wanted) ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = collect(((ViewGroup) view).getChildAt(i), names, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the entry of that name and answers the page it starts. */
    private static Intent tap(MainActivity main, String name) {
        View cell = collect(main.findViewById(R.id.efficiency_automatic), new ArrayList<>(), name);
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachEntryOpensItsPage() throws Exception {
        TestServer.login();
        MainActivity main = MainActivityTest.open(0);
        Map<String, Class<?>> pages = new LinkedHashMap<>();
        pages.put("人员", FEPeopleActivity.class);
        pages.put("考勤", FEAttendancePagerActivity.class);
        pages.put("在脱岗", FEOnOffActivity.class);
        pages.put("外勤", FEAttendancePagerActivity.class);
        pages.put("团队", FMTeamListActivity.class);
        pages.put("工作动态", WorkDynamicsActivity.class);
        pages.put("统计", FEStatisticsActivity.class);
        pages.put("足迹", FEFootprintActivity.class);
        pages.put("人脸识别", FEHumanFaceActivity.class);
        pages.put("货物追踪", GoodsTrackActivity.class);
        pages.put("访客管理", VisitorActivity.class);
        pages.put("员工手册", FMOnDutyDetailActivity.class);
        assertEquals(Arrays.asList("人员", "考勤", "在脱岗", "外勤", "团队", "工作动态", "统计", "足迹", "人脸识别",
                "货物追踪", "访客管理", "体温检测", "员工手册"), entries(main));

        for (Map.Entry<String, Class<?>> page : pages.entrySet()) {
            Intent opened = tap(main, page.getKey());
            assertEquals(page.getKey(), page.getValue().getName(), opened.getComponent().getClassName());
            if (page.getValue() == FEAttendancePagerActivity.class) {
                assertEquals(page.getKey().equals("考勤") ? 1 : 2, opened.getIntExtra("page", 0));
            }
        }
        String token = PreferencesUtil.getToken(RuntimeEnvironment.getApplication());
        assertEquals("https://app.example/Staff_management_app/index.php/Home/Handbook/index.html?token=" + token,
                tap(main, "员工手册").getStringArrayListExtra("urlInfo").get(1));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent scan = tap(main, "体温检测");
        assertEquals(TemperatureActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("toScan", false));

        main.findViewById(R.id.efficiency_search).performClick();
        assertEquals(FESearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTemperatureEntryAsksForTheCameraAndOnceGrantedOpensTheScanner() throws Exception {
        TestServer.login();
        MainActivity refused = MainActivityTest.open(0);
        ShadowActivity.PermissionsRequest asked = askForTheCamera(refused);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).getNextStartedActivity());

        MainActivity granted = MainActivityTest.open(0);
        asked = askForTheCamera(granted);
        granted.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent scanner = shadowOf(granted).getNextStartedActivity();
        assertEquals(CameraScanningActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(39, scanner.getIntExtra("scannerType", 0));
    }

    /** Taps the temperature entry without the camera granted; answers the request it makes. */
    private static ShadowActivity.PermissionsRequest askForTheCamera(MainActivity main) {
        tap(main, "体温检测");
        return shadowOf(main).getLastRequestedPermission();
    }

    @Test
    public void theBannerAndTheArticlesFromTheServerOpenTheirPages() throws Exception {
        TestServer.login();
        MainActivity main = MainActivityTest.open(0);
        RelativeLayout banner = main.findViewById(R.id.efficiency_advertisement);
        ViewPager ads = (ViewPager) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);

        shown(ads).performClick();
        assertEquals(Arrays.asList("安全生产月", "https://app.example/Staff_management_app/index.php/Home/Ad/safety.html"),
                shadowOf(main).getNextStartedActivity().getStringArrayListExtra("urlInfo"));
        ads.setCurrentItem(ads.getCurrentItem() + 1, false);
        TestServer.idle();
        shown(ads).performClick();
        assertNull("an ad without an address opens nothing", shadowOf(main).getNextStartedActivity());

        ListView articles = main.findViewById(R.id.efficiency_listview);
        articles.performItemClick(articles.getAdapter().getView(1, null, articles), 1, 0);
        assertEquals(Arrays.asList("富瑞物流事业部一季度绩效公布",
                        "https://app.example/Staff_management_app/index.php/Home/Information/detail.html?id=1"),
                shadowOf(main).getNextStartedActivity().getStringArrayListExtra("urlInfo"));
    }

    @Test
    public void comingBackToTheTabRefreshesTheBannerInsteadOfStackingAnother() throws Exception {
        TestServer.login();
        MainActivity main = MainActivityTest.open(0);
        RelativeLayout banner = main.findViewById(R.id.efficiency_advertisement);
        assertEquals(1, banner.getChildCount());
        View first = banner.getChildAt(0);

        ViewPager tabs = main.findViewById(R.id.main_pager);
        tabs.setCurrentItem(1);
        tabs.setCurrentItem(0);
        waitFor(() -> banner.getChildAt(banner.getChildCount() - 1) != first);
        assertEquals(1, banner.getChildCount());
    }

    /** The banner page in view. */
    private static View shown(ViewPager ads) {
        for (int i = 0; i < ads.getChildCount(); i++) {
            if (ads.getChildAt(i).getLeft() == ads.getScrollX()) {
                return ads.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page in view");
    }

    @Test
    public void anEmployeeHasNoManagersEntriesAndFootprintsOpenTheirOwn() throws Exception {
        TestServer.login("13800000004", TestServer.PASSWORD);
        MainActivity main = MainActivityTest.open(0);

        assertEquals(Arrays.asList("考勤", "外勤", "团队", "工作动态", "足迹", "人脸识别", "货物追踪", "访客管理",
                "体温检测", "员工手册"), entries(main));
        Intent own = tap(main, "足迹");
        assertEquals(FootprintDetailActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("F1000004", own.getStringExtra("staffId"));
    }
}
