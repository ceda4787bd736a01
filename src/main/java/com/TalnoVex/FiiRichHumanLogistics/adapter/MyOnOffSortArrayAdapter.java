/*
 * Renders OnOffList records as a ranked list. Each row shows its 1-based position, a portrait,
 * name, staff id, group, job and status. When the adapter is built with isTop3 true, positions 0,
 * 1 and 2 show the no1, no2 and no3 images instead of the number text. Every other row, and every
 * row when isTop3 is false, shows the number text. Views are inflated from the constructor's
 * layout and cached in a tagged ViewHolder.
 */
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

public class MyOnOffSortArrayAdapter extends ArrayAdapter<OnOffList> {

    private static final String TAG = "[FMP]" + MyOnOffSortArrayAdapter.class.getSimpleName();

    private int resourceId;
    private Context mContext;

    /**
     * Fixed at construction; decides whether the first three positions get image badges instead of
     * numbers.
     */
    private boolean isTop3;

    public MyOnOffSortArrayAdapter(@NonNull Context context, int resource, @NonNull List<OnOffList> objects, boolean isTop3) {
        super(context, resource, objects);

        this.mContext = context;
        this.resourceId = resource;
        this.isTop3 = isTop3;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d(TAG, "-----------getListView()-----------");
        OnOffList onOffList = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.layout = convertView.findViewById(R.id.onoff_item_layout);
            viewHolder.numberImage = convertView.findViewById(R.id.onoff_item_numberTop);
            viewHolder.numberText = convertView.findViewById(R.id.onoff_item_number);
            viewHolder.portrait = convertView.findViewById(R.id.onoff_item_portrait);
            viewHolder.name = convertView.findViewById(R.id.onoff_item_name);
            viewHolder.staffId = convertView.findViewById(R.id.onoff_item_staffid);
            viewHolder.group = convertView.findViewById(R.id.onoff_item_group);
            viewHolder.job = convertView.findViewById(R.id.onoff_item_job);
            viewHolder.status = convertView.findViewById(R.id.onoff_item_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (onOffList != null) {

            // 设定图片
            viewHolder.layout.setVisibility(View.VISIBLE);
            // Each branch sets the visibility of both the badge and the number view, because a
            // recycled row may have been showing the other one. For example, with isTop3 true,
            // position 1 shows no2 and hides the number, while position 3 hides the image and
            // shows "4".
            if (isTop3) {
                if (position == 0) {
                    viewHolder.numberImage.setVisibility(View.VISIBLE);
                    viewHolder.numberImage.setImageResource(R.drawable.no1);
                    viewHolder.numberText.setVisibility(View.GONE);
                } else if (position == 1) {
                    viewHolder.numberImage.setVisibility(View.VISIBLE);
                    viewHolder.numberImage.setImageResource(R.drawable.no2);
                    viewHolder.numberText.setVisibility(View.GONE);
                } else if (position == 2) {
                    viewHolder.numberImage.setVisibility(View.VISIBLE);
                    viewHolder.numberImage.setImageResource(R.drawable.no3);
                    viewHolder.numberText.setVisibility(View.GONE);
                } else {
                    viewHolder.numberImage.setVisibility(View.GONE);
                    viewHolder.numberText.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.numberImage.setVisibility(View.GONE);
                viewHolder.numberText.setVisibility(View.VISIBLE);
            }
            // The number is written for every row, even when it is hidden, as position plus one,
            // so position 0 reads "1".
            viewHolder.numberText.setText(String.valueOf(position + 1));
            // An empty or literal "null" portrait loads the bundled default drawable. Any other
            // value goes to Picasso with that drawable as placeholder and error image.
            if (onOffList.getPortrait().isEmpty() || onOffList.getPortrait().equals("null")) {
                Picasso.with(mContext).load(R.drawable.people_bu_list_portrait).into(viewHolder.portrait);
            } else {
                Picasso.with(mContext).load(onOffList.getPortrait())
                        .placeholder(R.drawable.people_bu_list_portrait)
                        .error(R.drawable.people_bu_list_portrait)
                        .into(viewHolder.portrait);
            }
            viewHolder.name.setText(onOffList.getName());
            viewHolder.staffId.setText(onOffList.getStaffId());
            // A null group prints "()" so the bracket format stays constant; group "B2" prints
            // "(B2)".
            if (onOffList.getGroup() != null) {
                viewHolder.group.setText("(" + onOffList.getGroup() + ")");
            } else {
                viewHolder.group.setText("()");
            }
            viewHolder.job.setText(onOffList.getJob());
            // Status is written unconditionally here, whereas MyOnOffListArrayAdapter hides the
            // status view when the status is null.
            viewHolder.status.setText(onOffList.getStatus());

        }

        return convertView;
    }

    /**
     * Caches the nine views of a new row, including the container and both rank views, for reuse
     * on recycled rows.
     */
    static class ViewHolder {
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
