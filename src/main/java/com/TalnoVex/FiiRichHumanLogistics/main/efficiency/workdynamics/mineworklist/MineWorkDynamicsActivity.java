package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.mine.MineWorkFragment_Mine;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.related.MineWorkFragment_Related;

import java.util.ArrayList;
import java.util.List;

/**
 * My work dynamics: the records I wrote (first tab) and those I am named in (second tab). The
 * callers pass "acdId", "start" and "end", which both tabs read from this intent. The one time
 * filter in the toolbar belongs to the tab on show: each tab binds it to itself when selected.
 * A tab that deletes a record sets RESULT_OK, so the caller reloads its list.
 */
public class MineWorkDynamicsActivity extends MainApplication {

    private static final String TAG = "[FMP]" + MineWorkDynamicsActivity.class.getSimpleName();

    private MineWorkFragment_Mine mineFragment;
    private MineWorkFragment_Related relatedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workdynamics_mineworklist);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        List<Fragment> fragmentList = new ArrayList<>();
        mineFragment = new MineWorkFragment_Mine();
        relatedFragment = new MineWorkFragment_Related();
        // After recreation the fragment manager has already restored both pages; reuse them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineWorkFragment_Mine) {
                mineFragment = (MineWorkFragment_Mine) fragment;
            } else if (fragment instanceof MineWorkFragment_Related) {
                relatedFragment = (MineWorkFragment_Related) fragment;
            }
        }
        fragmentList.add(mineFragment);
        fragmentList.add(relatedFragment);

        ViewPager viewPager = findViewById(R.id.mineworkdynamics_pager);
        TabLayout tabLayout = findViewById(R.id.mineworkdynamics_tabLayout);
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText(getString(R.string.mineworkdynamics_tab_mine));
        tabLayout.getTabAt(1).setText(getString(R.string.mineworkdynamics_tab_related));

        // The first tab binds the filter itself when its view is made.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                Log.d(TAG, "页面切换：" + index);
                if (index == 0) {
                    mineFragment.setFilter();
                } else {
                    relatedFragment.setFilter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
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
