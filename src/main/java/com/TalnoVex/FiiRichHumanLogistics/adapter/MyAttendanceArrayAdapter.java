/*
 * Binds a list of PeopleInoutList records to the rows of a vertical timeline, where each row has a
 * connector above and below an icon, plus a time and a message. getView reuses recycled rows
 * through a ViewHolder kept in the view's tag. It hides the top connector on the first row and the
 * bottom connector on the last, then picks the icon and text colours from the record's flag. Rows
 * with flag 0 alternate between two icons, driven by a counter that lives on the adapter and grows
 * each time such a row is bound.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleInoutList;

import java.util.List;

public class MyAttendanceArrayAdapter extends ArrayAdapter<PeopleInoutList> {

    private static final String TAG = "[FMP]" + MyAttendanceArrayAdapter.class.getSimpleName();

    private Context mContext;
    private int resourceId;
    private List<PeopleInoutList> objectList;
    /**
     * count survives across getView calls and nothing here resets it. Its parity therefore follows
     * how many flag-0 rows have been bound so far, including rebinds while scrolling, rather than
     * the row's position.
     */
    private int count = 0;

    public MyAttendanceArrayAdapter(@NonNull Context context, int resource, @NonNull List<PeopleInoutList> objects) {
        super(context, resource, objects);
        mContext = context;
        resourceId = resource;
        objectList = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");
        // A null item skips all binding below, so the returned row keeps whatever it was inflated
        // or last recycled with.
        PeopleInoutList list = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.up = view.findViewById(R.id.detail_detail_item_up);
            viewHolder.down = view.findViewById(R.id.detail_detail_item_down);
            viewHolder.icon = (ImageView) view.findViewById(R.id.detail_detail_item_icon);
            viewHolder.time = (TextView) view.findViewById(R.id.detail_detail_item_time);
            viewHolder.status = (TextView) view.findViewById(R.id.detail_detail_item_status);
            // Storing the holder in the tag lets the recycled branch below skip the findViewById
            // lookups.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (list != null) {
            if (position == 0) {
                viewHolder.up.setVisibility(View.GONE);
            } else {
                viewHolder.up.setVisibility(View.VISIBLE);
            }
            // objectList is the same list given to the constructor, so a one-item list hides both
            // connectors on its single row.
            if (position == objectList.size() - 1) {
                viewHolder.down.setVisibility(View.GONE);
            } else {
                viewHolder.down.setVisibility(View.VISIBLE);
            }
            if (list.getFlag() == 0) {
                count++;
                // Example: the first flag-0 row bound raises count to 1, which is odd, so it gets
                // the on icon; the next raises it to 2, which is even, so it gets the off icon.
                if (count % 2 == 1) {
                    viewHolder.icon.setImageResource(R.drawable.people_detail_on);
                } else {
                    viewHolder.icon.setImageResource(R.drawable.people_detail_off);
                }
                viewHolder.time.setTextSize(14);
                viewHolder.time.setTextColor(mContext.getResources().getColor(R.color.colorText1));
                viewHolder.status.setTextSize(14);
                viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.colorText1));
                viewHolder.status.setText(list.getMessage());
            } else {
                viewHolder.icon.setImageResource(R.drawable.attendance_attendance_tag);
                viewHolder.time.setTextSize(14);
                viewHolder.time.setTextColor(Color.BLACK);
                viewHolder.status.setTextSize(14);
                viewHolder.status.setTextColor(Color.BLACK);
                viewHolder.status.setText(list.getMessage());
                if (list.getFlag() == 2) {
                    viewHolder.time.setTextColor(mContext.getResources().getColor(R.color.colorText2));
                    viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.colorText2));
                }
            }
            // The time is set after both branches, so every non-null row shows it whatever its
            // flag.
            viewHolder.time.setText(list.getTime());
        }
        return view;
    }

    /**
     * Caches the five child views of one inflated row so rebinding costs no lookups.
     */
    static class ViewHolder {
        View up;
        View down;
        ImageView icon;
        TextView time;
        TextView status;
    }

}
