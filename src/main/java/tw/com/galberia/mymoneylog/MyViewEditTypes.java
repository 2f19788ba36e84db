/*
 * Lists the main types of one side, in or out, in a RecyclerView, with tab buttons to switch sides
 * and floating buttons to add a main type or toggle sort mode. update() reloads every main type
 * from DataAccess, keeps those on the current side whose getUndef() is false, and redraws the
 * adapter. Adapter callbacks open DialogEditType to add or edit, or a confirm AlertDialog to
 * delete, and each completed change calls update() again. The last dialog opened is kept in
 * dlgCurrent so that activity results can be forwarded to it.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.PubTool;

public class MyViewEditTypes extends MyView {
    /**
     * false shows the out side and true the in side; it is the only value carried through
     * getState.
     */
    private boolean isInOut;
    /**
     * The adapter reads this through OnGetShowSort, and fabSort toggles it.
     */
    private boolean showSort;
    //UX View
    private ViewGroup vgAd;
    /**
     * Shared with the adapter by reference, so update() clears and refills it in place instead of
     * replacing it.
     */
    private final List<Mtype> mtypes =new ArrayList<>();
    /**
     * Only the most recent dialog receives forwarded results; opening another one replaces it.
     */
    private DialogEditType dlgCurrent=null;
    private ViewGroup vg;
    private Button btnOut;
    private Button btnIn;
    private RecyclerView rv=null;
    private AdapterType adapterType=null;
    private FloatingActionButton fab=null;
    private FloatingActionButton fabSort=null;
    private MyViewEditType.IgetRequestCode igetRequestCode;
    private MyViewEditType.IgetRequestCode_1 igetRequestCode_1;

    //=== UI Funcs ===

    public MyViewEditTypes(Activity activity, String instName, MyViewEditType.IgetRequestCode igetRequestCode, MyViewEditType.IgetRequestCode_1 igetRequestCode_1) {
        super(activity, instName);
        this.igetRequestCode=igetRequestCode;
        this.igetRequestCode_1=igetRequestCode_1;

        //=== Init member
        isInOut =false;
        // Starts on the out side with sorting off.
        showSort =false;

        //Init member
        initview();
    }


    //==Interface for Activity

    @Override
    public Bundle getState() {
        Bundle outBundle=new Bundle();
        // Saves isInOut as a one-item string array under key 0, the format that setState reads
        // back.
        String[] strs=new String[1];
        strs[0]= Boolean.toString(isInOut);
        outBundle.putStringArray("0", strs);
        return outBundle;
    }

    @Override
    public void setState(Bundle inBundle) {
        // Expects a bundle made by getState, since without the key 0 entry strs is null. It only
        // sets the flag, so update() must run to show it.
        String[] strs=inBundle.getStringArray("0");
        isInOut=Boolean.parseBoolean(strs[0]);
    }


    //==Design UI

    private void initview() {
        //=== Inflate the layout
        inflate( getContext(), R.layout.myview_edit_types, this);

        //=== Find View
        vgAd=findViewById(R.id.myview_edit_types_fl_adView);
        vg=findViewById(R.id.myview_edit_types_ll_outer);
        btnOut=findViewById(R.id.myview_edit_types_btn_out);
        btnIn=findViewById(R.id.myview_edit_types_btn_in);
        rv=findViewById(R.id.myview_edit_types_rv);
        fab=findViewById(R.id.myview_edit_types_fab);
        fabSort=findViewById(R.id.myview_edit_types_fab_sort);

        //=== Design View

        //Config for user
        Tool.addTextSizeForCfgMin8Max20(getContext(), btnIn, btnOut);

        //Tab button

        btnOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when the side actually changes.
                if(isInOut) {
                    isInOut =false;
                    update();
                }
            }
        });

        btnIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isInOut == false) {
                    isInOut =true;
                    update();
                }
            }
        });


        //List view
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapterType =new AdapterType(getContext(), mtypes){

            @Override
            public void OnBtnAddStypeClick(Mtype mtype) {
                super.OnBtnAddStypeClick(mtype);
                // Opens the editor to add a subtype under this main type, starting with icon -1
                // and an empty name.
                dlgCurrent = new DialogEditType(MyViewEditTypes.this.getActivity(), igetRequestCode, igetRequestCode_1, false, -1, mtype.getId() , -1, ""){
                    @Override
                    protected void OnDataAccessWorkOK(MyViewEditType myViewEditType) {
                        // After a successful save the list is rebuilt from the database so the new
                        // or changed row appears; the other editor dialogs below do the same.
                        super.OnDataAccessWorkOK(myViewEditType);
                        MyViewEditTypes.this.update();
                        Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    }
                };
                dlgCurrent.show();
            }

            @Override
            public void OnBtnDelMtypeClick(final Mtype mtype) {
                super.OnBtnDelMtypeClick(mtype);
                AlertDialog.Builder builder = new AlertDialog.Builder( MyViewEditTypes.this.getContext());
                builder.setTitle(MyViewEditTypes.this.getContext().getResources().getString(R.string.delete));
                builder.setIcon(R.drawable.publib_ic_warn);
                // The name is shown in 【】 brackets with a warning that related data goes too; the
                // row is deleted only from the Yes button.
                builder.setMessage(MyViewEditTypes.this.getContext().getResources().getString(R.string.really_delete) + "【"+ mtype.getName() + "】？\n"+ MyViewEditTypes.this.getContext().getResources().getString(R.string.all_related_data_will_be_deleted_));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete happens inside DataAccess, and update() then rebuilds the
                        // list from the database.
                        DataAccess.deleteMtype(mtype.getId());

                        MyViewEditTypes.this.update();

                        Toast.makeText(MyViewEditTypes.this.getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    }

                });
                // No just closes the dialog and changes nothing.
                builder.setNegativeButton(android.R.string.no, null);
                builder.show();
            }

            @Override
            public void OnBtnDelStypeClick(final Stype stype) {
                super.OnBtnDelStypeClick(stype);

                AlertDialog.Builder builder = new AlertDialog.Builder( MyViewEditTypes.this.getContext());
                builder.setTitle(MyViewEditTypes.this.getContext().getResources().getString(R.string.delete));
                builder.setIcon(R.drawable.publib_ic_warn);
                builder.setMessage(MyViewEditTypes.this.getContext().getResources().getString(R.string.really_delete) + "【"+ stype.getName() + "】？\n"+ MyViewEditTypes.this.getContext().getResources().getString(R.string.all_related_data_will_be_deleted_));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        stype.getMtype();
                        DataAccess.deleteStype(stype.getId());

                        //Update
                        MyViewEditTypes.this.update();

                        Toast.makeText(MyViewEditTypes.this.getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    }

                });
                builder.setNegativeButton(android.R.string.no, null);
                builder.show();
            }

            @Override
            public void OnMtypeTextAndIconClick(Mtype mtype) {
                super.OnMtypeTextAndIconClick(mtype);
                // Opens the editor in update mode with the main type's current icon and name.
                dlgCurrent = new DialogEditType(MyViewEditTypes.this.getActivity(), igetRequestCode, igetRequestCode_1, true, mtype.getId(), mtype.getIcon(), mtype.getName()){
                    @Override
                    protected void OnDataAccessWorkOK(MyViewEditType myViewEditType) {
                        super.OnDataAccessWorkOK(myViewEditType);
                        MyViewEditTypes.this.update();
                        Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    }
                };
                dlgCurrent.show();
            }

            @Override
            public void OnStypeTextAndIconClick(Stype stype) {
                super.OnStypeTextAndIconClick(stype);
                // Opens the editor in update mode for this subtype with its current icon and name.
                dlgCurrent = new DialogEditType(MyViewEditTypes.this.getActivity(), igetRequestCode, igetRequestCode_1, false, stype.getId(), stype.getIcon(), stype.getName()){
                    @Override
                    protected void OnDataAccessWorkOK(MyViewEditType myViewEditType) {
                        super.OnDataAccessWorkOK(myViewEditType);
                        MyViewEditTypes.this.update();
                        Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    }
                };
                dlgCurrent.show();
            }

            @Override
            public boolean OnGetShowSort() {
                // The adapter asks for the flag through this method instead of holding its own
                // copy.
                return showSort;
            }

            @Override
            public void OnNeedUpdateSelf() {
                super.OnNeedUpdateSelf();
                // The adapter can ask for a full reload of the list.
                MyViewEditTypes.this.update();
            }

        };

        rv.setAdapter(adapterType);


        //FAB

        fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a main type on the shown side, passing isInOut as 1 for in or 0 for out.
                dlgCurrent = new DialogEditType(getActivity(), igetRequestCode, igetRequestCode_1, true,  isInOut ? 1 : 0, -1, -1, ""){
                    @Override
                    protected void OnDataAccessWorkOK(MyViewEditType myViewEditType) {
                        super.OnDataAccessWorkOK(myViewEditType);
                        MyViewEditTypes.this.update();
                        Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    }
                };
                dlgCurrent.show();
            }
        });

        fabSort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips sort mode; update() recolours this button and redraws the list.
                showSort =!showSort;
                update();
            }
        });

    }


    //=== Logic Funcs ===

    @Override
    public void update() {
        // Rebuilds the whole screen from isInOut, showSort and the database; each change handler
        // in this view ends by calling it.
        Log.i("SuperBear", MyViewEditTypes.class.toString()+":update()...");

        // ------ AD ------
        PubTool.setAD(getContext(), 3f, vgAd, DataAccess.getNoAdDeadline(getContext()), true);


        //Sort fab
        fabSort.setBackgroundTintList(
                showSort ? ContextCompat.getColorStateList(getContext(), Tool.getThemeAttrColorAccentResId(getContext())) : ContextCompat.getColorStateList(getContext(), android.R.color.darker_gray)
        );

        //Tab button
        if(isInOut){
            // The selected tab gets the true flag and white text, the other tab gets grey text,
            // and the outer background switches to that side's drawable.
            btnIn.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 2, true));
            btnOut.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 0, false));
            btnIn.setTextColor(Color.WHITE);
            btnOut.setTextColor(Color.GRAY);
            vg.setBackgroundResource(R.drawable.bg_pure_in);
        }else {
            btnIn.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 2, false));
            btnOut.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 0, true));
            btnIn.setTextColor(Color.GRAY);
            btnOut.setTextColor(Color.WHITE);
            vg.setBackgroundResource(R.drawable.bg_pure_out);
        }

        //List view
        List<Mtype> allMtypes =DataAccess.selectMtype();
        // Keeps only main types on the shown side whose getUndef() is false; with the in tab
        // shown, for example, out main types and undefined entries are skipped.
        this.mtypes.clear();
        for(Mtype mtype:  allMtypes){
            if(mtype.getIn() == isInOut && mtype.getUndef()==false)
                this.mtypes.add(mtype);
        }
        ((AdapterType) rv.getAdapter()).updateRootUndef();
        // updateRootUndef runs before notifyDataSetChanged so that whatever it refreshes is ready
        // for the redraw.
        rv.getAdapter().notifyDataSetChanged();
    }


    @Override
    public void passActivityResult(int requestCode, int resultCode, Intent data) {
        // This view handles no request codes itself and only hands results to the open dialog; if
        // no dialog has been opened, the result is dropped.
        super.passActivityResult(requestCode, resultCode, data);

        //=== Just pass the result to the dialog

        if(dlgCurrent != null)
            dlgCurrent.passActivityResult(requestCode, resultCode, data);

    }



}
