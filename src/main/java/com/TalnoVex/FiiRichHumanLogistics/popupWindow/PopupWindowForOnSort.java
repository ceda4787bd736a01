/*
 * Shows a filter panel over a SortFragment_On screen and passes the chosen filters back to that
 * fragment. getPopupWindow inflates the layout into its own inner PopupWindow, dims the host
 * activity while it is visible, and wires a date field, a class radio group and cancel, refresh
 * and submit buttons. The date and class listeners set time and classId, which submit puts into a
 * conditions map for getOnOffSortList, while refresh sends null. On dismiss the activity window is
 * restored and mContext is set to null, so an instance supports a single display.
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.on.SortFragment_On;

import java.util.LinkedHashMap;
import java.util.Map;

public class PopupWindowForOnSort extends PopupWindow {

    //TAG
    private static final String TAG = "[FMP]" + PopupWindowForOnSort.class.getSimpleName();

    /**
     * The window that is displayed; the superclass part built by the constructor is not the one
     * this class shows.
     */
    private PopupWindow window;
    /**
     * Shared between the dimming code and the dismiss listener, which restores alpha on this same
     * object.
     */
    private WindowManager.LayoutParams lp;
    private Activity mContext;
    //声明Fragment
    private SortFragment_On mFragment;


    //POST请求额外上传条件
    private Map<String, Object> conditions;
    /**
     * 0 until a class is chosen, and time is null until a date is picked; submit forwards whatever
     * they hold.
     */
    private int classId;
    private String time;



    public PopupWindowForOnSort(SortFragment_On fragment) {
        super(fragment.getActivity());
        Log.d(TAG, "-----------init()-----------");

        mFragment = fragment;
        //获取Fragment的Activity对象
        mContext = mFragment.getActivity();
    }



    public void getPopupWindow(final View view) {
        Log.d(TAG, "-----------getPopupWindow()-----------");

        // 设置popup_window的布局
        View content = LayoutInflater.from(mContext).inflate(R.layout.fragment_onoff_popupwindow,
                null);
        // 并设置弹出窗体的宽高
        window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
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
        lp = mContext.getWindow().getAttributes();
        //设置popup_window关闭监听，恢复背景透明度
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //重置层级为1，不透明
                lp.alpha = 1f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                // Once dismissed, mContext is null here, so create a new instance rather than
                // calling getPopupWindow again.
                mContext = null;
            }
        });


        //根据ActionBar高度确定弹出位置

        TypedValue typedValue = new TypedValue();
        int actionbarHeight = 0;

        // Without an actionBarSize theme attribute the offset remains 0 and the panel shows at the
        // top edge.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionbarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
                    mContext.getResources().getDisplayMetrics());
        }

        // Drops the panel 1.4 action bar heights below the top, e.g. a 147 px bar gives (int)205.8
        // = 205 px.
        window.showAtLocation(view, Gravity.TOP, 0, (int) (actionbarHeight * 1.4));

        //设置背景半透明
        lp.alpha = 0.6f;
        // Dims only after showing, and the dismiss listener undoes both this flag and the alpha.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();



        //时间选择
        final TextView timeView = (TextView) content.findViewById(R.id.onoff_popup_time);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowForCalendar popup = new PopupWindowForCalendar(mContext);
                popup.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String dateString, String dateString2) {

                        timeView.setText(dateString);
                        // Taking time from the view after setText keeps it equal to the displayed
                        // text.
                        time = timeView.getText().toString();
                    }
                });
                popup.getPopupWindow(view, true, false);

                // Logged right after the calendar opens and before a date is chosen, so this shows
                // the previous time.
                Log.d(TAG, "所选时间：" + time);
            }
        });


        //班别选择
        final RadioGroup radioGroup2 = (RadioGroup) content.findViewById(R.id.onoff_popup_radioGroup2);
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // An unmatched id keeps classId as it was.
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
                // null in place of a conditions map fetches the list without extra POST
                // conditions.
                mFragment.getOnOffSortList(null);
                window.dismiss();
            }
        });
        //提交
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Rebuilt on every submit; LinkedHashMap keeps sDate before classGroupId when
                    // iterated or logged.
                    conditions = new LinkedHashMap<>();

                    conditions.put("sDate", time);
                    conditions.put("classGroupId", classId);

                    Log.d(TAG, "脱岗页面更新上传信息 " + conditions.toString());

                    mFragment.setLoadingIndicator(true);
                    mFragment.getOnOffSortList(conditions);
                    // Reached only if the fragment calls succeed; on an exception the trace is
                    // printed and the panel stays open.
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
