/*
 * Backs a two-level expandable list in which each OnOffDetailList is a group row and each entry of
 * its statusList is a child row. Group rows show a name, a flag, a time, a warning icon and an
 * expand arrow. Child rows show a start value and an end value, each with a label. The two row
 * kinds are inflated from separate layouts and reuse a ViewHolder stored in the view's tag. The
 * adapter keeps the caller's list by reference, so it reads that list's current contents every
 * time it is asked for a count or a view.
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
import com.TalnoVex.FiiRichHumanLogistics.data.item.OnOffDetailList;

import java.util.ArrayList;

public class MyOnOffExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "[FMP]" + MyOnOffExpandableListAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Every count and lookup below indexes into this list, so a group position is simply an index
     * in it.
     */
    private ArrayList<OnOffDetailList> mList;

    public MyOnOffExpandableListAdapter(Context context, ArrayList<OnOffDetailList> onOffDetailLists) {
        this.mContext = context;
        this.mList = onOffDetailLists;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's statusList, so every group passed in needs a
        // non-null statusList.
        return mList.get(groupPosition).statusList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).statusList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list view cannot treat
        // an id as tied to one item across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only its index within its group, so children of different groups share the
        // ids 0, 1, 2 and so on.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getGroupView()-----------");
        ViewHolder viewHolder;
        // With no recycled row, the group layout is inflated and its views are looked up once and
        // cached in the tag; later calls reuse the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_onoff_detail_listitem1, null);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.onoff_detail_item1_areaname);
            viewHolder.flag = convertView.findViewById(R.id.onoff_detail_item1_warnflag);
            viewHolder.warn = convertView.findViewById(R.id.onoff_detail_item1_warm);
            viewHolder.time = convertView.findViewById(R.id.onoff_detail_item1_worktime);
            viewHolder.icon = convertView.findViewById(R.id.onoff_detail_item1_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(mList.get(groupPosition).name);
        viewHolder.flag.setText(String.valueOf(mList.get(groupPosition).flag));
        // The warning icon is hidden only when the flag text is exactly "0". For example, flag 0
        // hides it and flag 2 shows it. Both branches set visibility because a reused row may
        // still show the previous group's state.
        if (viewHolder.flag.getText().toString().equals("0")) {
            viewHolder.warn.setVisibility(View.GONE);
        } else {
            viewHolder.warn.setVisibility(View.VISIBLE);
        }
        viewHolder.time.setText(mList.get(groupPosition).time);
        // isExpanded picks the arrow drawable: all_up when the group is open and all_down when it
        // is collapsed.
        if (isExpanded) {
            viewHolder.icon.setBackgroundResource(R.drawable.all_up);
        } else {
            viewHolder.icon.setBackgroundResource(R.drawable.all_down);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getChildView()-----------");
        ViewHolder viewHolder;
        // Child rows use their own layout, so only the in, inmsg, out and outmsg fields of the
        // shared holder type are filled here.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_onoff_detail_listitem2, null);
            viewHolder = new ViewHolder();
            viewHolder.in = convertView.findViewById(R.id.onoff_detail_item2_intime);
            viewHolder.inmsg = convertView.findViewById(R.id.onoff_detail_item2_instatus);
            viewHolder.out = convertView.findViewById(R.id.onoff_detail_item2_outtime);
            viewHolder.outmsg = convertView.findViewById(R.id.onoff_detail_item2_outstatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each child entry is read by the keys "start" and "end", and those values go straight
        // into the two time views.
        viewHolder.in.setText(mList.get(groupPosition).statusList.get(childPosition).get("start"));
        viewHolder.out.setText(mList.get(groupPosition).statusList.get(childPosition).get("end"));
        // Each label depends on what the time view now shows. An empty start gives the no-data
        // string; a start of "08:00" gives the in label. The end value works the same way with the
        // out label.
        if (viewHolder.in.getText().toString().isEmpty()) {
            viewHolder.inmsg.setText(R.string.onoff_detail_noData);
        } else {
            viewHolder.inmsg.setText(R.string.onoff_detail_in);
        }
        if (viewHolder.out.getText().toString().isEmpty()) {
            viewHolder.outmsg.setText(R.string.onoff_detail_noData);
        } else {
            viewHolder.outmsg.setText(R.string.onoff_detail_out);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * One holder type serves both row kinds: group rows fill the first five fields and child rows
     * the last four, leaving the rest null.
     */
    static class ViewHolder {
        TextView name;
        TextView flag;
        ImageView warn;
        TextView time;
        ImageView icon;

        TextView in;
        TextView inmsg;
        TextView out;
        TextView outmsg;
    }
}
