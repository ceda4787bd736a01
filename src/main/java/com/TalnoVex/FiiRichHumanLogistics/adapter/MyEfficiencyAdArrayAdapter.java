/*
 * Shows efficiency news items, each a map with title, url, source, time and image strings, as list
 * rows. getView inflates a fixed layout or reuses a recycled row through its tagged ViewHolder. It
 * then fills the image with Picasso and copies the text fields across. Each map must carry a
 * non-null "image" value, because it is dereferenced directly.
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

public class MyEfficiencyAdArrayAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;

    public MyEfficiencyAdArrayAdapter(Context context, List<Map<String, String>> list) {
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
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> data = (Map<String, String>) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_efficiency_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.efficiency_title);
            viewHolder.url = (TextView) convertView.findViewById(R.id.efficiency_url);
            viewHolder.resource = (TextView) convertView.findViewById(R.id.efficiency_resource);
            viewHolder.time = (TextView) convertView.findViewById(R.id.efficiency_time);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.efficiency_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A non-empty "image" is loaded from its parsed URI, with the header drawable as
        // placeholder and error image. An empty one loads that drawable directly, so recycled rows
        // always get a fresh image.
        if (!data.get("image").isEmpty()) {
            Picasso.with(context)
                    .load(Uri.parse(data.get("image")))
                    .placeholder(R.drawable.frame_fra_message_onduty_header)
                    .error(R.drawable.frame_fra_message_onduty_header)
                    .into(viewHolder.image);
        } else {
            Picasso.with(context)
                    .load(R.drawable.frame_fra_message_onduty_header)
                    .into(viewHolder.image);
        }
        viewHolder.title.setText(data.get("title"));
        viewHolder.url.setText(data.get("url"));
        // The map key is "source", while the view it fills is held as resource.
        viewHolder.resource.setText(data.get("source"));
        viewHolder.time.setText(data.get("time"));
        return convertView;
    }

    /**
     * Holds the five child views of one row.
     */
    static class ViewHolder {
        TextView title;
        TextView url;
        TextView resource;
        TextView time;
        ImageView image;
    }
}
