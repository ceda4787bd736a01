/*
 * Shows a paged, always-expanded list of staff records for one notice group, under the notice's
 * title, content and apply buttons. The presenter fetches a page and calls refreshView on the main
 * thread. refreshView fills the header, builds one button or a grid of several, and converts the
 * staff array into QuestionnaireListItem groups with their questionnaire rows, which it appends to
 * the list. loadData resets the page, the list and the adapter before the first request, and
 * onLoad asks for the next page. Whether the adapter is null tells refreshView if a response is a
 * first page or a further one. Tapping a row or an enabled button opens either a web page or the
 * fill-in screen, and an OK result from the fill-in screen reloads from page 1.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyQusetionExpandableListAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySpecialNoticeButtonGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionnaireItem;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionnaireListItem;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ExpandableListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.detail.SpecialNoticeDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.fillin.SpecialNoticeFillActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.staff.SpecialNoticeStaffFragment;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类介绍：- 特别通报-我的通报 Fragment
 * */

public class SpecialNoticeMineFragment extends MainFraApplication
        implements SpecialNoticeActivity_Contract.View, ListViewForLoad.ILoadListener {

    private static final String TAG = "[FMP]" + SpecialNoticeStaffFragment.class.getSimpleName();
    private SpecialNoticeActivity_Contract.Presenter mPresenter;

    private ExpandableListViewForLoad mListView;
    private MyQusetionExpandableListAdapter expandableListAdapter;
    private TextView mNoData, specialAlarmTitle, specialAlarmContent, button;
    private GridView buttonGridView;
    private HorizontalScrollView horizontalScrollView;

    /**
     * Records of every page loaded so far. loadData replaces this instance instead of clearing it,
     * and the adapter built afterwards holds the new one.
     */
    private ArrayList<QuestionnaireListItem> lists = new ArrayList<>();
    /**
     * Number of the last page that has arrived: set to 1 by loadData and raised by refreshView
     * only for load-more pages.
     */
    private int page;

    /*******************************************LifeCycle*******************************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"-----------onCreate()-----------");
        // The presenter is created here, before onCreateView runs, so the loadData call there
        // finds mPresenter set.
        setPresenter(new SpecialNoticeMineFragment_Presenter(getContext(), SpecialNoticeMineFragment.this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_special_notice_mine, container, false);

        //findViewById
        mNoData = (TextView) view.findViewById(R.id.special_notice_mine_noData);
        mListView = (ExpandableListViewForLoad) view.findViewById(R.id.special_notice_mine_listview);
        specialAlarmTitle = (TextView) view.findViewById(R.id.special_notice_mine_specialAlarmTitle);
        specialAlarmContent = (TextView) view.findViewById(R.id.special_notice_mine_specialAlarmContent);
        buttonGridView = (GridView) view.findViewById(R.id.special_notice_mine_buttonlist) ;
        button= (TextView) view.findViewById(R.id.special_notice_mine_button);
        horizontalScrollView=(HorizontalScrollView)view.findViewById(R.id.special_notice_mine_HorizontalScrollView);

        //ListView
        mListView.setInterface(this);
        mListView.setGroupIndicator(null);
        mListView.setChildIndicator(null);
        // A colour of 0 is fully transparent, so pressed rows show no selector highlight.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                QuestionnaireListItem com = expandableListAdapter.getGroup(groupPosition);
                // The web page opens only when isWebFlag is "1" and webUrl is non-empty. Every
                // other case, including "1" with an empty url, opens the detail screen with the
                // whole item. A null flag or url throws here.
                if(com.getIsWebFlag().equals("1") && !com.getWebUrl().isEmpty()){

                    //这里需要传入两个内容file_url和file_name，而file_name可以直接显示在Activity_Title
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(com.getSpecialAlarmTitle());
                    list.add(com.getWebUrl());
                    Log.d(TAG,"跳转url " + list.get(1));

                    // The row's webUrl is passed unchanged here, with no {token} replacement,
                    // unlike the button paths below.
                    Intent intent = new Intent(getActivity(), FMOnDutyDetailActivity.class);
                    intent.putStringArrayListExtra("urlInfo", list);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
                else {
                    Intent intent = new Intent(getActivity(), SpecialNoticeDetailActivity.class);
                    intent.putExtra("QuestionInfo", com);
                    getActivity().startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
                return true;
            }
        });
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                //组不响应点击，保持展开
                return true;
            }
        });
        /*
         * 依管理员还是员工决定是否加载数据
         * manageFlag：0:我的通报、1:通报员工
         * */
        if (getArguments().getString("manageFlag").equals("0")) {
            loadData();
        } else {
            if (getArguments().getString("newsId").equals("3")) {
                loadData();
            }
        }
        return view;
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Without a presenter nothing is reset. Nulling the adapter marks the next response as a
        // first page, so refreshView builds a new adapter over the new list instead of notifying
        // the old one.
        if (mPresenter != null) {
            page=1;
            lists=new ArrayList<>();
            expandableListAdapter=null;
            mListView.setVisibility(View.VISIBLE);
            mNoData.setVisibility(View.GONE);
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }

    /*******************************************Contract.View*******************************************/

    @Override
    public void refreshView(final JSONObject object) {
        Log.d(TAG, "-----------refreshView()-----------");
        try {
            // Any missing key throws and ends this refresh early, including the title and button
            // setup. None of the page's items is kept, and load-more is released.
            JSONArray staffArray = object.getJSONArray("staffList");
            //设置内容
            specialAlarmTitle.setText(object.getString("specialAlarmTitle"));
            specialAlarmContent.setText(object.getString("specialAlarmContent"));

            //button
            JSONArray specialAlarmApplyBtnArray = object.getJSONArray("specialAlarmApplyBtnList");
            //有button才进if
            if (specialAlarmApplyBtnArray.length() > 0) {
                final ArrayList<Map<String, String>> buttomlist = new ArrayList<>();
                //将button加入ArrayList
                for (int i = 0; i < specialAlarmApplyBtnArray.length(); i++) {
                    JSONObject specialAlarmApplyBtn = specialAlarmApplyBtnArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    // Buttons with status "2" are dropped. For example, statuses [1, 2, 0] leave
                    // two buttons and take the grid path, while [2, 2] leaves none and changes
                    // neither the grid nor the single button.
                    if(specialAlarmApplyBtn.getString("specialAlarmApplyStatus").equals("2")){
                        continue;
                    }else {
                        map.put("btnId", specialAlarmApplyBtn.getString("btnId"));
                        map.put("btnName", specialAlarmApplyBtn.getString("btnName"));
                        map.put("specialAlarmApplyStatus", specialAlarmApplyBtn.getString("specialAlarmApplyStatus"));
                        buttomlist.add(map);
                    }
                }
                //如果button不止一个
                if (buttomlist.size() > 1) {
                    horizontalScrollView.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);

                    GridViewUtil.setGridView(getActivity(), buttomlist, buttonGridView,240);
                    MySpecialNoticeButtonGridviewAdapter buttonAdapter = new MySpecialNoticeButtonGridviewAdapter(getActivity(), buttomlist);
                    buttonAdapter.setMaxItems(buttomlist.size());
                    buttonGridView.setAdapter(buttonAdapter);
                    buttonGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //按钮1.不能点击 0:不能点击(灰色)、1:可以点击(动作色)、2:不显示button
                            if (buttomlist.get(position).get("specialAlarmApplyStatus").equals("1")) {
                                //判断isWebFlag :0:app本地实现、1:跳轉url
                                //button1
                                if (getArguments().getString("isWebFlag").equals("1") && !getArguments().getString("webUrl").isEmpty()) {

                                    //这里需要传入两个内容file_url和file_name，而file_name可以直接显示在Activity_Title
                                    ArrayList<String> list = new ArrayList<String>();
                                    try {
                                        // Here {token} is replaced without a prior check, whereas
                                        // the single-button path below first checks that the url
                                        // contains "token".
                                        String url = getArguments().getString("webUrl").replace("{token}", PreferencesUtil.getToken(getContext()));
                                        list.add(object.getString("specialAlarmTitle"));
                                        list.add(url);
                                        Log.d(TAG, "跳转url " + list.get(1));

                                        Intent intent = new Intent(getActivity(), FMOnDutyDetailActivity.class);
                                        intent.putStringArrayListExtra("urlInfo", list);
                                        getActivity().startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }//button2
                                else if (getArguments().getString("isWebFlag").equals("0")) {
                                    Intent intent = new Intent(getActivity(), SpecialNoticeFillActivity.class);
                                    intent.putExtra("newsGroupId", getArguments().getString("newsGroupId"));
                                    intent.putExtra("btnId", buttomlist.get(position).get("btnId"));
                                    // Started from the fragment, so the result comes back to this
                                    // fragment's onActivityResult under Question_Refresh.
                                    startActivityForResult(intent, flagConstants.Question_Refresh);
                                    getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                }
                            }
                        }
                    });
                } else if (buttomlist.size() == 1) {
                    horizontalScrollView.setVisibility(View.GONE);
                    //button1
                    button.setText(buttomlist.get(0).get("btnName"));
                    // Status "0" shows the disabled background and is not clickable, and "1" shows
                    // the submit background and gets the click handler. Any other value leaves the
                    // button's visibility and listener as they were.
                    switch (buttomlist.get(0).get("specialAlarmApplyStatus")) {
                        case "0":
                            button.setBackground(getContext().getResources().getDrawable(R.drawable.frame_button_disable));
                            button.setVisibility(View.VISIBLE);
                            button.setClickable(false);
                            break;
                        case "1":
                            button.setBackground(getContext().getResources().getDrawable(R.drawable.frame_button_submit));
                            button.setVisibility(View.VISIBLE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (getArguments().getString("isWebFlag").equals("1") && !getArguments().getString("webUrl").isEmpty()) {

                                        //这里需要传入两个内容file_url和file_name，而file_name可以直接显示在Activity_Title
                                        ArrayList<String> list = new ArrayList<String>();
                                        try {
                                            String url = getArguments().getString("webUrl");
                                            // replace only matches the literal "{token}", so a url
                                            // that contains "token" without the braces is passed
                                            // on unchanged.
                                            if (url.contains("token")){
                                                url = url.replace("{token}", PreferencesUtil.getToken(getContext()));
                                            }
                                            list.add(object.getString("specialAlarmTitle"));
                                            list.add(url);
                                            Log.d(TAG, "跳转url " + list.get(1));

                                            Intent intent = new Intent(getActivity(), FMOnDutyDetailActivity.class);
                                            intent.putStringArrayListExtra("urlInfo", list);
                                            getActivity().startActivity(intent);
                                            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }//button2
                                    else if (getArguments().getString("isWebFlag").equals("0")) {
                                        Intent intent = new Intent(getActivity(), SpecialNoticeFillActivity.class);
                                        intent.putExtra("newsGroupId", getArguments().getString("newsGroupId"));
                                        intent.putExtra("btnId", buttomlist.get(0).get("btnId"));
                                        startActivityForResult(intent, flagConstants.Question_Refresh);
                                        getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
            //將JSONObject轉成QuestionnaireListItem
            if (staffArray.length() > 0) {
                ArrayList<QuestionnaireListItem> pageList = new ArrayList<>();
                for (int i = 0; i < staffArray.length(); i++) {
                    JSONObject item = staffArray.getJSONObject(i);
                    QuestionnaireListItem com = new QuestionnaireListItem();
                    //Manger staff
                    com.setOrgName(item.getString("orgName"));
                    com.setStaffId(item.getString("staffId"));
                    com.setStaffName(item.getString("staffName"));
                    com.setWorkAssignment(item.getString("workAssignment"));
                    com.setIsWebFlag(item.getString("isWebFlag"));
                    com.setWebUrl(item.getString("webUrl"));
                    com.setDate(item.getString("date"));
                    com.setNote(item.getString("note"));
                    //question
                    com.setSpecialAlarmTitle(object.getString("specialAlarmTitle"));
                    com.setSpecialAlarmContent(object.getString("specialAlarmContent"));
                    com.setSpecialAlarmApplyStatus(object.getString("specialAlarmApplyStatus"));
                    com.setSpecialAlarmBtnName(object.getString("specialAlarmBtnName"));


                    JSONArray questionnaireArray = item.getJSONArray("questionnaireList");
                    if (questionnaireArray.length() > 0) {
                        for (int j = 0; j < questionnaireArray.length(); j++) {
                            JSONObject questionnaireItem = questionnaireArray.getJSONObject(j);
                            QuestionnaireItem questionnaire = new QuestionnaireItem();
                            questionnaire.setQuestionName(questionnaireItem.getString("questionName"));
                            questionnaire.setQuestionVal(questionnaireItem.getString("questionVal"));
                            questionnaire.setStatus(questionnaireItem.getString("status"));
                            com.getQuestionnaireList().add(questionnaire);
                        }
                    }

                    pageList.add(com);
                }
                lists.addAll(pageList);
                // A non-null adapter means this page was asked for by load-more.
                if (expandableListAdapter != null) {
                    page++;
                }
                //设置或刷新Adapter
                if (expandableListAdapter == null) {
                    expandableListAdapter = new MyQusetionExpandableListAdapter(getContext(), lists);
                    mListView.setAdapter(expandableListAdapter);
                    mNoData.setVisibility(View.GONE);
                }else {
                    expandableListAdapter.notifyDataSetChanged();
                }
                // Every group is expanded, including those from earlier pages, because group
                // clicks cannot open them.
                for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                // Loading ends when the accumulated size equals the server's count. For example,
                // with count 23 and pages of 10, the sizes run 10, 20, 23, and only after the
                // third page does the list switch to its no-more-data state.
                if (lists.size() == object.getInt("count")) {
                    mListView.ifloading(true);
                    mListView.noData();
                } else { mListView.loadComplete(); }
            } else {
                // An empty page changes nothing unless the server count is 0, in which case the
                // list is hidden and the no-data text is shown.
                if (object.getInt("count") == 0) {
                    mListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            loadComplete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

            // Only a fill-in screen that returns RESULT_OK reloads from page 1, so a cancelled
            // screen keeps the current list.
            if (requestCode == flagConstants.Question_Refresh && resultCode == Activity.RESULT_OK) {
                loadData();
            }

    }


    @Override
    public void setPresenter(SpecialNoticeActivity_Contract.Presenter presenter) {
        Log.d(TAG,"-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    public int getNewsGroupId(){
        // newsGroupId must be an integer string, otherwise parseInt throws NumberFormatException.
        // The presenter calls this for every request.
        return Integer.parseInt(getArguments().getString("newsGroupId"));
    }

    @Override
    public void onLoad() {
        Log.d(TAG,"-----------上拉加载-----------");
        // The page after page is asked for, and refreshView appends the new records to lists and
        // raises page only once they have arrived, so a failed page is asked for again.
        mPresenter.setPage(page + 1);
        mPresenter.getData();
    }

    public void loadComplete(){
        // Releases the list's loading state. The presenter calls this on network, server and parse
        // failures.
        mListView.loadComplete();
    }
}
