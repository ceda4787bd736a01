/*
 * Collects a new organization's name, type, industry, staff scale and regions, then passes them to
 * the presenter, which creates it on the server. Industry is picked from a two-level picker built
 * from the "organizationConditionInfo" JSON in shared preferences. Regions come back from
 * FMTeamLocationListActivity through startActivityForResult with request code 0. Type comes from a
 * two-choice dialog. Each picked value is held twice, in a visible label and a hidden id TextView;
 * only the id views, the name and the scale are sent. On success the presenter calls
 * setOrganizationInfo, which opens MTCreateActivity.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.createteam;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.createteam.create.MTCreateActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.HidekeyBordUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.airsaid.pickerviewlibrary.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMTeamActivity extends MainApplication implements FMTeamActivity_Contract.View {
    private static final String TAG = "[FMP]" + FMTeamActivity.class.getSimpleName();
    private FMTeamActivity_Contract.Presenter mPresenter;

    private EditText name; //公司名称
    private TextView status; //公司形态
    /**
     * Holds "0" or "1", written by onCreate and dialogListener and sent as the fifth save field.
     */
    private TextView statusId; //公司形态ID
    private TextView industry; //所属行业
    private TextView industryId; //所属行业ID
    private EditText number; //公司规模
    private TextView location; //公司地区
    /**
     * Holds the toString of an ArrayList of region ids, such as "[3, 7]"; the presenter parses
     * this text back with new JSONArray.
     */
    private TextView locationId; //公司地区ID

    private SharedPreferences sp;
    /**
     * Rebuilt on each save press. Its order is name, industry id, scale, region ids, type id,
     * which must match the indices the presenter reads.
     */
    private ArrayList<String> updateList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_team);

        // The presenter gets this activity both as its Context and as its view; it must exist
        // before the save button can submit.
        setPresenter(new FMTeamActivity_Presenter(this,this));
        // The same preferences file and key are read by FMTeamLocationListActivity for the region
        // list.
        sp = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true); //ToolBar标题左侧返回按钮
        }

        name = findViewById(R.id.mine_team_name);
        LinearLayout statusLayout = findViewById(R.id.mine_team_statuslayout);
        status = findViewById(R.id.mine_team_status);
        statusId = findViewById(R.id.mine_team_status_id);
        // The default keeps the type field non-empty when its row is hidden, so the empty-field
        // check on save still passes.
        statusId.setText("0"); //默认为一般公司
        industry = findViewById(R.id.mine_team_industry);
        industryId = findViewById(R.id.mine_team_industry_id);
        number = findViewById(R.id.mine_team_number);
        location = findViewById(R.id.mine_team_location);
        locationId = findViewById(R.id.mine_team_location_id);
        Button button = findViewById(R.id.mine_team_button);
        button.setTextColor(Color.WHITE);

        //编辑状态(1)，新建公司隐藏公司形态
        if (PreferencesUtil.getEditFlag(this) == 0)
            statusLayout.setVisibility(View.GONE);

        // All four clickable views share one listener that branches on the view id.
        status.setOnClickListener(listener);
        industry.setOnClickListener(listener);
        location.setOnClickListener(listener);
        button.setOnClickListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //左侧按钮 -> 返回上一层
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(FMTeamActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setOrganizationInfo(JSONObject jsonObject) { //跳转到团队详情页
        // MTCreateActivity receives the server response as element 0 and the flag "1" as element 1
        // of the "orgInfo" list.
        ArrayList<String> listTemp = new ArrayList<>();
        listTemp .add(jsonObject.toString());
        listTemp .add("1");

        Intent intent = new Intent(FMTeamActivity.this, MTCreateActivity.class);
        intent.putStringArrayListExtra("orgInfo",listTemp );
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    /**
     * A JSONException in any branch is caught at the end and only printed, so the screen stays as
     * it was.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These three lists are rebuilt on every click and kept parallel: top-level names, the
            // second-level names for each top entry, and name/id maps at the same indices.
            ArrayList<String> optionsIndLT = new ArrayList<>();
            ArrayList<ArrayList<String>> optionsIndLTDownload = new ArrayList<>();
            final ArrayList<ArrayList<Map<String, Object>>> idOptionsIndLT = new ArrayList<>();

            try {
                // Created on every click, though only the industry branch uses it.
                final OptionsPickerView<String> pvOptions = new OptionsPickerView<>(FMTeamActivity.this);

                switch (v.getId()) {
                    case R.id.mine_team_status: //显示（获取）公司形态
                        Log.d(TAG, "已选形态(0一般1行政)：" + statusId.getText());
                        // Item 0 is always shown checked, whatever statusId currently holds.
                        AlertDialog dialog = new AlertDialog.Builder(FMTeamActivity.this)
                                .setSingleChoiceItems(new CharSequence[]{getString(R.string.team_status_normal), getString(R.string.team_status_special)}, 0, dialogListener)
                                .show();
                        dialog.setCanceledOnTouchOutside(true);
                        break;

                    case R.id.mine_team_industry: //显示（获取）公司所属行业
                        // Hides a keyboard left open by the name or scale field before the picker
                        // appears.
                        HidekeyBordUtil.hideKeyBoard(FMTeamActivity.this, industry);

                        // Only this control reads the stored conditions; when they are missing or
                        // not JSON, it falls into the catch and does nothing.
                        JSONObject object = new JSONObject(sp.getString("organizationConditionInfo", ""));
                        JSONArray array = object.getJSONArray("industryTypeInfo");
                        Log.d(TAG, "创建团队页面行业下载信息 " + array);

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            optionsIndLT.add(o.getString("indTypeName"));

                            // Reading with getString and parsing again works both when
                            // industryInfo is a nested array and when it is a JSON string holding
                            // one.
                            JSONArray indArray = new JSONArray(o.getString("industryInfo"));
                            ArrayList<String> indLT = new ArrayList<>(); //获取每一项对应多条二级联动信息
                            ArrayList<Map<String,Object>> idIndLT = new ArrayList<>(); //同上，ID
                            for (int j = 0; j < indArray.length(); j++) {
                                JSONObject o1 = indArray.getJSONObject(j);
                                Map<String,Object> idOptionMap = new HashMap<>();
                                idOptionMap.put("name",o1.getString("indName"));
                                idOptionMap.put("id",o1.getString("indCode"));

                                indLT.add(o1.getString("indName"));
                                idIndLT.add(idOptionMap);
                            }
                            optionsIndLTDownload.add(indLT);
                            idOptionsIndLT.add(idIndLT);
                        }

                        //设置二级联动
                        pvOptions.setPicker(optionsIndLT, optionsIndLTDownload, true);
                        pvOptions.setTitle(getString(R.string.team_industry_hint));
                        pvOptions.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int option2, int options3) {
                                // For example options1 = 2 and option2 = 0 shows "third category -
                                // its first industry" and stores the id from idOptionsIndLT[2][0].
                                industry.setText(optionsIndLT.get(options1)+" - "+optionsIndLTDownload.get(options1).get(option2));
                                industryId.setText((String) idOptionsIndLT.get(options1).get(option2).get("id"));
                            }
                        });
                        pvOptions.show();
                        break;

                    case R.id.mine_team_location: //获取公司地区
                        // The chosen regions come back in onActivityResult under request code 0.
                        Intent intent0 = new Intent(FMTeamActivity.this, FMTeamLocationListActivity.class);
                        FMTeamActivity.this.startActivityForResult(intent0, 0);
                        FMTeamActivity.this.overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;

                    case R.id.mine_team_button: //保存信息
                        // Names of 32 or more characters are rejected; 31 passes.
                        if (name.getText().toString().length() >= 32) {
                            Toast.makeText(FMTeamActivity.this, getString(R.string.team_warnName), Toast.LENGTH_LONG).show();
                            break;
                        }

                        updateList = new ArrayList<>(); //每次保存重新收集
                        updateList.add(name.getText().toString());
                        updateList.add(industryId.getText().toString());
                        updateList.add(number.getText().toString());
                        updateList.add(locationId.getText().toString());
                        updateList.add(statusId.getText().toString());
                        Log.d(TAG, "创建团队页面保存信息：" + updateList);

                        // Any empty field, such as an industry or region never picked, blocks the
                        // save.
                        Boolean hide = false;
                        for (int i = 0; i < updateList.size(); i++)
                            if (updateList.get(i).isEmpty())
                                hide = true;

                        if (hide) {
                            // Drops the partial list so no incomplete data stays in the field.
                            updateList = new ArrayList<>();
                            Toast.makeText(FMTeamActivity.this, getString(R.string.team_warnEmpty), Toast.LENGTH_LONG).show();
                            break;
                        }

                        // Only the list is handed over; the presenter shows loading and calls back
                        // setOrganizationInfo on success.
                        if (mPresenter != null)
                            mPresenter.setOrganization(updateList);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The which index matches the two items in the dialog: 0 is the normal type, 1 the special
     * type. Either choice closes the dialog at once.
     */
    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    status.setText(getString(R.string.team_status_normal));
                    statusId.setText("0");
                    dialog.dismiss();
                    break;

                case 1:
                    status.setText(getString(R.string.team_status_special));
                    statusId.setText("1");
                    dialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 0, the region picker, is handled.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> idArray = new ArrayList<>();
                    StringBuilder sb = new StringBuilder(); //展示名称
                    try {
                        // requireNonNull throws a NullPointerException when the result has no
                        // extras; only JSONException is caught here.
                        Log.d(TAG, "团队页面地区下载信息 " + Objects.requireNonNull(intent.getExtras()).getString("locationResult"));
                        JSONArray array = new JSONArray(Objects.requireNonNull(intent.getExtras()).getString("locationResult"));

                        // With nothing selected the earlier region text and ids stay; this break
                        // leaves the switch.
                        if (array.length() <= 0)
                            break;

                        for (int i = 0; i < array.length(); i++) {
                            // Each element carries "name" and "num" keys, as built by
                            // FMTeamLocationListActivity.
                            JSONObject jsonObj = new JSONObject(array.get(i).toString());
                            sb.append(jsonObj.getString("name")).append("，");
                            idArray.add(jsonObj.getString("num"));
                        }

                        // Drops the trailing "，" separator: names A and B build "A，B，" and show
                        // "A，B". The non-empty check above ensures there is at least one
                        // separator.
                        location.setText(sb.substring(0, sb.length() - 1));
                        // For example ids 3 and 7 become "[3, 7]".
                        locationId.setText(idArray.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
