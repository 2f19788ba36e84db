/*
 * Shows money accounts in a RecyclerView, one card per account with its name, its start date and
 * start balance, up to five detail lines and a value figure. updateData copies the caller's
 * account list and per-account detail map into the adapter's own collections and rereads the
 * account setting; it does not notify the adapter, so the caller has to do that afterwards.
 * onBindViewHolder reads those collections by position. While accounts are enabled, a tap calls
 * OnItemClick, which does nothing here and is meant to be overridden. ShowDetailItem wraps either
 * a Record or a MoneyAcRecord and turns it into one signed detail line.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.mymoneylog.model.dao.MoneyAcRecord;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.publib.PubTool;

public class AdapterMoneyAc extends RecyclerView.Adapter<AdapterMoneyAc.ViewHolder> {
    /**
     * Static, so one scale-on-touch listener (98%) is shared by every holder of every instance of
     * this adapter.
     */
    private static final View.OnTouchListener _touch = PubTool.createScaleAnimationTouchListener(0.98f,0.98f);
    private final Context context;
    private final List<MoneyAc> listAc = new ArrayList<>();
    /**
     * Accounts with no entry in this map get an empty detail text and an empty value when bound.
     */
    private final Map<Long, List<ShowDetailItem>> mapShowDetailItem = new HashMap<>();//id: moneyAc
    /**
     * Read once at construction and again by each updateData; binding uses only this cached value.
     */
    private boolean enableMoneyAc = DataAccess.getDbConfig_ENABLE_MONEY_AC();

    public AdapterMoneyAc(Context context) {
        this.context = context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.money_ac_each, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only the outer list and map are copied, so later changes to them do not reach the adapter;
     * the inner detail lists are still shared with the caller.
     */
    public void updateData(List<MoneyAc> listAc, Map<Long, List<ShowDetailItem>> mapShowDetailItem) {
        this.enableMoneyAc = DataAccess.getDbConfig_ENABLE_MONEY_AC();
        this.listAc.clear();
        this.listAc.addAll(listAc);
        this.mapShowDetailItem.clear();
        this.mapShowDetailItem.putAll(mapShowDetailItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MoneyAc ac = this.listAc.get(position);
        holder.tvName.setText(ac.getName());
        // When accounts are disabled only the name is shown, and a tap opens nothing, also on a
        // recycled holder that an earlier bind gave a click listener.
        if (enableMoneyAc){
            holder.tvStartEndInfo.setVisibility(View.VISIBLE);
            holder.tvDetail.setVisibility(View.VISIBLE);
            holder.tvVal.setVisibility(View.VISIBLE);
            holder.tvStartEndInfo.setText(
                    context.getString(R.string.my_moneylog_statistics_since_to)
                            .replace("{######}", PubTool.getDateTimeStringUsePool(context, new Date(ac.getStartTime()), 3) + "｜$" + PubTool.getMyDecimalFormats().df_4D_G.toStr(ac.getStartBalance()))
            );
            // The else branch clears both texts so a recycled holder does not keep another
            // account's detail.
            List<ShowDetailItem> listForByAc = mapShowDetailItem.get(ac.getId());
            if (listForByAc != null) {
                StringBuilder sb = new StringBuilder();
                // At most five entries are printed, with a newline after each one except the last
                // printed; with seven entries, entries 0 to 4 print, newlines follow 0 to 3, and
                // the ellipsis line below is added.
                for (int j = 0; j < listForByAc.size(); j++) {
                    ShowDetailItem item = listForByAc.get(j);
                    if (j >= 5) {
                        break;
                    }
                    boolean showNewLine = j < Math.min(5, listForByAc.size()) - 1;
                    sb.append(item.getShowText(context,true));
                    sb.append(showNewLine ? "\n" : "");
                }
                sb.append(listForByAc.size() > 5 ? "\n · · · " : "");
                // Trimming removes the trailing space of the ellipsis; an empty detail list gives
                // empty text.
                holder.tvDetail.setText(sb.toString().trim());
                // With an empty list the start balance is shown; otherwise the first entry's
                // filled balance, or 0 if fillBalance was never called on it.
                holder.tvVal.setText(
                        PubTool.getMyDecimalFormats().df_4D_G.toStr(listForByAc.size() == 0 ? ac.getStartBalance() : listForByAc.get(0).getBalance(0))
                );
            }else{
                holder.tvDetail.setText("");
                holder.tvVal.setText("");
            }
            holder.view.setOnTouchListener(_touch);
            // The lambda keeps the position and account from this bind.
            holder.view.setOnClickListener(v -> OnItemClick(position, ac));
        }else{
            holder.tvStartEndInfo.setVisibility(View.GONE);
            holder.tvDetail.setVisibility(View.GONE);
            holder.tvVal.setVisibility(View.GONE);
            holder.view.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return listAc.size();
    }

    /**
     * Empty hook called with the tapped position and account.
     */
    public void OnItemClick(int pos, MoneyAc ac) {

    }

    /**
     * Returns the adapter's own list, not a copy, so changing it changes what is bound.
     */
    public List<MoneyAc> getListMoneyAc() {
        return listAc;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView tvStartEndInfo;
        public final TextView tvName;
        public final TextView tvDetail;
        public final TextView tvVal;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvName = view.findViewById(R.id.money_ac_each_tv_name);
            tvVal = view.findViewById(R.id.money_ac_each_tv_val);

            tvDetail = view.findViewById(R.id.money_ac_each_tv_detail);
            tvStartEndInfo = view.findViewById(R.id.money_ac_each_tv_start_end_info);

            Tool.addTextSizeForCfgMin8Max20(context, tvName, tvVal, tvDetail, tvStartEndInfo);
        }
    }

    /**
     * Holds exactly one of record or moneyAcRecord; each constructor sets the flag that says
     * which, and balance stays null until fillBalance.
     */
    static class ShowDetailItem {
        boolean useRecordOrMoneyAcRecord = true;//true:record, false:moneyAcRecord
        Record record = null;
        MoneyAcRecord moneyAcRecord = null;
        private Double balance = null;

        public ShowDetailItem(MoneyAcRecord moneyAcRecord) {
            useRecordOrMoneyAcRecord = false;
            this.moneyAcRecord = moneyAcRecord;
        }

        public ShowDetailItem(Record record) {
            useRecordOrMoneyAcRecord = true;
            this.record = record;
        }

        public void fillBalance(double balance) {
            this.balance = balance;
        }

        /**
         * Returns defaultVal when no balance was filled.
         */
        public double getBalance(double defaultVal) {
            if (balance == null) {
                return defaultVal;
            }
            return balance;
        }

        /**
         * The balance is appended only when the show-balance config is on and a balance was
         * filled. A Record's value is positive for income and negative otherwise; a
         * MoneyAcRecord's value is used as stored, followed by its trimmed note in parentheses
         * when not blank. ifShortPerTime picks between two date formats.
         */
        public String getShowText(Context context, boolean ifShortPerTime) {
            String balanceStr = "";
            if (DataAccess.getConfig_AC_SHOW_BALANCE_IN_DETAILS(context) && balance != null) {
                balanceStr = "｜" + PubTool.getMyDecimalFormats().df_4D_G.toStr(balance);
            }
            if (useRecordOrMoneyAcRecord) {
                return "【 " + PubTool.getMyDecimalFormats().df_4D_G.toStr(record.getVal() * (record.getStype().getMtype().getIn() ? 1 : -1)) + balanceStr + " 】" + Tool.getItemName(context, record) + "｜" + PubTool.getDateTimeStringUsePool(context, new Date(record.getTime()), ifShortPerTime ? 17 : 26);
            } else {
                return "【 " + PubTool.getMyDecimalFormats().df_4D_G.toStr(moneyAcRecord.getVal()) + balanceStr + " 】" + context.getString(R.string.my_moneylog_revise) + (moneyAcRecord.getNote().trim().length() == 0 ? "" : "(" + moneyAcRecord.getNote().trim() + ")") + "｜" + PubTool.getDateTimeStringUsePool(context, new Date(moneyAcRecord.getTime()), ifShortPerTime ? 17 : 26);
            }
        }

        /**
         * Same sign rule as getShowText: an expense Record of 50 gives -50, and a MoneyAcRecord
         * value is returned unchanged.
         */
        public double getValForMoneyAc() {
            return useRecordOrMoneyAcRecord ? (record.getStype().getMtype().getIn() ? record.getVal() : -record.getVal()) : moneyAcRecord.getVal();
        }
    }
}
