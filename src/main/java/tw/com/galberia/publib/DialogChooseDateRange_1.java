/*
 * Shows a dialog for choosing a start date and an end date, where the end is either a fixed date
 * or a dynamic choice taken from a spinner. The constructor only stores the initial values.
 * onCreate binds the views and wires every input so that each one writes dateStart, dateEnd,
 * useDynamicEnd or dynamicEnd and then calls update(), which pushes that shared state back into
 * all views. On OK the range is checked and, if it is valid, passed to OnDateRangeChoosed before
 * the dialog closes.
 */
package tw.com.galberia.publib;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 選擇時間區間
 */
public class DialogChooseDateRange_1 extends Dialog {
	private Context context = null;
	private SimpleDateFormat sdf = null;
	private DatePicker dpStart, dpEnd;
	private TextView tvStart, tvEnd;
	private Button btnStartToday, btnEndToday, btnStart, btnEnd, btnOk, btnCancel;
	private Spinner spr;
	private RadioButton rbConstEnd, rbDynamicEnd;

	/**
	 *  可選的最晚日期, 可為空值
	 */
	private Date datePickerMaxDate = null;
	/**
	 *  可選的最早日期, 可為空值
	 */
	private Date datePickerMinDate = null;
	/**
	 * When true, the end is dynamic: the end picker and the end buttons are disabled, and
	 * dynamicEnd decides the date the OK check compares against.
	 */
	private boolean useDynamicEnd = false;
	private int dynamicEnd = -1;
	Date dateStart;
	Date dateEnd;

	/**
	 * Empty hook for subclasses, reached only from OK after the range passes the check; end is
	 * dateEnd even in dynamic mode.
	 */
	protected void OnDateRangeChoosed(Date start, Date end, boolean useDynamicEnd, int dynamicEnd) {
	};

	/**
	 * @param context
	 * @param dateStart 起始日期
	 * @param dateEnd 結束日期
	 * @param datePickerMaxDate 可選的最晚日期, 可為空值
	 * @param datePickerMinDate 可選的最早日期, 可為空值
	 * @param useDynamicEnd 是否使用動態結束日
	 * @param dynamicEnd 動態結束日 0: 今日 1: 昨日
	 * @param weekStart 傳給日曆選日期視窗的週起始
	 */
	public DialogChooseDateRange_1(Context c, Date dateStart, Date dateEnd, Date datePickerMaxDate, Date datePickerMinDate,
	                               boolean useDynamicEnd,
	                               int dynamicEnd, int weekStart) {
		super(c);
		context = c;
		this.dateStart = dateStart;
		this.dateEnd = dateEnd;
		this.datePickerMaxDate = datePickerMaxDate;
		this.datePickerMinDate = datePickerMinDate;
		this.useDynamicEnd = useDynamicEnd;
		this.dynamicEnd = dynamicEnd;
		this.weekStart = weekStart;
	}

	/**
	 * This initializer runs after super(c) and before the constructor body, so the value assigned
	 * in the constructor is the one kept.
	 */
	private int weekStart = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sdf = new SimpleDateFormat(getContext().getString(R.string.date_time_format_19));
		setContentView(R.layout.publib_dialog_choose_date_range_1);
		dpStart = (DatePicker) findViewById(R.id.publib_dialog_choose_date_range_1_dp_s);
		dpEnd = (DatePicker) findViewById(R.id.publib_dialog_choose_date_range_1_dp_e);
		tvStart = (TextView) findViewById(R.id.publib_dialog_choose_date_range_1_tv_from);
		tvEnd = (TextView) findViewById(R.id.publib_dialog_choose_date_range_1_tv_to);
		spr = (Spinner) findViewById(R.id.publib_dialog_choose_date_range_1_spr);
		rbConstEnd = (RadioButton) findViewById(R.id.publib_dialog_choose_date_range_1_rb_const_end);
		rbDynamicEnd = (RadioButton) findViewById(R.id.publib_dialog_choose_date_range_1_rb_dynamic_end);
		btnStart = (Button) findViewById(R.id.publib_dialog_choose_date_range_1_btn_from);
		btnEnd = (Button) findViewById(R.id.publib_dialog_choose_date_range_1_btn_to);
		btnStartToday = (Button) findViewById(R.id.publib_dialog_choose_date_range_1_btn_from_today);
		btnEndToday = (Button) findViewById(R.id.publib_dialog_choose_date_range_1_btn_to_today);
		btnOk = (Button) findViewById(R.id.publib_dialog_choose_date_range_1_btn_ok);
		btnCancel = (Button) findViewById(R.id.publib_dialog_choose_date_range_1_btn_cancel);
		// The calendar buttons open DialogChooseDate from click handlers marked API 21, so below
		// that level the buttons are removed from the layout.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
			// 5.0 以上才顯示日曆選日期按鈕
			btnStart.setVisibility(View.VISIBLE);
			btnEnd.setVisibility(View.VISIBLE);
		} else {
			btnStart.setVisibility(View.GONE);
			btnEnd.setVisibility(View.GONE);
		}
		// Bounds apply to both pickers alike; a null bound leaves that picker's default limit.
		if(datePickerMaxDate != null) {
			dpStart.setMaxDate(datePickerMaxDate.getTime());
			dpEnd.setMaxDate(datePickerMaxDate.getTime());
		}
		if(datePickerMinDate != null) {
			dpStart.setMinDate(datePickerMinDate.getTime());
			dpEnd.setMinDate(datePickerMinDate.getTime());
		}
		// 填入資料
		dpStart.setSaveEnabled(false);// 禁止記錄暫存值
		Calendar cal = PubTool.getCalendar(dateStart);
		dpStart.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker v, int year, int month, int dayOfMonth) {
				// The date-changed guard skips the case where the picked day equals the stored
				// date, so updateDate calls made inside update() do not loop back into another
				// update().
				Date dateS = PubTool.createDateUsePool(year, month, dayOfMonth);
				if(dateS.getTime() != dateStart.getTime()) {
					dateStart = dateS;
					update();
				}
			}
		});
		dpEnd.setSaveEnabled(false);// 禁止記錄暫存值
		// The same Calendar is reused to read the end date.
		cal.setTime(dateEnd);
		dpEnd.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker v, int year, int month, int dayOfMonth) {
				Date dateE = PubTool.createDateUsePool(year, month, dayOfMonth);
				if(dateE.getTime() != dateEnd.getTime()) {
					dateEnd = dateE;
					update();
				}
			}
		});
		btnStart.setOnClickListener(new View.OnClickListener() {

			// Passes the picker's effective max and min to DialogChooseDate; when no bound was
			// given, these are the picker's own defaults. The chosen date is written back and
			// shown through update().
			@TargetApi(21)
			@Override
			public void onClick(View v) {
				(new DialogChooseDate(getContext(), dateStart, new Date(dpStart.getMaxDate()),
						new Date(dpStart.getMinDate()), false, weekStart) {
					@Override
					protected void OnDateChoosed(Date date) {
						super.OnDateChoosed(date);
						DialogChooseDateRange_1.this.dateStart = date;
						DialogChooseDateRange_1.this.update();
					}
				}).show();
			}
		});
		btnEnd.setOnClickListener(new View.OnClickListener() {

			@TargetApi(21)
			@Override
			public void onClick(View v) {
				(new DialogChooseDate(getContext(), dateEnd, new Date(dpEnd.getMaxDate()),
						new Date(dpEnd.getMinDate()), false, weekStart) {
					@Override
					protected void OnDateChoosed(Date date) {
						super.OnDateChoosed(date);
						DialogChooseDateRange_1.this.dateEnd = date;
						DialogChooseDateRange_1.this.update();
					}
				}).show();
			}
		});

		initSpr();
		CompoundButton.OnCheckedChangeListener checkBoxListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both radios share this listener. It acts only on a check that actually changes
				// the mode, so the setChecked calls in update() cause no second update.
				if(buttonView == rbConstEnd && isChecked && useDynamicEnd) {
					useDynamicEnd = false;
					update();
				} else if(buttonView == rbDynamicEnd && isChecked && !useDynamicEnd) {
					useDynamicEnd = true;
					update();
				}
			}
		};
		rbConstEnd.setSaveEnabled(false); // 禁止記錄暫存值
		rbConstEnd.setOnCheckedChangeListener(checkBoxListener);
		rbDynamicEnd.setSaveEnabled(false); // 禁止記錄暫存值
		rbDynamicEnd.setOnCheckedChangeListener(checkBoxListener);

		btnStartToday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateStart = PubTool.getTodayNoTimeUsePool();
				update();
			}
		});
		btnEndToday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateEnd = PubTool.getTodayNoTimeUsePool();
				update();
			}
		});
		// 按鈕
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBtnOkCancelClick(v);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doBtnOkCancelClick(v);
			}
		});
		// Runs once after all listeners are set, so the views show the initial state.
		update();// 處理初始資料
	}

	private void initSpr () {
		//填充spinner
		spr.setSaveEnabled(false);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_dropdown_item,
				getContext().getResources().getStringArray(R.array.PubLibDateRangeEnd));
		spr.setAdapter(adapter);
		//给spr设置事件监听器
		spr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
			                           long id) {
				// Positions 0 and 1 map straight to dynamicEnd, and other positions are ignored.
				// Because update() calls setSelection, the change check keeps the two from
				// re-triggering each other.
				if(position == 0 && dynamicEnd != 0) {
					dynamicEnd = position;
					update();
				} else if(position == 1 && dynamicEnd != 1) {
					dynamicEnd = position;
					update();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * Cancel dismisses without the hook. OK picks a date to compare with start and reports only if
	 * that date is not earlier; otherwise the dialog stays open and shows a toast.
	 */
	private void doBtnOkCancelClick(View v) {
		boolean errorDateRange = false;
		if(v == btnOk) {
			Calendar calStart = PubTool.getCalendar(dateStart);
			Calendar calEnd = PubTool.getCalendar(dateEnd);
			// This default is kept when useDynamicEnd is true but dynamicEnd is neither 0 nor 1.
			Calendar calToEndCompare = PubTool.getTodayNoTime();
			if(!useDynamicEnd) {
				calToEndCompare = calEnd;
			} else if(dynamicEnd == 0) {
				// 今日
				calToEndCompare = PubTool.getTodayNoTime();
			} else if(dynamicEnd == 1) {
				// 昨日
				calToEndCompare = PubTool.getCalendarFromTodayNoTimeThenAdd(-1,
						0, 0, 0);
			}
			// The test is >= on milliseconds. For example, a fixed end equal to start passes, but
			// a fixed end one day before start is refused.
			if(calToEndCompare.getTime().getTime() >= calStart.getTime().getTime()) {
				// 沒問題 結束日不早於開始日
				OnDateRangeChoosed(calStart.getTime(), calEnd.getTime(), useDynamicEnd, dynamicEnd);
				this.dismiss();
			} else {
				// 有問題 不能關閉
				errorDateRange = true;
			}
		} else if(v == btnCancel) {
			this.dismiss();
		}
		if(errorDateRange) {
			// 日期區間有問題
			Toast.makeText(context, context.getString(R.string.invalid_date_range),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Must run after onCreate, because it uses the views and sdf. Its updateDate, setChecked and
	 * setSelection calls can fire the listeners again.
	 */
	final void update() {
		// 更新 start 區
		tvStart.setText(sdf.format(dateStart));
		btnStartToday.setBackgroundResource(
				PubTool.isSameDateUsePool(dateStart, PubTool.getTodayNoTimeUsePool()) ?
						R.drawable.publib_ic_calendar_today_off : R.drawable.publib_ic_calendar_today);
		int[] dateCalS = PubTool.getYearMonthDayUsePool(dateStart);
		dpStart.updateDate(dateCalS[0], dateCalS[1], dateCalS[2]);

		// 更新 end 區
		rbConstEnd.setChecked(!useDynamicEnd);
		tvEnd.setText(sdf.format(dateEnd));
		btnEndToday.setEnabled(!useDynamicEnd);
		btnEndToday.setBackgroundResource(
				useDynamicEnd || PubTool.isSameDateUsePool(dateEnd, PubTool.getTodayNoTimeUsePool()) ?
						R.drawable.publib_ic_calendar_today_off : R.drawable.publib_ic_calendar_today);
		btnEnd.setEnabled(!useDynamicEnd);
		btnEnd.setBackgroundResource(
				useDynamicEnd ? R.drawable.publib_ic_calendar_off : R.drawable.publib_ic_calendar);
		// The end picker still receives dateEnd below while disabled, so switching back to fixed
		// mode shows the last fixed end.
		dpEnd.setEnabled(!useDynamicEnd);
		int[] dateCalE = PubTool.getYearMonthDayUsePool(dateEnd);
		dpEnd.updateDate(dateCalE[0], dateCalE[1], dateCalE[2]);
		rbDynamicEnd.setChecked(useDynamicEnd);
		spr.setEnabled(useDynamicEnd);
		if(dynamicEnd == 0) {
			// 今日
			spr.setSelection(0);
		} else if(dynamicEnd == 1) {
			// 昨日
			spr.setSelection(1);
		} else {
			// dynamicEnd values other than 0 or 1 are displayed as position 0, but this method
			// leaves the field unchanged.
			spr.setSelection(0);
		}
	}
}
