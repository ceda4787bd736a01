/*
 * Shows one group's off-post summary (a circular chart of offline against total time, org name,
 * date and head counts) above a paged list of staff rows, and opens a staff detail screen when a
 * row is tapped. On first display, loadData either asks the presenter for page 1 or, if the last
 * fetch is under 30 minutes old, replays the cached responses from shared preferences through
 * setCacheList. Live responses arrive in setOffList, which appends rows to the shared list and
 * adapter and decides whether more pages remain. Pull-to-refresh and filtering reset paging
 * through init before sending a new request, and scrolling to the bottom asks for the next page
 * through iLoadListener.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.off;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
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
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForOff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnOffFragment_Off extends MainFraApplication implements OnOffFragment_Off_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + OnOffFragment_Off.class.getSimpleName();

    /**
     * Set in onCreate through setPresenter and used by every loading path below.
     */
    private OnOffFragment_Off_Contract.Presenter mPresenter;
    /**
     * Last page whose rows are in list: 1 after init, advanced in setOffList for each load-more
     * page, and overwritten from the cached responses in setCacheList.
     */
    private int page = 1;
    /**
     * Rows backing the adapter; init replaces this object rather than clearing it, so the next
     * adapter is built over a fresh list.
     */
    private List<OnOffList> list = new ArrayList<>();
    private ViewForOnOffCircularStatistics circular;
    private TextView name;
    private TextView date;
    private TextView total;
    private TextView manage;
    private TextView mNoData;
    private ListViewForLoad listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyOnOffListArrayAdapter adapter;
    private SharedPreferences sp;
    /**
     * loadData only fetches or replays the cache while this is false; it becomes true at the end
     * of every loadData call and after each successful response.
     */
    private boolean hasLoadData = false;


    /**
     * Builds a two-element list, staff id first and the stored dateInfo second, and passes it to
     * the detail activity under staffOnOffInfo; the date is empty until a filter has stored one.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            //getting staffId
            TextView staffId = view.findViewById(R.id.onoff_item_staffid);
            ArrayList<String> staffOnOffInfo = new ArrayList<>();
            staffOnOffInfo.add(staffId.getText().toString());
            staffOnOffInfo.add(sp.getString("dateInfo", ""));
            Log.d(TAG, "所选信息：" + staffOnOffInfo.toString());
            //opening efficiency onoff detail activity
            Intent intent = new Intent(getContext(), EOODetailActivity.class);
            intent.putStringArrayListExtra("staffOnOffInfo", staffOnOffInfo);
            startActivity(intent);
            // requireNonNull throws if the fragment is no longer attached to an activity.
            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // Same preferences file the presenter writes, holding the cached responses, their
        // timestamp and dateInfo.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // The presenter is created here, before onCreateView calls loadData, so the fresh-fetch
        // path finds it non-null.
        setPresenter(new OnOffFragment_Off_Presenter(getContext(), this));
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View root = inflater.inflate(R.layout.fragment_onoff_onoff, container, false);
        {
            // Views are bound before loadData below because the cache path writes to them
            // synchronously.
            circular = root.findViewById(R.id.onoff_onoff_chart);
            name = root.findViewById(R.id.onoff_onoff_name);
            date = root.findViewById(R.id.onoff_onoff_date);
            total = root.findViewById(R.id.onoff_onoff_total);
            manage = root.findViewById(R.id.onoff_onoff_manage);
            mNoData = root.findViewById(R.id.onoff_onoff_noData);
            listView = root.findViewById(R.id.onoff_onoff_listview);
            listView.setOnItemClickListener(itemListener);
            // The list view gets the same iLoadListener that the scroll listener calls.
            listView.setInterface(iLoadListener);

            swipeRefreshLayout = root.findViewById(R.id.onoff_onoff_swiperefreshlayout);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

            // Installed after swipeRefreshLayout is assigned, because onScroll enables and
            // disables it.
            ListViewLoadlistener();
        }
        loadData();
        // The filter icon is looked up in the activity's layout, not in root, so the activity's
        // view must contain it.
        setFilter();
        return root;
    }

    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG, "-----------setHasLoadData-----------" + hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        if (!hasLoadData) {
            long currentTime = System.currentTimeMillis();
            long lastTime = sp.getLong("currentTimeofflist", 0);
            // 30 * 60 * 1000 is 1,800,000 ms. With no stored timestamp lastTime is 0, so the
            // difference is huge and a fetch is made; a fetch stored 10 minutes ago gives 600,000
            // and the cache is used instead.
            if (currentTime - lastTime >= 30 * 60 * 1000) {
                Log.d(TAG, "-----------大于30分钟-----------" + (currentTime - lastTime));
                if (mPresenter != null) {
                    // Page 1 with no filter; start clears the presenter's saved responses and
                    // sends the request.
                    page = 1;
                    mPresenter.setPage(page);
                    mPresenter.setMap(null);
                    mPresenter.start();
                }
            } else {
                Log.d(TAG, "-----------小于30分钟-----------");
                try {
                    // The cache is a JSON array of every successful response since the presenter
                    // last cleared it; a parse failure is only logged and leaves the screen
                    // unchanged.
                    JSONArray cacheList = new JSONArray(sp.getString("offlist", ""));
                    setCacheList(cacheList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Marked loaded even when the cache was used or failed to parse, so later calls do nothing
        // until something sets the flag back to false.
        setHasLoadData(true);
    }

    /**
     * Replays each cached response in order: header views end up showing the last one, rows from
     * all of them are appended to list, and page and count come from the last one. An empty array
     * leaves the screen as it is.
     */
    private void setCacheList(JSONArray cacheList) {
        if (cacheList.length() == 0) {
            return;
        }
        {
            // Stays -1 if no entry is read; that never equals list.size(), so only a count that
            // was actually 0 shows the empty view below.
            int count = -1;
            try {
                mNoData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                for (int j = 0; j < cacheList.length(); j++) {
                    JSONObject jsonObject = (JSONObject) cacheList.get(j);
                    JSONObject jsoObject = jsonObject.getJSONObject("groupInfo");
                    Log.d(TAG, "脱岗页面群组下载信息 " + jsoObject.toString());
                    // org.json gives the text null for a JSON null, so the chart keeps its old
                    // values unless both times are present.
                    if (!jsoObject.getString("onlineTime").equals("null") && !jsoObject.getString("offlineTime").equals("null")) {
                        //onoff chart
                        float num = (float) jsoObject.getDouble("offlineTime");
                        // For example offlineTime 2 and onlineTime 6 give num 2 and max 8;
                        // showType is passed through unchanged.
                        float max = (float) (jsoObject.getDouble("onlineTime") + jsoObject.getDouble("offlineTime"));
                        int position = jsoObject.getInt("showType");
                        circular.setNumber(num, max, position);
                        circular.invalidate();
                    }
                    name.setText(jsoObject.getString("orgName"));
                    if (jsoObject.getString("date").equals("null")) {
                        date.setText(sp.getString("dateInfo", ""));
                    } else {
                        date.setText(jsoObject.getString("date"));
                    }
                    total.setText(jsoObject.getString("totalNum"));
                    manage.setText(jsoObject.getString("manageNum"));

                    JSONArray array = new JSONArray(jsonObject.getString("offlineInfo"));
                    // Taken from each response, so after the loop page is the number of the last
                    // cached page and load-more asks for the one after it.
                    page = jsonObject.getInt("page");
                    count = jsonObject.getInt("count");
                    Log.d(TAG, "脱岗页面脱岗下载信息page" + page);
                    Log.d(TAG, "脱岗页面脱岗下载信息count" + count);
                    Log.d(TAG, "脱岗页面脱岗下载信息第" + j + "个  " + array.toString());
                    if (array.length() != 0) {
                        listView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            OnOffList item = new OnOffList();
                            item.setPortrait(object.getString("staffPicPath"));
                            item.setStaffDetails(object.getString("staffName"),
                                    object.getString("staffId"),
                                    object.getString("groupInfo"),
                                    object.getString("workAssignment"));
                            item.setStatusDetails(object.getInt("offlineFlag"),
                                    object.getString("offlineStatus"));
                            list.add(item);
                        }
                    }
                }
                if (adapter == null) {
                    adapter = new MyOnOffListArrayAdapter(getContext(), R.layout.fragment_onoff_onoff_listitem, list);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // Two cached pages of 10 with count 25 give 20 rows, so load-more stays enabled;
                // at 25 rows setNoData stops further requests.
                if (list.size() == count) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Checked after the try, so a count of 0 read before a later parse error still shows
            // the empty view.
            if (count == 0) {
                mNoData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call installs a new click listener that opens PopupWindowForOff with this fragment.
     */
    public void setFilter() {
        ImageView filter = Objects.requireNonNull(getActivity()).findViewById(R.id.onoff_filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindowForOff pw = new PopupWindowForOff(OnOffFragment_Off.this);
                pw.getPopupWindow(view);
            }
        });
    }


    @Override
    public void setPresenter(OnOffFragment_Off_Contract.Presenter Presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = Presenter;
    }

    /**
     * Handles one live response. Rows are appended to whatever list already holds, which is why
     * getOffList and onRefresh run init first so a new page 1 does not land after old rows.
     */
    @Override
    public void setOffList(JSONObject object) {
        Log.d(TAG, "-----------setOffList()-----------");
        {
            try {
                JSONObject o = object.getJSONObject("groupInfo");
                Log.d(TAG, "脱岗页面群组下载信息 " + o.toString());
                if (!o.getString("onlineTime").equals("null") && !o.getString("offlineTime").equals("null")) {
                    //onoff chart
                    float num = (float) o.getDouble("offlineTime");
                    float max = (float) (o.getDouble("onlineTime") + o.getDouble("offlineTime"));
                    int position = o.getInt("showType");
                    circular.setNumber(num, max, position);
                    circular.invalidate();
                }
                name.setText(o.getString("orgName"));
                if (o.getString("date").equals("null")) {
                    date.setText(sp.getString("dateInfo", ""));
                } else {
                    date.setText(o.getString("date"));
                }
                total.setText(o.getString("totalNum"));
                manage.setText(o.getString("manageNum"));

                JSONArray array = new JSONArray(object.getString("offlineInfo"));
                Log.d(TAG, "脱岗页面脱岗下载信息 " + array.toString());
                // A count of 0 shows the empty view. Only a non-empty page touches the adapter; an
                // empty page keeps the rows shown and marks the list as fully loaded.
                if (object.getInt("count") == 0) {
                    mNoData.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else if (array.length() != 0) {
                    mNoData.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        OnOffList item = new OnOffList();
                        item.setPortrait(object1.getString("staffPicPath"));
                        item.setStaffDetails(object1.getString("staffName"), object1.getString("staffId"),
                                object1.getString("groupInfo"), object1.getString("workAssignment"));
                        item.setStatusDetails(object1.getInt("offlineFlag"), object1.getString("offlineStatus"));
                        list.add(item);
                    }
                    // A non-null adapter means this page was requested by load-more.
                    if (adapter != null) {
                        // After load-more delivers page 2 this moves page from 1 to 2, the value
                        // onLoad adds one to next time.
                        page++;
                    }
                    if (adapter == null) {
                        adapter = new MyOnOffListArrayAdapter(getContext(), R.layout.fragment_onoff_onoff_listitem, list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // With count 23 and 10 rows per page the list holds 10, 20 and then 23 rows;
                    // only the third page calls setNoData.
                    if (list.size() == object.getInt("count")) {
                        setNoData();
                    } else {
                        loadComplete();
                    }
                } else {
                    setNoData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void getOffList(Map<String, Object> map) {
        Log.d(TAG, "-----------getOffList(Map<String, Object> map)-----------");
        init();
        mPresenter.setMap(map);
        mPresenter.startLoading();
        mPresenter.setOff();
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.startLoading();
        mPresenter.setOff();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Needed before any page-1 request: setOffList creates a new adapter only when adapter is
     * null, and increments page only when it is not.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        adapter = null;
        list = new ArrayList<>();//把list清空后adapter生成的是新的了，否则是原来的
    }

    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // isLoading blocks repeat requests while one is pending; setNoData leaves it true,
                // so scrolling never asks again once every row is loaded.
                if (view.getLastVisiblePosition() == (mTotalItemCount - 1) && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    isLoading = true;
                    listView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored for onScrollStateChanged, which receives no item count of its own.
                mTotalItemCount = totalItemCount;
                boolean enable = true;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Pull-to-refresh is allowed only when the list is scrolled fully to the top, or
                // when it shows no rows.
                swipeRefreshLayout.setEnabled(enable);

            }
        });
    }

    int mTotalItemCount;
    /**
     * True from a load-more trigger until loadComplete, and kept true by setNoData.
     */
    boolean isLoading = false;
    /**
     * Shared by the scroll listener and listView.setInterface; the request reuses the filter map
     * the presenter already holds.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // Page advances only once the requested page has arrived.
            mPresenter.setPage(page + 1);
            mPresenter.setOff();

        }
    };

    /**
     * Also called by the presenter on failure, which clears isLoading so scrolling to the bottom
     * can retry the same page.
     */
    public void loadComplete() {
        listView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // Left true so the scroll listener never triggers another load.
        isLoading = true;
        listView.noData();
    }
}
