/*
 * Presents the same filter menu for a people ranking fragment. It uses the same layout and the
 * same dimmed, full-width popup below the action bar. Radio groups set the quick-time mode and the
 * class group, and a calendar popup sets the start and end text, all kept in fields of this
 * object. Refresh and submit both call the fragment's refreshPeopleSortList, the first with null
 * and the second with a map built from those fields. Cancel closes the menu without sending
 * anything. The fragment must already have an activity when the constructor runs.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.SortFragment;

import java.util.LinkedHashMap;
import java.util.Map;

// 人员效率人员排行页面弹出筛选菜单
public class PopupWindowForPeopleSort extends PopupWindow {
    private static final String TAG = "[FMP]" + PopupWindowForPeopleSort.class.getSimpleName();

    /**
     * The popup that is shown. It is created in each getPopupWindow call and is distinct from this
     * PopupWindow instance itself.
     */
    private PopupWindow window;
    /**
     * The fragment's activity, used for inflation and window dimming. onDismiss sets it to null
     * after restoring the window.
     */
    private Activity mContext;
    private SortFragment mFragment;

    /**
     * The shared attribute object of the activity window, changed on show and reset on dismiss.
     */
    private WindowManager.LayoutParams lp;
    /**
     * 0 until a time button is checked, then 1, 2 or 3.
     */
    private int quickTime;
    /**
     * 0 until a class button is checked, then 1 or 2.
     */
    private int classId;
    /**
     * null until the calendar reports a range; submit forwards whatever is held here.
     */
    private String start;
    private String end;
    private Map<String, Object> conditions;

    /**
     * Keeps the fragment for the refresh and submit callbacks, and keeps its activity as the
     * context.
     */
    public PopupWindowForPeopleSort(SortFragment mFragment) {
        super(mFragment.getActivity());
        Log.d(TAG, "-----------init()-----------");
        this.mFragment = mFragment;
        mContext = this.mFragment.getActivity();
    }

    /**
     * Inflates a fresh menu view, shows it under the action bar of v's window and attaches every
     * listener. Each call replaces window.
     */
    public void getPopupWindow(View v) {
        Log.d(TAG, "-----------getPopupWindow()-----------");
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_people_popupwindow,null);
        window = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setTouchable(true);
        // Focusable so the menu takes input; outside touches are off, so only its buttons or back
        // close it.
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.animTranslate);

        //设置屏幕透明度
        lp = mContext.getWindow().getAttributes();
        //当popupwindow消失时，恢复成原来的透明度
        window.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity and removes the dim flag before mContext is cleared,
                // because the restore needs the activity window.
                lp.alpha = 1.0f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Without a themed action bar size the height stays 0, and the menu sits at the very top.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,mContext.getResources().getDisplayMetrics());
        }
        // The vertical offset is the bar height times 1.4, truncated; for example, 147 px gives
        // 205 px.
        window.showAtLocation(v, Gravity.TOP, 0, (int) (actionBarHeight*1.4));

        // The activity window is dimmed only once the popup is showing, and the dismiss listener
        // set above undoes it.
        lp.alpha = 0.6f;  // 设置屏幕透明度
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  //添加遮罩层
        mContext.getWindow().setAttributes(lp);

        window.update();  //刷新PopupWindow

        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.people_popup_layout1);
        LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.people_popup_layout2);
        // Both extra sections of the layout are hidden in this menu.
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);

        RelativeLayout filterForPeopleList = (RelativeLayout)  view.findViewById(R.id.people_popup_selectTime);
        TextView startTime = (TextView) view.findViewById(R.id.people_popup_startTime);
        TextView endTime = (TextView) view.findViewById(R.id.people_popup_endTime);
        // Placeholder labels are shown until a range is picked; start and end are not taken from
        // them before that.
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);

        RadioGroup timeGroup = (RadioGroup) view.findViewById(R.id.people_popup_radioGroup1);

        filterForPeopleList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new calendar popup is created per tap and anchored to the menu's anchor view
                // v.
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(mContext,false);
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String sTime, String eTime) {
                        startTime.setText(sTime);
                        endTime.setText(eTime);
                        // Copies the label text back, so the fields match what the user sees.
                        start = startTime.getText().toString();
                        end = endTime.getText().toString();
                    }
                });
                calendar.getPopupWindow(v,false,false);
            }
        });

        timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // With no default case, an unlisted id such as -1 keeps the prior quickTime.
                switch(checkedId) {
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

        RadioGroup classGroup = (RadioGroup) view.findViewById(R.id.people_popup_radioGroup2);
        classGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // An unlisted id keeps the prior classId.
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

        Button cancel = (Button) view.findViewById(R.id.people_popup_cancel);
        Button refresh = (Button) view.findViewById(R.id.people_popup_refresh);
        Button submit = (Button) view.findViewById(R.id.people_popup_submit);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the menu without sending anything; the fields keep their values.
                window.dismiss();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 无条件刷新排行
                mFragment.setLoadingIndicator(true);
                // null conditions go to the fragment, the loading indicator having been turned on
                // first.
                mFragment.refreshPeopleSortList(null);
                window.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exceptions are printed and swallowed, in which case the menu is not dismissed.
                try {
                    // A fresh ordered map on each submit, keyed dateMode, sDate, eDate,
                    // classGroupId in that order. For example, with nothing chosen it is
                    // {dateMode=0, sDate=null, eDate=null, classGroupId=0}.
                    conditions = new LinkedHashMap<>();
                    conditions.put("dateMode", quickTime);
                    conditions.put("sDate", start);
                    conditions.put("eDate", end);
                    conditions.put("classGroupId", classId);
                    Log.d(TAG, "人员排行更新上传信息 " + conditions.toString());
                    // 按所选条件刷新排行
                    mFragment.setLoadingIndicator(true);
                    mFragment.refreshPeopleSortList(conditions);
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
