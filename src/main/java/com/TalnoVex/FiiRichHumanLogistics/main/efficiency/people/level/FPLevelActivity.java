/*
 * Displays one level of an organisation's attendance breakdown as date sections of group rows and
 * lets the user drill down. onCreate reads the previous screen's infoList, builds a one-day
 * request and hands it to the presenter, which answers through setGroupList. Row taps go through
 * onItemClick either to onMoreClick or straight to the status screen. onMoreClick then opens
 * another FPLevelActivity one level down or the staff list. The shared preference "role" tracks
 * the current depth: drilling down lowers it and going back raises it.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.level;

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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.FPStatusActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search.FESearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForPeopleLevel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FPLevelActivity extends MainApplication implements
        FPLevelActivity_Contract.View,  View.OnClickListener, AdapterView.OnItemClickListener, MyPeopleArrayAdapter.onItemMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + FPLevelActivity.class.getSimpleName(); //类名
    /**
     * Preferences file holding "role" and the last "infoList", which the other screens opened from
     * here read and update.
     */
    private SharedPreferences sp;
    private int role = 0;
    private ListView mListView; //声明ListView组件
    private SwipeRefreshLayout swipeRefreshLayout;
    private FPLevelActivity_Contract.Presenter mPresenter;
    /**
     * BUCode and BUId come from infoList indices 0 and 5 and are only used by the filter popup.
     */
    private String BUCode;
    private String BUId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_people);
        sp = getSharedPreferences("FiiRichHumanInfo",MODE_PRIVATE);
        role = sp.getInt("role", 0);
        setPresenter(new FPLevelActivity_Presenter(this, this));

        ArrayList<String> infoList = getIntent().getStringArrayListExtra("infoList");
        Log.d(TAG, "上页传输信息：" + infoList);

        // 根据上一页传输来的信息，构建请求参数
        Map<String, Object> mRequest = new LinkedHashMap<>();
        mRequest.put("orgCode", infoList.get(0));
        mRequest.put("sDate", infoList.get(2));
        mRequest.put("eDate", infoList.get(2));
        mRequest.put("classGroupId", Integer.valueOf(infoList.get(3)));
        Log.d(TAG, "人员后续页面重新上传信息 " + mRequest.toString());

        // 请求数据
        getGroupList(mRequest);

        BUCode = infoList.get(0);
        BUId = infoList.get(5);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);

        //将Toolbar作为app Toolbar
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ImageView mSearch = findViewById(R.id.people_search);
        ImageView mFilter = findViewById(R.id.people_filter);
        ImageView mQuestion = findViewById(R.id.people_question);

        // 声明ListView组件
        mListView = findViewById(R.id.people_listview);
        swipeRefreshLayout = findViewById(R.id.people_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        mSearch.setOnClickListener(this);
        mFilter.setOnClickListener(this);
        mQuestion.setOnClickListener(this);
        mListView.setOnItemClickListener(this);


        // 仅在列表滚动到顶部时允许下拉刷新
        mListView.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Both flags start as true, so a list with no child views keeps pull-to-refresh
                // enabled.
                boolean firstItem = true;
                boolean firstItemDivider = true;
                if (mListView != null && mListView.getChildCount() > 0) {
                    firstItem = mListView.getFirstVisiblePosition() == 0;
                    firstItemDivider = mListView.getChildAt(0).getTop() == 0;
                }
                // Refresh is enabled only when item 0 is visible and its top edge sits exactly at
                // the top; scrolling even one pixel down disables it.
                swipeRefreshLayout.setEnabled(firstItem && firstItemDivider);
            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed(){
        // Leaving this level raises the stored role by one, undoing the decrement made in
        // onMoreClick when this level was opened.
        super.onBackPressed();
        role = sp.getInt("role", 0);
        role++;
        Log.d(TAG, "上级用户层级：" + role);
        sp.edit().putInt("role", role).apply();

    }

    @Override
    public void setPresenter(@Nullable FPLevelActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void setGroupList(JSONObject jsonObject){
        Log.d(TAG, "-----------setGroupList()-----------");
        MySectionAdapter mSectionAdapter = new MySectionAdapter(this, R.layout.fragment_people_listheader, R.id.people_item_header);

        try{

            // Each dateAttendanceInfo entry becomes one section, and its groupInfo is itself a
            // JSON string that is parsed a second time.
            JSONArray ja = new JSONArray(jsonObject.getString("dateAttendanceInfo"));
            Log.d(TAG,"人员页面下载信息 " +  ja.toString());

            for(int i = 0; i < ja.length(); i++){
                List<GroupList> groupList = new ArrayList<>();
                JSONObject jsonObject1 = ja.getJSONObject(i);

                String date = jsonObject1.getString("date");

                // org.json returns the text "null" for a JSON null, which would otherwise show up
                // as a section header.
                if(date.equals("null")){
                    date = "";
                }

                JSONArray jsonArray =  new JSONArray(jsonObject1.getString("groupInfo"));
                for(int j = 0; j < jsonArray.length();j++){
                    GroupList gl = new GroupList();
                    JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                    gl.setBuDetails(jsonObject2.getInt("orgId"), jsonObject2.getString("orgCode"), date, jsonObject2.getInt("subGroupStatus"), jsonObject2.getString("orgName"), jsonObject2.getInt("orgType"), jsonObject2.getInt("arrivalNum"),jsonObject2.getInt("totalNum"),jsonObject2.getInt("manageNum"));
                    gl.setPersonnelCounts(jsonObject2.getString("classInfo"),jsonObject2.getInt("nonArrivalNum"),jsonObject2.getInt("workLateNum"),jsonObject2.getInt("fieldWorkNum"), jsonObject2.getInt("vacationNum"));
                    // arrivalNum is passed both to setBuDetails and here, where it is the second
                    // count.
                    gl.setArrivalCounts(jsonObject2.getInt("realArrivalNum"), jsonObject2.getInt("arrivalNum"));
                    gl.setDueCounts(jsonObject2.getInt("absenceNum"),jsonObject2.getInt("hoildayNum"),jsonObject2.getInt("nonLeaveNum"));
                    groupList.add(gl);
                }

                MyPeopleArrayAdapter myPeopleArrayAdapter = new MyPeopleArrayAdapter(this, R.layout.fragment_people_listitem, groupList);
                myPeopleArrayAdapter.setOnItemMoreListener(this);

                mSectionAdapter.addSection(date, myPeopleArrayAdapter);

            }

            // The section adapter replaces the whole list. A JSONException part way through skips
            // this line, so the previous adapter stays in place.
            mListView.setAdapter(mSectionAdapter);

        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void getGroupList(Map<String, Object> mRequest) {
        mPresenter.setGroups(mRequest);

    }

    @Override
    public void onClick(View v) {

        Intent intent;

        switch (v.getId()) {
            case R.id.people_search:

                intent = new Intent(this, FESearchActivity.class);

                intent.putExtra("searchFlag", 1);

                this.startActivity(intent);
                this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

                break;

            case R.id.people_filter:

                // Defaults of -1 and an empty code are passed to the popup when the business id or
                // code is absent.
                int businessId = -1;
                String code = "";
                if (BUId != null)
                    businessId = Integer.valueOf(BUId);
                if (BUCode != null)
                    code = BUCode;

                PopupWindowForPeopleLevel peopleLevelWindow = new PopupWindowForPeopleLevel(FPLevelActivity.this);
                peopleLevelWindow.getPopupWindow(v, sp.getInt("role", 0), businessId, code);

                break;

            case R.id.people_question:
            {
                // Opens FMOnDutyDetailActivity with a two-element list: the help title string
                // first, then a fixed web address.
                ArrayList<String> urlInfo = new ArrayList<>();
                urlInfo.add(getString(R.string.people_question));
                urlInfo.add("https://mp.weixin.qq.com/s/FeeYNFKEw1gw31nTniD06A");

                Log.d(TAG, "跳转url " + urlInfo.get(1));
                Intent intent2 = new Intent(this, FMOnDutyDetailActivity.class);
                intent2.putStringArrayListExtra("urlInfo", urlInfo);
                this.startActivity(intent2);
                this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }

            break;

            default:
                break;
        }

    }

    @Override
    public void onMoreClick(ArrayList<String> infoList) {

        Intent intent;

        role = sp.getInt("role", 0);
        Log.d(TAG, "用户层级：" + role);

        // 根据所选项的状态，判断跳转至下一层级页面还是人员列表页面
        if(infoList.get(4).equals("0")){
            role--;
            Log.d(TAG, "人员页面重新上传信息 " +  infoList.toString());
            intent = new Intent(this, FPLevelActivity.class);

        } else {

            infoList.add(String.valueOf(role));
            Log.d(TAG, "所选信息：" + infoList.toString());

            intent = new Intent(this, FPListActivity.class);

        }

        intent.putStringArrayListExtra("infoList", infoList);
        // The role and the list's toString form are both stored before the next screen starts, so
        // that screen reads the updated depth.
        sp.edit().putInt("role", role).apply();
        sp.edit().putString("infoList", infoList.toString()).apply();
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        role = sp.getInt("role", 0);
        Log.d(TAG, "用户层级：" + role);

        TextView levelBUCodeText = view.findViewById(R.id.people_item_buCode);
        TextView levelBuNameText = view.findViewById(R.id.people_item_buName);
        TextView levelDateText = view.findViewById(R.id.people_item_date);
        TextView levelClassText = view.findViewById(R.id.people_item_class);
        TextView levelStatusText = view.findViewById(R.id.people_item_status);
        TextView levelMoreStatusText = view.findViewById(R.id.people_item_morestatus);

        // The shift label maps to a class group id: "白班" gives "1", "夜班" gives "2", and any other
        // label gives an empty string.
        String classType = "";
        if(levelClassText.getText().toString().equals("白班")){
            classType = "1";
        }else if(levelClassText.getText().toString().equals("夜班")){
            classType = "2";
        }

        ArrayList<String> itemList = new ArrayList<>();
        itemList.add(levelBUCodeText.getText().toString());
        itemList.add(levelBuNameText.getText().toString());
        itemList.add(levelDateText.getText().toString());
        itemList.add(classType);
        itemList.add(levelStatusText.getText().toString());

        // A hidden more-status view sends the five-element list through onMoreClick. Otherwise the
        // stored role is appended as a sixth element and the status screen opens.
        if(levelMoreStatusText.getVisibility() == View.GONE){

            onMoreClick(itemList);

        } else {

            itemList.add(String.valueOf(sp.getInt("role", 0)));
            Log.d(TAG, "所选详情信息：" + itemList.toString());

            Intent intent = new Intent(this, FPStatusActivity.class);
            intent.putStringArrayListExtra("infoList", itemList);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        }

    }

    @Override
    public void onRefresh() {

        // Only stops the spinner; no new request is made here, so the list keeps the data it
        // already has.
        swipeRefreshLayout.setRefreshing(false);

    }

}
