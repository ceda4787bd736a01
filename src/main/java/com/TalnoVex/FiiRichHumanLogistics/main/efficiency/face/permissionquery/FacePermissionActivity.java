package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery.access.PermissionAccessFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery.attendance.PermissionAttendanceFragment;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission query: the face permissions granted for attendance (first tab) and for access
 * control (second tab). Each tab loads its list the first time it is shown and takes over the
 * toolbar's filter and search icons.
 */
public class FacePermissionActivity extends MainApplication {

    private static final String TAG = "[FMP]" + FacePermissionActivity.class.getSimpleName();

    private List<Fragment> fragmentList = new ArrayList<>();
    private PermissionAttendanceFragment attendanceFragment;
    private PermissionAccessFragment accessFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_onoff);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView title = findViewById(R.id.activity_toolbar_title);
        title.setText(getString(R.string.face_permissionquery));

        // fraChangeFlag 0 loads as soon as its view exists; the other tab waits for loadData().
        for (int fraChangeFlag = 0; fraChangeFlag < 2; fraChangeFlag++) {
            Bundle bundle = new Bundle();
            bundle.putInt("fraChangeFlag", fraChangeFlag);
            if (fraChangeFlag == 0) {
                attendanceFragment = new PermissionAttendanceFragment();
                attendanceFragment.setArguments(bundle);
                fragmentList.add(attendanceFragment);
            } else {
                accessFragment = new PermissionAccessFragment();
                accessFragment.setArguments(bundle);
                fragmentList.add(accessFragment);
            }
        }
        // After recreation the fragment manager has already restored both pages; reuse them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PermissionAttendanceFragment) {
                attendanceFragment = (PermissionAttendanceFragment) fragment;
            } else if (fragment instanceof PermissionAccessFragment) {
                accessFragment = (PermissionAccessFragment) fragment;
            }
        }

        ViewPager viewpager = findViewById(R.id.onoff_pager);
        TabLayout tabLayout = findViewById(R.id.onoff_tabLayout);
        viewpager.setOffscreenPageLimit(fragmentList.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.getTabAt(0).setText(getString(R.string.efficiency_attendance));
        tabLayout.getTabAt(1).setText(getString(R.string.accessControl));

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                Log.d(TAG, "页面切换：" + index);
                // The filter and search icons are shared, so the shown tab binds them to itself.
                if (index == 0) {
                    attendanceFragment.loadData();
                    attendanceFragment.setFilter();
                } else {
                    accessFragment.loadData();
                    accessFragment.setFilter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Searching another staff's permissions is for managers (2) only.
        if (PreferencesUtil.getManager(this) == 2) {
            findViewById(R.id.onoff_search).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
