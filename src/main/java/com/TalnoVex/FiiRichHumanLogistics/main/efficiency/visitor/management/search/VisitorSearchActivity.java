/*
 * Searches visitors by free text and shows the matches in a list that loads further pages when
 * scrolled to the end. A search click checks that the text is not empty, then drops the adapter,
 * list and page counter and asks the presenter for page 1. The presenter returns each server
 * response to setVisitorManagementList, which appends the rows, builds or refreshes the adapter,
 * and compares the row total with the server's "count" to decide whether more can load. Tapping a
 * row opens the confirm screen with its application code, while the adapter's position callback
 * opens a map page built from the row's stored location fields.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyVisitorManageAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.VisitorManageList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客搜索Activity
 */
public class VisitorSearchActivity extends MainApplication implements VisitorSearchActivity_Contract.View {

    private static final String TAG = "[FMP]" + VisitorSearchActivity.class.getSimpleName();

    private VisitorSearchActivity_Contract.Presenter mPresenter;
    private EditText content;
    private ListViewForLoad mListView;
    private MyVisitorManageAdapter adapter;
    private TextView mNoData;
    /**
     * Holds every row gathered across pages of the current search. A new search replaces the list
     * instead of clearing it, and nulling the adapter at the same time makes the next non-empty
     * response build a new adapter over the new list.
     */
    private List<VisitorManageList> list = new ArrayList<>();
    /**
     * Counts only responses that brought at least one row, and is reset to 0 by each new search.
     */
    private int page;

    /**
     * Each scroll-to-end load asks for the next page. The first search asks for page 1, so the first
     * load asks for page 2. page counts the pages received.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            mPresenter.setPage(page + 1);
            mPresenter.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_visitor_management_search);
        // The activity serves as both the Context and the view, and the presenter's constructor
        // keeps both.
        setPresenter(new VisitorSearchActivity_Presenter(this, this));

        Toolbar mToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        content = findViewById(R.id.visitor_search_content);
        TextView search = findViewById(R.id.visitor_search_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is not trimmed, so input made only of spaces passes this check and is
                // sent as the search value.
                if (content.getText().toString().isEmpty()) {
                    Toast.makeText(VisitorSearchActivity.this, getString(R.string.people_search_warning), Toast.LENGTH_SHORT).show();
                } else {
                    adapter = null;
                    page = 0;
                    // The presenter's page must be set before start(), because the request reads
                    // it when it is built.
                    mPresenter.setPage(page + 1);
                    list = new ArrayList<>();
                    mPresenter.setSearchValue(content.getText().toString());
                    mPresenter.start();
                }
            }
        });

        mListView = findViewById(R.id.visitor_search_listview);
        // Both listeners read page, list and adapter at event time, so they always act on the
        // current search.
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(itemListener);
        mNoData = findViewById(R.id.visitor_search_noData);
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from whichever adapter is currently attached, which holds
            // VisitorManageList rows.
            VisitorManageList visitorManageList = (VisitorManageList) parent.getItemAtPosition(position);
            Intent intent = new Intent(VisitorSearchActivity.this, VisitorConfirmActivity.class);// 新建Intent对象
            intent.putExtra("applicationCode", visitorManageList.getAppliocationCode());
            // The value 4 is passed unchanged, and VisitorConfirmActivity interprets it.
            intent.putExtra("VisitorFlag", 4);

            startActivity(intent);  // 利用Intent启动新Activity
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setVisitorManagementList(JSONObject jsonObject) {
        Log.d(TAG, "-----------setVisitorManagementList()-----------");
        JSONArray jsonArray;
        try {
            // The list is read as a string and parsed again as an array. A missing key here, or a
            // missing field in any row, throws into the catch. Rows parsed before the failure stay
            // in list, but the adapter is not notified of them.
            jsonArray = new JSONArray(jsonObject.getString("visitorList"));
            Log.d(TAG, "访客列表页面下载信息 " + jsonArray.toString());
            // An empty array does not advance page, so a later scroll load asks for the same next
            // page again.
            if (jsonArray.length() != 0) {
                mListView.setVisibility(View.VISIBLE);
                page += 1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    VisitorManageList visitorManageList = new VisitorManageList();
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    visitorManageList.setAppliocationCode(jsonObject1.getString("applicationCode"));
                    visitorManageList.setVisitorName(jsonObject1.getString("visitorName"));
                    visitorManageList.setVisitorPhone(jsonObject1.getString("visitorPhone"));
                    visitorManageList.setVisitorGender(jsonObject1.getString("visitorGender"));
                    visitorManageList.setApplicationStime(jsonObject1.getString("applicationStime"));
                    visitorManageList.setVisitorStime(jsonObject1.getString("visitorStime"));
                    visitorManageList.setVisitorEtime(jsonObject1.getString("visitorEtime"));
                    visitorManageList.setVisitorStatus(jsonObject1.getString("visitorStatus"));
                    visitorManageList.setRemainTime(jsonObject1.getString("visitorFinalUpdateInfo"));

                    // Location data is copied only when the key is present and not JSON null; once
                    // present, all seven of its fields are required.
                    if (!jsonObject1.isNull("visitorLocationInfo")) {
                        JSONObject jsonObject2 = jsonObject1.getJSONObject("visitorLocationInfo");
                        Map<String, String> map = new HashMap<>();
                        map.put("locationCodeId", jsonObject2.getString("locationCodeId"));
                        map.put("floorCodeId", jsonObject2.getString("floorCodeId"));
                        map.put("mapId", jsonObject2.getString("mapId"));
                        map.put("x", jsonObject2.getString("x"));
                        map.put("y", jsonObject2.getString("y"));
                        map.put("locationName", jsonObject2.getString("locationName"));
                        map.put("locationMapUrl", jsonObject2.getString("locationMapUrl"));
                        visitorManageList.setBgLocationInfo(map);
                        visitorManageList.setLocationName(jsonObject2.getString("locationName"));
                    }
                    list.add(visitorManageList);
                }
                // The first non-empty page of a search creates the adapter over list. Later pages
                // add to that same list object, so notifyDataSetChanged is enough to show them.
                if (adapter == null) {
                    adapter = new MyVisitorManageAdapter(this, list);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // The callback looks the row up by position at tap time, so it sees rows added by
                // later pages.
                adapter.setOnPositionListener(new MyVisitorManageAdapter.OnPositionListener() {
                    @Override
                    public void OnClick(int position) {
                        VisitorManageList visitorManageList = (VisitorManageList) adapter.getItem(position);

                        // LinkedHashMap keeps insertion order, so the query parameters come out as
                        // staffName, locationCodeId, floorCodeId, mapId, x, y. Only the name is
                        // URI-encoded; the other values are inserted as stored.
                        Map<String, String> hashMap = new LinkedHashMap<>();
                        hashMap.put("staffName", Uri.encode(visitorManageList.getVisitorName()));
                        hashMap.put("locationCodeId", visitorManageList.getBgLocationInfo().get("locationCodeId"));
                        hashMap.put("floorCodeId", visitorManageList.getBgLocationInfo().get("floorCodeId"));
                        hashMap.put("mapId", visitorManageList.getBgLocationInfo().get("mapId"));
                        hashMap.put("x", visitorManageList.getBgLocationInfo().get("x"));
                        hashMap.put("y", visitorManageList.getBgLocationInfo().get("y"));

                        // For example {staffName=Li, mapId=7} becomes "staffName=Li&mapId=7". Any
                        // other value containing ", " would also be split by the replace below.
                        String newParamMap = hashMap.toString();

                        // "{k=v, k=v}" -> "k=v&k=v"
                        String param = newParamMap.substring(1, newParamMap.length() - 1).replace(", ", "&");

                        String locationUrl = visitorManageList.getBgLocationInfo().get("locationMapUrl") + "?" + param;

                        Log.d(TAG, "当前位置链接：" + locationUrl);

                        Intent intent = new Intent(VisitorSearchActivity.this, FDLocationActivity.class);

                        intent.putExtra("locationUrl", locationUrl);

                        startActivity(intent);
                        // The new screen slides in from the right while this one holds in place.
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                // The end is detected by exact equality with the server's count. With count 23,
                // pages of 10, 10 and 3 bring the size to 10, 20 and 23, so only the third
                // response calls noData().
                if (list.size() == jsonObject.getInt("count")) {
                    mListView.noData();
                } else {
                    loadComplete();
                }
            } else if (jsonObject.getInt("count") == 0) {
                // The no-data view appears only when the server reports zero matches overall. An
                // empty later page with a non-zero count changes nothing on screen.
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The presenter also calls this on each failure path, so the list leaves its loading state
     * even when no rows arrive.
     */
    public void loadComplete(){
        mListView.loadComplete();
    }

    @Override
    public void setPresenter(VisitorSearchActivity_Contract.Presenter presenter) {
        Log.d(TAG,"-----------setPresenter()-----------");
        this.mPresenter = presenter;
    }
}
