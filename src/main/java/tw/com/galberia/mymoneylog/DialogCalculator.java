/*
 * A calculator dialog that builds an arithmetic expression as text by appending each key's label
 * to a display, evaluates it with exp4j, and reports the value through overridable hooks. A caller
 * subclasses it and may override onGetOriVal for the starting value, onGetCheckResultRangeIsOk to
 * accept or reject a result, and onDone to receive it. The equals key replaces the display with
 * the evaluated value so editing can continue. The done key evaluates, range-checks, calls onDone
 * and dismisses. Errors on either key flash the panel red for 200 ms, and holding the clear key
 * deletes characters repeatedly until the touch ends.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormatSymbols;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import tw.com.galberia.publib.PubTool;
import tw.com.galberia.publib.SuperBearException;

public class DialogCalculator extends Dialog {

    private ViewGroup vg;
    private TextView tvMain;
    private Button btnDone;
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6;
    private Button btn7;
    private Button btn8;
    private Button btn9;
    private Button btnAdd;
    private Button btnSub;
    private Button btnMul;
    private Button btnDiv;
    private Button btnC;
    private Button btnEql;
    private Button btnPnt;
    private Button btnLpts;
    private Button btnRpts;
    private Context context = null;

    /**
     * Hook for the starting value; null leaves the display empty, otherwise the value is shown
     * formatted with df_4D. It is called twice while the view is built, so an override should
     * return the same value each time.
     */
    public Double onGetOriVal() {
        return null;
    }

    /**
     * Hook called by the done key with true and the evaluated result on success, or with false and
     * 0 on any failure; the dialog is dismissed in both cases.
     */
    public void onDone(boolean isOk, double result) {
        //業主覆寫事件
    }

    /**
     * Hook that lets the done key reject an evaluated result; returning false makes the key treat
     * it as a failure. The default accepts any value.
     */
    public boolean onGetCheckResultRangeIsOk(double result) {
        return true;
    }

    /**
     * The activity is stored as owner because the long-press delete loop posts to it with
     * runOnUiThread, and the overrides in DialogEditAcRecord call getOwnerActivity for their
     * toasts.
     */
    public DialogCalculator(Activity activity) {
        super(activity);
        this.setOwnerActivity(activity);
        context = activity;
    }

    /**
     * Set by a long press on the clear key and cleared by its touch listener on release or cancel;
     * the delete loop polls it to know when to stop.
     */
    private boolean isCButtonLongDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_calculator);

        vg = findViewById(R.id.dialog_calculator_sv_outer);

        tvMain = findViewById(R.id.dialog_calculator_tv_main);
        btn0 = findViewById(R.id.dialog_calculator_btn_0);
        btn1 = findViewById(R.id.dialog_calculator_btn_1);
        btn2 = findViewById(R.id.dialog_calculator_btn_2);
        btn3 = findViewById(R.id.dialog_calculator_btn_3);
        btn4 = findViewById(R.id.dialog_calculator_btn_4);
        btn5 = findViewById(R.id.dialog_calculator_btn_5);
        btn6 = findViewById(R.id.dialog_calculator_btn_6);
        btn7 = findViewById(R.id.dialog_calculator_btn_7);
        btn8 = findViewById(R.id.dialog_calculator_btn_8);
        btn9 = findViewById(R.id.dialog_calculator_btn_9);
        btnAdd = findViewById(R.id.dialog_calculator_btn_add);
        btnSub = findViewById(R.id.dialog_calculator_btn_sub);
        btnMul = findViewById(R.id.dialog_calculator_btn_mul);
        btnDiv = findViewById(R.id.dialog_calculator_btn_div);
        btnC = findViewById(R.id.dialog_calculator_btn_c);
        btnPnt = findViewById(R.id.dialog_calculator_btn_pnt);//0.0
        btnLpts = findViewById(R.id.dialog_calculator_btn_l_pts);// (
        btnRpts = findViewById(R.id.dialog_calculator_btn_r_pts);// )
        btnEql = findViewById(R.id.dialog_calculator_btn_eql);// =
        btnDone = findViewById(R.id.dialog_calculator_btn_done);// DONE
        tvMain.setText(onGetOriVal() == null ? "" : PubTool.getMyDecimalFormats().df_4D.toStr(onGetOriVal()));
        // The decimal key shows the default locale's separator, so in a locale using a comma the
        // display holds commas; the text is run through
        // PubTool.replaceDecimalLocMinusDecimalToJavaStd before exp4j parses it.
        btnPnt.setText(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()));//放在這裡才看得到值

        // One listener serves every digit, operator, point and parenthesis key by appending the
        // key's visible label, so the labels must be exactly the characters the expression parser
        // accepts. Nothing is validated here; a malformed expression only fails when evaluated.
        View.OnClickListener ocl = v -> {
            String clickVal = ((Button) v).getText().toString();
            tvMain.setText(tvMain.getText().toString() + clickVal);
        };
        btn0.setOnClickListener(ocl);
        btn1.setOnClickListener(ocl);
        btn2.setOnClickListener(ocl);
        btn3.setOnClickListener(ocl);
        btn4.setOnClickListener(ocl);
        btn5.setOnClickListener(ocl);
        btn6.setOnClickListener(ocl);
        btn7.setOnClickListener(ocl);
        btn8.setOnClickListener(ocl);
        btn9.setOnClickListener(ocl);
        btnPnt.setOnClickListener(ocl);
        btnAdd.setOnClickListener(ocl);
        btnSub.setOnClickListener(ocl);
        btnMul.setOnClickListener(ocl);
        btnDiv.setOnClickListener(ocl);
        btnLpts.setOnClickListener(ocl);
        btnRpts.setOnClickListener(ocl);
        // A tap removes the last character; on an empty display nothing happens.
        btnC.setOnClickListener(v -> {
            if (tvMain.getText().length() > 0) {
                tvMain.setText(tvMain.getText().subSequence(0, tvMain.getText().length() - 1));
            }
        });
        // Returning true consumes the long press so the single-delete click listener does not also
        // fire on release. The loop deletes one character every 200 ms through the UI thread and
        // ends when the flag is cleared or the display is empty.
        btnC.setOnLongClickListener(v -> {
            isCButtonLongDown = true;
            new Thread(() -> {
                try {
                    while (isCButtonLongDown && tvMain.getText().length() > 0) {
                        getOwnerActivity().runOnUiThread(() -> {
                            try {
                                // Checked again because a posted deletion may run after the
                                // display has already emptied, for example when two queued
                                // deletions remain and only one character is left.
                                if (tvMain.getText().length() > 0) {
                                    tvMain.setText(tvMain.getText().subSequence(0, tvMain.getText().length() - 1));
                                }
                            } catch (Exception e) {
                                PubTool.handleException("SuperBear", e);
                            }
                        });
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    PubTool.handleException("SuperBear", e);
                }
            }).start();
            return true;
        });
        btnC.setOnTouchListener((v, event) -> {
            //放開時停止長按連續刪除 (also when a scrolling parent takes the touch)
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isCButtonLongDown = false;
            }
            return false;//如果設成true，代表不再繼續其他事件，會連setOnClickListener一起無效化
        });
        // Equals replaces the display with the result formatted by df_4D, e.g. "2+3*4" becomes 14,
        // so the user can keep editing from it; the dialog stays open on both success and failure.
        btnEql.setOnClickListener(v -> {
            try {
                double result;
                String originalExpress = tvMain.getText().toString();
                // Blank input is reported with SuperBearException so it counts as a user error and
                // is not recorded.
                if (originalExpress.trim().length() == 0) {
                    throw new SuperBearException("empty input");
                }

                Expression expression = new ExpressionBuilder(PubTool.replaceDecimalLocMinusDecimalToJavaStd(originalExpress)).build();
                result = expression.evaluate();
                tvMain.setText(PubTool.getMyDecimalFormats().df_4D.toStr(result));
            } catch (Exception e) {
                String stackTraceStr = Log.getStackTraceString(e);
                // Only unexpected errors are recorded. SuperBearException and parser errors whose
                // stack trace mentions the operand count (as with "5+"), multiple decimal points
                // or ShuntingYard.convertToRPN are treated as input mistakes and handled without
                // recording.
                boolean isRecordExceptionMsg = !(e instanceof SuperBearException);
                if (isRecordExceptionMsg) {
                    if (stackTraceStr.contains("Invalid number of operands available for") ||
                            (stackTraceStr.contains("NumberFormatException") && stackTraceStr.contains("multiple points")) ||
                            (stackTraceStr.contains("ShuntingYard.convertToRPN"))) {
                        isRecordExceptionMsg = false;
                    }
                }
                PubTool.handleException(e, isRecordExceptionMsg);
                makeBgColorRedFlashOnce(() -> {
                });
            }
        });
        // Done evaluates the same way as equals, then applies the range hook; the display is not
        // updated with the result.
        btnDone.setOnClickListener(v -> {
            try {
                double result;
                String originalExpress = tvMain.getText().toString();
                if (originalExpress.trim().length() == 0) {
                    throw new SuperBearException("empty input");
                }

                Expression expression = new ExpressionBuilder(PubTool.replaceDecimalLocMinusDecimalToJavaStd(originalExpress)).build();
                result = expression.evaluate();

                if (!onGetCheckResultRangeIsOk(result)) {
                    throw new SuperBearException("check range error");
                }

                // onDone runs before dismiss, so the override sees the result while the dialog is
                // still showing.
                onDone(true, result);
                this.dismiss();
            } catch (Exception e) {
                String stackTraceStr = Log.getStackTraceString(e);
                boolean isRecordExceptionMsg = !(e instanceof SuperBearException);
                if (isRecordExceptionMsg) {
                    if (stackTraceStr.contains("Invalid number of operands available for") ||
                            (stackTraceStr.contains("NumberFormatException") && stackTraceStr.contains("multiple points")) ||
                            (stackTraceStr.contains("ShuntingYard.convertToRPN"))) {
                        isRecordExceptionMsg = false;
                    }
                }
                PubTool.handleException(e, isRecordExceptionMsg);
                // On failure the caller is told at once with false and 0, and the dialog closes
                // only after the red flash ends.
                onDone(false, 0);
                makeBgColorRedFlashOnce(() -> {
                    this.dismiss();
                });
            }
        });

        PubTool.setViewGroupSize(vg, 0.9f, -1);
    }

    /**
     * Turns the panel red immediately, and after 200 ms on the main looper sets it to darker_gray,
     * not to whatever colour it had before, then runs onFlashEnd. The equals key passes an empty
     * callback and the done key passes dismiss.
     */
    private void makeBgColorRedFlashOnce(Runnable onFlashEnd) {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    vg.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.darker_gray));//還原背景色
                    onFlashEnd.run();
                } catch (Exception e) {
                    PubTool.handleException("SuperBear", e);
                }
            }, 200);
            // The red is set after posting, but both click handlers call this on the main thread,
            // so the delayed restore cannot run before this line.
            vg.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));//變成紅色
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }
    }
}
