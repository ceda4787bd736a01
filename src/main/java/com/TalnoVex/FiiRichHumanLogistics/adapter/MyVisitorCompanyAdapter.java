package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.List;
import java.util.Map;

/**
 * The companies that match a visitor application's company search, one name a row. Each item is
 * the map the search built (cmpSimplifiedName, cmpId, areaList), which getItem hands back.
 */
public class MyVisitorCompanyAdapter extends BaseAdapter {

    private static final String TAG = "[FMP]" + MyVisitorCompanyAdapter.class.getSimpleName();

    private Context context;
    private List<Map<String, String>> list;

    public MyVisitorCompanyAdapter(Context context, List<Map<String, String>> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_visitor_add_company_listitem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.name = convertView.findViewById(R.id.visitor_add_company_item_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(list.get(position).get("cmpSimplifiedName"));
        return convertView;
    }

    static class ViewHolder {
        TextView name;
    }
}
