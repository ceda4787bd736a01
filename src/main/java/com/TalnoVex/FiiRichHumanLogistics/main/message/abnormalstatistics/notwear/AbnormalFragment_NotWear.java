/*
 * Shows a paged, expandable list of staff event rows fetched through a presenter and grouped under
 * day headers. onCreate attaches the presenter, onCreateView wires the list and calls loadData for
 * the first page, and the presenter later calls setNotWearList, which reads the stored reply back,
 * appends header and staff rows to lists and creates or refreshes the adapter. onLoad requests the
 * next page. The page number is passed to the presenter through setPage, while lists, savedDate
 * and the adapter carry over between pages until loadData resets them.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.notwear;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyAbnormalExpandableListAdapter2;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalItem;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ExpandableListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbnormalFragment_NotWear extends MainFraApplication implements AbnormalFragment_NotWear_Contract.View,ListViewForLoad.ILoadListener{

    private ExpandableListViewForLoad mListView;
    private MyAbnormalExpandableListAdapter2 notWearAdapter;

    private AbnormalFragment_NotWear_Contract.Presenter mPresenter;

    /**
     * Flat row list of day headers and staff rows; onGroupExpand looks rows up here by group
     * position.
     */
    private ArrayList<AbnormalList> lists = new ArrayList<>();

    private static final String TAG = "[FMP]" + AbnormalFragment_NotWear.class.getSimpleName();
    private int tagPosition = 0;
    /**
     * Last page shown: loadData sets it to 1, and setNotWearList advances it only after a
     * load-more page arrives.
     */
    private int page;
    private TextView mNoData;
    /**
     * Day of the last header added, kept across pages so a page that continues the same day adds
     * no second header.
     */
    String savedDate = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        setPresenter(new AbnormalFragment_NotWear_Presenter(getContext(),this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_message_abnormal_list, container, false);
        mNoData = view.findViewById(R.id.abnormal_noData);

        mListView = view.findViewById(R.id.abnormal_listview);
        mListView.setInterface(this);
        mListView.setGroupIndicator(null);//去掉自带指示
        mListView.setChildIndicator(null);
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Header rows are the ones setNotWearList gives a buildDate, so only rows with an
                // empty one are kept one-open-at-a-time: expanding group 3 while group 1 is open
                // collapses group 1 and makes 3 the new tagPosition.
                if(lists.get(groupPosition).buildDate.isEmpty()){
                    //收缩之前展开的列表
                    if(tagPosition!=groupPosition && mListView.isGroupExpanded(tagPosition)){
                        mListView.collapseGroup(tagPosition);
                    }
                    tagPosition = groupPosition;
                }
            }
        });
        //判断异常统计的fragment是否被调用
        if(getActivity().getIntent().getIntExtra("newsId",200) ==0 || getActivity().getIntent().getIntExtra("newsId",200) ==200
           ){
            // The first page loads only when the intent's newsId extra is 0 or 200, which is also
            // the default when the extra is missing; any other value skips the load here.
            loadData();// 载入数据
        }

        return view;
    }

    /**
     * With notWearAdapter null, the next setNotWearList treats its reply as page 1 and leaves page
     * unchanged. Nothing happens while no presenter is set; start also shows the loading
     * indicator.
     */
    public void loadData() {
        if(mPresenter != null) {
            // A reload starts a new list under a new adapter, with its first date header.
            lists = new ArrayList<>();
            savedDate = "";
            notWearAdapter = null;
            page =1;
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }
    //显示未佩戴厂牌列表数据
    @Override
    public void setNotWearList() {
        Log.d(TAG, "-----------setNotWearList()-----------");
        // The presenter stored this reply just before calling here; each element of eventNewsList
        // becomes one staff row.
        JSONObject objectNotWearList = mPresenter.getNotWearlist();
        Log.d(TAG, "未佩戴厂牌列表 " + objectNotWearList.toString());
        // Only the day is kept: parse reads a leading yyyy-MM-dd and ignores trailing text, and
        // format writes it back, so entries that differ only in time of day share one header.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            JSONArray notWearArrays = objectNotWearList.getJSONArray("eventNewsList");
            if (notWearArrays.length() != 0) {
                //解析数据
                for (int a = 0; a < notWearArrays.length(); a++){
                    ArrayList<AbnormalItem> abnormalItems = new ArrayList<>();
                    AbnormalList abnormalList = new AbnormalList();
                    AbnormalItem right_notWear = new AbnormalItem();
                    JSONObject ABNitem = notWearArrays.getJSONObject(a);
                    JSONArray noWearRightArray = ABNitem.getJSONArray("newsDetails");
                    // Each newsDetails entry becomes one child item with parallel itemtime and
                    // itemhour lists, one slot per dayDetails period; a fresh AbnormalItem after
                    // each add keeps children from sharing lists.
                    for (int d=0;d<noWearRightArray.length();d++){
                        right_notWear.itemtime = new ArrayList<>();
                        right_notWear.itemhour = new ArrayList<>();
                        JSONObject noWearRightobject = noWearRightArray.getJSONObject(d);
                        JSONArray allRight = noWearRightobject.getJSONArray("dayDetails");
                        right_notWear.time = noWearRightobject.getString("date");
                        for (int e=0;e<allRight.length();e++){
                            JSONObject noWearobj = allRight.getJSONObject(e);
                            String start_h_m = noWearobj.getString("sDate");
                            String end_h_m = noWearobj.getString("eDate");
                            right_notWear.itemtime.add(start_h_m + "—" + end_h_m);
                            right_notWear.itemhour.add(noWearobj.getString("event"));
                        }
                        abnormalItems.add(right_notWear);
                        right_notWear = new AbnormalItem();
                    }

                    //附加信息作为最后一项，时间段由起止日期拼接
                    AbnormalItem callorderJson = new AbnormalItem();
                    callorderJson.itemtime = new ArrayList<>();
                    callorderJson.itemhour = new ArrayList<>();
                    callorderJson.time = ABNitem.getJSONObject("extraContentInfo").getString("extraContentSDate")+"-"+ABNitem.getJSONObject("extraContentInfo").getString("extraContentEDate");
                    // The empty itemtime keeps both lists the same length, with the message as the
                    // only itemhour entry.
                    callorderJson.itemtime.add("");
                    callorderJson.itemhour.add(ABNitem.getJSONObject("extraContentInfo").getString("extraContentMsg"));

                    abnormalItems.add(callorderJson);

                    //设置异常时间的日期
                    String builddate = sdf.format(sdf.parse(ABNitem.getString("sDate")));
                    // Example: entries whose sDate falls on days A, A, B give rows header A,
                    // staff, staff, header B, staff. The header is its own AbnormalList, so a new
                    // one is made for the staff fields.
                    if(!savedDate.equals(builddate)){
                        abnormalList.buildDate = builddate;
                        savedDate = builddate;
                        lists.add(abnormalList);
                        abnormalList = new AbnormalList();
                    }

                    abnormalList.name = ABNitem.getString("staffName");
                    abnormalList.staffId = ABNitem.getString("staffId");
                    abnormalList.hour = ABNitem.getString("content");
                    abnormalList.BU = ABNitem.getString("orgName");
                    if(ABNitem.getString("address").isEmpty()){
                        abnormalList.place = "";
                    } else{
                        abnormalList.place = ABNitem.getString("address");
                    }

                    abnormalList.abnormalitems = abnormalItems;
                    lists.add(abnormalList);
                }

                // A non-null adapter means this page was asked for by load-more.
                if (notWearAdapter != null) {
                    page++;
                }

                // First page: attach a new adapter and swap the empty view for the list; later
                // pages only append to lists and notify the adapter.
                if (notWearAdapter == null) {
                    notWearAdapter = new MyAbnormalExpandableListAdapter2(getContext(), lists);
                    mListView.setAdapter(notWearAdapter);
                    mListView.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                }else{
                    notWearAdapter.notifyDataSetChanged();
                }
                //不足一页时表示没有更多数据
                if (notWearArrays.length() < 10) {
                    mListView.ifloading(true);
                    mListView.noData();
                } else {
                    mListView.loadComplete();
                }

            } else {
                // An empty page uses the page echoed in the reply: on page 1 the list is hidden
                // and the empty view shown, on a later page only the end of data is signalled.
                if (objectNotWearList.getInt("page") == 1) {
                    mListView.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                } else {
                    mListView.noData();
                }
            }

        } catch (JSONException | ParseException e) {
            // A malformed entry or unparseable sDate stops parsing here; rows already appended
            // stay in lists, but the adapter isn't created or notified in this call.
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(AbnormalFragment_NotWear_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void onLoad() {
        Log.d(TAG, "-----------上拉加载-----------");
        // The next page is set before the request; page advances only once that page has arrived,
        // so a failed page is asked for again. The presenter reads it through setPage.
        mPresenter.setPage(page + 1);
        mPresenter.loadMoreData();
    }

    /**
     * Called by the presenter after a failed or rejected request so the list leaves its loading
     * state.
     */
    public void loadComplete() {
        mListView.loadComplete();
    }
}
