/*
 * Shows a ranked list of staff with on-duty status, either from a cached JSON reply or by asking
 * the presenter to fetch a new one. loadData picks the source from a timestamp kept in the shared
 * preferences. Both paths end in setOnOffSortList, which turns the JSON into one dated section of
 * rows. The request map from getOnOffSortInfo reaches the presenter through getOnOffSortList and
 * is kept in myMap so pull-to-refresh can send it again. A tapped row opens the staff detail
 * screen.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.on;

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

// On列表
public class SortFragment_On extends SortFragment implements SwipeRefreshLayout.OnRefreshListener{

    private final static String TAG = "[FMP]" + SortFragment_On.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView mNoData;
    private ListView mListView;
    private SharedPreferences sp;
    private SortFragment_Contract.Presenter mPresenter;

    /**
     * Guards loadData so the cache-or-fetch decision runs once. It stays true until
     * setHasLoadData(false) is called from outside.
     */
    private boolean hasLoadData = false;
    /**
     * The request map last passed to getOnOffSortList. onRefresh sends it again as is, so it is
     * still null if a refresh comes before that call.
     */
    Map<String,Object> myMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The same preferences file holds the cache timestamp, the cached list and the "dateInfo"
        // value that row clicks send on.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        setPresenter(new SortFragment_Presenter(getContext(),this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View root = inflater.inflate(R.layout.fragment_onoff_sort_list, container, false);
        mNoData = root.findViewById(R.id.sort_noData);
        mListView =  root.findViewById(R.id.sort_listview);
        mListView.setOnItemClickListener(itemListener);

        swipeRefreshLayout = root.findViewById(R.id.sort_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        // Lets pull-to-refresh work only when the list is scrolled fully to the top, so a downward
        // drag in the middle of the list scrolls instead of refreshing.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = true;
                // With no child views, for example an empty or hidden list, enable stays true and
                // refresh is allowed. Otherwise the first row must be at position 0 with its top
                // edge at 0 pixels.
                if(mListView != null && mListView.getChildCount() > 0){
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
        return root;
    }

    @Override
    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG, "-----------setHasLoadData-----------" + hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    public void loadData() {
        Log.d(TAG, "-----------loadData()-----------");
        // Nothing happens after the first call until hasLoadData is reset.
        if(!hasLoadData){
            long currentTime = System.currentTimeMillis();
            long oldTime = sp.getLong("currentTimeonsortlist",0);
            Log.d(TAG, "-----------oldTime---------" + oldTime);
            long newTime = currentTime - oldTime;
            // The threshold is 30 minutes, which is 1,800,000 ms. On first use the stored time
            // defaults to 0, so the elapsed time is huge and a network load starts. A timestamp
            // from 10 minutes ago gives 600,000 ms, and the cache is used.
            if(newTime >= (1000*60*30)){
                Log.d(TAG, "-----------大于30分钟-----------" + newTime);
                // If no presenter is set, nothing loads, yet the flag below is still set.
                if (mPresenter != null){
                    mPresenter.start();
                }
            }else {
                Log.d(TAG, "-----------小于30分钟-----------");
                String cachedList = sp.getString("onsortlist", "");
                try {
                    // If nothing is cached, the default empty string makes the JSONObject
                    // constructor throw. The exception is only printed and the list stays as it
                    // was.
                    setOnOffSortList(new JSONObject(cachedList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs on every path, so a failed cache parse still counts as loaded.
        setHasLoadData(true);
    }

    // 点击事件监听
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView staffId = view.findViewById(R.id.onoff_item_staffid);
            ArrayList<String> staffOnOffInfo = new ArrayList<>();
            staffOnOffInfo.add(staffId.getText().toString());
            staffOnOffInfo.add(sp.getString("dateInfo",""));
            Log.d(TAG, "所选信息：" + staffOnOffInfo.toString());
            Intent intent = new Intent(getContext(), EOODetailActivity.class);
            intent.putStringArrayListExtra("staffOnOffInfo", staffOnOffInfo);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * Needs the host activity, because the filter icon lives in its layout and not in this
     * fragment's view. Each tap builds a new popup tied to this fragment.
     */
    public void setFilter(FragmentActivity activity){
        ImageView filter = activity.findViewById(R.id.onoff_filter);

        filter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                PopupWindowForOnOffSort mPop = new PopupWindowForOnOffSort(SortFragment_On.this);
                mPop.getPopupWindow(v);
            }
        });
    }

    @Override
    public void setPresenter(SortFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void setOnOffSortList(JSONObject listInfo) {
        Log.d(TAG, "-----------setOnOffSortList()-----------");
        // Each call builds a new section adapter, so a refresh replaces the old rows instead of
        // adding to them.
        MySectionAdapter sectionAdapter = new MySectionAdapter(getContext(), R.layout.fragment_people_listheader, R.id.people_item_header);

        try {
            MyOnOffSortArrayAdapter myAdapter = null;
            List<OnOffList> plist = new ArrayList<>();
            OnOffList mList = null;

            JSONArray jsonArray = new JSONArray(listInfo.getString("onOffLineTopInfo"));
            Log.d(TAG, "在岗排行页面下载信息 " + jsonArray.toString());
            JSONObject jsonObject;
            String date =  listInfo.getString("date");

            // org.json returns the text "null" for a JSON null. That case is mapped to an empty
            // section header.
            if(date.equals("null")){
                date="";
            }

            // Only a non-empty array shows the list. Otherwise the no-data view takes its place.
            if (jsonArray.length() != 0){
                mListView.setVisibility(View.VISIBLE);
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    mList = new OnOffList();
                    mList.setPortrait(jsonObject.getString("staffPicPath"));
                    mList.setStaffDetails(jsonObject.getString("staffName"), jsonObject.getString("staffId"), jsonObject.getString("groupInfo"), jsonObject.getString("workAssignment"));
                    // Every row gets -1 as its first status value, with the server's online status
                    // beside it.
                    mList.setStatusDetails(-1, jsonObject.getString("onlineStatus"));
                    plist.add(mList);
                }
                myAdapter = new MyOnOffSortArrayAdapter(getContext(), R.layout.fragment_onoff_onoff_listitem, plist, true);
                // All rows go into one section whose header is the reply's date.
                sectionAdapter.addSection(date, myAdapter);
                mListView.setAdapter(sectionAdapter);
                mNoData.setVisibility(View.GONE);
            }else {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取员工出勤排行
    @Override
    public Map<String, Object> getOnOffSortInfo() {
        // The request parameters for this "on" ranking: rankingFlag 0 and name "on".
        Map<String, Object> info = new HashMap<>();
        info.put("rankingFlag", 0);
        info.put("name", "on");
        return info;
    }

    @Override
    public void getOnOffSortList(Map<String, Object> map) {
        // Stored before the request so onRefresh can repeat the same query.
        myMap = map;
        mPresenter.setOnOffSort(myMap);
    }

    // 刷新触发
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // The base class's loading indicator shows progress. The swipe spinner is cleared at once,
        // without waiting for the reply.
        setLoadingIndicator(true);
        mPresenter.setOnOffSort(myMap);
        swipeRefreshLayout.setRefreshing(false);
    }
}
