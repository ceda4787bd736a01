/*
 * Shows a paged list of work-activity entries together with a grid of followed staff, and acts as
 * the View half of a presenter contract. onCreate wires the widgets, sets page 1 and an empty
 * filter map, and asks the presenter to start; the presenter answers through setWorkDynamicsList
 * with a JSON object. Each answer rebuilds the followed-staff grid from staffList and appends the
 * parsed workStoryList items to list. It then either creates the adapter (first page) or notifies
 * it (later pages), and installs row click handlers that open history, edit, map, PDF and image
 * screens. Team-filter results, edit or delete results, pull-to-refresh and setWorkDynamicsFilter
 * all go through init, which resets page, list and adapter so the next answer counts as a fresh
 * first page. Stopping a scroll with the last row visible asks for page + 1; isLoading guards
 * this, loadComplete clears it, and setNoData keeps it set once the server's count is reached.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyWorkDynamicsAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyWorkDynamicsConcernedGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.item.WorkDynamicsList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageOverlayView;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.AddWorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.teammember.AddWorkWhoMemberActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.historyworklist.HistoryWorkListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.MineWorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.personalworklist.PersonalWorkListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.teamfilter.WorkDynamicsTeamFilterActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.DonwloadSaveImg;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForWorkDynamics;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as the contract's View: the presenter pushes list data and filter parameters in through
 * setWorkDynamicsList and setWorkDynamicsFilter, while this class handles its own button clicks
 * and pull-to-refresh.
 */
public class WorkDynamicsActivity extends MainApplication implements WorkDynamicsActivity_Contract.View, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private final static String TAG = "[FMP]" + WorkDynamicsActivity.class.getSimpleName();
    /**
     * Assigned by setPresenter during onCreate, before any use; the methods after onCreate call it
     * without a null check.
     */
    private WorkDynamicsActivity_Contract.Presenter mPresenter;

    /**
     * Preferences file opened in onCreate; its WorkDynamicsFilterInfo entry is blanked on create
     * and again after an OK result from the editor or the own-work screen.
     */
    private SharedPreferences sp;
    private TextView timeFilter, teamFilter, noData;

    // 画面重新整理
    private SwipeRefreshLayout swipeRefreshLayout;

    private GridView concernedGridView;

    /**
     * Null means the next setWorkDynamicsList call is a first page: it builds a new adapter and
     * leaves page unchanged. Non-null means the call answers a load-more, so page is raised and
     * the adapter is only notified. init sets it back to null.
     */
    private MyWorkDynamicsAdapter myWorkDynamicsAdapter;
    private ListViewForLoad listView;
    /**
     * Last page received. It starts at 1, is reset by init, and is raised by one for each page
     * that load-more brings; load-more asks for the page after it.
     */
    private int page;
    /**
     * Items from every page received since the last init, in arrival order; init replaces it with
     * a new list instead of clearing it.
     */
    private List<WorkDynamicsList> list = new ArrayList<>();
    /**
     * Current time-filter bounds set by setTimeFilter; an empty start means no time filter. Both
     * are passed on to the search, personal and own-work screens.
     */
    private String start = "";
    private String end = "";
    /**
     * orgIds from the latest team-filter result, sent to the team filter screen as orgIdArr;
     * replaced by an empty list after an OK add, edit or delete result.
     */
    private ArrayList<String> idList = new ArrayList<>();
    /**
     * Current user's id, read in onCreate; a tapped id equal to it opens the own-work screen, and
     * any other id opens the personal list screen.
     */
    private String acdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workdynamics);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar); // Sets the toolbar to act as the ActionBar for this Activity window.
        // Make sure the action bar exists and is not null
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The presenter is created first, but start is called only at the end of onCreate, after
        // every widget and listener is in place.
        setPresenter(new WorkDynamicsActivity_Presenter(this, this));

        sp = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);

        // 清空工作动态筛选資訊，避免出現旧資訊
        sp.edit().putString("WorkDynamicsFilterInfo", "").apply();

        // 元件初始化
        ImageView addButton = findViewById(R.id.workdynamics_add);
        timeFilter = findViewById(R.id.workdynamics_timefilter);
        swipeRefreshLayout = findViewById(R.id.workdynamics_SwipeRefreshLayout);
        TextView peopleSearch = findViewById(R.id.workdynamics_peopleSearch);
        concernedGridView = findViewById(R.id.workdynamics_people_concernedlist);
        teamFilter = findViewById(R.id.workdynamics_list_teamFilter);
        listView = findViewById(R.id.workdynamics_list_listview);
        noData = findViewById(R.id.workdynamics_list_noData);
        // iLoadListener is a field initialiser, so it is already set when onCreate runs.
        listView.setInterface(iLoadListener);

        addButton.setOnClickListener(this);
        timeFilter.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // 透過顏色代號來設定下拉更新圖示的顏色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        // Installs the scroll listener that triggers load-more and turns pull-to-refresh on or
        // off.
        ListViewLoadlistener();

        // 點选人员搜寻，搜寻完点选人员名称跳转至人员详情
        peopleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WorkDynamicsActivity.this, FESearchActivity.class);
                intent.putExtra("searchFlag", 4);
                // Passes the current start and end, which are empty strings when no time filter is
                // set.
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                startActivity(intent);
                // 跳轉動畫
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        acdId = PreferencesUtil.getAcdId(this);

        // 人员关注grid view点选跳转至个人工作动态列表页面
        teamFilter.setOnClickListener(this);
        concernedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is read back from the cell's acdId TextView, not from focusList.
                TextView tv_acdId = view.findViewById(R.id.workdynamics_concerned_grid_acdId);

                // The user's own id opens MineWorkDynamicsActivity for a result under
                // WorkSynamics_Mine_Delete, so an OK result there resets every filter and reloads
                // through onActivityResult. Other ids open PersonalWorkListActivity without
                // waiting for a result.
                if (!acdId.equals(tv_acdId.getText().toString())) {
                    Intent intent = new Intent(WorkDynamicsActivity.this, PersonalWorkListActivity.class);
                    intent.putExtra("acdId", tv_acdId.getText().toString());
                    intent.putExtra("start", start);
                    intent.putExtra("end", end);
                    startActivity(intent);
                    // 跳轉動畫
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                } else {
                    Intent intent = new Intent(WorkDynamicsActivity.this, MineWorkDynamicsActivity.class);
                    intent.putExtra("acdId", tv_acdId.getText().toString());
                    intent.putExtra("start", start);
                    intent.putExtra("end", end);
                    startActivityForResult(intent, flagConstants.WorkSynamics_Mine_Delete);
                    // 跳轉動畫
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
            }
        });

        // 点选横幅跳转至历史工作动态页面
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's row, cast to WorkDynamicsList; its track
                // code picks the history to show.
                WorkDynamicsList workDynamicsList = (WorkDynamicsList) parent.getItemAtPosition(position);
                Intent intent = new Intent(WorkDynamicsActivity.this, HistoryWorkListActivity.class);
                intent.putExtra("workStoryTrackCode", workDynamicsList.getWorkStoryTrackCode());
                startActivity(intent);
                // 跳轉動畫
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        // 透過Presenter執行畫面讀取完獲取資料
        if (mPresenter != null) {

            // First load: page 1 and a null adapter, so the answer builds the adapter without
            // raising page.
            page = 1;
            mPresenter.setPage(page);
            // mPresenter清空，使后续Start不做筛选
            mPresenter.setMap(null);
            mPresenter.start();
        }
    }

    /**
     * 返回上一頁
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the toolbar's home arrow is handled here, as a back press; other items go to the
        // superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        onBackPressed();
        return true;
    }

    /**
     * 從 View 指派 Presenter
     */
    @Override
    public void setPresenter(WorkDynamicsActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void onClick(View view) {

        // The add button opens the editor with updateFlag 0 for a new entry (row edits use 1)
        // under WorkDynamics_Refresh, so an OK result resets filters and reloads. The team filter
        // uses request code 0, which onActivityResult reads as a team selection.
        switch (view.getId()) {
            case R.id.workdynamics_add:
                // 跳轉人員動態新增頁面
                Intent addIntent = new Intent(WorkDynamicsActivity.this, AddWorkDynamicsActivity.class);
                addIntent.putExtra("updateFlag", 0);
                startActivityForResult(addIntent, flagConstants.WorkDynamics_Refresh);
                // 跳轉動畫
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.workdynamics_timefilter:
                new PopupWindowForWorkDynamics(WorkDynamicsActivity.this).getPopupWindow(view);
                break;

            case R.id.workdynamics_list_teamFilter:

                Intent teamIntent = new Intent(WorkDynamicsActivity.this, WorkDynamicsTeamFilterActivity.class);
                // isAllchosed is true only when the label currently shows the all-teams text.
                teamIntent.putExtra("isAllchosed", teamFilter.getText().toString().equals(getString(R.string.workdynamics_list_allteam)));
                teamIntent.putStringArrayListExtra("orgIdArr", idList);
                startActivityForResult(teamIntent, 0);
                // 跳轉動畫
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
        }
    }

    /**
     * Stores the range and updates the label. An empty start shows the default filter text, equal
     * bounds show one value, and otherwise both are joined, so start A and end B display as "A -
     * B". It does not reload the list itself.
     */
    public void setTimeFilter(String start, String end) {
        Log.d(TAG, "-----------setTimeFilter()-----------");
        this.start = start;
        this.end = end;
        if (start.isEmpty()) {
            timeFilter.setText(getString(R.string.workdynamics_list_timefilter));
        } else if (start.equals(end)) {
            timeFilter.setText(start);
        } else {
            timeFilter.setText(start + " - " + end);
        }
    }

    /**
     * 取得人员关注列表及工作动态列表資料放置工作动态页面
     *
     * @param workStoryList JSONObject
     */
    @Override
    public void setWorkDynamicsList(JSONObject workStoryList) {

        Log.d(TAG, "-----------setWorkDynamicsList()-----------");
        // Any JSONException, such as a missing key or a value of the wrong type, abandons the rest
        // of the answer. Items parsed so far in this call are dropped, because pageList joins list
        // only after its loop finishes.
        try {
            // 關注名單
            JSONArray focusListArray = workStoryList.getJSONArray("staffList");
            // The followed-staff grid is rebuilt from staffList on every answer, load-more pages
            // included; an empty array removes the grid's adapter.
            ArrayList<Map<String, String>> focusList = new ArrayList<>();

            // 判断关注列表是否有人关注
            if (focusListArray.length() > 0) {
                // 存入關注名單資訊
                Log.d(TAG, "工作动态列表页面关注列表信息 " + focusListArray.toString());
                for (int i = 0; i < focusListArray.length(); i++) {

                    JSONObject focusListObject = focusListArray.getJSONObject(i);
                    // 添加關注人员 map
                    Map<String, String> map = new LinkedHashMap<>();
                    // get(...).toString() turns any JSON value, numbers included, into the string
                    // stored in the map.
                    map.put("acdId", focusListObject.get("acdId").toString());
                    map.put("name", focusListObject.get("staffName").toString());
                    map.put("portrait", focusListObject.get("staffPicPath").toString());
                    focusList.add(map);
                }

                // 利用 grid view 呈現启动关注功能之人员
                GridViewUtil.setGridView(WorkDynamicsActivity.this, focusList, concernedGridView, 70);
                MyWorkDynamicsConcernedGridviewAdapter adapter = new MyWorkDynamicsConcernedGridviewAdapter(WorkDynamicsActivity.this, focusList);
                adapter.setMaxItems(focusListArray.length());
                concernedGridView.setAdapter(adapter);
            } else {
                concernedGridView.setAdapter(null);
            }

            // 存入所有工作动态信息
            JSONArray attArray = new JSONArray(workStoryList.getString("workStoryList"));
            // Three cases: a non-empty page is appended; an empty page with count 0 means there
            // are no entries at all and shows the noData text; an empty page with a nonzero count
            // ends load-more.
            if (attArray.length() != 0) {
                listView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                Log.d(TAG, "工作动态列表页面所有动态信息 " + attArray.toString());
                List<WorkDynamicsList> pageList = new ArrayList<>();
                for (int i = 0; i < attArray.length(); i++) {
                    JSONObject attObject = attArray.getJSONObject(i);
                    WorkDynamicsList workDynamicsListOne = new WorkDynamicsList();
                    // 工作动态列表资讯（存工作动态信息
                    workDynamicsListOne.setWorkDynamicsListOne(attObject.getString("acdId"), attObject.getString("staffId"), attObject.getString("staffPicPath"), attObject.getString("staffName"),
                            attObject.getString("workAssignment"), attObject.getString("workStoryStime"), attObject.getString("workStoryEtime"), attObject.getString("workStoryContent"),
                            attObject.getString("fDate"));
                    // Fields such as workStoryHistoryCount are read with getString, which also
                    // accepts JSON numbers and returns their text.
                    workDynamicsListOne.setWorkDynamicsListTwo(attObject.getString("workStoryHistoryCount"), attObject.getString("workStoryTrackCode"), attObject.getString("workStoryCode"),
                            attObject.getString("workStoryType"), attObject.getString("workStoryFlag"));

                    // 检查 bgLocationInfo 是否存在
                    if (!attObject.get("bgLocationInfo").toString().isEmpty()) {
                        JSONObject bgLocation = attObject.getJSONObject("bgLocationInfo");
                        // 坐标
                        workDynamicsListOne.setFlag(0);
                        Map<String, String> map = new HashMap<>();
                        map.put("locationCodeId", bgLocation.getString("locationCodeId"));
                        map.put("floorCodeId", bgLocation.getString("floorCodeId"));
                        map.put("mapId", bgLocation.getString("mapId"));
                        map.put("x", bgLocation.getString("x"));
                        map.put("y", bgLocation.getString("y"));
                        map.put("locationName", bgLocation.getString("locationName"));
                        map.put("locationMapUrl", bgLocation.getString("locationMapUrl"));
                        workDynamicsListOne.setBgLocationInfo(map);
                        // The location name is also stored for display; flag-2 entries never get
                        // one.
                        workDynamicsListOne.setLocation(bgLocation.getString("locationName"));
                    } else if (!attObject.get("gpsLocationInfo").toString().isEmpty()) {
                        JSONObject gpsLocation = attObject.getJSONObject("gpsLocationInfo");
                        // 坐标
                        workDynamicsListOne.setFlag(1);
                        Map<String, String> map = new HashMap<>();
                        map.put("longitude", gpsLocation.getString("longitude"));
                        map.put("latitude", gpsLocation.getString("latitude"));
                        map.put("locationName", gpsLocation.getString("locationName"));
                        workDynamicsListOne.setGpsLocationInfo(map);
                        workDynamicsListOne.setLocation(gpsLocation.getString("locationName"));
                    } else {
                        // 非坐标
                        workDynamicsListOne.setFlag(2);
                    }

                    // 存入所有工作动态附件信息
                    JSONArray attachmentArray = attObject.getJSONArray("attachmentList");
                    // With an empty attachmentList, setAttachmentList is not called, so the item
                    // keeps whatever attachment list it was built with.
                    if (attachmentArray.length() > 0) {
                        ArrayList<Map<String, String>> attachmentArrayList = new ArrayList<>();
                        for (int a = 0; a < attachmentArray.length(); a++) {
                            Map<String, String> map = new HashMap<>();
                            map.put("attachmentPath", attachmentArray.getJSONObject(a).getString("attachmentPath"));
                            map.put("attachmentContent", attachmentArray.getJSONObject(a).getString("attachmentContent"));
                            map.put("attachmentType", attachmentArray.getJSONObject(a).getString("attachmentType"));

                            attachmentArrayList.add(map);
                        }
                        Log.d(TAG, "附件信息 " + attachmentArrayList.toString());
                        workDynamicsListOne.setAttachmentList(attachmentArrayList);
                    }

                    pageList.add(workDynamicsListOne);
                }
                // Added only after the whole page has parsed, so a failing page leaves list
                // untouched. list is also the list handed to the adapter when it is created.
                list.addAll(pageList);

                // A non-null adapter means this page was asked for by load-more.
                if (myWorkDynamicsAdapter != null) {
                    page++;
                }
                // After init, the first answer builds a fresh adapter around the new list; later
                // answers only refresh the existing one.
                if (myWorkDynamicsAdapter == null) {
                    // 开启工作动态列表
                    myWorkDynamicsAdapter = new MyWorkDynamicsAdapter(WorkDynamicsActivity.this, list, 0);
                    listView.setAdapter(myWorkDynamicsAdapter);
                } else {
                    myWorkDynamicsAdapter.notifyDataSetChanged();
                }

                // 点选时间跳转至历史工作动态页面
                myWorkDynamicsAdapter.setOnHistoryListener(new MyWorkDynamicsAdapter.OnHistoryListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent = new Intent(WorkDynamicsActivity.this, HistoryWorkListActivity.class);
                        intent.putExtra("workStoryTrackCode", workDynamicsList.getWorkStoryTrackCode());
                        startActivity(intent);
                        // 跳轉動畫
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                // 点选头像跳转至个人工作动态页面
                myWorkDynamicsAdapter.setOnPortraitListener(new MyWorkDynamicsAdapter.OnPortraitListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // Same split as the followed-staff grid: the user's own entries open the
                        // own-work screen for a result, and others open the personal list.
                        if (acdId.equals(workDynamicsList.getAcdId())) {
                            Intent intent = new Intent(WorkDynamicsActivity.this, MineWorkDynamicsActivity.class);
                            intent.putExtra("acdId", workDynamicsList.getAcdId());
                            intent.putExtra("start", start);
                            intent.putExtra("end", end);
                            startActivityForResult(intent, flagConstants.WorkSynamics_Mine_Delete);
                            // 跳轉動畫
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        } else {
                            Intent intent = new Intent(WorkDynamicsActivity.this, PersonalWorkListActivity.class);
                            intent.putExtra("acdId", workDynamicsList.getAcdId());
                            intent.putExtra("start", start);
                            intent.putExtra("end", end);
                            startActivity(intent);
                            // 跳轉動畫
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });
                // 点选位置时
                myWorkDynamicsAdapter.setOnPositionListener(new MyWorkDynamicsAdapter.OnPositionListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // 坐标
                        if (workDynamicsList.getFlag() == 0) {
                            // The insertion order of this LinkedHashMap fixes the order of the
                            // query parameters built from its toString.
                            Map<String, String> params = new LinkedHashMap<>();
                            params.put("staffName", Uri.encode(workDynamicsList.getName()));
                            params.put("locationCodeId", workDynamicsList.getBgLocationInfo().get("locationCodeId"));
                            params.put("floorCodeId", workDynamicsList.getBgLocationInfo().get("floorCodeId"));
                            params.put("mapId", workDynamicsList.getBgLocationInfo().get("mapId"));
                            params.put("x", workDynamicsList.getBgLocationInfo().get("x"));
                            params.put("y", workDynamicsList.getBgLocationInfo().get("y"));
                            // 去除首尾大括號
                            String URL = params.toString();
                            URL = URL.substring(1, URL.length() - 1);
                            // 格式轉換
                            URL = URL.replace(", ", "&");

                            // The query is appended, after a "?", to the locationMapUrl from the
                            // entry's own bgLocationInfo.
                            String locationURL = workDynamicsList.getBgLocationInfo().get("locationMapUrl") + "?" + URL;
                            Log.d(TAG, "当前位置链接：" + locationURL);

                            Intent intent = new Intent(WorkDynamicsActivity.this, FDLocationActivity.class);
                            intent.putExtra("locationUrl", locationURL);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

                        } else if (workDynamicsList.getFlag() == 1) {
                            // 經緯度
                            Intent intent = new Intent(WorkDynamicsActivity.this, WorkDynamicsMapActivity.class);
                            intent.putExtra("longitude", workDynamicsList.getGpsLocationInfo().get("longitude"));
                            intent.putExtra("latitude", workDynamicsList.getGpsLocationInfo().get("latitude"));
                            intent.putExtra("locationName", workDynamicsList.getGpsLocationInfo().get("locationName"));
                            startActivity(intent);
                            // 跳轉動畫
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });
                // 点选进行修改
                myWorkDynamicsAdapter.setOnUpdateListener(new MyWorkDynamicsAdapter.OnUpdateListener() {
                    @Override
                    public void OnClick(int position) {

                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // 跳轉人員動態修改頁面
                        Intent intent = new Intent(WorkDynamicsActivity.this, AddWorkDynamicsActivity.class);
                        // updateFlag 1 marks an edit of this entry. The extras carry its current
                        // fields and attachment paths, and the result under WorkDynamics_Refresh
                        // resets filters and reloads.
                        intent.putExtra("updateFlag", 1);
                        intent.putExtra("staffId", workDynamicsList.getStaffId());
                        intent.putExtra("staffName", workDynamicsList.getName());
                        intent.putExtra("workAssignment", workDynamicsList.getWorkAssignment());
                        intent.putExtra("staffPicPath", workDynamicsList.getStaffPicPath());
                        intent.putExtra("workStoryStime", workDynamicsList.getWorkStoryStime());
                        intent.putExtra("workStoryEtime", workDynamicsList.getWorkStoryEtime());
                        intent.putExtra("workStoryContent", workDynamicsList.getWorkStoryContent());
                        intent.putExtra("workStoryTrackCode", workDynamicsList.getWorkStoryTrackCode());
                        intent.putExtra("workStoryFlag", workDynamicsList.getWorkStoryFlag());
                        intent.putExtra("workStoryType", workDynamicsList.getWorkStoryType());
                        intent.putExtra("fDate", workDynamicsList.getfDate());
                        ArrayList<String> attList = new ArrayList<>();
                        // Only each attachment's attachmentPath is passed; content and type are
                        // left out.
                        if (workDynamicsList.getAttachmentList().size() != 0) {
                            for (int attnum = 0; attnum < workDynamicsList.getAttachmentList().size(); attnum++) {
                                Map<String, String> map = workDynamicsList.getAttachmentList().get(attnum);
                                attList.add(map.get("attachmentPath"));
                            }
                        }

                        intent.putStringArrayListExtra("attachmentList", attList);
                        startActivityForResult(intent, flagConstants.WorkDynamics_Refresh);
                        // 跳轉動畫
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                // 点选共同作者，进行多人选择及新增
                myWorkDynamicsAdapter.setOnWhoListener(new MyWorkDynamicsAdapter.OnWhoListener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Intent intent = new Intent(WorkDynamicsActivity.this, AddWorkWhoMemberActivity.class);
                        intent.putExtra("workStoryCode", workDynamicsList.getWorkStoryCode());
                        intent.putExtra("flag", 1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                // 点选第一个附件来进行下载或是阅读
                myWorkDynamicsAdapter.setOnAttach1Listener(new MyWorkDynamicsAdapter.OnAttach1Listener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        // Index 0 is the first attachment: type "1" opens the image viewer at this
                        // image, type "2" opens the PDF reader, and any other type does nothing.
                        // The second and third handlers below do the same for indexes 1 and 2.
                        Map<String, String> attach1 = workDynamicsList.getAttachmentList().get(0);
                        if (attach1.get("attachmentType").equals("1")) {
                            showPicture(workDynamicsList, attach1.get("attachmentPath"));
                        } else if (attach1.get("attachmentType").equals("2")) {
                            Intent intent = new Intent(WorkDynamicsActivity.this, PDFReadActivity.class);
                            intent.putExtra("attachmentPath", attach1.get("attachmentPath"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                // 点选第二个附件来进行下载或是阅读
                myWorkDynamicsAdapter.setOnAttach2Listener(new MyWorkDynamicsAdapter.OnAttach2Listener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Map<String, String> attach2 = workDynamicsList.getAttachmentList().get(1);
                        if (attach2.get("attachmentType").equals("1")) {
                            showPicture(workDynamicsList, attach2.get("attachmentPath"));
                        } else if (attach2.get("attachmentType").equals("2")) {
                            Intent intent = new Intent(WorkDynamicsActivity.this, PDFReadActivity.class);
                            intent.putExtra("attachmentPath", attach2.get("attachmentPath"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });
                // 点选第三个附件来进行下载或是阅读
                myWorkDynamicsAdapter.setOnAttach3Listener(new MyWorkDynamicsAdapter.OnAttach3Listener() {
                    @Override
                    public void OnClick(int position) {
                        WorkDynamicsList workDynamicsList = (WorkDynamicsList) myWorkDynamicsAdapter.getItem(position);
                        Map<String, String> attach3 = workDynamicsList.getAttachmentList().get(2);
                        if (attach3.get("attachmentType").equals("1")) {
                            showPicture(workDynamicsList, attach3.get("attachmentPath"));
                        } else if (attach3.get("attachmentType").equals("2")) {
                            Intent intent = new Intent(WorkDynamicsActivity.this, PDFReadActivity.class);
                            intent.putExtra("attachmentPath", attach3.get("attachmentPath"));
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                // count is the server's total. When list holds that many items, setNoData stops
                // load-more; otherwise loadComplete allows the next page. For example, count 25
                // with pages of 10, 10 and 5 items ends after the third page.
                if (list.size() == workStoryList.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else if (workStoryList.getInt("count") == 0) {
                // isLoading is not changed on this path, unlike the other two branches.
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            } else {
                // An empty page with a nonzero count: nothing more to load.
                setNoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // None of the page was kept, so it is asked for again on the next load-more.
            loadComplete();
        }
    }

    /**
     * Kept as a field so onRequestPermissionsResult can read the download URL of the image being
     * viewed once storage access is granted.
     */
    private ImageOverlayView overlayView;

    /**
     * Opens a swipeable viewer over only the image attachments (type "1") of one entry, starting
     * at the one whose path equals path. For attachments [image A, PDF, image B] and path B,
     * imgList is [A, B] and the start position is 1; with no match it starts at 0. Attachments
     * with a null map, path or type are skipped.
     */
    private void showPicture(WorkDynamicsList workDynamicsList, String path) {
        final List<String> imgList = new ArrayList<>(); //创建list

        int position = 0;
        if (workDynamicsList.getAttachmentList() != null) {
            for (int a = 0; a < workDynamicsList.getAttachmentList().size(); a++) {
                Map<String, String> itemMap = workDynamicsList.getAttachmentList().get(a);
                if (itemMap != null) {
                    if (itemMap.get("attachmentPath") != null) {
                        if (itemMap.get("attachmentType") != null) {
                            // 图片
                            if (itemMap.get("attachmentType").equals("1")) {
                                imgList.add(itemMap.get("attachmentPath"));
                                if (path != null) {
                                    if (itemMap.get("attachmentPath").equals(path)) {
                                        // 如果是指定图片，记录图片位置
                                        position = imgList.size() - 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 自訂layer
        overlayView = new ImageOverlayView(this);

        ImageViewer.Builder builder =
                new ImageViewer.Builder<>(this, imgList)
                        .setOverlayView(overlayView)
                        .hideStatusBar(false)
                        .allowZooming(true)
                        .allowSwipeToDismiss(true)
                        .setStartPosition(position)
                        .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                            @Override
                            public void onImageChange(int position) {
                                // Keeps the overlay's download URL on the image being shown; this
                                // position is the viewer's index into imgList, not the outer start
                                // position.
                                overlayView.setDownloadUrl(imgList.get(position));
                            }
                        });
        builder.show();

        // On Android 6.0 and later without write-storage permission, the permission is requested
        // under DownLoadPicture and the download happens in onRequestPermissionsResult. Otherwise
        // the current image is downloaded at once.
        overlayView.setOnDownLoadListener(new ImageOverlayView.OnDownLoadListener() {
            @Override
            public void OnClick() {
                //动态权限申请
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.DownLoadPicture);
                } else {
                    //已有存储权限，直接下载
                    DonwloadSaveImg.donwloadImg(WorkDynamicsActivity.this, overlayView.getDownloadUrl());
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only DownLoadPicture results are acted on; an empty grantResults array, which Android
        // returns when the request is interrupted, counts as a denial and shows a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case flagConstants.DownLoadPicture:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "已获得授权！");
                    //已获取存储权限
                    DonwloadSaveImg.donwloadImg(WorkDynamicsActivity.this, overlayView.getDownloadUrl());

                } else {
                    //拒绝存储权限时给出提示
                    Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    // presenter设置筛选条件
    @Override
    public void setWorkDynamicsFilter(Map<String, String> params) {
        Log.d(TAG, "-----------setWorkDynamicsFilter()-----------");
        // 初始化
        init();
        mPresenter.setMap(params);
        mPresenter.setPage(page);
        // 重新讀取資料
        mPresenter.startLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the team filter screen. Its TeamResult extra is JSON array text with
        // orgName and orgId per team, and spaces are removed before parsing.
        // Objects.requireNonNull throws NullPointerException if the result carries no extras.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                // idList is replaced before parsing, so an empty or unparsable result leaves it
                // empty while the label and the loaded list stay as they were.
                idList = new ArrayList<>();
                StringBuilder name = new StringBuilder();
                try {
                    JSONArray teamArray = new JSONArray(Objects.requireNonNull(data.getExtras()).getString("TeamResult").replace(" ", ""));
                    Log.d(TAG, "工作动态页面团队筛选信息 " + teamArray.toString());
                    if (teamArray.length() > 0) {
                        for (int i = 0; i < teamArray.length(); i++) {
                            JSONObject object = teamArray.getJSONObject(i);
                            // Names are joined with a full-width comma and the trailing one is cut
                            // off below, so teams A and B show as "A，B".
                            name.append(object.getString("orgName")).append("\uFF0C");
                            idList.add(object.getString("orgId"));
                        }
                        if (data.getBooleanExtra("isAllchosed", false)) {
                            teamFilter.setText(getString(R.string.workdynamics_list_allteam));
                        } else {
                            teamFilter.setText(name.substring(0, name.length() - 1));
                        }
                        // orgIds go to the presenter as the list's toString, such as [1, 2]. The
                        // filter map set earlier is kept; only page, list and adapter are reset.
                        mPresenter.setOrgIdArr(idList.toString());
                        // 初始化
                        init();
                        mPresenter.setPage(page);
                        // 重新讀取資料
                        mPresenter.startLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == flagConstants.WorkDynamics_Refresh || requestCode == flagConstants.WorkSynamics_Mine_Delete) {

            // An OK result from the editor or the own-work screen clears every filter, both stored
            // and shown, before refreshing, so the reloaded list is unfiltered.
            if (resultCode == RESULT_OK) {
                // 清空工作动态筛选資訊，避免出現讀取資料異常
                sp.edit().putString("WorkDynamicsFilterInfo", "").apply();
                setTimeFilter("", "");
                teamFilter.setText(getString(R.string.workdynamics_list_allteam));
                mPresenter.setMap(null);
                mPresenter.setOrgIdArr("");
                idList = new ArrayList<>();

                // 直接call重新整理onRefresh
                onRefresh();
            }
        }

    }

    /**
     * Resets paging so the next setWorkDynamicsList answer starts over: page 1, a new empty list,
     * and no adapter, which makes that answer build a new adapter instead of raising page.
     * isLoading is left as it is until that answer calls loadComplete or setNoData.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;

        list = new ArrayList<>();
        myWorkDynamicsAdapter = null;
    }

    /**
     * 向下重新整理
     */
    @Override
    public void onRefresh() {
        // Reloads page 1 through start with whatever map and orgIds the presenter still holds. The
        // spinner is hidden right after the request is made, not when the answer arrives.
        Log.d(TAG, "-----------onRefresh()-----------");
        // 初始化
        init();
        mPresenter.setPage(page);
        // 重新讀取資料
        mPresenter.start();
        // 關閉重新整理圖示
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Called by the scroll listener below and also registered with listView in onCreate.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            // 加载更多数据的操作
            Log.d(TAG, "-----------上拉加载-----------");
            // The presenter receives the number of the page after the last one received; page
            // advances only once that page has arrived, so a failed page is asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    /**
     * True from a load-more trigger until loadComplete; setNoData also sets it, so no further
     * load-more fires after the last page.
     */
    boolean isLoading = false;
    /**
     * Latest totalItemCount from onScroll, used by onScrollStateChanged to tell when the last row
     * is visible.
     */
    int mTotalItemCount;

    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more fires when scrolling stops with the last row visible, for example last
                // visible position 9 with 10 rows, and only if no load is pending.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        isLoading = true;
                        listView.loading();
                        if (iLoadListener != null) {
                            iLoadListener.onLoad();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;

                // Pull-to-refresh is enabled only when the first row sits at the very top, so a
                // downward swipe mid-list scrolls instead of refreshing; a list with no child
                // views keeps it enabled.
                boolean enable = true;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * Ends the list's loading state and clears isLoading, so the next stop at the bottom can load
     * again.
     */
    public void loadComplete() {
        listView.loadComplete();
        isLoading = false;
    }

    /**
     * Sets isLoading without clearing it afterwards, so the scroll listener stops asking for more
     * pages until a later loadComplete.
     */
    private void setNoData() {
        isLoading = true;
        listView.noData();
    }
}
