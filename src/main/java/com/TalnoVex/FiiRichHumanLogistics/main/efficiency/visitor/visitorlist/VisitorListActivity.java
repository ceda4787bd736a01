/*
 * Shows a paged list of visitor applications with pull-to-refresh, scroll-to-end loading and a
 * filter popup, and opens the confirmation screen for a tapped entry. The activity keeps page,
 * list and adapter as its paging state and drives VisitorListActivity_Presenter, which fetches
 * pages and calls refreshView with each reply. A full reload, on refresh or a new filter, goes
 * through init, which resets page to 1 and drops the adapter and list, and then start. A load-more
 * only asks the presenter for page + 1, and page advances once that page arrives. isLoading gates
 * scroll-triggered loads and is cleared by loadComplete.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.visitorlist;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyVisitorListAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForVisitorList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客列表
 */

public class VisitorListActivity extends MainApplication implements VisitorListActivity_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + VisitorListActivity.class.getSimpleName();

    private VisitorListActivity_Contract.Presenter mPresenter;

    private ListViewForLoad mListView;
    private TextView mNoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyVisitorListAdapter adapter;

    /**
     * Rows built from every page received so far; init replaces it with a new list instead of
     * clearing it.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * Highest page already shown: 1 after init and after the first reply, then one higher for each
     * load-more reply that arrives.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_toolbar_refresh_listviewforload_nodata);
        setPresenter(new VisitorListActivity_Presenter(VisitorListActivity.this, VisitorListActivity.this));

        //重置筛选存储信息
        SharedPreferences sharedPreferences = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);
        // The stored filter text is blanked each time the screen is created, matching the empty
        // date given to the presenter below.
        sharedPreferences.edit().putString("VisitorListFilterInfo", "").apply();

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        /*标题*/
        TextView title = findViewById(R.id.activity_title);
        if (actionBar != null) {
            title.setText(getString(R.string.visitor_list_title));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mListView = findViewById(R.id.alluse_toolbar_list_listview);
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String,String> map = (Map<String, String>) parent.getItemAtPosition(position);
                Intent intent = new Intent(VisitorListActivity.this,VisitorConfirmActivity.class);
                intent.putExtra("applicationCode",map.get("applicationCode"));
                intent.putExtra("VisitorFlag",4);
                startActivity(intent);
            }
        });
        mNoData = findViewById(R.id.alluse_toolbar_list_noData);
        swipeRefreshLayout = findViewById(R.id.alluse_toolbar_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        ImageView imageView = findViewById(R.id.alluse_toolbar_list_filter);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "-----------onClick()-----------");
                new PopupWindowForVisitorList(VisitorListActivity.this).getPopupWindow(v);
            }
        });
        ListViewLoadlistener();
        // The first load asks for page 1 with an empty date, which the presenter sends without any
        // date field.
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.setDate("");
            mPresenter.start();
        }

    }

    /**
     * Applies a filter: the string becomes the presenter's date, init resets paging and the list
     * is reloaded from page 1.
     */
    public void setFilterInfo(String filter) {
        mPresenter.setDate(filter);
        init();
        mPresenter.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void refreshView(JSONObject info) {
        try {
            // Each entry of the page is reduced to these five fields and appended to list.
            JSONArray data = new JSONArray(info.getString("visitList"));
            if (data.length() != 0) {
                mListView.setVisibility(View.VISIBLE);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    Map<String, String> stringStringMap = new HashMap<>();
                    stringStringMap.put("applicationCode", jsonObject.getString("applicationCode"));
                    stringStringMap.put("visitorUnit", jsonObject.getString("visitorUnit"));
                    stringStringMap.put("applicationStime", jsonObject.getString("applicationStime"));
                    stringStringMap.put("applicationEtime", jsonObject.getString("applicationEtime"));
                    stringStringMap.put("applicationContent", jsonObject.getString("applicationContent"));
                    list.add(stringStringMap);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page++;
                }
                // The first page after init creates and binds the adapter and hides the no-data
                // view; later pages only notify the existing adapter.
                if (adapter == null) {
                    adapter = new MyVisitorListAdapter(VisitorListActivity.this, list);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // When the row total reaches the server's count, the footer switches to no-data
                // and isLoading stays true, so scrolling to the end asks for nothing more; with
                // count 23 this happens after pages of 10, 10 and 3.
                if (list.size() == info.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else if (info.getInt("count") == 0) {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setPresenter(VisitorListActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    //============listView实现加载监听============//
    boolean isLoading = false;
    /**
     * Item total from the latest onScroll call, used to tell when the last row is in view.
     */
    int mTotalItemCount;
    /**
     * Invoked from the scroll listener below once the list comes to rest on its last row.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // page advances only once the asked page has arrived, so a failed page is asked for
            // again.
            mPresenter.setPage(page + 1);
            mPresenter.getData();
        }
    };

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only when scrolling has stopped with the final item in view, and
                // isLoading keeps a second stop from sending the same request again.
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

                // Swipe refresh is enabled only when the first row sits flush with the top, so a
                // downward pull mid-list scrolls instead of reloading; with no rows it stays
                // enabled.
                if (mListView != null && mListView.getChildCount() > 0) {
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    swipeRefreshLayout.setEnabled(firstItemVisible && topOfFirstItemVisible);
                } else {
                    swipeRefreshLayout.setEnabled(true);
                }

            }
        });
    }

    /**
     * Clears isLoading so the next scroll to the end can fetch; the presenter calls it on
     * failures, and refreshView calls it after a page that leaves rows still to fetch.
     */
    public void loadComplete() {
        mListView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // Leaves isLoading true, so no load-more starts until a later reply calls loadComplete.
        isLoading = true;
        mListView.noData();
    }

    //============下拉刷新============//
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // A pull resets paging and reloads page 1 with the date filter the presenter still holds.
        init();
        mPresenter.start();
        // The swipe spinner is stopped at once; progress is shown by the loading indicator that
        // start turns on.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void init() {
        Log.d(TAG, "-----------init()-----------");
        // Dropping the adapter makes the next refreshView create a new one and skip the page
        // increment.
        page = 1;
        mPresenter.setPage(page);
        adapter = null;
        list = new ArrayList<>();
    }

}
