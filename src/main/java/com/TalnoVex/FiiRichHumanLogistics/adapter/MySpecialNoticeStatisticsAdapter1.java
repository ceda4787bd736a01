/*
 * Binds a list of ReplyStatisticsItem questions to rows that each show the question name above a
 * nested ListViewForScroll of its answers. getView inflates a fresh question row on every call.
 * When the item has answer maps, getView builds a SimpleAdapter over them that maps the "name" and
 * "opNum" keys to the answer layout's two text views. The constructor keeps the list it is given
 * rather than a copy, so getCount and getItem follow later changes to that list once the list view
 * redraws.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.ReplyStatisticsItem;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;

import java.util.ArrayList;

public class MySpecialNoticeStatisticsAdapter1 extends BaseAdapter {
    private static final String TAG = "[FMP]" + MySpecialNoticeStatisticsAdapter1.class.getSimpleName();
    private ArrayList<ReplyStatisticsItem> mList;
    private Context mContext;


    /**
     * 构造器
     */
    public MySpecialNoticeStatisticsAdapter1(Context context, ArrayList<ReplyStatisticsItem> list) {
        Log.d(TAG,"-----------MySpecialNoticeStatisticsAdapter1()-----------");
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Count
     */
    @Override
    public int getCount() {
        // The count is the shared list's size at the moment of the call, so an empty list gives no
        // rows.
        return mList.size();

    }

    /**
     * item
     */
    @Override
    public ReplyStatisticsItem getItem(int position) {
        return mList.get(position);
    }

    /**
     * item id
     */
    @Override
    public long getItemId(int position) {

        // Row ids are positions, so an id moves to another item when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        /**
         * 数据绑定
         */
        Log.d(TAG,"-----------getView()-----------");
        final ReplyStatisticsItem item = getItem(position);
        ViewHolder viewHolder;

        //初始化item view
        View newView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_statistics_list_item2_question, null);
        //新建封装类
        viewHolder = new ViewHolder();
        viewHolder.question = (TextView) newView.findViewById(R.id.special_notice_statistics_list_item2_question); // 绑定ID
        // The holder is filled but not stored with setTag, because convertView is ignored and
        // every call inflates a new row.
        viewHolder.listView = (ListViewForScroll) newView.findViewById(R.id.alluse_list_listview);

        viewHolder.question.setText(item.getQuestionName());
        // With no answers the nested list gets no adapter and shows nothing. An item with three
        // answer maps gives a three-row nested list, and each row shows that map's name and opNum
        // values.
        if(item.getQuestionValArr().size()>0) {
            SimpleAdapter adapter = new SimpleAdapter(this.mContext,
                    item.getQuestionValArr(),
                    R.layout.fragment_special_notice_statistics_list_item2_answer,
                    new String[]{"name", "opNum"},
                    new int[]{R.id.special_notice_statistics_list_item2_answer, R.id.special_notice_statistics_list_item2_answernum});
            viewHolder.listView.setAdapter(adapter);
            // Turning off focus, clicks, pressed state and enabled state keeps the nested list
            // from taking focus or reacting to taps itself.
            viewHolder.listView.setFocusable(false);
            viewHolder.listView.setClickable(false);
            viewHolder.listView.setPressed(false);
            viewHolder.listView.setEnabled(false);
        }

        //返回view对象
        return newView;
    }

    static class ViewHolder {
        TextView question; // item的值
        ListViewForScroll listView;
    }
}
