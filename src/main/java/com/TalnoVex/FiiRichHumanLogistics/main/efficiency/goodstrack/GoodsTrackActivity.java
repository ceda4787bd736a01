/*
 * Shows a paged list of tracked goods. On create it asks GoodsTrackActivity_Presenter for page 1.
 * Each page the presenter hands back through setGoodsList is appended to one shared list behind a
 * single adapter, and the next page is requested when the list is scrolled to its last row and
 * stops. Pull-to-refresh, an add-goods result and a filter result all go through init() and
 * restart from page 1. The page counter, the list, the adapter and the isLoading flag are shared
 * by the scroll listener, the load-more callback and setGoodsList.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyGoodsTrackArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.addgoods.AddGoodsBindActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.GoodsDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsfilter.GoodsTrackFilterActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.searchgoods.GoodsTrackSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:物品追踪active
 */
public class GoodsTrackActivity extends MainApplication implements GoodsTrackActivity_Contract.View, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Set through setPresenter in onCreate, before the first request is started.
     */
    private GoodsTrackActivity_Contract.Presenter mPresenter;
    private static final String TAG =  "[FMP]"+GoodsTrackActivity.class.getSimpleName();
    /**
     * Null until the first page of a load arrives. setGoodsList treats null as a first page (build
     * the adapter, leave page alone) and non-null as a load-more page (notify and bump page);
     * init() sets it back to null.
     */
    private MyGoodsTrackArrayAdapter myGoodsTrackArrayAdapter;
    /**
     * Rows accumulated across pages, each a map of six string fields copied from one JSON item.
     * init() swaps in a new list and nulls the adapter at the same time, so the next reply builds
     * a fresh adapter over the new list.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
    /**
     * The current filter choice, kept here so it can be handed to the filter screen; the presenter
     * keeps its own copy, which onActivityResult keeps in step.
     */
    private ArrayList<String> goodsBrandIdArr = new ArrayList<>();
    private String goodsTypeId = "";//物品类别
    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新
    private TextView noData;//没有数据
    private ListViewForLoad listView;//自定义listView
    /**
     * Starts at 1 and goes up by one for each page load-more brings. Only init() sets it back to 1.
     */
    private int page;//页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goodstrack);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);// 是否给左上角图标的左边加上一个返回的图标
        }


        setPresenter(new GoodsTrackActivity_Presenter(GoodsTrackActivity.this,this));

        //过滤
        ImageView filter = (ImageView) findViewById(R.id.goodstrack_list_filter);
        //添加物品
        ImageView goodsTrackListAdd = (ImageView) findViewById(R.id.goodstrack_list_add);
        //搜索
        TextView goodsTrackSearch = (TextView) findViewById(R.id.goodstrack_list_search);

        //下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.goodstrack_list_SwipeRefreshLayout);
        //物品追踪列表
        listView = (ListViewForLoad) findViewById(R.id.goodstrack_list_listview);
        //没有数据
        noData = (TextView) findViewById(R.id.goodstrack_list_noData);

        //过滤
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= new Intent(GoodsTrackActivity.this, GoodsTrackFilterActivity.class);
                //向 GoodsTrackFilterActivity 传递类别id
                intent.putExtra("goodsTypeId",goodsTypeId);
                // The current selection goes out with the request, and the chosen values come back
                // in onActivityResult under GoodsTrack_Filter.
                intent.putStringArrayListExtra("goodsBrandIdArr",goodsBrandIdArr);
                startActivityForResult(intent,flagConstants.GoodsTrack_Filter);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        } );
        //添加物品
        goodsTrackListAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goodsTrackAdd = new Intent(GoodsTrackActivity.this, AddGoodsBindActivity.class);
                // Started for a result, so a RESULT_OK return under GoodsTrack_Refresh can clear
                // the filters and reload from page 1.
                startActivityForResult(goodsTrackAdd,flagConstants.GoodsTrack_Refresh);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });
        //搜索
        goodsTrackSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goodsTrackAdd = new Intent(GoodsTrackActivity.this, GoodsTrackSearchActivity.class);
                // Started without a result, so coming back from search leaves the list as it is.
                startActivity(goodsTrackAdd);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorMain, R.color.date_time_bg);

        //上拉加载
        listView.setInterface(iLoadListener);

        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //显示已选中的值
                // Read from the adapter the list shows: during a refresh `list` is already the new,
                // still empty list while the old adapter keeps showing the old rows.
                Map<String, String> msg = (Map<String, String>) adapterView.getItemAtPosition(i);
                Intent intent = new Intent(GoodsTrackActivity.this, GoodsDetailActivity.class);
                // The goodsCode of the tapped row is the only value the detail screen receives.
                intent.putExtra("goodsCode",msg.get("goodsCode"));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
            }
        });

        //上拉加载
        ListViewLoadlistener();

        // mPresenter was set a few lines above, so this first load runs: page 1 with the
        // presenter's empty filters, and the adapter is still null, so the reply builds it.
        if (mPresenter != null) {
            //初次启动赋值查看第几页
            page = 1;
            mPresenter.setPage(page);
            mPresenter.start();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 获取返回数据
     */
    @Override
    public void setGoodsList(JSONObject goodsObject) {
        Log.d(TAG, "-----------setGoodsList()-----------");
        try {
            // getJSONArray and getInt throw JSONException when a key is missing; the catch below
            // only prints it, so a malformed reply leaves the list and load-more state as they
            // were.
            JSONArray goodsTrackList = goodsObject.getJSONArray("goodsTrackList");//物品追踪列表信息
            int count = goodsObject.getInt("count");//总数量

            //数量为零
            if (count == 0){
                // A total of zero hides the list and shows the no-data text; page, list and
                // isLoading are left untouched.
                listView.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                return;
            }

            //数据为空
            if (goodsTrackList.length() == 0 ){
                // An empty page while the total is non-zero keeps the list visible, and setNoData
                // stops further load-more requests.
                setNoData();
                return;
            }

            listView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);

            Log.d(TAG, "物品追踪列表信息 " + goodsTrackList.toString());
            for(int i = 0; i < goodsTrackList.length(); i++){
                JSONObject receiveData = goodsTrackList.getJSONObject(i);
                Map<String, String> map = new HashMap<String, String>();
                map.put("goodsPicPath", receiveData.getString("goodsPicPath"));//物品图片路径
                map.put("goodsCode", receiveData.getString("goodsCode"));//物品编号
                map.put("goodsName", receiveData.getString("goodsName"));//物品名称
                map.put("goodsTypeName", receiveData.getString("goodsTypeName"));//物品类别名
                map.put("goodsBrandName", receiveData.getString("goodsBrandName"));//物品品牌名
                map.put("locationName", receiveData.getString("locationName"));//定位地点

                // Rows are appended, so after a refresh the new list starts empty and page 1 fills
                // it.
                list.add(map);
            }
            // A non-null adapter means this page was asked for by load-more.
            if(myGoodsTrackArrayAdapter != null){
                // Example: page is 1 after the first load. Load-more asks for 2, and when it
                // arrives page becomes 2, so the next load-more asks for 3.
                page++;
            }
            if(myGoodsTrackArrayAdapter == null){
                myGoodsTrackArrayAdapter = new MyGoodsTrackArrayAdapter(this,list);
                listView.setAdapter(myGoodsTrackArrayAdapter);
            }else{
                myGoodsTrackArrayAdapter.notifyDataSetChanged();
            }

            // Compares the rows held so far with the server's total to decide whether more pages
            // exist. Example with a total of 23 and 10 per page: after pages 1 and 2 the list
            // holds 20, so loadComplete reopens load-more; page 3 adds 3 to reach 23, and
            // setNoData closes it.
            if(list.size() == goodsObject.getInt("count")){
                setNoData();
            }else{
                loadComplete();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置Presenter
     * @param presenter
     */
    @Override
    public void setPresenter(GoodsTrackActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * 初始化数据
     */
    private void init(){
        Log.d(TAG, "-----------init()-----------");
        // Restarts paging; with a new list and a null adapter, the next reply is handled as a
        // first page.
        page = 1;
        list = new ArrayList<>();
        myGoodsTrackArrayAdapter = null;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        Log.d(TAG, "-----------onRefresh()-----------");
        // Also runs after add-goods and filter results, so every full reload goes through here.
        init();

        mPresenter.setPage(page);
        mPresenter.start();

        // The swipe spinner is hidden as soon as the request is started, not when the reply
        // arrives; the presenter's setLoadingIndicator calls cover the wait.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //添加物品信息
        if(requestCode == flagConstants.GoodsTrack_Refresh && resultCode == Activity.RESULT_OK){
            // This clears the filters in the presenter and here, so the filter screen opens with
            // nothing chosen.
            mPresenter.setgoodsBrandIdArr("");
            mPresenter.setgoodsTypeId("");
            goodsTypeId = "";
            goodsBrandIdArr = new ArrayList<>();

            //显示物品信息
            onRefresh();
        }

        //过滤物品信息
        if(requestCode == flagConstants.GoodsTrack_Filter && resultCode == Activity.RESULT_OK){
            //接收类别id
            goodsTypeId = data.getStringExtra("goodsTypeId");
            goodsBrandIdArr = data.getStringArrayListExtra("goodsBrandIdArr");

            // The brand ids reach the presenter as the ArrayList's toString text, e.g. ids 3 and 7
            // become "[3, 7]", which the presenter parses back with new JSONArray. An empty list
            // becomes "[]", which is not an empty string, so an empty brand array is sent.
            mPresenter.setgoodsBrandIdArr(goodsBrandIdArr.toString());
            mPresenter.setgoodsTypeId(goodsTypeId);

            //显示物品信息
            onRefresh();
        }
    }

    /**
     * 利用接口回调,触发上拉加载
     */
    private void ListViewLoadlistener(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                Log.d(TAG, "-----------onScrollStateChanged()-----------");
                //当不滚动时(到底部时滑动监听会执行多遍,只有第一次符合if()判断)
                if(absListView.getLastVisiblePosition() == mTotalItemCount - 1 && i == SCROLL_STATE_IDLE){
                    // isLoading stays true until loadComplete clears it, either after a page
                    // arrives with more remaining or after a failed request. setNoData leaves it
                    // true, so the end of the list triggers no further request.
                    if(!isLoading){
                        isLoading = true;
                        listView.loading();
                        if(iLoadListener!=null){
                            iLoadListener.onLoad();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                Log.d(TAG, "----------- onScroll()-----------");
                // Saved for onScrollStateChanged, which gets no item count of its own.
                mTotalItemCount = i2;
                boolean enable = true;
                if(listView!=null && listView.getChildCount()>0){
                    Log.d(TAG, "----------- onScroll()---数据不为空----");
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // Pull-to-refresh is enabled only when the list is empty or scrolled fully to the
                // top, so a downward swipe in the middle of the list scrolls instead of
                // refreshing.
                swipeRefreshLayout.setEnabled(enable);
            }
        });
    }

    /**
     * Total item count from the latest onScroll call; 0 until the first one.
     */
    int mTotalItemCount;
    /**
     * Guards load-more: true while a page is being fetched or after the last page has arrived.
     */
    boolean isLoading = false;

    /**
     * Called by setGoodsList when more pages remain, and by the presenter when a request fails or
     * returns an error, so load-more can fire again.
     */
    public void loadComplete(){
        listView.loadComplete();
        isLoading = false;
    }
    //Listview的接口
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------上拉加载-----------");

            // The page after the last one received is asked for; page advances only once it has
            // arrived, so a failed page is asked for again. The presenter reads it only through
            // setPage.
            mPresenter.setPage(page + 1);
            // loadMoreData sends the same request as start() but does not turn on the loading
            // indicator.
            mPresenter.loadMoreData();

        }
    };

    private void setNoData(){
        // init() does not touch this flag, so after a refresh it stays true until a reply that
        // leaves pages remaining calls loadComplete.
        isLoading = true;
        listView.noData();
    }

}
