package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time helpers for the attendance screens.
 */
public class TimeUtil {
    private static final String TAG = "[FMP]" + TimeUtil.class.getSimpleName();

    /** Shift ids as the server and the filter popups use them. */
    private static final int DAY_SHIFT = 1;
    private static final int NIGHT_SHIFT = 2;

    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?");

    /**
     * The shift (1 day, 2 night) that the clock is in now, from the staff's classSplitTime.
     * The value holds the switch times as HH:mm or HH:mm:ss. With two times ("08:00-20:00"), the
     * day shift runs from the first up to the second and the night shift the rest of the day.
     * With one time ("08:00"), the day shift starts then and lasts twelve hours. A value with no
     * time in it (empty, "null") gives the day shift.
     */
    public static int compareClassSplitTime(String classSplitTime) {
        Calendar now = Calendar.getInstance();
        int nowSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        int shift = shiftAt(classSplitTime, nowSeconds);
        Log.d(TAG, "compareClassSplitTime(): " + classSplitTime + " -> " + shift);
        return shift;
    }

    private static int shiftAt(String classSplitTime, int nowSeconds) {
        List<Integer> times = new ArrayList<>();
        Matcher m = TIME.matcher(classSplitTime == null ? "" : classSplitTime);
        while (m.find()) {
            int seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60;
            times.add(m.group(3) == null ? seconds : seconds + Integer.parseInt(m.group(3)));
        }
        if (times.isEmpty()) {
            return DAY_SHIFT;
        }
        int start = times.get(0);
        int end = times.size() >= 2 ? times.get(1) : (start + 12 * 3600) % (24 * 3600);
        // A day shift may run past midnight ("20:00-08:00"), so the range can wrap.
        boolean day = start <= end ? nowSeconds >= start && nowSeconds < end
                : nowSeconds >= start || nowSeconds < end;
        return day ? DAY_SHIFT : NIGHT_SHIFT;
    }
}
