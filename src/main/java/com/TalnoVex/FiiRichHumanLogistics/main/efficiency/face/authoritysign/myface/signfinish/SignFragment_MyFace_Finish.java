/*
 * Shows the finished face-picture signature items as a paged list with pull-to-refresh and
 * load-more at the bottom, and opens a detail screen when a row is tapped. The fragment creates
 * its presenter in onCreate and drives it with setPage, setMap and then start or getList; the
 * presenter answers on the main thread through setList or loadComplete. The fields page,
 * pageReceived and isLoading are shared by the scroll listener, the load listener and those
 * callbacks: page is raised before each load-more request and stepped back in loadComplete when
 * that page never arrived. A refresh resets paging to page 1 and drops the old rows.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.signfinish;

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
import com.TalnoVex.FiiRichHumanLogistics.adapter.SignFaceAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.detail.SignMyFaceDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish.SignFragment_Finish_Contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignFragment_MyFace_Finish extends MainFraApplication implements SignFragment_Finish_Contract.View, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "[FMP]" + SignFragment_MyFace_Finish.class.getSimpleName();

    private SignFragment_Finish_Contract.Presenter mPresenter;

    // 刷新控件
    private SwipeRefreshLayout swipeRefreshLayout;

    // 没有数据提示
    private TextView noData;
    //列表
    private List<Map<String, String>> list = new ArrayList<>();
    private ListViewForLoad listView;
    /**
     * Built on the first non-empty result after each refresh and reused for later pages, which
     * only notify it; refresh sets it to null so the next result builds a new adapter over the
     * fresh list.
     */
    private SignFaceAdapter adapter;

    // 分页
    private int page;
    private boolean pageReceived = true;   // false while a load-more page has not yet arrived

    /**
     * Filter last passed to refresh, kept so pull-to-refresh repeats the same query; null sends no
     * sDate or eDate.
     */
    private Map<String, String> myMap;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");

        // The presenter has to exist before refresh runs, because refresh does nothing while
        // mPresenter is null.
        setPresenter(new SignFragment_MyFace_Finish_Presenter(getContext(), this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_message_signature_fieldcard_list, container, false);

        // 没有数据提示
        noData = rootView.findViewById(R.id.sign_filedcard_list_noData);
        // 内容列表
        listView = rootView.findViewById(R.id.sign_filedcard_list_listview);
        // 设置布局不可见
        RelativeLayout relativeLayout = rootView.findViewById(R.id.sign_filedcard_list_layout);
        relativeLayout.setVisibility(View.GONE);
        // 刷新控件
        swipeRefreshLayout = rootView.findViewById(R.id.sign_filedcard_list_SwipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        // listview点击事件
        listView.setInterface(iLoadListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the maps built in setList, so applicationCode is read from them here;
                // signatureType 1 matches the type the presenter requests.
                Map<String, String> map = (Map<String, String>) adapter.getItem(position);

                Intent intent = new Intent(getContext(), SignMyFaceDetailActivity.class);
                intent.putExtra("signatureType", 1);
                intent.putExtra("applicationCode", map.get("applicationCode"));
                startActivity(intent);
                // 动画效果
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        ListViewLoadlistener();

        // 接收 intent 数据
        Intent intent = getActivity().getIntent();
        // Only a pageId of 10 loads data when the view is built; with no extra the default 200
        // leaves the list empty until refresh is called or the user pulls to refresh.
        int pageId = intent.getIntExtra("pageId", 200);

        // 根据 pageId 判断是否刷新
        if(pageId == 10){
            refresh(null);
        }

        return rootView;
    }

    public void refresh(Map<String, String> map) {
        Log.d(TAG, "-----------refresh()-----------");
        if (mPresenter != null) {
            // Paging starts over at page 1 with a new list and no adapter, and the presenter reads
            // the page and filter before start sends the request.
            page = 1;
            pageReceived = true;
            myMap = map;
            list = new ArrayList<>();
            adapter = null;
            mPresenter.setPage(page);
            mPresenter.setMap(myMap);
            mPresenter.start();
        }
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        refresh(myMap);
        // The swipe spinner is cleared at once; progress during the request is shown through
        // setLoadingIndicator instead.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setList (JSONObject object){
        // Marks the requested page as delivered, so loadComplete below does not step page back.
        pageReceived = true;
        listView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);

        Log.d(TAG, "-----------setFieldCardList()-----------");
        try {
            JSONArray array = new JSONArray(object.getString("facePicSignatureList"));
            if(array.length()!=0){
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    Map<String, String> map = new HashMap<>();
                    map.put("applicationCode", jsonObject.getString("applicationCode"));
                    map.put("staffId", jsonObject.getString("staffId"));
                    map.put("staffName", jsonObject.getString("staffName"));
                    map.put("orgName", jsonObject.getString("orgName"));
                    map.put("staffPicPath", jsonObject.getString("staffPicPath"));
                    map.put("oldFacePicPath", jsonObject.getString("oldFacePicPath"));
                    map.put("newFacePicPath", jsonObject.getString("newFacePicPath"));
                    map.put("reviewTime", jsonObject.getString("reviewTime"));
                    map.put("reviewStatus", jsonObject.getString("reviewStatus"));
                    list.add(map);
                }
            } else {
                // An empty page with count 0 means there is no data at all, so the placeholder
                // text replaces the list; an empty page while count is above zero means the pages
                // ran out, so only the footer shows no more data and load-more stays blocked.
                if (object.getInt("count") == 0){
                    listView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                } else {
                    setNoData();
                }
                return;
            }
            if(adapter == null) {
                adapter = new SignFaceAdapter (getContext(),list);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // 判断数据列表元素个数是否达到总数，达到则不继续提交访问请求
            if(list.size() == object.getInt("count")){
                setNoData();
            }else{
                loadComplete();
            }
        } catch (JSONException e) {
            // A missing key ends parsing of this page; rows added before the failing item stay in
            // the list.
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter (SignFragment_Finish_Contract.Presenter presenter){
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    private void ListViewLoadlistener(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Load-more starts only when scrolling has stopped and the last row is visible;
                // mTotalItemCount comes from onScroll, and isLoading keeps a second request from
                // starting before loadComplete or setNoData runs.
                if(absListView.getLastVisiblePosition() == mTotalItemCount -1 && i == SCROLL_STATE_IDLE){//OnScroll（AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount），2.totalItemCount表示ListView所包含的总条数，当然包括未显示的条数。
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
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Pull-to-refresh is enabled only while the first row is shown with its top at the
                // list's top edge, so a downward swipe inside the list scrolls it instead of
                // refreshing.
                mTotalItemCount = i2;

                boolean enable = true;
                if (listView != null && listView.getChildCount() > 0) {
                    // 檢查是否可以往上滑。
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
            // 加载数据的方法
            page += 1;
            pageReceived = false;
            mPresenter.setPage(page);
            mPresenter.getList();
        }
    };
    /**
     * Total item count reported by the last onScroll call, read by onScrollStateChanged.
     */
    int mTotalItemCount;
    /**
     * Called after each delivered page and by the presenter on failures; clearing isLoading lets
     * the next scroll to the end request another page.
     */
    public void loadComplete(){
        if (!pageReceived) {
            // The requested page never arrived, so it is asked for again on the next load-more.
            page = page - 1;
            pageReceived = true;
        }
        listView.loadComplete();
        isLoading = false;
    }
    /**
     * True while a load-more request is out, and left true by setNoData so reaching the end sends
     * nothing until loadComplete runs again.
     */
    boolean isLoading = false;
    private void setNoData() {
        isLoading = true;
        listView.noData();
    }
}
