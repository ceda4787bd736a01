/*
 * Binds overtime statistics maps to ranked rows showing the name with staff id, the organisation
 * and a statistics text. getView inflates a new row on every call, so no view state carries from
 * one row to another. Only the first ten positions get a rank number.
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

public class MyStatisticsOvertimeAdapter extends BaseAdapter{

    private Context context;
    private List<Map<String,String>> list;
    public MyStatisticsOvertimeAdapter(Context context, List<Map<String,String>> list) {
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
        Map<String, String> info = (Map<String, String>) this.getItem(position);
        // The view parameter is ignored, so the holder below is built but never stored with
        // setTag.
        View itemView = LayoutInflater.from(context).inflate
                (R.layout.fragment_statistics_overtime_yestoday_listitem, null);
        ViewHolder holder = new ViewHolder();
        holder.ranking = (TextView) itemView.findViewById(R.id.statistics_overtime_item_ranking);
        holder.name = (TextView) itemView.findViewById(R.id.statistics_overtime_item_name);
        holder.job = (TextView) itemView.findViewById(R.id.statistics_overtime_item_job);
        holder.time = (TextView) itemView.findViewById(R.id.statistics_overtime_item_time);
        // Positions 0 to 9 show ranks 1 to 10. From position 10 on, the rank is hidden but keeps
        // its space, because INVISIBLE, unlike GONE, still lays the view out.
        if(position>9){
            holder.ranking.setVisibility(View.INVISIBLE);
        }else{
            holder.ranking.setText(String.valueOf(position+1));
        }
        // A map with staffName "Lee" and staffId "42" shows "Lee(42)".
        holder.name.setText(info.get("staffName")+"("+info.get("staffId")+")");
        holder.job.setText(info.get("orgName"));
        holder.time.setText(info.get("statisticsInfo"));
        return itemView;
    }
    static class ViewHolder{
        TextView ranking;
        TextView name;
        TextView job;
        TextView time;
    }
}
