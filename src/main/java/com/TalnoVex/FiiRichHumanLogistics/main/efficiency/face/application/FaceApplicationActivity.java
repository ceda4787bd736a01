/*
 * Hosts a two-tab pager of the user's face applications: tab 0 holds an
 * ApplicationAttendanceFragment and tab 1 holds an ApplicationAccessFragment, and each gets its
 * index as the fraChangeFlag argument. Selecting a tab asks that tab's fragment to load its data
 * and to bind the toolbar's filter and search icons. On each resume, the notificationPage extra
 * can jump straight to one tab, and that page change fires the same load. The toolbar's up arrow
 * acts like back.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.access.ApplicationAccessFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.attendance.ApplicationAttendanceFragment;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceApplicationActivity extends MainApplication {
    private static final String TAG = "[FMP]"+FaceApplicationActivity.class.getSimpleName();
    /**
     * Holds the two fragments in tab order; this list, not the fields below, is what the pager
     * adapter receives.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private ApplicationAttendanceFragment attendanceFragment;
    private ApplicationAccessFragment accessFragment;
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_onoff);

        //-----------toolbar-----------
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        // The default title is blanked so that only the custom title TextView in the toolbar
        // layout shows text.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView textView = (TextView) findViewById(R.id.activity_toolbar_title);
        textView.setText(getString(R.string.face_myapplication));
        //-----------end toolbar-----------

        for (int fraChangeFlag = 0; fraChangeFlag < 2; fraChangeFlag++) {
            Bundle bundle = new Bundle();
            // Each fragment is told its own tab index, 0 for attendance and 1 for access.
            bundle.putInt("fraChangeFlag",fraChangeFlag);
            if (fraChangeFlag == 0) {
                attendanceFragment = new ApplicationAttendanceFragment();
                attendanceFragment.setArguments(bundle);
                fragmentList.add(attendanceFragment);
            } else {
                accessFragment = new ApplicationAccessFragment();
                accessFragment.setArguments(bundle);
                fragmentList.add(accessFragment);
            }
        }
        // After recreation the fragment manager has already restored both pages; reuse them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ApplicationAttendanceFragment) {
                attendanceFragment = (ApplicationAttendanceFragment) fragment;
            } else if (fragment instanceof ApplicationAccessFragment) {
                accessFragment = (ApplicationAccessFragment) fragment;
            }
        }

        viewpager = findViewById(R.id.onoff_pager);
        TabLayout tabLayout = findViewById(R.id.onoff_tabLayout);
        // The limit equals the page count, 2, so neither page is destroyed when the other is
        // shown, and the fields stay pointing at live fragments.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        tabLayout.setupWithViewPager(viewpager);//关联TabLayout、ViewPager
        // setupWithViewPager builds one tab per adapter page, so tab labels are set only after
        // that call; with two fragments, indexes 0 and 1 always exist.
        tabLayout.getTabAt(0).setText(getString(R.string.efficiency_attendance));
        tabLayout.getTabAt(1).setText(getString(R.string.accessControl));

        ImageView filter = findViewById(R.id.onoff_filter);
        ImageView search = findViewById(R.id.onoff_search);

        //item滑动监听
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                Log.d(TAG,"页面切换："+index);
                // ViewPager does not report the page shown first through this callback, so a tab
                // loads here only when the user switches to it or setCurrentItem changes the page.
                // Repeat calls are harmless for the access tab, because its loadData loads only
                // once.
                if (index == 0) {
                    attendanceFragment.loadData();
                    attendanceFragment.setFilter();
                }
                if (index == 1) {
                    accessFragment.loadData();
                    // The access fragment receives the activity's filter and search icons; the
                    // attendance fragment's setFilter takes no arguments.
                    accessFragment.setFilter(filter,search);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        int manager = PreferencesUtil.getManager(this);
        // The search icon is shown only when the stored manager value equals 2; otherwise it keeps
        // the layout's default visibility.
        if (manager == 2) {
            search.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow (android.R.id.home) is handled as a back press; other items go to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        // The default 200 matches neither branch, so without the extra the pager stays where it
        // is. The extra is not cleared here, so every resume with this intent repeats the jump.
        int notificationPage = intent.getIntExtra("notificationPage", 200);
        if (notificationPage == 0) {
            viewpager.setCurrentItem(0);
            Log.d(TAG,"-----------translateToPage(访客签核)-----------");
        } else if (notificationPage == 1) {
            viewpager.setCurrentItem(1);
            Log.d(TAG,"-----------translateToPage(外勤签核)-----------");
        }
    }
}
