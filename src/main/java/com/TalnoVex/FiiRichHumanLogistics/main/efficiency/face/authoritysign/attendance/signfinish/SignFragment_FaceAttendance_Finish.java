/*
 * Shows a paged list of finished face-attendance applications, which a presenter fetches as JSON
 * and hands back to this fragment. refresh returns to page 1 with a fresh row list and no adapter,
 * passes the page and search map to the presenter, and calls start. When the list stops scrolling
 * on its last row, iLoadListener.onLoad advances page and calls getList. setList appends the rows
 * it receives, then either closes load-more once the row count matches the server count or reopens
 * it through loadComplete. The presenter's main-thread callbacks and the scroll listener share
 * page, pageReceived and isLoading.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.signfinish;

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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance.FaceAttendanceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish.SignFragment_Finish_Contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignFragment_FaceAttendance_Finish extends MainFraApplication implements SignFragment_Finish_Contract.View,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "[FMP]" + SignFragment_FaceAttendance_Finish.class.getSimpleName();
    private SignFragment_Finish_Contract.Presenter mPresenter;
    private List<Map<String, String>> list = new ArrayList<>();    //用于存放数据
    private MySignFaceAdapter adapter;
    private ListViewForLoad listView;                               //下拉显示列表
    private TextView noData;                                        //无数据显示
    private SwipeRefreshLayout swipeRefreshLayout;                  //刷新视图
    private int page;                                               //列表页数
    private boolean pageReceived = true;   // false while a load-more page has not yet arrived
    private Map<String, String> myMap;                              //搜索条件
    int mTotalItemCount;                                            //列表总能展示item
    /**
     * Set true when a load-more starts and kept true by setNoData; only loadComplete clears it,
     * and refresh does not reset it.
     */
    boolean isLoading = false;                                      //是否正在加载
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        // The presenter is made here so it already exists when onCreateView may call refresh.
        setPresenter(new SignFragment_FaceAttendance_Finish_Presenter(getContext(), this));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_message_signature_fieldcard_list, container, false);    //初始化完成视图显示
        //加载视图绑定
        noData = view.findViewById(R.id.sign_filedcard_list_noData);
        listView = view.findViewById(R.id.sign_filedcard_list_listview);
        RelativeLayout layout = view.findViewById(R.id.sign_filedcard_list_layout);
        layout.setVisibility(View.GONE);

        //刷新控制
        swipeRefreshLayout = view.findViewById(R.id.sign_filedcard_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);
        //控制加载更多
        listView.setInterface(iLoadListener);

        //绑定子项监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is set by then, because rows only appear after setList has created
                // it.
                Map<String, String> map = (Map<String, String>) adapter.getItem(position);
                Intent intent = new Intent(getContext(), FaceAttendanceActivity.class);
                // The activity gets flag value 2 together with this row's applicationCode.
                intent.putExtra("attendanceFlag",2);
                intent.putExtra("applicationCode", map.get("applicationCode"));
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);

            }
        });
        //监听列表滑动并不断加载更多数据
        ListViewLoadlistener();
        // pageId defaults to 200 when the extra is missing, so only a host intent carrying 6 loads
        // at once; otherwise nothing loads until refresh is called.
        if (getActivity().getIntent().getIntExtra("pageId", 200) == 6) {
            refresh(null);
        }
        return view;
    }


    /**
     * Does nothing while there is no presenter; a null map sends no date range. A new list plus a
     * null adapter makes the next setList build a new adapter over the new list instead of adding
     * to the old rows.
     */
    public void refresh(Map<String, String> myMap) {
        Log.d(TAG, "-----------refresh()-----------");

        if (mPresenter != null) {
            page = 1;   //重置页数
            pageReceived = true;
            this.myMap = myMap;   //重置搜索条件
            list = new ArrayList<>(); //清空list

            adapter = null;     //重置适配器

            mPresenter.setPage(page);
            mPresenter.setMap(this.myMap);
            mPresenter.start();
        }
    }


    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        //重置列表视图
        refresh(myMap);
        //关闭刷新控制显示
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setList(JSONObject jsonObject) {
        // Marks the pending page as arrived, so a later loadComplete does not step page back.
        pageReceived = true;
        listView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);

        Log.d(TAG, "-----------setFieldCardList()-----------");
        try {
            //获取检索到的数据
            JSONArray jsonArray = new JSONArray(jsonObject.getString("faceAttendanceApplicationList"));

            if (jsonArray.length() != 0) {
                //循环取出数据传递给list
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<>();
                    // Every key is read with getString, so one row missing any field ends the
                    // whole call in the catch.
                    map.put("applicationCode", json.getString("applicationCode"));
                    map.put("staffId", json.getString("staffId"));
                    map.put("staffName", json.getString("staffName"));
                    map.put("orgName", json.getString("orgName"));
                    map.put("staffPicPath", json.getString("staffPicPath"));
                    map.put("facePicPath", json.getString("facePicPath"));
                    map.put("cameraInfo", json.getString("cameraInfo"));
                    map.put("reviewTime", json.getString("reviewTime"));
                    map.put("reviewStatus", json.getString("reviewStatus"));
                    list.add(map);
                }

                // The first page after refresh binds a new adapter to list; later pages add to
                // that same list and only notify.
                if (adapter == null) {
                    adapter = new MySignFaceAdapter(getContext(), list,1);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // Example with count 23 and 10 rows per page: page 1 gives 10 rows and
                // loadComplete; page 2 gives 20; page 3 gives 23, equal to count, so setNoData
                // stops further loads.
                if (list.size() == jsonObject.getInt("count")) {
                    setNoData();
                } else {
                    loadComplete();
                }

            } else {
                // An empty reply with count 0 shows the empty view; an empty page when count is
                // not 0 only stops load-more.
                if (jsonObject.getInt("count") == 0) {
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                } else {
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

    private void ListViewLoadlistener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load starts only when the last item is visible and scrolling has stopped;
                // isLoading stops a second request from starting while one is pending.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if (!isLoading) {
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
                // Saved for onScrollStateChanged, which is not given the total.
                mTotalItemCount = totalItemCount;
                // 仅当列表在顶部（或为空）时允许下拉刷新
                boolean enable = true;
                // Pull-to-refresh stays on for an empty list; otherwise it is on only when the
                // first row sits exactly at the top.
                if (listView != null && listView.getChildCount() > 0) {
                    enable
                            = (listView.getFirstVisiblePosition() == 0) && (
                            listView.getChildAt(0).getTop() == 0);
                }
                swipeRefreshLayout.setEnabled(enable);
            }

        });
    }

    //加载接口
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");
            // page is advanced before the request and is stepped back by loadComplete if that page
            // never arrives.
            page++;
            // Example: page goes from 1 to 2 and pageReceived is false; if page 2 fails,
            // loadComplete sets page back to 1, so the next load asks for page 2 again.
            pageReceived = false;
            mPresenter.setPage(page);
            mPresenter.getList();
        }
    };

    /**
     * Called by setList and by the presenter's failure paths. After a refresh pageReceived is
     * already true, so a failed page 1 leaves page at 1.
     */
    public void loadComplete() {
        if (!pageReceived) {
            // The requested page never arrived, so it is asked for again on the next load-more.
            page = page - 1;
            pageReceived = true;
        }
        listView.loadComplete();
        isLoading = false;
    }

    private void setNoData() {
        // Leaving isLoading true shuts off the scroll trigger until loadComplete runs again.
        isLoading = true;
        listView.noData();
    }
}
