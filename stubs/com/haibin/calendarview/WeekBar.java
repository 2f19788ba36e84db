// Stand-in for com.haibin.calendarview (calendar library): the weekday label row above the months.
package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A horizontal row whose subclass fills in the labels.
 */
public abstract class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
    }

    /**
     * Called when the bar is set and whenever the first day of the week changes.
     * @param weekStart 1 = Sunday, 2 = Monday, 7 = Saturday (java.util.Calendar's day numbers)
     */
    protected abstract void onWeekStartChange(int weekStart);
}
