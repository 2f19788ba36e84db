// Stand-in for com.haibin.calendarview (calendar library): the cell sizes and paints its views draw with.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * Fields the month and week views' drawing hooks use. Day numbers and the small text under them
 * are centred on the x they are drawn at.
 */
abstract class BaseView extends View {
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    protected final Paint mCurMonthTextPaint;
    protected final Paint mOtherMonthTextPaint;
    protected final Paint mCurDayTextPaint;
    protected final Paint mSchemeTextPaint;
    protected final Paint mSelectTextPaint;
    protected final Paint mCurMonthLunarTextPaint;
    protected final Paint mOtherMonthLunarTextPaint;
    protected final Paint mCurDayLunarTextPaint;
    protected final Paint mSelectedLunarTextPaint;
    protected final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    BaseView(Context context) {
        super(context);
        // Sizes and colours are fixed here; the library takes them from the CalendarView's XML
        // attributes.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        mCurMonthTextPaint = text(0xFF333333, 15 * sp);
        mOtherMonthTextPaint = text(0xFFBBBBBB, 15 * sp);
        mCurDayTextPaint = text(0xFF1E88E5, 15 * sp);
        mSchemeTextPaint = text(0xFF333333, 15 * sp);
        mSelectTextPaint = text(0xFF000000, 15 * sp);
        mCurMonthLunarTextPaint = text(0xFF666666, 9 * sp);
        mOtherMonthLunarTextPaint = text(0xFFBBBBBB, 9 * sp);
        mCurDayLunarTextPaint = text(0xFF1E88E5, 9 * sp);
        mSelectedLunarTextPaint = text(0xFF333333, 9 * sp);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0xFFBBDEFB);
    }

    private static Paint text(int color, float size) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(color);
        p.setTextSize(size);
        return p;
    }
}
