/*
 * Lists name and phone rows with checkboxes and ticks those whose phone appears in the
 * selectedList given at construction. Ticked positions are kept in the public state map. The
 * phones ticked through the change listener are collected in remember, and after each change that
 * list is written to the "FiiRichHumanInfo" SharedPreferences under "selectedPhone" in its
 * toString form, such as "[a, b]".
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

public class MyListAdapterForPhoneCheckbox extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyListAdapterForPhoneCheckbox.class.getSimpleName();

    private Context mContext;
    private List<Map<String, String>> mList;
    private ArrayList<String> mSelectedList;
    /**
     * Keys are the ticked positions and every stored value is true.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();

    private SharedPreferences sp;
    /**
     * Starts empty for each adapter and fills only when the change listener fires. ArrayList.add
     * keeps duplicates, and remove drops only the first matching phone.
     */
    private ArrayList<String> remember = new ArrayList<>();

    public MyListAdapterForPhoneCheckbox(Context mContext, List<Map<String, String>> list, ArrayList<String> selectedList) {
        this.mContext = mContext;
        this.mList = list;
        this.mSelectedList = selectedList;
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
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
            holder.phone = (TextView) view.findViewById(R.id.team_checklist_item_num);
            // The shared row layout's number view is made visible here to hold the phone.
            holder.phone.setVisibility(View.VISIBLE);
            holder.checkBox = (CheckBox) view.findViewById(R.id.team_checklist_item_check);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.name.setText(mList.get(position).get("name"));
        holder.phone.setText(mList.get(position).get("phone"));

        // Set before the setChecked call below, so the change fires for this position. When
        // binding turns a recycled box from unticked to ticked, as for a pre-selected phone, this
        // listener adds that phone to remember and saves it.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    state.put(position, true);
                    remember.add(mList.get(position).get("phone"));
                } else {
                    state.remove(position);
                    remember.remove(mList.get(position).get("phone"));
                }
                // The whole list is rewritten on each toggle; apply saves it asynchronously.
                sp.edit().putString("selectedPhone", remember.toString()).apply();
                Log.d(TAG,"所选手机号："+remember.toString());
            }
        });

        // Compares the phone text exactly as shown, with no normalising.
        if (mSelectedList != null && mSelectedList.contains(holder.phone.getText().toString())) {
            Log.d(TAG,"已选手机号："+holder.phone.getText().toString());
            state.put(position,true);
        }
        // Fires the listener above only when the box's value actually changes.
        holder.checkBox.setChecked(state.get(position) != null);
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView phone;
        CheckBox checkBox;
    }
}
