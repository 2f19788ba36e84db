/*
 * Shows a dialog for editing an extra record filter: an amount range, a time-of-day range, a note
 * text and an account choice. Values start from the constructor and are changed by text watchers,
 * the time pickers and the account list. After each change, update() copies the values back into
 * the views. Unset bounds are held as -1, and times are held as millisecond offsets from the start
 * of today. Pressing OK puts each pair of bounds in order, stretches the end time to the end of
 * its minute and passes all values to onOkClick, which in this class only dismisses the dialog.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.publib.PubTool;

public class DialogExtraFilter extends Dialog {

	private Context context = null;
	private ViewGroup vgOuter;
	private EditText etAmount1, etAmount2;
	private TextView tvTime1, tvTime2, tvTitle, tvAmountTitle, tvTimeTitle, tvNoteTitle, tvAcHead, tvAc;
	private EditText etNote;
	private Button btnOk;
	private ImageView ivResetTime;

	private double amount1, amount2;
	/**
	 * Millisecond offsets from midnight, or -1 when unset; they are package-private because
	 * DialogExtraFilterStartTime and DialogExtraFilterEndTime write them directly and then call
	 * update().
	 */
	long time1, time2;
	private String note;
	private long moneyAcId;

	/**
	 * Only stores the initial values; no view exists until onCreate binds them and calls update().
	 * update() calls note.length(), so note must not end up null here.
	 */
	public DialogExtraFilter(Activity context, double amount1, double amount2, long time1, long time2, String note, long moneyAcId) {
		super(context);
		setOwnerActivity(context);
		this.context = context;
		this.amount1 = amount1;
		this.amount2 = amount2;
		this.time1 = time1;
		this.time2 = time2;
		this.note = PubTool.GetEmptyStrIfNullOrOri(note).trim();
		this.moneyAcId = moneyAcId;
	}

	/**
	 * Receives the ordered filter from the OK button; here it only dismisses, so an override that
	 * does not call super leaves the dialog open.
	 */
	public void onOkClick(double amount1, double amount2, long time1, long time2, String note, long moneyAcId) {
		dismiss();
	}

	// Refreshes the views from the current filter values
	final void update() {
		// amount1, amount2
		if (this.amount1 != -1) {
			// Setting the text fires the amount watcher, which parses it back into amount1; an
			// unset bound (-1) shows as an empty field.
			etAmount1.setText(PubTool.getMyDecimalFormats().df_4D.toStr(this.amount1));
		} else {
			etAmount1.setText("");
		}
		if (this.amount2 != -1) {
			etAmount2.setText(PubTool.getMyDecimalFormats().df_4D.toStr(this.amount2));
		} else {
			etAmount2.setText("");
		}
		// time1, time2
		if (time1 != -1) {
			// Times are offsets, so they are shown by adding them to today's midnight; e.g. time1
			// = 37,800,000 shows today at 10:30.
			tvTime1.setText(PubTool.getDateTimeString(context, true, new Date(PubTool.getTodayNoTimeUsePool().getTime() + time1), 18));
			tvTime1.setTextColor(Color.BLACK);
		} else {
			// An unset start shows today's midnight in grey as a hint; time1 itself stays -1.
			tvTime1.setText(PubTool.getDateTimeString(context, true, new Date(PubTool.getTodayNoTimeUsePool().getTime()), 18));
			tvTime1.setTextColor(Color.LTGRAY);
		}
		if (time2 != -1) {
			tvTime2.setText(PubTool.getDateTimeString(context, true, new Date(PubTool.getTodayNoTimeUsePool().getTime() + time2), 18));
			tvTime2.setTextColor(Color.BLACK);
		} else {
			// An unset end shows the getLastSecUsePool value for the current date in grey; time2
			// itself stays -1.
			tvTime2.setText(PubTool.getDateTimeString(context, true, PubTool.getLastSecUsePool(new Date()), 18));
			tvTime2.setTextColor(Color.LTGRAY);
		}
		// note
		if (this.note.length() == 0) {
			etNote.setText("");
		} else {
			etNote.setText(this.note);
		}
		// ac
		{
			if (DataAccess.getDbConfig_ENABLE_MONEY_AC()) {
				tvAcHead.setVisibility(View.VISIBLE);
				tvAc.setVisibility(View.VISIBLE);

				// -2: not filtered, -1: unspecified account
				if (moneyAcId == -2L) {
					tvAc.setText("");
				} else if (moneyAcId == -1L) {
					tvAc.setText(getContext().getString(R.string.unspecified_1));
				} else {
					MoneyAc tmpMoneyAc = DataAccess.selectMoneyAc(moneyAcId);
					if (tmpMoneyAc != null) {
						tvAc.setText(tmpMoneyAc.getName());
					} else {
						// if not found, then choose nothing.
						tvAc.setText("");
						// Resetting the field here means a later OK sends -2 rather than the id of
						// an account that no longer exists.
						moneyAcId = -2L;
					}
				}
			} else {
				// With accounts turned off in the database config, the row is hidden but moneyAcId
				// keeps its value and is still passed on OK.
				tvAcHead.setVisibility(View.GONE);
				tvAc.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_extra_filter);

		vgOuter = findViewById(R.id.dialog_extra_filter_sv_outer);
		etAmount1 = findViewById(R.id.dialog_extra_filter_et_amount_1);
		etAmount2 = findViewById(R.id.dialog_extra_filter_et_amount_2);
		tvTime1 = findViewById(R.id.dialog_extra_filter_tv_time_1);
		tvTime2 = findViewById(R.id.dialog_extra_filter_tv_time_2);
		tvTitle = findViewById(R.id.dialog_extra_filter_tv_title);
		tvAmountTitle = findViewById(R.id.dialog_extra_filter_tv_amount_title);
		tvTimeTitle = findViewById(R.id.dialog_extra_filter_tv_time_title);
		tvNoteTitle = findViewById(R.id.dialog_extra_filter_tv_note_title);
		tvAcHead = findViewById(R.id.dialog_extra_filter_tv_ac_head);
		tvAc = findViewById(R.id.dialog_extra_filter_tv_ac);
		ivResetTime = findViewById(R.id.dialog_extra_filter_iv_reset_time);
		etNote = findViewById(R.id.dialog_extra_filter_et_note);
		btnOk = findViewById(R.id.dialog_extra_filter_btn_ok);

		PubTool.setViewGroupSize(vgOuter, 0.9F, -1.0F);

		Tool.addTextSizeForCfgMin8Max20(context, tvTitle, tvAmountTitle, etAmount1, etAmount2, tvTimeTitle, tvTime1, tvTime2, tvNoteTitle, etNote, tvAcHead, tvAc, btnOk);

		//amount1, amount2
		etAmount1.setKeyListener(PubTool.getDigitsKeyListener_num_locDecSep());
		// An empty field sets the bound to -1. When df_4D.round changes the parsed value, the text
		// is rewritten and the cursor moved to the end. That setText fires this watcher again, so
		// amount1 is stored only once the text parses to a value that rounding leaves unchanged.
		etAmount1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				if (str.length() == 0) {
					amount1 = -1;
				} else {
					try {
						double dNumber = NumberFormat.getInstance().parse(str).doubleValue();
						double dNumberRounded = PubTool.getMyDecimalFormats().df_4D.round(dNumber);
						String strDNumberRounded = PubTool.getMyDecimalFormats().df_4D.toStr(dNumber);
						if (dNumber != dNumberRounded) {
							etAmount1.setText(strDNumberRounded);
							etAmount1.setSelection(etAmount1.getText().length());
						} else {
							amount1 = dNumberRounded;
						}
					} catch (Exception e1) {
						// A ParseException is passed with false and any other exception with true.
						// The field is then emptied, which runs this watcher again on empty text.
						PubTool.handleException(e1, !(e1 instanceof ParseException));
						amount1 = -1;
						etAmount1.setText("");
					}
				}
			}
		});
		etAmount2.setKeyListener(PubTool.getDigitsKeyListener_num_locDecSep());
		// Same parsing and rewrite rules as the first amount field, applied to amount2.
		etAmount2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				if (str.length() == 0) {
					amount2 = -1;
				} else {
					try {
						double dNumber = NumberFormat.getInstance().parse(str).doubleValue();
						double dNumberRounded = PubTool.getMyDecimalFormats().df_4D.round(dNumber);
						String strDNumberRounded = PubTool.getMyDecimalFormats().df_4D.toStr(dNumber);
						if (dNumber != dNumberRounded) {
							etAmount2.setText(strDNumberRounded);
							etAmount2.setSelection(etAmount2.getText().length());
						} else {
							amount2 = dNumberRounded;
						}
					} catch (Exception e1) {
						PubTool.handleException(e1, !(e1 instanceof ParseException));
						amount2 = -1;
						etAmount2.setText("");
					}
				}
			}
		});

		// time1, time2
		tvTime1.setOnClickListener(v -> {
			// Opens the start picker at the current start time, or at midnight when unset; only
			// the hour and minute (indexes 3 and 4) are passed on.
			int[] yearMonthDayHourMin = PubTool.getYearMonthDayHourMinUsePool(time1 == -1 ? PubTool.getTodayNoTimeUsePool() : new Date(PubTool.getTodayNoTimeUsePool().getTime() + time1));
			DialogExtraFilterStartTime dialog = new DialogExtraFilterStartTime(DialogExtraFilter.this, context, yearMonthDayHourMin[3], yearMonthDayHourMin[4], true);
			dialog.show();
		});
		tvTime2.setOnClickListener(view -> {
			// Opens the end picker at the current end time, or at the getLastSecUsePool time of
			// now when unset.
			int[] yearMonthDayHourMin = PubTool.getYearMonthDayHourMinUsePool(time2 == -1 ? PubTool.getLastSecUsePool(new Date()) : new Date(PubTool.getTodayNoTimeUsePool().getTime() + time2));
			DialogExtraFilterEndTime dialog = new DialogExtraFilterEndTime(DialogExtraFilter.this, context, yearMonthDayHourMin[3], yearMonthDayHourMin[4], true);
			dialog.show();
		});
		ivResetTime.setOnClickListener(v -> {
			// Clears both times back to unset, so update() redraws them as grey hints.
			time1 = -1;
			time2 = -1;
			update();
		});

		// note
		etNote.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The note is kept trimmed, so text made only of spaces counts as no note.
				note = s.toString().trim();
			}
		});

		// ac
		{
			View.OnClickListener clickAc = v -> {
				// The list is read on each tap and captured, so the picked index refers to the
				// same list that was shown.
				final List<MoneyAc> moneyAcList = DataAccess.selectMoneyAc();
				// The first two entries are reserved for not filtered and unspecified, so account
				// i sits at index i + 2; e.g. tapping index 3 picks moneyAcList.get(1).
				String[] myItem = new String[moneyAcList.size() + 2];
				myItem[0] = getOwnerActivity().getString(R.string.not_filter__);
				myItem[1] = getOwnerActivity().getString(R.string.unspecified);
				for (int i = 0; i < moneyAcList.size(); i++) {
					myItem[i + 2] = moneyAcList.get(i).getName();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getOwnerActivity());
				builder.setItems(myItem, (dialog, index) -> {
					if (index == 0) {
						moneyAcId = -2L;
					} else if (index == 1) {
						moneyAcId = -1L;
					} else {
						moneyAcId = moneyAcList.get(index - 2).getId();
					}
					update();
				});
				builder.show();
			};
			tvAc.setOnClickListener(clickAc);
		}

		btnOk.setOnClickListener(v -> {
			String myNote = note;
			double myAmount1, myAmount2;
			long myTime1, myTime2;
			// With both amounts set, they are put in order, so entering 500 then 100 gives the
			// range 100 to 500. With only one set, it stays in its own slot and the other is -1.
			if (amount1 != -1 && amount2 != -1) {
				myAmount1 = Math.min(amount1, amount2);
				myAmount2 = Math.max(amount1, amount2);
			} else if (amount1 == -1 && amount2 == -1) {
				myAmount1 = -1;
				myAmount2 = -1;
			} else {
				if (amount1 != -1) {
					myAmount1 = amount1;
					myAmount2 = -1;
				} else {
					if (amount2 != -1) {
						myAmount1 = -1;
						myAmount2 = amount2;
					} else {
						myAmount1 = -1;
						myAmount2 = -1;
					}
				}
			}
			// Times follow the same rules as amounts, compared as offsets within the day.
			if (time1 != -1 && time2 != -1) {
				myTime1 = Math.min(time1, time2);
				myTime2 = Math.max(time1, time2);
			} else if (time1 == -1 && time2 == -1) {
				myTime1 = -1;
				myTime2 = -1;
			} else {
				if (time1 != -1) {
					myTime1 = time1;
					myTime2 = -1;
				} else {
					if (time2 != -1) {
						myTime1 = -1;
						myTime2 = time2;
					} else {
						myTime1 = -1;
						myTime2 = -1;
					}
				}
			}
			// The end time covers the whole chosen minute, up to its last millisecond
			Date date = new Date(PubTool.getTodayNoTimeUsePool().getTime() + myTime2);
			if (myTime2 != -1) {
				// Rounds down to the whole minute and adds 59,999 ms: 10:30 = 37,800,000 becomes
				// 37,859,999. An unset end (-1) is left as it is.
				myTime2 = myTime2 / 60_000 * 60_000 + 59_000 + 999;
			}
			date = new Date(PubTool.getTodayNoTimeUsePool().getTime() + myTime2);
			DialogExtraFilter.this.onOkClick(myAmount1, myAmount2, myTime1, myTime2, myNote, moneyAcId);
		});

		// Runs last, so every view exists and the watchers registered above parse the initial
		// amounts and note.
		update();
	}

}
