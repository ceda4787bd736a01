/*
 * Shows a full-width filter panel over the activity, dims the screen behind it, and collects a
 * date range, a time mode and a group for the owning SortFragment_Early. The constructor only
 * stores the fragment and its activity, and getPopupWindow(src) does the rest: it inflates the
 * layout, shows the window and attaches every listener. The date range comes from a
 * PopupWindowForCalendar callback and the radio choices from two RadioGroups, all kept in fields.
 * Submit packs those fields into a condition map for refreshPeopleSortList, refresh passes null
 * instead, and cancel only closes.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.early.SortFragment_Early;

import java.util.LinkedHashMap;
import java.util.Map;

public class PopupWindowForPeopleEarlySort extends PopupWindow {

    private static final String TAG = "[FMP]" + PopupWindowForPeopleEarlySort.class.getSimpleName();

    /**
     * Owning fragment; it gets the loading-indicator call and then either the condition map or
     * null.
     */
    private SortFragment_Early mFragment;
    /**
     * The fragment's activity, used to inflate the layout, read the theme and dim its window; the
     * dismiss listener sets it to null.
     */
    private Activity mContext;
    /**
     * The activity window's own attributes object, changed in place to dim the screen (alpha 0.6)
     * and to restore it (alpha 1).
     */
    private WindowManager.LayoutParams lp;
    /**
     * The popup that is actually shown. getPopupWindow builds it, so the PopupWindow state of this
     * object itself is not what appears on screen.
     */
    private PopupWindow window;
    private Map<String, Object> conditions;

    /**
     * Date strings copied from the calendar callback; they stay null until a range is picked and
     * are sent as sDate and eDate.
     */
    private String start;
    private String end;
    /**
     * Time mode 1 to 3 and group 1 or 2 from the radio groups; each stays 0 until its group
     * reports a checked change, and 0 is then sent as is.
     */
    private int quickTime;
    private int classId;

    public PopupWindowForPeopleEarlySort(SortFragment_Early fragment) {
        super(fragment.getActivity());
        Log.d(TAG, "-----------init()-----------");
        mFragment = fragment;
        mContext = mFragment.getActivity();
    }

    public void getPopupWindow(View src) {
        Log.d(TAG, "-----------getPopupWindow()-----------");
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.fragment_people_popupwindow, null);
        window = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.animTranslate);// 设置动画
        //设置背景半透明
        lp = mContext.getWindow().getAttributes();
        // The listener is registered before the popup is shown, so any dismissal, whether from a
        // button or the system, undoes the dimming applied below.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });
        //设置弹出窗体的位置
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }
        window.showAtLocation(src, Gravity.TOP, 0, (int) (actionBarHeight * 1.4));
        // Dimming is applied after showAtLocation. setAttributes must be called again because lp
        // was changed in place.
        lp.alpha = 0.6f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();

        // 实例化相应控件对象
        LinearLayout people_popup_layout1 = popupView.findViewById(R.id.people_popup_layout1);
        LinearLayout people_popup_layout2 = popupView.findViewById(R.id.people_popup_layout2);
        // Both sections of the shared layout are hidden, so only the time row, the radio groups
        // and the buttons bound below remain in use.
        people_popup_layout1.setVisibility(View.GONE);
        people_popup_layout2.setVisibility(View.GONE);

        RelativeLayout layout = popupView.findViewById(R.id.people_popup_selectTime);
        final TextView startTime = popupView.findViewById(R.id.people_popup_startTime);
        final TextView endTime = popupView.findViewById(R.id.people_popup_endTime);
        // Only the labels get placeholder text here; start and end are still null.
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);

        RadioGroup group1 = popupView.findViewById(R.id.people_popup_radioGroup1);
        // Tapping the time row opens a calendar anchored at the same src. Its callback fills both
        // labels and then reads the label text back into start and end.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindowForCalendar popupWindowForCalendar = new PopupWindowForCalendar(mContext);
                popupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String startTimeStr, String endTimeStr) {
                        startTime.setText(startTimeStr);
                        endTime.setText(endTimeStr);
                        start = startTime.getText().toString();
                        end = endTime.getText().toString();
                    }
                });
                popupWindowForCalendar.getPopupWindow(src, false, false);
            }
        });
        // 选择时间模式
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed leaves quickTime at its previous value.
                switch (checkedId) {
                    case R.id.people_popup_radioButton1_1:
                        quickTime = 1;
                        break;
                    case R.id.people_popup_radioButton1_2:
                        quickTime = 2;
                        break;
                    case R.id.people_popup_radioButton1_3:
                        quickTime = 3;
                        break;
                }
                Log.d(TAG, "时间模式：" + quickTime);
            }
        });

        RadioGroup group2 = popupView.findViewById(R.id.people_popup_radioGroup2);
        //小组选择
        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed leaves classId unchanged.
                switch (checkedId) {
                    case R.id.people_popup_radioButton2_1:
                        classId = 1;
                        break;
                    case R.id.people_popup_radioButton2_2:
                        classId = 2;
                        break;
                }
                Log.d(TAG, "班别选择：" + classId);
            }
        });

        Button cancel = popupView.findViewById(R.id.people_popup_cancel);
        Button refresh = popupView.findViewById(R.id.people_popup_refresh);
        Button submit = popupView.findViewById(R.id.people_popup_submit);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                window.dismiss();
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The indicator is turned on first, the fragment is given null in place of a
                // condition map, and then the popup closes.
                mFragment.setLoadingIndicator(true);
                mFragment.refreshPeopleSortList(null);
                window.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // A LinkedHashMap keeps insertion order, so the log line follows put order.
                    // For example, mode 2 with no dates picked and group 1 gives {dateMode=2,
                    // sDate=null, eDate=null, classGroupId=1}.
                    conditions = new LinkedHashMap<>();
                    conditions.put("dateMode", quickTime);
                    conditions.put("sDate", start);
                    conditions.put("eDate", end);
                    conditions.put("classGroupId", classId);
                    Log.d(TAG, "人员早到排行更新上传信息 " + conditions.toString());
                    // 发送条件信息，更新UI
                    mFragment.setLoadingIndicator(true);
                    mFragment.refreshPeopleSortList(conditions);
                    // Dismiss comes last. If either fragment call throws, the catch only prints
                    // the trace and the popup stays open.
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
