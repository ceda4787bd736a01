/*
 * Shows a paged, pull-to-refresh list of staff whose status is "NonLeave", drawing rows either
 * from the presenter or from a JSON cache kept in SharedPreferences. loadData chooses the source:
 * when the cache is missing or older than thirty minutes it asks the presenter for page 1, and
 * otherwise it rebuilds the list from the cached page responses. The presenter delivers each
 * response to setAttendanceList, which appends rows to the shared list and adapter. Scrolling to
 * the end calls onLoad for the next page, and pull-to-refresh calls init and restarts from page 1.
 * The fields page, list, adapter and isLoading carry the paging state between these paths.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.nonleave;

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

public class StatusFragment_Nonleave extends StatusFragment implements SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "[FMP]" + StatusFragment_Nonleave.class.getSimpleName();


    /**
     * Assigned in onCreateView, so it is null until the view exists; loadData checks for that
     * before fetching.
     */
    private StatusFragment_Contract.Presenter mPresenter;

    private ListViewForLoad mListView;

    private TextView mNoData;

    /**
     * Besides backing the list view, a null adapter marks that no page has been shown yet; init
     * sets it back to null.
     */
    private MyPeopleStatusArrayAdapter adapter;

    /**
     * Number of the last page shown: set to 1 for a fresh load, taken from the last cached entry's
     * "page", and raised by one after each load-more response.
     */
    private int page;

    private SwipeRefreshLayout swipeRefreshLayout;

    private RelativeLayout statusNum;
    private TextView statusNumText;
    private ImageView cancel;

    /**
     * init replaces this with a new list instead of clearing it, so the next response builds a
     * fresh adapter over the new list.
     */
    private List<PeopleStatusList> list = new ArrayList<>();

    /**
     * Stops loadData from loading twice; only setHasLoadData(false) lets it load again.
     */
    private boolean hasLoadData = false;

    private SharedPreferences sp;


    @Override
    public  View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_status_list, container, false);


        setPresenter(new StatusFragment_Presenter(getContext(), this));

        mListView = (ListViewForLoad) view.findViewById(R.id.status_list_listview);

        // iLoadListener is a field initializer, so it already exists when it is handed over here.
        mListView.setInterface(iLoadListener);

        mListView.setOnItemClickListener(listener);

        mNoData = (TextView) view.findViewById(R.id.status_list_noData);

        statusNum = (RelativeLayout)view.findViewById(R.id.status_num);

        statusNumText = (TextView) view.findViewById(R.id.status_numText);

        cancel = (ImageView) view.findViewById(R.id.status_num_cancel);

        // The count banner only hides until the next non-empty result or cache load makes it
        // visible again.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusNum.setVisibility(View.GONE);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.status_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        // Used by loadData, so loadData needs onCreateView to have run first.
        sp = getActivity().getSharedPreferences("FiiRichHumanInfo",Context.MODE_PRIVATE);

        ListViewLoadlistener();

        return view;
    }

    @Override
    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG, "-----------setHasLoadData-----------" + hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    /**
     * Chooses between the network and the cache, then marks the data as loaded on every path,
     * including a bad cache, so nothing retries until the flag is reset.
     */
    public void loadData(){
        Log.d(TAG, "-----------loadData()-----------");

        ArrayList<String> staffInfo = getArrayList();

        if (!hasLoadData){


            // The cache key joins staffInfo index 6 (the status text written by getArrayList) with
            // index 0. An empty string means nothing is cached, so page 1 is fetched.
            if ((sp.getString(staffInfo.get(6)+staffInfo.get(0),"")).isEmpty()){
                Log.d(TAG, "-----------orgcode---------" + staffInfo.toString());

                if (mPresenter != null){
                    page = 1;
                    mPresenter.setPage(page);
                    mPresenter.start();
                }
            }else {

                long currentTime = System.currentTimeMillis();
                // When no timestamp is stored the default 0 makes betweenTime the whole epoch
                // time, which is far above the limit, so the data is fetched again.
                long oldTime = sp.getLong("Time"+staffInfo.get(6)+staffInfo.get(0),0);

                Log.d(TAG, "-----------oldTime---------" + oldTime );

                // 60 × 30 × 1000 = 1,800,000 ms, which is thirty minutes.
                long limitTime = 60 * 30 * 1000;
                long betweenTime = (currentTime - oldTime);

                if (betweenTime >= limitTime){
                    Log.d(TAG, "-----------大于30分钟-----------" + betweenTime );

                    if (mPresenter != null){
                        page = 1;
                        mPresenter.setPage(page);
                        mPresenter.start();
                    }

                }else {
                    Log.d(TAG, "-----------小于30分钟-----------");

                    try {
                        // If the cached text fails to parse, the exception is thrown before
                        // list.clear(), and nothing new is shown.
                        JSONArray array = new JSONArray(sp.getString(staffInfo.get(6)+staffInfo.get(0),""));

                        list.clear();
                        setCacheList(array);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        setHasLoadData(true);
    }

    @Override
    public void setPresenter(StatusFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public ArrayList<String> getArrayList() {
        Log.d(TAG, "-----------getArrayList()-----------");

        ArrayList<String> staffInfo = getActivity().getIntent().getStringArrayListExtra("infoList");

        if (staffInfo.size()>6){
            staffInfo.set(6,"NonLeave");
            staffInfo.set(7,"8");
        }else {
            staffInfo.add("NonLeave");
            staffInfo.add("8");
        }

        Log.d(TAG, "上页传输信息：" + staffInfo);
        return staffInfo;
    }


    /**
     * Set while a load-more request is pending so the scroll listener doesn't fire it again.
     * setNoData also sets it, and only loadComplete clears it.
     */
    boolean isLoading = false;
    /**
     * Kept up to date by onScroll and read in onScrollStateChanged to tell whether the last row is
     * visible.
     */
    int mTotalItemCount;

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");

            // The page after page is requested, and page advances only once it has arrived, so a
            // failed page is requested again. This relies on page already matching the last page
            // shown, whether fetched or restored from cache.
            mPresenter.setPage(page + 1);

            mPresenter.updateData();
        }
    };

    /**
     * Appends one page of rows and then compares the running total with "count". For example, with
     * count 25, a list that reaches 25 rows ends load-more through setNoData, while 20 rows
     * re-enables it through loadComplete.
     */
    @Override
    public void setAttendanceList(JSONObject response) {
        Log.d(TAG, "-----------setAttendanceList()-----------");

        try{
            JSONArray array = new JSONArray(response.getString("opAttendanceInfo"));

            Log.d(TAG, "未休状态页面下载信息 " + array.toString());

            if (array.length() != 0){

                // The banner shows the total from "count", not the number of rows loaded so far.
                statusNumText.setText(getString(R.string.statusfragment_nonleave)+response.getString("count")+getString(R.string.status_ren));

                statusNum.setVisibility(View.VISIBLE);

                mListView.setVisibility(View.VISIBLE);
                mNoData.setVisibility(View.GONE);

                for (int i = 0; i<array.length();i++){

                    PeopleStatusList status = new PeopleStatusList();
                    JSONObject object = array.getJSONObject(i);
                    status.setPortrait(object.getString("staffPicPath"));
                    // Every row gets the response's top-level "date", not a per-row value.
                    status.setStaffDetails(object.getString("staffName"),object.getString("staffId"),object.getString("orgName"),object.getString("workAssignment"),object.getString("areaName"),response.getString("date"));
                    list.add(status);
                }

                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page = page + 1;
                }
                // The first page creates the adapter over list. Later pages change that same list,
                // so notifying the adapter is enough.
                if (adapter == null){

                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem,list);

                    mListView.setAdapter(adapter);

                }else {
                    adapter.notifyDataSetChanged();
                }

                if (list.size() == response.getInt("count")){
                    setNoData();
                }else {
                    loadComplete();
                }

            }else if (response.getInt("count") == 0){

                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                statusNum.setVisibility(View.GONE);
            }else {
                setNoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clears isLoading after a malformed response so the next scroll can request the page
            // again.
            loadComplete();
        }
    }

    @Override
    public void getAttendanceList() {
        Log.d(TAG, "-----------getAttendanceList()-----------");

        init();
        mPresenter.setAttendance();
    }

    @Override
    public void onRefresh() {
        // The spinner is hidden straight away rather than when the response arrives.
        Log.d(TAG, "-----------onRefresh()-----------");

        init();
        mPresenter.start();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * isLoading is left as it is; the next loadComplete or setNoData from the response decides
     * whether more pages may load.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");

        page = 1;
        mPresenter.setPage(page);
        adapter = null;

        list = new ArrayList<>();
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Reads the staff id and date from the clicked row's own views, so the item layout
            // must contain those two ids. They are passed to PFDetailActivity as a two-entry list.
            TextView staffId = (TextView) view.findViewById(R.id.status_item_staffId);
            TextView date = (TextView) view.findViewById(R.id.status_item_date);

            ArrayList<String> staffInfo = new ArrayList<>();

            staffInfo.add(staffId.getText().toString());
            staffInfo.add(date.getText().toString());

            Intent intent = new Intent(getContext(),PFDetailActivity.class);
            intent.putStringArrayListExtra("staffInfo",staffInfo);
            startActivity(intent);

            getActivity().overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
        }
    };

    private void ListViewLoadlistener(){

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // A load starts only when scrolling has stopped with the last row visible and no
                // load is pending.
                if (view.getLastVisiblePosition() == mTotalItemCount-1 && scrollState == SCROLL_STATE_IDLE && !isLoading){
                    isLoading = true;

                    mListView.loading();

                    if (iLoadListener != null){
                        iLoadListener.onLoad();
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;

                boolean enable = true;
                // Pull-to-refresh is allowed only when the list is at its very top, so dragging
                // down inside a scrolled list scrolls the list rather than refreshing.
                if(mListView != null && mListView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * Rebuilds the list from cached page responses, each with "opAttendanceInfo", "count", "page"
     * and "date". page ends at the last entry's value, so the next onLoad asks for the page after
     * it.
     */
    private void setCacheList(@NonNull JSONArray array){

        // Stays -1 if no entry parses. Then neither the end-of-list check nor the no-data check
        // below matches.
        int statusCount = -1;

        if (array.length() != 0){

            for (int i = 0 ; i< array.length();i++){


                try {
                    JSONObject object = (JSONObject) array.get(i);

                    JSONArray array1 = new JSONArray(object.getString("opAttendanceInfo"));

                    Log.d(TAG, "未休状态页面下载信息第" + i + "个  " + object.toString());

                    statusNumText.setText(getString(R.string.statusfragment_nonleave)+object.getString("count")+getString(R.string.status_ren));

                    page = object.getInt("page");

                    Log.d(TAG, "未休状态页面下载信息page" + page);

                    statusCount = object.getInt("count");


                    Log.d(TAG, "未休状态页面下载信息count" + statusCount);

                    statusNum.setVisibility(View.VISIBLE);

                    mListView.setVisibility(View.VISIBLE);

                    if (array1.length() != 0){

                        for (int j = 0; j<array1.length();j++){

                            PeopleStatusList status = new PeopleStatusList();
                            JSONObject object1 = array1.getJSONObject(j);
                            status.setPortrait(object1.getString("staffPicPath"));
                            status.setStaffDetails(object1.getString("staffName"),object1.getString("staffId"),object1.getString("orgName"),object1.getString("workAssignment"),object1.getString("areaName"),object.getString("date"));
                            list.add(status);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed entry leaves the loop before the last index, so the adapter step
                    // below is skipped for this load.
                    break;
                }

                // The adapter is set up only after the last cached entry, when list holds every
                // cached row.
                if (i == array.length()-1){

                    if (adapter == null){
                        adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem,list);
                        mListView.setAdapter(adapter);

                        mNoData.setVisibility(View.GONE);
                    }else {
                        adapter.notifyDataSetChanged();
                    }

                    if (list.size() == statusCount){
                        setNoData();
                    }else {
                        loadComplete();
                    }
                }
            }
            // A cached count of 0 shows the empty view in place of the list and banner.
            if(statusCount == 0){

                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                statusNum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void loadComplete() {
        mListView.loadComplete();
        isLoading = false;
    }

    private void setNoData(){
        // Keeping isLoading true blocks further load-more until a later loadComplete.
        isLoading = true;
        mListView.noData();
    }
}
