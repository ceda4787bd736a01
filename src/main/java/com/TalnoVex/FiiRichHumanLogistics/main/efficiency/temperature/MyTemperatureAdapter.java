package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.temperature;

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
 * The checks listed on the temperature screen: each row names the staff member (name and staff
 * id) and the temperature taken, in red when checkStatus is "1" (abnormal).
 */
public class MyTemperatureAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> mList;

    public MyTemperatureAdapter(Context context, List<Map<String, String>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_temp_listitem, parent, false);
            holder = new ViewHolder();
            holder.name = view.findViewById(R.id.temp_item_name);
            holder.value = view.findViewById(R.id.temp_item_value);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Map<String, String> check = mList.get(position);
        holder.name.setText(check.get("staffName") + "(" + check.get("staffId") + ")");
        holder.value.setText(mContext.getString(R.string.temp_item_value, check.get("value")));
        holder.value.setTextColor(mContext.getResources().getColor(
                "1".equals(check.get("checkStatus")) ? R.color.temp_red : R.color.colorText1));
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView value;
    }
}
