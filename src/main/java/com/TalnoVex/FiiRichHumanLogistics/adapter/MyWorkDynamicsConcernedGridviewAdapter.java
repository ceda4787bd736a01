/*
 * Feeds a grid with people maps read under the keys "portrait", "name", "acdId" and "staffId",
 * capping how many cells it shows. getCount returns the smaller of the list size and maxItems, so
 * setMaxItems decides the visible count. getView reuses recycled cells through a ViewHolder tag
 * and rebinds the portrait and texts each time.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MyWorkDynamicsConcernedGridviewAdapter extends BaseAdapter {
    private final static String TAG = "[FMP]" + MyWorkDynamicsConcernedGridviewAdapter.class.getSimpleName();

    private List<Map<String, String>> nameList;
    private Context context;
    /**
     * Starts at 0, so the grid shows no cells until setMaxItems is called with a positive number.
     */
    private int maxItems;

    public MyWorkDynamicsConcernedGridviewAdapter(Context context, List<Map<String, String>> nameList) {
        Log.d(TAG, "gridview列表：" + nameList);
        this.nameList = nameList;
        this.context = context;
    }

    public void setMaxItems(int mMaxItems) {
        maxItems = mMaxItems;
    }

    @Override
    public int getCount() {
        // Example: 12 names with maxItems 8 give 8 cells, and 5 names give 5. Cells past the cap
        // never reach getView.
        return nameList.size() > maxItems ? maxItems : nameList.size();
    }

    @Override
    public Object getItem(int position) {
        return nameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, which return 0, the id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_workdynamics_concernedlist_listitem, null);
            holder = new ViewHolder();
            holder.portrait = (ImageViewForRoundByXfermode) convertView.findViewById(R.id.workdynamics_concerned_grid_Portrait);
            holder.name = (TextView) convertView.findViewById(R.id.workdynamics_concerned_grid_Name);
            holder.acdId = (TextView) convertView.findViewById(R.id.workdynamics_concerned_grid_acdId);
            holder.staffId = (TextView) convertView.findViewById(R.id.workdynamics_concerned_grid_staffId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set view
        if(!nameList.get(position).get("portrait").isEmpty()){
            // The "portrait" value must be present and non-null, since isEmpty is called on it. An
            // empty value loads the default portrait drawable; a non-empty one shows that drawable
            // while loading and on failure.
            Picasso.with(context).load(nameList.get(position).get("portrait")).placeholder(R.drawable.fieldcard_portrait)
                    .error(R.drawable.fieldcard_portrait).into(holder.portrait);
        }else{
            Picasso.with(context).load(R.drawable.fieldcard_portrait).into(holder.portrait);
        }

        holder.name.setText(nameList.get(position).get("name"));
        holder.acdId.setText(nameList.get(position).get("acdId"));
        holder.staffId.setText(nameList.get(position).get("staffId"));

        return convertView;
    }

    static class ViewHolder {
        ImageViewForRoundByXfermode portrait;
        TextView name;
        TextView acdId;
        TextView staffId;
    }
}
