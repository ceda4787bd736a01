package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.list;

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

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPeopleListArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleList;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.PFDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForPeopleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * @功能描述 效率报告界面  明细  人员列表（FPListActivity的第一页）
 */
public class PeopleFragment_List extends MainFraApplication implements PeopleFragment_List_Contract.View {
    private static final String TAG = "[FMP]" + PeopleFragment_List.class.getSimpleName();

    private ListView mListView;
    private TextView mNoData;
    private PeopleFragment_List_Contract.Presenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        setPresenter(new PeopleFragment_List_Presenter(getContext(), this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "-----------onCreateView()-----------");
        View view = inflater.inflate(R.layout.fragment_people_detail_list, container, false);
        mListView = view.findViewById(R.id.list_listview);
        mListView.setOnItemClickListener(itemListener);
        mNoData = view.findViewById(R.id.list_noData);

        // The list is the first page, so it owns the shared filter button until the pager moves.
        setFilter();
        mPresenter.start();
        return view;
    }

    /**
     * @功能描述 效率报告详情 人员列表 筛选：绑定宿主页面的筛选按钮
     */
    public void setFilter() {
        ImageView imageView = getActivity().findViewById(R.id.detail_filter);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopupWindowForPeopleList(PeopleFragment_List.this).getPopupWindow(v);
            }
        });
    }

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            PeopleList people = (PeopleList) adapterView.getItemAtPosition(i);
            ArrayList<String> staffInfo = new ArrayList<>();
            staffInfo.add(people.getStaffId());
            staffInfo.add(people.getDate());
            Log.d(TAG, "所选信息：" + staffInfo.toString());

            Intent detailIntent = new Intent(getContext(), PFDetailActivity.class);
            // PFDetailActivity receives staffInfo as staff id then date.
            detailIntent.putStringArrayListExtra("staffInfo", staffInfo);
            startActivity(detailIntent);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    @Override
    public void setPresenter(PeopleFragment_List_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void setPeopleList(JSONObject object) {
        Log.d(TAG, "-----------setPeopleList()-----------");
        try {
            JSONArray jsonArray = new JSONArray(object.getString("staffList"));
            List<PeopleList> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                PeopleList people = new PeopleList();
                people.setPortrait(item.getString("staffPicPath"));
                people.setStaffDetails(
                        item.getString("staffName"),
                        item.getString("staffId"),
                        item.getString("groupInfo"),
                        item.getString("workAssignment"),
                        item.getString("areaName"),
                        item.getString("date")
                );
                people.setStatusDetails(
                        item.getString("inoutTime"),
                        item.getString("inoutStatus"),
                        item.getInt("inoutFlag")
                );
                list.add(people);
            }
            mListView.setAdapter(new MyPeopleListArrayAdapter(getContext(), R.layout.fragment_people_detail_list_listitem, list));
            mNoData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @功能描述 按筛选条件刷新列表，null为无条件刷新
     */
    @Override
    public void getOperatorList(Map<String, Object> conditions) {
        Log.d(TAG, "-----------getOperatorList()-----------");
        mPresenter.setPeopleList(conditions);
    }
}
