package com.TalnoVex.FiiRichHumanLogistics.main.mine.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyListAdapterForSettingSwitch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Notification settings: one switch per kind of notification the server can push. Tapping a row
 * sends the opposite of its shown state; the list is then reloaded, so the switches always show
 * what the server holds.
 */
public class FMMessageActivity extends MainApplication implements FMMessageActivity_Contract.View {
    private static final String TAG = "[FMP]" + FMMessageActivity.class.getSimpleName();

    private FMMessageActivity_Contract.Presenter mPresenter;
    private final List<Map<String, String>> mList = new ArrayList<>();
    private MyListAdapterForSettingSwitch mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_message);
        setPresenter(new FMMessageActivity_Presenter(this, this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ListView listView = (ListView) findViewById(R.id.mine_message_list);
        mAdapter = new MyListAdapterForSettingSwitch(this, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter keeps each drawn row's status; the row is switched to the opposite.
                Boolean on = mAdapter.state.get(position);
                if (on != null && mPresenter != null) {
                    mPresenter.setNCStatus(Integer.parseInt(mList.get(position).get("id")), !on);
                }
            }
        });

        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(FMMessageActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void getNCInfo(JSONObject infoObj) {
        Log.d(TAG, "-----------getNCInfo()-----------");
        try {
            JSONArray array = infoObj.getJSONArray("notificationControlList");
            mList.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Map<String, String> map = new LinkedHashMap<>();
                map.put("id", item.getString("id"));
                map.put("name", item.getString("name"));
                map.put("status", item.getString("status"));
                mList.add(map);
            }
            mAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
