/*
 * Displays care notices, each a map of string fields, as list rows with a picture, name, date,
 * info text, tip and url. getView inflates a fixed layout or reuses a recycled row through the
 * ViewHolder in its tag. It then loads the picture with Picasso and copies the map values into the
 * text views. Each map needs non-null "picture" and "careInfo" values, because both are
 * dereferenced directly.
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

public class MyCareNoticeArrayAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;

    public MyCareNoticeArrayAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because getItem returns the element of the list of string maps given to
        // the constructor.
        Map<String, String> data = (Map<String, String>) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_message_care_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.care_listitem_name);
            viewHolder.careInfo = (TextView) convertView.findViewById(R.id.care_listitem_careInfo);
            viewHolder.url = (TextView) convertView.findViewById(R.id.care_listitem_url);
            viewHolder.date = (TextView) convertView.findViewById(R.id.care_listitem_date);
            viewHolder.tip = (TextView) convertView.findViewById(R.id.care_listitem_tipcontent);
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.care_listitem_picture);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A non-empty "picture" is parsed as a URI and loaded remotely, with the care icon shown
        // while loading and on failure. An empty string loads that icon directly, so a recycled
        // row never keeps the previous row's picture.
        if (!data.get("picture").isEmpty()) {
            Picasso.with(context)
                    .load(Uri.parse(data.get("picture")))
                    .placeholder(R.drawable.message_care_icon)
                    .error(R.drawable.message_care_icon)
                    .into(viewHolder.picture);
        } else {
            Picasso.with(context)
                    .load(R.drawable.message_care_icon)
                    .into(viewHolder.picture);
        }
        viewHolder.name.setText(data.get("name"));
        viewHolder.date.setText(data.get("date"));
        // Turns each literal backslash-n pair in the text into a real line break, so a value
        // holding a, backslash, n, b shows as two lines.
        viewHolder.careInfo.setText(data.get("careInfo").replace("\\n", "\n"));
        viewHolder.tip.setText(data.get("tip"));
        viewHolder.url.setText(data.get("url"));
        return convertView;
    }

    /**
     * Holds the six child views of one row.
     */
    static class ViewHolder {
        TextView name;
        TextView careInfo;
        TextView url;
        TextView date;
        TextView tip;
        ImageView picture;
    }
}
