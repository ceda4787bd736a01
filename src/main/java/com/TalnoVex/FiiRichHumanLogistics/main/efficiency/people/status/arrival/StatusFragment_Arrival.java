/*
 * Shows the staff list for the "Arrival" status as a paged list with pull-to-refresh. On first
 * load it either rebuilds the list from a cached JSON page set in SharedPreferences, when that
 * cache is under 30 minutes old, or asks the presenter for page 1. Each page the server sends
 * arrives in setAttendanceList and is appended to one row list behind a single adapter. Stopping
 * the scroll at the last row asks the presenter for the next page, and swipe-to-refresh or
 * getAttendanceList first resets the page, list and adapter. The scroll listener, the load
 * callback and the result handlers all share the isLoading flag, the page counter and the list.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.arrival;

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

/**
 * Acts as the presenter's view: the presenter is created in onCreateView and calls back into
 * setAttendanceList, loadComplete and the other overrides.
 */
public class StatusFragment_Arrival extends StatusFragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "[FMP]" + StatusFragment_Arrival.class.getSimpleName();
    private ListViewForLoad mListView;
    private TextView mNoData;
    private StatusFragment_Contract.Presenter mPresenter;
    private MyPeopleStatusArrayAdapter adapter;
    /**
     * Rows shown by the adapter, which holds this same instance; init replaces it, so the adapter
     * must be rebuilt whenever that happens.
     */
    private List<PeopleStatusList> list = new ArrayList<>();
    private RelativeLayout statusNum;
    private TextView statusNumText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SharedPreferences sp;
    /**
     * Guards loadData so the cache check and first fetch run once, until setHasLoadData(false) is
     * called.
     */
    private boolean hasLoadData = false;
    /**
     * Number of the last page received, starting at 1; onLoad asks for page + 1.
     */
    private int page;
    private ImageView cancel;
    /**
     * Reads the staff id and date from the tapped row's own text views and passes them as the list
     * [staffId, date] under "staffInfo", so it depends on the item layout holding those two views.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView staffId=(TextView)view.findViewById(R.id.status_item_staffId);
            TextView date=(TextView)view.findViewById(R.id.status_item_date);
            ArrayList<String> list = new ArrayList<String>();
            list.add(staffId.getText().toString());
            list.add(date.getText().toString());
            Intent intent = new Intent(getContext(), PFDetailActivity.class);
            intent.putStringArrayListExtra("staffInfo",list);
            startActivity(intent);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_people_status_list, container, false);
        setPresenter(new StatusFragment_Presenter(getContext(), this));
        mListView = itemView.findViewById(R.id.status_list_listview);
        mListView.setInterface(iLoadListener);//指定接口实现类
        mListView.setOnItemClickListener(listener);
        mNoData = itemView.findViewById(R.id.status_list_noData);
        statusNum=itemView.findViewById(R.id.status_num);
        statusNumText=itemView.findViewById(R.id.status_numText);
        cancel=itemView.findViewById(R.id.status_num_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusNum.setVisibility(View.GONE);
            }
        });
        swipeRefreshLayout = itemView.findViewById(R.id.status_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        // Cache store read by loadData; its keys come from entries 6 and 0 of the intent's info
        // list.
        sp=getActivity().getSharedPreferences("FiiRichHumanInfo",Context.MODE_PRIVATE);
        // Called after swipeRefreshLayout is assigned, because the scroll callback calls
        // setEnabled on it.
        ListViewLoadlistener();
        return itemView;
    }

    @Override
    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG,"-----------setHasLoadData-----------" + hasLoadData);
        this. hasLoadData =  hasLoadData;
    }

    public void loadData() {
        Log.d(TAG,"-----------loadData()-----------");
        // The returned list always has "Arrival" at index 6, so the cache key is "Arrival"
        // followed by entry 0, and the timestamp key adds a "Time" prefix.
        ArrayList<String> list = getArrayList();
        if (!hasLoadData) {
            String str=sp.getString(list.get(6)+list.get(0),"");
            // A missing key gives the empty default, so with no cache the list is fetched from
            // page 1.
            if(str.isEmpty()){
                Log.d(TAG,"-----------orgcode---------" + list.toString());
                if (mPresenter != null) {
                    page=1;
                    mPresenter.setPage(page);
                    mPresenter.start();
                }
            }
            else{
                long newTime=System.currentTimeMillis();
                // With no stored timestamp, oldTime is 0, so the difference is far above the limit
                // and the data is fetched again.
                long oldTime=sp.getLong("Time"+list.get(6)+list.get(0),0);
                Log.d(TAG,"-----------oldTime---------" + oldTime);
                long time=newTime-oldTime;
                // 1800000 ms is 30 minutes, so a cache written 10 minutes ago (600000 ms) is
                // reused and one written 40 minutes ago is refetched.
                if(time>=1800000){
                    Log.d(TAG,"-----------大于30分钟-----------" + time);
                    if (mPresenter != null) {
                        page=1;
                        mPresenter.setPage(page);
                        mPresenter.start();
                    }
                }
                else{
                    Log.d(TAG,"-----------小于30分钟-----------");
                    try {
                        JSONArray jsonArray=new JSONArray(sp.getString(list.get(6)+list.get(0),""));
                        setCacheList(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Set on every path, so later calls do nothing even when the presenter was null and
        // nothing loaded.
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
        // When the list has more than six entries, slots 6 and 7 are overwritten; otherwise the
        // two values are appended, which puts them at 6 and 7 only when exactly six entries came
        // in. The intent's list itself is changed each call.
        ArrayList<String> infoList= getActivity().getIntent().getStringArrayListExtra("infoList");
        if(infoList.size()>6){
            infoList.set(6,"Arrival");
            infoList.set(7,"5");
        }
        else{
            infoList.add("Arrival");
            infoList.add("5");
        }
        Log.d(TAG,"上页传输信息："+infoList);
        return infoList;
    }

    @Override
    public void setAttendanceList(JSONObject jsonObject) {
        Log.d(TAG,"-----------setAttendanceList()-----------");
        try {
            JSONArray jsonArray=new JSONArray(jsonObject.getString("opAttendanceInfo"));
            Log.d(TAG,"实到状态页面下载信息 " + jsonArray.toString());
            if (jsonArray.length() != 0) {
                // The header shows the server's total "count", not the number of rows loaded so
                // far.
                statusNumText.setText(getString(R.string.statusfragment_arrival)+jsonObject.getString("count")+getString(R.string.status_ren));
                statusNum.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mNoData.setVisibility(View.GONE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    PeopleStatusList data = new PeopleStatusList();
                    JSONObject json = jsonArray.getJSONObject(i);
                    data.setPortrait(json.getString("staffPicPath"));
                    // Every row takes the date from the page object, not from its own entry.
                    data.setStaffDetails(json.getString("staffName"), json.getString("staffId"), json.getString("orgName"), json.getString("workAssignment"),json.getString("areaName"),jsonObject.getString("date"));
                    data.setOnlineFlag(json.getInt("onlineFlag"));
                    list.add(data);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    ++page;
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // The list ends once the rows received equal the total. For example, with a count
                // of 25 and pages of 10 rows, 10 and 20 call loadComplete to allow another load,
                // and 25 calls setNoData.
                if(list.size()==jsonObject.getInt("count")){
                    setNoData();
                }
                else{
                    loadComplete();
                }
            } else {
                // An empty page with a nonzero count marks the list as ended and keeps the rows
                // shown; only a count of 0 switches to the empty view.
                if(jsonObject.getInt("count")==0){
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    statusNum.setVisibility(View.GONE);
                }
                else{
                    setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clears isLoading after a bad response, so scrolling to the end can ask for the same
            // page again.
            loadComplete();
        }
    }

    @Override
    public void getAttendanceList() {
        Log.d(TAG,"-----------getAttendanceList()-----------");
        // Resets first, so the response builds a new adapter over a fresh list and page stays at
        // 1.
        init();
        mPresenter.setAttendance();
    }

    @Override
    public void onRefresh() {
        Log.d(TAG,"-----------onRefresh()-----------");
        init();
        mPresenter.start();
        // The spinner is hidden right away rather than when the data arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void init() {
        Log.d(TAG,"-----------init()-----------");
        page=1;
        mPresenter.setPage(page);
        // Dropping the adapter makes the next response create one bound to the new list; a null
        // adapter also tells setAttendanceList not to advance page.
        adapter = null;
        list = new ArrayList<>();
    }

    /**
     * Total item count from the latest onScroll call, used to tell when the last row is visible.
     */
    int mTotalItemCount;
    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fires only when the scroll has stopped on the last item and no load is pending
                // or the end has not been reached, so one fling cannot start several requests.
                if (mListView.getLastVisiblePosition() == (mTotalItemCount - 1) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && !isLoading) {
                    isLoading = true;
                    mListView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;
                // When there are no child views, refresh stays enabled.
                boolean enable = true;
                if(mListView != null && mListView.getChildCount() > 0){
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // Requires the first row's top edge at 0, not just partly visible, so swiping
                    // down only refreshes at the very top instead of taking over an upward scroll.
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });

    }

    /**
     * True while a page is being fetched, and left true by setNoData so no further loads start
     * until loadComplete runs.
     */
    boolean isLoading = false;
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG,"-----------onLoad()-----------");
            // The page after the last one received is sent, so the presenter always receives the
            // page being fetched; page advances only once it has arrived, so a failed page is
            // asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.updateData();
        }
    };

    /**
     * Rebuilds the list from cached page objects, each holding "opAttendanceInfo", "count", "page"
     * and "date". The last object's page and count win, so later load-more requests continue after
     * the last cached page.
     */
    private void setCacheList(@NonNull JSONArray jsonArray) {
        // Stays -1 when the cached array is empty, so neither the end check nor the empty view
        // runs.
        int count=-1;
        if (jsonArray.length() != 0) {
            try {
                JSONObject jsonObjects;
                for(int j=0;j<jsonArray.length();j++){
                    jsonObjects=(JSONObject)jsonArray.get(j);
                    JSONArray jsonArray2=new JSONArray(jsonObjects.getString("opAttendanceInfo"));
                    Log.d(TAG,"实到状态页面下载信息第" + j + "个  " + jsonObjects.toString());
                    statusNumText.setText(getString(R.string.statusfragment_arrival)+jsonObjects.getString("count")+getString(R.string.status_ren));
                    page=jsonObjects.getInt("page");
                    Log.d(TAG,"实到状态页面下载信息page" + page);
                    count=jsonObjects.getInt("count");
                    Log.d(TAG,"实到状态页面下载信息count" + count);
                    statusNum.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    if (jsonArray2.length() != 0) {
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            PeopleStatusList data = new PeopleStatusList();
                            JSONObject json = jsonArray2.getJSONObject(i);
                            data.setPortrait(json.getString("staffPicPath"));
                            data.setStaffDetails(json.getString("staffName"), json.getString("staffId"), json.getString("orgName"), json.getString("workAssignment"),json.getString("areaName"),jsonObjects.getString("date"));
                            data.setOnlineFlag(json.getInt("onlineFlag"));
                            list.add(data);
                        }
                    }
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Uses the last cached count. For example, two cached pages of 10 rows with a
                // count of 20 end the list, while a count of 30 re-enables load-more.
                if(list.size()==count){
                    setNoData();
                }
                else{
                    loadComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A total of 0 overrides the visibility set in the loop and shows the empty view instead.
        if(count==0){
            mNoData.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            statusNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadComplete() {
        // Ends the list view's loading state and clears isLoading so reaching the last row can
        // trigger the next page.
        mListView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // Sets isLoading so the scroll listener stops asking for pages once every row is shown.
        isLoading = true;
        mListView.noData();
    }

}
