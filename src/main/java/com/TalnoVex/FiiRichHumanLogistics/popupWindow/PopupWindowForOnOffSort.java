/*
 * Shows the filter panel for the on/off-post sort list and passes the user's date and shift to the
 * owning fragment's getOnOffSortList. getPopupWindow inflates the layout into an inner
 * PopupWindow, dims the activity behind it, and attaches the listeners. The calendar callback
 * stores time, the radio group stores classId, and submit wraps both in a condition map. Refresh
 * calls getOnOffSortList with null, and every close runs the dismiss listener that undoes the dim.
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
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.SortFragment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 在岗/脱岗排序页面的筛选PopupWindow
 */
public class PopupWindowForOnOffSort extends PopupWindow
{
    
    private static final String TAG = "[FMP]" + PopupWindowForOnOffSort.class.getSimpleName();
    
    /**
     * getPopupWindow shows this inner window rather than the instance the superclass constructor
     * creates.
     */
    private PopupWindow window;
    
    private android.app.Activity mContext;
    
    private WindowManager.LayoutParams lp;
    
    /**
     * Filled from the time view once the calendar calls back; null before that, which makes submit
     * send sDate=null.
     */
    private String time;
    
    /**
     * Holds 1 or 2 from the radio group; it starts at 0 until a button is checked and persists
     * across reopens of this instance.
     */
    private int classId;
    
    private SortFragment mFragment;
    
    private Map<String, Object> conditions;
    
    /**
     * Both the superclass context and mContext come from getActivity, so the fragment needs to be
     * attached at this point.
     */
    public PopupWindowForOnOffSort(SortFragment mFragment)
    {
        super(mFragment.getActivity());
        
        Log.d(TAG, "-----------init()-----------");
        
        this.mFragment = mFragment;
        
        this.mContext = this.mFragment.getActivity();
    }
    
    public void getPopupWindow(final View v)
    {
        // 加载布局管理器
        Log.d(TAG, "-----------getPopupWindow()-----------");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        
        // Inflating with a null root ignores the root's layout params, leaving the PopupWindow's
        // MATCH_PARENT width and WRAP_CONTENT height to size the panel.
        View view = inflater.inflate(R.layout.fragment_onoff_popupwindow, null);
        
        // 创建PopupWindow
        window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        
        // 设置背景
        ColorDrawable cd = new ColorDrawable(-1);
        
        // As a color int, -1 is 0xFFFFFFFF, opaque white.
        window.setBackgroundDrawable(cd);
        
        // true为响应内部控件
        window.setTouchable(true);
        
        // 获取焦点
        window.setFocusable(true);
        
        window.setOutsideTouchable(false);
        
        // 设置popupWindow弹入弹出动画
        window.setAnimationStyle(R.style.animTranslate);
        
        // Keeps the activity's attributes object so that the dismiss listener, attached before
        // showing, sets alpha back to 1 and clears FLAG_DIM_BEHIND on that same object after any
        // button closes the panel.
        lp = mContext.getWindow().getAttributes();
        // 当popupWindow消失时，恢复其为原来的颜色
        window.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                lp.alpha = 1f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });
        
        // 获取actionBar高度
        int ap = 0;
        TypedValue tv = new TypedValue();
        // An unresolved actionBarSize leaves ap at 0, so the panel is placed with a y offset of 0.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            ap = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }
        
        // Places the panel 1.4 action-bar heights from the top: a 112 px bar gives 156.8,
        // truncated to 156.
        double h = ap * 1.4;
        
        window.showAtLocation(v, Gravity.TOP, 0, (int)h);
        
        // 显示时，view的颜色变化
        lp.alpha = 0.6f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();
        
        final TextView timeView = (TextView)view.findViewById(R.id.onoff_popup_time);
        
        timeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View clicked)
            {
                // Every tap builds a new calendar popup, anchored to the same view v as this
                // panel.
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(mContext, false);
                
                // 传入一个接口dateCallback并实现setDateString函数
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback()
                {
                    
                    @Override
                    public void setDateString(String year, String monthDay)
                    {
                        // Only year is shown and kept; monthDay is unused, so time becomes the
                        // year string.
                        timeView.setText(year);
                        time = timeView.getText().toString();
                    }
                });
                
                calendar.getPopupWindow(v, true, false);
                
                // Prints time as it is now; it only changes when the callback above runs.
                Log.d(TAG, "所选时间：" + time);
            }
        });
        
        // 选择班别
        final RadioGroup radioGroup2 = (RadioGroup)view.findViewById(R.id.onoff_popup_radioGroup2);
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Unmatched ids go to default without changing classId.
                switch (checkedId)
                {
                    case R.id.onoff_popup_radioButton2_1:
                        classId = 1;
                        break;
                    
                    case R.id.onoff_popup_radioButton2_2:
                        classId = 2;
                        break;
                    
                    default:
                        break;
                }
                Log.d(TAG, "班别选择：" + classId);
            }
        });
        
        // 取消等按钮
        Button cancel = (Button)view.findViewById(R.id.onoff_popup_cancel);
        Button refresh = (Button)view.findViewById(R.id.onoff_popup_refresh);
        Button submit = (Button)view.findViewById(R.id.onoff_popup_submit);
        
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses without a request; the listener still restores the activity's alpha.
                window.dismiss();
            }
        });
        
        refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mFragment.setLoadingIndicator(true);
                // The fragment receives null instead of a condition map, so the chosen date and
                // shift are left out.
                mFragment.getOnOffSortList(null);
                window.dismiss();
            }
        });
        
        submit.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // If setLoadingIndicator or getOnOffSortList throws, the stack trace is printed
                // and dismiss never runs, so the panel stays visible.
                try
                {
                    // Each submit builds a new LinkedHashMap, which keeps sDate before
                    // classGroupId; with no selections, the log shows {sDate=null,
                    // classGroupId=0}.
                    conditions = new LinkedHashMap<String, Object>();
                    conditions.put("sDate", time);
                    conditions.put("classGroupId", classId);
                    
                    Log.d(TAG, "在脱岗页面更新上传信息 " + conditions.toString());
                    
                    mFragment.setLoadingIndicator(true);
                    
                    mFragment.getOnOffSortList(conditions);
                    
                    window.dismiss();
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }
}
