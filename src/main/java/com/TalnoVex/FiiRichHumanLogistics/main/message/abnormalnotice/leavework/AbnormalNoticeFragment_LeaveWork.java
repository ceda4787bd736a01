/*
 * Shows one filtered, paged list of leave-work abnormal notices, with pull-to-refresh and
 * load-more when scrolling reaches the bottom, as the view half of a presenter pair. loadData
 * resets the paging state and calls the presenter's start. The scroll listener calls
 * iLoadListener.onLoad, which asks the presenter for page + 1. Both requests come back through
 * setLeaveworkList, which appends to the shared lists field and inserts a date-header item
 * whenever fDate differs from savedDate. isLoading gates load-more: loadComplete clears it, and
 * setNoData sets it once all count records are in. Tapping a row opens a detail screen whose
 * result rewrites that row's status.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.leavework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class AbnormalNoticeFragment_LeaveWork extends MainFraApplication implements AbnormalNoticeFragment_LeaveWork_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + AbnormalNoticeFragment_LeaveWork.class.getSimpleName();

    private AbnormalNoticeFragment_LeaveWork_Contract.Presenter mPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewForLoad mListView;
    private TextView mNoData;
    /**
     * Null until the first non-empty page after loadData arrives; setLeaveworkList uses the null
     * to tell a first page from a load-more page.
     */
    private MyAbnormalNoticeListAdapter prohibitAdapter;
    /**
     * Row index of the last tapped notice, kept so onActivityResult can find the same item; it
     * counts date-header rows too, since they are entries in lists.
     */
    private int selectedPosition;
    /**
     * Sent to the presenter as filterType; it is the leaveworkFlag argument plus one, so an
     * argument of 0 gives filter 1.
     */
    private int fraChangeFlag;

    private ArrayList<AbnormalNoticeItem> lists = new ArrayList<>();
    /**
     * fDate of the last header added; a header item is inserted only when an incoming notice's
     * fDate differs from it.
     */
    private String savedDate = "";
    /**
     * Item count last reported by onScroll, used to tell when the last row is visible.
     */
    int mTotalItemCount;
    /**
     * Page number of the last page that arrived; load-more asks for page + 1.
     */
    private int page;
    /**
     * Notices received since the last reset, not counting date headers; compared with the server's
     * count to detect the end of the data.
     */
    private int listItemCount = 0;
    /**
     * True while a load-more request is out or after the end was reached; it blocks further loads
     * started by scrolling.
     */
    boolean isLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        setPresenter(new AbnormalNoticeFragment_LeaveWork_Presenter(getContext(), AbnormalNoticeFragment_LeaveWork.this));

        // requireNonNull makes a missing arguments bundle fail here, at creation; getInt gives 0
        // when leaveworkFlag is absent, which yields filter 1.
        fraChangeFlag = Objects.requireNonNull(getArguments()).getInt("leaveworkFlag") + 1;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View view = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.alluse_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        mNoData = view.findViewById(R.id.alluse_list_noData);
        mListView = view.findViewById(R.id.alluse_list_listview);
        mListView.setInterface(iLoadListener);

        // The first page loads only when the host intent's newsId is 0 or missing (200 is the
        // default when absent); any other newsId means this view starts no load of its own.
        if (getActivity().getIntent().getIntExtra("newsId", 200) == 0 || getActivity().getIntent().getIntExtra("newsId", 200) == 200) {
            loadData(fraChangeFlag);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                // position includes date-header rows, because headers are entries in lists.
                AbnormalNoticeItem item = (AbnormalNoticeItem) prohibitAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), AbnormalNoticeDetailActivity.class);
                intent.putExtra("abnormalNewsCode", item.abnormalNewsCode);
                intent.putExtra("abnormalNewsStatus", item.status);
                // The request code routes the detail screen's result back to onActivityResult,
                // which updates this row's status.
                startActivityForResult(intent, flagConstants.AbnormalNotice_Refresh);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        // Installs the scroll listener that drives load-more and enables pull-to-refresh only at
        // the top of the list.
        ListViewLoadlistener();
        return view;
    }

    /**
     * Restarts paging at page 1 with an empty list and record count. It does nothing until a
     * presenter is set.
     */
    public void loadData(int fraChangeFlag) {
        if (mPresenter != null) {
            page = 1;
            lists = new ArrayList<>();
            listItemCount = 0;
            // The first page then builds a new adapter over the new list, with its date header.
            savedDate = "";
            prohibitAdapter = null;
            mPresenter.setPage(page);
            mPresenter.setFilterType(fraChangeFlag);
            // start shows the loading indicator and requests the page set above with this filter.
            mPresenter.start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == flagConstants.AbnormalNotice_Refresh) {
            if (resultCode == Activity.RESULT_OK) {
                // An item with status "0" becomes "1" when the returned info is "0" and "2"
                // otherwise; an item with any other status becomes "3".
                String status = intent.getStringExtra("abnormalUpdateInfo");
                AbnormalNoticeItem item = (AbnormalNoticeItem) prohibitAdapter.getItem(selectedPosition);
                if (item.status.equals("0")) {
                    if (status.equals("0")) {
                        item.status = "1";
                    } else {
                        item.status = "2";
                    }
                    // The changed object is written back at the same index and the adapter is
                    // notified, so the row redraws with its new status.
                    lists.set(selectedPosition, item);
                    prohibitAdapter.notifyDataSetChanged();
                } else {
                    item.status = "3";
                    lists.set(selectedPosition, item);
                    prohibitAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Appends one page of notices. If the page is empty and the total count is 0, the no-data view
     * is shown. An empty page with a nonzero count marks the end of the data.
     */
    @Override
    public void setLeaveworkList(JSONObject result) {
        Log.d(TAG, "-----------setLeaveworkList()-----------");
        Log.d(TAG, "脱岗通知列表 " + result.toString());
        try {
            JSONArray eventNewsList = result.getJSONArray("eventNewsList");
            // Counted from the JSON array, so headers added below never enter the count.
            listItemCount += eventNewsList.length();

            if (eventNewsList.length() == 0) {
                if (result.getInt("count") == 0) {
                    mListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                } else {
                    setNoData();
                }
            } else {
                for (int i = 0; i < eventNewsList.length(); i++) {
                    AbnormalNoticeItem item = new AbnormalNoticeItem();
                    Map<String, String> map = new LinkedHashMap<>();
                    JSONObject eventNews = eventNewsList.getJSONObject(i);
                    String date = eventNews.getString("fDate");
                    // Example: notices dated A, A, B give header A, notice, notice, header B,
                    // notice. savedDate carries across pages, so a page that starts with the
                    // previous date adds no second header.
                    if (!savedDate.equals(date)) {
                        item.sDate = date;
                        savedDate = date;
                        lists.add(item);
                        // The header object is already in lists, so a fresh item takes the notice
                        // fields.
                        item = new AbnormalNoticeItem();
                    }
                    item.abnormalNewsCode = eventNews.getString("abnormalNewsCode");
                    item.abnormalType = eventNews.getString("abnormalType");
                    item.staffId = eventNews.getString("staffId");
                    item.staffName = eventNews.getString("staffName");
                    item.orgName = eventNews.getString("orgName");
                    item.content = eventNews.getString("content");
                    item.step = eventNews.getString("step");
                    item.status = eventNews.getString("status");
                    // The fields cross over: the item's fDate holds the JSON sDate, while a
                    // header's sDate holds the JSON fDate.
                    item.fDate = eventNews.getString("sDate");

                    // A notice without locationInfo or any key read here throws JSONException,
                    // which is caught at the end of the method, so the rest of this page is
                    // skipped.
                    JSONObject locationInfo = eventNews.getJSONObject("locationInfo");
                    // These strings are kept so that tapping the location button can build the map
                    // link.
                    map.put("staffName", eventNews.getString("staffName"));
                    map.put("locationCodeId", locationInfo.getString("locationCodeId"));
                    map.put("floorCodeId", locationInfo.getString("floorCodeId"));
                    map.put("mapId", locationInfo.getString("mapId"));
                    map.put("x", locationInfo.getString("x"));
                    map.put("y", locationInfo.getString("y"));
                    map.put("locationMapUrl", locationInfo.getString("locationMapUrl"));
                    item.locationInfo = map;
                    lists.add(item);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (prohibitAdapter != null) {
                    page = page + 1;
                }

                // The first page creates the adapter over lists and swaps the no-data view for the
                // list; later pages only notify the existing adapter.
                if (prohibitAdapter == null) {
                    prohibitAdapter = new MyAbnormalNoticeListAdapter(getContext(), lists);
                    mListView.setAdapter(prohibitAdapter);
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                } else {
                    prohibitAdapter.notifyDataSetChanged();
                }

                // The listener is set again on each page. It reads the tapped row's location map
                // and opens the location screen only when locationCodeId is non-empty.
                prohibitAdapter.setOnPositionListener(new MyAbnormalNoticeListAdapter.OnPositionListener() {
                    @Override
                    public void OnClick(int position) {
                        AbnormalNoticeItem locationItem = (AbnormalNoticeItem) prohibitAdapter.getItem(position);
                        if (!Objects.requireNonNull(locationItem.locationInfo.get("locationCodeId")).isEmpty()) {
                            Map<String, String> params = new LinkedHashMap<>();
                            params.put("staffName", Uri.encode(Objects.requireNonNull(locationItem.locationInfo.get("staffName"))));
                            params.put("locationCodeId", Objects.requireNonNull(locationItem.locationInfo.get("locationCodeId")));
                            params.put("floorCodeId", Objects.requireNonNull(locationItem.locationInfo.get("floorCodeId")));
                            params.put("mapId", Objects.requireNonNull(locationItem.locationInfo.get("mapId")));
                            params.put("x", Objects.requireNonNull(locationItem.locationInfo.get("x")));
                            params.put("y", Objects.requireNonNull(locationItem.locationInfo.get("y")));
                            // Map.toString gives "{mapId=7, x=3, y=5}". Cutting the braces and
                            // replacing ", " with "&" gives "mapId=7&x=3&y=5", in insertion order.
                            // The name is URL-encoded.
                            String data = params.toString().substring(1, params.toString().length() - 1).replace(", ", "&");
                            String url = locationItem.locationInfo.get("locationMapUrl") + "?" + data;
                            Log.d(TAG, "当前位置链接：" + url);
                            Intent intent = new Intent(getActivity(), FDLocationActivity.class);
                            intent.putExtra("locationUrl", url);
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        }
                    }
                });

                // Example: with count 25 and pages of 10, listItemCount reaches 10, then 20, and
                // each time loadComplete allows the next load. The third page brings it to 25, and
                // setNoData stops further loads.
                if (listItemCount == result.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(AbnormalNoticeFragment_LeaveWork_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // A refresh restarts from page 1. The swipe spinner is hidden at once, and the presenter's
        // start sets the loading indicator instead.
        loadData(fraChangeFlag);
        swipeRefreshLayout.setRefreshing(false);
    }

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动停止在最后一项时加载下一页
                if (view.getLastVisiblePosition() == (mTotalItemCount - 1) && scrollState == SCROLL_STATE_IDLE) {
                    // isLoading keeps repeated idle events at the bottom from sending more than
                    // one request.
                    if (!isLoading) {
                        isLoading = true;

                        mListView.loading();

                        if (iLoadListener != null) {
                            iLoadListener.onLoad();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saved for onScrollStateChanged, whose callback receives no item count.
                mTotalItemCount = totalItemCount;

                boolean enable = true;
                // With no child views the list counts as at the top, so refresh stays enabled on
                // an empty list.
                if (mListView != null && mListView.getChildCount() > 0) {
                    //判断ListView是否滑动到顶部
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible; //enable为true代表移动到了顶部，为false代表不在顶部
                }
                // Pull-to-refresh works only when the first row's top edge is at the top of the
                // list, so a downward pull in the middle of the list scrolls instead of
                // refreshing.
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * Called here after a page that is not the last, and by the presenter after a failed or
     * rejected request, so load-more can run again.
     */
    public void loadComplete() {
        mListView.loadComplete();
        isLoading = false;
    }

    /**
     * isLoading stays true until loadComplete runs, which happens after a refreshed page that is
     * not the last one, so scrolling sends nothing more until then.
     */
    private void setNoData() {
        isLoading = true;
        mListView.noData();
    }

    /**
     * Set on the list view in onCreateView and also called by the scroll listener; both routes ask
     * the presenter for the next page.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {

            Log.d(TAG, "-----------上拉加载-----------");

            // The next page is set before the request; page advances only once that page has
            // arrived, so a failed page is asked for again. The presenter reads it through setPage.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };
}
