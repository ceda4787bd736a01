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
 * Lists footprint reports from maps keyed "footprintNewsTitle", "footprintNewsTime",
 * "footprintNewsDetailTime" and "footprintNewsContent" (FMFootReportActivity opens the
 * "footprintNewsUrl" of the row clicked). The list is kept by reference, so changes to it need
 * notifyDataSetChanged.
 */
public class MyFootReportAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;

    public MyFootReportAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> data = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_message_footreport_listitem, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.footreport_item_title);
            holder.time = (TextView) convertView.findViewById(R.id.footreport_item_time);
            holder.detailTime = (TextView) convertView.findViewById(R.id.footreport_item_detailtime);
            holder.content = (TextView) convertView.findViewById(R.id.footreport_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(data.get("footprintNewsTitle"));
        holder.time.setText(data.get("footprintNewsTime"));
        holder.detailTime.setText(data.get("footprintNewsDetailTime"));
        holder.content.setText(data.get("footprintNewsContent"));
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView time;
        TextView detailTime;
        TextView content;
    }
}
