/*
 * Shows a checkbox list of options for one questionnaire question and sends the chosen ones back
 * to the screen that opened it. The options, the earlier chosen ids, the single/multi flag and the
 * question's identifiers all arrive as intent extras. On save, the checked rows' "num" values and
 * "name" texts are collected in row order and then checked against the flag. Only a valid choice
 * is returned through setResult before the screen closes; an invalid one shows a Toast and keeps
 * the screen open.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.fillin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyListAdapterForCheckbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpecialNoticeFillChooseActivity extends AppCompatActivity {

    private ListView listView;
    private static final String TAG = "[FMP]" + SpecialNoticeFillChooseActivity.class.getSimpleName();
    /**
     * Created in initList(), which runs after the save listener is registered; the listener only
     * reads it on click, by which time it is set.
     */
    private MyListAdapterForCheckbox adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_notice_fill_choose);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        TextView save = (TextView) findViewById(R.id.special_notice_fill_choose_checklist_save);
        listView = (ListView) findViewById(R.id.special_notice_fill_choose_listview);
        TextView tvType = (TextView) findViewById(R.id.special_notice_fill_choose_type);
        // The extra must be present, since it is dereferenced directly. "0" marks a single-choice
        // question and "1" a multi-choice one; any other value leaves the label unchanged.
        final String isMultiFlag = getIntent().getStringExtra("isMultiFlag");
        if (isMultiFlag.equals("0")) {
            tvType.setText(getString(R.string.special_notice_choose_type1));
        } else if (isMultiFlag.equals("1")) {
            tvType.setText(getString(R.string.special_notice_choose_type2));
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyed by row index; read directly from the adapter's field.
                Map<Integer, Boolean> state = adapter.state;
                ArrayList<String> quantity = new ArrayList<String>();
                StringBuilder keyValue = new StringBuilder();
                for (int i = 0; i < adapter.getCount(); i++) {
                    // A row counts as checked when the map has any entry for its index; the
                    // Boolean value itself is not inspected.
                    if (state.get(i) != null) {
                        HashMap<String, String> map = (HashMap<String, String>) adapter.getItem(i);
                        // Ids and display names are gathered in parallel, in row order, each name
                        // followed by a full-width comma.
                        quantity.add(map.get("num"));
                        keyValue.append(map.get("name")).append("，");
                    }
                }

                // With nothing checked, tip1 is shown. With flag "0" and two rows checked, tip2 is
                // shown. Either way nothing is returned and the screen stays open.
                if (quantity.size() == 0) {
                    Toast.makeText(SpecialNoticeFillChooseActivity.this, getString(R.string.SpecialNoticeFillChoose_tip1), Toast.LENGTH_SHORT).show();
                } else if (isMultiFlag.equals("0") && quantity.size() != 1) {
                    Toast.makeText(SpecialNoticeFillChooseActivity.this, getString(R.string.SpecialNoticeFillChoose_tip2), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("questionSelectIdArr", quantity);
                    // The position (default -1), question id and question type are echoed back
                    // unchanged so the caller can tell which question this result belongs to.
                    intent.putExtra("position", getIntent().getIntExtra("position", -1));
                    intent.putExtra("isMultiFlag", isMultiFlag);
                    intent.putExtra("questionId", getIntent().getStringExtra("questionId"));
                    intent.putExtra("questionType", getIntent().getStringExtra("questionType"));

                    // drop the trailing separator
                    String value = keyValue.substring(0, keyValue.length() - 1);
                    // For checked names "A" and "B", keyValue is "A，B，" and value becomes "A，B".
                    // quantity is non-empty here, so keyValue has at least one character to trim.
                    intent.putExtra("chooseText", value);
                    Log.d(TAG, "团队页面地区下载信息 " + quantity.toString());

                    // The result must be set before the activity finishes, or the caller would
                    // receive RESULT_CANCELED.
                    SpecialNoticeFillChooseActivity.this.setResult(RESULT_OK, intent);
                    SpecialNoticeFillChooseActivity.this.onBackPressed();
                }
            }
        });
        initList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back, which closes the screen without setting a
        // result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initList() {
        // The extra is cast unchecked to a list of maps; the save handler later reads the "num"
        // and "name" keys from each adapter item.
        ArrayList<Map<String, String>> listSelection = (ArrayList) getIntent().getSerializableExtra("selection");
        Log.d(TAG, "团队所选地区 " + getIntent().getStringArrayListExtra("questionSelectIdArr"));
        adapter = new MyListAdapterForCheckbox(SpecialNoticeFillChooseActivity.this, listSelection, getIntent().getStringArrayListExtra("questionSelectIdArr"), 1);
        listView.setAdapter(adapter);
    }


}
