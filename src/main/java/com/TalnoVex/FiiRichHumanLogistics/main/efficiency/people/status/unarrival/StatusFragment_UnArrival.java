/*
 * Shows the paged list of staff in the "UnArrival" attendance state and opens a detail screen for
 * a tapped row. loadData picks the source for the list. A cached copy under a key built from the
 * intent's list is replayed by setCacheList when it is under thirty minutes old; otherwise page 1
 * is requested and setAttendanceList takes each page response. Both paths append rows to the
 * shared list and adapter, update page, and finish with loadComplete or setNoData, which drive the
 * isLoading flag. Stopping the scroll at the last row asks for the next page, and a pull at the
 * top of the list calls init and fetches again from page 1.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.unarrival;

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

public class StatusFragment_UnArrival extends StatusFragment implements SwipeRefreshLayout.OnRefreshListener{

    //公共信息
    private static final String TAG = "[FMP]" + StatusFragment_UnArrival.class.getSimpleName();
    /**
     * Set in onCreateView through setPresenter; the refresh and load-more paths use it without a
     * null check, though loadData checks it first.
     */
    private StatusFragment_Contract.Presenter mPresenter;
    private ListViewForLoad mListView;
    private TextView mNoData;
    /**
     * Last total item count reported by onScroll; the scroll-state callback compares the last
     * visible position against it minus one to detect the bottom.
     */
    int mTotalItemCount;
    /**
     * Bar above the list showing the unarrived count; the cancel icon and a zero count hide it,
     * and any page that has rows shows it again.
     */
    private RelativeLayout statusNum;
    private TextView statusNumText;
    private ImageView cancel;
    //组件
    private SwipeRefreshLayout swipeRefreshLayout;
    //定义变量
    private SharedPreferences sp;
    /**
     * Stays null until the first page with rows arrives; setAttendanceList uses its null state to
     * tell a first page from a load-more page.
     */
    private MyPeopleStatusArrayAdapter adapter;
    /**
     * Rows from every loaded page, appended in order; init swaps in a fresh list so the next
     * adapter starts empty.
     */
    private List<PeopleStatusList> list = new ArrayList<>();
    /**
     * Once this is true, loadData does nothing except set it to true again.
     */
    private boolean hasLoadData = false;
    //页号
    private int page;

    //详情
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Staff id and date are read from the tapped row's text views, so the detail screen
            // gets exactly what the row shows, as a two-entry list [id, date] under "staffInfo".
            TextView ID = (TextView) view.findViewById(R.id.status_item_staffId);
            TextView Date = (TextView) view.findViewById(R.id.status_item_date);
            ArrayList<String> dataList = new ArrayList<>();
            dataList.add(ID.getText().toString());
            dataList.add(Date.getText().toString());
            Intent intent = new Intent(getContext(), PFDetailActivity.class);
            intent.putStringArrayListExtra("staffInfo",dataList);
            startActivity(intent);
            // Applied right after startActivity so the detail screen slides in from the right
            // while this one holds.
            getActivity().overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
        }
    };

    //下载更多
    boolean isLoading = false;
    /**
     * Called from the scroll listener below after isLoading has been set and the list has been put
     * in its loading state.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG,"-----------onLoad()-----------");
            // The page after page is requested, and page goes up only once it has arrived, so a
            // failed page is requested again; it must be reset to 1 by init or loadData before a
            // fresh first load.
            mPresenter.setPage(page + 1);
            mPresenter.updateData();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_status_list,container,false);
        // The presenter gets this fragment as its view and must exist before any loading path
        // runs.
        setPresenter(new StatusFragment_Presenter(getContext(),this));
        mListView = (ListViewForLoad) view.findViewById(R.id.status_list_listview);
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(listener);
        mNoData = (TextView) view.findViewById(R.id.status_list_noData);
        statusNum = (RelativeLayout) view.findViewById(R.id.status_num);
        statusNumText = (TextView) view.findViewById(R.id.status_numText);
        cancel = (ImageView) view.findViewById(R.id.status_num_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusNum.setVisibility(View.GONE);
            }
        });
        swipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.status_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        // Holds cached page responses and their save times, which loadData reads back.
        sp = getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        ListViewLoadlistener();
        return view;
    }

    //缓存
    @Override
    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG,"-----------setHasLoadData-----------" + hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    public void loadData() {
        Log.d(TAG,"-----------loadData()-----------");
        // After getArrayList, index 6 is "UnArrival", so the cache key is that tag followed by
        // index 0, and the save time sits under "Time" plus the same key.
        ArrayList<String> orgList = getArrayList();
        if (!hasLoadData) {
            String data = sp.getString(orgList.get(6) + orgList.get(0), "");
            if (data.isEmpty()) {
                Log.d(TAG,"-----------orgcode---------" + orgList.toString());
                if (mPresenter != null) {
                    page = 1;
                    mPresenter.setPage(page);
                    mPresenter.start();
                }
            } else {
                long newTime = System.currentTimeMillis();
                long oldTime = sp.getLong(("Time" + orgList.get(6) + orgList.get(0)), 0);
                Log.d(TAG,"-----------oldTime---------" + oldTime);
                long poorTime = newTime - oldTime;
                // 30 * 60 * 1000 is 1,800,000 ms, so a copy saved 29 minutes ago (1,740,000 ms) is
                // replayed and one saved exactly 30 minutes ago is fetched again. A missing time
                // reads as 0, which makes the difference large and forces a new request.
                if (poorTime >= 30 * 60 * 1000) {
                    Log.d(TAG,"-----------大于30分钟-----------" + poorTime);
                    if (mPresenter != null) {
                        page = 1;
                        mPresenter.setPage(page);
                        mPresenter.start();
                    }
                } else {
                    Log.d(TAG,"-----------小于30分钟-----------");
                    try {
                        // The cached string is a JSON array of whole page responses, not of rows,
                        // and setCacheList walks it page by page.
                        setCacheList(new JSONArray(sp.getString((orgList.get(6) + orgList.get(0)), "")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Set on every path, including a failed parse of the cache, so later calls do nothing
        // until setHasLoadData(false).
        setHasLoadData(true);
    }

    //方法
    @Override
    public void setPresenter(StatusFragment_Contract.Presenter mPresenter) {
        Log.d(TAG,"-----------setPresenter()-----------");
        this.mPresenter = mPresenter;
    }

    //获取上页传输信息
    @Override
    public ArrayList<String> getArrayList() {
        Log.d(TAG,"-----------getArrayList()-----------");
        // Two fixed entries are added to the caller's list here, the status tag at index 6 and "1"
        // at index 7. With six entries they are appended; with more than six they overwrite
        // indexes 6 and 7.
        ArrayList<String> orgList = getActivity().getIntent().getStringArrayListExtra("infoList");
        if (orgList.size() > 6){
            orgList.set(6,"UnArrival");
            orgList.set(7,"1");
        } else {
            orgList.add("UnArrival");
            orgList.add("1");
        }
        Log.d(TAG,"上页传输信息：" + orgList);
        return orgList;
    }

    //数据加载
    @Override
    public void setAttendanceList(JSONObject response) {
        Log.d(TAG,"-----------setAttendanceList()-----------");
        JSONArray infoArray;
        try {
            // The rows arrive as a string field holding a JSON array, which needs a second parse.
            infoArray = new JSONArray(response.getString("opAttendanceInfo"));
            Log.d(TAG,"未到状态页面下载信息 " + infoArray.toString());
            if (infoArray.length() != 0) {
                // count is the server's total for this status, not the size of this page, so the
                // bar shows the overall number.
                statusNumText.setText(getString(R.string.statusfragment_unarrival) + response.getString("count") +
                        getString(R.string.status_ren));
                statusNum.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                for (int i = 0; i < infoArray.length(); i++) {
                    PeopleStatusList person = new PeopleStatusList();
                    JSONObject infoObject = infoArray.getJSONObject(i);
                    person.setPortrait(infoObject.getString("staffPicPath"));
                    person.setStaffDetails(
                            infoObject.getString("staffName"),
                            infoObject.getString("staffId"),
                            infoObject.getString("orgName"),
                            infoObject.getString("workAssignment"),
                            infoObject.getString("areaName"),
                            response.getString("date"));
                    list.add(person);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page = page + 1;
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(),
                            R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Example: with count 25 and pages of 10 rows, list sizes of 10 and 20 call
                // loadComplete, and a size of 25 calls setNoData, which stops further loads.
                if (list.size() == response.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else {
                // An empty page with a nonzero count marks the list as ended and keeps the rows
                // shown. Only a count of 0 switches to the no-data view.
                if (response.getInt("count") == 0) {
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    statusNum.setVisibility(View.GONE);
                } else {
                    setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing isLoading after a parse failure lets the next scroll to the bottom request
            // the page again.
            loadComplete();
        }
    }

    @Override
    public void getAttendanceList() {
        Log.d(TAG,"-----------getAttendanceList()-----------");
        // Resetting first makes the response start a new list and adapter instead of adding to the
        // old rows.
        init();
        mPresenter.setAttendance();
    }

    //刷新
    @Override
    public void onRefresh() {
        Log.d(TAG,"-----------onRefresh()-----------");
        init();
        mPresenter.start();
        // The spinner is dismissed as soon as start returns; the refreshed rows appear later
        // through setAttendanceList.
        swipeRefreshLayout.setRefreshing(false);
    }

    //初始化
    private void init() {
        Log.d(TAG,"-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        // With the adapter gone, the next page with rows counts as a first page: page stays at 1
        // and a new adapter replaces the old one on the list view.
        adapter = null;
        list = new ArrayList<>();
    }

    //下载对齐
    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Loads only when scrolling stops with the last item in view and no load is
                // pending; a scroll that stops elsewhere, or a second idle event during a load,
                // does nothing.
                if(absListView.getLastVisiblePosition() == mTotalItemCount - 1 &&
                        (i == SCROLL_STATE_IDLE)
                        && !isLoading){
                    isLoading = true;
                    mListView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i2 is the totalItemCount argument of onScroll.
                mTotalItemCount = i2;
                boolean enable = true;
                if (mListView != null && mListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Pull-to-refresh is enabled only when the list is scrolled fully to the top or
                // has no children, so a downward drag in the middle of the list scrolls instead of
                // refreshing.
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    //缓存列表
    private void setCacheList(@NonNull JSONArray cacheInfo) {
        // -1 means no cached page was read. It differs from a real count of 0, so an empty cache
        // array shows neither rows nor the no-data view.
        int sum = -1;
        if (cacheInfo.length() == 0) {} else {
            try {
                for (int i = 0; i < cacheInfo.length();i++) {
                    JSONObject response = (JSONObject) cacheInfo.get(i);
                    JSONArray infoArray = new JSONArray(response.getString("opAttendanceInfo"));
                    Log.d(TAG,"未到状态页面下载信息第" + i +"个  "+ response.toString());
                    statusNumText.setText(getString(R.string.statusfragment_unarrival) + response.getString("count") +
                            getString(R.string.status_ren));
                    // Each cached response overwrites page and sum, so the last one in the array
                    // sets where load-more resumes and which total is compared. Example: cached
                    // pages 1 and 2 with count 25 and 20 rows leave page at 2 and call
                    // loadComplete, so the next load-more asks for page 3.
                    page = response.getInt("page");
                    Log.d(TAG,"未到状态页面下载信息page" + page);
                    sum = response.getInt("count");
                    Log.d(TAG,"未到状态页面下载信息count" + sum);
                    // Shown for every cached page, even one with no rows; a final count of 0 hides
                    // these views again below.
                    statusNum.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    if (infoArray.length() != 0) {
                        for (int j = 0; j < infoArray.length(); j++) {
                            PeopleStatusList person = new PeopleStatusList();
                            JSONObject infoObject = infoArray.getJSONObject(j);
                            person.setPortrait(infoObject.getString("staffPicPath"));
                            person.setStaffDetails(
                                    infoObject.getString("staffName"),
                                    infoObject.getString("staffId"),
                                    infoObject.getString("orgName"),
                                    infoObject.getString("workAssignment"),
                                    infoObject.getString("areaName"),
                                    response.getString("date"));
                            list.add(person);
                        }
                    }
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(),
                            R.layout.fragment_people_status_list_listitem,list);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Unlike in setAttendanceList, this check runs even when no rows were added.
                if (list.size() == sum) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } catch (JSONException e) {
                // After a parse error the rows read so far stay in the list, and neither
                // loadComplete nor setNoData runs.
                e.printStackTrace();
            }
        }
        // True only when the last cached response had a count of 0.
        if (sum == 0) {
            mNoData.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            statusNum.setVisibility(View.GONE);
        }
    }

    //关闭下载
    @Override
    public void loadComplete() {
        // Ends the list view's loading state, and clearing isLoading lets the scroll listener ask
        // for the next page.
        mListView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // Leaving isLoading set stops the scroll listener from requesting more pages after the
        // last one.
        isLoading = true;
        mListView.noData();
    }
}
