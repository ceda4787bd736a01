/*
 * Shows the per-staff work-hour statistics for one date as a paged list, with a date filter in the
 * host activity's toolbar. onCreate builds the presenter, and onCreateView asks it for page 1 of
 * the day before the current date. Each result from the presenter goes to setStatisticsDetailList,
 * which adds rows to the shared list and toggles between the list and the empty-state text.
 * Scrolling to the end calls onLoad for the next page. Picking a date through setFilter throws
 * away the rows and restarts at page 1.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail.workhour;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyStatisticsOvertimeAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail.StatisticsDataDetailFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail.StatisticsDataDetailFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail.StatisticsDataDetailFragment_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsDataDetailFragment_Workhour extends StatisticsDataDetailFragment implements ListViewForLoad.ILoadListener {
    private static final String TAG = "[FMP]" + StatisticsDataDetailFragment_Workhour.class.getSimpleName();

    /**
     * Set through setPresenter from onCreate, so it is already non-null by the time onCreateView
     * runs.
     */
    private StatisticsDataDetailFragment_Contract.Presenter mPresenter;

    private ListViewForLoad listView;
    private TextView noData;

    /**
     * Number of the last page whose rows have been added to list; load-more requests page + 1.
     */
    private int page;
    /**
     * Grows with each page received and is shown directly by the adapter; replaced, not cleared,
     * when a new date is picked.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private MyStatisticsOvertimeAdapter adapter;

    private SharedPreferences sp;

    TextView timeFilter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The same preference file holds the last date the server reported, which setFilter reads
        // back to label the filter.
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        setPresenter(new StatisticsDataDetailFragment_Presenter(getContext(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View root = inflater.inflate(R.layout.fragment_listviewforload_nodata,container,false);

        listView = (ListViewForLoad)root.findViewById(R.id.alluse_list_listview);
        noData = (TextView)root.findViewById(R.id.alluse_list_noData);

        // The filter label belongs to the activity's layout, not this fragment's, so the host
        // activity must contain it.
        timeFilter = Objects.requireNonNull(getActivity()).findViewById(R.id.statistics_data_detail_timefilter);

        listView.setInterface(this);

        if (mPresenter != null){
            page = 1;
            mPresenter.setPage(page);

            // The first request is for the day before the current date, formatted as yyyy-MM-dd.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            Date yesterday = cal.getTime();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            mPresenter.setsDate(sdf.format(yesterday));

            mPresenter.start();
        }

        return root;
    }

    @Override
    public void setStatisticsDetailList(JSONObject result){
        Log.d(TAG, "-----------setStatisticsDetailList()-----------");
        try{
            // The date echoed in the response is saved and shown, so the label shows the date the
            // server actually used.
            sp.edit().putString("StatisticsWorkhourFilter",result.getString("date")).apply();
            timeFilter.setText(sp.getString("StatisticsWorkhourFilter",""));
            JSONArray array = result.getJSONArray("statisticsDetailList");
            // An empty page leaves the current rows and visibility alone unless the total is also
            // zero.
            if (array.length() > 0) {
                noData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemJSON = array.getJSONObject(i);

                    Map<String,String> itemMap = new HashMap<>();
                    itemMap.put("staffId",itemJSON.getString("staffId"));
                    itemMap.put("staffName",itemJSON.getString("staffName"));
                    itemMap.put("orgName",itemJSON.getString("orgName"));
                    itemMap.put("statisticsInfo", itemJSON.getString("statisticsInfo"));
                    list.add(itemMap);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page = page + 1;
                }

                // The first page, or the first page after a date change, creates the adapter;
                // later pages only refresh it.
                if (adapter == null ){
                    adapter = new MyStatisticsOvertimeAdapter(getContext(),list);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // count is the server's total. For example, with count 25 the footer switches to
                // no-more-data once 25 rows have been added; until then it goes back to its
                // ready-to-load state.
                if (list.size() == result.getInt("count")){
                    listView.noData();
                } else {
                    listView.loadComplete();
                }

            } else {
                // An empty array with a nonzero count changes nothing on screen.
                if (result.getInt("count") == 0){
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            // A missing or mistyped key stops processing of the response at that point, so rows
            // parsed before it may stay in list.
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(StatisticsDataDetailFragment_Contract.Presenter presenter){
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    public void setFilter(){
        // Each call adds a new click listener that opens a calendar popup; only the start of the
        // chosen range is used as the date.
        timeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(getActivity());
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String start, String end) {
                        timeFilter.setText(start);
                        page = 1;
                        // With a new list and a null adapter, the next result builds a fresh
                        // adapter and does not advance page.
                        list = new ArrayList<>();
                        adapter = null;

                        if (mPresenter != null) {
                            page = 1;
                            mPresenter.setPage(page);
                            mPresenter.setsDate(start);

                            mPresenter.start();
                        }
                    }
                });
                calendar.getPopupWindow(view, true,false);
            }
        });

        // If no date has been saved yet, the label falls back to a string resource.
        if (Objects.requireNonNull(sp.getString("StatisticsWorkhourFilter", "")).isEmpty()){
            timeFilter.setText(getString(R.string.workdynamics_list_timefilter));
        } else {
            timeFilter.setText(sp.getString("StatisticsWorkhourFilter", ""));
        }

    }

    @Override
    public int getStatisticsType() {
        return 1;
    }

    @Override
    public void loadComplete() {
        // Lets the presenter reset the list footer, for example after a load-more request ends.
        listView.loadComplete();
    }

    @Override
    public void onLoad() {
        Log.d(TAG, "-----------上拉加载-----------");
        // The presenter fetches the next page; page is advanced only once that page has arrived,
        // so a failed page is fetched again.
        mPresenter.setPage(page + 1);
        mPresenter.loadMoreData();
    }
}
