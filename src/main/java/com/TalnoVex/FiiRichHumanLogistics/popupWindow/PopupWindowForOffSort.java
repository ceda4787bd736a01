/*
 * Shows a filter panel over a SortFragment_Off screen and hands the chosen filters back to that
 * fragment. getPopupWindow inflates the layout into a separate inner PopupWindow, dims the host
 * activity while it is open, and wires the date field, class radio group and three buttons. The
 * date and class listeners fill time and classId, which submit packs into a conditions map for
 * getOnOffSortList, while refresh passes null instead. The dismiss listener restores the activity
 * window and nulls mContext, so each instance serves one display.
 */
package com.TalnoVex.FiiRichHumanLogistics.popupWindow;

import android.app.Activity;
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
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.off.SortFragment_Off;

import java.util.LinkedHashMap;
import java.util.Map;

public class PopupWindowForOffSort extends PopupWindow {

    //TAG
    private static final String TAG = "[FMP]" + PopupWindowForOffSort.class.getSimpleName();
    /**
     * The window actually shown; this class displays this inner instance rather than itself.
     */
    private PopupWindow window;
    /**
     * The activity window's attributes object, shared by the dimming step and the dismiss listener
     * so the listener can undo the dimming.
     */
    private WindowManager.LayoutParams lp;
    private Activity mContext;
    //声明Fragment
    private SortFragment_Off mFragment;


    //POST请求额外上传条件
    private Map<String, Object> conditions;
    /**
     * Stays 0 until a radio button is picked, just as time stays null until a date is chosen;
     * submit sends both as they are.
     */
    private int classId;
    private String time;



    public PopupWindowForOffSort(SortFragment_Off fragment) {
        super(fragment.getActivity());
        Log.d(TAG, "-----------init()-----------");

        mFragment = fragment;
        //获取Fragment的Activity对象
        mContext = mFragment.getActivity();
    }



    public void getPopupWindow(final View view) {
        Log.d(TAG, "-----------getPopupWindow()-----------");

        // 设置popup_window的布局
        View content = LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_onoff_popupwindow, null);
        // 并设置弹出窗体的宽高
        window = new PopupWindow(content,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //只能用白色
        ColorDrawable dw = new ColorDrawable(-1);
        window.setBackgroundDrawable(dw);
        //设置可触摸
        window.setTouchable(true);
        //设置可获取焦点，外部不可点击
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        //设置popup_window进出动画
        window.setAnimationStyle(R.style.animTranslate);
        // Captured before the dismiss listener is set, so onDismiss resets alpha on this same
        // object.
        lp = mContext.getWindow().getAttributes();
        //设置popup_window关闭监听，恢复背景透明度
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //重置层级为1，不透明
                lp.alpha = 1f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                // From here on mContext is null on this instance, so a new instance is needed for
                // each display.
                mContext = null;
            }
        });


        //根据ActionBar高度确定弹出位置
        TypedValue typedValue = new TypedValue();
        int actionbarHeight = 0;

        // If the theme defines no actionBarSize, the offset stays 0 and the panel appears at the
        // very top.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize,
                typedValue, true)) {
            actionbarHeight = TypedValue.complexToDimensionPixelSize(
                    typedValue.data, mContext.getResources().getDisplayMetrics());
        }

        // The offset is 1.4 times the action bar height; a 168 px bar gives (int)235.2 = 235 px
        // down from the top.
        window.showAtLocation(view, Gravity.TOP, 0,
                (int) (actionbarHeight * 1.4));

        //设置背景半透明
        lp.alpha = 0.6f;
        // Dimming is applied after the panel is shown, and onDismiss reverses both the alpha and
        // this flag.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();



        //时间选择
        final TextView timeView = (TextView) content.findViewById(
                R.id.onoff_popup_time);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowForCalendar popup = new PopupWindowForCalendar(mContext);
                popup.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String dateString, String dateString2) {

                        timeView.setText(dateString);
                        // time is read back from the view after setText, so it matches the text
                        // shown.
                        time = timeView.getText().toString();
                    }
                });
                popup.getPopupWindow(view, true, false);

                // This runs as soon as the calendar opens, before any date is picked, so it logs
                // the earlier value of time.
                Log.d(TAG, "所选时间：" + time);
            }
        });


        //班别选择
        final RadioGroup radioGroup2 = (RadioGroup) content.findViewById(
                R.id.onoff_popup_radioGroup2);
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Any other checked id leaves classId at its previous value.
                switch (id) {
                    case R.id.onoff_popup_radioButton2_1:
                        classId = 1;
                        break;
                    case R.id.onoff_popup_radioButton2_2:
                        classId = 2;
                        break;
                }

                Log.d(TAG, "班别选择：" + classId);
            }
        });




        //按钮选择
        Button cancel = (Button) content.findViewById(R.id.onoff_popup_cancel);
        Button refresh = (Button) content.findViewById(R.id.onoff_popup_refresh);
        Button submit = (Button) content.findViewById(R.id.onoff_popup_submit);

        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        //刷新
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragment.setLoadingIndicator(true);
                // Passing null instead of a map requests the list with no extra POST conditions.
                mFragment.getOnOffSortList(null);
                window.dismiss();
            }
        });
        //提交
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A new LinkedHashMap on each submit keeps sDate ahead of classGroupId in
                    // iteration order.
                    conditions = new LinkedHashMap<>();

                    conditions.put("sDate", time);
                    conditions.put("classGroupId", classId);

                    Log.d(TAG, "脱岗页面更新上传信息 " + conditions.toString());

                    mFragment.setLoadingIndicator(true);
                    mFragment.getOnOffSortList(conditions);
                    // Dismissing last means an exception from the fragment calls is only printed
                    // and the panel stays open.
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
