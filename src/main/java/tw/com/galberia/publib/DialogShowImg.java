/*
 * Opens a title-less dialog whose ImageView shows the given drawable over the given background
 * resource; tapping the image dismisses the dialog.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows an icon enlarged over its background; a tap closes it.
 */
public class DialogShowImg extends Dialog {
    private final Drawable img;
    private final int bgResId;

    public DialogShowImg(Context context, Drawable img, int bgResId) {
        super(context);
        this.img = img;
        this.bgResId = bgResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publib_dialog_show_img);

        ImageView iv = findViewById(R.id.publib_dialog_show_img_iv);
        iv.setImageDrawable(img);
        iv.setBackgroundResource(bgResId);
        iv.setOnClickListener(v -> dismiss());
    }
}
