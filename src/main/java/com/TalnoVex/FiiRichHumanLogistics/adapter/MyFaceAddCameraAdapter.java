/*
 * Shows a checkable list of cameras, each a map of strings, and keeps the ids of ticked cameras in
 * the cameraList supplied by the caller. getView ticks a row when its cameraId is already in that
 * list. A click on the box adds or removes the id, so the caller sees selections through the same
 * list object or through the public field.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFaceAddCameraAdapter extends BaseAdapter {

    private static final String TAG = "[FMP]" + MyWorkDynamicsTeamFilterAdapter.class.getSimpleName();

    private Context context;
    private List<Map<String, String>> list;
    /**
     * The same instance as the constructor argument, changed in place on every box click.
     */
    public ArrayList<String> cameraList;

    public MyFaceAddCameraAdapter(Context context, List<Map<String, String>> list, ArrayList<String> cameraList) {
        this.context = context;
        this.list = list;
        this.cameraList = cameraList;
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
        // Every row reports id 0; selection is tracked by cameraId instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Map<String, String> map = (Map<String, String>) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_mine_team_checklist_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.teamId = (TextView) convertView.findViewById(R.id.team_checklist_item_num);
            viewHolder.teamname = (TextView) convertView.findViewById(R.id.team_checklist_item_name);
            viewHolder.choose = (CheckBox) convertView.findViewById(R.id.team_checklist_item_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.teamname.setText(map.get("cameraSimplifiedName"));
        // The tick is recomputed from cameraList on every bind, so a recycled row never keeps
        // another camera's state.
        viewHolder.choose.setChecked(cameraList.contains(map.get("cameraId")));
        final ViewHolder finalHolder = viewHolder;
        // Using a click listener means the programmatic setChecked above does not change the list.
        // When this runs, the box has already toggled, so isChecked gives the new state.
        viewHolder.choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finalHolder.choose.isChecked()) {
                    // Ticking appends the id; unticking removes only its first occurrence from the
                    // list.
                    cameraList.add(map.get("cameraId"));
                } else {
                    cameraList.remove(map.get("cameraId"));
                }
                Log.d(TAG, "-----------searchCompany()-----------" + cameraList);
            }
        });

        return convertView;
    }

    /**
     * Holds the views of one row; teamname shows the camera's simplified name.
     */
    static class ViewHolder {
        TextView teamId;
        TextView teamname;
        CheckBox choose;
    }
}
