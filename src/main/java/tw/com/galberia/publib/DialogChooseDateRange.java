/*
 * Lets the user pick a start day and an end day and returns them through OnDateRangeChoosed when
 * the end is not before the start. dateStart and dateEnd are the shared state. The two inline
 * pickers, the buttons that open a DialogChooseDate and the today buttons each write one of them
 * and then call update(), which redraws the labels, the today icons and both pickers from that
 * state. OK checks the order; Cancel only closes.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogChooseDateRange extends Dialog {
    Date datePickerMaxDate=null;
    Date datePickerMinDate=null;

    SimpleDateFormat sdf=null;

    /**
     * Both must be non-null when onCreate runs, since they seed the pickers and the labels.
     */
    Date dateStart;
    Date dateEnd;

    /**
     * Passed on to DialogChooseDate, where only its calendar-style picker uses it.
     */
    int weekStart=0;

    TextView tvStart;
    TextView tvEnd;

    DatePicker dpStart;
    DatePicker dpEnd;

    Button btnStart;
    Button btnEnd;
    Button btnStartToday;
    Button btnEndToday;
    Button btnOk;
    Button btnCancel;

    public DialogChooseDateRange(final Context context, final Date dateStart, final Date dateEnd, final Date datePickerMaxDate, final Date datePickerMinDate){
        this(context,dateStart,dateEnd,datePickerMaxDate,datePickerMinDate,0);
    }

    public DialogChooseDateRange(final Context context, final Date dateStart, final Date dateEnd, final Date datePickerMaxDate, final Date datePickerMinDate,int weekStart){
        super(context);

        this.dateStart=dateStart;
        this.dateEnd=dateEnd;

        this.datePickerMaxDate=datePickerMaxDate;
        this.datePickerMinDate=datePickerMinDate;

        this.weekStart=weekStart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // update() formats both labels with this, so it must exist before the update() call at the
        // end of onCreate.
        sdf=new SimpleDateFormat(getContext().getString(R.string.date_time_format_19));

        setContentView(R.layout.publib_dialog_choose_date_range);

        dpStart =(DatePicker)findViewById(R.id.publib_dialog_choose_date_range_dp_s);
        dpEnd =(DatePicker)findViewById(R.id.publib_dialog_choose_date_range_dp_e);

        tvStart=(TextView)findViewById(R.id.publib_dialog_choose_date_range_tv_from);
        tvEnd=(TextView)findViewById(R.id.publib_dialog_choose_date_range_tv_to);

        btnStart=(Button)findViewById(R.id.publib_dialog_choose_date_range_btn_from);
        btnEnd=(Button)findViewById(R.id.publib_dialog_choose_date_range_btn_to);

        btnStartToday=(Button)findViewById(R.id.publib_dialog_choose_date_range_btn_from_today);
        btnEndToday=(Button)findViewById(R.id.publib_dialog_choose_date_range_btn_to_today);

        btnOk=(Button)findViewById(R.id.publib_dialog_choose_date_range_btn_ok);
        btnCancel=(Button)findViewById(R.id.publib_dialog_choose_date_range_btn_cancel);

        // The picker-dialog buttons are shown only on API 21 and later, where DialogChooseDate,
        // given forceToSpinner false, uses its calendar-style picker.
        if(Build.VERSION.SDK_INT>=21){
            btnStart.setVisibility(View.VISIBLE);
            btnEnd.setVisibility(View.VISIBLE);
        }
        else{
            btnStart.setVisibility(View.GONE);
            btnEnd.setVisibility(View.GONE);
        }

        if(datePickerMaxDate!=null){
            dpStart.setMaxDate(datePickerMaxDate.getTime());
            dpEnd.setMaxDate(datePickerMaxDate.getTime());
        }

        if(datePickerMinDate!=null){
            dpStart.setMinDate(datePickerMinDate.getTime());
            dpEnd.setMinDate(datePickerMinDate.getTime());
        }

        // Turning off state saving keeps a restored view state from replacing the date set by
        // init. The calendar c is reused below for dateEnd.
        dpStart.setSaveEnabled(false);
        Calendar c=PubTool.getCalendar(dateStart);
        // The early return skips update() when the picked day already equals dateStart. This way
        // the updateDate call inside update() does not start another round for a day it has just
        // applied.
        dpStart.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),(view, year, month, dayOfMonth) -> {
            Date date=PubTool.createDateUsePool(year,month,dayOfMonth);
            if(date.getTime()==dateStart.getTime())
                return;
            dateStart=date;
            update();
        });

        dpEnd.setSaveEnabled(false);
        c.setTime(dateEnd);
        dpEnd.init(c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH),(view, year, month, dayOfMonth) -> {
            Date date=PubTool.createDateUsePool(year,month,dayOfMonth);
            if(date.getTime()==dateEnd.getTime())
                return;
            dateEnd=date;
            update();
        });

        // The child dialog gets the picker's current limits, so these arguments are never null
        // even when no limit was given. Its chosen day flows back through the overridden hook into
        // dateStart.
        btnStart.setOnClickListener(v -> {
            new DialogChooseDate(getContext(),dateStart,new Date(dpStart.getMaxDate()),new Date(dpStart.getMinDate()),false,weekStart){
                @Override
                protected void OnDateChoosed(Date date) {
                    super.OnDateChoosed(date);

                    dateStart=date;
                    update();
                }
            }.show();
        });

        btnEnd.setOnClickListener(v -> {
            new DialogChooseDate(getContext(),dateEnd,new Date(dpEnd.getMaxDate()),new Date(dpEnd.getMinDate()),false,weekStart){
                @Override
                protected void OnDateChoosed(Date date) {
                    super.OnDateChoosed(date);

                    dateEnd=date;
                    update();
                }
            }.show();
        });

        // After update(), this button shows its off icon, since dateStart now matches today.
        btnStartToday.setOnClickListener(v -> {
            dateStart=PubTool.getTodayNoTimeUsePool();
            update();
        });

        btnEndToday.setOnClickListener(v -> {
            dateEnd=PubTool.getTodayNoTimeUsePool();
            update();
        });

        btnOk.setOnClickListener(v -> doBtnOkCancelClick(v));
        btnCancel.setOnClickListener(v -> doBtnOkCancelClick(v));

        // First draw of the labels, icons and pickers from the constructor's dates.
        update();
    }

    /**
     * The buttons are told apart by reference. Equal days pass, so a start and end on the same day
     * are accepted. An end before the start shows the invalid_date_range toast and leaves the
     * dialog open.
     */
    private void doBtnOkCancelClick(View v){
        if(v==btnOk){
            if(dateEnd.getTime()>=dateStart.getTime()){
                OnDateRangeChoosed(dateStart,dateEnd);
                dismiss();
            }
            else
                Toast.makeText(getContext(),getContext().getString(R.string.invalid_date_range),Toast.LENGTH_SHORT).show();
        }
        else if(v==btnCancel)
            this.dismiss();
    }

    /**
     * For each side, the label is formatted with sdf. The today icon switches to its off variant
     * when PubTool.isSameDateUsePool reports the date equals today. The picker is moved to the
     * year, month and day that PubTool returns for the date.
     */
    final void update(){
        tvStart.setText(sdf.format(dateStart));
        btnStartToday.setBackgroundResource((!PubTool.isSameDateUsePool(dateStart,PubTool.getTodayNoTimeUsePool()))?R.drawable.publib_ic_calendar_today:R.drawable.publib_ic_calendar_today_off);
        int[] ymd=PubTool.getYearMonthDayUsePool(dateStart);
        dpStart.updateDate(ymd[0],ymd[1],ymd[2]);

        tvEnd.setText(sdf.format(dateEnd));
        btnEndToday.setBackgroundResource((!PubTool.isSameDateUsePool(dateEnd,PubTool.getTodayNoTimeUsePool()))?R.drawable.publib_ic_calendar_today:R.drawable.publib_ic_calendar_today_off);
        ymd=PubTool.getYearMonthDayUsePool(dateEnd);
        dpEnd.updateDate(ymd[0],ymd[1],ymd[2]);
    }

    /**
     * Empty hook that subclasses override to receive the checked range.
     */
    protected void OnDateRangeChoosed(Date dateFrom,Date dateTo){ }
}
