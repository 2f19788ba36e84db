/*
 * Shows a dialog for choosing a date together with a 24-hour time. Picker changes and the today,
 * now and calendar buttons each rewrite only the date part or the time part of dateAndTime and
 * then call update(), which pushes the value back into every view. Between onStart and onStop, a
 * daemon thread posts update() to the UI thread about every ten seconds, so the icon of the now
 * button follows the clock. OK passes dateAndTime to OnDateTimeChoosed; both OK and Cancel dismiss
 * the dialog.
 */
package tw.com.galberia.publib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 選擇日期與時間
 */
public class DialogChooseDateTime extends Dialog {

	private TextView tvDate;
	private Button btnToday, btnNowTime, btnCalendar, btnOk, btnCancel;

	private DatePicker dp;
	private TimePicker tp;
	private SimpleDateFormat sdf;

	Date dateAndTime;
	private Date datePickerMaxDate = null;
	private Date datePickerMinDate = null;

	/**
	 *
	 * @param activity
	 * @param date
	 * @param datePickerMaxDate 可選的最晚日期, 可為空值
	 * @param datePickerMinDate 可選的最早日期, 可為空值
	 * @param weekStart 傳給日曆選日期視窗的週起始
	 */
	public DialogChooseDateTime(Activity activity, Date date, Date datePickerMaxDate, Date datePickerMinDate, int weekStart) {
		super(activity);
		setOwnerActivity(activity);// 時間更新執行緒須透過 owner activity 回到 UI 執行緒
		this.dateAndTime = date;
		this.datePickerMaxDate = datePickerMaxDate;
		this.datePickerMinDate = datePickerMinDate;
		this.weekStart = weekStart;
	}

	public DialogChooseDateTime(Activity activity, Date date, Date datePickerMaxDate, Date datePickerMinDate) {
		// Uses 0 as the week start.
		this(activity, date, datePickerMaxDate, datePickerMinDate, 0);
	}

	/**
	 * This initializer runs before the constructor body, so the constructor's value is the one
	 * kept.
	 */
	private int weekStart = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdf = new SimpleDateFormat(getContext().getString(R.string.date_time_format_19));
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publib_dialog_choose_date_time);
		tvDate = (TextView) findViewById(R.id.publib_dialog_choose_date_time_tv_head_info);
		dp = (DatePicker) findViewById(R.id.publib_dialog_choose_date_time_dp);
		tp = (TimePicker) findViewById(R.id.publib_dialog_choose_date_time_tp);
		btnOk = (Button) findViewById(R.id.publib_dialog_choose_date_time_btn_ok);
		btnCancel = (Button) findViewById(R.id.publib_dialog_choose_date_time_btn_cancel);
		btnToday = (Button) findViewById(R.id.publib_dialog_choose_date_time_btn_today);
		btnCalendar = (Button) findViewById(R.id.publib_dialog_choose_date_time_btn_cal);
		btnNowTime = (Button) findViewById(R.id.publib_dialog_choose_date_time_btn_now);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			btnCalendar.setVisibility(View.VISIBLE);
		} else {
			btnCalendar.setVisibility(View.GONE);
		}

		if(datePickerMaxDate != null) {
			dp.setMaxDate(datePickerMaxDate.getTime());
		}
		if(datePickerMinDate != null) {
			dp.setMinDate(datePickerMinDate.getTime());
		}

		tp.setIs24HourView(true);// 設定24小時制
		// 填入資料
		Calendar calDate = PubTool.getCalendar(dateAndTime);
		dp.setSaveEnabled(false);// 禁止記錄暫存值
		// A new day replaces only the date part and keeps the time of day; the same-day check
		// stops updateDate in update() from looping.
		dp.init(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.get(Calendar.DAY_OF_MONTH),
				(v, year, month, dayOfMonth) -> {
					Date dateS = PubTool.createDateUsePool(year, month, dayOfMonth);
					if(!PubTool.isSameDateUsePool(dateS, dateAndTime)) {
						dateAndTime = PubTool.getChangeDateOnlyUsePool(dateAndTime, dateS);
						update();
					}
				});
		Calendar calTime = PubTool.getCalendar(dateAndTime);
		tp.setSaveEnabled(false);// 禁止記錄暫存值
		// setHour and setMinute exist from API 23; older levels use the deprecated setCurrentHour
		// and setCurrentMinute.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tp.setHour(calTime.get(Calendar.HOUR_OF_DAY));
			tp.setMinute(calTime.get(Calendar.MINUTE));
		} else {
			tp.setCurrentHour(calTime.get(Calendar.HOUR_OF_DAY));
			tp.setCurrentMinute(calTime.get(Calendar.MINUTE));
		}
		// Replaces only the hour and minute, passing zero for the two trailing arguments, and only
		// when they differ from the stored value.
		tp.setOnTimeChangedListener((view, hourOfDay, minute) -> {
			if(!PubTool.isSameHourMinuteUsePool(dateAndTime, hourOfDay, minute)) {
				dateAndTime = PubTool.getChangeTimeOnlyUsePool(dateAndTime, hourOfDay, minute, 0, 0);
				update();
			}
		});
		btnCalendar.setOnClickListener(v -> {
				(new DialogChooseDate(getContext(), dateAndTime, new Date(dp.getMaxDate()),
						new Date(dp.getMinDate()), false, weekStart) {
					@Override
					protected void OnDateChoosed(Date date) {
						super.OnDateChoosed(date);
						DialogChooseDateTime.this.dateAndTime = PubTool.getChangeDateOnlyUsePool(
								DialogChooseDateTime.this.dateAndTime, date);
						DialogChooseDateTime.this.update();
					}
				}).show();
		});
		btnToday.setOnClickListener(v -> {
				dateAndTime = PubTool.getChangeDateOnlyUsePool(dateAndTime, PubTool.getTodayNoTimeUsePool());
				update();
		});
		btnNowTime.setOnClickListener(v -> {
				// Takes the time part from the current clock and keeps the chosen date.
				dateAndTime = PubTool.getChangeTimeOnlyUsePool(dateAndTime, new Date());
				update();
		});
		btnOk.setOnClickListener(this::doBtnOkCancelClick);
		btnCancel.setOnClickListener(this::doBtnOkCancelClick);
		update();// 處理初始資料
	}

	/**
	 * The hook runs before dismiss and only for OK.
	 */
	private void doBtnOkCancelClick(View v) {
		if(v == btnOk) {
			OnDateTimeChoosed(dateAndTime);
		}
		this.dismiss();
	}

	final void update() {
		tvDate.setText(sdf.format(dateAndTime));
		btnToday.setBackgroundResource(
				PubTool.isSameDateUsePool(dateAndTime, PubTool.getTodayNoTimeUsePool()) ?
						R.drawable.publib_ic_calendar_today_off : R.drawable.publib_ic_calendar_today);
		// The array indexes 0 to 4 feed year, month, day, hour and minute to the pickers below.
		int[] dateCalS = PubTool.getYearMonthDayHourMinUsePool(dateAndTime);
		// Shows the off icon while the stored hour and minute match the current clock; the refresh
		// thread re-evaluates this.
		btnNowTime.setBackgroundResource(
				PubTool.isSameHourMinuteUsePool(dateAndTime, new Date()) ?
						R.drawable.publib_ic_time_now_off : R.drawable.publib_ic_time_now);
		dp.updateDate(dateCalS[0], dateCalS[1], dateCalS[2]);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tp.setHour(dateCalS[3]);
			tp.setMinute(dateCalS[4]);
		} else {
			tp.setCurrentHour(dateCalS[3]);
			tp.setCurrentMinute(dateCalS[4]);
		}
	}

	private SubThread subThread;

	@Override
	protected void onStart() {
		super.onStart();
		// 時間跑動中
		if(subThread != null && !subThread.getCanceled()) {
			subThread.cancel();
		}
		subThread = new SubThread() {
			public void run() {
				super.run();
				try {
					while(!getCanceled()) {
						// update() touches views, so it runs on the owner activity's UI thread;
						// errors are handled there and the loop keeps running.
						getOwnerActivity().runOnUiThread(() -> {
								try {
									update();
								} catch (Exception e1) {
									PubTool.handleException("SuperBear", e1);
								}
						});
						// Sleeps in one-second steps and checks the flag between them, so a cancel
						// stops the loop within about one second instead of ten.
						for (int i = 0; i < 10; i++) {
							if(!getCanceled()) {
								Thread.sleep(1 * 1000L);
							} else {
								break;
							}
						}
					}
				} catch (InterruptedException e) {
					PubTool.handleException(e, false);
				}
			}
		};
		// As a daemon, the thread does not keep the process alive.
		subThread.setDaemon(true);
		subThread.start();
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(subThread != null && !subThread.getCanceled()) {
			subThread.cancel();
		}
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancel is also called here so the thread stops when the window is detached without
		// onStop; repeated cancels do nothing more.
		if(subThread != null && !subThread.getCanceled()) {
			subThread.cancel();
		}
	}
	private class SubThread extends Thread {
		/**
		 * volatile makes a cancel from the UI thread visible to the worker loop.
		 */
		private volatile boolean keepRun = true;
		boolean getCanceled () {
			return !keepRun;
		}
		void cancel () {
			keepRun = false;
		}
	}
	protected void OnDateTimeChoosed(Date date) {
	};
}
