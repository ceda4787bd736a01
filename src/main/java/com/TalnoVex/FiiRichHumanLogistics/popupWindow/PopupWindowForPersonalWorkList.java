/*
 * Offers a date-range filter for the personal work list activity as a dimmed, full-width popup
 * under the action bar, and remembers the last applied range in SharedPreferences. The constructor
 * restores a saved range into lastConditions, and getPopupWindow pre-fills the labels and fields
 * from it. The calendar popup can then replace that range. Submit hands the range to the activity
 * through setWorkDynamicsFilter and setTimeFilter and saves it. Refresh clears the activity's
 * filter and the saved value, and cancel just closes the menu.
 */
package com.TalnoVex.FiiRichHumanLogistics.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.personalworklist.PersonalWorkListActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 个人工作动态列表页面弹出筛选菜单
public class PopupWindowForPersonalWorkList extends PopupWindow {
    private static final String TAG = "[FMP]" + PopupWindowForPersonalWorkList.class.getSimpleName();

    /**
     * The popup that is shown, built again on each getPopupWindow call.
     */
    private PopupWindow window;
    /**
     * Same object as mActivity, held as an Activity for window access. It is set to null on
     * dismiss.
     */
    private Activity mContext;
    private PersonalWorkListActivity mActivity;
    /**
     * Preferences file FiiRichHumanInfo. Its PersonalWorkListFilterInfo key holds the saved range,
     * or an empty string when there is none.
     */
    private SharedPreferences sp;

    private WindowManager.LayoutParams lp;
    /**
     * These start as empty strings rather than null, so submit's isEmpty check and setTimeFilter
     * get a value even when no range was restored or picked.
     */
    private String start = "";
    private String end = "";
    private Map<String, String> conditions;
    /**
     * null when nothing was saved, or an empty map if the saved text could not be read.
     */
    private Map<String, String> lastConditions;  // 已选时间条件

    /**
     * The saved filter is read once, here, so a range saved by submit appears the next time a menu
     * object is created.
     */
    public PopupWindowForPersonalWorkList(PersonalWorkListActivity mActivity) {
        super(mActivity);
        Log.d(TAG, "-----------init()-----------");
        this.mActivity = mActivity;
        mContext = this.mActivity;
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // A missing or empty stored value means no saved filter, and lastConditions then stays
        // null.
        if (sp.getString("PersonalWorkListFilterInfo", "").isEmpty() == false) {
            try {
                lastConditions = new LinkedHashMap<>();
                JSONObject lastDateCondition = new JSONObject(sp.getString("PersonalWorkListFilterInfo", ""));
                // getString throws JSONException when a key is absent. The catch below handles it,
                // leaving lastConditions as an empty map.
                if (lastDateCondition.getString("sDate") != null && lastDateCondition.getString("eDate") != null) {
                    lastConditions.put("sDate", lastDateCondition.getString("sDate"));
                    lastConditions.put("eDate", lastDateCondition.getString("eDate"));
                }
                Log.d(TAG, "工作动态列表页面上级传递信息 " + lastConditions.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void getPopupWindow(View v) {
        Log.d(TAG, "-----------getPopupWindow()-----------");
        // Uses a different layout from the people menus; only a range row and three buttons are
        // wired here.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_signature_popupwindow,null);
        window = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setTouchable(true);
        window.setFocusable(true);
        // Focusable with outside touches off, so the menu is closed only by its buttons or back.
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.animTranslate);

        //设置屏幕透明度
        lp = mContext.getWindow().getAttributes();
        //当popupwindow消失时，恢复成原来的透明度
        window.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores opacity and clears the dim flag on the activity window, then clears
                // mContext once it is no longer needed.
                lp.alpha = 1.0f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });

        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,mContext.getResources().getDisplayMetrics());
        }
        // Placed at 1.4 times the action bar height, or at the top when the theme has no action
        // bar size.
        window.showAtLocation(v, Gravity.TOP, 0, (int) (actionBarHeight*1.4));

        // The dimming is applied after showing the popup and reversed in onDismiss.
        lp.alpha = 0.6f;  // 设置屏幕透明度
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  //添加遮罩层
        mContext.getWindow().setAttributes(lp);

        window.update();  //刷新PopupWindow

        LinearLayout filterForPersonalWorkList = (LinearLayout) view.findViewById(R.id.sign_popup_selectTime);
        TextView startTime = (TextView) view.findViewById(R.id.sign_popup_startTime);
        TextView endTime = (TextView) view.findViewById(R.id.sign_popup_endTime);
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);
        // 赋值之前已经选定条件
        if (lastConditions != null) {
            // Pre-filling here also sets start and end, so submitting without touching the
            // calendar reapplies the saved range.
            startTime.setText(lastConditions.get("sDate"));
            endTime.setText(lastConditions.get("eDate"));
            start = startTime.getText().toString();
            end = endTime.getText().toString();
        }
        filterForPersonalWorkList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new calendar popup per tap, anchored to the menu's anchor view.
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(mContext,false);
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String sTime, String eTime) {
                        startTime.setText(sTime);
                        endTime.setText(eTime);
                        // The fields copy the label text, keeping them equal to what is displayed.
                        start = startTime.getText().toString();
                        end = endTime.getText().toString();
                    }
                });
                // The last argument is true here, where both people menus pass false.
                calendar.getPopupWindow(v,false,true);
            }
        });

        Button cancel = (Button) view.findViewById(R.id.sign_popup_cancel);
        Button refresh = (Button) view.findViewById(R.id.sign_popup_refresh);
        Button submit = (Button) view.findViewById(R.id.sign_popup_submit);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only; nothing is applied or saved.
                window.dismiss();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清除筛选条件及已保存的条件
                mActivity.setWorkDynamicsFilter(null);
                // Empty strings clear the activity's time filter, and blanking the stored value
                // means the next construction restores nothing.
                mActivity.setTimeFilter("", "");
                sp.edit().putString("PersonalWorkListFilterInfo", "").apply();
                window.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception is printed and swallowed, and the menu then stays open.
                try {
                    conditions = new LinkedHashMap<>();
                    // start and end are empty, no time filter, if no range was picked and none
                    // was restored.
                    conditions.put("sDate", start);
                    conditions.put("eDate", end);
                    Log.d(TAG, "个人工作动态列表页面更新上传信息 " + conditions.toString());
                    // 应用所选条件并保存
                    mActivity.setWorkDynamicsFilter(conditions);
                    // The activity receives the range twice, once as the condition map and once as
                    // the two strings.
                    mActivity.setTimeFilter(start,end);
                    // When a range is set, this is stored in the map's toString form,
                    // {sDate=…, eDate=…}, which the constructor later reads with JSONObject.
                    // Otherwise an empty string is stored, meaning no saved filter.
                    sp.edit().putString("PersonalWorkListFilterInfo",
                            !start.isEmpty() ? conditions.toString() : "").apply();
                    // Dismissing last means a failure earlier in the block leaves the menu open.
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

}
