/*
 * Shows id and name rows, each with a Switch set from the item's "status" field. The public state
 * map records the value each position had the last time it was bound. No listener is attached to
 * the switch, so a user's toggle does not reach state; state follows only the data list as read by
 * getView.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyListAdapterForSettingSwitch extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyListAdapterForSettingSwitch.class.getSimpleName();

    private Context mContext;
    private List<Map<String, String>> mList;
    /**
     * Unlike the checkbox adapters, this map stores false as well as true, and holds only
     * positions that have been bound.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();

    public MyListAdapterForSettingSwitch(Context mContext, List<Map<String, String>> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Log.d(TAG,"-----------getView()-----------");

        final ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_mine_message_listitem, viewGroup,false);
            holder= new ViewHolder();

            holder.id = (TextView) view.findViewById(R.id.mine_message_item_id);
            holder.name = (TextView) view.findViewById(R.id.mine_message_item_name);
            holder.status = (Switch) view.findViewById(R.id.mine_message_item_switch);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.id.setText(mList.get(i).get("id"));
        holder.name.setText(mList.get(i).get("name"));

        // "1" gives true and any other integer gives false. A missing or non-numeric status makes
        // Integer.valueOf throw NumberFormatException.
        boolean status = Integer.valueOf(mList.get(i).get("status")) == 1;
        holder.status.setChecked(status);

        // Overwrites any earlier value for this position, so redrawing after the data changes
        // brings state up to date.
        state.put(i,status);
        Log.d(TAG,"列表状态："+state);

        return view;
    }

    static class ViewHolder {
        TextView id;
        TextView name;
        Switch status;
    }
}
