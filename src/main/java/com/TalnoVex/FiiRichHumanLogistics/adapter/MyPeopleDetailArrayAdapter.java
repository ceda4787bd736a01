/*
 * Draws a vertical timeline of PeopleInoutList entries. Each row has connector views above and
 * below an icon, a time and a status line. Entries with flag 0 are plain messages in a theme text
 * color. Other flags are in/out events whose icon and direction word depend on the status; the
 * text joins that word with the area, and adds the message for any flag other than 1. Flag 5 rows
 * also open a DialogForPeopleDetail with the staff picture when the status text is tapped.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleInoutList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForPeopleDetail;

import java.util.List;

public class MyPeopleDetailArrayAdapter extends ArrayAdapter<PeopleInoutList> {

    private static final String TAG = "[FMP]" + MyPeopleDetailArrayAdapter.class.getSimpleName();

    private Context context;
    private int resourceId;
    /**
     * This is the same list handed to the superclass; its size tells getView which row is last, so
     * that row's lower connector can be hidden.
     */
    private List<PeopleInoutList> objectList;

    public MyPeopleDetailArrayAdapter(@NonNull Context context, int resource, @NonNull List<PeopleInoutList> objects) {
        super(context, resource, objects);

        this.context = context;
        this.resourceId = resource;
        this.objectList = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");
        PeopleInoutList peopleInoutList = getItem(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.up = convertView.findViewById(R.id.detail_detail_item_up);
            viewHolder.down = convertView.findViewById(R.id.detail_detail_item_down);
            viewHolder.icon = convertView.findViewById(R.id.detail_detail_item_icon);
            viewHolder.time = convertView.findViewById(R.id.detail_detail_item_time);
            viewHolder.status = convertView.findViewById(R.id.detail_detail_item_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (peopleInoutList != null) {
            // The first row hides the upper connector and the last row hides the lower one. With
            // three entries, row 0 has no up line, row 2 has no down line, and row 1 has both. A
            // single entry hides both.
            if (position == 0) {
                viewHolder.up.setVisibility(View.GONE);
            } else {
                viewHolder.up.setVisibility(View.VISIBLE);
            }
            if (position == objectList.size() - 1) {
                viewHolder.down.setVisibility(View.GONE);
            } else {
                viewHolder.down.setVisibility(View.VISIBLE);
            }
            if (peopleInoutList.getFlag() == 0) {
                viewHolder.icon.setImageResource(R.drawable.icon_people_detail);
                viewHolder.time.setTextColor(context.getResources().getColor(R.color.colorText1));
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.colorText1));
                viewHolder.status.setText(peopleInoutList.getMessage());
                // setTextSize with a plain number is in scaled pixels, so this is 14sp.
                viewHolder.status.setTextSize(14);
            } else {
                String text = "";
                // Status 0 gives the in icon and "进入", and status 1 gives the out icon and "离开".
                // Any other status leaves the text empty and the icon unchanged.
                if (peopleInoutList.getStatus() == 0) {
                    viewHolder.icon.setImageResource(R.drawable.people_detail_in);
                    text = "进入";
                } else if (peopleInoutList.getStatus() == 1) {
                    viewHolder.icon.setImageResource(R.drawable.people_detail_out);
                    text = "离开";
                }
                viewHolder.time.setTextColor(Color.BLACK);
                viewHolder.status.setTextColor(Color.BLACK);
                viewHolder.status.setTextSize(14);
                // Flag 1 shows only the direction word and the area. Flag 5 adds the message in
                // plain parentheses. Any other nonzero flag wraps the message in a red font tag.
                // Html.fromHtml renders that tag as color instead of showing it as text.
                if (peopleInoutList.getFlag() == 1) {
                    viewHolder.status.setText(Html.fromHtml(text + peopleInoutList.getArea()));
                } else {
                    if (peopleInoutList.getFlag() == 5) {
                        // The face icon replaces whatever in/out icon the status check set just
                        // above.
                        viewHolder.icon.setImageResource(R.drawable.people_detail_face);
                        viewHolder.status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is built only when the text is tapped, from the entry
                                // this row was bound with, and shows that entry's staff picture
                                // path.
                                DialogForPeopleDetail.Builder mBuilder = new DialogForPeopleDetail.Builder(context);
                                mBuilder.setImage(peopleInoutList.getStaffPicPath());
                                mBuilder.create().show();
                            }
                        });
                        viewHolder.status.setText(Html.fromHtml(text + peopleInoutList.getArea() + "(" + peopleInoutList.getMessage() + ")"));
                    } else {
                        viewHolder.status.setText(Html.fromHtml(text + peopleInoutList.getArea() + "<font color='#e3210c'>(" + peopleInoutList.getMessage() + ")" + "</font>"));
                    }
                }
            }
            // The time is written last, for every flag.
            viewHolder.time.setText(peopleInoutList.getTime());
        }

        return convertView;
    }

    // 设定holder,使得只需要inflate(布局文件)一次
    static class ViewHolder {
        View up;
        View down;
        ImageView icon;
        TextView time;
        TextView status;
    }
}
