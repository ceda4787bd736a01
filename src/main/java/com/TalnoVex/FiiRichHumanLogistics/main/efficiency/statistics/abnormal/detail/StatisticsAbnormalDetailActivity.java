/*
 * Shows one statistics category's alarm records as a paged list grouped under date headers, with a
 * date filter in the top-right corner. onCreate reads the filters from the launching intent, and
 * loadData or setFilter pushes them into the presenter and calls start. Each server page comes
 * back through setAbnormalStatisticsList, which appends rows to lists and either builds the
 * adapter or refreshes it. Scrolling to the last row while idle asks for the next page, guarded by
 * isLoading; pull-to-refresh and a new filter both restart at page 1. Tapping a row opens its
 * alarm detail, and the adapter's position callback opens a map link built from that row's
 * location.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyAbnormalNoticeListAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalNoticeItem;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.detail.AbnormalNoticeDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForAbnormalDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *应用内 - 效能分析 - 告警统计统计详情
 * */
public class StatisticsAbnormalDetailActivity extends MainApplication implements StatisticsAbnormalDetailActivity_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + StatisticsAbnormalDetailActivity.class.getSimpleName();
    /*
    * 控件
    * */
    private TextView timeFilter; //右上角时间筛选
    private TextView mNoData; //无数据的展示
    private ListViewForLoad mListView; //上拉加载列表
    private MyAbnormalNoticeListAdapter prohibitAdapter; //adapter
    private StatisticsAbnormalDetailActivity_Contract.Presenter mPresenter;
    private SwipeRefreshLayout swipeRefreshLayout; //刷新控件

    /*
    * 数据相关
    * */
    private int abnormalType; //工单类型
    private int abnormalStatisticsType; //统计类型
    private int dateMode;//时间筛选类型

    private int selectedPosition; //对应的item
    /**
     * Holds rows and date-header items in display order. The adapter is built on this same list,
     * so loadData and setFilter replace the list and drop the adapter together.
     */
    private ArrayList<AbnormalNoticeItem> lists = new ArrayList<>();
    /**
     * Kept across pages, so a page that continues the previous date adds no second header.
     * Resetting it to empty makes the first row of a new load always get one.
     */
    private String savedDate = ""; //上一条数据的日期，用于插入日期分组
    private String sDate = "";
    private String eDate = "";
    /**
     * Last page number received. It is set to 1 on reset and advanced in setAbnormalStatisticsList
     * only after a load-more page arrives.
     */
    private int page;
    /**
     * Carries the sDate and eDate range to the presenter, which sends it only for dateMode 3.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Counts server rows only, not inserted date headers, so it can be compared with the reply's
     * total count. Example: a count of 25 with pages of 10 gives 10, 20, then 25, and the third
     * page ends paging.
     */
    private int listItemCount = 0; //有数据情况下已加载的item总数
    /**
     * Recorded in onScroll so onScrollStateChanged can tell when the last position is visible.
     */
    int mTotalItemCount; //listView总数
    /**
     * Blocks a second load-more while one is pending. loadComplete clears it, and setNoData leaves
     * it true so further scrolling triggers nothing.
     */
    boolean isLoading = false; //是否正在加载
    /**
     * Called from the scroll listener below once the last row is visible, and also handed to
     * mListView through setInterface.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The page after the last one received is set before the request; page advances only
            // once that page has arrived, so a failed page is asked for again. The presenter reads
            // it when it builds the request body.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_statistics_abnormal_detail);
        // The presenter must exist before loadData runs, because loadData does nothing while
        // mPresenter is null.
        setPresenter(new StatisticsAbnormalDetailActivity_Presenter(this, this));

        //从上一页获取数据
        //一些筛选条件
        abnormalType = getIntent().getIntExtra("abnormalType", 0);
        abnormalStatisticsType = getIntent().getIntExtra("abnormalStatisticsType", 0);

        //时间筛选
        dateMode = getIntent().getIntExtra("dateMode", 0);
        sDate = getIntent().getStringExtra("sDate");
        eDate = getIntent().getStringExtra("eDate");
        map.put("sDate", sDate);
        map.put("eDate", eDate);

        /*
         * 设置Toolbar
         * */
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayHomeAsUpEnabled(true);
        }

        /*
         * 绑定控件
         * */
        //刷新控件
        swipeRefreshLayout = findViewById(R.id.statistics_abnormal_detail_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorMain,
                R.color.date_time_bg);

        //右上角筛选时间
        timeFilter = findViewById(R.id.statistics_abnormal_detail_timefilter);

        //展示无数据
        mNoData = findViewById(R.id.statistics_abnormal_detail_noData);

        //listView
        mListView = findViewById(R.id.statistics_abnormal_detail_listview);
        mListView.setInterface(iLoadListener);

        //listView 的 item点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // The click position indexes lists directly, date-header items included.
                AbnormalNoticeItem abnormalNoticeItem = (AbnormalNoticeItem) prohibitAdapter.getItem(position);
                /*
                 * 跳转至告警详情
                 * */
                Intent overtimetoProhibitDetalIntent = new Intent(StatisticsAbnormalDetailActivity.this, AbnormalNoticeDetailActivity.class);
                overtimetoProhibitDetalIntent.putExtra("abnormalNewsCode", abnormalNoticeItem.abnormalNewsCode); //这个的值就是abnormalNewsCode
                overtimetoProhibitDetalIntent.putExtra("abnormalNewsStatus", abnormalNoticeItem.status);
                startActivityForResult(overtimetoProhibitDetalIntent, flagConstants.AbnormalNotice_Refresh);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        //listView 的 加载
        ListViewLoadlistener();

        // Modes 1 and 2 show fixed one-day and seven-day labels, and mode 3 shows the explicit
        // range as start-end.
        if (dateMode == 1) {
            timeFilter.setText(getString(R.string.statistics_abnormal_filter_oneday));
        } else if (dateMode == 2) {
            timeFilter.setText(getString(R.string.statistics_abnormal_filter_sevenday));
        } else if (dateMode == 3) {
            timeFilter.setText(sDate + "-" + eDate);
        }

        //加载数据
        loadData();

        /*
         * 右上角筛选时间
         * */
        timeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopupWindowForAbnormalDetail(StatisticsAbnormalDetailActivity.this).getPopupWindow(v);
            }
        });
    }

    /*
     * 处理时间筛选的返回
     * */
    public void setFilter(int mode, Map<String, String> map) {
        //设置右上角文字
        if (mode == 1) {
            timeFilter.setText(getString(R.string.statistics_abnormal_filter_oneday));
        } else if (mode == 2) {
            timeFilter.setText(getString(R.string.statistics_abnormal_filter_sevenday));
        } else if (mode == 3) {
            timeFilter.setText(map.get("sDate") + "-" + map.get("eDate"));
        }

        //设置数据
        dateMode = mode;
        // Unlike loadData, this does not re-send abnormalType or abnormalStatisticsType; the
        // presenter keeps the values loadData set in onCreate.
        sDate = map.get("sDate");
        eDate = map.get("eDate");
        this.map = map;
        // Performs the same reset as loadData: page 1, an empty list, no date header, a zero count
        // and no adapter, so the next reply builds a new adapter.
        page = 1;
        lists = new ArrayList<>();
        savedDate = "";
        listItemCount = 0;
        prohibitAdapter = null;
        mPresenter.setPage(page);
        mPresenter.setDateMode(dateMode);
        mPresenter.setMap(map);
        mPresenter.start();
    }

    /*
     * 加载数据
     * */
    public void loadData() {
        // Both resets drop the adapter, so setAbnormalStatisticsList treats the next reply as a
        // first page: it builds a new adapter and does not advance page.
        if (mPresenter != null) {
            page = 1;
            //重置一些参数
            lists = new ArrayList<>();
            savedDate = "";
            listItemCount = 0;
            prohibitAdapter = null;
            //加载数据
            mPresenter.setPage(page);
            // All filters are pushed before start, because the presenter reads them from its own
            // fields when it builds the request.
            mPresenter.setAbnormalStatisticsType(abnormalStatisticsType);
            mPresenter.setAbnormalType(abnormalType);
            mPresenter.setDateMode(dateMode);
            mPresenter.setMap(map);
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*******************************
     * MVP 数据
     *******************************/
    @Override
    public void setAbnormalStatisticsList(JSONObject objectAbnormal) {
        Log.d(TAG, "-----------setAbnormalStatisticsList()-----------" + objectAbnormal);

        try {
            // If a key is missing, a JSONException skips to the catch below, which only prints the
            // stack trace.
            JSONArray rows = objectAbnormal.getJSONArray("abnormalStatisticsList");
            listItemCount = listItemCount + rows.length();
            if (rows.length() != 0) {
                for (int i = 0; i < rows.length(); i++) {
                    AbnormalNoticeItem abnormalNoticeItem = new AbnormalNoticeItem();
                    Map<String, String> map = new LinkedHashMap<>();
                    JSONObject jsonObject = rows.getJSONObject(i);
                    // Example: rows dated A, A, B give header A, row, row, header B, row. The
                    // header carries the row's fDate in its sDate field, and a new item is then
                    // made for the row itself.
                    String fDate = jsonObject.getString("fDate");
                    if (!savedDate.equals(fDate)) { //第一次加载或者日期不相等 加入时间
                        abnormalNoticeItem.sDate = fDate;
                        savedDate = fDate;
                        lists.add(abnormalNoticeItem);
                        abnormalNoticeItem = new AbnormalNoticeItem();
                    }
                    //其他文字
                    abnormalNoticeItem.abnormalNewsCode = jsonObject.getString("abnormalNewsCode");
                    abnormalNoticeItem.abnormalType = jsonObject.getString("abnormalType");
                    abnormalNoticeItem.staffId = jsonObject.getString("staffId");
                    abnormalNoticeItem.staffName = jsonObject.getString("staffName");
                    abnormalNoticeItem.orgName = jsonObject.getString("orgName");
                    abnormalNoticeItem.content = jsonObject.getString("content");
                    abnormalNoticeItem.step = jsonObject.getString("step");
                    abnormalNoticeItem.status = jsonObject.getString("status");
                    // The row item's fDate comes from the JSON sDate key, while the header above
                    // took its sDate from fDate.
                    abnormalNoticeItem.fDate = jsonObject.getString("sDate");

                    //定位信息
                    JSONObject locationItem = jsonObject.getJSONObject("locationInfo");
                    map.put("staffName", jsonObject.getString("staffName"));
                    map.put("locationCodeId", locationItem.getString("locationCodeId"));
                    map.put("floorCodeId", locationItem.getString("floorCodeId"));
                    map.put("mapId", locationItem.getString("mapId"));
                    map.put("x", locationItem.getString("x"));
                    map.put("y", locationItem.getString("y"));
                    map.put("locationMapUrl", locationItem.getString("locationMapUrl"));

                    // Each row gets its own LinkedHashMap, which keeps insertion order; the
                    // position callback below reads these keys.
                    abnormalNoticeItem.locationInfo = map;
                    lists.add(abnormalNoticeItem);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (prohibitAdapter != null) {
                    page++;
                }

                if (prohibitAdapter == null) { //第一次加载 加adapter 否则刷新
                    // The adapter wraps lists itself, so later pages only need
                    // notifyDataSetChanged.
                    prohibitAdapter = new MyAbnormalNoticeListAdapter(StatisticsAbnormalDetailActivity.this, lists);
                    mListView.setAdapter(prohibitAdapter);
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                } else {
                    prohibitAdapter.notifyDataSetChanged();
                }

                /*
                 * item按钮监听
                 * */
                prohibitAdapter.setOnPositionListener(new MyAbnormalNoticeListAdapter.OnPositionListener() {
                    @Override
                    public void OnClick(int i) {
                        AbnormalNoticeItem abnormalNoticeItem = (AbnormalNoticeItem) prohibitAdapter.getItem(i);

                        // A row with an empty locationCodeId has no position to show, so the click
                        // does nothing. The key is always present here, because the parser above
                        // throws before storing a row without it.
                        if (!Objects.requireNonNull(abnormalNoticeItem.locationInfo.get("locationCodeId")).isEmpty()) {
                            //跳转到当前定位接口
                            Map<String, String> map = new LinkedHashMap<>();
                            // Only staffName is URI-encoded, so a name containing a space or comma
                            // stays one query value after the join below.
                            map.put("staffName", Uri.encode(Objects.requireNonNull(abnormalNoticeItem.locationInfo.get("staffName"))));
                            map.put("locationCodeId", Objects.requireNonNull(abnormalNoticeItem.locationInfo.get("locationCodeId")));
                            map.put("floorCodeId", Objects.requireNonNull(abnormalNoticeItem.locationInfo.get("floorCodeId")));
                            map.put("mapId", Objects.requireNonNull(abnormalNoticeItem.locationInfo.get("mapId")));
                            map.put("x", Objects.requireNonNull(abnormalNoticeItem.locationInfo.get("x")));
                            map.put("y", Objects.requireNonNull(abnormalNoticeItem.locationInfo.get("y")));
                            // LinkedHashMap.toString gives {k=v, k2=v2} in insertion order;
                            // stripping the braces and turning ", " into & gives the query.
                            // Example: {staffName=A, x=3, y=7} becomes staffName=A&x=3&y=7.
                            String paramsUrl = map.toString().substring(1, map.toString().length() - 1).replace(", ", "&");
                            String locationUrl = abnormalNoticeItem.locationInfo.get("locationMapUrl") + "?" + paramsUrl;
                            Log.d(TAG, "当前位置链接：" + locationUrl);

                            Intent goToSearch = new Intent(StatisticsAbnormalDetailActivity.this, FDLocationActivity.class);
                            goToSearch.putExtra("locationUrl", locationUrl);
                            startActivity(goToSearch);
                            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }

                    }
                });

                // count is the server's total, so equality with the rows received so far means the
                // last page is in. Otherwise the footer is reset for the next scroll.
                if (listItemCount == objectAbnormal.getInt("count")) {
                    setNoData(); //两者相等 证明已经全部加载
                } else {
                    loadComplete();
                }
            } else {
                // An empty page with a non-zero count ends paging.
                if (objectAbnormal.getInt("count") == 0) {
                    mListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                } else {
                    setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(StatisticsAbnormalDetailActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /*******************************
     * 对listView
     *******************************/
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        loadData();
        // The spinner closes at once, and the reload continues through the presenter.
        swipeRefreshLayout.setRefreshing(false); //关闭刷新
    }

    /******************************
     * 分页加载
     *******************************/
    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //当不滚动时
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { //加载有两个条件一是最后一个item，二是滑动状态改变
                // A scrollState of 0 is SCROLL_STATE_IDLE, so loading starts only when scrolling
                // stops with the last position visible.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == 0 && !isLoading) {
                    isLoading = true;
                    mListView.loading(); //显示正在加载...
                    if (iLoadListener != null) {
                        iLoadListener.onLoad(); //加载更多
                    }
                }
            }

            //正在滚动时回调
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;

                boolean enable = true;
                // Pull-to-refresh is enabled only when the list sits at its very top. With no
                // children, as when the list is empty, it stays enabled.
                if (mListView != null && mListView.getChildCount() > 0) {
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
     * 加载完成
     */
    public void loadComplete() {
        mListView.loadComplete();
        // Clearing the flag lets the next scroll to the bottom ask for another page. The presenter
        // also calls this after a failed request, so the same page can be asked for again.
        isLoading = false;
    }

    /**
     * 不能加载数据
     */
    private void setNoData() {
        // Leaves isLoading true, so the scroll listener stays idle until loadComplete runs after a
        // later request.
        isLoading = true;
        mListView.noData();
    }

}
