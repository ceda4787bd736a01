/*
 * Shows visitor applications as a paged list with pull-to-refresh and scroll-to-load. onCreate
 * wires the views and asks the presenter for page 1. The presenter calls back refreshView, which
 * appends each application to list, creates the adapter on the first page, and uses the server's
 * count to decide whether more pages remain. The field page holds the last page received, while
 * the presenter holds the page being requested: load-more asks for page + 1, and refreshView
 * advances page only after that page arrives. isLoading blocks overlapping loads and stays true
 * once everything is loaded.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.applicationlist;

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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyVisitorApplicationListAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorApplicationListActivity extends MainApplication implements
        VisitorApplicationListActivity_Contract.View, SwipeRefreshLayout.OnRefreshListener{
    // -- LOG TAG
    private static final String TAG = "[FMP]" + VisitorApplicationListActivity.class.getSimpleName();
    // -- Field
    private ListViewForLoad mListView;
    /**
     * Null until the first non-empty page arrives. refreshView uses it to tell a first page from a
     * load-more page, and init() clears it on refresh.
     */
    private MyVisitorApplicationListAdapter adapter;
    private VisitorApplicationListActivity_Contract.Presenter mPresenter;
    /**
     * Backs the adapter. Rows are appended in server order, and the list is replaced rather than
     * cleared on refresh.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    private TextView mNoData;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_toolbar_refresh_listviewforload_nodata);
        // Create Presenter.
        setPresenter(new VisitorApplicationListActivity_Presenter(this, this));
        // Toolbar显示
        Toolbar toolbar = this.findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        TextView text = this.findViewById(R.id.activity_title);
        if (actionBar != null) {
            text.setText(getString(R.string.VisitorApplicationListActivity_title));  //设置标题
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true); //给左上角图标的左边加上一个返回的图标
        }
        //ListView
        mListView = this.findViewById(R.id.alluse_toolbar_list_listview);
        mListView.setInterface(iLoadListener);
        // Add Item点击事件监听(Item)
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                // The cast assumes the adapter returns the row maps built in refreshView. Only
                // applicationCode is read here, and it is forwarded with a fixed VisitorFlag of 3
                // to the confirm screen.
                Map<String, String> map = (Map<String, String>) adapterView
                        .getItemAtPosition(position);
/* -- NOTE
                    进入下一个页面
                 */
                Intent intent = new Intent(VisitorApplicationListActivity.this, VisitorConfirmActivity.class);
                intent.putExtra("applicationCode", map.get("applicationCode"));
                intent.putExtra("VisitorFlag", 3);
                startActivity(intent);
            }
        });
        //无数据
        mNoData = this.findViewById(R.id.alluse_toolbar_list_noData);
        // SwipeRefreshLayout初始化
        swipeRefreshLayout = this.findViewById(R.id.alluse_toolbar_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        // ListView加载监听
        ListViewLoadlistener();
        // Start Presenter.
        if (mPresenter != null) {
            // The first request is page 1 with no adapter yet, so refreshView will not advance
            // page for it.
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    /* -- NOTE
        返回事件
     */
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshView(JSONObject jsonObject) {
/* -- NOTE
        Put data to View.
     */
        try {
            // visitApplicationList is read as a string and parsed again, so the field must hold a
            // JSON array or its string form. Any parse error is printed and the view is left as it
            // was.
            JSONArray visitApplicationList = new JSONArray(jsonObject.getString("visitApplicationList"));
            if(visitApplicationList.length() != 0) {
                mListView.setVisibility(View.VISIBLE);
                // getString throws if any of the six keys is missing, which abandons the rest of
                // the page. Rows added before the failing one stay in list.
                for (int i = 0; i < visitApplicationList.length(); i++) {
                    JSONObject object = visitApplicationList.getJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("applicationCode", object.getString("applicationCode"));
                    map.put("applicationStime", object.getString("applicationStime"));
                    map.put("companyName", object.getString("companyName"));
                    map.put("locationName", object.getString("locationName"));
                    map.put("applicationStatus", object.getString("applicationStatus"));
                    map.put("qrCodeInfo", object.getString("qrCodeInfo"));
                    list.add(map);
                }
                // A non-null adapter means this page was asked for by load-more.
                if(adapter != null)
                {
                    // Example: page is 1 and load-more requested page 2; when page 2 arrives, page
                    // becomes 2, so the next load-more asks for 3.
                    page = page + 1;
                }
                if(adapter == null)
                {
                    adapter = new MyVisitorApplicationListAdapter(VisitorApplicationListActivity.this, list);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else
                {
                    adapter.notifyDataSetChanged();
                }
                // count is the server's total. With a limit of 10 and a count of 25, the pages
                // give 10, 20 and then 25 rows. Only the third matches, which switches the footer
                // to no-more-data.
                if(list.size() == jsonObject.getInt("count")) {
                    setNoData();
                }
                else
                {
                    loadComplete();
                }
            }
            else
            {
                // Only a total count of 0 swaps the list for the empty-data text.
                if(jsonObject.getInt("count") == 0)
                {
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // Presenter set()方法,Override from BaseView
    @Override
    public void setPresenter(VisitorApplicationListActivity_Contract.Presenter presenter) {
        Log.d(TAG,"-----------setPresenter()-----------");
        mPresenter = presenter;
    }
    // SwipeRefreshLayout刷新事件,Override from OnRefreshListener
    @Override
    public void onRefresh() {
        // init() resets paging before start() sends page 1. The spinner is stopped at once rather
        // than when the reply arrives, and the loading indicator that start() shows covers the
        // wait.
        Log.d(TAG,"-----------onRefresh()-----------");
        // 初始化
        init();
        //请求数据
        mPresenter.start();
        // 标记动画结束
        swipeRefreshLayout.setRefreshing(false);
    }
    // ListView加载监听 ------------------------------------------------------------------------------------------------------------------
    // 总数
    int mTotalItemCount;
    // 页数
    private int page;
    // 是否正在加载
    boolean isLoading = false;
    // 设置监听List View加载
    private void ListViewLoadlistener()
    {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // SCROLL_STATE_FLING 用户在手指离开屏幕之前，由于用力滑了一下，视图仍然依靠惯性继续滑动
            // SCROLL_STATE_IDLE 视图已经停止滑动
            // SCROLL_STATE_TOUCH_SCROLL 手指没有离开屏幕，视图正在滑动
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // Load-more fires only when scrolling stops with the last item visible.
                // mTotalItemCount comes from onScroll, and the isLoading check keeps a second idle
                // event from sending a duplicate request.
                if (view.getLastVisiblePosition() == (mTotalItemCount - 1)
                        && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        isLoading = true;
                        mListView.loading();
                        if (iLoadListener != null) {
                            // 加载更多
                            iLoadListener.onLoad();
                        }
                    }
                }
            }
            // 总数变化监听
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //设置总数
                mTotalItemCount = totalItemCount;
                // 判断该 ListView 是否应该启用 SwipeRefreshLayout
                boolean enable = true;
                // Pull-to-refresh is allowed only when the first row sits exactly at the top, so a
                // downward swipe in the middle of the list scrolls it instead. A list with no
                // children leaves refresh enabled.
                if (mListView != null && mListView.getChildCount() > 0) {
                    // ListView 内第一个 Item 的位置
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // ListView 第一个 Item 的顶部和父视图的顶部之间的垂直距离
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);// 使能或禁用下拉刷新
            }
        });
    }
    // ListView接口
    ListViewForLoad.ILoadListener iLoadListener=new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The presenter asks for the page after the last one received; page advances only once
            // that page has arrived, so a failed page is asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.getData();
        }
    };
    // 加载完毕
    public void loadComplete() {
        // The presenter also calls this after failures. That clears the footer and isLoading, so
        // the next scroll to the end asks for the same page again.
        mListView.loadComplete();
        isLoading = false;
    }
    // 无数据
    private void setNoData() {
        // 这样就不会再触发加载更多了
        isLoading = true;
        // isLoading stays true, so scroll events never request another page until a later
        // refreshView calls loadComplete.
        mListView.noData();
    }
    // 初始化
    private void init()
    {
        Log.d(TAG,"-----------init()-----------");
        // Setting adapter to null makes the next refreshView build a new adapter over the new
        // list. The old adapter stays on the ListView until then.
        page = 1;
        mPresenter.setPage(page);
        adapter = null;
        list = new ArrayList<Map<String, String>>();
    }
}
