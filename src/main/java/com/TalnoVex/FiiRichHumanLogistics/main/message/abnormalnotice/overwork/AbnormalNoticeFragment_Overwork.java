/*
 * Shows one paged list of overwork abnormal notices and passes user actions to its presenter.
 * loadData resets the local paging state and asks the presenter for page 1. Scrolling to the last
 * row calls onLoad, which requests the next page. Each response comes back through
 * setOverworkList, which appends rows and inserts a date header row whenever the record date
 * changes. page, listItemCount, savedDate and prohibitAdapter together describe what has been
 * loaded, and isLoading blocks load-more until loadComplete clears it; opening a row starts the
 * detail activity, whose result updates that row's status in place.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.overwork;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyAbnormalNoticeListAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalNoticeItem;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.detail.AbnormalNoticeDetailActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常通知--超时在勤的界面
 */
public class AbnormalNoticeFragment_Overwork extends MainFraApplication implements AbnormalNoticeFragment_Overwork_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + AbnormalNoticeFragment_Overwork.class.getSimpleName();
    //对应Presenter
    private AbnormalNoticeFragment_Overwork_Contract.Presenter mPresenter;
    //主内布局
    private SwipeRefreshLayout swipeRefreshLayout;        //刷新布局
    private TextView mNoData;                //无数据显示
    private ListViewForLoad mListView;            //列表

    private MyAbnormalNoticeListAdapter prohibitAdapter;    //适配器
    /**
     * Rows shown by the adapter: header rows that carry only sDate are mixed with notice rows, so
     * the size can be larger than listItemCount.
     */
    private ArrayList<AbnormalNoticeItem> lists = new ArrayList<>();  //结果集
    /**
     * Last page loaded successfully; onLoad asks the presenter for page + 1.
     */
    private int page;                                //页码
    /**
     * fDate of the last appended record, used to decide when a new date header row is needed.
     */
    private String savedDate = "";                  //存储日期字符串
    /**
     * Adapter position of the last clicked row, read back in onActivityResult; header rows count
     * toward this position.
     */
    private int selectedPosition;                    //列表点击保存位置信息
    /**
     * Number of server records received so far, not counting header rows; compared with the
     * response's count to detect the end of the data.
     */
    private int listItemCount = 0;                //列表item总数

    //两个页面的区分，依据fragment的不同而改变
    private int fraChangeFlag;

    /**
     * 创建对应的Presenter
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        setPresenter(new AbnormalNoticeFragment_Overwork_Presenter(getContext(), this));

        // The host must set arguments before creation; overworkFlag 0 becomes filter 1 and
        // overworkFlag 1 becomes filter 2.
        fraChangeFlag = getArguments().getInt("overworkFlag") + 1;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View view = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata, container, false);
        //initView
        swipeRefreshLayout = view.findViewById(R.id.alluse_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        mNoData = view.findViewById(R.id.alluse_list_noData);
        mListView = view.findViewById(R.id.alluse_list_listview);
        mListView.setInterface(iLoadListener);

        // Only a launch with newsId 2 loads here; otherwise the list stays empty until the host
        // calls loadData or the user pulls to refresh.
        int newsId = getActivity().getIntent().getIntExtra("newsId", 200);
        if (newsId == 2) {
            loadData(fraChangeFlag);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // The detail activity returns with requestCode AbnormalNotice_Refresh, which
                // onActivityResult handles.
                AbnormalNoticeItem item = (AbnormalNoticeItem) prohibitAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), AbnormalNoticeDetailActivity.class);
                intent.putExtra("abnormalNewsCode", item.abnormalNewsCode);
                intent.putExtra("abnormalNewsStatus", item.status);
                startActivityForResult(intent, flagConstants.AbnormalNotice_Refresh);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        //listview上拉加载
        ListViewLoadlistener();

        return view;
    }

    /**
     * Does nothing until onCreate has set the presenter; the filter is set before start() because
     * the presenter reads it when it builds the request.
     */
    public void loadData(int flag) {
        if (mPresenter != null) {
            //初始化数据
            page = 1;
            lists = new ArrayList<>();
            listItemCount = 0;
            // The first page then builds a new adapter over the new list, with its date header.
            savedDate = "";
            prohibitAdapter = null;
            mPresenter.setPage(page);

            mPresenter.setFilterType(flag);
            mPresenter.start();
        }
    }

    /**
     * 接收返回的状态
     *
     * @param requestCode requestcode代码
     * @param resultCode  结果代码
     * @param data        返回的更新信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A row in status "0" becomes "1" when the detail returns abnormalUpdateInfo "0" and "2"
        // otherwise; a row in any other status becomes "3".
        if (requestCode == flagConstants.AbnormalNotice_Refresh && resultCode == Activity.RESULT_OK) {
            String abnormalUpdateInfo = data.getStringExtra("abnormalUpdateInfo");
            AbnormalNoticeItem item = (AbnormalNoticeItem) prohibitAdapter.getItem(selectedPosition);
            if (item.status.equals("0")) {
                if (abnormalUpdateInfo.equals("0")) {
                    item.status = "1";
                } else {
                    item.status = "2";
                }
                lists.set(selectedPosition, item);
                prohibitAdapter.notifyDataSetChanged();
            } else {
                item.status = "3";
                lists.set(selectedPosition, item);
                prohibitAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void setOverworkList(JSONObject object) {
        Log.d(TAG, "-----------setOverworkList()-----------");
        Log.d(TAG, "超时在勤列表 " + object.toString());
        try {
            JSONArray array = object.getJSONArray("eventNewsList");
            listItemCount += array.length();
            // An empty page shows the no-data view only when the total count is 0; otherwise it
            // marks the end of the data.
            if (array.length() == 0) {
                if (object.getInt("count") == 0) {
                    mListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                } else {
                    setNoData();
                }
            } else {

                for (int i = 0; i < array.length(); i++) {
                    AbnormalNoticeItem item = new AbnormalNoticeItem();
                    Map<String, String> map = new LinkedHashMap<>();
                    // Each getString and getJSONObject throws JSONException on a missing key; the
                    // catch below then stops this page and leaves the rows already appended in
                    // lists.
                    JSONObject arrayJsonObject = array.getJSONObject(i);
                    String fdate = arrayJsonObject.getString("fDate");
                    // Example: records with fDate A, A, B append five rows: header A, two notices,
                    // header B, one notice. The header shows the first 16 characters of fDate, so
                    // fDate must be at least that long.
                    if (!savedDate.equals(fdate)) {
                        item.sDate = fdate.substring(0, 16);
                        savedDate = fdate;
                        lists.add(item);
                        // The header object is already in lists, so the record's own fields go
                        // into a new item.
                        item = new AbnormalNoticeItem();
                    }
                    item.abnormalNewsCode = arrayJsonObject.getString("abnormalNewsCode");
                    item.abnormalType = arrayJsonObject.getString("abnormalType");
                    item.staffId = arrayJsonObject.getString("staffId");
                    item.staffName = arrayJsonObject.getString("staffName");
                    item.orgName = arrayJsonObject.getString("orgName");
                    item.content = arrayJsonObject.getString("content");
                    item.step = arrayJsonObject.getString("step");
                    item.status = arrayJsonObject.getString("status");
                    item.fDate = arrayJsonObject.getString("sDate");
                    JSONObject locationInfoObj = arrayJsonObject.getJSONObject("locationInfo");
                    map.put("staffName", arrayJsonObject.getString("staffName"));
                    map.put("locationCodeId", locationInfoObj.getString("locationCodeId"));
                    map.put("floorCodeId", locationInfoObj.getString("floorCodeId"));
                    map.put("mapId", locationInfoObj.getString("mapId"));
                    map.put("x", locationInfoObj.getString("x"));
                    map.put("y", locationInfoObj.getString("y"));
                    map.put("locationMapUrl", locationInfoObj.getString("locationMapUrl"));
                    item.locationInfo = map;
                    lists.add(item);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (prohibitAdapter != null) {
                    // Example: page 1 is loaded and onLoad asked for 2; on success page becomes 2,
                    // so the next onLoad asks for 3. A first page leaves page at 1.
                    page = page + 1;
                }
                if (prohibitAdapter == null) {
                    prohibitAdapter = new MyAbnormalNoticeListAdapter(getContext(), lists);
                    mListView.setAdapter(prohibitAdapter);
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                } else {
                    prohibitAdapter.notifyDataSetChanged();
                }

                // Example: with count 25 and 10 records per page, after pages 1 and 2 the total is
                // 20 and load-more stays open; page 3 brings it to 25, and setNoData ends
                // load-more.
                if (listItemCount == object.getInt("count")) {
                    //提示到底了
                    setNoData();
                } else {
                    //停止刷新
                    loadComplete();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 必须使用此函数，将上面创建的Presenter传入进来
     *
     * @param presenter
     */
    @Override
    public void setPresenter(AbnormalNoticeFragment_Overwork_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // The swipe spinner is cleared at once; the presenter shows progress for the request
        // through setLoadingIndicator.
        Log.d(TAG, "-----------onRefresh()-----------");
        loadData(fraChangeFlag);
        //停止刷新
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * listview上拉加载
     */
    int mTotalItemCount;        //总数量
    /**
     * True while a load-more request is pending or after the end has been reached; loadComplete
     * clears it and setNoData sets it.
     */
    boolean isLoading = false;   //是否开始刷新数据

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            //拖动状态监听
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more starts only when scrolling stops with the last row visible and no
                // request pending.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //加入判断防止重复触发running isLoading 避免重复加载数据
                    if (!isLoading) {
                        isLoading = true;
                        //状态变为加载中
                        mListView.loading();
                        if (iLoadListener != null) {
                            //执行加载
                            iLoadListener.onLoad();
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //当总数量；总item数
                mTotalItemCount = totalItemCount;

                //swipeRefreshLayout刷新冲突
                boolean enable = true;
                // Pull-to-refresh is enabled only when the first row sits at the very top, so
                // pulling down inside a scrolled list scrolls the list; an empty list leaves it
                // enabled.
                if (mListView != null && mListView.getChildCount() > 0) {
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);

            }
        });
    }

    /**
     * 加载网络数据监听
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {

        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // 分页查询的页码增加
            mPresenter.setPage(page + 1);
            //请求调用本地添加数据
            mPresenter.loadMoreData();
        }
    };

    /**
     * 加载完成
     */
    public void loadComplete() {
        //初始化
        mListView.loadComplete();
        isLoading = false;
    }

    /**
     * 加载完成:无数据
     */
    private void setNoData() {
        // Leaving isLoading true stops the scroll listener from requesting more.
        isLoading = true;
        mListView.noData();
    }

}
