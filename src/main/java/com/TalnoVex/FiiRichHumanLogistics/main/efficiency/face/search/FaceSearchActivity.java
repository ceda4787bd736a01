/*
 * A search screen where the user types text and taps "by name" or "by staff ID", which sets flag
 * to 1 or 2, resets paging and asks the presenter to start. The searchFlag intent extra, a value
 * from 1 to 5, picks which array is read from each reply. It also picks how each record is mapped:
 * a PeopleStatusList for 1, a string map for 2 to 5. The same value chooses the adapter that shows
 * the rows and what tapping a row does. The presenter reads the query through getSearchInfo and
 * passes each page back through setSearchList. Pages are appended to list or mapList, and
 * ListViewForLoad calls onLoad when the user scrolls to the end.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.search;

import android.app.Activity;
import android.content.Intent;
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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFaceAccessAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFaceAttendanceAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPeopleStatusArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleStatusList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance.FaceAttendanceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the View side of FaceSearchActivity_Contract: it supplies the query and renders each
 * page the presenter delivers.
 */
public class FaceSearchActivity extends MainApplication implements FaceSearchActivity_Contract.View {
    private static final String TAG = "[FMP]" + FESearchActivity.class.getSimpleName();

    private FaceSearchActivity_Contract.Presenter mPresenter;
    private EditText content;
    private ListViewForLoad mListView;
    private TextView mNoData;
    /**
     * The page most recently requested from the presenter.
     */
    private int page;
    /**
     * Moves forward only when a page returns rows, so onLoad asks for the page after the last one
     * that produced data.
     */
    private int loadedPage;//最后一次成功返回数据的页面
    /**
     * Rows for searchFlag 1. They are appended across pages and the adapter displays this same
     * list.
     */
    private List<PeopleStatusList> list = new ArrayList<>();
    /**
     * Rows for searchFlag 2 to 5, one string map per record, appended across pages.
     */
    private List<Map<String, String>> mapList = new ArrayList<>();
    private MyPeopleStatusArrayAdapter peopleStatusArrayAdapter;
    private MyFaceAttendanceAdapter attendanceAdapter;
    private MyFaceAccessAdapter accessAdapter;
    /**
     * Search mode sent to the presenter: 0 before any button is tapped, 1 for name, 2 for staff
     * ID. It is separate from the searchFlag extra, which chooses the result type.
     */
    private int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setPresenter(new FaceSearchActivity_Presenter(this, this));
        //ToolBar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//设置返回键
        }
        //初始化内容
        content = (EditText) findViewById(R.id.search_content);

        TextView search_name = (TextView) findViewById(R.id.search_name);
        TextView search_staffId = (TextView) findViewById(R.id.search_staffId);
        search_name.setOnClickListener(listener);
        search_staffId.setOnClickListener(listener);
        mListView = (ListViewForLoad) findViewById(R.id.search_listview);
        // Registers onLoad, which ListViewForLoad calls to fetch the next page.
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(itemListener);
        mNoData = (TextView) findViewById(R.id.search_noData);

    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty query shows a warning and starts no search, leaving flag and the current
            // results untouched.
            if (content.getText().toString().isEmpty()) {
                Toast.makeText(FaceSearchActivity.this, getString(R.string.people_search_warning), Toast.LENGTH_SHORT).show();
            } else {
                switch (v.getId()) {
                    case R.id.search_name:
                        flag = 1;
                        break;
                    case R.id.search_staffId:
                        flag = 2;
                        break;
                }
                if (mPresenter != null) {
                    // All adapters are dropped so that setSearchList builds a fresh one on the new
                    // lists, instead of notifying an adapter still bound to the previous search's
                    // lists.
                    accessAdapter = null;
                    attendanceAdapter = null;
                    peopleStatusArrayAdapter = null;
                    // With page 1 and loadedPage 0, the first onLoad after this search asks for
                    // page 2.
                    page = 1;
                    loadedPage = 0;
                    mPresenter.setPage(page);
                    // New lists are created rather than cleared; the old adapters are discarded
                    // above and the next reply binds new adapters to these.
                    list = new ArrayList<>();
                    mapList = new ArrayList<>();
                    mPresenter.start();
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public ArrayList<String> getSearchInfo() {
        Log.d(TAG, "-----------getSearchInfo()-----------");
        // Returns exactly two entries in fixed order, the query text and then flag as a string,
        // e.g. ["abc", "2"] for a staff-ID search.
        ArrayList<String> list = new ArrayList<>();
        list.add(content.getText().toString());
        list.add(String.valueOf(flag));
        return list;
    }

    @Override
    public void setSearchList(JSONObject object) {
        Log.d(TAG, "-----------setSearchList()-----------");
        try {
            PeopleStatusList peopleStatusList;
            // Starts empty, so a searchFlag outside 1 to 5 reads no array and falls to the
            // empty-page branch, which checks only "count".
            JSONArray array = new JSONArray();
            Map<String, String> map;
            switch (getSearchFlag()) {
                case 1:
                    array = new JSONArray(object.getString("opAttendanceInfo"));
                    break;
                case 2:
                    array = new JSONArray(object.getString("faceAttendanceApplicationList"));
                    break;
                case 3:
                    array = new JSONArray(object.getString("faceAccessControlApplicationList"));
                    break;
                case 4:
                    array = new JSONArray(object.getString("faceAttendanceAuthList"));
                    break;
                case 5:
                    array = new JSONArray(object.getString("faceAccessControlAuthList"));
                    break;
            }
            Log.d(TAG, "搜索页面下载信息 " + array.toString());
            // Only a non-empty page appends rows, updates loadedPage and touches the adapters.
            if (array.length() != 0) {
                mListView.setVisibility(View.VISIBLE);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object1 = array.getJSONObject(i);
                    map = new HashMap<>();
                    switch (getSearchFlag()) {
                        case 1:
                            peopleStatusList = new PeopleStatusList();
                            peopleStatusList.setPortrait(object1.getString("staffPicPath"));
                            // The date is taken from the outer reply, not from the row, so every
                            // record in a page gets the same date.
                            peopleStatusList.setStaffDetails(object1.getString("staffName"), object1.getString("staffId"), object1.getString("orgName"), object1.getString("workAssignment"), object1.getString("areaName"), object.getString("date"), object1.getString("phone"), object1.getInt("status"));
                            peopleStatusList.setAcdId(object1.getString("acdId"));
                            peopleStatusList.setFacePicPath(object1.getString("facePicPath"));
                            list.add(peopleStatusList);
                            break;
                        case 2:
                            map.put("applicationCode", object1.getString("applicationCode"));
                            map.put("applicationStatus", object1.getString("applicationStatus"));
                            map.put("staffId", object1.getString("staffId"));
                            map.put("staffName", object1.getString("staffName"));
                            map.put("orgName", object1.getString("orgName"));
                            map.put("cameraInfo", object1.getString("cameraInfo"));
                            mapList.add(map);
                            break;
                        case 3:
                            map.put("applicationCode", object1.getString("applicationCode"));
                            map.put("applicationStatus", object1.getString("applicationStatus"));
                            map.put("staffId", object1.getString("staffId"));
                            map.put("staffName", object1.getString("staffName"));
                            map.put("orgName", object1.getString("orgName"));
                            map.put("cameraInfo", object1.getString("cameraInfo"));
                            map.put("applicationStime", object1.getString("applicationStime"));
                            map.put("applicationEtime", object1.getString("applicationEtime"));
                            mapList.add(map);
                            break;
                        case 4:
                            map.put("applicationCode", object1.getString("applicationCode"));
                            map.put("staffId", object1.getString("staffId"));
                            map.put("staffName", object1.getString("staffName"));
                            map.put("orgName", object1.getString("orgName"));
                            // The camera name is stored under the "cameraInfo" key so the adapters
                            // read the same key as in cases 2 and 3.
                            map.put("cameraInfo", object1.getString("cameraName"));
                            map.put("opCameraCode", object1.getString("opCameraCode"));
                            mapList.add(map);
                            break;
                        case 5:
                            map.put("applicationCode", object1.getString("applicationCode"));
                            map.put("staffId", object1.getString("staffId"));
                            map.put("staffName", object1.getString("staffName"));
                            map.put("orgName", object1.getString("orgName"));
                            map.put("cameraInfo", object1.getString("cameraName"));
                            map.put("opCameraCode", object1.getString("opCameraCode"));
                            map.put("applicationStime", object1.getString("applicationStime"));
                            map.put("applicationEtime", object1.getString("applicationEtime"));
                            mapList.add(map);
                            break;
                    }
                }
                // Recorded only after a page produced rows; an empty page leaves loadedPage alone,
                // so the next onLoad asks for the same page number again.
                loadedPage = page;
                switch (getSearchFlag()) {
                    case 1:
                        // The first page of a search creates the adapter over list and hides the
                        // no-data text. Later pages only notify it, because the adapter holds the
                        // same list that was just appended to.
                        if (peopleStatusArrayAdapter == null) {
                            peopleStatusArrayAdapter = new MyPeopleStatusArrayAdapter(this, R.layout.fragment_people_status_list_listitem, list);
                            mListView.setAdapter(peopleStatusArrayAdapter);
                            mNoData.setVisibility(View.GONE);
                        } else {
                            peopleStatusArrayAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        if (attendanceAdapter == null) {
                            // The attendance adapter gets 1 here for searchFlag 2 and 2 for
                            // searchFlag 4; the access adapter gets the same pair for 3 and 5.
                            attendanceAdapter = new MyFaceAttendanceAdapter(this, mapList, 1);
                            mListView.setAdapter(attendanceAdapter);
                            mNoData.setVisibility(View.GONE);
                        } else {
                            attendanceAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 3:
                        if (accessAdapter == null) {
                            accessAdapter = new MyFaceAccessAdapter(this, mapList, 1);
                            mListView.setAdapter(accessAdapter);
                            mNoData.setVisibility(View.GONE);
                        } else {
                            accessAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 4:
                        if (attendanceAdapter == null) {
                            attendanceAdapter = new MyFaceAttendanceAdapter(this, mapList, 2);
                            mListView.setAdapter(attendanceAdapter);
                            mNoData.setVisibility(View.GONE);
                        } else {
                            attendanceAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 5:
                        if (accessAdapter == null) {
                            accessAdapter = new MyFaceAccessAdapter(this, mapList, 2);
                            mListView.setAdapter(accessAdapter);
                            mNoData.setVisibility(View.GONE);
                        } else {
                            accessAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                // The end is detected when the rows loaded so far equal the server's "count". For
                // example, with count 23, holding 10 or 20 rows calls loadComplete so another page
                // can load, and reaching 23 calls noData.
                if (getSearchFlag() == 1) {
                    if (this.list.size() == object.getInt("count")) {
                        mListView.noData();
                    } else {
                        loadComplete();
                    }
                } else {
                    if (mapList.size() == object.getInt("count")) {
                        mListView.noData();
                    } else {
                        loadComplete();
                    }
                }
            } else {
                // An empty first result with count 0 shows the no-data text and hides the list. An
                // empty page while count is non-zero changes nothing and does not call
                // loadComplete.
                if (object.getInt("count") == 0) {
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            // Any missing key or bad array ends processing for this reply: the stack trace is
            // printed and rows appended before the error stay in the list.
            e.printStackTrace();
        }
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For searchFlag 1 the tapped record is returned to the calling screen as the result
            // extra "opAttendanceInfo", and this screen closes.
            if (getSearchFlag() == 1) {
                PeopleStatusList peopleStatusList = peopleStatusArrayAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("opAttendanceInfo", peopleStatusList);
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
            } else if (getSearchFlag() == 2) {
                // Application rows (2 and 3) open the detail screen with flag value 2 and the
                // application code. Authorisation rows (4 and 5) use value 3 and also pass the
                // camera code.
                Map map = (Map) attendanceAdapter.getItem(position);
                Intent intent = new Intent(FaceSearchActivity.this, FaceAttendanceActivity.class);
                intent.putExtra("attendanceFlag", 2);
                intent.putExtra("applicationCode", (String) map.get("applicationCode"));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else if (getSearchFlag() == 3) {
                Map map = (Map) accessAdapter.getItem(position);
                Intent intent = new Intent(FaceSearchActivity.this, FaceAccessControlActivity.class);
                intent.putExtra("accessFlag", 2);
                intent.putExtra("applicationCode", (String) map.get("applicationCode"));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else if (getSearchFlag() == 4) {
                Map map = (Map) attendanceAdapter.getItem(position);
                Intent intent = new Intent(FaceSearchActivity.this, FaceAttendanceActivity.class);
                intent.putExtra("attendanceFlag", 3);
                intent.putExtra("applicationCode", (String) map.get("applicationCode"));
                intent.putExtra("opCameraCode", (String) map.get("opCameraCode"));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else if (getSearchFlag() == 5) {
                Map map = (Map) accessAdapter.getItem(position);
                Intent intent = new Intent(FaceSearchActivity.this, FaceAccessControlActivity.class);
                intent.putExtra("accessFlag", 3);
                intent.putExtra("applicationCode", (String) map.get("applicationCode"));
                intent.putExtra("opCameraCode", (String) map.get("opCameraCode"));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        }
    };

    public int getSearchFlag() {
        // Read from the launching intent on every call. A missing extra gives 0, which matches no
        // case, so no rows are built and taps do nothing.
        return getIntent().getIntExtra("searchFlag", 0);
    }

    @Override
    public void setPresenter(FaceSearchActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * Clears the list's loading state so that scrolling to the end can trigger onLoad again.
     */
    public void loadComplete() {
        mListView.loadComplete();
    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // The page after the last one that arrived is set before the presenter is told, so a
            // failed page is asked for again. start() then runs the search again for that page.
            page = loadedPage + 1;
            // The presenter receives the page before start() so that the request it builds uses
            // the new page number.
            mPresenter.setPage(page);
            mPresenter.start();
        }
    };

}
