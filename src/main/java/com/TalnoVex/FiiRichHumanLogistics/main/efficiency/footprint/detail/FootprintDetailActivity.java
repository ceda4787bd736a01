/*
 * Shows one person's footprint detail on its own screen by placing a new detail fragment into the
 * frame layout. The help icon opens the footprint guide through the on-duty detail screen. The
 * punch view appears only when the staff id passed in the intent matches the id stored for the
 * signed-in user, so other people's footprints cannot be punched from here.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;

public class FootprintDetailActivity extends MainApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_footprint_detail);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace() runs on every onCreate, so after recreation a new fragment takes the place of
        // any restored one in the container.
        transaction.replace(R.id.footprint_detail_FrameLayout,new FootprintFragment_detail());
        transaction.commit();

        //帮助说明
        ImageView mQuestion = findViewById(R.id.footprint_detail_question);
        mQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(getString(R.string.people_question));
                // The list order (title first, then address) is what the on-duty detail screen
                // expects under "urlInfo".
                strings.add("https://service.example/Staff_management_app/index.php/Home/Footprint/guide.html");
                Intent intent = new Intent(FootprintDetailActivity.this, FMOnDutyDetailActivity.class);
                intent.putStringArrayListExtra("urlInfo", strings);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        TextView punch = findViewById(R.id.footprint_detail_punch);

        // equals() is called on the stored id, so a missing "staffId" extra simply fails the
        // comparison and the punch view stays hidden.
        if (PreferencesUtil.getStaffId(this).equals(getIntent().getStringExtra("staffId"))){
            punch.setVisibility(View.VISIBLE);

        }else {
            punch.setVisibility(View.GONE);

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow behaves like the back key, and returning true consumes the event.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
