/*
 * Shows a white filter panel pinned near the top of the screen for the abnormal-statistics
 * fragment, dims the host Activity while the panel is open, and hands the chosen time filter back
 * to that fragment. getPopupWindow builds and shows a new panel on each call and wires its
 * listeners. The listeners share quickTime, start and end through fields, so the last choice made
 * before submit is the one that counts. Picking a range in a calendar popup sets quickTime to 3,
 * while the two radio buttons set 1 or 2. Submit passes quickTime and a map holding start and end
 * to the fragment's setFilter, then closes the panel.
 */
package com.TalnoVex.FiiRichHumanLogistics.popupWindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal.StatisticsAbnormalFragment;

import java.util.LinkedHashMap;
import java.util.Map;

public class PopupWindowForStatisticsAbnormal extends PopupWindow {

    private static final String TAG = "[FMP]" + PopupWindowForStatisticsAbnormal.class.getSimpleName();
    /**
     * Receives setFilter on submit, and the constructor takes the Activity from it.
     */
    private StatisticsAbnormalFragment mFragment;
    private Activity mContext;
    private PopupWindow window;
    private WindowManager.LayoutParams lp;
    private Map<String, String> conditions;

    /**
     * Stays 0 until a choice is made. Values 1 and 2 come from the radio buttons and 3 comes from
     * a calendar range.
     */
    private int quickTime;
    /**
     * Stay null until a calendar range is picked. Radio choices never change them, so submitting
     * after only a radio tap sends nulls.
     */
    private String start, end;

    public PopupWindowForStatisticsAbnormal(StatisticsAbnormalFragment fragment) {
        super(fragment.getActivity());
        Log.d(TAG, "-----------init()-----------");
        this.mFragment = fragment;
        this.mContext = mFragment.getActivity();
    }

    public void getPopupWindow(final View v) {
        Log.d(TAG, "-----------getPopupWindow()-----------");
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.fragment_statistics_abnormal_popupwindow, null);
        // The panel shown is this inner window, built anew on each call, not the instance itself.
        // Cancel, submit and the dismiss listener all act on this window.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.animTranslate);
        lp = mContext.getWindow().getAttributes();
        // Undoes the dimming set below, whichever path closes the panel. It restores the
        // attributes before clearing mContext, because it reaches the Activity window through
        // mContext.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // If the theme defines no actionBarSize, the height stays 0 and the panel sits at the very
        // top.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }
        // The offset is 1.4 action bar heights, truncated to an int. For example, a 168 px bar
        // gives 235.2, so the panel appears 235 px below the top.
        window.showAtLocation(v, Gravity.TOP, 0, (int) ((actionBarHeight) * 1.4));
        // Alpha 0.6 makes the Activity window partly see-through behind the panel. lp is the
        // Activity's own attributes object, which the dismiss listener sets back to 1.
        lp.alpha = 0.6f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();

        final RelativeLayout layout = (RelativeLayout) popupView.findViewById(R.id.statistics_abnormal_popup_selectTime);
        final TextView startTime = (TextView) popupView.findViewById(R.id.statistics_abnormal_popup_startTime);
        final TextView endTime = (TextView) popupView.findViewById(R.id.statistics_abnormal_popup_endTime);
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);
        final RadioGroup group = (RadioGroup) popupView.findViewById(R.id.statistics_abnormal_popup_radioGroup1);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(mContext, false);
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String sTime, String eTime) {
                        startTime.setText(sTime);
                        endTime.setText(eTime);
                        // Read back from the labels so that start and end hold exactly the text
                        // shown.
                        start = startTime.getText().toString();
                        end = endTime.getText().toString();
                        // A calendar range overrides an earlier radio choice. A later radio tap
                        // sets 1 or 2 again, but start and end keep the range.
                        quickTime = 3;
                    }
                });
                calendar.getPopupWindow(v, false, false);
            }
        });
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Any other button id leaves quickTime as it was.
                switch (id) {
                    case R.id.statistics_abnormal_popup_radioButton1_2:
                        quickTime = 1;
                        break;
                    case R.id.statistics_abnormal_popup_radioButton1_3:
                        quickTime = 2;
                        break;
                }
                Log.d(TAG, "时间模式：" + quickTime);
            }
        });

        final Button cancel = (Button) popupView.findViewById(R.id.statistics_abnormal_popup_cancel);
        Button submit = (Button) popupView.findViewById(R.id.statistics_abnormal_popup_submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A fresh LinkedHashMap on each submit keeps sDate before eDate and leaves any
                    // map the fragment received earlier untouched.
                    conditions = new LinkedHashMap<>();
                    conditions.put("sDate", start);
                    conditions.put("eDate", end);
                    Log.d(TAG, "人员列表页面更新上传信息 " + conditions.toString());
                    mFragment.setFilter(quickTime, conditions);
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
