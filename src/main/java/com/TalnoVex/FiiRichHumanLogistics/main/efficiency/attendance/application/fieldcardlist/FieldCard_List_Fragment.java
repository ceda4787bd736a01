/*
 * Shows the field clock-in history as a paged list, with pull-to-refresh and load-more on scroll.
 * reload drops the rows, resets paging to page 1 and asks the presenter to start. Each reply
 * arrives in setFieldCardList, which appends the rows as maps and records the page as loaded. It
 * then either re-arms load-more or marks the list finished once the row count reaches the server's
 * total. Scrolling to the last row while idle calls iLoadListener, which requests the page after
 * loadedPage. isLoading is shared by the scroll listener, loadComplete and setNoData, and it stops
 * the scroll listener from starting another load-more while one is pending.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist;

import android.app.Activity;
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
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFieldcardArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.FieldCard_Content_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @info 外勤打卡历史列表
 */
public class FieldCard_List_Fragment extends MainFraApplication implements FieldCard_List_Fragment_Contract.View,SwipeRefreshLayout.OnRefreshListener{
    private static final String TAG = "[FMP]" + FieldCard_List_Fragment.class.getSimpleName();

    private FieldCard_List_Fragment_Contract.Presenter mPresenter;

    private TextView noData;
    /**
     * Page last requested; reload sets it to 1 and each load-more sets it to loadedPage + 1.
     */
    private int page;
    private int loadedPage;//最后一次成功返回数据的页面
    private ListViewForLoad listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows that back the adapter, one map per record keyed by the server's field names; reload
     * replaces this list instead of clearing it.
     */
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Created for the first page that arrives after a reload; later pages only notify it, because
     * it holds the same list instance that new rows are appended to.
     */
    private MyFieldcardArrayAdapter adapter;
    /**
     * Read only by firstLoad and set from outside through setHasLoadData; reload does not change
     * it.
     */
    private boolean hasLoadData = false;
    //监听上拉加载更多数据
    int mTotalItemCount;
    /**
     * True while a load-more is pending or after setNoData; only loadComplete clears it, and while
     * it is true the scroll listener starts no new load.
     */
    boolean isLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"-----------onCreate()-----------");

        // The presenter is created here, with this fragment as its view, before onCreateView can
        // reach firstLoad and reload, which call it.
        setPresenter(new FieldCard_List_Fragment_Presenter(getContext(), this));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata,container,false);

        swipeRefreshLayout = view.findViewById(R.id.alluse_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain,R.color.date_time_bg);

        noData = view.findViewById(R.id.alluse_list_noData);

        listView = view.findViewById(R.id.alluse_list_listview);
        listView.setInterface(iLoadListener);

        // Reads applicationCode from the tapped row's map and opens the detail screen for a
        // result, so a change made there can trigger a reload of this list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //所点击item的数据
                String applicationCode = ((Map<String, Object>) adapter.getItem(position)).get("applicationCode").toString();
                //转到外勤（考勤）记录内容页面(点击回来要跳到此页面)
                Intent intent_toContent = new Intent(getActivity(), FieldCard_Content_Activity.class);
                intent_toContent.putExtra("applicationCode",applicationCode);
                startActivityForResult(intent_toContent,flagConstants.FieldCard_List_Item_Punched);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        // The first load runs here only when the host activity's intent carries 2 as its page or
        // id extra; otherwise nothing is fetched until firstLoad, a refresh or a detail result
        // triggers reload.
        int FraPager = getActivity().getIntent().getIntExtra("page", 0);
        int btnID = getActivity().getIntent().getIntExtra("id", 0);
        //判断是否进入页面直接点外勤（2）
        if (FraPager == 2 || btnID == 2){
            //点大类，第一次加载列表数据
            firstLoad();
        }

        ListViewLoadlistener();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG,"-----------onActivityResult()-----------");

        // Only an OK result from the detail screen opened above triggers a full reload; any other
        // return leaves the rows as they are.
        if (requestCode == flagConstants.FieldCard_List_Item_Punched) {
            if (resultCode == Activity.RESULT_OK) {
                reload();
            }
        }
    }

    @Override
    public void setFieldCardList(JSONObject object) {
        Log.d(TAG,"-----------setFieldCardList()-----------");
        try {
            JSONArray array = new JSONArray(object.getString("applicationList"));
            // A server total of 0 shows the empty view and leaves the rows and paging untouched.
            if (object.getInt("count") == 0){
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
            }else{
                if (array.length() != 0) {
                    listView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject oj = array.getJSONObject(i);

                        Map<String, Object> map = new HashMap<>();
                        map.put("date", oj.getString("date"));
                        //用于查看内容
                        map.put("applicationCode", oj.getString("applicationCode"));
                        map.put("locationName", oj.getString("locationName"));
                        map.put("applicationStime", oj.getString("applicationStime"));
                        map.put("applicationEtime", oj.getString("applicationEtime"));
                        map.put("applicationStatus", oj.getString("applicationStatus"));
                        map.put("clockStatus", oj.getString("clockStatus"));
                        map.put("signatureList", oj.getJSONArray("signatureList"));

                        list.add(map);
                    }
                    // Set only after rows were appended, so a failed reply or an empty page leaves
                    // loadedPage unchanged.
                    loadedPage = page;

                    if (adapter == null) {
                        adapter = new MyFieldcardArrayAdapter(getContext(), list);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    //判断加载完毕
                    if (list.size() == object.getInt("count")) {
                        // Example with a total of 25 and 10 rows per page: after pages 1 and 2 the
                        // list holds 20, so loadComplete re-arms load-more; page 3 brings it to
                        // 25, equal to count, and setNoData stops further loads.
                        setNoData();
                    } else {
                        loadComplete();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadComplete();
        }
    }

    @Override
    public void setPresenter(FieldCard_List_Fragment_Contract.Presenter presenter) {
        Log.d(TAG,"-----------setPresenter()-----------");
        mPresenter =presenter;
    }

    /**
     * 刷新重载
     */
    public void reload(){
        Log.d(TAG,"-----------reload()-----------");

        // A new list and a null adapter make the next reply build a fresh adapter over the new
        // list, so old rows are dropped instead of kept ahead of page 1.
        list = new ArrayList<>();
        adapter = null;
        // Paging restarts at 1. onLoad asks for the page after the last one that arrived.
        page = 1;
        loadedPage = 0;

        // The page must reach the presenter before start, because start fetches whatever page the
        // presenter holds.
        mPresenter.setPage(page);
        mPresenter.start();
    }

    /**
     * 标记第一次、后续加载
     */
    public void setHasLoadData(boolean hasLoadData) {
        Log.d(TAG,"-----------setHasLoadData-----------"+hasLoadData);
        this.hasLoadData = hasLoadData;
    }

    /**
     * 加载数据
     */
    public void firstLoad(){
        Log.d(TAG,"-----------firstLoad()-----------");
        // When hasLoadData is true the load is skipped, so a fragment already marked as loaded
        // does not fetch its first page again.
        if (!hasLoadData){
            reload();
        }
    }

    @Override
    public void onRefresh() {
        Log.d(TAG,"-----------onRefresh()-----------");
        reload();

        // The swipe spinner is hidden as soon as the request is sent; the presenter shows progress
        // through setLoadingIndicator.
        swipeRefreshLayout.setRefreshing(false);
    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG,"-----------上拉加载-----------");
            // The page after the last one that arrived is asked for, so the first load-more after
            // reload asks for page 2 and a page that failed is asked for again.
            page = loadedPage + 1;
            mPresenter.setPage(page);
            mPresenter.loadMoreData();
        }
    };

    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //是当屏幕停止滚动时为0；当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；由于用户的操作，屏幕产生惯性滑动时为2
                if (view.getLastVisiblePosition() == (mTotalItemCount - 1) && scrollState == SCROLL_STATE_IDLE) {
                    // Runs only when the last item is visible and scrolling has stopped, and it
                    // fires only once until loadComplete clears isLoading.
                    if (!isLoading) {
                        isLoading = true;
                        listView.loading();

                        if (iLoadListener != null) {
                            iLoadListener.onLoad();
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
                // Keeps the latest item count for the bottom-of-list check in
                // onScrollStateChanged.
                mTotalItemCount = totalItemCount;
                //列表为空时也允许下拉刷新
                boolean isReadyRefresh = true;
                // Pull-to-refresh is enabled only when the row at position 0 is shown with its top
                // edge at the list's top; an empty list skips this check and stays refreshable.
                if (listView != null && listView.getChildCount() > 0) {
                    // 检查第一条的ListView的第一项是否是第一个条目，view.getChilt(0)得到ListView显示的第一个项的view，通过后面比较可以知道是否划到头了
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;

                    // 检查ListView第一个Item是否完全可见，如果可见的话就说明ListView滚动到头了
                    boolean topOfFirstItemVisible = listView.getChildAt(0)
                            .getTop() == 0;

                    //如果两个条件都满足，那么ListView在刚好在顶部，即可以下拉刷新数据
                    isReadyRefresh = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(isReadyRefresh);
            }
        });
    }
    /**
     * 加载完毕
     */
    public void loadComplete() {
        // Resets the list's load state and clears isLoading so that the next scroll to the bottom
        // can request another page.
        listView.loadComplete();
        isLoading = false;
    }

    /**
     * 没有数据
     */
    private void setNoData() {
        // isLoading is left true, which blocks the scroll listener from asking for more until
        // loadComplete runs again.
        isLoading = true;
        listView.noData();
    }
}
