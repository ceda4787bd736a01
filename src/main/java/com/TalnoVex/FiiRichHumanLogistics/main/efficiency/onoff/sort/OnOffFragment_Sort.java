/*
 * Hosts two ranking pages, an off-post list and an on-post list, as child fragments in a ViewPager
 * under a TabLayout. Both page fragments are reused from the child fragment manager when it
 * already holds them, so the pager and the fields point at the same instances. Selecting a page,
 * or calling setFilter from outside, rebinds the filter icon to the visible page and asks that
 * page to load its data.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort;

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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.off.SortFragment_Off;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.on.SortFragment_On;

import java.util.ArrayList;
import java.util.List;

public class OnOffFragment_Sort extends MainFraApplication{
    private static final String TAG = "[FMP]" + OnOffFragment_Sort.class.getSimpleName();
    private ViewPager viewpager;
    private SortFragment_On on;
    private SortFragment_Off off;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View root = inflater.inflate(R.layout.fragment_onoff_sort, container, false);
        viewpager = root.findViewById(R.id.onoff_sort_pager);
        TabLayout tabLayout = root.findViewById(R.id.onoff_sort_tabLayout);

        List<Fragment> fragmentList = new ArrayList<>();
        if (off == null) {
            off = new SortFragment_Off();
        }
        if (on == null) {
            on = new SortFragment_On();
        }
        // After recreation the child manager has already re-added the page fragments, so taking
        // those instances replaces the fresh ones made above and keeps the on/off fields pointing
        // at the fragments actually shown.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof SortFragment_Off) {
                off = (SortFragment_Off) restored;
            } else if (restored instanceof SortFragment_On) {
                on = (SortFragment_On) restored;
            }
        }
        // Order matters: off is page 0 and on is page 1, which onPageSelected, setFilter and the
        // two tab labels below all assume.
        fragmentList.add(off);
        fragmentList.add(on);

        // A limit equal to the page count (2) keeps both pages alive while the other one is shown.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        MyFragmentPagerAdapter myFragmentPagerAdapter =
                new MyFragmentPagerAdapter(getChildFragmentManager(),fragmentList);
        viewpager.setAdapter(myFragmentPagerAdapter);
        //设置ViewPager的监听事件，切换页面时加载对应页面的数据

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Page 1 is the on list and any other position is the off list; ViewPager does not
            // call this for the page shown when the adapter is first set.
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                if(position == 1){
                    on.setFilter(getActivity());
                    on.loadData();
                } else {
                    off.setFilter(getActivity());
                    off.loadData();
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionPixelOffset) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //同ViewPager进行关联。

        tabLayout.setupWithViewPager(viewpager);

        // The tabs exist only after setupWithViewPager has filled them from the adapter, so both
        // lookups rely on that call running first and on the two pages added above.
        tabLayout.getTabAt(0).setIcon(R.drawable.click_fra_onoff_off).setText(R.string.onoff_sort_tab1);

        tabLayout.getTabAt(1).setIcon(R.drawable.click_fra_onoff_on).setText(R.string.onoff_sort_tab2);

        return root;
    }

    /**
     * Makes the same choice as onPageSelected, but for the current page; viewpager is assigned in
     * onCreateView, so this must not be called before the view exists.
     */
    public void setFilter() {
        if (viewpager.getCurrentItem() == 1) {
            on.setFilter(getActivity());
            on.loadData();
        } else {
            off.setFilter(getActivity());
            off.loadData();
        }
    }
}
