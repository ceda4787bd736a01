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
 * Lists on-duty news with their attendance, from maps keyed "date", "title", "deadline", "url",
 * "mclass" and the counts "shouldarrival", "arrival", "late", "nonLeave", "hoilday", "unarrival",
 * "outwork" and "leave". The rate is arrival over shouldarrival. The row keeps the url in a
 * hidden view, which FMOnDutyActivity reads on a click. The list is kept by reference, so
 * changes to it need notifyDataSetChanged.
 */
public class MyAttendanceRateAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;

    public MyAttendanceRateAdapter(Context context, List<Map<String, String>> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_message_onduty_listitem, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.onduty_item_date);
            holder.title = (TextView) convertView.findViewById(R.id.onduty_item_title);
            holder.deadline = (TextView) convertView.findViewById(R.id.onduty_item_deadline);
            holder.url = (TextView) convertView.findViewById(R.id.onduty_item_url);
            holder.mclass = (TextView) convertView.findViewById(R.id.onduty_item_class);
            holder.rate = (TextView) convertView.findViewById(R.id.onduty_item_rate);
            holder.shouldarrival = (TextView) convertView.findViewById(R.id.onduty_item_shouldarrival);
            holder.arrival = (TextView) convertView.findViewById(R.id.onduty_item_arrival);
            holder.late = (TextView) convertView.findViewById(R.id.onduty_item_late);
            holder.nonLeave = (TextView) convertView.findViewById(R.id.onduty_item_nonleave);
            holder.hoilday = (TextView) convertView.findViewById(R.id.onduty_item_hoilday);
            holder.unarrival = (TextView) convertView.findViewById(R.id.onduty_item_unarrival);
            holder.outwork = (TextView) convertView.findViewById(R.id.onduty_item_outwork);
            holder.leave = (TextView) convertView.findViewById(R.id.onduty_item_leave);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.date.setText(data.get("date"));
        holder.title.setText(data.get("title"));
        holder.deadline.setText(data.get("deadline"));
        holder.url.setText(data.get("url"));
        holder.mclass.setText(data.get("mclass"));
        holder.rate.setText(rate(data.get("arrival"), data.get("shouldarrival")));
        holder.shouldarrival.setText(context.getString(R.string.list_shouldarrival) + " " + data.get("shouldarrival"));
        holder.arrival.setText(context.getString(R.string.list_arrival) + " " + data.get("arrival"));
        holder.late.setText(context.getString(R.string.list_late) + " " + data.get("late"));
        holder.nonLeave.setText(context.getString(R.string.list_nonLeave) + " " + data.get("nonLeave"));
        holder.hoilday.setText(context.getString(R.string.list_hoilday) + " " + data.get("hoilday"));
        holder.unarrival.setText(context.getString(R.string.list_unarrival) + " " + data.get("unarrival"));
        holder.outwork.setText(context.getString(R.string.list_outwork) + " " + data.get("outwork"));
        holder.leave.setText(context.getString(R.string.list_leave) + " " + data.get("leave"));
        return convertView;
    }

    /** "80%" for 8 of 10; "0%" when nobody is due, as no one is missing then either. */
    private static String rate(String arrival, String shouldarrival) {
        int due = Integer.parseInt(shouldarrival);
        int came = Integer.parseInt(arrival);
        return (due == 0 ? 0 : came * 100 / due) + "%";
    }

    static class ViewHolder {
        TextView date;
        TextView title;
        TextView deadline;
        TextView url;
        TextView mclass;
        TextView rate;
        TextView shouldarrival;
        TextView arrival;
        TextView late;
        TextView nonLeave;
        TextView hoilday;
        TextView unarrival;
        TextView outwork;
        TextView leave;
    }
}
