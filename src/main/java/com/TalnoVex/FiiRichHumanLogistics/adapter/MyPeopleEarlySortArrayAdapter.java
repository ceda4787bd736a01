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
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Ranked list of PeopleList rows. The first three positions get no1 to no3 badge images, and every
 * row also shows office, on-work and date fields.
 */
public class MyPeopleEarlySortArrayAdapter extends ArrayAdapter<PeopleList> {

    private static final String TAG="[FMP]"+MyPeopleEarlySortArrayAdapter.class.getSimpleName();

    private Context mContext;
    private int resourceId;

    /**
     * textViewResourceId is the row layout and must contain every sort_item_* view looked up in
     * getView.
     */
    public MyPeopleEarlySortArrayAdapter(Context context, int textViewResourceId, List<PeopleList> objects) {
        super(context, textViewResourceId , objects);
        this.mContext=context;
        this.resourceId=textViewResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d(TAG, "-----------getListView()-----------");

        ViewHolder viewHolder;

        PeopleList item=getItem(position);
        // The holder is built once per inflated row and taken from the tag on reuse.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
            viewHolder=new ViewHolder();
            viewHolder.numberImage=convertView.findViewById(R.id.sort_item_numberTop);
            viewHolder.numberText=convertView.findViewById(R.id.sort_item_number);
            viewHolder.portrait=convertView.findViewById(R.id.sort_item_portrait);
            viewHolder.name=convertView.findViewById(R.id.sort_item_name);
            viewHolder.staffId=convertView.findViewById(R.id.sort_item_staffid);
            viewHolder.group=convertView.findViewById(R.id.sort_item_group);
            viewHolder.job=convertView.findViewById(R.id.sort_item_job);
            viewHolder.office=convertView.findViewById(R.id.sort_item_office);
            viewHolder.onWork=convertView.findViewById(R.id.sort_item_onwork);
            viewHolder.date=convertView.findViewById(R.id.sort_item_date);
            convertView.setTag(viewHolder);

        } else {
            viewHolder=(ViewHolder) convertView.getTag();
        }

        if (item!=null)
        {
            // Each branch sets both badge and number visibility, because recycled rows move
            // between top-three and later positions.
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
            // The number is 1-based and always filled in. Position 0 gives "1", though it is
            // hidden behind the badge.
            viewHolder.numberText.setText(String.valueOf(position+1));                  //number

            //pic
            if (item.getPortrait().isEmpty() || item.getPortrait().equals("null")) {
                // Reached when the portrait is empty or the literal string "null". A null portrait
                // would throw on isEmpty.
                viewHolder.portrait.setImageResource(R.drawable.people_bu_list_portrait);
            } else {
                // Picasso shows the default portrait while loading and on a failed load.
                Picasso.with(mContext).load(item.getPortrait()).placeholder(R.drawable.people_bu_list_portrait).error(R.drawable.people_bu_list_portrait).into(viewHolder.portrait);
            }

            viewHolder.name.setText(item.getName());
            viewHolder.staffId.setText(item.getStaffId());
            // Only the literal string "null" counts as no group. getGroup must not return a null
            // reference, or equals throws.
            if (!item.getGroup().equals("null")) {
                viewHolder.group.setText("("+item.getGroup()+")");
            } else {
                viewHolder.group.setText("()");
            }
            viewHolder.job.setText(item.getJob());
            viewHolder.office.setText(item.getOffice());
            viewHolder.onWork.setText(item.getOnWork());
            // This date field is bound only here. The late-sort layout has no date view.
            viewHolder.date.setText(item.getDate());
        }
        return convertView;
    }

    static class ViewHolder{

        ImageView numberImage;
        TextView numberText;
        ImageViewForRoundByXfermode portrait;
        TextView name;
        TextView staffId;
        TextView group;
        TextView job;
        TextView office;
        TextView onWork;
        TextView date;
    }
}
