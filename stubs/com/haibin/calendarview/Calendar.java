// Stand-in for com.haibin.calendarview (calendar library): one day as the calendar shows it.
package com.haibin.calendarview;

/**
 * One day of a month page. Months run 1 to 12; week runs 0 (Sunday) to 6 (Saturday).
 */
public class Calendar {
    private final int year;
    private final int month;
    private final int day;
    private final int week;
    private final boolean currentMonth;
    private final boolean currentDay;

    Calendar(int year, int month, int day, int week, boolean currentMonth, boolean currentDay) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.week = week;
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getWeek() {
        return week;
    }

    /** True when the day belongs to the month its page shows. */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    /** True when the day is the calendar's today. */
    public boolean isCurrentDay() {
        return currentDay;
    }

    // The project sets no scheme marks and the stand-in has no lunar calendar: a day carries none.
    public String getScheme() {
        return "";
    }

    public int getSchemeColor() {
        return 0;
    }

    public String getLunar() {
        return "";
    }
}
