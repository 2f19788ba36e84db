/*
 * Shows a dialog of up to ten buttons, one per entry of the names array, and reports which one was
 * tapped. The constructor checks and stores the names. onCreate labels the first names.length
 * buttons and hides the rest. onStart hands the button container to PubTool.startScaleAnimation
 * each time the dialog appears. A tap calls onBtnClick with the zero-based position; its default
 * only dismisses, so callers subclass and override it to act on the choice.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

public class DialogButtonsMenu extends Dialog {
    /**
     * One field per fixed button in the layout: btn1 shows names[0] and btn10 shows names[9].
     */
    private Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn10;
    /**
     * Labels in display order; the length, from 0 to 10, decides how many buttons are visible.
     */
    private String[] names;
    /**
     * Container passed to the start animation; it stays null until onCreate has run.
     */
    private ViewGroup viewGroup;

    /**
     * Rejects a null array and arrays longer than ten, the number of buttons in the layout. An
     * empty array is accepted and gives a dialog with every button hidden.
     */
    public DialogButtonsMenu(final Context context,final String[] names){
        super(context);

        if(names==null)
            throw new RuntimeException("names can not be null");
        if(names.length>10)
            throw new RuntimeException("names length must be <= 10");
        this.names=names;
    }

    /**
     * Title removal is requested before setContentView, because Android needs window features set
     * before content is added. The transparent background leaves only the layout's own drawing
     * visible. With three names, for example, buttons 1 to 3 are visible and labelled and buttons
     * 4 to 10 are GONE, so their listeners never fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.publib_dialog_buttons_menu);

        viewGroup=(ViewGroup)findViewById(R.id.publib_dialog_buttons_menu_sv);

        btn1=(Button)findViewById(R.id.publib_dialog_buttons_menu_btn1);
        btn1.setOnClickListener(v -> onBtnClick(DialogButtonsMenu.this,0));
        if(names.length>=1){
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(names[0]);
        }
        else{
            btn1.setVisibility(View.GONE);
        }

        btn2=(Button)findViewById(R.id.publib_dialog_buttons_menu_btn2);
        btn2.setOnClickListener(v -> onBtnClick(DialogButtonsMenu.this,1));
        if(names.length>=2){
            btn2.setVisibility(View.VISIBLE);
            btn2.setText(names[1]);
        }
        else{
            btn2.setVisibility(View.GONE);
        }

        btn3=(Button)findViewById(R.id.publib_dialog_buttons_menu_btn3);
        btn3.setOnClickListener(v -> onBtnClick(DialogButtonsMenu.this,2));
        if(names.length>=3){
            btn3.setVisibility(View.VISIBLE);
            btn3.setText(names[2]);
        }
        else{
            btn3.setVisibility(View.GONE);
        }

        btn4=(Button)findViewById(R.id.publib_dialog_buttons_menu_btn4);
        btn4.setOnClickListener(v -> onBtnClick(DialogButtonsMenu.this,3));
        if(names.length>=4){
            btn4.setVisibility(View.VISIBLE);
            btn4.setText(names[3]);
        }
        else{
            btn4.setVisibility(View.GONE);
        }

        btn5=(Button)findViewById(R.id.publib_dialog_buttons_menu_btn5);
        btn5.setOnClickListener(v -> onBtnClick(DialogButtonsMenu.this,4));
        if(names.length>=5){
            btn5.setVisibility(View.VISIBLE);
            btn5.setText(names[4]);
        }
        else{
            btn5.setVisibility(View.GONE);
        }

        btn6=(Button)findViewById(R.id.publib_dialog_buttons_menu_btn6);
        btn6.setOnClickListener(v -> onBtnClick(DialogButtonsMenu.this,5));
        if(names.length>=6){
            btn6.setVisibility(View.VISIBLE);
            btn6.setText(names[5]);
        }
        else{
            btn6.setVisibility(View.GONE);
        }

        btn7=(Button)findViewById(R.id.publib_dialog_buttons_menu_btn7);
        btn7.setOnClickListener(v -> onBtnClick(DialogButtonsMenu.this,6));
        if(names.length>=7){
            btn7.setVisibility(View.VISIBLE);
            btn7.setText(names[6]);
        }
        else{
            btn7.setVisibility(View.GONE);
        }

        btn8=(Button)findViewById(R.id.publib_dialog_buttons_menu_btn8);
        btn8.setOnClickListener(v -> onBtnClick(DialogButtonsMenu.this,7));
        if(names.length>=8){
            btn8.setVisibility(View.VISIBLE);
            btn8.setText(names[7]);
        }
        else{
            btn8.setVisibility(View.GONE);
        }

        btn9=(Button)findViewById(R.id.publib_dialog_buttons_menu_btn9);
        btn9.setOnClickListener(v -> onBtnClick(DialogButtonsMenu.this,8));
        if(names.length>=9){
            btn9.setVisibility(View.VISIBLE);
            btn9.setText(names[8]);
        }
        else{
            btn9.setVisibility(View.GONE);
        }

        btn10=(Button)findViewById(R.id.publib_dialog_buttons_menu_btn10);
        btn10.setOnClickListener(v -> onBtnClick(DialogButtonsMenu.this,9));
        if(names.length>=10){
            btn10.setVisibility(View.VISIBLE);
            btn10.setText(names[9]);
        }
        else{
            btn10.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every show and after onCreate, so viewGroup is already set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PubTool.startScaleAnimation(viewGroup,null);
    }

    /**
     * dlg is this same dialog and btnIndex is the zero-based position in names. An override that
     * does not call super must dismiss the dialog itself.
     */
    protected void onBtnClick(final DialogButtonsMenu dlg,final int btnIndex){
        this.dismiss();
    }
}
