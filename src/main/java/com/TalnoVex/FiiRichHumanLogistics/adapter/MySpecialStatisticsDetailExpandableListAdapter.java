/*
 * Feeds an expandable list in which each group is a ReplyDetailItem question and each child is one
 * reply map from its getReplyOpList. Group rows show the question name only for question types "1"
 * and "2", and are set to GONE for any other type. Child rows show "staffName(staffId)" above the
 * reply content, with a trailing colon for types "3" and "4". Both view methods reuse convertView
 * through a ViewHolder kept as the view's tag, so each bind rewrites the fields it uses. Children
 * are not selectable, and ids are plain positions.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.ReplyDetailItem;

import java.util.ArrayList;
import java.util.Map;

public class MySpecialStatisticsDetailExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "[FMP]" + MySpecialStatisticsDetailExpandableListAdapter.class.getSimpleName();
    private ArrayList<ReplyDetailItem> mList;
    private Context mContext;

    public MySpecialStatisticsDetailExpandableListAdapter(Context context, ArrayList<ReplyDetailItem> list) {
        Log.d(TAG,"-----------init()-----------");
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's child count is the size of its reply list, so an empty list gives a group that
        // expands to nothing.
        return mList.get(groupPosition).getReplyOpList().size();
    }

    @Override
    public ReplyDetailItem getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Map<String,String> getChild(int groupPosition, int childPosition) {
        // Each child is a raw map, and getChildView reads it by the keys staffName, staffId and
        // replyContent.
        return mList.get(groupPosition).getReplyOpList().get(childPosition);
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
        // Ids are positions rather than values tied to the data, so they are reported as unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Log.d(TAG,"-----------getGroupView()-----------");
        View newView = convertView;
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the group layout is inflated
        // and its holder cached in the tag. The list keeps group and child views in separate
        // recycling pools, so the cast in the else branch finds a holder whose name field is set.
        if(newView==null){
            //初始化item view
            newView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_statistics_detail_item1, null);
            //新建封装类
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) newView.findViewById(R.id.special_notice_statistics_detail_item1); // 绑定ID

            //为view设置标签
            newView.setTag(viewHolder);

        }else{
            //取出保存的标签
            viewHolder = (ViewHolder) newView.getTag();
        }
        //视图的填充
        if(mList.get(groupPosition).getQuestionType().equals("1")||mList.get(groupPosition).getQuestionType().equals("2")){
            // Types "1" and "2" show the question title. Any other type sets the header to GONE,
            // so the group takes no visible space.
            viewHolder.name.setText(mList.get(groupPosition).getName());
            // VISIBLE is set again on every bind because a recycled view may have been hidden by
            // an earlier group of another type.
            viewHolder.name.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.name.setVisibility(View.GONE);
        }

        return newView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.d(TAG,"-----------getChildView()-----------");
        View newView = convertView;
        ViewHolder viewHolder;
        if(newView==null){
            //初始化item view
            newView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_statistics_detail_item2, null);
            //新建封装类
            viewHolder = new ViewHolder();
            viewHolder.staffName = (TextView) newView.findViewById(R.id.special_notice_statistics_detail_item2_staff); // 绑定ID
            viewHolder.replyContent = (TextView) newView.findViewById(R.id.special_notice_statistics_detail_item2_content); // 绑定ID

            //为view设置标签
            newView.setTag(viewHolder);

        }else{
            //取出保存的标签
            viewHolder = (ViewHolder) newView.getTag();
        }
        //视图的填充
        if(mList.get(groupPosition).getQuestionType().equals("3")||mList.get(groupPosition).getQuestionType().equals("4")){
            // For type "3" or "4", a reply with staffName "A" and staffId "7" reads "A(7):", and
            // any other type gives "A(7)". A missing key shows as "null" through string
            // concatenation.
            viewHolder.staffName.setText(mList.get(groupPosition).getReplyOpList().get(childPosition).get("staffName")+"("+mList.get(groupPosition).getReplyOpList().get(childPosition).get("staffId")+"):");
        } else {
            viewHolder.staffName.setText(mList.get(groupPosition).getReplyOpList().get(childPosition).get("staffName")+"("+mList.get(groupPosition).getReplyOpList().get(childPosition).get("staffId")+")");
        }
        // The reply text is set for every type, which overwrites whatever the recycled row showed
        // before.
        viewHolder.replyContent.setText(mList.get(groupPosition).getReplyOpList().get(childPosition).get("replyContent"));
        return newView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes reply rows unselectable, so a child click listener on the list
        // does not fire for them.
        return false;
    }

    //便于findviewbyid（）减少查找次数
    static class ViewHolder {
        /**
         * Group views fill only name, and child views fill only staffName and replyContent, so the
         * other fields stay null in that holder.
         */
        TextView name; // item的值
        TextView staffName; // item的值
        TextView replyContent; // item的值
    }
}
