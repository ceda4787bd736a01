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
 * Ranked list of PeopleList rows with plain number text only. No badge images or date are shown.
 */
public class MyPeopleLateSortArrayAdapter extends ArrayAdapter<PeopleList> {

    private static final String TAG="[FMP]"+MyPeopleLateSortArrayAdapter.class.getSimpleName();

    private Context mContext;
    private int resourceId;

    /**
     * textViewResourceId is the row layout and must contain the sort_item_* views used in getView,
     * apart from the date.
     */
    public MyPeopleLateSortArrayAdapter(Context context, int textViewResourceId, List<PeopleList> objects) {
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
        // Views are looked up once per inflated row, and the holder is reused through the tag.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
            viewHolder=new ViewHolder();
            viewHolder.numberImage=convertView.findViewById(R.id.sort_item_numberTop);
            viewHolder.numberText =convertView.findViewById(R.id.sort_item_number);
            viewHolder.portrait=convertView.findViewById(R.id.sort_item_portrait);
            viewHolder.name=convertView.findViewById(R.id.sort_item_name);
            viewHolder.staffId=convertView.findViewById(R.id.sort_item_staffid);
            viewHolder.group=convertView.findViewById(R.id.sort_item_group);
            viewHolder.job=convertView.findViewById(R.id.sort_item_job);
            viewHolder.office=convertView.findViewById(R.id.sort_item_office);
            viewHolder.onWork=convertView.findViewById(R.id.sort_item_onwork);

            convertView.setTag(viewHolder);

        } else {
            viewHolder=(ViewHolder) convertView.getTag();
        }

        if (item!=null)
        {
            //pic
            if (item.getPortrait().isEmpty() || item.getPortrait().equals("null")) {
                // Reached when the portrait is empty or the literal string "null". getPortrait
                // must not return null.
                viewHolder.portrait.setImageResource(R.drawable.people_bu_list_portrait);
            } else {
                // The default portrait is shown while loading and if the load fails.
                Picasso.with(mContext).load(item.getPortrait()).placeholder(R.drawable.people_bu_list_portrait).error(R.drawable.people_bu_list_portrait).into(viewHolder.portrait);
            }

            // The badge is hidden on every bind, so rank always shows as text. Position 0 shows
            // "1".
            viewHolder.numberImage.setVisibility(View.GONE);                        //number
            viewHolder.numberText.setVisibility(View.VISIBLE);
            viewHolder.numberText.setText(String.valueOf(position+1));

            viewHolder.name.setText(item.getName());
            viewHolder.staffId.setText(item.getStaffId());
            // Only the string "null" means no group, shown as "()". A null reference from getGroup
            // would throw here.
            if (!item.getGroup().equals("null")) {
                viewHolder.group.setText("("+item.getGroup()+")");
            } else {
                viewHolder.group.setText("()");
            }
            viewHolder.job.setText(item.getJob());
            viewHolder.office.setText(item.getOffice());
            viewHolder.onWork.setText(item.getOnWork());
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
    }
}
