/*
 * Shows a grid of date-range buttons identified by numeric ids and reports the range chosen. Ids
 * 1–6, 19 and 20 cover relative periods (today, yesterday, week to date, last week, month to date,
 * last month, year to date, last year), ids 7–17 cover single past months, and id 18 opens a
 * DialogChooseDateRange for a custom range. Each preset button computes its range via
 * getSelExistDateRange at click time and hands it to onBtnClick, which by default only dismisses,
 * so a subclass overrides it to receive the choice. The static getSelResult turns an id, plus
 * custom dates for id 18, into a SelResult holding dates, a custom flag and a display label;
 * onCreate also uses it to label the month buttons. weekStart must be 1 to 3 and is checked both
 * in the constructor and in getSelResult.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Date;

public class DialogSelDays extends Dialog
{
    /**
     * One button per id; the digit in each name is the id passed to onBtnClick, with btn18 being
     * the custom-range button.
     */
    private Button btn1 , btn2 , btn3 , btn4 , btn5 , btn6 ,   btn7 , btn8 , btn9 , btn10 ,
            btn11 , btn12 , btn13 , btn14 , btn15 , btn16 , btn17 , btn18 , btn19 , btn20 ;
    /**
     * Passed unchanged to DialogChooseDateRange when the custom button is pressed; not used for
     * any preset id.
     */
    private Date customStart , customEnd , customSelMax , customSelMin ;
    private int weekStart ;
    /**
     * In getSelResult, id 3 is the month-to-date range.
     */
    public static final int DefaultNonCustomId = 3 ;

    /**
     * Result of mapping an id to a range: id echoes the input id, isCustomRange is true only for
     * id 18, and rangeString is the label shown for the range.
     */
    public static class SelResult
    {
        public int id ;
        public Date dateStart , dateEnd ;
        public boolean isCustomRange ;
        public String rangeString ;
    }

    /**
     * weekStart is validated before anything is stored, so a bad value fails at construction
     * rather than later when a week button is clicked.
     */
    public DialogSelDays( Context context , Date customStart , Date customEnd , Date customSelMax , Date customSelMin , int weekStart )
    {
        super( context );
        if ( weekStart < 1 || weekStart > 3 )
            throw new RuntimeException( "weekStart range error: 1~3" ) ;
        this.customStart = customStart ;
        this.customEnd = customEnd ;
        this.customSelMax = customSelMax ;
        this.customSelMin = customSelMin ;
        this.weekStart = weekStart ;
    }


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Window features must be requested before content is set, so this order must be kept.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        this.setContentView( R.layout.publib_dialog_seldates );

        btn1 = (Button)this.findViewById(R.id.publib_dialog_seldays_btn_1 );
        btn2 = (Button)this.findViewById(R.id.publib_dialog_seldays_btn_2 );
        btn3 = (Button)this.findViewById(R.id.publib_dialog_seldays_btn_3 );
        btn4 = (Button)this.findViewById(R.id.publib_dialog_seldays_btn_4 );
        btn5 = (Button)this.findViewById(R.id.publib_dialog_seldays_btn_5 );
        btn6 = (Button)this.findViewById(R.id.publib_dialog_seldays_btn_6 );
        btn7 = (Button)this.findViewById(R.id.publib_dialog_seldays_btn_7 );
        btn8 = (Button)this.findViewById(R.id.publib_dialog_seldays_btn_8 );
        btn9 = (Button)this.findViewById(R.id.publib_dialog_seldays_btn_9 );
        btn10 = (Button)this.findViewById(R.id.publib_dialog_seldays_btn_10) ;
        btn11 = (Button)this.findViewById( R.id.publib_dialog_seldays_btn_11 ) ;
        btn12 = (Button)this.findViewById( R.id.publib_dialog_seldays_btn_12 ) ;
        btn13 = (Button)this.findViewById( R.id.publib_dialog_seldays_btn_13 ) ;
        btn14 = (Button)this.findViewById( R.id.publib_dialog_seldays_btn_14 ) ;
        btn15 = (Button)this.findViewById( R.id.publib_dialog_seldays_btn_15 ) ;
        btn16 = (Button)this.findViewById( R.id.publib_dialog_seldays_btn_16 ) ;
        btn17 = (Button)this.findViewById( R.id.publib_dialog_seldays_btn_17 ) ;
        btn18 = (Button)this.findViewById( R.id.publib_dialog_seldays_btn_18 ) ;
        btn19 = (Button)this.findViewById( R.id.publib_dialog_seldays_btn_19 ) ;
        btn20 = (Button)this.findViewById( R.id.publib_dialog_seldays_btn_20 ) ;

        // Each listener recomputes its range when clicked, not when the dialog is built, so a
        // dialog left open past midnight gives ranges for the new day. Inside a lambda, this is
        // the enclosing DialogSelDays instance.
        btn1.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 1 , getSelExistDateRange( 1 , weekStart ) , false ) ;
        });
        btn2.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 2 , getSelExistDateRange( 2 , weekStart ) , false ) ;
        });
        btn3.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 3 , getSelExistDateRange( 3 , weekStart ) , false ) ;
        });
        btn4.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 4 , getSelExistDateRange( 4 , weekStart ) , false ) ;
        });
        btn5.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 5 , getSelExistDateRange( 5 , weekStart ) , false ) ;
        });
        btn6.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 6 , getSelExistDateRange( 6 , weekStart ) , false ) ;
        });
        btn7.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 7 , getSelExistDateRange( 7 , weekStart ) , false ) ;
        });
        btn8.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 8 , getSelExistDateRange( 8 , weekStart ) , false ) ;
        });
        btn9.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 9 , getSelExistDateRange( 9 , weekStart ) , false ) ;
        });
        btn10.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 10 , getSelExistDateRange( 10 , weekStart ) , false ) ;
        });
        btn11.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 11 , getSelExistDateRange( 11 , weekStart ) , false ) ;
        });
        btn12.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 12 , getSelExistDateRange( 12 , weekStart ) , false ) ;
        });
        btn13.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 13 , getSelExistDateRange( 13 , weekStart ) , false ) ;
        });
        btn14.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 14 , getSelExistDateRange( 14 , weekStart ) , false ) ;
        });
        btn15.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 15 , getSelExistDateRange( 15 , weekStart ) , false ) ;
        });
        btn16.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 16 , getSelExistDateRange( 16 , weekStart ) , false ) ;
        });
        btn17.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 17 , getSelExistDateRange( 17 , weekStart ) , false ) ;
        });
        btn19.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 19 , getSelExistDateRange( 19 , weekStart ) , false ) ;
        });
        btn20.setOnClickListener( (View v) ->
        {
            onBtnClick( this , 20 , getSelExistDateRange( 20 , weekStart ) , false ) ;
        });
        btn18.setOnClickListener( (View v) ->
        {
            // The picker is an anonymous subclass, so DialogSelDays.this is needed there to reach
            // the outer dialog; a plain this would refer to the picker.
            DialogChooseDateRange dialogChooseDateRange = new DialogChooseDateRange( DialogSelDays.this.getContext() , customStart , customEnd , customSelMax , customSelMin , weekStart )
            {
                @Override
                protected void OnDateRangeChoosed( Date startDate , Date endDate )
                {
                    super.OnDateRangeChoosed( startDate , endDate ) ;
                    // The custom range is forwarded with id 18 and isCustomRange true, after the
                    // picker's own handling has run, in the same shape as the preset buttons: a
                    // two-element start, end array.
                    onBtnClick( DialogSelDays.this , 18 , new Date[]{ startDate , endDate } , true ) ;
                }
            };
            dialogChooseDateRange.show();
        });
        // Only buttons 7–17, 19 and 20 get labels computed here; buttons 1–6 and 18 keep their
        // layout text. The labels are computed once at creation and are not refreshed if the month
        // changes while the dialog is open, although the ranges behind the buttons are recomputed
        // on each click.
        btn7.setText( getSelResult( this.getContext() , 7, null , null ,weekStart ).rangeString ) ;
        btn8.setText( getSelResult( this.getContext() , 8, null , null ,weekStart ).rangeString ) ;
        btn9.setText( getSelResult( this.getContext() , 9, null , null ,weekStart ).rangeString ) ;
        btn10.setText( getSelResult( this.getContext() , 10, null , null ,weekStart ).rangeString ) ;
        btn11.setText( getSelResult( this.getContext() , 11, null , null ,weekStart ).rangeString ) ;
        btn12.setText( getSelResult( this.getContext() , 12, null , null ,weekStart ).rangeString ) ;
        btn13.setText( getSelResult( this.getContext() , 13, null , null ,weekStart ).rangeString ) ;
        btn14.setText( getSelResult( this.getContext() , 14, null , null ,weekStart ).rangeString ) ;
        btn15.setText( getSelResult( this.getContext() , 15, null , null ,weekStart ).rangeString ) ;
        btn16.setText( getSelResult( this.getContext() , 16, null , null ,weekStart ).rangeString ) ;
        btn17.setText( getSelResult( this.getContext() , 17, null , null ,weekStart ).rangeString ) ;
        btn19.setText( getSelResult( this.getContext() , 19, null , null ,weekStart ).rangeString ) ;
        btn20.setText( getSelResult( this.getContext() , 20, null , null ,weekStart ).rangeString ) ;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Default handler for every button: dismiss only. storeDates is always a two-element array of
     * start and end; dialogSelDays is the dialog that produced the choice.
     */
    protected void onBtnClick( DialogSelDays dialogSelDays , int id , Date[] storeDates , boolean isCustomRange )
    {
        this.dismiss() ;
    }


    /**
     * Static, so callers can rebuild a result from a stored id without showing the dialog.
     * customDateStart and customDateEnd are read only for id 18 and ignored for every other id.
     * For an id with no branch, for example 0 or 21, it throws.
     */
    public static SelResult getSelResult( Context context , int id , Date customDateStart , Date customDateEnd , int weekStart )
    {
        if ( weekStart < 1 || weekStart > 3 )
            throw new RuntimeException( "weekStart range error: 1~3" ) ;
        SelResult selResult = new SelResult() ;
        Date[] dateRange ;
        // Each branch compares the id for equality, so the order of the branches (19 and 20 before
        // 3) does not change which one is taken.
        if (id == 1)
        {
            dateRange = getSelExistDateRange( 1 , weekStart ) ;
            selResult.isCustomRange = false ;
            // Ids 1–6, 19 and 20 take a fixed localized string as their label, independent of the
            // dates computed.
            selResult.rangeString = context.getString( R.string.today ) ;
        }
        else if (id == 2)
        {
            dateRange = getSelExistDateRange( 2 , weekStart );
            selResult.isCustomRange = false ;
            selResult.rangeString = context.getString( R.string.yesterday ) ;
        }
        else if (id == 19)
        {
            dateRange = getSelExistDateRange( 19 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = context.getString( R.string.week_to_date ) ;
        }
        else if (id == 20)
        {
            dateRange = getSelExistDateRange( 20 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = context.getString( R.string.last_week ) ;
        }
        else if (id == 3)
        {
            dateRange = getSelExistDateRange( 3 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = context.getString( R.string.month_to_date ) ;
        }
        else if (id == 4)
        {
            dateRange = getSelExistDateRange( 4 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = context.getString( R.string.last_month ) ;
        }
        else if (id == 5)
        {
            dateRange = getSelExistDateRange( 5 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = context.getString( R.string.year_to_date ) ;
        }
        else if (id == 6)
        {
            dateRange = getSelExistDateRange( 6 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = context.getString( R.string.last_year ) ;
        }
        else if (id == 7)
        {
            dateRange = getSelExistDateRange( 7 , weekStart ) ;
            selResult.isCustomRange = false ;
            // Ids 7–17 are labelled from the start date of their month range through
            // getRangeStringForMonth, so the label shows which month it is rather than a fixed
            // phrase.
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id == 8)
        {
            dateRange = getSelExistDateRange( 8 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id == 9)
        {
            dateRange = getSelExistDateRange( 9 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id == 10)
        {
            dateRange = getSelExistDateRange( 10 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id == 11)
        {
            dateRange = getSelExistDateRange( 11 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id == 12)
        {
            dateRange = getSelExistDateRange( 12 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id == 13)
        {
            dateRange = getSelExistDateRange( 13 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id ==14)
        {
            dateRange = getSelExistDateRange( 14 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id ==15)
        {
            dateRange = getSelExistDateRange( 15 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id ==16)
        {
            dateRange = getSelExistDateRange( 16 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id ==17)
        {
            dateRange = getSelExistDateRange( 17 , weekStart ) ;
            selResult.isCustomRange = false ;
            selResult.rangeString = getRangeStringForMonth( context , dateRange[ 0 ] ) ;
        }
        else if (id ==18)        //custom date range
        {
            // The custom id carries no dates of its own, so both bounds must be supplied; a
            // missing one throws instead of producing a half-empty result.
            if ( customDateStart == null || customDateEnd == null )
                throw new RuntimeException( "the id is custom id, should provide default dates" ) ;
            else
            {
                try
                {
                    // Custom dates are used exactly as given, without the normalization
                    // getSelExistDateRange applies to preset ranges.
                    dateRange = new Date[]{ customDateStart , customDateEnd } ;
                    selResult.isCustomRange = true ;
                    // The label joins the start and end formatted with the same format code 3,
                    // separated by "~". Any exception raised while building it is rethrown as a
                    // RuntimeException with a fixed message.
                    selResult.rangeString = PubTool.getDateTimeString( context , customDateStart , 3 )
                            + "~" + PubTool.getDateTimeString( context , customDateEnd , 3 ) ;
                }
                catch (Exception exc)
                {
                    throw new RuntimeException( "Custom id (=18) error" ) ;
                }

            }
        }
        else
            throw new RuntimeException( "no such case" );
        // Every branch above either assigns dateRange or throws, so dateRange is always set when
        // these lines run.
        selResult.dateStart = dateRange[ 0 ] ;
        selResult.dateEnd = dateRange[ 1 ] ;
        selResult.id = id ;
        return selResult ;
    }

    /**
     * Computes the start and end for a preset id relative to the current date. Id 18 has no branch
     * and throws "invalid id", which is why only getSelResult's custom branch and the picker
     * callback produce id 18 results.
     */
    private static Date[] getSelExistDateRange( int btnId , int weekStart )
    {
        Date dateStart , dateEnd ;
        if (btnId == 1)              //today
        {
            // Start and end come from two separate calls.
            dateStart = PubTool.getTodayNoTimeUsePool() ;
            dateEnd = PubTool.getTodayNoTimeUsePool() ;
        }
        else if (btnId == 2)         //yesterday
        {
            dateStart = PubTool.getYesterdayNoTimeUsePool() ;
            dateEnd = PubTool.getYesterdayNoTimeUsePool() ;
        }
        else if (btnId == 19 )       //this week to today
        {
            // The last argument is a week offset: 0 is the current week, and -1 is the previous
            // week (id 20 below). weekStart decides which day a week begins on.
            dateStart = PubTool.getWeekStartAndEndSecUsePool( new Date() , weekStart , 0 )[ 0 ] ;
            // Unlike last week, the to-date ranges (ids 19, 3 and 5) end today rather than at the
            // end of the period.
            dateEnd = PubTool.getTodayNoTimeUsePool() ;
        }
        else if (btnId == 20 )       //last week
        {
            Date[] weekStartEnd = PubTool.getWeekStartAndEndSecUsePool( new Date() , weekStart , -1 ) ;
            dateStart = weekStartEnd[ 0 ] ;
            dateEnd = weekStartEnd[ 1 ] ;

        }
        else if (btnId == 3)         //month to today
        {
            dateStart = PubTool.getMonthStartUsePool( 0 ) ;
            dateEnd = PubTool.getTodayNoTimeUsePool() ;
        }
        else if (btnId == 4)            //last month
        {
            dateStart = PubTool.getMonthStartUsePool( -1 ) ;
            // For a full past period the end comes from the matching end helper with the same
            // offset as the start, so both bounds lie in the same month or year.
            dateEnd = PubTool.getMonthEndSecUsePool( -1 ) ;
        }
        else if (btnId == 5)         //year to today
        {
            dateStart = PubTool.getYearStartUsePool( 0 ) ;
            dateEnd = PubTool.getTodayNoTimeUsePool() ;
        }
        else if (btnId == 6)            //last year
        {
            dateStart = PubTool.getYearStartUsePool( -1 ) ;
            dateEnd = PubTool.getYearEndSecUsePool( -1 ) ;
        }
        else if (btnId == 7)
        {
            // Ids 7–17 step one month further back each: the offset is 5 minus the id, so id 7
            // gives -2, id 8 gives -3 and id 17 gives -12. Together with id 4 (offset -1) this
            // covers twelve consecutive past months.
            dateStart = PubTool.getMonthStartUsePool( -2 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -2 ) ;
        }
        else if (btnId == 8)
        {
            dateStart = PubTool.getMonthStartUsePool( -3 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -3 ) ;
        }
        else if (btnId == 9)
        {
            dateStart = PubTool.getMonthStartUsePool( -4 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -4 ) ;
        }
        else if (btnId == 10)
        {
            dateStart = PubTool.getMonthStartUsePool( -5 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -5 ) ;
        }
        else if (btnId == 11)
        {
            dateStart = PubTool.getMonthStartUsePool( -6 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -6 ) ;
        }
        else if (btnId == 12)
        {
            dateStart = PubTool.getMonthStartUsePool( -7 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -7 ) ;
        }
        else if (btnId == 13)
        {
            dateStart = PubTool.getMonthStartUsePool( -8 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -8 ) ;
        }
        else if (btnId == 14)
        {
            dateStart = PubTool.getMonthStartUsePool( -9 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -9 ) ;
        }
        else if (btnId == 15)
        {
            dateStart = PubTool.getMonthStartUsePool( -10 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -10 ) ;
        }
        else if (btnId == 16)
        {
            dateStart = PubTool.getMonthStartUsePool( -11 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -11 ) ;
        }
        else if (btnId == 17)
        {
            dateStart = PubTool.getMonthStartUsePool( -12 ) ;
            dateEnd = PubTool.getMonthEndSecUsePool( -12 ) ;
        }
        else
            throw new RuntimeException( "invalid id" );
        // Both bounds, including the ones from the end helpers, pass through getNoTimeUsePool
        // before being returned, so every preset range is normalized the same way at both ends.
        return new Date[]{ PubTool.getNoTimeUsePool( dateStart ) , PubTool.getNoTimeUsePool( dateEnd ) } ;
    }


    /**
     * Builds a month button label from the range start. If that date is in the current year, the
     * label is just the month. If it is in the same year as the start of last year, the label is
     * the last-year prefix, a space and the month. Otherwise it is the year, a dash and the month.
     */
    private static String getRangeStringForMonth( Context context , Date start )
    {
        String monthLabel = PubTool.getDateTimeString( context , start , 21 ) ;
        String yearLabel = PubTool.getDateTimeString( context , start , 6 ) ;
        String rangeString = monthLabel ;
        // The current date is read on each call, so the same start date can get a different label
        // after the year changes.
        if ( ! PubTool.isSameYearUsePool( start , new Date() ) )
        {
            // Last year is found by comparing against the start of the previous year, not by
            // subtracting from the year number.
            if ( PubTool.isSameYearUsePool( start , PubTool.getYearStartUsePool( -1 ) ) )      //is last year
                rangeString = context.getString( R.string.last_year_prefix ) + " " + monthLabel ;
            else
                rangeString = yearLabel + "-" + monthLabel ;
        }
        return rangeString ;
    }

}
