/*
 * Shows VisitorManageList items as visitor-management rows and reports taps on a row's location
 * text to a listener the caller registers. getView reuses recycled row views through a ViewHolder
 * kept in the view's tag, then rebinds every field: plain texts, a gender icon, an underlined
 * location that is clickable only when non-empty, and a status badge whose text and background
 * come from the status code. The OnPositionListener set through setOnPositionListener receives
 * only the row position.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.VisitorManageList;

import java.util.List;

public class MyVisitorManageAdapter extends BaseAdapter {
    /**
     * Log tag prefixed with "[FMP]", the same prefix the other adapters here use, so their lines
     * can be filtered together.
     */
    private final static String TAG = "[FMP]" + MyVisitorManageAdapter.class.getSimpleName();

    private List<VisitorManageList> list;
    private Context context;

    /**
     * Null until setOnPositionListener is called; it must be set before a user can tap a non-empty
     * location, because the click handler calls it directly.
     */
    private OnPositionListener positionListener;

    public MyVisitorManageAdapter(Context context, List<VisitorManageList> list) {
        this.context = context;
        this.list = list;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position is final because the anonymous click listener captures it; each bind creates a
        // new listener, so a recycled row reports the position it currently shows.
        Log.d(TAG, "-----------getView()-----------");

        VisitorManageList visitorManageList = (VisitorManageList) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_visitor_management_listitem, null);
            holder = new ViewHolder();
            holder.appliocationCode = (TextView) convertView.findViewById(R.id.visitor_management_listitem_appliocationCode);// 申请编号
            holder.remainTime = (TextView) convertView.findViewById(R.id.visitor_management_listitem_remaintime); // 预计到场拜访剩余时间
            holder.visitorName = (TextView) convertView.findViewById(R.id.visitor_management_listitem_visitorName); // 被访人
            holder.visitorPhone = (TextView) convertView.findViewById(R.id.visitor_management_listitem_visitorPhone); // 被访人工号
            holder.applicationStime = (TextView) convertView.findViewById(R.id.visitor_management_listitem_applicationStime); // 申请时间
            holder.visitorStime = (TextView) convertView.findViewById(R.id.visitor_management_listitem_visitorStime); // 预计到场时间
            holder.visitorEtime = (TextView) convertView.findViewById(R.id.visitor_management_listitem_visitorEtime); // 预计驳回时间
            holder.visitorGender = (ImageView) convertView.findViewById(R.id.visitor_management_listitem_sex); // 被访人性别
            holder.visitorLocationInfo = (TextView) convertView.findViewById(R.id.visitor_management_listitem_visitorLocationInfo); // 被访人工位
            holder.visitorStatus = (TextView) convertView.findViewById(R.id.visitor_management_listitem_visitorStatus); // 来访人状态

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set view
        holder.appliocationCode.setText(visitorManageList.getAppliocationCode());
        holder.remainTime.setText(visitorManageList.getRemainTime());
        holder.visitorName.setText(visitorManageList.getVisitorName());
        holder.visitorPhone.setText(visitorManageList.getVisitorPhone());
        holder.applicationStime.setText(visitorManageList.getApplicationStime());
        holder.visitorStime.setText(visitorManageList.getVisitorStime());
        holder.visitorEtime.setText(visitorManageList.getVisitorEtime());
        // getVisitorGender() must not be null, since equals is called on it. "0" selects the girl
        // drawable and "1" the boy drawable. Any other value clears the image.
        if(visitorManageList.getVisitorGender().equals("0")){
            holder.visitorGender.setImageDrawable(context.getResources().getDrawable(R.drawable.visitor_managerment_girl));
        }else if(visitorManageList.getVisitorGender().equals("1")){
            holder.visitorGender.setImageDrawable(context.getResources().getDrawable(R.drawable.visitor_managerment_boy));
        }else{
            holder.visitorGender.setImageDrawable(null);
        }
        holder.visitorLocationInfo.setText(visitorManageList.getLocationName());
        // setFlags replaces the text paint's flags with the underline flag alone, drawing the
        // location like a link.
        holder.visitorLocationInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // getLocationName must not be null because isEmpty is called on it. An empty name removes
        // the listener and clickability; a recycled row may otherwise still carry the listener
        // from a row that had a location.
        if(!visitorManageList.getLocationName().isEmpty()){
            holder.visitorLocationInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionListener.OnClick(position);
                }
            });
        }else{
            holder.visitorLocationInfo.setOnClickListener(null);
            holder.visitorLocationInfo.setClickable(false);
        }

        // A switch on a null String throws, so getVisitorStatus must be non-null. Codes "1", "2"
        // and "3" each set a text, white text colour and a background drawable; any other code
        // changes nothing, so the badge keeps whatever it last showed.
        switch (visitorManageList.getVisitorStatus()) {
            case "1": // Not leave
                holder.visitorStatus.setText(context.getString(R.string.visitor_management_tab2)); // 到访中
                holder.visitorStatus.setTextColor(Color.WHITE); // Set text color
                holder.visitorStatus.setBackgroundResource(R.drawable.visitor_management_status_notleave); // Set background color
                break;
            case "2": // Leaved
                holder.visitorStatus.setText(context.getString(R.string.visitor_management_tab3)); // 已结束
                holder.visitorStatus.setTextColor(Color.WHITE); // Set text color
                holder.visitorStatus.setBackgroundResource(R.drawable.fieldcard_status_done); // Set background color
                break;
            case "3": // Not visit
                holder.visitorStatus.setText(context.getString(R.string.visitor_management_notcome)); // 未到访
                holder.visitorStatus.setTextColor(Color.WHITE); // Set text color
                holder.visitorStatus.setBackgroundResource(R.drawable.visitor_management_status_notvisit); // Set background color
                break;
        }

        return convertView;
    }

    /**
     * Caches the row's views once per inflated row so later binds skip findViewById.
     */
    static class ViewHolder {
        TextView appliocationCode; // 申请编号
        TextView remainTime; // 预计到场拜访剩余时间
        TextView visitorName; // 被访人
        TextView visitorStatus;// 来访人状态
        TextView visitorPhone;// 被访人工号
        TextView applicationStime; // 申请时间
        TextView visitorStime; // 预计到场时间
        TextView visitorEtime; // 预计驳回时间
        ImageView visitorGender; // 被访人性别
        TextView visitorLocationInfo; // 被访人工位
    }

    /**
     * Replaces any earlier listener; the adapter holds only one.
     */
    public void setOnPositionListener(OnPositionListener positionListener){
        this.positionListener = positionListener;
    }

    // 定义接口
    public interface OnPositionListener {
        /**
         * Called on a tap of the location text, with the adapter position of the tapped row as the
         * argument.
         */
        void OnClick(int position);
    }
}
