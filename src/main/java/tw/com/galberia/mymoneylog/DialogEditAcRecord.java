/*
 * A dialog for editing one record's time, amount and note, each shown as a tappable text view that
 * opens a sub-dialog and writes the chosen value back into a field. Each sub-dialog callback
 * stores its value and calls update, which redraws every view from the fields; onStart calls it
 * too, so the dialog opens showing the constructor's values. Save rejects a zero amount with a
 * toast and otherwise hands the values to OnInputDone, which a caller overrides and which by
 * default just dismisses.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.DialogChooseDateTime;
import tw.com.galberia.publib.DialogInputText;
import tw.com.galberia.publib.PubTool;

public class DialogEditAcRecord extends Dialog {
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvAmount;
    private TextView tvAmountHead;
    private TextView tvNote;
    private TextView tvNoteHead;
    private Button btnSave;
    private ViewGroup sv;
    private TextView tvTimeHead;
    private String title;

    //以下變數由業主傳入控件時給定
    long time = PubTool.getNoSecondsUsePool(new Date()).getTime();
    double amount = 0;
    String note = "";

    /**
     * Title and note become non-null and trimmed, and time goes through
     * PubTool.getNoSecondsUsePool, so the field initialisers above only matter until the
     * constructor runs.
     */
    public DialogEditAcRecord(Activity activity, String title, long time, double amount, String note) {
        super(activity);
        this.setOwnerActivity(activity);

        this.title = PubTool.GetEmptyStrIfNullOrOri(title).trim();
        this.time = PubTool.getNoSecondsUsePool(new Date(time)).getTime();
        this.amount = amount;
        this.note = PubTool.GetEmptyStrIfNullOrOri(note).trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_ac_record);

        //元件找到
        sv = findViewById(R.id.dialog_edit_ac_record_sv_outer);
        tvTitle = findViewById(R.id.dialog_edit_ac_record_tv_title);
        tvTimeHead = findViewById(R.id.dialog_edit_ac_record_tv_time_head);
        tvTime = findViewById(R.id.dialog_edit_ac_record_tv_time);
        tvAmountHead = findViewById(R.id.dialog_edit_ac_record_tv_amount_head);
        tvAmount = findViewById(R.id.dialog_edit_ac_record_tv_amount);
        tvNoteHead = findViewById(R.id.dialog_edit_ac_record_tv_note_head);
        tvNote = findViewById(R.id.dialog_edit_ac_record_tv_note);
        btnSave = findViewById(R.id.dialog_edit_ac_record_btn_save);

        Tool.addTextSizeForCfgMin8Max20(getContext(), tvTitle, tvTimeHead, tvTime, tvAmountHead, tvAmount, tvNoteHead, tvNote, btnSave);
        PubTool.setViewGroupSize(sv, 0.9f, -1);

        //元件事件註冊
        btnSave.setOnClickListener(v -> {
            // Zero means no amount was entered; the calculator's range check below never accepts
            // zero, so this is the only invalid amount that can reach Save.
            if (amount == 0) {
                Toast.makeText(getOwnerActivity(), getOwnerActivity().getString(R.string.invalid_input) + "：" + getOwnerActivity().getString(R.string.amount), Toast.LENGTH_SHORT).show();
            } else {
                OnInputDone(PubTool.getNoSecondsUsePool(new Date(time)).getTime(), amount, PubTool.GetEmptyStrIfNullOrOri(note).trim());
            }
        });
        // The chosen date is stored and shown right away but is normalised again only when Save
        // passes it on.
        tvTime.setOnClickListener(v -> {
            new DialogChooseDateTime(getOwnerActivity(), new Date(time), Tool.defaultQueryEndDateMax, Tool.defaultQueryStartDateMin, DataAccess.getSettingWeekStart(getContext(), true)) {
                protected void OnDateTimeChoosed(Date result) {
                    super.OnDateTimeChoosed(result);
                    time = result.getTime();

                    update();
                }
            }.show();
        });
        tvAmount.setOnClickListener(v -> {
            new DialogCalculator(getOwnerActivity()) {
                @Override
                public Double onGetOriVal() {
                    // Returning null for zero opens the calculator with an empty display instead
                    // of "0".
                    return amount == 0 ? null : amount;
                }
                @Override
                public void onDone(boolean isOk, double result) {
                    super.onDone(isOk, result);
                    if (isOk) {
                        // The evaluated result is rounded with df_4D before it is stored.
                        amount = PubTool.getMyDecimalFormats().df_4D.round(result);
                        update();
                    } else {
                        // Failure covers empty, malformed and out-of-range input alike, so the
                        // message shows the accepted range.
                        Toast.makeText(getOwnerActivity(), getOwnerActivity().getString(R.string.invalid_input) + "\n(±" + PubTool.getMyDecimalFormats().df_4D_G.toStr(0.0001) + "~±" + PubTool.getMyDecimalFormats().df_4D_G.toStr(9.9999999E07) + ")", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public boolean onGetCheckResultRangeIsOk(double val) {
                    //左手邊
                    if (-9.9999999E07 <= val && val <= -0.0001) {
                        return true;
                    }

                    //右手邊
                    if (0.0001 <= val && val <= 9.9999999E07) {
                        return true;
                    }

                    return false;
                }
            }.show();
        });
        tvNote.setOnClickListener(v -> {
            new DialogInputText(getOwnerActivity(), note) {
                @Override
                protected void OnTextInputDone(String result) {
                    super.OnTextInputDone(result);

                    note = PubTool.GetEmptyStrIfNullOrOri(result).trim();
                    update();
                }
            }.show();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // update needs the views found in onCreate, so it is first called here rather than in the
        // constructor.
        update();
    }

    //結束輸入，由業主函式實作
    protected void OnInputDone(long time, double amount, String note) {
        this.dismiss();
    }

    /**
     * Rebuilds every view from the fields; it runs after each sub-dialog change and in onStart.
     */
    final void update() {
        tvAmountHead.setText(getOwnerActivity().getString(R.string.amount) + "(+/-)");
        tvTitle.setText(PubTool.GetEmptyStrIfNullOrOri(title));
        tvTime.setText(PubTool.getDateTimeStringUsePool(getContext(), new Date(time), 17));
        tvAmount.setText(PubTool.getMyDecimalFormats().df_4D.toStr(amount));
        // Grey marks the zero amount as unset, matching the check in Save.
        tvAmount.setTextColor(amount == 0 ?
                Color.LTGRAY
                : Color.BLACK);
        tvNote.setText(PubTool.GetEmptyStrIfNullOrOri(note));
    }
}
