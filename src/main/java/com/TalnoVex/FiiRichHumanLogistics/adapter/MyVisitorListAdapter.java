/*
 * Binds a list of string maps to visitor rows, one map per row, each map holding the application
 * code, visitor unit, start time, end time and content under fixed keys. getView inflates a row
 * only when the list view offers no recycled view, and caches the row's five text views in a
 * ViewHolder stored as the view's tag. On every call it rewrites all five texts, so a recycled row
 * never shows an earlier item.
 */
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

public class MyVisitorListAdapter extends BaseAdapter {
    /**
     * Only the reference is kept, so the adapter sees the caller's later changes to this list;
     * getCount and getItem read it directly.
     */
    private List<Map<String, String>> list;
    private Context context;

    public MyVisitorListAdapter(Context context, List<Map<String, String>> list) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> map = (Map<String, String>) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the root element's layout_ attributes are not
            // measured against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_visitor_list_listitem, null);
            holder = new ViewHolder();
            holder.applicationCode = (TextView) convertView.findViewById(R.id.visitor_list_listitem_applicationCode); // Application code
            holder.visitorUnit = (TextView) convertView.findViewById(R.id.visitor_list_listitem_visitorUnit); // Visitor unit
            holder.applicationStime = (TextView) convertView.findViewById(R.id.visitor_list_listitem_applicationStime); // Appointment start time
            holder.applicationEtime = (TextView) convertView.findViewById(R.id.visitor_list_listitem_applicationEtime); // Appointment end time
            holder.applicationContent = (TextView) convertView.findViewById(R.id.visitor_list_listitem_applicationContent); // Visiting matter

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set view
        holder.applicationCode.setText(map.get("applicationCode"));
        holder.visitorUnit.setText(map.get("visitorUnit"));
        holder.applicationStime.setText(map.get("applicationStime"));
        holder.applicationEtime.setText(map.get("applicationEtime"));
        holder.applicationContent.setText(map.get("applicationContent"));

        return convertView;
    }

    /**
     * Holds the row's looked-up views so findViewById runs once per inflated row instead of on
     * every bind.
     */
    static class ViewHolder {
        TextView applicationCode;
        TextView visitorUnit;
        TextView applicationStime;
        TextView applicationEtime;
        TextView applicationContent;
    }
}
