package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsfilter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyGoodsTrackFilterGridBrandAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyGoodsTrackFilterGridTypeAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.GoodsFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ================================================
 * MCP《model、contract、presenter》模式 第一层
 * 物品履历筛选列表 -- View层：选择一个类别和该类别下的品牌，结果交回 GoodsTrackActivity
 * （请求码21，extra "goodsTypeId" 与 "goodsBrandIdArr"）
 * <p>
 * ================================================
 */
public class GoodsTrackFilterActivity extends MainApplication implements GoodsTrackFilterActivity_Contract.View {
    private static final String TAG = "[FMP]" + GoodsTrackFilterActivity.class.getSimpleName();

    private GoodsTrackFilterActivity_Contract.Presenter mPresenter;

    private GridView typeGrid;
    private GridView brandGrid;
    private MyGoodsTrackFilterGridTypeAdapter typeAdapter;
    private MyGoodsTrackFilterGridBrandAdapter brandAdapter;

    /**
     * 类别列表（goodsTypeId, goodsTypeName）
     */
    private List<Map<String, String>> typeList = new ArrayList<>();
    /**
     * 每个类别与其品牌
     */
    private List<GoodsFilter> filterList = new ArrayList<>();
    /**
     * 当前显示的品牌（goodsBrandId, goodsBrandName, goodsBrandPicPath）
     */
    private ArrayList<Map<String, String>> brandList = new ArrayList<>();

    /**
     * 所选类别id，未选为""
     */
    private String goodsTypeId = "";
    private ArrayList<String> goodsBrandIdArr = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_goodstrack_filter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 上一次的筛选条件
        if (getIntent().getStringExtra("goodsTypeId") != null) {
            goodsTypeId = getIntent().getStringExtra("goodsTypeId");
        }
        if (getIntent().getStringArrayListExtra("goodsBrandIdArr") != null) {
            goodsBrandIdArr = getIntent().getStringArrayListExtra("goodsBrandIdArr");
        }
        Log.d(TAG, "上页筛选条件：" + goodsTypeId + " " + goodsBrandIdArr);

        typeGrid = (GridView) findViewById(R.id.goodstrack_filter_type_gridview);
        brandGrid = (GridView) findViewById(R.id.goodstrack_filter_brand_gridview);

        Button reset = (Button) findViewById(R.id.goodstrack_filter_reset);
        Button submit = (Button) findViewById(R.id.goodstrack_filter_submit);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清空所选类别与品牌，显示全部品牌
                goodsTypeId = "";
                goodsBrandIdArr = new ArrayList<>();
                if (typeAdapter != null) {
                    typeAdapter.setAllChosed(false);
                }
                showBrands();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> brandIds = new ArrayList<>();
                if (brandAdapter != null) {
                    for (Integer position : brandAdapter.state.keySet()) {
                        brandIds.add(brandList.get(position).get("goodsBrandId"));
                    }
                }
                Log.d(TAG, "筛选条件：" + goodsTypeId + " " + brandIds);
                Intent intent = new Intent();
                intent.putExtra("goodsTypeId", goodsTypeId);
                intent.putStringArrayListExtra("goodsBrandIdArr", brandIds);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        setPresenter(new GoodsTrackFilterActivity_Presenter(this, this));
        mPresenter.start();
    }

    @Override
    public void setPresenter(GoodsTrackFilterActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void setGoodsTrackFilter(JSONObject object) {
        Log.d(TAG, "-----------setGoodsTrackFilter()-----------");
        typeList = new ArrayList<>();
        filterList = new ArrayList<>();
        try {
            JSONArray types = object.getJSONArray("goodsTypeList");
            for (int i = 0; i < types.length(); i++) {
                JSONObject type = types.getJSONObject(i);
                Map<String, String> typeMap = new HashMap<>();
                typeMap.put("goodsTypeId", type.getString("goodsTypeId"));
                typeMap.put("goodsTypeName", type.getString("goodsTypeName"));
                typeList.add(typeMap);

                ArrayList<Map<String, String>> brands = new ArrayList<>();
                JSONArray brandArray = type.getJSONArray("goodsBrandList");
                for (int j = 0; j < brandArray.length(); j++) {
                    JSONObject brand = brandArray.getJSONObject(j);
                    Map<String, String> brandMap = new HashMap<>();
                    brandMap.put("goodsBrandId", brand.getString("goodsBrandId"));
                    brandMap.put("goodsBrandName", brand.getString("goodsBrandName"));
                    brandMap.put("goodsBrandPicPath", brand.optString("goodsBrandPicPath"));
                    brands.add(brandMap);
                }
                GoodsFilter filter = new GoodsFilter();
                filter.setGoodsTypeId(type.getString("goodsTypeId"));
                filter.setGoodsBrandList(brands);
                filterList.add(filter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        typeAdapter = new MyGoodsTrackFilterGridTypeAdapter(this, typeList);
        typeAdapter.setOnTypeChecListener(new MyGoodsTrackFilterGridTypeAdapter.OnTypeCheckListener() {
            @Override
            public void OnClick(int position, boolean ischeched, String id) {
                Log.d(TAG, "类别选择：" + id + " " + ischeched);
                // 换了类别，原先所选品牌不再适用
                goodsTypeId = ischeched ? id : "";
                goodsBrandIdArr = new ArrayList<>();
                showBrands();
            }
        });
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).get("goodsTypeId").equals(goodsTypeId)) {
                typeAdapter.state.put(i, true);
            }
        }
        typeGrid.setAdapter(typeAdapter);
        showBrands();
    }

    /**
     * 显示所选类别的品牌；未选类别时显示全部品牌。goodsBrandIdArr 中的品牌为已选。
     */
    private void showBrands() {
        brandList = new ArrayList<>();
        for (GoodsFilter filter : filterList) {
            if (goodsTypeId.isEmpty() || filter.getGoodsTypeId().equals(goodsTypeId)) {
                brandList.addAll(filter.getGoodsBrandList());
            }
        }
        brandAdapter = new MyGoodsTrackFilterGridBrandAdapter(this, brandList);
        for (int i = 0; i < brandList.size(); i++) {
            if (goodsBrandIdArr.contains(brandList.get(i).get("goodsBrandId"))) {
                brandAdapter.state.put(i, true);
            }
        }
        brandGrid.setAdapter(brandAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
