/*
 * Lets the author of a work post choose who can see it: teams from a server list, each with a
 * checkbox, and a grid of people added one by one. The caller passes the orgIds already chosen as
 * "orgIdArr" and the earlier people as a JSON "objectWhoSee" with a staffList. onCreate starts the
 * presenter, which fetches the teams and calls setWhoSeeList. That method builds the team adapter,
 * ticks the rows whose orgId was passed in, and fills the people grid. Adding people opens a
 * picker whose result replaces the grid. Submit sends back the ticked teams, the select-all state
 * and the people in the same staffList shape.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFieldCardAddedManagerGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyWorkDynamicsTeamFilterAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addmanager.FieldCardAddManagerActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.teammember.AddWorkWhoMemberActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表工作动态时选择「谁可看」的页面
 */
public class AddWorkWhoActivity extends MainApplication implements AddWorkWhoActivity_Contract.View {
    private static final String TAG = "[FMP]" + AddWorkWhoActivity.class.getSimpleName();

    private AddWorkWhoActivity_Contract.Presenter mPresenter;
    /**
     * Team rows keyed orgId, orgCode and orgName, filled from the server's organizeList in
     * setWhoSeeList.
     */
    private ArrayList<Map<String, String>> arrayListMap = new ArrayList<>();
    /**
     * People rows keyed acdId, name and portrait, shown in the grid. A picker result replaces this
     * list.
     */
    private ArrayList<Map<String, String>> arrayListMap2 = new ArrayList<>();
    /**
     * Replaced in onCreate by the orgIds passed in, and used only to tick rows when the team list
     * arrives.
     */
    private ArrayList<String> list = new ArrayList<>();
    private MyWorkDynamicsTeamFilterAdapter adapter;
    private CheckBox allChose;
    private GridView listView2;
    private MyFieldCardAddedManagerGridviewAdapter adapter2;
    private ListView listView;
    /**
     * Parsed from the "objectWhoSee" extra and expected to hold a "staffList" array whose items
     * have acdId, staffName and staffPicPath.
     */
    private JSONObject objectPeople;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workdynamics_addworkdynamics_who);

        // The activity hands the presenter to itself; start runs only at the end of onCreate,
        // after every view it fills has been found.
        setPresenter(new AddWorkWhoActivity_Presenter(this, this));
        list = getIntent().getStringArrayListExtra("orgIdArr");
        Log.d(TAG, "上页传输信息：" + list);
        try {
            objectPeople = new JSONObject(getIntent().getStringExtra("objectWhoSee"));
            Log.d(TAG, "上页传输信息：" + objectPeople.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        allChose = (CheckBox) findViewById(R.id.addworkdynamics_who_team_chooseAll_checkbox);
        allChose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The team adapter exists only after the list arrives, so a tap before that
                // changes only the checkbox.
                if (adapter != null) {
                    adapter.setAllChosed(allChose.isChecked());
                }
            }
        });

        listView2 = (GridView) findViewById(R.id.addworkdynamics_who_peoplelist);
        TextView addPeople = (TextView) findViewById(R.id.addworkdynamics_who_add_people);
        TextView submit = (TextView) findViewById(R.id.addworkdynamics_who_submit);
        listView = (ListView) findViewById(R.id.addworkdynamics_who_team_list);
        addPeople.setOnClickListener(listener);
        submit.setOnClickListener(listener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "-----------setOnItemClickListener-----------" + position);
                // Opens the member screen for the tapped team's orgCode with flag 0. It is started
                // without a result, so nothing from it comes back here.
                Map<String, String> mMap = (Map<String, String>) adapter.getItem(position);
                Intent intent = new Intent(AddWorkWhoActivity.this, AddWorkWhoMemberActivity.class);
                String orgCode = mMap.get("orgCode");
                intent.putExtra("orgCode", orgCode);
                int flag = 0;
                intent.putExtra("flag", flag);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addworkdynamics_who_add_people:
                    Intent intent = new Intent(AddWorkWhoActivity.this, FieldCardAddManagerActivity.class);
                    intent.putExtra("selectTitle", getString(R.string.add_who_selecttitle));
                    Bundle bundle = new Bundle();
                    // The current people go to the picker as "addManagerList", and its answer
                    // returns under FieldCard_Application_AddManager.
                    bundle.putSerializable("addManagerList", arrayListMap2);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, flagConstants.FieldCard_Application_AddManager);
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;
                case R.id.addworkdynamics_who_submit:
                    // No list came, so nothing was chosen here: the page closes without a result
                    // and the previous choice stays.
                    if (adapter == null) {
                        onBackPressed();
                        break;
                    }
                    // Maps a row index to a Boolean. Any row with an entry counts as chosen,
                    // whatever its value. For example, with 4 rows and entries for 0 and 2, rows 0
                    // and 2 are collected.
                    Map<Integer, Boolean> state = adapter.state;
                    ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (state.get(i) != null) {
                            HashMap hashMap = (HashMap) adapter.getItem(i);
                            arrayList.add(hashMap);
                        }
                    }
                    try {
                        JSONObject objectNew = new JSONObject();
                        JSONArray arrayPeople = new JSONArray();
                        // Turns grid rows back into server field names (name to staffName,
                        // portrait to staffPicPath). This gives the same shape this screen reads
                        // from objectWhoSee, so the result can be passed in again next time.
                        for (int i = 0; i < adapter2.getCount(); i++) {
                            Map<String, String> map = (HashMap<String, String>) adapter2.getItem(i);
                            JSONObject object = new JSONObject();
                            object.put("acdId", map.get("acdId"));
                            object.put("staffName", map.get("name"));
                            object.put("staffPicPath", map.get("portrait"));
                            arrayPeople.put(object);
                        }
                        objectNew.put("staffList", arrayPeople);
                        Intent intent1 = new Intent();
                        // Tells the caller whether select-all was ticked at submit time, apart
                        // from the team list itself.
                        intent1.putExtra("isAllchosed",allChose.isChecked());
                        // This is the list's toString, not JSON. A chosen row prints like
                        // "[{orgId=12, orgCode=C3, orgName=Sales}]", with keys in insertion order
                        // because the rows are LinkedHashMaps.
                        intent1.putExtra("teamResult", arrayList.toString());
                        intent1.putExtra("peopleResult", objectNew.toString());
                        setResult(RESULT_OK,intent1);
                        onBackPressed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case flagConstants.FieldCard_Application_AddManager:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "-----------onActivityResult()-----------");
                    ArrayList<Map<String, String>> arr1 = (ArrayList<Map<String, String>>) data.getSerializableExtra("addManagerList");
                    // A new list replaces the old one, so the grid shows exactly what the picker
                    // returned. Only acdId, name and portrait are copied from each entry.
                    arrayListMap2 = new ArrayList<>();
                    for (int i = 0; i < arr1.size(); i++) {
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("acdId", arr1.get(i).get("acdId"));
                        map.put("name", arr1.get(i).get("name"));
                        map.put("portrait", arr1.get(i).get("portrait"));
                        arrayListMap2.add(map);
                    }

                    GridViewUtil.setGridView(this, arrayListMap2, listView2, 70);
                    adapter2 = new MyFieldCardAddedManagerGridviewAdapter(this, arrayListMap2, true);
                    // The cap here is the current count, while setWhoSeeList uses 100.
                    adapter2.setMaxItems(arrayListMap2.size());
                    listView2.setAdapter(adapter2);
                    // Delete clicks run nothing in this activity beyond what the adapter itself
                    // does.
                    adapter2.setOnDeleteListener(new MyFieldCardAddedManagerGridviewAdapter.OnDeleteListener() {
                        @Override
                        public void OnDeleteClick(int position) {
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setWhoSeeList(JSONObject mJsonObject) {
        try {
            JSONArray jsonArray1 = mJsonObject.getJSONArray("organizeList");
            if (jsonArray1.length() > 0) {
                for (int i = 0; i < jsonArray1.length(); i++) {
                    Map<String, String> mMap = new LinkedHashMap<String, String>();
                    JSONObject jsonObject = jsonArray1.getJSONObject(i);
                    mMap.put("orgId", jsonObject.getString("orgId"));
                    mMap.put("orgCode", jsonObject.getString("orgCode"));
                    mMap.put("orgName", jsonObject.getString("orgName"));

                    arrayListMap.add(mMap);
                }
                adapter = new MyWorkDynamicsTeamFilterAdapter(this, arrayListMap, allChose);
                // Ticks rows by index when their orgId is in the list passed in. For example, if
                // the list holds "7" and the server orgIds are "3" and "7", then setChosed(1,
                // true) runs.
                if (list.size() > 0){
                    for (int i = 0; i < jsonArray1.length(); i++) {
                        if (list.contains(jsonArray1.getJSONObject(i).getString("orgId"))){
                            adapter.setChosed(i, true);
                        }
                    }
                }
            } else {
                // An empty team list still gets an adapter, so submit and select-all have one to
                // work with.
                adapter = new MyWorkDynamicsTeamFilterAdapter(this, arrayListMap, allChose);
            }
            listView.setAdapter(adapter);

            // A parsed object prints as at least "{}", so this branch runs whenever objectPeople
            // was parsed.
            if (!objectPeople.toString().isEmpty()) {
                JSONArray array = objectPeople.getJSONArray("staffList");
                // The people passed in are appended to arrayListMap2, which the picker later
                // receives as the starting selection.
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        Map<String, String> mMap = new LinkedHashMap<>();
                        mMap.put("acdId", object1.getString("acdId"));
                        mMap.put("name", object1.getString("staffName"));
                        mMap.put("portrait", object1.getString("staffPicPath"));
                        arrayListMap2.add(mMap);
                    }
                }
                GridViewUtil.setGridView(this, arrayListMap2, listView2, 70);
                adapter2 = new MyFieldCardAddedManagerGridviewAdapter(this, arrayListMap2, true);
                // Caps the grid at 100 items for the people passed in.
                adapter2.setMaxItems(100);
                listView2.setAdapter(adapter2);
                adapter2.setOnDeleteListener(new MyFieldCardAddedManagerGridviewAdapter.OnDeleteListener() {
                    @Override
                    public void OnDeleteClick(int position) {

                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(AddWorkWhoActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }
}
