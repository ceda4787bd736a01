/*
 * Shows a paged list of footprint report items, fetched ten at a time through the presenter, with
 * pull-to-refresh and load-more at the bottom of the list. onCreate wires the list, refresh layout
 * and scroll listener, then sets page 1 and starts the presenter. Each successful response comes
 * back through setFootReportList, which appends items to the shared list and compares the list
 * size with the server's count to decide whether more pages remain. The isLoading flag is set by
 * the scroll listener and by setNoData and cleared only by loadComplete, and it is what blocks
 * duplicate or further load-more requests. Tapping an item starts FMOnDutyDetailActivity with that
 * item's URL.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.footprintreport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFootReportAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.detail.FMOnDutyDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMFootReportActivity extends MainApplication implements FMFootReportActivity_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + FMFootReportActivity.class.getSimpleName();
    //子控件
    private ListViewForLoad mListView;
    /**
     * Null until the first page of a load arrives. Its nullness tells setFootReportList whether to
     * create and bind a new adapter or only notify the existing one, and init() nulls it again on
     * refresh.
     */
    private MyFootReportAdapter adapter;
    /**
     * Backs the adapter, and every received page is appended here. Its size is compared with the
     * server's count to detect the last page.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private TextView mNoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The 1-based page number last received; load-more hands the presenter the page after it.
     */
    private int page;
    private FMFootReportActivity_Contract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_toolbar_refresh_listviewforload_nodata);

        // The presenter must exist before the load at the end of onCreate, because it keeps this
        // activity as its view and calls back into it.
        setPresenter(new FMFootReportActivity_Presenter(this, this));

        //Toolbar
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        TextView title = findViewById(R.id.activity_title);

        if (actionBar != null) {
            title.setText(getString(R.string.footreport));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //子控件赋值
        mListView = findViewById(R.id.alluse_toolbar_list_listview);
        mListView.setInterface(iLoadListener);//上拉加载监听器
        mListView.setOnItemClickListener(listener);//ItemClick监听器
        mNoData = findViewById(R.id.alluse_toolbar_list_noData);
        swipeRefreshLayout = findViewById(R.id.alluse_toolbar_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);//刷新监听器
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        // Installs the scroll listener that triggers load-more and gates pull-to-refresh. The
        // first request is sent only after this, since its response updates mListView and mNoData.
        ListViewLoadlistener();//listview的scroll监听器

        //开始加载数据
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void setPresenter(@NonNull FMFootReportActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");

        mPresenter = presenter;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    public void setFootReportList(JSONObject object) {
        Log.d(TAG, "-----------setFootReportList()-----------");

        try {
            // The list is re-parsed from the string form of the footprintNewsList field. A missing
            // field or missing item key throws JSONException, which is only printed, and any items
            // parsed before it stay in list.
            JSONArray jsonArray = new JSONArray(object.getString("footprintNewsList"));
            Log.d(TAG, "足迹报告列表页面下载信息 " + jsonArray.toString());
            // An empty page with a nonzero count ends loading more pages.
            if (jsonArray.length() != 0) {
                mListView.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
//                  listItem放数据
                    Map<String, String> listItem = new HashMap<>();
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    // The numeric id is stored as text so each item fits the Map<String, String>
                    // the adapter reads. A non-integer id throws and stops processing of the page.
                    listItem.put("footprintNewsId", String.valueOf(jsonObj.getInt("footprintNewsId")));
                    listItem.put("footprintNewsUrl", jsonObj.getString("footprintNewsUrl"));
                    listItem.put("footprintNewsTitle", jsonObj.getString("footprintNewsTitle"));
                    listItem.put("footprintNewsTime", jsonObj.getString("footprintNewsTime"));
                    listItem.put("footprintNewsDetailTime", jsonObj.getString("footprintNewsDetailTime"));
                    listItem.put("footprintNewsContent", jsonObj.getString("footprintNewsContent"));
//                  listItem放进总list里
                    list.add(listItem);
                }
                // A non-null adapter means this page was asked for by load-more.
                if(adapter!=null){
                    page++;
                }
                if(adapter==null){
//                    给adapter传值
                    adapter = new MyFootReportAdapter(FMFootReportActivity.this, list);

//                    绑定适配器
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                }else{
                    adapter.notifyDataSetChanged();
                }

//                判断数据加载完成
                if (list.size() == object.getInt("count")) {
                    setNoData();
                } else{
                    loadComplete();
                }
            } else {
                // A count of zero means there is nothing to show at all, so the no-data text
                // replaces the list.
                if (object.getInt("count") == 0) {
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ListView的OnItemClickListener
     */
    AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is the map built in setFootReportList. The detail screen receives urlInfo
            // with the title string first and the item's footprintNewsUrl second.
            Map<String,String> detail = (Map<String, String>) adapter.getItem(position);
            ArrayList<String> urlInfo = new ArrayList<>();
            urlInfo.add(getString(R.string.footreport_detail));
            urlInfo.add(detail.get("footprintNewsUrl"));

            Log.d(TAG, "跳转url " + urlInfo.get(1));

            Intent intent = new Intent(FMFootReportActivity.this, FMOnDutyDetailActivity.class);
            intent.putStringArrayListExtra("urlInfo", urlInfo);
            startActivity(intent);
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * Total item count from the last onScroll call, used to tell when the last row is visible.
     */
    int mTotalItemCount;
    /**
     * True while a load-more is in flight or after the last page has arrived, and while true,
     * reaching the bottom triggers nothing. setNoData sets it, and only loadComplete clears it.
     */
    boolean isLoading=false;
    ListViewForLoad.ILoadListener iLoadListener=new ListViewForLoad.ILoadListener() {
        @SuppressLint("LongLogTag")
        @Override
        public void onLoad() {
            Log.d(TAG,"-----------onLoad()-----------");
            // The next page is asked for; the page number advances only once it has arrived, so a
            // failed page is asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    /**
     * ListView scroll监听器
     */
    private void ListViewLoadlistener(){
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more fires only when scrolling stops with the last item visible. The
                // isLoading check keeps a second stop at the bottom from sending a duplicate
                // request.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;
                //SwipeRefreshLayout与ListView滑动冲突处理
                boolean enable = true;
                // Pull-to-refresh is allowed only when the list sits at its very top, so pulling
                // down mid-list scrolls the list instead. With no child views the layout stays
                // enabled.
                if (mListView != null && mListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the SwipeRefreshLayout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * Called after a page that leaves more to load, and by the presenter after any failed request,
     * so reaching the bottom again retries the same next page.
     */
    public void loadComplete() {
        mListView.loadComplete();
        isLoading = false;
    }

    /**
     * Marks paging finished: leaving isLoading true stops the scroll listener from requesting
     * more.
     */
    private void setNoData(){
        isLoading=true;
        mListView.noData();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // With adapter reset to null, the coming page 1 response builds and binds a fresh adapter
        // over the new list when it arrives.
        init();//初始化page数值，list，adapter
        mPresenter.start();//重新下拉数据
        // The spinner is hidden at once rather than when the request finishes. The request
        // continues and updates the list when its response is posted back.
        swipeRefreshLayout.setRefreshing(false);//swipeRefreshLayout的刷新条收起
    }

    @SuppressLint("LongLogTag")
    private void init() {
        Log.d(TAG, "-----------init()-----------");

        page=1;
        mPresenter.setPage(page);
        adapter=null;
        // A new list object rather than clear(), so the old adapter keeps showing the previous
        // rows until the refreshed page binds a new adapter.
        list=new ArrayList<>();
    }
}
