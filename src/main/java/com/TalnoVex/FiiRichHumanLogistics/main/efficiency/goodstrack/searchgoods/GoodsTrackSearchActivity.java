/*
 * Search screen for goods tracking. The user types text and taps either the name button or the
 * code button, which sets the filter type, clears the list and asks the presenter for page 1. The
 * presenter reads the text and filter back through getSearchInfo, posts the query, and hands each
 * successful reply to setSearchList, which appends the page to the shared list and adapter.
 * Scrolling to the end calls onLoad for the next page, and tapping a row opens the detail screen
 * with that row's code. The list, page and adapter fields are shared state that each new search
 * resets.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.searchgoods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyGoodsTrackArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForLoad;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.GoodsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述：物品跟踪搜索页面</p>
 */
public class GoodsTrackSearchActivity extends MainApplication implements GoodsTrackSearchActivity_Contract.View {

    private static final String TAG = "[FMP]" + GoodsTrackSearchActivity.class.getSimpleName();
    private GoodsTrackSearchActivity_Contract.Presenter mPresenter;

    /**
     * Last page number whose rows have been appended to the list; each new search sets it back to
     * 1.
     */
    private int page;
    /**
     * Filter type sent to the server: 1 after the name button, 2 after the code button, and 0
     * until either is tapped.
     */
    private int flag = 0;
    private EditText content;
    private TextView mNoData;
    private ListViewForLoad mListView;
    private MyGoodsTrackArrayAdapter myAdapter;
    /**
     * Rows shown by the adapter, one map per goods item. A new search replaces this list,
     * load-more appends to it, and item clicks index into it by position.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<>();


    /**
     * 描述：创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goodstrack_search);

        // The presenter is made before the listeners are attached, because the load listener uses
        // mPresenter without a null check.
        setPresenter(new GoodsTrackSearchActivity_Presenter(this, this));

        //设置标题栏功能
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//设置返回箭头
        }

        content = (EditText) findViewById(R.id.goodstrack_search_content);

        //设置按钮的监听
        TextView goodsname = (TextView) findViewById(R.id.goodstrack_search_goodsname);
        TextView goodscode = (TextView) findViewById(R.id.goodstrack_search_goodscode);
        goodsname.setOnClickListener(listener);
        goodscode.setOnClickListener(listener);

        //设置ListView的监听
        mListView = (ListViewForLoad) findViewById(R.id.goodstrack_search_listview);
        mListView.setInterface(iLoadListener);
        mListView.setOnItemClickListener(itemListener);

        mNoData = (TextView) findViewById(R.id.goodstrack_search_noData);
    }


    /**
     * Both search buttons share this listener, and the id of the tapped view picks the filter
     * type.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //判断搜索内容
            if (content.getText().toString().isEmpty()) {
                // An empty box shows a warning and sends no request; text made only of spaces is
                // not empty here and is sent.
                Toast.makeText(GoodsTrackSearchActivity.this,
                        getString(R.string.people_search_warning), Toast.LENGTH_SHORT).show();
            } else {
                switch (v.getId()) {
                    case R.id.goodstrack_search_goodsname:
                        flag = 1;
                        break;
                    case R.id.goodstrack_search_goodscode:
                        flag = 2;
                        break;
                    default:
                        break;
                }
                if (mPresenter != null) {
                    // A null adapter marks the next reply as a fresh first page, so setSearchList
                    // builds a new adapter instead of appending, and does not raise page.
                    myAdapter = null;
                    page = 1;
                    mPresenter.setPage(page);
                    // A fresh list is made rather than the old one cleared, so the adapter still
                    // attached to the view keeps its old rows until the new adapter replaces it.
                    list = new ArrayList<>();
                    mPresenter.start();
                }
            }
        }
    };

    /**
     * 描述：物品列表数据监听
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is used as the index into list, the same rows the adapter was
            // built on.
            Map<String, String> map = list.get(position);
            //物品详情
            Intent GoodsDetailIntent = new Intent(GoodsTrackSearchActivity.this, GoodsDetailActivity.class);
            // Only the goods code is passed on; the detail screen gets nothing else from the row.
            GoodsDetailIntent.putExtra("goodsCode", map.get("goodsCode"));
            startActivity(GoodsDetailIntent);
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * 描述：加载更多监听
     */
    ListViewForLoad.ILoadListener iLoadListener = new ListViewForLoad.ILoadListener() {
        @Override
        public void onLoad() {
            Log.d(TAG, "-----------onLoad()-----------");
            // The page after the last one received is asked for; page is raised only once it has
            // arrived, so a failed page is asked for again.
            mPresenter.setPage(page + 1);//设置页数
            mPresenter.startLoading();//加载更多方法
        }
    };

    /**
     * The toolbar's up arrow is routed to the back action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home://设置系统返回箭头返回
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 描述：获取搜索内容
     */
    @Override
    public ArrayList<String> getSearchInfo() {
        Log.d(TAG, "-----------getSearchInfo()-----------");
        // Index 0 holds the typed text and index 1 the filter type as a string; the presenter
        // reads them in that order and parses index 1 back to a number.
        ArrayList<String> siftArray = new ArrayList<>();
        siftArray.add(content.getText().toString());
        siftArray.add(String.valueOf(flag));
        return siftArray;
    }

    /**
     * 描述：设置搜索列表数据
     */
    @Override
    public void setSearchList(JSONObject result) {
        Log.d(TAG, "-----------setGoodsList()-----------");
        try {
            // Both keys are required: a reply missing either throws JSONException, which is
            // printed and leaves the list unchanged.
            JSONArray goodsTrackList = result.getJSONArray("goodsTrackList");
            int totalCount = result.getInt("count");
            // A count of zero hides the list and shows the no-data text. Both visibilities are set
            // each time because an earlier search may have left them the other way round.
            if (totalCount == 0) {
                mListView.setVisibility(View.GONE);
                mNoData.setVisibility(View.VISIBLE);
            } else if (goodsTrackList.length() != 0) {
                mNoData.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                Log.d(TAG, "物品追踪列表信息 " + goodsTrackList.toString());

                for (int i = 0; i < goodsTrackList.length(); i++) {
                    JSONObject object = goodsTrackList.getJSONObject(i);

                    //放入HashMap
                    Map<String, String> map = new HashMap<>();
                    // Every field is read with getString, so a row missing any of these keys
                    // throws and ends the loop, and rows added before it stay in the list.
                    map.put("goodsPicPath", object.getString("goodsPicPath"));
                    map.put("goodsCode", object.getString("goodsCode"));
                    map.put("goodsName", object.getString("goodsName"));
                    map.put("goodsTypeName", object.getString("goodsTypeName"));
                    map.put("goodsBrandName", object.getString("goodsBrandName"));
                    map.put("locationName", object.getString("locationName"));
                    //添加map
                    list.add(map);
                }
                // A non-null adapter means this page was asked for by load-more.
                if (myAdapter != null) {
                    page += 1;
                }

                //新建一个适配器
                if (myAdapter == null) {
                    myAdapter = new MyGoodsTrackArrayAdapter(this, list);
                    mListView.setAdapter(myAdapter);//给listview设置数据
                } else {
                    myAdapter.notifyDataSetChanged();
                }
                // Example with count 25: after page 1 the list has 10 rows and loading stays open.
                // Load-more asks for page 2, after which page becomes 2 and the list holds 20.
                // Page 3 brings it to 25, equal to count, so noData ends further loading.
                if (list.size() == result.getInt("count")) {
                    mListView.noData();
                } else {
                    mListView.loadComplete();//加载完成
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(GoodsTrackSearchActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * 描述：加载完成
     * <p>
     * 描述：转圈圈结束.<br>
     */
    public void loadComplete() {
        // The presenter calls this after a failed or rejected request, so the load-more spinner
        // stops even though no rows arrived.
        mListView.loadComplete();
    }

}
