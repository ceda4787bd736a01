package com.TalnoVex.FiiRichHumanLogistics.plug_in.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A month calendar for picking one day or a range of days, reported as yyyy-MM-dd texts under
 * "start" (and "end" for a range). In range mode the first tap marks the start and the second
 * the end; the report comes with the second tap (the same day twice gives a one-day range).
 * <p>
 * The date screens preselect the current range on a calendar of their own and then open
 * PopupWindowForCalendar, which makes another one. So selectSDate/selectEDate also leave the
 * range for the next calendar made, which takes it (once) and opens on its month.
 */
public class MyCalendar extends LinearLayout {
    private static final String TAG = "[FMP]" + MyCalendar.class.getSimpleName();

    public interface CalendarClickListener {
        void onCalendarItemClick(Map<String, String> dates);
    }

    private static Date pendingStart;
    private static Date pendingEnd;

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private final Calendar shownMonth = Calendar.getInstance();
    private final TextView title;
    private final TextView[] cells = new TextView[42];

    private boolean singleSelected = false;
    private boolean futureSelectable = true;
    private Date start;
    private Date end;
    private CalendarClickListener listener;

    public MyCalendar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);

        LinearLayout header = row();
        TextView prev = cell("<");
        title = cell("");
        TextView next = cell(">");
        header.addView(prev);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(next);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shownMonth.add(Calendar.MONTH, -1);
                refresh();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shownMonth.add(Calendar.MONTH, 1);
                refresh();
            }
        });
        addView(header);

        LinearLayout week = row();
        String weekdays = context.getString(R.string.calendar_weekdays);
        for (int i = 0; i < 7; i++) {
            TextView day = cell(String.valueOf(weekdays.charAt(i)));
            day.setTextColor(ContextCompat.getColor(context, R.color.colorText2));
            week.addView(day);
        }
        addView(week);

        OnClickListener dayListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDayClick((Date) v.getTag());
            }
        };
        for (int r = 0; r < 6; r++) {
            LinearLayout line = row();
            for (int c = 0; c < 7; c++) {
                TextView day = cell("");
                day.setPadding(0, pad, 0, pad);
                day.setOnClickListener(dayListener);
                cells[r * 7 + c] = day;
                line.addView(day);
            }
            addView(line);
        }

        // Takes the range an earlier calendar was given, once.
        start = pendingStart;
        end = pendingEnd;
        pendingStart = null;
        pendingEnd = null;
        showMonthOf(start != null ? start : new Date());
    }

    public void setSingleSelected(boolean singleSelected) {
        this.singleSelected = singleSelected;
    }

    /**
     * When false, days after today are shown greyed and cannot be picked.
     */
    public void setFutureSelectable(boolean futureSelectable) {
        this.futureSelectable = futureSelectable;
        refresh();
    }

    public void setCalendarListener(CalendarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks date as the start of the range (clearing its end) and shows its month.
     */
    public void selectSDate(Date date) {
        start = dayOf(date);
        end = null;
        pendingStart = start;
        pendingEnd = null;
        showMonthOf(start);
    }

    /**
     * Marks date as the end of the range; an end before the start swaps the two.
     */
    public void selectEDate(Date date) {
        end = dayOf(date);
        if (start != null && end.before(start)) {
            Date earlier = end;
            end = start;
            start = earlier;
        }
        pendingStart = start;
        pendingEnd = end;
        refresh();
    }

    private void onDayClick(Date day) {
        if (day == null) {
            return;
        }
        Map<String, String> dates = new HashMap<>();
        if (singleSelected) {
            start = day;
            end = null;
            dates.put("start", format.format(day));
        } else if (start == null || end != null) {
            // First tap of a new range.
            start = day;
            end = null;
            refresh();
            return;
        } else {
            if (day.before(start)) {
                end = start;
                start = day;
            } else {
                end = day;
            }
            dates.put("start", format.format(start));
            dates.put("end", format.format(end));
        }
        refresh();
        Log.d(TAG, "onCalendarItemClick(): " + dates);
        if (listener != null) {
            listener.onCalendarItemClick(dates);
        }
    }

    private void showMonthOf(Date date) {
        shownMonth.setTime(date);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    private void refresh() {
        title.setText(getContext().getString(R.string.calendar_title,
                shownMonth.get(Calendar.YEAR), shownMonth.get(Calendar.MONTH) + 1));
        Date today = dayOf(new Date());
        int main = ContextCompat.getColor(getContext(), R.color.colorMain);
        int text = ContextCompat.getColor(getContext(), R.color.colorText1);
        int disabled = ContextCompat.getColor(getContext(), R.color.colorView);

        Calendar day = (Calendar) shownMonth.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int lead = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int dayOfMonth = i - lead + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                cell.setText("");
                cell.setTag(null);
                cell.setEnabled(false);
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date date = day.getTime();
            boolean enabled = futureSelectable || !date.after(today);
            boolean edge = date.equals(start) || date.equals(end);
            boolean inside = start != null && end != null && date.after(start) && date.before(end);
            cell.setText(String.valueOf(dayOfMonth));
            cell.setTag(enabled ? date : null);
            cell.setEnabled(enabled);
            cell.setTextColor(edge ? Color.WHITE : !enabled ? disabled : date.equals(today) ? main : text);
            // Days inside the range get the main colour at one fifth strength.
            cell.setBackgroundColor(edge ? main : inside ? (main & 0x00FFFFFF) | 0x33000000 : Color.TRANSPARENT);
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView cell(String label) {
        TextView cell = new TextView(getContext());
        cell.setText(label);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    private static Date dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
