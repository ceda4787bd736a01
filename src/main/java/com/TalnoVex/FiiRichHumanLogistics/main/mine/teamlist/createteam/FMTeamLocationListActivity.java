/*
 * Shows the stored regions as a checkbox list and returns the checked ones to the caller. Regions
 * come from "locationInfo" in the same preferences JSON that FMTeamActivity reads, and each
 * becomes a name/num map in stored order. On save, the items whose position has an entry in the
 * adapter's state map are returned as a string extra "locationResult" with RESULT_OK, and the
 * screen closes.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.createteam;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyListAdapterForCheckbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMTeamLocationListActivity extends MainApplication {
    private static final String TAG = "[FMP]" + FMTeamLocationListActivity.class.getSimpleName();
    private SharedPreferences sp;
    private ListView listView;
    /**
     * Stays null when the stored data is missing or is not JSON, in which case save does nothing.
     */
    private MyListAdapterForCheckbox adapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_team_checklist);

        sp = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        TextView title = findViewById(R.id.activity_title);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            title.setText(R.string.team_location_hint);
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true); //ToolBar标题左侧返回按钮
        }

        TextView save = findViewById(R.id.team_checklist_save);
        listView  = findViewById(R.id.team_checklist_listview);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) return;
                //获取listview所有的checkbox的选中状态
                Map<Integer, Boolean> map = adapter.state;

                ArrayList<Map<String, String>> getHashMap = new ArrayList<>();
                for(int i=0;i<adapter.getCount();i++){
                    // An item counts as selected whenever the state map has any entry for its
                    // position; the Boolean value itself is not read.
                    if(map.get(i)!=null){
                        getHashMap.add((HashMap<String, String>) adapter.getItem(i));
                    }
                }
                Intent intent = new Intent();
                // FMTeamActivity.onActivityResult parses this string as a JSON array of objects
                // with "name" and "num".
                intent.putExtra("locationResult", getHashMap.toString());
                Log.d(TAG, "团队页面地区下载信息 "+getHashMap.toString());

                setResult(RESULT_OK, intent);
                // Leaves the screen after setResult, so the caller receives the result.
                FMTeamLocationListActivity.this.onBackPressed();
            }
        });

        initList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            //左侧按钮 -> 返回上一层
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initList() {
        ArrayList<Map<String, String>> mapList = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(sp.getString("organizationConditionInfo", ""));
            JSONArray array = object.getJSONArray("locationInfo");
            Log.d(TAG, "团队页面地区下载信息 " + array);
            // This list is also passed to the adapter as the preselected regions.
            Log.d(TAG, "团队所选地区 " + getIntent().getStringArrayListExtra("selectedLocationInfo"));
            for (int i = 0; i < array.length(); i++) {
                // A LinkedHashMap keeps "name" before "num" in the string form that is returned.
                Map<String, String> map = new LinkedHashMap<>();
                JSONObject o = array.getJSONObject(i);

                map.put("name", o.getString("locationName"));
                map.put("num", o.getString("locationId"));
                mapList.add(map);
            }

            // Built only after every region has been parsed, so a JSONException partway through
            // leaves the adapter null.
            adapter = new MyListAdapterForCheckbox(FMTeamLocationListActivity.this, mapList,getIntent().getStringArrayListExtra("selectedLocationInfo"));
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
