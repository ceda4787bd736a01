/*
 * Screen for searching staff by name or staff ID, paging through the results and picking up to
 * maxManagers managers, who are returned to the caller as the addManagerList extra. A search
 * button resets paging and calls the presenter's start; the contract methods getSearchInfo and
 * setSearchList supply the query and take in each page of results. Scrolling to the end of the
 * list calls startLoading for the next page. Picks are held in managerList as maps and in acdIdArr
 * as their IDs, with both filled in the same order. The search list rows and the grid of picks are
 * kept in step through each row's status and the grid's delete callback.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFieldCardAddedManagerGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPeopleStatusArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleStatusList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldCardAddManagerActivity extends MainApplication implements
        FieldCardAddManagerActivity_Contract.View, MyPeopleStatusArrayAdapter.onAddPeopleListener {

    private static final String TAG = "[FMP]" + FieldCardAddManagerActivity.class.getSimpleName();

    /**
     * Page last requested; loadedPage advances to it only when setSearchList receives rows.
     */
    private int page;
    private int loadedPage;//最后一次成功返回数据的页面
    /**
     * Backing list of the search adapter: replaced by a new empty list on each new search and
     * appended to when paging.
     */
    private List<PeopleStatusList> list = new ArrayList<PeopleStatusList>();
    /**
     * Null means the next page that has rows binds a fresh adapter to list; any other value means
     * that page only notifies the existing adapter.
     */
    private MyPeopleStatusArrayAdapter adapter;
    private FieldCardAddManagerActivity_Contract.Presenter mPresenter;

    private EditText content;
    private TextView submit;
    private ListViewForLoad mListView;
    private TextView mNoData;

    private GridView grid;
    private MyFieldCardAddedManagerGridviewAdapter gridAdapter;

    /**
     * Chosen managers, each a LinkedHashMap with acdId, name and portrait; this list is what
     * submit puts in the result bundle.
     */
    private ArrayList<Map<String, String>> managerList = new ArrayList<>();
    /**
     * Search mode sent with the query: 0 before any search button is pressed, 1 for name, 2 for
     * staff ID.
     */
    private int flag = 0;
    /**
     * Cap on picks, checked in onAddPeopleClick and getManagerInfo and passed to the grid adapter.
     */
    int maxManagers = 10;
    /**
     * The acdIds of managerList in the same order; the duplicate check relies on it, and delete
     * callbacks remove from it by grid position.
     */
    private ArrayList<String> acdIdArr = new ArrayList<>();

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Empty text shows a warning and leaves the current results and paging untouched.
            if (!content.getText().toString().isEmpty()) {
                switch (v.getId()) {
                    case R.id.fieldcard_searchmanager_name:
                        flag = 1;
                        break;
                    case R.id.fieldcard_searchmanager_staffId:
                        flag = 2;
                        break;
                }
                if (mPresenter != null) {
                    // A new search starts over: with pages 1 to 3 loaded, this resets to page 1,
                    // loadedPage 0 and an empty list, and clears the adapter so setSearchList
                    // binds a new one.
                    adapter = null;
                    page = 1;
                    loadedPage = 0;
                    mPresenter.setPage(page);
                    list = new ArrayList<PeopleStatusList>();
                    mPresenter.start();
                }
            } else {
                Toast.makeText(FieldCardAddManagerActivity.this, R.string.people_search_warning, Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Submit does nothing but warn until at least one manager is picked; otherwise it
            // returns managerList as a Serializable and leaves through onBackPressed.
            if (!managerList.isEmpty()) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("addManagerList", managerList);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);

                Log.d(TAG, "acdIdArr：" + acdIdArr);
                Log.d(TAG, "managerList：" + managerList.toString());

                onBackPressed();
            } else {
                Toast.makeText(FieldCardAddManagerActivity.this,
                        getString(R.string.FieldCardAddManager_warning), Toast.LENGTH_SHORT).show();
            }
        }
    };

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG,"-----------onLoad()-----------");

            // Paging asks for the page after the last one that arrived without clearing list, so
            // each loaded page is appended to the rows already shown and a failed page is asked for
            // again.
            page = loadedPage + 1;
            // Example: with loadedPage 2 this requests page 3; if page 3 brings no rows,
            // loadedPage stays 2 and the next scroll asks for page 3 again.
            mPresenter.setPage(page);
            mPresenter.startLoading();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_attendance_application_fieldcard_searchmanager);
        // The presenter is attached before any view is looked up; search clicks check that it is
        // non-null.
        setPresenter(new FieldCardAddManagerActivity_Presenter(this, this));

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        content = (EditText) findViewById(R.id.fieldcard_searchmanager_content);
        submit = (TextView) findViewById(R.id.fieldcard_searchmanager_submit);
        TextView name = (TextView) findViewById(R.id.fieldcard_searchmanager_name);
        TextView staffId = (TextView) findViewById(R.id.fieldcard_searchmanager_staffId);

        submit.setOnClickListener(submitListener);
        name.setOnClickListener(listener);
        staffId.setOnClickListener(listener);

        TextView title = (TextView) findViewById(R.id.fieldcard_searchmanager_addedtitle);
        // The heading above the picks grid is taken from the caller's selectTitle extra.
        title.setText(getIntent().getStringExtra("selectTitle"));

        mListView = (ListViewForLoad) findViewById(R.id.fieldcard_searchmanager_listview);
        mListView.setInterface(iLoadListener);
        mNoData = (TextView) findViewById(R.id.fieldcard_searchmanager_noData);

        grid = (GridView) findViewById(R.id.fieldcard_searchmanager_addedlist);

        // initData runs last because it writes to submit and grid, which must already be looked
        // up.
        initData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initData() {
        Log.d(TAG,"-----------initData()-----------");
        // Each incoming pick is copied into a new map holding only acdId, name and portrait, and
        // its ID goes into acdIdArr in the same order.
        ArrayList<Map<String, String>> received = (ArrayList<Map<String, String>>) getIntent().getSerializableExtra("addManagerList");
        if (received.size() > 0) { // 添加过主管
            Log.d(TAG,"-----------received.size() > 0-----------");
            for (int i = 0; i < received.size(); i++) {
                Map<String, String> map = new LinkedHashMap<String, String>();
                map.put("acdId", received.get(i).get("acdId"));
                map.put("name", received.get(i).get("name"));
                map.put("portrait", received.get(i).get("portrait"));
                acdIdArr.add(received.get(i).get("acdId"));
                managerList.add(map);
            }
            if (!managerList.isEmpty()) { // 列表不为空，提交文字颜色改为白色
                submit.setTextColor(Color.WHITE);
            }
            gridAdapter = new MyFieldCardAddedManagerGridviewAdapter(this, managerList, true);
            gridAdapter.setMaxItems(maxManagers);

            // Sets the grid's height from the number of picks before the adapter is attached; this
            // happens only when the caller passed earlier picks.
            GridViewUtil.setGridView(this, managerList, grid, 70); // 添加过主管才设置list高度
            grid.setAdapter(gridAdapter);

            // The delete position indexes acdIdArr the same way it indexes managerList, since both
            // were filled in one loop; submit turns grey once managerList is empty.
            gridAdapter.setOnDeleteListener(new MyFieldCardAddedManagerGridviewAdapter.OnDeleteListener() {
                @SuppressLint("ResourceType")
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void OnDeleteClick(int position) { // 点击删除按钮，删除对应主管
                    acdIdArr.remove(position);

                    Log.d(TAG, "所删除的列表item：" + String.valueOf(managerList.get(position)));
                    Log.d(TAG, "acdIdArr：" + acdIdArr);
                    Log.d(TAG, "managerList：" + managerList.toString());
                    if (managerList.isEmpty()) { // 当managerList为空时，提交文字颜色变为灰色
                        submit.setTextColor(getColor(R.color.colorView));
                    }
                }
            });
        }
        Log.d(TAG, "acdIdArr：" + acdIdArr);
        Log.d(TAG, "managerList：" + managerList.toString());
    }

    /**
     * @see FieldCardAddManagerActivity_Contract.View#setPresenter(FieldCardAddManagerActivity_Contract.Presenter)
     */
    @Override
    public void setPresenter(final FieldCardAddManagerActivity_Contract.Presenter presenter) {
        Log.d(TAG,"-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * @see FieldCardAddManagerActivity_Contract.View#getSearchInfo()
     */
    @Override
    public ArrayList<String> getSearchInfo() {
        Log.d(TAG,"-----------getSearchInfo()-----------");

        ArrayList<String> list = new ArrayList<>();

        list.add(content.getText().toString());
        list.add(String.valueOf(flag));

        return list;
    }

    /**
     * @see FieldCardAddManagerActivity_Contract.View#setSearchList(JSONObject)
     */
    @Override
    public void setSearchList(JSONObject jsonObject) {
        Log.d(TAG,"-----------setSearchList()-----------");

        try {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("opAttendanceInfo"));

            Log.d(TAG, "添加主管页面下载信息 " + jsonArray.toString());

            int count = jsonObject.getInt("count");
            if (count == 0) {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else if (jsonArray.length() != 0 ) {
                mNoData.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                for (int i = 0; i < jsonArray.length(); i++) {
                    PeopleStatusList aList = new PeopleStatusList();
                    JSONObject item = jsonArray.getJSONObject(i);
                    aList.setPortrait(item.getString("staffPicPath"));
                    aList.setStaffDetails(item.getString("staffName"), item.getString("staffId"),
                            item.getString("orgName"), item.getString("workAssignment"), item.getString("areaName"),
                            jsonObject.getString("date"), item.getString("phone"), item.getInt("status"));
                    aList.setAcdId(item.getString("acdId"));
                    list.add(aList);
                }
                loadedPage = page;
                if (adapter == null) {

                    adapter = new MyPeopleStatusArrayAdapter(this, R.layout.fragment_people_status_list_listitem, list, 1);
                    adapter.setOnAddPeopleListener(this);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // Paging stops once every result is loaded: with count 25 and pages of 10, list
                // holds 25 after page 3 and noData ends loading; before that, loadComplete allows
                // another scroll.
                if (list.size() == jsonObject.getInt("count")) {
                    mListView.noData();
                } else {
                    mListView.loadComplete();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddPeopleClick(ArrayList<String> info) {
        Log.d(TAG, "info：" + info);
        Log.d(TAG, "acdIdArr：" + acdIdArr);
        Log.d(TAG, "managerList：" + managerList.toString());
        if (managerList.size() < maxManagers) {
            if (acdIdArr.contains(info.get(0))) {
                Toast.makeText(this, getString(R.string.FieldCardAddManager_addwarning),Toast.LENGTH_SHORT).show();
            } else {
                Objects.requireNonNull(adapter.getItem(Integer.valueOf(info.get(2)))).setStatus(1);
                adapter.notifyDataSetChanged();
            }
        } else {
            Objects.requireNonNull(adapter.getItem(Integer.valueOf(info.get(2)))).setStatus(0);
            adapter.notifyDataSetChanged();
        }

        // Only IDs not already picked reach getManagerInfo, so a person never enters managerList
        // twice; at the cap getManagerInfo shows the limit warning instead of adding.
        if (!info.isEmpty() && !acdIdArr.contains(info.get(0))) {
            getManagerInfo(grid, info);
            grid.deferNotifyDataSetChanged();
        }

        if (!managerList.isEmpty()) { // 当managerList有数据时，提交文字颜色变为白色
            submit.setTextColor(Color.WHITE);
        }
    }

    /**
     * Adds the pick to both lists when below the cap, then always rebuilds the grid adapter and
     * sizes the grid; each rebuild is a new adapter, so the delete listener is attached again.
     */
    private void getManagerInfo(GridView grid, ArrayList<String> info) {
        Log.d(TAG,"-----------getManagerInfo()-----------");

        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("acdId", info.get(0));
        map.put("name", info.get(1));
        map.put("portrait", info.get(3));

        if (managerList.size() >= maxManagers) {
            Toast.makeText(this, getResources().getString(R.string.application_fieldcard_maxmanagerwarning) + maxManagers
                    + getResources().getString(R.string.application_fieldcard_maxmanagerwarning2), Toast.LENGTH_SHORT).show();
        } else {
            managerList.add(map);
            acdIdArr.add(info.get(0));
            Log.d(TAG, "acdIdArr：" + acdIdArr);
            Log.d(TAG, "managerList：" + managerList.toString());
        }

        gridAdapter = new MyFieldCardAddedManagerGridviewAdapter(this, managerList, true);
        gridAdapter.setMaxItems(maxManagers);

        GridViewUtil.setGridView(this, managerList, grid, 70);

        grid.setAdapter(gridAdapter);
        gridAdapter.setOnDeleteListener(new MyFieldCardAddedManagerGridviewAdapter.OnDeleteListener() {
            @SuppressLint("ResourceType")
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void OnDeleteClick(int position) {

                // The deleted ID is read from managerList at the clicked position. Every search
                // row with that acdId is then set back to status 0, using the same index in list
                // and adapter because the adapter was built over list.
                String deletedAcdId = managerList.get(position).get("acdId");
                Log.d(TAG, "所删除的列表item：" + deletedAcdId);
                acdIdArr.remove(position);

                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getAcdId().equals(deletedAcdId)) {
                            Objects.requireNonNull(adapter.getItem(i)).setStatus(0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                Log.d(TAG, "acdIdArr：" + acdIdArr);
                Log.d(TAG, "managerList：" + managerList.toString());
                if (managerList.isEmpty()) { // 当managerList为空时，提交文字颜色变为灰色
                    submit.setTextColor(getColor(R.color.colorView));
                }
            }
        });
    }

    /**
     * Ends the list's loading state without marking that all results are loaded, unlike noData.
     */
    public void loadComplete() {
        mListView.loadComplete();
    }
}
