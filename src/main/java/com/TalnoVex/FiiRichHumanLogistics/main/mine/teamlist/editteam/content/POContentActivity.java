package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.content;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyMineOrganizationStaffAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* ****************************************************************
* 代码说明：-团队内容-
*      需要传入信息（"organizationInfo"）：组织码，组织名称，负责人，员工人数，邀请码,标识码
*      显示团队信息与成员；扫描人员二维码添加成员（标识码为2时不能添加）。
* ***************************************************************/
public class POContentActivity extends MainApplication implements POContentActivity_Contract.View {
    private static final String TAG = "[FMP]" + POContentActivity.class.getSimpleName();
    private static final int SCAN_STAFF = 1;

    private POContentActivity_Contract.Presenter mPresenter;
    private ArrayList<String> list;//接收信息列表
    private TextView name, manager, industry, location, number;
    private ListView staffList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_teamlist_organization_content);

        setPresenter(new POContentActivity_Presenter(this, this));

        list = getIntent().getStringArrayListExtra("organizationInfo");
        Log.d(TAG, "上页传输信息：" + list);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        TextView title = findViewById(R.id.activity_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            title.setText(R.string.organization_content_title);
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        name = findViewById(R.id.organization_content_name);
        manager = findViewById(R.id.organization_content_manager);
        industry = findViewById(R.id.organization_content_industry);
        location = findViewById(R.id.organization_content_location);
        number = findViewById(R.id.organization_content_number);
        staffList = findViewById(R.id.organization_content_listview);
        TextView add = findViewById(R.id.organization_content_add);

        if (list.get(5).equals("2")) {
            add.setVisibility(View.GONE);
        }
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用摄像头前，需要检查权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.PERMISSION_QRCODE_SCANNER);
                    return;
                }
                openScanner();
            }
        });

        mPresenter.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(POContentActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public String getOrganizationCode() {
        return list.get(0);
    }

    @Override
    public void setOrganizationInfo(JSONObject object) {
        try {
            JSONObject orgInfo = object.getJSONObject("orgInfo");
            name.setText(orgInfo.getString("orgName"));
            manager.setText(orgInfo.getString("managerName"));
            industry.setText(orgInfo.getString("indName"));
            number.setText(getString(R.string.teamlist_number, orgInfo.getString("staffNum")));
            JSONArray locations = orgInfo.getJSONArray("locationInfo");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < locations.length(); i++) {
                if (i > 0) {
                    sb.append("，");
                }
                sb.append(locations.getJSONObject(i).getString("locationName"));
            }
            location.setText(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOrganizationStaff(JSONObject object) {
        List<Map<String, String>> staff = new ArrayList<>();
        try {
            JSONArray array = object.getJSONArray("orgStaffInfo");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Map<String, String> map = new LinkedHashMap<>();
                String staffName = o.getString("staffName");
                // 取姓名最后两个字作为昵称
                map.put("nickName", staffName.substring(Math.max(0, staffName.length() - 2)));
                map.put("staffName", staffName);
                map.put("staffId", o.getString("staffId"));
                if (o.has("managerLevel")) {
                    map.put("managerLevel", o.getString("managerLevel"));
                }
                staff.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        staffList.setAdapter(new MyMineOrganizationStaffAdapter(this, staff));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == flagConstants.PERMISSION_QRCODE_SCANNER) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openScanner();
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Scanner type 1: a staff card's code offers to add that staff to this team; RESULT_OK comes
     * back once someone was added.
     */
    private void openScanner() {
        Intent intent = new Intent(this, CameraScanningActivity.class);
        intent.putExtra("scannerType", flagConstants.Scanner_Organization_Add_Staff);
        intent.putExtra("orgCode", list.get(0));
        intent.putExtra("editFlag", PreferencesUtil.getEditFlag(this));
        startActivityForResult(intent, SCAN_STAFF);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_STAFF && resultCode == RESULT_OK) {
            mPresenter.start();
        }
    }
}
