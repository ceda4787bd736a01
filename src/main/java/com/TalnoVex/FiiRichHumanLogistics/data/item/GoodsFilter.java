/*
 * Holds a goods type id and a list of brand maps behind plain getters and setters.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.ArrayList;
import java.util.Map;

public class GoodsFilter {

    private String goodsTypeId;
    /**
     * Starts as an empty list, so the getter is non-null until a setter passes null; the getter
     * returns this list itself, so callers' edits change this object.
     */
    private ArrayList<Map<String,String>> goodsBrandList = new ArrayList<>();

    public String getGoodsTypeId() {
        return goodsTypeId;
    }

    public void setGoodsTypeId(String goodsTypeId) {
        this.goodsTypeId = goodsTypeId;
    }

    public ArrayList<Map<String, String>> getGoodsBrandList() {
        return goodsBrandList;
    }

    public void setGoodsBrandList(ArrayList<Map<String, String>> goodsBrandList) {
        this.goodsBrandList = goodsBrandList;
    }

    
    
}
