/*
 * Shows a paged, pull-to-refresh list of staff rows and lets the user follow or unfollow a staff
 * member or open their detail screen. The first fetch starts only when something outside calls
 * loadData(). The presenter then posts each page's JSON back to setOperatorList(), which appends
 * rows to one list shared with the adapter. Scrolling to the bottom while idle asks for the next
 * page through iLoadListener, and the isLoading flag allows one such request at a time.
 * setNoData() leaves that flag set, so no further pages are requested once every row is shown.
 * Follow buttons in the rows call the presenter, and its results update a row's flag through
 * setButtonStatus().
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.stafflist;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FootprintFragment_StaffList extends MainFraApplication implements FootprintFragment_StaffList_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "[FMP]" + FootprintFragment_StaffList.class.getSimpleName();

    private FootprintFragment_StaffList_Contract.Presenter mPresenter;

    /**
     * Last page whose rows are in the list. It starts at 1 and goes back to 1 on first load or
     * refresh.
     */
    private int page;
    private int fraChangeFlag;
    private TextView mNoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyPeopleStatusArrayAdapter adapter;
    /**
     * Rows behind the adapter. setOperatorList appends to it, and init() replaces it with a new
     * list, which is why the adapter is rebuilt after a refresh.
     */
    private List<PeopleStatusList> list = new ArrayList<>();
    /**
     * Lets loadData() run its first fetch only once per fragment instance. Later reloads go
     * through onRefresh().
     */
    private boolean flagLoadData = false;
    /**
     * Opens the detail screen for the tapped row, passing its staff id under the key staffId. The
     * row is read from the adapter, so the position matches what is shown.
     */
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PeopleStatusList pstatuslist = adapter.getItem(position);
            Intent intent = new Intent(getContext(), FootprintDetailActivity.class);
            intent.putExtra("staffId", pstatuslist.getStaffId());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold); //进出动画
        }
    };
    //加载更多数据类
    int mTotalItemCount;
    /**
     * True while a next-page request is pending or after the last page has arrived. The scroll
     * listener asks for more only while it is false, and only loadComplete() clears it.
     */
    boolean isLoading = false;
    private ListViewForLoad mListView;
    /**
     * The next page is handed to the presenter before `loadMoreData()`, because the presenter
     * requests whatever page it last stored. `page` advances only once that page's rows arrive.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();    //加载更多数据
        }
    };

    /**
     * The presenter is created here, before any view exists, so loadData() works as soon as it is
     * called. getArguments() must not be null, or requireNonNull throws.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        setPresenter(new FootprintFragment_StaffList_Presenter(getContext(), this));
        fraChangeFlag = Objects.requireNonNull(getArguments()).getInt("fraChangeFlag");
    }

    /**
     * Wires the load-more interface, row clicks, pull-to-refresh and the scroll listener. The view
     * fields set here are used by every later callback.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata, container, false);

        mListView = root.findViewById(R.id.alluse_list_listview);
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(listener);

        mNoData = root.findViewById(R.id.alluse_list_noData);

        swipeRefreshLayout = root.findViewById(R.id.alluse_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        //设置刷新进程圈的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        // ListView的滑动时的监听
        ListViewLoadlistener();
        return root;
    }

    /**
     * Fetches page 1 with the loading indicator on. It does nothing until onCreate has set the
     * presenter, and after that only the first call has any effect.
     */
    public void loadData() {
        if (mPresenter != null) {
            if (!flagLoadData) {
                page = 1;
                mPresenter.setPage(page);
                mPresenter.start();
                flagLoadData = true;
            }
        }
    }

    //成功后处理响应数据
    @Override
    public void setOperatorList(JSONObject object) {
        // staffList arrives as a JSON array stored in a string, and count is the server's total
        // row count, which decides when paging stops.
        Log.d(TAG, "-----------setOperatorList()-----------");
        try {
            JSONArray jsonArray = new JSONArray(object.getString("staffList"));
            Log.d(TAG, "员工列表页面下载信息 " + jsonArray.toString());
            int count = object.getInt("count");

            // A total of zero swaps the list for the empty-data view and leaves any earlier rows
            // and the paging state untouched.
            if (count == 0) {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                if (jsonArray.length() != 0) {
                    mNoData.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    // A non-zero total with an empty page means nothing is left to fetch, so
                    // loading is locked without redrawing.
                    setNoData();
                    return;
                }

                // page counts the pages already in the list. The first page arrives while the list
                // is empty, so page stays 1. A later page, requested as page + 1 in onLoad, moves
                // page from 1 to 2 here.
                if (!list.isEmpty()) {
                    page++;
                }

                // Each element must carry every key read below. A missing key throws
                // JSONException, which ends this method early, so this page gets no redraw and no
                // change to the loading state.
                for (int i = 0; i < jsonArray.length(); i++) {
                    PeopleStatusList pstatuslist = new PeopleStatusList();
                    JSONObject object1 = jsonArray.getJSONObject(i);

                    pstatuslist.setPortrait(
                            object1.getString("staffPicPath")
                    );

                    pstatuslist.setStaffDetails(
                            object1.getString("staffName"),  // 名字
                            object1.getString("staffId"),  // id
                            object1.getString("orgName"),  // 组织
                            object1.getString("workAssignment"),  // 工作分配
                            object1.getString("areaName"),  //地点
                            ""
                    );

                    // status is stored as the row's follow flag, and setButtonStatus later
                    // overwrites it with 0 or 1.
                    pstatuslist.setAttentionFlag(
                            object1.getInt("status")
                    );

                    list.add(pstatuslist);
                }
                // The adapter is built once over the shared list, so later pages only need a
                // redraw. After a refresh, init() has nulled it, so a new adapter is set on the
                // list view.
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list, 2);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();//通知刷新
                }
                // The presenter sends the first item of data as the staff id and parses the second
                // as the row index it passes back to setButtonStatus.
                adapter.setOnCancleAttentionListener(new MyPeopleStatusArrayAdapter.onCancleAttentionListener() {
                    @Override
                    public void onCancleAttentionClick(ArrayList<String> data) {
                        mPresenter.deleteAttention(data);
                    }
                });
                adapter.setOnAddAttentionListener(new MyPeopleStatusArrayAdapter.onAddAttentionListener() {
                    @Override
                    public void onAddAttentionClick(ArrayList<String> data) {
                        mPresenter.addAttention(data);
                    }
                });
                //数据加载完成
                if (list.size() == object.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the presenter after the server confirms a follow change: flag 1 after adding, 0
     * after removing. i is the adapter position.
     */
    public void setButtonStatus(int flag, int i) {
        Objects.requireNonNull(adapter.getItem(i)).setAttentionFlag(flag);
        adapter.notifyDataSetChanged();//通知刷新
    }

    /**
     * Joins staffInfo and addMsg from each addResultInfo entry into one toast. If the JSON fails
     * partway through, the toast shows whatever was joined up to that point.
     */
    public void setAddSucess(JSONObject obj) {
        StringBuilder msg = new StringBuilder();
        msg.append("");
        try {
            JSONArray array = obj.getJSONArray("addResultInfo");
            for (int i = 0; i < array.length(); i++) {
                JSONObject modelInfoJson = array.getJSONObject(i);
                msg.append(modelInfoJson.getString("staffInfo"));
                msg.append(modelInfoJson.getString("addMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(getActivity(), getString(R.string.status_item_addattention) + msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Works like setAddSucess but reads deleteResultInfo and deleteMsg. The presenter also calls
     * it for failed replies that still carry results.
     */
    public void deleteAttentionSucess(JSONObject obj) {
        StringBuilder msg = new StringBuilder();
        msg.append("");
        try {
            JSONArray array = obj.getJSONArray("deleteResultInfo");
            for (int i = 0; i < array.length(); i++) {
                JSONObject modelInfoJson = array.getJSONObject(i);
                msg.append(modelInfoJson.getString("staffInfo"));
                msg.append(modelInfoJson.getString("deleteMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(getActivity(), getString(R.string.status_item_cancleattention) + msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setPresenter(FootprintFragment_StaffList_Contract.Presenter mPresenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = mPresenter;
    }

    /**
     * Resets paging to page 1 in both this view and the presenter and drops the adapter and rows,
     * so the next response rebuilds the list from scratch. isLoading is left as it was.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        adapter = null;
        list = new ArrayList<>();
    }

    //下拉刷新，此方法将在刷新的时候回调
    @Override
    public void onRefresh() {
        // The spinner is hidden right after the request goes out, not when the reply arrives.
        // start() switches on the view's loading indicator for the wait instead.
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.start();
        swipeRefreshLayout.setRefreshing(false);
    }

    //listview加载更多
    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only after scrolling stops with the last item visible. With 10 items, the
                // last visible position must be 9.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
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
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // The list's total item count, kept for the bottom check in onScrollStateChanged.
                mTotalItemCount = i2;

                // Pull-to-refresh is enabled only when the first item's top edge sits at the top
                // of the list, so pulling down mid-list scrolls instead of refreshing. An empty
                // list leaves it enabled.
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

    //加载完毕
    public void loadComplete() {
        // Hides the loading footer and allows the next page request. The presenter also calls this
        // after failed fetches, so the user can try again by scrolling.
        mListView.loadComplete();
        isLoading = false;
    }

    //没有更多数据
    private void setNoData() {
        // Keeps isLoading set, so the scroll listener asks for no more pages until loadComplete()
        // clears it.
        isLoading = true;
        mListView.noData();
    }
}
