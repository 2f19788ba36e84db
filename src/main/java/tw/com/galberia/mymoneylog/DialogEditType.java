/*
 * Hosts a MyViewEditType view in a dialog to add or update a type or subtype entry. One
 * constructor sets add mode with a parent id and in/out value, the other sets update mode with the
 * id of the existing entry, and onCreate passes the chosen mode to the view. Save clicks and
 * successful data access are forwarded to overridable hooks, and success also closes the dialog.
 * Activity results reach the view through passActivityResult.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class DialogEditType extends Dialog {
    private Context context = null;
    private boolean isAddUpdate = true;        //T: add, F: update
    private boolean isMtypeStype = true;        //T: list_type, F: list_subtype
    /**
     * Set only by the update constructor, while the two add fields below are set only by the add
     * constructor; each keeps -1 in the other mode.
     */
    private long idForUpdate = -1;
    private long idOfParentForAdd = -1 ;
    private int isInOutForAdd = -1;
    private int icon = -1;
    private String name = "";

    private MyViewEditType myViewEditType = null;
    private MyViewEditType.IgetRequestCode igetRequestCode = null;
    private MyViewEditType.IgetRequestCode_1 igetRequestCode_1 = null;

    public DialogEditType(Activity activity, MyViewEditType.IgetRequestCode igetRequestCode,
            MyViewEditType.IgetRequestCode_1 igetRequestCode_1,
            boolean isMtypeStype, int isInOutForAdd, long idOfParentForAdd, int icon, String name) {
        super(activity);
        this.igetRequestCode = igetRequestCode;
        this.igetRequestCode_1 = igetRequestCode_1;
        setOwnerActivity(activity);
        this.context = activity;

        this.isAddUpdate = true;
        this.isMtypeStype = isMtypeStype;
        this.isInOutForAdd = isInOutForAdd;
        this.idOfParentForAdd = idOfParentForAdd;
        this.icon = icon;
        this.name = name;
    }
    public DialogEditType(Activity activity, MyViewEditType.IgetRequestCode igetRequestCode,
            MyViewEditType.IgetRequestCode_1 igetRequestCode_1,
            boolean isMtypeStype, long idForUpdate, int icon, String name) {
        super(activity);
        this.igetRequestCode = igetRequestCode;
        this.igetRequestCode_1 = igetRequestCode_1;
        setOwnerActivity(activity);
        this.context = activity;

        this.isAddUpdate = false;
        this.isMtypeStype = isMtypeStype;
        this.idForUpdate = idForUpdate;
        this.icon = icon;
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        myViewEditType = new MyViewEditType(getOwnerActivity(), MyViewEditType.class.getName(),
                igetRequestCode, igetRequestCode_1) {
            @Override
            protected void OnButtonSaveClick(MyViewEditType myViewEditType) {
                super.OnButtonSaveClick(myViewEditType);
                // Runs after the view's own save handling, then forwards to this dialog's hook.
                DialogEditType.this.OnButtonSaveClick(myViewEditType);
            }
            @Override
            protected void OnDataAccessWorkOK(MyViewEditType myViewEditType) {
                super.OnDataAccessWorkOK(myViewEditType);
                DialogEditType.this.OnDataAccessWorkOK(myViewEditType);
                // The dialog closes only from this callback, after the subclass hook has run.
                DialogEditType.this.dismiss();
            }
            @Override
            protected boolean OnGetNeedUpdateAfterPassActivityResult() { return true; }
        };
        // Configures the view for the constructor's mode before it is sized and attached.
        if (isAddUpdate) myViewEditType.setSelectForAdd(isMtypeStype, isInOutForAdd, this.idOfParentForAdd, icon, name);
        else myViewEditType.setSelectForUpdate(isMtypeStype, this.idForUpdate, icon, name);
        myViewEditType.setSizeForDialog();
        setContentView(myViewEditType);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The view refreshes its contents each time the dialog is shown.
        myViewEditType.update();
    }
    /**
     * Relies on onCreate having created the view; before that myViewEditType is still null.
     */
    public void passActivityResult(int requestCode, int resultCode, Intent data) {
        myViewEditType.passActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty hooks for subclasses; OnDataAccessWorkOK is followed by dismissal, OnButtonSaveClick
     * is not.
     */
    protected void OnButtonSaveClick(MyViewEditType myViewEditType) {}
    protected void OnDataAccessWorkOK(MyViewEditType myViewEditType) {}
}
