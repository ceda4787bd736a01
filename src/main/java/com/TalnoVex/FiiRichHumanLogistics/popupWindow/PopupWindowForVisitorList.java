/*
 * Shows a white panel near the top of the screen that lets the visitor-list Activity filter by one
 * date, dims that Activity while the panel is open, and remembers the choice in SharedPreferences.
 * The constructor loads the last saved date into time. getPopupWindow builds the panel, shows the
 * saved date and lets a calendar popup replace it. Submit sends time to the Activity's
 * setFilterInfo and saves it; clear sends and saves an empty string. Both close the panel, and its
 * dismiss listener undoes the dimming.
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.visitorlist.VisitorListActivity;

public class PopupWindowForVisitorList extends PopupWindow {

    /**
     * The same preferences file is used by the work dynamics popup, but this class touches only
     * the VisitorListFilterInfo key.
     */
    private SharedPreferences sp;

    private static final String TAG = "[FMP]" + PopupWindowForVisitorList.class.getSimpleName();
    private VisitorListActivity mFragment;
    private Activity mContext;
    private PopupWindow window;
    private WindowManager.LayoutParams lp;

    /**
     * Loaded once in the constructor, and empty when nothing was saved or after clear. After that,
     * only the calendar callback changes it.
     */
    private String time;

    public PopupWindowForVisitorList(VisitorListActivity context) {
        super(context);
        Log.d(TAG, "-----------init()-----------");
        this.mFragment = context;
        this.mContext = context;
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        time = sp.getString("VisitorListFilterInfo", "");
    }

    public void getPopupWindow(final View view) {
        Log.d(TAG, "-----------getPopupWindow()-----------");
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.fragment_face_popupwindow, null);
        // A new inner window is built on each call, and the buttons and dismiss listener act on it
        // rather than on this instance.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.animTranslate);
        // Holds the Activity's own attributes, so the dismiss listener restores alpha 1 on the
        // same object that is dimmed to 0.6 below.
        lp = mContext.getWindow().getAttributes();
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }
        // Uses the same placement as the other popups: 1.4 action bar heights below the top, or
        // the very top if the theme defines no action bar size.
        window.showAtLocation(view, Gravity.TOP, 0, (int) ((actionBarHeight) * 1.4));
        lp.alpha = 0.6f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();

        final TextView timeView = (TextView) popupView.findViewById(R.id.onoff_popup_time);
        // With nothing saved, the label keeps the text from the layout.
        if (!time.isEmpty())timeView.setText(time);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(mContext, false);
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String sTime, String eTime) {
                        // Only the start of the picked range is used, and eTime is ignored.
                        timeView.setText(sTime);
                        time = timeView.getText().toString();
                    }
                });
                calendar.getPopupWindow(view, true, true);
                // Runs as soon as the calendar opens, before any pick, so it logs the value held
                // before this click.
                Log.d(TAG,"所选时间："+time);
            }
        });

        final Button cancel = (Button) popupView.findViewById(R.id.onoff_popup_cancel);
        Button clear = (Button) popupView.findViewById(R.id.onoff_popup_refresh);
        Button submit = (Button) popupView.findViewById(R.id.onoff_popup_submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets both the Activity filter and the saved value, so the next instance opens
                // without a date.
                mFragment.setFilterInfo("");
                sp.edit().putString("VisitorListFilterInfo","").apply();
                window.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Log.d(TAG, "审批访客页面更新上传信息 " + time);
                    // If no date was saved or picked, time is empty, and submit then sends and
                    // saves an empty string, the same as clear.
                    mFragment.setFilterInfo(time);
                    sp.edit().putString("VisitorListFilterInfo",time).apply();
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
