/*
 * Lists staff rows with nickname, name, id and manager level views. The flag chosen at
 * construction fixes one layout for every row. With the two-argument constructor, flag is 0: name
 * and id go to separate views, and the level shows only when the item has a managerLevel. With a
 * non-zero flag, name and id are joined into the name view and the level is hidden. Nothing is
 * selectable and no state is kept.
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

import java.util.List;
import java.util.Map;

public class MyMineOrganizationStaffAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyListAdapterForCheckbox.class.getSimpleName();

    private Context mContext;
    private List<Map<String, String>> mList;
    /**
     * Stays 0 unless the three-argument constructor sets it.
     */
    private int flag = 0;

    public MyMineOrganizationStaffAdapter(Context mContext, List<Map<String, String>> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    public MyMineOrganizationStaffAdapter(Context mContext, List<Map<String, String>> list,int i) {
        this.mContext = mContext;
        this.mList = list;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        Log.d(TAG,"-----------getView()-----------");

        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_mine_teamlist_organization_contentpeople_listitem, viewGroup,false);
            holder = new ViewHolder();

            holder.nick = (TextView) view.findViewById(R.id.contentpeople_listitem_nickname);
            holder.name = (TextView) view.findViewById(R.id.contentpeople_listitem_name);
            holder.id = (TextView) view.findViewById(R.id.contentpeople_listitem_id);
            holder.level = (TextView) view.findViewById(R.id.contentpeople_listitem_level);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // For example, staffName "A" with staffId "12" shows "A(12)". The id view is not written
        // in this branch.
        if (flag!=0) {
            holder.nick.setText(mList.get(i).get("nickName"));
            String n = mList.get(i).get("staffName")+ "(" + mList.get(i).get("staffId") + ")";
            holder.name.setText(n);
            holder.level.setVisibility(View.GONE);
        }else {
            holder.nick.setText(mList.get(i).get("nickName"));
            holder.name.setText(mList.get(i).get("staffName"));
            holder.id.setText(mList.get(i).get("staffId"));

            // A missing managerLevel key returns null. Visibility is set both ways because
            // recycled rows keep their last setting.
            if (mList.get(i).get("managerLevel")!=null) {
                holder.level.setVisibility(View.VISIBLE);
                holder.level.setText(mList.get(i).get("managerLevel"));
            }else {
                holder.level.setVisibility(View.GONE);
            }
        }
        return view;
    }

    static class ViewHolder {
        TextView nick;
        TextView name;
        TextView id;
        TextView level;
    }
}
