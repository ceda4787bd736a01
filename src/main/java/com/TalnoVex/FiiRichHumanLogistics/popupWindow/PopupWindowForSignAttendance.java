/*
 * Shows a date-range filter panel under the action bar for the face-attendance sign list and dims
 * the activity behind it. The constructor loads the last submitted range from shared preferences
 * into lastConditions, which prefills the labels when getPopupWindow shows the panel. Picking
 * dates in PopupWindowForCalendar rewrites the labels and the start/end fields. Submit sends the
 * range to the fragment's setFiledCardList and stores it under signFaceAttendanceFilterInfo.
 * Refresh sends null and clears that entry, and closing the panel by any route restores the
 * activity's alpha.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.SignFragment_FaceAttendance;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowForSignAttendance extends PopupWindow {

    private static final String TAG = "[FMP]" + PopupWindowForSignAttendance.class.getSimpleName();

    /**
     * The shown panel, created anew in each getPopupWindow call rather than being this PopupWindow
     * object.
     */
    private PopupWindow window;
    private Activity mContext;
    private SignFragment_FaceAttendance mFragment;
    private Map<String, String> conditions;
    /**
     * The range that submit will send. It is null until a saved range is restored or the calendar
     * callback runs.
     */
    private String start, end;
    private WindowManager.LayoutParams lp;
    private SharedPreferences sp;
    /**
     * The restored range, or null if nothing usable was saved. It is loaded only in the
     * constructor.
     */
    private Map<String, String> lastConditions;

    public PopupWindowForSignAttendance(SignFragment_FaceAttendance fragment) {
        super(fragment.getActivity());
        Log.d(TAG, "-----------init()-----------");
        mFragment = fragment;
        mContext = mFragment.getActivity();
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // The empty string is the stored value for no saved filter, as written by refresh.
        if (!sp.getString("signFaceAttendanceFilterInfo", "").isEmpty()){
            try {
                // Created ahead of parsing; the catch sets it back to null so that a bad record
                // restores nothing.
                lastConditions = new LinkedHashMap<String,String>();
                JSONObject jsonObject = new JSONObject(sp.getString("signFaceAttendanceFilterInfo", ""));
                // A missing sDate or eDate makes getString throw JSONException, which leads to the
                // catch.
                if (jsonObject.getString("sDate") != null && jsonObject.getString("eDate") != null){
                    lastConditions.put("sDate", jsonObject.getString("sDate"));
                    lastConditions.put("eDate", jsonObject.getString("eDate"));
                }
                Log.d(TAG, "审批访客页面上级传递信息 " + lastConditions.toString());
            }catch (JSONException e) {
                lastConditions = null;
                e.printStackTrace();
            }
        }
    }

    public void getPopupWindow(View v) {
        Log.d(TAG, "-----------getPopupWindow()-----------");

        // 获取popup window实例对象
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_signature_popupwindow, null);
        window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置popup window属性
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // 设置popup window进出动画
        window.setAnimationStyle(R.style.animTranslate);
        // The same LayoutParams object is changed for dimming here and restored in onDismiss.
        lp = mContext.getWindow().getAttributes();
        // 设置popup window取消监听
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });

        //计算toolbar的高度：
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        // The offset is 0 when the theme does not define actionBarSize.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, mContext.getResources().getDisplayMetrics());
        }
        // 显示popup window
        window.showAtLocation(v, Gravity.TOP, 0, (int)(actionBarHeight*1.4));

        /*
         * 添加半透明背景,设置背景颜色变暗
         * 0.0-1.0；0.0是全透明，1.0是全不透明
         */
        lp.alpha = 0.6f;
        // Alpha 0.6 takes effect together with FLAG_DIM_BEHIND, and both are reverted when the
        // panel is dismissed.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();

        // 找控件：
        LinearLayout linearLayout_selectTime = view.findViewById(R.id.sign_popup_selectTime);
        TextView startTime = view.findViewById(R.id.sign_popup_startTime);
        TextView endTime = view.findViewById(R.id.sign_popup_endTime);
        // Placeholders, replaced below by the saved range when one exists.
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);

        if (lastConditions != null){
            startTime.setText(lastConditions.get("sDate"));
            endTime.setText(lastConditions.get("eDate"));
            // Taking the values from the labels keeps the submitted range matching the displayed
            // text.
            start = startTime.getText().toString();
            end = endTime.getText().toString();
        }

        linearLayout_selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // 实现PopupWindow的实例并显示
                PopupWindowForCalendar popupWindowForCalendar = new PopupWindowForCalendar(mContext, false);
                popupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String str_startTime, String str_endTime) {
                        startTime.setText(str_startTime);
                        endTime.setText(str_endTime);
                        // 将时间存入字符串
                        start = startTime.getText().toString();
                        end = endTime.getText().toString();
                    }
                });
                // v refers to getPopupWindow's anchor, so the calendar opens against the same view
                // as this panel.
                popupWindowForCalendar.getPopupWindow(v, false, true);
            }
        });

        Button sign_popup_cancel = view.findViewById(R.id.sign_popup_cancel);
        Button sign_popup_refresh = view.findViewById(R.id.sign_popup_refresh);
        Button sign_popup_submit = view.findViewById(R.id.sign_popup_submit);

        sign_popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without touching the fragment or the saved preference.
                window.dismiss();
            }
        });

        sign_popup_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null tells the fragment to drop its filter; the blank preference stops the next
                // constructor from restoring a range.
                mFragment.setFiledCardList(null);
                sp.edit().putString("signFaceAttendanceFilterInfo", "").apply();
                window.dismiss();
            }
        });

        sign_popup_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    conditions = new LinkedHashMap<String,String>();
                    conditions.put("sDate", start);
                    conditions.put("eDate", end);
                    Log.d(TAG, "审批访客页面更新上传信息 " + conditions.toString());
                    mFragment.setFiledCardList(conditions);
                    // A null start or end is left out of this JSON, so the saved record can lack a
                    // date and be skipped on the next load. If this call throws, the catch skips
                    // the dismiss and the panel stays open.
                    sp.edit().putString("signFaceAttendanceFilterInfo", new JSONObject().put("sDate", start).put("eDate", end).toString()).apply();
                    window.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


}
