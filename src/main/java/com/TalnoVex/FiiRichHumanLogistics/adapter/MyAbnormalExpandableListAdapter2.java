/*
 * Adapts abnormality records for an expandable list, where each entry is either a date header or a
 * person row. An entry with a non-empty buildDate becomes a header whose single child is a hidden
 * placeholder. Otherwise the group row shows name, staff id, hours, BU and place with an
 * open/close indicator. Its single child is a nested ExpandableListViewForSecondLevel, backed by
 * MyAbnormalExpandableListAdapter1 over that entry's abnormalitems, with every group expanded.
 * convertView is ignored, so each call inflates a fresh view.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ExpandableListViewForSecondLevel;

import java.util.ArrayList;

public class MyAbnormalExpandableListAdapter2 extends BaseExpandableListAdapter {

    private static final String TAG = "[FMP]" + MyAbnormalExpandableListAdapter2.class.getSimpleName();

    private ArrayList<AbnormalList> mList;
    private Context mContext;

    public MyAbnormalExpandableListAdapter2(Context mContext, ArrayList<AbnormalList> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child: the whole nested list or the header placeholder, not
        // one child per abnormal item.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is 0 here, so this returns the first abnormal item and needs abnormalitems
        // to be non-empty.
        return mList.get(groupPosition).abnormalitems.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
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

        Log.d(TAG,"-----------getGroupView()-----------");

        View view;
        ViewHolder holder;

        // buildDate decides the row kind and must be non-null, since isEmpty is called on it.
        if (!mList.get(groupPosition).buildDate.isEmpty()) {
            // The view is inflated with a null parent, so the layout root's layout parameters are
            // not applied against a parent.
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_onduty_listheader, null);

            holder = new ViewHolder();
            holder.date = (TextView) view.findViewById(R.id.onduty_item_header);

            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(mList.get(groupPosition).buildDate);
            holder.date.setClickable(false);
        } else {

            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_abnormal_list_listitem1, null);

            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.abnormal_listitem1_name);
            holder.staffId = (TextView) view.findViewById(R.id.abnormal_listitem1_staffId);
            holder.hour = (TextView) view.findViewById(R.id.abnormal_listitem1_hour);
            holder.BU = (TextView) view.findViewById(R.id.abnormal_listitem1_BU);
            holder.place = (TextView) view.findViewById(R.id.abnormal_listitem1_place);
            holder.icon = (ImageView) view.findViewById(R.id.abnormal_listitem1_icon);
            holder.expand = (TextView) view.findViewById(R.id.abnormal_listitem1_expand);

            holder.name.setText(mList.get(groupPosition).name);
            // Example: staffId "1001" displays as "(1001)——" after the name.
            holder.staffId.setText("(" + mList.get(groupPosition).staffId + ")——");
            holder.hour.setText(mList.get(groupPosition).hour);
            holder.BU.setText(mList.get(groupPosition).BU);
            holder.place.setText(mList.get(groupPosition).place);

            // isExpanded comes from the list view, so the arrow icon and the open/close text
            // follow the group's current state.
            if (isExpanded) {
                holder.icon.setBackgroundResource(R.drawable.all_up);
                holder.expand.setText(mContext.getString(R.string.abnormal_close));
            } else {
                holder.icon.setBackgroundResource(R.drawable.all_down);
                holder.expand.setText(mContext.getString(R.string.abnormal_open));
            }

        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        Log.d(TAG,"-----------getChildView()-----------");

        View view;
        ViewHolder holder;

        if (!mList.get(groupPosition).buildDate.isEmpty()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_onduty_listheader, null);

            holder = new ViewHolder();
            holder.date = (TextView) view.findViewById(R.id.onduty_item_header);
            /***此TextView只是做占位使用***/
            holder.date.setVisibility(View.GONE);
            // A header's child exists only because getChildrenCount returns 1 for every group.
            holder.date.setClickable(false);
        } else {
            // A new nested list and adapter are built on every call, so the second level is
            // rebuilt each time the child is redrawn.
            ExpandableListViewForSecondLevel view2 = new ExpandableListViewForSecondLevel(mContext);

            MyAbnormalExpandableListAdapter1 mAdapter = new MyAbnormalExpandableListAdapter1(mContext, mList.get(groupPosition).abnormalitems);
            view2.setAdapter(mAdapter);
            // Removing the divider and both indicators leaves the nested list drawing only its
            // rows.
            view2.setDivider(null);
            view2.setGroupIndicator(null);
            view2.setChildIndicator(null);
            // Expanding every group up front shows all nested items without a tap.
            int count = mAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                view2.expandGroup(i);
            }

            view = view2;

        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the outer list deliver child clicks.
        return true;
    }

    /**
     * The holder is filled on each call and never stored as a view tag, so it only groups the
     * lookups.
     */
    static class ViewHolder {
        // 一级视图
        TextView date;
        TextView name;
        TextView staffId;
        TextView hour;
        TextView BU;
        TextView place;
        ImageView icon;
        TextView expand;
    }
}
