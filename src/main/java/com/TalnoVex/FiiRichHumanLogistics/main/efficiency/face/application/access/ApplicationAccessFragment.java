/*
 * Shows a paged, refreshable list of access-control applications, with an
 * ApplicationAccessFragment_Presenter fetching ten rows per request. The first load runs once per
 * instance, when the activity was opened for this tab or when the tab is selected. Scrolling to
 * the last row requests the page after loadedPage, and setList appends the rows and decides
 * whether more remain by comparing the list size with the server's count. A pull-down refresh or a
 * new filter date resets paging and the list, then restarts from page 1. The filter and search
 * icons belong to the host activity and are wired up from here.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.access;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFaceAccessAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.search.FaceSearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForFaceAppAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationAccessFragment extends MainFraApplication implements FaceApplicationFragment_Contract.View,SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]"+ApplicationAccessFragment.class.getSimpleName();

    private int fraChangeFlag;
    private TextView mNoData;
    private ListViewForLoad mListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FaceApplicationFragment_Contract.Presenter mPresenter;
    private MyFaceAccessAdapter adapter;
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * page is the page last requested, while loadedPage only advances when a request returns rows;
     * paging builds on loadedPage, so failed requests do not skip pages.
     */
    private int page;//当前加载到的页面
    private int loadedPage;//最后一次成功返回数据的页面
    /**
     * Guards the one-time first load shared by onCreateView and loadData.
     */
    private boolean flagLoadData = false;
    /**
     * 筛选与搜索按钮
     */
    ImageView filter;
    ImageView search;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"-----------onCreate()-----------");

        setPresenter(new ApplicationAccessFragment_Presenter(getContext(), this));

        // requireNonNull throws if the fragment was created without arguments; the hosting
        // activity always supplies a bundle.
        Bundle bundle = Objects.requireNonNull(getArguments());
        fraChangeFlag = bundle.getInt("fraChangeFlag");

        SharedPreferences spFiiRichHumanInfo = getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spFiiRichHumanInfo.edit();
        // Resets the saved FaceApplicationAccessFilterInfo to an empty string every time the
        // fragment is created.
        editor.putString("FaceApplicationAccessFilterInfo", "").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata, container, false);

        mListView = (ListViewForLoad) root.findViewById(R.id.alluse_list_listview);
        // iLoadListener is a field initializer, so it is already set when this runs.
        mListView.setInterface(iLoadListener);//实现上拉加载的接口
        mListView.setOnItemClickListener(listener);
        //----------NoData-----------
        mNoData = (TextView) root.findViewById(R.id.alluse_list_noData);
        //----------下拉加载-----------
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.alluse_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain,R.color.date_time_bg);

        //----------Filter----------
        filter = getActivity().findViewById(R.id.onoff_filter);
        search = getActivity().findViewById(R.id.onoff_search);

        //上拉加载监听
        ListViewLoadlistener();

        // When the activity was opened with notificationPage 1, the list loads immediately.
        // Setting flagLoadData makes a later loadData call do nothing.
        if (mPresenter != null && getActivity().getIntent().getIntExtra("notificationPage", 200) == 1) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;
            setFilter(filter,search);
        }

        return root;
    }

    /**
     * 切换到该页面时首次加载数据
     */
    public void loadData() {
        // Loads page 1 only on the first call for this instance; switching back to the tab later
        // does not refetch.
        if (mPresenter != null && !flagLoadData) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;
            setFilter(filter,search);
        }
    }

    /**
     * Replaces the click listeners on the shared icons, so these handlers stay in effect until
     * other code sets new ones.
     */
    public void setFilter(ImageView filter, ImageView search) {
        Log.d(TAG,"-----------setFilter()-----------");
        /*
            筛选按钮响应：弹出悬浮窗
         */
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"-----------onClick()-----------");
                PopupWindowForFaceAppAccess opw = new PopupWindowForFaceAppAccess(ApplicationAccessFragment.this);
                opw.getPopupWindow(v);
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FaceSearchActivity.class);
                intent.putExtra("searchFlag",3);
                startActivityForResult(intent,flagConstants.Face_search);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
    }

    /**
     * Stores the date in the presenter, drops the current rows and restarts from page 1. The
     * presenter omits the date from the request when it is empty, so passing "" clears the filter.
     */
    public void setFilterInfo(String date){
        mPresenter.setDate(date);
        init();
        mPresenter.start();
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are the maps built in setList, so applicationCode is always present for rows
            // that were added.
            Map map = (Map) adapter.getItem(position);
            Intent intent = new Intent(getContext(), FaceAccessControlActivity.class);
            intent.putExtra("accessFlag",2);
            intent.putExtra("applicationCode", (String) map.get("applicationCode"));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
        }
    };

    /**
     * 列表最后一行判断
     */
    int mTotalItemCount;
    /**
     * isLoading blocks repeated pull-up loads. It is set when a load starts, cleared in
     * loadComplete, and left true by setNoData once every row is shown.
     */
    boolean isLoading = false;
    // 上拉监听器，到了最底部的上拉加载操作
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // The next page is built from loadedPage, not page, so a failed request is retried
            // with the same number. For example, with loadedPage 2, page 3 is requested; if that
            // request fails, the next pull asks for page 3 again.
            page = loadedPage + 1;
            mPresenter.setPage(page);
            mPresenter.loadMoreData();
        }
    };

    @Override
    public void setList(JSONObject json) {
        try {
            // Each row needs all eight keys. A missing key throws JSONException, which is only
            // logged: rows already added stay in the list, and loadedPage is not advanced.
            JSONArray array = new JSONArray(json.getString("faceAccessControlApplicationList"));
            Log.d(TAG,"我的申请-考勤列表页面下载信息 "+array.toString());
            if (array.length() != 0) {
                mListView.setVisibility(View.VISIBLE);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("applicationCode",jsonObject.getString("applicationCode"));
                    map.put("applicationStatus",jsonObject.getString("applicationStatus"));
                    map.put("staffId",jsonObject.getString("staffId"));
                    map.put("staffName",jsonObject.getString("staffName"));
                    map.put("orgName",jsonObject.getString("orgName"));
                    map.put("applicationStime",jsonObject.getString("applicationStime"));
                    map.put("applicationEtime",jsonObject.getString("applicationEtime"));
                    map.put("cameraInfo",jsonObject.getString("cameraInfo"));
                    list.add(map);
                }
                // Advanced only for a non-empty page.
                loadedPage = page;
                // init discards the adapter together with the list, so the first page after a
                // reset builds a new adapter over the new list, and later pages only notify.
                if (adapter == null){
                    adapter = new MyFaceAccessAdapter(getContext(), list, 1);
                    mListView.setAdapter(adapter); //加载listView
                    mNoData.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }

                //上拉加载判断
                if (list.size() == json.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else if (json.getInt("count") == 0){
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        // Page 1 and loadedPage 0 restart paging, so after page 1 arrives the next pull asks for
        // page 2.
        page = 1;
        loadedPage = 0;
        mPresenter.setPage(page);
        // Clearing the adapter makes the next setList build a fresh one instead of notifying an
        // adapter over the old list.
        adapter = null;
        list = new ArrayList<>();
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.start();
        // The pull spinner is hidden as soon as the request is sent; the presenter's loading
        // indicator shows progress instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setPresenter(FaceApplicationFragment_Contract.Presenter mPresenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = mPresenter;
    }

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only when the last row is on screen, scrolling has stopped and no
                // load is pending. mTotalItemCount comes from the onScroll callback below.
                if(view.getLastVisiblePosition()  == (mTotalItemCount - 1) //最后一个条目   是当前屏幕中的条目
                        && scrollState == SCROLL_STATE_IDLE //空闲状态
                        && !isLoading){ //没有处于正在加载状态
                    isLoading = true;
                    mListView.loading();
                    if (iLoadListener != null){
                        iLoadListener.onLoad();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                mTotalItemCount = totalItemCount;
                // Recomputed on every scroll, so pull-down refresh works only while the list is
                // scrolled to its very top.
                enableSwipeRefresh(enable());
            }
        });
    }

    //判断列表顶部是否可刷新
    private boolean enable() {
        // An empty list counts as at the top, so refresh stays enabled when there are no rows.
        boolean enable = true;
        if (mListView != null && mListView.getChildCount() > 0) {
            // check if the first item of the list is visible
            boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
            // check if the top of the first item is visible
            boolean topOfFirstItemVisible = (mListView.getChildAt(0).getTop() == 0);
            // enabling or disabling the refresh layout
            enable = firstItemVisible && topOfFirstItemVisible;

        }
        return enable;
    }

    //设置下拉刷新是否可用
    private void enableSwipeRefresh(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    // 加载完毕
    public void loadComplete() {
        // Also called by the presenter after failed or rejected requests, which clears isLoading
        // so the user can pull again.
        mListView.loadComplete(); //加载完成
        isLoading = false;
    }

    // 没有数据
    private void setNoData() {
        // Leaves isLoading set, so the scroll listener never starts another load until a later
        // setList or failure calls loadComplete.
        isLoading = true;
        mListView.noData();//没有数据
    }

    @Override
    public void cacleFaceAuthSuccess(JSONObject object) {

    }
}
