/*
 * Binds visitor maps to numbered rows that list photo, name, identification type and number, phone
 * and vehicle text. getView recycles convertView through a ViewHolder tag and loads the photo with
 * Picasso from "visitorPicPath", or else the default head drawable. It turns the
 * "identificationTypeId" code into one of several label strings. Each row's label is the
 * visitor_confirm_tag string followed by the one-based position, so the numbering follows list
 * order.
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

public class MyVisitorAddAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;

    public MyVisitorAddAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        Map<String, String> info = (Map<String, String>) this.getItem(position);
        ViewHolder holder;
        View newView = view;
        if (newView == null) {
            newView = LayoutInflater.from(context).inflate
                    (R.layout.fragment_visitor_application_listitem, null);
            holder = new ViewHolder();
            holder.tag = (TextView) newView.findViewById(R.id.visitor_application_listitem_num);
            holder.phone = (TextView) newView.findViewById(R.id.visitor_application_listitem_phone);
            holder.head = (ImageView) newView.findViewById(R.id.visitor_application_listitem_head);
            holder.name = (TextView) newView.findViewById(R.id.visitor_application_listitem_name);
            holder.IDcard = (TextView) newView.findViewById(R.id.visitor_application_listitem_IDcard);
            holder.carcode = (TextView) newView.findViewById(R.id.visitor_application_listitem_carcode);
            holder.identificationTypeId = (TextView) newView.findViewById(R.id.visitor_application_listitem_IDcard_tv);
            newView.setTag(holder);
        } else
            holder = (ViewHolder) newView.getTag();
        // An empty path still goes through Picasso rather than setImageResource. This also
        // replaces any pending load for this ImageView left from its earlier row.
        if (!info.get("visitorPicPath").isEmpty()) {
            Picasso.with(context)
                    .load(Uri.parse(info.get("visitorPicPath")))
                    .placeholder(R.drawable.visitor_band_head_bg)
                    .error(R.drawable.visitor_band_head_bg)
                    .into(holder.head);
        } else {
            Picasso.with(context).load(R.drawable.visitor_band_head_bg).into(holder.head);
        }
        // At position 0 the label is the tag string followed by "1", and at position 4 it is
        // followed by "5".
        holder.tag.setText(context.getString(R.string.visitor_confirm_tag) + (position + 1));
        holder.name.setText(info.get("visitorName"));
        // Codes "1" to "4" pick their identification labels, and an empty code shows the add-ID
        // prompt. Any other code leaves whatever text the recycled view held. A null code throws,
        // as any string switch does.
        switch (info.get("identificationTypeId")) {
            case "1":
                holder.identificationTypeId.setText(context.getString(R.string.visitor_confirm_IDcard));
                break;
            case "2":
                holder.identificationTypeId.setText(context.getString(R.string.visitor_confirm_IDcard2));
                break;
            case "3":
                holder.identificationTypeId.setText(context.getString(R.string.visitor_confirm_IDcard3));
                break;
            case "4":
                holder.identificationTypeId.setText(context.getString(R.string.visitor_confirm_IDcard4));
                break;
            case "":
                holder.identificationTypeId.setText(context.getString(R.string.visitor_application_add_ID));
                break;
            default:
                break;
        }
        holder.IDcard.setText(info.get("identificationCardNumber"));
        holder.phone.setText(info.get("visitorPhone"));
        // Car type and plate are joined with no separator, so "A" and "123" display as "A123".
        holder.carcode.setText(info.get("carType") + info.get("licencePlateNumber"));
        return newView;
    }

    static class ViewHolder {
        /**
         * tag holds the numbered label, identificationTypeId holds the label for the kind of ID,
         * and IDcard holds the ID number itself.
         */
        TextView tag;
        ImageView head;
        TextView name;
        TextView identificationTypeId;
        TextView IDcard;
        TextView phone;
        TextView carcode;
    }
}
