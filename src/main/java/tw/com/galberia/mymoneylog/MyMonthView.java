/*
 * Paints each month-grid cell: a rounded selection box, a small scheme badge at the top right, the
 * day number, and under it a short income/expense summary for that day. updateData groups records
 * by day into recordList and asks for a redraw. Each onDrawText call then looks its day up through
 * getInfo and lays the text out with drawInfoText.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.publib.PubTool;

public class MyMonthView  extends MonthView {

    /**
     * Filled only by updateData and read per cell by getInfo; a lookup hits only when both sides
     * build equal time-less Date keys.
     */
    private Map<Date,List<Record>> recordList=new HashMap<>(); //key:日期,value:記錄

    private Paint mTextPaint = new Paint();
    private Paint mSchemeBasicPaint = new Paint();
    private float mRadio;//標記的半徑
    private int mPadding;
    private float mSchemeBaseLine;
    public MyMonthView(Context context) {
        super(context);
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);

        // At density 2.0 the radius is (int)(7*2+0.5)=14 px and the padding (int)(4*2+0.5)=8 px.
        mRadio = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 4);
        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        // Baseline of the badge text below the badge top: the circle centre plus half the font
        // height, minus the descent, plus 1dp, measured with mSchemeBasicPaint rather than with
        // the mTextPaint that draws the text.
        mSchemeBaseLine = mRadio - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);
    }


    /**
     * Insets the box by mPadding on all four sides of the mItemWidth by mItemHeight cell, with
     * 15-px corner radii, using the library's selected paint.
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        //代替圓圈的圓角方形
        canvas.drawRoundRect(new RectF(x + mPadding, y + mPadding, x + mItemWidth - mPadding, y + mItemHeight - mPadding), 15, 15, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        //繪製標記圓圈與文字
        mSchemeBasicPaint.setColor(calendar.getSchemeColor());
        // With a 100-px cell, padding 8 and radius 14, the circle centre is at (x+85, y+22),
        // mRadio/2 left of the inner right edge; the text starts a full radius left of that edge,
        // at x+78.
        canvas.drawCircle(x + mItemWidth-mPadding - mRadio / 2, y + mPadding +mRadio, mRadio, mSchemeBasicPaint);
        canvas.drawText(calendar.getScheme(), x + mItemWidth-mPadding - mRadio, y+ mPadding + mSchemeBaseLine, mTextPaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // Lifts the day number by a sixth of the cell height to leave room for the summary lines
        // below it.
        int cy = y - mItemHeight/6;

        String d = String.valueOf(calendar.getDay());//日期數字

        String info=getInfo(calendar);

        // Selection wins over a scheme, and the current-day paints apply only to cells that have
        // neither.
        if (isSelected) {
            canvas.drawText(d, cx, mTextBaseLine + cy, checkSatSunThenGetNewTxtColor(calendar,mSelectTextPaint));
            drawInfoText(canvas,this.mSelectedLunarTextPaint,info,cx,mTextBaseLine + cy);
        } else if (hasScheme) {
            canvas.drawText(d, cx, mTextBaseLine + cy,checkSatSunThenGetNewTxtColor(calendar, calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint));
            drawInfoText(canvas,this.mCurMonthLunarTextPaint,info,cx,mTextBaseLine + cy);
        } else {
            canvas.drawText(d, cx, mTextBaseLine + cy, checkSatSunThenGetNewTxtColor(calendar, calendar.isCurrentDay() ? mCurDayTextPaint :     //當前日期日字
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint));     //當前月與其他月日字
            drawInfoText(canvas,calendar.isCurrentDay() ? mCurDayLunarTextPaint : calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint,info,cx,mTextBaseLine + cy);
        }
    }


    /**
     * dp轉px
     */
    private static int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel for positive values: 7dp at density 1.5 gives
        // (int)(10.5+0.5)=11 px.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * The layout wraps the text at the full cell width and is drawn from (cx, cy); the calendar's
     * text paints are centre-aligned, so each line is centred on the cell's middle.
     */
    private void drawInfoText(Canvas canvas, Paint targetPaint,String text,float cx,float cy) {
        // Both the layout and a TextPaint copy of the chosen paint are built on every draw; the
        // restore below undoes the translation for later cells.
        StaticLayout mInfoStaticLayout = PubTool.createMyStaticLayout(text, new TextPaint(targetPaint),mItemWidth ,Layout.Alignment.ALIGN_NORMAL,1.0F, 0.0F, true);
        canvas.save();
        canvas.translate(cx,cy);
        mInfoStaticLayout.draw(canvas);
        canvas.restore();
    }
    private String getInfo(Calendar calendar){
        String ans="";

        boolean isFindData=false;
        int cntIn=0,cntOu=0;
        double totIn=0,totOu=0;

        // The calendar's month is lowered by one before the date is built, and the result must
        // equal the keys updateData makes from record times, or the cell shows no summary.
        Date date=PubTool.createDateUsePool(calendar.getYear(),calendar.getMonth()-1,calendar.getDay());
        List<Record> listData=recordList.get(date);
        if (listData!=null && listData.size()>0){
            for (Record rd : listData) {
                isFindData=true;
                if (rd.getStype().getMtype().getIn()){
                    cntIn++;
                    totIn+=rd.getVal();
                }else{
                    cntOu++;
                    totOu+=rd.getVal();
                }
            }
        }

        if (isFindData){
            String str_in="";
            if (cntIn>0){ //收入
                str_in="+"+ PubTool.getMyDecimalFormats().df_4D.toStr(totIn)+(cntIn>1?"*":"");
            }
            String str_out="";
            if (cntOu>0){ //支出
                str_out="-"+ PubTool.getMyDecimalFormats().df_4D.toStr(totOu)+(cntOu >1?"*":"");
            }

            //合併
            ans=str_out;
            // Income goes on the first line and expense on the second, each marked * when it sums
            // more than one record. Two incomes totalling 150 and one expense of 30 give +150*, a
            // newline, then -30, with the numbers as df_4D formats them. With only income the text
            // ends in a newline; with no records it stays empty.
            if (str_in.length()>0){
                ans=str_in+"\n"+ans;
            }
        }
        return ans;
    }

    /**
     * Sunday (0) and Saturday (6) get a recoloured copy, so the shared library paint keeps its
     * colour for the other cells; any other day gets back the passed paint itself.
     */
    private Paint checkSatSunThenGetNewTxtColor(Calendar calendar,Paint oriPaint){
        Paint ans=oriPaint;
        if (calendar.getWeek()==0){ //日 0=Day.SUNDAY
            ans=new Paint(oriPaint);
            ans.setColor(ContextCompat.getColor(getContext(),R.color.sun_text_color));
        }else if (calendar.getWeek()==6){ //六 6=Day.SATURDAY
            ans=new Paint(oriPaint);
            ans.setColor(ContextCompat.getColor(getContext(),R.color.sat_text_color));
        }
        return ans;
    }


    //更新資料
    public void updateData(List<Record> list){
        // Iterates over a copy of the argument; a null list throws before the old data is cleared.
        List<Record> listCopy=new ArrayList<>(list);

        recordList.clear();
        for (Record rd:listCopy){
            Date d=PubTool.getNoTimeUsePool(new Date(rd.getTime())); //不含時間當key
            List<Record> listData=recordList.get(d);
            if (listData==null){
                listData=new ArrayList<>();
                recordList.put(d,listData);
            }
            listData.add(rd);
        }
        invalidate();
    }

}
