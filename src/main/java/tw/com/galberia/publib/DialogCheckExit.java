/*
 * Shows a title-less confirmation dialog with the caller's icon and OK and cancel buttons, whose
 * clicks go to OnOkClick and OnCancelClick.
 */
package tw.com.galberia.publib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

/**
 * Asks the user to confirm leaving the app. Subclasses override OnOkClick to leave; both hooks
 * dismiss the dialog by default.
 */
public class DialogCheckExit extends Dialog {
    private final int iconResId;

    public DialogCheckExit(Activity activity, int iconResId) {
        super(activity);
        this.iconResId = iconResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publib_dialog_check_exit);

        ((ImageView) findViewById(R.id.publib_dialog_check_exit_iv_icon)).setImageResource(iconResId);
        // The lambdas call the overridable hooks, so a subclass's override is what runs on click.
        findViewById(R.id.publib_dialog_check_exit_btn_ok).setOnClickListener(v -> OnOkClick());
        findViewById(R.id.publib_dialog_check_exit_btn_cancel).setOnClickListener(v -> OnCancelClick());
    }

    protected void OnOkClick() {
        dismiss();
    }

    protected void OnCancelClick() {
        dismiss();
    }
}
