/*
 * Shows the staff marked late for the query details passed in by the calling activity. The rows
 * come from a cached JSON copy in shared preferences or from the presenter. loadData picks the
 * source: with no cached entry, or one saved 30 minutes ago or more, it asks the presenter for
 * page 1, whose reply arrives in setAttendanceList; otherwise setCacheList rebuilds every cached
 * page. Both paths append to the shared list behind one adapter and compare the row count with the
 * reported count to decide whether more pages remain. Scrolling to the bottom calls onLoad for the
 * next page, pull-to-refresh restarts from page 1 through init, and isLoading keeps page requests
 * from overlapping.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.late;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPeopleStatusArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleStatusList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.StatusFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.StatusFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.StatusFragment_Presenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusFragment_Late extends StatusFragment implements SwipeRefreshLayout.OnRefreshListener  {

    private final static String TAG = "[FMP]" + StatusFragment_Late.class.getSimpleName();

    private TextView mNoData;
    private StatusFragment_Contract.Presenter mPresenter;
    private ListViewForLoad mListView;
    private MyPeopleStatusArrayAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout statusNum;
    private ImageView cancel;
    private TextView statusNumText;
    /**
     * Number of the last page whose rows are shown; onLoad asks for page + 1, and page moves
     * forward only when that page's reply arrives.
     */
    private int page;
    private SharedPreferences sp;
    /**
     * Rows behind the adapter. init swaps in a new list, so it must also drop the adapter, which
     * still holds the old one.
     */
    private List<PeopleStatusList> list = new ArrayList<>();
    /**
     * Once true, loadData fetches nothing; setHasLoadData lets the owner clear it to force a new
     * load.
     */
    private boolean hasLoadData = false;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_people_status_list, container, false);
        setPresenter(new StatusFragment_Presenter(getContext(), this));
        mListView = (ListViewForLoad) root.findViewById(R.id.status_list_listview);
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(listener);
        mNoData = (TextView) root.findViewById(R.id.status_list_noData);
        statusNum = (RelativeLayout) root.findViewById(R.id.status_num);
        statusNumText = (TextView) root.findViewById(R.id.status_numText);
        cancel = (ImageView) root.findViewById(R.id.status_num_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusNum.setVisibility(View.GONE);
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.status_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        // loadData reads this preferences file, so sp must be set before loadData runs.
        sp = getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        ListViewLoadlistener();
        return root;
    }

    @Override
    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG,"-----------setHasLoadData-----------" + hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    public void loadData() {
        Log.d(TAG,"-----------loadData()-----------");
        ArrayList<String> arrayList = getArrayList();
        if (!hasLoadData) {
            //先判断是否有缓存
            if (sp.getString(arrayList.get(6) + arrayList.get(0), "").isEmpty()) {
                Log.d(TAG,"-----------orgcode---------" + arrayList.toString());
                if (mPresenter != null) {
                    page = 1;
                    mPresenter.setPage(page);
                    mPresenter.start();
                }
            } else {
                long currentTime = System.currentTimeMillis();
                // A missing timestamp reads as 0, so the difference is the whole current time and
                // a fresh fetch follows.
                long oldTime = sp.getLong("Time" + arrayList.get(6) + arrayList.get(0), 0);
                Log.d(TAG, "-----------oldTime---------" + oldTime);
                long timeDifference = currentTime - oldTime;
                // 30*60*1000 = 1,800,000 ms; a copy saved 20 minutes earlier gives 1,200,000 and
                // is reused.
                if (timeDifference >= 30*60*1000) { // 30分钟
                    Log.d(TAG,"-----------大于30分钟-----------" + timeDifference);
                    if (mPresenter != null) {
                        page = 1;
                        mPresenter.setPage(page);
                        mPresenter.start();
                    }
                } else {
                    Log.d(TAG,"-----------小于30分钟-----------");
                    try {
                        // The cached value is an array of whole page replies, not of rows.
                        JSONArray success = new JSONArray(sp.getString(arrayList.get(6) + arrayList.get(0), ""));
                        setCacheList(success);
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            }
        }
        // This runs on every path, including a failed cache parse or a missing presenter, so later
        // calls do nothing until setHasLoadData(false).
        setHasLoadData(true);
    }

    @Override
    public void setPresenter(StatusFragment_Contract.Presenter presenter) {
        Log.d(TAG,"-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public ArrayList<String> getArrayList() {
        Log.d(TAG,"-----------getArrayList()-----------");
        ArrayList<String> arrayList = getActivity().getIntent().getStringArrayListExtra("infoList");
        // Entries 6 and 7 carry the status name and code for this tab. When the list holds more
        // than six entries they are overwritten in place; otherwise both are appended, so "Late"
        // sits at index 6 only when exactly six entries came in.
        if (arrayList.size() > 6) {
            arrayList.set(6, "Late");
            arrayList.set(7, "2");
        } else {
            arrayList.add("Late");
            arrayList.add("2");
        }
        Log.d(TAG, "上页传输信息："+arrayList);
        return arrayList;
    }

    @Override
    public void setAttendanceList(JSONObject success) {
        Log.d(TAG,"-----------setAttendanceList()-----------");
        try {
            // opAttendanceInfo is read as text and parsed into an array.
            JSONArray opAttendanceInfo = new JSONArray(success.getString("opAttendanceInfo"));
            Log.d(TAG,"迟到状态页面下载信息 " + opAttendanceInfo.toString());
            if (opAttendanceInfo.length() != 0) {
                // The counter label is built from two string resources placed around the reported
                // count.
                statusNumText.setText(getString(R.string.statusfragment_late) + success.getString("count") + getString(R.string.status_ren));
                statusNum.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mNoData.setVisibility(View.GONE);
                for (int i = 0; i < opAttendanceInfo.length(); i++) {
                    PeopleStatusList peopleStatusList = new PeopleStatusList();
                    JSONObject jsonObject = opAttendanceInfo.getJSONObject(i);
                    peopleStatusList.setPortrait(jsonObject.getString("staffPicPath"));
                    peopleStatusList.setStaffDetails(jsonObject.getString("staffName"),
                            jsonObject.getString("staffId"),
                            jsonObject.getString("orgName"),
                            jsonObject.getString("workAssignment"),
                            jsonObject.getString("areaName"),
                            success.getString("date"));
                    list.add(peopleStatusList);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page = page + 1;
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // If count is 25 and pages bring 10 rows each, the first two replies leave 10 and
                // 20 rows and re-enable loading; the third reaches 25 and ends paging.
                if (list.size() == success.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } else if (success.getInt("count") == 0) {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                statusNum.setVisibility(View.GONE);
            } else {
                setNoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadComplete();
        }
    }

    @Override
    public void getAttendanceList() {
        Log.d(TAG,"-----------getAttendanceList()-----------");
        // Paging state is reset before the presenter is asked, so the reply builds a fresh
        // adapter.
        init();
        mPresenter.setAttendance();
    }

    @Override
    public void onRefresh() {
        Log.d(TAG,"-----------onRefresh()-----------");
        init();
        mPresenter.start();
        // The spinner is stopped as soon as the request is issued, not when its reply arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A null adapter tells setAttendanceList to bind a new one to the new list and not to advance
     * page.
     */
    private void init() {
        Log.d(TAG,"-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        adapter = null;
        list = new ArrayList<>();
    }

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The next page is requested only when the last row is visible, the scroll has
                // come to rest and no request is pending.
                if (absListView.getLastVisiblePosition() == mTotalItemCount - 1 && (i == SCROLL_STATE_IDLE)) {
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
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The total row count is kept for onScrollStateChanged, which has no such
                // argument.
                mTotalItemCount = i2;
                boolean enable = true;
                // When no rows are shown, enable stays true, so an empty list can still be pulled
                // to refresh.
                if(mListView != null && mListView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }
    
    /**
     * Replays each cached page reply in order. page and complete end up holding the last reply's
     * page number and count, and rows from every page are appended to list.
     */
    private void setCacheList(@NonNull JSONArray success) {
        int pageCount = success.length();
        // -1 means no count was read; it can never equal a list size or trigger the empty view.
        int complete = -1;
        if (pageCount != 0) {
            try {
                for (int i = 0; i < success.length(); i++) {
                    JSONObject success_ = (JSONObject) success.get(i);
                    JSONArray opAttendanceInfo = new JSONArray(success_.getString("opAttendanceInfo"));
                    Log.d(TAG,"迟到状态页面下载信息第"+i+"个  " + success_.toString());
                    statusNumText.setText(getString(R.string.statusfragment_late) + success_.getString("count") + getString(R.string.status_ren));
                    page =  success_.getInt("page");
                    Log.d(TAG,"迟到状态页面下载信息page" + page);
                    complete = success_.getInt("count");
                    Log.d(TAG,"迟到状态页面下载信息count" + complete);
                    statusNum.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                    if (opAttendanceInfo.length() != 0) {
                        for(int j = 0; j < opAttendanceInfo.length(); j++) {
                            PeopleStatusList peopleStatusList = new PeopleStatusList();
                            JSONObject jsonObject = opAttendanceInfo.getJSONObject(j);
                            peopleStatusList.setPortrait(jsonObject.getString("staffPicPath"));
                            peopleStatusList.setStaffDetails(jsonObject.getString("staffName"),
                                    jsonObject.getString("staffId"),
                                    jsonObject.getString("orgName"),
                                    jsonObject.getString("workAssignment"),
                                    jsonObject.getString("areaName"),
                                    success_.getString("date"));
                            list.add(peopleStatusList);
                        }
                    }
                }
                if (adapter == null) {
                    adapter = new MyPeopleStatusArrayAdapter(getContext(), R.layout.fragment_people_status_list_listitem, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                if (list.size() == complete) {
                    setNoData();
                } else {
                    loadComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after the try, so a cached count of 0 shows the empty view even though the
            // loop made the counter visible.
            if (complete == 0) {
                mNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                statusNum.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void loadComplete() {
        // Clears isLoading so the next scroll to the bottom can request another page.
        mListView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // isLoading stays true, so the scroll listener stops requesting pages until loadComplete
        // runs again.
        isLoading = true;
        mListView.noData();
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Staff id and date are read from the tapped row's views rather than from list, and
            // are passed in that order under "staffInfo".
            TextView textView_staffId = (TextView) view.findViewById(R.id.status_item_staffId);
            TextView textView_date = (TextView) view.findViewById(R.id.status_item_date);
            ArrayList<String> intentString = new ArrayList<>();
            intentString.add(textView_staffId.getText().toString());
            intentString.add(textView_date.getText().toString());
            Intent intent = new Intent(getContext(), PFDetailActivity.class);
            intent.putStringArrayListExtra("staffInfo", intentString);
            startActivity(intent);
            // This call comes after startActivity so the detail screen slides in from the right.
            getActivity().overridePendingTransition(R.anim.pull_in_from_right,  R.anim.hold);
        }
    };

    /**
     * Set when a page request starts and by setNoData; cleared only by loadComplete.
     */
    boolean isLoading = false;
    /**
     * Row total from the last onScroll, used to tell when the last row is on screen.
     */
    int mTotalItemCount;
    /**
     * Registered on the list through setInterface and also called directly by the scroll listener.
     */
    ListViewForLoad.ILoadListener iLoadListener =  new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG,"-----------onLoad()-----------");
            // The presenter fetches the page after the one already shown; page is advanced only
            // once that page has arrived, so a failed page is fetched again.
            mPresenter.setPage(page + 1);
            mPresenter.updateData();
        }
    };

}
