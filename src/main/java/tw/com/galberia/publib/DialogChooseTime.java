/*
 * Shows a dialog for choosing an hour and minute. The layout holds two TimePickers; one is chosen
 * by API level and forceToSpinner, and the other is hidden. OK reports the picker's value through
 * OnTimeChoosed, and both buttons dismiss.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

/**
 * 選擇時間 (時、分)
 */
public class DialogChooseTime extends Dialog {
	private Button btnOk, btnCancel;
	private TimePicker tp;
	/**
	 * When true, the time picker with id tp is always used and set to 24-hour view; when false on
	 * API 21 and above, tp_1 is used with its layout settings.
	 */
	private boolean forceToSpinner = true;

	private int hour, min;

	protected void OnTimeChoosed(int hour, int min) {
	};

	public DialogChooseTime (Context c, int hour, int min, boolean forceToSpinner) {
		super(c);
		context = c;
		this.hour = hour;
		this.min = min;
		this.forceToSpinner = forceToSpinner;
	}

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.publib_dialog_choose_time);
		btnOk = (Button) findViewById(R.id.publib_dialog_choose_time_btn_ok);
		btnCancel = (Button) findViewById(R.id.publib_dialog_choose_time_btn_cancel);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !forceToSpinner) {
			tp = (TimePicker) findViewById(R.id.publib_dialog_choose_time_tp_1);
			tp.setVisibility(View.VISIBLE);
			findViewById(R.id.publib_dialog_choose_time_tp).setVisibility(View.GONE);
		} else {
			tp = (TimePicker) findViewById(R.id.publib_dialog_choose_time_tp);
			tp.setVisibility(View.VISIBLE);
			findViewById(R.id.publib_dialog_choose_time_tp_1).setVisibility(View.GONE);
			tp.setIs24HourView(true);
		}
		// Must follow the choice of picker, since it writes into tp.
		updateTimePicker();
		btnOk.setOnClickListener(v -> {
				onClick(v);
		});
		btnCancel.setOnClickListener(v -> {
				onClick(v);
		});
	}
	private void updateTimePicker () {
		// set TimePicker to (hour, min)
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			tp.setHour(hour);
			tp.setMinute(min);
		} else {
			tp.setCurrentHour(hour);
			tp.setCurrentMinute(min);
		}
	}
	/**
	 * Buttons are told apart by view id; only OK calls the hook, before dismiss. The hour and
	 * minute are read through the API 23 getters when they are available.
	 */
	private void onClick(View v) {
		if(v.getId() == R.id.publib_dialog_choose_time_btn_ok) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				OnTimeChoosed(tp.getHour(), tp.getMinute());
			} else {
				OnTimeChoosed(tp.getCurrentHour(), tp.getCurrentMinute());
			}
		}
		dismiss();
	}
}
