/*
 * Home screen shown after login: registers the push service, asks for runtime permissions and
 * starts a version check, then builds a three-tab pager and starts keep-alive services and account
 * sync. The pages are efficiency (0), message (1) and mine (2). An "id" extra on the launching or
 * new intent selects the page in onResume and onNewIntent, and onResume then clears that extra.
 * Selecting page 0 or 1 makes that fragment reload its data. Permissions and the version check
 * only run when the "loginStatus" extra is 0 or missing.
 */
package com.TalnoVex.FiiRichHumanLogistics.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.MainFragment_Efficiency;
import com.TalnoVex.FiiRichHumanLogistics.main.message.MainFragment_Message;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.MainFragment_Mine;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.keepalive.LocalService;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.keepalive.MyJobService;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.keepalive.RemoteService;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.keepalive.account.AccountHelper;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.notification.DemoIntentService;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.notification.DemoPushService;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.VersionUtil;
import com.crashlytics.android.Crashlytics;
import com.igexin.sdk.PushManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends MainApplication {
    private static final String TAG = "[FMP]" + MainActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult so only this request can trigger the deferred version
     * check.
     */
    private final int PERMS_REQUEST_CODE = 200;
    /**
     * Kept as fields so the page-change listener can call loaddata on the same instances the pager
     * shows.
     */
    private MainFragment_Efficiency efficiency;
    private MainFragment_Message message;
    private ViewPager viewpager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册个推通道
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
//      注册 IntentService
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);


        //安卓6.0以上需要动态申请权限
        int loginStatus = getIntent().getIntExtra("loginStatus", 0);
        // A missing extra also reads as 0, so a plain launch asks for permissions; any non-zero
        // value skips both the requests and the version check.
        if (loginStatus == 0) {
            List<String> permissions = new ArrayList<>();
            // Above LOLLIPOP_MR1 means API 23 and up, where dangerous permissions must be granted
            // at runtime.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                    && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Install permission is asked for only when storage is also missing, and is not
                // itself checked first.
                permissions.add(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            }

            // With storage already granted the version check runs at once; otherwise it waits for
            // onRequestPermissionsResult.
            if (!permissions.isEmpty() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), PERMS_REQUEST_CODE);
            }
            if (!permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new VersionUtil(this).GetVersion();
            }
        }

        //注册crashlytics
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);
        viewpager = findViewById(R.id.main_pager);
        TabLayout tabLayout = findViewById(R.id.main_tabLayout);

        List<Fragment> fragments = new ArrayList<>();
        efficiency = null;
        message = null;
        MainFragment_Mine mine = null;
        // After recreation the fragment manager has already restored the three pages; reuse them.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MainFragment_Efficiency) {
                    efficiency = (MainFragment_Efficiency) fragment;
                } else if (fragment instanceof MainFragment_Message) {
                    message = (MainFragment_Message) fragment;
                } else if (fragment instanceof MainFragment_Mine) {
                    mine = (MainFragment_Mine) fragment;
                }
            }
        }
        // Any page not found among the restored fragments is built new; on a first launch
        // savedInstanceState is null, so all three are created here.
        if (efficiency == null) {
            efficiency = new MainFragment_Efficiency();
        }
        if (message == null) {
            message = new MainFragment_Message();
        }
        if (mine == null) {
            mine = new MainFragment_Mine();
        }
        // The list order fixes the page indices 0, 1, 2 that the tab setup, the listener and the
        // "id" mapping in onResume all rely on.
        fragments.add(efficiency);
        fragments.add(message);
        fragments.add(mine);
        // A limit equal to the page count (3) keeps every page alive, so the fragments the
        // listener calls stay attached when not visible.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));

        tabLayout.setupWithViewPager(viewpager);
        // getTabAt returns null for a missing index, so requireNonNull throws here if the pager
        // yields fewer than three tabs.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(R.drawable.click_fra_efficiency).setText(R.string.main_tab2);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.click_fra_message).setText(R.string.main_tab3);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(R.drawable.click_fra_mine).setText(R.string.main_tab4);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // 手动刷新效率及消息页面
                if (0 == position) { // 效率
                    efficiency.loaddata();
                } else if (1 == position) { // 消息
                    message.loaddata();
                }
            }
        });

        // 添加主动保活
        startService(new Intent(getApplicationContext(), LocalService.class));
        startService(new Intent(getApplicationContext(), RemoteService.class));
        // 添加被动保活
        MyJobService.startJob(this);
        // 添加同步帐户
        AccountHelper.addAccount(this);
        AccountHelper.autoSync();
    }


    @Override
    protected void onResume() {
        Log.d(TAG, "-----------onResume()-----------");

        // id: 4 = 我的, 2 = 消息, 1 = 效率
        int id = getIntent().getIntExtra("id", 0);
        Log.d(TAG, "-----------onResume()-----------" + id);
        // Example: id 4 shows page 2, id 2 page 1, id 1 page 0; 0 or any other value keeps the
        // current page.
        if (id == 4) {
            viewpager.setCurrentItem(2);
            Log.d(TAG, "-----------translateToPage(我的)-----------");
        } else if (id == 2) {
            viewpager.setCurrentItem(1);
            Log.d(TAG, "-----------translateToPage(消息)-----------");
        } else if (id == 1) {
            viewpager.setCurrentItem(0);
            Log.d(TAG, "-----------translateToPage(效率)-----------");
        }
        // Clearing the extra stops a later onResume with the same intent, such as returning from
        // another screen, from forcing the page again.
        getIntent().putExtra("id", 0);
        // The pager change is made before the base resume runs, and push registration repeats on
        // every resume.
        super.onResume();

        // 注册个推通道
        PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
        //      注册 IntentService
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "-----------onNewIntent-----------");
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the launching intent and both
        // processExtraData and the following onResume would read the old "id".
        setIntent(intent);//必须要调用这句代码
        processExtraData();
    }


    //根据新 Intent 中的 id 切换页面
    private void processExtraData() {
        int id = getIntent().getIntExtra("id", 0);
        if (id == 2) {
            viewpager.setCurrentItem(1);
            Log.d(TAG, "-----------translateToPage(消息)-----------");
        } else if (id == 1) {
            viewpager.setCurrentItem(0);
            Log.d(TAG, "-----------translateToPage(效率)-----------");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are paired with permissions by index; only a granted storage permission starts
        // the version check, so a denial skips it for this launch.
        if (requestCode == PERMS_REQUEST_CODE && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        new VersionUtil(this).GetVersion();
                    }
                }
            }
        }
    }
}
