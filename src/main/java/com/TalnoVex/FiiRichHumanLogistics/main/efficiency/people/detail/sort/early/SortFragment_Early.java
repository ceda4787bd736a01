/*
 * Shows the early-arrival ranking as a sectioned list, one section per date. onCreate attaches a
 * SortFragment_Presenter and onCreateView starts its first load; the presenter reads rankingFlag
 * from getPeopleSortInfo and returns results through setPeopleSortList, and refreshPeopleSortList
 * reloads with a filter map. Tapping a row opens the staff detail screen for that row's staff ID
 * and date.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.early;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPeopleSortArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySectionAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleList;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.SortFragment;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.SortFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.SortFragment_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForPeopleSort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * @功能描述 效率报告界面  明细  人员早到排行
 */
public class SortFragment_Early extends SortFragment {
    private static final String TAG = "[FMP]" + SortFragment_Early.class.getSimpleName();
    
    /**
     * listview布局
     */
    private ListView mListView;
    /**
     * listview无数据时缺省布局
     */
    private TextView mNoData;
    /**
     * 控制数据
     */
    private SortFragment_Contract.Presenter mPresenter;

    private SharedPreferences sp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The presenter is created in onCreate so it already exists when onCreateView calls start;
        // it keeps this fragment as its view.
        setPresenter(new SortFragment_Presenter(getContext(), this));
        sp = getContext().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View view = inflater.inflate(R.layout.fragment_people_detail_sort_list, container, false);

        mListView = view.findViewById(R.id.sort_listview);
        mListView.setOnItemClickListener(itemListener);
        mNoData = view.findViewById(R.id.sort_noData);

        // Each time the view is created the list is loaded again, with no filter.
        if (mPresenter != null) {
            mPresenter.start();
        }
        return view;
    }

    /**
     * @功能描述 效率报告详情 人员早到排行 筛选
     * @入口参数 无
     * @返回参数 无
     */
    public void setFilter() {
        // The filter icon lives in the host activity, not in this fragment's layout, so the
        // fragment must be attached and the activity layout must contain detail_filter; the
        // listener replaces whatever page set it before, which is how the parent switches the icon
        // between pages.
        ImageView imageView = getActivity().findViewById(R.id.detail_filter);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowForPeopleSort retPopForm = new PopupWindowForPeopleSort(SortFragment_Early.this);
                retPopForm.getPopupWindow(v);
            }
        });
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            TextView staffid = view.findViewById(R.id.sort_item_staffid);
            TextView date = view.findViewById(R.id.sort_item_date);
            // PFDetailActivity receives the list in this order: staff ID first, then date.
            ArrayList<String> staffInfo = new ArrayList<>();
            staffInfo.add(staffid.getText().toString());
            staffInfo.add(date.getText().toString());
            Log.d(TAG, "所选信息：" + staffInfo.toString());

            Intent detailIntent = new Intent(getContext(), PFDetailActivity.class);
            detailIntent.putStringArrayListExtra("staffInfo", staffInfo);
            startActivity(detailIntent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    @Override
    public void setPresenter(SortFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void setPeopleSortList(JSONObject object) {
        Log.d(TAG, "-----------setPeopleSortList()-----------");
        MySectionAdapter sectionAdapter = new MySectionAdapter(getContext(), R.layout.fragment_people_listheader, R.id.people_item_header);
        try {
            // The reply holds dateAttendanceTopInfo, an array of groups each with a date and a
            // workTopInfo array of staff entries; getString returns the nested array as text,
            // which is parsed again here.
            JSONArray jsonArray = new JSONArray(object.getString("dateAttendanceTopInfo"));
            Log.d(TAG, "人员早到排行保存信息 " + jsonArray.toString());
            // An empty array only shows the no-data text and leaves the previous adapter, and its
            // rows, on the list.
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    //人员排行ListView数据源
                    List<PeopleList> list = new ArrayList<>();

                    JSONObject object1 = jsonArray.getJSONObject(i);
                    //分组日期
                    String date = object1.getString("date");
                    JSONArray jsonArray1 = new JSONArray(object1.getString("workTopInfo"));
                    // Every field is read with getString or getInt, so one missing key throws
                    // JSONException, which skips setAdapter and leaves the list as it was.
                    for (int j = 0; j < jsonArray1.length(); j++) {
                        //人员排行保存信息
                        PeopleList peopleList = new PeopleList();
                        JSONObject object2 = jsonArray1.getJSONObject(j);
                        //人员图片路径
                        peopleList.setPortrait(object2.getString("staffPicPath"));
                        peopleList.setStaffDetails(
                                object2.getString("staffName"),
                                object2.getString("staffId"),
                                object2.getString("groupInfo"),
                                object2.getString("workAssignment"),
                                object2.getString("areaName"),
                                object2.getString("date")
                        );
                        peopleList.setStatusDetails(
                                object2.getString("inoutTime"),
                                object2.getString("inoutStatus"),
                                object2.getInt("inoutFlag")
                        );
                        list.add(peopleList);
                    }
                    sectionAdapter.addSection(
                            date,
                            new MyPeopleSortArrayAdapter(getContext(),
                                    R.layout.fragment_people_detail_sort_list_listitem,
                                    list, true)
                    );
                }
                // The adapter is set only after all groups parse, so the list never shows a partly
                // built result.
                mListView.setAdapter(sectionAdapter);
                mNoData.setVisibility(View.GONE);
            } else {
                mNoData.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getPeopleSortInfo() {
        Log.d(TAG, "-----------getPeopleSortInfo()-----------");
        Map<String, Object> temp = new HashMap<>();
        // This page always asks with rankingFlag 0; the presenter copies the value into each
        // request.
        temp.put("rankingFlag", 0);
        return temp;
    }

    @Override
    public void refreshPeopleSortList(Map<String, Object> temp) {
        Log.d(TAG, "-----------getPeopleSortList()-----------");
        // Unlike startLoading, this goes straight to setPeopleSort without turning the loading
        // indicator on; the filter map needs a classGroupId entry, because the presenter calls
        // equals on it.
        mPresenter.setPeopleSort(temp);
    }
}
