/*
 * Shows a paged list of staff in the holiday status. The data comes either from a
 * StatusFragment_Presenter or from a cached JSON copy in SharedPreferences. loadData picks the
 * source: with no cache, or a cache at least 30 minutes old, it asks the presenter for page 1, and
 * otherwise setCacheList replays the cached pages. Presenter results arrive in setAttendanceList,
 * which appends rows to list, the same list the adapter shows. Scrolling to the bottom while idle
 * calls iLoadListener for the next page, and isLoading keeps scrolling from asking again while a
 * page is pending or after the last row. Pull-to-refresh and getAttendanceList both call init
 * first, so the next result starts a new list and adapter.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.holiday;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
 * Answers pull-to-refresh itself through onRefresh; the parts specific to holidays are the cache
 * keys, the two request entries set in getArrayList and the banner string.
 */
public class StatusFragment_Holiday extends StatusFragment implements SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = "[FMP]" + StatusFragment_Holiday.class.getSimpleName();

    private TextView mNoData;
    private RelativeLayout statusNum;
    private TextView statusNumText;
    private ImageView cancel;
    /**
     * Null until the first page with rows arrives after init; setAttendanceList uses this null
     * state to tell a first page from a load-more page.
     */
    private MyPeopleStatusArrayAdapter adapter;
    /**
     * Read for cached pages, stored under "Holiday" plus the first infoList entry, and for their
     * save time in milliseconds, stored under "TimeHoliday" plus that entry.
     */
    private SharedPreferences sp;

    // 初始化数据
    private StatusFragment_Contract.Presenter mPresenter;

    /**
     * Backs the adapter directly, so rows appended here show after notifyDataSetChanged; init
     * replaces it instead of clearing it, and the next adapter is built on the new list.
     */
    private List<PeopleStatusList> list = new ArrayList<>();

    //上拉加载
    private ListViewForLoad mListView;
    private SwipeRefreshLayout swipeRefreshLayout;

    //存储数据是否加载过
    private boolean hasLoadData = false;

    /**
     * Last page number that has arrived; it is 1 after init, and the next load-more asks for page
     * + 1.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_people_status_list, container, false);

        // Must run before any load, since loadData, onRefresh and the load-more listener all call
        // through mPresenter.
        setPresenter(new StatusFragment_Presenter(getContext(), this));

        mListView = (ListViewForLoad) view.findViewById(R.id.status_list_listview);
        mListView.setInterface(iLoadListener);

        mListView.setOnItemClickListener(listener);

        mNoData = (TextView) view.findViewById(R.id.status_list_noData);
        statusNum = (RelativeLayout) view.findViewById(R.id.status_num);
        statusNumText = (TextView)view.findViewById(R.id.status_numText);

        cancel = (ImageView)view.findViewById(R.id.status_num_cancel);
        // The close icon only hides the count banner; the next page with rows shows it again.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusNum.setVisibility(View.GONE);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.status_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // 设置下拉刷新按钮的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        sp = getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);

        // Adds the scroll listener that drives load-more and enables pull-to-refresh only at the
        // top of the list.
        ListViewLoadlistener();

        return view;
    }
    @Override
    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG, "-----------setHasLoadData-----------" + hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    /**
     * Does its check only while hasLoadData is false, and always ends by setting it true, so it
     * runs once until setHasLoadData(false). The cache is keyed on the first infoList entry, so
     * each such entry has its own cache and timer.
     */
    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        long newTime,oldTime;
        ArrayList<String> arrayList = getArrayList();
        // 判断是否加载过数据
        if(!hasLoadData){
            // 判断是否有缓存数据
            if (sp.getString("Holiday"+arrayList.get(0), "").isEmpty()) {

                Log.d(TAG, "-----------orgcode---------" + arrayList.toString());

                if (mPresenter != null) {
                    page = 1;
                    mPresenter.setPage(page);
                    mPresenter.start();
                }
            } else {
                newTime = System.currentTimeMillis();
                oldTime = sp.getLong("TimeHoliday"+arrayList.get(0), 0);
                Log.d(TAG, "-----------oldTime---------" + oldTime);
                // 30 * 60 * 1000 is 1,800,000 ms; a cache saved that long ago or longer is
                // refetched, as is one with no saved time, which reads as 0.
                if (newTime - oldTime >= (30 * 60 * 1000)) {
                    Log.d(TAG, "-----------大于30分钟-----------" + (newTime - oldTime));
                    if (mPresenter != null) {
                        page = 1;
                        mPresenter.setPage(page);
                        mPresenter.start();
                    }
                } else {
                    Log.d(TAG, "-----------小于30分钟-----------");
                    try {
                        // A cache that fails to parse is only logged, so the list stays as it is
                        // and no fetch is made.
                        setCacheList(new JSONArray(sp.getString("Holiday"+arrayList.get(0), "")));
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
    public void setAttendanceList(JSONObject arrivedStaffInfo) {
        Log.d(TAG, "-----------setAttendanceList()-----------");
        try {
            // opAttendanceInfo holds the rows as a JSON string, so it is parsed a second time into
            // an array.
            JSONArray attendance = new JSONArray(arrivedStaffInfo.getString("opAttendanceInfo"));

            Log.d(TAG, "应休状态页面下载信息 "+ attendance.toString());
            if (attendance.length() != 0) {
                // The banner shows the total count from the response, not the number of rows
                // loaded so far.
                statusNumText.setText(getString(R.string.statusfragment_holiday)+arrivedStaffInfo.getString("count")+getString(R.string.status_ren));
                statusNum.setVisibility(View.VISIBLE);

                mListView.setVisibility(View.VISIBLE);
                mNoData.setVisibility(View.GONE);

                for (int i = 0; i < attendance.length(); i++) {
                    PeopleStatusList pfs = new PeopleStatusList();
                    JSONObject json = attendance.getJSONObject(i);
                    // 调用实体类方法
                    pfs.setPortrait(json.getString("staffPicPath"));
                    // Every row takes its date from the response as a whole, not from the row's
                    // own entry.
                    pfs.setStaffDetails(
                            json.getString("staffName"),
                            json.getString("staffId"),
                            json.getString("orgName"),
                            json.getString("workAssignment"),
                            json.getString("areaName"),
                            arrivedStaffInfo.getString("date")
                    );
                    list.add(pfs);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    // For example, page 1 arrives with adapter null and page stays 1; load-more
                    // then asks for 2, and when page 2 arrives the adapter exists, so page becomes
                    // 2.
                    page += 1;
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // When the rows held equal count, setNoData leaves isLoading true so scrolling
                // asks for no more; 20 rows of a count of 45 keep loading open, while 45 of 45 end
                // it.
                if (list.size() == arrivedStaffInfo.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else {
                // An empty page with a nonzero count marks the list as ended and keeps the rows
                // shown. Only a count of 0 shows the empty state.
                if (arrivedStaffInfo.getInt("count") == 0) {
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    statusNum.setVisibility(View.GONE);
                } else {
                    setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed response still clears isLoading, so the next scroll to the bottom asks
            // again.
            loadComplete();
        }
    }

    @Override
    public ArrayList<String> getArrayList() {
        Log.d(TAG, "-----------getArrayList()-----------");

        // Reads infoList from the host activity's intent on each call and edits that list in
        // place, setting the entries at 6 and 7 to "Holiday" and "7", or appending them when it
        // has six entries or fewer.
        Intent intent = getActivity().getIntent();
        ArrayList<String> list = intent.getStringArrayListExtra("infoList");

        if(list.size() > 6){
            list.set(6, "Holiday");
            list.set(7,"7");
        }else {
            list.add("Holiday");
            list.add("7");
        }
        Log.d(TAG, "上页传输信息："+list);

        return list;
    }

    @Override
    public void getAttendanceList() {
        Log.d(TAG, "-----------getAttendanceList()-----------");
        // init runs first, so the presenter's result is taken as a new page 1 with a fresh list
        // and adapter.
        init();
        mPresenter.setAttendance();
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        //刷新数据
        init();
        mPresenter.start();
        // The spinner is hidden right after the request starts, not when its result arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        // With adapter null, setAttendanceList builds a new adapter on the new list and treats the
        // next result as the first page, so page is not raised.
        adapter = null;
        list = new ArrayList<>();
    }

    //加载后的回调接口
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // The presenter asks for the next page; the page number goes up only once that page
            // has arrived, so a failed page is asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.updateData();
        }
    };

    //点击效果
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Staff id and date are read from the tapped row's views, not from list, and passed in
            // that order as staffInfo to PFDetailActivity.
            TextView staffId = (TextView) view.findViewById(R.id.status_item_staffId);
            TextView date = (TextView) view.findViewById(R.id.status_item_date);
            ArrayList<String> staffInfo = new ArrayList<>();
            staffInfo.add(staffId.getText().toString());
            staffInfo.add(date.getText().toString());
            Intent intent = new Intent(getContext(), PFDetailActivity.class);
            intent.putStringArrayListExtra("staffInfo", staffInfo);
            startActivity(intent);
        }
    };

    /*
    下拉刷新启用判断以及底部加载控件的实现
     */
    int mTotalItemCount;
    boolean isLoading = false;
    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // mTotalItemCount comes from the last onScroll call; a load starts only when the
                // last item is visible and scrolling has stopped.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {    //isLoading默认为false,为了防止多次调用接口,定义一个变量
                        isLoading = true;
                        //此处mListView本身提供了加载的loadding动画,当然也可以自己实现.
                        mListView.loading();
                        if (iLoadListener != null) {
                            iLoadListener.onLoad();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;  //记录总条数
                // With no children, as in an empty list, refresh stays enabled.
                boolean enable = true;
                if(mListView != null && mListView.getChildCount() > 0){
                    //检查mListView是否在最顶部
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;//检查第一个child
                    // Both checks are needed, since position 0 can be visible while scrolled part
                    // way, with its top above 0.
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    //顶部向下刷新控件就完全显示了,启用刷新,否则不启用
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                //设置刷新控件是否可用
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    @Override
    public void loadComplete() {
        // Resets the footer and clears isLoading, which reopens load-more after a page arrives or
        // fails to parse.
        mListView.loadComplete();
        isLoading = false;
    }

    private void setNoData(){
        // isLoading stays true, so the scroll listener asks for no more pages until a later result
        // calls loadComplete.
        isLoading = true;
        mListView.noData();
    }

    /**
     * The cached array holds one saved response per page, each with opAttendanceInfo, count, page
     * and date; all rows are appended, and the last entry's page and count win. Entries for pages
     * 1 and 2 with 20 and 5 rows and a count of 25 leave page at 2 and 25 rows, so setNoData ends
     * loading.
     */
    private void setCacheList(@NonNull JSONArray arrivedStaffInfos){
        // count stays -1 for an empty array, so neither the row check nor the empty state at the
        // end applies.
        int count = -1;
        if (arrivedStaffInfos.length() != 0) {
            try {
                for (int m = 0; m < arrivedStaffInfos.length(); m++) {
                    JSONObject arrivedStaffInfo = (JSONObject) arrivedStaffInfos.get(m);
                    JSONArray attendance = new JSONArray(arrivedStaffInfo.getString("opAttendanceInfo"));

                    Log.d(TAG, "应休状态页面下载信息第" + m + "个  " + arrivedStaffInfo.toString());
                    statusNumText.setText(getString(R.string.statusfragment_holiday)+arrivedStaffInfo.getString("count")+getString(R.string.status_ren));

                    // Taking page from the cache lets the next load-more ask for the page after
                    // the last cached one.
                    page = arrivedStaffInfo.getInt("page");
                    Log.d(TAG, "应休状态页面下载信息page" + page);

                    count = arrivedStaffInfo.getInt("count");
                    Log.d(TAG, "应休状态页面下载信息count" + count);

                    statusNum.setVisibility(View.VISIBLE);

                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);

                    if (attendance.length() != 0) {
                        for (int i = 0; i < attendance.length(); i++) {
                            PeopleStatusList pfs = new PeopleStatusList();
                            JSONObject json = attendance.getJSONObject(i);
                            // 调用实体类方法
                            pfs.setPortrait(json.getString("staffPicPath"));
                            pfs.setStaffDetails(
                                    json.getString("staffName"),
                                    json.getString("staffId"),
                                    json.getString("orgName"),
                                    json.getString("workAssignment"),
                                    json.getString("areaName"),
                                    arrivedStaffInfo.getString("date")
                            );
                            list.add(pfs);
                        }
                    }
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (list.size() == count) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only a cached count of 0 shows the empty state; cached entries with no rows and a
        // nonzero count keep the list shown.
        if (count == 0) {
            mNoData.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            statusNum.setVisibility(View.GONE);
        }
    }
}
