/*
 * Shows a staff list for one of two screens, chosen by the integer "flag" intent extra: flag 0
 * lists an organization's staff and flag 1 lists the staff of a work story. onCreate creates the
 * presenter, stores it through setPresenter, sets the title from the flag, and then calls start on
 * the presenter. The presenter reads the flag and codes back from this activity, posts the
 * request, and passes a successful reply to getOrganizationStaffList, which fills the ListView.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.teammember;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyMineOrganizationStaffAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 添加职动页面的谁可见
 */

public class AddWorkWhoMemberActivity extends MainApplication implements AddWorkWhoMemberActivity_Contract.View{
    /*---------------------------------------数据--------------------------------------*/
    private static final String TAG = "[FMP]" + AddWorkWhoMemberActivity.class.getSimpleName();

    private AddWorkWhoMemberActivity_Contract.Presenter mPresenter;

    private TextView title;

    private ListView names;

    /*---------------------------------------生命周期--------------------------------------*/

    /**
     * 页面创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workdynamics_addworkdynamics_who_member);
        // The presenter must be stored before start is called at the end of onCreate, and it keeps
        // this activity to read intent values and deliver results.
        setPresenter(new AddWorkWhoMemberActivity_Presenter(this,this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        //标题栏
        title = (TextView) findViewById(R.id.activity_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A flag other than 0 or 1, including the default 200 when the extra is missing,
            // leaves the title text as the layout sets it.
            if (getFlag() == 0){
                title.setText(getString(R.string.who_teammember_title));
            }else if (getFlag() == 1){
                title.setText(getString(R.string.workdynamics_add_peoplesee));
            }
            // The toolbar's own title is blanked so the text shows only in the custom title view.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The list view must be found before start runs, because the response callback sets its
        // adapter.
        names = (ListView) findViewById(R.id.addwork_who_memberlist);

        if (mPresenter != null) {
            mPresenter.start();
        }
    }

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
    public void getOrganizationStaffList(JSONObject object) {
        Log.d(TAG, "-----------getOrganizationInfo()-----------");
        try {
            Log.d(TAG, "成员管理页面下载信息 " + object.toString());
            JSONArray array = new JSONArray();
            // The reply's array key depends on the flag, and any other flag keeps the empty array,
            // which clears the list below.
            if (getFlag() == 0){
                array = object.getJSONArray("orgStaffInfo");
            }else if (getFlag() == 1){
               array = object.getJSONArray("orgStaffList");
            }

            if (array.length() > 0){
                List<Map<String , String >> stringList = new ArrayList<>();
                for (int index = 0; index < array.length(); index++) {
                    JSONObject staffObject = array.getJSONObject(index);
                    Map<String ,String> map = new LinkedHashMap<>();
                    // getString throws if staffName or staffId is missing, which jumps to the
                    // catch and leaves the current adapter in place.
                    String staffName = staffObject.getString("staffName");
                    // 取姓名最后两个字作为昵称
                    map.put("nickName",staffName.substring(Math.max(0, staffName.length() - 2)));
                    map.put("staffName", staffName);
                    map.put("staffId",staffObject.getString("staffId"));
                    stringList.add(map);
                }
                MyMineOrganizationStaffAdapter myMineOrganizationStaffAdapter = new MyMineOrganizationStaffAdapter(this,stringList);
                names.setAdapter(myMineOrganizationStaffAdapter);
            }else {
                // Removing the adapter on an empty array stops rows from an earlier load staying
                // on screen.
                names.setAdapter(null);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(AddWorkWhoMemberActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public String getOrganizationCode() {
        return getIntent().getStringExtra("orgCode");
    }
    @Override
    public int getFlag() {
        // 200 comes back when no flag was passed, and it matches neither branch the view and
        // presenter test for.
        return getIntent().getIntExtra("flag",200);
    }
    @Override
    public String getWorkStoryCode() {
        return getIntent().getStringExtra("workStoryCode");
    }

}
