/*
 * Feeds an expandable list in which each group is a ReplyStatisticsItem question and each child is
 * one answer map from getQuestionValArr. Group rows show the question name. Child rows show the
 * answer's "name" value and its "opNum" count followed by the status_ren string. Both view methods
 * recycle convertView with a ViewHolder kept in the view's tag. The constructor is
 * package-private, so only code in this package can create the adapter.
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
import com.TalnoVex.FiiRichHumanLogistics.data.item.ReplyStatisticsItem;

import java.util.ArrayList;
import java.util.Map;

public class MySpecialStatisticsExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "[FMP]" + MySpecialStatisticsExpandableListAdapter.class.getSimpleName();
    private ArrayList<ReplyStatisticsItem> mList;
    private Context mContext;

    MySpecialStatisticsExpandableListAdapter(Context context, ArrayList<ReplyStatisticsItem> list) {
        Log.d(TAG,"-----------init()-----------");
        this.mContext = context;
        this.mList = list;
    }

    /**
     * 父项个数
     */
    @Override
    public int getGroupCount() {
        return mList.size();
    }

    /**
     * 子项个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // An item with an empty answer list gives a group with no children.
        return mList.get(groupPosition).getQuestionValArr().size();
    }

    /**
     * 得到父项
     */
    @Override
    public ReplyStatisticsItem getGroup(int groupPosition) {
        return mList.get(groupPosition);

    }

    /**
     * 得到子项
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is returned as Object, but it is the same map that getChildView reads by
        // "name" and "opNum".
        return mList.get(groupPosition).getQuestionValArr().get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids start again at zero in every group, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 加载父项样式
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Log.d(TAG,"-----------getGroupView()-----------");
        View newView = convertView;
        ViewHolder viewHolder;
        // Only the question text view is looked up here, so a group holder leaves answer and num
        // null.
        if(newView==null){
            //初始化item view
            newView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_statistics_list_item2_question, null);
            //新建封装类
            viewHolder = new ViewHolder();
            viewHolder.questionName = (TextView) newView.findViewById(R.id.special_notice_statistics_list_item2_question); // 绑定ID

            //为view设置标签
            newView.setTag(viewHolder);

        }else{
            //取出保存的标签
            viewHolder = (ViewHolder) newView.getTag();
        }
        //视图的填充
        viewHolder.questionName.setText(mList.get(groupPosition).getQuestionName());
        return newView;
    }

    /**
     * 加载子项样式
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.d(TAG,"-----------getChildView()-----------");
        View newView = convertView;
        ViewHolder viewHolder;
        if(newView==null){
            //初始化item view
            newView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_statistics_list_item2_answer, null);
            //新建封装类
            viewHolder = new ViewHolder();
            viewHolder.answer = (TextView) newView.findViewById(R.id.special_notice_statistics_list_item2_answer); // 绑定ID
            viewHolder.num = (TextView) newView.findViewById(R.id.special_notice_statistics_list_item2_answernum); // 绑定ID

            //为view设置标签
            newView.setTag(viewHolder);

        }else{
            //取出保存的标签
            viewHolder = (ViewHolder) newView.getTag();
        }
        //视图的填充
        if(mList.get(groupPosition).getQuestionValArr().size()>0) {
            // The size check only matters when the answer list is empty, and in that case
            // getChildrenCount reports no children. For a map with name "Yes" and opNum "5", the
            // row shows "Yes" and "5" followed by the status_ren string.
            viewHolder.answer.setText(mList.get(groupPosition).getQuestionValArr().get(childPosition).get("name"));
            viewHolder.num.setText(mList.get(groupPosition).getQuestionValArr().get(childPosition).get("opNum") + mContext.getString(R.string.status_ren));
        }
        return newView;
    }

    /**
     * 子项是否可选中，如果需要设置子项的点击事件，需要返回true
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //便于findviewbyid（）减少查找次数
    static class ViewHolder {
        /**
         * Group holders use questionName, and child holders use answer and num.
         */
        TextView questionName; // item的值
        TextView answer;
        TextView num;
    }
}
