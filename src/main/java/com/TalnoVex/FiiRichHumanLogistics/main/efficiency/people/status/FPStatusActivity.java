/*
 * Shows eight attendance-status lists as swipeable tabs, titled from the caller's infoList extra,
 * with a search button that opens FESearchActivity. onCreate sets up the toolbar and the search
 * button, then calls initFragment. initFragment builds one fragment per status, reusing any the
 * fragment manager restored, and puts them in a ViewPager joined to a TabLayout. It labels the
 * tabs and calls loadData on the fragment whose tab is selected. A fragment's index in
 * fragmentList, its tab label and its switch case must agree, so reordering one means reordering
 * all three.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status;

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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.arrival.StatusFragment_Arrival;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.holiday.StatusFragment_Holiday;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.late.StatusFragment_Late;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.leave.StatusFragment_Leave;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.nonleave.StatusFragment_Nonleave;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.onwork.StatusFragment_OnWork;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.outwork.StatusFragment_OutWork;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.unarrival.StatusFragment_UnArrival;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 功能描述：人员状态详情页面
 */
public class FPStatusActivity extends MainApplication {
    private static final String TAG = "[FMP]" + FPStatusActivity.class.getSimpleName();//TAG,调试用

    /**
     * 创建Activity
     *
     * @param savedInstanceState：bundle
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "-----------onCreate()-----------");

        setContentView(R.layout.fragment_people_status);

        Toolbar mToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The infoList extra must hold at least two entries, since entry 1 becomes the title;
            // it is read only when the activity has an action bar.
            Log.d(TAG, "上页传输信息：" + getIntent().getStringArrayListExtra("infoList"));
            actionBar.setTitle(getIntent().getStringArrayListExtra("infoList").get(1));//设置 Title
            actionBar.setDisplayHomeAsUpEnabled(true);//设置返回箭头
        }
        ImageView status_search = findViewById(R.id.status_search);
        status_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FPStatusActivity.this, FESearchActivity.class);
                intent.putExtra("searchFlag", 1);
                startActivity(intent);
                // Applied right after startActivity so the search screen slides in from the right
                // while this screen holds still.
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        initFragment();
    }

    /**
     * Fragment 主要组件
     */
    private void initFragment() {
        ViewPager viewPager = findViewById(R.id.status_pager);
        TabLayout tabLayout = findViewById(R.id.status_tabLayout);

        List<Fragment> fragmentList = new ArrayList<>();
        // Each status gets a fresh instance, which restoredOr swaps for a restored one of the same
        // class after recreation, so the listener below calls loadData on the fragment the pager
        // actually shows.
        StatusFragment_UnArrival unArrival = restoredOr(new StatusFragment_UnArrival());
        StatusFragment_Late late = restoredOr(new StatusFragment_Late());
        StatusFragment_OutWork outWork = restoredOr(new StatusFragment_OutWork());
        StatusFragment_Leave leave = restoredOr(new StatusFragment_Leave());
        StatusFragment_Arrival arrival = restoredOr(new StatusFragment_Arrival());
        StatusFragment_OnWork onWork = restoredOr(new StatusFragment_OnWork());
        StatusFragment_Holiday holiday = restoredOr(new StatusFragment_Holiday());
        StatusFragment_Nonleave nonleave = restoredOr(new StatusFragment_Nonleave());
        // List order fixes the tab index: 0 onWork, 1 arrival, 2 unArrival, 3 late, 4 outWork, 5
        // leave, 6 holiday, 7 nonleave; the creation order above does not affect it.
        fragmentList.add(onWork);
        fragmentList.add(arrival);
        fragmentList.add(unArrival);
        fragmentList.add(late);
        fragmentList.add(outWork);
        fragmentList.add(leave);
        fragmentList.add(holiday);
        fragmentList.add(nonleave);
        // With the limit equal to the page count of eight, every page on either side of the
        // current one is kept once created, so switching tabs does not drop fragments.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Tabs are created from the adapter's pages; if fewer than eight exist, getTabAt returns
        // null and requireNonNull throws here rather than failing later.
        tabLayout.setupWithViewPager(viewPager);

        Objects.requireNonNull(tabLayout.getTabAt(0)).setText(R.string.status_onwork);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText(R.string.list_arrival);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setText(R.string.list_unarrival);
        Objects.requireNonNull(tabLayout.getTabAt(3)).setText(R.string.list_late);
        Objects.requireNonNull(tabLayout.getTabAt(4)).setText(R.string.list_outwork);
        Objects.requireNonNull(tabLayout.getTabAt(5)).setText(R.string.list_leave);
        Objects.requireNonNull(tabLayout.getTabAt(6)).setText(R.string.list_hoilday);
        Objects.requireNonNull(tabLayout.getTabAt(7)).setText(R.string.list_nonLeave);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager does not call this for the page shown first, and it calls it again
                // each time a tab is revisited, so loadData runs on every selection rather than
                // once, and never from here for the opening page.
                Log.d(TAG, "页面切换：" + position);
                switch (position) {
                    case 0:
                        onWork.loadData();
                        break;
                    case 1:
                        arrival.loadData();
                        break;
                    case 2:
                        unArrival.loadData();
                        break;
                    case 3:
                        late.loadData();
                        break;
                    case 4:
                        outWork.loadData();
                        break;
                    case 5:
                        leave.loadData();
                        break;
                    case 6:
                        holiday.loadData();
                        break;
                    case 7:
                        nonleave.loadData();
                        break;
                    default:break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * After recreation the pager shows the fragments the fragment manager restored, so the one of
     * the same class is returned instead of the fresh one; otherwise the fresh one.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredOr(T fresh) {
        // Matches by exact class, so a subclass instance is not taken; the first match wins, and
        // the unchecked cast holds because the two classes are equal.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f.getClass() == fresh.getClass()) {
                return (T) f;
            }
        }
        return fresh;
    }

    /**
     * ToolBar 点击事件，用于返回上一页
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow carries the home id and is handled like the back key; every other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();//Esc键退出等同
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
