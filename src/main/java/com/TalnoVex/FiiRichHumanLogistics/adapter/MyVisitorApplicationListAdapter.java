/*
 * Binds visitor application maps to rows showing the application code, start time, company with
 * location, and a status label. getView recycles convertView through a ViewHolder tag and resets
 * the status view's style and click handling before applying the status code. For status "1" the
 * status text is bold, and a tap opens POQRCodeActivity with the row's details. The activity
 * receives a six-entry string list under the "qrCodeInfo" extra, built from the map the row was
 * bound with.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.qrcode.POQRCodeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyVisitorApplicationListAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String,String>> list;

    public MyVisitorApplicationListAdapter(Context context, List<Map<String,String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // The map is final because the status "1" click listener captures it. Each bind either
        // clears the listener or installs a new one, so the captured map is always the one the row
        // currently shows.
        final Map<String, String> map = (Map<String, String>) this.getItem(pos);
        ViewHolder holder;
        View newView = view;
        if (newView == null) {
            newView = LayoutInflater.from(context).inflate
                    (R.layout.fragment_visitor_application_list_listitem, null);
            holder = new ViewHolder();
            holder.applicationCode = (TextView) newView.findViewById(R.id.visitor_applicationlist_listitem_applicationCode);
            holder.applicationStime = (TextView) newView.findViewById(R.id.visitor_applicationlist_listitem_applicationStime);
            holder.companyName = (TextView) newView.findViewById(R.id.visitor_applicationlist_listitem_companyName);
            holder.applicationStatus = (TextView) newView.findViewById(R.id.visitor_applicationlist_listitem_applicationStatus);
            newView.setTag(holder);
        } else {
            holder = (ViewHolder) newView.getTag();
        }
        holder.applicationCode.setText(map.get("applicationCode"));
        // The start time and company lines each begin with a fixed label string, and company and
        // location are joined by one space.
        holder.applicationStime.setText(context.getString(R.string.visitor_application_list_adapter_text1)+map.get("applicationStime"));
        holder.companyName.setText(context.getString(R.string.visitor_application_list_adapter_text2)+map.get("companyName") + " " + map.get("locationName"));
        // A null "applicationStatus" throws in a string switch. "0" and "2" only set text. "1"
        // also sets bold and a click listener. Any other value leaves the text as it was.
        holder.applicationStatus.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        // Removing the listener and clickability undoes what a recycled status "1" row may have
        // left, so a row with another status cannot open the QR screen.
        holder.applicationStatus.setOnClickListener(null);
        holder.applicationStatus.setClickable(false);
        switch (map.get("applicationStatus")) {
            case "0":
                holder.applicationStatus.setText(context.getString(R.string.visitor_application_list_adapter_status0));
                break;
            case "1":
                holder.applicationStatus.setText(context.getString(R.string.visitor_application_list_adapter_status1));
                holder.applicationStatus.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.applicationStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The list is built at tap time, so it holds the map's values as they are
                        // when tapped. Its entries are, in order, the text3 title, the raw
                        // qrCodeInfo value, the text4 label joined to the application code, the
                        // start time, the company name and the location name.
                        Intent intent = new Intent(context, POQRCodeActivity.class);
                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add(context.getString(R.string.visitor_application_list_adapter_text3));
                        arrayList.add(map.get("qrCodeInfo"));
                        arrayList.add(context.getString(R.string.visitor_application_list_adapter_text4)+map.get("applicationCode"));
                        arrayList.add(map.get("applicationStime"));
                        arrayList.add(map.get("companyName"));
                        arrayList.add(map.get("locationName"));
                        intent.putStringArrayListExtra("qrCodeInfo",arrayList);
                        context.startActivity(intent);
                    }
                });
                break;
            case "2":
                // Status "2" uses the shared field_status_refuse string rather than an
                // adapter-specific one.
                holder.applicationStatus.setText(context.getString(R.string.field_status_refuse));
                break;
            default:
                break;
        }
        return newView;
    }

    static class ViewHolder {
        TextView applicationCode;
        TextView applicationStime;
        TextView companyName;
        TextView applicationStatus;
    }
}
