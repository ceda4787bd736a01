/*
 * Shows the disengagement records as an expandable list with paging. loadData resets state and
 * asks the presenter for page 1, onLoad asks for the next page when the list's load footer fires,
 * and the presenter calls setDisengagementList back once a response arrives. That callback reads
 * the stored JSON from the presenter and turns each event into a staff row with child detail
 * items. It inserts a date header row whenever the day changes, then either creates the adapter or
 * notifies it. The fields lists, savedDate, page and the adapter are shared across these calls,
 * and loadData resets them.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.disengagement;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyAbnormalExpandableListAdapter2;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalItem;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ExpandableListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbnormalFragment_Disengagement extends MainFraApplication implements AbnormalFragment_Disengagement_Contract.View, ListViewForLoad.ILoadListener{

    private static final String TAG = "[FMP]"+AbnormalFragment_Disengagement.class.getSimpleName();
    private AbnormalFragment_Disengagement_Contract.Presenter mPresenter;
    private ExpandableListViewForLoad mListView;
    private MyAbnormalExpandableListAdapter2 notWearAdapter;     //  适配器
    private ArrayList<AbnormalList> lists = new ArrayList<>();
    /**
     * Position of the last staff row expanded; expanding a different staff row collapses this one.
     */
    private int tagPosition = 0;
    /**
     * Last page number merged into lists; onLoad requests page + 1.
     */
    private int page;
    /**
     * Formatted day of the most recent header row. Each event's day is compared against it to
     * decide whether a new header is needed. It carries across pages, so a page that starts on the
     * same day adds no repeated header.
     */
    String savedDate = "";
    private TextView mNoData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");

        // 创建Presenter
        setPresenter(new AbnormalFragment_Disengagement_Presenter(getContext(), this));

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_abnormal_list, group, false);

        mNoData = view.findViewById(R.id.abnormal_noData);
        mListView = (ExpandableListViewForLoad) view.findViewById(R.id.abnormal_listview);

        mListView.setInterface(this);
        mListView.setGroupIndicator(null);
        mListView.setChildIndicator(null);   //去箭头
        // Groups with an empty buildDate count as staff rows and take part in the
        // one-open-at-a-time rule; header rows carry their day in buildDate and are left alone.
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public void onGroupExpand(int groupPosition) {
                if (lists.get(groupPosition).buildDate.isEmpty()){
                    if (tagPosition != groupPosition && mListView.isGroupExpanded(tagPosition)) {
                        mListView.collapseGroup(tagPosition);
                    }
                    tagPosition = groupPosition;
                }
            }
        });

        // Opening with "newsId" 1 targets this page, so it loads as soon as its view exists
        // instead of waiting for a page selection.
        int index = getActivity().getIntent().getIntExtra("newsId", 200);
        if (index == 1)
            loadData();

        return view;

    }

    public void loadData(){
        // Without a presenter, which onCreate sets, the call does nothing.
        if (mPresenter != null){
            // A reload starts a new list under a new adapter, with its first date header.
            lists = new ArrayList<>();
            savedDate = "";
            notWearAdapter = null;
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();           // 加载数据
        }
    }

    @Override
    public void setDisengagementList() {
        Log.d(TAG, "-----------setDisengagementList()-----------");
        JSONObject object = mPresenter.getDisengagementlist();
        Log.d(TAG, "脱岗列表 " + object.toString());

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        JSONArray eventNewsList;
        try {
            eventNewsList = object.getJSONArray("eventNewsList");
            if (eventNewsList.length() != 0){
                for (int i = 0; i < eventNewsList.length(); i++) {
                    // Each event becomes one staff row whose children are one item per newsDetails
                    // day plus a closing summary item.
                    ArrayList<AbnormalItem> abnormalitems = new ArrayList<>();
                    AbnormalList abnormalList = new AbnormalList();    //   父级item项
                    AbnormalItem abnormalItem = new AbnormalItem();    //   子级item项

                    JSONObject object1 = eventNewsList.getJSONObject(i);

                    JSONArray newsDetails = object1.getJSONArray("newsDetails");
                    for (int j = 0; j < newsDetails.length(); j++) {  //  每天的进出记录

                        // Each day's item gets its own lists, and the k loop fills them in
                        // parallel: itemtime[n] ("sDate—eDate") pairs with itemhour[n] (the event
                        // text).
                        abnormalItem.itemtime = new ArrayList<>();
                        abnormalItem.itemhour = new ArrayList<>();
                        JSONObject object2 = newsDetails.getJSONObject(j);
                        JSONArray dayDetails = object2.getJSONArray("dayDetails");
                        abnormalItem.time = object2.getString("date");

                        for (int k = 0; k < dayDetails.length(); k++) {
                            JSONObject object3 = dayDetails.getJSONObject(k);
                            ArrayList<String> itemtime = abnormalItem.itemtime;
                            itemtime.add(object3.getString("sDate") + "—" + object3.getString("eDate"));
                            ArrayList<String> itemhour = abnormalItem.itemhour;
                            itemhour.add(object3.getString("event"));
                        }
                        abnormalitems.add(abnormalItem);
                        abnormalItem = new AbnormalItem();
                    }

                    // The closing child is built from extraContentInfo. Its time is
                    // "extraContentSDate-extraContentEDate", with one empty time entry paired with
                    // extraContentMsg, so an event with 2 newsDetails days ends up with 3
                    // children.
                    AbnormalItem abnormalItem2 = new AbnormalItem();
                    abnormalItem2.itemtime = new ArrayList<>();
                    abnormalItem2.itemhour = new ArrayList<>();
                    abnormalItem2.time = object1.getJSONObject("extraContentInfo").getString("extraContentSDate") +"-"+ object1.getJSONObject("extraContentInfo").getString("extraContentEDate");
                    abnormalItem2.itemtime.add("");
                    abnormalItem2.itemhour.add(object1.getJSONObject("extraContentInfo").getString("extraContentMsg"));
                    abnormalitems.add(abnormalItem2);

                    // Reduces the event's sDate to yyyy-MM-dd for grouping. Example: three events
                    // where the first two fall on one day and the third on the next add header,
                    // row, row, header, row, which is five groups in all.
                    String format1 = format.format(format.parse(object1.getString("sDate")));
                    if (!savedDate.equals(format1)){
                        abnormalList.buildDate = format1;
                        savedDate = format1;
                        lists.add(abnormalList);
                        // The header object was added to lists as a group of its own, so the staff
                        // row needs a fresh AbnormalList.
                        abnormalList = new AbnormalList();
                    }
                    abnormalList.name = object1.getString("staffName");
                    abnormalList.staffId = object1.getString("staffId");
                    abnormalList.hour = object1.getString("content");
                    abnormalList.BU = object1.getString("orgName");
                    abnormalList.place = object1.getString("address");
                    abnormalList.abnormalitems = abnormalitems;

                    lists.add(abnormalList);

                }

                // A non-null adapter means this page was asked for by load-more.
                if (notWearAdapter != null) {
                    page++;
                }

                // The adapter holds lists itself. It is created once a load, and later pages only
                // need a notify.
                if (notWearAdapter == null){
                    notWearAdapter = new MyAbnormalExpandableListAdapter2(getContext(), lists);
                    mListView.setAdapter(notWearAdapter);
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                }else{
                    notWearAdapter.notifyDataSetChanged();
                }

                // 10 matches the limit the presenter sends. With 7 events the last page has been
                // reached and the footer switches to no-more-data, while exactly 10 lets load-more
                // fire again.
                if (eventNewsList.length() < 10){
                    mListView.ifloading(true);
                    mListView.noData();
                }else{
                    mListView.loadComplete();
                }

            }else{
                // Uses the page number echoed in the response: an empty first page swaps the list
                // for the no-data view, and an empty later page only marks the footer as finished.
                if (object.getInt("page") == 1){
                    mListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                }else{
                    mListView.noData();
                }
            }

        } catch (JSONException | ParseException e) {
            // A malformed field stops parsing the rest of this response, and the error is only
            // printed.
            e.printStackTrace();
        }

    }

    @Override
    public void setPresenter(AbnormalFragment_Disengagement_Contract.Presenter Presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = Presenter;              //   更新Presenter
    }

    @Override
    public void onLoad() {
        Log.d(TAG, "-----------上拉加载-----------");
        // The next page is set before the request; page advances only once that page has arrived,
        // so a failed page is asked for again. The presenter reads it through setPage.
        mPresenter.setPage(page + 1);
        mPresenter.loadMoreData();
    }

    /**
     * The presenter calls this on failure so the load footer stops showing progress and can fire
     * again.
     */
    public void loadComplete() {
        mListView.loadComplete();
    }
}
