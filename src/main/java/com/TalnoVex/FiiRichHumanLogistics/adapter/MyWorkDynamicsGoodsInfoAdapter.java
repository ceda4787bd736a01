/*
 * Shows goods entries as list rows, reading each string map by the keys goodsName and
 * goodsTrackContent, and lets a row be deleted in place. getCount caps the drawn rows at maxItems,
 * so entries past the cap stay in the list but get no row. Tapping a row's delete icon first
 * passes the position to the registered OnDeleteListener, then removes that entry from the shared
 * list and redraws. Because of that order, the listener sees the list as it was before the
 * removal.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.List;
import java.util.Map;

//物品信息适配器
public class MyWorkDynamicsGoodsInfoAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyWorkDynamicsGoodsInfoAdapter.class.getSimpleName();

    private Context context;
    private List<Map<String, String>> goodsList;
    /**
     * Row cap used by getCount; with 8 goods and the default of 5, only positions 0 to 4 are
     * drawn.
     */
    private int maxItems = 5;

    public MyWorkDynamicsGoodsInfoAdapter(Context context, List<Map<String, String>> goodsList) {
        super();
        Log.d(TAG, "goodsInfo列表：" + goodsList);
        this.goodsList = goodsList;
        this.context = context;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    @Override
    public int getCount() {
        // Smaller of list size and maxItems: 3 goods give 3 rows, 9 goods give 5.
        return goodsList.size()>maxItems?maxItems:goodsList.size();
    }


    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift down after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");
        ViewHolder holder = null;

        // Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_workdynamics_addworkdynamics_listitem, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.addworkdynamics_item_name);
            holder.content = (TextView) view.findViewById(R.id.addworkdynamics_item_content);
            holder.delete = (ImageView) view.findViewById(R.id.addworkdynamics_item_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(goodsList.get(position).get("goodsName"));
        holder.content.setText(goodsList.get(position).get("goodsTrackContent"));

        holder.delete.setVisibility(View.VISIBLE);
        // A new listener is set on every bind so the captured position matches the row now shown.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnDeleteListener must be called before any delete tap, since the callback is
                // invoked directly; it runs before the removal, so the position still names the
                // deleted entry.
                mDeleteListener.OnDeleteClick(position);
                // This is the list passed to the constructor, so its owner sees the removal and
                // every later entry moves down one index.
                goodsList.remove(position);
                Log.d(TAG, "-------物品信息-----------" + goodsList.toString());
                // Redraw so getCount and the shifted positions are read again.
                notifyDataSetChanged();
            }
        });


        return view;
    }


    private OnDeleteListener mDeleteListener;

    static class ViewHolder {
        TextView name;
        TextView content;
        ImageView delete;
    }

    public void setOnDeleteListener(OnDeleteListener mDeleteListener) {
        this.mDeleteListener = mDeleteListener;
    }

    public interface OnDeleteListener {
        void OnDeleteClick(int position);
    }

}
