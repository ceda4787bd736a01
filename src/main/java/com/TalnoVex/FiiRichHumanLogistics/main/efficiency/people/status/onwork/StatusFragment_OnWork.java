/*
 * Shows a paged list of on-duty staff, built from the info list passed in by the launching
 * activity, with pull-to-refresh, load-more at the list bottom and a tap-through to a staff detail
 * screen. On first view, loadData either asks the presenter for page 1 or, when a cached response
 * under the same key is under 30 minutes old, rebuilds the rows from that cache through
 * setCacheList. Presenter responses come back through setAttendanceList, which appends rows into
 * the shared list and adapter and decides whether the footer keeps offering more. The page, list,
 * adapter and isLoading fields are shared by all these paths: init clears them before a fresh
 * load, and a null adapter is what marks a response as a first page rather than an appended one.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.onwork;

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

//在岗状态页面

public class StatusFragment_OnWork extends StatusFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + StatusFragment_OnWork.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_people_status_list, container, false);

        // The presenter must exist before loadData runs below, because loadData does nothing when
        // mPresenter is null.
        setPresenter(new StatusFragment_Presenter(getContext(), this));

        mListView = root.findViewById(R.id.status_list_listview);
        // iLoadListener and listener are field initializers, so they already exist here even
        // though they are declared further down.
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(listener);
        mNoData = root.findViewById(R.id.status_list_noData);

        statusNum = root.findViewById(R.id.status_num);
        statusNumText = root.findViewById(R.id.status_numText);
        cancel = root.findViewById(R.id.status_num_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the count banner is hidden; the list itself stays visible.
                statusNum.setVisibility(View.GONE);
            }
        });
        swipeRefreshLayout = root.findViewById(R.id.status_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        // Holds the cached responses and their save times that loadData reads, under keys built
        // from getArrayList slots.
        sp = getActivity().getSharedPreferences("FiiRichHumanInfo",
                Context.MODE_PRIVATE);
        ListViewLoadlistener();

        // When the view is recreated after loading has already run, the existing adapter and its
        // rows are reattached instead of fetching again.
        if (!hasLoadData) {
            loadData();
        } else if (adapter != null) {
            mListView.setAdapter(adapter);
        }

        return root;
    }

    private TextView statusNumText;//数量
    private RelativeLayout statusNum;//数量显示
    private ImageView cancel;//取消
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Number of the last page whose rows are in list; onLoad asks the presenter for page + 1.
     */
    private int page;
    private ListViewForLoad mListView;
    private MyPeopleStatusArrayAdapter adapter;
    private List<PeopleStatusList> list = new ArrayList<>();
    private TextView mNoData;
    private StatusFragment_Contract.Presenter mPresenter;
    private SharedPreferences sp;
    /**
     * Set to true by loadData; while true, onCreateView reuses the adapter instead of loading.
     */
    private boolean hasLoadData = false;

    @Override
    public void setHasLoadData(boolean state) {
        Log.d(TAG, "-----------setHasLoadData-----------" + state);
        // Setting false makes the next loadData consult the cache or the network again.
        hasLoadData = state;
    }

    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        // Slot 6 is always "OnWork" after getArrayList, so the cache key is "OnWork" followed by
        // slot 0, and its save time sits under "Time" plus that key.
        ArrayList<String> arrayList = getArrayList();
        if (!hasLoadData) {
            // A missing or empty cache string means nothing was saved, so page 1 is fetched.
            if (sp.getString(arrayList.get(6) + arrayList.get(0), "").isEmpty()) {
                Log.d(TAG, "-----------orgcode---------" + arrayList.toString());
                if (mPresenter != null) {
                    page = 1;
                    mPresenter.setPage(page);
                    mPresenter.start();
                }
            } else {
                long nowTime = System.currentTimeMillis();
                long oldTime = sp.getLong("Time" + arrayList.get(6) + arrayList.get(0), 0);
                Log.d(TAG, "-----------oldTime---------" + oldTime);
                long betweenTime = nowTime - oldTime;
                // 30 * 60 * 1000 = 1,800,000 ms. A cache saved 31 minutes ago gives betweenTime
                // 1,860,000 and triggers a fresh fetch; one saved 10 minutes ago gives 600,000 and
                // is replayed; a missing time reads as 0, so betweenTime is the whole clock value
                // and a fetch follows.
                if (betweenTime >= 30 * 60 * 1000) {
                    Log.d(TAG, "-----------大于30分钟-----------" + betweenTime);
                    if (mPresenter != null) {
                        page = 1;
                        mPresenter.setPage(page);
                        mPresenter.start();
                    }
                } else {
                    Log.d(TAG, "-----------小于30分钟-----------");
                    try {
                        // A corrupt cache string throws here and is only logged, leaving the list
                        // empty with no fetch started.
                        JSONArray jsonArray = new JSONArray(sp.getString(arrayList.get(6) + arrayList.get(0), ""));
                        setCacheList(jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs whichever branch was taken, including a null presenter or a bad cache, so a later
        // onCreateView will not retry.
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
        ArrayList<String> personList = intent.getStringArrayListExtra("infoList");
        // Slots 6 and 7 carry the tag "OnWork" and the value "6": when the list already has more
        // than six entries they are overwritten, otherwise both are appended after the existing
        // ones.
        if (personList.size() > 6) {
            personList.set(6, "OnWork");
            personList.set(7, "6");
        } else {
            personList.add("OnWork");
            personList.add("6");
        }
        Log.d(TAG, "上页传输信息：" + personList);
        return personList;
    }

    @Override
    public void setAttendanceList(JSONObject response) {
        Log.d(TAG, "-----------setAttendanceList()-----------");
        try {
            // opAttendanceInfo holds a JSON array serialised as a string, so it is read with
            // getString and parsed a second time.
            JSONArray dataArray = new JSONArray(response.getString("opAttendanceInfo"));
            Log.d(TAG, "在勤状态页面下载信息 " + dataArray.toString());
            // An empty page with a nonzero count marks the list as ended and keeps the rows shown.
            if (dataArray.length() != 0) {
                // The banner shows the server's total count, not the number of rows loaded so far.
                statusNumText.setText(getString(R.string.statusfragment_onwork) + response.getString("count") + getString(R.string.status_ren));
                statusNum.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);

                for (int i = 0; i < dataArray.length(); i++) {
                    PeopleStatusList pl = new PeopleStatusList();
                    JSONObject opinfo = dataArray.getJSONObject(i);
                    pl.setPortrait(opinfo.getString("staffPicPath"));
                    // Every row gets the response's top-level date, not a per-row date.
                    pl.setStaffDetails(opinfo.getString("staffName"), opinfo.getString("staffId"), opinfo.getString("orgName"), opinfo.getString("workAssignment"), opinfo.getString("areaName"), response.getString("date"));
                    list.add(pl);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    // While page is 1, onLoad asks for page 2; once its rows arrive here, page
                    // becomes 2. The first response after init leaves page at 1 because adapter
                    // was still null.
                    page++;
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else
                    adapter.notifyDataSetChanged();

                // If each page returns 20 rows and count is 45, list grows to 20, 40, then 45; the
                // first two responses call loadComplete and the third calls setNoData, which stops
                // further loads.
                if (list.size() == response.getInt("count")) {
                    setNoData();
                } else
                    loadComplete();
            } else {
                // A count of 0 shows the empty view; otherwise the server has run out of rows and
                // the footer switches to no-more.
                if (response.getInt("count") == 0) {
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    statusNum.setVisibility(View.GONE);
                } else
                    setNoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Clearing isLoading lets the user scroll to the bottom again to request the same page
            // once more.
            loadComplete();
        }
    }

    @Override
    public void getAttendanceList() {
        Log.d(TAG, "-----------getAttendanceList()-----------");
        // init drops the current rows and adapter first, so the attendance response builds a new
        // adapter starting from page 1.
        init();
        mPresenter.setAttendance();
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.start();
        // The spinner is hidden as soon as the request is issued, not when the response arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        // A null adapter makes the next setAttendanceList build and attach a new adapter over the
        // new list and keeps page at 1.
        adapter = null;
        list = new ArrayList<>();
    }

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //判断是否滚动到底部
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
                    //加载更多功能的代码
                    if (isLoading == false) {
                        // Set before onLoad so idle-scroll events during the request cannot start
                        // a second load; loadComplete clears it, while setNoData leaves it set.
                        isLoading = true;
                        //加载 显示更多
                        mListView.loading();
                        if (iLoadListener != null) {
                            iLoadListener.onLoad();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saved for onScrollStateChanged, which receives no item count of its own.
                mTotalItemCount = totalItemCount;
                // Pull-to-refresh is enabled only when the list is empty or its first row sits
                // exactly at the top, so an upward swipe in mid-list scrolls instead of
                // refreshing.
                swipeRefreshLayout.setEnabled(mListView == null || mListView.getChildCount() <= 0 || (mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() == 0));
            }
        });
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The staff id and date are read back from the tapped row's views rather than from
            // list, and are passed in that order as "staffInfo".
            TextView staffIdT = view.findViewById(R.id.status_item_staffId);
            TextView statDateT = view.findViewById(R.id.status_item_date);
            ArrayList<String> inData = new ArrayList<>();
            inData.add(staffIdT.getText().toString());
            inData.add(statDateT.getText().toString());
            Intent intent = new Intent(getContext(), PFDetailActivity.class);
            intent.putStringArrayListExtra("staffInfo", inData);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * Total row count reported by the latest onScroll call.
     */
    int mTotalItemCount;
    boolean isLoading = false;//是否正在加载
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // The page after page is requested, so after a cached restore this continues from the
            // last cached page; page moves forward only once the page has arrived, so a failed page
            // is requested again.
            mPresenter.setPage(page + 1);
            // updateData is the load-more request; unlike getAttendanceList and onRefresh, it
            // keeps the current rows so the response is appended.
            mPresenter.updateData();
        }//网络加载数据
    };

    private void setCacheList(@NonNull JSONArray array) {
        // -1 marks that no cached page count was read; only a parsed count of 0 shows the empty
        // view below.
        int count = -1;
        if (array.length() != 0) {
            try {
                for (int a = 0; a < array.length(); a++) {
                    // Each element is one saved response; they are read in order, so the page and
                    // count of the last element are what remain.
                    JSONObject cacheObject = (JSONObject) array.get(a);
                    JSONArray dataArray = new JSONArray(cacheObject.getString("opAttendanceInfo"));
                    Log.d(TAG, "在勤状态页面下载信息第" + a + "个  " + cacheObject.toString());
                    statusNumText.setText(getString(R.string.statusfragment_onwork) + cacheObject.getString("count") + getString(R.string.status_ren));
                    // Restoring page lets onLoad continue with page + 1 instead of starting over.
                    page = cacheObject.getInt("page");
                    Log.d(TAG, "在勤状态页面下载信息page" + page);
                    count = cacheObject.getInt("count");
                    Log.d(TAG, "在勤状态页面下载信息count" + count);
                    statusNum.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);

                    if (dataArray.length() != 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            PeopleStatusList pl = new PeopleStatusList();
                            JSONObject opinfo = dataArray.getJSONObject(i);
                            pl.setPortrait(opinfo.getString("staffPicPath"));
                            pl.setStaffDetails(opinfo.getString("staffName"), opinfo.getString("staffId"), opinfo.getString("orgName"), opinfo.getString("workAssignment"), opinfo.getString("areaName"), cacheObject.getString("date"));
                            list.add(pl);
                        }
                    }
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else
                    adapter.notifyDataSetChanged();

                // Two cached pages of 20 rows with count 45 leave list at 40 and page at 2, so
                // loadComplete keeps load-more open and the next request is page 3.
                if (list.size() == count) {
                    setNoData();
                } else
                    loadComplete();
            } catch (JSONException e) {
                // A bad element ends the loop; rows added before it stay in list, but no adapter
                // is built or notified.
                e.printStackTrace();
            }
        }
        // Reached after setNoData when the last cached count is 0, replacing the list and banner
        // with the empty view.
        if (count == 0) {
            mNoData.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            statusNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadComplete() {
        mListView.loadComplete();
        // Allows the next bottom-of-list scroll to start another load.
        isLoading = false;
    }//加载完毕

    private void setNoData() {
        // Keeping isLoading true means the scroll listener never calls onLoad again until
        // loadComplete clears it.
        isLoading = true;
        mListView.noData();
    }//无更多数据
}
