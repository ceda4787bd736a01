/*
 * Shows the on-duty staff of one group: a header with a ring chart, group name, date and head
 * counts, above a paged list that fetches more rows when scrolled to its end. The fragment shares
 * the SharedPreferences file "FiiRichHumanInfo" with OnOffFragment_On_Presenter, which stores
 * every successful response page under "onlist" with a timestamp. loadData() either replays that
 * cache through setCacheList() or, once it is 30 minutes old, asks for page 1. Network pages
 * return through setOnList(), and onLoad() requests page + 1. Refresh and filtering run init()
 * before fetching, which resets page, adapter and rows.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.on;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyOnOffListArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.OnOffList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ViewForOnOffCircularStatistics;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.detail.EOODetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForOn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤-上岗-在岗
 */
public class OnOffFragment_On extends MainFraApplication implements OnOffFragment_On_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private final static String TAG = "[FMP]" + OnOffFragment_On.class.getSimpleName();

    /**
     * Header views are filled from each response's groupInfo; mNoData replaces the list when the
     * server count is 0.
     */
    private TextView name, date, total, manage, mNoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListViewForLoad listView;
    private ViewForOnOffCircularStatistics circular;

    /**
     * Keys shared with the presenter: "onlist" holds the cached response pages,
     * "currentTimeonlist" the time of the last successful response, and "dateInfo" the last filter
     * date.
     */
    private SharedPreferences sp;
    /**
     * Built for the first page after init() and reused after that; setOnList() also uses its being
     * null to tell a first page from a load-more page.
     */
    private MyOnOffListArrayAdapter adapter;
    private OnOffFragment_On_Contract.Presenter mPresenter;
    /**
     * Page number of the last page shown. It is reset to 1 by init() and by a fresh fetch in
     * loadData(), raised when a page asked for by onLoad() arrives, and taken from the last cached
     * page in setCacheList().
     */
    private int page = 1;//下拉列表起始页数

    /**
     * Rows shown in the list. Pages are appended to this same object after the adapter was built
     * with it, followed only by notifyDataSetChanged(); init() swaps in a new list together with a
     * null adapter.
     */
    private List<OnOffList> list = new ArrayList<>();
    /**
     * Within this class it is only ever set to true, so loadData() acts on its first call only.
     */
    private boolean hasLoadData = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // requireNonNull throws at once if no activity is attached, instead of failing later when
        // sp is used.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);

        // The presenter gets this fragment as its view, and its constructor reads the "onlist"
        // cache.
        setPresenter(new OnOffFragment_On_Presenter(getContext(), this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View root = inflater.inflate(R.layout.fragment_onoff_onoff, container, false);
        circular = root.findViewById(R.id.onoff_onoff_chart);
        name = root.findViewById(R.id.onoff_onoff_name);
        date = root.findViewById(R.id.onoff_onoff_date);
        total = root.findViewById(R.id.onoff_onoff_total);
        manage = root.findViewById(R.id.onoff_onoff_manage);
        mNoData = root.findViewById(R.id.onoff_onoff_noData);
        listView = root.findViewById(R.id.onoff_onoff_listview);
        listView.setOnItemClickListener(itemListener);//详细信息界面
        // The scroll listener installed by ListViewLoadlistener() also calls this listener
        // directly.
        listView.setInterface(iLoadListener);
        swipeRefreshLayout = root.findViewById(R.id.onoff_onoff_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);//刷新图标
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        ListViewLoadlistener();
        return root;
    }

    /*
     * 加载是否完成标识
     * */
    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG, "-----------setHasLoadData-----------" + hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    /*
     * 判断是否加载
     * */
    public void loadData() {
        // Example: with no saved time the default 0 makes time equal the current epoch
        // milliseconds, far above 1,800,000 ms (30 minutes), so page 1 is fetched; a response
        // saved 10 minutes ago gives 600,000 ms and the cached pages are replayed instead.
        Log.d(TAG, "-----------loadData()-----------");
        if (!hasLoadData) {//没有加载
            long time = System.currentTimeMillis() - sp.getLong("currentTimeonlist", 0);
            if (time >= 1000 * 60 * 30) {//大于30分钟重新请求网络
                Log.d(TAG, "-----------大于30分钟-----------" + time);
                if (mPresenter != null) {
                    page = 1;//再次搜索回到第一页
                    mPresenter.setPage(page);
                    mPresenter.start();
                }
            } else {//小于30分钟使用缓存
                Log.d(TAG, "-----------小于30分钟-----------");
                try {
                    // If the stored text does not parse as a JSON array, the exception is only
                    // logged and the screen stays empty.
                    setCacheList(new JSONArray(sp.getString("onlist", "")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Set on both paths and before any response arrives, so a repeated call while a request is
        // pending sends no second request.
        setHasLoadData(true);
    }

    /*
     * 设置缓存数据
     * */
    private void setCacheList(JSONArray array) {
        // Replays the stored pages in order, each element being one full server response as saved
        // by the presenter. Header fields, page and count are overwritten per element, so the last
        // page wins, while every page's rows are appended to list. Example: two cached pages of 10
        // rows with count 25 leave 20 rows and page 2 with load-more enabled, so the next scroll
        // to the end asks for page 3.
        JSONObject object;
        JSONObject item;
        JSONArray array1;
        if (array.length() != 0) {
            // Stays -1 if parsing fails before any count is read, so the empty view below is then
            // not shown.
            int count = -1;
            try {
                mNoData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                for (int k = 0; k < array.length(); k++) {
                    object = (JSONObject) array.get(k);
                    item = object.getJSONObject("groupInfo");
                    Log.d(TAG, "在岗页面群组下载信息 " + object.toString());
                    // The chart changes only when both times are present rather than the text
                    // "null". setNumber gets the online time and online plus offline as the total:
                    // 6 and 2 pass 6 and 8.
                    if (!item.getString("onlineTime").equals("null") && !item.getString("offlineTime").equals("null")) {
                        circular.setNumber((float) item.getDouble("onlineTime"), (float) (item.getDouble("onlineTime") + item.getDouble("offlineTime")), item.getInt("showType"));
                        circular.invalidate();
                    }
                    name.setText(item.getString("orgName"));
                    // A missing date falls back to the date saved under "dateInfo" by the last
                    // filtered request.
                    if (item.getString("date").equals("null")) {
                        date.setText(sp.getString("dateInfo", ""));
                    } else {
                        date.setText(item.getString("date"));
                    }
                    total.setText(item.getString("totalNum"));
                    manage.setText(item.getString("manageNum"));

                    array1 = new JSONArray(object.getString("onlineInfo"));
                    page = object.getInt("page");//获取是第几页
                    Log.d(TAG, "在岗页面脱岗下载信息page" + page);
                    count = object.getInt("count");
                    Log.d(TAG, "在岗页面脱岗下载信息count" + count);
                    Log.d(TAG, "在岗页面脱岗下载信息第" + k + "个  " + array1.toString());
                    if (array1.length() != 0) {
                        listView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < array1.length(); i++) {
                            JSONObject jsonObject = array1.getJSONObject(i);
                            OnOffList person = new OnOffList();
                            person.setPortrait(jsonObject.getString("staffPicPath"));//第一行布局
                            person.setStaffDetails(jsonObject.getString("staffName"), jsonObject.getString("staffId"), jsonObject.getString("groupInfo"), jsonObject.getString("workAssignment"));//第二行布局
                            person.setStatusDetails(jsonObject.getInt("onlineFlag"), jsonObject.getString("onlineStatus"));//第三行布局
                            list.add(person);
                        }
                    }
                }
                if (adapter == null) {
                    adapter = new MyOnOffListArrayAdapter(getContext(), R.layout.fragment_onoff_onoff_listitem, list);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // When every row is loaded, setNoData() blocks further load-more; otherwise the
                // footer is reset so a scroll to the end can fetch the next page.
                if (list.size() == count) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Kept outside the try so a count of 0 read before a later parse error still shows the
            // empty view.
            if (count == 0) {
                mNoData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }


    /*
     * 设置按人力漏斗筛选
     * */
    public void setFilter() {
        // The icon is looked up in the host activity's layout, so this must run while the fragment
        // is attached and that layout holds onoff_filter.
        ImageView filter = Objects.requireNonNull(getActivity()).findViewById(R.id.onoff_filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PopupWindowForOn(OnOffFragment_On.this).getPopupWindow(view);
            }
        });
    }

    @Override
    public void setPresenter(OnOffFragment_On_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * mTotalItemCount is the item count last reported by onScroll(). isLoading blocks a new
     * load-more while one is pending or once every row is shown; loadComplete() clears it and
     * setNoData() sets it.
     */
    int mTotalItemCount;
    boolean isLoading = false;

    /*
     * 设置在岗列表信息
     * */
    @Override
    public void setOnList(JSONObject all) {
        // Handles one network page on the main thread, posted by the presenter. The header is
        // refreshed each time, then the onlineInfo rows are appended. Example: count 25 with pages
        // of 10 gives 10, 20 and then 25 rows, and at 25 size equals count, so setNoData() stops
        // load-more.
        Log.d(TAG, "-----------setOnList()-----------");
        try {
            JSONObject item = all.getJSONObject("groupInfo");
            Log.d(TAG, "在岗页面群组下载信息 " + item.toString());
            if (!item.getString("onlineTime").equals("null") && !item.getString("offlineTime").equals("null")) {
                circular.setNumber((float) item.getDouble("onlineTime"), (float) (item.getDouble("onlineTime") + item.getDouble("offlineTime")), item.getInt("showType"));
                circular.invalidate();
            }
            name.setText(item.getString("orgName"));
            if (item.getString("date").equals("null")) {
                date.setText(sp.getString("dateInfo", ""));
            } else {
                date.setText(item.getString("date"));
            }
            total.setText(item.getString("totalNum"));
            manage.setText(item.getString("manageNum"));

            // Read with getString and parsed again, so onlineInfo may arrive either as an array or
            // as its text.
            JSONArray array = new JSONArray(all.getString("onlineInfo"));
            Log.d(TAG, "在岗页面在岗下载信息 " + array.toString());
            // The server count decides the empty view. If count is non-zero but this page is
            // empty, the rows shown are kept and the list is marked as fully loaded.
            if (all.getInt("count") == 0) {
                mNoData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                if (array.length() != 0) {
                    listView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        OnOffList person = new OnOffList();
                        person.setPortrait(jsonObject.getString("staffPicPath"));//第一行布局
                        person.setStaffDetails(jsonObject.getString("staffName"), jsonObject.getString("staffId"), jsonObject.getString("groupInfo"), jsonObject.getString("workAssignment"));//第二行布局
                        person.setStatusDetails(jsonObject.getInt("onlineFlag"), jsonObject.getString("onlineStatus"));//第三行布局
                        list.add(person);
                    }
                    // A non-null adapter means this page was requested by load-more.
                    if (adapter != null) {
                        page++;
                    }
                    if (adapter == null) {
                        adapter = new MyOnOffListArrayAdapter(getContext(), R.layout.fragment_onoff_onoff_listitem, list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    if (list.size() == all.getInt("count")) {
                        setNoData();
                    } else {
                        loadComplete();
                    }
                } else {
                    setNoData();
                }
            }
        } catch (JSONException e) {
            // A missing key stops processing here and is only logged; rows appended before the
            // failure stay in list without the adapter being notified.
            e.printStackTrace();
        }
    }

    /*
     * 从弹窗接口获取查询条件信息
     * */
    @Override
    public void getOnList(Map<String, Object> map) {
        // Starts a new query with the given filter. init() must run first so page 1 is sent and
        // the response builds a new adapter; startLoading() also empties the presenter's cache
        // array, so this query's pages replace the stored ones.
        Log.d(TAG, "----------- getOnList(Map<String, Object> map)-----------");
        init();
        mPresenter.setMap(map);
        mPresenter.startLoading();
        mPresenter.setOn();
    }

    /*
     * 手动刷新
     * */
    @Override
    public void onRefresh() {
        // Works like a filtered query but keeps the presenter's last map, so the current filter is
        // fetched again from page 1.
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.startLoading();
        mPresenter.setOn();
        // The swipe spinner is hidden at once, and progress is shown through setLoadingIndicator()
        // instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 重置界面（刷新）
     */
    private void init() {
        // With the adapter dropped, the next setOnList() builds a new one and leaves page at 1 for
        // that response; the old list object is left unchanged.
        Log.d(TAG, "-----------init()-----------");
        page = 1;//下拉列表起始页数
        mPresenter.setPage(page);
        adapter = null;
        list = new ArrayList<>();
    }

    /*
     * 详细信息界面
     * */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The staff id is read from the clicked row's view, not from list, and is sent with
            // the saved filter date as a two-item list under "staffOnOffInfo": id first, then
            // date.
            TextView staffId = view.findViewById(R.id.onoff_item_staffid);
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(staffId.getText().toString());
            arrayList.add(sp.getString("dateInfo", ""));
            Log.d(TAG, "所选信息：" + arrayList.toString());
            Intent intent = new Intent(getContext(), EOODetailActivity.class);
            intent.putStringArrayListExtra("staffOnOffInfo", arrayList);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /*
     * 下拉列表事件监听
     * */
    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Load-more fires only when scrolling stops with the last item visible and no load is
            // pending; isLoading is set before onLoad() so repeated idle events send no duplicate
            // request.
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (absListView.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        isLoading = true;
                        listView.loading();
                        if (iLoadListener != null) {
                            iLoadListener.onLoad();
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleIndex, int visibleItemCount, int totalItemCount) {
                // Kept for onScrollStateChanged(), which compares the last visible position with
                // it.
                mTotalItemCount = totalItemCount;
                //当布局的第一个为布局文件的时候或者没有数据的时候才可下拉，当列表滑动的时候不允许下拉
                boolean enable = true;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // Paging does not call startLoading(), so the presenter keeps appending pages to the
            // same cached array. Page advances only once the requested page has arrived.
            mPresenter.setPage(page + 1);
            mPresenter.setOn();
        }
    };

    /*
     * 列表加载更多
     * */
    public void loadComplete() {
        // The presenter also calls this after failures, so a failed page can be requested again by
        // scrolling to the end.
        listView.loadComplete();
        isLoading = false;
    }

    /*
     * 列表所有数据显示
     * */
    private void setNoData() {
        // isLoading stays true, so the scroll listener requests nothing more until a later
        // loadComplete(), which a refresh or new query reaches when its first page leaves rows
        // unloaded.
        isLoading = true;
        listView.noData();
    }

}
