/*
 * Edits the name, start date and starting balance of a money account. The constructor normalises
 * the initial values. The name field, date chooser and calculator write into the shared fields
 * name, startTime and startBalance, and update() copies those fields back into the views. Save
 * requires a non-empty trimmed name and hands the values to OnInputDone, which subclasses override
 * to receive them.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.DialogChooseDate;
import tw.com.galberia.publib.PubTool;

public class DialogEditMoneyAc extends Dialog {
    private TextView tvTitle, tvNameHead, tvStartTimeHead, tvStartTime,
            tvStartBalanceHead, tvStartBalance;
    private EditText etName;
    private Button btnSave;
    private ViewGroup sv;

    private String name = "";
    /**
     * Defaults to today passed through getNoTimeUsePool; the constructor replaces it with the
     * caller's value normalised the same way.
     */
    long startTime = PubTool.getNoTimeUsePool(new Date()).getTime();
    double startBalance = 0;

    public DialogEditMoneyAc(Activity activity,
            String initName, long initStartTime, double initStartBalance) {
        super(activity);
        setOwnerActivity(activity);

        // A null name becomes empty and surrounding spaces are dropped before it is shown.
        name = PubTool.GetEmptyStrIfNullOrOri(initName).trim();
        startTime = PubTool.getNoTimeUsePool(new Date(initStartTime)).getTime();
        startBalance = initStartBalance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_money_ac);

        sv = (ViewGroup)findViewById(R.id.dialog_edit_money_ac_sv_outer);

        tvTitle = (TextView)findViewById(R.id.dialog_edit_money_ac_tv_title);

        tvNameHead = (TextView)findViewById(R.id.dialog_edit_money_ac_tv_name_head);
        etName = (EditText)findViewById(R.id.dialog_edit_money_ac_et_name);

        tvStartTimeHead = (TextView)findViewById(R.id.dialog_edit_money_ac_tv_start_time_head);
        tvStartTime = (TextView)findViewById(R.id.dialog_edit_money_ac_tv_start_time);

        tvStartBalanceHead = (TextView)findViewById(R.id.dialog_edit_money_ac_tv_start_balance_head);
        tvStartBalance = (TextView)findViewById(R.id.dialog_edit_money_ac_tv_start_balance);

        btnSave = (Button)findViewById(R.id.dialog_edit_money_ac_btn_save);

        Tool.addTextSizeForCfgMin8Max20(getContext(), tvTitle,
                tvNameHead, etName,
                tvStartTimeHead, tvStartTime,
                tvStartBalanceHead, tvStartBalance, btnSave);
        PubTool.setViewGroupSize(sv, 0.9F, -1);

        btnSave.setOnClickListener(view -> {
            // Trimmed here because typed text is stored untrimmed; a name of only spaces trims to
            // empty and is refused with a toast.
            String realName = PubTool.GetEmptyStrIfNullOrOri(name).trim();
            if (realName.length() == 0) {
                Toast.makeText(getOwnerActivity(),
                        getOwnerActivity().getString(R.string.invalid_input) +
                                "："+ getOwnerActivity().getString(R.string.name),
                        Toast.LENGTH_SHORT).show();
            }
            else OnInputDone(realName, PubTool.getNoTimeUsePool(new Date(startTime)).getTime(),
                    startBalance);
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                // The equality check also stops a loop: update(true) sets the same text back into
                // etName, which fires this watcher again but finds no change.
                if (!s.equals(name)) { //change name
                    name = s;
                    update(false); //no sync name to prevent inputting text from current cursor lost
                }
            }
        });

        View.OnClickListener onClickStartTime = view -> {
            new DialogChooseDate(getOwnerActivity(), new Date(startTime),
                    Tool.defaultQueryEndDateMax, Tool.defaultQueryStartDateMin, false,
                    DataAccess.getSettingWeekStart(getContext())) {
                @Override
                protected void OnDateChoosed(Date addTime) {
                    super.OnDateChoosed(addTime);
                    // Any date after today's last second is refused and startTime keeps its old
                    // value; today and earlier dates are stored and normalised only at save.
                    if (PubTool.getTodayEndSecUsePool().getTime() < addTime.getTime()) {
                        Toast.makeText(DialogEditMoneyAc.this.getOwnerActivity(), R.string.invalid_date_range,
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        startTime = addTime.getTime();
                        update(true);
                    }
                }
            }.show();
        };
        tvStartTime.setOnClickListener(onClickStartTime);

        View.OnClickListener onClickStartBalance = view -> {
            new DialogCalculator(getOwnerActivity()) {
                @Override
                public Double onGetOriVal() {
                    double ret = 0;
                    try {
                        // The starting value is read back from the displayed text, not from
                        // startBalance, using the default locale's NumberFormat; empty text,
                        // unparsable text and 0 all give the calculator no starting value.
                        String text = tvStartBalance.getText().toString().trim();
                        if (text.length() == 0) return null;
                        else ret = NumberFormat.getInstance().parse(text).doubleValue();
                    }
                    catch (ParseException e) {
                        PubTool.handleException(e, false);
                        return null;
                    }
                    if (ret == 0) return null;
                    else return ret;
                }
                @Override
                public boolean onGetCheckResultRangeIsOk(double val) {
                    // Unlike transfer amounts, a balance may be negative or zero: -99999999
                    // through 99999999 inclusive.
                    return -99999999.0 <= val && val <= 99999999.0;
                }
                @Override
                public void onDone(boolean valid, double val) {
                    super.onDone(valid, val);
                    if (valid) {
                        // Rounded with df_4D; update(true) then redisplays it, which also rewrites
                        // the name field and moves the cursor to its end.
                        startBalance = PubTool.getMyDecimalFormats().df_4D.round(val);
                        update(true);
                    }
                    else {
                        Toast.makeText(getOwnerActivity(),
                                getOwnerActivity().getString(R.string.invalid_input) +
                                        "\n(" + PubTool.getMyDecimalFormats().df_4D_G.toStr(-99999999.0) +
                                        "~" + PubTool.getMyDecimalFormats().df_4D_G.toStr(99999999.0) +")",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }.show();
        };
        tvStartBalance.setOnClickListener(onClickStartBalance);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fills all views, including the name, whenever the dialog is shown.
        update(true);
    }

    /**
     * The base version only dismisses; a subclass receives the trimmed name, normalised start time
     * and balance here and must call super for the dialog to close.
     */
    protected void OnInputDone(String name, long startTime, double startBalance) { dismiss(); }

    /**
     * With syncName false only the date and balance views are rewritten, leaving the EditText and
     * its cursor untouched while typing; with true the text is replaced and the cursor placed at
     * its end.
     */
    final void update(boolean syncName) {
        if (syncName) {
            etName.setText(name);
            etName.setSelection(etName.length());
        }

        tvStartTime.setText(PubTool.getDateTimeStringUsePool(getContext(), new Date(startTime), 16|4));
        tvStartBalance.setText(PubTool.getMyDecimalFormats().df_4D.toStr(startBalance));
    }
}
