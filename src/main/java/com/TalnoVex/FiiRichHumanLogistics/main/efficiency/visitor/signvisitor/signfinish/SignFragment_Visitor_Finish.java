/*
 * Shows the visitor sign-offs that are already finished as a paged list with pull-to-refresh and
 * load-more. refresh resets page to 1, drops the list and adapter, and starts the presenter; the
 * presenter hands each reply to setList, which appends rows, creates the adapter on a first page
 * and otherwise notifies it. Load-more fires when the list stops scrolling on its last row and
 * asks the presenter for page + 1. isLoading blocks further requests until loadComplete clears it,
 * and setNoData holds it at the end. Tapping a row opens the visitor confirmation screen for its
 * applicationCode.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signfinish;

import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignVisitorArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.VisitorConfirmActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish.SignFragment_Finish_Contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignFragment_Visitor_Finish extends MainFraApplication implements SignFragment_Finish_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + SignFragment_Visitor_Finish.class.getSimpleName();

    private TextView noData;
    /**
     * Last filter passed to refresh, reused by pull-to-refresh so the filter survives a manual
     * reload.
     */
    private Map<String,String> myMap;
    private ListViewForLoad listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MySignVisitorArrayAdapter adapter;
    /**
     * Rows parsed so far across all loaded pages; refresh replaces it with a new list, and the
     * adapter is built over that same instance.
     */
    private List<Map<String,String>> list = new ArrayList<>();
    private SignFragment_Finish_Contract.Presenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The presenter is created here, so refresh does nothing until onCreate has run;
        // getContext supplies the presenter's main-looper Handler.
        setPresenter(new SignFragment_Visitor_Finish_Presenter(getContext(),this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_signature_fieldcard_list, container, false);
        //初始化布局
        noData = view.findViewById(R.id.sign_filedcard_list_noData);
        listView = view.findViewById(R.id.sign_filedcard_list_listview);
        RelativeLayout relativeLayout = view.findViewById(R.id.sign_filedcard_list_layout);
        // This tab hides the sign_filedcard_list_layout section of the shared list layout.
        relativeLayout.setVisibility(View.GONE);
        //下拉刷新
        swipeRefreshLayout = view.findViewById(R.id.sign_filedcard_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        //设置跳转详情页的监听
        listView.setInterface(iLoadListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each adapter item is a row map built in setList, so applicationCode is one of
                // its keys.
                Map<String,String> map = (Map<String,String>)adapter.getItem(position);
                String applicationCode = map.get("applicationCode");
                Intent intent = new Intent(getActivity(), VisitorConfirmActivity.class);
                intent.putExtra("applicationCode",applicationCode);
                intent.putExtra("VisitorFlag",5);
                startActivity(intent);
                //设置动画
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        ListViewLoadlistener();
        //定位页面
        if (getActivity().getIntent().getIntExtra("pageId",200) == 2){
            // The fragment loads itself only when opened directly on the finished tab; otherwise
            // the parent's page change or filter calls refresh.
            refresh(null);
        }
        return view;
    }

    //加载完成
    public void loadComplete() {
        // Called after a page arrives with more rows remaining, or after a failure, so the next
        // scroll to the bottom may load again.
        listView.loadComplete();
        isLoading = false;
    }

    //下拉刷新
    public void refresh(Map<String,String> myMap){
        Log.d(TAG, "-----------refresh()-----------");
        if (mPresenter != null){
            // Setting adapter to null marks the next setList as a first page, so it builds a fresh
            // adapter instead of incrementing page.
            page = 1;
            this.myMap = myMap;
            list = new ArrayList<>();
            adapter = null;
            mPresenter.setPage(page);
            mPresenter.setMap(myMap);
            mPresenter.start();
        }
    }

    @Override
    public void setList(JSONObject jsonObject) {
        // The list is shown up front; only an empty reply with count 0 switches to the no-data
        // text.
        listView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        Log.d(TAG, "-----------setFieldCardList()-----------");
        try {
            // A missing field throws JSONException, which is only printed; rows appended before it
            // stay in list.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("signatureList"));
            if (jsonArray.length() != 0){
                for (int i = 0; i<jsonArray.length(); i++){
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Map<String,String> map = new HashMap<>();
                    map.put("staffName",jsonObject1.getString("staffName"));
                    map.put("applicationCode",jsonObject1.getString("applicationCode"));
                    map.put("applicationStime", jsonObject1.getString("applicationStime"));
                    map.put("applicationEtime", jsonObject1.getString("applicationEtime"));
                    map.put("applicationContent",jsonObject1.getString("applicationContent"));
                    map.put("reviewTime",jsonObject1.getString("reviewTime"));
                    map.put("reviewStatus",jsonObject1.getString("reviewStatus"));
                    list.add(map);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (adapter != null) {
                    page++;
                }
                if (adapter == null) {
                    adapter = new MySignVisitorArrayAdapter(getContext(), list);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                //判断是否加载完成
                if (list.size() == jsonObject.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }
            }
            else if (jsonObject.getInt("count") == 0) {
                // An empty page with count 0 means nothing matches, so the no-data text replaces
                // the list.
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }
            else {
                // An empty page while count is nonzero means the end was passed, so load-more
                // stops.
                setNoData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void setPresenter(SignFragment_Finish_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }
    //下拉刷新
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // Pull-to-refresh keeps the current filter; the spinner stops at once, and the presenter's
        // loading indicator shows progress instead.
        refresh(myMap);
        swipeRefreshLayout.setRefreshing(false);
    }

    //上拉加载
    int mTotalItemCount;
    /**
     * Last page merged into list; load-more asks for page + 1.
     */
    private int page;
    /**
     * True while a load-more request is pending, and left true by setNoData so that no more pages
     * are requested.
     */
    boolean isLoading = false;
    //设置刷新监听
    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            //滚动状态改变时
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollState 0 is SCROLL_STATE_IDLE, so load-more starts only once scrolling
                // stops with the last item visible and no load pending.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == 0 && !isLoading) {
                    //加载
                    isLoading = true;
                    //加载中
                    listView.loading();
                    //监听方法
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }
            //可见item数量改变时
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stored for onScrollStateChanged, which gets no item count of its own.
                mTotalItemCount = totalItemCount;
                boolean enable = true;
                // Pull-to-refresh is enabled only when the first row sits at the very top, so a
                // drag inside the list scrolls it instead of refreshing; an empty list leaves it
                // enabled.
                if (listView != null && listView.getChildCount() > 0) {
                    // 检查列表是否处于顶部
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // The presenter sends whatever page was set last; page advances only once that page
            // has arrived, so a failed page is asked for again.
            //获取下一页的内容
            mPresenter.setPage(page + 1);
            mPresenter.getList();
        }
    };
    //加载完后显示无更多数据
    private void setNoData(){
        // isLoading stays true, so the scroll listener requests no more pages until a later
        // loadComplete clears it.
        isLoading = true;
        listView.noData();
    }
}
