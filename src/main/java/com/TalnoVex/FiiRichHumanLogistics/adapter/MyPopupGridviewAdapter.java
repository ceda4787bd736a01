/*
 * Backs a grid of selectable entries, each a map read by the keys "id", "code" and "name". A
 * boolean array, sized from the list at construction and all false at first, records which
 * positions are selected. setChose and setAllChose change that array and call
 * notifyDataSetChanged, so getView redraws selected entries with the selected frame and text
 * color. getChose reads a position's current state.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.List;
import java.util.Map;

public class MyPopupGridviewAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyPopupGridviewAdapter.class.getSimpleName();
    private List<Map<String, String>> nameList;
    private Context context;
    /**
     * Indexed by list position, with its length fixed at construction. Positions at or beyond the
     * original list size throw ArrayIndexOutOfBoundsException in getView, setChose and getChose.
     */
    private boolean[] isChoce;

    public MyPopupGridviewAdapter(Context context, List<Map<String, String>> nameList) {
        this.nameList = nameList;
        // 打印列表内容
        Log.d(TAG, "gridview列表：" + nameList);
        // A new boolean array already holds false, so the loop below only spells out the starting
        // state.
        isChoce = new boolean[nameList.size()];
        for (int i = 0; i < nameList.size(); i++) {
            isChoce[i] = false; //设置为未选中
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        // 这里如果报空指针错误的话，
        // 检查上一个页面传过来的集合是不是空的，检查清楚
        return nameList.size();
    }

    @Override
    public Object getItem(int position) {
        return nameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item ID, so IDs follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");
        ViewHolder viewHolder;
        if (convertView == null) {
            // Every cell uses the same popup grid layout and is inflated only when there is no
            // view to reuse.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.fragment_people_popupwindow_gridview, null);
            viewHolder = new ViewHolder();
            viewHolder.id = convertView.findViewById(R.id.gridview_id);
            viewHolder.code = convertView.findViewById(R.id.gridview_code);
            viewHolder.text = convertView.findViewById(R.id.gridview_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.id.setText(nameList.get(position).get("id"));
        // 判断code是否存在
        if (nameList.get(position).get("code") != null) {
            // code is optional. A missing key shows blank text, which also clears any text a
            // reused cell still holds.
            viewHolder.code.setText(nameList.get(position).get("code"));
        } else {
            viewHolder.code.setText("");
        }
        viewHolder.text.setText(nameList.get(position).get("name"));
        // Selection comes only from isChoce, so each bind sets both background and text color for
        // either state.
        if (isChoce[position]) {
            viewHolder.text.setBackgroundResource(R.drawable.frame_popup_textselected);
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.colorTextSelected));
        } else {
            viewHolder.text.setBackgroundResource(R.drawable.frame_popup_textunselected);
            viewHolder.text.setTextColor(context.getResources().getColor(R.color.colorText1));
        }
        return convertView;
    }


    static class ViewHolder { //用来优化控件的工具类
        TextView id;
        TextView code;
        Button text;
    }

    /**
     * The position must fall within the array. For example, setChose(2, true) marks the third
     * entry and redraws the grid.
     */
    public void setChose(int position, boolean isChecked) {
        // 将当前选中的item位置记录到一个数组中
        isChoce[position] = isChecked;
        // 这是ListView和GridView的通知刷新的方法
        notifyDataSetChanged();
    }

    public boolean getChose(int position) {
        // 返回当前item是否被选中
        return isChoce[position];
    }

    /**
     * Marks every entry selected in one pass, then triggers a single redraw.
     */
    public void setAllChose() {
        for (int i = 0; i < isChoce.length; i++) {
            isChoce[i] = true;
        }
        // 这是ListView和GridView的通知刷新的方法
        notifyDataSetChanged();
    }
}
