/*
 * Lists, page by page, the staff in one reply group of a special notice questionnaire, chosen by
 * the tabType intent extra (1, 2 or 3); tab 1 also offers a remind dialog. onCreate picks the
 * title and remind button for the tab, sets page 1 on the SNStatisticsReplyNumActivity_Presenter
 * and starts it. The presenter calls refreshView with each page's replyOpList plus the total
 * count. When the user pulls up, ListViewForLoad calls onLoad, which asks for page + 1.
 * refreshView appends the rows, advances page, and either finishes loading or, once the list holds
 * count rows, marks the end. Submitting the remind dialog sends the questionnaire code and the
 * typed text through upLoadData.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.replynum;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyMineOrganizationStaffAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForStatisticsRemind;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写问卷 已反馈 未反馈
 */

public class SNStatisticsReplyNumActivity extends MainApplication implements SNStatisticsReplyNumActivity_Contract.View, ListViewForLoad.ILoadListener {
    private final static String TAG = "[FMP]" + SNStatisticsReplyNumActivity.class.getSimpleName();
    private ListViewForLoad listView;
    /**
     * Every row loaded so far, across all pages. The adapter is given this same list, so rows are
     * appended to it rather than replaced.
     */
    private List<Map<String, String>> list = new ArrayList<>();//员工数据
    private MyMineOrganizationStaffAdapter adapter;//公司员工adapter
    /**
     * A 1-based page number, the last one received; the page after it is passed to the presenter
     * before each load-more fetch.
     */
    private int page;

    private TextView noData;
    private TextView remind;

    private SNStatisticsReplyNumActivity_Contract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine_question);

        setPresenter(new SNStatisticsReplyNumActivity_Presenter(this, this));

        //头部返回键
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        TextView title = ((TextView) findViewById(R.id.toolbar_title));
        remind = ((TextView) findViewById(R.id.statistics_remind));
        title.setText("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        listView = (ListViewForLoad) findViewById(R.id.mine_question_listview);
        listView.setInterface(this);
        noData = (TextView) findViewById(R.id.mine_question_noData);

        // tabType defaults to 0 when the extra is missing. A value other than 1, 2 or 3 leaves the
        // toolbar title empty and the remind button as the layout defines it.
        if (getTabType() == 1) {
            remind.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.sn_statistics_reply_tab1));
            remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogForStatisticsRemind.Builder dialog = new DialogForStatisticsRemind.Builder(SNStatisticsReplyNumActivity.this);
                    dialog.setHint(getString(R.string.please_enter));
                    dialog.setCancelButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //空
                        }
                    }).setSubmitButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the questionnaire code and the text typed in the dialog as
                            // the remind reason.
                            if (mPresenter != null) {
                                mPresenter.upLoadData(getQuestionnaireCode(), dialog.getComment());
                            }
                        }
                    });
                    dialog.create().show();
                }
            });
        } else if (getTabType() == 2) {
            remind.setVisibility(View.GONE);
            title.setText(getString(R.string.sn_statistics_reply_tab2));
        } else if (getTabType() == 3) {
            remind.setVisibility(View.GONE);
            title.setText(getString(R.string.sn_statistics_reply_tab3));
        }

        // page starts at 1 and is handed to the presenter before start(), so the first request
        // asks for page 1.
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //点击头部返回键执行退出此页面
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void refreshView(JSONObject jsonObject) {
        Log.d(TAG, "-----------setQuestionInfo()-----------");
        try {
            // replyOpList is read as a string and parsed again, which accepts the field whether
            // the server sends an array or an array encoded as a string.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("replyOpList"));
            if (jsonArray.length() != 0) {
                listView.setVisibility(View.VISIBLE);
                noData.setVisibility(View.GONE);
                List<Map<String, String>> pageList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject deptReplyOp = jsonArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    // The nickname is the last two characters, and names shorter than that are
                    // kept whole: "ABCD" gives "CD", and "A" gives "A" because the start index is
                    // clamped at 0.
                    String staffName = deptReplyOp.getString("staffName");
                    //取得员工姓名后两个字
                    map.put("nickName", staffName.substring(Math.max(0, staffName.length() - 2)));
                    //取得全名
                    map.put("staffName", staffName);
                    map.put("staffId", deptReplyOp.getString("staffId"));
                    pageList.add(map);
                }
                list.addAll(pageList);
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page++;
                }

                //获取员工列表
                if (adapter == null) {
                    adapter = new MyMineOrganizationStaffAdapter(this, list, 1);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Example with count 25 and pages of 10 rows: after pages 1 and 2 the list holds
                // 20, so loading just completes and pull-up stays active. Page 3 brings 5 rows,
                // the list reaches 25, and noData() ends load-more. The test is equality, so the
                // count must match the number of rows received.
                if (list.size() == jsonObject.getInt("count")) {
                    listView.noData();
                } else {
                    loadComplete();
                }
            } else {
                // An empty page with a nonzero count, such as a pull-up past the last row, changes
                // nothing on screen. Only a count of 0 swaps the list for the empty message.
                if (jsonObject.getInt("count") == 0) {
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);

                    // On tab 1 with no rows, the remind button is made unclickable and shown in
                    // the greyed colour and background.
                    if (getTabType() == 1) {
                        remind.setClickable(false);
                        remind.setTextColor(getResources().getColor(R.color.colorView));
                        remind.setBackgroundResource(R.drawable.sign_batchsign_bg2);
                    }
                }
            }
        } catch (JSONException e) {
            // The load-more footer is released even when the reply is malformed, so the user can
            // pull up again.
            e.printStackTrace();
            loadComplete();
        }
    }

    /**
     * Returns 0 when the launching intent has no tabType.
     */
    public int getTabType() {
        return getIntent().getIntExtra("tabType", 0);
    }

    public String getQuestionnaireCode() {
        return getIntent().getStringExtra("questionnaireCode");
    }

    @Override
    public void setPresenter(SNStatisticsReplyNumActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * 上拉加载界面监听
     */
    @Override
    public void onLoad() {
        Log.d(TAG, "-----------上拉加载-----------");
        // The next request asks for the page after page; page advances only once it has arrived,
        // so a failed page is asked for again.
        mPresenter.setPage(page + 1);
        mPresenter.getData();
    }

    //加载完成,即ListView停留在底部
    public void loadComplete() {
        listView.loadComplete();
    }
}
