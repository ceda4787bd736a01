/*
 * Sizes a GridView so all of its items sit in one row with no leftover space. The item count sets
 * the column count, and each item's width in dp is scaled by the screen density into pixels.
 */
package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Map;

public class GridViewUtil {
	/**
	 * Worked example: 3 items, path 80 and density 2 give a grid 3 × 84 × 2 = 504 px wide, with
	 * columns 160 px wide.
	 */
	public static void setGridView(Activity activity, ArrayList<Map<String, String>> listItem, GridView noScrollgridView, int path){
		//获取GridView中图片的个数
		int size = listItem.size();
		//获取屏幕像素点密度
		DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        //gridView的宽度（每个图片宽度 + 4dp）* size
        int gridviewWidth = (int) (size * (path + 4) * density);
        //每个图片宽度（乘以不同手机像素点密度）
        int itemWidth = (int) (path * density);
        //设置gridView的宽度（使之宽度正好，不留空白，且不占位）
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        // These are LinearLayout params, so the grid's parent is expected to be a LinearLayout;
        // the height fills that parent.
        noScrollgridView.setLayoutParams(params);
        //设置列的宽度
        noScrollgridView.setColumnWidth(itemWidth);
        //设置每两列之间的宽度
        noScrollgridView.setHorizontalSpacing(5);
        //列宽不拉伸
        noScrollgridView.setStretchMode(GridView.NO_STRETCH);
        //设置显示图片的个数
        noScrollgridView.setNumColumns(size);
	}
}
