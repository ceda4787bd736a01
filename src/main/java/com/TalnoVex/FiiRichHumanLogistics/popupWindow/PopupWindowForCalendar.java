/*
 * Shows a MyCalendar in a bottom popup over a dimmed activity window and reports the picked dates
 * through DateCallback. A caller constructs it, sets the callback with setDateStringCallback, and
 * then calls getPopupWindow. The first calendar click delivers the dates, clears the callback and
 * dismisses the popup. The mDismiss flag decides whether closing restores the host window's
 * brightness: callers that open the calendar from another dimmed popup pass false so that popup
 * stays dimmed. Dismissal clears mContext, so each instance is used once.
 */
package com.TalnoVex.FiiRichHumanLogistics.popupWindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.calendar.MyCalendar;

import java.util.Map;

public class PopupWindowForCalendar extends PopupWindow {
    private static final String TAG = "[FMP]" + PopupWindowForCalendar.class.getSimpleName();

    private Activity mContext;
    private WindowManager.LayoutParams lp;
    private DateCallback mDateCallback;
    /**
     * Defaults to true through the one-argument constructor, which means dismissal undoes the dim.
     */
    private boolean mDismiss = true;

    public PopupWindowForCalendar(Activity context) {
        super(context);
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
    }

    public PopupWindowForCalendar(Activity context, boolean dismiss) {
        super(context);
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mDismiss = dismiss;
    }

    public interface DateCallback{
        void setDateString(String start, String end);
    }

    public void setDateStringCallback(DateCallback dateCallback){
        mDateCallback = dateCallback;
    }

    /**
     * singleSelected and futureSelected are forwarded to MyCalendar unchanged.
     */
    public void getPopupWindow(final View v, final boolean singleSelected, final boolean futureSelected) {
        Log.d(TAG, "-----------getPopupWindow()-----------");

        final MyCalendar calendar = new MyCalendar(mContext);
        calendar.setSingleSelected(singleSelected);
        calendar.setFutureSelectable(futureSelected);

        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Setting 30-pixel side margins on the wrapper that holds the calendar.
        params.setMargins(30, 0, 30, 0);
        layout.setLayoutParams(params);
        layout.addView(calendar);

        final PopupWindow window = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Log.d(TAG, "getPopupWindow(): height: " + window.getContentView().getMeasuredHeight());
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        window.setAnimationStyle(R.style.animTranslateDown);

        //背景变暗
        lp = mContext.getWindow().getAttributes();
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // With mDismiss false, the alpha and the flag are left for the popup underneath to
                // reset. mContext is cleared in either case.
                if (mDismiss) {
                    lp.alpha = 1.0f;
                    mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    mContext.getWindow().setAttributes(lp);
                }
                mContext = null;
            }
        });

        window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // The dim is applied even when mDismiss is false. Re-applying alpha 0.6 over a window that
        // is already dimmed leaves it unchanged.
        lp.alpha = 0.6f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();

        calendar.setCalendarListener(new MyCalendar.CalendarClickListener() {
            @Override
            public void onCalendarItemClick(Map<String, String> dates) {
                // With fewer than two entries, the start date is reported as both ends; for
                // example, {start=X} calls setDateString(X, X). A missing key yields null.
                if(dates.size()<2){
                    if(mDateCallback != null){
                        mDateCallback.setDateString(dates.get("start"), dates.get("start"));
                    }
                }else{
                    if(mDateCallback != null){
                        mDateCallback.setDateString(dates.get("start"),dates.get("end"));
                    }
                }
                // The callback is cleared before the dismiss, so the result is delivered once.
                mDateCallback = null;
                window.dismiss();
            }
        });
    }
}
