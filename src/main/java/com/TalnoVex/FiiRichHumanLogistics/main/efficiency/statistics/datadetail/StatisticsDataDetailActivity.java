/*
 * Hosts two swipeable tabs, overtime first and work hours second, under a toolbar whose up arrow
 * acts as back. It reuses fragments the fragment manager already holds and gives both to a pager.
 * It labels the tabs by index, and on each page change asks the selected fragment to re-bind its
 * date filter. It also clears both stored filter dates each time it is created.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail.overtime.StatisticsDataDetailFragment_Overtime;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail.workhour.StatisticsDataDetailFragment_Workhour;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StatisticsDataDetailActivity extends AppCompatActivity {

    private static final String TAG = "[FMP]" + StatisticsDataDetailActivity.class.getSimpleName();

    /**
     * Order decides tab position: index 0 is overtime and index 1 is work hours, matching the
     * labels set below and the positions checked in onPageSelected.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    private StatisticsDataDetailFragment_Overtime overtime;

    private StatisticsDataDetailFragment_Workhour workhour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_statistics_overtime);
        // 初始化ToolBar
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Tab的内容

        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof StatisticsDataDetailFragment_Workhour) {
                workhour = (StatisticsDataDetailFragment_Workhour) f;
            } else if (f instanceof StatisticsDataDetailFragment_Overtime) {
                overtime = (StatisticsDataDetailFragment_Overtime) f;
            }
        }

        if (workhour == null) {
            workhour = new StatisticsDataDetailFragment_Workhour();
        }

        if (overtime == null) {
            overtime = new StatisticsDataDetailFragment_Overtime();
        }

        fragmentList.add(overtime);
        fragmentList.add(workhour);
        // 初始化ViewPager和TabLayout
        ViewPager viewPager = findViewById(R.id.statistics_data_detail_pager);
        TabLayout tabLayout = findViewById(R.id.statistics_data_detail_tabLayout);
        // With two pages the limit is 2, so neither fragment's view is destroyed when the other
        // tab is shown.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // 设置Adapter获取Tab和内容
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        tabLayout.setupWithViewPager(viewPager);
        // requireNonNull throws if the pager yields fewer than two tabs; these labels must stay in
        // the same order as fragmentList.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setText(getString(R.string.statistics_countoverhour));
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText(getString(R.string.statistics_work_hour));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // For the overtime fragment, setFilter rebinds the activity's time-filter view, so
                // its click opens the calendar for that page and its text shows that page's stored
                // date or the default label.
                if (position == 0) {
                    overtime.setFilter();
                } else if (position == 1) {
                    workhour.setFilter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

        });
        // Stored filter dates are emptied on every creation, so a date saved in an earlier visit
        // is not shown; the overtime fragment's setFilter then shows the default label until a
        // reply stores the server's date.
        SharedPreferences sp = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);
        sp.edit().putString("StatisticsOvertimeFilter", "").apply();
        sp.edit().putString("StatisticsWorkhourFilter", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow enabled above.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
