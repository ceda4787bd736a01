/*
 * Shows a white date-range filter panel near the top of the screen for the work dynamics Activity,
 * dims that Activity while the panel is open, and keeps the last range in SharedPreferences as
 * JSON. The constructor parses the saved range into lastConditions. getPopupWindow builds the
 * panel, shows that range in the start and end labels, and lets a calendar popup replace it
 * through a callback that updates start and end. Submit passes the range to the Activity both as a
 * map and as two strings, then saves it; clear resets both to empty and saves an empty string.
 * Each closes the panel, whose dismiss listener undoes the dimming.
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.WorkDynamicsActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowForWorkDynamics extends PopupWindow {
    private static final String TAG = "[FMP]" + PopupWindowForWorkDynamics.class.getSimpleName();
    private SharedPreferences sp;
    private WorkDynamicsActivity mActivity;
    private Activity mContext;
    private PopupWindow window;
    private WindowManager.LayoutParams lp;
    private Map<String, String> conditions;

    /**
     * Empty strings rather than null, so start.isEmpty() on submit works when nothing was stored
     * or picked.
     */
    private String start = "", end = "";

    /**
     * Null when nothing is stored, and set only by the constructor.
     */
    private Map<String, String> lastConditions;

    public PopupWindowForWorkDynamics(WorkDynamicsActivity activity) {
        super(activity);
        Log.d(TAG, "-----------init()-----------");
        this.mActivity = activity;
        this.mContext = activity;
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        // Submit writes this text as the map's JSON form, and it is read back here with
        // JSONObject. Changing the format on either side means changing the other.
        final String lastCondition = sp.getString("WorkDynamicsFilterInfo", "");
        // An empty saved value means nothing was stored, or clear or a submit with empty start ran
        // last.
        if (!lastCondition.isEmpty()) {
            try {
                // Created before parsing, so a JSON error leaves it non-null but empty.
                // getPopupWindow then gives both labels empty text from the absent keys, and start
                // and end become empty.
                lastConditions = new LinkedHashMap<>();
                JSONObject json = new JSONObject(sp.getString("WorkDynamicsFilterInfo", ""));
                if (json.getString("sDate") != null && json.getString("eDate")!=null){
                    // For example, a stored object with sDate "a" and eDate "b" yields a map
                    // holding sDate then eDate, the same keys submit writes.
                    lastConditions.put("sDate", json.getString("sDate"));
                    lastConditions.put("eDate", json.getString("eDate"));
                }
                Log.d(TAG, "工作动态列表页面上级传递信息 " + lastConditions.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void getPopupWindow(final View v) {
        Log.d(TAG, "-----------getPopupWindow()-----------");
        View popupView = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_signature_popupwindow, null);
        // A new inner window is built on each call, and the buttons and dismiss listener act on it
        // rather than on this instance.
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.animTranslate);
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
        // The panel sits 1.4 action bar heights below the top, or at the very top if the theme
        // defines no action bar size.
        window.showAtLocation(v, Gravity.TOP, 0, (int) ((actionBarHeight) * 1.4));
        lp.alpha = 0.6f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();

        final LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.sign_popup_selectTime);
        final TextView startTime = (TextView) popupView.findViewById(R.id.sign_popup_startTime);
        final TextView endTime = (TextView) popupView.findViewById(R.id.sign_popup_endTime);
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);
        // A stored range replaces the default label text and seeds start and end, so submitting
        // without a new pick resends and resaves the stored range.
        if (lastConditions != null){
            startTime.setText(lastConditions.get("sDate"));
            endTime.setText(lastConditions.get("eDate"));
            start = startTime.getText().toString();
            end = endTime.getText().toString();
        }

        // The whole row opens the calendar. A picked range updates the labels and fields but takes
        // effect only on submit.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(mContext, false);
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String sTime, String eTime) {
                        startTime.setText(sTime);
                        endTime.setText(eTime);
                        start = startTime.getText().toString();
                        end = endTime.getText().toString();
                    }
                });
                calendar.getPopupWindow(v, false, true);
            }
        });

        final Button cancel = (Button) popupView.findViewById(R.id.sign_popup_cancel);
        Button clear = (Button) popupView.findViewById(R.id.sign_popup_refresh);
        Button submit = (Button) popupView.findViewById(R.id.sign_popup_submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends a null map and empty strings to the Activity and empties the saved value,
                // so the next instance opens with the default labels and no lastConditions.
                mActivity.setWorkDynamicsFilter(null);
                mActivity.setTimeFilter("", "");
                sp.edit().putString("WorkDynamicsFilterInfo", "").apply();
                window.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    conditions = new LinkedHashMap<>();
                    // start and end are empty, no time filter, if nothing was stored and no range
                    // was picked.
                    conditions.put("sDate", start);
                    conditions.put("eDate", end);
                    Log.d(TAG, "工作动态列表页面更新上传信息 " + conditions.toString());
                    mActivity.setWorkDynamicsFilter(conditions);
                    // The same range goes to the Activity twice, as the map and as two strings.
                    // Both calls run before anything is saved.
                    mActivity.setTimeFilter(start, end);
                    // An empty start stores an empty string, so the next constructor skips parsing
                    // as after clear. Any other start stores a JSON object with keys sDate and
                    // eDate, which the constructor reads back, even when end is empty.
                    sp.edit().putString("WorkDynamicsFilterInfo", start.isEmpty() ? "" : new JSONObject(conditions).toString()).apply();
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
