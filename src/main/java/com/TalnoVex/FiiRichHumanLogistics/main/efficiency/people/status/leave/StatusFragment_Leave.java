/*
 * Shows the leave-status staff list for one tab of the people-status screen, with pull-to-refresh,
 * scroll-to-bottom paging and a 30-minute cache in shared preferences. onCreateView wires the
 * views and creates a StatusFragment_Presenter bound to this fragment. loadData then either asks
 * the presenter for page 1 or rebuilds rows from cached JSON. Presenter results come back through
 * setAttendanceList, which appends rows to the shared list, grows the adapter and decides whether
 * the footer shows more-to-load or end-of-list. The page counter, row list, adapter and isLoading
 * flag are shared by the load, refresh and scroll paths, and init resets the first three so a new
 * first page starts an empty list.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.leave;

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
 * Acts both as the view handed to the presenter and as the refresh listener for its own
 * SwipeRefreshLayout.
 */
public class StatusFragment_Leave extends StatusFragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "[FMP]" + StatusFragment_Leave.class.getSimpleName();

    private StatusFragment_Contract.Presenter mPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyPeopleStatusArrayAdapter adapter;

    /**
     * Rows shown by the adapter. Pages are appended here, and init swaps in a fresh list, so after
     * a reset the adapter is rebuilt rather than notified.
     */
    private List<PeopleStatusList> list = new ArrayList<>();
    /**
     * Once true, loadData does nothing, so only the first call loads anything until
     * setHasLoadData(false) is called.
     */
    private boolean hasLoadData = false;
    /**
     * Opened in onCreateView, so loadData must not run before the view is created.
     */
    private SharedPreferences sp;
    /**
     * Number of the last page whose rows are in list. onLoad asks for page + 1, and
     * setAttendanceList or setCacheList updates it.
     */
    private int page;

    private ListViewForLoad mListView;
    private TextView mNoData;

    private RelativeLayout statusNum;
    private TextView statusNumText;
    private ImageView cancel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_people_status_list, container, false);
        // The presenter gets this fragment as its view, so its callbacks land in
        // setAttendanceList, loadComplete and the other overrides here.
        setPresenter(new StatusFragment_Presenter(getContext(), this));

        mListView = (ListViewForLoad) view.findViewById(R.id.status_list_listview);
        // Gives the list the same listener the scroll handler calls, so both paths reach onLoad.
        mListView.setInterface(iLoadListener);

        mListView.setOnItemClickListener(listener);
        mNoData = (TextView) view.findViewById(R.id.status_list_noData);

        statusNum = (RelativeLayout) view.findViewById(R.id.status_num);
        statusNumText = (TextView) view.findViewById(R.id.status_numText);
        cancel = (ImageView) view.findViewById(R.id.status_num_cancel);
        // Closing the count banner only hides it; the next page or cache load makes it visible
        // again.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusNum.setVisibility(View.GONE);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.status_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain,R.color.date_time_bg);
        sp = getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);

        // Installs the scroll listener that drives load-more and gates pull-to-refresh.
        ListViewLoadlistener();
        return view;
    }

    @Override
    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG, "-----------setHasLoadData-----------" + hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        ArrayList<String> list = getArrayList();

        if (!hasLoadData) {
            // The cache key is the tab name at index 6 joined with the first intent entry. An
            // empty stored string means nothing is cached, so page 1 is fetched.
            if (sp.getString(list.get(6) + list.get(0), "").isEmpty()) {
                Log.d(TAG, "-----------orgcode---------" + list.toString());
                if (mPresenter != null) {
                    // Page 1 is set on the presenter before start, so the request begins from the
                    // top.
                    page = 1;
                    mPresenter.setPage(page);
                    mPresenter.start();
                }
            } else {
                //获取当前时间
                long currentTime = System.currentTimeMillis();
                //获取之前时间
                long oldTime = sp.getLong("Time" + list.get(6) + list.get(0), 0);
                // A missing timestamp reads as 0, so the difference below becomes the whole
                // current epoch value, far above the limit, which forces a fetch.
                Log.d(TAG, "-----------oldTime---------" + oldTime);
                //缓存时间30分钟
                long time = currentTime - oldTime;
                //判断时间
                if (time >= 1800000) {
                    // Reached when the cache is 1800000 ms (30 minutes) old or more. A stamp 10
                    // minutes old gives 600000 and takes the cache branch instead.
                    Log.d(TAG, "-----------大于30分钟-----------" + time);
                    if (mPresenter != null) {
                        page = 1;
                        mPresenter.setPage(page);
                        mPresenter.start();
                    }
                } else {
                    Log.d(TAG, "-----------小于30分钟-----------");
                    //使用本地缓存数据加载
                    try {
                        // The cached string is parsed as an array of saved page responses. A parse
                        // failure is only logged, leaving the list as it was.
                        setCacheList(new JSONArray(sp.getString(list.get(6) + list.get(0), "")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Set on every call, whichever branch ran, so repeated calls do not refetch.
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
        Intent intent = getActivity().getIntent();
        ArrayList<String> list = intent.getStringArrayListExtra("infoList");

        // With more than six entries, slots 6 and 7 are overwritten; otherwise the two values are
        // appended. A six-entry list therefore ends with "Leave" at 6 and "4" at 7, and loadData
        // reads index 6 for its cache keys.
        if (list.size() > 6) {
            list.set(6, "Leave");
            list.set(7, "4");
        } else {
            list.add("Leave");
            list.add("4");
        }
        Log.d(TAG, "上页传输信息：" + list);
        return list;
    }

    @Override
    public void setAttendanceList(JSONObject json) {
        Log.d(TAG, "-----------setAttendanceList()-----------");
        try {
            // The page's rows come as a JSON array encoded in the opAttendanceInfo string. count
            // is compared with all rows held, so it is the total across pages.
            JSONArray array = new JSONArray(json.getString("opAttendanceInfo"));
            Log.d(TAG, "请假状态页面下载信息 " + array.toString());
            if (array.length() != 0) {
                // Banner text is the leave label, the total count, then the people suffix.
                statusNumText.setText(getString(R.string.statusfragment_leave) +
                        json.getString("count") + getString(R.string.status_ren));
                statusNum.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mNoData.setVisibility(View.GONE);

                for (int i = 0; i < array.length(); i++) {
                    PeopleStatusList item = new PeopleStatusList();
                    JSONObject j = array.getJSONObject(i);
                    item.setPortrait(j.getString("staffPicPath"));
                    item.setStaffDetails(j.getString("staffName"), j.getString("staffId"), j.getString("orgName"),
                            j.getString("workAssignment"), j.getString("areaName"), json.getString("date"));
                    list.add(item);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page += 1;
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // list holds every page loaded so far, so a match means the end. With count 25,
                // once 25 rows are held the footer switches to no-data and isLoading stays true,
                // which stops further load-more.
                if (list.size() == json.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else {
                // An empty page with a non-zero count marks the list as ended and keeps the rows
                // shown. Only a true zero count shows the no-data text.
                if (json.getInt("count") == 0) {
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    statusNum.setVisibility(View.GONE);
                } else {
                    setNoData();
                }
            }
        } catch (JSONException e) {
            // On a malformed response the footer is reset and isLoading cleared, so scrolling to
            // the bottom again retries the same page.
            e.printStackTrace();
            loadComplete();
        }
    }

    @Override
    public void getAttendanceList() {
        Log.d(TAG, "-----------getAttendanceList()-----------");
        // init clears rows and page before the presenter's setAttendance call, so the result
        // builds a new adapter.
        init();
        mPresenter.setAttendance();
    }

    @Override
    public void onRefresh() {//下拉刷新
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        // start runs with page 1 from init. The spinner is hidden right away, not when the data
        // arrives.
        mPresenter.start();
        swipeRefreshLayout.setRefreshing(false);
    }

    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        // A null adapter tells setAttendanceList and setCacheList to create a new adapter on the
        // next result, and keeps setAttendanceList from advancing page.
        adapter = null;
        list = new ArrayList<>();
    }

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // mTotalItemCount comes from onScroll. The load fires only when the last row is
                // visible, scrolling has stopped, and no load or end state is active.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 &&
                        scrollState == SCROLL_STATE_IDLE &&
                        !isLoading) {

                    // Set before the request so further idle events at the bottom do not start a
                    // second load; loadComplete or setNoData decides what happens next.
                    isLoading = true;
                    mListView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;
                boolean enable = true;
                // Pull-to-refresh is enabled only when the first row sits exactly at the top, so
                // dragging down inside a scrolled list scrolls instead of refreshing. An empty
                // list leaves it enabled.
                if (mListView != null && mListView.getChildCount() > 0) {
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    private void setCacheList(@NonNull JSONArray array) {
        // -1 marks that no count was read, so the final zero check does nothing for an empty
        // cache.
        int c = -1;
        if (array.length() != 0) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    // Each element is one saved page response. The banner, page and c end up
                    // holding the values of the last element.
                    JSONObject j = (JSONObject) array.get(i);
                    JSONArray items = new JSONArray(j.getString("opAttendanceInfo"));
                    Log.d(TAG, "请假状态页面下载信息第" + i + "个  " + j.toString());

                    statusNumText.setText(getString(R.string.statusfragment_leave) +
                            j.getString("count") + getString(R.string.status_ren));

                    // Restoring page lets the next onLoad request the page after the last cached
                    // one.
                    page = j.getInt("page");
                    Log.d(TAG, "请假状态页面下载信息page" + page);
                    c = j.getInt("count");

                    Log.d(TAG, "请假状态页面下载信息count" + c);
                    statusNum.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);

                    if (items.length() != 0) {
                        for (int k = 0; k < items.length(); k++) {
                            PeopleStatusList item = new PeopleStatusList();
                            JSONObject n = items.getJSONObject(k);
                            item.setPortrait(n.getString("staffPicPath"));
                            item.setStaffDetails(n.getString("staffName"), n.getString("staffId"),
                                    n.getString("orgName"), n.getString("workAssignment"),
                                    n.getString("areaName"), j.getString("date"));
                            list.add(item);
                        }
                    }
                }
                // Rows from all cached pages reach the adapter at once.
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Same end rule as setAttendanceList, using the last cached count.
                if (list.size() == c) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only a cached total of zero shows the no-data text; a count of -1 leaves the views
        // untouched.
        if (c == 0) {
            mNoData.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            statusNum.setVisibility(View.GONE);
        }
    }

    private void setNoData() {
        // isLoading is left true, so the scroll handler stops asking for pages until loadComplete
        // runs.
        isLoading = true;
        mListView.noData();
    }

    /**
     * Total rows reported by the last onScroll, read by onScrollStateChanged to spot the last row.
     */
    int mTotalItemCount;
    boolean isLoading = false;

    @Override
    public void loadComplete() {
        // Resets the footer and clears isLoading, so the next scroll to the bottom can load again.
        mListView.loadComplete();
        isLoading = false;
    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // The presenter needs the next page number before updateData runs; page goes up only
            // once that page has arrived, so a failed page is asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.updateData();
        }
    };

    /**
     * Hands the tapped row's staff id and date, read from its text views, to PFDetailActivity as
     * the staffInfo list in that order.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView staffId = (TextView) view.findViewById(R.id.status_item_staffId);
            TextView date = (TextView) view.findViewById(R.id.status_item_date);

            ArrayList<String> list = new ArrayList<>();
            list.add(staffId.getText().toString());
            list.add(date.getText().toString());

            Intent intent = new Intent(getContext(), PFDetailActivity.class);
            intent.putStringArrayListExtra("staffInfo", list);
            startActivity(intent);
            // Slides the detail screen in from the right while this one holds still.
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };
}
