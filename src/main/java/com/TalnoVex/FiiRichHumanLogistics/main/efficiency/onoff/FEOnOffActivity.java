/*
 * Hosts the three on/off-duty pages (off, on, sort) in a ViewPager with tabs, plus a search icon
 * that opens the search screen. onCreate makes fresh page fragments, swaps in any the fragment
 * manager restored, and adds them to fragmentList in the fixed order off, on, sort. That order is
 * what ties tab positions 0, 1 and 2 in onPageSelected to the right fragment. Selecting a page
 * makes that fragment refresh its filter, and the first two pages also reload their data.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.off.OnOffFragment_Off;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.on.OnOffFragment_On;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.OnOffFragment_Sort;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;

import java.util.ArrayList;
import java.util.List;

public class FEOnOffActivity extends MainApplication {
    private static final String TAG = "[FMP]" + FEOnOffActivity.class.getSimpleName();

    /**
     * Page list handed to the pager adapter; its index is the tab position, so insertion order
     * must match the switch in onPageSelected.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private OnOffFragment_Off off;
    private OnOffFragment_On on;
    private OnOffFragment_Sort sort;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_onoff);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true); // 添加默认的返回图标
        }

        // Fresh instances are the default on a first launch and are replaced below when restored
        // copies exist, so the pager never holds two fragments of one type.
        off = new OnOffFragment_Off();
        on = new OnOffFragment_On();
        sort = new OnOffFragment_Sort();
        // After recreation the fragment manager has already restored the three pages; reuse them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OnOffFragment_Off) {
                off = (OnOffFragment_Off) fragment;
            } else if (fragment instanceof OnOffFragment_On) {
                on = (OnOffFragment_On) fragment;
            } else if (fragment instanceof OnOffFragment_Sort) {
                sort = (OnOffFragment_Sort) fragment;
            }
        }

        fragmentList.add(off);
        fragmentList.add(on);
        fragmentList.add(sort);

        ViewPager vp = findViewById(R.id.onoff_pager);
        TabLayout tabLayout = findViewById(R.id.onoff_tabLayout);
        // Using the page count as the offscreen limit keeps the other two pages alive from any
        // position, so swiping does not destroy and rebuild them.
        vp.setOffscreenPageLimit(fragmentList.size());
        vp.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        tabLayout.setupWithViewPager(vp);
        // The tabs are created from the adapter by setupWithViewPager just above, so their titles
        // can only be set after that call. These lookups assume exactly three tabs, since getTabAt
        // returns null for a missing index.
        tabLayout.getTabAt(0).setText(R.string.onoff_tab1);
        tabLayout.getTabAt(1).setText(R.string.onoff_tab2);
        tabLayout.getTabAt(2).setText(R.string.detail_tab2);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // Position 0 is off, 1 is on and anything else is sort, following fragmentList
                // order. The sort page only gets setFilter here, with no loadData call.
                if (position == 0) {
                    off.setFilter();
                    off.loadData();
                } else if (position == 1) {
                    on.setFilter();
                    on.loadData();
                } else {
                    sort.setFilter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ImageView search = findViewById(R.id.onoff_search);
        // fragment_onoff starts the search hidden (the face pages show it to managers only).
        search.setVisibility(View.VISIBLE);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FEOnOffActivity.this, FESearchActivity.class);
                // The search screen receives the integer flag 2 under "searchFlag".
                intent.putExtra("searchFlag", 2);
                startActivity(intent);
                // The new screen slides in from the right while this one holds still.
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
