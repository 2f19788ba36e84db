// Stand-in for com.haibin.calendarview (calendar library): a paged month calendar with a week bar.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.GregorianCalendar;

/**
 * A week bar over a ViewPager of month pages, one page per month from MIN_YEAR to MAX_YEAR; each
 * page is tagged with its position. One day is selected: a tap, scrollToCalendar or paging to
 * another month (today there, else its first day) selects it and tells the listener.
 */
public class CalendarView extends LinearLayout {
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2099;
    private static final int ITEM_HEIGHT_DP = 56;

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final ViewPager monthPager;
    private WeekBar weekBar;
    private OnCalendarSelectListener listener;
    private int weekStart = java.util.Calendar.SUNDAY;
    private int curYear;
    private int curMonth;
    private int curDay;
    private int selYear;
    private int selMonth;
    private int selDay;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        monthPager = new ViewPager(context);
        // The pager height is fixed at six rows of 56 dp, and the attributes go only to
        // LinearLayout, whereas the library reads its own layout XML attributes, such as the
        // calendar height, the year range and the view classes.
        int height = Math.round(6 * ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        addView(monthPager, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        updateCurrentDate();
        selYear = curYear;
        selMonth = curMonth;
        selDay = curDay;
        monthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int y = MIN_YEAR + position / 12;
                int m = position % 12 + 1;
                if (y != selYear || m != selMonth) {
                    select(y, m, y == curYear && m == curMonth ? curDay : 1, false);
                }
            }
        });
    }

    public void setMonthView(Class<? extends MonthView> cls) {
        monthPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return (MAX_YEAR - MIN_YEAR + 1) * 12;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                MonthView page = create(cls);
                page.setup(CalendarView.this, MIN_YEAR + position / 12, position % 12 + 1);
                page.setTag(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        monthPager.setCurrentItem(pageOf(selYear, selMonth), false);
    }

    /** The stand-in shows months only (no collapsed one-week mode), so the class is not used. */
    public void setWeekView(Class<? extends WeekView> cls) {
    }

    public void setWeekBar(Class<? extends WeekBar> cls) {
        weekBar = create(cls);
        addView(weekBar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekBar.onWeekStartChange(weekStart);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
    }

    public ViewPager getMonthViewPager() {
        return monthPager;
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    public int getCurDay() {
        return curDay;
    }

    /** Takes today from the clock again. */
    public void updateCurrentDate() {
        GregorianCalendar now = new GregorianCalendar();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        redrawPages();
    }

    /** Selects the day (month 1 to 12) and shows its month. */
    public void scrollToCalendar(int year, int month, int day) {
        select(year, month, day, false);
    }

    public void setWeekStarWithSun() {
        setWeekStart(java.util.Calendar.SUNDAY);
    }

    public void setWeekStarWithMon() {
        setWeekStart(java.util.Calendar.MONDAY);
    }

    public void setWeekStarWithSat() {
        setWeekStart(java.util.Calendar.SATURDAY);
    }

    private void setWeekStart(int day) {
        if (weekStart != day) {
            weekStart = day;
            weekBar.onWeekStartChange(day);
            redrawPages();
        }
    }

    void select(int year, int month, int day, boolean isClick) {
        Calendar c = dayOf(new GregorianCalendar(year, month - 1, day), month);
        if (c.getYear() < MIN_YEAR || c.getYear() > MAX_YEAR) {
            listener.onCalendarOutOfRange(c);
            return;
        }
        selYear = c.getYear();
        selMonth = c.getMonth();
        selDay = c.getDay();
        monthPager.setCurrentItem(pageOf(selYear, selMonth), false);
        redrawPages();
        listener.onCalendarSelect(c, isClick);
    }

    boolean isSelected(Calendar c) {
        return c.getYear() == selYear && c.getMonth() == selMonth && c.getDay() == selDay;
    }

    /** The day in cell index (0 to 41, row by row) of the page for year and month (1 to 12). */
    Calendar cellOf(int year, int month, int index) {
        GregorianCalendar g = new GregorianCalendar(year, month - 1, 1);
        g.add(java.util.Calendar.DAY_OF_MONTH, index - (g.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7);
        return dayOf(g, month);
    }

    private Calendar dayOf(GregorianCalendar g, int pageMonth) {
        int y = g.get(java.util.Calendar.YEAR);
        int m = g.get(java.util.Calendar.MONTH) + 1;
        int d = g.get(java.util.Calendar.DAY_OF_MONTH);
        return new Calendar(y, m, d, g.get(java.util.Calendar.DAY_OF_WEEK) - 1, m == pageMonth,
                y == curYear && m == curMonth && d == curDay);
    }

    private static int pageOf(int year, int month) {
        return (year - MIN_YEAR) * 12 + month - 1;
    }

    private void redrawPages() {
        for (int i = 0; i < monthPager.getChildCount(); i++) {
            monthPager.getChildAt(i).invalidate();
        }
    }

    private <T> T create(Class<T> cls) {
        try {
            return cls.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
