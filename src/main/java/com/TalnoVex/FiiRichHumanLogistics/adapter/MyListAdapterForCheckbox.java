/*
 * Lists name and number rows, each with a checkbox, and keeps the ticked positions in the public
 * state map. When a row is bound, its number is compared with the selectedList given at
 * construction, and a match adds the position to state, so the row shows ticked. The flag set by
 * the four-argument constructor picks how the number is compared. An OnCheckedChangeListener keeps
 * state in step with the user's taps.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MyListAdapterForCheckbox extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyListAdapterForCheckbox.class.getSimpleName();

    private Context mContext;
    private List<Map<String, String>> mList;
    private ArrayList<String> mSelectedList;
    /**
     * Keys are the ticked positions and every stored value is true; a position missing from the
     * map means unticked.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();
    /**
     * Stays 0 unless the four-argument constructor sets it; 0 normalises numbers before comparing,
     * and any other value compares the raw map value.
     */
    private int flag = 0;

    public MyListAdapterForCheckbox(Context mContext, List<Map<String, String>> list, ArrayList<String> selectedList) {
        this.mContext = mContext;
        this.mList = list;
        this.mSelectedList= selectedList;
    }

    public MyListAdapterForCheckbox(Context mContext, List<Map<String, String>> list, ArrayList<String> selectedList,int i) {
        this.mContext = mContext;
        this.mList = list;
        this.mSelectedList = selectedList;
        this.flag = i;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Log.d(TAG,"-----------getView()-----------");

        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_mine_team_checklist_listitem, viewGroup,false);
            holder = new ViewHolder();

            holder.name = (TextView) view.findViewById(R.id.team_checklist_item_name);
            holder.num= (TextView) view.findViewById(R.id.team_checklist_item_num);
            holder.checkBox = (CheckBox) view.findViewById(R.id.team_checklist_item_check);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(mList.get(position).get("name"));
        holder.num.setText(mList.get(position).get("num"));

        // The listener is set before the setChecked calls below. A recycled box's old listener,
        // bound to another position, is therefore replaced before setChecked can fire it, and any
        // change event writes only this row's entry.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    state.put(position, true);
                } else {
                    state.remove(position);
                }
            }
        });

        if (flag == 0){
            // Reads back the "num" value just written to the text view.
            String selectedNum = holder.num.getText().toString() ;
            //纯数字编号去掉前导零后再比较
            if (Pattern.compile("[0-9]*").matcher(selectedNum).matches()){
                // For example, "007" becomes "7" and then matches a selectedList entry "7". The
                // pattern also matches an empty string, which Integer.valueOf rejects with
                // NumberFormatException, as it does digit strings beyond the int range.
                selectedNum = Integer.valueOf(selectedNum).toString();
            }
            // A match only adds to state, so a row whose number is in selectedList shows ticked
            // again each time it is bound.
            if (mSelectedList!=null &&mSelectedList.contains(selectedNum) ) {
                Log.d(TAG,"所选编号："+holder.num.getText().toString());
                state.put(position,true);
            }
            holder.checkBox.setChecked(state.get(position) != null);
        }else{
            // No normalising here, so "007" matches only an entry that is exactly "007".
            if (mSelectedList!=null &&mSelectedList.contains(mList.get(position).get("num")) ) {
            Log.d(TAG,"所选编号："+holder.num.getText().toString());
            state.put(position,true);
        }
            holder.checkBox.setChecked(state.get(position) != null);
        }
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView num;
        CheckBox checkBox;
    }
}
