/*
 * Dialog for giving each period of a MoneyBudget its own budget value instead of the budget's
 * default setting value. onCreate finds the period that contains the current time and loads the
 * stored custom values into an array that runs parallel to the period array. The text field edits
 * only the entry at datesPos, the arrow buttons move datesPos, and update() redraws the label, the
 * arrows and the field. Save checks every non-null entry, replaces all stored rows for the budget,
 * calls the onSaveOkClick hook and closes. onCreate must run before onStart's update(), because it
 * sets datesPos and values.
 */
package tw.com.galberia.mymoneylog;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.MoneyBudget;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.BudgetCustVal;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.MyDecimalFormats;
import tw.com.galberia.publib.PubTool;

public class DialogBudgetCustValSetting extends Dialog {
    private Context context;
    private ViewGroup flAd;
    private TextView tvDates;
    private EditText etVal;
    private Button btnSave, btnClose;
    private ImageView ivLeft, ivRight;
    private MoneyBudget moneyBudget;
    /**
     * Index into both the period array and values; stays -1 until onCreate finds the period that
     * contains the current time.
     */
    private int datesPos = -1;
    /**
     * A null entry means that period has no custom value and uses the budget's setting value,
     * which update() shows as the hint.
     */
    private Double []values = null;

    public DialogBudgetCustValSetting(Context context, MoneyBudget moneyBudget) {
        super(context);
        this.context = context;
        this.moneyBudget = moneyBudget;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_budget_cust_val_setting);
        flAd = (ViewGroup) this.findViewById(R.id.dialog_budget_cust_val_setting_fl_adView);
        tvDates = (TextView) this.findViewById(R.id.dialog_budget_cust_val_setting_tv_dates);
        etVal = (EditText)this.findViewById(R.id.dialog_budget_cust_val_setting_et_val);
        btnSave = (Button)this.findViewById(R.id.dialog_budget_cust_val_setting_btn_save);
        btnClose = (Button)this.findViewById(R.id.dialog_budget_cust_val_setting_btn_close);
        ivLeft = (ImageView)this.findViewById(R.id.dialog_budget_cust_val_setting_iv_left);
        ivRight = (ImageView)this.findViewById(R.id.dialog_budget_cust_val_setting_iv_right);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Tool.addTextSizeForCfgMin8Max20(context, tvDates, etVal, btnSave, btnClose);
        PubTool.setAD(this.getContext(), flAd, DataAccess.getNoAdDeadline(context), true);
        final MoneyBudget.DateStartEnd []dss = moneyBudget.getDateStartEndListForCustVal();
        final long now = System.currentTimeMillis();
        for (int i = 0; i < dss.length; i++) {
            // Both ends are inclusive, and the first period found wins.
            if (dss[i].getDateStart().getTime() <= now && now <= dss[i].getDateEnd().getTime()) {
                datesPos = i; //init
                break;
            }
        }

        values = new Double[dss.length];
        List<BudgetCustVal> budgetCustValList = DataAccess.selectBudgetCustVal(moneyBudget.getBudgetId());
        for (int i = 0; i < dss.length; i++) { //init
            for (BudgetCustVal budgetCustVal : budgetCustValList) {
                // A stored row is used only if its start and end match the period exactly to the
                // millisecond; the first such row is taken.
                if (dss[i].getDateStart().getTime() == budgetCustVal.getTimeStart() && budgetCustVal.getTimeEnd() == dss[i].getDateEnd().getTime()) {
                    values[i] = budgetCustVal.getBudgetVal();
                    break;
                }
            }
        }

        etVal.setKeyListener(PubTool.getDigitsKeyListener_num_locDecSep());
        etVal.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                final String valStr = s.toString().trim();
                if (valStr.length() > 0) {
                    try {
                        final MyDecimalFormats.MyDecimalFormat df = PubTool.getMyDecimalFormats().df_4D;

                        // The text is parsed with the default locale's NumberFormat, matching the
                        // locale-decimal-separator key listener set above.
                        double val = NumberFormat.getInstance().parse(valStr).doubleValue();
                        String roundedStr = df.toStr(val);

                        boolean isNotEqual = (val != NumberFormat.getInstance().parse(roundedStr).doubleValue());
                        // If the df_4D text parses to a different number, the field is rewritten;
                        // that setText fires this watcher again with the new text, and that second
                        // pass is the one that stores the value.
                        if (isNotEqual) {
                            etVal.setText(roundedStr);
                            etVal.setSelection(etVal.getText().length());
                        } else {
                            values[datesPos] = val;
                        }
                    } catch (ParseException e) {
                        PubTool.handleException(e, false);
                        // Clearing the field re-enters this watcher with empty text, which sets
                        // the current entry back to null.
                        etVal.setText("");
                    }
                } else {
                    // An empty field drops the custom value, so on save this period gets no row
                    // and falls back to the default.
                    values[datesPos] = null;
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });
        ivLeft.setOnClickListener(v->{
            if (datesPos > 0) {
                --datesPos;
                update();
            }
        });
        ivRight.setOnClickListener(v->{
            // The upper bound is read from moneyBudget again rather than from dss.
            int length = moneyBudget.getDateStartEndListForCustVal().length;
            if (datesPos < (length - 1)) {
                ++datesPos;
                update();
            }
        });
        btnSave.setOnClickListener(v->{
            StringBuilder msg = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    // Allowed range is 0.0001 to 99999999 inclusive; for example, 0 or 100000000
                    // is rejected, while 0.0001 is accepted. Every bad period is listed under one
                    // header line.
                    if (values[i] < 0.0001 || 99999999 < values[i]) {
                        if (msg.length() == 0) {
                            msg.append(context.getString(R.string.invalid_input) + "：\n(" + PubTool.getMyDecimalFormats().df_4D_G.toStr(0.0001) + "~" + PubTool.getMyDecimalFormats().df_4D_G.toStr(99999999) + ")\n");
                        }
                        msg.append(PubTool.getDateTimeString(context, dss[i].getDateStart(), 3) + "~" + PubTool.getDateTimeString(context, dss[i].getDateEnd(), 3) + "\n");
                    }
                }
            }
            if (msg.length() <= 0) {
                // All existing rows for the budget are deleted first, then only the non-null
                // entries are inserted, so a period cleared in the dialog loses its stored value.
                DataAccess.deleteBudgetCustVal(moneyBudget.getBudgetId());
                for (int i = 0; i < values.length; i++) {
                    if (values[i] != null) {
                        DataAccess.insertBudgetCustVal(moneyBudget.getBudgetId(), dss[i].getDateStart().getTime(), dss[i].getDateEnd().getTime(), values[i]);
                    }
                }
                // This hook runs only after a successful save and before dismiss.
                onSaveOkClick();
                dismiss();
            } else {
                Toast.makeText(context, msg.toString(), Toast.LENGTH_SHORT).show();
            }

        });
        btnClose.setOnClickListener(v->{
            dismiss();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate, so views, datesPos and values are already set when the dialog first
        // shows.
        update();
    }

    /**
     * The left arrow is hidden at index 0 and the right arrow at the last period. Calling setText
     * fires the text watcher, which writes the same value, or null for empty text, back into
     * values[datesPos].
     */
    private void update() {
        MoneyBudget.DateStartEnd []dateStartEndList = moneyBudget.getDateStartEndListForCustVal();

        tvDates.setText(getDatesStr());

        ivLeft.setVisibility(datesPos > 0? View.VISIBLE : View.INVISIBLE);
        ivRight.setVisibility(datesPos < (dateStartEndList.length - 1)? View.VISIBLE : View.INVISIBLE);

        double valDefaultVal = moneyBudget.getSettingVal();
        etVal.setHint(PubTool.getMyDecimalFormats().df_4D.toStr(valDefaultVal) + " (" + context.getString(R.string.default_1) + ")");

        if (values[datesPos] != null) {
            etVal.setText(PubTool.getMyDecimalFormats().df_4D.toStr(values[datesPos]));
            etVal.setSelection(etVal.length());
        } else {
            etVal.setText("");
        }
    }

    /**
     * Formats the selected period's start and end with date style 3, and adds a current-period
     * line when now falls inside it, both ends inclusive.
     */
    private String getDatesStr() {
        MoneyBudget.DateStartEnd []dss = moneyBudget.getDateStartEndListForCustVal();

        String res = "";
        Date st = dss[datesPos].getDateStart();
        Date ed = dss[datesPos].getDateEnd();
        res = PubTool.getDateTimeString(context, st, 3) + "~" + PubTool.getDateTimeString(context, ed, 3);
        long now = System.currentTimeMillis();
        if (st.getTime() <= now && now <= ed.getTime()) {
            res += "\n" + "(" + context.getString(R.string.current_period) + ")";
        }

        return res;
    }

    /**
     * Empty by default; callers override it to react after the custom values are saved.
     */
    public void onSaveOkClick() {
    }
}
