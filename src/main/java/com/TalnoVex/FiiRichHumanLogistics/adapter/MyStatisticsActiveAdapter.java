/*
 * Binds a list of staff maps to rows that show a portrait, name, organisation,
 * "staffId(workAssignment)" and an activity text. getView recycles convertView through a
 * ViewHolder tag. It loads the portrait with Picasso from the "staffPicPath" URL and falls back to
 * the default portrait drawable. Every row reports id 0.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MyStatisticsActiveAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String,String>> list;
    public MyStatisticsActiveAdapter(Context context, List<Map<String,String>> list) {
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
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Map<String,String> info = (Map<String, String>) this.getItem(position);
        ViewHolder holder;
        View newView = view;
        if(newView == null){
            newView = LayoutInflater.from(context).inflate(R.layout.fragment_statistics_active_listitem, null);
            holder = new ViewHolder();
            holder.name = (TextView) newView.findViewById(R.id.statistics_active_item_name);
            holder.group = (TextView) newView.findViewById(R.id.statistics_active_item_group);
            holder.job = (TextView) newView.findViewById(R.id.statistics_active_item_job);
            holder.time = (TextView) newView.findViewById(R.id.statistics_active_item_time);
            holder.portrait = (ImageView) newView.findViewById(R.id.statistics_active_item_portrait);
            newView.setTag(holder);
        }else
            holder = (ViewHolder) newView.getTag();
        // A non-empty path loads asynchronously, and the default portrait is shown while loading
        // and again if the load fails.
        if (!info.get("staffPicPath").isEmpty()){
            Picasso.with(context)
                   .load(Uri.parse(info.get("staffPicPath")))
                   .placeholder(R.drawable.people_bu_list_portrait)
                   .error(R.drawable.people_bu_list_portrait)
                   .into(holder.portrait);
        }else{
            // Cancelling first stops a load started for this ImageView's earlier row from
            // finishing later and replacing the default image set next.
            Picasso.with(context).cancelRequest(holder.portrait);
            holder.portrait.setImageResource(R.drawable.people_bu_list_portrait);
        }
        holder.name.setText(info.get("staffName"));
        holder.group.setText(info.get("orgName"));
        // For staffId "1001" and workAssignment "Packer", the job line reads "1001(Packer)".
        holder.job.setText(info.get("staffId")+"("+info.get("workAssignment")+")");
        holder.time.setText(info.get("activeInfo"));
        return newView;
    }
    static class ViewHolder{
        TextView name;
        TextView group;
        TextView job;
        TextView time;
        ImageView portrait;
    }
}
