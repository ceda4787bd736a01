/*
 * Backs a checkable list of organisations (orgId and orgName per row) and keeps a select-all box
 * in step with it. Selection lives in the public state map, keyed by row position, with only
 * checked rows present, so its size is the number of checked rows. Row taps and setChosed update
 * one entry and then set the select-all box checked exactly when every row is selected.
 * setAllChosed fills or clears all entries and redraws without touching that box. Keys are
 * positions, so state only matches the rows while the list's order and size stay the same.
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyWorkDynamicsTeamFilterAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyWorkDynamicsTeamFilterAdapter.class.getSimpleName();
    private Context context;
    private List<Map<String, String>> list;
    /**
     * Checked row positions; unchecking removes the key instead of storing false, so size() counts
     * the selections.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();

    /**
     * Select-all box passed in by the caller; this adapter only sets its checked state. With 4
     * rows it turns on once state holds 4 keys.
     */
    private CheckBox mSelectAllBtn;

    public MyWorkDynamicsTeamFilterAdapter(Context context, List<Map<String, String>> list, CheckBox mSelectAllBtn) {
        super();
        this.context = context;
        this.list = list;
        this.mSelectAllBtn=mSelectAllBtn;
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
        // Ids are not used; every row reports 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        Map<String, String> item = (Map<String, String>) getItem(position);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_workdynamics_addworkdynamics_who_listitem, null);
            holder = new ViewHolder();
            holder.teamId = (TextView) view.findViewById(R.id.addworkdynamics_who_item_id);
            holder.teamname = (TextView) view.findViewById(R.id.addworkdynamics_who_item_team);
            holder.choose = (CheckBox) view.findViewById(R.id.addworkdynamics_who_item_team_checkbox);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A row whose map is empty keeps whatever a recycled view last showed.
        if (!item.isEmpty()) {
            holder.teamId.setText(item.get("orgId"));
            holder.teamname.setText(item.get("orgName"));

            // The listener is replaced before setChecked, so the setChecked below reaches this
            // position's listener and not one captured for an earlier row of a recycled view.
            holder.choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + isChecked);
                    if (isChecked) {
                        state.put(position, isChecked);
                    } else {
                        state.remove(position);
                    }
                    // Recomputed on each change: unchecking any row drops the size below the list
                    // size and clears select-all.
                    mSelectAllBtn.setChecked(state.size() == list.size());
                    Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + state.toString());
                }

            });
            // Restores the saved choice; this also fires the listener just set, which rewrites the
            // same entry and refreshes select-all.
            holder.choose.setChecked(state.containsKey(position) ? true : false);

        }

        return view;

    }


    /**
     * Puts or removes every position from 0 to size-1, then redraws; each bound row's setChecked
     * then brings its box in line.
     */
    public void setAllChosed(boolean isChecked) {
        Log.d(TAG, "-----------setAllChosed()-----------" + isChecked);
        for (int i = 0; i < list.size(); i++) {
            if (isChecked) {
                state.put(i, isChecked);
            } else {
                state.remove(i);
            }
            Log.d(TAG, state.toString());

        }
        notifyDataSetChanged();
    }

    /**
     * Programmatic form of a row tap: updates one position, recomputes select-all and redraws so
     * the row's box shows the change.
     */
    public void setChosed(int position, boolean isChecked) {
        if (isChecked) {
            state.put(position, isChecked);
        } else {
            state.remove(position);
        }
        mSelectAllBtn.setChecked(state.size() == list.size());
        notifyDataSetChanged();
    }


    static class ViewHolder {
        TextView teamId;
        TextView teamname;
        CheckBox choose;
    }
}
