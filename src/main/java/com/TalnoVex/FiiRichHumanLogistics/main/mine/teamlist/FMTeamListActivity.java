package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.createteam.FMTeamActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.MPOrganizationActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* ****************************************************************
* 代码说明：-团队名单-
*      列出员工所在的团队（每次回到本页重新获取），点击进入团队详情；
*      创建团队，扫描团队二维码申请加入。
* ***************************************************************/
public class FMTeamListActivity extends MainApplication implements FMTeamListActivity_Contract.View {
    private static final String TAG = "[FMP]" + FMTeamListActivity.class.getSimpleName();

    private FMTeamListActivity_Contract.Presenter mPresenter;
    private ListView listView;
    /**
     * One map per team, keys as the server sends them; staffNumText is the count shown.
     */
    private List<Map<String, String>> teamList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_teamlist);

        setPresenter(new FMTeamListActivity_Presenter(this, this));

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        TextView title = findViewById(R.id.activity_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            title.setText(R.string.teamlist_title);
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true); //ToolBar标题左侧返回按钮
        }

        listView = findViewById(R.id.teamlist_listview);
        TextView create = findViewById(R.id.teamlist_create);
        TextView scan = findViewById(R.id.teamlist_scan);

        create.setOnClickListener(listener);
        scan.setOnClickListener(listener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order MPOrganizationActivity reads: 0 org code, 1 org name, 2 manager,
                // 3 staff count, 4 invite code (the text of the team's QR code), 5 org type.
                Map<String, String> team = teamList.get(position);
                ArrayList<String> info = new ArrayList<>();
                info.add(team.get("orgCode"));
                info.add(team.get("orgName"));
                info.add(team.get("managerName"));
                info.add(team.get("staffNum"));
                info.add(team.get("inviteCode"));
                info.add(team.get("orgType"));
                Intent intent = new Intent(FMTeamListActivity.this, MPOrganizationActivity.class);
                intent.putStringArrayListExtra("organizationInfo", info);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
    }

    /**
     * The list is fetched each time the screen shows, so a team created, renamed, joined or left
     * on the screens opened from here is shown on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setPresenter(FMTeamListActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setOrganizationList(JSONObject object) {
        teamList = new ArrayList<>();
        try {
            JSONArray array = object.getJSONArray("organizationList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Map<String, String> team = new HashMap<>();
                team.put("orgCode", o.getString("orgCode"));
                team.put("orgName", o.getString("orgName"));
                team.put("managerName", o.getString("managerName"));
                team.put("staffNum", o.getString("staffNum"));
                team.put("staffNumText", getString(R.string.teamlist_number, o.getString("staffNum")));
                team.put("inviteCode", o.getString("inviteCode"));
                team.put("orgType", o.getString("orgType"));
                teamList.add(team);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "团队名单：" + teamList);
        listView.setAdapter(new SimpleAdapter(this, teamList, R.layout.fragment_mine_teamlist_listitem,
                new String[]{"orgName", "managerName", "staffNumText"},
                new int[]{R.id.teamlist_listitem_name, R.id.teamlist_listitem_manager, R.id.teamlist_listitem_number}));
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
     * Scanner type 0: a team's code shows the team and offers to ask to join it.
     */
    private void openScanner() {
        Intent intent = new Intent(this, CameraScanningActivity.class);
        intent.putExtra("scannerType", flagConstants.Scanner_Staff_In_Organization);
        intent.putExtra("editFlag", PreferencesUtil.getEditFlag(this));
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.teamlist_create:
                    startActivity(new Intent(FMTeamListActivity.this, FMTeamActivity.class));
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    break;

                case R.id.teamlist_scan:
                    //调用摄像头前，需要检查权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, flagConstants.PERMISSION_QRCODE_SCANNER);
                        break;
                    }
                    openScanner();
                    break;
            }
        }
    };
}
