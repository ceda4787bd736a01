/*
 * Lets the user edit one staff-info field and saves it through the presenter. The previous screen
 * passes a "fieldInfo" string list: entry 0 is the title, entry 1 the current value and entry 2
 * the field id. Save is wired up only after the text changes. A click builds a field/value map for
 * the presenter's setStaffInfo; when that save succeeds, the presenter calls getStaffResult, which
 * returns the new text as "result" with RESULT_OK and finishes.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updateInfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MPUpdateInfoActivity extends MainApplication implements MPUpdateInfoActivity_Contract.View {
    private static final String TAG = "[FMP]" + MPUpdateInfoActivity.class.getSimpleName();

    private MPUpdateInfoActivity_Contract.Presenter mPresenter;
    private TextView save, content;
    /**
     * Field id taken from entry 2 of "fieldInfo", sent as "field" in the map on every save.
     */
    private String field;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_portrait_updateinfo);
        setPresenter(new MPUpdateInfoActivity_Presenter(this, this));

        // The list must hold at least three entries, or the get calls below throw.
        ArrayList<String> arrayList = getIntent().getStringArrayListExtra("fieldInfo");
        Log.d(TAG, "上页传输信息：" + arrayList);
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        TextView title = (TextView) findViewById(R.id.activity_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title text is set only when the action bar exists.
            title.setText(arrayList.get(0));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        save = (TextView) findViewById(R.id.portrait_updateinfo_save);

        content = (TextView) findViewById(R.id.portrait_updateinfo_content);
        content.setText(arrayList.get(1));
        // The listener is added after setText, so filling in the old value does not enable saving.
        content.addTextChangedListener(textListener);

        // String.valueOf turns a null entry into the text "null".
        field = String.valueOf(arrayList.get(2));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void setPresenter(MPUpdateInfoActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = presenter;
    }

    /**
     * Called by the presenter after the update and its token refresh succeed. It returns the text
     * currently in the field, not a value echoed by the server.
     */
    @Override
    public void getStaffResult() {
        Log.d(TAG, "-----------getStaffResult()-----------");
        Intent intent = new Intent();
        intent.putExtra("result", content.getText().toString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Net effect on each edit: beforeTextChanged tints save with the primary color, onTextChanged
     * immediately sets it white, and afterTextChanged attaches the click listener, repeating the
     * same assignment on every later edit.
     */
    private TextWatcher textListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            save.setTextColor(ContextCompat.getColor(MPUpdateInfoActivity.this, R.color.colorPrimary));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            save.setTextColor(Color.WHITE);
        }

        @Override
        public void afterTextChanged(Editable s) {
            save.setOnClickListener(listener);
        }
    };
    /**
     * Builds an ordered map with "field" and "value", the keys the presenter reads. The screen
     * stays open until the presenter reports success through getStaffResult.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("field", field);
            map.put("value", content.getText().toString());
            Log.d(TAG, "人员信息页面更新上传信息 " + map.toString());
            if (mPresenter != null)
                mPresenter.setStaffInfo(map);
            overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
        }
    };
}
