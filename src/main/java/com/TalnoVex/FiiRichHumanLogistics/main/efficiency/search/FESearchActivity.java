/*
 * Runs a people search screen: the user types a keyword, taps the name or staff-id button, and
 * results arrive page by page from the presenter into a list that loads more as it scrolls. The
 * "searchFlag" extra from the launching intent decides several things: the extra search
 * parameters, which JSON key holds the rows, the adapter mode and what tapping a row does. A new
 * search clears the page, row list and adapter. Later pages are added to the shared list and only
 * refresh the adapter. Attention and add-people actions from the adapter go to the presenter,
 * whose replies come back as toasts, row updates or an activity result.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPeopleStatusArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleStatusList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail.FootprintDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.detail.EOODetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.MineWorkDynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.personalworklist.PersonalWorkListActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FESearchActivity extends MainApplication implements FESearchActivity_Contract.View,
        MyPeopleStatusArrayAdapter.onAddPeopleListener {
    private static final String TAG = "[FMP]" + FESearchActivity.class.getSimpleName() ;

    /**
     * Set once in onCreate. The click handler checks it for null before searching; the load-more
     * listener does not.
     */
    private FESearchActivity_Contract.Presenter mPresenter;

    private  TextView mNoData;
    /**
     * Set by whichever search button was tapped (1 name, 2 staff id) and sent as the second search
     * parameter. It is separate from the "searchFlag" intent extra.
     */
    private int flag = 0;//flag = 1 按照姓名搜索
    private ListViewForLoad mListView;
    private EditText content;//输入搜索关键字
    /**
     * A null adapter marks the next setSearchList call as the first page of a new search, so it
     * builds a fresh adapter around the current list.
     */
    private MyPeopleStatusArrayAdapter adapter;
    /**
     * Shared with the adapter as its backing data. A new search replaces it, and each page is
     * appended to it.
     */
    private List<PeopleStatusList> list = new ArrayList<>();
    /**
     * Kept from onAddPeopleClick so setStaffSuccess can show the added person's name in its toast.
     */
    private String name;//用于加人时，搜索姓名显示
    /**
     * Last page of results received. It is 1-based, reset to 1 for each new search and
     * incremented for each page load-more brings; load-more asks for the page after it.
     */
    private int page;
    /**
     * 搜索按钮点击事件(姓名or人员id)
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only a truly empty keyword is rejected, because isEmpty does not trim and a
            // space-only keyword still searches.
            if (content.getText().toString().isEmpty()) {
                Toast.makeText(FESearchActivity.this, getString(R.string.people_search_warning), Toast.LENGTH_SHORT).show();
            } else {
                // Both buttons share this listener, so the view id is what picks the search type.
                switch (view.getId()) {
                    case R.id.search_name:
                        flag = 1;
                        break;
                    case R.id.search_staffId:
                        flag = 2;
                        break;
                }
                if (mPresenter != null) {
                    // Dropping the adapter and list together makes setSearchList build a new
                    // adapter over fresh data instead of adding to the old results.
                    adapter = null;//重新点击搜索时,清除之前的adapter
                    page = 1;
                    // The presenter gets page 1 before start(), so a new search never continues
                    // from an earlier page number.
                    mPresenter.setPage(page);
                    list = new ArrayList<>();//清除旧数据
                    mPresenter.start();//搜索
                }
            }
        }
    };

    /**
     * ListView点击事件
     */
    AdapterView.OnItemClickListener itemListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            //获取当前点击的staffId
            TextView temp = (TextView) view.findViewById(R.id.status_item_staffId);
            TextView time = (TextView) view.findViewById(R.id.status_item_date);
            ArrayList<String> stateInfo = new ArrayList<>();
            stateInfo.add(temp.getText().toString());
            stateInfo.add(time.getText().toString());
            // The tap action depends on searchFlag: 1 person detail, 2 on/off detail, 4 work
            // dynamics, 5 footprint, 6 return the row to the caller. Any other value, including 0
            // and 3, does nothing on tap.
            if (getSearchFlag() == 1){
                Intent i_detail = new Intent(FESearchActivity.this, PFDetailActivity.class);
                i_detail.putStringArrayListExtra("staffInfo", stateInfo);
                startActivity(i_detail);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            } else if (getSearchFlag() == 2) {
                Intent i_detail = new Intent(FESearchActivity.this, EOODetailActivity.class);
                i_detail.putStringArrayListExtra("staffOnOffInfo", stateInfo);
                startActivity(i_detail);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }else if (getSearchFlag()==4) {//个人动态-搜索
                Intent intent;
                String acdId=PreferencesUtil.getAcdId(FESearchActivity.this);//登录人员的acdId
                TextView mAcdId =(TextView)view.findViewById(R.id.status_item_acdId);
                // The row's acdId is compared with the logged-in user's. Another person opens
                // their work list and the user's own row opens their own dynamics. Both forward
                // this screen's "start" and "end" extras.
                if(!acdId.equals(mAcdId.getText().toString())) {//如果搜索人员是其他人
                    intent = new Intent(FESearchActivity.this, PersonalWorkListActivity.class);
                    intent.putExtra("acdId", mAcdId.getText().toString());
                    intent.putExtra("start", getIntent().getStringExtra("start"));
                    intent.putExtra("end", getIntent().getStringExtra("end"));
                }else{//如果搜索是我，直接列出我的动态
                    intent = new Intent(FESearchActivity.this, MineWorkDynamicsActivity.class);
                    intent.putExtra("acdId", mAcdId.getText().toString());
                    intent.putExtra("start", getIntent().getStringExtra("start"));
                    intent.putExtra("end", getIntent().getStringExtra("end"));
                }
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }else if (getSearchFlag()==5) {//足迹 —人员查找
                Intent intent = new Intent(FESearchActivity.this, FootprintDetailActivity.class);
                intent.putExtra("staffId", temp.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }else if (getSearchFlag()==6) {
                // The whole row item is handed back as the result, not just its text fields.
                PeopleStatusList peopleStatusList=adapter.getItem(i);
                Intent intent=new Intent();
                intent.putExtra("opAttendanceInfo",peopleStatusList);
                setResult(RESULT_OK,intent);
                // setResult comes before onBackPressed so the result is in place when the activity
                // closes.
                onBackPressed();
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    }
};

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // Later pages are appended to the existing list, because only a new search replaces
            // it. page advances only once the asked page has arrived, so a failed page is asked
            // for again.
            mPresenter.setPage(page + 1);
            mPresenter.startLoading();
        }
    } ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The presenter is created before the views are looked up. That is safe because the
        // listeners use it only on user action.
        setPresenter(new FESearchActivity_Presenter(this, this));
        setSupportActionBar((Toolbar)findViewById(R.id.activity_toolbar));
        ActionBar actionBar=getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);//显示返回箭头
        content = (EditText) findViewById(R.id.search_content);
        TextView name = (TextView) findViewById(R.id.search_name);
        TextView staffId = (TextView) findViewById(R.id.search_staffId);
        name.setOnClickListener(listener);
        staffId.setOnClickListener(listener);
        mListView = findViewById(R.id.search_listview);
        // Registers the load-more callback, which asks for the page after the last one received.
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(itemListener);
        // Shown only when a search returns a count of 0.
        mNoData = findViewById(R.id.search_noData);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){//toolbar返回事件
        switch (item.getItemId()){
            // The toolbar's up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void setPresenter(FESearchActivity_Contract.Presenter mPresenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = mPresenter;
    }

    @Override
    public ArrayList<String> getSearchInfo() {
        Log.d(TAG, "-----------getSearchInfo()-----------");
        ArrayList<String> searchInfo = new ArrayList<>();
        searchInfo.add(content.getText().toString());
        searchInfo.add(String.valueOf(flag));//flag = 1,from name search; flag = 2, from id search
        if(getSearchFlag() == 3){
            searchInfo.add("2");
            searchInfo.add(getIntent().getStringExtra("orgCode"));//人数跟踪组织查找
        }
        if(getSearchFlag() == 4||getSearchFlag() == 6){
            searchInfo.add("2");
            searchInfo.add("");
        }
        return searchInfo;
    }

    public int getSearchFlag() {
        // Read again from the launching intent on each call; it defaults to 0 when the extra is
        // absent.
        Intent intent = getIntent();
        return intent.getIntExtra("searchFlag", 0);
    }

    @Override
    public void setSearchList(JSONObject staffInfo) {
        Log.d(TAG, "-----------setSearchList()-----------");
        try {
            JSONArray staffList;
            if (getSearchFlag() == 5) {
                staffList = new JSONArray(staffInfo.getString("staffList"));
            } else {
                staffList = new JSONArray(staffInfo.getString("opAttendanceInfo"));
            }
            Log.d(TAG, "搜索页面下载信息 " + staffList.toString());
            if (staffList.length() != 0) {
                mListView.setVisibility(View.VISIBLE);
                for (int i = 0; i < staffList.length(); i++) {
                    PeopleStatusList people_temp = new PeopleStatusList();
                    JSONObject everyStaff = staffList.getJSONObject(i);
                    // Footprint rows have no date or phone and store status as the attention flag.
                    // Other rows take the date from the top-level object, so every row on a page
                    // shares one date.
                    if (getSearchFlag() == 5) {
                        people_temp.setPortrait(everyStaff.getString("staffPicPath"));
                        people_temp.setStaffDetails(everyStaff.getString("staffName"), everyStaff.getString("staffId"),
                                everyStaff.getString("orgName"), everyStaff.getString("workAssignment"), everyStaff.getString("areaName"), "");
                        people_temp.setAttentionFlag(everyStaff.getInt("status"));
                        people_temp.setAttentionFlag(everyStaff.getInt("status"));
                    }else {
                        people_temp.setPortrait(everyStaff.getString("staffPicPath"));
                        people_temp.setStaffDetails(everyStaff.getString("staffName"), everyStaff.getString("staffId"),
                                everyStaff.getString("orgName"), everyStaff.getString("workAssignment"), everyStaff.getString("areaName"),
                                staffInfo.getString("date"), everyStaff.getString("phone"), everyStaff.getInt("status"));
                        people_temp.setAcdId(everyStaff.getString("acdId"));
                    }
                    list.add(people_temp);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page = page + 1;
                }
                if (adapter == null) {
                    // The adapter mode follows searchFlag: 3 uses mode 1 with this activity as the
                    // add-people listener, 5 uses mode 2 and sends attention add and cancel to the
                    // presenter, and anything else uses the plain adapter.
                    if(getSearchFlag() == 3){
                        adapter =new MyPeopleStatusArrayAdapter(FESearchActivity.this, R.layout.fragment_people_status_list_listitem, list , 1);
                        adapter.setOnAddPeopleListener(this);
                    }else if(getSearchFlag() == 5) {
                        adapter = new MyPeopleStatusArrayAdapter(FESearchActivity.this, R.layout.fragment_people_status_list_listitem, list , 2);
                        adapter.setOnAddAttentionListener(new MyPeopleStatusArrayAdapter.onAddAttentionListener() {
                            @Override
                            public void onAddAttentionClick(ArrayList<String> StaffIds) {
                                mPresenter.addAttention(StaffIds);
                            }
                        });
                        adapter.setOnCancleAttentionListener(new MyPeopleStatusArrayAdapter.onCancleAttentionListener() {
                            @Override
                            public void onCancleAttentionClick(ArrayList<String> deleteStaffids) {
                                mPresenter.deleteAttention(deleteStaffids);
                            }
                        });
                    }else {
                        adapter = new MyPeopleStatusArrayAdapter(FESearchActivity.this, R.layout.fragment_people_status_list_listitem, list);
                    }
                    mListView.setAdapter(adapter);
                    // On the first page with rows, the list stays visible and the no-data view is
                    // hidden.
                    mNoData.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // The end of results is reached when the rows collected so far equal the server's
                // "count". For example, with count 25 and pages of 10, 10 and 5 rows, the third
                // page brings the size to 25 and turns off load-more.
                if (list.size() == staffInfo.getInt("count")) {
                    mListView.noData();
                } else {
                    mListView.loadComplete();
                }
            } else if (staffInfo.getInt("count") == 0) {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAttentionStatus(int status, int position){
        // Needs an adapter, which exists only after a first page with rows. requireNonNull throws
        // if there is no item at that position.
        Objects.requireNonNull(adapter.getItem(position)).setAttentionFlag(status);
        adapter.notifyDataSetChanged();
    }

    public void setAddSucess(JSONObject staffInfo) {
        // Joins each entry's staffInfo and addMsg with no separator after the fixed "added" text.
        // If parsing fails partway, the toast shows only what was added before the failure.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        try {
            JSONArray addSucessList = staffInfo.getJSONArray("addResultInfo");
            for (int i = 0; i < addSucessList.length(); i++) {
                JSONObject book = addSucessList.getJSONObject(i);
                stringBuilder.append(book.getString("staffInfo"));
                stringBuilder.append(book.getString("addMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(FESearchActivity.this, getString(R.string.status_item_addattention) + stringBuilder , Toast.LENGTH_LONG).show();
    }

    public void deleteAttentionSucess(JSONObject staffInfo){
        // Works like setAddSucess, but reads "deleteResultInfo" and "deleteMsg" for the
        // cancel-attention toast.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");

        try {
            JSONArray cancelAddSucessList = staffInfo.getJSONArray("deleteResultInfo");
            for (int i = 0; i < cancelAddSucessList.length(); i++) {
                JSONObject book = cancelAddSucessList.getJSONObject(i);
                stringBuilder.append(book.getString("staffInfo"));
                stringBuilder.append(book.getString("deleteMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(FESearchActivity.this, getString(R.string.status_item_cancleattention) + stringBuilder, Toast.LENGTH_LONG).show();
    }

    public void setButtonStatus(int status, int position){
        // Changes the item's status rather than its attention flag, then redraws the list. The
        // same adapter and position rules as setAttentionStatus apply.
        Objects.requireNonNull(adapter.getItem(position)).setStatus(status);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAddPeopleClick(ArrayList<String> StaffIds) {
        // StaffIds needs at least three entries: [0] staff id, [1] name, [2] a value passed
        // through as is. The request is [orgCode, "[id]", StaffIds[2]]; for id "A1" the second
        // entry is the List.toString form "[A1]".
        ArrayList<String> staffInfo = new ArrayList<>();
        List<String> staffIds = new ArrayList<>();
        staffIds.add(StaffIds.get(0));
        staffInfo.add(getIntent().getStringExtra("orgCode"));
        staffInfo.add(staffIds.toString());
        staffInfo.add(StaffIds.get(2));
        if (mPresenter != null) {
            // The name is stored only when a request is actually sent, so setStaffSuccess shows
            // the person from the latest request.
            name = StaffIds.get(1);//姓名，用于加人时显示
            mPresenter.setStaffInfo(staffInfo);
        }
    }

    public void setStaffSuccess(JSONObject addSucessStaffInfo){
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append("");
        try{
            JSONArray addSucessList = addSucessStaffInfo.getJSONArray("addResultInfo");
            for (int i =0;i<addSucessList.length();i++){
                JSONObject book = addSucessList.getJSONObject(i);
                // Only entries with a non-zero addStatus are added to the toast, each as "；" plus
                // the stored name plus addMsg. All entries use that single stored name.
                if(book.getInt("addStatus")!=0){
                    stringBuilder.append("；");
                    stringBuilder.append(name);
                    stringBuilder.append(book.getString("addMsg"));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        Toast.makeText(FESearchActivity.this,getString(R.string.fesearchactivity_addsuccess)+stringBuilder,Toast.LENGTH_LONG).show();
        Intent intent=new Intent();
        // The raw reply is returned as "addPeopleList". The activity stays open, so the caller
        // receives it only once the user leaves.
        intent.putExtra("addPeopleList",addSucessStaffInfo.toString());
        setResult(RESULT_OK,intent);
    }

    /**
     * Lets the presenter end the list's loading state when no rows are being added.
     */
    public void loadComplete(){mListView.loadComplete();}
}
