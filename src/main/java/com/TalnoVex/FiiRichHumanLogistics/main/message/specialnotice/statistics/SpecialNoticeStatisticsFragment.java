/*
 * Shows a paged list of reply statistics for the questionnaires of one news group: each entry has
 * its reply counts and per-question option tallies. onCreate creates the presenter. loadData
 * resets paging and calls the presenter's start, and onLoad asks it for the next page with
 * getData. Each successful response comes back through refreshView, which parses the JSON, appends
 * the page to lists, and either builds the adapter or refreshes it. The adapter and page counter
 * are shared state: a null adapter marks a fresh load and a non-null one a load-more page. Taps on
 * an entry open a detail screen or a reply-number screen with a tab type.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySpecialNoticeStatisticsAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.ReplyStatisticsItem;
import com.TalnoVex.FiiRichHumanLogistics.data.item.ReplyStatisticsListItem;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.detail.SNStatisticsDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.replynum.SNStatisticsReplyNumActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialNoticeStatisticsFragment extends MainFraApplication
        implements SpecialNoticeActivity_Contract.View, ListViewForLoad.ILoadListener {
    private static final String TAG = "[FMP]" + SpecialNoticeStatisticsFragment.class.getSimpleName();
    private SpecialNoticeActivity_Contract.Presenter mPresenter;
    /**
     * Every entry loaded so far across pages; loadData swaps in an empty list so a reload starts
     * over.
     */
    private ArrayList<ReplyStatisticsListItem> lists = new ArrayList<ReplyStatisticsListItem>();
    /**
     * Null until the first page of a load arrives; refreshView uses that null to tell a first page
     * from a load-more page.
     */
    private MySpecialNoticeStatisticsAdapter listAdapter;
    private TextView mNoData;
    private ListViewForLoad mListView;
    /**
     * 1-based page number. loadData resets it to 1 and each page onLoad brings advances it.
     */
    private int page;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");

        setPresenter(new SpecialNoticeStatisticsFragment_Presenter(getContext(),this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listviewforload_nodata, container,false);
        mNoData = view.findViewById(R.id.alluse_list_noData);
        mListView = view.findViewById(R.id.alluse_list_listview);
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setInterface(this);

        // Loads on creation only when the newsId argument is "1"; otherwise loading waits for a
        // later loadData call. Requires an arguments bundle holding newsId.
        if(getArguments().getString("newsId").equals("1")){
            loadData();
        }
        return view;
    }
    /**
     * Starts over from page 1. It drops the loaded entries and the adapter so refreshView builds a
     * fresh one, shows the list instead of the no-data view, and asks the presenter to fetch. Does
     * nothing until setPresenter has run, which onCreate does.
     */
    public void loadData(){
        if(mPresenter!=null){
            page = 1;
            lists = new ArrayList<ReplyStatisticsListItem>();
            listAdapter = null;
            mListView.setVisibility(View.VISIBLE);
            mNoData.setVisibility(View.GONE);
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }
    @Override
    public void refreshView(JSONObject parameter) {
        Log.d(TAG, "-----------refreshView()-----------");
        try {
            JSONArray replyStatisticsList = parameter.getJSONArray("replyStatisticsList");
            if (replyStatisticsList.length() > 0){
                // Entries are gathered in pageList first, so a JSON error partway through the page
                // leaves lists unchanged.
                ArrayList<ReplyStatisticsListItem> pageList = new ArrayList<ReplyStatisticsListItem>();
                for(int i = 0;i < replyStatisticsList.length();i++){
                    JSONObject object = replyStatisticsList.getJSONObject(i);
                    ReplyStatisticsListItem item = new ReplyStatisticsListItem();
                    item.setStatisticsDetailTime(object.getString("statisticsDetailTime"));
                    item.setQuestionnaireCode(object.getString("questionnaireCode"));
                    item.setQuestionnaireName(object.getString("questionnaireName"));
                    item.setReplyOpNum(object.getJSONObject("replyNumInfo").getString("replyOpNum"));
                    item.setNonReplyOpNum(object.getJSONObject("replyNumInfo").getString("nonReplyOpNum"));
                    item.setInitReplyOpNum(object.getJSONObject("replyNumInfo").getString("initReplyOpNum"));

                    JSONArray questionReplyList = object.getJSONArray("questionReplyList");
                    ArrayList<ReplyStatisticsItem> list = new ArrayList<ReplyStatisticsItem>();
                    if(questionReplyList.length()>0){
                        for(int j=0;j<questionReplyList.length();j++){
                            JSONObject questionObj = questionReplyList.getJSONObject(j);
                            ReplyStatisticsItem itemObj = new ReplyStatisticsItem();
                            itemObj.setQuestionId(questionObj.getString("questionId"));
                            itemObj.setQuestionName(questionObj.getString("questionName"));

                            JSONArray questionValArr = questionObj.getJSONArray("questionValArr");
                            ArrayList<Map<String, String>> questionValArrayList = new ArrayList<Map<String, String>>();
                            if(questionValArr.length()>0){
                                for(int k=0;k<questionValArr.length();k++){
                                    Map<String,String> map = new HashMap<String, String>();
                                    map.put("id",questionValArr.getJSONObject(k).getString("id"));
                                    map.put("name",questionValArr.getJSONObject(k).getString("name"));
                                    // opNum is stored already joined with the status_ren string,
                                    // so the map holds display text rather than a bare number.
                                    map.put("opNum",questionValArr.getJSONObject(k).getString("opNum")+ getString(R.string.status_ren));

                                    questionValArrayList.add(map);
                                }
                            }
                            itemObj.setQuestionValArr(questionValArrayList);
                            list.add(itemObj);
                        }
                    }
                    item.setQuestionReplyList(list);

                    pageList.add(item);
                }
                lists.addAll(pageList);
                // A non-null adapter means this page was asked for by load-more.
                if (listAdapter != null) {
                    // On the first load the adapter is null and page stays 1; a load-more reply
                    // for page 2 then moves it to 2, so page names the last page received.
                    page++;
                }
                if (listAdapter == null) {
                    listAdapter = new MySpecialNoticeStatisticsAdapter(getContext(), lists);
                    mListView.setAdapter(listAdapter);
                    mNoData.setVisibility(View.GONE);
                }else {
                    listAdapter.notifyDataSetChanged();
                }
                // The click listeners are set again on every page; each opens its screen with the
                // slide-in animation.
                listAdapter.setOnGroupClickListener(new MySpecialNoticeStatisticsAdapter.OnGroupClickListener() {
                    @Override
                    public void OnClick(String questionnaireCode, String questionId) {
                        Intent intent = new Intent(getActivity(), SNStatisticsDetailActivity.class);
                        intent.putExtra("questionnaireCode",questionnaireCode);
                        intent.putExtra("questionId",questionId);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                // The three count areas open the same reply-number screen and differ only in
                // tabType: 2 for layout1, 1 for layout2, 3 for layout3.
                listAdapter.setOnLayout1Listener(new MySpecialNoticeStatisticsAdapter.OnLayout1Listener() {
                    @Override
                    public void OnClick(int groupPosition, String questionnaireCode) {
                        Intent intent = new Intent(getActivity(), SNStatisticsReplyNumActivity.class);
                        intent.putExtra("questionnaireCode",questionnaireCode);
                        intent.putExtra("tabType",2);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                listAdapter.setOnLayout2Listener(new MySpecialNoticeStatisticsAdapter.OnLayout1Listener() {
                    @Override
                    public void OnClick(int groupPosition, String questionnaireCode) {
                        Intent intent = new Intent(getActivity(), SNStatisticsReplyNumActivity.class);
                        intent.putExtra("questionnaireCode",questionnaireCode);
                        intent.putExtra("tabType",1);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                listAdapter.setOnLayout3Listener(new MySpecialNoticeStatisticsAdapter.OnLayout1Listener() {
                    @Override
                    public void OnClick(int groupPosition, String questionnaireCode) {
                        Intent intent = new Intent(getActivity(), SNStatisticsReplyNumActivity.class);
                        intent.putExtra("questionnaireCode",questionnaireCode);
                        intent.putExtra("tabType",3);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                // Paging ends when the loaded entries reach the server's count. Example with 10
                // per page and count 25: pages 1 and 2 bring lists to 10 and 20, so loadComplete
                // keeps load-more on. Page 3 adds 5, reaching 25, and the list switches to its
                // no-data footer.
                if (lists.size() == parameter.getInt("count")) {
                    mListView.ifloading(true);
                    mListView.noData();
                } else {
                    mListView.loadComplete();
                }
            }else if(parameter.getInt("count")==0) {
                mListView.setVisibility(View.GONE);
                mNoData.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing or mistyped field still ends the list's loading state so it can ask
            // again.
            mListView.loadComplete();
        }
    }

    @Override
    public void setPresenter(SpecialNoticeActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");

        mPresenter = presenter;
    }

    /**
     * Pull-up load: requests the next page, which is appended by refreshView. page advances only
     * once it has arrived, so a failed page is requested again.
     */
    @Override
    public void onLoad() {
        Log.d(TAG, "-----------上拉加载-----------");
        mPresenter.setPage(page + 1);
        mPresenter.getData();
    }
    /**
     * Called by the presenter after a failed or rejected request to end the list's loading state.
     */
    public void loadComplete(){
        mListView.loadComplete();
    }

    public int getNewsGroupId(){
        // Reads the newsGroupId argument, which the presenter sends with every request; it must
        // hold a decimal integer or parseInt throws NumberFormatException.
        return Integer.parseInt(getArguments().getString("newsGroupId"));
    }
}
