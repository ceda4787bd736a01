/*
 * Shows two tabs of resignation notices in a ViewPager, staff notices in tab 0 and the user's own
 * in tab 1. Each tab is an AbnormalNoticeFragment_LeaveWork told its role by a "leaveworkFlag"
 * argument. After the view is recreated, the people and mine fields are pointed at the fragments
 * already held by the child fragment manager. The page listener records the selected tab in page,
 * which loadData() then uses to refresh only that tab. The starting tab is chosen from the
 * "memberFlag" and "newsId" extras of the activity's intent.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.leavework;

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
 * PS：View
 **/
public class ANLeaveWorkFragment extends MainFraApplication {

    private static final String TAG = "[FMP]" + ANLeaveWorkFragment.class.getSimpleName();

    private ViewPager viewpager;
    /**
     * This is the index of the selected tab. It starts at 0 and changes only in onPageSelected.
     */
    private int page = 0;

    /**
     * people has flag 0 and mine has flag 1, and both loadData paths depend on this mapping.
     */
    private AbnormalNoticeFragment_LeaveWork people, mine;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View view = inflater.inflate(R.layout.fragment_message_abnormalnotice_detail, container, false);

        List<Fragment> pagerList = new ArrayList<>();
        Bundle mBundle;
        // The loop index becomes the flag, so the list order (people, then mine) matches the tab
        // order set below.
        for (int i =0;i<2;i++){
            mBundle = new Bundle();
            mBundle.putInt("leaveworkFlag",i);
            if (i == 0) {
                people = new AbnormalNoticeFragment_LeaveWork();
                people.setArguments(mBundle);
                pagerList.add(people); //员工离职
            } else {
                mine = new AbnormalNoticeFragment_LeaveWork();
                mine.setArguments(mBundle);
                pagerList.add(mine);     //我的离职
            }
        }
        // When state is restored, the child fragment manager already holds fragments, so the
        // fields are rebound to those instances by their flag. Without this, loadData would reach
        // the new unattached fragments in pagerList.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored instanceof AbnormalNoticeFragment_LeaveWork) {
                if (restored.getArguments().getInt("leaveworkFlag") == 0) {
                    people = (AbnormalNoticeFragment_LeaveWork) restored;
                } else {
                    mine = (AbnormalNoticeFragment_LeaveWork) restored;
                }
            }
        }

        viewpager = view.findViewById(R.id.abnormalnotice_detail_pager);
        // A limit equal to the page count (2) keeps both tab fragments alive, so people and mine
        // are never torn down while switching.
        viewpager.setOffscreenPageLimit(pagerList.size());
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),pagerList);
        viewpager.setAdapter(myFragmentPagerAdapter);

        TabLayout tablayout = view.findViewById(R.id.abnormalnotice_detail_tabLayout);
        tablayout.setupWithViewPager(viewpager);
        // requireNonNull fails fast if the adapter did not produce both tabs.
        Objects.requireNonNull(tablayout.getTabAt(0)).setIcon(R.drawable.click_fra_abnormal_staff).setText(R.string.abnormal_notice_listitem_staff);
        Objects.requireNonNull(tablayout.getTabAt(1)).setIcon(R.drawable.click_fra_abnormal_mine).setText(R.string.main_tab4);

        // 切换监听
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int p) {
                ANLeaveWorkFragment.this.page = p;
                Log.d(TAG,"页面切换："+ p);
                if(p == 0){
                    // The child gets the position plus one, so selecting tab 1 calls
                    // mine.loadData(2) and tab 0 calls people.loadData(1).
                    people.loadData(page + 1);
                }else {
                    mine.loadData(page + 1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 根据Intent选择初始页面
        int memberFlag = getActivity().getIntent().getIntExtra("memberFlag",200);
        // Both extras default to 200 when absent, so a missing newsId (200) never matches the == 0
        // check and the pager stays on tab 0.
        int newsId = getActivity().getIntent().getIntExtra("newsId",200);

        // A tab is switched only when memberFlag was supplied and newsId is exactly 0. memberFlag
        // 0 or 1 picks that tab, and any other value leaves tab 0.
        if (memberFlag != 200 && newsId == 0) {
            switch (memberFlag) {
                case 0:
                    viewpager.setCurrentItem(0);
                    break;
                case 1:
                    viewpager.setCurrentItem(1);
                    break;
            }
        }

        return view;
    }

    // 刷新当前页数据
    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        // page holds the last selected tab, so this reloads only the fragment on screen with the
        // same plus-one argument the listener uses.
        if(page == 0){
            people.loadData(page + 1);
        }else{
            mine.loadData(page + 1);
        }
    }

}
