/*
 * Shows the completed face-access approvals as a paged list with pull-to-refresh and load-more at
 * the bottom. refresh resets to page 1 and starts the presenter, while the scroll listener asks
 * for the next page through iLoadListener. Each page that arrives goes to setList, which appends
 * it and compares the running size with the server's total count to decide whether more pages
 * exist. page, pageReceived and isLoading are shared by these paths: loadComplete steps page back
 * when a requested page did not arrive, and setNoData leaves isLoading set so that no further page
 * is requested.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signfinish;

import android.content.Intent;
import android.os.Bundle;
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
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFaceAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signfinish.SignFragment_Visitor_Finish;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish.SignFragment_Finish_Contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignFragment_FaceAccess_Finish extends MainFraApplication implements SignFragment_Finish_Contract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + SignFragment_Visitor_Finish.class.getSimpleName();
    private SignFragment_Finish_Contract.Presenter mPresenter;
    private SwipeRefreshLayout swipeRefreshLayout;  // 刷新

    private ListViewForLoad listView;   // 列表
    private List<Map<String, String>> list = new ArrayList<>(); // 数据集合
    private MySignFaceAdapter adapter;
    private TextView noData;    // 无数据
    private int page;   // 显示第几页的页码
    /**
     * Set false by onLoad and back to true by setList or refresh, so that loadComplete can tell a
     * failed load-more from one that succeeded.
     */
    private boolean pageReceived = true;   // false while a load-more page has not yet arrived
    /**
     * Copied from onScroll so that the scroll-state handler can check whether the last row is
     * showing.
     */
    int mTotalItemCount; // 当前页 总数目
    /**
     * Also left true by setNoData, which stops further load-more requests once all rows are
     * loaded.
     */
    boolean isLoading = false;  // boolean属性：是否在加载中,默认为false
    /**
     * Kept so that pull-to-refresh reloads with the same filter the last refresh used.
     */
    private Map<String, String> myMap;   // 筛选条件

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The presenter reaches the field only through setPresenter, and refresh does nothing
        // until it is set.
        SignFragment_FaceAccess_Finish_Presenter mPresenter = new SignFragment_FaceAccess_Finish_Presenter(getContext(), this);
        setPresenter(mPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_signature_fieldcard_list, container,false);
        // 无内容页面
        noData = (TextView) view.findViewById(R.id.sign_filedcard_list_noData);
        // 列表
        listView = (ListViewForLoad) view.findViewById(R.id.sign_filedcard_list_listview);
        // 布局
        RelativeLayout listLayout = (RelativeLayout) view.findViewById(R.id.sign_filedcard_list_layout);
        listLayout.setVisibility(View.GONE);

        // 下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sign_filedcard_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain,R.color.date_time_bg );

        // 上拉加载
        listView.setInterface(iLoadListener);   // 监听上拉加载
        // 申请人列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = (Map<String, String>) adapter.getItem(position);
                Intent intent = new Intent(getContext(), FaceAccessControlActivity.class);
                // Only the tapped row's application code is passed, together with flag 2.
                intent.putExtra("accessFlag", 2);
                intent.putExtra("applicationCode", map.get("applicationCode"));
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        // 滚动事件监听
        ListViewLoadlistener();
        // The list loads at once only when the activity was opened on the completed tab (pageId
        // 8). Otherwise the host fragment starts the load when this tab is selected.
        if (getActivity().getIntent().getIntExtra("pageId", 200) == 8) {
            refresh(null);  //请求网络数据
        }
        return view;
    }

    /**
     * 数据刷新
     */
    public void refresh(Map<String, String> map){
        Log.d(TAG, "-----------refresh()-----------");
        if (mPresenter != null) {
            // Starts again from page 1. A new list and a null adapter make the next setList build
            // a fresh adapter, so rows from the previous query or filter are dropped instead of
            // being appended to.
            page = 1;
            pageReceived = true;
            myMap = map;
            list = new ArrayList<>();
            adapter = null;
            mPresenter.setPage(page);
            mPresenter.setMap(map);
            mPresenter.start();
        }
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        refresh(myMap);
        // The swipe spinner is hidden at once; progress during the request is shown through
        // setLoadingIndicator instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setList(JSONObject jsonObject) {
        // Marks the pending page as arrived before parsing, so a later loadComplete keeps the page
        // number.
        pageReceived = true;
        listView.setVisibility(View.VISIBLE); // 填入数据后会显示数据
        noData.setVisibility(View.GONE);
        Log.d(TAG, "-----------setFieldCardList()-----------");
        try {
            // Every listed key must exist on each item. A missing key throws JSONException,
            // parsing stops there and the error is only printed.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("faceAccessControlApplicationList"));
            if (jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("applicationCode", o.getString("applicationCode"));
                    map.put("staffId", o.getString("staffId"));
                    map.put("staffName", o.getString("staffName"));
                    map.put("orgName", o.getString("orgName"));
                    map.put("staffPicPath", o.getString("staffPicPath"));
                    map.put("facePicPath", o.getString("facePicPath"));
                    map.put("applicationStime", o.getString("applicationStime"));
                    map.put("applicationEtime", o.getString("applicationEtime"));
                    map.put("cameraInfo", o.getString("cameraInfo"));
                    map.put("reviewTime", o.getString("reviewTime"));
                    map.put("reviewStatus", o.getString("reviewStatus"));
                    list.add(map);
                }
                // 存在或(不存在+补充)
                if (adapter == null) {
                    //设置Adapter
                    adapter = new MySignFaceAdapter(getContext(), list, 2);
                    listView.setAdapter(adapter);
                } else {
                    //刷新数据
                    adapter.notifyDataSetChanged();
                }
                // count is the server's total over all pages. With a limit of 10 and a count of
                // 23, the sizes go 10, 20, 23, and only the third page ends loading through
                // setNoData.
                if (list.size() == jsonObject.getInt("count")) {
                    // 到底了
                    setNoData();
                } else {
                    // 完成刷新并释放头部
                    loadComplete();
                }
            } else {
                // 首次请求空数据
                if (jsonObject.getInt("count") == 0) {
                    listView.setVisibility(View.GONE);      // 隐藏填入数据时显示的界面
                    noData.setVisibility(View.VISIBLE);     // 显示无数据页面
                } else {
                    //第二次请求空数据，即到底了
                    setNoData();
                }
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

    private void ListViewLoadlistener(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load-more starts only when scrolling stops with the last row visible and no
                // load is running or finished.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        //加载更多   
                        isLoading = true;
                        listView.loading();
                        if (iLoadListener != null) {
                            iLoadListener.onLoad();
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //获取加载的数据项   
                mTotalItemCount = totalItemCount;

                // Pull-to-refresh stays enabled for an empty list. Otherwise it is enabled only
                // when the first row sits exactly at the top, so pulling down in mid-list scrolls
                // the list instead.
                boolean enable = true;
                if (listView != null && listView.getChildCount() > 0) {
                    // 检查是否拉到最顶部   listView第一个可见项为第一条，第一条Item距离顶部的距离为0
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    enable = firstItemVisible && topOfFirstItemVisible;

                }
                swipeRefreshLayout.setEnabled(enable);    //设置不可用或者可用
            }
        });
    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // Calls getList rather than start, so setLoadingIndicator(true) is not called for a
            // next page.
            page = page + 1;
            pageReceived = false;
            mPresenter.setPage(page);
            mPresenter.getList();
        }
    };

    /**
     * Called by setList when more pages remain and by the presenter after a failed or rejected
     * request. For example, if page 3 was requested and the request fails, page drops back to 2
     * and the next load-more asks for 3 again.
     */
    public void loadComplete(){
        if (!pageReceived) {
            // The requested page never arrived, so it is asked for again on the next load-more.
            page = page - 1;
            pageReceived = true;
        }
        this.listView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // Leaving isLoading true blocks the scroll listener until a later loadComplete clears it.
        isLoading = true;
        this.listView.noData();
    }

}
