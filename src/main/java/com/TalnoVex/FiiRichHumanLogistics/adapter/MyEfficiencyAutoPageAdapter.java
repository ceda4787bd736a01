/*
 * Fills a grid of entrance menu items, each a map holding an id, a name and a picture that is
 * either a URL string or a Drawable. getView binds the icon and label from the map at that
 * position. It also attaches a click listener that parses entranceId as an int and forwards it,
 * the row view and the map to the callback set through setOnItemClickListener. That callback must
 * be in place before any item is tapped.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.GridViewForEfficiencyAutoPage;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MyEfficiencyAutoPageAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> myData;
    //在类中设置一个用来接收点击事件监听器的对象
    private GridViewForEfficiencyAutoPage.OnItemClickCallBack onItemClickCallBack;

    public MyEfficiencyAutoPageAdapter(Context context, List<Map<String, Object>> data){
        this.context = context;
        this.myData = data;
    }

    @Override
    public int getCount() {
        return myData.size();
    }

    @Override
    public Object getItem(int position) {
        return myData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0; the id passed on click comes from entranceId instead.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder menuViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_efficiency_menuitem, null);
            menuViewHolder = new ViewHolder();
            menuViewHolder.icon = (ImageView) convertView.findViewById(R.id.efficiency_menu_icon);
            menuViewHolder.text = (TextView) convertView.findViewById(R.id.efficiency_menu_text);
            convertView.setTag(menuViewHolder);
        } else {
            menuViewHolder = (ViewHolder) convertView.getTag();
        }
        // A value whose toString contains "http" is treated as a remote address for Picasso. Any
        // other value is cast to Drawable, so it must really be one.
        if (myData.get(position).get("entrancePicPath").toString().contains("http")){
            //为ImageView设置网络图片
            Picasso.with(context)
                    .load(myData.get(position).get("entrancePicPath").toString())
                    .into(menuViewHolder.icon);
        }else {
            // 为ImageView设置本地图片
            menuViewHolder.icon.setImageDrawable((Drawable)myData.get(position).get("entrancePicPath"));
        }
        menuViewHolder.text.setText(myData.get(position).get("entranceName").toString());
        // The final copy lets the anonymous listener hand back the exact row view it was attached
        // to.
        final View passView = convertView;
        // A new listener replaces the old one on every bind, so a recycled view always reports the
        // position it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // entranceId must be a decimal integer string: "12" passes 12, while a non-numeric
                // value throws NumberFormatException at click time.
                onItemClickCallBack.OnItemClicked(Integer.parseInt(myData.get(position).get("entranceId").toString()),passView,myData.get(position));//回调监听器来传参数及处理
            }
        });
        return convertView;
    }
    //自定义一个点击的方法，用于接收传过来的监听事件
    public void setOnItemClickListener(GridViewForEfficiencyAutoPage.OnItemClickCallBack onItemClickCallBack) {
        this.onItemClickCallBack = onItemClickCallBack;
    }

    /**
     * Holds the icon and label of one grid cell.
     */
    static class ViewHolder {
        ImageView icon;
        TextView text;
    }
}
