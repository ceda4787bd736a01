/*
 * Hosts two pages of abnormal notices in a ViewPager with a TabLayout. Each page is an
 * AbnormalNoticeFragment_Prohibit whose prohibitFlag argument equals its page index, and the page
 * is held as people (index 0) or mine (index 1). Selecting a page, or calling loadData, reloads
 * that page's list with filter type page index plus one. The page field tracks the selected index
 * so that loadData reaches the right child.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.prohibit;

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

/**
 * 异常通知-防区异常
 */

public class ANProhibitFragment extends MainFraApplication {

    private static final String TAG = "[FMP]" + ANProhibitFragment.class.getSimpleName();

    private ViewPager viewpager;

    /**
     * Index of the selected page, 0 or 1. The page listener keeps it current and loadData reads
     * it; it starts at 0, matching the first page shown.
     */
    private int page = 0;

    private AbnormalNoticeFragment_Prohibit people;
    private AbnormalNoticeFragment_Prohibit mine;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.d(TAG, "-----------onCreateView()-----------");

        View rootView = inflater.inflate(R.layout.fragment_message_abnormalnotice_detail, container, false);

        List<Fragment> fragmentList = new ArrayList<>();
        // Builds exactly two pages. The loop index becomes the prohibitFlag argument, which the
        // child turns into filter type index plus one.
        for (int i = 0; i < 2; i++) {

            Bundle fraBundle = new Bundle();
            fraBundle.putInt("prohibitFlag", i);

            // 布局fra
            if (i == 0) {
                people = new AbnormalNoticeFragment_Prohibit();
                people.setArguments(fraBundle); // 为fragment设置Arguments
                fragmentList.add(people);
            } else {
                mine = new AbnormalNoticeFragment_Prohibit();
                mine.setArguments(fraBundle); // 为fragment设置Arguments
                fragmentList.add(mine);
            }

        }
        // After the fragment is recreated, the child fragment manager can still hold earlier page
        // fragments. They are matched by their prohibitFlag, so people and mine then refer to
        // those instances instead of the ones just built; their arguments must be present.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof AbnormalNoticeFragment_Prohibit) {
                if (restored.getArguments().getInt("prohibitFlag") == 0) {
                    people = (AbnormalNoticeFragment_Prohibit) restored;
                } else {
                    mine = (AbnormalNoticeFragment_Prohibit) restored;
                }
            }
        }

        // The offscreen limit equals the page count (2), so both pages stay alive while the other
        // is shown and each keeps its loaded rows across tab switches.
        viewpager = (ViewPager) rootView.findViewById(R.id.abnormalnotice_detail_pager);
        // 设置缓冲的页面
        viewpager.setOffscreenPageLimit(fragmentList.size());

        // 创建fragment的适配器
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        viewpager.setAdapter(adapter);

        // 将Tablayout标题栏与viewpager关联，同步滑动
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.abnormalnotice_detail_tabLayout);
        // setupWithViewPager makes one tab per adapter page, so getTabAt(0) and getTabAt(1) below
        // exist only because two pages were added; requireNonNull throws otherwise.
        tabLayout.setupWithViewPager(viewpager);
        // 设置tab样式
        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(R.drawable.click_fra_abnormal_staff).setText(R.string.abnormal_notice_listitem_staff);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.click_fra_abnormal_mine).setText(R.string.main_tab4);

        // Each switch reloads the newly selected list from its first page rather than reusing what
        // it showed before.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {

                // page + 1 is the filter type: index 0 gives 1 and index 1 gives 2, the same value
                // each child derives from its prohibitFlag.
                page = position;
                Log.d(TAG, "页面切换：" + position);
                if (position == 0) {
                    people.loadData(page + 1);
                } else {
                    mine.loadData(page + 1);
                }

            }
        });

        // 根据传入的memberFlag选择初始页面
        int memberFlag = getActivity().getIntent().getIntExtra("memberFlag", 200);
        // Both extras default to 200, meaning not set. A starting page is chosen only when newsId
        // is 1 and memberFlag is 0 or 1; any other memberFlag leaves page 0 selected.
        int newsId = getActivity().getIntent().getIntExtra("newsId", 200);
        if (memberFlag != 200 && newsId == 1) {
            if (memberFlag == 0) {
                viewpager.setCurrentItem(0);
            } else if (memberFlag == 1) {
                // The page listener is already attached, so moving from page 0 to page 1 here
                // fires onPageSelected, which loads that list.
                viewpager.setCurrentItem(1);
            }

        }

        return rootView;
    }

    // 加载数据
    public void loadData() {

        // Reloads only the list on the selected page, using page + 1 as its filter type just as
        // the page listener does.
        Log.d(TAG, "-----------loadData()-----------");

        if (page == 0) {
            people.loadData(page + 1);
        } else {
            mine.loadData(page + 1);
        }

    }

}
