package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.edit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.FMTeamListActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/* ****************************************************************
* 代码说明：-编辑团队-
*      需要传入信息（"organizationInfo"）：组织码，组织名称，负责人，员工人数，邀请码,标识码
*      标识码为2时（特殊团队，无编辑权限）只能查看，不能保存。
* ***************************************************************/
public class POEditActivity extends MainApplication implements POEditActivity_Contract.View {
    private static final String TAG = "[FMP]" + POEditActivity.class.getSimpleName();

    private POEditActivity_Contract.Presenter mPresenter;
    private ArrayList<String> list;//接收信息列表
    private EditText name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_teamlist_organization_edit);

        setPresenter(new POEditActivity_Presenter(this, this));

        list = getIntent().getStringArrayListExtra("organizationInfo");
        Log.d(TAG, "上页传输信息：" + list);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        TextView title = findViewById(R.id.activity_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            title.setText(R.string.organization_edit_title);
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        name = findViewById(R.id.organization_edit_name);
        TextView save = findViewById(R.id.organization_edit_save);
        name.setText(list.get(1));

        if (list.get(5).equals("2")) {
            name.setEnabled(false);
            save.setVisibility(View.GONE);
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same limits as creating a team: not empty, at most 31 characters.
                String orgName = name.getText().toString();
                if (orgName.trim().isEmpty()) {
                    Toast.makeText(POEditActivity.this, getString(R.string.team_warnEmpty), Toast.LENGTH_LONG).show();
                    return;
                }
                if (orgName.length() >= 32) {
                    Toast.makeText(POEditActivity.this, getString(R.string.team_warnName), Toast.LENGTH_LONG).show();
                    return;
                }
                if (mPresenter != null) {
                    mPresenter.updateOrganization(list.get(0), orgName);
                }
            }
        });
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
    public void setPresenter(POEditActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * The name is saved: back to the team list, which fetches the teams again, closing the team's
     * page that was opened with the old name (as MTCreateActivity does after a create).
     */
    @Override
    public void updateOrganizationSuccess(JSONObject object) {
        try {
            Toast.makeText(this, object.getString("reason"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, FMTeamListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
        finish();
    }
}
