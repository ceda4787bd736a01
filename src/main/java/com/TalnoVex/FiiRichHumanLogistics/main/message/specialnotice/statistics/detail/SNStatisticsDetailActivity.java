/*
 * Shows the per-department reply statistics for one question of a special notice questionnaire, as
 * a two-level list that always stays expanded. onCreate sets up the toolbar and the list, attaches
 * an SNStatisticsDetailActivity_Presenter and calls its start(). The presenter reads
 * getQuestionnaireCode() and getQuestionId() from the launching intent, posts them, and on a
 * successful reply calls refreshView on the main thread. refreshView fills the title and time
 * labels, turns each department entry into a ReplyDetailItem that holds its staff replies, and
 * hands the list to the adapter. The launching intent must carry questionnaireCode and a numeric
 * questionId string before start() runs.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.detail;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySpecialStatisticsDetailExpandableListAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.ReplyDetailItem;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ExpandableListViewForSecondLevel;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity_Contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNStatisticsDetailActivity extends MainApplication implements SpecialNoticeActivity_Contract.View {
    private final static String TAG = "[FMP]" + SNStatisticsDetailActivity.class.getSimpleName();

    private TextView specialAlarmTitle;
    private TextView date;
    private MySpecialStatisticsDetailExpandableListAdapter adapter;
    private ExpandableListViewForSecondLevel mListView;//ListView对象

    private SpecialNoticeActivity_Contract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_special_notice_statistics_detail);

        // The presenter is created before the views are looked up, but start() is called only at
        // the end of onCreate, once every view that refreshView writes to has been found.
        setPresenter(new SNStatisticsDetailActivity_Presenter(this,this));

        //头部返回键
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        specialAlarmTitle = (TextView) findViewById(R.id.special_notice_statistics_detail_specialAlarmTitle);
        date = (TextView) findViewById(R.id.special_notice_statistics_detail_date);

        mListView = (ExpandableListViewForSecondLevel) findViewById(R.id.special_notice_statistics_detail_ExpandableListViewForSecondLevel);

        //去左边收起箭头
        mListView.setGroupIndicator(null);
        mListView.setChildIndicator(null);
        // A transparent selector (colour 0 has zero alpha), so pressed rows show no highlight.
        mListView.setSelector(new ColorDrawable(0));
        // Returning true consumes every group click, so a touch can neither collapse nor expand a
        // group. Since refreshView expands every group, all staff replies stay visible.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // Starts loading: the presenter turns on the loading indicator and requests the detail.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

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
    public void setPresenter(SpecialNoticeActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }


    /**
     * Called by the presenter on the main thread with a reply whose success is 1. questionName and
     * statisticsDetailTime are read from the top level and also copied into every item. A missing
     * key or a wrong type throws JSONException, which is only printed, so labels set before the
     * failing key keep their new text and the list is left as it was.
     */
    public void refreshView(JSONObject jsonObject) {
        try {
            specialAlarmTitle.setText(jsonObject.getString("questionName"));
            date.setText(jsonObject.getString("statisticsDetailTime"));
            //注意上传问卷选项可能为空的情况
            JSONArray selReplyInfo = jsonObject.getJSONArray("selReplyInfo");
            if (selReplyInfo.length() > 0) {

                ArrayList<ReplyDetailItem> list = new ArrayList<>();
                //一级科:selReplyInfo
                for (int i = 0; i < selReplyInfo.length(); i++) {
                    JSONObject deptReplyOp = selReplyInfo.getJSONObject(i);
                    ReplyDetailItem replyDetailItem = new ReplyDetailItem();
                    //一级科室名
                    replyDetailItem.setName(deptReplyOp.getString("name").replace("null", ""));
                    //问卷名
                    replyDetailItem.setQuestionName(jsonObject.getString("questionName"));
                    //问卷类型
                    replyDetailItem.setQuestionType(jsonObject.getString("questionType"));
                    //设置一级科室总回复人数
                    replyDetailItem.setReplyOpNum(deptReplyOp.getString("replyOpNum"));
                    //问卷获取时间
                    replyDetailItem.setStatisticsDetailTime(jsonObject.getString("statisticsDetailTime"));
                    //二级list:deptReplyOp
                    JSONArray replyOpList = deptReplyOp.getJSONArray("replyOpList");

                    // One map per staff reply, keyed staffId, staffName and replyContent. A
                    // department with an empty replyOpList still gets a group, but with no
                    // children.
                    ArrayList<Map<String, String>> list2 = new ArrayList<>();
                    //二级
                    if (replyOpList.length() > 0) {
                        for (int z = 0; z < replyOpList.length(); z++) {
                            Map<String, String> map2 = new HashMap<>();
                            //二级工号
                            map2.put("staffId", replyOpList.getJSONObject(z).getString("staffId"));
                            //二级姓名
                            map2.put("staffName", replyOpList.getJSONObject(z).getString("staffName"));
                            //二级用户回复内容
                            map2.put("replyContent", replyOpList.getJSONObject(z).getString("replyContent"));
                            list2.add(map2);
                        }
                    }
                    replyDetailItem.setReplyOpList(list2);
                    list.add(replyDetailItem);
                }

                // The adapter is built only on the first non-empty reply and keeps that list;
                // later calls only re-expand its groups.
                if (adapter == null) {
                    //初始化MySpecialStatisticsDetailExpandableListAdapter适配器
                    adapter = new MySpecialStatisticsDetailExpandableListAdapter(this, list);
                    mListView.setAdapter(adapter);
                }
                //展开所有
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Read from the launching intent on each call; the presenter puts it into the request body.
     */
    public String getQuestionnaireCode() {
        return getIntent().getStringExtra("questionnaireCode");
    }

    /**
     * The intent carries questionId as a string. Integer.parseInt throws NumberFormatException if
     * it is missing or not a decimal integer; for example, "42" gives 42.
     */
    public int getQuestionId() {
        return Integer.parseInt(getIntent().getStringExtra("questionId"));
    }
}
