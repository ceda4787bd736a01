/*
 * Shows the message home list, one row per news group from the server, and opens the matching
 * screen when a row is tapped. onCreate builds the presenter. onCreateView inflates the list,
 * wires the tap handler and calls start on the presenter. setMessageInfo is the view callback that
 * turns the newsGroupInfo array into row maps and installs a new adapter, and loaddata asks the
 * presenter to fetch the messages again. A tap picks its target from the row's newsId: fixed ids
 * go through the switch, and ids 17 to 31 open a notice screen chosen by manageFlag.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyMessageArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.FMAbnormalNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.FMAbnormalStatisticsActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.care.FMCareActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.footprintreport.FMFootReportActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.onduty.FMOnDutyActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.FMSignatureActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine.SpecialNoticeEmployeeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：主页-消息1页面
 */

public class MainFragment_Message extends MainFraApplication implements MainFragment_Message_Contract.View {

    private static final String TAG = "[FMP]" + MainFragment_Message.class.getSimpleName();
    //定义接口对象
    private MainFragment_Message_Contract.Presenter mPresenter;
    //定义页面组件
    private ListView listView;
    /**
     * Null until the first non-empty setMessageInfo call. The list has no adapter before that, so
     * taps can only arrive once it is set.
     */
    private MyMessageArrayAdapter adapter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // By onCreate the fragment is attached, so getContext() returns the host's context for the
        // presenter.
        setPresenter(new MainFragment_Message_Presenter(getContext(), this));

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        listView = view.findViewById(R.id.message_list);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the row map built in setMessageInfo, so its keys are the ones put
                // there: newsId, image, title, content, manageFlag, isWebFlag and webUrl.
                Map<String, String> map = (Map<String, String>) adapter.getItem(position);
                // Switching on a String throws NullPointerException if newsId is null. Ids with no
                // case, such as "5", fall through to the range check below.
                switch (map.get("newsId")) {
                    //值班信息
                    case "1":
                        Intent duty = new Intent(getActivity(), FMOnDutyActivity.class);
                        duty.putExtra("title", map.get("title"));
                        startActivity(duty);
                        // requireNonNull throws if the fragment is no longer attached when the tap
                        // is handled; the same holds for each transition below.
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                    //异常统计
                    case "2":
                        Intent abnormalStatistic = new Intent(getActivity(), FMAbnormalStatisticsActivity.class);
                        startActivity(abnormalStatistic);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                    //关怀
                    case "3":
                        Intent care = new Intent(getActivity(), FMCareActivity.class);
                        startActivity(care);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                    //签名
                    case "4":
                        Intent signature = new Intent(getActivity(), FMSignatureActivity.class);
                        signature.putExtra("id", 0);
                        signature.putExtra("pageId", 1);
                        startActivity(signature);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;

                    //异常通知
                    case "6":
                        Intent abnormalNotice = new Intent(getActivity(), FMAbnormalNoticeActivity.class);
                        startActivity(abnormalNotice);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                    //足迹报表
                    case "7":
                        Intent footPrintReport = new Intent(getActivity(), FMFootReportActivity.class);
                        startActivity(footPrintReport);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                        break;
                }

                /*公告查看历史*/
                if (Integer.parseInt(map.get("newsId")) >= 17 && Integer.parseInt(map.get("newsId")) <= 31) {
                    Intent specialNotice;
                    // manageFlag "1" picks SpecialNoticeActivity, and any other value picks
                    // SpecialNoticeEmployeeActivity; both get the same extras.
                    if (map.get("manageFlag").equals("1")) {
                        specialNotice = new Intent(getActivity(), SpecialNoticeActivity.class);
                        specialNotice.putExtra("newsGroupName", map.get("title"));
                        specialNotice.putExtra("manageFlag", map.get("manageFlag"));
                        specialNotice.putExtra("isWebFlag", map.get("isWebFlag"));
                        specialNotice.putExtra("webUrl", map.get("webUrl"));
                        specialNotice.putExtra("newsGroupId", map.get("newsId"));
                        // newsGroupId carries the group's own id, while newsId is the same fixed
                        // "3" in both branches.
                        specialNotice.putExtra("newsId", "3"); //写死
                    } else {
                        specialNotice = new Intent(getActivity(), SpecialNoticeEmployeeActivity.class);
                        specialNotice.putExtra("newsGroupName", map.get("title"));
                        specialNotice.putExtra("manageFlag", map.get("manageFlag"));
                        specialNotice.putExtra("isWebFlag", map.get("isWebFlag"));
                        specialNotice.putExtra("webUrl", map.get("webUrl"));
                        specialNotice.putExtra("newsGroupId", map.get("newsId"));
                        specialNotice.putExtra("newsId", "3");
                    }

                    startActivity(specialNotice);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                }
            }
        });

        if (null != mPresenter) {
            mPresenter.start();
        }
        return view;
    }


    /**
     * Public entry for a reload from outside the fragment. It does nothing until onCreate has set
     * the presenter.
     */
    public void loaddata() {
        if (null != mPresenter) {
            mPresenter.getMessageInfo();
        }
    }


    /**
     * 数据设置
     */
    @Override
    public void setMessageInfo(JSONObject jsonObject) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("newsGroupInfo");
            // An empty array returns early, so the adapter and rows shown before stay in place.
            if (jsonArray.length() == 0) {
                return;
            }
            // getString throws for any missing field, so one incomplete group sends the whole
            // refresh to the catch and the previous list stays.
            for (int i = 0; i < jsonArray.length(); i++) {
                Map<String, String> map = new HashMap<>();
                JSONObject object = jsonArray.getJSONObject(i);
                // The server's newsGroupId is stored as newsId, the key the tap handler switches
                // on and range-checks.
                map.put("newsId", object.getString("newsGroupId"));
                map.put("image", object.getString("newsGroupPicPath"));
                map.put("title", object.getString("newsGroupName"));
                map.put("content", object.getString("latestNewsMsg"));
                map.put("manageFlag", object.getString("manageFlag"));
                map.put("isWebFlag", object.getString("isWebFlag"));
                map.put("webUrl", object.getString("webUrl"));
                list.add(map);
            }
            // Each response gets a new adapter that replaces the old one rather than updating it.
            adapter = new MyMessageArrayAdapter(getContext(), list);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Presenter
     *
     * @param presenter 控制对象
     */
    @Override
    public void setPresenter(MainFragment_Message_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        this.mPresenter = presenter;
    }


}
