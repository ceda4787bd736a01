/*
 * Hosts a two-page swipe screen of staff activity statistics, with the inactive-staff fragment as
 * page 0 and the active-staff fragment as page 1, wired through a pager adapter and a tab strip.
 * The remind text view looks like an enabled button on page 0 and is greyed out and unclickable on
 * page 1. A page-change listener switches between the two styles. The toolbar's up arrow leaves
 * the screen through the normal back handling.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active.activeuser.StatisticsActiveFragment_Active;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active.notactiveuser.StatisticsActiveFragment_NotActive;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class StatisticsActiveActivity extends AppCompatActivity {

    private static final String TAG = "[FMP]" + StatisticsActiveActivity.class.getSimpleName();
    private ViewPager viewpager;
    private StatisticsActiveFragment_Active active;
    private StatisticsActiveFragment_NotActive notActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_statistics_active);
        Toolbar activity_Toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(activity_Toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both fragments are created fresh on every onCreate. The order of the list below sets
        // their page positions, and it must match the tab labels set after setup.
        active = new StatisticsActiveFragment_Active();
        notActive = new StatisticsActiveFragment_NotActive();

        final List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(notActive); // 第一页为未活跃人员
        fragmentList.add(active); // 第二页为活跃人员

        viewpager = findViewById(R.id.statistics_active_pager);
        // A limit equal to the page count (2) keeps both fragments alive off screen, so swiping
        // between them does not tear down and rebuild either page.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        MyFragmentPagerAdapter myFragmentpageradapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewpager.setAdapter(myFragmentpageradapter);

        TabLayout tabLayout = findViewById(R.id.statistics_active_tabLayout);
        // Labels are set after setupWithViewPager because that call builds the tabs from the
        // adapter. requireNonNull throws if the adapter gives fewer than two tabs.
        tabLayout.setupWithViewPager(viewpager);
        Objects.requireNonNull(tabLayout.getTabAt(0)).setText(getString(R.string.statistics_inactive_user));
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText(getString(R.string.statistics_active_user));

        final TextView remind = findViewById(R.id.statistics_active_remind);
        // The starting style matches page 0, which is shown first, because the listener below
        // reacts only to later page selections.
        remind.setClickable(true);
        remind.setTextColor(Color.WHITE);
        remind.setBackgroundResource(R.drawable.sign_batchsign_bg);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 当前页面、及其左右页面状态改变时会调用
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // 此页面被选中时调用
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // Position 0 is the inactive list, where reminding is allowed. Position 1 is the
                // active list, where the button is disabled and restyled with the grey colour and
                // the second background. With two pages no other position occurs.
                if (position == 0) {
                    remind.setClickable(true);
                    remind.setTextColor(Color.WHITE);
                    remind.setBackgroundResource(R.drawable.sign_batchsign_bg);
                } else if (position == 1) {
                    remind.setClickable(false);
                    remind.setTextColor(getResources().getColor(R.color.colorView));
                    remind.setBackgroundResource(R.drawable.sign_batchsign_bg2);
                }
            }

            // 滑动状态改变的时候会调用
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This id comes from the up arrow enabled in onCreate, and returning true marks the item
        // as handled. Other items fall through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
