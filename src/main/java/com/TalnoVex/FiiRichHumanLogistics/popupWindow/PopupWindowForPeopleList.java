/*
 * Shows a filter menu for a people list fragment as a full-width popup under the action bar,
 * dimming the activity while it is open and undimming it on dismiss. getPopupWindow inflates the
 * layout and wires the listeners, which write the quick-time mode, the class group and the
 * calendar range into fields of this object. Cancel only closes the menu, and refresh asks the
 * fragment to reload with null conditions. Submit packs the fields into an ordered map and passes
 * it to the fragment's getOperatorList. The constructor must run first, while the fragment already
 * has an activity, because every later step uses that activity.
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.list.PeopleFragment_List;

import java.util.LinkedHashMap;
import java.util.Map;

// 人员效率人员列表页面弹出筛选菜单
public class PopupWindowForPeopleList extends PopupWindow {
    private static final String TAG = "[FMP]" + PopupWindowForPeopleList.class.getSimpleName();

    /**
     * The popup that is actually shown and dismissed. It is built anew in each getPopupWindow call
     * and is separate from the PopupWindow this class extends.
     */
    private PopupWindow window;
    /**
     * The activity taken from the fragment, used for inflating, theme lookup and dimming. It is
     * set to null when the popup is dismissed.
     */
    private Activity mContext;
    private PeopleFragment_List mFragment;

    /**
     * The activity window's attribute object. The same instance is dimmed on show and restored in
     * onDismiss.
     */
    private WindowManager.LayoutParams lp;
    /**
     * Quick-time mode 1, 2 or 3 from the first radio group; it stays 0 until a button there is
     * checked.
     */
    private int quickTime;
    /**
     * Class group 1 or 2 from the second radio group; it stays 0 until one is checked.
     */
    private int classId;
    /**
     * Range picked in the calendar popup. Both values stay null until the calendar calls back, and
     * submit then sends null for them.
     */
    private String start;
    private String end;
    private Map<String, Object> conditions;

    /**
     * Gives the fragment's activity to PopupWindow and keeps the fragment, which the refresh and
     * submit buttons call back into.
     */
    public PopupWindowForPeopleList(PeopleFragment_List mFragment) {
        super(mFragment.getActivity());
        Log.d(TAG, "-----------init()-----------");
        this.mFragment = mFragment;
        mContext = this.mFragment.getActivity();
    }

    /**
     * Builds, shows and wires the menu anchored to v's window. Each call inflates a fresh view and
     * replaces window.
     */
    public void getPopupWindow(View v) {
        Log.d(TAG, "-----------getPopupWindow()-----------");
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_people_popupwindow,null);
        window = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setTouchable(true);
        // Focusable with outside touches off, so taps outside the menu do not close it; only its
        // buttons or back dismiss it.
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.animTranslate);

        //设置屏幕透明度
        lp = mContext.getWindow().getAttributes();
        //当popupwindow消失时，恢复成原来的透明度
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming: alpha goes back to opaque and the dim flag is cleared, then
                // both are pushed to the window. mContext is cleared only after it has served this
                // restore.
                lp.alpha = 1.0f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Stays 0 when the theme defines no action bar size, which places the menu at the very
        // top.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,mContext.getResources().getDisplayMetrics());
        }
        // The offset is 1.4 times the action bar height, truncated; a 168 px bar gives (int) 235.2
        // = 235 px from the top.
        window.showAtLocation(v, Gravity.TOP, 0, (int) (actionBarHeight*1.4));

        // Dimming is applied to the activity window after the popup is shown, and onDismiss
        // reverses both changes.
        lp.alpha = 0.6f;  // 设置屏幕透明度
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  //添加遮罩层
        mContext.getWindow().setAttributes(lp);

        window.update();  //刷新PopupWindow

        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.people_popup_layout1);
        LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.people_popup_layout2);
        // Two sections of the shared layout are hidden, so neither appears in this menu.
        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);

        RelativeLayout filterForPeopleList = (RelativeLayout)  view.findViewById(R.id.people_popup_selectTime);
        TextView startTime = (TextView) view.findViewById(R.id.people_popup_startTime);
        TextView endTime = (TextView) view.findViewById(R.id.people_popup_endTime);
        // The labels start as placeholder strings; start and end are not read from them until the
        // calendar calls back.
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);

        RadioGroup timeGroup = (RadioGroup) view.findViewById(R.id.people_popup_radioGroup1);

        filterForPeopleList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap opens a new calendar popup anchored to the same view v as this menu.
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(mContext,false);
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String sTime, String eTime) {
                        startTime.setText(sTime);
                        endTime.setText(eTime);
                        // start and end are read back from the labels, so they hold exactly the
                        // text that is shown.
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
                // Ids not listed leave quickTime unchanged, including -1 when the group's
                // selection is cleared.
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
               // Any other id, including -1 on a cleared selection, keeps the previous classId.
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
                // Only closes the menu; the chosen values stay in the fields and nothing is sent.
                window.dismiss();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 无条件刷新列表
                mFragment.setLoadingIndicator(true);
                // The loading indicator is turned on before the request, and the menu closes after
                // the request is issued.
                mFragment.getOperatorList(null);
                window.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception is only printed, and the menu then stays open.
                try {
                    // A new LinkedHashMap on each submit keeps the key order in the log and leaves
                    // any map handed over on an earlier submit unchanged. For example, mode 2 with
                    // no range and class 1 gives {dateMode=2, sDate=null, eDate=null,
                    // classGroupId=1}.
                    conditions = new LinkedHashMap<>();
                    conditions.put("dateMode", quickTime);
                    conditions.put("sDate", start);
                    conditions.put("eDate", end);
                    conditions.put("classGroupId", classId);
                    Log.d(TAG, "人员列表页面更新上传信息 " + conditions.toString());
                    // 按所选条件刷新列表
                    mFragment.setLoadingIndicator(true);
                    mFragment.getOperatorList(conditions);
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
