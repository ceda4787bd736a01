/*
 * Shows a late-arrival ranking list grouped by date inside the people detail screen. onCreate
 * attaches a SortFragment_Presenter, and onCreateView binds the list and the no-data label before
 * starting that presenter, so results delivered to setPeopleSortList land in views that already
 * exist. getPeopleSortInfo supplies the request parameters and refreshPeopleSortList forwards new
 * ones to the presenter. Tapping a row opens PFDetailActivity for that staff member and date.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.late;

import android.content.Intent;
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

public class SortFragment_Late extends SortFragment {

    private static final String TAG = "[FMP]" + SortFragment_Late.class.getSimpleName(); //类名
    private TextView mNoData;
    private ListView mListView; //声明ListView组件
    /**
     * Nullable because it is only assigned through setPresenter; onCreateView skips start() while
     * it is still null.
     */
    @Nullable
    private SortFragment_Contract.Presenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"-----------onCreate()-----------");
        setPresenter(new SortFragment_Presenter(getContext(), this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View view = inflater.inflate(R.layout.fragment_people_detail_sort_list, container, false);

        mNoData = view.findViewById(R.id.sort_noData);
        mListView = view.findViewById(R.id.sort_listview);
        mListView.setOnItemClickListener(itemListener);

        // Started only after mNoData and mListView have been found, because the presenter's
        // response writes to both of them.
        if (mPresenter != null)
            mPresenter.start();

        return view;
    }

    /**
     * Wires the hosting activity's detail_filter icon to open a PopupWindowForPeopleSort bound to
     * this fragment, so it needs an attached activity whose layout contains that icon.
     */
    public void setFilter(){

        ImageView filter = getActivity().findViewById(R.id.detail_filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindowForPeopleSort peopleSortWindow = new PopupWindowForPeopleSort(SortFragment_Late.this);
                peopleSortWindow.getPopupWindow(view);
            }
        });
    }

    @Override
    public void setPresenter(@Nullable SortFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void setPeopleSortList(JSONObject jsonObject){
        Log.d(TAG, "-----------setPeopleSortList()-----------");

        MySectionAdapter mSectionAdapter = new MySectionAdapter(getContext(), R.layout.fragment_people_listheader, R.id.people_item_header);
        JSONArray jsonArray;
        JSONArray jsonArrayTop;
        JSONObject objectTop;

        try{

            // The field holds the array as text, so it is read with getString and parsed again; a
            // missing key or malformed text jumps to the catch below and leaves the views
            // unchanged.
            jsonArray = new JSONArray(jsonObject.getString("dateAttendanceTopInfo"));
            Log.d(TAG,"人员迟到排行保存信息 " + jsonArray.toString());

            // An empty array only shows the no-data label, and any adapter set by an earlier call
            // stays on the list.
            if (jsonArray.length() != 0){

                for(int i = 0; i < jsonArray.length(); i++){
                    List<PeopleList> peopleList = new ArrayList<>();

                    objectTop = jsonArray.getJSONObject(i);
                    // date and workTopInfo are read before objectTop is reused for the inner
                    // items, since the inner loop overwrites the outer record.
                    String date = objectTop.getString("date");
                    jsonArrayTop = new JSONArray(objectTop.getString("workTopInfo"));

                    for(int j = 0; j < jsonArrayTop.length(); j++){

                        PeopleList pL = new PeopleList();
                        objectTop = jsonArrayTop.getJSONObject(j);
                        pL.setPortrait(objectTop.getString("staffPicPath"));
                        pL.setStaffDetails(objectTop.getString("staffName"), objectTop.getString("staffId"), objectTop.getString("groupInfo"),objectTop.getString("workAssignment"),objectTop.getString("areaName"),objectTop.getString("date"));
                        pL.setStatusDetails(objectTop.getString("inoutTime"),objectTop.getString("inoutStatus"),objectTop.getInt("inoutFlag"));
                        peopleList.add(pL);

                    }

                    // Each date becomes one section headed by that date, so two dates with three
                    // and one entries give two headers followed by three rows and then one row.
                    mSectionAdapter.addSection(date,new MyPeopleSortArrayAdapter(getContext(), R.layout.fragment_people_detail_sort_list_listitem, peopleList, false));
                }

                mListView.setAdapter(mSectionAdapter);

                mNoData.setVisibility(View.GONE);

            } else {

                mNoData.setVisibility(View.VISIBLE);

            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, Object> getPeopleSortInfo() {

        Log.d(TAG, "-----------getPeopleSortInfo()-----------");

        Map<String, Object> mRequest = new HashMap<>();

        // rankingFlag set to 1 is the only entry in the request.
        mRequest.put("rankingFlag", 1);

        return mRequest;

    }

    @Override
    public void refreshPeopleSortList(Map<String, Object> mRequest) {

        Log.d(TAG, "-----------getPeopleSortList()-----------");
        // Relies on the presenter assigned in onCreate.
        mPresenter.setPeopleSort(mRequest);

    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            // The staff id and date are taken from the tapped row's own text views and sent as a
            // two-element list under "staffInfo", with the id first.
            TextView sortStaffIdText = view.findViewById(R.id.sort_item_staffid);
            TextView sortDateText = view.findViewById(R.id.sort_item_date);
            ArrayList<String> mList = new ArrayList<>();
            mList.add(sortStaffIdText.getText().toString());
            mList.add(sortDateText.getText().toString());

            Log.d(TAG, "所选信息：" + mList.toString());

            Intent intent = new Intent(getContext(), PFDetailActivity.class);
            intent.putStringArrayListExtra("staffInfo", mList);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

        }
    };


}
