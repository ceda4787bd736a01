package com.TalnoVex.FiiRichHumanLogistics.plug_in.weekpicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * One week, Monday to Sunday, numbered as the server numbers weeks (ISO 8601: week 1 is the week
 * holding the year's first Thursday, so the last days of December can belong to week 1 of the
 * next year and the first days of January to the last week of the year before).
 */
public class Week {

    private final Date beginDate;
    private final Date endDate;
    private final int year;
    private final int weekNum;

    /** The week that holds the given day. */
    public Week(Date day) {
        Calendar calendar = calendar();
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        beginDate = calendar.getTime();
        year = calendar.getWeekYear();
        weekNum = calendar.get(Calendar.WEEK_OF_YEAR);
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        endDate = calendar.getTime();
    }

    /** A calendar counting weeks as the server does: from Monday, week 1 with at least 4 days. */
    static Calendar calendar() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        return calendar;
    }

    /** Monday of the week, at midnight. */
    public Date getWeekBeginDate() {
        return beginDate;
    }

    /** The year that the week number counts in (see the class comment). */
    public int getBeginYear() {
        return year;
    }

    /** The week's number in its year, from "1". */
    public String getWeekNum() {
        return String.valueOf(weekNum);
    }

    /** The week's first and last day, e.g. "2024.05.20-05.26". */
    public String getSelectWeekBeginAndEnd() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(beginDate) + "-"
                + new SimpleDateFormat("MM.dd", Locale.CHINA).format(endDate);
    }
}
