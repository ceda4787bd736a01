/*
 * Hosts the abnormal-statistics screen: a toolbar with its own title view and an up arrow, and a
 * two-page ViewPager with tabs for the not-wearing page and the disengagement page. Both page
 * fragments are kept in fields so that the page-change listener and onResume can call their
 * loadData directly. The "newsId" intent extra decides which page opens, and selecting a page
 * calls that page's loadData.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics;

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
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.disengagement.AbnormalFragment_Disengagement;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.notwear.AbnormalFragment_NotWear;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// 异常统计界面（未佩戴厂牌，脱岗）
public class FMAbnormalStatisticsActivity extends MainApplication {

    private static final String TAG = "[FMP]"+FMAbnormalStatisticsActivity.class.getSimpleName();
    private AbnormalFragment_NotWear notWear;                   // 未佩戴厂牌
    private AbnormalFragment_Disengagement disengagement;                 // 脱岗
    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_abnormal);

        Toolbar toolbar = (Toolbar)findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        TextView mTitle = (TextView) findViewById(R.id.activity_title);
        // The custom title TextView shows the screen title, so the action bar's own title is
        // blanked to avoid showing it twice; onOptionsItemSelected handles the up arrow enabled
        // here.
        if (actionBar != null) {
            mTitle.setText(this.getString(R.string.abnormal_statistics));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //  viewpager
        notWear = new AbnormalFragment_NotWear();
        disengagement = new AbnormalFragment_Disengagement();
        // After recreation the fragment manager has already restored both pages; reuse them.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AbnormalFragment_NotWear) {
                notWear = (AbnormalFragment_NotWear) fragment;
            } else if (fragment instanceof AbnormalFragment_Disengagement) {
                disengagement = (AbnormalFragment_Disengagement) fragment;
            }
        }

        // This order fixes the page index: 0 is not-wearing and 1 is disengagement. The tab
        // labels, onPageSelected and onResume all rely on it, and the off-screen limit of two
        // keeps both pages' views alive while the user swipes.
        List<Fragment> fragments=new ArrayList<>();

        fragments.add(notWear);
        fragments.add(disengagement);

        viewpager = (ViewPager)findViewById(R.id.abnormal_pager);
        //设置缓存的页面数量
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter( new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments));

        TabLayout tabLayout = (TabLayout)findViewById(R.id.abnormal_tabLayout);
        // setupWithViewPager builds the tabs from the adapter, so the labels are set afterwards;
        // requireNonNull throws if the adapter produced fewer than two tabs.
        tabLayout.setupWithViewPager(viewpager);
        Objects.requireNonNull(tabLayout.getTabAt(0)).setText(R.string.not_wearing_label);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText(R.string.onoff_sort_tab1);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Each selection calls that page's loadData; for the disengagement page this restarts
            // at page 1 and rebuilds its list.
            @Override
            public void onPageSelected(int i) {
                Log.d(TAG, "页面切换："+i);
                if (i == 0){
                    notWear.loadData();
                }else if (i == 1){
                    disengagement.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * "newsId" defaults to 200, so a launch without it, or with any value other than 0 or 1,
     * leaves the pager where it is. This relies on onCreate having already set viewpager. For 1,
     * loadData does nothing until the fragment's onCreate has set its presenter; the fragment's
     * onCreateView checks the same extra and loads then.
     */
    @Override
    protected void onResume() {
        int index = getIntent().getIntExtra("newsId", 200);
        Log.d(TAG, "-----------onResume()-----------"+index);
        if (index == 0){
            viewpager.setCurrentItem(0);
            Log.d(TAG, "-----------translateToPage(未佩戴厂牌)-----------");
        }else if (index == 1){
            viewpager.setCurrentItem(1);
            disengagement.loadData();
            Log.d(TAG, "-----------translateToPage(脱岗)-----------");
        }
        super.onResume();
    }
}
