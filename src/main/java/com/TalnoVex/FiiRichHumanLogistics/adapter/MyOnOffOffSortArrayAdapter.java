package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.OnOffList;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List of OnOffList rows numbered by plain text from 1. The rank badge image is always hidden.
 */
public class MyOnOffOffSortArrayAdapter extends ArrayAdapter<OnOffList> {

    private static final String TAG="[FMP]"+MyOnOffOffSortArrayAdapter.class.getSimpleName();

    private Context mContext;
    private int resourceId;

    /**
     * textViewResourceId is inflated as the whole row layout, so it must contain every
     * onoff_item_* view looked up in getView.
     */
    public MyOnOffOffSortArrayAdapter(Context context, int textViewResourceId, List<OnOffList> objects) {
        super(context, textViewResourceId , objects);
        this.mContext=context;
        this.resourceId=textViewResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d(TAG, "-----------getListView()-----------");

        ViewHolder viewHolder;

        OnOffList item=getItem(position);
        // Views are looked up only when a row is first inflated. The holder is then kept in the
        // tag for reuse.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder=new ViewHolder();
            viewHolder.layout=convertView.findViewById(R.id.onoff_item_layout);
            viewHolder.numberImage=convertView.findViewById(R.id.onoff_item_numberTop);
            viewHolder.numberText=convertView.findViewById(R.id.onoff_item_number);
            viewHolder.portrait=convertView.findViewById(R.id.onoff_item_portrait);
            viewHolder.name=convertView.findViewById(R.id.onoff_item_name);
            viewHolder.staffId=convertView.findViewById(R.id.onoff_item_staffid);
            viewHolder.group=convertView.findViewById(R.id.onoff_item_group);
            viewHolder.job=convertView.findViewById(R.id.onoff_item_job);
            viewHolder.status=convertView.findViewById(R.id.onoff_item_status);

            convertView.setTag(viewHolder);

        } else {
            viewHolder=(ViewHolder) convertView.getTag();
        }

        if (item!=null)
        {   //pic
            // An empty portrait or the literal string "null" means no picture. getPortrait must
            // not return null, since isEmpty is called on it first.
            if (item.getPortrait().isEmpty() || item.getPortrait().equals("null")) {
                viewHolder.portrait.setImageResource(R.drawable.people_bu_list_portrait);
            } else {
                // Picasso shows the default portrait while loading and again if the load fails.
                Picasso.with(mContext).load(item.getPortrait()).placeholder(R.drawable.people_bu_list_portrait).error(R.drawable.people_bu_list_portrait).into(viewHolder.portrait);
            }

            viewHolder.layout.setVisibility(View.VISIBLE);
            // The badge is hidden and the number shown on every bind, so row state does not depend
            // on layout defaults.
            viewHolder.numberImage.setVisibility(View.GONE);
            viewHolder.numberText.setVisibility(View.VISIBLE);
            // Ranks are 1-based: position 0 shows "1".
            viewHolder.numberText.setText(String.valueOf(position+1));

            viewHolder.name.setText(item.getName());
            viewHolder.staffId.setText(item.getStaffId());
            // A null group is shown as empty parentheses, "()".
            if (item.getGroup()!=null) {
                viewHolder.group.setText("("+item.getGroup()+")");
            } else {
                viewHolder.group.setText("()");
            }
            viewHolder.job.setText(item.getJob());
            viewHolder.status.setText(item.getStatus());
        }
        return convertView;
    }

    static class ViewHolder{

        RelativeLayout layout;

        ImageView numberImage;
        TextView numberText;
        ImageView portrait;
        TextView name;
        TextView staffId;
        TextView group;
        TextView job;
        TextView status;
    }
}
