package tw.com.galberia.publib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

/**
 * Tells the user that no network is connected. It can only be closed with OK, whose hook
 * (dismiss by default) the caller overrides to close the app.
 */
public class DialogCkkNoNetwork extends Dialog {

    public DialogCkkNoNetwork(Activity activity) {
        super(activity);
        // Back key and touches outside do not close it, so the OK hook is the only way out.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publib_dialog_ckk_no_network);

        findViewById(R.id.publib_dialog_ckk_no_network_btn_ok).setOnClickListener(v -> onBtnOkClick());
    }

    public void onBtnOkClick() {
        dismiss();
    }
}
