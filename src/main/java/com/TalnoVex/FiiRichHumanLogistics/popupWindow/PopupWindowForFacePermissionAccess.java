/*
 * Shows a one-date filter popup for PermissionAccessFragment just below the action bar and dims
 * the host activity while it is open. The constructor loads the last saved filter text into time
 * from the FiiRichHumanInfo preferences. getPopupWindow then builds the popup and wires its
 * handlers, and they all read and write that same field. Tapping the date text opens
 * PopupWindowForCalendar and keeps only the start date it returns. Submit passes time to the
 * fragment and saves it under FacePermissionAccessFilterInfo, reset passes and saves an empty
 * string, and cancel just closes.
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery.access.PermissionAccessFragment;

public class PopupWindowForFacePermissionAccess extends PopupWindow {

    private static final String TAG = "[FMP]" + PopupWindowForFacePermissionAccess.class.getSimpleName();

    /**
     * The popup that getPopupWindow builds and shows; it is a separate object from this instance's
     * own PopupWindow base.
     */
    private PopupWindow window;
    /**
     * Host activity window attributes, shared with the dismiss listener so the alpha lowered on
     * show can be set back to 1.0 on close.
     */
    private WindowManager.LayoutParams lp;

    private Activity mContext;
    private PermissionAccessFragment mFragment;
    private SharedPreferences sp;
    /**
     * Current filter text: the saved value at first (empty if none), then each calendar pick; this
     * is what submit sends.
     */
    private String time;


    public PopupWindowForFacePermissionAccess(PermissionAccessFragment fragment) {

        // The fragment must already be attached, because its activity backs both the popup and the
        // preferences read below.
        super(fragment.getActivity());

        Log.d(TAG, "-----------init()-----------");

        this.mFragment = fragment;
        this.mContext = mFragment.getActivity();
        this.sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        this.time = sp.getString("FacePermissionAccessFilterInfo", "");
    }

    public void getPopupWindow(View anchorView) {

        Log.d(TAG, "-----------getPopupWindow()-----------");

        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_face_popupwindow, null);
        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));//必须先设置背景，否则setOutsideTouchable无效
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        window.setAnimationStyle(R.style.animTranslate);

        lp = mContext.getWindow().getAttributes();
        window.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reverses the dimming done after showing, whichever button closed the popup.
                lp.alpha = 1.0f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });

        //获取ActionBar的高度
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        // If the theme has no action bar size, the height stays 0 and the popup is placed at the
        // very top.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, mContext.getResources().getDisplayMetrics());
        }
        // The offset is the action bar height times 1.4, truncated: a 168 px bar gives 235.2, so y
        // = 235.
        window.showAtLocation(anchorView, Gravity.TOP, 0, (int) (actionBarHeight * 1.4));


        lp.alpha = 0.6f;//0.0-1.0,值越小背景越暗
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();


        TextView timeTV = (TextView) view.findViewById(R.id.onoff_popup_time);

        // An empty value keeps the layout's own text in the field.
        if (!time.isEmpty()) {
            timeTV.setText(time);
        }
        timeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowForCalendar popupWindowForCalendar = new PopupWindowForCalendar(mContext, false);
                popupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String startTime, String endTime) {
                        // Only the start date is used and the calendar's end date is ignored. time
                        // is read back from the view so it matches what is shown.
                        timeTV.setText(startTime);
                        time = timeTV.getText().toString();
                    }
                });
                popupWindowForCalendar.getPopupWindow(anchorView, true, true);
                Log.d(TAG, "\u6240\u9009\u65f6\u95f4\uff1a" + time);
            }
        });


        Button cancelBT = (Button) view.findViewById(R.id.onoff_popup_cancel);
        Button refreshBT = (Button) view.findViewById(R.id.onoff_popup_refresh);
        Button submitBT = (Button) view.findViewById(R.id.onoff_popup_submit);

        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        refreshBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the filter in the fragment and in storage, so a new instance of this
                // popup starts with no date.
                mFragment.setFilterInfo("");
                sp.edit().putString("FacePermissionAccessFilterInfo", "").apply();
                window.dismiss();
            }
        });
        submitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If nothing was ever picked or saved, time is empty and submit has the same
                // effect as reset.
                try {
                    Log.d(TAG, "\u5ba1\u6279\u8bbf\u5ba2\u9875\u9762\u66f4\u65b0\u4e0a\u4f20\u4fe1\u606f " + time);

                    mFragment.setFilterInfo(time);
                    sp.edit().putString("FacePermissionAccessFilterInfo", time).apply();
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
