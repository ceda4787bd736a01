/*
 * Lists the visitor records for one filter tab and pages through them. Page, filter type and date
 * are set on the presenter first; then start fetches page 1 or loadMoreData fetches the next page.
 * Each reply arrives in setVisitorManagementList, which appends rows to list. A null adapter marks
 * a fresh load, while a non-null one means a load-more reply, so page advances and the adapter is
 * only notified. Pull-to-refresh and picking a date both reset through init and restart, and
 * scrolling to the last row asks for more while isLoading allows it.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyVisitorManageAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.VisitorManageList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorManagementListFragment extends MainFraApplication implements VisitorManagementListFragment_Contract.View, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Created in onCreate with this fragment as its view; every load goes through it.
     */
    private VisitorManagementListFragment_Contract.Presenter mPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout statusNum;
    private TextView mNoData,statusNumText;
    private ListViewForLoad mListView;
    private MyVisitorManageAdapter adapter;
    /**
     * Rows received so far, in arrival order; init and onCreateView replace it with a new empty
     * list rather than clearing it in place.
     */
    private List<VisitorManageList> list = new ArrayList<>();

    /**
     * Read for the "dateInfo" date that each first load sends, giving an empty string if the key
     * is absent.
     */
    private SharedPreferences sp;
    /**
     * The filterType argument, 0 to 3 as set by VisitorManagementActivity; it is sent to the
     * presenter and picks the suffix of the header text.
     */
    private int fraChangeFlag;
    /**
     * Number of the last page received; load-more asks for page + 1.
     */
    private int page;
    /**
     * Set once the first page has been requested for the current view, so later initData calls do
     * nothing until the view is recreated.
     */
    private boolean flagLoadData = false;

    private final static String TAG="[FMP]"+ VisitorManagementListFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        setPresenter(new VisitorManagementListFragment_Presenter(getContext(), this));
        // requireNonNull throws if the fragment was added without arguments.
        fraChangeFlag = Objects.requireNonNull(getArguments()).getInt("filterType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_people_status_list, container, false);

        mListView = (ListViewForLoad) v.findViewById(R.id.status_list_listview);
        mListView.setDivider(null);
        mListView.setInterface(iLoadListener);
        // Row taps open the confirm screen; the location icon inside a row is handled separately
        // through the adapter's position listener.
        mListView.setOnItemClickListener(listener);
        mNoData = (TextView) v.findViewById(R.id.status_list_noData);
        statusNum = (RelativeLayout) v.findViewById(R.id.status_num);
        statusNumText = (TextView) v.findViewById(R.id.status_numText);
        ImageView cancel=(ImageView) v.findViewById(R.id.status_num_cancel);
        statusNum.setBackgroundColor(getResources().getColor(R.color.colorView));
        // The header bar starts hidden and is shown only when a reply has rows.
        statusNum.setVisibility(View.GONE);
        statusNumText.setTextColor(Color.BLACK);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusNum.setVisibility(View.GONE);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.status_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        // initData also reads sp, so it must not run before this view has been created.
        sp = getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // The fragment instance can outlive its view, so the paging state is reset here; otherwise
        // a rebuilt view would append to the old rows and skip its first load.
        adapter = null;
        list = new ArrayList<>();
        flagLoadData = false;
        isLoading = false;
        ListViewLoadlistener();
        // Only the first tab loads straight away, because the pager shows it first without firing
        // onPageSelected; the other tabs load when selected. The setters run before start so the
        // request carries page 1, this tab's filter and the stored date.
        if (mPresenter!=null && fraChangeFlag==0){
            page=1;
            mPresenter.setPage(page);
            mPresenter.setFilterType(fraChangeFlag);
            mPresenter.setDate(sp.getString("dateInfo", ""));
            mPresenter.start();
            flagLoadData=true;
            setFilter();
        }
        return v;
    }

    public void setFilter(){
        Log.d(TAG, "-----------setFilter()-----------");
        // The button belongs to the activity's layout, not to this view, so whichever fragment
        // called setFilter last receives its clicks.
        ImageView filterButton=(ImageView) getActivity().findViewById(R.id.visitormanagement_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();//获取系统的日期
                //年
                int year = calendar.get(Calendar.YEAR);
                //月
                int month = calendar.get(Calendar.MONTH);
                //月中的某一天
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The picker opens on today's date.
                DatePickerDialog dialog=new DatePickerDialog(Objects.requireNonNull(getActivity()), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int setYear, int setMonth, int dayOfMonth) {
                        // DatePicker months count from 0, so setYear Y, setMonth 2 and dayOfMonth
                        // 7 become "Y-03-07" after padding.
                        int monthOfYear = setMonth + 1;
                        String s1 = String.valueOf(monthOfYear);
                        String s2 = String.valueOf(dayOfMonth);
                        //月和日补零，格式为 yyyy-MM-dd
                        String dateS_00 = setYear + "-" + (monthOfYear < 10 ? "0" + monthOfYear : s1) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : s2);
                        // The picked date goes only to the presenter, not to sp; init then drops
                        // the adapter and list so the reply replaces the rows instead of
                        // appending, and it must precede start so page 1 is requested.
                        mPresenter.setDate(dateS_00);
                        mPresenter.setFilterType(fraChangeFlag);
                        init();
                        mPresenter.start();
                    }
                }, year, month, day);
                // Dates after now cannot be picked.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });
    }

    public void initData(){
        Log.d(TAG, "-----------initData()-----------");
        // flagLoadData makes this a no-op after the first load of the current view, so returning
        // to a tab keeps its rows; refresh and the date filter reload through init instead.
        if (mPresenter!=null && !flagLoadData){
            page=1;
            mPresenter.setPage(page);
            mPresenter.setFilterType(fraChangeFlag);
            mPresenter.setDate(sp.getString("dateInfo", ""));
            mPresenter.start();
            flagLoadData=true;
        }
    }

    /**
     * Expects "finalUpdateInfo" with date, time and count strings, "visitorList" holding the rows,
     * and an integer "count" of all matching rows. A missing key throws JSONException, which is
     * only printed; rows parsed before it stay in list but the adapter is not updated for them.
     */
    @Override
    public void setVisitorManagementList(JSONObject data) {
        Log.d(TAG, "-----------setVisitorManagementList()-----------");
        try {
            JSONObject finalUpdateInfo = data.getJSONObject("finalUpdateInfo");
            // visitorList is read as a string and parsed again, so it is accepted both as a JSON
            // array and as a string holding one.
            JSONArray jsonArray = new JSONArray(data.getString("visitorList"));
            Log.d(TAG,"访客列表页面下载信息 "+jsonArray.toString());
            if (jsonArray.length() != 0) {
                //设置顶上的数量统计
                switch (fraChangeFlag) {
                    case 0:
                        // Tab 0 shows the plain count; tabs 1 to 3 add their tab title after it,
                        // matching the titles set by VisitorManagementActivity.
                        statusNumText.setText(getString(R.string.visitor_management_jiezhi)+finalUpdateInfo.getString("date")+" "+finalUpdateInfo.getString("time")+
                                getString(R.string.visitor_management_gong)+finalUpdateInfo.getString("count")+getString(R.string.visitor_management_weifangke));
                        break;
                    case 1:
                        statusNumText.setText(getString(R.string.visitor_management_jiezhi)+finalUpdateInfo.getString("date")+" "+finalUpdateInfo.getString("time")+
                                getString(R.string.visitor_management_gong)+finalUpdateInfo.getString("count")+getString(R.string.visitor_management_weifangke)+getString(R.string.visitor_management_tab2));
                        break;
                    case 2:
                        statusNumText.setText(getString(R.string.visitor_management_jiezhi)+finalUpdateInfo.getString("date")+" "+finalUpdateInfo.getString("time")+
                                getString(R.string.visitor_management_gong)+finalUpdateInfo.getString("count")+getString(R.string.visitor_management_weifangke)+getString(R.string.visitor_management_tab3));
                        break;
                    case 3:
                        statusNumText.setText(getString(R.string.visitor_management_jiezhi)+finalUpdateInfo.getString("date")+" "+finalUpdateInfo.getString("time")+
                                getString(R.string.visitor_management_gong)+finalUpdateInfo.getString("count")+getString(R.string.visitor_management_weifangke)+getString(R.string.visitor_management_tab4));
                        break;
                    default:
                        break;
                }
                statusNum.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                // The header hides itself 5000 ms later, posted to the main thread through the
                // activity's main looper.
                new Handler(getActivity().getMainLooper()).postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        statusNum.setVisibility(View.GONE);
                    }
                }, 5000);

                for (int i = 0; i < jsonArray.length(); i++) {
                    VisitorManageList people = new VisitorManageList();
                    JSONObject object = jsonArray.getJSONObject(i);
                    people.setAppliocationCode(object.getString("applicationCode"));
                    people.setVisitorName(object.getString("visitorName"));
                    people.setVisitorPhone(object.getString("visitorPhone"));
                    people.setVisitorGender(object.getString("visitorGender"));
                    people.setApplicationStime(object.getString("applicationStime"));
                    people.setVisitorStime(object.getString("visitorStime"));
                    people.setVisitorEtime(object.getString("visitorEtime"));
                    people.setVisitorStatus(object.getString("visitorStatus"));
                    people.setRemainTime(object.getString("visitorFinalUpdateInfo"));
                    // isNull is true both for a missing key and for JSON null, so visitors without
                    // location data skip this block.
                    if (!object.isNull("visitorLocationInfo")){
                        JSONObject bgLocationObject = object.getJSONObject("visitorLocationInfo");
                        Map<String,String> bgLocationInfo=new HashMap<>();
                        bgLocationInfo.put("locationCodeId",bgLocationObject.getString("locationCodeId"));
                        bgLocationInfo.put("floorCodeId",bgLocationObject.getString("floorCodeId"));
                        bgLocationInfo.put("mapId",bgLocationObject.getString("mapId"));
                        bgLocationInfo.put("x",bgLocationObject.getString("x"));
                        bgLocationInfo.put("y",bgLocationObject.getString("y"));
                        bgLocationInfo.put("locationName",bgLocationObject.getString("locationName"));
                        bgLocationInfo.put("locationMapUrl",bgLocationObject.getString("locationMapUrl"));
                        people.setBgLocationInfo(bgLocationInfo);
                        people.setLocationName(bgLocationObject.getString("locationName"));
                    }
                    list.add(people);
                }

                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    // For example, after page 1 the first load-more requests page 2, and only this
                    // reply moves page from 1 to 2.
                    page++;
                }
                // Building the adapter also hides the no-data text, which an earlier empty reply
                // may have shown.
                if (adapter == null) {
                    adapter = new MyVisitorManageAdapter(this.getContext(), list);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // The listener is set again on every reply; it builds the map link for a row's
                // location icon.
                adapter.setOnPositionListener(new MyVisitorManageAdapter.OnPositionListener() {
                    @Override
                    public void OnClick(int position) {
                        VisitorManageList people = (VisitorManageList)adapter.getItem(position);
                        // LinkedHashMap keeps insertion order, so toString gives "{staffName=...,
                        // locationCodeId=..., ...}" in that order; removing the braces and turning
                        // ", " into "&" yields a query like "staffName=A&locationCodeId=B". Only
                        // the name is URI-encoded, so a comma or space in it cannot be taken for a
                        // separator.
                        Map map=new LinkedHashMap<>();
                        map.put("staffName",Uri.encode(people.getVisitorName()));
                        map.put("locationCodeId",people.getBgLocationInfo().get("locationCodeId"));
                        map.put("floorCodeId",people.getBgLocationInfo().get("floorCodeId"));
                        map.put("mapId",people.getBgLocationInfo().get("mapId"));
                        map.put("x",people.getBgLocationInfo().get("x"));
                        map.put("y",people.getBgLocationInfo().get("y"));
                        String temp=map.toString().substring(1,map.toString().length()-1).replace(", ","&");
                        String locationUrl=people.getBgLocationInfo().get("locationMapUrl")+"?"+temp;
                        Log.d(TAG, "当前位置链接："+locationUrl);
                        Intent intent = new Intent(getActivity(), FDLocationActivity.class);
                        intent.putExtra("locationUrl", locationUrl);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                // count is the total across all pages: with count 25 and 25 rows held, setNoData
                // stops further loading; with fewer, loadComplete lets the next scroll fetch more.
                if (list.size() == data.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            }else {
                // With no rows in the reply, the empty view appears only when the total is 0; an
                // empty page while count is non-zero leaves the screen and isLoading unchanged.
                if (data.getInt("count")==0){
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    statusNum.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(VisitorManagementListFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // init runs before start so the refresh asks for page 1 and replaces the rows; the spinner
        // is stopped at once, not when the reply arrives.
        init();
        mPresenter.start();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Resets paging so the next reply is handled as a fresh first page; the presenter keeps its
     * filter type and date, and isLoading is not touched.
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        page = 1;
        mPresenter.setPage(page);
        adapter = null;
        list = new ArrayList<>();
    }

    // 专用数据加载监听
    boolean isLoading = false;
    /**
     * Called only from the scroll listener below, after isLoading has been set; isLoading stays
     * true while a request is pending and after setNoData, and only loadComplete or a new view
     * clears it.
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // Each load-more asks for the page after the last one received; page advances only
            // once that page has arrived, so a failed page is asked for again.
            mPresenter.setPage(page + 1);
            mPresenter.loadMoreData();
        }
    };

    /**
     * Row count as last reported by onScroll, used to tell when the last row is visible.
     */
    int mTotalItemCount;

    private void ListViewLoadlistener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动到最后一行并且处于空闲状态
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
                    // isLoading is set before the request so repeated idle events at the bottom
                    // send only one load-more.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;
                boolean enable = true;
                // With no children, as on an empty list, enable stays true so refresh still works
                // on an empty screen.
                if (mListView != null && mListView.getChildCount() > 0) {
                    // 检查是否在第一个位置
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // 检查滑动到顶部
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Pull-to-refresh is allowed only when the first row's top sits at the top edge,
                // so pulling down mid-list scrolls instead of refreshing.
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    AdapterView.OnItemClickListener listener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition reads from the list's adapter; the row's application code is what
            // the confirm screen is opened with.
            VisitorManageList visitor = (VisitorManageList) parent.getItemAtPosition(position);
            Intent intent = new Intent(getActivity(), VisitorConfirmActivity.class);
            intent.putExtra("applicationCode", visitor.getAppliocationCode());
            intent.putExtra("VisitorFlag", 4);
            startActivity(intent);
        }
    };

    /**
     * Called after a page that still leaves rows unloaded; ends the list's loading state and
     * clears isLoading so the next bottom scroll can load again.
     */
    public void loadComplete() {
        mListView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // Sets isLoading rather than clearing it, which keeps onScrollStateChanged from asking for
        // more once every row is held.
        isLoading = true;
        mListView.noData();
    }

}
