/*
 * Shows a paged list of attendance-rate entries fetched by a presenter, with pull-down refresh and
 * loading of further pages on scrolling to the bottom. The activity creates the presenter with
 * itself as both context and view, sets page 1 and starts it. Each server reply comes back through
 * setMessageList, which reads the presenter's stored reply, appends rows to the shared list and
 * decides whether more pages remain. The page counter and the isLoading flag are shared by the
 * scroll listener, the load listener and the reply handling. Tapping a row opens a detail screen.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.onduty;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyAttendanceRateAdapter;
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
 * 出勤率列表页面  FMOnDutyActivity
 */
public class FMOnDutyActivity extends MainApplication implements FMOnDutyActivity_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + FMOnDutyActivity.class.getSimpleName();
    /**
     * Rows backing the adapter, one map per entry with every value stored as a string under the
     * keys set in setMessageList. A refresh replaces this list with a new one instead of clearing
     * it.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private TextView mNoData;
    private ListViewForLoad mListView;
    private FMOnDutyActivity_Contract.Presenter mPresenter;
    private MyAttendanceRateAdapter attendanceRateAdapter;
    /**
     * Last page whose rows have been added. It stays at 1 after the first reply and grows by one
     * for each reply that arrives while an adapter already exists.
     */
    private int page;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_toolbar_refresh_listviewforload_nodata);

        // This must come before the start block below, because mPresenter stays null until it is
        // set and the first request would then be skipped.
        setPresenter(new FMOnDutyActivity_Presenter(this, this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        TextView activityTitle = (TextView) findViewById(R.id.activity_title);
        ActionBar actionBar = getSupportActionBar();
        // The title comes from the launching intent's "title" extra and is applied only when an
        // action bar exists.
        if (actionBar != null) {
            Intent intent = getIntent();
            activityTitle.setText(intent.getStringExtra("title"));
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mListView = (ListViewForLoad) findViewById(R.id.alluse_toolbar_list_listview);
        mListView.setOnItemClickListener(itemListener);
        mListView.setInterface(iLoadListener);//上拉加载
        mNoData = (TextView)findViewById(R.id.alluse_toolbar_list_noData);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.alluse_toolbar_list_swiperefreshlayout);
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(this);
        //设置圆圈颜色主題顏色和背景的顏色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        ListViewLoadlistener();

        // Page 1 is given to the presenter before start, because the presenter requests whatever
        // page it was last given.
        if (mPresenter != null) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化listview
     */
    @Override
    public void setMessageList() {
        Log.d(TAG, "-----------setMessageList()-----------");
        JSONObject objectMessage = mPresenter.getMessages();
        try {
            // newsInfo holds this page's entries as a JSON array, and count is the server's total
            // across all pages.
            JSONArray array = new JSONArray(objectMessage.getString("newsInfo"));
            if (array.length() != 0) {
                mListView.setVisibility(View.VISIBLE);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject messageObject = array.getJSONObject(i);

                    Map<String, String> map = new HashMap<>();
                    map.put("date", messageObject.getString("newsTime"));
                    map.put("title", messageObject.getString("newsTitle"));
                    map.put("deadline", messageObject.getString("newsDetailTime"));
                    map.put("url", messageObject.getString("newsUrl"));
                    map.put("mclass", messageObject.getString("classType"));
                    // Counts are read as ints and stored as strings. A missing or non-numeric
                    // field throws JSONException, which jumps to the catch below with only the
                    // earlier rows of this page added and no adapter or footer update.
                    map.put("shouldarrival", String.valueOf(messageObject.getInt("arrivalNum")));
                    map.put("arrival", String.valueOf(messageObject.getInt("realArrivalNum")));
                    map.put("late", String.valueOf(messageObject.getInt("workLateNum")));
                    map.put("nonLeave", String.valueOf(messageObject.getInt("nonLeaveNum")));
                    map.put("hoilday", String.valueOf(messageObject.getInt("hoildayNum")));
                    map.put("unarrival", String.valueOf(messageObject.getInt("nonArrivalNum")));
                    map.put("outwork", String.valueOf(messageObject.getInt("fieldWorkNum")));
                    map.put("leave", String.valueOf(messageObject.getInt("vacationNum")));
                    list.add(map);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (attendanceRateAdapter != null) {
                    page = page +1;
                }

                // After a refresh, init has set the adapter to null, so the next reply builds a
                // fresh adapter over the new list and hides the empty-data text.
                if (attendanceRateAdapter == null) {
                    attendanceRateAdapter = new MyAttendanceRateAdapter(this, list);
                    mListView.setAdapter(attendanceRateAdapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    attendanceRateAdapter.notifyDataSetChanged();
                }
                // Once the rows held equal the server total, the footer switches to no-data and
                // further loads stop. With count 23 and 10 per page, pages 1 and 2 give 20 rows
                // and loading stays open; page 3 brings the total to 23 and ends it.
                if (list.size() == objectMessage.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else if (objectMessage.getInt("count") == 0) {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                setNoData();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(FMOnDutyActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    //listview的点击事件 跳转url
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // The title and url are read back from the tapped row's text views, not from the list,
            // and sent on as a two-item list with the title first.
            TextView title = (TextView) view.findViewById(R.id.onduty_item_title);
            TextView url = (TextView) view.findViewById(R.id.onduty_item_url);
            List<String> urlInfo = new ArrayList<>();
            urlInfo.add(title.getText().toString());
            urlInfo.add(url.getText().toString());
            Log.d(TAG, "跳转url " + urlInfo.get(1));

            Intent detailIntent = new Intent(FMOnDutyActivity.this, FMOnDutyDetailActivity.class);
            // The cast holds because urlInfo was created as an ArrayList.
            detailIntent.putStringArrayListExtra("urlInfo", (ArrayList<String>) urlInfo);
            startActivity(detailIntent);
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * 上下滑动加载数据————上滑加载
     */
    int mTotalItemCount;
    /**
     * True while a load-more request is pending or after the last page was reached. While it is
     * true, the scroll listener starts no further load.
     */
    boolean isLoading = false;

    //上拉加载监听器
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The next page is set before the request; the page number advances only once it has
            // arrived, so a failed page is asked for again. The presenter sends whatever value was
            // set last.
            mPresenter.setPage(page + 1);
            // Unlike start, updateData requests the stored page without calling
            // setLoadingIndicator(true).
            mPresenter.updateData();

        }
    };

    /**
     * Watches scrolling to start load-more at the bottom, and to let a downward drag start
     * pull-to-refresh only when the list is at its top.
     */
    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当滑到底端且停止滚动时
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The flag is set before the request so that repeated idle events at the
                    // bottom don't send the same page twice. loadComplete or setNoData then
                    // decides whether it is cleared again.
                    if (isLoading == false) {
                        isLoading = true;
                        mListView.loading();
                        if (iLoadListener != null) {
                            iLoadListener.onLoad();  //当上滑加载 时 从ListViewForLoad执行该部分功能
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Kept so onScrollStateChanged can tell whether the last visible item is the final
                // one.
                mTotalItemCount = totalItemCount;

                // Refresh is enabled only when position 0 is first and its top edge sits at 0, so
                // a downward drag anywhere else scrolls the list. A list with no children always
                // allows it.
                if (mListView!=null&&mListView.getChildCount()>0){
                    boolean firstItemVisible = mListView.getFirstVisiblePosition()==0;
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop()==0;
                    swipeRefreshLayout.setEnabled(firstItemVisible&&topOfFirstItemVisible);
                }else {
                    swipeRefreshLayout.setEnabled(true);
                }
            }
        });
    }

    /**
     * Called after a page is shown and by the presenter on a failed or rejected request. Clearing
     * isLoading lets the next scroll to the bottom ask for the same page again.
     */
    public void loadComplete() {
        mListView.loadComplete();
        isLoading = false;
    }

    private void setNoData(){
        // Leaving isLoading true blocks any further load-more until loadComplete is called again.
        isLoading = true;
        mListView.noData();
    }

    /**
     * ----------------刷新--------------------
     */


    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // Page, adapter and list are reset first, so start requests page 1 and the reply rebuilds
        // the list instead of appending to it.
        init();
        mPresenter.start();

        // The spinner is hidden straight away, while the request itself finishes later in the
        // presenter's callback.
        swipeRefreshLayout.setRefreshing(false);//设置事件执行完毕后，圆圈消失
    }

    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        attendanceRateAdapter = null;
        list = new ArrayList<>();
    }

}
