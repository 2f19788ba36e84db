/*
 * Edits one money record in three modes (add, edit, copy), keeping its fields in instance fields
 * and redrawing the form from them in update(). Listeners set up in initview change those fields
 * (type, time, amount, account, note, icon) and then call update(). update() starts a worker
 * thread that checks the ids against the database, loads the record and its photos once in edit or
 * copy mode, and reads the session's temporary photos, then refreshes every widget on the UI
 * thread. Photos are kept in temporary rows keyed by sessionId, and saving copies those rows onto
 * the saved record. The mode setters only change fields, so the screen shows them once update()
 * runs.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.canhub.cropper.CropImage;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.RecordPic;
import tw.com.galberia.mymoneylog.model.dao.RecordPicTemp;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.DialogChooseDateTime;
import tw.com.galberia.publib.DialogShowImg;
import tw.com.galberia.publib.PubTool;
import tw.com.galberia.publib.SuperBearException;

public class MyViewEditRecord extends MyView {

    /**ViewGroup 最前頭的那個 ViewGroup*/
    private ViewGroup vgOuter;
    /**ViewGroup 第二層那個 ViewGroup*/
    private ViewGroup vgOuterSub;
    /**ViewGroup 主類型那一列*/
    private ViewGroup vgMainType;
    /**
     * These row groups are the scale-animation targets for their rows; updateTypeSelector hides or
     * shows vgSubType and updateMoneyAcSelector hides or shows vgAc.
     */
    private ViewGroup vgSubType;
    private ViewGroup vgAc;
    private ViewGroup vgTime;
    private ViewGroup vgPhotos;

    private Button btnOut;
    private Button btnIn;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvMainTypeHead;
    private TextView tvMainType;
    private TextView tvSubTypeHead;
    private TextView tvSubType;
    private TextView tvValHead;
    private EditText etVal;
    private TextView tvAcHead;
    private TextView tvAc;
    private TextView tvNoteHead;
    private EditText etNote;
    private TextView tvTimeHead;
    private TextView tvIconHead;
    private TextView tvPhotoHead;
    private ImageView ivIcon;
    private ImageView ivIconZoomIn;
    private ImageView ivCalculator;
    private ImageView ivSpeakNote;
    private ImageView ivMorePhotos;
    private ImageView ivNow;
    private ImageView ivAddPhoto;
    private ImageView ivPhoto1;
    private ImageView ivPhoto2;
    private ImageView ivPhoto3;
    private ImageView ivPhoto4;
    private ImageView ivPhoto5;
    private ViewGroup vgAd;
    private CardView cvSave;
    private ProgressBar pb;
    /**
     * Made visible together with pb while loading or saving, and hidden with it when the work
     * ends.
     */
    private Button btnBlockView;
    private final IgetRequestCode igetRequestCode;
    /**
     * Each provider returns the request code used both to launch an activity and to match its
     * result in passActivityResult. Because that method tests the codes in an if/else chain, the
     * three codes must differ, or only the first matching branch ever runs.
     */
    public interface IgetRequestCode {
        int getSpeakReqCode();
    }
    private final IgetRequestCode_1 igetRequestCode_1;
    public interface IgetRequestCode_1 {
        int getImgReqCode();
    }
    private final IgetRequestCode_2 igetRequestCode_2;
    public interface IgetRequestCode_2 {
        int getPhotoReqCode();
    }

    /**
     * Key of the RecordPicTemp rows that hold this form's photos. It is random for each instance,
     * but setSelect replaces it on restore so the temporary photos are found again.
     */
    private String sessionId = UUID.randomUUID().toString();
    private final boolean isRoundCornerBg;
    /**
     * Filled on the update worker thread by loadPhotosFromTemp and read on the UI thread by
     * updatePhotos in the same run.
     */
    private final List<RecordPicTemp> photos = new ArrayList<>();

    /**0.新增記錄  1.編輯記錄  2.複製記錄*/
    private int addUdpCpyMode = 0;
    /**
     * Makes edit and copy modes load the record and its photos only once. Without it, every
     * update() would overwrite the user's changes with the database values.
     */
    private boolean loadedRecordIfUpdCpy = false;
    private Date time = new Date();
    /**
     * In the fields below, -1 means unset: stypeId -1 is replaced by the undefined expense type in
     * update(), val -1 is an empty amount, icon -1 means the icon comes from the type, and
     * moneyAcId -1 means no account.
     */
    private long recordId = -1;
    private long stypeId = -1;
    private double val = -1;
    private String note = "";
    private int icon = -1;
    private long moneyAcId = -1;
    /**
     * Sub type that was selected before the last income/expense switch, so switching back restores
     * it.
     */
    private long stypeId_memRev = -1;



    /**
     * Cancellation flag for one update run. It is volatile because the UI thread sets it while the
     * worker thread reads it.
     */
    private class SubThread extends Thread {
        private volatile boolean keepRun = true;
        SubThread() {
            super();
        }
        boolean getCanceled() {
            return !keepRun;
        }
        void cancel() {
            keepRun = false;
        }
    }
    /**
     * Only the newest run is kept here. Runs hold lockObj for their whole body, so a new run waits
     * until the previous one finishes or returns at a cancel check.
     */
    private SubThread currentSubThread = null;
    private final Object lockObj = new Object();



    /**
     * initview must run after the final fields are assigned, because it reads isRoundCornerBg to
     * set the ad margins.
     */
    public MyViewEditRecord(Activity activity, String instName, MyViewEditRecord.IgetRequestCode igetRequestCode, MyViewEditRecord.IgetRequestCode_1 igetRequestCode_1, MyViewEditRecord.IgetRequestCode_2 igetRequestCode_2, boolean isRoundCornerBg) {
        super(activity,instName);
        this.igetRequestCode = igetRequestCode;
        this.igetRequestCode_1 = igetRequestCode_1;
        this.igetRequestCode_2 = igetRequestCode_2;
        this.isRoundCornerBg = isRoundCornerBg;
        initview();
    }

    @Override
    public Bundle getState() {
        // All scalar state goes into one string array under key "0". The photos are not stored
        // here; they stay in the temporary table under sessionId, which is stored.
        Bundle r = new Bundle();
        r.putStringArray("0",new String[]{Integer.toString(addUdpCpyMode),Boolean.toString(loadedRecordIfUpdCpy),
                Long.toString(time.getTime()),Long.toString(recordId),Long.toString(stypeId),Double.toString(val),note,Integer.toString(icon),sessionId,Long.toString(moneyAcId),Long.toString(stypeId_memRev)});
        return r;
    }
    @Override
    public void setState(Bundle state) {
        // Index order matches getState: mode, loaded flag, time ms, recordId, stype, val, note,
        // icon, sessionId, moneyAcId, stypeId_memRev.
        String[] strs = state.getStringArray("0");
        // Only restores the fields. The form is redrawn on the next update().
        setSelect(Integer.parseInt(strs[0]),Boolean.parseBoolean(strs[1]), new Date(Long.parseLong(strs[2])),Long.parseLong(strs[3]),Long.parseLong(strs[4]),Double.parseDouble(strs[5]),strs[6],Integer.parseInt(strs[7]),strs[8],Long.parseLong(strs[9]),Long.parseLong(strs[10]));
    }

    /**
     * Leaves val, note, icon and the loaded flag as they are, so values from earlier input carry
     * over.
     */
    public void setSelectForAdd(long stypeId, Date time, long moneyAcId) {
        this.addUdpCpyMode = 0;
        this.stypeId = stypeId;
        this.time = time;
        this.moneyAcId = moneyAcId;
    }
    /**
     * Clearing the loaded flag makes the next update() load this record and copy its photos into
     * the session's temporary rows.
     */
    public void setSelectForEdit(long recordId) {
        this.addUdpCpyMode = 1;
        this.loadedRecordIfUpdCpy = false;
        this.recordId = recordId;
    }
    /**
     * Copy mode loads the record just like edit mode, but saving inserts a new record instead of
     * updating the old one.
     */
    public void setSelectForCopy(long recordId) {
        this.addUdpCpyMode = 2;
        this.loadedRecordIfUpdCpy = false;
        this.recordId = recordId;
    }
    public void setSelect(int addUdpCpyMode, boolean loadedRecordIfUpdCpy
            ,Date time, long recordId
            ,long stypeId, double val, String note, int icon, String sessionId, long moneyAcId, long stypeId_memRev) {
        this.addUdpCpyMode = addUdpCpyMode;
        this.loadedRecordIfUpdCpy = loadedRecordIfUpdCpy;
        this.time = time;
        this.recordId = recordId;
        this.stypeId = stypeId;
        this.val = val;
        this.note = note;
        this.icon = icon;
        this.sessionId = sessionId;
        this.moneyAcId = moneyAcId;
        this.stypeId_memRev = stypeId_memRev;
    }



    private void initview() {
        // Inflates the layout into this view, so the findViewById calls below search it.
        View.inflate(getContext(), R.layout.myview_edit_record, this);

        vgOuter = this.findViewById(R.id.myview_edit_record_fl);
        vgOuterSub = this.findViewById(R.id.myview_edit_record_fl_1);
        vgMainType = this.findViewById(R.id.myview_edit_record_tr_maintype);
        vgSubType = this.findViewById(R.id.myview_edit_record_tr_subtype);
        vgAc = this.findViewById(R.id.myview_edit_record_tr_money_ac);
        vgTime = this.findViewById(R.id.myview_edit_record_tr_time);
        vgPhotos = this.findViewById(R.id.myview_edit_record_tr_photos);
        tvTitle = this.findViewById(R.id.myview_edit_record_tv_title);
        tvTime = this.findViewById(R.id.myview_edit_record_tv_time);
        tvMainTypeHead = this.findViewById(R.id.myview_edit_record_tv_mtype_head);
        tvMainType = this.findViewById(R.id.myview_edit_record_tv_mtype);
        tvSubTypeHead = this.findViewById(R.id.myview_edit_record_tv_stype_head);
        tvSubType = this.findViewById(R.id.myview_edit_record_tv_stype);
        tvValHead = this.findViewById(R.id.myview_edit_record_tv_val_head);
        tvAcHead = this.findViewById(R.id.myview_edit_record_tv_money_ac_head);
        tvAc = this.findViewById(R.id.myview_edit_record_tv_money_ac);
        tvNoteHead = this.findViewById(R.id.myview_edit_record_tv_note_head);
        tvTimeHead = this.findViewById(R.id.myview_edit_record_tv_time_head);
        tvIconHead = this.findViewById(R.id.myview_edit_record_tv_icon_head);
        tvPhotoHead = this.findViewById(R.id.myview_edit_record_tv_photo_head);
        etVal = this.findViewById(R.id.myview_edit_record_et_val);
        etNote = this.findViewById(R.id.myview_edit_record_et_note);
        cvSave = this.findViewById(R.id.myview_edit_record_cv_save);
        btnOut = this.findViewById(R.id.myview_edit_record_btn_out);
        btnIn = this.findViewById(R.id.myview_edit_record_btn_in);
        btnBlockView = this.findViewById(R.id.myview_edit_record_btn_block_view);
        vgAd = this.findViewById(R.id.myview_edit_record_flAdView);
        ivCalculator = this.findViewById(R.id.myview_edit_record_iv_calculator);
        ivNow = this.findViewById(R.id.myview_edit_record_iv_now);
        ivSpeakNote = this.findViewById(R.id.myview_edit_record_iv_speak_note);
        ivIcon = this.findViewById(R.id.myview_edit_record_iv_icon);
        ivIconZoomIn = this.findViewById(R.id.myview_edit_record_iv_icon_zoom_in);
        ivAddPhoto = this.findViewById(R.id.myview_edit_record_iv_add_photo);
        ivMorePhotos = this.findViewById(R.id.myview_edit_record_iv_more_photos);
        ivPhoto1 = this.findViewById(R.id.myview_edit_record_iv_photo_1);
        ivPhoto2 = this.findViewById(R.id.myview_edit_record_iv_photo_2);
        ivPhoto3 = this.findViewById(R.id.myview_edit_record_iv_photo_3);
        ivPhoto4 = this.findViewById(R.id.myview_edit_record_iv_photo_4);
        ivPhoto5 = this.findViewById(R.id.myview_edit_record_iv_photo_5);
        pb = this.findViewById(R.id.myview_edit_record_pb);
        Tool.addTextSizeForCfgMin8Max20(getContext(),this.btnIn,btnOut,tvTitle,tvMainTypeHead,tvMainType,tvSubTypeHead,tvSubType,tvValHead,tvNoteHead,tvTimeHead,tvIconHead,tvPhotoHead,tvTime,etVal,etNote,tvAcHead,tvAc);
        tvTitle.setVisibility(GONE);
        // Stays invisible until the first update run reaches its UI step, which shows it.
        vgOuterSub.setVisibility(INVISIBLE);
        ivMorePhotos.setVisibility(GONE);
        if (isRoundCornerBg) {
            if (vgAd.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams mlps = (MarginLayoutParams) vgAd.getLayoutParams();
                // With round-corner backgrounds, the ad container gets 15dp left and right
                // margins.
                mlps.setMargins(PubTool.dipToPx(getContext(),15),0,PubTool.dipToPx(getContext(),15),0);
                vgAd.setLayoutParams(mlps);
            }
        }

        // Shared by the In and Out buttons. If the tapped side differs from the direction of the
        // current type, it switches to that side's undefined sub type, or to the remembered sub
        // type if that one belongs to the tapped side, and then remembers the type it left.
        // Example: current A (expense), memRev B (income); tap In gives B with memRev A, and tap
        // Out gives A again. Tapping the side that is already active does nothing.
        OnClickListener ocl = (View view)->{
            Stype selStype = DataAccess.selectStype(stypeId);
            Stype toStype = DataAccess.selectUndef(view==btnIn);
            if (selStype.getMtype().getIn() != toStype.getMtype().getIn()) {
                stypeId = toStype.getId();
                if (stypeId_memRev >= 0) {
                    Stype memStype = DataAccess.selectStype(stypeId_memRev,false);
                    if (memStype != null) {
                        if (memStype.getMtype().getIn() == toStype.getMtype().getIn())
                            stypeId = memStype.getId();
                    }
                }
                stypeId_memRev = selStype.getId();
                update();
            }
        };
        // The framework's own state saving is turned off for these widgets; state goes through
        // getState/setState, and update() writes the widgets from the fields.
        btnOut.setSaveEnabled(false);
        btnOut.setOnClickListener(ocl);
        btnIn.setSaveEnabled(false);
        btnIn.setOnClickListener(ocl);

        tvMainType.setSaveEnabled(false);
        tvMainType.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.98f,0.98f,vgMainType));
        // Lists the main types of the current direction without the undefined one. Choosing a
        // different main type selects its undefined sub type. The neutral button selects the
        // direction's undefined sub type, unless the current main type already belongs to it.
        tvMainType.setOnClickListener((View view) -> {
            Stype selStype = DataAccess.selectStype(stypeId);
            List<Mtype> mtypes = DataAccess.selectMtypeAndRemoveUndef(selStype.getMtype().getIn());
            String names[] = PubTool.toStrAry(mtypes,(Mtype mtype)->{return mtype.getName();});
            (new AlertDialog.Builder(this.getActivity()))
                    .setItems(names,(DialogInterface di, int which)->{
                        Mtype selMtype = mtypes.get(which);
                        // The ids are compared with equals, since getId returns an object and ==
                        // would compare references.
                        if (!selMtype.getId().equals(selStype.getMtype().getId())) {
                            stypeId = DataAccess.selectUndef(selMtype.getId()).getId();
                            update();
                        }
                    })
                    .setNeutralButton(R.string.not_choose,(DialogInterface di, int which)->{
                        Stype undStype= DataAccess.selectUndef(selStype.getMtype().getIn());
                        if (!undStype.getMtype().getId().equals(selStype.getMtype().getId())) {
                            stypeId = undStype.getId();
                            update();
                        }
                    })
                    .show();
        });
        tvSubType.setSaveEnabled(false);
        tvSubType.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.98f,0.98f,vgSubType));
        // Lists the sub types of the current main type without its undefined one. The neutral
        // button goes back to the main type's undefined sub type, and each choice calls update()
        // only when stypeId changes.
        tvSubType.setOnClickListener((View view) -> {
            Stype selStype = DataAccess.selectStype(stypeId);
            List<Stype> stypes = DataAccess.selectStypeByMtypeIdAndRemoveUndef(selStype.getMtype().getId());
            String names[] = PubTool.toStrAry(stypes,(Stype stype)->{return stype.getName();});
            (new AlertDialog.Builder(this.getActivity()))
                    .setItems(names,(DialogInterface di, int which)->{
                        Stype chooseStype = stypes.get(which);
                        if (!chooseStype.getId().equals(stypeId)) {
                            stypeId = chooseStype.getId();
                            update();
                        }
                    })
                    .setNeutralButton(R.string.not_choose,(DialogInterface di, int which)->{
                        Stype undStype= DataAccess.selectUndef(selStype.getMtype().getId());
                        if (!undStype.getId().equals(stypeId)) {
                            stypeId = undStype.getId();
                            update();
                        }
                    })
                    .show();
        });
        tvTime.setSaveEnabled(false);
        tvTime.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.98f,0.98f,vgTime));
        tvTime.setOnClickListener((View view) -> {
            // The chosen time is limited by Tool's default query bounds, and the calendar uses the
            // user's week-start setting.
            new DialogChooseDateTime(this.getActivity(),this.time,Tool.defaultQueryEndDateMax,Tool.defaultQueryStartDateMin,DataAccess.getSettingWeekStart(this.getContext(),true)) {
                protected void OnDateTimeChoosed(Date chooseTime) {
                    super.OnDateTimeChoosed(chooseTime);
                    time = chooseTime;
                    update();
                }}.show();
        });
        etVal.setSaveEnabled(false);
        etVal.setKeyListener(PubTool.getDigitsKeyListener_num_locDecSep());
        // Parses the typed amount with the locale's NumberFormat into val, or -1 when the field is
        // empty. If formatting val with df_4D and parsing it back gives a different number (more
        // digits typed than the format keeps), the field is rewritten with the formatted string
        // and a range toast is shown. That setText calls afterTextChanged again and stores the
        // kept value.
        etVal.addTextChangedListener(new TextWatcher() {
            String lastText = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Stops re-parsing when the text has not changed, for example when
                // updateAmountInput writes back the same string.
                if (this.lastText.equals(editable.toString()))
                    return;
                this.lastText = editable.toString();
                String valstr = this.lastText.trim();
                try {val = valstr.length() > 0 ? NumberFormat.getInstance().parse(valstr).doubleValue() : -1;
                    if (val != -1) {
                        String tmpStr = PubTool.getMyDecimalFormats().df_4D.toStr(val);
                        if (NumberFormat.getInstance().parse(tmpStr).doubleValue() != val) {
                            etVal.setText(tmpStr);
                            etVal.setSelection(etVal.getText().length());
                            Toast.makeText(getContext(),getContext().getString(R.string.input_range_error),Toast.LENGTH_SHORT).show();
                            return;
                        }}}
                catch (ParseException ex) {
                    PubTool.handleException(ex, false);
                    val = -1;
                    etVal.setText("");
                    etVal.setSelection(0);
                    Toast.makeText(getContext(),getContext().getString(R.string.input_error),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // onGetOriVal gives the calculator the current field value, or null when the field is
        // empty or can't be parsed. A result inside 0.0001 to 9.9999999E07 (the same range the
        // save button checks) is rounded with df_4D, and update() then writes it into etVal.
        ivCalculator.setOnClickListener((View view) -> {
            new DialogCalculator(this.getActivity()) {
                public Double onGetOriVal() {
                    String valstr = etVal.getText().toString().trim();
                    try {return valstr.length() != 0 ? NumberFormat.getInstance().parse(valstr).doubleValue() : null;}
                    catch (ParseException pe) {PubTool.handleException(pe,false);return null;}
                }
                public void onDone(boolean hasVal,double newVal) {
                    super.onDone(hasVal,newVal);
                    if (!hasVal)
                        Toast.makeText(getActivity(),getActivity().getString(R.string.invalid_input)+"\n("+PubTool.getMyDecimalFormats().df_4D_G.toStr(0.0001)+"~"+PubTool.getMyDecimalFormats().df_4D_G.toStr(9.9999999E07)+")",Toast.LENGTH_SHORT).show();
                    else {
                        val = PubTool.getMyDecimalFormats().df_4D.round(newVal);
                        update();}}
                public boolean onGetCheckResultRangeIsOk(double checkResult) {return 0.0001 <= checkResult && checkResult <= 9.9999999E07;}
            }.show();});
        etNote.setSaveEnabled(false);
        // note keeps the trimmed text. Since updateNoteInput writes note back into etNote, the
        // field shows the trimmed form after the next update().
        etNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                note = etNote.getText().toString().trim();}
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Asks for up to five free-form results in the system language. The result comes back
        // through passActivityResult under getSpeakReqCode, where only the first result is used.
        ivSpeakNote.setOnClickListener((View view) -> {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(
                    RecognizerIntent.EXTRA_MAX_RESULTS,
                    5);
            //若沒有指定語系，則語音輸入將用系統預設語系
            try {
                this.getActivity().startActivityForResult(intent, igetRequestCode.getSpeakReqCode());
            } catch (ActivityNotFoundException aEx) {
                Toast.makeText(this.getContext(), this.getContext().getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                PubTool.handleException(aEx,false);
            } catch (Exception e) {
                Toast.makeText(this.getContext(), this.getContext().getString(R.string.fail)+" : " + e.toString(), Toast.LENGTH_SHORT).show();
                PubTool.handleException(e);
            }
        });
        tvAc.setSaveEnabled(false);
        tvAc.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.98f,0.98f,vgAc));
        // Choosing an account stores its id, and the neutral button stores -1 for no account.
        tvAc.setOnClickListener((View view) -> {
            List<MoneyAc> moneyAcs = DataAccess.selectMoneyAc();
            String[] acAry = PubTool.toStrAry(moneyAcs,(MoneyAc moneyAc)->{return moneyAc.getName();});
            (new AlertDialog.Builder(getActivity())).setItems(acAry,(DialogInterface di, int which)->{
                MoneyAc acSel = moneyAcs.get(which);
                moneyAcId = acSel.getId();
                update();
            }).setNeutralButton(R.string.not_choose,(DialogInterface di, int which)->{
                moneyAcId = -1L;
                update();
            }).show();
        });
        // Resets the time to now only after the user confirms.
        ivNow.setOnClickListener((View view) -> {
            (new AlertDialog.Builder(getContext())
                    .setMessage(getContext().getResources().getString(R.string.really_set_to_now)+"?"))
                    .setPositiveButton(android.R.string.yes, (DialogInterface di, int idx) -> {this.time = new Date();update();})
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        });
        ivIcon.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.95f,0.95f));
        // The dialog explains where the default icon comes from: the sub type, else the main type,
        // else the system default. shownIcon is the icon currently shown, even when no own icon is
        // set.
        ivIcon.setOnClickListener((View view)->{
            Stype selStype = DataAccess.selectStype(stypeId);
            String desc = getContext().getString(R.string.default_1)+"(";
            if (!selStype.getUndef())
                desc += getContext().getString(R.string.by_subtype_icon);
            else if (!selStype.getMtype().getUndef())
                desc += getContext().getString(R.string.by_main_type_icon);
            else
                desc += getContext().getString(R.string.by_system_default_icon);
            desc += ")";
            int shownIcon = icon;
            if (icon == -1)
                shownIcon = Tool.findShouldShowIconIdByStypeId(stypeId);
            DialogSelIcon dlg1 =new DialogSelIcon(this.getActivity(),icon,desc,false,-1,true,shownIcon) {
                @Override
                public void onClick(int iconId) {
                    super.onClick(iconId);
                    icon  = iconId;
                    update();
                }

                // Launches the cropper. passActivityResult handles the result under getImgReqCode
                // and stores the new custom icon's id in icon.
                @Override
                public void onClickChooseMy(){
                    super.onClickChooseMy();
                    Intent intent = Tool.getCropImageIntent(getActivity());
                    getActivity().startActivityForResult(intent,igetRequestCode_1.getImgReqCode());
                }
            };
            dlg1.show();

        });
        // Shows the icon the form displays now, which is the type-derived one when icon is -1.
        // update() only shows this button for ids of 10000 or more.
        ivIconZoomIn.setOnClickListener((View view)->{
            int shownIcon = icon;
            if (icon == -1)
                shownIcon = Tool.findShouldShowIconIdByStypeId(stypeId);
            Tool.MyIcon rslIcon = Tool.getIcon(getActivity().getResources(),shownIcon,-1,-1);
            new DialogShowImg(getActivity(),rslIcon.mainImg,rslIcon.bgResId).show();
        });
        // Every thumbnail, the add button and the "more" button open ActivityMaintainPhoto on this
        // sessionId. That activity works on the temporary rows, which update() reads back through
        // loadPhotosFromTemp.
        OnClickListener ocl2 = (View view)->{
            Intent iSel = new Intent(this.getContext(),ActivityMaintainPhoto.class);
            iSel.putExtra("sessionId",sessionId);
            iSel.putExtra("autoExecAddIfNoPhoto",true);
            getActivity().startActivityForResult(iSel,igetRequestCode_2.getPhotoReqCode());
        };
        ivAddPhoto.setOnClickListener(ocl2);
        ivPhoto1.setOnClickListener(ocl2);
        ivPhoto2.setOnClickListener(ocl2);
        ivPhoto3.setOnClickListener(ocl2);
        ivPhoto4.setOnClickListener(ocl2);
        ivPhoto5.setOnClickListener(ocl2);
        ivMorePhotos.setOnClickListener(ocl2);
        OnTouchListener otl = PubTool.createScaleAnimationTouchListener(0.98f,0.98f,vgPhotos);
        ivAddPhoto.setOnTouchListener(otl);
        ivPhoto1.setOnTouchListener(otl);
        ivPhoto2.setOnTouchListener(otl);
        ivPhoto3.setOnTouchListener(otl);
        ivPhoto4.setOnTouchListener(otl);
        ivPhoto5.setOnTouchListener(otl);
        ivMorePhotos.setOnTouchListener(otl);
        // 按下「確認」鈕
        cvSave.setOnTouchListener(PubTool.createScaleAnimationTouchListener(0.95f,0.95f));
        // Modes 0 and 2 insert a new record, and mode 1 updates the loaded one. The record row is
        // written on the UI thread. A worker thread then replaces the record's full and small
        // pictures with the session's temporary ones, calls Tool.syncCalOneDateIfNeedAsync for the
        // record's date, and posts getMsg to the UI thread.
        cvSave.setOnClickListener((View view) -> {
            // 首先檢查金額是否在可接受範圍內
            if (val < 0.0001 || val > 9.9999999E07) {
                String hint = getContext().getString(R.string.invalid_input)+"："
                        +getContext().getString(R.string.amount)+"\n("
                        +PubTool.getMyDecimalFormats().df_4D_G.toStr(0.0001)+"~"
                        +PubTool.getMyDecimalFormats().df_4D_G.toStr(9.9999999E07)+")";
                Toast.makeText(getContext(),hint,Toast.LENGTH_SHORT).show();
                return;
            }
            //存檔完成後於UI執行緒執行
            Runnable getMsg = ()-> {
                // OnDataAccessWorkOK returns true by default, so the form clears for the next
                // entry but keeps the type, account and mode.
                if (OnDataAccessWorkOK(MyViewEditRecord.this))
                    resetForNextInput();
                Toast.makeText(getContext(),R.string.saved,Toast.LENGTH_SHORT).show();
                pb.setVisibility(GONE);
                btnBlockView.setVisibility(GONE);
                App.getApp().tryShowPageAdDuringActivity(getActivity(),null);
            };
            //開始存檔
            pb.setVisibility(VISIBLE);
            btnBlockView.setVisibility(VISIBLE);
            if (addUdpCpyMode == 0 || addUdpCpyMode == 2) {
                // The pictures are deleted before they are inserted, so the record ends up with
                // exactly the session's temporary set.
                Record record = DataAccess.insertRecord(val < 0 ? 0 : val,PubTool.GetEmptyStrIfNullOrOri(note),time.getTime(),icon,stypeId,moneyAcId);
                new Thread(()->{
                    List<RecordPicTemp> picTemps = DataAccess.selectRecordPicTemp(sessionId);
                    DataAccess.deleteRecordPic(record.getId());
                    DataAccess.insertRecordPic(record.getId(), picTemps);
                    DataAccess.deleteRecordSmallPic(record.getId());
                    DataAccess.insertRecordSmallPic40(record.getId(), picTemps);
                    Tool.syncCalOneDateIfNeedAsync(getContext(),time,DataAccess.getDbConfig_ENABLE_MONEY_AC());
                    getActivity().runOnUiThread(getMsg);
                }).start();
            } else if (addUdpCpyMode == 1) {
                Record record = DataAccess.selectRecord(this.recordId);
                // The old time is taken before setTime overwrites it, so that when the record
                // moves to another day the old date is handled too.
                Date otime = new Date(record.getTime());
                record.setVal(val < 0 ? 0 : val);
                record.setNote(PubTool.GetEmptyStrIfNullOrOri(note));
                record.setTime(time.getTime());
                record.setIcon(icon);
                record.setStypeId(stypeId);
                record.setMoneyAcId(moneyAcId);
                DataAccess.updateRecord(record);
                new Thread(()->{
                    List<RecordPicTemp> picTemps = DataAccess.selectRecordPicTemp(sessionId);
                    DataAccess.deleteRecordPic(this.recordId);
                    DataAccess.insertRecordPic(this.recordId, picTemps);
                    DataAccess.deleteRecordSmallPic(this.recordId);
                    DataAccess.insertRecordSmallPic40(this.recordId, picTemps);
                    Tool.syncCalOneDateIfNeedAsync(getContext(),time,DataAccess.getDbConfig_ENABLE_MONEY_AC());
                    // When the time changes within the same day, the date is handled only once.
                    if (!PubTool.isSameDate(time,otime))
                        Tool.syncCalOneDateIfNeedAsync(getContext(),otime,DataAccess.getDbConfig_ENABLE_MONEY_AC());
                    getActivity().runOnUiThread(getMsg);
                }).start();
            } else {
                // A mode outside 0 to 2 throws.
                throw new RuntimeException("no such case!");
            }
        });
    }

    @Override
    public void update() {
        //設定廣告
        PubTool.setAD(getContext(),2f+(isRoundCornerBg?1-((float)30)/(float)(PubTool.getScreenWindowSize(getContext()).y):1f),vgAd, DataAccess.getNoAdDeadline(getContext()),true);
        //資料更新
        PubTool.runNoError("SuperBear",()->{
            // cancel only sets the flag; the old thread keeps running until its next getCanceled
            // check, and then it returns.
            if (currentSubThread != null) {
                if (!currentSubThread.getCanceled()) {
                    currentSubThread.cancel();
                    Log.d("SuperBear","取消當前執行緒,"+currentSubThread.getId());
                }
            }
            currentSubThread = new SubThread() {
                @Override
                public void run() {
                    super.run();
                    // The worker checks for cancellation between database steps, so a run replaced
                    // by a newer update() stops early. The newer run waits here until that
                    // happens.
                    synchronized (lockObj) {
                        PubTool.runNoError("SuperBear",()->{

                            //先轉到UI執行緒顯示進行中
                            if (getCanceled())
                                return;
                            // The UI-thread runnable checks the flag again, because it may run
                            // after a newer update() has cancelled this one.
                            PubTool.runOnUiNoError("SuperBear",getActivity(),()->{
                                if (getCanceled())
                                    return;
                                pb.setVisibility(VISIBLE);
                                btnBlockView.setVisibility(VISIBLE);
                            });

                            if (getCanceled())
                                return;
                            Stype undef = DataAccess.selectUndef(false);

                            if (getCanceled())
                                return;
                            // An unset type becomes the undefined expense type. A type that no
                            // longer exists is replaced the same way.
                            if (stypeId == -1)
                                stypeId = undef.getId();
                            else {
                                try {
                                    if (DataAccess.selectStypeExist(stypeId) == false)
                                        throw new SuperBearException("find stype error");
                                } catch (Exception e) {
                                    // handleException gets false for the SuperBearException thrown
                                    // above and true for any other exception.
                                    PubTool.handleException(e, !(e instanceof SuperBearException));
                                    stypeId = undef.getId();
                                    // The remembered type is cleared together with the replaced
                                    // one.
                                    stypeId_memRev = -1;
                                }
                            }

                            if (getCanceled())
                                return;
                            // Only custom icons (id 10000 or more) are checked. One that has been
                            // deleted falls back to -1, so the icon is taken from the type.
                            if (icon >= 10000) { // 表示該icon非系統預設圖
                                if (!DataAccess.selectCustomIconExist(icon))
                                    icon = -1;
                            }

                            if (getCanceled())
                                return;
                            if (moneyAcId >= 0) {
                                // An account that has been deleted falls back to -1, no account.
                                if (!DataAccess.selectMoneyAcExist(moneyAcId))
                                    moneyAcId = -1;
                            }


                            if (getCanceled())
                                return;
                            if (addUdpCpyMode == 1 || addUdpCpyMode == 2) {
                                if (!loadedRecordIfUpdCpy) {
                                    loadRecord();
                                    // Copies the record's pictures into this session's temporary
                                    // rows. In copy mode, saving then writes them onto the new
                                    // record.
                                    initPhotoTempForEditCpy();
                                    loadedRecordIfUpdCpy = true;
                                }
                            }

                            if (getCanceled())
                                return;
                            loadPhotosFromTemp();

                            if (getCanceled())
                                return;
                            PubTool.runOnUiNoError("SuperBear",getActivity(),()->{
                                if (getCanceled())
                                    return;
                                // The type is read again on the UI thread, using the stypeId the
                                // worker steps above have checked.
                                Stype selStype = DataAccess.selectStype(stypeId);
                                updateInOutSelector(selStype);
                                updateTypeSelector(selStype);
                                updateTimeSelector();
                                updateAmountInput();
                                updateMoneyAcSelector();
                                updateNoteInput();
                                //更新大圖
                                int shownIcon = (icon==-1?Tool.findShouldShowIconIdByStype(selStype):icon);
                                Tool.MyIcon rslIcon = Tool.getIcon(getContext().getResources(),shownIcon,ivIcon.getLayoutParams().width,ivIcon.getLayoutParams().height);
                                ivIcon.setImageDrawable(rslIcon.mainImg);
                                ivIcon.setBackgroundResource(rslIcon.bgResId);
                                //更新是否能放大
                                ivIconZoomIn.setVisibility(shownIcon<10000?GONE:VISIBLE);
                                //更新圖片
                                updatePhotos();
                                //更新完成關閉進行中顯示
                                vgOuterSub.setVisibility(VISIBLE);
                                pb.setVisibility(GONE);
                                btnBlockView.setVisibility(GONE);
                            });
                        });
                    }
                }
            };
            currentSubThread.start();
        });
    }

    @Override
    public void passActivityResult(int requestCode, int resultCode, Intent data) {
        super.passActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == this.igetRequestCode.getSpeakReqCode()) {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // 取得語音轉換後的語音內容集合
                    ArrayList<String> text = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    // 第一個轉換內容直接放入多行文字輸入框中，其餘內容捨棄
                    this.etNote.setText(text.get(0));
                    this.etNote.setSelection(this.etNote.getText().length());
                }} else if (requestCode == this.igetRequestCode_1.getImgReqCode()) {
                // The crop result is read before resultCode is checked, since an error case needs
                // it too.
                CropImage.ActivityResult rslt = data == null ? null : data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
                if (resultCode == Activity.RESULT_OK) {
                    Uri imgUri = rslt.getUriContent();
                    Bitmap original = PubTool.decodeMyBitmap(this.getActivity(),imgUri);
                    // Each side is limited on its own: with a limit of 500, a 300 by 800 crop
                    // becomes 300 by 500.
                    Bitmap tmpBmp = Bitmap.createScaledBitmap(original, Math.min(original.getWidth(), Tool.getCustIconSaveMaxWH(getActivity())), Math.min(original.getHeight(), Tool.getCustIconSaveMaxWH(getActivity())), true);
                    // The icon is set here without calling update(), so the new icon appears on
                    // the next update().
                    this.icon = DataAccess.insertCustomIcon(PubTool.myJpegCompress(tmpBmp,(String hint)->{})).getIconId();
                    tmpBmp.recycle();
                    original.recycle();
                    // The cropper's temporary files for the result are deleted once the icon has
                    // been stored.
                    Log.d("SuperBear","For CropImage: deleted files count: "+PubTool.deleteFilesForUri(this.getActivity(),imgUri));
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = rslt.getError();
                    Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.error)+":"+error.toString(), Toast.LENGTH_SHORT).show();
                    PubTool.handleException(error);
                }} else if (requestCode == this.igetRequestCode_2.getPhotoReqCode()) {
            }} catch (Exception e) {
            PubTool.handleException("SuperBear",e);
            Toast.makeText(this.getActivity(), this.getActivity().getString(R.string.error)+":"+e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this.getContext(), msg , Toast.LENGTH_LONG).show();
    }



    /**
     * Runs on the update worker thread. It copies the record's fields into this view and leaves
     * stypeId_memRev unchanged. It throws when the record id is not in the database.
     */
    final void loadRecord() {
        Record record = DataAccess.selectRecord(this.recordId);
        if (record == null) {
            throw new RuntimeException("資料庫找不到欲編輯的Record ID");
        } else {
            stypeId = record.getStypeId();
            time = new Date(record.getTime());
            val = record.getVal();
            note = record.getNote();
            icon = record.getIcon();
            moneyAcId = record.getMoneyAcId();
        }
    }
    /**
     * Deletes the session's temporary pictures first and then inserts the record's pictures, so
     * the session starts with exactly the record's photos. The time it takes is logged in
     * milliseconds.
     */
    final void initPhotoTempForEditCpy() {
        long t0 = System.currentTimeMillis();
        List<RecordPic> recordPics = DataAccess.selectRecordPic(this.recordId);
        DataAccess.deleteRecordPicTemp(this.sessionId);
        DataAccess.insertRecordPicTemp(this.sessionId, recordPics);
        Log.d("SuperBear","initPhotoTempForEditCpy()費時:"+(System.currentTimeMillis()-t0));
    }
    /**
     * Clears the list before filling it, so the photos shown always match the temporary rows.
     */
    final void loadPhotosFromTemp() {
        long t0 = System.currentTimeMillis();
        this.photos.clear();
        this.photos.addAll(DataAccess.selectRecordPicTemp(this.sessionId));
        Log.d("SuperBear","loadPhotosFromTemp()費時:"+(System.currentTimeMillis()-t0));
    }
    /**
     * The active side gets the selected tab background and white text, and the other side gets
     * gray. The outer background follows the direction and the round-corner option.
     */
    final void updateInOutSelector(Stype selStype) {
        boolean in = selStype.getMtype().getIn();
        this.btnIn.setBackground(in ? Tool.getSelTabCorBgLCR(getActivity(), 2,true) : Tool.getSelTabCorBgLCR(getActivity(), 2,false));
        this.btnOut.setBackground(in ? Tool.getSelTabCorBgLCR(getActivity(), 0,false) : Tool.getSelTabCorBgLCR(getActivity(), 0,true));
        this.btnIn.setTextColor(in ?  Color.WHITE : Color.GRAY);
        this.btnOut.setTextColor(in ? Color.GRAY : Color.WHITE);
        this.vgOuter.setBackgroundResource(in ? (isRoundCornerBg ? R.drawable.bg_pure_in_round_corner : R.drawable.bg_pure_in) : (isRoundCornerBg ? R.drawable.bg_pure_out_round_corner : R.drawable.bg_pure_out));
    }
    /**
     * The main-type row is hidden when the direction has no main types besides the undefined one.
     * The sub-type row is hidden when the main type is undefined or has no sub types. Undefined
     * selections are shown as empty text.
     */
    final void updateTypeSelector(Stype selStype) {
        if (DataAccess.selectMtypeAndRemoveUndef(selStype.getMtype().getIn()).size()  == 0) {
            this.vgMainType.setVisibility(GONE);
        } else {
            this.vgMainType.setVisibility(VISIBLE);
            this.tvMainType.setText(selStype.getMtype().getUndef() ? "" : selStype.getMtype().getName());
        }
        if (selStype.getMtype().getUndef())
            vgSubType.setVisibility(GONE);
        else {
            if ((DataAccess.selectStypeByMtypeIdAndRemoveUndef(selStype.getMtype().getId()).size()) == 0)
                vgSubType.setVisibility(GONE);
            else {
                this.vgSubType.setVisibility(VISIBLE);
                this.tvSubType.setText(selStype.getUndef() ? "" : selStype.getName());
            }
        }
    }
    /**
     * The time is blue when it is less than one whole minute before now, and black otherwise. For
     * example, 30 seconds ago gives 0 and blue, 90 seconds ago gives 1 and black, and a future
     * time gives a negative number and blue.
     */
    final void updateTimeSelector() {
        this.tvTime.setText(PubTool.getDateTimeStringUsePool(getContext(),time,17));
        long currentTimeMS = System.currentTimeMillis();
        int theDiffMin = (int) ((currentTimeMS - this.time.getTime()) / (60 * 1000));
        this.tvTime.setTextColor(theDiffMin < 1 ? Color.BLUE : Color.BLACK);
    }
    /**
     * val -1 shows an empty field. setText fires the amount TextWatcher, which parses the same
     * text back.
     */
    final void updateAmountInput() {
        this.etVal.setText((val>=0?PubTool.getMyDecimalFormats().df_4D.toStr(val):""));
        this.etVal.setSelection(this.etVal.getText().length());
    }
    /**
     * The account row appears only when the database config enables accounts. An unset account, or
     * one that is not found, shows empty text.
     */
    final void updateMoneyAcSelector() {
        if (DataAccess.getDbConfig_ENABLE_MONEY_AC()) {
            this.vgAc.setVisibility(VISIBLE);
            MoneyAc moneyAcSel;
            if (moneyAcId >= 0)
                moneyAcSel = DataAccess.selectMoneyAc(moneyAcId);
            else
                moneyAcSel = null;
            if (moneyAcSel == null)
                this.tvAc.setText("");
            else
                this.tvAc.setText(moneyAcSel.getName());
        } else
            this.vgAc.setVisibility(GONE);
    }
    final void updateNoteInput() {
        this.etNote.setText(note);
        this.etNote.setSelection(this.etNote.getText().length());
    }
    /**
     * Hides all photo widgets and then shows the ones that apply: the add button when there are no
     * photos, the first five photos as thumbnails, and the "more" button when there are more than
     * five. For example, 7 photos give five thumbnails and "more"; 3 photos give three thumbnails.
     */
    final void updatePhotos() {
        PubTool.runNoError("SuperBear",()->{
            ivAddPhoto.setVisibility(GONE);
            ivPhoto1.setVisibility(GONE);
            ivPhoto2.setVisibility(GONE);
            ivPhoto3.setVisibility(GONE);
            ivPhoto4.setVisibility(GONE);
            ivPhoto5.setVisibility(GONE);
            ivMorePhotos.setVisibility(GONE);
            //若尚未選取照片
            if (photos.size() == 0)
                ivAddPhoto.setVisibility(VISIBLE);
            if (photos.size() > 5)
                ivMorePhotos.setVisibility(VISIBLE);
            ImageView photoViews[] = new ImageView[]{ivPhoto1,ivPhoto2,ivPhoto3,ivPhoto4,ivPhoto5};
            for (int i = 0; i<5; i++) {
                if (photos.size() > i) {
                    RecordPicTemp origPhoto = photos.get(i);
                    ImageView photoView = photoViews[i];
                    photoView.setVisibility(VISIBLE);
                    // Decodes at the view's layout size, so a large photo is not kept in full for
                    // a thumbnail.
                    Bitmap btm = PubTool.decodeSampledBitmapFromByteArray(origPhoto.getImg(),photoView.getLayoutParams().width,photoView.getLayoutParams().height);
                    photoView.setImageBitmap(btm);}}
        });
    }
    /**
     * Clears the amount, note and icon, sets the time to now, and removes the session's temporary
     * pictures and the picture caches. The type, account, mode and sessionId are kept, and
     * update() then redraws the form.
     */
    private void resetForNextInput() {
        note = "";
        val = -1;
        time = new Date();
        icon = -1;
        DataAccess.deleteRecordPicTemp(sessionId);
        DataAccess.clearCacheForRecordPicAndRecordPicTemp();
        update();
    }




    /**
     * A null or blank title hides the title row, and any other title is trimmed and shown.
     */
    public void setTitleForDialog(String title) {
        title = PubTool.GetEmptyStrIfNullOrOri(title).trim();
        if (title.length() == 0) {
            this.tvTitle.setVisibility(GONE);
        } else {
            this.tvTitle.setVisibility(VISIBLE);
            this.tvTitle.setText(title);
        }
    }
    /**
     * Deletes this session's temporary pictures. An error is caught by runNoError instead of being
     * thrown to the caller.
     */
    public void clearRecordPicTempForDialog() {
        PubTool.runNoError("SuperBear",()->{
            DataAccess.deleteRecordPicTemp(sessionId);
        });
    }
    /**
     * Called on the UI thread after a save. Returning false skips resetForNextInput, and the
     * default returns true.
     */
    protected boolean OnDataAccessWorkOK(MyViewEditRecord myViewEditRecord) {
        return true;
    }
}
