/*
 * Shows three abnormal-notice pages (leave-work, prohibited-area, overtime-on-duty) as tabs in a
 * ViewPager. onCreate sets up the toolbar and creates the three fragments, reusing instances the
 * fragment manager restored. It then wires the fragments to the pager and the TabLayout and
 * registers a listener that calls loadData on the newly selected page's fragment. onResume reads
 * the "newsId" extra and jumps the pager to page 0, 1 or 2. The listener does not call loadData
 * for page 1 when newsId is 1, or for page 2 when newsId is 2.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice;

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
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.leavework.ANLeaveWorkFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.overwork.ANOverWorkFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.prohibit.ANProhibitFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FMAbnormalNoticeActivity extends MainApplication
{
    private static final String TAG = "[FMP]"+ FMAbnormalNoticeActivity.class.getSimpleName();
    /**
     * Assigned in onCreate and used again in onResume. Android always calls onCreate before
     * onResume, so it is set by then.
     */
    private ViewPager viewpager;
    private ANLeaveWorkFragment leavework;
    private ANProhibitFragment prohibit;
    private ANOverWorkFragment overwork;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_abnormal);
        //设置和开启Toolbar
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        TextView activityTitle = findViewById(R.id.activity_title);
        if (actionBar != null)
        {
            activityTitle.setText(getString(R.string.abnormal_notification));//设置Activity级别Title
            actionBar.setTitle("");//设置ActionBar级别Title
            actionBar.setDisplayHomeAsUpEnabled(true);//设置HomeAsUp
        }
        // Read once here and captured by the page listener below. The default 200 matches none of
        // the listener's checks, so with no extra every page loads on selection.
        int newsId=getIntent().getIntExtra("newsId",200);

        //fragment初始化：离岗、闯禁、超时在勤
        leavework = new ANLeaveWorkFragment();
        // Fresh instances are made first and then replaced by any restored ones. This way the
        // pager never gets a second copy of a fragment the manager already holds.
        prohibit = new ANProhibitFragment();
        overwork = new ANOverWorkFragment();
        // After recreation the fragment manager has already restored the three pages; reuse them.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof ANLeaveWorkFragment)
            {
                leavework = (ANLeaveWorkFragment) fragment;
            }
            else if (fragment instanceof ANProhibitFragment)
            {
                prohibit = (ANProhibitFragment) fragment;
            }
            else if (fragment instanceof ANOverWorkFragment)
            {
                overwork = (ANOverWorkFragment) fragment;
            }
        }
        // The order of this list fixes each fragment's page index. That index must match both the
        // tab labels set below and the positions tested in onPageSelected and onResume.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(leavework);
        fragmentList.add(prohibit);
        fragmentList.add(overwork);
        viewpager = findViewById(R.id.abnormal_pager);
        //设置viewpager最大页面保留缓存数目(越大占存越高，大于缓存会重新读取创建，小于销毁)
        viewpager.setOffscreenPageLimit(fragmentList.size());
        //fragment和viewpager关联
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        TabLayout tabLayout = findViewById(R.id.abnormal_tabLayout);
        //tablayout和viewpager关联后默认使用Title显示viewpager的fragment名字，替换成自定义
        tabLayout.setupWithViewPager(viewpager);
        // getTabAt returns null for an index with no tab. requireNonNull makes that fail here at
        // once instead of at setText.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setText(R.string.onoff_sort_tab1);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText(R.string.prohibit_area_label);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setText(R.string.over_work_label);

        //监听page变化情况，通知fragment加载数据
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }
            @Override
            public void onPageSelected(int position)
            {
                Log.d(TAG, "页面切换：" + position);
                // Page 0 always loads on selection. Example: newsId 1, and the user swipes from
                // page 0 to page 1. position is 1 and newsId is 1, so prohibit.loadData is not
                // called from this listener.
                if (position == 0)
                {
                    leavework.loadData();
                }
                else if (position == 1&&newsId!=1)
                {
                    prohibit.loadData();
                }
                else if (position == 2&&newsId!=2)
                {
                    overwork.loadData();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //获取item ID
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        //根据newsId切换到对应页面
        int newsId=getIntent().getIntExtra("newsId",200);
        Log.d(TAG, "-----------onResume()-----------" + newsId);
        if(newsId==0)
        {
            viewpager.setCurrentItem(0);
            Log.d(TAG, "-----------translateToPage(脱岗)-----------");
        }
        else if(newsId==1)
        {
            viewpager.setCurrentItem(1);
            Log.d(TAG, "-----------translateToPage(闯入禁止区)-----------");
        }
        else if(newsId==2)
        {
            viewpager.setCurrentItem(2);
            Log.d(TAG, "-----------translateToPage(超时在勤)-----------");
        }
        super.onResume();
    }
}
