/*
 * Hosts the abnormal-statistics screen: a toolbar with its own title view and an up button, plus a
 * three-page ViewPager with tabs. Each page is a StatisticsAbnormalFragment, and only the
 * StatisticsAbnormalFlag argument (1, 2 or 3) tells them apart. onCreate builds the three
 * fragments and swaps in any instances the fragment manager restored. It then hands the list to
 * MyFragmentPagerAdapter and binds the TabLayout to the pager. The fields leavework, prohibit and
 * overwork let the page listener call initData on the fragment the pager really shows, so the
 * restore step must run before the adapter is created.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal;

import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StatisticsAbnormalActivity extends MainApplication {

    private static final String TAG = "[FMP]" + StatisticsAbnormalActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The toolbar, title view, pager and tab layout looked up below all come from this layout,
        // so it must be set before any findViewById call.
        setContentView(R.layout.fragment_message_abnormal);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        // After this call getSupportActionBar returns the toolbar's action bar, which is what the
        // title and up-button settings below act on.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        TextView  toolbarTitle = (TextView) findViewById(R.id.activity_title);

        // The text goes into the separate title view, and the action bar's own title is blanked so
        // the two are not shown together. If there is no action bar, the title view is left as the
        // layout defines it.
        if (actionBar != null) {
            toolbarTitle.setText(getString(R.string.abnormal_statistics));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Index i becomes page i and flag i+1. For example, i = 1 builds the fragment with flag 2,
        // stores it in prohibit and puts it at list position 1. List order is the page order, and
        // the tab labels below follow it.
        List<Fragment> fragments = new ArrayList<>();
        for(int i = 0 ; i< 3 ; i++){
            Bundle bundle = new Bundle();
            // The flag is the only per-page argument, and the restore loop below reads it back to
            // match a restored fragment to its slot.
            bundle.putInt("StatisticsAbnormalFlag",i+1);
            if( i == 0){
                leavework = new StatisticsAbnormalFragment();
                leavework.setArguments(bundle);
                fragments.add(leavework);
            }else if(i == 1){
                prohibit = new StatisticsAbnormalFragment();
                prohibit.setArguments(bundle);
                fragments.add(prohibit);
            }else if(i == 2){
                overwork = new StatisticsAbnormalFragment();
                overwork.setArguments(bundle);
                fragments.add(overwork);
            }
        }
        // After recreation the pager shows the fragments restored by the fragment manager, so the
        // fields and the page list are pointed at those instances.
        List<Fragment> restored = savedInstanceState != null ? getSupportFragmentManager().getFragments() : null;
        if (restored != null) {
            for (Fragment f : restored) {
                // Restored fragments of another type, or without arguments, are skipped.
                if (f instanceof StatisticsAbnormalFragment && f.getArguments() != null) {
                    int flag = f.getArguments().getInt("StatisticsAbnormalFlag");
                    if (flag == 1) {
                        leavework = (StatisticsAbnormalFragment) f;
                    } else if (flag == 2) {
                        prohibit = (StatisticsAbnormalFragment) f;
                    } else if (flag == 3) {
                        overwork = (StatisticsAbnormalFragment) f;
                    } else {
                        // A flag outside 1 to 3 skips the set below, so set(flag - 1) only ever
                        // writes positions 0 to 2. For example, a restored flag of 3 replaces
                        // overwork and list position 2.
                        continue;
                    }
                    fragments.set(flag - 1, f);
                }
            }
        }
        viewpager = (ViewPager)findViewById(R.id.abnormal_pager);
        // With a limit of 3 (the list size) and only three pages, the pager keeps every page alive
        // while the user swipes.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        TabLayout mTabLayout = (TabLayout) this.findViewById(R.id.abnormal_tabLayout);
        // Tabs are created from the adapter's pages here, so the labels are set afterwards.
        // requireNonNull makes a missing tab fail at once instead of later.
        mTabLayout.setupWithViewPager(viewpager);
        Objects.requireNonNull(mTabLayout.getTabAt(0)).setText(R.string.onoff_sort_tab1);
        Objects.requireNonNull(mTabLayout.getTabAt(1)).setText(R.string.prohibit_area_label);
        Objects.requireNonNull(mTabLayout.getTabAt(2)).setText(R.string.over_work_label);
        // Only onPageSelected does work: it refreshes the page that has just become selected.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换："+ position);
                // Positions match the list order built above (0 leavework, 1 prohibit, 2
                // overwork). Any other position is ignored.
                switch (position){
                    case 0:
                        leavework.initData();
                        break;
                    case 1:
                        prohibit.initData();
                        break;
                    case 2:
                        overwork.initData();
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button (android.R.id.home) behaves like back and returns true to
        // consume the event. All other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ViewPager viewpager;


    /**
     * Each field points at the fragment shown on its page, whether newly built or restored, and is
     * used only by the page listener.
     */
    private StatisticsAbnormalFragment leavework, prohibit, overwork;

}
