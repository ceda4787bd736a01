/*
 * Hosts the notice list: it reads the launching intent's string extras, shows the group name in
 * its own title view while blanking the action bar title, and copies six extras unchanged into the
 * arguments of a new SpecialNoticeMineFragment placed in the frame layout, with the up arrow
 * acting as back.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

/**
 * 类介绍：- 特别通报管理页面 Activity
 * */

public class SpecialNoticeEmployeeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_special_notice_employee);

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        TextView title = (TextView) findViewById(R.id.special_notice_employee_title);
        // The group name goes into the layout's own text view, and the action bar title is set to
        // empty below, so only this view carries the name.
        title.setText(getIntent().getStringExtra("newsGroupName"));
        if (ab != null) {
                ab.setTitle("");
                ab.setDisplayHomeAsUpEnabled(true);
        }

        //设置新的Argument
        Bundle args = new Bundle();
        // The fragment reads these keys by name and calls equals on manageFlag (and on newsId when
        // manageFlag is not "0"), so those extras must be present or its onCreateView throws.
        args.putString("newsGroupName", getIntent().getStringExtra("newsGroupName"));
        args.putString("manageFlag", getIntent().getStringExtra("manageFlag"));
        args.putString("isWebFlag", getIntent().getStringExtra("isWebFlag"));
        args.putString("webUrl", getIntent().getStringExtra("webUrl"));
        args.putString("newsGroupId", getIntent().getStringExtra("newsGroupId"));
        args.putString("newsId", getIntent().getStringExtra("newsId"));

        //将新的Argument 传给 SpecialNoticeMineFragment
        SpecialNoticeMineFragment fragment = new SpecialNoticeMineFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace puts this fragment in the frame even if one is already there, so each run of
        // onCreate installs a fresh fragment built from the current intent.
        transaction.replace(R.id.special_notice_employee_FrameLayout, fragment );
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //按了ActionBar上的返回键时返回上一页
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves exactly like the back key, and returning true marks the item as
            // handled.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
