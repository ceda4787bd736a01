/*
 * Binds a list of goods-type maps to grid cells, each holding an id text view and a checkbox
 * labelled with the type name. Which cell is ticked lives in the public state map, keyed by
 * position. A tap on a checkbox, or a call to setChosed, leaves at most one entry in it, while
 * setAllChosed can mark every position at once. Each tap is passed to the listener given through
 * setOnTypeChecListener before state changes, so that listener must be set before the grid can be
 * tapped. getView reads state to restore the tick on each recycled cell.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyGoodsTrackFilterGridTypeAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyGoodsTrackFilterGridTypeAdapter.class.getSimpleName();

    private Context context;
    private List<Map<String, String>> list;

    /**
     * Keys are the positions of ticked cells and every stored value is true; a position missing
     * from the map means unticked.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();

    public MyGoodsTrackFilterGridTypeAdapter(Context mcontext, List<Map<String, String>> list) {
        this.context = mcontext;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Log.d(TAG,"-----------getView()-----------");

        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_goodstrack_filter_type_griditem, null);
            holder = new ViewHolder();

            holder.TypeId = (TextView) view.findViewById(R.id.gridview_goodsTypeId);
            holder.TypeName = (CheckBox) view.findViewById(R.id.gridview_goodsTypeName);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.TypeId.setText(list.get(position).get("goodsTypeId"));
        holder.TypeName.setText(list.get(position).get("goodsTypeName"));

        // A new listener is made on each bind so that it captures this call's position and holder;
        // a recycled cell therefore reports the position it now shows, not the one it was first
        // made for.
        holder.TypeName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "-----------setOnClickListener()-----------");
                // The listener is called with no null check, and before state changes, so it sees
                // the tick as the user left it.
                typeCheckListener.OnClick(position,holder.TypeName.isChecked(),list.get(position).get("goodsTypeId"));

                // Ticking clears every other entry and then redraws so that the cell ticked before
                // loses its mark; for example, state {2=true} with a tap on 5 becomes {5=true} and
                // cell 2 is redrawn unticked. Unticking needs no redraw because the tapped box
                // already shows the change.
                if (holder.TypeName.isChecked()) {
                    state.clear();
                    state.put(position,true);
                    notifyDataSetChanged();
                }else {
                    state.remove(position);
                }
                Log.d(TAG,"-----------setOnClickListener()-----------"+state.toString());
            }
        });
        // setChecked does not fire an OnClickListener, so restoring the tick here never reaches
        // the type listener.
        holder.TypeName.setChecked(state.containsKey(position));

        return view;
    }
    static class ViewHolder {
        TextView TypeId;
        CheckBox TypeName;
    }
    /**
     * Applies the same single-selection rule as a tap, but always redraws and never calls the type
     * listener.
     */
    public void setChosed(int position,boolean ischecked){
        if (ischecked) {
            state.clear();
            state.put(position,true);
        }else {
            state.remove(position);
        }
        notifyDataSetChanged();
    }
    /**
     * Unlike a tap, passing true marks every position, so for three items state becomes {0,1,2};
     * passing false removes each of those positions.
     */
    public void setAllChosed(boolean ischeched){
        Log.d(TAG,"-----------setAllChosed()-----------"+ischeched);
        for (int i = 0; i < list.size(); i++) {
            if (ischeched) {
                state.put(i,true);
            }else {
                state.remove(i);
            }
            Log.d(TAG, state.toString());
        }
        notifyDataSetChanged();
    }
    /**
     * Receives the tapped position, the box's checked state after the tap, and that item's
     * goodsTypeId.
     */
    public interface OnTypeCheckListener {
        public void OnClick(int position, boolean ischeched,String id);
    }
    private OnTypeCheckListener typeCheckListener;
    public void setOnTypeChecListener(OnTypeCheckListener onChecklistener){
        this.typeCheckListener = onChecklistener;
    }
}
