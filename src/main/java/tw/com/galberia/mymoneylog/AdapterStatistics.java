/*
 * A ListView adapter that draws one expandable card per MoneyStatistics entry, showing an icon,
 * the income or expense path and its totals and averages. Which cards are open is kept in a Set of
 * id strings supplied by the caller, and the toggle edits that Set directly, so the open state
 * outlives each rebuilt row. Icons come from Tool.findShouldShowIconId against the root undefined
 * Stype for income or expense; getShowIconId fetches those on first use and updateRootUndef
 * refreshes them. The share button turns an entry into plain text through getShareText and sends
 * it with ACTION_SEND.
 */
package tw.com.galberia.mymoneylog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;

import tw.com.galberia.mymoneylog.model.MoneyStatistics;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.MyDecimalFormats;
import tw.com.galberia.publib.PubTool;

public class AdapterStatistics extends BaseAdapter {

    private Context context;
    private List<MoneyStatistics> listStatistics;
    private Set<String> setOfOpenedMemory;// 已開啟的統計
    /**
     * Used only for the start~end date range in the share text.
     */
    private SimpleDateFormat sdf;

    /*
        為效能優化，先紀錄根 stype，如果編輯狀態就會更新。
        ps. root ，因為無論如何都會顯示根 stype 的圖示。
    */
    private Stype rootUndefIn = null, rootUndefOut = null;

    // setOfOpenedMemory 為已開啟統計的 id string，用以決定是否展開，展開或收合時會直接修改此 Set。
    AdapterStatistics(Context context, List<MoneyStatistics> listStatistics, Set<String> setOfOpenedMemory, SimpleDateFormat sdf) {
        this.context = context;
        this.listStatistics = listStatistics;
        this.setOfOpenedMemory = setOfOpenedMemory;
        this.sdf = sdf;
    }

    @Override
    public int getCount() {
        return this.listStatistics.size();
    }

    @Override
    public Object getItem(int position) {
        return this.listStatistics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf matches with equals, so this equals position unless an earlier element compares
        // equal, in which case it returns that earlier index.
        return this.listStatistics.indexOf(this.getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 建立元件
        View view = LayoutInflater.from(this.context).inflate(R.layout.statistics_each, null);
        // The layout is inflated fresh and convertView is not used, so every listener below is
        // bound to this new row.
        final TableLayout tl = view.findViewById(R.id.statistics_each_tl);
        final ImageView ivIcon = view.findViewById(R.id.statistics_each_iv_icon);
        final ImageView ivShare = view.findViewById(R.id.statistics_each_iv_share);
        final TextView tvItem = view.findViewById(R.id.statistics_each_item);
        final TextView tvHasData = view.findViewById(R.id.statistics_each_tv_has_data);
        TextView tvTotalCountH = view.findViewById(R.id.statistics_each_total_count_header);
        TextView tvTotalCount = view.findViewById(R.id.statistics_each_total_count);
        TextView tvTotalH = view.findViewById(R.id.statistics_each_total_val_header);
        TextView tvTotal = view.findViewById(R.id.statistics_each_total_val);
        TextView tvAvgIntervalDaysH = view.findViewById(R.id.statistics_each_avg_interval_days_header);
        TextView tvAvgIntervalDays = view.findViewById(R.id.statistics_each_avg_interval_days);
        TextView tvAvgValPerLogH = view.findViewById(R.id.statistics_each_avg_val_per_log_header);
        TextView tvAvgValPerLog = view.findViewById(R.id.statistics_each_avg_val_per_log);
        TextView tvAvgValPerDayH = view.findViewById(R.id.statistics_each_avg_val_per_day_header);
        TextView tvAvgValPerDay = view.findViewById(R.id.statistics_each_avg_val_per_day);

        // 加入 text size 的監聽
        Tool.addTextSizeForCfgMin8Max20(this.context, tvItem, tvHasData, tvTotalCountH, tvTotalCount, tvTotalH, tvTotal, tvAvgIntervalDaysH, tvAvgIntervalDays, tvAvgValPerLogH, tvAvgValPerLog, tvAvgValPerDayH, tvAvgValPerDay);

        // 資料
        final MoneyStatistics moneyStatistics = this.listStatistics.get(position);

        // 圖片
        final Tool.MyIcon tmpMyIcon = Tool.getIcon(this.context.getResources(), getShowIconId(moneyStatistics), ivIcon.getLayoutParams().width, ivIcon.getLayoutParams().height);
        // The drawable and background were built at the ImageView's layout-param width and height,
        // and both are applied together.
        ivIcon.setImageDrawable(tmpMyIcon.mainImg);
        ivIcon.setBackgroundResource(tmpMyIcon.bgResId);

        // 項目
        tvItem.setText(getItemName(moneyStatistics, this.context));
        // The accent colour marks entries that cover a whole branch (no mtype, or an mtype with no
        // stype); narrower entries are dark gray.
        tvItem.setTextColor(isStatisticsContainsSelectedAll(moneyStatistics) ? ContextCompat.getColor(this.context, Tool.getThemeAttrColorAccentResId(this.context)) : Color.DKGRAY);

        // 其餘數值
        MyDecimalFormats.MyDecimalFormat df_0D_G = PubTool.getMyDecimalFormats().df_0D_G;
        // The count uses df_0D_G, the total amount df_4D_G and the three averages df_2DF_G,
        // matching the formats in getShareText.
        tvTotalCount.setText(df_0D_G.toStr(moneyStatistics.totalRecord));
        tvTotal.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(moneyStatistics.totalAmount));
        tvAvgIntervalDays.setText(PubTool.getMyDecimalFormats().df_2DF_G.toStr(moneyStatistics.getAverageIntervalDays()));
        tvAvgValPerLog.setText(PubTool.getMyDecimalFormats().df_2DF_G.toStr(moneyStatistics.getAverageAmountPerRecord()));
        tvAvgValPerDay.setText(PubTool.getMyDecimalFormats().df_2DF_G.toStr(moneyStatistics.getAverageAmountPerDay()));

        // 處理 setOfOpenedMemory
        PubTool.IMyIInterface<Boolean> updateOpened = (Boolean isOpen) -> {
            // Open shows the table and share button and clears the badge; closed hides both and
            // shows the record count as a badge, or an empty string when the count is zero.
            if (isOpen) {
                tl.setVisibility(View.VISIBLE);
                tvHasData.setText("");
                ivShare.setVisibility(View.VISIBLE);
            } else {
                tl.setVisibility(View.GONE);
                tvHasData.setText(moneyStatistics.totalRecord > 0 ? PubTool.getMyDecimalFormats().df_0D_G.toStr(moneyStatistics.totalRecord) : "");
                ivShare.setVisibility(View.GONE);
            }
        };

        // The starting state comes from membership in the shared Set, so a rebuilt row reopens if
        // its id was stored.
        updateOpened.runNoReturn(setOfOpenedMemory.contains(getStatisticsIdStr(moneyStatistics)));

        // tvItem 與 更新處理
        tvItem.setOnClickListener((View v) -> {
            // The toggle reads the table's current visibility, then updates the Set so the view
            // and the stored ids stay in step.
            if (tl.getVisibility() != View.VISIBLE) {
                updateOpened.runNoReturn(true);
                setOfOpenedMemory.add(getStatisticsIdStr(moneyStatistics));
            } else {
                updateOpened.runNoReturn(false);
                setOfOpenedMemory.remove(getStatisticsIdStr(moneyStatistics));
            }
        });

        // 事件連動
        tl.setOnClickListener((View v) -> {// table 也要連動
            // The table, icon and count badge all route to tvItem's listener, so a tap anywhere on
            // the card toggles it the same way.
            tvItem.callOnClick();
        });
        ivIcon.setOnClickListener((View v) -> {// iv 也要連動
            tvItem.callOnClick();
        });
        tvHasData.setOnClickListener((View v) -> {// tvHasData 也要連動
            tvItem.callOnClick();
        });

        // 分享按鈕
        ivShare.setOnClickListener((View v) -> {
            try {
                // ActivityNotFoundException is caught apart from other exceptions so the "unable
                // to process" message shows when no app handles text/plain, while other errors
                // show their own text.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getShareText(this.context, moneyStatistics, this.sdf));
                intent.setType("text/plain");
                this.context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this.context, this.context.getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                PubTool.handleException(ex);
            } catch (Exception ex) {
                Toast.makeText(this.context, this.context.getString(R.string.error) + " : " + ex.toString(), Toast.LENGTH_SHORT).show();
                PubTool.handleException(ex);
            }
        });

        return view;
    }

    /**
     * getShowIconId loads the roots only while they are null, so this must be called after the
     * types change for the icons to follow.
     */
    public void updateRootUndef() {
        this.rootUndefIn = DataAccess.selectUndef(true);
        this.rootUndefOut = DataAccess.selectUndef(false);
    }

    /**
     * 取得要分享的字串
     */
    public static String getShareText(Context context, MoneyStatistics moneyStatistics, SimpleDateFormat sdf) {
        // The text is the item name, the start~end date range, the day count put in place of "#"
        // in total_n_days (30 days gives that string with "#" replaced by "30"), a blank line,
        // then five "label:value" lines for count, amount and the three averages.
        String total_n_days = context.getString(R.string.total_n_days);
        MyDecimalFormats.MyDecimalFormat df_0D_G = PubTool.getMyDecimalFormats().df_0D_G;

        return getItemName(moneyStatistics, context) + "\n"
                + sdf.format(moneyStatistics.startDate) + "~" + sdf.format(moneyStatistics.endDate) + "\n"
                + total_n_days.replace("#", df_0D_G.toStr(moneyStatistics.totalDay)) + "\n\n"
                + context.getString(R.string.total_records) + ":" + df_0D_G.toStr(moneyStatistics.totalRecord) + "\n"
                + context.getString(R.string.total_amount) + ":" + PubTool.getMyDecimalFormats().df_4D_G.toStr(moneyStatistics.totalAmount) + "\n"
                + context.getString(R.string.average_interval_time_days) + ":" + PubTool.getMyDecimalFormats().df_2DF_G.toStr(moneyStatistics.getAverageIntervalDays()) + "\n"
                + context.getString(R.string.average_amount_per_record) + ":" + PubTool.getMyDecimalFormats().df_2DF_G.toStr(moneyStatistics.getAverageAmountPerRecord()) + "\n"
                + context.getString(R.string.average_amount_per_day) + ":" + PubTool.getMyDecimalFormats().df_2DF_G.toStr(moneyStatistics.getAverageAmountPerDay());
    }


    /**
     * String 的項目名稱
     */
    private static String getItemName(MoneyStatistics moneyStatistics, Context context) {
        // Starts from the income or expense label. With no mtype, " ...(all)" is added. A defined
        // mtype adds " > name"; then a defined stype adds " > name", while a null stype adds "
        // ...(all)". An undefined mtype or stype stops the path at the level above, e.g. expense,
        // Food and an undefined stype give only the expense label and " > Food".
        String tmpItemName = context.getString(moneyStatistics.isIn ? R.string.income : R.string.expense);

        if (moneyStatistics.mtype != null) {
            if (!moneyStatistics.mtype.getUndef()) {
                tmpItemName += " > " + moneyStatistics.mtype.getName();
                if (moneyStatistics.stype != null) {
                    if (!moneyStatistics.stype.getUndef()) {
                        tmpItemName += " > " + moneyStatistics.stype.getName();
                    }
                } else {
                    tmpItemName += " ...(" + context.getString(R.string.all) + ")";
                }
            }
        } else {
            tmpItemName += " ...(" + context.getString(R.string.all) + ")";
        }
        return tmpItemName;
    }

    /**
     * String 的已開啟統計 Id
     */
    private static String getStatisticsIdStr(MoneyStatistics moneyStatistics) {
        // Builds "isIn", "isIn>mtypeId" or "isIn>mtypeId>stypeId", e.g. "false>3>7"; undefined
        // types still add their ids, so this key can differ where getItemName shows the same text.
        String tmpStatisticsIdStr = Boolean.toString(moneyStatistics.isIn);
        if (moneyStatistics.mtype != null) {
            tmpStatisticsIdStr += ">" + moneyStatistics.mtype.getId();
            if (moneyStatistics.stype != null) {
                tmpStatisticsIdStr += ">" + moneyStatistics.stype.getId();
            }
        }
        return tmpStatisticsIdStr;
    }

    /**
     * 檢查 moneyStatistics 是否包含選單的全部。
     */
    private static boolean isStatisticsContainsSelectedAll(MoneyStatistics moneyStatistics) {
        // True when mtype is null, whatever stype is, or when mtype is set and stype is null.
        if (moneyStatistics.mtype != null) {
            return moneyStatistics.stype == null;
        } else {
            return true;
        }
    }

    /**
     * 取得應該顯示的圖示。
     */
    private int getShowIconId(MoneyStatistics moneyStatistics) {

        // Each root is loaded once and reused for every row until updateRootUndef replaces it.
        if (rootUndefIn == null) {
            rootUndefIn = DataAccess.selectUndef(true);
        }

        if (rootUndefOut == null) {
            rootUndefOut = DataAccess.selectUndef(false);
        }

        // 顯示圖示的判斷
        int tmpIconId = -1;
        // Both types set uses the stype, only mtype uses the mtype, neither uses the income or
        // expense root with null as its root; a null mtype with a set stype matches no branch and
        // returns -1.
        if (moneyStatistics.mtype != null && moneyStatistics.stype != null) {// 已選子選單
            tmpIconId = Tool.findShouldShowIconId(moneyStatistics.stype, (moneyStatistics.isIn ? this.rootUndefIn : this.rootUndefOut));
        } else if (moneyStatistics.mtype != null && moneyStatistics.stype == null) {// 已選主選單，未選子選單。
            // 都顯示主選單的圖示
            tmpIconId = Tool.findShouldShowIconId(moneyStatistics.mtype, (moneyStatistics.isIn ? this.rootUndefIn : this.rootUndefOut));
        } else if (moneyStatistics.mtype == null && moneyStatistics.stype == null) {
            // 都沒圖示的狀況，使用 root 的圖示
            tmpIconId = Tool.findShouldShowIconId((moneyStatistics.isIn ? this.rootUndefIn : this.rootUndefOut), null);
        }

        return tmpIconId;
    }

}
