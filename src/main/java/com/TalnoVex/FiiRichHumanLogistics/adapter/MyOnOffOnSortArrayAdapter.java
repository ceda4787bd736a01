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
 * Ranked list of OnOffList rows. Positions 0 to 2 show the no1 to no3 badge images, and later
 * positions show the rank as text.
 */
public class MyOnOffOnSortArrayAdapter extends ArrayAdapter<OnOffList> {

    private static final String TAG="[FMP]"+MyOnOffOnSortArrayAdapter.class.getSimpleName();

    private Context mContext;
    private int resourceId;

    /**
     * textViewResourceId is inflated as the whole row layout, so it must contain every
     * onoff_item_* view.
     */
    public MyOnOffOnSortArrayAdapter(Context context, int textViewResourceId, List<OnOffList> objects) {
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
        {
            viewHolder.layout.setVisibility(View.VISIBLE);

            // Every branch sets both badge and text visibility, so a recycled top-three row does
            // not keep its badge further down the list.
            if (position==0) {
                viewHolder.numberImage.setVisibility(View.VISIBLE);
                viewHolder.numberImage.setImageResource(R.drawable.no1);
                viewHolder.numberText.setVisibility(View.GONE);
            } else if (position==1){
                viewHolder.numberImage.setVisibility(View.VISIBLE);
                viewHolder.numberImage.setImageResource(R.drawable.no2);
                viewHolder.numberText.setVisibility(View.GONE);
            } else if (position==2){
                viewHolder.numberImage.setVisibility(View.VISIBLE);
                viewHolder.numberImage.setImageResource(R.drawable.no3);
                viewHolder.numberText.setVisibility(View.GONE);
            } else {
                viewHolder.numberImage.setVisibility(View.GONE);
                viewHolder.numberText.setVisibility(View.VISIBLE);
            }
            // The text is set even when hidden behind a badge. Position 3 shows "4".
            viewHolder.numberText.setText(String.valueOf(position+1));                  //number

            //pic
            if (item.getPortrait().isEmpty() || item.getPortrait().equals("null")) {
                // Reached when the portrait is empty or the literal string "null". getPortrait
                // must not return null.
                viewHolder.portrait.setImageResource(R.drawable.people_bu_list_portrait);
            } else {
                // The default portrait doubles as placeholder and error image.
                Picasso.with(mContext).load(item.getPortrait()).placeholder(R.drawable.people_bu_list_portrait).error(R.drawable.people_bu_list_portrait).into(viewHolder.portrait);
            }

            viewHolder.name.setText(item.getName());
            viewHolder.staffId.setText(item.getStaffId());
            // A null group is shown as "()".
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
