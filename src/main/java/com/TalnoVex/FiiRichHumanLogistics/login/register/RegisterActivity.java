/*
 * Hosts the three-step registration as pages of a ViewPagerForRegister with a matching TabLayout.
 * The fragments move between pages by calling translateToPage on this parent, which each one
 * receives through setParent. They share progress through the "register" SharedPreferences file
 * (phone and step flags), and this activity clears that file when the user leaves by the up arrow
 * or back, so a new registration starts empty.
 */
package com.TalnoVex.FiiRichHumanLogistics.login.register;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFragmentPagerAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ViewPagerForRegister;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends MainApplication {
    private static final String TAG = "[FMP]" + RegisterActivity.class.getSimpleName();

    private SharedPreferences sp;
    /**
     * Kept as a field so translateToPage can change pages after onCreate.
     */
    private ViewPagerForRegister viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局
        setContentView(R.layout.activity_register);
        //设置ToolBar
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        //设置ActionBar，比Toolbar多一些功能
        ActionBar actionBar = getSupportActionBar();
        //针对ActionBar做出的保护性编程
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //创建三个Fragment
        RegisterFragmentOne fragment_one = new RegisterFragmentOne();
        fragment_one.setParent(this);
        RegisterFragmentTwo fragment_two = new RegisterFragmentTwo();
        fragment_two.setParent(this);
        RegisterFragmentThree fragment_three = new RegisterFragmentThree();
        fragment_three.setParent(this);
        // After recreation the pager shows the pages the fragment manager restored; they need
        // their parent too.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only fragments of the three register types get the parent; any other fragment in the
            // manager is left alone.
            if (fragment instanceof RegisterFragmentOne) {
                ((RegisterFragmentOne) fragment).setParent(this);
            } else if (fragment instanceof RegisterFragmentTwo) {
                ((RegisterFragmentTwo) fragment).setParent(this);
            } else if (fragment instanceof RegisterFragmentThree) {
                ((RegisterFragmentThree) fragment).setParent(this);
            }
        }
        //将三个Fragment添加到列表
        List<Fragment> fragments = new ArrayList<>();
        // This order fixes the page indexes: 0 is RegisterFragmentOne, 1 RegisterFragmentTwo, 2
        // RegisterFragmentThree; the fragments' translateToPage(0) and translateToPage(1) calls
        // rely on it.
        fragments.add(fragment_one);
        fragments.add(fragment_two);
        fragments.add(fragment_three);
        //初始化
        viewpager = findViewById(R.id.register_pager);
        viewpager.setCanScroll(false);
        // A limit of 3 with three pages keeps every page's view alive, so text typed on one page
        // survives moving to another.
        viewpager.setOffscreenPageLimit(fragments.size());
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        //关联ViewPager，初始化标签
        TabLayout tabLayout = findViewById(R.id.register_tabLayout);
        tabLayout.setupWithViewPager(viewpager);
        // The tabs come from the adapter through setupWithViewPager, so these three labels match
        // the three fragments in list order.
        tabLayout.getTabAt(0).setText(R.string.register_tab1);
        tabLayout.getTabAt(1).setText(R.string.register_tab2);
        tabLayout.getTabAt(2).setText(R.string.register_tab3);
        //SharedPreferences
        sp = getSharedPreferences("register", MODE_PRIVATE);
    }

    /**
     * ActionBar按钮点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //清空sp信息
                sp.edit().clear().apply();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 返回事件
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "-----------onBackPressed()-----------");
        // RegisterFragmentThree also leaves through this method after a successful registration,
        // so the file is cleared on that path too; apply writes in the background and does not
        // delay leaving.
        super.onBackPressed();
        //清空sp信息
        sp.edit().clear().apply();
    }

    /**
     * 设置ViewPager当前页位置
     */
    public void translateToPage(int i){
        Log.d(TAG, "-----------translateToPage()-----------");
        // i is a page index in the order of the fragments list; the fragments pass 0 or 1, and
        // true animates the move.
        viewpager.setCurrentItem(i, true);
    }
}
