package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.createteam.create;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.FMTeamListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* ****************************************************************
* 代码说明：-创建团队成功-
*      需要传入信息（"orgInfo"）：创建团队的回传信息(JSON文本)，"1"
*      显示新团队的名称、行业、地区；完成后回到团队名单。
* ***************************************************************/
public class MTCreateActivity extends MainApplication {
    private static final String TAG = "[FMP]" + MTCreateActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_team_create);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        TextView title = findViewById(R.id.activity_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            title.setText(R.string.team_create_title);
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView name = findViewById(R.id.team_create_name);
        TextView industry = findViewById(R.id.team_create_industry);
        TextView location = findViewById(R.id.team_create_location);
        Button done = findViewById(R.id.team_create_done);

        ArrayList<String> list = getIntent().getStringArrayListExtra("orgInfo");
        Log.d(TAG, "上页传输信息：" + list);
        try {
            // Entry 0 is the whole createOrganize reply; the new team is its "orgInfo".
            JSONObject orgInfo = new JSONObject(list.get(0)).getJSONObject("orgInfo");
            name.setText(orgInfo.getString("orgName"));
            industry.setText(orgInfo.getString("indName"));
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

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToList();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes this screen and the create form above the team list, which fetches the list again.
     */
    private void backToList() {
        Intent intent = new Intent(this, FMTeamListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
        finish();
    }
}
