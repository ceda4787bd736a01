/*
 * Shows two tabs of overwork abnormal notices in a ViewPager. Each tab is an
 * AbnormalNoticeFragment_Overwork whose overworkFlag argument (0 or 1) selects the list it
 * requests. The TabLayout follows the pager, and selecting a page asks that page's fragment to
 * reload with flag position + 1. When the activity was opened with newsId 2 and a memberFlag, the
 * matching tab is preselected. loadData lets the owner refresh whichever tab is current, and it
 * relies on people and mine having been set in onCreateView.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.overwork;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ANOverWorkFragment extends MainFraApplication {
    private static final String TAG = "[FMP]" + ANOverWorkFragment.class.getSimpleName();

    /**
     * Fragments for tab 0 and tab 1; after onCreateView they point at the instances held by the
     * child FragmentManager.
     */
    private AbnormalNoticeFragment_Overwork people;
    private AbnormalNoticeFragment_Overwork mine;
    private ViewPager viewpager;

    /**
     * Index of the last selected tab, changed only by onPageSelected; it starts at 0 to match the
     * pager's first page.
     */
    private int page = 0;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        //绑定布局
        View view = inflater.inflate(R.layout.fragment_message_abnormalnotice_detail, container, false);

        List<Fragment> fragmentlist = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("overworkFlag", i);
            if (i == 0) {
                people = new AbnormalNoticeFragment_Overwork();
                people.setArguments(bundle);
                fragmentlist.add(people);
            } else {
                mine = new AbnormalNoticeFragment_Overwork();
                mine.setArguments(bundle);
                fragmentlist.add(mine);
            }
        }
        // After a restore the child FragmentManager already holds the earlier tab fragments, so
        // people and mine are pointed at those, matched by their saved overworkFlag, rather than
        // at the new instances built above.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof AbnormalNoticeFragment_Overwork) {
                if (restored.getArguments().getInt("overworkFlag") == 0) {
                    people = (AbnormalNoticeFragment_Overwork) restored;
                } else {
                    mine = (AbnormalNoticeFragment_Overwork) restored;
                }
            }
        }
        //viewpager控件
        viewpager = view.findViewById(R.id.abnormalnotice_detail_pager);
        // With two pages, a limit of 2 keeps both tab views alive while the user switches between
        // them.
        viewpager.setOffscreenPageLimit(fragmentlist.size());
        //创建设配器
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentlist);
        //加载适配器
        viewpager.setAdapter(adapter);
        //tablayout控件
        TabLayout tabLayout = view.findViewById(R.id.abnormalnotice_detail_tabLayout);
        tabLayout.setupWithViewPager(viewpager);

        // Exactly two tabs exist here because fragmentlist has two entries; requireNonNull fails
        // fast if setupWithViewPager did not create them.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(R.drawable.click_fra_abnormal_staff).setText(R.string.abnormal_notice_listitem_staff);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.click_fra_abnormal_mine).setText(R.string.main_tab4);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: choosing the second tab gives position 1, so mine.loadData(2) is
                // called, the same value as the child's own flag (overworkFlag 1 + 1).
                page = position;
                Log.d(TAG, "页面切换：" + position);
                if (position == 0) {
                    people.loadData(page + 1);
                } else {
                    mine.loadData(page + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //判断推送信息点击的，根据标识进行切换
        int memberFlag = getActivity().getIntent().getIntExtra("memberFlag", 200);
        int newsId = getActivity().getIntent().getIntExtra("newsId", 200);
        if (memberFlag != 200) {
            if (newsId == 2) {
                if (memberFlag == 0) {
                    viewpager.setCurrentItem(0);
                } else if (memberFlag == 1) {
                    viewpager.setCurrentItem(1);
                }
            }
        }
        return view;
    }

    /**
     * Reloads the current tab from page 1, using the same position + 1 flag as onPageSelected.
     */
    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        if (page == 0) {
            people.loadData(page + 1);
        } else {
            mine.loadData(page + 1);
        }
    }
}
