package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.List;
import java.util.Map;

/**
 * Rows are string maps. A map with exactly one entry is drawn as a date header, and any larger map
 * as a notification row.
 */
public class MyAbnormalNotificationAdapter extends BaseAdapter {

    private static final String TAG="[FMP]"+MyAbnormalNotificationAdapter.class.getSimpleName();

    private Context context;
    private List<Map<String,String>> list;

    public MyAbnormalNotificationAdapter(Context context, List<Map<String,String>> list){
        this.context=context;
        this.list=list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Map<String,String> item=(Map<String,String>)getItem(position);

        // a single-entry map is a date header row
        if (item.size()==1){
            // A new view is inflated on every call instead of reusing convertView, because a
            // recycled row may come from the other of the two layouts.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_message_onduty_listheader, null);
            ViewHolder viewHolder=new ViewHolder();
            viewHolder.date=(TextView)convertView.findViewById(R.id.onduty_item_header);
            viewHolder.date.setVisibility(View.VISIBLE);
            viewHolder.date.setText(item.get("buildDate"));

        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_message_abnormal_list_listitem, null);
            ViewHolder viewHolder=new ViewHolder();
            viewHolder.title=(TextView)convertView.findViewById(R.id.abnormal_item_title);
            viewHolder.time=(TextView)convertView.findViewById(R.id.abnormal_item_time);
            viewHolder.name=(TextView)convertView.findViewById(R.id.abnormal_item_name);
            viewHolder.staffid=(TextView)convertView.findViewById(R.id.abnormal_item_staffid);
            viewHolder.reason=(TextView)convertView.findViewById(R.id.abnormal_item_reason);
            viewHolder.title.setText(item.get("orgName"));
            viewHolder.time.setText(item.get("buildDate"));
            viewHolder.name.setText(item.get("name"));
            // The staff id is wrapped in parentheses. A missing "staffId" key shows as "(null)".
            viewHolder.staffid.setText("("+item.get("staffId")+")");
            viewHolder.reason.setText(item.get("newsContent"));
        }

        return convertView;
    }

    static class ViewHolder{

        TextView date;

        TextView title;
        TextView time;
        TextView name;
        TextView staffid;
        TextView reason;

    }
}
