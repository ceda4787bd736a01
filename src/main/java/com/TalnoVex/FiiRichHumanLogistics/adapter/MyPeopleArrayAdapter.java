/*
 * Shows one row per GroupList record: ids, code, date, status, name, form, headcounts, class, an
 * arrival chart and several absence counts. Rows whose status is 0 show a "more" view. Clicking it
 * packs six fields of that record into a string list and hands the list to the listener set
 * through setOnItemMoreListener. That listener must be set before such a click arrives, because
 * the click handler calls it directly. Views are inflated from the constructor's layout id and
 * cached in a tagged ViewHolder.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.GroupList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ViewForGroupCircularStatistics;

import java.util.ArrayList;
import java.util.List;

public class MyPeopleArrayAdapter extends ArrayAdapter<GroupList> {

    private static final String TAG = "[FMP]" + MyPeopleArrayAdapter.class.getSimpleName();

    // 全局的值，适配器
    private int mResourceId;
    /**
     * A single listener shared by every row's "more" click; it is assigned only through
     * setOnItemMoreListener.
     */
    private onItemMoreListener mOnItemMoreListener;

    // 构造函数
    public MyPeopleArrayAdapter(@NonNull Context context, int textViewResourceId, @NonNull List<GroupList> objects) {
        super(context, textViewResourceId, objects);
        this.mResourceId = textViewResourceId;
    }

    // 初始化布局中的控件
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");
        GroupList groupList = getItem(position);
        ViewHolder mViewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(getContext()).inflate(mResourceId, null);
            mViewHolder = new ViewHolder();
            mViewHolder.buId = convertView.findViewById(R.id.people_item_buId);
            mViewHolder.code = convertView.findViewById(R.id.people_item_buCode);
            mViewHolder.date = convertView.findViewById(R.id.people_item_date);
            mViewHolder.buStatus = convertView.findViewById(R.id.people_item_status);
            mViewHolder.buName = convertView.findViewById(R.id.people_item_buName);
            mViewHolder.buForm = convertView.findViewById(R.id.people_item_buForm);
            mViewHolder.buNum = convertView.findViewById(R.id.people_item_buNum);
            mViewHolder.buManageNum = convertView.findViewById(R.id.people_item_buManageNum);
            mViewHolder.buClass = convertView.findViewById(R.id.people_item_class);
            mViewHolder.buChart = convertView.findViewById(R.id.people_item_chart);
            mViewHolder.unArrival = convertView.findViewById(R.id.people_item_unarrival);
            mViewHolder.late = convertView.findViewById(R.id.people_item_late);
            mViewHolder.outwork = convertView.findViewById(R.id.people_item_outwork);
            mViewHolder.leave = convertView.findViewById(R.id.people_item_leave);
            mViewHolder.buMore = convertView.findViewById(R.id.people_item_morestatus);
            mViewHolder.hoildayNum = convertView.findViewById(R.id.people_item_hoildayNum);
            mViewHolder.absence_nonLeave = convertView.findViewById(R.id.people_item_nonLeaveNum);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        if (groupList != null) {
            mViewHolder.buId.setText(String.valueOf(groupList.getBUId()));
            mViewHolder.code.setText(groupList.getBuCode());
            mViewHolder.date.setText(groupList.getDate());
            mViewHolder.buStatus.setText(String.valueOf(groupList.getBUStatus()));
            // Only status 0 shows the "more" view and wires its click; any other status hides it.
            // A fresh listener is attached on each bind, so a recycled view reports the position
            // it is currently bound to.
            if (groupList.getBUStatus() != 0) {
                mViewHolder.buMore.setVisibility(View.GONE);
            } else {
                mViewHolder.buMore.setVisibility(View.VISIBLE);
                mViewHolder.buMore.setOnClickListener(new OnMoreStatusClickListener(position));
                mViewHolder.buMore.setTag(position);
            }
            mViewHolder.buName.setText(groupList.getBUName());
            // Form 0 shows the normal-status string, and any other value shows the special-status
            // string.
            if (groupList.getBUForm() == 0) {
                mViewHolder.buForm.setText(R.string.team_status_normal);
            } else {
                mViewHolder.buForm.setText(R.string.team_status_special);
            }
            mViewHolder.buNum.setText(String.valueOf(groupList.getBUNum()));
            mViewHolder.buManageNum.setText(String.valueOf(groupList.getBUManageNum()));
            mViewHolder.buClass.setText(groupList.getBUClass());
            // The chart receives the real-arrival count first and the arrival count second.
            mViewHolder.buChart.setNumber(groupList.getBURealArrivalNum(), groupList.getBUArrivalNum());
            mViewHolder.unArrival.setText(String.valueOf(groupList.getUnArrival()));
            mViewHolder.late.setText(String.valueOf(groupList.getLate()));
            mViewHolder.outwork.setText(String.valueOf(groupList.getOutWork()));
            mViewHolder.leave.setText(String.valueOf(groupList.getLeave()));
            mViewHolder.hoildayNum.setText(String.valueOf(groupList.getHoildayNum()));
            mViewHolder.absence_nonLeave.setText(String.valueOf(groupList.getNonLeaveNum()));
        }

        return convertView;
    }

    // OnClick
    public void setOnItemMoreListener(onItemMoreListener onItemMoreListener) {
        this.mOnItemMoreListener = onItemMoreListener;
    }

    // Interface
    public interface onItemMoreListener {
        void onMoreClick(ArrayList<String> msg);
    }

    private class OnMoreStatusClickListener implements View.OnClickListener {
        private int pos;

        /**
         * Stores the row position from bind time; onClick reads the record at that position from
         * the adapter when the click happens.
         */
        OnMoreStatusClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            GroupList groupList = getItem(pos);
            if (groupList != null) {
                // The class label is turned into a code: "白班" gives "1", "夜班" gives "2", and any
                // other label leaves an empty string. getBUClass must be non-null because equals
                // is called on it.
                String class_value = "";
                ArrayList<String> list = new ArrayList<>();
                if (groupList.getBUClass().equals("白班")) {
                    class_value = "1";
                } else if (groupList.getBUClass().equals("夜班")) {
                    class_value = "2";
                }
                // The list is positional: index 0 is the code, 1 the name, 2 the date, 3 the class
                // code, 4 the status and 5 the id. For example, a "白班" record with status 0 and id
                // 12 yields [code, name, date, "1", "0", "12"].
                list.add(groupList.getBuCode());
                list.add(groupList.getBUName());
                list.add(groupList.getDate());
                list.add(class_value);
                list.add(String.valueOf(groupList.getBUStatus()));
                list.add(String.valueOf(groupList.getBUId()));
                mOnItemMoreListener.onMoreClick(list);
            }
        }
    }

    // 设定holder,使得只需要inflate(布局文件)一次
    static class ViewHolder {
        TextView buId;
        TextView code;
        TextView date;
        TextView buStatus;
        TextView buName;
        TextView buForm;
        TextView buNum;
        TextView buManageNum;
        TextView buClass;
        ViewForGroupCircularStatistics buChart;
        TextView unArrival;
        TextView late;
        TextView outwork;
        TextView leave;
        TextView absence_nonLeave;
        TextView buMore;
        TextView hoildayNum;
    }
}
