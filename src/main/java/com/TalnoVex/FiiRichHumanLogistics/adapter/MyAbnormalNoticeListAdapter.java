/*
 * Adapts abnormality notices for a list, where each entry is either a date header or a notice row.
 * A non-empty sDate yields a header. Otherwise the row shows code, staff, org, date and a status
 * label coloured by the status code. Entries of type "3" show the content in a second text view
 * without a level badge. Other types show the content underlined and clickable, with a level badge
 * chosen by step, and a tap reports the position through the listener set by
 * setOnPositionListener.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.AbnormalNoticeItem;

import java.util.ArrayList;

public class MyAbnormalNoticeListAdapter extends BaseAdapter {

    private static final String TAG = "[FMP]" + MyAbnormalNoticeListAdapter.class.getSimpleName();

    private ArrayList<AbnormalNoticeItem> mList;
    private Context mContext;

    public MyAbnormalNoticeListAdapter(Context mContext, ArrayList<AbnormalNoticeItem> mList) {
        this.mContext = mContext;
        this.mList = mList;

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, matching hasStableIds returning false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.d(TAG, "-----------getView()-----------");

        View view;
        ViewHolder holder;

        // sDate must be non-null; an empty string marks a notice row.
        if (!mList.get(position).sDate.isEmpty()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_onduty_listheader, null);

            holder = new ViewHolder();
            holder.sDate = (TextView) view.findViewById(R.id.onduty_item_header);

            holder.sDate.setVisibility(View.VISIBLE);
            holder.sDate.setText(mList.get(position).sDate);
            holder.sDate.setClickable(false);
        } else {

            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_abnormalnotice_detail_listitem, null);

            holder = new ViewHolder();
            holder.abnormalNewsCode = (TextView) view.findViewById(R.id.abnormal_notice_listitem_code);
            holder.staffName = (TextView) view.findViewById(R.id.abnormal_notice_listitem_staffName);
            holder.orgName = (TextView) view.findViewById(R.id.abnormal_notice_listitem_BU);
            holder.status = (TextView) view.findViewById(R.id.abnormal_notice_listitem_status);
            holder.fDate = (TextView) view.findViewById(R.id.abnormal_notice_listitem_fDate);
            holder.level = (TextView) view.findViewById(R.id.abnormal_notice_listitem_level);
            holder.leveltext = (TextView) view.findViewById(R.id.abnormal_notice_listitem_level_text);
            holder.content1 = (TextView) view.findViewById(R.id.abnormal_notice_listitem_reason1);
            holder.content2 = (TextView) view.findViewById(R.id.abnormal_notice_listitem_reason2);

            holder.abnormalNewsCode.setText(mList.get(position).abnormalNewsCode);
            // Example: staffName "Name" with staffId "1001" displays as "Name(1001)".
            holder.staffName.setText(mList.get(position).staffName + "(" + mList.get(position).staffId + ")");
            holder.orgName.setText(mList.get(position).orgName);
            holder.fDate.setText(mList.get(position).fDate);

            // equals is called on abnormalType, so it must be non-null; any value other than "3"
            // takes this branch.
            if (!mList.get(position).abnormalType.equals("3")) {

                holder.content2.setVisibility(View.GONE);

                holder.content1.setText(mList.get(position).content);
                // setFlags replaces the paint's whole flag set with UNDERLINE_TEXT_FLAG alone.
                holder.content1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
                // position is final so the click handler can capture it; positionListener is
                // called without a null check, so setOnPositionListener must have run before a
                // tap.
                holder.content1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positionListener.OnClick(position);
                    }
                });

                // A step outside "1" to "3" matches no case and leaves the badge as inflated; a
                // null step throws in a string switch.
                switch (mList.get(position).step) {
                    case "1":
                        holder.level.setText(mContext.getString(R.string.abnormal_notice_listitem_levelone));
                        holder.level.setTextColor(Color.parseColor("#0EB2AC"));
                        holder.level.setBackgroundResource(R.drawable.abnormal_notice_listitem_levelone);
                        break;
                    case "2":
                        holder.level.setText(mContext.getString(R.string.abnormal_notice_listitem_leveltwo));
                        holder.level.setTextColor(Color.parseColor("#FB7F1B"));
                        holder.level.setBackgroundResource(R.drawable.abnormal_notice_listitem_leveltwo);
                        break;
                    case "3":
                        holder.level.setText(mContext.getString(R.string.abnormal_notice_listitem_levelthree));
                        holder.level.setTextColor(Color.parseColor("#D60C0C"));
                        holder.level.setBackgroundResource(R.drawable.abnormal_notice_listitem_levelthree);
                        break;
                }
            } else {
                // Type "3" rows hide the clickable content, the level badge and its label, and
                // content2 gets no click handler.
                holder.content1.setVisibility(View.GONE);
                holder.level.setVisibility(View.GONE);
                holder.leveltext.setVisibility(View.GONE);
                holder.content2.setText(mList.get(position).content);
                holder.content2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
            }

            // Status codes "0" to "3" pick the label and colour; other values leave the status
            // view as inflated, and null throws.
            switch (mList.get(position).status) {
                case "0":
                    holder.status.setText(mContext.getString(R.string.abnormal_notice_listitem_status1));
                    holder.status.setTextColor(Color.parseColor("#D60C0C"));
                    break;
                case "1":
                    holder.status.setText(mContext.getString(R.string.abnormal_notice_listitem_status2));
                    holder.status.setTextColor(Color.parseColor("#528EE3"));
                    break;
                case "2":
                    holder.status.setText(mContext.getString(R.string.abnormal_notice_listitem_status3));
                    holder.status.setTextColor(Color.parseColor("#0EB2AC"));
                    break;
                case "3":
                    holder.status.setText(mContext.getString(R.string.abnormal_notice_listitem_status4));
                    holder.status.setTextColor(Color.parseColor("#6B6B6B"));
                    break;
            }
        }

        return view;
    }

    /**
     * Filled per call only, never kept as a view tag.
     */
    static class ViewHolder {
        // 一级视图
        TextView sDate;
        TextView abnormalNewsCode;
        TextView status;
        TextView staffName;
        TextView orgName;
        TextView fDate;
        TextView level;
        TextView leveltext;

        TextView content1;
        TextView content2;
    }

    /**
     * The callback receives the tapped row's position in mList.
     */
    public interface OnPositionListener {
        void OnClick(int position);
    }

    /**
     * Stays null until setOnPositionListener is called.
     */
    private OnPositionListener positionListener;

    //接口回调从listview传到用户处
    public void setOnPositionListener(OnPositionListener callback) {
        // A later call replaces the previous listener, since only one is kept.
        this.positionListener = callback;
    }

}
