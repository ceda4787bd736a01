/*
 * Shows a checkable list of organizations for filtering work dynamics and returns the user's
 * choice to the calling screen. onCreate reads the org ids chosen earlier from the intent, builds
 * the presenter and calls start; the presenter later hands the server response to
 * setOrganizationList on the main thread. That method builds the adapter, ticks the rows whose
 * orgId was chosen before and restores the select-all state. The submit click then reads the
 * adapter's state map, sends the chosen rows back with setResult and closes the page.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.teamfilter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyWorkDynamicsTeamFilterAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：工作动态-团队筛选页面
 */
public class WorkDynamicsTeamFilterActivity extends MainApplication implements WorkDynamicsTeamFilterActivity_Contract.View, View.OnClickListener {

    private static final String TAG = "[FMP]" + WorkDynamicsTeamFilterActivity.class.getSimpleName();

    //定义接口对象
    private WorkDynamicsTeamFilterActivity_Contract.Presenter mPresenter;

    //定义页面组件
    private TextView submit;
    private CheckBox chooseAll;
    private ListView listView;

    //数据适配器
    private MyWorkDynamicsTeamFilterAdapter adapter;

    /**
     * Org ids chosen before; replaced in onCreate by the "orgIdArr" extra and read in
     * setOrganizationList to tick rows again.
     */
    private ArrayList<String> orgIdArr = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workdynamics_teamfilter);

        Intent intent = this.getIntent();
        orgIdArr = intent.getStringArrayListExtra("orgIdArr");
        Log.d(TAG, "上页传输信息：" + orgIdArr);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The presenter has to exist before start is called at the end of onCreate; it keeps this
        // activity as its view and posts its results back here.
        setPresenter(new WorkDynamicsTeamFilterActivity_Presenter(this, this));

        submit = findViewById(R.id.workaynamics_teamFilter_submit);
        chooseAll = findViewById(R.id.workaynamics_teamFilter_team_chooseAll_checkbox);
        listView = findViewById(R.id.workaynamics_teamFilter_team_list);

        submit.setOnClickListener(this);

        // This uses a click listener, not a checked-change listener, so the setChecked(true) call
        // in setOrganizationList does not fire it; before the list has loaded there is no adapter
        // and a click only changes the box.
        chooseAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    adapter.setAllChosed(chooseAll.isChecked());
                }
            }
        });

        // Only starts the load: setOrganizationList runs later when the response arrives, so the
        // list stays empty until then.
        if (null != mPresenter) {
            mPresenter.start();
        }
    }


    /**
     * 返回按钮处理
     *
     * @param item 点击的"返回"按钮
     * @return 是否已处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow, enabled in onCreate, acts like the back key and closes the page
        // without setting a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * 页面1-1：设置清单数据
     *
     * @param jsonObject 接口返回的json数据
     */
    @Override
    public void setOrganizationList(JSONObject jsonObject) {
        Log.d(TAG, "-----------setOrganizationList()-----------");
        Log.d(TAG, "团队筛选页面下载信息 " + jsonObject.toString());

        // LinkedHashMap rows keep orgId before orgName, which fixes the key order in the string
        // sent back on submit.
        ArrayList<Map<String, String>> list = new ArrayList<>();

        try {
            // A missing key throws JSONException, which is caught below. An empty array still gets
            // an (empty) adapter, so select-all and submit work on it.
            JSONArray jsonArray = jsonObject.getJSONArray("filterOrganizeList");
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> map = new LinkedHashMap<>();
                JSONObject object = jsonArray.getJSONObject(i);
                map.put("orgId", object.getString("orgId"));
                map.put("orgName", object.getString("orgName"));
                list.add(map);
            }

            adapter = new MyWorkDynamicsTeamFilterAdapter(this, list, chooseAll);
            // Earlier choices are restored by position: row i is ticked when its orgId is in
            // orgIdArr. For example, orgIdArr ["12"] with rows 10, 12 and 15 ticks only index 1.
            for (int i = 0; i < jsonArray.length(); i++) {
                if (orgIdArr.size() > 0) {
                    if (orgIdArr.contains(jsonArray.getJSONObject(i).getString("orgId"))) {
                        adapter.setChosed(i, true);
                    }
                }
            }
            // The adapter is attached after the ticks are applied, so the first draw already shows
            // the restored choices.
            listView.setAdapter(adapter);

            // This is the key this page returns on submit. When the caller passes it as true,
            // every row and the checkbox are ticked on top of the per-id restore above.
            if (getIntent().getBooleanExtra("isAllchosed", false)) {
                chooseAll.setChecked(true);
                adapter.setAllChosed(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 页面1-2：设置Presenter
     *
     * @param presenter 控制对象
     */
    @Override
    public void setPresenter(WorkDynamicsTeamFilterActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = presenter;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.workaynamics_teamFilter_submit:
                // No list came, so nothing was chosen here: the page closes without a result and
                // the previous filter stays.
                if (adapter == null) {
                    onBackPressed();
                    break;
                }
                // Rows are chosen through the adapter's state map by index. Any index with an
                // entry there is added, and an index with no entry is skipped.
                Map<Integer, Boolean> state = adapter.state;
                ArrayList<HashMap<String, Object>> resultArr = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (null == state.get(i)) {
                        continue;
                    }
                    resultArr.add((HashMap<String, Object>) adapter.getItem(i));
                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra("isAllchosed", chooseAll.isChecked());
                // The list goes back in its toString form, not as JSON. One chosen row gives
                // [{orgId=12, orgName=A}], and no chosen rows give [].
                resultIntent.putExtra("TeamResult", resultArr.toString());
                Log.d(TAG, "团队页面地区下载信息 " + resultArr.toString());
                // The result is set before onBackPressed finishes the page, so the caller gets
                // RESULT_OK with these extras.
                setResult(RESULT_OK, resultIntent);

                onBackPressed();
                break;
        }
    }


}
