/*
 * Shows a start/end date filter popup for MineWorkFragment_Mine below the action bar and dims the
 * host activity while it is open. The constructor parses the saved JSON under
 * MineWorkListFilterInfo into lastConditions. getPopupWindow uses it to prefill the two date
 * fields and the start and end strings, and a calendar pick replaces both dates. Submit sends a
 * map of sDate and eDate plus the two strings to the fragment and stores the map as JSON. Reset
 * sends null and empty strings and clears storage, and cancel only closes.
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.mine.MineWorkFragment_Mine;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowForMineWorkList extends PopupWindow {

    private static final String TAG = "[FMP]" + PopupWindowForMineWorkList.class.getSimpleName();

    /**
     * The popup actually shown, built fresh on each getPopupWindow call and separate from this
     * instance's PopupWindow base.
     */
    private PopupWindow window;
    private WindowManager.LayoutParams lp;

    private Activity mContext;
    private MineWorkFragment_Mine mFragment;
    private SharedPreferences sp;
    private String start = "", end = "";
    /**
     * lastConditions holds the parsed saved range and stays null when nothing was saved;
     * conditions is rebuilt on every submit.
     */
    private Map<String, String> conditions, lastConditions;

    public PopupWindowForMineWorkList(MineWorkFragment_Mine fragment) {

        super(fragment.getActivity());

        Log.d(TAG, "-----------init()-----------");

        this.mFragment = fragment;
        this.mContext = mFragment.getActivity();

        this.sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);

        String signatureTime = sp.getString("MineWorkListFilterInfo", "");
        // An empty saved string leaves lastConditions null, so the fields keep their placeholder
        // labels.
        if (!signatureTime.isEmpty())
            try {
                // Created before parsing, so if the JSON is malformed the map is left empty but
                // non-null. getPopupWindow then sets both fields to null text, which makes start
                // and end empty strings.
                lastConditions = new LinkedHashMap<>();
                JSONObject jsonObject = new JSONObject(signatureTime);
                // getString throws JSONException for a missing key, so a record lacking either
                // date ends in the catch with an empty map.
                if (jsonObject.getString("sDate") != null && jsonObject.getString("eDate") != null) {
                    lastConditions.put("sDate", jsonObject.getString("sDate"));
                    lastConditions.put("eDate", jsonObject.getString("eDate"));
                }
                Log.d(TAG, "\u6211\u7684\u5de5\u4f5c\u52a8\u6001\u5217\u8868\u9875\u9762\u4e0a\u7ea7\u4f20\u9012\u4fe1\u606f " + lastConditions.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    public void getPopupWindow(View anchorView) {

        Log.d(TAG, "-----------getPopupWindow()-----------");

        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_message_signature_popupwindow, null);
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
                // Restores full brightness and removes the dim flag on every close.
                lp.alpha = 1.0f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mContext = null;
            }
        });

        //获取ActionBar的高度
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize,
                typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    typedValue.data, mContext.getResources().getDisplayMetrics());
        }
        // y is 1.4 times the action bar height, truncated; e.g. a 112 px bar gives 156.8, so 156.
        window.showAtLocation(anchorView, Gravity.TOP, 0, (int) (actionBarHeight * 1.4));


        lp.alpha = 0.6f;//0.0-1.0,值越小背景越暗
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();


        LinearLayout time = (LinearLayout) view.findViewById(R.id.sign_popup_selectTime);
        TextView startTime = (TextView) view.findViewById(R.id.sign_popup_startTime);
        TextView endTime = (TextView) view.findViewById(R.id.sign_popup_endTime);
        // Placeholder labels are set first; a saved range overwrites them just below.
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);
        // start and end stay empty, no time filter, until a saved range or a calendar pick sets
        // them. Submit passes them on as they are.
        if (lastConditions != null) {
            startTime.setText(lastConditions.get("sDate"));
            endTime.setText(lastConditions.get("eDate"));

            // Reading back from the views means a null saved date becomes an empty string here.
            start = startTime.getText().toString();
            end = endTime.getText().toString();
        }
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupWindowForCalendar popupWindowForCalendar = new PopupWindowForCalendar(mContext, false);
                popupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String startDate, String endDate) {
                        // A pick replaces both dates at once, and start and end are again read
                        // back from the views.
                        startTime.setText(startDate);
                        endTime.setText(endDate);

                        start = startTime.getText().toString();
                        end = endTime.getText().toString();
                    }
                });
                popupWindowForCalendar.getPopupWindow(anchorView, false, true);
            }
        });


        Button cancelBT = (Button) view.findViewById(R.id.sign_popup_cancel);
        Button refreshBT = (Button) view.findViewById(R.id.sign_popup_refresh);
        Button submitBT = (Button) view.findViewById(R.id.sign_popup_submit);

        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        refreshBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset passes a null map rather than an empty one, plus empty times, and clears
                // the stored range so a new instance opens without it.
                mFragment.setWorkDynamicsFilter(null);
                mFragment.setTimeFilter("", "");
                sp.edit().putString("MineWorkListFilterInfo", "").apply();
                window.dismiss();
            }
        });
        submitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // LinkedHashMap keeps sDate before eDate in the map. The range is stored as
                    // JSON text and later parsed back by the constructor with JSONObject.
                    conditions = new LinkedHashMap<>();

                    conditions.put("sDate", start);
                    conditions.put("eDate", end);

                    Log.d(TAG, "\u6211\u7684\u5de5\u4f5c\u52a8\u6001\u5217\u8868\u9875\u9762\u66f4\u65b0\u4e0a\u4f20\u4fe1\u606f " + conditions.toString());

                    // The map is sent even when both values are empty.
                    mFragment.setWorkDynamicsFilter(conditions);
                    mFragment.setTimeFilter(start, end);
                    // Only a non-empty start causes the range to be saved. With start empty, any
                    // end date is dropped and an empty string is stored, which the constructor
                    // treats as no saved range.
                    sp.edit().putString("MineWorkListFilterInfo", start.isEmpty() ? "" : new JSONObject(conditions).toString()).apply();

                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
