/*
 * Lists face-recognition attendance applications as rows showing staff id, name, organisation and
 * camera info. A flag fixed at construction picks one row mode for the whole adapter. Mode 1 shows
 * a coloured status badge chosen by applicationStatus. Mode 2 hides the badge and shows the last
 * update time, with a cancel action that passes the row position to the OnUpdateListener. Rows are
 * recycled through a ViewHolder kept in each view's tag, and any flag other than 1 or 2 leaves the
 * mode-dependent views as inflated or last set.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.List;
import java.util.Map;

public class MyFaceAttendanceAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> list;
    /**
     * Set once by the constructor and never changed here, so every row uses the same mode.
     */
    private int flag = 0;

    public MyFaceAttendanceAdapter(Context context, List<Map<String, String>> list, int flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;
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
        // All rows share id 0, so callers identify rows by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> data = (Map<String, String>) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_face_application_attendance_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.staffId = (TextView) convertView.findViewById(R.id.face_application_attendance_listitem_staffId);
            viewHolder.status = (TextView) convertView.findViewById(R.id.face_application_attendance_listitem_status);
            viewHolder.name = (TextView) convertView.findViewById(R.id.face_application_attendance_listitem_name);
            viewHolder.BU = (TextView) convertView.findViewById(R.id.face_application_attendance_listitem_BU);
            viewHolder.cardClock = (TextView) convertView.findViewById(R.id.face_application_attendance_listitem_cardClock);
            viewHolder.checktime_layout = (LinearLayout) convertView.findViewById(R.id.face_permission_attendance_listitem_checktime_layout);
            viewHolder.checktime = (TextView) convertView.findViewById(R.id.face_permission_attendance_listitem_checktime);
            viewHolder.view1 = convertView.findViewById(R.id.face_permission_attendance_listitem_view);
            viewHolder.cancle = (TextView) convertView.findViewById(R.id.face_permission_attendance_listitem_cancle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // These four fields are written on every bind whatever the mode, so recycled rows never
        // show stale values in them.
        viewHolder.staffId.setText(data.get("staffId"));
        viewHolder.name.setText(data.get("staffName"));
        viewHolder.BU.setText(data.get("orgName"));
        viewHolder.cardClock.setText(data.get("cameraInfo"));
        // Mode 1 sets every mode-dependent visibility explicitly: check time, divider and cancel
        // are hidden and the badge is shown.
        if (flag == 1) {
            viewHolder.checktime_layout.setVisibility(View.GONE);
            viewHolder.view1.setVisibility(View.GONE);
            viewHolder.cancle.setVisibility(View.GONE);
            viewHolder.status.setVisibility(View.VISIBLE);
            // A missing "applicationStatus" makes this String switch throw NullPointerException.
            // An unlisted value keeps the badge text, colour and background from the row's
            // previous use. For example, "2" gives the refuse text in orange on the refuse
            // background.
            switch (data.get("applicationStatus")) {
                case "0":
                    viewHolder.status.setText(R.string.field_status_signing);
                    viewHolder.status.setTextColor(Color.parseColor("#14bd20"));
                    viewHolder.status.setBackgroundResource(R.drawable.fieldcard_status_signing);
                    break;
                case "1":
                    viewHolder.status.setText(R.string.field_status_signed);
                    viewHolder.status.setTextColor(context.getResources().getColor(R.color.colorDone));
                    viewHolder.status.setBackgroundResource(R.drawable.fieldcard_status_signed);
                    break;
                case "2":
                    viewHolder.status.setText(R.string.field_status_refuse);
                    viewHolder.status.setTextColor(Color.parseColor("#f59a18"));
                    viewHolder.status.setBackgroundResource(R.drawable.fieldcard_status_refuse);
                    break;
            }
        } else if (flag == 2) {
            // Mode 2 mirrors mode 1: check time, divider and cancel are shown, and the badge is
            // hidden.
            viewHolder.checktime_layout.setVisibility(View.VISIBLE);
            viewHolder.view1.setVisibility(View.VISIBLE);
            viewHolder.cancle.setVisibility(View.VISIBLE);
            viewHolder.status.setVisibility(View.GONE);
            viewHolder.checktime.setText(data.get("finalUpdateTime"));
            // The listener is reattached on each bind so the reported position follows the row's
            // current data. updateListener must be set before a tap, because it is read only here.
            viewHolder.cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateListener.OnClick(position);
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the nine child views of one row.
     */
    static class ViewHolder {
        TextView staffId;
        TextView status;
        TextView name;
        TextView BU;
        TextView cardClock;
        LinearLayout checktime_layout;
        TextView cancle;
        View view1;
        TextView checktime;
    }

    /**
     * Receives the adapter position of the row whose cancel button was tapped in mode 2.
     */
    public interface OnUpdateListener {
        void OnClick(int position);
    }

    private OnUpdateListener updateListener;

    /**
     * May be called any time before a cancel tap, because the field is read only inside the click
     * handler.
     */
    public void setOnUpdateListener(OnUpdateListener updateListener) {
        this.updateListener = updateListener;
    }
}
