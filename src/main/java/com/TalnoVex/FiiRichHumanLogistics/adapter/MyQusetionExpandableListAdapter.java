package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionnaireItem;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionnaireListItem;

import java.util.ArrayList;

/**
 * The replies to a special notice: a group a reply (who gave it and when), its children the
 * answers, one a question. The callers add pages to the same list and notify.
 */
public class MyQusetionExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "[FMP]" + MyQusetionExpandableListAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<QuestionnaireListItem> mList;

    public MyQusetionExpandableListAdapter(Context context, ArrayList<QuestionnaireListItem> list) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).getQuestionnaireList().size();
    }

    @Override
    public QuestionnaireListItem getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public QuestionnaireItem getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).getQuestionnaireList().get(childPosition);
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_list_group, null);
        }
        QuestionnaireListItem item = getGroup(groupPosition);
        TextView staffName = (TextView) convertView.findViewById(R.id.special_notice_list_group_staffName);
        TextView orgName = (TextView) convertView.findViewById(R.id.special_notice_list_group_orgName);
        TextView date = (TextView) convertView.findViewById(R.id.special_notice_list_group_date);
        // As on the detail screen: "name(id)".
        staffName.setText(item.getStaffName() + "(" + item.getStaffId() + ")");
        orgName.setText(item.getOrgName() + " " + item.getWorkAssignment());
        date.setText(item.getDate());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_question_listitem, null);
        }
        MyQuestionDetailAdapter.bind(mContext, convertView, getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * True, or the list's child click (which opens the reply) never fires.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
