/*
 * Binds message maps to rows showing an image, a title, optional content and a news id. Picasso
 * loads the image from the "image" URI, or the built-in message drawable when that string is
 * empty. Content is hidden when empty. Each map must hold non-null "image" and "content" values,
 * since isEmpty is called on both.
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

/**
 * 简单的数组型展示布局
 */
public class MyMessageArrayAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String,String>> list;


    public MyMessageArrayAdapter(Context context,List<Map<String,String>> list){
        super();
        this.context=context;
        this.list=list;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int i) {
        return list.get(i);
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // getItem returns Object, so the map is cast back here.
        Map<String,String> element = (Map<String, String>) getItem(i);
        if (view == null) {
            // Inflating with a null parent means the layout_* attributes on the row's root element
            // are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.fragment_message_list_item,null);
            holder = new ViewHolder();

            holder.image = (ImageView) view.findViewById(R.id.message_listitem_image);
            holder.title = (TextView)view.findViewById(R.id.message_listitem_title);
            holder.content = (TextView) view.findViewById(R.id.message_listitem_content);
            holder.newsId = (TextView) view.findViewById(R.id.message_listitem_newsId);

            view.setTag(holder);
        }else {
            holder= (MyMessageArrayAdapter.ViewHolder) view.getTag();
        }

        // Both branches go through Picasso, and into() replaces any request still pending on this
        // recycled image view, so an older load cannot finish on the wrong row.
        if (!element.get("image").isEmpty()){
            Picasso.with(context)
                    .load(Uri.parse(element.get("image")))
                    .placeholder(R.drawable.message_onduty)
                    .error(R.drawable.message_onduty)
                    .into(holder.image);
        }else {
            Picasso.with(context)
                    .load(R.drawable.message_onduty)
                    .into(holder.image);
        }
        holder.title.setText(element.get("title"));
        // Visibility is set in both branches because a recycled row keeps whatever visibility it
        // had before.
        if (element.get("content").isEmpty()){
            holder.content.setVisibility(View.GONE);
        }else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(element.get("content"));
        }

        holder.newsId.setText(element.get("newsId"));

        return view;
    }

    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView content;
        TextView newsId;
    }
}
