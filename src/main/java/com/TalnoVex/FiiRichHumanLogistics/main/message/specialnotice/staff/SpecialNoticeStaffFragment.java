/*
 * Shows a paged list of staff entries, each a group whose children are its questionnaire answers,
 * and opens a detail screen when a child is tapped. The presenter made in onCreate does the
 * network work. loadData starts again from page 1 and a pull-up load asks for the next page. Both
 * results come back through refreshView, which appends rows to lists and builds the adapter only
 * for the first page. The fields page, lists and expandableListAdapter hold the paging state:
 * loadData resets it and refreshView advances it.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.staff;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyQusetionExpandableListAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionnaireItem;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionnaireListItem;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ExpandableListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.detail.SpecialNoticeDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialNoticeStaffFragment extends MainFraApplication implements SpecialNoticeActivity_Contract.View, ListViewForLoad.ILoadListener {
    private static final String TAG = "[FMP]" + SpecialNoticeStaffFragment.class.getSimpleName();


    private ExpandableListViewForLoad mListView;
    /**
     * Shown in place of the list only when a reply has an empty staffList and a count of 0.
     */
    private TextView mNoData;

    private SpecialNoticeActivity_Contract.Presenter mPresenter;
    /**
     * Every row received since the last loadData. loadData replaces it with a new list, and each
     * page appends to it.
     */
    private ArrayList<QuestionnaireListItem> lists = new ArrayList<>();
    /**
     * Null until the first page after loadData arrives. refreshView uses null to tell a first page
     * from a load-more page.
     */
    private MyQusetionExpandableListAdapter expandableListAdapter;

    /**
     * Last received page. loadData sets it to 1 and each page a pull-up load brings raises it by
     * one.
     */
    private int page;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // Runs before onCreateView, so mPresenter is already set when onCreateView calls loadData.
        setPresenter(new SpecialNoticeStaffFragment_Presenter(getContext(), this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_message_abnormal_list, container, false);
        mNoData = (TextView) view.findViewById(R.id.abnormal_noData);
        mListView = (ExpandableListViewForLoad) view.findViewById(R.id.abnormal_listview);
        // Registers this fragment, so a pull-up on the list calls onLoad.
        mListView.setInterface(this);

        //去掉左边的箭头
        mListView.setGroupIndicator(null);
        mListView.setChildIndicator(null);
        //设置item点击的背景色为透明
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));


        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {


                // A child carries nothing of its own here: the item of the tapped child's group
                // decides which screen opens.
                QuestionnaireListItem questionInfo = expandableListAdapter.getGroup(groupPosition);

                // The web case needs isWebFlag to be exactly "1" and a non-empty URL. Any other
                // item, for example one with isWebFlag "0", opens the native detail screen with
                // the whole item as the extra.
                if (questionInfo.getIsWebFlag().equals("1") && !questionInfo.getWebUrl().isEmpty()) {
                    // Packs the title first and the URL second under the urlInfo key.
                    ArrayList<String> urlList = new ArrayList<String>();
                    urlList.add(questionInfo.getSpecialAlarmTitle());
                    urlList.add(questionInfo.getWebUrl());
                    Log.d(TAG, "跳转url " + urlList.get(1));

                    Intent intent = new Intent(getActivity(), FMOnDutyDetailActivity.class);
                    intent.putStringArrayListExtra("urlInfo", urlList);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                } else {
                    Intent intent = new Intent(getActivity(), SpecialNoticeDetailActivity.class);
                    intent.putExtra("QuestionInfo", questionInfo);

                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }

                //这里return true即可
                return true;
            }
        });

        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group taps, so the default expand or collapse never runs
                // and groups stay as refreshView expanded them.
                return true;
            }
        });


        // Only the tab whose newsId argument is "2" loads when its view is created; other tabs
        // load only when loadData is called. The arguments must be set, or this line throws.
        if (getArguments().getString("newsId").equals("2")) {

            loadData();
        }

        return view;
    }

    /**
     * 加載數據
     */
    public void loadData() {
        // Does nothing until a presenter is set.
        if (mPresenter != null) {
            page = 1;
            // A fresh list and a null adapter make the next refreshView treat its page as a first
            // page and build a new adapter instead of appending.
            lists = new ArrayList<>();
            expandableListAdapter = null;
            mListView.setVisibility(View.VISIBLE);
            mNoData.setVisibility(View.GONE);

            // Unlike onLoad, this goes through start, which turns the loading indicator on before
            // the request.
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }

    @Override
    public void refreshView(final JSONObject data) {
        Log.d(TAG, "-----------refreshView()-----------");
        try {

            // A missing staffList throws JSONException, which the catch at the bottom handles by
            // ending the load footer.
            JSONArray staffArray = data.getJSONArray("staffList");

            int gcount = staffArray.length();
            if (gcount > 0) {
                ArrayList<QuestionnaireListItem> pageList = new ArrayList<>();
                for (int i = 0; i < staffArray.length(); i++) {
                    JSONObject role = staffArray.getJSONObject(i);

                    //問卷
                    QuestionnaireListItem questionnaireAll = new QuestionnaireListItem();
                    questionnaireAll.setOrgName(role.getString("orgName"));
                    questionnaireAll.setStaffId(role.getString("staffId"));
                    questionnaireAll.setStaffName(role.getString("staffName"));
                    questionnaireAll.setWorkAssignment(role.getString("workAssignment"));
                    questionnaireAll.setIsWebFlag(role.getString("isWebFlag"));
                    questionnaireAll.setWebUrl(role.getString("webUrl"));
                    questionnaireAll.setDate(role.getString("date"));
                    questionnaireAll.setNote(role.getString("note"));
                    // The alarm title, content, apply status and button name are read from the
                    // response root, so every row of a page gets the same values.
                    questionnaireAll.setSpecialAlarmTitle(data.getString("specialAlarmTitle"));
                    questionnaireAll.setSpecialAlarmContent(data.getString("specialAlarmContent"));
                    questionnaireAll.setSpecialAlarmApplyStatus(data.getString("specialAlarmApplyStatus"));
                    questionnaireAll.setSpecialAlarmBtnName(data.getString("specialAlarmBtnName"));

                    JSONArray questionnaireArray = role.getJSONArray("questionnaireList");

                    int qcount = questionnaireArray.length();

                    if (qcount > 0) {
                        for (int l = 0; l < questionnaireArray.length(); l++) {
                            JSONObject input = questionnaireArray.getJSONObject(l);
                            QuestionnaireItem questionnaire = new QuestionnaireItem();
                            questionnaire.setQuestionName(input.getString("questionName"));
                            questionnaire.setQuestionVal(input.getString("questionVal"));
                            questionnaire.setStatus(input.getString("status"));
                            questionnaireAll.getQuestionnaireList().add(questionnaire);
                        }
                    }


                    pageList.add(questionnaireAll);
                }
                lists.addAll(pageList);
                // A non-null adapter means this page was asked for by load-more.
                if (expandableListAdapter != null) {
                    // page holds the last page received. A first page leaves it at 1 and each
                    // load-more page adds one, in step with onLoad asking for page + 1.
                    page++;
                }
                if (expandableListAdapter == null) {
                    // On the first page after loadData, builds the adapter over lists and hides
                    // the no-data notice.
                    expandableListAdapter = new MyQusetionExpandableListAdapter(getContext(), lists);
                    mListView.setAdapter(expandableListAdapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    expandableListAdapter.notifyDataSetChanged();
                }
                // Expands every group after each page, earlier pages included.
                for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                // count is the total the server reports. With pages of 10 and a count of 23, the
                // list grows to 10, 20 and then 23 rows. Only the third size matches, so only then
                // does the footer switch to its no-more-data state; earlier pages just end
                // loading.
                if (lists.size() == data.getInt("count")) {
                    mListView.ifloading(true);
                    mListView.noData();
                } else {
                    mListView.loadComplete();
                }
            } else if (data.getInt("count") == 0) {

                // An empty staffList together with a count of 0 swaps the list for the no-data
                // notice.
                mListView.setVisibility(View.GONE);
                mNoData.setVisibility(View.VISIBLE);

            }


        } catch (JSONException e) {
            e.printStackTrace();
            // Ends the load footer, so a pull-up can be tried again.
            loadComplete();
        }


    }


    @Override
    public void setPresenter(SpecialNoticeActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * Read for every request. The argument must be a numeric string, or parseInt throws
     * NumberFormatException.
     */
    public int getNewsGroupId() {
        return Integer.parseInt(getArguments().getString("newsGroupId"));
    }

    @Override
    public void onLoad() {
        Log.d(TAG, "-----------上拉加载-----------");

        // Calls getData directly, so pull-up loads never switch the loading indicator on. The page
        // after page is asked for, so a failed page is asked for again.
        mPresenter.setPage(page + 1);
        mPresenter.getData();
    }

    /**
     * Ends the list's loading footer. The presenter calls it on the network-failure path and on
     * both of its error-reply paths.
     */
    public void loadComplete() {
        mListView.loadComplete();
    }
}
