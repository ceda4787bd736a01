/*
 * Shows the footprint screen as three tabbed pages: special attention, staff list and the user's
 * own detail page. onCreate builds the three fragments, or reuses copies the fragment manager
 * restored, and puts them in a ViewPager tied to a TabLayout. Switching pages changes which
 * toolbar actions are visible and calls loadData() on the fragment for the newly selected page.
 * The search icon opens the shared search screen with flag 5, and the help icon opens a page that
 * shows the footprint guide.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint;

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
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail.FootprintFragment_detail;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.specialattention.FootprintFragment_attention;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.stafflist.FootprintFragment_StaffList;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FEFootprintActivity extends MainApplication {
    private static final String TAG = "[FMP]"+ FEFootprintActivity.class.getSimpleName();

    private ViewPager viewpager;
    /**
     * These three fields are read by the page-change listener, so they must refer to the same
     * instances that were handed to the adapter.
     */
    private FootprintFragment_attention attention;
    private FootprintFragment_StaffList staffList;
    private FootprintFragment_detail detail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_footprint);

        final Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The tab count drives the loop; position i decides which fragment type is created and is
        // also passed to it as "fraChangeFlag".
        int TAB_CONT = 3;
        List<Fragment> fragmentList = new ArrayList<>();
        for (int i=0;i<TAB_CONT;i++){
            Bundle bundle = new Bundle();
            bundle.putInt("fraChangeFlag",i);
            if (i==0){
                // After the activity is recreated, the fragment manager already holds the old
                // fragments. Reusing them keeps the fields and the pager pointing at the same
                // instances instead of creating duplicates.
                attention = findRestored(FootprintFragment_attention.class);
                if (attention == null){
                    attention = new FootprintFragment_attention();
                    // Arguments are set only on new instances; a restored fragment keeps the
                    // arguments it already had.
                    attention.setArguments(bundle);
                }
                fragmentList.add(attention);
            }else if (i==1){
                staffList = findRestored(FootprintFragment_StaffList.class);
                if (staffList == null){
                    staffList = new FootprintFragment_StaffList();
                    staffList.setArguments(bundle);
                }
                fragmentList.add(staffList);
            }else if (i==2){
                detail = findRestored(FootprintFragment_detail.class);
                if (detail == null){
                    detail = new FootprintFragment_detail();
                    detail.setArguments(bundle);
                }
                fragmentList.add(detail);
            }
        }
        viewpager = findViewById(R.id.footprint_pager);
        // The offscreen limit equals the page count (3), so all pages stay created and loadData()
        // is never called on a fragment the pager has destroyed.
        viewpager.setOffscreenPageLimit(fragmentList.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList));
        final TabLayout tabLayout = findViewById(R.id.footprint_tabLayout);
        tabLayout.setupWithViewPager(viewpager);

        /*设置标签图标和文字*/
        Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(R.drawable.click_fra_footprint_attention).setText(R.string.footreport_listitem_special_attention);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.click_fra_abnormal_staff).setText(R.string.abnormal_notice_listitem_staff);
        Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(R.drawable.click_fra_abnormal_mine).setText(R.string.main_tab4);

        //搜索
        final ImageView search = findViewById(R.id.footprint_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FEFootprintActivity.this,FESearchActivity.class);
                // The search screen uses flag 5 to know it was opened from the footprint screen.
                intent.putExtra("searchFlag",5);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        //帮助说明
        final ImageView mQuestion = findViewById(R.id.footprint_question);
        mQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(getString(R.string.people_question));
                // Index 0 is the page title and index 1 is the guide address; the detail activity
                // reads the list in that order from "urlInfo".
                strings.add("https://service.example/Staff_management_app/index.php/Home/Footprint/guide.html");
                Intent intent = new Intent(FEFootprintActivity.this, FMOnDutyDetailActivity.class);
                intent.putStringArrayListExtra("urlInfo", strings);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });


        // The punch view is only shown on the user's own detail page; it is toggled together with
        // the search and help icons.
        final TextView punch = findViewById(R.id.footprint_punch);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG,"页面切换："+position);
                if (position==0){
                    search.setVisibility(View.VISIBLE);
                    mQuestion.setVisibility(View.GONE);
                    punch.setVisibility(View.GONE);
                    attention.loadData();
                }else if (position==1){
                    search.setVisibility(View.VISIBLE);
                    mQuestion.setVisibility(View.GONE);
                    punch.setVisibility(View.GONE);
                    staffList.loadData();
                }else if (position==2){
                    search.setVisibility(View.GONE);
                    mQuestion.setVisibility(View.VISIBLE);
                    punch.setVisibility(View.VISIBLE);
                    detail.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Returns the first fragment of the given class found in the fragment manager, or null if
     * there is none. A null result makes onCreate build a new instance.
     */
    private <T extends Fragment> T findRestored(Class<T> type) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow acts like the back key, and returning true marks the event as
        // handled.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
