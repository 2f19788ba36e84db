/*
 * Builds a form for adding or editing either a main type or a subtype, with a name field, an icon
 * picker, voice input and a save button. A host first calls setSelectForAdd or setSelectForUpdate
 * to set the mode and target ids, then update() to fill the views; the icon shown and the save
 * branch both read those fields. Save cleans the name through update(), writes it through
 * DataAccess, and calls the OnButtonSaveClick and OnDataAccessWorkOK hooks, which subclasses
 * override. Speech and image-crop results come back through passActivityResult and are matched
 * against request codes from the two callback interfaces.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.canhub.cropper.CropImage;

import java.util.ArrayList;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.PubTool;

public class MyViewEditType extends MyView {
    private boolean isAddUpdate=true;    //true for add, false for update
    private boolean isMtypeStype=true;   //true for mtype, false for stype
    private long idForUpdate=-1;        //use on update, to know which mtype or stype will be updated.
    private long idOfParentForAdd=-1;  //use on subtype add, to know in which mtype the stype will be added.
    /**
     * Side for a new main type, read only in add mode: save and getShowIconId treat 1 as the in
     * side and any other value as the out side.
     */
    private int isInOutForAdd=-1;
    private int icon=-1;  //icon chosen for this case; -1 means the default icon is shown.
    /**
     * The text watcher keeps this in step with et, and update() strips outer spaces and line
     * breaks from it.
     */
    private String name="";  //name for this case, shown in et.
    //UX View
    private ViewGroup vg=null;
    private TextView tvType;
    private TextView tvIconHeader;
    private TextView tvNameHeader;
    private EditText et;
    private ImageView ivSpeakNote;
    private ImageView ivIcon;
    private Button btnSave;

    //=== UI Funcs ===

    public MyViewEditType(Activity activity, String instName, IgetRequestCode igetRequestCode, IgetRequestCode_1 igetRequestCode_1) {
        super(activity, instName);
        // The two callbacks supply the request codes used to start speech recognition and image
        // cropping, and later to recognise their results.
        this.igetRequestCode=igetRequestCode;
        this.igetRequestCode_1=igetRequestCode_1;

        //Init member
        initview();
    }


    //==Interface for Activity

    @Override
    public Bundle getState() {
        // The bundle is empty and setState ignores its input, so mode, ids, icon and name do not
        // come back from saved state; the host must call setSelectForAdd or setSelectForUpdate
        // again.
        Bundle outBundle=new Bundle();
        return outBundle;
    }

    @Override
    public void setState(Bundle inBundle) {
    }


    //==For show select

    public void setSelectForAdd(boolean isMtypeStype, int isInOut, long idOfParent, int icon, String name){
        // Switches to add mode and leaves idForUpdate unread. A main type uses isInOut and ignores
        // idOfParent; a subtype uses idOfParent and ignores isInOut.
        isAddUpdate=true;
        this.isMtypeStype=isMtypeStype;
        isInOutForAdd=isInOut;
        idOfParentForAdd=idOfParent;
        this.icon=icon;
        this.name=name;
    }

    public void setSelectForUpdate(boolean isMtypeStype, long idForUpdate, int icon, String name){
        // Switches to update mode; the side or parent is not passed in but looked up from
        // idForUpdate through DataAccess, as getShowIconId shows.
        isAddUpdate=false;
        this.isMtypeStype=isMtypeStype;
        this.idForUpdate=idForUpdate;
        this.icon=icon;
        this.name=name;
    }


    //==Design UI

    private void initview() {
        //=== Inflate the layout
        inflate(getContext(), R.layout.myview_edit_type, this);

        //=== Find View
        vg=findViewById(R.id.myview_edit_type_ll);
        tvType=findViewById(R.id.myview_edit_type_tv_type);
        tvIconHeader=findViewById(R.id.myview_edit_type_tv_icon_header);
        tvNameHeader=findViewById(R.id.myview_edit_type_tv_name_header);
        et=findViewById(R.id.myview_edit_type_et);
        ivSpeakNote=findViewById(R.id.myview_edit_type_iv_speak_note);
        ivIcon=findViewById(R.id.myview_edit_type_iv_icon);
        btnSave=findViewById(R.id.myview_edit_type_btn_save);


        //=== Design View


        //Config for user
        Tool.addTextSizeForCfgMin8Max20(getContext(), tvType, tvIconHeader, tvNameHeader, et, btnSave);

        //UX
        ivIcon.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.95f, 0.95f));
        // Opens the icon chooser with the current icon. Picking an icon stores it and redraws;
        // choosing the own-image option starts a crop activity whose result reaches
        // passActivityResult.
        ivIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label for the default entry. A main type falls back to the system default icon
                // and a subtype to its main type's icon, the same split that getShowIconId makes.
                String masterIconDesc=getContext().getString(R.string.default_1)+"("
                        +(isMtypeStype ? getContext().getString(R.string.by_system_default_icon) :
                        getContext().getString(R.string.by_main_type_icon))+")";
                new DialogSelIcon(getActivity(), icon, masterIconDesc, false, -1, true, getShowIconId()){
                    @Override
                    public void onClick(int icon) {
                        super.onClick(icon);
                        // Stores the raw choice; a value of -1 is resolved to the fallback only at
                        // draw time by getShowIconId.
                        MyViewEditType.this.icon=icon;
                        MyViewEditType.this.update();
                    }

                    @Override
                    public void onClickChooseMy() {
                        super.onClickChooseMy();

                        Intent intent = Tool.getCropImageIntent(MyViewEditType.this.getActivity());   //Important, use getActivity rather getContext
                        // The crop result goes to the Activity, which must forward it to
                        // passActivityResult before the new icon is stored.
                        MyViewEditType.this.getActivity().startActivityForResult( intent, MyViewEditType.this.igetRequestCode_1.getImgReqCode());
                    }
                }.show();
            }
        });

        et.setSaveEnabled(false);  //Keep the system from saving and restoring this component state.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {     //For not allow \n
                String str=s.toString(); //Not trimmed, so a typed \n can be detected.
                // Skips the echo when update() writes back the name it already holds, so update()
                // and this watcher do not call each other without end. Example: pressing Enter
                // after Food gives Food\n, which differs from name, so update() strips it to Food
                // and sets the text; that second call sees Food equal to name and stops.
                if(str.equals(name) == false) {
                    name=str;
                    if(name.contains("\n"))  //If we press \n, we should do update for it only.
                        update();
                }
            }
        });
        ivSpeakNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);  //For getting plenty result
                // Asks for up to five candidates; passActivityResult uses only the first.
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
                try {
                    // Started from the Activity so the result arrives there, tagged with the
                    // speech request code.
                    getActivity().startActivityForResult(intent, igetRequestCode.getSpeakReqCode());
                } catch (ActivityNotFoundException a) {
                    Toast.makeText(getContext(),
                            getContext().getString(R.string.unable_to_process_request),
                            Toast.LENGTH_SHORT).show();
                    // No installed activity can handle the recognition intent; the user sees a
                    // short message and the view keeps running.
                    PubTool.handleException(a, false);
                } catch (Exception e) {
                    Toast.makeText(getContext(),
                            getContext().getString(R.string.fail)  + " : " + e.toString(), Toast.LENGTH_SHORT)
                            .show();
                    PubTool.handleException(e);
                }
            }
        });
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                //update for name
                update();   //Important for force to remove \n from the name.

                //Call when btn save clicked.
                OnButtonSaveClick(MyViewEditType.this);

                // OnButtonSaveClick has already run even when the name turns out empty, because
                // this check comes after it. An empty name, including one that held only spaces or
                // line breaks before update() cleaned it, writes nothing.
                if(name.length()==0)
                    Toast.makeText(getContext(), R.string.invalid_input, Toast.LENGTH_SHORT).show();
                else {
                    if(isAddUpdate){
                        if(isMtypeStype){
                            // The new main type goes on the in side only when isInOutForAdd is 1.
                            DataAccess.insertDefMtypeAndRefUndefStype(isInOutForAdd==1, name, icon);
                        }else{
                            // The subtype is placed under the main type id given to
                            // setSelectForAdd.
                            DataAccess.insertStype(idOfParentForAdd, name, icon);
                        }
                    }else{
                        if(isMtypeStype){
                            DataAccess.updateMtype(idForUpdate, name, icon);
                        }else{
                            // The stored subtype is read back and only its name and icon are
                            // changed, so its other fields are written back as they were.
                            Stype oldStype=DataAccess.selectStype(idForUpdate);
                            oldStype.setName(name);
                            oldStype.setIcon(icon);
                            DataAccess.updateStype(oldStype);
                        }
                    }


                    //Call when data access work ok.
                    OnDataAccessWorkOK(MyViewEditType.this);

                }
            }
        });
    }




    //=== Logic Funcs ===

    @Override
    public void update() {
        Log.i("SuperBear", MyViewEditType.class.toString()+":update()...");
        // update() redraws everything from the fields, so it must follow setSelectForAdd or
        // setSelectForUpdate; getShowIconId reads the ids those methods set.
        tvType.setText(isMtypeStype ? getContext().getString(R.string.main_type) : getContext().getString(R.string.subtype));

        //name
        name=name.trim();
        // After the first trim, only inner breaks remain; for example Fo\nod becomes Food. CRLF
        // pairs are removed before lone LFs so that no CR is left behind.
        if(name.contains("\n"))
            name=name.replace("\r\n", "").replace("\n", "").trim();  //Remove any line breaks from the name.
        et.setText(name);  //In text change listener, name will be updated
        et.setSelection(name.length());

        //icon
        Tool.MyIcon myIcon=Tool.getIcon(getContext().getResources(), getShowIconId(), ivIcon.getLayoutParams().width, ivIcon.getLayoutParams().height);
        // Drawn at the view's layout size from the resolved id, so an icon of -1 shows the
        // fallback image and not a blank.
        ivIcon.setImageDrawable(myIcon.mainImg);
        ivIcon.setBackgroundResource(myIcon.bgResId);


    }

    /**
     * Returns icon unless it is -1, in which case a fallback is looked up: a main type uses
     * DataAccess.selectUndef for its side and a subtype uses its parent main type. In update mode
     * the side or parent is read through idForUpdate, so that row must still exist. Example:
     * adding a subtype under main type 7 with icon -1 returns findShouldShowIconIdByMtypeId(7).
     */
    private int getShowIconId(){
        int showIconId=-1;
        if(isAddUpdate){
            if(isMtypeStype) {
                showIconId = icon == -1 ? Tool.findShouldShowIconId(DataAccess.selectUndef(isInOutForAdd == 1), null)
                        : icon;
            }else{
                showIconId = icon == -1 ? Tool.findShouldShowIconIdByMtypeId(idOfParentForAdd)
                        : icon;
            }
        }else{
            if(isMtypeStype) {
                showIconId = icon == -1 ? Tool.findShouldShowIconId(DataAccess.selectUndef(DataAccess.selectMtype(idForUpdate).getIn()), null)
                        : icon;
            }else{
                showIconId=icon == -1 ? Tool.findShouldShowIconIdByMtype(DataAccess.selectStype(idForUpdate).getMtype()) : icon ;
            }
        }
        return showIconId;
    }


    @Override
    public void passActivityResult(int requestCode, int resultCode, Intent data) {
        super.passActivityResult(requestCode, resultCode, data);
        try {
            // Both branches compare against codes from the callbacks; if the two codes were equal,
            // only the speech branch would run.
            if (requestCode == igetRequestCode.getSpeakReqCode()) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The first candidate replaces the text, and the watcher then copies it into
                    // name.
                    et.setText(text.get(0));
                }
            }else if(requestCode == igetRequestCode_1.getImgReqCode()){
                // aRes is null when no data came back; the RESULT_OK branch below dereferences it,
                // and any resulting exception is caught at the end.
                CropImage.ActivityResult aRes = data == null ? null : data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                //If not ok, check log cat.
                if (resultCode == Activity.RESULT_OK) {
                    Uri resultUri = aRes.getUriContent();
                    Bitmap bitmap = PubTool.decodeMyBitmap(getActivity(), resultUri);
                    // Each side is capped at the custom-icon maximum separately. For example, with
                    // a cap of 256 a 1000x500 crop becomes 256x256, while a 100x80 crop keeps its
                    // size.
                    Bitmap scaledBitmap=Bitmap.createScaledBitmap(bitmap, Math.min(bitmap.getWidth(), Tool.getCustIconSaveMaxWH(getActivity())),
                            Math.min(bitmap.getHeight(), Tool.getCustIconSaveMaxWH(getActivity())), true);
                    // The compressed JPEG is stored as a custom icon, and its new id becomes the
                    // chosen icon, which is drawn the next time update() runs.
                    icon=DataAccess.insertCustomIcon(PubTool.myJpegCompress(scaledBitmap, new PubTool.IProtectBitmapCBug() {
                        @Override
                        public void onBug(String bugStr) {
                        }
                    })).getIconId();
                    Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    // Both bitmaps are released once the bytes are stored.
                    scaledBitmap.recycle();
                    bitmap.recycle();

                    //Delete the cropped file from cache.
                    int deletedFilesCount=PubTool.deleteFilesForUri(getActivity(), resultUri);
                    // The cached crop file is deleted only after the bitmap has been decoded from
                    // resultUri.
                    Log.d("SuperBear", "For CropImage: deleted files count: "+deletedFilesCount);
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    // On a crop failure aRes carries the error.
                    Exception error = aRes.getError();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.error)+":" + error.toString(), Toast.LENGTH_SHORT).show();
                    PubTool.handleException(error);
                }
            }
        }catch (Exception e){
            // Any failure above ends here with a short message, and the refresh check below still
            // runs.
            Toast.makeText(getActivity(), getActivity().getString(R.string.error)+":" + e.toString(), Toast.LENGTH_SHORT).show();
            PubTool.handleException(e);
        }

        //=== Deal with got data
        if(OnGetNeedUpdateAfterPassActivityResult())
            update();

    }


    private void showToast(String str) {
        int duration=Toast.LENGTH_LONG;
        Toast.makeText(
                getContext(),
                str,
                duration)
                .show();
    }


    public void setSizeForDialog() {
        PubTool.setViewGroupSize(vg, 0.9f, -1f);
    }


    //==CallBack for Activity or Dialog

    public interface IgetRequestCode{
        /**
         * Supplies the speech request code that passActivityResult compares incoming results
         * against.
         */
        public int getSpeakReqCode();
    }
    private IgetRequestCode igetRequestCode;
    public interface IgetRequestCode_1{
        /**
         * Supplies the request code for the crop activity started from the icon chooser.
         */
        public int getImgReqCode();
    }
    private IgetRequestCode_1 igetRequestCode_1;

    /**
     * Hook that runs on every save click before the name is checked; it does nothing by default.
     */
    protected void OnButtonSaveClick(MyViewEditType myViewEditType){}

    /**
     * Hook that runs only after a non-empty name has been written through DataAccess; it does
     * nothing by default.
     */
    protected void OnDataAccessWorkOK(MyViewEditType myViewEditType){}

    /**
     * Returns false here, so a new custom icon is not drawn after passActivityResult; a subclass
     * that returns true makes it call update().
     */
    protected boolean OnGetNeedUpdateAfterPassActivityResult(){
        return false;
    }


}
