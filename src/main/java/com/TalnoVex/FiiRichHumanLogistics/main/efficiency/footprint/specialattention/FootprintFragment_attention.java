/*
 * Shows the staff under special attention as a paged list, ten rows per request, with
 * pull-to-refresh, loading on scroll to the bottom, and a cancel action on each row. The fragment
 * drives a presenter. It sets the page number, then calls start() for a first or refreshed load,
 * or loadMoreData() for the next page. The presenter hands each page reply to setOperatorList and
 * each confirmed cancel to deleteAttentionSucess. Those callbacks share page, alreadyShown, list
 * and adapter. The scroll listener, loadComplete and setNoData share isLoading, which stops a
 * second scroll load from starting while one is pending.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.specialattention;

import android.content.Intent;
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
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPeopleStatusArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleStatusList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail.FootprintDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.stafflist.FootprintFragment_StaffList;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootprintFragment_attention extends MainFraApplication implements FootprintFragment_attention_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private final static String TAG = "[FMP]" + FootprintFragment_StaffList.class.getSimpleName();

    /**
     * Set once in onCreate. Both the list requests and the cancel requests go through it.
     */
    private FootprintFragment_attention_Contract.Presenter mPresenter;
    private ListViewForLoad mListView;
    private TextView mNoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyPeopleStatusArrayAdapter adapter;
    /**
     * Backing list of the adapter. init() replaces it with a new list, and the next page reply
     * then builds a new adapter over that list.
     */
    private List<PeopleStatusList> list = new ArrayList<>();
    /**
     * page is the last page whose rows are shown, and onLoad asks for page + 1. fraChangeFlag
     * comes from the arguments, and only 0 starts loading when the view is created.
     */
    private int page,fraChangeFlag;
    /**
     * Row whose cancel request is in flight. deleteAttentionSucess removes it from list.
     */
    private PeopleStatusList pendingCancel;
    /**
     * Rows at the start of the next page that are already shown: a cancelled row moves the
     * server's later rows up by one.
     */
    private int alreadyShown;
    /**
     * Keeps onCreateView and loadData from starting the first load twice. Nothing in this class
     * sets it back to false.
     */
    private boolean flagLoadData = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        setPresenter(new FootprintFragment_attention_Presenter(getContext(), this));
        // requireNonNull throws NullPointerException when the fragment was created without
        // arguments. A missing key reads as 0, which means load at once.
        fraChangeFlag = Objects.requireNonNull(getArguments()).getInt("fraChangeFlag");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata, container, false);
        mListView = (ListViewForLoad) view.findViewById(R.id.alluse_list_listview);
        // The footer of ListViewForLoad calls this listener, and so does the scroll listener
        // below.
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(listener);
        mNoData = (TextView) view.findViewById(R.id.alluse_list_noData);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.alluse_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        //scroll listener for loading more pages
        ListViewLoadlistener();
        //load right away only when this is the initially shown fragment
        if (mPresenter != null && fraChangeFlag == 0) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;
        }
        return view;
    }

    /**
     * Starts the first load for a fragment created with a non-zero fraChangeFlag. Calls after any
     * load has started do nothing.
     */
    public void loadData(){
        if (mPresenter != null && !flagLoadData) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;
        }
    }

    @Override
    public void setOperatorList(JSONObject objectResult) {
        Log.d(TAG, "-----------setAttendanceList()-----------");
        try {
            JSONArray jsonArray = new JSONArray(objectResult.getString("staffList"));
            Log.d(TAG, "\u5458\u5de5\u5217\u8868\u9875\u9762\u4e0b\u8f7d\u4fe1\u606f " + jsonArray.toString());
            int count = objectResult.getInt("count");
            // A total of 0 swaps the list for the no-data text and leaves the paging state
            // unchanged.
            if (count == 0) {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                // An empty page with a non-zero total ends paging.
                if (jsonArray.length() == 0) {
                    setNoData();
                } else {
                    // adapter is still null on the first reply after onCreateView or a refresh,
                    // and page stays 1. Every later reply is the page onLoad requested, so page
                    // moves to page + 1.
                    if (adapter != null) {
                        page++;
                    }
                    mNoData.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // Skips the rows of this page that are already in list after a cancel. With
                    // alreadyShown 9, only index 9 onward is added.
                    for (int i = alreadyShown; i < jsonArray.length(); i++) {
                        PeopleStatusList list_item = new PeopleStatusList();
                        JSONObject json = jsonArray.getJSONObject(i);
                        list_item.setPortrait(   //picture path
                                json.getString("staffPicPath"));
                        list_item.setStaffDetails(   //staff info fields
                                json.getString("staffName"),
                                json.getString("staffId"),
                                json.getString("orgName"),
                                json.getString("workAssignment"),
                                json.getString("areaName"),"");
                        //attention status
                        list_item.setAttentionFlag(json.getInt("status"));
                        list.add(list_item);
                    }
                    // The offset applies to a single page only.
                    alreadyShown = 0;
                    // The adapter is created once over list. Later pages only notify it, because
                    // the rows were added to the same list object.
                    if (adapter == null) {
                        adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list, 2);
                        mListView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    // The callback gets [staffId, row position as a decimal string]. The row at that
                    // position is kept so it can be removed once the server confirms.
                    adapter.setOnCancleAttentionListener(new MyPeopleStatusArrayAdapter.onCancleAttentionListener() {
                        @Override
                        public void onCancleAttentionClick(ArrayList<String> arrayList) {
                            ArrayList<String> staffIdList = new ArrayList<>();
                            staffIdList.add(arrayList.get(0));
                            pendingCancel = list.get(Integer.valueOf(arrayList.get(1)));
                            mPresenter.deleteAttention(staffIdList);
                        }
                    });
                    // Compares the shown rows with the server total. Equal means every row is
                    // loaded, so setNoData turns scroll loading off. Otherwise loadComplete hides
                    // the footer and clears isLoading.
                    if (list.size() == objectResult.getInt("count")) {
                        setNoData();
                    } else {
                        loadComplete();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteAttentionSucess(JSONObject objectResult){
        // Joins staffInfo and deleteMsg of every entry with no separator. A JSONException stops
        // the joining, but the toast still shows what was joined so far.
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("");
        try {
            JSONArray jsonArrays = objectResult.getJSONArray("deleteResultInfo");
            for (int i = 0; i < jsonArrays.length(); i++) {
                JSONObject json = jsonArrays.getJSONObject(i);
                stringBuffer.append(json.getString("staffInfo"));
                stringBuffer.append(json.getString("deleteMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(getActivity(), getString(R.string.status_item_cancleattention)+stringBuffer, Toast.LENGTH_LONG).show();
        // Removes the confirmed row; after a reload in between, it is no longer in the list.
        if (list.remove(pendingCancel)) {
            adapter.notifyDataSetChanged();
            // The next page is the one that now holds the first row not shown (pages of 10).
            page = list.size() / 10;
            // Example: pages 1 and 2 shown, 20 rows, and one is cancelled, leaving 19. Then page =
            // 1 and alreadyShown = 9. onLoad asks for page 2, whose first 9 rows are already
            // shown, so one row is added and page becomes 2.
            alreadyShown = list.size() % 10;
        }
    }

    @Override
    public void setPresenter(FootprintFragment_attention_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * Clears the paging state so the next reply is handled as a first page. Nulling adapter stops
     * page++ and makes setOperatorList build a new adapter over the new list.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        alreadyShown = 0;
        mPresenter.setPage(page);
        adapter = null;
        list = new ArrayList<>();
    }

    private ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // The next page is requested; page advances only once that page's rows arrive.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.start();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Loads the next page when the list is scrolled to the bottom
     */
    int mTotalItemCount;
    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //last item is visible
                if (view.getLastVisiblePosition() == mTotalItemCount - 1) {
                    //scrolling stopped
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // Prevents a second scroll load while the footer is showing. setNoData
                        // leaves isLoading true, so the scroll listener loads nothing more until a
                        // reply calls loadComplete.
                        if (!isLoading) {
                            isLoading = true;
                            mListView.loading();
                            if (iLoadListener != null) {
                                iLoadListener.onLoad();
                            }
                        }
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saved for onScrollStateChanged, which receives no item count.
                mTotalItemCount = totalItemCount;
                boolean enabled = true;
                // With no child views the list is taken to be at its top, and pull-to-refresh
                // stays enabled.
                if (mListView != null && mListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enabled = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enabled);
            }
        });
    }

    boolean isLoading = false;    //whether a page is being loaded
    /**
     * Also called by the presenter when a list request fails, so scrolling to the bottom can retry
     * the load.
     */
    public void loadComplete() {
            mListView.loadComplete();
    isLoading =false;
    }

    /**
     * All data has been loaded
     */
    private void setNoData() {
        //block further loading
        isLoading =true;
        mListView.noData();
    }

    /**
     * Opens the footprint detail of the clicked staff
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The position indexes the adapter, which is backed by list.
            PeopleStatusList employ = adapter.getItem(i);
            Intent intent = new Intent(getContext(), FootprintDetailActivity.class);
            intent.putExtra("staffId", employ.getStaffId());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };
}
