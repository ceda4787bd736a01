/*
 * Binds a list of face-sign records, each a string-keyed map, to list rows that show the person
 * and a face photo. A pending record gets agree and refuse actions, and a finished record gets its
 * review result. The host turns multi-select on through setAllChoiceOpen. After that, pending rows
 * show a checkbox, their action buttons are greyed and unclickable, and checked rows are tracked
 * by position in the public state map. setAllChosed fills or clears that map and redraws, and each
 * row checkbox updates state and recomputes the external select-all box and its label. The
 * constructor flag decides whether application start and end times are shown.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySignFaceAdapter extends BaseAdapter {
    private final static String TAG = "[FMP]" + MySignFaceAdapter.class.getSimpleName();
    private Context context;
    private List<Map<String, String>> list;
    /**
     * Multi-select mode. It is read only when a row is bound, so a change made through
     * setAllChoiceOpen shows on rows after the next redraw.
     */
    private boolean open = false;
    /**
     * Select-all box and its label, both owned by the host screen. Only the five-argument
     * constructor sets them, and the row checkbox listener writes to both.
     */
    private CheckBox mSelectAllBtn;
    private TextView allChoiceText;
    /**
     * Checked row positions, each mapped to true. An unchecked position is removed rather than set
     * to false, so containsKey is the membership test. Keys are list indexes, so they point at
     * different rows if the list changes order or size.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();
    /**
     * Picks how the time fields are shown: 1 hides the start and end times, and 2 shows them
     * filled from the row.
     */
    private int flag;
    private OnAgreeListener aggreeListener;
    private OnRefuseListener refuseListener;

    /**
     * Leaves the select-all box and label unset. The row checkbox listener uses both, so
     * multi-select mode relies on the other constructor.
     */
    public MySignFaceAdapter(Context context, List<Map<String, String>> list, int flag) {
        super();
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    public MySignFaceAdapter(Context context, List<Map<String, String>> list, CheckBox mSelectAllBtn, TextView allChoiceText, int flag) {
        super();
        this.context = context;
        this.list = list;
        this.mSelectAllBtn = mSelectAllBtn;
        this.allChoiceText = allChoiceText;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The list is held by reference, not copied, so changes the caller makes to it show up
        // after the next redraw.
        final Map<String, String> map = (Map<String, String>) getItem(position);
        // The child views are looked up only when a row is first inflated. Recycled rows reuse the
        // holder from the tag, so each branch below must set every view it touches, or the
        // previous row's content stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_face_sign_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.choose = (CheckBox) convertView.findViewById(R.id.sign_face_item_choose);
            viewHolder.name = (TextView) convertView.findViewById(R.id.sign_face_item_name);
            viewHolder.portrait = (ImageViewForRoundByXfermode) convertView.findViewById(R.id.sign_face_item_portrait);
            viewHolder.staffId = (TextView) convertView.findViewById(R.id.sign_face_item_staffId);
            viewHolder.BU = (TextView) convertView.findViewById(R.id.sign_face_item_BU);
            viewHolder.cardClock = (TextView) convertView.findViewById(R.id.sign_face_item_cardClock);
            viewHolder.startTime = (TextView) convertView.findViewById(R.id.sign_face_item_startTime);
            viewHolder.endTime = (TextView) convertView.findViewById(R.id.sign_face_item_endTime);
            viewHolder.startTimetext = (TextView) convertView.findViewById(R.id.sign_face_item_startTimetext);
            viewHolder.endTimetext = (TextView) convertView.findViewById(R.id.sign_face_item_endTimetext);
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.sign_face_item_photo);

            viewHolder.waiting = (LinearLayout) convertView.findViewById(R.id.sign_face_item_waiting);
            viewHolder.refuse = (TextView) convertView.findViewById(R.id.sign_face_item_waiting_refuse);
            viewHolder.agree = (TextView) convertView.findViewById(R.id.sign_face_item_waiting_agree);

            viewHolder.finish = (LinearLayout) convertView.findViewById(R.id.sign_face_item_finish);
            viewHolder.status = (TextView) convertView.findViewById(R.id.sign_face_item_finish_status);
            viewHolder.signtime = (TextView) convertView.findViewById(R.id.sign_face_item_finish_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty map skips all binding and leaves the inflated or recycled content in place.
        // Non-empty rows must hold reviewStatus, staffPicPath and facePicPath, because those
        // values are dereferenced directly.
        if (!map.isEmpty()) {
            // Status "0" is pending. Any other value goes to the finished branch.
            if (map.get("reviewStatus").equals("0")) {   //待签核
                viewHolder.waiting.setVisibility(View.VISIBLE);
                viewHolder.finish.setVisibility(View.GONE);
                if (open) {//可多选
                    viewHolder.choose.setVisibility(View.VISIBLE);
                    // The listener is attached before setChecked below. That way the call fires
                    // this row's listener rather than one left over from the row this recycled
                    // view showed before, which would write the wrong position into state.
                    viewHolder.choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + isChecked);
                            if (isChecked) {
                                state.put(position, true);
                            } else {
                                state.remove(position);
                            }
                            // The select-all box follows whether every pending row is checked. For
                            // example, with 3 rows, checking all 3 turns it on, and unchecking one
                            // (2 of 3) turns it off.
                            boolean selectAll = true;
                            for (int i = 0; i < list.size(); i++) {
                                Map<String, String> row = list.get(i);
                                // Empty rows and rows whose reviewStatus isn't "0" are skipped, so
                                // finished rows never keep the box off. The constant-first equals
                                // also tolerates a row with no reviewStatus.
                                if (!row.isEmpty() && "0".equals(row.get("reviewStatus")) && !state.containsKey(i)) {
                                    selectAll = false;
                                    break;
                                }
                            }
                            mSelectAllBtn.setChecked(selectAll);
                            if (mSelectAllBtn.isChecked()) {
                                // The label offers to cancel when everything is selected, and
                                // offers select-all otherwise.
                                allChoiceText.setText(context.getString(R.string.sign_allchoice_cancel));
                            } else {
                                allChoiceText.setText(context.getString(R.string.sign_allchoice));
                            }
                            Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + state.toString());
                        }
                    });
                    // Restores the box from state for this position. On a recycled view this may
                    // fire the listener above, which only rewrites the same entry and refreshes
                    // the select-all box.
                    viewHolder.choose.setChecked(state.containsKey(position));
                    // In multi-select mode the single-row actions are greyed out and made
                    // unclickable, so choices go through the checkboxes instead.
                    viewHolder.refuse.setTextColor(context.getResources().getColor(R.color.colorView));
                    viewHolder.agree.setTextColor(context.getResources().getColor(R.color.colorView));
                    viewHolder.refuse.setClickable(false);
                    viewHolder.agree.setClickable(false);
                } else {
                    viewHolder.choose.setVisibility(View.GONE);
                    viewHolder.refuse.setTextColor(context.getResources().getColor(R.color.colorRefuse));
                    viewHolder.agree.setTextColor(context.getResources().getColor(R.color.colorAgree));
                    viewHolder.refuse.setClickable(true);
                    viewHolder.agree.setClickable(true);
                    // Fresh listeners capture the current position on every bind. The host must
                    // register both listeners before a pending row can be tapped.
                    viewHolder.agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            aggreeListener.onClick(position);
                        }
                    });
                    viewHolder.refuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refuseListener.onClick(position);
                        }
                    });
                }
            } else {//已签核
                viewHolder.waiting.setVisibility(View.GONE);
                viewHolder.finish.setVisibility(View.VISIBLE);
                // Finished rows hide the checkbox but keep any state entry that setAllChosed put
                // there.
                viewHolder.choose.setVisibility(View.GONE);
                viewHolder.signtime.setText(map.get("reviewTime"));
                // Codes 1 to 5 pick the result text and color; for example, "2" shows sign_refuse
                // in #d60c0c. Any other code leaves the status text and color from the previous
                // bind.
                switch (map.get("reviewStatus")) {
                    case "1":
                        viewHolder.status.setText(context.getString(R.string.sign_agree));
                        viewHolder.status.setTextColor(Color.parseColor("#528ce1"));
                        break;
                    case "2":
                        viewHolder.status.setText(context.getString(R.string.sign_refuse));
                        viewHolder.status.setTextColor(Color.parseColor("#d60c0c"));
                        break;
                    case "3":
                        viewHolder.status.setText(context.getString(R.string.sign_back));
                        viewHolder.status.setTextColor(Color.parseColor("#fb7f1b"));
                        break;
                    case "4":
                        viewHolder.status.setText(context.getString(R.string.submit));
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.colorText1));
                        break;
                    case "5":
                        viewHolder.status.setText(context.getString(R.string.sign_cancel));
                        viewHolder.status.setTextColor(Color.parseColor("#0eb2ac"));
                        break;

                }
            }

            viewHolder.name.setText(map.get("staffName"));
            // The staff id is wrapped in parentheses, so 12345 becomes (12345).
            viewHolder.staffId.setText("(" + map.get("staffId") + ")");
            viewHolder.BU.setText(map.get("orgName"));
            viewHolder.cardClock.setText(map.get("cameraInfo"));


            // An empty path loads the default avatar directly. Otherwise Picasso shows the default
            // while loading and again if the load fails.
            if (!map.get("staffPicPath").isEmpty()) {
                Picasso.with(context).load(Uri.parse(map.get("staffPicPath"))).placeholder(R.drawable.sign_default_avatar).error(R.drawable.sign_default_avatar).into(viewHolder.portrait);
            } else {
                Picasso.with(context).load(R.drawable.sign_default_avatar).into(viewHolder.portrait);
            }
            // Same pattern for the face photo, with its own fallback drawable.
            if (!map.get("facePicPath").isEmpty()){
                Picasso.with(context).load(Uri.parse(map.get("facePicPath"))).placeholder(R.drawable.frame_fra_message_onduty_header).error(R.drawable.frame_fra_message_onduty_header).into(viewHolder.photo);
            }else {
                Picasso.with(context).load(R.drawable.frame_fra_message_onduty_header).into(viewHolder.photo);
            }

            // Any flag other than 1 or 2 leaves the time views as the inflated or recycled layout
            // had them.
            if (flag == 1) {
                viewHolder.startTimetext.setVisibility(View.GONE);
                viewHolder.startTime.setVisibility(View.GONE);
                viewHolder.endTimetext.setVisibility(View.GONE);
                viewHolder.endTime.setVisibility(View.GONE);
            } else if (flag == 2) {
                viewHolder.startTimetext.setVisibility(View.VISIBLE);
                viewHolder.startTime.setVisibility(View.VISIBLE);
                viewHolder.endTimetext.setVisibility(View.VISIBLE);
                viewHolder.endTime.setVisibility(View.VISIBLE);
                viewHolder.startTime.setText(map.get("applicationStime"));
                viewHolder.endTime.setText(map.get("applicationEtime"));
            }

        }
        return convertView;
    }

    /**
     * Holds a row's child views on the row's tag, so findViewById runs only when a row is
     * inflated.
     */
    static class ViewHolder {
        TextView name, staffId, BU, cardClock, startTime, endTime, status, signtime, startTimetext, endTimetext;
        ImageViewForRoundByXfermode portrait;
        ImageView photo;
        LinearLayout waiting, finish;
        CheckBox choose;
        TextView refuse, agree;

    }

    /**
     * Only stores the mode. Rows change after a redraw, for example through setAllChosed or
     * notifyDataSetChanged.
     */
    public void setAllChoiceOpen(boolean open) {
        Log.d(TAG, "-----------setAllChoiceOpen()-----------");
        this.open = open;
    }

    /**
     * Marks or clears every position from 0 to size minus 1, pending or finished, then redraws.
     * With 3 rows, true leaves state as {0=true, 1=true, 2=true}, and false removes those keys.
     * State is logged after each step.
     */
    public void setAllChosed(boolean bool) {
        Log.d(TAG, "-----------setAllChosed()-----------" + bool);
        for (int i = 0; i < list.size(); i++) {
            if (bool) {
                state.put(i, true);
            } else {
                state.remove(i);
            }
            Log.d(TAG, "-----------setAllChosed()-----------" + state.toString());
        }
        notifyDataSetChanged();

    }

    /**
     * Receives the row position when the agree action of a pending row is tapped outside
     * multi-select mode.
     */
    public interface OnAgreeListener {
        public void onClick(int position);
    }

    public void setOnAgreeListener(OnAgreeListener aggreeListener) {
        this.aggreeListener = aggreeListener;
    }

    /**
     * Receives the row position when the refuse action of a pending row is tapped outside
     * multi-select mode.
     */
    public interface OnRefuseListener {
        public void onClick(int positon);
    }

    public void setOnRefuseListener(OnRefuseListener refuseListener) {
        this.refuseListener = refuseListener;
    }
}
