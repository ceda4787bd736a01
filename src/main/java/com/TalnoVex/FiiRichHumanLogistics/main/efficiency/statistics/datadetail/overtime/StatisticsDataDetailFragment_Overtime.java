/*
 * Shows the overtime statistics list for one day. When its view is built it asks its presenter for
 * page 1 of the day before today, and it appends further pages as the user pulls up. Each reply's
 * date is saved to shared preferences and shown on a time-filter view that lives in the activity,
 * not in this fragment. Choosing a date from the calendar popup clears the rows and adapter and
 * restarts at page 1, so the next reply builds a fresh adapter. When the rows held equal the
 * reply's count, the list's noData is called.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail.overtime;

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

public class StatisticsDataDetailFragment_Overtime extends StatisticsDataDetailFragment implements ListViewForLoad.ILoadListener {

    private static final String TAG = "[FMP]" + StatisticsDataDetailFragment_Overtime.class.getSimpleName();

    /**
     * 定义View
     */
    private TextView noData;

    /**
     * Pull-up-to-load list; this fragment is its load listener and receives onLoad.
     */
    private ListViewForLoad listView;

    private StatisticsDataDetailFragment_Contract.Presenter mPresenter;

    /**
     * Rows for the adapter, each with staffId, staffName, orgName and statisticsInfo; replies
     * append to it and a new date replaces it.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    /**
     * Number of the last page received, starting at 1 for each new date.
     */
    private int page;

    private MyStatisticsOvertimeAdapter adapter;

    /**
     * Found in the activity's layout, not this fragment's; setFilter sets its click listener and
     * text.
     */
    TextView timeFilter;

    private SharedPreferences sp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        sp = Objects.requireNonNull(getActivity()).getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // The presenter keeps this fragment as its view, so requests use type 2 and replies come
        // back to setStatisticsDetailList.
        setPresenter(new StatisticsDataDetailFragment_Presenter(getContext(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_listviewforload_nodata, container, false);
        listView = root.findViewById(R.id.alluse_list_listview);
        noData = root.findViewById(R.id.alluse_list_noData);
        // Looked up through the activity, so the activity must already have this view in its
        // layout when this fragment's view is built.
        timeFilter = Objects.requireNonNull(getActivity()).findViewById(R.id.statistics_data_detail_timefilter);
        listView.setInterface(this);
        if (mPresenter != null) {
            // 页码值
            page = 1;
            mPresenter.setPage(page);
            //获取日期
            Calendar calendar = Calendar.getInstance();
            // The first load shows the previous day's data.
            calendar.add(Calendar.DAY_OF_MONTH,-1);
            Date date = calendar.getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String sDate = df.format(date);
            mPresenter.setsDate(sDate);
            // 开始获取数据
            mPresenter.start();
        }
        setFilter();
        return root;
    }

    /**
     * 设置员工列表数据展示
     *
     * @param objectStatisticsData 获取员工列表请求结果
     */
    @Override
    public void setStatisticsDetailList(JSONObject objectStatisticsData) {
        Log.d(TAG, "-----------setStatisticsDetailList()-----------");
        try {
            // The server's date, not the requested one, is stored and shown, and setFilter reads
            // it back when the tab is selected again.
            sp.edit().putString("StatisticsOvertimeFilter", objectStatisticsData.getString("date")).apply();
            timeFilter.setText(sp.getString("StatisticsOvertimeFilter", ""));
            JSONArray array = objectStatisticsData.getJSONArray("statisticsDetailList");
            // 判断是否有数据
            if (array.length() > 0) {
                noData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("staffId", object.getString("staffId"));
                    map.put("staffName", object.getString("staffName"));
                    map.put("orgName", object.getString("orgName"));
                    map.put("statisticsInfo", object.getString("statisticsInfo"));
                    list.add(map);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page = page + 1;
                }
                // The first page, or the first after a new date, builds the adapter over list;
                // later pages only notify it.
                if (adapter == null) {
                    adapter = new MyStatisticsOvertimeAdapter(getContext(), list);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // 判断是否有更多数据
                if (list.size() == objectStatisticsData.getInt("count")) {
                    listView.noData();
                } else {
                    listView.loadComplete();
                }
            } else if (objectStatisticsData.getInt("count") == 0) {
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatisticsType() {
        // Sent as statisticsType in every request this fragment's presenter makes.
        return 2;
    }

    @Override
    public void setPresenter(StatisticsDataDetailFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * 日期筛选
     */
    public void setFilter() {
        // Rebinding replaces any earlier listener on the shared view, so a choice in the calendar
        // reloads this fragment.
        timeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowForCalendar pwd = new PopupWindowForCalendar(getActivity());
                pwd.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String str, String str2) {
                        // The first string from the calendar is both the label and the requested
                        // date.
                        timeFilter.setText(str);
                        page = 1;
                        // Dropping the rows and the adapter makes the next reply build a new
                        // adapter and keeps page at 1 instead of incrementing it.
                        list = new ArrayList<>();
                        adapter = null;
                        if (mPresenter != null) {
                            // 页码值
                            page = 1;
                            mPresenter.setPage(page);
                            mPresenter.setsDate(str);
                            // 开始获取数据
                            mPresenter.start();
                        }
                    }
                });
                pwd.getPopupWindow(v, true, false);
            }
        });
        // An empty stored value, as after the activity clears it, shows the default filter label.
        if (Objects.requireNonNull(sp.getString("StatisticsOvertimeFilter", "")).isEmpty()) {
            timeFilter.setText(getString(R.string.workdynamics_list_timefilter));
        } else {
            timeFilter.setText(sp.getString("StatisticsOvertimeFilter", ""));
        }
    }

    @Override
    public void loadComplete() {
        listView.loadComplete();
    }

    @Override
    public void onLoad() {
        Log.d(TAG, "-----------上拉加载-----------");
        // The page after the last one received is asked for, so the third pull-up asks for page
        // 4; page advances only once that page has arrived, so a failed page is asked for again.
        mPresenter.setPage(page + 1);
        mPresenter.loadMoreData();
    }

}
