/*
 * Shows a paged staff list under pull-to-refresh, fetching more pages when the user scrolls to the
 * bottom, and lets the user send a reminder through a dialog. onCreateView builds the views,
 * creates the presenter, asks it for page 1 and wires the reminder view in the hosting activity.
 * Each page reaches setActiveOperatorList, which appends entries to list, creates or refreshes the
 * adapter and sets the footer state. Scrolling to the end while isLoading is false calls onLoad.
 * onRefresh resets page, adapter and list and asks for page 1 again.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active.notactiveuser;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyStatisticsActiveAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForStatisticsRemind;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active.StatisticsActiveFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active.StatisticsActiveFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active.StatisticsActiveFragment_Presenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsActiveFragment_NotActive extends StatisticsActiveFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + StatisticsActiveFragment_NotActive.class.getSimpleName();
    /**
     * Created and set in onCreateView through setPresenter; load, refresh and the reminder submit
     * all use it, so onCreateView must have run first.
     */
    private StatisticsActiveFragment_Contract.Presenter mPresenter;

    private MyStatisticsActiveAdapter adapter; // 设置adapter
    private ListViewForLoad mListView;
    private TextView mNoData; // 设置没有数据时显示的布局
    private SwipeRefreshLayout swipeRefreshLayout;  // 刷新
    /**
     * Rows shown by the adapter, one map per staff entry, in the order pages arrived; its size
     * against the server's count decides whether more pages remain.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    /**
     * Number of the last page whose entries are in list; 1 after the first load or a refresh.
     */
    private int page;
    /**
     * Guards against a second scroll-triggered load while one is pending, and stays true after
     * setNoData so no page past the last is requested.
     */
    boolean isLoading = false;
    /**
     * Latest totalItemCount from onScroll, compared with the last visible position to detect the
     * end of the list.
     */
    int mTotalItemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata,
                container,
                false);

        setPresenter(new StatisticsActiveFragment_Presenter(getContext(), this));

        mListView = root.findViewById(R.id.alluse_list_listview);
        mListView.setInterface(iLoadListener);

        // 设置没有数据时显示的提示
        mNoData = root.findViewById(R.id.alluse_list_noData);

        // 刷新
        swipeRefreshLayout = root.findViewById(R.id.alluse_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        ListViewLoadlistener();

        if(mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
        }

        // The reminder view is looked up in the activity's layout, not in root, so the activity
        // must already hold statistics_active_remind or this returns null and the next line
        // throws.
        final TextView mRemind = getActivity().findViewById(R.id.statistics_active_remind);
        mRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is final so the submit listener can read getComment when submit is
                // pressed, which is after the user has typed, not when the dialog is built.
                final DialogForStatisticsRemind.Builder dialog = new DialogForStatisticsRemind.Builder(getContext());
                dialog.setCancelButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).setSubmitButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // 这里处理提交事件
                                if (mPresenter != null){
                                    // Sends the comment entered in the dialog; nothing here checks
                                    // whether it is empty.
                                    mPresenter.pushRemindNotification(dialog.getComment());
                                }
                            }
                        });
                dialog.create().show();
            }

        });

        return root;
    }

    @Override
    public void setActiveOperatorList(JSONObject jsonObject) {
        Log.d(TAG, "-----------setActiveOperatorList()-----------");
        try {
            // A missing key here or in the fields below throws JSONException, which is only
            // printed; entries added before the failure stay in list while the adapter and footer
            // are left unchanged.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("staffList"));
            Log.d(TAG, "员工列表页面下载信息 " + jsonArray.toString());
            if (jsonArray.length() != 0){
                mListView.setVisibility(View.VISIBLE); //如果返回信息有数据,设置数据的可见
                // 如果这里可以持续获取到服务器的数据的话就循环下面这个操作, 得到所以的数据
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject JSON_Object = jsonArray.getJSONObject(i);
                    map.put("orgName", JSON_Object.getString("orgName"));
                    map.put("staffId", JSON_Object.getString("staffId"));
                    map.put("staffName", JSON_Object.getString("staffName"));
                    map.put("workAssignment", JSON_Object.getString("workAssignment"));
                    map.put("activeInfo", JSON_Object.getString("activeInfo"));
                    map.put("staffPicPath", JSON_Object.getString("staffPicPath"));
                    list.add(map);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page = page + 1;
                }

                // The first page after creation or a refresh builds the adapter over list; later
                // pages only notify it, because they were appended to that same list object.
                if (adapter == null) {
                    adapter = new MyStatisticsActiveAdapter(getActivity(), list);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // Example: with count 25, a list of 10 entries calls loadComplete so more can
                // load, and once list reaches 25 entries setNoData stops further loads.
                if (list.size() == jsonObject.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else if (jsonObject.getInt("count") == 0){ // 如果返回信息没有数据显示没有数据信息, 同时相应的listView隐藏
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // Each load asks for the next page; page is advanced only once that page has arrived,
            // so a failed page is asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    @Override
    public void setPresenter(StatisticsActiveFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        adapter = null;
        // A new list rather than clear(), since the old adapter still holds the old list; the next
        // response builds a fresh adapter over this one.
        list = new ArrayList<Map<String, String>>();
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.start();
        // The spinner is hidden as soon as start() returns, not when setActiveOperatorList
        // receives data.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads only when scrolling stops with the last item visible and nothing pending;
                // with 10 items, getLastVisiblePosition must be 9.
                if (absListView.getLastVisiblePosition() == mTotalItemCount - 1 &&
                        scrollState == SCROLL_STATE_IDLE &&
                        !isLoading) {
                    isLoading = true;
                    mListView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                mTotalItemCount = i2;
                // Pull-to-refresh is allowed only when the list is scrolled to its very top, or
                // when it has no child views yet.
                boolean enable = true;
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

    @Override
    public void loadComplete() {
        mListView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // isLoading stays true until loadComplete runs again, which happens only when a later
        // response has fewer entries in list than count.
        isLoading = true;
        mListView.noData();
    }

    @Override
    public int getActiveFlag() {
        // Returns 0, where StatisticsActiveFragment_Active returns 1; apart from the reminder
        // dialog, their list handling is the same.
        return 0;
    }
}
