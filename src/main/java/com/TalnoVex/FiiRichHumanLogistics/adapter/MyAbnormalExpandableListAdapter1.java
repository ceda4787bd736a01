package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalItem;

import java.util.ArrayList;

/**
 * The nested list inside one record of MyAbnormalExpandableListAdapter2: a group per day (and the
 * record's closing summary item), titled by its time, with one child per period, itemtime[i] (the
 * period) beside itemhour[i] (what happened).
 */
public class MyAbnormalExpandableListAdapter1 extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<AbnormalItem> mList;

    public MyAbnormalExpandableListAdapter1(Context mContext, ArrayList<AbnormalItem> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).itemtime.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).itemhour.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_abnormal_list_listitem2, null);
        }
        TextView time = (TextView) convertView.findViewById(R.id.abnormal_listitem2_time);
        time.setText(mList.get(groupPosition).time);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_abnormal_list_listitem3, null);
        }
        TextView time = (TextView) convertView.findViewById(R.id.abnormal_listitem3_time);
        TextView event = (TextView) convertView.findViewById(R.id.abnormal_listitem3_event);
        time.setText(mList.get(groupPosition).itemtime.get(childPosition));
        event.setText(mList.get(groupPosition).itemhour.get(childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
