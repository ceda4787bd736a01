/*
 * Off-post ranking page: a swipe-refreshable ListView filled either from the presenter's response
 * or from the cached copy of it. onCreate creates the SortFragment_Presenter that fetches for it.
 * loadData, called when the page is selected, fetches only if the cached list is at least 30
 * minutes old and otherwise renders the cache. getOnOffSortList and pull-to-refresh both request
 * through setOnOffSort, with refresh reusing the last filter map, and tapping a row opens
 * EOODetailActivity with the staff id and the saved filter date.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.off;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyOnOffSortArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySectionAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.OnOffList;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.detail.EOODetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.SortFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.SortFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.SortFragment_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForOnOffSort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortFragment_Off extends SortFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + SortFragment_Off.class.getSimpleName();
    private ListView mListView;
    private TextView mNoData;
    private SharedPreferences sp;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SortFragment_Contract.Presenter mPresenter;
    /**
     * Holds the last filter map passed to getOnOffSortList; it is null until then, so a refresh
     * before any filtering sends the presenter's defaults.
     */
    Map<String,Object> myMap;
    /**
     * Once true, loadData neither fetches nor reads the cache; it is set by loadData itself, by
     * setOnOffSortList and by the presenter on success.
     */
    private boolean hasLoadData = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("FiiRichHumanInfo",Context.MODE_PRIVATE);
        // The presenter takes the context for its preferences and its main-thread handler, so it
        // is created once here rather than once per view.
        setPresenter(new SortFragment_Presenter(getContext(), this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View root = inflater.inflate(R.layout.fragment_onoff_sort_list, container, false);
        mNoData = root.findViewById(R.id.sort_noData);
        mListView = root.findViewById(R.id.sort_listview);
        mListView.setOnItemClickListener(itemListener);
        swipeRefreshLayout = root.findViewById(R.id.sort_swiperefreshlayout);
        //设置下拉监听
        swipeRefreshLayout.setOnRefreshListener(this);
        //设置旋转动画颜色方案
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain,R.color.date_time_bg);

        // Pull-to-refresh is enabled only while the list is scrolled fully to the top: first
        // visible position 0 with its top at 0 enables it, a first row with top -20 disables it,
        // and a list with no rows leaves it enabled.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断首个元素是否完全显示
                boolean enable = true;
                if (mListView != null && mListView.getChildCount() > 0){
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable =firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        return root;
    }

    @Override
    public void setHasLoadData(boolean b) {
        Log.d(TAG, "-----------setHasLoadData-----------" + b);
        hasLoadData = b;
    }

    /**
     * Example: with no saved time, oldTime is 0, so between equals the current time in
     * milliseconds, far above 30*1000*60 = 1,800,000, and the presenter fetches; a list saved 10
     * minutes ago gives 600,000, so the cache is rendered instead.
     */
    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        if(!hasLoadData){
            //获取当前毫秒值
            long time = System.currentTimeMillis();
            //上次毫秒值
            long oldTime = sp.getLong("currentTimeoffsortlist", 0);
            Log.d(TAG, "-----------oldTime---------" + oldTime);
            long between=time-oldTime;
            //如果两次时间大于30分钟，则连接网络
            if(between >= 30*1000*60){
                Log.d(TAG, "-----------大于30分钟-----------" + between);
                if (mPresenter != null) {
                    mPresenter.start();
                }
            }else {
                //如果两次时间小于30分钟，加载本地数据
                Log.d(TAG, "-----------小于30分钟-----------");
                try {
                    // An unparsable cache entry only prints the JSONException and leaves the list
                    // as it was.
                    setOnOffSortList(new JSONObject(sp.getString("offsortlist", "")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is set even when only a request was started, so selecting the page again does not
        // start a second request.
        setHasLoadData(true);
    }

    /**
     * The filter icon lives in the activity, so its click listener is replaced and bound to this
     * fragment's popup whenever the host selects this page or calls setFilter.
     */
    public void setFilter(FragmentActivity activity) {
        ImageView filter = activity.findViewById(R.id.onoff_filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PopupWindowForOnOffSort(SortFragment_Off.this).getPopupWindow(view);
            }
        });
    }

    /**
     * The staff id is read from the row's TextView rather than from the adapter data; dateInfo is
     * the date last saved by a filtered request, or the default given here if none was saved.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            TextView staffId = view.findViewById(R.id.onoff_item_staffid);
            ArrayList<String> strings = new ArrayList<>();
            strings.add(staffId.getText().toString());
            strings.add(sp.getString("dateInfo", ""));
            Log.d(TAG, "所选信息：" + strings.toString());
            Intent intent = new Intent(getContext(), EOODetailActivity.class);
            intent.putStringArrayListExtra("staffOnOffInfo", strings);
            SortFragment_Off.this.startActivity(intent);
            // This must follow startActivity so that the slide-in and hold animations apply to
            // that transition.
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * 设置P层
     */
    @Override
    public void setPresenter(SortFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * 设置容器所需要的数据
     */
    @Override
    public void setOnOffSortList(JSONObject objectOnOff) {
        // Reads onOffLineTopInfo, parsed as a JSON array from its string form, and a date used as
        // the header; each entry must have every field read below, or the JSONException stops the
        // whole rebuild and the old list stays.
        Log.d(TAG, "-----------setOnOffSortList()-----------");
        MySectionAdapter adap = new MySectionAdapter(getContext(), R.layout.fragment_people_listheader, R.id.people_item_header);
        //解析数据，保存数据
        try {
            List<OnOffList> onOffLists = new ArrayList<>();
            JSONArray array = new JSONArray(objectOnOff.getString("onOffLineTopInfo"));
            Log.d(TAG, "脱岗排行页面下载信息 " + array.toString());
            String date = objectOnOff.getString("date");
            // A JSON null date reaches here as the text null through getString and is shown as an
            // empty section header.
            if(date.equals("null")) {
                date = "";
            }
            // A non-empty array becomes one section headed by the date; an empty one hides the
            // list and shows the no-data view.
            if (array.length() != 0) {
                mListView.setVisibility(View.VISIBLE);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    OnOffList getList = new OnOffList();
                    getList.setPortrait(object.getString("staffPicPath"));
                    getList.setStaffDetails(
                            object.getString("staffName"),
                            object.getString("staffId"),
                            object.getString("groupInfo"),
                            object.getString("workAssignment")
                    );
                    getList.setStatusDetails(-1, object.getString("offlineStatus"));
                    onOffLists.add(getList);
                }
                adap.addSection(date, new MyOnOffSortArrayAdapter(getContext(), R.layout.fragment_onoff_onoff_listitem, onOffLists, false));
                mListView.setAdapter(adap);
                mNoData.setVisibility(View.GONE);
            } else {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Parsing failures only print, and the setHasLoadData(true) below still runs, so a bad
            // response still counts as loaded.
            e.printStackTrace();
        }
        //作为是否重新加载的依据
        setHasLoadData(true);
    }

    @Override
    public Map<String, Object> getOnOffSortInfo() {
        // A new map is built on each call: rankingFlag 1 is sent to the server, and name off
        // builds the cache keys currentTimeoffsortlist and offsortlist.
        Map<String, Object> myMap = new HashMap<>();
        myMap.put("rankingFlag", 1);
        myMap.put("name","off");
        return myMap;
    }

    @Override
    public void getOnOffSortList(Map<String, Object> myMap) {
        // The map is kept so that onRefresh repeats the same filter; mPresenter is set in
        // onCreate, so this needs the fragment to be created first.
        this.myMap = myMap;
        mPresenter.setOnOffSort(this.myMap);
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        //在 onRefresh 调用前调用 setLoadingIndicator(true) 可以弹出刷新进度条
        setLoadingIndicator(true);
        // Unlike startLoading, setOnOffSort does not raise the indicator, which is why the line
        // above does; the presenter clears it in its callbacks.
        mPresenter.setOnOffSort(myMap);
        // The swipe spinner is dropped at once, leaving the loading indicator to show progress.
        swipeRefreshLayout.setRefreshing(false);
    }

}
