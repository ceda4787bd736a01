/*
 * Shows a filter panel for the abnormal-detail statistics screen, dropped from the top just below
 * the action bar while the host activity's window is dimmed. The user either picks a quick-time
 * radio option or opens a nested PopupWindowForCalendar for a date range, and each choice writes
 * the shared fields quickTime, start and end. Submit packs start and end into an ordered map under
 * "sDate" and "eDate", passes it with quickTime to the activity's setFilter, and then dismisses.
 * The dismiss listener undoes the dim and clears mContext, so each instance serves one showing.
 */
package com.TalnoVex.FiiRichHumanLogistics.popupWindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal.detail.StatisticsAbnormalDetailActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The visible popup is the separate PopupWindow held in window, built in getPopupWindow, rather
 * than this instance itself.
 */
public class PopupWindowForAbnormalDetail extends PopupWindow {
    private static final String TAG = "[FMP]" + PopupWindowForAbnormalDetail.class.getSimpleName();

    private StatisticsAbnormalDetailActivity mActivity;
    private Activity mContext;
    /**
     * Time mode handed to setFilter. The two radio buttons set 0x01 and 0x02, and a calendar range
     * sets 0x03; it stays 0 until a choice is made.
     */
    private int quickTime;
    /**
     * Start and end are filled only by the calendar callback, so a submit without a picked range
     * puts null values into the map.
     */
    private String start;
    private String end;
    private Map<String, String> conditions;
    /**
     * The activity window's attributes object, shared by the show and dismiss steps so that the
     * dim is undone on the same object it was applied to.
     */
    private WindowManager.LayoutParams lp;
    private PopupWindow window;

    public PopupWindowForAbnormalDetail(StatisticsAbnormalDetailActivity activity) {
        super(activity);
        Log.d(TAG, "-----------init()-----------");
        mActivity = activity;
        mContext = mActivity;
    }

    /**
     * v anchors this popup and is reused as the anchor for the nested calendar popup.
     */
    public void getPopupWindow(final View v) {
        Log.d(TAG, "-----------getPopupWindow()-----------");

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View layout = inflater.inflate(R.layout.fragment_statistics_abnormal_popupwindow, null);

        window = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setTouchable(true);
        window.setFocusable(true);
        // Outside touches do not close the panel, so it closes through cancel, submit or, being
        // focusable, the back key.
        window.setOutsideTouchable(false);

        window.setAnimationStyle(R.style.animTranslate);

        //背景变暗
        lp = mContext.getWindow().getAttributes();
        // Resets alpha to 1.0 and clears FLAG_DIM_BEHIND on the activity window, then drops the
        // activity reference.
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
        // If the theme has no actionBarSize, the height stays 0 and the popup sits at the very top
        // of the screen.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }

        // The Y offset is 1.4 action bar heights, truncated by the int cast; for example, 168 px
        // gives 235.2, which becomes 235.
        window.showAtLocation(v, Gravity.TOP, 0, (int) (actionBarHeight * 1.4));
        // The dim is applied only after the popup is shown, by lowering alpha to 0.6 on the shared
        // lp.
        lp.alpha = 0.6f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();

        RelativeLayout selectTime = (RelativeLayout) layout.findViewById(R.id.statistics_abnormal_popup_selectTime);
        final TextView startTime = (TextView) layout.findViewById(R.id.statistics_abnormal_popup_startTime);
        final TextView endTime = (TextView) layout.findViewById(R.id.statistics_abnormal_popup_endTime);
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);
        RadioGroup radioGroup1 = (RadioGroup) layout.findViewById(R.id.statistics_abnormal_popup_radioGroup1);

        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing false keeps the calendar's own dismissal from restoring brightness while
                // this panel is still open beneath it.
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(mContext, false);
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback(){
                    @Override
                    public void setDateString(String start, String end){
                        startTime.setText(start);
                        endTime.setText(end);
                        // The values are read back from the TextViews, so the stored strings match
                        // what is displayed; 0x03 overrides any earlier radio choice.
                        PopupWindowForAbnormalDetail.this.start = startTime.getText().toString();
                        PopupWindowForAbnormalDetail.this.end = endTime.getText().toString();
                        quickTime = 0x03;
                    }
                });
                calendar.getPopupWindow(v, false, false);
            }
        });

        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, including the first radio button, leaves quickTime as it was.
                switch (checkedId) {
                    case R.id.statistics_abnormal_popup_radioButton1_2:
                        quickTime = 0x01;
                        break;
                    case R.id.statistics_abnormal_popup_radioButton1_3:
                        quickTime = 0x02;
                        break;
                    default:
                        break;
                }
                Log.d(TAG,"时间模式：" + quickTime);
            }
        });

        Button cancel = (Button) layout.findViewById(R.id.statistics_abnormal_popup_cancel);
        Button submit = (Button) layout.findViewById(R.id.statistics_abnormal_popup_submit);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // A new LinkedHashMap on each submit keeps sDate ahead of eDate in iteration
                    // order.
                    conditions = new LinkedHashMap<String, String>();
                    conditions.put("sDate", start);
                    conditions.put("eDate", end);
                    Log.d(TAG,"人员列表页面更新上传信息 " + conditions.toString());
                    mActivity.setFilter(quickTime, conditions);
                    window.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
