package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Grid of names with one selection flag per position. isChoce is parallel to nameList by index.
 */
public class MyGridviewAdapter extends BaseAdapter {

    private static final String TAG="[FMP]"+MyGridviewAdapter.class.getSimpleName();
    private List<Map<String,String>> nameList;

    private boolean isChoce[];
    private Context context;

    public MyGridviewAdapter(Context context, List<Map<String,String>> nameList){
        this.nameList=nameList;
        Log.d(TAG,"gridview列表："+nameList);
        // The flag array is sized once, here. nameList must keep this size afterwards, or indexing
        // by position in getView and setChose goes out of range.
        isChoce=new boolean[nameList.size()];
        for (int i=0; i<nameList.size(); i++){
            isChoce[i]=false;
        }
        this.context=context;
    }

    public int getCount() {
        return nameList.size();
    }

    public Object getItem(int position) {
        return nameList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_people_popupwindow_gridview, null);
            holder=new ViewHolder();
            holder.id=convertView.findViewById(R.id.gridview_id);
            holder.code= convertView.findViewById(R.id.gridview_code);
            holder.text=convertView.findViewById(R.id.gridview_text);
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder)convertView.getTag();
        }

        holder.id.setText(nameList.get(position).get("id"));
        // A row without a "code" entry leaves this view's previous text in place.
        if (nameList.get(position).get("code")!=null) {
            holder.code.setText(nameList.get(position).get("code"));
        }
        holder.text.setText(nameList.get(position).get("name"));

        // Both branches set background and text color, so a recycled cell never keeps the previous
        // cell's selection style.
        if (isChoce[position]){
            holder.text.setBackgroundResource(R.drawable.frame_popup_textselected);
            holder.text.setTextColor(Color.parseColor("#64a1f3"));
        } else {
            holder.text.setBackgroundResource(R.drawable.frame_popup_textunselected);
            holder.text.setTextColor(Color.parseColor("#6b6b6b"));
        }

        return convertView;
    }

    static class ViewHolder{
        TextView id;
        TextView code;
        Button text;
    }

    /**
     * Each flag change redraws the grid so the new style shows at once.
     */
    public void setChose(int position,boolean chose){
        isChoce[position]=chose;
        notifyDataSetChanged();
    }

    public boolean getChose(int position){
        return  isChoce[position];
    }

    /**
     * Marks every position selected, then redraws once after the loop.
     */
    public void setAllChose(){
        for (int i=0; i<isChoce.length; i++){
            isChoce[i]=true;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every selection, then redraws once.
     */
    public void removeChose(){
        for (int i=0; i<isChoce.length; i++){
            isChoce[i]=false;
        }
        notifyDataSetChanged();
    }

}
