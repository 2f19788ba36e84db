package tw.com.galberia.publib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * Shown while the automatic Drive backup runs before the app closes. The exit button lets the
 * user leave at once; the check box asks to back up only in the background from now on.
 * onExitClick dismisses by default.
 */
public class DialogWaitAutoBackup extends Dialog {
    private final int iconResId;

    public DialogWaitAutoBackup(Activity activity, int iconResId) {
        super(activity);
        this.iconResId = iconResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come before setContentView, or Android throws.
        setContentView(R.layout.publib_dialog_wait_auto_backup);

        ((ImageView) findViewById(R.id.publib_dialog_wait_auto_backup_iv_icon)).setImageResource(iconResId);
        CheckBox cbOnlyInBg = findViewById(R.id.publib_dialog_wait_auto_backup_cb_only_in_bg);
        // The box is read when exit is pressed, so the hook gets its state at that moment.
        findViewById(R.id.publib_dialog_wait_auto_backup_btn_exit).setOnClickListener(v -> onExitClick(cbOnlyInBg.isChecked()));
    }

    /**
     * The default only dismisses and ignores onlyInBackground; a subclass must override to keep
     * the choice.
     */
    protected void onExitClick(boolean onlyInBackground) {
        dismiss();
    }
}
