/*
 * Shows a date-range filter popup at the top of the screen for the visitor-signing list, and
 * stores the chosen range as JSON in the FiiRichHumanInfo preferences under signVisitorFilterInfo.
 * The constructor reads that range back. getPopupWindow creates the popup, dims the activity,
 * fills the date labels, and wires a calendar popup whose callback sets start and end. Submit
 * sends the range to the fragment's setFiledCardList and saves it, refresh sends null and clears
 * it, and cancel only closes. The dismiss listener restores the activity window on every close and
 * then sets mContext to null.
 */
package com.TalnoVex.FiiRichHumanLogistics.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.SignFragment_Visitor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupWindowForSignVisitor extends PopupWindow {
    private static final String TAG = "[FMP]" + PopupWindowForSignVisitor.class.getSimpleName();
    private SignFragment_Visitor mFragment;
    private Activity mContext;
    /**
     * The popup that is actually shown, distinct from this instance. The button handlers and the
     * dismiss listener all close or act on it.
     */
    private PopupWindow window;
    /**
     * Activity window attributes, shared between showing, which sets alpha to 0.6, and the dismiss
     * listener, which sets it back to 1.
     */
    private WindowManager.LayoutParams lp;

    private Map<String,String> conditions;
    /**
     * Dates submit will send. They are null until the saved filter or the calendar callback sets
     * them.
     */
    private String start;
    private String end;

    /**
     * Holds the restored range. It is null when the stored string is empty, so the placeholders
     * stay.
     */
    private Map<String,String> lastConditions;

    private SharedPreferences sp;

    public PopupWindowForSignVisitor(SignFragment_Visitor mFragment) {
        super(mFragment.getActivity());
        Log.d(TAG,"-----------init()-----------");
        this.mFragment = mFragment;
        this.mContext = this.mFragment.getActivity();

        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);

        // An empty string, written by refresh or by submit with no dates, means no saved filter.
        if(!sp.getString("signVisitorFilterInfo","").isEmpty()){
            try {
                // Allocated before parsing, so a JSONException leaves an empty map here rather
                // than null.
                lastConditions= new LinkedHashMap<String, String>();
                JSONObject filterObject = new JSONObject(sp.getString("signVisitorFilterInfo",""));
                if (filterObject.getString("sDate") != null && filterObject.getString("eDate") != null){
                    lastConditions.put("sDate", filterObject.getString("sDate"));
                    lastConditions.put("eDate", filterObject.getString("eDate"));
                }
                Log.d(TAG,"审批访客页面上级传递信息 "+lastConditions.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void getPopupWindow(final View v) {
        Log.d(TAG,"-----------getPopupWindow()-----------");
        /**使用LayoutInflater把自己写的xml,弹出风格的view*/
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        //这里写成自己定义的xml的名字
        View view = layoutInflater.inflate(R.layout.fragment_message_signature_popupwindow,null);

        window  = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.animTranslate);

        //背景颜色变暗
        lp = mContext.getWindow().getAttributes(); //得到此窗体的层叠参数
        // Shared cleanup for cancel, refresh, submit and back press. It returns alpha to 1 and
        // clears the dim flag.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;//透明度设置1.0强制等同于没有这个参数
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND );//清除标记
                mContext.getWindow().setAttributes(lp);//给当前窗口设置参数
                mContext = null;
            }
        });

        //取得actionBar的高度
        int statusBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Height comes from the theme's action bar size attribute. If it does not resolve, the
        // offset is 0.
        if (mContext.getTheme().resolveAttribute(
                android.R.attr.actionBarSize, tv, true)) {
            statusBarHeight =
                    TypedValue
                            .complexToDimensionPixelSize(
                                    tv.data,
                                    mContext.getResources().getDisplayMetrics());
        }

        // Offset equals 1.4 bar heights. For example, a 56dp bar at density 2 is 112px, and
        // (int)(156.8) gives 156px.
        window.showAtLocation(v, Gravity.TOP, 0, (int)(statusBarHeight * 1.4));

        // Dims the activity behind the popup until dismissal.
        lp.alpha = 0.6f;//透明度设置
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//生效
        mContext.getWindow().setAttributes(lp);//给当前窗口设置参数

        window.update();	//更新状态


        final     LinearLayout selectTime = (LinearLayout) view.findViewById(R.id.sign_popup_selectTime);
        final         TextView startTime = (TextView) view.findViewById(R.id.sign_popup_startTime);
        final         TextView endTime = (TextView) view.findViewById(R.id.sign_popup_endTime);
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);
        // Restored dates replace the placeholder texts and seed start and end, so an immediate
        // submit repeats the saved range.
        if (lastConditions != null){
            startTime.setText(lastConditions.get("sDate"));
            endTime.setText(lastConditions.get("eDate"));
            start = startTime.getText().toString();
            end = endTime.getText().toString();
        }



        // The calendar's callback sets both the visible labels and the start and end fields that
        // submit reads.
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindowForCalendar popupWindowForCalendar = new PopupWindowForCalendar(mContext,false);

                //接口回调获取时间
                popupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String startTimeStr, String endTimeStr) {
                        //赋值
                        startTime.setText(startTimeStr);
                        endTime.setText(endTimeStr);
                        start = startTime.getText().toString();
                        end = endTime.getText().toString();
                    }
                });
                popupWindowForCalendar.getPopupWindow(v,false,true);
            }
        });

        Button cancel = (Button) view.findViewById(R.id.sign_popup_cancel);
        Button refresh = (Button) view.findViewById(R.id.sign_popup_refresh);
        Button submit = (Button) view.findViewById(R.id.sign_popup_submit);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Null removes the fragment's filter. The empty preference value stops the next
                // constructor from restoring one.
                mFragment.setFiledCardList(null);

                sp.edit().putString("signVisitorFilterInfo", "").apply();
                window.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new ordered map on each submit. Either date may be null if none was
                    // picked.
                    conditions = new LinkedHashMap<String, String>();
                    conditions.put("sDate",start);
                    conditions.put("eDate",end);
                    Log.d(TAG,"审批访客页面更新上传信息 "+conditions.toString());
                    mFragment.setFiledCardList(conditions);

                    // putOpt skips null values, so with both dates null the object is {} with
                    // length 0 and the empty string is stored. With both set, a two-key JSON
                    // object is stored.
                    JSONObject saved = new JSONObject().putOpt("sDate",start).putOpt("eDate",end);
                    sp.edit().putString("signVisitorFilterInfo",saved.length() == 0 ? "" : saved.toString()).apply();
                    window.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
