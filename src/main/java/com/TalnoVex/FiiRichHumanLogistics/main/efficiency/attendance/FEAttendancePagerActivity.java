/*
 * Hosts two attendance tabs in a ViewPager: an attendance page and an application page whose entry
 * label is passed in as fragment arguments. onCreate builds or recovers both fragments, wires the
 * tabs and picks the starting page from intent extras. Selecting a page calls that page's fragment
 * load hook. onResume re-applies the "id" extra every time the activity returns to the front, so
 * that extra wins over the page the user last chose. The "title" extra fills the toolbar text and
 * also decides the second tab's label.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.AttendanceFragment_Application;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.attendance.AttendanceFragment_Attendance;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FEAttendancePagerActivity extends MainApplication {

    private static final String TAG = "[FMP]" + FEAttendancePagerActivity.class.getSimpleName();

    private ViewPager viewpager;
    private AttendanceFragment_Attendance attendance;
    private AttendanceFragment_Application application;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_attendance);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        TextView title = findViewById(R.id.attendance_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is set only when an action bar exists; otherwise the TextView keeps its
            // layout text, and the tab-label check below compares against that text.
            title.setText(getIntent().getStringExtra("title"));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        viewpager = findViewById(R.id.attendance_pager);
        TabLayout tabLayout = findViewById(R.id.attendance_tabLayout);

        Bundle args_field = new Bundle();
        // The application fragment reads this key and shows the value as the text of its
        // field-card entry.
        args_field.putString("FieldCardName", getString(R.string.attendance_application));

        List<Fragment> fragmentList = new ArrayList<>();
        // Both start null so that the creation checks below run whenever no restored instance is
        // found.
        attendance = null;
        application = null;
        // After recreation the fragment manager has already restored both pages; reuse them.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AttendanceFragment_Attendance) {
                    attendance = (AttendanceFragment_Attendance) fragment;
                } else if (fragment instanceof AttendanceFragment_Application) {
                    application = (AttendanceFragment_Application) fragment;
                }
            }
        }
        if (attendance == null) {
            attendance = new AttendanceFragment_Attendance();
        }
        if (application == null) {
            // Built through Fragment.instantiate so the arguments bundle is attached; a restored
            // instance keeps the arguments it was saved with.
            application = (AttendanceFragment_Application) Fragment.instantiate(this, AttendanceFragment_Application.class.getName(), args_field);
        }
        fragmentList.add(attendance);
        fragmentList.add(application);
        // The limit equals the page count (2), so neither page's view is destroyed while swiping
        // between them.
        viewpager.setOffscreenPageLimit(fragmentList.size());    //缓存页面数量
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        tabLayout.setupWithViewPager(viewpager);
        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(R.drawable.click_fra_attendance_attendance).setText(R.string.efficiency_attendance);
        // The second tab shows the outwork label when the title equals that string, and the
        // application label otherwise.
        if (title.getText().equals(getString(R.string.list_outwork))) {
            Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.click_fra_attendance_application).setText(R.string.list_outwork);
        } else {
            Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.click_fra_attendance_application).setText(R.string.attendance_application);
        }
        // If either extra equals 2, the activity opens on the application page; otherwise the
        // pager stays on page 0.
        if (getIntent().getIntExtra("page", 0) == 2 || getIntent().getIntExtra("id", 0) == 2) {
            viewpager.setCurrentItem(1);
        }
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.d(TAG, "页面切换：" + i);
                // The indexes follow fragmentList order: 0 is attendance and 1 is application. The
                // application hook loads only while its own inner pager is on page 0.
                if (i == 0) {
                    attendance.firstLoad();
                } else if (i == 1) {
                    application.setFirstLoad();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts like Back, and the method returns true so the event counts as handled.
        if (id == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "-----------onResume()-----------");
        // This is read on every resume, not only at creation. An id of 1 or 2 moves the pager back
        // to that page each time, and any other value leaves the current page alone.
        int applicationId = getIntent().getIntExtra("id", 0);
        if (applicationId == 1) {
            viewpager.setCurrentItem(0);
        } else if (applicationId == 2) {
            viewpager.setCurrentItem(1);
        }
        super.onResume();
    }
}
