/*
 * Shows one paged list of abnormal notices for a single filter type, which is the prohibitFlag
 * argument plus one. loadData resets the list state and asks the presenter for page 1. The
 * presenter posts each server reply back to setProhibitList on the main thread, which appends date
 * header rows and entries, builds or refreshes the adapter, and decides whether more pages remain.
 * Scrolling to the end while idle requests the next page through iLoadListener, and isLoading
 * blocks further requests until loadComplete clears it. Tapping an entry opens its detail screen,
 * and the returned result changes that row's status in place.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.prohibit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.detail.AbnormalNoticeDetailActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防区异常fra
 * 人员异常，我的异常
 */

public class AbnormalNoticeFragment_Prohibit extends MainFraApplication implements AbnormalNoticeFragment_Prohibit_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + AbnormalNoticeFragment_Prohibit.class.getSimpleName();

    private AbnormalNoticeFragment_Prohibit_Contract.Presenter mPresenter;

    private SwipeRefreshLayout swipeRefreshLayout;  // 下拉刷新

    private ListViewForLoad mListView;

    private TextView mNoData;

    /**
     * Rows behind the adapter: date header items and entry items in server order. onActivityResult
     * treats an adapter position as an index into this list.
     */
    private ArrayList<AbnormalNoticeItem> lists = new ArrayList<>();
    private MyAbnormalNoticeListAdapter prohibitAdapter;

    /**
     * fDate of the last header row added; an entry whose fDate differs from it starts a new
     * header. loadData resets it so a new list starts a fresh header.
     */
    private String savedDate = "";
    /**
     * Row total the list view last reported in onScroll; the load-more check compares the last
     * visible position with it.
     */
    int mTotalItemCount;    // listView的item总数
    /**
     * Entries received since the last loadData, header rows excluded. When it equals the reply's
     * count field, no more pages are requested: with count 25 and limit 10 it goes 10, 20, 25, and
     * the third page ends loading.
     */
    private int listItemCount = 0;  // listView的item数量
    /**
     * Last page shown. It is 1 after loadData and rises by one only when a load-more page with
     * entries arrives.
     */
    private int page; // 页码

    /**
     * Adapter position of the last tapped row, read again in onActivityResult to find the row to
     * update.
     */
    private int selectedPosition; // listView点击的位置
    private int fraChangeFlag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(TAG, "-----------onCreate()-----------");

        setPresenter(new AbnormalNoticeFragment_Prohibit_Presenter(getContext(), this));

        // Arguments must carry prohibitFlag, which ANProhibitFragment sets. The presenter is made
        // before any loadData call because loadData does nothing while it is null.
        fraChangeFlag = getArguments().getInt("prohibitFlag") + 1; // 0：人员异常 1：我的异常 --> 1：人员异常 2：我的异常
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "-----------onCreateView()-----------");

        View rootView = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.alluse_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        mNoData = (TextView) rootView.findViewById(R.id.alluse_list_noData);

        mListView = (ListViewForLoad) rootView.findViewById(R.id.alluse_list_listview);
        mListView.setInterface(iLoadListener); // 设置listview滚动接口，以便加载数据

        // Loads at once only when the activity was opened with newsId 1. Otherwise the list waits
        // for the host page's loadData or a pull-to-refresh.
        if (getActivity().getIntent().getIntExtra("newsId", 200) == 1) {
            loadData(fraChangeFlag);
        }

        // listView点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is saved because the detail screen's result arrives later in
                // onActivityResult, which edits this same row.
                selectedPosition = position;
                AbnormalNoticeItem item = (AbnormalNoticeItem) prohibitAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), AbnormalNoticeDetailActivity.class);
                intent.putExtra("abnormalNewsCode", item.abnormalNewsCode);
                intent.putExtra("abnormalNewsStatus", item.status);
                // The request code ties the detail screen's result to this tap in
                // onActivityResult.
                startActivityForResult(intent, flagConstants.AbnormalNotice_Refresh);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

            }
        });

        ListViewLoadlistener();

        return rootView;

    }

    // 加载数据
    public void loadData(int filterType) {

        // The filter type is stored in the presenter before start(), which turns the loading
        // indicator on and requests page 1.
        if (mPresenter != null) {
            page = 1;
            lists = new ArrayList<>();
            listItemCount = 0;
            // The first page then builds a new adapter over the new list, with its date header.
            savedDate = "";
            prohibitAdapter = null;
            mPresenter.setPage(page);
            mPresenter.setFilterType(filterType);
            mPresenter.start();
        }

    }

    // 获取子页面返回的值
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the detail request changes a row, and data must then carry
        // abnormalUpdateInfo. A row with status 0 becomes 1 when abnormalUpdateInfo is 0 and 2 for
        // any other value; a row with any other status becomes 3.
        if (requestCode == flagConstants.AbnormalNotice_Refresh && resultCode == Activity.RESULT_OK) {

            String abnormalUpdateInfo = data.getStringExtra("abnormalUpdateInfo");

            // 刷新列表
            AbnormalNoticeItem item = (AbnormalNoticeItem) prohibitAdapter.getItem(selectedPosition);
            // 待处理状态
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

    // 加载成功
    @Override
    public void setProhibitList(JSONObject dataObject) {

        Log.d(TAG, "-----------setProhibitList()-----------");

        Log.d(TAG, "闯入禁制区列表 " + dataObject.toString());
        try {

            JSONArray staffJSONArray = dataObject.getJSONArray("eventNewsList");
            // Only entries are counted, before any header rows are added, so the total can be
            // compared with the reply's count field.
            listItemCount += staffJSONArray.length();

            if (staffJSONArray.length() != 0) {

                for (int i = 0; i < staffJSONArray.length(); i++) {

                    AbnormalNoticeItem item = new AbnormalNoticeItem();
                    Map<String, String> locationInfoMap = new LinkedHashMap<>();
                    JSONObject staffObject = staffJSONArray.getJSONObject(i);

                    // When this entry's fDate differs from the previous one, a separate header
                    // item is added first. It carries only sDate, the first 16 characters of
                    // fDate, and a fresh item is then used for the entry. fDate must have at least
                    // 16 characters, or substring throws.
                    String fDateSingle = staffObject.getString("fDate");

                    // 判断是否显示日期
                    if (!savedDate.equals(fDateSingle)) {
                        // 记录日期
                        item.sDate = fDateSingle.substring(0, 16);
                        savedDate = fDateSingle;

                        lists.add(item);
                        item = new AbnormalNoticeItem();
                    }

                    item.abnormalNewsCode = staffObject.getString("abnormalNewsCode");
                    item.abnormalType = staffObject.getString("abnormalType");
                    item.staffId = staffObject.getString("staffId");
                    item.staffName = staffObject.getString("staffName");
                    item.orgName = staffObject.getString("orgName");
                    item.content = staffObject.getString("content");
                    item.step = staffObject.getString("step");
                    item.status = staffObject.getString("status");
                    // The entry's fDate field is filled from the reply's sDate, while the header
                    // above uses the reply's fDate.
                    item.fDate = staffObject.getString("sDate");

                    // locationInfo and every key read here must be present; a missing one throws
                    // JSONException, which skips the rest of this method, including the adapter
                    // update.
                    JSONObject locationInfoObject = staffObject.getJSONObject("locationInfo");

                    // The staff name is stored with the location values because the map link built
                    // on tap sends it as a parameter.
                    locationInfoMap.put("staffName", staffObject.getString("staffName"));
                    locationInfoMap.put("locationCodeId", locationInfoObject.getString("locationCodeId"));
                    locationInfoMap.put("floorCodeId", locationInfoObject.getString("floorCodeId"));
                    locationInfoMap.put("mapId", locationInfoObject.getString("mapId"));
                    locationInfoMap.put("x", locationInfoObject.getString("x"));
                    locationInfoMap.put("y", locationInfoObject.getString("y"));
                    locationInfoMap.put("locationMapUrl", locationInfoObject.getString("locationMapUrl"));

                    item.locationInfo = locationInfoMap;

                    lists.add(item);

                }
                // A non-null adapter means this page was asked for by load-more.
                if (prohibitAdapter != null) {
                    page += 1;
                }

                if (prohibitAdapter == null) {
                    // First page with entries: the list view gets the new adapter and replaces the
                    // empty-data text.
                    prohibitAdapter = new MyAbnormalNoticeListAdapter(getContext(), lists);
                    mListView.setAdapter(prohibitAdapter);
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                } else {
                    prohibitAdapter.notifyDataSetChanged();
                }

                // 点击地图
                prohibitAdapter.setOnPositionListener(new MyAbnormalNoticeListAdapter.OnPositionListener() {

                    @Override
                    public void OnClick(int position) {

                        AbnormalNoticeItem item = (AbnormalNoticeItem) prohibitAdapter.getItem(position);
                        if (!Objects.requireNonNull(item.locationInfo.get("locationCodeId")).isEmpty()) {
                            // LinkedHashMap keeps insertion order, so the query lists the
                            // parameters in the order they are put below; locationMapUrl is the
                            // link base and is not a parameter.
                            Map<String, String> params = new LinkedHashMap<>();
                            params.put("staffName", Uri.encode(Objects.requireNonNull(item.locationInfo.get("staffName"))));
                            params.put("locationCodeId", Objects.requireNonNull(item.locationInfo.get("locationCodeId")));
                            params.put("floorCodeId", Objects.requireNonNull(item.locationInfo.get("floorCodeId")));
                            params.put("mapId", Objects.requireNonNull(item.locationInfo.get("mapId")));
                            params.put("x", Objects.requireNonNull(item.locationInfo.get("x")));
                            params.put("y", Objects.requireNonNull(item.locationInfo.get("y")));

                            // Builds a query string from the map's toString. For example
                            // {staffName=A, locationCodeId=3, x=5} becomes
                            // "staffName=A&locationCodeId=3&x=5". The name is URL-encoded;
                            // the other values are used as received.
                            String paramsPack = params.toString().substring(1, params.toString().length() - 1).replace(", ", "&");
                            String positionUrl = item.locationInfo.get("locationMapUrl") + "?" + paramsPack;
                            Log.d(TAG, "当前位置链接：" + positionUrl);
                            // 跳转地图
                            Intent intent = new Intent(getActivity(), FDLocationActivity.class);
                            intent.putExtra("locationUrl", positionUrl);
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }

                    }

                });

                // 判断是否加载完成
                if (listItemCount == dataObject.getInt("count")) {
                    // When the entries received match count, the footer shows no more data and
                    // isLoading stays set, so scrolling requests nothing further. Otherwise
                    // loadComplete clears isLoading so the next page can be requested.
                    setNoData();
                } else {
                    loadComplete();
                }

            } else {

                // An empty page with a total of 0 means the list has no entries, so the empty-data
                // text replaces it. With a nonzero total it marks the end of the data.
                if (dataObject.getInt("count") == 0) {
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
    public void setPresenter(AbnormalNoticeFragment_Prohibit_Contract.Presenter mPresenter) {

        Log.d(TAG, "-----------setPresenter()-----------");

        this.mPresenter = mPresenter;
    }

    // 下拉刷新
    @Override
    public void onRefresh() {

        Log.d(TAG, "-----------onRefresh()-----------");

        loadData(fraChangeFlag);
        // The swipe spinner is turned off at once; the presenter's start() turns its own loading
        // indicator on for the reload.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void ListViewLoadlistener() {

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Load-more fires only when the last row is visible, scrolling has stopped and
                // isLoading is false. Setting isLoading before the request stops a second request
                // while one is in flight.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        isLoading = true;
                        mListView.loading(); // 显示正在加载中
                        if (iLoadListener != null) {
                            // 接口回调
                            iLoadListener.onLoad();
                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Saved for onScrollStateChanged, which receives no item count.
                mTotalItemCount = totalItemCount;

                // Pull-to-refresh is enabled only when row 0 is shown with its top at the list's
                // top edge, so a downward drag inside a scrolled list scrolls it instead of
                // refreshing. An empty list leaves it enabled.
                boolean enable = true;
                if (mListView != null && mListView.getChildCount() > 0) {
                    // 检查是否存在顶部
                    boolean firstItemVisiable = mListView.getFirstVisiblePosition() == 0;
                    // 以及第一个条目是否处于完全可见状态
                    boolean topOfFirstItemVisiable = mListView.getChildAt(0).getTop() == 0;
                    // 如果存在顶部，且第一个条目完全可见，那么我们就“启用”滑动。
                    enable = firstItemVisiable && topOfFirstItemVisiable;
                }
                swipeRefreshLayout.setEnabled(enable);

            }
        });

    }

    // 滑动接口
    boolean isLoading = false;
    /**
     * Handed to the list view in onCreateView and also called directly by the scroll listener
     * above.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {

        @Override
        public void onLoad() {

            Log.d(TAG, "-----------上拉加载-----------");

            // The next page is set before the request because the presenter reads the stored page
            // in loadMoreData(); page advances only once that page has arrived, so a failed page is
            // asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    // 加载完成
    public void loadComplete() {
        // Called after a non-final page, and by the presenter when a request fails or is refused,
        // so the next scroll to the end can try again.
        mListView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {

        // Leaving isLoading true blocks every further load-more until a later loadComplete.
        isLoading = true;
        mListView.noData(); // 没有更多数据

    }

}
