/*
 * Shows a paged list of face-attendance applications that ApplicationAttendanceFragment_Presenter
 * fetches, with pull-to-refresh, scroll-to-bottom loading, a date filter popup and a search
 * screen. The fragment keeps the current page and the accumulated rows. The presenter posts the
 * request and calls setList, loadComplete or setLoadingIndicator back on the main thread. A
 * refresh or a new filter calls init, which resets page to 1 and drops the rows and adapter, and
 * then calls start. Loading more sets the presenter's page one ahead and calls loadMoreData, and
 * setList advances page only when rows are appended to a list that already has rows.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.attendance;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFaceAttendanceAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance.FaceAttendanceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.search.FaceSearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForFaceAppAttendance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationAttendanceFragment extends MainFraApplication implements FaceApplicationFragment_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + ApplicationAttendanceFragment.class.getSimpleName();

    private FaceApplicationFragment_Contract.Presenter mPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewForLoad mListView;
    private TextView mNoData;
    private MyFaceAttendanceAdapter adapter;
    /**
     * Rows shown by the adapter, one map of six string fields per application; init replaces it
     * with a new list instead of clearing it.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * Read from the fragment arguments; only 0 lets onCreateView start the first load by itself.
     */
    private int fraChangeFlag;
    /**
     * Set once the first load starts, so loadData does not start it a second time.
     */
    private boolean flagLoadData = false;
    /**
     * Highest page whose rows are in list; starts at 1 and is advanced by setList.
     */
    private int page;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        setPresenter(new ApplicationAttendanceFragment_Presenter(getContext(), this));
        // requireNonNull throws if the fragment was created without arguments.
        fraChangeFlag = Objects.requireNonNull(getArguments()).getInt("fraChangeFlag");
        SharedPreferences sharedPreferences_getData = getActivity().getSharedPreferences("FiiRichHumanInfo", Activity.MODE_PRIVATE);
        // Clears any stored attendance filter each time the fragment is created.
        sharedPreferences_getData.edit().putString("FaceApplicationAttendanceFilterInfo", "").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata, container, false);
        mListView = root.findViewById(R.id.alluse_list_listview);
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(listener);
        mNoData = root.findViewById(R.id.alluse_list_noData);
        swipeRefreshLayout = root.findViewById(R.id.alluse_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        ListViewLoadlistener();
        // Loads at once when the presenter exists, fraChangeFlag is 0 and notificationPage is
        // absent (default 200) or 200, or whenever notificationPage is 0; otherwise the load waits
        // for loadData. Example: notificationPage 0 loads even when fraChangeFlag is 1.
        if ((mPresenter != null && fraChangeFlag == 0 && getActivity().getIntent().getIntExtra("notificationPage", 200) == 200) || (getActivity().getIntent().getIntExtra("notificationPage", 200) == 0)) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;
            setFilter();
        }
        return root;
    }

    /**
     * Starts the first load from outside for a fragment that onCreateView did not load; does
     * nothing if there is no presenter or the load already ran.
     */
    public void loadData() {
        if (mPresenter != null && !flagLoadData) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;
            setFilter();
        }
    }

    /**
     * Binds the host activity's filter and search buttons to this fragment; each call replaces the
     * listeners set by an earlier call.
     */
    public void setFilter() {
        Log.d(TAG, "-----------setFilter()-----------");
        getActivity().findViewById(R.id.onoff_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "-----------onClick()-----------");
                PopupWindowForFaceAppAttendance popupWindowSingleSelect = new PopupWindowForFaceAppAttendance(ApplicationAttendanceFragment.this);
                popupWindowSingleSelect.getPopupWindow(view);
            }
        });
        getActivity().findViewById(R.id.onoff_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FaceSearchActivity.class);
                intent.putExtra("searchFlag", 2);
                startActivityForResult(intent, flagConstants.Face_search); //FaceSearchActivity回调
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
    }

    /**
     * Applies a date filter: the presenter keeps the date for every later request, init resets
     * paging and rows, and start fetches page 1 again.
     */
    public void setFilterInfo(String date) {
        mPresenter.setDate(date);
        init();
        mPresenter.start();
    }

    @Override
    public void setList(JSONObject object) {
        try {
            // Reads the field as text and parses it into an array; a missing field or bad text
            // falls through to the catch below.
            JSONArray applicationList = new JSONArray(object.getString("faceAttendanceApplicationList"));
            Log.d(TAG, "我的申请-考勤列表页面下载信息 " + applicationList.toString());
            if (applicationList.length() != 0) {
                mListView.setVisibility(View.VISIBLE);
                // Page advances only when rows are added to a list that already has rows, so the
                // first page leaves it at 1. Example: page 1 holds 10 rows, onLoad requests page
                // 2, those rows arrive and page becomes 2.
                if (!list.isEmpty()) {
                    page += 1;
                }
                for (int i = 0; i < applicationList.length(); i++) {
                    JSONObject applicationItem = applicationList.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("applicationCode", applicationItem.getString("applicationCode"));
                    map.put("applicationStatus", applicationItem.getString("applicationStatus"));
                    map.put("staffId", applicationItem.getString("staffId"));
                    map.put("staffName", applicationItem.getString("staffName"));
                    map.put("orgName", applicationItem.getString("orgName"));
                    map.put("cameraInfo", applicationItem.getString("cameraInfo"));
                    list.add(map);
                }
                // A null adapter means a first load or a reset by init, so a new adapter is bound
                // to the current list and the no-data text is hidden.
                if (adapter == null) {
                    adapter = new MyFaceAttendanceAdapter(getContext(), list, 1);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // count is the server's total. Example: with count 23 and limit 10 the list grows
                // to 10, 20, then 23 rows; at 23 the footer shows no more data and isLoading stays
                // true.
                if (list.size() == object.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else if (object.getInt("count") == 0) {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets paging for a fresh fetch; the rows and adapter are dropped so the next setList builds
     * a new adapter on an empty list instead of appending.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        adapter = null;
        list = new ArrayList<>();
    }

    @Override
    public void setPresenter(FaceApplicationFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = presenter;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.start();
        // The swipe spinner is hidden right away; the presenter's start shows its own loading
        // indicator.
        swipeRefreshLayout.setRefreshing(false);
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // Items are the row maps held by the adapter; only applicationCode is passed to the
            // detail screen, together with attendanceFlag 2.
            Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
            Intent intent = new Intent(getContext(), FaceAttendanceActivity.class);
            intent.putExtra("attendanceFlag", 2);
            intent.putExtra("applicationCode", map.get("applicationCode"));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * Guards scroll-triggered loading: set when a load starts or when every row has arrived, and
     * cleared by loadComplete.
     */
    boolean isLoading = false;
    /**
     * Item count from the last onScroll call, used to tell when the last item is visible.
     */
    int mTotalItemCount;

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Requests the next page only when scrolling stops with the last item visible and
                // no load is running.
                if (view.getLastVisiblePosition() == (mTotalItemCount - 1) && (scrollState == SCROLL_STATE_IDLE)) {
                    if (isLoading) {
                    } else {
                        isLoading = true;
                        mListView.loading();
                        if (iLoadListener != null)
                            iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                mTotalItemCount = totalItemCount;
                if (mListView == null || mListView.getChildCount() <= 0)
                    swipeRefreshLayout.setEnabled(true); // 留空时，允许刷新
                else {
                    // only allow pull-to-refresh when the list is scrolled to the very top
                    boolean enable = (mListView.getFirstVisiblePosition() == 0) && (mListView.getChildAt(0).getTop() == 0);
                    // Example: first visible position 0 with its top at -12 gives false, so
                    // refresh stays disabled until that row's top reaches 0.
                    swipeRefreshLayout.setEnabled(enable);
                }
            }
        });
    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {

        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // The next page is set before the request and page advances once its rows arrive.
            // The presenter reads it when getList() builds the body.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    /**
     * Public because the presenter calls it after failed or rejected requests; it hides the
     * loading footer and allows the next scroll load.
     */
    public void loadComplete() {
        mListView.loadComplete();
        isLoading = false;
    }

    /**
     * Leaves isLoading true, so reaching the bottom again starts no request until a later setList
     * calls loadComplete.
     */
    private void setNoData() {
        isLoading = true;
        mListView.noData();
    }

    /**
     * Has no body; this view takes no action on that presenter callback.
     */
    @Override
    public void cacleFaceAuthSuccess(JSONObject object) {

    }
}
