/*
 * Shows one answered questionnaire notice in read-only form, taken from the launching intent as a
 * serialized QuestionnaireListItem. onCreate sets up the toolbar, copies the item's title, staff,
 * date, content and note into text views, and lists the questionnaire entries through
 * MyQuestionDetailAdapter. The toolbar's up arrow acts as the back button.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.detail;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyQuestionDetailAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionnaireListItem;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;

public class SpecialNoticeDetailActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_special_notice_detail);
        initToolbar();
        // The extra key "QuestionInfo" must match what the starter put in; every setText below
        // dereferences this item.
        QuestionnaireListItem questionInfo = (QuestionnaireListItem) getIntent().getSerializableExtra("QuestionInfo");

        TextView specialAlarmTitle = (TextView) findViewById(R.id.special_notice_detail_specialAlarmTitle);
        TextView staffName = (TextView) findViewById(R.id.special_notice_detail_staffName);
        TextView date = (TextView) findViewById(R.id.special_notice_detail_date);
        TextView specialAlarmContent = (TextView) findViewById(R.id.special_notice_detail_specialAlarmContent);
        ListViewForScroll questionnaireList = (ListViewForScroll) findViewById(R.id.special_notice_detail_questionnaireList);
        TextView note = (TextView) findViewById(R.id.special_notice_detail_note);


        specialAlarmTitle.setText(questionInfo.getSpecialAlarmTitle());
        // Shows name and id together, e.g. name "staffName" and id "1024" become
        // "staffName(1024)".
        staffName.setText(questionInfo.getStaffName() + "(" + questionInfo.getStaffId() + ")");
        date.setText(questionInfo.getDate());
        specialAlarmContent.setText(questionInfo.getSpecialAlarmContent());
        note.setText(questionInfo.getNote());
        // An empty questionnaire list leaves the list view with no adapter, so no rows show.
        if (questionInfo.getQuestionnaireList().size() > 0) {
            MyQuestionDetailAdapter adapter = new MyQuestionDetailAdapter(this, questionInfo.getQuestionnaireList());
            questionnaireList.setAdapter(adapter);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the up arrow enabled in initToolbar; returning true marks the event
            // handled.
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            // The title is blanked so only the up arrow shows on the toolbar.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

}
