/*
 * Lets the user pick one day, optionally held between a max and a min limit, and returns it
 * through the OnDateChoosed hook. The shorter constructors chain to the full one, which defaults
 * to the spinner picker and weekStart 0. onCreate picks one of two DatePicker views in the layout,
 * applies the limits and loads the starting date. It then wires OK and Cancel to onClick, which
 * reads the picker only when OK is pressed.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DialogChooseDate extends Dialog {
    private Date date;

    private ViewGroup vgButtonOkCancel=null;
    private DatePicker dp;
    private Button btnOk;
    private Button btnCancel;

    private Date datePickerMaxDate=null;
    private Date datePickerMinDate=null;

    /**
     * When false on API 21 or later, the second picker view is used and weekStart applies;
     * otherwise the first picker view is shown.
     */
    private boolean forceToSpinner=true;
    private int weekStart=0;

    public DialogChooseDate(final Context context, final Date date, final Date datePickerMaxDate, final Date datePickerMinDate){
        this(context,date,datePickerMaxDate,datePickerMinDate,true);
    }

    public DialogChooseDate(final Context context, final Date date, final Date datePickerMaxDate, final Date datePickerMinDate,final boolean forceToSpinner){
        this(context,date,datePickerMaxDate,datePickerMinDate,forceToSpinner,0);
    }

    /**
     * date must not be null, because initDatePicker passes it to Calendar.setTime. Null limits
     * leave the picker's own defaults in place.
     */
    public DialogChooseDate(final Context context, final Date date, final Date datePickerMaxDate, final Date datePickerMinDate,final boolean forceToSpinner,final int weekStart){
        super(context);

        this.date=date;

        this.datePickerMaxDate=datePickerMaxDate;
        this.datePickerMinDate=datePickerMinDate;

        this.forceToSpinner=forceToSpinner;
        this.weekStart=weekStart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publib_dialog_choose_date);

        // Exactly one of the two picker views stays visible; the other is set GONE.
        if(Build.VERSION.SDK_INT>=21&&!forceToSpinner){
            dp=(DatePicker)findViewById(R.id.publib_dialog_choose_date_dp_1);
            dp.setVisibility(View.VISIBLE);
            findViewById(R.id.publib_dialog_choose_date_dp).setVisibility(View.GONE);

            // weekStart: 1 = Saturday, 2 = Sunday, 3 = Monday; other values keep the default
            if(weekStart==1)
                dp.setFirstDayOfWeek(Calendar.SATURDAY);
            else if(weekStart==2)
                dp.setFirstDayOfWeek(Calendar.SUNDAY);
            else if(weekStart==3)
                dp.setFirstDayOfWeek(Calendar.MONDAY);
        }
        else{
            dp=(DatePicker) findViewById(R.id.publib_dialog_choose_date_dp);
            dp.setVisibility(View.VISIBLE);
            findViewById(R.id.publib_dialog_choose_date_dp_1).setVisibility(View.GONE);
        }

        vgButtonOkCancel=(ViewGroup)findViewById(R.id.publib_dialog_choose_date_ll_1);

        btnOk=(Button)findViewById(R.id.publib_dialog_choose_date_btn_ok);
        btnCancel=(Button)findViewById(R.id.publib_dialog_choose_date_btn_cancel);

        if(datePickerMaxDate!=null)
            dp.setMaxDate(datePickerMaxDate.getTime());
        if(datePickerMinDate!=null)
            dp.setMinDate(datePickerMinDate.getTime());

        initDatePicker();

        btnOk.setOnClickListener(v -> onClick(v));
        btnCancel.setOnClickListener(v -> onClick(v));
    }

    /**
     * DatePicker months are zero-based like Calendar's, so the fields pass through unchanged. The
     * change listener is empty because the value is read only when OK is pressed.
     */
    private void initDatePicker(){
        final Calendar date=Calendar.getInstance();
        date.setTime(this.date);
        dp.init(date.get(Calendar.YEAR),date.get(Calendar.MONTH),date.get(Calendar.DAY_OF_MONTH),(view, year, month, dayOfMonth) -> { });
    }

    /**
     * The buttons are told apart by view id. clear() zeroes every field before set, so the result
     * is midnight of the picked day in the default time zone: year y, month 0 and day 5 become
     * January 5 of y at 00:00. The hook runs before dismiss.
     */
    private void onClick(final View view){
        if(view.getId()==R.id.publib_dialog_choose_date_btn_ok){
            final Calendar calendar=Calendar.getInstance();
            calendar.clear();
            calendar.set(dp.getYear(),dp.getMonth(),dp.getDayOfMonth());

            Date date=calendar.getTime();

            OnDateChoosed(date);

            this.dismiss();
        }
        else if(view.getId()==R.id.publib_dialog_choose_date_btn_cancel){
            this.dismiss();
        }
    }

    /**
     * Empty hook that subclasses override to receive the chosen day.
     */
    protected void OnDateChoosed(Date date){
    }

}
