/*
 * Shows a paged list of care notices, with pull-to-refresh and automatic load-more when the list
 * is scrolled to its end. The activity tells the presenter which page to fetch through setPage and
 * then calls start or updateData. When the response arrives, the presenter calls back
 * setMessageList, which reads the stored response through getMessages, appends rows to the shared
 * list and updates the adapter. The page counter, the isLoading flag and the total row count
 * together decide when another page may be requested and when loading stops for good.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.care;

import android.content.Intent;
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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyCareNoticeArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类注释 : 关怀通知界面
 */
public class FMCareActivity extends MainApplication implements FMCareActivity_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    // 调试效果 标记
    private static final String TAG = "[FMP]" + FMCareActivity.class.getSimpleName();

    // 布局参数
    // RefreshListView
    private ListViewForLoad mListView;
    /**
     * Shown only when the server reports a total count of 0; otherwise it is hidden once the first
     * rows arrive.
     */
    private TextView mNoData;
    // 下拉刷新
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Set to 1 in onCreate and init, and advanced only in setMessageList after a successful
     * load-more response.
     */
    private int page;                               // 最后一次成功返回数据的页数
    /**
     * Refreshed on every onScroll call and compared with the last visible position to detect that
     * the final row is on screen.
     */
    int mTotalItemCount;                            // RefreshListView最后一条数据 用于加载更多
    /**
     * The adapter holds this list, so rows appended here appear after notifyDataSetChanged; a
     * refresh replaces it with a new list rather than clearing it.
     */
    private List<Map<String, String>> list = new ArrayList<>();      // 获取的提示消息
    private MyCareNoticeArrayAdapter careAdapter;

    // 列表加载更多 请求为 开始
    boolean isLoading = false;

    // Presenter
    private FMCareActivity_Contract.Presenter mPresenter;
    /**
     * Scrolling to the end asks for the page after the last one received; page advances only once
     * it has arrived, so a failed page is asked for again. The presenter reads its own page at
     * request time, so setPage must come before updateData.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        // 滚动到最后一条消息，自动 加载下一页内容 的接口
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            mPresenter.setPage(page + 1);
            mPresenter.updateData();
        }
    };

    // Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created before the listeners below are attached, because those
        // listeners call mPresenter.
        super.onCreate(savedInstanceState);
        // 加载布局
        setContentView(R.layout.fragment_toolbar_refresh_listviewforload_nodata);
        // 设置Presenter this表示自身的view 即activity本身
        setPresenter(new FMCareActivity_Presenter(this, this));

        // 设置Toolbar 并添加按钮
        android.support.v7.widget.Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // 设置Toolbar标题
        TextView tv = findViewById(R.id.activity_title);
        // 带返回值的Toolbar（小返回）
        if (actionBar != null) {
            // 设置toolbar标题，这里用文本框代替
            tv.setText(getString(R.string.message_care));
            // 主标题
            actionBar.setTitle("");
            // 设置toolbar左上角显示返回箭头
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 控件对象
        mListView = findViewById(R.id.alluse_toolbar_list_listview);
        // mListView上拉加载更多
        mListView.setInterface(iLoadListener);
        // Item条目点击监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is one of the maps built in setMessageList, so the keys url, name and
                // the others are present.
                Map<String, String> map = (Map<String, String>) careAdapter.getItem(position);
                // 个别含有网址 跳转
                if (!map.get("url").equals("null")) {
                    // urlInfo 作为传参值传递
                    ArrayList<String> urlInfo = new ArrayList<>();
                    // 添加Toolbar标题
                    urlInfo.add(FMCareActivity.this.getString(R.string.message_care));
                    // 添加传递的网址
                    urlInfo.add(map.get("url"));
                    Log.d(TAG, "跳转url " + urlInfo.get(1));
                    // The detail screen receives a two-element list: index 0 is the toolbar title
                    // and index 1 is the URL to open.
                    Intent intent = new Intent(FMCareActivity.this, FMOnDutyDetailActivity.class);
                    // 传递urlInfo
                    intent.putStringArrayListExtra("urlInfo", urlInfo);
                    startActivity(intent);
                    // 设置activity的跳转动画
                    overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
            }
        });
        mNoData = findViewById(R.id.alluse_toolbar_list_noData);
        // 下拉刷新
        swipeRefreshLayout = findViewById(R.id.alluse_toolbar_list_swiperefreshlayout);
        // Pull-to-refresh calls onRefresh, which restarts paging from page 1.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);



        // 列表加载更多 请求
        ListViewLoadlistener();

        // 在presenter中开始加载数据
        if (mPresenter != null) {
            // 设置当前数据的页数
            page = 1;
            // The presenter reads its own stored page when it sends the request, so the page must
            // be set before start.
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home and behaves like the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setMessageList() {
        Log.d(TAG, "-----------setMessageList()-----------");
        // This is called synchronously from the presenter's setMessages, so it returns the
        // response that was just stored.
        JSONObject mMessages = mPresenter.getMessages();
        Log.d(TAG, "关怀通知 " + mMessages.toString());
        try {
            // The list field is read as a string and parsed again into an array.
            JSONArray arrMessageList = new JSONArray(mMessages.getString("list"));
            if(arrMessageList.length() != 0){
                mListView.setVisibility(View.VISIBLE);
                for(int i = 0; i < arrMessageList.length(); i++){
                    JSONObject objectMessage = arrMessageList.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    // The displayed name joins title and name with a comma; for example, title "A"
                    // and name "B" give "A,B".
                    map.put("name", objectMessage.getString("title") + "," + objectMessage.getString("name"));
                    map.put("careInfo", objectMessage.getString("careInfo"));
                    map.put("date", objectMessage.getString("time"));
                    map.put("url", objectMessage.getString("url"));
                    map.put("tip", objectMessage.getString("tip"));
                    map.put("picture", objectMessage.getString("picture"));
                    // 消息列表添加
                    list.add(map);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (careAdapter != null) {
                    // For example, a refresh loads page 1 and creates the adapter, so page stays
                    // 1; the next load-more requests page 2, and on success page becomes 2.
                    page = page + 1;
                }
                if (careAdapter == null) {
                    careAdapter = new MyCareNoticeArrayAdapter(this, list);
                    mListView.setAdapter(careAdapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    careAdapter.notifyDataSetChanged();
                }
                // 已取得全部数据则不能再加载更多
                if (list.size() == mMessages.getInt("count")) {
                    // For example, with count 23 and 10 rows per page, pages 1 and 2 leave 20 rows
                    // and call loadComplete; page 3 brings the total to 23 and ends paging.
                    setNoData();
                } else {
                    loadComplete();
                }

            } else {
                // 返回的list为空 且 数据总数为0
                if (mMessages.getInt("count") == 0) {
                    // An empty first page with a total of 0 swaps the list for the empty-state
                    // text.
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    // An empty page while the total is above 0 means the end has been passed, so
                    // paging stops and the rows already shown stay.
                    setNoData();
                }
            }
        } catch (JSONException e) {
            // A malformed response is only logged, and the rows already shown are left unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(FMCareActivity_Contract.Presenter presenter){
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }
    /**
     * mListView 滚动时候 请求更多
     */
    private void ListViewLoadlistener(){
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires once scrolling stops with the last row, index mTotalItemCount - 1, visible
                // on screen.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        // The flag is set before the request so that repeated idle events cannot
                        // start a second request for the same page.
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
                mTotalItemCount = totalItemCount;
                if (mListView == null || mListView.getChildCount() <= 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    // Pull-to-refresh is allowed only when the first row is fully at the top, so
                    // an upward scroll inside the list is not taken as a refresh; an empty list
                    // always allows it.
                    boolean enable = mListView.getFirstVisiblePosition() == 0;
                    enable = enable && mListView.getChildAt(0).getTop() == 0;
                    swipeRefreshLayout.setEnabled(enable);
                }
            }
        });
    }

    /*
     * 隐藏加载进度
     */
    public void loadComplete() {
        // 隐藏底部的 加载进度条
        mListView.loadComplete();
        // Clearing the flag lets the next scroll to the end request a page again, including a
        // retry after a failure.
        isLoading = false;
    }

    /**
     * 加载完毕 没有数据
     */
    private void setNoData() {
        // The flag stays true, which blocks further load-more requests until a later response
        // calls loadComplete.
        isLoading = true;
        mListView.noData();
    }

    /**
     * 初始化 清不同状态变量
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        // 从第一页开始获取信息
        page = 1;
        // Only the presenter's page is reset here; the request itself is sent by the caller.
        mPresenter.setPage(page);
        // list 清空list 重新添加
        careAdapter = null;
        // With the adapter cleared as well, the next successful response builds a new adapter over
        // this empty list and does not advance page.
        list = new ArrayList<>();
    }


    /**
     * 下拉刷新 事件
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // 下拉刷新数据
        init();
        // Requests page 1 with the loading indicator shown.
        mPresenter.start();
        // The swipe spinner is hidden at once while the request continues; the presenter's loading
        // indicator marks its progress.
        swipeRefreshLayout.setRefreshing(false);
    }
}
