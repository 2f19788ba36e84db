/*
 * Shows the money-account tab: a list of accounts with their current balances, a grand total, and
 * dialogs to add, edit, delete, reorder and correct accounts and to browse each account's history.
 * update() reloads everything on a background SubThread, which reads DataAccess, computes each
 * account's balance through getListShowDetailItem and posts the results to the UI thread. Each
 * dialog that writes data ends by calling update() again. A new update() cancels the running
 * loader, and the new thread waits on lockObj until the old one leaves. While the ENABLE_MONEY_AC
 * config is off, accounts are listed without balances, and the checkbox, help text and second
 * blocking button stay visible.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.util.concurrent.AtomicDouble;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.mymoneylog.model.dao.MoneyAcRecord;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.publib.PubTool;

//內嵌式View(MoneyAc)
public class MyViewMoneyAc extends MyView {

    /**
     * Builds the layout and listeners at once. Until update() first runs, the list is empty,
     * btnBlockView1 covers the view and the add button is disabled.
     */
    public MyViewMoneyAc(Activity activity, String tabSpecTag) {
        super(activity, tabSpecTag);

        initview();
    }

    @Override
    public boolean needActionMore() {
        // Returning true declares that this view offers the extra menu built in passActionMore.
        return true;
    }

    /**
     * Ad container, passed to PubTool.setAD at the start of every update().
     */
    private ViewGroup vgAd = null;
    private RecyclerView rv = null;
    private FloatingActionButton fab = null;
    /**
     * Feature switch for ENABLE_MONEY_AC; only visible while the feature is off, so it can only be
     * used to turn it on.
     */
    private CheckBox cb = null;
    private TextView tvHelpMsg = null;
    private TextView tvNoDataMsg = null;
    /**
     * Sum of all account balances. It is shown only when the feature is on and there are at least
     * two accounts.
     */
    private TextView tvSum = null;
    /**
     * Shown with pb while a loader is working. passActionMore refuses to open its menu unless this
     * is GONE, so its visibility doubles as the busy flag.
     */
    private Button btnBlockView = null;
    /**
     * Shown whenever ENABLE_MONEY_AC is off, together with cb and tvHelpMsg.
     */
    private Button btnBlockView1 = null;
    private ProgressBar pb = null;

    /**
     * Filled from the UI thread by update(). Its click handler, built in initview, drives most
     * account actions.
     */
    private AdapterMoneyAc adapterAc = null;

    @Override
    public Bundle getState() {
        // No view state is kept. Every refresh rebuilds from DataAccess, so setState has nothing
        // to restore.
        return new Bundle();
    }

    @Override
    public void setState(Bundle b) {

    }

    /**
     * Most recently started loader. update() is the only place that replaces it.
     */
    private SubThread currentSubThread = null;
    /**
     * Held for the whole body of each loader. A freshly started loader therefore blocks until the
     * previous, now cancelled, one returns at its next cancel check.
     */
    private final Object lockObj = new Object();

    /**
     * Loader thread that can be stopped cooperatively. Its body checks getCanceled between steps,
     * because nothing interrupts it.
     */
    private class SubThread extends Thread {
        /**
         * Volatile because cancel() is called from the UI thread while the loader thread reads the
         * flag.
         */
        private volatile boolean keepRun = true;

        boolean getCanceled() {
            return !keepRun;
        }

        void cancel() {
            keepRun = false;
        }
    }

    //刷新資料
    @Override
    public void update() {
        // Runs on the UI thread and returns at once. The work happens on a new SubThread: show the
        // busy views, load all accounts, build each account's detail list and total balance, then
        // post the results to the adapter and views. Exceptions at each level are logged through
        // PubTool.handleException and not rethrown.
        try {
            PubTool.setAD(getContext(), 3.0F, vgAd, DataAccess.getNoAdDeadline(getContext()), true);
            // Only the most recent request should reach the screen. The old thread may still be
            // inside lockObj, but it exits at its next cancel check.
            if (currentSubThread != null && !currentSubThread.getCanceled()) {
                currentSubThread.cancel();
                Log.d("SuperBear", "取消當前執行緒," + currentSubThread.getId());
            }
            currentSubThread = new SubThread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        //避免多執行緒問題
                        synchronized (lockObj) {
                            //如果已被取消，則退出
                            if (getCanceled()) {
                                return;
                            }
                            // Shows the progress bar and the blocking button. The posted task
                            // checks the flag again because it may run after this thread has
                            // already been cancelled.
                            getActivity().runOnUiThread(() -> {
                                try {
                                    if (getCanceled()) {
                                        return;
                                    }
                                    pb.setVisibility(VISIBLE);
                                    btnBlockView.setVisibility(VISIBLE);
                                } catch (Exception e) {
                                    PubTool.handleException("SuperBear", e);
                                }
                            });
                            //如果已被取消，則退出
                            if (getCanceled()) {
                                return;
                            }
                            // The account list, the per-account detail map and the feature flag
                            // are all read once here. The UI task below then works on a consistent
                            // snapshot.
                            final List<MoneyAc> list = DataAccess.selectMoneyAc();
                            final Map<Long, List<AdapterMoneyAc.ShowDetailItem>> map = new HashMap<>();
                            final boolean enableOnConfig = DataAccess.getDbConfig_ENABLE_MONEY_AC();
                            AtomicDouble totalBalance = new AtomicDouble(0);
                            for (final MoneyAc ac : list) {
                                if (getCanceled()) {
                                    return;
                                }
                                List<AdapterMoneyAc.ShowDetailItem> acDetails = new ArrayList<AdapterMoneyAc.ShowDetailItem>();
                                // When the feature is off, no records are queried and the total
                                // stays 0, so each account gets an empty detail list.
                                if (enableOnConfig) {
                                    acDetails.addAll(getListShowDetailItem(ac));
                                    // getListShowDetailItem sorts newest first and fills balances
                                    // upward from the oldest, so item 0 carries the current
                                    // balance. An account with no records contributes its start
                                    // balance. Example: accounts at 100 (no records) and 250
                                    // (latest item's balance) give a total of 350.
                                    totalBalance.addAndGet(acDetails.size() == 0 ? ac.getStartBalance() : acDetails.get(0).getBalance(0));
                                }
                                // Every account gets a map entry, even an empty one, keyed by its
                                // id, so the adapter can look up any listed account.
                                map.put(ac.getId(), acDetails);
                            }
                            if (getCanceled()) {
                                return;
                            }
                            getActivity().runOnUiThread(() -> {
                                try {
                                    // A newer update() may have started between posting and
                                    // running this task. In that case the newer thread's results
                                    // win and this one is dropped.
                                    if(getCanceled()){
                                        return;
                                    }
                                    //刷新適配器資料
                                    adapterAc.updateData(list, map);
                                    adapterAc.notifyDataSetChanged();
                                    // The no-data message appears only when there are no accounts
                                    // at all.
                                    tvNoDataMsg.setVisibility(list.size() == 0 ? VISIBLE : GONE);
                                    tvSum.setText(getActivity().getString(R.string.total) + "：" + PubTool.getMyDecimalFormats().df_4D_G.toStr(totalBalance.get()));
                                    tvSum.setVisibility(enableOnConfig && list.size() > 1 ? VISIBLE : GONE);

                                    // setChecked fires the checkbox listener, but the value equals
                                    // the stored config, so the listener returns without writing
                                    // or refreshing.
                                    cb.setChecked(enableOnConfig);
                                    // The checkbox, help text and btnBlockView1 are visible only
                                    // while the feature is off. The add button works only while it
                                    // is on.
                                    cb.setVisibility(enableOnConfig ? GONE : VISIBLE);
                                    tvHelpMsg.setVisibility(enableOnConfig ? GONE : VISIBLE);
                                    btnBlockView1.setVisibility(enableOnConfig ? GONE : VISIBLE);
                                    fab.setEnabled(enableOnConfig);
                                    // Hiding btnBlockView here is what makes passActionMore usable
                                    // again.
                                    pb.setVisibility(GONE);
                                    btnBlockView.setVisibility(GONE);
                                } catch (Exception e) {
                                    PubTool.handleException("SuperBear", e);
                                }
                            });
                        }
                    } catch (Exception e) {
                        PubTool.handleException("SuperBear", e);
                    }
                }
            };
            currentSubThread.start();
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }
    }

    //初始化對話框View
    private void initview() {

        // Inflates into this view itself, so every findViewById below searches the new layout.
        inflate(getContext(), R.layout.myview_money_ac, this);

        vgAd = findViewById(R.id.myview_money_ac_fl_adView);
        rv = findViewById(R.id.myview_money_ac_rv);
        fab = findViewById(R.id.myview_money_ac_fab);
        btnBlockView = findViewById(R.id.myview_money_ac_btn_block_view);
        pb = findViewById(R.id.myview_money_ac_pb);
        cb = findViewById(R.id.myview_money_ac_cb);
        tvHelpMsg = findViewById(R.id.myview_money_ac_tv_help_msg);
        btnBlockView1 = findViewById(R.id.myview_money_ac_btn_block_view_1);
        tvNoDataMsg = findViewById(R.id.myview_money_ac_tv_no_data_msg);
        tvSum = findViewById(R.id.myview_money_ac_tv_sum);

        //調整字體大小(所有可調整字體大小的元件)
        Tool.addTextSizeForCfgMin8Max20(getContext(), cb, tvHelpMsg, tvNoDataMsg, tvSum);

        // The starting state matches the disabled layout, with the add button off. The first
        // update() replaces it with the real config.
        tvNoDataMsg.setVisibility(GONE);

        cb.setVisibility(GONE);
        tvHelpMsg.setVisibility(GONE);
        btnBlockView1.setVisibility(VISIBLE);
        fab.setEnabled(false);
        tvSum.setVisibility(GONE);

        cb.setChecked(DataAccess.getDbConfig_ENABLE_MONEY_AC());
        //復選框改變事件
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // This guard stops the programmatic setChecked in update() from writing the config
            // again or starting another refresh loop.
            if (isChecked == DataAccess.getDbConfig_ENABLE_MONEY_AC()) {
                return;
            }
            // The config is saved at once. The refresh and toast are posted 500 ms later on the
            // main looper, so they run after the click handling finishes.
            DataAccess.putDbConfig_ENABLE_MONEY_AC(isChecked);
            //延遲更新介面
            new Handler(getActivity().getMainLooper()).postDelayed(() -> {
                //刷新
                update();
                Toast.makeText(getActivity(), isChecked ? R.string.enabled : R.string.disabled, Toast.LENGTH_SHORT).show();
            }, 500);
        });

        //初始化列表部分-----------------------------------------
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The anonymous adapter subclass adds the per-account action menu. The position and
        // account passed in are used by the sort branch to move the entry inside the adapter's own
        // list.
        adapterAc = new AdapterMoneyAc(getContext()) {
            @Override
            public void OnItemClick(int position, MoneyAc ac) {
                super.OnItemClick(position, ac);
                List<String> items = new ArrayList<String>();
                items.add(getActivity().getString(R.string.my_moneylog_statistical_details___));
                items.add(getActivity().getString(R.string.my_moneylog_revise));
                items.add(getActivity().getString(R.string.my_moneylog_revise_transfer_to___));
                items.add(getActivity().getString(R.string.my_moneylog_all_revise___));
                items.add(getActivity().getString(R.string.my_moneylog_edit_account));
                items.add(getActivity().getString(R.string.my_moneylog_delete_account));
                // The sort entry is added only when there is something to reorder. It is the last
                // item, so "which == 6" can only arrive when the list has two or more accounts.
                if (getListMoneyAc().size() > 1) {
                    items.add(getActivity().getString(R.string.sort));
                }
                //顯示對話框
                new AlertDialog.Builder(getActivity())
                        .setItems(items.toArray(new String[0]), (dialog, which) -> {
                            // Each "which" value is the index of the item added above: 0 details,
                            // 1 revise, 2 transfer, 3 all revisions, 4 edit, 5 delete, 6 sort.
                            if (which == 0) {//詳細資料
                                showDetails(ac);
                            } else if (which == 1) {//修正餘額
                                // The correction dialog opens with the current time, a zero value
                                // and an empty note.
                                new DialogEditAcRecord(getActivity(), getActivity().getString(R.string.my_moneylog_revise), System.currentTimeMillis(), 0, "") {
                                    @Override
                                    protected void OnInputDone(long timeMs, double val, String note) {
                                        // Seconds are dropped from the chosen time before the
                                        // correction is stored for this account's id.
                                        super.OnInputDone(timeMs, val, note);
                                        //去秒數，沒必要那麼精確
                                        timeMs = PubTool.getNoSecondsUsePool(new Date(timeMs)).getTime();
                                        //添加帳戶修正記錄
                                        DataAccess.insertMoneyAcRecord(ac.getId(), timeMs, val, note);
                                        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                                        //刷新
                                        MyViewMoneyAc.this.update();
                                    }
                                }.show();
                            } else if (which == 2) {//帳戶轉移
                                // DialogEditAcRecordTrans receives the source account id and does
                                // its own saving. This subclass only adds the toast and the
                                // refresh.
                                new DialogEditAcRecordTrans(getActivity(), ac.getId()) {
                                    @Override
                                    protected void OnInputDone() {
                                        super.OnInputDone();
                                        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                                        //刷新
                                        MyViewMoneyAc.this.update();
                                    }
                                }.show();
                            } else if (which == 3) {//檢視所有修正記錄
                                showAllRevise(ac);
                            } else if (which == 4) {//編輯帳戶
                                //編輯帳戶
                                new DialogEditMoneyAc(getActivity(), ac.getName(), ac.getStartTime(), ac.getStartBalance()) {
                                    // The clicked MoneyAc instance is changed in place and then
                                    // written back with updateMoneyAc. Its id, sort and other
                                    // fields are kept.
                                    @Override
                                    protected void OnInputDone(String name, long startTime, double startBalance) {
                                        super.OnInputDone(name, startTime, startBalance);
                                        //修改該帳戶
                                        ac.setName(name);
                                        ac.setStartTime(startTime);
                                        ac.setStartBalance(startBalance);
                                        DataAccess.updateMoneyAc(ac);
                                        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                                        //刷新
                                        MyViewMoneyAc.this.update();
                                    }
                                }.show();
                            } else if (which == 5) {//刪除帳戶
                                // Confirms deletion first. The "{######}" token in the warning
                                // text is replaced with the account name.
                                new AlertDialog.Builder(getActivity())
                                        .setIcon(R.drawable.publib_ic_warn)
                                        .setTitle(R.string.delete)
                                        .setMessage(getActivity().getString(R.string.my_moneylog_delete_ac_warm).replace("{######}", ac.getName()))
                                        .setPositiveButton(android.R.string.yes, (dialog1, which1) -> {
                                            //刪除帳戶
                                            DataAccess.deleteMoneyAc(ac.getId());
                                            Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                                            update();
                                        }).setNegativeButton(android.R.string.no, null)
                                        .show();
                            } else if (which == 6) {//排序
                                // Persists the order shown. Every account's sort field is
                                // rewritten to its current list index, so a single move re-saves
                                // all accounts. Example: moving index 2 up in [A,B,C] gives
                                // [A,C,B] with sorts 0,1,2.
                                Runnable saveSort = () -> {
                                    for (int i = 0; i < getListMoneyAc().size(); i++) {
                                        MoneyAc moneyAc = getListMoneyAc().get(i);
                                        moneyAc.setSort(i);
                                        DataAccess.updateMoneyAc(moneyAc);
                                    }
                                    Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                                    update();
                                };
                                AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle(R.string.sort);
                                // Move up is offered only when the account is not already first.
                                // It swaps positions by removing the account and reinserting it
                                // one slot earlier.
                                if (position > 0) {
                                    b.setPositiveButton(R.string.move_up, (d, w) -> {
                                        MoneyAc moneyAc = getListMoneyAc().remove(position);
                                        getListMoneyAc().add(position - 1, moneyAc);
                                        //執行排序
                                        saveSort.run();
                                    });
                                }
                                // Move down is offered only when the account is not already last.
                                if (position < getListMoneyAc().size() - 1) {
                                    b.setNegativeButton(R.string.move_down, (d, w) -> {
                                        MoneyAc moneyAc = getListMoneyAc().remove(position);
                                        getListMoneyAc().add(position + 1, moneyAc);
                                        //執行排序
                                        saveSort.run();
                                    });
                                }
                                // Move to first needs a position above 1, because at position 1 it
                                // would do the same as move up. The three moves use the dialog's
                                // three button slots.
                                if (position > 1) {
                                    b.setNeutralButton(R.string.move_to_first, (d, w) -> {
                                        MoneyAc moneyAc = getListMoneyAc().remove(position);
                                        getListMoneyAc().add(0, moneyAc);
                                        //執行排序
                                        saveSort.run();
                                    });
                                }
                                b.show();
                            }
                        }).show();
            }
        };

        // The adapter is attached once here. Later refreshes only replace its data through
        // updateData.
        rv.setAdapter(adapterAc);
        //---------------------------------------------------------

        //按鈕點擊事件
        fab.setOnClickListener(v -> new DialogEditMoneyAc(getActivity(), "", System.currentTimeMillis(), 0) {
            @Override
            protected void OnInputDone(String name, long startTime, double startBalance) {
                // The new account is stored with the name, start time and start balance from the
                // dialog, and -1 as the second argument. Its place in the list comes from the next
                // update().
                super.OnInputDone(name, startTime, startBalance);
                //添加新至資料庫
                DataAccess.insertMoneyAc(name, -1, startTime, startBalance);
                Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                //刷新
                MyViewMoneyAc.this.update();
            }
        }.show());
    }

    @Override
    public void passActionMore() {
        super.passActionMore();
        // The menu is refused while the feature is off, or while a load is running (btnBlockView
        // not GONE).
        boolean enable = DataAccess.getDbConfig_ENABLE_MONEY_AC();
        if (!enable || btnBlockView.getVisibility() != View.GONE) {
            Toast.makeText(getActivity(), R.string.unable_to_process_request, Toast.LENGTH_SHORT).show();
            return;
        }
        //顯示對話框
        boolean showBalanceInDetails = DataAccess.getConfig_AC_SHOW_BALANCE_IN_DETAILS(getActivity());
        // The early return means enable is true from here on, so the second item always shows the
        // disable label and choosing it turns the feature off.
        new AlertDialog.Builder(getActivity()).
                setItems(new String[]{
                                getActivity().getString(showBalanceInDetails ? R.string.my_moneylog_dont_show_balance_in_details : R.string.my_moneylog_show_balance_in_details),
                                getActivity().getString(enable ? R.string.disable_related_features : R.string.enable_related_features),
                                getActivity().getString(R.string.help)},
                        (dialog, which) -> {
                            if (which == 0) {
                                // The show-balance setting is toggled in the activity's config,
                                // not the database config used by ENABLE_MONEY_AC.
                                DataAccess.setConfig_AC_SHOW_BALANCE_IN_DETAILS(getActivity(), !showBalanceInDetails);
                                Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                                update();
                            } else if (which == 1) {
                                DataAccess.putDbConfig_ENABLE_MONEY_AC(!enable);
                                Toast.makeText(getActivity(), enable ? R.string.disabled : R.string.enabled, Toast.LENGTH_SHORT).show();
                                update();
                            } else if (which == 2) {
                                new AlertDialog.Builder(getActivity()).
                                        setIcon(R.drawable.publib_ic_help).
                                        setTitle(" ").
                                        setMessage(R.string.my_moneylog_help_msg).
                                        show();
                            }
                        }).show();
    }

    //獲取指定帳戶顯示明細條目列表
    static List<AdapterMoneyAc.ShowDetailItem> getListShowDetailItem(MoneyAc ac) {
        // Merges an account's normal records and its correction records into one list, newest
        // first, each with its running balance. Both queries cover the account's start time
        // through the end of today, so older or future-dated entries are left out. The result is
        // empty when there is neither kind.
        List<AdapterMoneyAc.ShowDetailItem> showDetails = new ArrayList<AdapterMoneyAc.ShowDetailItem>();
        //遍歷所有記錄
        for (Record re : DataAccess.selectRecord(-1, -1L, -1L, new Date(ac.getStartTime()), PubTool.getTodayEndSecUsePool(), ac.getId())) {
            showDetails.add(new AdapterMoneyAc.ShowDetailItem(re));
        }
        //遍歷修正記錄
        for (MoneyAcRecord acRe : DataAccess.selectMoneyAcRecord(ac.getId(), ac.getStartTime(), PubTool.getTodayEndSecUsePool().getTime())) {
            showDetails.add(new AdapterMoneyAc.ShowDetailItem(acRe));
        }
        //排序，由新到舊
        Collections.sort(showDetails,
                (left, right) -> {
                    // Each item wraps either a Record or a MoneyAcRecord, selected by
                    // useRecordOrMoneyAcRecord. Time and id are read from whichever one is set.
                    long tLeft = left.useRecordOrMoneyAcRecord ? left.record.getTime() : left.moneyAcRecord.getTime();
                    long idLeft = left.useRecordOrMoneyAcRecord ? left.record.getId() : left.moneyAcRecord.getId();
                    long tRight = right.useRecordOrMoneyAcRecord ? right.record.getTime() : right.moneyAcRecord.getTime();
                    long idRight = right.useRecordOrMoneyAcRecord ? right.record.getId() : right.moneyAcRecord.getId();
                    // The comparison is negated, so later times come first.
                    int re = -Long.compare(tLeft, tRight);
                    if (re == 0) {
                        //不同類型的話把普通記錄放後面
                        if (left.useRecordOrMoneyAcRecord != right.useRecordOrMoneyAcRecord) {
                            // At equal times a normal record sorts after a correction. This puts
                            // the normal record lower in the list, so its balance is filled before
                            // the correction's.
                            re = left.useRecordOrMoneyAcRecord ? 1 : -1;
                        } else {
                            // Same time and same type: the higher id comes first, so the order is
                            // stable across reloads.
                            re = -Long.compare(idLeft, idRight);
                        }
                    }
                    return re;
                });
        //填充剩餘額度
        for (int i = showDetails.size() - 1; i >= 0; i--) {
            // Balances are filled from the oldest item at the end of the list up to the newest at
            // index 0. Each item receives the balance of the item below it plus its own value.
            AdapterMoneyAc.ShowDetailItem item = showDetails.get(i);
            if (i == showDetails.size() - 1) {
                // The oldest item starts from the account's start balance. Example: start 100 and
                // getValForMoneyAc -30 give fillBalance(70).
                item.fillBalance(ac.getStartBalance() + item.getValForMoneyAc());
            } else {
                // Example continued: if the item below reports getBalance(0) = 70 and this item's
                // value is 50, it receives fillBalance(120).
                item.fillBalance(showDetails.get(i + 1).getBalance(0) + item.getValForMoneyAc());
            }
        }
        return showDetails;
    }

    /**
     * Edit or delete menu for one correction record. After either action it refreshes the main
     * list and then runs the optional callback, which the history dialogs use to rebuild and close
     * themselves. A null callback is allowed.
     */
    final void showDlgEditDelAcRecord(final MoneyAcRecord delRe, final Runnable update) {
        new AlertDialog.Builder(getActivity()).setItems(new String[]{getActivity().getString(R.string.edit), getActivity().getString(R.string.delete)},
                (dialog, which) -> {
                    if (which == 0) {
                        // The edit dialog opens with the record's current time, value and note.
                        // Its title adds the edit label to the revise title.
                        new DialogEditAcRecord(getActivity(), getActivity().getString(R.string.my_moneylog_revise) + "(" + getActivity().getString(R.string.edit) + ")", delRe.getTime(), delRe.getVal(), delRe.getNote()) {
                            @Override
                            protected void OnInputDone(long timeMs, double val, String note) {
                                super.OnInputDone(timeMs, val, note);
                                //去秒數，沒必要那麼精確
                                timeMs = PubTool.getNoSecondsUsePool(new Date(timeMs)).getTime();
                                // The same record object is updated in place and saved. As with
                                // new corrections, seconds are dropped first.
                                delRe.setTime(timeMs);
                                delRe.setVal(val);
                                delRe.setNote(note);
                                DataAccess.updateMoneyAcRecord(delRe);
                                Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                                //刷新
                                MyViewMoneyAc.this.update();
                                //執行刷新
                                if (update != null) {
                                    update.run();
                                }
                            }
                        }.show();
                        return;
                    }
                    if (which == 1) {
                        // The confirmation text shows the record as it appears in the detail list.
                        new AlertDialog.Builder(getActivity())
                                .setIcon(R.drawable.publib_ic_warn)
                                .setTitle(" ")
                                .setMessage(getActivity().getString(R.string.really_delete) + "？\n" + new AdapterMoneyAc.ShowDetailItem(delRe).getShowText(getActivity(), false))
                                .setPositiveButton(android.R.string.yes, (dialog1, which1) -> {
                                    //刪除
                                    DataAccess.deleteMoneyAcRecord(delRe.getId());
                                    // The bare update() call here runs the view's refresh method.
                                    // The Runnable parameter of the same name is run separately
                                    // below.
                                    Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                                    //刷新
                                    update();
                                    //執行刷新
                                    if (update != null) {
                                        update.run();
                                    }
                                }).setNegativeButton(android.R.string.no, null)
                                .show();
                    }
                }).show();
    }

    /**
     * History dialog for one account, 200 entries per page. The sort direction, page and scroll
     * position live in atomics captured by onShow. Every button rebuilds the whole dialog by
     * running onShow again, which reloads the data, and then dismisses the old dialog.
     */
    final void showDetails(MoneyAc ac) {
        AtomicBoolean sortReverse = new AtomicBoolean(false);
        AtomicInteger pageIndex = new AtomicInteger(-1);
        AtomicInteger focusIndex = new AtomicInteger(-1);
        Runnable onShow = new Runnable() {
            @Override
            public void run() {
                List<AdapterMoneyAc.ShowDetailItem> showDetails = getListShowDetailItem(ac);
                // Reversing the newest-first list shows the oldest entries first. The balances
                // were already filled before the reversal, so they do not change.
                if (sortReverse.get()) {
                    Collections.reverse(showDetails);
                }
                // Ceiling division into pages of 200. Example: 450 items give 2 + 1 = 3 pages, and
                // 0 items give 0 pages.
                int pageMax = showDetails.size() / 200 + (showDetails.size() % 200 > 0 ? 1 : 0);
                if (pageMax == 0) {
                    pageIndex.set(-1);
                } else {
                    // The page is clamped into 0..pageMax-1. This turns the starting -1 into 0 and
                    // pulls the index back if deletions removed the last page.
                    pageIndex.set(Math.max(0, pageIndex.get()));
                    pageIndex.set(Math.min(pageMax - 1, pageIndex.get()));
                }
                //準備顯示文字
                List<String> showDetailText = new ArrayList<String>();
                if (pageMax > 0) {
                    // Only the current page's slice is turned into text. Example: page 2 of 450
                    // covers indices 400 to 449.
                    for (int i = pageIndex.get() * 200; i < Math.min((pageIndex.get() + 1) * 200, showDetails.size()); i++) {
                        showDetailText.add(showDetails.get(i).getShowText(getActivity(), false));
                    }
                }
                //顯示對話框
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                        .setItems(showDetailText.toArray(new String[0]), null)
                        .setTitle(getActivity().getString(R.string.my_moneylog_statistical_details___) + (pageMax <= 1 ? "" : "(" + (pageIndex.get() + 1) + "/" + pageMax + ")"));
                // The reverse button appears only when there are at least two entries to reorder.
                if (showDetails.size() > 1) {
                    b.setNeutralButton("↑↓", (dialog, which) -> {
                        sortReverse.set(!sortReverse.get());
                        //執行
                        run();
                        //退出
                        dialog.dismiss();
                    });
                }
                boolean hasNext = false;
                // Next uses the positive slot and previous uses the negative slot. Moving to
                // another page resets the saved scroll position.
                if (pageMax > 0 && pageIndex.get() < pageMax - 1) {
                    b.setPositiveButton(R.string.next_page, (dialog, which) -> {
                        pageIndex.set(pageIndex.get() + 1);
                        focusIndex.set(-1);
                        //執行
                        run();
                        //退出
                        dialog.dismiss();
                    });
                    hasNext = true;

                }
                boolean hasPrev = false;
                if (pageMax > 0 && pageIndex.get() > 0) {
                    b.setNegativeButton(R.string.previous_page, (dialog, which) -> {
                        pageIndex.set(pageIndex.get() - 1);
                        focusIndex.set(-1);
                        //執行
                        run();
                        //退出
                        dialog.dismiss();
                    });
                    hasPrev = true;
                }
                // Any slot not used for paging gets a close button, so the dialog can always be
                // dismissed.
                if (!hasNext && !hasPrev) {
                    b.setPositiveButton(R.string.close, null);
                } else {
                    if (!hasNext) {
                        b.setPositiveButton(R.string.close, null);
                    }
                    if (!hasPrev) {
                        b.setNegativeButton(R.string.close, null);
                    }
                }
                //顯示
                AlertDialog dialog = b.create();
                // The list view is taken from the created dialog. Its listeners are attached in
                // the show listener, once the dialog has been shown.
                final ListView lv = dialog.getListView();
                dialog.setOnShowListener((dialog1) -> {
                    try {
                        //滑鼠點選事件
                        lv.setOnItemClickListener((parent, view, position, id) -> {
                            // The tapped row is mapped back to the full list by adding the page
                            // offset.
                            final AdapterMoneyAc.ShowDetailItem item = showDetails.get(pageIndex.get() * 200 + position);
                            //只有修正記錄可編輯刪除
                            if (item.useRecordOrMoneyAcRecord) {
                                // Normal records can't be edited here, so taps on them do nothing.
                                return;
                            }
                            // After an edit or delete, the callback redraws the history dialog and
                            // closes this one.
                            showDlgEditDelAcRecord(item.moneyAcRecord, () -> {
                                run();
                                dialog.dismiss();
                            });
                        });
                        //記錄焦點
                        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // The first visible row is saved whenever scrolling stops. The
                                // rebuilt dialog then reopens at the same place.
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    focusIndex.set(view.getFirstVisiblePosition());
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                            }
                        });
                        //設置焦點
                        if (focusIndex.get() >= 0 && focusIndex.get() < lv.getCount()) {
                            // The saved position is applied only if it is still in range after a
                            // reload.
                            lv.setSelection(focusIndex.get());
                        }
                    } catch (Exception e) {
                        PubTool.handleException("SuperBear", e);
                    }
                });
                dialog.show();
            }
        };
        onShow.run();
    }

    /**
     * Dialog listing all of an account's correction records across the default query range, not
     * only those since the account's start time. It has a reverse toggle and edit or delete on any
     * row. Like showDetails, it rebuilds itself by running onShow again.
     */
    final void showAllRevise(final MoneyAc ac) {
        AtomicBoolean sortReverse = new AtomicBoolean(false);
        AtomicInteger focusIndex = new AtomicInteger(-1);
        Runnable onShow = new Runnable() {
            @Override
            public void run() {
                // The records are reloaded on every rebuild, so edits made through
                // showDlgEditDelAcRecord appear in the next dialog.
                List<MoneyAcRecord> showDetails = DataAccess.selectMoneyAcRecord(ac.getId(), Tool.defaultQueryStartDateMin.getTime(), Tool.defaultQueryEndTimeMax.getTime());
                //排序，由新到舊
                Collections.sort(showDetails,
                        (left, right) -> {
                            // Newest first, ordered by time only. Records with equal times keep
                            // the order they were returned in, because Collections.sort is stable.
                            int re = -Long.compare(left.getTime(), right.getTime());
                            return re;
                        });
                if (sortReverse.get()) {
                    Collections.reverse(showDetails);
                }
                //準備顯示文字
                String[] showDetailText = new String[showDetails.size()];
                for (int i = 0; i < showDetails.size(); i++) {
                    MoneyAcRecord acRe = showDetails.get(i);
                    showDetailText[i] = new AdapterMoneyAc.ShowDetailItem(acRe).getShowText(getContext(), false);
                }
                //顯示對話框
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.my_moneylog_all_revise___)
                        .setItems(showDetailText, null)
                        .setPositiveButton(R.string.close, null);
                // The reverse button is offered only when there are at least two records. The
                // close button is always present.
                if (showDetails.size() > 1) {
                    b.setNeutralButton("↑↓", (dialog, which) -> {
                        sortReverse.set(!sortReverse.get());
                        //執行
                        run();
                        //退出
                        dialog.dismiss();
                    });
                }
                //顯示
                AlertDialog dialog = b.create();
                dialog.setOnShowListener(d -> {
                    try {
                        ListView lv = dialog.getListView();
                        //滑鼠點選事件
                        lv.setOnItemClickListener((parent, view, position, id) -> {
                            //修改刪除
                            MoneyAcRecord acRe = showDetails.get(position);
                            // Every row here is a correction record, so each tap opens the
                            // edit/delete menu. The callback rebuilds this dialog and closes the
                            // old one.
                            showDlgEditDelAcRecord(acRe, () -> {
                                run();
                                dialog.dismiss();
                            });
                        });
                        //記錄焦點
                        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    focusIndex.set(view.getFirstVisiblePosition());
                                }
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            }
                        });
                        //設置焦點
                        if (focusIndex.get() >= 0 && focusIndex.get() < lv.getCount()) {
                            lv.setSelection(focusIndex.get());
                        }
                    } catch (Exception e) {
                        PubTool.handleException("SuperBear", e);
                    }
                });
                dialog.show();
            }
        };
        // The first run shows the dialog. Later runs come only from the dialog's own buttons and
        // callbacks.
        onShow.run();
    }
}
