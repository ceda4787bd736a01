/*
 * Shows the paged list of field-work applications whose signature is finished. It supports
 * pull-to-refresh from the top, load-more from the bottom, and a tap that opens the detail screen.
 * refresh resets paging, the list and the adapter, then hands the date filter and page 1 to the
 * presenter; each load-more step raises the page and fetches again. Each response comes back
 * through setList, which appends the page and compares the list size with the server's count to
 * decide whether more pages remain. pageReceived and loadComplete together step the page back when
 * a requested page never arrives, so the next load-more asks for it again.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish;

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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.detail.SignFieldcard_Detail_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignFragment_Fieldcard_Finish extends MainFraApplication implements SignFragment_Finish_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private final static String TAG = "[FMP]" + SignFragment_Fieldcard_Finish.class.getSimpleName();
    private SignFragment_Finish_Contract.Presenter mPresenter;
    /**
     * Rows gathered across all loaded pages, one map of string fields per application. refresh
     * replaces it with a new list.
     */
    private List<Map<String, String>> list = new ArrayList<>();
    private MySignFieldcardArrayAdapter adapter;
    private ListViewForLoad listView;
    private TextView noData;
    private SwipeRefreshLayout swipeRefreshLayout;
    // 页码
    private int page;
    private boolean pageReceived = true;   // false while a load-more page has not yet arrived
    /**
     * Date filter from the last refresh. Pull-to-refresh reuses it, and null means no filter.
     */
    private Map<String, String> myMap;
    // 当前数据的项目条数
    int mTotalItemCount;
    // 是否正在加载数据
    boolean isLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");

        // The presenter is created in onCreate, which runs before onCreateView, so it already
        // exists when onCreateView may call refresh.
        setPresenter(new SignFragment_Fieldcard_Finish_Presenter(getContext(), this));
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the fragment
        View root = inflater.inflate(R.layout.fragment_message_signature_fieldcard_list, container, false);

        // 取得控件
        noData = (TextView) root.findViewById(R.id.sign_filedcard_list_noData);
        listView = (ListViewForLoad) root.findViewById(R.id.sign_filedcard_list_listview);

        RelativeLayout searchbar = (RelativeLayout) root.findViewById(R.id.sign_filedcard_list_layout);
        // The search bar in this layout is hidden for this list.
        searchbar.setVisibility(View.GONE);

        //  下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.sign_filedcard_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        // 上拉加载设置
        listView.setInterface(iLoadListener);

        // 取得点击项数据
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 取得点击项
                String applicationCode = ((Map<String, String>) (adapter.getItem(position))).get("applicationCode");
                // 跳转到外勤管理详情
                Intent intent = new Intent(getActivity(), SignFieldcard_Detail_Activity.class);
                intent.putExtra("applicationCode", applicationCode);
                // Type 1 is the same signatureType the presenter sends with the list request.
                intent.putExtra("signatureType", 1);
                startActivity(intent);
                // Runs right after startActivity, so the slide-in animation applies to the detail
                // screen's entry.
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });


        // Installs the scroll listener that starts load-more and controls when pull-to-refresh is
        // allowed.
        ListViewLoadlistener();

        // 判断是否已经页面间传值
        if (getActivity().getIntent().getIntExtra("pageId", 200) == 4) {
            refresh(null);
        }
        return root;
    }

    /**
     * 条件刷新
     *
     * @param map
     */
    public void refresh(Map<String, String> map) {
        // 防止空指针
        if (mPresenter != null) {
            // 参数设置
            page = 1;
            // A fresh start is not a pending load-more, so if page 1 fails the page is not stepped
            // back to 0.
            pageReceived = true;
            this.myMap = map;
            list = new ArrayList<>();
            // Set to null so the next non-empty response builds a new adapter over the new list
            // instead of notifying the one created on the old list.
            adapter = null;
            mPresenter.setMap(myMap);
            mPresenter.setPage(page);
            mPresenter.start();
        }
    }

    /**
     * 外勤列表
     */
    @Override
    public void setList(JSONObject object) {
        // A response has arrived, so a loadComplete after it keeps the current page.
        pageReceived = true;
        // 显示ListView
        listView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);

        Log.d(TAG, "-----------setFieldCardList()-----------");
        try {
            // signatureList is read as a string and then parsed. Every row must have all ten keys
            // below, or getString throws and the whole page is dropped.
            final JSONArray listArray = new JSONArray(object.getString("signatureList"));
            if (listArray.length() != 0) {
                // 封装
                List<Map<String, String>> pageList = new ArrayList<>();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject jsonObject = listArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("staffId", jsonObject.getString("staffId"));
                    map.put("staffName", jsonObject.getString("staffName"));
                    map.put("staffPicPath", jsonObject.getString("staffPicPath"));
                    map.put("applicationCode", jsonObject.getString("applicationCode"));
                    map.put("applicationStime", jsonObject.getString("applicationStime"));
                    map.put("applicationEtime", jsonObject.getString("applicationEtime"));
                    map.put("applicationContent", jsonObject.getString("applicationContent"));
                    map.put("orgName", jsonObject.getString("orgName"));
                    map.put("reviewTime", jsonObject.getString("reviewTime"));
                    map.put("reviewStatus", jsonObject.getString("reviewStatus"));
                    pageList.add(map);
                }
                list.addAll(pageList);

                if (adapter == null) {
                    // 创建适配器
                    adapter = new MySignFieldcardArrayAdapter(getContext(), list);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // 判断数据总数和相等

                if (list.size() == object.getInt("count")) {
                    setNoData();
                } else {
                    // 数据加载完毕
                    loadComplete();
                }

            } else {
                // 判断是否是后几页已经没了数据
                if (object.getInt("count") == 0) {
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // None of the page was kept, so it is asked for again on the next load-more.
            pageReceived = false;
            loadComplete();
        }
    }

    @Override
    public void setPresenter(SignFragment_Finish_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // 下拉刷新
        refresh(myMap);
        // 刷新动画消失
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 设置上拉加载监听
     */
    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Load-more fires when the last visible row is the last item, scrolling has
                // stopped and no load is running. isLoading stays true until loadComplete clears
                // it, and setNoData keeps it set.
                if (absListView.getLastVisiblePosition() == mTotalItemCount - 1 && i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                    isLoading = true;
                    listView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                SwipeRefreshLayout lv = swipeRefreshLayout;
                // Records the total item count for the check in onScrollStateChanged.
                mTotalItemCount = i2;
                boolean enable = true;
                if (listView != null && listView.getChildCount() > 0) {

                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // Pull-to-refresh is allowed only when the first row sits flush at the top, so
                    // a downward drag in the middle of the list scrolls instead of refreshing. An
                    // empty list leaves it enabled.
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                lv.setEnabled(enable);
            }
        });
    }

    /**
     * 上拉加载监听类
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // Worked example: with page 2 loaded, onLoad asks for page 3 and marks it pending. If
            // that request fails, loadComplete sets page back to 2, so the next pull asks for 3
            // again.
            page = page + 1;
            pageReceived = false;
            mPresenter.setPage(page);
            mPresenter.getList();
        }
    };

    public void loadComplete() {
        if (!pageReceived) {
            // The requested page never arrived, so it is asked for again on the next load-more.
            page = page - 1;
            pageReceived = true;
        }
        // 重置上滑UI
        listView.loadComplete();
        // Clearing isLoading lets the next scroll to the bottom start another load.
        isLoading = false;
    }

    private void setNoData() {
        // Keeping isLoading set stops the scroll listener from starting more load-more requests
        // once every row is loaded.
        isLoading = true;
        listView.noData();
    }

}
