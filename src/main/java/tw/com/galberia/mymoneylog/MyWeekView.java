/*
 * Paints each day cell of a calendar week row. The selected day gets a translucent inset box, a
 * marked day gets a small filled circle with its scheme text near the top right, and every day
 * shows its number above a lunar line. Sizes are fixed in dp and converted to pixels once in the
 * constructor. The drawing callbacks combine them with the cell width, height and text base line
 * inherited from WeekView.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

public class MyWeekView extends WeekView {

    private Paint mMyTextPaint = new Paint();
    private Paint mSchemeBasicPaint = new Paint();
    private float mSchemeBaseLine;
    /**
     * mRadio is the marker circle radius (7dp); mPadding is the 4dp inset used for both the
     * selection box and the circle.
     */
    private float mRadio;
    private int mPadding;

    public MyWeekView(Context context) {
        super(context);

        mMyTextPaint.setTextSize(dipToPx(context, 8));
        mMyTextPaint.setColor(Color.WHITE);
        mMyTextPaint.setAntiAlias(true);
        mMyTextPaint.setFakeBoldText(true);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        // This is only an initial colour, since onDrawScheme sets the day's scheme colour before
        // drawing each circle.
        mSchemeBasicPaint.setColor(0xffed5353);
        mSchemeBasicPaint.setFakeBoldText(true);

        mRadio = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 4);
        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        // Offset below the top inset for the scheme text base line: mRadio reaches the circle
        // centre, and half the font height minus the descent plus 1dp moves the text down from
        // there.
        mSchemeBaseLine = mRadio - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);

    }

    /**
     * 画选中的日期
     *
     * @param canvas     canvas
     * @param calendar   日历日历calendar
     * @param x          日历Card x起点坐标
     * @return true 则继续绘制onDrawScheme
     *
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {

        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0x80CFCFCF);
        // The box fills the cell minus mPadding on every side; returning true lets onDrawScheme
        // draw its marker on top.
        canvas.drawRect(x+mPadding, mPadding, x + mItemWidth-mPadding, mItemHeight-mPadding, mSelectedPaint);
        return true;
    }

    /**
     * 画标记的事件日期
     *
     * @param canvas   canvas
     * @param calendar 日历日历calendar
     * @param x        日历Card x起点坐标
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

        mSchemeBasicPaint.setColor(calendar.getSchemeColor());//如果单独标记颜色、则会使用这个颜色
        // The circle centre sits mPadding plus one radius below the top, and half a radius left of
        // the right inset.
        canvas.drawCircle(x + mItemWidth - mPadding - mRadio / 2, mPadding + mRadio, mRadio, mSchemeBasicPaint);


        // The text starts a full radius left of the right inset and uses mMyTextPaint's 8dp white
        // bold style.
        canvas.drawText(calendar.getScheme(), x + mItemWidth - mPadding - mRadio, mPadding + mSchemeBaseLine, mMyTextPaint);

    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {

        // The day number is raised by a sixth of the cell height and the lunar text lowered by a
        // tenth, both by integer division; a 60px cell gives -10 and +6.
        int cx = x + mItemWidth / 2;
        int top = -mItemHeight / 6;
        // Paints are chosen by priority: selected, then marked, then today, then current month,
        // and otherwise other month.
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, mSelectTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, mSelectedLunarTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10, mCurMonthLunarTextPaint);

        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);

            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + mItemHeight / 10,
                    calendar.isCurrentDay() ? mCurDayLunarTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint);
        }
    }



    private static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 7dp at density 1.5 is 10.5,
        // which becomes 11.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
