/*
 * Shows visitors on four tabbed pages, each a VisitorManagementListFragment whose "filterType"
 * argument from 0 to 3 picks what it lists. The fragments are built in tab order and kept in
 * fields. That lets the page-change listener tell the page just shown to load its first data and
 * to take over the shared filter button in the toolbar. The search icon opens
 * VisitorSearchActivity, and the Up arrow acts as Back.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management;

import android.content.Intent;
import android.os.Bundle;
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management.search.VisitorSearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VisitorManagementActivity extends MainApplication {

    /**
     * One field per tab, index 0 to 3 in order; onPageSelected reaches a page's fragment only
     * through these, so each must point at the instance the pager actually shows.
     */
    private VisitorManagementListFragment visitorlist;
    private VisitorManagementListFragment notLeave;
    private VisitorManagementListFragment alreadyLeft;
    private VisitorManagementListFragment notEnter;
    private ViewPager viewpager;

    private final static String TAG="[FMP]"+ VisitorManagementActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_visitor_management);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //清空标题
            actionBar.setTitle("");
            //显示左上角的返回键
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each fragment reads filterType in its own onCreate, so the argument must be set before
        // the fragment is added; index i becomes both the tab position and the filter value.
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < 4; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("filterType", i);
            if (i==0){
                visitorlist=new VisitorManagementListFragment();
                visitorlist.setArguments(bundle);
                fragments.add(visitorlist);
            }else if (i==1){
                notLeave=new VisitorManagementListFragment();
                notLeave.setArguments(bundle);
                fragments.add(notLeave);
            }else if (i==2){
                alreadyLeft=new VisitorManagementListFragment();
                alreadyLeft.setArguments(bundle);
                fragments.add(alreadyLeft);
            }else {
                notEnter=new VisitorManagementListFragment();
                notEnter.setArguments(bundle);
                fragments.add(notEnter);
            }
        }
        // After recreation the pager shows the fragments restored by the fragment manager, so the
        // fields are pointed at those instances.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof VisitorManagementListFragment) {
                // Only fragments of this type are matched, and any filterType other than 0, 1 or 2
                // is bound to the fourth tab.
                int filterType = f.getArguments().getInt("filterType");
                if (filterType == 0) {
                    visitorlist = (VisitorManagementListFragment) f;
                } else if (filterType == 1) {
                    notLeave = (VisitorManagementListFragment) f;
                } else if (filterType == 2) {
                    alreadyLeft = (VisitorManagementListFragment) f;
                } else {
                    notEnter = (VisitorManagementListFragment) f;
                }
            }
        }

        viewpager = (ViewPager) findViewById(R.id.visitormanagement_pager);
        // A limit of 4 keeps every other page's fragment alive next to the current one, so all
        // four views stay built and their sp and list view exist when onPageSelected calls into
        // them.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.visitormanagement_tabLayout);
        tabLayout.setupWithViewPager(viewpager);
        // Titles are set after setupWithViewPager has made the tabs; requireNonNull throws if
        // fewer than four tabs exist at this point.
        Objects.requireNonNull(tabLayout.getTabAt(0)).setText(getString(R.string.visitor_management_tab1));
        Objects.requireNonNull(tabLayout.getTabAt(1)).setText(getString(R.string.visitor_management_tab2));
        Objects.requireNonNull(tabLayout.getTabAt(2)).setText(getString(R.string.visitor_management_tab3));
        Objects.requireNonNull(tabLayout.getTabAt(3)).setText(getString(R.string.visitor_management_tab4));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            //页面切换后调用，加载当前页面的数据（未加载过时）并设置筛选按钮
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "页面切换：" + position);
                // The filter button is a single view in the activity, so calling setFilter on the
                // selected fragment makes the next date pick reload that page; initData does
                // nothing for a page already loaded. Position 0 is already showing when this
                // listener is added and gets no call here, so fragment 0 loads and binds the
                // filter itself in onCreateView.
                switch (position) {
                    case 0:
                        visitorlist.initData();
                        visitorlist.setFilter();
                        break;
                    case 1:
                        notLeave.initData();
                        notLeave.setFilter();
                        break;
                    case 2:
                        alreadyLeft.initData();
                        alreadyLeft.setFilter();
                        break;
                    case 3:
                        notEnter.initData();
                        notEnter.setFilter();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ImageView searchButton=(ImageView) findViewById(R.id.visitormanagement_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search runs in its own activity, entering from the right while this one holds in
                // place.
                startActivity(new Intent(VisitorManagementActivity.this, VisitorSearchActivity.class));
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                // Returning true marks the Up press as handled so the superclass does not act on
                // it as well.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
