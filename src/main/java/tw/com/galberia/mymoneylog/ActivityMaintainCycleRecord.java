/*
 * Android screen that creates or edits one recurring record: a subtype, an amount, a note, a
 * repeat schedule, a deadline and an optional money account. onCreate wires each value view to a
 * dialog whose callback writes the chosen value into a field and then calls update(), which
 * repaints every view from those fields. In edit mode (activity_mode 1), the first update() call,
 * normally from onResume, loads the stored record into the fields once, guarded by
 * loadedDataIfUpd, so later picks are not overwritten. All fields, including that flag, go through
 * the instance-state bundle, and the save button validates the fields, inserts or updates through
 * DataAccess, then closes the screen.
 */
package tw.com.galberia.mymoneylog;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.CycleRecord;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.DialogChooseDate;
import tw.com.galberia.publib.DialogChooseTime;
import tw.com.galberia.publib.DialogInputText;
import tw.com.galberia.publib.PubTool;

public class ActivityMaintainCycleRecord extends AppCompatActivity {
    /**
     * Intent extra key read in onCreate; a missing extra falls back to 0, so the screen defaults
     * to insert mode.
     */
    public static final String ACTIVITY_MODE = "ACTIVITY_MODE";
    /**
     * Intent extra key for the record id to edit; it is only used when ACTIVITY_MODE is 1.
     */
    public static final String ID = "ID";


    private ViewGroup vgAc;
    private TextView tvTypeHeader,tvAmountHeader,tvNoteHeader,tvModeHeader,
    tvDeadlineHeader,tvMoneyAcHead,tvType,tvAmount,tvNote,tvMode,tvDeadline,tvMoneyAc;
    private Button btnSave;

    // 0: insert, 1: update
    private int activity_mode=0;
    /**
     * Stays -1 in insert mode; in edit mode it selects the record that update() loads and that
     * save rewrites.
     */
    private long id=-1;

    /**
     * Evaluated when the activity object is built, so a new record starts on whatever subtype
     * DataAccess.selectUndef(false) returns.
     */
    private long stypeId = DataAccess.selectUndef(false).getId();
    /**
     * The -1 start value marks the amount as unset: update() shows an empty view for it and save
     * rejects it.
     */
    double amount=-1;//valid range 0.0001~99999999
    String note="";
    private int icon = -1;

    /**
     * Index of the schedule picked from the tvMode dialog, in its item order: 0 every day, 1 every
     * week, 2 every month, 3 last day of each month.
     */
    private int mode = 0;
    /**
     * Position picked from the weekday or month-start-date string array for modes 1 and 2; -1
     * until one is picked.
     */
    private int mode_1 = -1;
    /**
     * Time of day in milliseconds after midnight, taken as today at noon minus today at midnight,
     * which on an ordinary day gives 12 × 3,600,000 = 43,200,000.
     */
    long mode_2 = PubTool.addHoursUsePool(PubTool.getTodayNoTimeUsePool(), 12).getTime()
            - PubTool.getTodayNoTimeUsePool().getTime();
    /**
     * Epoch milliseconds of the last second of today, moved one month ahead, so a new record gets
     * a deadline one month away.
     */
    long deadline =  PubTool.addMonthsUsePool(
                        PubTool.getLastSecUsePool(new Date()),1).getTime();
    /**
     * -1 means no money account; update() also forces it back to -1 when the account feature is
     * off or the id no longer resolves.
     */
    private long moneyAc=-1;

    /**
     * Set once the stored record has been copied into the fields, so repeated update() calls do
     * not reload it over the user's edits.
     */
    private boolean loadedDataIfUpd=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintain_cycle_record);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        vgAc =(ViewGroup)findViewById(R.id.activity_maintain_cycle_record_ll_money_ac);

        tvTypeHeader=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_type_header);
        tvType=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_type);
        tvAmountHeader=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_amount_header);
        tvAmount=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_amount);

        tvMoneyAcHead=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_money_ac_header);
        tvMoneyAc=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_money_ac);

        tvNoteHeader=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_note_header);
        tvNote=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_note);
        tvModeHeader=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_mode_header);
        tvMode=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_mode);
        tvDeadlineHeader=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_deadline_header);
        tvDeadline=(TextView)findViewById(R.id.activity_maintain_cycle_record_tv_deadline);
        btnSave=(Button)findViewById(R.id.activity_maintain_cycle_record_btn_save);

        Tool.addTextSizeForCfgMin8Max20(this,
                tvTypeHeader,tvType,tvAmountHeader,tvAmount,tvMoneyAc,tvMoneyAcHead,
                tvNoteHeader,tvNote,tvModeHeader,tvMode,tvDeadlineHeader,tvDeadline,btnSave);


        // Intent extras are read on every create, but onRestoreInstanceState later overwrites both
        // values from the saved bundle.
        activity_mode=getIntent().getIntExtra(ACTIVITY_MODE, 0);
        id=getIntent().getLongExtra(ID, -1);

        // The list puts the subtypes of selectMtype(false) first, then those of selectMtype(true);
        // each main type's subtypes have their undefined entry moved to the front, and then each
        // half is reordered again by getMovedMUndefToFirstStypeList.
        tvType.setOnClickListener(v->{
            List<Stype> list = new ArrayList<>();
            List<Mtype> mListF = DataAccess.selectMtype(false);
            List<Mtype> mListT = DataAccess.selectMtype(true);

            List<Stype> sListF = new ArrayList<>();
            for(Mtype m : mListF) {
                sListF.addAll(Tool.getMovedUndefToFirstStypeList(
                                DataAccess.selectStypeByMtypeId(m.getId())));
            }
            list.addAll(Tool.getMovedMUndefToFirstStypeList(sListF));

            List<Stype> sListT = new ArrayList<>();
            for(Mtype m : mListT) {
                sListT.addAll(Tool.getMovedUndefToFirstStypeList(
                                DataAccess.selectStypeByMtypeId(m.getId())));
            }
            list.addAll(Tool.getMovedMUndefToFirstStypeList(sListT));

            // Labels are built in the same order as list, so the dialog's "which" index maps
            // straight back to a subtype.
            String[] items = new String[list.size()];
            for(int i=0;i<items.length;i++){
                items[i] = Tool.getItemName(this,list.get(i));
            }

            new AlertDialog.Builder(this)
                    .setItems(items, (dialog, which) -> {
                        stypeId = list.get(which).getId();
                        update();
                    })
                    .show();
        });
        tvMoneyAc.setOnClickListener(v->{
            List<MoneyAc> list = DataAccess.selectMoneyAc();

            // One extra slot is kept at index 0 for "unspecified", so a real account at dialog
            // index which is list.get(which - 1).
            String[] items = new String[list.size()+1];
            items[0] = this.getString(R.string.unspecified);
            for(int i=0;i<list.size();i++){
                items[i+1] = list.get(i).getName();
            }

            new AlertDialog.Builder(this)
                    .setItems(items, (dialog, which) -> {
                        if (which == 0) {
                            moneyAc = -1;
                        } else {
                            moneyAc = list.get(which - 1).getId();
                        }
                        update();
                    })
                    .show();
        });
        tvAmount.setOnClickListener((v)->{
            new DialogCalculator(this){
                @Override
                public Double onGetOriVal() {
                    String val=tvAmount.getText().toString().trim();
                    try
                    {
                        if(val.length()==0){
                            return null;
                        }
                        else{
                            // Parses with the default locale's NumberFormat, since update() writes
                            // the amount with a grouped decimal format.
                            return NumberFormat.getInstance().parse(val).doubleValue();
                        }
                    }
                    catch (ParseException e1)
                    {
                        PubTool.handleException(e1,false);
                        return null;
                    }
                }

                @Override
                public void onDone(boolean isOk,double origVal) {
                    super.onDone(isOk,origVal);
                    if(isOk)
                    {
                        // Rounded through the four-decimal format to match the smallest valid
                        // amount, 0.0001.
                        amount = PubTool
                                .getMyDecimalFormats()
                                .df_4D
                                .round(origVal);
                        update();
                    }
                    else{
                        Toast.makeText(ActivityMaintainCycleRecord.this,
                                getString(R.string.invalid_input)+"\n("
                                        +PubTool.getMyDecimalFormats().df_4D_G.toStr(0.0001)+"~"
                                        +PubTool.getMyDecimalFormats().df_4D_G.toStr(99999999d)
                                        +")", Toast.LENGTH_SHORT)
                                .show();
                    }
                }

                @Override
                public boolean onGetCheckResultRangeIsOk(double val) {
                    // Both bounds are inclusive and are the same ones the save button checks.
                    return (0.0001<=val && val<=99999999d);
                }
            }.show();
        });

        tvNote.setOnClickListener(v->{
            new DialogInputText(
                    this,
                    getString(R.string.note),
                    note) {
                @Override
                protected void OnTextInputDone(String newText) {
                    super.OnTextInputDone(newText);
                    // A null result becomes an empty string, and surrounding spaces are dropped
                    // before the note is stored.
                    note = PubTool.GetEmptyStrIfNullOrOri(newText).trim();
                    update();
                }
            }.show();
        });

        tvMode.setOnClickListener(v->{
            new AlertDialog.Builder(this)
                    .setItems(new String[]{
                            getString(R.string.every_day),
                            getString(R.string.every_week),
                            getString(R.string.every_month),
                            getString(R.string.the_last_day_of_each_month),
                    }, (d,p)->{

                        // asks for the time of day, stores it in mode_2, then runs onDone
                        PubTool.IMyIInterface<Runnable> timeChooser = onDone -> {
                            // Rebuilds a date from today's midnight plus mode_2 so that arr[3] and
                            // arr[4] give the hour and minute that open the time picker.
                            int[] arr = PubTool.getYearMonthDayHourMinUsePool(
                                    new Date(PubTool.getTodayNoTimeUsePool()
                                            .getTime() + mode_2));
                            new DialogChooseTime(this,
                                    arr[3], arr[4], true) {
                                @Override
                                protected void OnTimeChoosed(int hour, int min) {
                                    super.OnTimeChoosed(hour, min);
                                    // Long literals keep the product in long arithmetic; for
                                    // example 8:30 gives 8 × 3,600,000 + 30 × 60,000 = 30,600,000
                                    // ms.
                                    mode_2 = 1l * hour * 60l * 60l * 1000l
                                            + 1l * min * 60l * 1000l;
                                    if (onDone != null) {
                                        onDone.run();
                                    }
                                }
                            }.show();
                        };


                        // mode and mode_1 change only inside the callback that runs after a time
                        // is picked, so leaving the time step without picking keeps the earlier
                        // schedule.
                        if (p == 0) {
                            timeChooser.runNoReturn(() -> {
                                        mode = p;
                                        update();
                            });
                        } else if (p == 1) {
                            // Weekly schedules first ask for the weekday, whose position in
                            // week_string_array becomes mode_1.
                            new AlertDialog.Builder(this)
                                    .setItems(getResources()
                                            .getStringArray(R.array.week_string_array),
                                            (d2, p2) -> {

                                                timeChooser.runNoReturn(() -> {
                                                    mode = p; mode_1 = p2;
                                                    update();
                                                });
                                            })
                                    .show();
                        } else if (p == 2) {
                            // Monthly schedules first ask for the start date, whose position in
                            // month_start_date becomes mode_1.
                            new AlertDialog.Builder(this)
                                    .setItems(getResources()
                                                    .getStringArray(R.array.month_start_date),
                                            (d2, p2) -> {
                                                timeChooser.runNoReturn(() -> {
                                                    mode = p; mode_1 = p2;
                                                    update();
                                                });
                                            })
                                    .show();
                        } else if (p == 3) {
                            timeChooser.runNoReturn(() -> {
                                mode = p;
                                update();
                            });
                        }
                    })
                    .show();
        });
        tvDeadline.setOnClickListener(v->{
            // Opens on the current deadline, limited by the range in Tool.defaultQueryStartDateMin
            // and Tool.defaultQueryEndDateMax, with the configured first day of the week.
            new DialogChooseDate(this,new Date(deadline),
                    Tool.defaultQueryEndDateMax,
                    Tool.defaultQueryStartDateMin,
                    true, DataAccess.getSettingWeekStart(this)) {
                @Override
                protected void OnDateChoosed(Date date) {
                    super.OnDateChoosed(date);
                    // Any picked date is moved to its last second, so the whole chosen day counts
                    // before the deadline.
                    deadline = PubTool.getLastSecUsePool(date).getTime();
                    update();
                }
            }.show();
        });

        btnSave.setOnClickListener(v->{
            // An amount still at its unset -1 fails this check, so a new record cannot be saved
            // until an amount is entered.
            if(amount<0.0001 || amount>99999999d)
            {
                Toast.makeText(this,
                        getString(R.string.invalid_input)+" : ["+getString(R.string.amount)+"]\n("
                                +PubTool.getMyDecimalFormats().df_4D_G.toStr(0.0001)+"~"
                                +PubTool.getMyDecimalFormats().df_4D_G.toStr(99999999d)
                                +")", Toast.LENGTH_SHORT).show();
                return;
            }
            // An empty description from getCycleRecordModeString counts as an invalid schedule,
            // just like a missing subtype or deadline.
            if((stypeId<0)||
                    Tool.getCycleRecordModeString(
                            this,
                            mode,
                            mode_1,
                            mode_2).length()<=0 ||
                    (deadline<=0))
            {
                Toast.makeText(this,
                        getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
                return;
            }
            if(activity_mode==0){
                DataAccess.insertCycleRecord(
                        amount,
                        note,
                        icon,
                        stypeId,
                        mode,
                        mode_1,
                        mode_2,
                        deadline,
                        moneyAc);
            }else if(activity_mode==1){
                // The stored check time is read again from the database and passed back unchanged,
                // since this screen never edits it.
                DataAccess.updateCycleRecord(
                        id,
                        amount,
                        note,
                        icon,
                        stypeId,
                        mode,
                        mode_1,
                        mode_2,
                        DataAccess.selectCycleRecord(id).getCheckTime(),
                        deadline,
                        moneyAc);
            }
            Toast.makeText(this,
                    getString(R.string.done), Toast.LENGTH_SHORT).show();
            // Closing after a successful save returns to the calling screen; a failed check
            // returns above and keeps the screen open.
            finish();
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onRestoreInstanceState; a field saved here but
        // not restored there would be lost on recreation.
        outState.putInt("activity_mode", activity_mode);
        outState.putLong("id",id);
        outState.putLong("stypeId", stypeId);
        outState.putDouble("amount",amount);
        outState.putString("note",note);
        outState.putInt("icon", icon);
        outState.putInt("mode",mode);
        outState.putInt("mode_1",mode_1);
        outState.putLong("mode_2",mode_2);
        outState.putLong("deadline",deadline);
        outState.putLong("moneyAc",moneyAc);
        outState.putBoolean("loadedDataIfUpd",loadedDataIfUpd);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate and before onResume, so the update() in onResume shows the
        // restored values rather than the intent or the defaults.
        activity_mode=savedInstanceState.getInt("activity_mode");
        id=savedInstanceState.getLong("id");
        stypeId=savedInstanceState.getLong("stypeId");
        amount=savedInstanceState.getDouble("amount");
        note=savedInstanceState.getString("note");
        icon=savedInstanceState.getInt("icon");
        mode=savedInstanceState.getInt("mode");
        mode_1=savedInstanceState.getInt("mode_1");
        mode_2=savedInstanceState.getLong("mode_2");
        deadline=savedInstanceState.getLong("deadline");
        moneyAc=savedInstanceState.getLong("moneyAc");

        // Restoring the flag stops an edit-mode recreation from reloading the record over values
        // the user already changed.
        loadedDataIfUpd=savedInstanceState.getBoolean("loadedDataIfUpd");

    }

    final void update(){
        try {
            // The load happens inside update() rather than onCreate, so it runs on the first
            // refresh and only once.
            if(activity_mode==1&&(!loadedDataIfUpd)){
                loadedDataIfUpd=true;
                CycleRecord record=DataAccess.selectCycleRecord(id);
                if(record==null){
                    // A missing record is raised here and handled by the catch below, which closes
                    // the screen.
                    throw new RuntimeException("record should not be null");
                }
                stypeId = record.getStypeId();
                amount = record.getVal();
                note = record.getNote();
                icon = record.getIcon();
                mode = record.getMode();
                mode_1 = record.getMode_1();
                mode_2 = record.getMode_2();
                deadline = record.getDeadLineTime();
                moneyAc = record.getMoneyAcId();
            }
            Stype sType = DataAccess.selectStype(stypeId);
            tvType.setText(Tool.getItemName(this,sType));
            // Negative means unset, so the view stays blank instead of showing -1.
            if(amount>=0){
                tvAmount.setText(PubTool.getMyDecimalFormats()
                        .df_4D_G.toStr(amount));
            }else{
                tvAmount.setText("");
            }
            tvNote.setText(PubTool.GetEmptyStrIfNullOrOri(note));
            // Modes below 0 give an empty schedule text; the dialog only assigns 0 to 3.
            if (mode >= 0){
                tvMode.setText(Tool.getCycleRecordModeString(
                        this,
                        mode,mode_1,mode_2));
            }else {
                tvMode.setText("");
            }
            // A deadline of 0 or less shows nothing, and the save button rejects it.
            if(deadline>0){
                tvDeadline.setText(PubTool
                        .getDateTimeStringUsePool(this, new Date(deadline), 3));
            }else{
                tvDeadline.setText("");
            }

            // The lookup only runs when the database config enables money accounts; otherwise
            // tempAc is null.
            boolean isMoneyAcEnabled = DataAccess.getDbConfig_ENABLE_MONEY_AC();
            MoneyAc tempAc = isMoneyAcEnabled ? DataAccess.selectMoneyAc(moneyAc) : null;
            // Reset here so that saving never stores an id that is hidden or cannot be resolved.
            moneyAc = (tempAc == null) ? -1 : moneyAc;
            if(isMoneyAcEnabled) {
                vgAc.setVisibility(View.VISIBLE);
                if (tempAc == null) {
                    tvMoneyAc.setText(R.string.unspecified_1);
                    tvMoneyAc.setTextColor(Color.DKGRAY);
                } else {
                    tvMoneyAc.setText(tempAc.getName());
                    tvMoneyAc.setTextColor(Color.BLACK);
                }
            }
            else {
                vgAc.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while loading or drawing ends the screen instead of leaving partly
            // filled fields.
            PubTool.handleException("SuperBear", e);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            // Sets up the ad container, then refreshes the fields, so returning to the screen
            // always redraws from the current values.
            PubTool.setAD(this,
                    3.0f,
                    (ViewGroup) findViewById(R.id.activity_maintain_cycle_record_fl_adView),
                    DataAccess.getNoAdDeadline(this),
                    true);
            update();
        }
        catch (Exception e)
        {
            PubTool.handleException("SuperBear", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // The Up button closes the screen without saving, so unsaved choices are dropped.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
