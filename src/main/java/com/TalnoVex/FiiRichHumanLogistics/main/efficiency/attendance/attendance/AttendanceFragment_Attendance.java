/*
 * Shows one day of a staff member's attendance. onCreateView inflates the layout, creates the
 * presenter and binds the views. It starts one load only when the host activity's intent extra
 * page or id equals 1. The presenter then calls getAttendanceInfo, which fills the profile fields,
 * loads the portrait with Picasso and lists the attendance records that have a non-zero flag.
 * Tapping the date opens a picker limited to today or earlier. The chosen day is formatted as
 * year-MM-dd and passed to the presenter's getAttendance. hasLoadData keeps firstLoad from
 * starting more than one load per created view.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.attendance;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyAttendanceArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleInoutList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForAttendanceAbnormal;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceFragment_Attendance extends MainFraApplication implements AttendanceFragment_Attendance_Contract.View{

    private static final String TAG = "[FMP]" + AttendanceFragment_Attendance.class.getSimpleName();
    /**
     * Null until onCreateView sets it, which is why firstLoad checks it before starting.
     */
    private AttendanceFragment_Attendance_Contract.Presenter mPresenter;
    private ImageViewForRoundByXfermode portrait;
    private TextView name;
    private TextView staffId;
    private TextView group;
    private TextView classInfo;
    private TextView date;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_attendance_attendance,container,false);

        // getContext() must be non-null here, because the presenter constructor reads its main
        // looper.
        setPresenter(new AttendanceFragment_Attendance_Presenter(getContext(),this));
        // Cleared each time the view is recreated, so firstLoad can load again for the new view.
        setHasLoadData(false);

        portrait = root.findViewById(R.id.att_attendance_portrait);
        name = root.findViewById(R.id.att_attendance_name);
        staffId = root.findViewById(R.id.att_attendance_staffId);
        group = root.findViewById(R.id.att_attendance_group);
        classInfo = root.findViewById(R.id.att_attendance_class);
        date = root.findViewById(R.id.att_attendance_date);
        date.setOnClickListener(listener);
        listView = root.findViewById(R.id.att_attendance_listview);

        // Both extras default to 0 when absent, so the automatic first load happens only if either
        // one is exactly 1. Otherwise firstLoad must be called from elsewhere.
        if (getActivity().getIntent().getIntExtra("page",0) == 1 || getActivity().getIntent().getIntExtra("id",0) == 1){
            firstLoad();
        }

        return root;

    }

    @Override
    public void setPresenter(AttendanceFragment_Attendance_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void getAttendanceInfo(JSONObject jsonObject) {
        Log.d(TAG, "-----------getAttendanceInfo()-----------");
        Log.d(TAG, "考勤页面下载信息 " + jsonObject.toString());
        // Returns when the fragment is no longer attached, so the views and dialog below are never
        // touched without a context.
        if (getContext() == null) {
            return;
        }
        try {
            // The reminder dialog is shown only when checkInRemind is exactly 1, and it appears
            // before the other fields are filled.
            if (jsonObject.getInt("checkInRemind") == 1){
                DialogForAttendanceAbnormal.Builder builder = new DialogForAttendanceAbnormal.Builder(getContext());
                builder.setInfo(jsonObject.getString("remindInfo"));
                builder.create().show();
            }
            // An empty path or the literal text "null" loads the bundled default portrait. Any
            // other value is loaded as a URL, with the default used as both placeholder and error
            // image.
            if (jsonObject.getString("staffPicPath").isEmpty() || jsonObject.getString("staffPicPath").equals("null")) {
                Picasso.with(getContext()).load(R.drawable.mine_portrait).into(portrait);
            } else {
                Picasso.with(getContext()).load(jsonObject.getString("staffPicPath")).placeholder(R.drawable.mine_portrait).error(R.drawable.mine_portrait).into(portrait);
            }
            name.setText(jsonObject.getString("staffName"));
            // The id is wrapped in parentheses, so "123" is shown as "(123)".
            staffId.setText("(" + jsonObject.getString("staffId") + ")");
            group.setText(jsonObject.getString("groupInfo"));
            classInfo.setText(jsonObject.getString("classInfo"));
            JSONObject attendanceInfo = jsonObject.getJSONObject("attendanceInfo");
            date.setText(attendanceInfo.getString("date"));
            JSONArray jsonArray = attendanceInfo.getJSONArray("attendanceData");
            List<PeopleInoutList> peopleInoutLists = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                PeopleInoutList peopleInoutList = new PeopleInoutList();
                JSONObject itemObject = jsonArray.getJSONObject(i);
                // Records with attendanceFlag 0 are skipped. For example, three records with flags
                // 1, 0 and 2 give two rows. An empty array gives an empty list.
                if (itemObject.getInt("attendanceFlag") != 0) {
                    // Each row gets the record time, a fixed 0, an empty string and the record
                    // message, and then its flag on the next line.
                    peopleInoutList.setRecordDetails(itemObject.getString("attendanceTime"),0,"",itemObject.getString("attendanceMsg"));
                    peopleInoutList.setFlag(itemObject.getInt("attendanceFlag"));
                    peopleInoutLists.add(peopleInoutList);
                }
            }
            // getContext() was checked at the start, so requireNonNull does not throw here.
            MyAttendanceArrayAdapter adapter = new MyAttendanceArrayAdapter(Objects.requireNonNull(getContext()),R.layout.fragment_attendance_attendance_listitem,peopleInoutLists);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            // Any missing key or wrong type stops the rest of the rendering. Views filled before
            // that key keep their new values, and the list adapter is left unchanged.
            e.printStackTrace();
        }

    }

    //    日历响应事件
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.att_attendance_date){
                // The picker opens on today's year, month and day.
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(Objects.requireNonNull(getContext()), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, so index 8 becomes 9. Single digits get a
                        // leading zero, so month 9 and day 7 give "09" and "07" and the text ends
                        // in "-09-07".
                        month += 1;
                        String monthSet = String.valueOf(month);
                        String dayOfMonthSet = String.valueOf(dayOfMonth);
                        if (month < 10){
                            monthSet = "0" + month;
                        }
                        if (dayOfMonth < 10){
                            dayOfMonthSet = "0" + dayOfMonth;
                        }
                        String sDate = year + "-" + monthSet + "-" + dayOfMonthSet;
                        // The indicator is turned on before the request, and the presenter's
                        // callbacks turn it off again.
                        setLoadingIndicator(true);
                        mPresenter.getAttendance(sDate);
                    }
                }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));

//              只能选择今天向前时间
                DatePicker datePicker = dialog.getDatePicker();
                // Uses the current time as the upper bound, so dates after today cannot be picked.
                datePicker.setMaxDate(System.currentTimeMillis());

                dialog.show();
            }
        }
    };

    /**
     * True once firstLoad has started a load for the current view.
     */
    private boolean hasLoadData = false;

    public void setHasLoadData(boolean b){
        Log.d(TAG, "-----------setHasLoadData-----------" + b);
        this.hasLoadData = b;
    }

    /**
     * Does nothing when the presenter is not yet set or a load already started. It is public so it
     * can also be called from outside the fragment.
     */
    public void firstLoad(){
        Log.d(TAG, "-----------firstLoad()-----------");
        // The flag is set only when a load actually starts.
        if (!hasLoadData && mPresenter != null){
            mPresenter.start();
            setHasLoadData(true);
        }
    }

}
