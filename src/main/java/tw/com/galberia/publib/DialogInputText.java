/*
 * Shows a modal dialog with an optional title, an edit box prefilled with the given text, an OK
 * button, an optional cancel button and an optional ad area. Every constructor forwards to the
 * seven-argument one, which only stores the settings in fields; onCreate later reads those fields
 * to build and configure the views, so the settings must be set before the dialog is first shown.
 * Pressing OK passes the edit box's current text to OnTextInputDone, which by default just
 * dismisses, so a subclass that overrides it receives the entered text.
 */
package tw.com.galberia.publib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DialogInputText extends Dialog
{
    private Context context;
    private String title;
    private String text;
    /**
     * Only the value 0 is acted on in onCreate, where it switches the edit box to signed decimal
     * input; -1 and any other value leave the input type from the layout.
     */
    private int inputMode = -1 ;
    private boolean showCancelBtn = false ;
    private ViewGroup sv , flAd ;
    private TextView tvTitle ;
    private EditText etText ;
    private Button btnOk , btnCancel ;

    private boolean containsAD = false ;
    /**
     * Used only when containsAD is true, and is then passed through unchanged to PubTool.setAD.
     */
    private long noAdDeadlineTime = 0;

    /**
     * Called with the edit box text when OK is pressed. An override that does not call super
     * leaves the dialog open.
     */
    protected void OnTextInputDone( String inputText )
    {
        this.dismiss();
    }

    public DialogInputText( Context context , String dialogTitle , String dialogText , boolean showCancelBtn , boolean containsAD , long noAdDeadlineTime )
    {
        this( context , -1 , dialogTitle , dialogText , showCancelBtn , containsAD , noAdDeadlineTime ) ;
    }

    public DialogInputText( Context context , int inputMode , String dialogTitle , String dialogText )
    {
        this( context , inputMode , dialogTitle , dialogText , false , false , 0 ) ;
    }

    public DialogInputText( Context context , String dialogTitle , String dialogText )
    {
        this( context , -1 , dialogTitle , dialogText , false , false , 0 ) ;
    }

    public DialogInputText( Context context , String dialogText )
    {
        this( context , -1 , null , dialogText , false , false , 0 ) ;
    }

    /**
     * The title is trimmed, so a title of only spaces ends up empty and onCreate hides the title
     * view. The text is not trimmed, so leading and trailing spaces stay in the edit box.
     */
    public DialogInputText( Context context , int inputMode , String dialogTitle , String dialogText, boolean showCancelBtn , boolean containsAD , long noAdDeadlineTime )
    {
        super( context ) ;
        this.context = context ;
        this.inputMode = inputMode ;
        this.title = PubTool.GetEmptyStrIfNullOrOri( dialogTitle ).trim() ;
        this.text = PubTool.GetEmptyStrIfNullOrOri( dialogText ) ;
        this.showCancelBtn = showCancelBtn ;
        this.containsAD = containsAD ;
        this.noAdDeadlineTime = noAdDeadlineTime ;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        this.setContentView( R.layout.publib_dialog_input_text );

        sv = (ViewGroup)this.findViewById( R.id.publib_dialog_input_text_sv );
        tvTitle = (TextView)this.findViewById( R.id.publib_dialog_input_text_tv );
        etText = (EditText)this.findViewById( R.id.publib_dialog_input_text_et );
        btnOk = (Button)this.findViewById( R.id.publib_dialog_input_text_btn_ok );
        btnCancel = (Button)this.findViewById( R.id.publib_dialog_input_text_btn_cancel );
        flAd = (ViewGroup) this.findViewById( R.id.publib_dialog_input_text_fl_adView );

        PubTool.setViewGroupSize( sv , 0.9f , -1 ) ;
        // With ads off the ad container is set to GONE rather than left empty, so it takes no
        // space in the layout.
        if ( containsAD )
            PubTool.setAD( this.getContext() , flAd , noAdDeadlineTime , true ) ;
        else
            flAd.setVisibility( View.GONE ) ;

        if ( title != null && title.length() > 0 )
        {
            tvTitle.setText( title );
            tvTitle.setVisibility( View.VISIBLE );
        }
        else
        {
            tvTitle.setVisibility( View.GONE );
        }

        // input mode 0: signed decimal number
        if ( inputMode == 0 )
        {
            // The key listener below limits which characters can be typed, while the input type
            // picks the numeric keyboard.
            etText.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED ) ;
            etText.setKeyListener( PubTool.getDigitsKeyListener_num_locMinSign_locDecSep( ) ) ;
        }
        etText.setText( text );
        // Puts the cursor after the prefilled text, so typing appends instead of inserting at the
        // start.
        etText.setSelection( text.length() );

        btnOk.setOnClickListener( (View v) ->
        {
            // The text is read at click time, so it includes every edit the user made.
            OnTextInputDone( etText.getText().toString() ) ;
        });

        if ( showCancelBtn )
        {
            btnCancel.setVisibility( View.VISIBLE );
            btnCancel.setOnClickListener( (View v) ->
            {
                // Cancel only dismisses; OnTextInputDone is never called on this path.
                DialogInputText.this.dismiss();
            });
        }
        else
            btnCancel.setVisibility( View.GONE );
    }

}
