/*
 * Lists questionnaire statistics, one row per item. Each row shows a time, a title and three
 * counts, each count in a tappable area. The three areas send the row position and questionnaire
 * code to three separate listeners. Inside the row, a scrollable nested list shows the item's
 * question replies through MySpecialNoticeStatisticsAdapter1. Tapping a reply sends the
 * questionnaire code and that reply's question id to the group listener. All listeners must be
 * registered before the user taps.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.ReplyStatisticsItem;
import com.TalnoVex.FiiRichHumanLogistics.data.item.ReplyStatisticsListItem;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;

import java.util.ArrayList;

public class MySpecialNoticeStatisticsAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MySpecialNoticeStatisticsAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<ReplyStatisticsListItem> mList;
    private OnGroupClickListener groupClickListener;
    private OnLayout1Listener layout1Listener;
    /**
     * The second and third areas reuse the OnLayout1Listener type, so the listener registered with
     * each setter decides what that area does.
     */
    private OnLayout1Listener layout2Listener;
    private OnLayout1Listener layout3Listener;

    public MySpecialNoticeStatisticsAdapter(Context mContext, ArrayList<ReplyStatisticsListItem> list){
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ReplyStatisticsListItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declared final so that the click listeners created below can use this row's item.
        final ReplyStatisticsListItem mItem = getItem(position);
        ViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_statistics_list_item1,null);
            holder = new ViewHolder();
            holder.statisticsDetailTime = convertView.findViewById(R.id.special_notice_statistics_list_item1_time);
            holder.questionnaireName = convertView.findViewById(R.id.special_notice_statistics_list_item1_title);
            holder.layout1 = convertView.findViewById(R.id.special_notice_statistics_list_item1_layoutreply);
            holder.layout2 = convertView.findViewById(R.id.special_notice_statistics_list_item1_layoutnonreply);
            holder.layout3 = convertView.findViewById(R.id.special_notice_statistics_list_item1_layout_initreply);
            holder.replyOpNum = convertView.findViewById(R.id.special_notice_statistics_list_item1_reply);
            holder.nonReplyOpNum = convertView.findViewById(R.id.special_notice_statistics_list_item1_nonreply);
            holder.initReplyOpNum = convertView.findViewById(R.id.special_notice_statistics_list_item1_initreply);

            holder.listView = convertView.findViewById(R.id.special_notice_statistics_list_item1_ListView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.statisticsDetailTime.setText(mItem.getStatisticsDetailTime());
        holder.questionnaireName.setText(mItem.getQuestionnaireName());
        holder.replyOpNum.setText(mItem.getReplyOpNum());
        holder.nonReplyOpNum.setText(mItem.getNonReplyOpNum());
        holder.initReplyOpNum.setText(mItem.getInitReplyOpNum());

        // The three area listeners are replaced on every bind, so a reused row reports its current
        // position and questionnaire code.
        holder.layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the listener from setOnLayout1Listener; no null check is made, so it must
                // be registered first.
                layout1Listener.OnClick(position, mItem.getQuestionnaireCode());
            }
        });

        holder.layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout2Listener.OnClick(position, mItem.getQuestionnaireCode());
            }
        });

        holder.layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout3Listener.OnClick(position, mItem.getQuestionnaireCode());
            }
        });

        // The nested adapter and click listener are set only when replies exist. A recycled row
        // whose new item has none has its nested list and listener cleared.
        if (mItem.getQuestionReplyList().size() > 0){
            // A new nested adapter is built on each bind around this item's reply list, which must
            // not be null because size() is called on it.
            MySpecialNoticeStatisticsAdapter1 adapter = new MySpecialNoticeStatisticsAdapter1(mContext, mItem.getQuestionReplyList());
            holder.listView.setAdapter(adapter);
            holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the index tapped in the nested list, which shadows the
                    // outer row position; it picks the reply whose question id is reported.
                    groupClickListener.OnClick(mItem.getQuestionnaireCode(), mItem.getQuestionReplyList().get(position).getQuestionId());
                }
            });
        } else {
            // A reused row whose new item has no replies would otherwise keep showing and
            // reporting the previous item's replies.
            holder.listView.setAdapter(null);
            holder.listView.setOnItemClickListener(null);
        }

        return convertView;
    }

    static class ViewHolder{
        TextView statisticsDetailTime;
        TextView questionnaireName;
        LinearLayout layout1;
        LinearLayout layout2;
        LinearLayout layout3;
        TextView replyOpNum;
        TextView nonReplyOpNum;
        TextView initReplyOpNum;
        ListViewForScroll listView;
    }

    public interface OnGroupClickListener {
        void OnClick(String questionnaireCode, String questionId);
    }
    public void setOnGroupClickListener(OnGroupClickListener l) {
        groupClickListener = l;
    }

    public interface OnLayout1Listener {
        void OnClick(int position, String questionnaireCode);   // 1:已回复 2:未回复 3:初步回复
    }
    public void setOnLayout1Listener(OnLayout1Listener l) {
        layout1Listener = l;
    }
    public void setOnLayout2Listener(OnLayout1Listener l) {
        layout2Listener = l;
    }
    public void setOnLayout3Listener(OnLayout1Listener l) {
        layout3Listener = l;
    }
}
