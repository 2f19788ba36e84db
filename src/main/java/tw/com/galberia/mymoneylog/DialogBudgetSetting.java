/*
 * Dialog for choosing a budget cycle, a start position and a budget amount. The cycle spinner
 * switches which start spinner is visible: position 0 shows sprStartW and position 1 shows
 * sprStartM. Any other position throws. Constructor arguments that are zero or above prefill the
 * controls at the end of onCreate, while negative ones keep the defaults. Save parses the amount,
 * checks its range, and passes the cycle position, the visible start spinner's position and the
 * amount to the onSaveClick hook before dismissing.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.publib.MyDecimalFormats;
import tw.com.galberia.publib.PubTool;

public class DialogBudgetSetting extends Dialog {
    private Context context;
    private TextView tvCycleHeader, tvStartDateHeader, tvBudgetHeader;
    private Spinner sprCycle, sprStartW, sprStartM;
    private EditText etBudget;
    private Button btnSave;
    /**
     * A negative value in any of these leaves the matching control at its default or empty.
     */
    private int initCycle, initStart;
    private double initBudget;
    public DialogBudgetSetting(Activity context, int cycle, int start, double budget) {
        super(context);
        setOwnerActivity(context);
        this.context = context;
        this.initCycle = cycle;
        this.initStart = start;
        this.initBudget = budget;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_budget_setting);
        tvCycleHeader = (TextView)this.findViewById(R.id.dialog_budget_setting_tv_cycle_header);
        tvStartDateHeader = (TextView)this.findViewById(R.id.dialog_budget_setting_tv_start_date_header);
        tvBudgetHeader = (TextView)this.findViewById(R.id.dialog_budget_setting_tv_budget_header);
        sprCycle = (Spinner)this.findViewById(R.id.dialog_budget_setting_spr_cycle);
        sprStartW = (Spinner)this.findViewById(R.id.dialog_budget_setting_spr_start_w);
        sprStartM = (Spinner)this.findViewById(R.id.dialog_budget_setting_spr_start_m);
        etBudget = (EditText)this.findViewById(R.id.dialog_budget_setting_et_budget);
        btnSave = (Button)this.findViewById(R.id.dialog_budget_setting_btn_save);

        // These defaults match cycle position 0 so the week spinner shows first; the listener and
        // the init block below can change them.
        sprCycle.setSelection(0);
        sprStartM.setSelection(0);
        sprStartW.setVisibility(View.VISIBLE);
        sprStartM.setVisibility(View.GONE);

        Tool.addTextSizeForCfgMin8Max20(context, tvCycleHeader, tvStartDateHeader, tvBudgetHeader, etBudget, btnSave);

        ArrayAdapter<String> arraySprCycle = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item,
                getContext().getResources().getStringArray(R.array.cycle)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Only the left padding of the shown item is zeroed; the other sides keep the
                // layout's padding.
                v.setPadding(0, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                return v;
            }
        };
        arraySprCycle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprCycle.setAdapter(arraySprCycle);
        sprCycle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (position == 0) {
                    sprStartW.setVisibility(View.VISIBLE);
                    sprStartM.setVisibility(View.GONE);
                } else if(position == 1){
                    sprStartW.setVisibility(View.GONE);
                    sprStartM.setVisibility(View.VISIBLE);
                } else {
                    // Only two cycle positions are handled, so a third entry in R.array.cycle
                    // would throw here.
                    throw new RuntimeException("no such case!");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> arraySprStartW = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item,
                getContext().getResources().getStringArray(R.array.week_start_budget)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setPadding(0, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                return v;
            }
        };
        arraySprStartW.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprStartW.setAdapter(arraySprStartW);
        sprStartW.setSelection(7);  // after setAdapter, which resets the selection to 0

        ArrayAdapter<String> arraySprStartM = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item,
                getContext().getResources().getStringArray(R.array.month_start_date)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setPadding(0, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
                return v;
            }
        };
        arraySprStartM.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprStartM.setAdapter(arraySprStartM);

        etBudget.setKeyListener(PubTool.getDigitsKeyListener_num_locDecSep());
        etBudget.addTextChangedListener(new TextWatcher() {

            // The watcher only rewrites the text to its df_4D form when reparsing that form gives
            // a different number. The amount itself is read again from the field at save time.
            public void afterTextChanged(Editable s) {
                String budget = s.toString().trim();
                if (budget.length() > 0) {
                    try {
                        final MyDecimalFormats.MyDecimalFormat df = PubTool.getMyDecimalFormats().df_4D;

                        // Typing never changes the initBudget field.
                        double val = NumberFormat.getInstance().parse(budget).doubleValue();
                        String roundedStr = df.toStr(val);
                        boolean isNotEqual = (val != NumberFormat.getInstance().parse(roundedStr).doubleValue());
                        if (isNotEqual) {
                            // Calling setText re-enters this watcher, and on that pass the text
                            // already matches its rounded form, so the loop stops.
                            etBudget.setText(roundedStr);
                            etBudget.setSelection(etBudget.getText().length());
                        }
                    } catch (ParseException e) {
                        PubTool.handleException(e, false);
                        // Text that does not parse is cleared instead of kept.
                        etBudget.setText("");
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        btnSave.setOnClickListener(v->{
            final Context context = getContext();

            String msg = "";
            double budget = 0;
            try {
                // Empty text makes parse throw a ParseException, which the catch below turns into
                // the invalid-input message.
                budget = NumberFormat.getInstance().parse(etBudget.getText().toString()).doubleValue();
                // Accepted range is 0.0001 to 99999999 inclusive; for example, 0.00005 or
                // 100000000 fails.
                if (budget < 0.0001 || budget > 99999999) {
                    // Throwing here sends range errors through the same catch as parse errors, so
                    // both show one message.
                    throw new Exception("input range error");
                }
            } catch (Exception e) {
                // The message names the budget field and shows both bounds formatted with df_4D_G.
                msg = getContext().getString(R.string.invalid_input) + "：" + getContext().getString(R.string.budget) + "\n(" + PubTool.getMyDecimalFormats().df_4D_G.toStr(0.0001) + "~" + PubTool.getMyDecimalFormats().df_4D_G.toStr(99999999) + ")";
            }

            if (msg.length() > 0) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                // The start value comes from the week spinner when the cycle is 0 and from the
                // month spinner otherwise, so the hidden spinner's selection is ignored.
                onSaveClick(sprCycle.getSelectedItemPosition(), (sprCycle.getSelectedItemPosition() == 0? sprStartW.getSelectedItemPosition() : sprStartM.getSelectedItemPosition()), budget);
                dismiss();
            }
        });

        //init
        if (initCycle >= 0) {
            // Setting the selection here fires the cycle listener, which shows the start spinner
            // that matches the cycle.
            sprCycle.setSelection(initCycle);
            // The start value is applied only when a cycle is given, and it goes to the spinner
            // for that cycle; a cycle above 1 throws.
            if (initStart >= 0) {
                if (initCycle == 0) {
                    sprStartW.setSelection(initStart);
                } else if (initCycle == 1) {
                    sprStartM.setSelection(initStart);
                } else {
                    throw new RuntimeException("no such case!");
                }
            }
        }
        // With a negative budget the field stays empty, and save rejects it until an amount is
        // typed.
        if (initBudget >= 0) {
            // Setting this text runs the watcher once, which may rewrite it to its rounded form.
            etBudget.setText(PubTool.getMyDecimalFormats().df_4D.toStr(initBudget));
        }
    }

    /**
     * Empty by default; callers override it to store the chosen cycle, start position and amount.
     */
    public void onSaveClick(int cycle, int start, double budget) {
    }

}
