/*
 * Records a transfer between two money accounts as a pair of entries. The constructor fixes the
 * source account and picks a different destination. Click handlers on the time, destination,
 * amount and note fields open sub-dialogs that write into the shared fields time, acIdTo,
 * amountFromAbs, amountToAbs and note, and every change calls update() to redraw. Saving validates
 * the fields and inserts a withdrawal on the source and a deposit on the destination with the same
 * time and note. It then calls OnInputDone and may warn when the two amounts differ.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.publib.DialogChooseDateTime;
import tw.com.galberia.publib.DialogInputText;
import tw.com.galberia.publib.PubTool;

public class DialogEditAcRecordTrans extends Dialog {
    private TextView tvTitle, tvTimeHead, tvTime,
            tvAccountHead, tvAccountFrom, tvAccountTo,
            tvAmountHead, tvAmountFrom, tvAmountTo,
            tvNoteHead, tvNote;
    private Button btnSave;
    private ViewGroup sv;

    /**
     * Starts at the current moment passed through getNoSecondsUsePool, and save passes the value
     * through it again before inserting.
     */
    long time = PubTool.getNoSecondsUsePool(new Date()).getTime();
    /**
     * Both amounts are kept as positive magnitudes and 0 means not entered; the sign is applied
     * only at save, where the source gets the negated value.
     */
    double amountFromAbs = 0, amountToAbs = 0;
    private long acIdFrom = -1, acIdTo = -1;
    String note = "";
    /**
     * Becomes true once the user enters a note that differs from the current one; until then
     * update() regenerates note from the two account names.
     */
    boolean inputedNote = false;

    public DialogEditAcRecordTrans(Activity activity, long acIdFrom) {
        super(activity);
        setOwnerActivity(activity);

        // Both ids start equal, so if no other account exists acIdTo stays on the source and the
        // save check refuses the transfer. The loop takes the first account in selectMoneyAc()
        // order whose id differs, e.g. ids 3, 5, 7 with source 3 give destination 5, and with
        // source 5 give 3.
        this.acIdFrom = acIdFrom; this.acIdTo = acIdFrom;
        for (MoneyAc ac : DataAccess.selectMoneyAc()) {
            if (ac.getId()!=this.acIdTo) {
                this.acIdTo = ac.getId();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_ac_record_trans);

        sv = (ViewGroup)findViewById(R.id.dialog_edit_ac_record_trans_sv_outer);
        tvTitle = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_title);

        tvTimeHead = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_time_head);
        tvTime = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_time);

        tvAccountHead = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_account_head);
        tvAccountFrom = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_account_from);
        tvAccountTo = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_account_to);

        tvAmountHead = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_amount_head);
        tvAmountFrom = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_amount_from);
        tvAmountTo = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_amount_to);

        tvNoteHead = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_note_head);
        tvNote = (TextView)findViewById(R.id.dialog_edit_ac_record_trans_tv_note);

        btnSave = (Button)findViewById(R.id.dialog_edit_ac_record_trans_btn_save);

        Tool.addTextSizeForCfgMin8Max20(getContext(), tvTitle, tvTimeHead, tvTime,
                tvAccountHead, tvAccountFrom, tvAccountTo, tvAmountHead, tvAmountFrom, tvAmountTo,
                tvNoteHead, tvNote, btnSave);
        PubTool.setViewGroupSize(sv, 0.95F, -1);

        btnSave.setOnClickListener(view -> {
            // Destination equal to source happens when only one account exists or the source is
            // picked in the destination list; either way nothing is written.
            if (acIdFrom == acIdTo) {
                Toast.makeText(getOwnerActivity(),
                        getOwnerActivity().getString(R.string.invalid_input) +
                                "："+ getOwnerActivity().getString(R.string.my_moneylog_account),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // update() mirrors a lone amount into the other after every calculator result, so a
            // zero here means neither amount was entered.
            if (amountFromAbs == 0 || amountToAbs == 0) {
                Toast.makeText(getOwnerActivity(),
                        getOwnerActivity().getString(R.string.invalid_input) +
                                "："+ getOwnerActivity().getString(R.string.amount),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Shadows the field with a seconds-stripped copy, so both inserted rows carry the
            // identical timestamp.
            long time = PubTool.getNoSecondsUsePool(new Date(DialogEditAcRecordTrans.this.time)).getTime();
            // Null becomes empty and whitespace is trimmed; the same note goes on both rows.
            String note = PubTool.GetEmptyStrIfNullOrOri(DialogEditAcRecordTrans.this.note).trim();

            //update DB
            DataAccess.insertMoneyAcRecord(acIdFrom, time, -amountFromAbs, note);
            // With the row above, a transfer is two separate inserts: the source receives
            // -amountFromAbs and the destination +amountToAbs, e.g. 100 out and 98 in records -100
            // and +98.
            DataAccess.insertMoneyAcRecord(acIdTo, time, amountToAbs, note);

            // Runs before the reminder, so the base version has already dismissed this dialog; the
            // alert is built on the owner activity instead.
            DialogEditAcRecordTrans.this.OnInputDone();

            //remind "amountFromAbs != amountToAbs" if not "never to show again"
            if (-amountFromAbs + amountToAbs != 0) {
                Activity a = getOwnerActivity();
                long deadline = DataAccess.getConfig_SHOW_TRANS_DIFF_AMOUNT_REMIND_DEADLINE(a);
                // Once never_show_again stores Long.MAX_VALUE, no clock value can exceed it, so
                // the reminder stays suppressed from then on.
                if (deadline < System.currentTimeMillis()) { //show warning
                    new AlertDialog.Builder(a)
                            .setTitle(" ")
                            .setIcon(R.drawable.publib_ic_help)
                            .setMessage(R.string.my_moneylog_help_msg_1)
                            .setPositiveButton(R.string.ok, (d,i)->{
                                d.dismiss();
                            })
                            .setNeutralButton(R.string.never_show_again, (d,i)->{
                                DataAccess.setConfig_SHOW_TRANS_DIFF_AMOUNT_REMIND_DEADLINE(a, Long.MAX_VALUE);
                                d.dismiss();
                            })
                            .show();
                }
            }
        });

        tvTime.setOnClickListener(view -> {
            // The chooser opens at the current time and is bounded by the shared default query
            // range; the chosen value replaces time and update() redraws it.
            new DialogChooseDateTime(getOwnerActivity(), new Date(time),
                    Tool.defaultQueryEndDateMax, Tool.defaultQueryStartDateMin,
                    DataAccess.getSettingWeekStart(getContext(), true)) {
                @Override
                protected void OnDateTimeChoosed(Date addTime) {
                    super.OnDateTimeChoosed(addTime);
                    time = addTime.getTime();
                    update();
                }
            }.show();
        });
        tvAccountTo.setOnClickListener(view -> {
            // Lists every account, including the source, in selectMoneyAc() order; the tapped
            // position indexes the same list to get the id, so items and al stay aligned.
            final List<MoneyAc> al = DataAccess.selectMoneyAc();
            String[] items = new String[al.size()];
            for (int i=0; i<al.size(); ++i) items[i] = al.get(i).getName();
            new AlertDialog.Builder(getOwnerActivity())
                    .setItems(items, (dialogInterface, which) -> {
                        acIdTo = al.get(which).getId();
                        update();
                    })
                    .show();
        });
        tvAmountFrom.setOnClickListener(view -> {
            new DialogCalculator(getOwnerActivity()) {
                @Override
                public Double onGetOriVal() {
                    // Returning null for 0 hands the calculator no starting value, since 0 stands
                    // for not entered.
                    if (amountFromAbs == 0) return null;
                    else return amountFromAbs;
                }
                @Override
                public boolean onGetCheckResultRangeIsOk(double val) {
                    // Accepts 0.0001 through 99999999 inclusive; zero and negatives are refused
                    // because the sign is applied only at save.
                    return 0.0001 <= val && val <= 99999999.0;
                }
                @Override
                public void onDone(boolean valid, double val) {
                    super.onDone(valid, val);
                    if (valid) {
                        // Rounded with df_4D before storing; update() then mirrors it into
                        // amountToAbs if that is still 0.
                        amountFromAbs = PubTool.getMyDecimalFormats().df_4D.round(val);
                        update();
                    }
                    else {
                        Toast.makeText(getOwnerActivity(),
                                getOwnerActivity().getString(R.string.invalid_input) +
                                        "\n(" + PubTool.getMyDecimalFormats().df_4D_G.toStr(0.0001) +
                                        "~" + PubTool.getMyDecimalFormats().df_4D_G.toStr(99999999.0) +")",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }.show();
        });
        // Same as the source amount handler; a destination amount that differs is allowed and only
        // triggers the reminder after saving.
        tvAmountTo.setOnClickListener(view -> {
            new DialogCalculator(getOwnerActivity()) {
                @Override
                public Double onGetOriVal() {
                    if (amountToAbs == 0) return null;
                    else return amountToAbs;
                }
                @Override
                public boolean onGetCheckResultRangeIsOk(double val) {
                    return 0.0001 <= val && val <= 99999999.0;
                }
                @Override
                public void onDone(boolean valid, double val) {
                    super.onDone(valid, val);
                    if (valid) {
                        amountToAbs = PubTool.getMyDecimalFormats().df_4D.round(val);
                        update();
                    }
                    else {
                        Toast.makeText(getOwnerActivity(),
                                getOwnerActivity().getString(R.string.invalid_input) +
                                        "\n(" + PubTool.getMyDecimalFormats().df_4D_G.toStr(0.0001) +
                                        "~" + PubTool.getMyDecimalFormats().df_4D_G.toStr(99999999.0) +")",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }.show();
        });
        tvNote.setOnClickListener(view -> {
            new DialogInputText(getOwnerActivity(), note) {
                @Override
                protected void OnTextInputDone(String s) {
                    super.OnTextInputDone(s);
                    String trimS = PubTool.GetEmptyStrIfNullOrOri(s).trim();
                    if (!trimS.equals(note)) {
                        inputedNote = true;
                        note = trimS;
                        update();
                    }
                }
            }.show();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fills every field from the current state each time the dialog is shown, after onCreate
        // has looked up the views.
        update();
    }

    /**
     * Called after both rows are inserted; the base version only dismisses, and an override that
     * does not call super leaves the dialog open.
     */
    protected void OnInputDone() { dismiss(); }

    final void update() {
        tvTime.setText(PubTool.getDateTimeStringUsePool(getContext(), new Date(time), 1|16));

        // when only one amount is set, copy it to the other
        if (amountFromAbs == 0 && amountToAbs != 0) amountFromAbs = amountToAbs;
        else if (amountFromAbs != 0 && amountToAbs == 0) amountToAbs = amountFromAbs;

        // After mirroring, from 0 and to 50 become 50 and 50, while 100 and 98 stay as they are; a
        // zero amount is drawn light grey as a placeholder.
        tvAmountFrom.setText(PubTool.getMyDecimalFormats().df_4D.toStr(amountFromAbs));
        tvAmountFrom.setTextColor(amountFromAbs==0? 0xFFCCCCCC : 0xFF000000);
        tvAmountTo.setText(PubTool.getMyDecimalFormats().df_4D.toStr(amountToAbs));
        tvAmountTo.setTextColor(amountToAbs!=0? 0xFF000000 : 0xFFCCCCCC);

        // Both accounts are looked up by id on every redraw; their names feed the labels and the
        // generated note.
        MoneyAc acFrom = DataAccess.selectMoneyAc (acIdFrom);
        tvAccountFrom.setText(acFrom.getName());
        MoneyAc acTo = DataAccess.selectMoneyAc (acIdTo);
        tvAccountTo.setText(acTo.getName());

        // Regenerated on every update until the user sets a note, so changing the destination from
        // B to C turns A→B into A→C.
        if (!inputedNote) note = acFrom.getName()+"→"+acTo.getName();
        tvNote.setText(note);
        // Dark grey marks the generated note, black a user-entered one.
        tvNote.setTextColor(inputedNote?0xFF000000 :0xFF444444);
    }
}
