/*
 * Hosts two swipeable pages for a people group, a list page and a sort page, under a tab bar, with
 * the toolbar title taken from the launching intent. Both fragments are either created fresh or
 * taken back from the fragment manager, then kept in fragmentList in tab order. The adapter, the
 * tabs and the page listener all rely on that order. Selecting a page asks that page's fragment to
 * reapply its filter, and the search icon opens the search screen.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail;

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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.list.PeopleFragment_List;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.PeopleFragment_Sort;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;

import java.util.ArrayList;
import java.util.List;

public class FPListActivity extends MainApplication {

    private static final String TAG = "[FMP]" + FPListActivity.class.getSimpleName();
    private PeopleFragment_List list;
    private PeopleFragment_Sort sort;
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_people_detail);

        // The launcher must supply this list with at least two entries; index 1 becomes the
        // toolbar title.
        ArrayList<String> info = getIntent().getStringArrayListExtra("infoList");
        Log.d(TAG, "上页传输信息：" + info);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(info.get(1));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        list = new PeopleFragment_List();
        sort = new PeopleFragment_Sort();
        // After recreation the fragment manager has already restored both pages; reuse them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PeopleFragment_List) {
                list = (PeopleFragment_List) fragment;
            } else if (fragment instanceof PeopleFragment_Sort) {
                sort = (PeopleFragment_Sort) fragment;
            }
        }
        // This order fixes the tab order: index 0 is the list page and index 1 the sort page,
        // which the tab setup and the page listener both assume.
        fragmentList.add(list);
        fragmentList.add(sort);

        ViewPager pager = findViewById(R.id.detail_pager);
        TabLayout layout = findViewById(R.id.detail_tabLayout);

        // 取消重复加载
        pager.setOffscreenPageLimit(fragmentList.size());

        pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        layout.setupWithViewPager(pager);
        // getTabAt relies on setupWithViewPager having just created one tab per page; icons and
        // texts are set only after that.
        layout.getTabAt(0).setIcon(R.drawable.click_fra_poeple_list).setText(R.string.detail_tab1);
        layout.getTabAt(1).setIcon(R.drawable.click_fra_people_sort).setText(R.string.detail_tab2);

        //主体部分列表状态切换
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // Any position other than 0 is the sort page, since the pager has only two pages.
                if (position == 0) {
                    list.setFilter();
                } else {
                    sort.setFilter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //搜索触发
        ImageView search = findViewById(R.id.detail_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FPListActivity.this, FESearchActivity.class);
                intent.putExtra("searchFlag", 1);
                startActivity(intent);
                // The transition is overridden right after startActivity so that it applies to
                // this launch.
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
