/*
 * Shows the people ranking as two pager pages, SortFragment_Early and SortFragment_Late, switched
 * by tabs. onCreateView reuses page fragments already held by the child fragment manager, and each
 * page selection hands the filter button to the selected page. setFilter does the same for the
 * current page and needs onCreateView to have set viewpager first.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.early.SortFragment_Early;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.late.SortFragment_Late;

import java.util.ArrayList;
import java.util.List;

/***
 * @功能描述 效率报告界面  人员效率排行
 */
public class PeopleFragment_Sort extends MainFraApplication {
    private static final String TAG = "[FMP]" + PeopleFragment_Sort.class.getSimpleName();

    private ViewPager viewpager;
    private SortFragment_Early early;
    private SortFragment_Late late;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View view = inflater.inflate(R.layout.fragment_people_detail_sort, container, false);
        viewpager = view.findViewById(R.id.sort_pager);
        TabLayout tabLayout = view.findViewById(R.id.sort_tabLayout);

        List<Fragment> list = new ArrayList<>();
        // Fresh pages are created first, then replaced by any instances the child fragment manager
        // restored, so early and late point at the same fragments the pager shows; otherwise
        // setFilter would act on a fragment that is not on screen.
        early = new SortFragment_Early();
        late = new SortFragment_Late();
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof SortFragment_Early) {
                early = (SortFragment_Early) restored;
            } else if (restored instanceof SortFragment_Late) {
                late = (SortFragment_Late) restored;
            }
        }
        list.add(early);
        list.add(late);
        // A limit equal to the page count (2) keeps both pages alive while swiping, so neither
        // loses its loaded list.
        viewpager.setOffscreenPageLimit(list.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), list));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // Position 0 is the early page, matching the order the pages were added to list;
                // any other position goes to the late page.
                if (position == 0) {
                    early.setFilter();
                } else {
                    late.setFilter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // setupWithViewPager builds the tabs from the pager's adapter, so the texts are set
        // afterwards, and getTabAt(0) and getTabAt(1) rely on the two pages added above.
        tabLayout.setupWithViewPager(viewpager);
        tabLayout.getTabAt(0).setText(R.string.sort_tab1);
        tabLayout.getTabAt(1).setText(R.string.sort_tab2);

        return view;
    }

    /**
     * @功能描述 效率报告详情 人员效率排行 筛选
     * @入口参数 无
     * @返回参数 无
     */
    public void setFilter() {
        if(viewpager.getCurrentItem() == 0) {
            early.setFilter();
        } else {
            late.setFilter();
        }
    }
}
