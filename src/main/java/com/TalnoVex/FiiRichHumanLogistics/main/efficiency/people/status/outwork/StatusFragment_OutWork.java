/*
 * Shows a paged list of staff in the out-work state, with a banner giving the total count, fed
 * either by a presenter or by JSON cached in SharedPreferences. loadData runs once until
 * hasLoadData is cleared. It reads a cache entry keyed by "OutWork" plus the first entry of the
 * launching intent's list. It uses that entry if it was stored less than 30 minutes ago, and
 * otherwise asks the presenter for page 1. Network pages arrive in setAttendanceList and cached
 * pages in setCacheList; both append to list and then end in loadComplete or setNoData. Reaching
 * the list bottom requests the next page, gated by isLoading, while swipe refresh and
 * getAttendanceList reset paging through init.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.outwork;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPeopleStatusArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleStatusList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.StatusFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.StatusFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.StatusFragment_Presenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusFragment_OutWork extends StatusFragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "[FMP]"+StatusFragment_OutWork.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewForLoad mListView;
    private MyPeopleStatusArrayAdapter adapter;
    private StatusFragment_Contract.Presenter mPresenter;
    private TextView mNoData;

    /**
     * Backing rows for the adapter, which is built over this same list object, so init replaces
     * the list and clears the adapter together.
     */
    private List<PeopleStatusList> list = new ArrayList<>();
    /**
     * Number of the last page placed in the list; load-more requests page + 1.
     */
    private int page;
    /**
     * When true, loadData skips fetching; it stays true after the first call until
     * setHasLoadData(false) is called.
     */
    private boolean hasLoadData= false;
    private RelativeLayout statusNum;
    private TextView statusNumText;
    private ImageView cancel;

    private SharedPreferences sp;

    /**
     * Opens PFDetailActivity for a tapped row, passing ["staffId", "date"] read from the row's own
     * text views as "staffInfo", then plays the slide-in-from-right transition.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            TextView id_Text = view.findViewById(R.id.status_item_staffId);
            TextView date_Text = view.findViewById(R.id.status_item_date);
            ArrayList<String> list = new ArrayList<>();

            list.add(id_Text.getText().toString());
            list.add(date_Text.getText().toString());

            Intent intent = new Intent(getContext(), PFDetailActivity.class);
            intent.putStringArrayListExtra("staffInfo",list);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * Latest total item count reported by onScroll, used to tell when the last row is visible.
     */
    int mTotalItemCount;
    /**
     * Blocks further load-more requests while true; loadComplete clears it and setNoData sets it
     * for good once every row is loaded.
     */
    boolean isLoading = false;
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG,"-----------onLoad()-----------");
            // Each bottom-of-list load fetches the next page; page is advanced only once that page
            // has arrived, so a failed page is fetched again.
            mPresenter.setPage(page + 1);
            mPresenter.updateData();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_status_list,container,false);

        // A new presenter bound to this fragment is created each time the view is inflated.
        setPresenter(new StatusFragment_Presenter(getContext(),this));
        mListView =  view.findViewById(R.id.status_list_listview);
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(listener);
        mNoData = view.findViewById(R.id.status_list_noData);
        statusNum = view.findViewById(R.id.status_num);
        statusNumText = view.findViewById(R.id.status_numText);
        cancel = view.findViewById(R.id.status_num_cancel);
        // The close button only hides the count banner; the list is untouched.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusNum.setVisibility(View.GONE);
            }
        });
        swipeRefreshLayout = view.findViewById(R.id.status_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain,R.color.date_time_bg);

        // The same preference file holds the cached page JSON and its "Time" timestamp that
        // loadData reads.
        sp = getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);

        // Installs the scroll listener that drives load-more and pull-to-refresh enabling.
        ListViewLoadlistener();

        return view;
    }

    @Override
    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG,"-----------setHasLoadData-----------"+hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    public void loadData() {
        Log.d(TAG,"-----------loadData()-----------");

        ArrayList<String> arrayList = getArrayList();

        // Only the first call after hasLoadData is cleared does any fetching or cache reading.
        if (!hasLoadData) {


            //      在SharedPreferences找不到存入的数据
            if (sp.getString(arrayList.get(6) + arrayList.get(0), "").isEmpty()) {
                Log.d(TAG, "-----------orgcode---------" + arrayList.toString());
                if (mPresenter != null) {
                    page = 1;
                    mPresenter.setPage(page);
                    mPresenter.start();
                }
            } else {
                long newTime = System.currentTimeMillis();
                // A missing timestamp defaults to 0, which always counts as stale.
                long oldTime = sp.getLong("Time" + arrayList.get(6) + arrayList.get(0), 0);

                Log.d(TAG, "-----------oldTime---------" + oldTime);
                // 30 * 60 * 1000 = 1,800,000 ms; a cache stored 29 minutes ago is used, one stored
                // 31 minutes ago triggers a fresh page 1 request.
                if ((newTime - oldTime) >= 30 * 60 * 1000) {
                    Log.d(TAG, "-----------大于30分钟-----------" + (newTime - oldTime));
                    if (mPresenter != null) {
                        page = 1;
                        mPresenter.setPage(page);
                        mPresenter.start();
                    }
                } else {
                    Log.d(TAG, "-----------小于30分钟-----------");
                    try {
                        // The cached value is a JSON array of whole page responses, each handled
                        // by setCacheList.
                        JSONArray j = new JSONArray(sp.getString(arrayList.get(6) + arrayList.get(0), ""));
                        setCacheList(j);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
        // Set even when the cache was used or its JSON failed to parse, so later calls do nothing
        // until the flag is reset.
        setHasLoadData(true);

    }


    @Override
    public void setPresenter(StatusFragment_Contract.Presenter mPresenter) {
        Log.d(TAG,"-----------setPresenter()-----------");
        this.mPresenter = mPresenter;
    }

    @Override
    public ArrayList<String> getArrayList() {
        Log.d(TAG,"-----------getArrayList()-----------");
        ArrayList<String> list = getActivity().getIntent().getStringArrayListExtra("infoList");
        // With more than six entries, slots 6 and 7 are overwritten with "OutWork" and "3";
        // otherwise both values are appended, which puts them at 6 and 7 when exactly six entries
        // came in.
        if(list.size()>6) {
            list.set(6, "OutWork");
            list.set(7, "3");
        }else{
            list.add("OutWork");
            list.add("3");
        }
        Log.d(TAG, "上页传输信息：" + list);

        return list;
    }

    @Override
    public void setAttendanceList(JSONObject resultJson) {
        Log.d(TAG,"-----------setAttendanceList()-----------");
        try {
            // The response stores the row array as a JSON string under "opAttendanceInfo", so it
            // is parsed separately.
            JSONArray atts = new JSONArray(resultJson.getString("opAttendanceInfo"));
            Log.d(TAG,"外勤状态页面下载信息 "+atts.toString());
                if (atts.length() != 0){
                    // The banner shows the server's total "count", not the number of rows loaded
                    // so far.
                    statusNumText.setText(getString(R.string.statusfragment_outwork)+resultJson.getString("count")+getString(R.string.status_ren));
                    statusNum.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    for (int i = 0;i < atts.length();i++){
                        PeopleStatusList peopleStatusList = new PeopleStatusList();
                        JSONObject jsonObject = atts.getJSONObject(i);
                        peopleStatusList.setPortrait(jsonObject.getString("staffPicPath"));
                        // Every row takes the response-level "date", not a per-row date.
                        peopleStatusList.setStaffDetails(jsonObject.getString("staffName"),jsonObject.getString("staffId"),jsonObject.getString("orgName"),jsonObject.getString("workAssignment"),jsonObject.getString("areaName"),resultJson.getString("date"));
                        list.add(peopleStatusList);
                    }
                    // A non-null adapter means this page was asked for by load-more.
                    if (adapter != null) {
                        page = page + 1;
                    }
                    if (adapter == null) {
                        adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                        mListView.setAdapter(adapter);
                        mNoData.setVisibility(View.GONE);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // With count 25 and pages of 10 rows, the list holds 10 and then 20 rows, so
                    // loadComplete allows more; at 25 rows setNoData stops further load-more.
                    if (list.size() == resultJson.getInt("count")) {
                        setNoData();
                    } else {
                        loadComplete();
                    }
                }
                else {
                    // An empty page with count 0 means nobody is out on work, so the empty view
                    // replaces the list; an empty page with a positive count means the rows have
                    // run out.
                    if (resultJson.getInt("count") == 0) {
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    statusNum.setVisibility(View.GONE);
                } else {
                    setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clears isLoading after a parse failure so scrolling can retry the same page.
            loadComplete();
        }
    }

    @Override
    public void getAttendanceList() {
        Log.d(TAG,"-----------getAttendanceList()-----------");
        // Resets paging and the list before asking the presenter for attendance data.
        init();
        mPresenter.setAttendance();

    }

    @Override
    public void onRefresh() {
        Log.d(TAG,"-----------onRefresh()-----------");
        init();
        mPresenter.start();
        // The spinner is cleared as soon as start returns, not when the new data arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void init(){
        Log.d(TAG,"-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        // A null adapter makes the next result build a fresh adapter over the new list and leaves
        // page at 1.
        adapter = null;
        list = new ArrayList<>();
    }

    private void ListViewLoadlistener(){
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more fires only when scrolling stops with the last row visible and no load
                // is in progress.
                if(view.getLastVisiblePosition() == mTotalItemCount-1 && scrollState == SCROLL_STATE_IDLE){
                    if(!isLoading){
                        isLoading = true;
                        mListView.loading();
                        if(iLoadListener != null){
                            iLoadListener.onLoad();
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){
                // Recorded on every scroll so onScrollStateChanged can compare against the last
                // position.
                mTotalItemCount = totalItemCount;

                boolean enable = true;
                // Pull-to-refresh is enabled only when row 0 is the first visible row and its top
                // sits at 0, so pulling down mid-list scrolls instead of refreshing; an empty list
                // leaves it enabled.
                if(mListView != null && mListView.getChildCount() > 0){
                    // 检查第一个item是否可见
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // 检查这第一个item的顶部是否可见
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    private void setCacheList(@NonNull JSONArray atts) {
        // -1 marks "no page read", so an empty cache array leaves the views as they are.
        int mTotal = -1;
        if (atts.length() != 0){
            try {
                for (int j = 0; j < atts.length(); j++){
                    JSONObject jsonObject = (JSONObject) atts.get(j);
                    JSONArray attendance = new JSONArray(jsonObject.getString("opAttendanceInfo"));
                    Log.d(TAG,"外勤状态页面下载信息第"+j+"个  "+jsonObject.toString());
                    statusNumText.setText(getString(R.string.statusfragment_outwork)+jsonObject.getString("count")+getString(R.string.status_ren));
                    // Each cached page overwrites page and mTotal, so after the loop they hold the
                    // last page's values; for pages 1 and 2 of 10 rows, page becomes 2 and the
                    // next load-more asks for page 3.
                    page = jsonObject.getInt("page");
                    Log.d(TAG,"外勤状态页面下载信息page"+page);

                    mTotal = jsonObject.getInt("count");
                    Log.d(TAG,"外勤状态页面下载信息count"+mTotal);

                    statusNum.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);

                    if (attendance.length() != 0) {
                        for (int i = 0; i < attendance.length(); i++) {
                            PeopleStatusList peopleStatusList = new PeopleStatusList();
                            JSONObject jo = attendance.getJSONObject(i);
                            peopleStatusList.setPortrait(jo.getString("staffPicPath"));
                            peopleStatusList.setStaffDetails(jo.getString("staffName"), jo.getString("staffId"), jo.getString("orgName"), jo.getString("workAssignment"), jo.getString("areaName"),jsonObject.getString("date"));
                            list.add(peopleStatusList);
                        }

                    }

            }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Completion is judged against the count from the last cached page, as in
                // setAttendanceList.
                if (list.size() == mTotal) {
                    setNoData();
                } else {
                    loadComplete();
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
        // A cached total of 0 shows the empty view and hides the list and banner.
        if (mTotal == 0) {
            mNoData.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            statusNum.setVisibility(View.GONE);
        }
    }


    // 加载完毕
    @Override
    public void loadComplete() {
        mListView.loadComplete();
        // Re-arms load-more after the footer is reset.
        isLoading = false;
    }

    // 没有数据
    private void setNoData() {
        // Leaving isLoading true stops the scroll listener from requesting more pages until init
        // or loadComplete runs.
        isLoading = true;
        mListView.noData();
    }

}
