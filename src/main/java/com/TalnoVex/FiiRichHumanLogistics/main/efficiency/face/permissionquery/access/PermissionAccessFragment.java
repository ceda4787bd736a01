package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery.access;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFaceAccessAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol.FaceAccessControlActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.search.FaceSearchActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForFacePermissionAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：门禁记录-予以权限查询
 */
public class PermissionAccessFragment extends MainFraApplication implements FaceApplicationFragment_Contract.View,SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + PermissionAccessFragment.class.getSimpleName();

    private SwipeRefreshLayout swipeRefreshLayout;

    private ListViewForLoad mListView;

    private MyFaceAccessAdapter adapter;

    private FaceApplicationFragment_Contract.Presenter mPresenter;

    private TextView mNoData;

    /**
     * Rows accumulate here across pages, and the adapter is built over this same instance. init()
     * swaps in a new list and drops the adapter so the next response builds a fresh one.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    /**
     * 区分加载状态
     */
    private int fraChangeFlag;
    /**
     * 防止重复加载
     */
    private boolean flagLoadData = false;

    /**
     * 列表页数
     */
    private int page;
    private int loadedPage;//最后一次成功返回数据的页面
    /**
     * Rows at the start of the next page that are already shown: a cancelled row moves the
     * server's later rows up by one.
     */
    private int alreadyShown;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");

        //注册presenter
        setPresenter(new PermissionAccessFragment_Presenter(getContext(), this));

        //获取fra切换flag
        fraChangeFlag = Objects.requireNonNull(getArguments()).getInt("fraChangeFlag");

        //清除上一次筛选的信息
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("FacePermissionAccessFilterInfo", "").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_swiperefresh_listviewforload_nodata, container, false);

        // 加载listView
        mListView = root.findViewById(R.id.alluse_list_listview);
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(listener);

        mNoData = root.findViewById(R.id.alluse_list_noData);

        // 初始化swipeRefreshLayout
        swipeRefreshLayout = root.findViewById(R.id.alluse_list_swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        ListViewLoadlistener();

        // Only fraChangeFlag 0 loads as soon as the view is created. Other values wait for
        // loadData(), which flagLoadData keeps from loading a second time.
        if (mPresenter != null && (fraChangeFlag == 0)) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;
            setFilter();
        }

        return root;
    }

    /**
     * 从主页面加载数据，只加载一次
     */
    public void loadData() {
        // Runs at most once per fragment, because flagLoadData is never reset.
        if (mPresenter != null && !flagLoadData) {
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
            flagLoadData = true;

            setFilter();
        }
    }

    public void setFilter(){
        Log.d(TAG, "-----------setFilter()-----------");
        // The filter and search icons belong to the host activity, so its layout must contain
        // onoff_filter and onoff_search.
        ImageView filter = getActivity().findViewById(R.id.onoff_filter);
        filter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "-----------onClick()-----------");
                PopupWindowForFacePermissionAccess popupWindow = new PopupWindowForFacePermissionAccess(PermissionAccessFragment.this);
                popupWindow.getPopupWindow(v);
            }
        });
        ImageView search = getActivity().findViewById(R.id.onoff_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FaceSearchActivity.class);
                intent.putExtra("searchFlag", 5);
                // This fragment's onActivityResult only handles request code 1, so a result for 33
                // does not refresh the list here.
                startActivityForResult(intent, flagConstants.Face_search);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
    }

    /**
     * The date is set before init() resets the page to 1 and discards the old rows, so the first
     * request already carries the filter.
     */
    public void setFilterInfo(String date) {
        mPresenter.setDate(date);
        init();
        mPresenter.start();
    }

    AdapterView.OnItemClickListener listener =new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are the maps built in setList; cameraInfo holds the server's cameraName.
            Map<String,String> map = (Map<String,String>) adapter.getItem(position);
            Intent intent = new Intent(getContext(), FaceAccessControlActivity.class);
            intent.putExtra("accessFlag",3);
            intent.putExtra("applicationCode",map.get("applicationCode"));
            intent.putExtra("opCameraCode",map.get("opCameraCode"));
            intent.putExtra("cameraInfo",map.get("cameraInfo"));
            startActivityForResult(intent,1);
            getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    @Override
    public void setList(JSONObject jsonObject) {
        try {
            // The array arrives as a string value and is parsed again here.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("faceAccessControlAuthList"));
            Log.d(TAG, "权限查询-门禁列表页面下载信息 " + jsonArray.toString());
            if (jsonArray.length()!=0){
                mListView.setVisibility(View.VISIBLE);
                for (int i = alreadyShown;i<jsonArray.length();i++){
                    JSONObject MyJSonObject = jsonArray.getJSONObject(i);
                    Map<String,String> map = new HashMap<>();
                    map.put("applicationCode",MyJSonObject.getString("applicationCode"));
                    map.put("opCameraCode",MyJSonObject.getString("opCameraCode"));
                    map.put("staffId",MyJSonObject.getString("staffId"));
                    map.put("staffName",MyJSonObject.getString("staffName"));
                    map.put("orgName",MyJSonObject.getString("orgName"));
                    // Stored under cameraInfo because that is the key the click handler reads.
                    map.put("cameraInfo",MyJSonObject.getString("cameraName"));
                    map.put("applicationStime",MyJSonObject.getString("applicationStime"));
                    map.put("applicationEtime",MyJSonObject.getString("applicationEtime"));
                    map.put("finalUpdateTime",MyJSonObject.getString("finalUpdateTime"));
                    list.add(map);
                }
                loadedPage = page;
                alreadyShown = 0;
                // The adapter is null after init(); otherwise it already wraps this list and only
                // needs a notify.
                if(adapter==null){
                    adapter = new MyFaceAccessAdapter(getContext(),list,2);
                    mListView.setAdapter(adapter);
                    mNoData.setVisibility(View.GONE);
                }else {
                    adapter.notifyDataSetChanged();
                }
                // The listener is set again on every page. The confirmed row is kept in
                // pendingCancel so that a successful cancel removes that row.
                adapter.setOnUpdateListener(new MyFaceAccessAdapter.OnUpdateListener() {
                    @Override
                    public void OnClick(final int position) {
                        final Map<String,String> map = (Map<String, String>) adapter.getItem(position);
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setMessage(getString(R.string.face_accesscontrol_delete_tip))
                                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ArrayList<String> opCameraCode = new ArrayList<>();
                                        opCameraCode.add(map.get("opCameraCode"));
                                        // Only one pending row is kept; a second confirmation
                                        // before the first reply overwrites it.
                                        pendingCancel = map;
                                        mPresenter.cacleFaceAuth(opCameraCode);
                                    }
                                })
                                .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        alertDialog.setCanceledOnTouchOutside(false);
                    }
                });
                // Stop paging once every row the server counts is loaded. With count 23 and pages
                // of 10, the list holds 10, then 20, then 23, and the third page shows the no-data
                // footer.
                if (list.size() == jsonObject.getInt("count")) {
                    setNoData();
                }else {
                    loadComplete();
                }
            }else {
                // An empty page shows the no-data view only when the server total is also 0.
                if (jsonObject.getInt("count") == 0){
                    mNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }else {
                    setNoData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private Map<String, String> pendingCancel;
    @Override
    public void cacleFaceAuthSuccess(JSONObject jsonObject) {
        Log.d(TAG, "-----------cacleFaceAuthSuccess()-----------");
        try {
            Toast.makeText(getActivity(),jsonObject.getString("reason"),Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (list.remove(pendingCancel)) {
            adapter.notifyDataSetChanged();
            // The next page is the one that now holds the first row not shown (pages of 10).
            loadedPage = list.size() / 10;
            alreadyShown = list.size() % 10;
        }
    }

    /**
     * 当前listview是否正在加载数据
     */
    boolean isLoading = false;
    int mTotalItemCount;
    /**
     * 监听listview的滑动以及滚动事件
     */
    private void ListViewLoadlistener() {
        AbsListView.OnScrollListener listView_Lisener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages only when the last item is visible, scrolling has stopped, and no load is
                // running.
                if (view.getLastVisiblePosition() == mTotalItemCount - 1 && scrollState == SCROLL_STATE_IDLE
                        && !isLoading) {
                    // Set before onLoad so further idle events cannot ask for the same page twice.
                    // loadComplete clears it; setNoData keeps it set.
                    isLoading = true;
                    mListView.loading();
                    if (iLoadListener != null) {
                        iLoadListener.onLoad();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mTotalItemCount = totalItemCount;
                boolean enable = true;
                // Pull-to-refresh is enabled only when the first row is fully at the top, so a
                // pull in mid-list scrolls instead of refreshing.
                if (mListView != null && mListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                swipeRefreshLayout.setEnabled(enable);
            }
        };
        mListView.setOnScrollListener(listView_Lisener);
    }

    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // The page after the last one that arrived is set before the request because the
            // presenter reads it when building the request body; a page that failed is asked for
            // again.
            page = loadedPage + 1;
            mPresenter.setPage(page);
            mPresenter.loadMoreData();
        }
    };

    /**
     * 加载完毕回调
     */
    public void loadComplete() {
        mListView.loadComplete();
        isLoading = false;
    }

    /**
     * 没有数据了
     */
    private void setNoData() {
        // Leaving isLoading true blocks any further page requests from scrolling.
        isLoading = true;
        mListView.noData();
    }


    /**
     * 初始化
     */
    private void init() {
        Log.d(TAG, "-----------init()-----------");
        // isLoading is not reset here; it clears when a later response calls loadComplete.
        page = 1;
        loadedPage = 0;
        alreadyShown = 0;
        mPresenter.setPage(page);
        adapter = null;
        list = new ArrayList<>();
    }


    @Override
    public void setPresenter(FaceApplicationFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        init();
        mPresenter.start();
        // The swipe spinner stops straight away; request progress is shown through
        // setLoadingIndicator from the presenter.
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the item click, and RESULT_OK reloads from page 1.
        if ((requestCode==1) && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

}
