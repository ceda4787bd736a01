/*
 * Shows attendance per organisation group, split into dated sections, and sends taps to deeper
 * screens. The cache-or-fetch choice in loadData and the rendering in setGroupList work the same
 * way as in the on-duty ranking fragment, with their own preference keys. Row taps and the
 * adapter's "more" callback both go through onMoreClick or open the status screen. They read and
 * write the user's level ("role") and the selection in the shared preferences, so what the next
 * screen sees depends on the order of these writes.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPeopleArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySectionAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.GroupList;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.FPListActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.level.FPLevelActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.FPStatusActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForPeople;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 出勤率列表
public class FEPeopleActivity extends MainApplication implements FEPeopleActivity_Contract.View, View.OnClickListener, AdapterView.OnItemClickListener, MyPeopleArrayAdapter.onItemMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private final static String TAG = "[FMP]" + FEPeopleActivity.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    private SharedPreferences sp;
    private FEPeopleActivity_Contract.Presenter mPresenter;

    /**
     * The user's level, loaded from preferences. onMoreClick may lower it by one and save the
     * result.
     */
    private int role = 0;
    private boolean hasLoadData = false;
    /**
     * The last request map from getGroupList. onRefresh sends it again, null until the first call.
     */
    private Map<String,Object> myMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_people);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        sp = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);
        setPresenter(new FEPeopleActivity_Presenter(this, this));

        ImageView search = findViewById(R.id.people_search);
        ImageView filter = findViewById(R.id.people_filter);
        ImageView question = findViewById(R.id.people_question);
        mListView =  findViewById(R.id.people_listview);

        search.setOnClickListener(this);
        filter.setOnClickListener(this);
        question.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.people_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        // The same top-only pull-to-refresh rule as the on-duty list: refresh is allowed only when
        // the first row is at position 0 with its top at 0 pixels, or when the list has no child
        // views.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = true;
                if(mListView != null && mListView.getChildCount() > 0){
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        // The cached or fetched data is loaded before the filter preference is cleared and role is
        // read below.
        loadData();
        // Clears any earlier filter choice, so each new visit starts without a filter.
        sp.edit().putString("peopleFilterInfo","").apply();
        role = sp.getInt("role", 0);
    }

    // 标题栏返回按钮
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setPresenter(FEPeopleActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    // 显示出勤列表
    @Override
    public void setGroupList(JSONObject listInfo) {
        Log.d(TAG, "-----------setGroupList()-----------");
        MySectionAdapter sectionAdapter = new MySectionAdapter(this, R.layout.fragment_people_listheader, R.id.people_item_header);
        try {
            MyPeopleArrayAdapter myAdapter = null;
            List<GroupList> plist = null;
            GroupList mList = null;

            // Each element of "dateAttendanceInfo" becomes one section: a date header plus its own
            // adapter over that date's "groupInfo" entries. For example, two dates with 3 and 1
            // groups give 2 headers and 4 rows.
            JSONArray jsonArray = new JSONArray(listInfo.getString("dateAttendanceInfo"));
            Log.d(TAG, "人员页面下载信息 " + jsonArray.toString());
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                // A new list for each date keeps the groups of one date out of another date's
                // section.
                plist = new ArrayList<>();
                jsonObject = jsonArray.getJSONObject(i);
                String date =  jsonObject.getString("date");
                // A JSON null comes back as the text "null" and turns into an empty header.
                if(date.equals("null")){
                    date="";
                }

                JSONArray jsonArray2 = new JSONArray(jsonObject.getString("groupInfo"));
                for (int j =0;j< jsonArray2.length();j++){
                    mList = new GroupList();
                    JSONObject groupInfo = jsonArray2.getJSONObject(j);
                    mList.setBuDetails(groupInfo.getInt("orgId"),
                            groupInfo.getString("orgCode"),
                            date,
                            groupInfo.getInt("subGroupStatus"),
                            groupInfo.getString("orgName"),
                            groupInfo.getInt("orgType"),
                            groupInfo.getInt("arrivalNum"),
                            groupInfo.getInt("totalNum"),
                            groupInfo.getInt("manageNum"));
                    mList.setPersonnelCounts(
                            groupInfo.getString("classInfo"),
                            groupInfo.getInt("nonArrivalNum"),
                            groupInfo.getInt("workLateNum"),
                            groupInfo.getInt("fieldWorkNum"),
                            groupInfo.getInt("vacationNum"));
                    // "arrivalNum" is read here a second time, as the second arrival count. It was
                    // already passed to setBuDetails.
                    mList.setArrivalCounts(groupInfo.getInt("realArrivalNum"),groupInfo.getInt("arrivalNum"));
                    mList.setDueCounts(groupInfo.getInt("absenceNum"), groupInfo.getInt("hoildayNum"), groupInfo.getInt("nonLeaveNum"));
                    plist.add(mList);
                }
                myAdapter = new MyPeopleArrayAdapter(this,R.layout.fragment_people_listitem, plist);
                // Every section's adapter reports its "more" taps to onMoreClick on this activity.
                myAdapter.setOnItemMoreListener(this);
                sectionAdapter.addSection(date, myAdapter);
            }
            // The adapter is set only after every date parses. A JSONException on any entry leaves
            // the old list on screen.
            mListView.setAdapter(sectionAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getGroupList(Map<String, Object> info) {
        myMap = info;
        mPresenter.setGroups(myMap);
    }

    // 跳转监听
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.people_search:
                Intent search = new Intent(FEPeopleActivity.this, FESearchActivity.class);
                // searchFlag 1 tells the search screen which kind of search to run.
                search.putExtra("searchFlag",1);
                startActivity(search);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.people_filter:
                PopupWindowForPeople mPop = new PopupWindowForPeople(this);
                // The popup gets the current level from preferences, not the role field.
                mPop.getPopupWindow(view,sp.getInt("role", 0));
                break;
            case R.id.people_question:
                String urlPath = "https://mp.weixin.qq.com/s/FeeYNFKEw1gw31nTniD06A";
                // The help screen expects a two-item list: the title at index 0 and the page
                // address at index 1.
                ArrayList<String> urlInfo = new ArrayList<>();
                urlInfo.add(getString(R.string.people_question));
                urlInfo.add(urlPath);
                Log.d(TAG, "跳转url " + urlInfo.get(1));
                Intent in = new Intent(this, FMOnDutyDetailActivity.class);
                in.putStringArrayListExtra("urlInfo", urlInfo);
                startActivity(in);
                this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            default:
                break;
        }
    }

    // 人员图标点击监听
    @Override
    public void onMoreClick(ArrayList<String> date) {
        Intent intent = null;
        role = sp.getInt("role", 0);
        Log.d(TAG, "用户层级：" + role);

        if (date.get(4).equals("0")){
            role--;
            Log.d(TAG, "人员页面重新上传信息 " + date.toString());
            intent = new Intent(FEPeopleActivity.this, FPLevelActivity.class);
        }else {
            date.add(String.valueOf(role));
            Log.d(TAG, "所选信息：" + date.toString());
            intent = new Intent(FEPeopleActivity.this, FPListActivity.class);
        }
        intent.putStringArrayListExtra("infoList", date);
        // Both writes happen before the next activity starts, so that screen can read the new role
        // and the selection, saved in the list's toString form, from preferences.
        sp.edit().putInt("role",role).apply();
        sp.edit().putString("infoList",date.toString()).apply();

        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        role = sp.getInt("role", 0);
        Log.d(TAG, "用户层级：" + role);

        TextView buCode = view.findViewById(R.id.people_item_buCode);
        TextView buName = view.findViewById(R.id.people_item_buName);
        TextView date = view.findViewById(R.id.people_item_date);
        TextView classInfo = view.findViewById(R.id.people_item_class);
        TextView status = view.findViewById(R.id.people_item_status);
        TextView moreStatus = view.findViewById(R.id.people_item_morestatus);

        ArrayList<String> statusInfo = new ArrayList<>();
        String belongToClass;
        String classInfo1 = classInfo.getText().toString();
        // Maps the shift label shown in the row to a class code: day shift "白班" becomes "1", night
        // shift "夜班" becomes "2", and any other text becomes "".
        if (classInfo1.equals("白班")){
            belongToClass = "1";
        }else if (classInfo1.equals("夜班")){
            belongToClass = "2";
        }else {
            belongToClass = "";
        }

        // The order is fixed: code, name, date, class code, status. onMoreClick reads index 4, and
        // the status screen reads this same order.
        statusInfo.add(buCode.getText().toString());
        statusInfo.add(buName.getText().toString());
        statusInfo.add(date.getText().toString());
        statusInfo.add(belongToClass);
        statusInfo.add(status.getText().toString());
        // A hidden "more status" view sends the tap to the drill-down logic in onMoreClick.
        // Otherwise the stored role is added, without changing it, and the status detail opens.
        if (moreStatus.getVisibility() == View.GONE){
            onMoreClick(statusInfo);
        }else {
            statusInfo.add(String.valueOf(sp.getInt("role", 0)));
            Log.d(TAG, "所选详情信息：" + statusInfo.toString());
            intent = new Intent(FEPeopleActivity.this, FPStatusActivity.class);
            intent.putStringArrayListExtra("infoList", statusInfo);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // The loading indicator reports progress while the swipe spinner is cleared right away.
        setLoadingIndicator(true);
        mPresenter.setGroups(myMap);
        swipeRefreshLayout.setRefreshing(false);
    }

    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG, "-----------setHasLoadData-----------" + hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    /**
     * The same 30-minute rule as the on-duty list (1,800,000 ms), using the keys
     * "currentTimePeople" and "Peoplelist". A missing cache causes a JSONException that is only
     * printed. The flag is set on every path, so later calls do nothing.
     */
    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        if(!hasLoadData){
            long currentTime = System.currentTimeMillis();
            long oldTime = sp.getLong("currentTimePeople",0);
            Log.d(TAG, "-----------oldTime---------" + oldTime);
            long newTime = currentTime - oldTime;
            if(newTime >= (1000*60*30)){
                Log.d(TAG, "-----------大于30分钟-----------" + newTime);
                if (mPresenter != null){
                    mPresenter.start();
                }
            }else {
                Log.d(TAG, "-----------小于30分钟-----------");
                String cachedList = sp.getString("Peoplelist", "");
                try {
                    setGroupList(new JSONObject(cachedList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        setHasLoadData(true);
    }
}
