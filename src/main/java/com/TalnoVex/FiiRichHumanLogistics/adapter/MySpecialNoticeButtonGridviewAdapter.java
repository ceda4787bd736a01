/*
 * Fills a grid with button-like text views. Each takes its text from "btnName" and a background
 * chosen by "specialAlarmApplyStatus". The number of cells shown is capped by maxItems, which
 * callers set through setMaxItems.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.ArrayList;
import java.util.Map;

public class MySpecialNoticeButtonGridviewAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MySpecialNoticeButtonGridviewAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<Map<String, String>> nameList;
    /**
     * Starts at 0, so getCount returns 0 and the grid is empty until setMaxItems is called with a
     * larger value.
     */
    private int maxItems;

    public MySpecialNoticeButtonGridviewAdapter(Context context, ArrayList<Map<String, String>> data) {
        Log.d(TAG, "gridview列表：" + data);
        this.nameList = data;
        this.context = context;
    }

    //设置显示最大item数
    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    @Override
    public int getCount() {
        // Shows the smaller of the list size and the cap. For example, 7 entries with a cap of 4
        // show 4 cells, and 3 entries show 3.
        return nameList.size() > maxItems ? maxItems : nameList.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return nameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");

        ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_special_notice_mine_button_listitem,null);
            holder = new ViewHolder();
            holder.button = convertView.findViewById(R.id.special_notice_mine_buttonItem);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is always below getCount, which never exceeds the list size, so the lookup
        // stays in range.
        holder.button.setText(nameList.get(position).get("btnName"));
        // Status "0" gets the disabled frame and "1" the submit frame. Any other value keeps the
        // background of the reused cell, and a missing key throws NullPointerException when the
        // switch runs on null.
        switch (nameList.get(position).get("specialAlarmApplyStatus")){
            case "0":
                holder.button.setBackground(context.getResources().getDrawable(R.drawable.frame_button_disable));
                break;
            case "1":
                holder.button.setBackground(context.getResources().getDrawable(R.drawable.frame_button_submit));
                break;
        }

        return convertView;
    }

    static class ViewHolder {
        TextView button;
    }

}
