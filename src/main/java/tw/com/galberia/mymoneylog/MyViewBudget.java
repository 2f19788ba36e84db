/*
 * Lists budget rows for the overall total, each main type and each sub-type, rebuilt by update.
 * update cancels any earlier worker and starts a new SubThread. That worker shows a progress
 * overlay, then queries one MoneyBudget per category off the UI thread. It then posts the rows to
 * the UI thread, dropping those without a budget setting when the only-show-set option is on.
 * Toggling the switch, finishing an edit in the adapter or picking a display mode from the
 * more-action dialog each call update again.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.MoneyBudget;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.Budget;
import tw.com.galberia.mymoneylog.model.dao.BudgetCustVal;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.PubTool;

public class MyViewBudget extends MyView {
    private ViewGroup vgAd=null;
    private Button btnBlockView = null;
    private Switch shOnlyShowSet=null;

    private ProgressBar pb;
    private ListView lvList;
    /**
     * Backing list handed to the adapter; it is cleared and refilled only on the UI thread at the
     * end of each worker.
     */
    List<MoneyBudget> listMoneyBudget = null;
    AdapterBudget adapter = null;

    public MyViewBudget(Activity activity, String instName) {
        super(activity, instName);
        initview();
    }

    @Override
    public Bundle getState() {
        //目前 預算 沒存任何狀態
        Bundle state = new Bundle();
        return state;
    }

    private void initview() {
        inflate(getContext(), R.layout.myview_budget, this);
        vgAd=findViewById(R.id.myview_budget_fl_adView);

        shOnlyShowSet=findViewById(R.id.myview_budget_sh_only_show_set);
        btnBlockView = findViewById(R.id.myview_budget_btn_block_view);
        pb = findViewById(R.id.myview_budget_pb);
        lvList = findViewById(R.id.myview_budget_lv);

        listMoneyBudget = new ArrayList<>();
        adapter = new AdapterBudget(getActivity(), listMoneyBudget) {
            @Override
            public void onEditSettingDone() {
                super.onEditSettingDone();
                // Reloads all rows after a budget setting is edited through the adapter.
                MyViewBudget.this.update();
            }
        };
        lvList.setAdapter(adapter);

        shOnlyShowSet.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked)->{
            // Compares against the stored setting, so the worker's own setChecked to the stored
            // value triggers no extra update.
            if (isChecked!=DataAccess.getConfig_BUDGET_ONLY_SHOW_HAS_SETTING(getContext())){
                DataAccess.setConfig_BUDGET_ONLY_SHOW_HAS_SETTING(getContext(),isChecked);
                update();
            }
        });
    }


    /**
     * Latest worker started by update, kept so the next call can cancel it.
     */
    private SubThread currentSubThread = null;
    /**
     * Every worker runs its whole body inside this lock, so a newer worker waits until the older
     * one returns.
     */
    private final Object lockObj = new Object();

    @Override
    public void update() {
        try {
            // The ad slot is refreshed on every update, before the rows reload.
            PubTool.setAD(getContext(), 3, vgAd, DataAccess.getNoAdDeadline(getContext()), true);

            // Cancelling only flips the old worker's flag; it stops at its next getCanceled check,
            // including inside posts it already queued to the UI thread.
            if (currentSubThread != null && !currentSubThread.getCanceled()) {
                //若有執行緒則取消
                currentSubThread.cancel();
                Log.d("SuperBear", "取消當前執行緒," +  currentSubThread.getId());
            }

            currentSubThread = new SubThread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        synchronized (lockObj){
                            if (getCanceled()) return;
                            getActivity().runOnUiThread(()->{
                                try {
                                    if (getCanceled()) return;
                                    // Brings the switch in line with the stored option before the
                                    // rows are built; the overlay and block button stay visible
                                    // until the rows post hides them.
                                    shOnlyShowSet.setChecked(DataAccess.getConfig_BUDGET_ONLY_SHOW_HAS_SETTING(getContext()));
                                    pb.setVisibility(View.VISIBLE);
                                    btnBlockView.setVisibility(View.VISIBLE);
                                } catch (Exception ex) {
                                    PubTool.handleException(ex);
                                }
                            });

                            List<MoneyBudget> listMB = new ArrayList<>();                            //資料組合
                            // The first row is the overall budget, queried with both ids as -1.
                            listMB.add(getMoneyBudget(null, null));                                 //加入大根類別
                            if (getCanceled()) return;
                            List<Mtype> listMtype = DataAccess.selectMtypeAndReplaceUndefToFirst(false); //取得 大類
                            if (getCanceled()) return;
                            for (Mtype mtype : listMtype) {
                                if (getCanceled()) return;
                                // An undefined main type gets no row of its own, but its sub-types
                                // are still listed after it.
                                if (!mtype.getUndef())
                                    listMB.add(getMoneyBudget(mtype, null));                                	//加入大類別
                                if (getCanceled()) return;
                                List<Stype> listStype = Tool.getMovedUndefToFirstStypeList(DataAccess.selectStypeByMtypeId(mtype.getId()));       //取得該大類的小類
                                for (Stype stype : listStype)
                                    listMB.add(getMoneyBudget(mtype, stype));                          //加入小類別
                                if (getCanceled()) return;
                            }

                            if (getCanceled()) return;
                            getActivity().runOnUiThread(()->{
                                try {
                                    // Checked again on the UI thread because a newer update may
                                    // have started while this post waited in the queue.
                                    if (getCanceled()) return;

                                    listMoneyBudget.clear();
                                    for (MoneyBudget mb : listMB) {
                                        if (getCanceled()) return;
                                        // The option is read again for each row; with it on, only
                                        // rows whose getHasSetting is true are kept.
                                        if (DataAccess.getConfig_BUDGET_ONLY_SHOW_HAS_SETTING(getContext())){
                                            //僅顯示有預算設定
                                            if (mb.getHasSetting()){
                                                listMoneyBudget.add(mb);
                                            }
                                        }else{
                                            listMoneyBudget.add(mb); //顯示全部
                                        }
                                    }
                                    adapter.updateRootUndef();
                                    adapter.notifyDataSetChanged();
                                    // The overlay is hidden here and nowhere else, so a worker
                                    // cancelled before this point leaves it shown until a newer
                                    // worker's post hides it.
                                    pb.setVisibility(View.GONE);
                                    btnBlockView.setVisibility(View.GONE);
                                } catch (Exception ex) {
                                    PubTool.handleException(ex);
                                }
                            });

                        }

                    } catch (Exception ex) {
                        PubTool.handleException(ex);
                    }
                }
            };
            currentSubThread.start();
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    //生成MoneyBudget 內容依據是否有 budgetid里的設定資料
    private MoneyBudget getMoneyBudget(Mtype mtype,Stype stype){
        MoneyBudget result = null;
        // A null main or sub type is passed as id -1, in this query and in the record query alike.
        Budget budget=DataAccess.selectBudget(mtype==null?-1:mtype.getId(),stype==null?-1:stype.getId()); //看是否有資料

        if (budget!=null){
            // With a stored budget, the row gets its id, type, start and value, and fetches its
            // custom values and the records in a requested date range on demand through these
            // callbacks.
            result = new MoneyBudget(getContext(), mtype, stype, budget.getId(), budget.getType(), budget.getStart(), budget.getBudgetVal()) {
                @Override
                public List<BudgetCustVal> onNeedDataBudgetCustVals() {
                    return DataAccess.selectBudgetCustVal(budget.getId());
                }
                @Override
                public List<Record> onNeedDataRecords(Date startDate, Date endDate) {
                    return DataAccess.selectRecord(0, mtype == null ? -1 : mtype.getId(), stype == null ? -1 : stype.getId(), startDate, endDate, null);
                }
            };
        }else{
            // Without a stored budget, the row carries only its categories.
            result = new MoneyBudget(getContext(), mtype, stype);
        }
        return result;
    }



    @Override
    public boolean needActionMore() {
        super.needActionMore();
        // Always true, so the host offers the more action for this page.
        return true;
    }

    @Override
    public void passActionMore() {
        super.passActionMore();
        // Offers remaining (index 0) and spent (index 1) and preselects the stored mode; a pick
        // stores the index, closes the dialog and reloads the rows.
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(new String[]{getActivity().getString(R.string.budget_remaining), getActivity().getString(R.string.budget_spent)}, DataAccess.getConfig_BUDGET_SHOW_MODE(getActivity()), (dialog,which)-> {
                    //切換狀態
                    DataAccess.setConfig_BUDGET_SHOW_MODE(getActivity(),which);
                    dialog.dismiss();
                    update();
                }).show();
    }

    @Override
    public void setState(Bundle state) {
        //目前 預算 沒存任何狀態 直接放棄處理傳進來的資料
        return;
    }


    /**
     * The flag is written by the UI thread and read by the worker; it is volatile, so the worker
     * sees a cancel at its next check.
     */
    private class SubThread extends Thread {
        /**
         * Starts true; cancel only ever clears it, so a worker cannot be resumed.
         */
        private volatile boolean keepRun = true;
        boolean getCanceled() {
            return !keepRun;
        }
        //取消正在執行的執行緒
        void cancel() {
            keepRun = false;
        }
    }


}
