/*
 * Shows a summary of money records in one of three modes held in viewMode. Mode 0 counts only
 * records whose type is not income, mode 1 counts only income, and mode 2 counts income minus the
 * rest. Each update() cancels any running worker and starts a SubThread. That worker loads records
 * from two years back to the end of this year, adds them into fifteen date windows and twelve
 * monthly totals per year, and posts texts and trend icons on the UI thread. Cards can be hidden
 * by id, persisted as a semicolon list in the OVERVIEW_HIDE_INFO config, and getState/setState
 * keep one Bundle per mode.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.publib.MyDecimalFormats;
import tw.com.galberia.publib.PubTool;
import tw.com.galberia.publib.SuperBearException;

/**
 * Overrides getState, setState and update from MyView; the constructor runs initview first, so
 * every view field is set before update() can use it.
 */
public class MyViewOverview extends MyView {

    /**
     * Mode tabs: btnOut selects mode 0, btnIn mode 1 and btnBalance mode 2; update() gives the
     * selected tab white text and its selected background.
     */
    private Button btnOut;
    private Button btnIn;
    private Button btnBalance;

    /**
     * Per-mode saved state, each a Bundle from getStateInside(false) holding only that mode's
     * number; null until that mode is left once or restored through setState.
     */
    private Bundle stateBackupOut;
    private Bundle stateBackupIn;
    private Bundle stateBackupBalance;

    /**
     * Card containers whose hide ids are fixed: vgToday 0, vgYesterday 1, vgWtd 2, vgLastW 3,
     * vgMtd 4, vgLastM 5, vgYtd 6, vgLastY 7, vgThisYDetail 8, vgLastYDetail 9, as used by the
     * delete buttons and update().
     */
    private ViewGroup vgToday;
    private ViewGroup vgYesterday;
    private ViewGroup vgWtd;
    private ViewGroup vgLastW;
    private ViewGroup vgMtd;
    private ViewGroup vgLastM;
    private ViewGroup vgYtd;
    private ViewGroup vgLastY;
    private ViewGroup vgThisYDetail;
    private ViewGroup vgLastYDetail;

    private TextView tvTodayTitle;
    private TextView tvYesterdayTitle;
    private TextView tvWtdTitle;
    private TextView tvLastWeekTitle;
    private TextView tvMtdTitle;
    private TextView tvLastMonthTitle;
    private TextView tvYtdTitle;
    private TextView tvLastYearTitle;
    private TextView tvThisYearDetailTitle;
    private TextView tvLastYearDetailTitle;

    /**
     * Value views; each of the *Vs views gets the difference text from getVsString and a leading
     * trend icon from setVsPic.
     */
    private TextView tvToday;
    private TextView tvYesterday;
    private TextView tvWtd;
    private TextView tvLastWeek;
    private TextView tvMtd;
    private TextView tvLastMonth;
    private TextView tvYtd;
    private TextView tvLastYear;
    private TextView tvYesterdayVs;
    private TextView tvWtdVs;
    private TextView tvLastWeekVs;
    private TextView tvMtdVs;
    private TextView tvLastMonthVs;
    private TextView tvYtdVs;
    private TextView tvLastYearVs;
    private TextView tvThisYearDetail;
    private TextView tvLastYearDetail;
    private TextView tvThisYearDetailSum;
    private TextView tvLastYearDetailSum;

    /**
     * Per-card hide buttons, visible only while showHideEdit is true; ivMaintain opens the edit
     * and reset menu.
     */
    private ImageView ivTodayDel;
    private ImageView ivYesterdayDel;
    private ImageView ivWtdDel;
    private ImageView ivLastWDel;
    private ImageView ivMtdDel;
    private ImageView ivLastMDel;
    private ImageView ivYtdDel;
    private ImageView ivLastYDel;
    private ImageView ivThisYDetailDel;
    private ImageView ivLastYDetailDel;
    private ImageView ivMaintain;

    /**
     * btnBlockView and pb are shown together at the start of a refresh and hidden together only
     * when a worker posts its results.
     */
    private FrameLayout flAll;
    private FrameLayout flAd;
    private Button btnBlockView;
    private ProgressBar pb;

    /**
     * Expected to be 0, 1 or 2; any other value makes getAmountByViewMode return 0 and leaves the
     * tabs and trend icons untouched in update().
     */
    private int viewMode = 0;

    /**
     * True while the user is editing which cards are hidden; it is not put in the saved Bundle, so
     * every new instance starts with editing off.
     */
    private boolean showHideEdit = false;

    /**
     * Builds and wires the views through initview(); no data is loaded until update() is called.
     */
    public MyViewOverview(@NonNull Activity activity, @Nullable String tag) {
        super(activity, tag);
        initview();
    }

    @Override
    public Bundle getState() {
        // Refreshes the backup for the current mode first, so the returned Bundle carries an
        // up-to-date copy of it alongside the other two.
        if (viewMode == 0) {
            stateBackupOut = getStateInside(false);
        }
        else if (viewMode == 1) {
            stateBackupIn = getStateInside(false);
        }
        else if (viewMode == 2) {
            stateBackupBalance = getStateInside(false);
        }
        return getStateInside(true);
    }

    private Bundle getStateInside(boolean getInternalInfo) {

        Bundle state = new Bundle();
        // Key "0" holds a one-element array with the mode number, e.g. mode 2 gives {"2"}.
        String[] strValues = new String[1];
        int i = 0;
        strValues[i] = Integer.toString(viewMode); ++i;
        state.putStringArray("0", strValues);

        // Keys "1", "2" and "3" hold the in, out and balance backups in that order, which is not
        // the mode numbering; any of them may be null.
        if (getInternalInfo) {
            state.putBundle("1", stateBackupIn);
            state.putBundle("2", stateBackupOut);
            state.putBundle("3", stateBackupBalance);
        }

        return state;
    }

    @Override
    public void setState(Bundle state) {
        // Restores the three backups and the mode, but redraws nothing; the new mode shows after
        // the next update().
        setStateInside(state, true);
    }

    private void setStateInside(Bundle state, boolean getInternalInfo) {

        // Expects key "0" as written by getStateInside.
        String[] strValues = state.getStringArray("0");

        // With getInternalInfo false the three backups stay as they are, which lets the tab
        // buttons restore one mode without overwriting the others.
        if (getInternalInfo) {
            stateBackupIn = state.getBundle("1");
            stateBackupOut = state.getBundle("2");
            stateBackupBalance = state.getBundle("3");
        }

        int i = 0;
        // The stored string is parsed back to the mode, e.g. "1" selects income mode.
        setSelect(Integer.parseInt(strValues[i])); ++i;
    }

    /**
     * Only records the mode; callers must call update() to redraw.
     */
    public void setSelect(int viewMode) {
        this.viewMode = viewMode;
    }

    private void initview() {

        // Inflates into this view itself, so the findViewById calls below resolve inside the
        // inflated layout.
        inflate(getContext(), R.layout.myview_overview, this);

        tvTodayTitle = findViewById(R.id.myview_overview_tv_today_title);
        tvToday = findViewById(R.id.myview_overview_tv_today);
        tvYesterday = findViewById(R.id.myview_overview_tv_yesterday);
        tvYesterdayTitle = findViewById(R.id.myview_overview_tv_yesterday_title);
        tvYesterdayVs = findViewById(R.id.myview_overview_tv_yesterday_vs);
        tvWtd = findViewById(R.id.myview_overview_tv_wtd);
        tvWtdTitle = findViewById(R.id.myview_overview_tv_wtd_title);
        tvWtdVs = findViewById(R.id.myview_overview_tv_wtd_vs);
        tvMtd = findViewById(R.id.myview_overview_tv_mtd);
        tvMtdTitle = findViewById(R.id.myview_overview_tv_mtd_title);
        tvMtdVs = findViewById(R.id.myview_overview_tv_mtd_vs);
        tvYtd = findViewById(R.id.myview_overview_tv_ytd);
        tvYtdTitle = findViewById(R.id.myview_overview_tv_ytd_title);
        tvYtdVs = findViewById(R.id.myview_overview_tv_ytd_vs);
        tvLastWeek = findViewById(R.id.myview_overview_tv_last_week);
        tvLastWeekTitle = findViewById(R.id.myview_overview_tv_last_week_title);
        tvLastWeekVs = findViewById(R.id.myview_overview_tv_last_week_vs);
        tvLastMonth = findViewById(R.id.myview_overview_tv_last_month);
        tvLastMonthTitle = findViewById(R.id.myview_overview_tv_last_month_title);
        tvLastMonthVs = findViewById(R.id.myview_overview_tv_last_month_vs);
        tvLastYear = findViewById(R.id.myview_overview_tv_last_year);
        tvLastYearTitle = findViewById(R.id.myview_overview_tv_last_year_title);
        tvLastYearVs = findViewById(R.id.myview_overview_tv_last_year_vs);
        tvThisYearDetailSum = findViewById(R.id.myview_overview_tv_this_year_detail_sum);
        tvThisYearDetail = findViewById(R.id.myview_overview_tv_this_year_detail);
        tvThisYearDetailTitle = findViewById(R.id.myview_overview_tv_this_year_detail_title);
        tvLastYearDetailSum = findViewById(R.id.myview_overview_tv_last_year_detail_sum);
        tvLastYearDetail = findViewById(R.id.myview_overview_tv_last_year_detail);
        tvLastYearDetailTitle = findViewById(R.id.myview_overview_tv_last_year_detail_title);

        vgToday = findViewById(R.id.myview_overview_cv_today);
        vgYesterday = findViewById(R.id.myview_overview_cv_yesterday);
        vgWtd = findViewById(R.id.myview_overview_cv_wtd);
        vgLastW = findViewById(R.id.myview_overview_cv_last_week);
        vgMtd = findViewById(R.id.myview_overview_cv_mtd);
        vgLastM = findViewById(R.id.myview_overview_cv_last_month);
        vgYtd = findViewById(R.id.myview_overview_cv_ytd);
        vgLastY = findViewById(R.id.myview_overview_cv_last_year);
        vgThisYDetail = findViewById(R.id.myview_overview_cv_this_year_detail);
        vgLastYDetail = findViewById(R.id.myview_overview_cv_last_year_detail);

        btnIn = findViewById(R.id.myview_overview_btn_in);
        btnOut = findViewById(R.id.myview_overview_btn_out);
        btnBalance = findViewById(R.id.myview_overview_btn_balance);

        ivTodayDel = findViewById(R.id.myview_overview_iv_today_delete);
        ivYesterdayDel = findViewById(R.id.myview_overview_iv_yesterday_delete);
        ivWtdDel = findViewById(R.id.myview_overview_iv_wtd_delete);
        ivLastWDel = findViewById(R.id.myview_overview_iv_last_week_delete);
        ivMtdDel = findViewById(R.id.myview_overview_iv_mtd_delete);
        ivLastMDel = findViewById(R.id.myview_overview_iv_last_month_delete);
        ivYtdDel = findViewById(R.id.myview_overview_iv_ytd_delete);
        ivLastYDel = findViewById(R.id.myview_overview_iv_last_year_delete);
        ivThisYDetailDel = findViewById(R.id.myview_overview_iv_this_year_detail_delete);
        ivLastYDetailDel = findViewById(R.id.myview_overview_iv_last_year_detail_delete);
        ivMaintain = findViewById(R.id.myview_overview_iv_maintain);

        btnBlockView = findViewById(R.id.myview_overview_btn_block_view);
        pb = findViewById(R.id.myview_overview_pb);
        flAll = findViewById(R.id.myview_overview_fl);
        flAd = findViewById(R.id.myview_overview_adView);

        // Hands the tabs, titles, vs views and detail views to Tool.addTextSizeForCfgMin8Max20;
        // the plain value views and the two detail sums are not in this list.
        Tool.addTextSizeForCfgMin8Max20(getContext(), btnIn, btnOut, btnBalance,
                tvTodayTitle,
                tvYesterdayTitle, tvYesterdayVs,
                tvWtdTitle, tvWtdVs,
                tvLastWeekTitle, tvLastWeekVs,
                tvMtdTitle, tvMtdVs,
                tvLastMonthTitle, tvLastMonthVs,
                tvYtdTitle, tvYtdVs,
                tvLastYearTitle, tvLastYearVs,
                tvThisYearDetailTitle, tvThisYearDetail,
                tvLastYearDetailTitle, tvLastYearDetail);

        // Hide buttons start hidden because showHideEdit starts false; update() applies the same
        // rule on every refresh.
        ivTodayDel.setVisibility(View.GONE);
        ivYesterdayDel.setVisibility(View.GONE);
        ivWtdDel.setVisibility(View.GONE);
        ivLastWDel.setVisibility(View.GONE);
        ivMtdDel.setVisibility(View.GONE);
        ivLastMDel.setVisibility(View.GONE);
        ivYtdDel.setVisibility(View.GONE);
        ivLastYDel.setVisibility(View.GONE);
        ivThisYDetailDel.setVisibility(View.GONE);
        ivLastYDetailDel.setVisibility(View.GONE);

        // Switching tabs saves the leaving mode's backup and restores the entering mode's backup
        // if one exists. viewMode is then set explicitly, which also covers a null backup, and the
        // view refreshes. Clicking the tab that is already active does nothing; from mode 2 the
        // else branch saves the balance backup.
        btnOut.setOnClickListener((v) -> {
            boolean changed = viewMode != 0;
            if (changed) {
                if (viewMode == 1) stateBackupIn = getStateInside(false);
                else stateBackupBalance = getStateInside(false);

                if (stateBackupOut != null) {
                    setStateInside(stateBackupOut, false);
                }

                viewMode = 0;
                update();
            }
        });
        // Same steps for income mode; from mode 2 the else branch saves the balance backup.
        btnIn.setOnClickListener((v) -> {
            boolean changed = viewMode != 1;
            if (changed) {
                if (viewMode == 0) stateBackupOut = getStateInside(false);
                else stateBackupBalance = getStateInside(false);

                if (stateBackupIn != null) {
                    setStateInside(stateBackupIn, false);
                }

                viewMode = 1;
                update();
            }
        });
        // Same steps for balance mode; from mode 1 the else branch saves the income backup.
        btnBalance.setOnClickListener((v) -> {
            boolean changed = viewMode != 2;
            if (changed) {
                if (viewMode == 0) stateBackupOut = getStateInside(false);
                else stateBackupIn = getStateInside(false);

                if (stateBackupBalance != null) {
                    setStateInside(stateBackupBalance, false);
                }

                viewMode = 2;
                update();
            }
        });
        // Titles are built once here with their gray comparison suffix and do not change with
        // viewMode.
        tvYesterdayTitle.setText(getTextYesterdayTitle(true));
        tvWtdTitle.setText(getTextThisWeekToTodayTitle(true));
        tvMtdTitle.setText(getTextThisMonthToTodayTitle(true));
        tvYtdTitle.setText(getTextThisYearToTodayTitle(true));
        tvLastWeekTitle.setText(getTextLastWeekTitle(true));
        tvLastMonthTitle.setText(getTextLastMonthTitle(true));
        tvLastYearTitle.setText(getTextLastYearTitle(true));

        // Each hide button slides its card with Tool.startTranslateAnimationH and passes
        // doDeleteClick with that card's id as the callback; ids 0 to 9 match the visibility
        // checks in update().
        ivTodayDel.setOnClickListener((v) -> {
            Tool.startTranslateAnimationH(vgToday, false, ()-> {
                doDeleteClick(0);
            });
        });
        ivYesterdayDel.setOnClickListener((v) -> {
            Tool.startTranslateAnimationH(vgYesterday, false, ()-> {
                doDeleteClick(1);
            });
        });
        ivWtdDel.setOnClickListener((v) -> {
            Tool.startTranslateAnimationH(vgWtd, false, ()-> {
                doDeleteClick(2);
            });
        });
        ivLastWDel.setOnClickListener((v) -> {
            Tool.startTranslateAnimationH(vgLastW, false, ()-> {
                doDeleteClick(3);
            });
        });
        ivMtdDel.setOnClickListener((v) -> {
            Tool.startTranslateAnimationH(vgMtd, false, ()-> {
                doDeleteClick(4);
            });
        });
        ivLastMDel.setOnClickListener((v) -> {
            Tool.startTranslateAnimationH(vgLastM, false, ()-> {
                doDeleteClick(5);
            });
        });
        ivYtdDel.setOnClickListener((v) -> {
            Tool.startTranslateAnimationH(vgYtd, false, ()-> {
                doDeleteClick(6);
            });
        });
        ivLastYDel.setOnClickListener((v) -> {
            Tool.startTranslateAnimationH(vgLastY, false, ()-> {
                doDeleteClick(7);
            });
        });
        ivThisYDetailDel.setOnClickListener((v) -> {
            Tool.startTranslateAnimationH(vgThisYDetail, false, ()-> {
                doDeleteClick(8);
            });
        });
        ivLastYDetailDel.setOnClickListener((v) -> {
            Tool.startTranslateAnimationH(vgLastYDetail, false, ()-> {
                doDeleteClick(9);
            });
        });
        // Maintenance menu: item 0 toggles edit mode, and item 1 asks for confirmation before
        // clearing every hidden card.
        ivMaintain.setOnClickListener((v) -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // The first label follows the current showHideEdit, so the same item reads as
            // close-editing while editing is on.
            builder.setItems(new String[] {
                    showHideEdit ?
                            getContext().getString(R.string.close_editing) :
                            getContext().getString(R.string.edit),
                    getContext().getString(R.string.reset)},
            (dialog, which)-> {
                if (which == 0) {
                    // Only the flag flips here; update() then shows or hides all ten delete icons
                    // to match.
                    showHideEdit = !showHideEdit;
                    update();
                }
                else if (which == 1) {
                    AlertDialog.Builder builderResetComm = new AlertDialog.Builder(getContext());
                    builderResetComm.setTitle(" ");
                    builderResetComm.setIcon(R.drawable.publib_ic_reset_1);
                    builderResetComm.setMessage(getResources().getString(R.string.really_reset) + "？");
                    builderResetComm.setPositiveButton(android.R.string.yes, (dialog2, which2)-> {

                        // Reset stores an empty hide list, which getHideIds reads back as an empty
                        // set, so all ten cards show again; it also leaves edit mode.
                        showHideEdit = false;
                        DataAccess.putConfig_OVERVIEW_HIDE_INFO(getContext(), "");
                        update();

                        Toast.makeText(getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                    });
                    builderResetComm.setNegativeButton(android.R.string.no, null);

                    builderResetComm.show();
                }
            });

            builder.show();
        });
    }

    /**
     * Reads the stored set, adds the id, writes the set back and refreshes. For example, stored
     * "0;3;" plus id 5 writes the three ids, each followed by ";", in HashSet iteration order. An
     * id that is already present is written back unchanged, so repeated clicks never create
     * duplicates.
     */
    private void doDeleteClick(int itemId) {
        Set<Integer> hideIds = getHideIds();
        if (!hideIds.contains(itemId)) {
            hideIds.add(itemId);
        }

        StringBuilder hideInfoBuilder = new StringBuilder();

        for (Integer id : hideIds) {
            hideInfoBuilder.append(id);
            hideInfoBuilder.append(";");
        }
        DataAccess.putConfig_OVERVIEW_HIDE_INFO(getContext(), hideInfoBuilder.toString());
        update();
    }

    private Set<Integer> getHideIds() {
        // Example: "0;3;" gives {0, 3}, and an empty string gives an empty set because its single
        // blank piece is skipped. A piece that is not an integer makes parseInt throw
        // NumberFormatException to the caller.
        String[] splits = DataAccess.getConfig_OVERVIEW_HIDE_INFO(getContext()).split(";");
        Set<Integer> hideIds = new HashSet<>();
        for (String split : splits) {
            if (split.trim().length() > 0) {
                hideIds.add(Integer.parseInt(split.trim()));
            }
        }

        return hideIds;
    }

    @Override
    public void update() {

        try {
            // Refreshes the ad area with PubTool.setAD using the stored no-ad deadline, before the
            // worker starts.
            PubTool.setAD(getContext(), 3.0F, flAd,
                    DataAccess.getNoAdDeadline(getContext()), true);

            // The previous worker is flagged canceled, and each later checkpoint in its run()
            // returns early, so its numbers are never posted.
            if (currentSubThread != null && !currentSubThread.getCanceled()) {
                currentSubThread.cancel();
                Log.d("SuperBear", "取消當前執行緒," + currentSubThread.getId());
            }
            // A new worker is created on every call; it reads viewMode, showHideEdit and the hide
            // list when it runs, not when it is created.
            currentSubThread = new SubThread() {

                @Override
                public void run() {
                    super.run();

                    // Holding lockObj makes workers run one after another, so a canceled worker
                    // finishes its current step before the next one starts computing.
                    synchronized (lockObj) {
                        try {
                            if (!getCanceled()) {
                                // First UI pass: shows the progress views, paints the tabs and
                                // background for viewMode, and applies the hidden cards and edit
                                // icons before any numbers are ready.
                                getActivity().runOnUiThread(() -> {
                                    try {

                                        // Checked again on the UI thread because the worker may be
                                        // canceled between posting this block and its running.
                                        if (getCanceled()) return;

                                        pb.setVisibility(View.VISIBLE);
                                        btnBlockView.setVisibility(View.VISIBLE);

                                        if (viewMode == 0) {
                                            btnOut.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 0, true));
                                            btnIn.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 1, false));
                                            btnBalance.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 2, false));
                                            btnOut.setTextColor(Color.WHITE);
                                            btnIn.setTextColor(Color.GRAY);
                                            btnBalance.setTextColor(Color.GRAY);
                                            flAll.setBackgroundResource(R.drawable.bg_pure_out);
                                        }
                                        else if (viewMode == 1) {
                                            btnOut.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 0, false));
                                            btnIn.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 1, true));
                                            btnBalance.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 2, false));
                                            btnOut.setTextColor(Color.GRAY);
                                            btnIn.setTextColor(Color.WHITE);
                                            btnBalance.setTextColor(Color.GRAY);
                                            flAll.setBackgroundResource(R.drawable.bg_pure_in);
                                        }
                                        else if (viewMode == 2) {
                                            btnOut.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 0, false));
                                            btnIn.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 1, false));
                                            btnBalance.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 2, true));
                                            btnOut.setTextColor(Color.GRAY);
                                            btnIn.setTextColor(Color.GRAY);
                                            btnBalance.setTextColor(Color.WHITE);
                                            // Balance mode clears the frame background instead of
                                            // setting a drawable.
                                            flAll.setBackground(null);
                                        }

                                        // Card id N is hidden when N is in the stored set; for
                                        // example, {2} hides only vgWtd.
                                        Set<Integer> hideIds = getHideIds();
                                        vgToday.setVisibility(hideIds.contains(0) ? View.GONE:View.VISIBLE);
                                        vgYesterday.setVisibility(hideIds.contains(1) ? View.GONE:View.VISIBLE);
                                        vgWtd.setVisibility(hideIds.contains(2) ? View.GONE:View.VISIBLE);
                                        vgLastW.setVisibility(hideIds.contains(3) ? View.GONE:View.VISIBLE);
                                        vgMtd.setVisibility(hideIds.contains(4) ? View.GONE:View.VISIBLE);
                                        vgLastM.setVisibility(hideIds.contains(5) ? View.GONE:View.VISIBLE);
                                        vgYtd.setVisibility(hideIds.contains(6) ? View.GONE:View.VISIBLE);
                                        vgLastY.setVisibility(hideIds.contains(7) ? View.GONE:View.VISIBLE);
                                        vgThisYDetail.setVisibility(hideIds.contains(8) ? View.GONE:View.VISIBLE);
                                        vgLastYDetail.setVisibility(hideIds.contains(9) ? View.GONE:View.VISIBLE);

                                        ivTodayDel.setVisibility(showHideEdit ? View.VISIBLE:View.GONE);
                                        ivYesterdayDel.setVisibility(showHideEdit ? View.VISIBLE:View.GONE);
                                        ivWtdDel.setVisibility(showHideEdit ? View.VISIBLE:View.GONE);
                                        ivLastWDel.setVisibility(showHideEdit ? View.VISIBLE:View.GONE);
                                        ivMtdDel.setVisibility(showHideEdit ? View.VISIBLE:View.GONE);
                                        ivLastMDel.setVisibility(showHideEdit ? View.VISIBLE:View.GONE);
                                        ivYtdDel.setVisibility(showHideEdit ? View.VISIBLE:View.GONE);
                                        ivLastYDel.setVisibility(showHideEdit ? View.VISIBLE:View.GONE);
                                        ivThisYDetailDel.setVisibility(showHideEdit ? View.VISIBLE:View.GONE);
                                        ivLastYDetailDel.setVisibility(showHideEdit ? View.VISIBLE:View.GONE);

                                    } catch (Exception e) {
                                        PubTool.handleException("SuperBear", e);
                                    }
                                });

                                // Collects the fifteen window totals and the two yearly detail
                                // texts.
                                PageData pageData = new PageData();

                                // 今天的完結秒數
                                Date lastDateSec = PubTool.getTodayEndSecUsePool();

                                // One query covers every window and both detail cards: from the
                                // start of the year two years back to the end of the current year.
                                List<Record> recordList =
                                        DataAccess.selectRecord(-1, -1, -1
                                                , PubTool.getYearStartUsePool(-2), PubTool.getYearEndSecUsePool(0)
                                                , null);

                                // Cancellation is checked after the query and around each record,
                                // so a superseded worker stops soon.
                                if (getCanceled()) return;

                                // Windows are rebuilt on every refresh, so their boundaries follow
                                // the clock and the week-start setting.
                                List<StartEndDate> startEndDateList = getStartEndDateList();

                                // 讀取紀錄，將金額計入對應的時間區段
                                for (Record record : recordList) {
                                    if (getCanceled()) return;

                                    // The record's type decides its side; getAmountByViewMode
                                    // turns it into 0, the value or the negated value for the
                                    // current mode.
                                    boolean in = record.getStype().getMtype().getIn();

                                    // The checks are independent, so one record can add to several
                                    // totals, e.g. a record in window 0 also adds to windows 3, 5
                                    // and 7 whenever those contain today.
                                    if (isBetween(record, startEndDateList.get(0))) {
                                        pageData.today += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(1))) {
                                       pageData.yesterday += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(2))) {
                                        pageData.yesterday_1 += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(3))) {
                                        pageData.wtd += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(4))) {
                                        pageData.wtd_1 += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(5))) {
                                        pageData.mtd += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(6))) {
                                        pageData.mtd_1 += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(7))) {
                                        pageData.ytd += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(8))) {
                                        pageData.ytd_1 += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(9))) {
                                        pageData.lastW += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(10))) {
                                        pageData.lastW_1 += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(11))) {
                                        pageData.lastM += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(12))) {
                                        pageData.lastM_1 += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(13))) {
                                        pageData.lastY += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (isBetween(record, startEndDateList.get(14))) {
                                        pageData.lastY_1 += getAmountByViewMode(in, record.getVal());
                                    }

                                    if (getCanceled()) return;
                                }

                                // 所有資料按照月來分組
                                Map<Integer, List<Record>> recordMapByMonthKey = getRecordMapByMonthKey(recordList);
                                if (getCanceled()) return;

                                // Element 0 of getYearMonthDayUsePool for the end of today is
                                // taken as the current year, and the second call uses the year
                                // before; the lambda passes this worker's cancel flag to
                                // getAllYearText.
                                pageData.thisYearInfo = getAllYearText(recordMapByMonthKey, PubTool.getYearMonthDayUsePool(lastDateSec)[0]
                                        , () -> getCanceled());
                                if (getCanceled()) return;

                                pageData.lastYearInfo = getAllYearText(recordMapByMonthKey, PubTool.getYearMonthDayUsePool(lastDateSec)[0] - 1
                                        , () -> getCanceled());
                                if (getCanceled()) return;

                                // Second UI pass: writes the totals, comparison texts and icons,
                                // then hides the progress views. A canceled worker returns first
                                // and leaves those views visible for the newer worker to clear.
                                getActivity().runOnUiThread(() -> {
                                    try {
                                        if (getCanceled()) return;

                                        // df_4D_G formats every plain total and difference.
                                        tvToday.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(pageData.today));
                                        tvYesterday.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(pageData.yesterday));
                                        tvWtd.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(pageData.wtd));
                                        tvMtd.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(pageData.mtd));
                                        tvYtd.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(pageData.ytd));
                                        tvLastWeek.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(pageData.lastW));
                                        tvLastMonth.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(pageData.lastM));
                                        tvLastYear.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(pageData.lastY));

                                        // For income and balance a rise gets the smiling up icon;
                                        // for spending in mode 0 a rise gets the sad one and a
                                        // fall the smiling one. The first number is always the
                                        // earlier period, e.g. yesterday_1 against yesterday.
                                        if (viewMode == 1 || viewMode == 2) {
                                            setVsPic(tvYesterdayVs, pageData.yesterday_1, pageData.yesterday, R.drawable.ic_flat_smile, R.drawable.ic_up_smile, R.drawable.ic_down_sad);
                                            setVsPic(tvWtdVs, pageData.wtd_1, pageData.wtd, R.drawable.ic_flat_smile, R.drawable.ic_up_smile, R.drawable.ic_down_sad);
                                            setVsPic(tvMtdVs, pageData.mtd_1, pageData.mtd, R.drawable.ic_flat_smile, R.drawable.ic_up_smile, R.drawable.ic_down_sad);
                                            setVsPic(tvYtdVs, pageData.ytd_1, pageData.ytd, R.drawable.ic_flat_smile, R.drawable.ic_up_smile, R.drawable.ic_down_sad);
                                            setVsPic(tvLastWeekVs, pageData.lastW_1, pageData.lastW, R.drawable.ic_flat_smile, R.drawable.ic_up_smile, R.drawable.ic_down_sad);
                                            setVsPic(tvLastMonthVs, pageData.lastM_1, pageData.lastM, R.drawable.ic_flat_smile, R.drawable.ic_up_smile, R.drawable.ic_down_sad);
                                            setVsPic(tvLastYearVs, pageData.lastY_1, pageData.lastY, R.drawable.ic_flat_smile, R.drawable.ic_up_smile, R.drawable.ic_down_sad);
                                        }
                                        else if (viewMode == 0) {
                                            setVsPic(tvYesterdayVs, pageData.yesterday_1, pageData.yesterday, R.drawable.ic_flat_smile, R.drawable.ic_up_sad, R.drawable.ic_down_smile);
                                            setVsPic(tvWtdVs, pageData.wtd_1, pageData.wtd, R.drawable.ic_flat_smile, R.drawable.ic_up_sad, R.drawable.ic_down_smile);
                                            setVsPic(tvMtdVs, pageData.mtd_1, pageData.mtd, R.drawable.ic_flat_smile, R.drawable.ic_up_sad, R.drawable.ic_down_smile);
                                            setVsPic(tvYtdVs, pageData.ytd_1, pageData.ytd, R.drawable.ic_flat_smile, R.drawable.ic_up_sad, R.drawable.ic_down_smile);
                                            setVsPic(tvLastWeekVs, pageData.lastW_1, pageData.lastW, R.drawable.ic_flat_smile, R.drawable.ic_up_sad, R.drawable.ic_down_smile);
                                            setVsPic(tvLastMonthVs, pageData.lastM_1, pageData.lastM, R.drawable.ic_flat_smile, R.drawable.ic_up_sad, R.drawable.ic_down_smile);
                                            setVsPic(tvLastYearVs, pageData.lastY_1, pageData.lastY, R.drawable.ic_flat_smile, R.drawable.ic_up_sad, R.drawable.ic_down_smile);
                                        }

                                        // Text is set after the icon; setText leaves the compound
                                        // drawable in place.
                                        tvYesterdayVs.setText(getVsString(pageData.yesterday_1, pageData.yesterday));
                                        tvWtdVs.setText(getVsString(pageData.wtd_1, pageData.wtd));
                                        tvMtdVs.setText(getVsString(pageData.mtd_1, pageData.mtd));
                                        tvYtdVs.setText(getVsString(pageData.ytd_1, pageData.ytd));
                                        tvLastWeekVs.setText(getVsString(pageData.lastW_1, pageData.lastW));
                                        tvLastMonthVs.setText(getVsString(pageData.lastM_1, pageData.lastM));
                                        tvLastYearVs.setText(getVsString(pageData.lastY_1, pageData.lastY));
                                        // Element 0 is the twelve month lines and element 1 the
                                        // year total; both are empty strings when getAllYearText
                                        // was canceled or failed.
                                        tvThisYearDetail.setText(pageData.thisYearInfo[0]);
                                        tvThisYearDetailSum.setText(pageData.thisYearInfo[1]);
                                        tvLastYearDetail.setText(pageData.lastYearInfo[0]);
                                        tvLastYearDetailSum.setText(pageData.lastYearInfo[1]);

                                        pb.setVisibility(View.GONE);
                                        btnBlockView.setVisibility(View.GONE);

                                    } catch (Exception e) {
                                        PubTool.handleException("SuperBear", e);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            PubTool.handleException("SuperBear", e);
                        }
                    }
                }
            };
            currentSubThread.start();

        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        }
    }

    /**
     * Maps one record to its share of a total. Example in mode 2: income of 50 gives 50 and an
     * expense of 30 gives -30, so together they add 20.
     */
    private double getAmountByViewMode(boolean in, double val) {
        if (viewMode == 0) {
            return in ? 0.0 : val;
        }
        else if (viewMode == 1) {
            return !in ? 0.0 : val;
        }
        else if (viewMode == 2) {
            return !in ? -val : val;
        }

        return 0;
    }

    /**
     * Each title helper pairs a title string with its comparison label; every call in initview
     * passes appendVsTitle as true.
     */
    private SpannableString getTextYesterdayTitle(boolean appendVsTitle) {

        String vsTitle = getContext().getString(R.string.vs_same_day_last_week_1);

        return getTitle(getContext().getString(R.string.yesterday), vsTitle, appendVsTitle);
    }

    private SpannableString getTextThisWeekToTodayTitle(boolean appendVsTitle) {

        String vsTitle = getContext().getString(R.string.vs_same_day_last_week);

        return getTitle(getContext().getString(R.string.week_to_date), vsTitle, appendVsTitle);
    }

    private SpannableString getTextThisMonthToTodayTitle(boolean appendVsTitle) {

        String vsTitle = getContext().getString(R.string.vs_same_day_last_month);

        return getTitle(getContext().getString(R.string.month_to_date), vsTitle, appendVsTitle);
    }

    private SpannableString getTextThisYearToTodayTitle(boolean appendVsTitle) {

        String vsTitle = getContext().getString(R.string.vs_same_day_last_year);

        return getTitle(getContext().getString(R.string.year_to_date), vsTitle, appendVsTitle);
    }

    private SpannableString getTextLastWeekTitle(boolean appendVsTitle) {

        String vsTitle = getContext().getString(R.string.vs_week_before);

        return getTitle(getContext().getString(R.string.last_week), vsTitle, appendVsTitle);
    }

    private SpannableString getTextLastMonthTitle(boolean appendVsTitle) {

        String vsTitle = getContext().getString(R.string.vs_month_before);

        return getTitle(getContext().getString(R.string.last_month), vsTitle, appendVsTitle);
    }

    private SpannableString getTextLastYearTitle(boolean appendVsTitle) {

        String vsTitle = getContext().getString(R.string.vs_year_before);

        return getTitle(getContext().getString(R.string.last_year), vsTitle, appendVsTitle);
    }

    /**
     * Only the comparison part is gray. For a 9-character title the span starts at index 10, after
     * the joining space, and runs to the end, so the title and the space keep the view's color.
     */
    private SpannableString getTitle(String title, String vsTitle, boolean appendVsTitle) {

        SpannableString result;

        if (!appendVsTitle) {
            result = new SpannableString(title);
        }
        else {
            result = new SpannableString(title + " " + vsTitle);
            result.setSpan(new ForegroundColorSpan(Color.GRAY), title.length() + 1, title.length() + 1 + vsTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    /**
     * Returns the formatted difference after minus before, plus a ratio in parentheses when one
     * can be shown. The ratio uses absolute values, so it never carries a sign; the direction is
     * in diffStr and the icon. Example: before 200 and after 150 give diff -50 and ratio 0.25,
     * formatted by df_P_1D_G.
     */
    private String getVsString(double before, double after) {
        double diff = after - before;

        String diffStr = PubTool.getMyDecimalFormats().df_4D_G.toStr(diff);

        double ratio;
        boolean finish = false;

        // With before equal to 0 no ratio is shown, e.g. 0 to 80 yields only the formatted 80.
        if (before != 0f) {
            try {

                ratio = Math.abs(diff) / Math.abs(before);
                // A ratio of Infinity fails the upper bound and NaN fails ratio >= 0; both fall
                // through to the bare difference.
                if (ratio >= 0 && ratio < 1.7976931348623156E306) {
                    finish = true;
                }

            } catch (Exception e) {
                ratio = 0;
                PubTool.handleException(e);
            }
        }
        else {
            ratio = 0;
        }

        if (finish) {
            MyDecimalFormats.MyDecimalFormat df_P_1D_G = PubTool.getMyDecimalFormats().df_P_1D_G;
            // Nonzero ratios below the formatter's minimum step print as "< " plus that step,
            // ratios over 10000 print as "> " plus 10000 formatted, and all others, including
            // exactly 0 when nothing changed, print as themselves.
            return diffStr + " (" + (ratio > 0 && ratio < df_P_1D_G.getMinDiffVal()
                    ? "< " + df_P_1D_G.toStr(df_P_1D_G.getMinDiffVal())
                    : ratio > 10000 ?
                    "> " + df_P_1D_G.toStr(10000.0)
                    : df_P_1D_G.toStr(ratio)) + ")";
        }

        return diffStr;
    }

    /**
     * Picks the leading icon from the earlier value value_1 and the later value: equal gives
     * idFlat, a rise gives idUp and a fall gives idDown.
     */
    private void setVsPic(TextView tv, double value_1, double value, int idFlat, int idUp, int idDown) {
        if (value_1 == value) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), idFlat), null, null, null);
        }
        else {
            if (value_1 < value) {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), idUp), null, null, null);
            }
            else if (value_1 > value) {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), idDown), null, null, null);
            }
            else {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), idFlat), null, null, null);
            }
        }
    }

    /**
     * Builds one line per month of the given year, each holding the month start formatted with
     * date_time_format_13, two spaces and the month total, plus the year total as a second string.
     * Row r of year Y is looked up under key Y * 100 + r. It only matches getRecordMapByMonthKey
     * when getYearMonthDayUsePool also numbers months 0 to 11.
     */
    private String[] getAllYearText(Map<Integer, List<Record>> recordMapByMonthKey, int year, IsCancelable cancelable) {
        try {

            String result = "";
            double yearTotalVal = 0;
            double monthTotalVal;

            SimpleDateFormat sdf = new SimpleDateFormat(getContext().getString(R.string.date_time_format_13));
            Date[] rangeDate;

            // month 0-11
            for (int row = 0; row < 12; ++row) {
                // Cancellation is thrown as SuperBearException so it leaves both loops at once and
                // lands in the catch below.
                if (cancelable.getCanceled()) throw new SuperBearException("Canceled...");
                monthTotalVal = 0;

                rangeDate = PubTool.getMonthStartAndEndSecUsePool(year, row);
                List<Record> records = recordMapByMonthKey.get(year * 100 + row);
                if (records != null) {
                    for (Record record : records) {
                        if (cancelable.getCanceled()) throw new SuperBearException("Canceled...");
                        boolean rIn = record.getStype().getMtype().getIn();
                        // Records are filtered again by type for the current mode and by the
                        // month's start and end, inclusive, so a record filed under the key but
                        // outside that range adds nothing.
                        if ((!rIn && viewMode == 0 || rIn && viewMode == 1 || viewMode == 2)
                                && (rangeDate[0].getTime() <= record.getTime()
                                && record.getTime() <= rangeDate[1].getTime())) {
                            if (viewMode == 0 || viewMode == 1) {
                                monthTotalVal += record.getVal();
                            }
                            else if (viewMode == 2) {
                                monthTotalVal += rIn ? record.getVal() : -record.getVal();
                            }
                        }
                    }
                }

                yearTotalVal += monthTotalVal;
                // Months with no records still get a line, with a total of 0.
                result += sdf.format(rangeDate[0]) + "  " + PubTool.getMyDecimalFormats().df_4D_G.toStr(monthTotalVal) + "\n";
            }
            String totalStr = PubTool.getMyDecimalFormats().df_4D_G.toStr(yearTotalVal);
            // trim drops the trailing newline after the last month line.
            return new String[] {result.trim(), totalStr.trim()};
        } catch (Exception e) {
            // The second argument is false only for SuperBearException, including the cancellation
            // thrown above; in every failure case the method returns two empty strings.
            PubTool.handleException(e, !(e instanceof SuperBearException));
        }
        return new String[] {"", ""};
    }

    /**
     * Both ends are inclusive and compared in milliseconds, so a record stamped exactly at endDate
     * counts.
     */
    private static boolean isBetween(Record record, StartEndDate startEndDate) {
        return startEndDate.startDate.getTime() <= record.getTime() && record.getTime() <= startEndDate.endDate.getTime();
    }

    // 依序建立 15 個統計區間，索引對應 update() 中 PageData 的各欄位
    private List<StartEndDate> getStartEndDateList() {
        // Each branch below sets both dates, so no value carries over from one index to the next.
        Date startDate = null;
        Date endDate = null;

        List<StartEndDate> startEndDateList = new ArrayList<>();

        for (int index = 0; index < 15; ++index) {
            if (index == 0) {
                startDate = PubTool.getTodayNoTimeUsePool();
                endDate = PubTool.getTodayEndSecUsePool();
            }
            else if (index == 1) {
                startDate = PubTool.getYesterdayNoTimeUsePool();
                endDate = PubTool.getLastSecUsePool(startDate);
            }
            else if (index == 2) {
                // Index 2 is index 1's window moved back one week with addWeeksUsePool.
                startDate = PubTool.getYesterdayNoTimeUsePool();
                endDate = PubTool.getLastSecUsePool(startDate);

                startDate = PubTool.addWeeksUsePool(startDate, -1);
                endDate = PubTool.addWeeksUsePool(endDate, -1);
            }
            else if (index == 3) {
                // Index 3 starts at offset 0 of getWeekStartAndEndSecUsePool for now with the
                // configured week start and ends at the end of today; index 4 shifts both ends
                // back one week.
                startDate = PubTool.getWeekStartAndEndSecUsePool(new Date(),
                        DataAccess.getSettingWeekStart(getContext(), true), 0)[0];
                endDate = PubTool.getTodayEndSecUsePool();
            }
            else if (index == 4) {
                startDate = PubTool.getWeekStartAndEndSecUsePool(new Date(),
                        DataAccess.getSettingWeekStart(getContext(), true), 0)[0];
                endDate = PubTool.getTodayEndSecUsePool();

                startDate = PubTool.addWeeksUsePool(startDate, -1);
                endDate = PubTool.addWeeksUsePool(endDate, -1);
            }
            else if (index == 5) {
                // Index 5 runs from getMonthStartUsePool(0) to the end of today; index 6 shifts
                // both ends back one month with addMonthsUsePool.
                startDate = PubTool.getMonthStartUsePool(0);
                endDate = PubTool.getTodayEndSecUsePool();
            }
            else if (index == 6) {
                startDate = PubTool.getMonthStartUsePool(0);
                endDate = PubTool.getTodayEndSecUsePool();

                startDate = PubTool.addMonthsUsePool(startDate, -1);
                endDate = PubTool.addMonthsUsePool(endDate, -1);
            }
            else if (index == 7) {
                // Indices 7 and 8 do the same with the year start and addYearsUsePool.
                startDate = PubTool.getYearStartUsePool(0);
                endDate = PubTool.getTodayEndSecUsePool();
            }
            else if (index == 8) {
                startDate = PubTool.getYearStartUsePool(0);
                endDate = PubTool.getTodayEndSecUsePool();

                startDate = PubTool.addYearsUsePool(startDate, -1);
                endDate = PubTool.addYearsUsePool(endDate, -1);
            }
            else if (index == 9) {
                // Indices 9 and 10 take both ends of the week at offsets -1 and -2, and indices 11
                // to 14 take whole months and years at offsets -1 and -2.
                Date[] dateRange =
                        PubTool.getWeekStartAndEndSecUsePool(new Date(),
                                DataAccess.getSettingWeekStart(getContext(), true),
                                -1);
                startDate = dateRange[0];
                endDate = dateRange[1];
            }
            else if (index == 10) {
                Date[] dateRange =
                        PubTool.getWeekStartAndEndSecUsePool(new Date(),
                                DataAccess.getSettingWeekStart(getContext(), true),
                                -2);
                startDate = dateRange[0];
                endDate = dateRange[1];
            }
            else if (index == 11) {
                startDate = PubTool.getMonthStartUsePool(-1);
                endDate = PubTool.getMonthEndSecUsePool(-1);
            }
            else if (index == 12) {
                startDate = PubTool.getMonthStartUsePool(-2);
                endDate = PubTool.getMonthEndSecUsePool(-2);
            }
            else if (index == 13) {
                startDate = PubTool.getYearStartUsePool(-1);
                endDate = PubTool.getYearEndSecUsePool(-1);
            }
            else if (index == 14) {
                startDate = PubTool.getYearStartUsePool(- 2);
                endDate = PubTool.getYearEndSecUsePool(- 2);
            }

            // A fresh StartEndDate is added per index, so list position equals index, which
            // update() relies on.
            StartEndDate startEndDate = new StartEndDate();

            startEndDate.startDate = startDate;
            startEndDate.endDate = endDate;

            startEndDateList.add(startEndDate);
        }

        return startEndDateList;
    }

    /**
     * Groups records under the key year * 100 + month from getYearMonthDayUsePool, e.g. year Y and
     * month m give Y * 100 + m; each list keeps the query's order.
     */
    private Map<Integer, List<Record>> getRecordMapByMonthKey(List<Record> recordList) {
        Map<Integer, List<Record>> recordMapByMonthKey = new HashMap<>();

        for (Record record : recordList) {
            int[] yearMonthDay = PubTool.getYearMonthDayUsePool(new Date(record.getTime()));
            int key = yearMonthDay[0] * 100 + yearMonthDay[1];

            List<Record> recordsInList = recordMapByMonthKey.get(key);
            if (recordsInList == null) {
                recordsInList = new ArrayList<>();
                recordMapByMonthKey.put(key, recordsInList);
            }
            recordsInList.add(record);
        }
        return recordMapByMonthKey;
    }

    /**
     * Totals are plain doubles starting at 0; each field ending in _1 holds the earlier period
     * that its matching field is compared with.
     */
    static class PageData {
        double today = 0f;
        double yesterday = 0f;
        double yesterday_1 = 0f;
        double wtd = 0f;
        double wtd_1 = 0f;
        double mtd = 0f;
        double mtd_1 = 0f;
        double ytd = 0f;
        double ytd_1 = 0f;
        double lastW = 0f;
        double lastW_1 = 0f;
        double lastM = 0f;
        double lastM_1 = 0f;
        double lastY = 0f;
        double lastY_1 = 0f;

        String[] thisYearInfo;
        String[] lastYearInfo;
    }

    /**
     * Inclusive time window tested by isBetween.
     */
    static class StartEndDate {
        Date startDate;
        Date endDate;
    }

    /**
     * keepRun is volatile, so a cancel() made on the UI thread is seen at the worker's next
     * getCanceled() check; update() starts a new thread rather than reusing a canceled one.
     */
    private class SubThread extends Thread {

        private volatile boolean keepRun = true;
        boolean getCanceled() {
            return !keepRun;
        }
        void cancel() {
            keepRun = false;
        }
    }
    /**
     * Replaced on every update(), and used only there to cancel the worker that was running
     * before.
     */
    private SubThread currentSubThread = null;
    /**
     * Shared by every worker of this view to run their run() bodies one at a time.
     */
    private final Object lockObj = new Object();

    /**
     * Lets getAllYearText poll for cancellation without depending on SubThread.
     */
    private interface IsCancelable {
        boolean getCanceled();
    }
}
