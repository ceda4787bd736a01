/*
 * Renders a flat list of OnOffList records, one row each. A row shows a portrait loaded through
 * Picasso, plus the name, staff id, group, job, flag and status text. Rows are inflated from the
 * layout id given to the constructor. The views found in a new row are cached in a tagged
 * ViewHolder, so recycled rows skip the lookups.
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
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.OnOffList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyOnOffListArrayAdapter extends ArrayAdapter<OnOffList> {

    private static final String TAG = "[FMP]" + MyOnOffListArrayAdapter.class.getSimpleName();

    /**
     * The layout inflated for each new row; it must contain the onoff_item view ids looked up in
     * getView.
     */
    private int resourceId;
    private Context mContext;

    public MyOnOffListArrayAdapter(@NonNull Context context, int resource, @NonNull List<OnOffList> objects) {
        super(context, resource, objects);

        this.mContext = context;
        this.resourceId = resource;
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
            viewHolder.portrait = convertView.findViewById(R.id.onoff_item_portrait);
            viewHolder.name = convertView.findViewById(R.id.onoff_item_name);
            viewHolder.staffId = convertView.findViewById(R.id.onoff_item_staffid);
            viewHolder.group = convertView.findViewById(R.id.onoff_item_group);
            viewHolder.job = convertView.findViewById(R.id.onoff_item_job);
            viewHolder.flag = convertView.findViewById(R.id.onoff_item_flag);
            viewHolder.status = convertView.findViewById(R.id.onoff_item_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (onOffList != null) {
            // Both an empty portrait and the literal text "null" count as no portrait, and the
            // bundled default drawable is shown. Any other value is passed to Picasso as the image
            // source, with the same drawable used as placeholder and as error image.
            if (onOffList.getPortrait().equals("null") || onOffList.getPortrait().isEmpty()) {
                Picasso.with(mContext).load(R.drawable.people_bu_list_portrait).into(viewHolder.portrait);
            } else {
                Picasso.with(mContext).load(onOffList.getPortrait())
                        .placeholder(R.drawable.people_bu_list_portrait)
                        .error(R.drawable.people_bu_list_portrait)
                        .into(viewHolder.portrait);
            }
            viewHolder.name.setText(onOffList.getName());
            viewHolder.staffId.setText(onOffList.getStaffId());
            // A null group still prints empty parentheses, so the format stays constant; group
            // "A1" prints "(A1)".
            if (onOffList.getGroup() != null) {
                viewHolder.group.setText("(" + onOffList.getGroup() + ")");
            } else {
                viewHolder.group.setText("()");
            }
            viewHolder.job.setText(onOffList.getJob());
            // A null status hides the status view and leaves the flag view untouched. Otherwise
            // the status view is shown, the flag is written as its string value and the status
            // text is set.
            if (onOffList.getStatus() == null) {
                viewHolder.status.setVisibility(View.GONE);
            } else {
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.flag.setText(String.valueOf(onOffList.getFlag()));
                viewHolder.status.setText(onOffList.getStatus());
            }

        }

        return convertView;
    }

    /**
     * Caches the seven views of a new row so that rebinding a recycled row needs no findViewById
     * calls.
     */
    static class ViewHolder {
        ImageView portrait;
        TextView name;
        TextView staffId;
        TextView group;
        TextView job;
        TextView flag;
        TextView status;
    }
}
