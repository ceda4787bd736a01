/*
 * Shows one goods entry passed in by the caller and lets the user edit its tracking text,
 * returning the edit through the activity result. The name, tracking link and text arrive as
 * Intent extras. Tapping the link opens a detail screen with it. Submit sends back the text
 * together with the caller's position, so the caller can tell which entry changed.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;

import java.util.ArrayList;

public class AddWorkGoodsInfoActivity extends AppCompatActivity {
    private static final String TAG = "[FMP]" + AddWorkGoodsInfoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_workdynamics_addworkdynamics_goodsinfo);
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is blanked so only the toolbar's up arrow shows; that arrow arrives as
            // android.R.id.home in onOptionsItemSelected, which goes back like the system back
            // key.
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final TextView goodName = findViewById(R.id.goodsinfo_name);
        final TextView url = findViewById(R.id.goodsinfo_url);
        TextView submit = findViewById(R.id.goodsinfo_submit);
        final EditText content = findViewById(R.id.goodinfo_content);

        goodName.setText(getIntent().getStringExtra("goodsName"));
        url.setText(getIntent().getStringExtra("goodsTrackUrl"));
        url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives a two-item list in a fixed order: index 0 is the
                // title string and index 1 is the link text currently shown, which is also what
                // gets logged.
                ArrayList<String> urlInfo = new ArrayList<>();
                urlInfo.add(getString(R.string.addwork_goodsinfo));
                urlInfo.add(url.getText().toString());
                Log.d(TAG, "跳转url " + urlInfo.get(1));
                Intent intent = new Intent(AddWorkGoodsInfoActivity.this, FMOnDutyDetailActivity.class);
                intent.putStringArrayListExtra("urlInfo", urlInfo);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

            }
        });
        content.setText(getIntent().getStringExtra("goodsTrackContent"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty string is refused; text made only of spaces passes and is
                // returned as it is.
                if (content.getText().toString().isEmpty()) {//内容为空时提示
                    Toast.makeText(AddWorkGoodsInfoActivity.this, getString(R.string.addworkdynamics_goodinfo_warning), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent();
                    // The position extra is echoed back unchanged, or as 0 when the caller sent
                    // none.
                    intent.putExtra("position", getIntent().getIntExtra("position", 0));
                    intent.putExtra("goodsTrackContent", content.getText().toString());
                    // The result is set before onBackPressed finishes the activity, so the caller
                    // receives RESULT_OK with both extras.
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                }
            }
        });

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
}
