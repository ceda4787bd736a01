/*
 * Shows a one-date filter panel for the face application attendance fragment, restored from the
 * "FaceApplicationAttendanceFilterInfo" entry in the "FiiRichHumanInfo" preferences. Tapping the
 * date opens a PopupWindowForCalendar in single-date mode with future days allowed, and its
 * callback updates the time field. Submit passes time to the fragment's setFilterInfo and stores
 * it; refresh resets both the fragment filter and the stored value to an empty string; cancel only
 * closes the panel. Dismissal restores the activity window's brightness and clears mContext, so an
 * instance is shown once.
 */
package com.TalnoVex.FiiRichHumanLogistics.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.attendance.ApplicationAttendanceFragment;

public class PopupWindowForFaceAppAttendance extends PopupWindow {
    private static final String TAG = "[FMP]" + PopupWindowForFaceAppAttendance.class.getSimpleName();

    private ApplicationAttendanceFragment mFragment;
    private Activity mContext;
    private String time;
    private WindowManager.LayoutParams lp;
    private PopupWindow window;
    private SharedPreferences sp;

    /**
     * Depends on fragment.getActivity() at construction, so the fragment must already be attached.
     * The stored time is loaded only at this point.
     */
    public PopupWindowForFaceAppAttendance(ApplicationAttendanceFragment fragment) {
        super(fragment.getActivity());
        Log.d(TAG, "-----------init()-----------");
        mFragment = fragment;
        mContext = mFragment.getActivity();
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // The empty-string default stands for no saved filter.
        time = sp.getString("FaceApplicationAttendanceFilterInfo","");
    }

    public void getPopupWindow(final View view) {
        Log.d(TAG, "-----------getPopupWindow()-----------");

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View layout = inflater.inflate(R.layout.fragment_face_popupwindow, null);

        window = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        window.setAnimationStyle(R.style.animTranslate);

        //背景变暗
        lp = mContext.getWindow().getAttributes();
        // Undoes the dim by setting alpha back to 1.0 and clearing FLAG_DIM_BEHIND, then releases
        // the activity reference.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });
        // Calculate ActionBar height
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // When actionBarSize does not resolve, actionBarHeight stays 0 and the panel sits at the
        // top.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }

        // Places the panel 1.4 action bar heights down; for example, 112 px gives 156.8, which the
        // cast truncates to 156.
        window.showAtLocation(view, Gravity.TOP, 0, (int) (actionBarHeight * 1.4));
        lp.alpha = 0.6f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();

        final TextView timeView = (TextView) layout.findViewById(R.id.onoff_popup_time);
        // The layout's own text stays unless a non-empty value was saved.
        if (!time.isEmpty()) {
            timeView.setText(time);
        }

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false keeps the calendar's dismissal from clearing the dim that this
                // panel still needs.
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(mContext, false);
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback(){
                    @Override
                    public void setDateString(String start,String end){
                        // Only the start date is kept; the end argument is ignored.
                        timeView.setText(start);
                        time = timeView.getText().toString();
                    }
                });
                calendar.getPopupWindow(view, true, true);
                // Runs right after the calendar opens, before any date is picked, so it logs the
                // earlier value.
                Log.d(TAG,"所选时间：" + time);
            }
        });

        Button cancel = (Button) layout.findViewById(R.id.onoff_popup_cancel);
        Button refresh = (Button) layout.findViewById(R.id.onoff_popup_refresh);
        Button submit = (Button) layout.findViewById(R.id.onoff_popup_submit);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the filter in both the fragment and the preferences. The time field
                // itself is not reset.
                mFragment.setFilterInfo("");
                sp.edit().putString("FaceApplicationAttendanceFilterInfo", "").apply();
                window.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    Log.d(TAG,"审批访客页面更新上传信息 " + time);
                    mFragment.setFilterInfo(time);
                    // apply() commits the stored value in the background, after the fragment has
                    // already been given the new filter.
                    sp.edit().putString("FaceApplicationAttendanceFilterInfo", time).apply();
                    window.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
