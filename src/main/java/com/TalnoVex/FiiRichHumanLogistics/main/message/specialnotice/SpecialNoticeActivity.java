/*
 * Activity that shows special notices on three tabbed pages (mine, staff, statistics) in a
 * ViewPager. Intent extras are copied into a Bundle that every page receives as its arguments.
 * onCreate creates the pages or reuses restored ones, builds the tabs and makes a page load its
 * data when it is selected. onResume jumps to the page named by the newsId extra and then clears
 * it, so the jump happens only once.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice;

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
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.FMAbnormalStatisticsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine.SpecialNoticeMineFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.staff.SpecialNoticeStaffFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.SpecialNoticeStatisticsFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SpecialNoticeActivity extends MainApplication {
    private static final String TAG = "[FMP]" + FMAbnormalStatisticsActivity.class.getSimpleName();//class名稱
    private SpecialNoticeStaffFragment staff;
    private SpecialNoticeMineFragment mine;
    private SpecialNoticeStatisticsFragment statistics;
    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_special_notice);

        initToolbar();

        // All three fragments share this single Bundle; an extra missing from the intent is stored
        // as null.
        Bundle bundle = new Bundle();
        bundle.putString("newsGroupName", this.getIntent().getStringExtra("newsGroupName"));
        bundle.putString("manageFlag", this.getIntent().getStringExtra("manageFlag"));
        bundle.putString("isWebFlag", this.getIntent().getStringExtra("isWebFlag"));
        bundle.putString("webUrl", this.getIntent().getStringExtra("webUrl"));
        bundle.putString("newsGroupId", this.getIntent().getStringExtra("newsGroupId"));
        bundle.putString("newsId", this.getIntent().getStringExtra("newsId"));

        //創建tab頁面
        staff = new SpecialNoticeStaffFragment();
        //向Fragment傳遞參數
        staff.setArguments(bundle);

        mine = new SpecialNoticeMineFragment();
        //向Fragment傳遞參數
        mine.setArguments(bundle);

        statistics = new SpecialNoticeStatisticsFragment();
        statistics.setArguments(bundle);
        // After recreation the fragment manager has already restored the three pages; reuse them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SpecialNoticeStaffFragment) {
                staff = (SpecialNoticeStaffFragment) fragment;
            } else if (fragment instanceof SpecialNoticeMineFragment) {
                mine = (SpecialNoticeMineFragment) fragment;
            } else if (fragment instanceof SpecialNoticeStatisticsFragment) {
                statistics = (SpecialNoticeStatisticsFragment) fragment;
            }
        }

        // The list order sets the page index (0 mine, 1 staff, 2 statistics); the tab setup,
        // onPageSelected and onResume all rely on it.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(mine);
        fragmentList.add(staff);
        fragmentList.add(statistics);

        viewpager = findViewById(R.id.special_notice_pager);
        // A limit of 3 with only three pages keeps every page in memory, so switching tabs never
        // rebuilds a fragment.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));

        TabLayout tabLayout = findViewById(R.id.special_notice_tabLayout);
        // Tabs are created from the adapter here, so icons and texts can only be set afterward;
        // requireNonNull fails fast if the adapter yields fewer than three pages.
        tabLayout.setupWithViewPager(viewpager);

        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(R.drawable.click_fra_abnormal_mine).setText(R.string.main_tab4);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.click_fra_abnormal_staff).setText(R.string.abnormal_notice_listitem_staff);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(R.drawable.click_fra_special_statistics).setText(R.string.attendance_statistics);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pageIndex) {
                Log.d(TAG, "页面切换：" + pageIndex);
                // Data loads only when the selected page changes, by swipe, tab tap or
                // setCurrentItem in onResume; the page shown first gets no call from here.
                if (pageIndex == 1) {
                    staff.loadData();
                } else if (pageIndex == 0) {
                    mine.loadData();
                } else if (pageIndex == 2) {
                    statistics.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The group name goes into the layout's title view, and the action bar's own title is blanked
     * so that only one title shows.
     */
    private void initToolbar() {
        //支持actionbar
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        this.setSupportActionBar(toolbar);
        //获取actionbar
        ActionBar actionBar = getSupportActionBar();
        TextView tvTitle = findViewById(R.id.special_notice_title);
        // If no action bar is set, the custom title also stays empty.
        if (actionBar != null) {
            tvTitle.setText(this.getIntent().getStringExtra("newsGroupName"));
            actionBar.setTitle("");
            //显示返回按钮
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            //相当于点击手机返回按钮
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        String newsId = this.getIntent().getStringExtra("newsId");
        Log.d(TAG, "-----------onResume()-----------" + newsId);
        // newsId chooses the start page: "1" opens statistics (2), "2" opens staff (1) and "3"
        // opens mine (0); any other value leaves the current page.
        switch (newsId) {
            case "1": // 统计
                viewpager.setCurrentItem(2);
                Log.d(TAG, "-----------translateToPage(统计)-----------");
                break;
            case "2": // 员工
                viewpager.setCurrentItem(1);
                Log.d(TAG, "-----------translateToPage(员工)-----------");
                break;
            case "3": // 我的
                viewpager.setCurrentItem(0);
                Log.d(TAG, "-----------translateToPage(我的)-----------");
                break;
            default:
                break;
        }
        // Clearing the extra makes later resumes, such as coming back from another screen, fall to
        // default and keep the user's page.
        this.getIntent().putExtra("newsId", "");
        super.onResume();
    }
}
