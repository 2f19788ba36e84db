/*
 * Shows a list of Records as cards and can put a day header above the first record of each run of
 * records on the same calendar day, totalling that run's income, expense and their difference.
 * Records are bound by position from the list given to the constructor. The undefined root types
 * and the money-account flag are loaded on first bind and then cached, and
 * updateRootUndefAndEnableMoneyAc reloads them. Thumbnails are queried again on every bind. Taps
 * call OnItemClick, which does nothing here and is meant to be overridden.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.RecordSmallPic;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.PubTool;

public class AdapterRecord extends RecyclerView.Adapter<AdapterRecord.ViewHolder> {
    private final static View.OnTouchListener _touch = PubTool.createScaleAnimationTouchListener(0.98f,0.98f);
    private final Context context;
    /**
     * Kept by reference, not copied, so edits to the caller's list show only after the adapter is
     * notified.
     */
    private final List<Record> records;
    private final IOptions options;
    /**
     * Filled on first bind and used as fallback roots when a record has no icon of its own.
     */
    private Stype rootUndefIn = null;
    private Stype rootUndefOut = null;
    /**
     * A Boolean so null can mark the setting as not yet read.
     */
    private Boolean enableMoneyAc = null;//null:not initialized

    public AdapterRecord(Context context, List<Record> records, IOptions options) {
        this.context = context;
        this.records = records;
        this.options = options;
    }

    /**
     * Queried on every bind, so changed options apply to rows bound afterwards.
     */
    public interface IOptions {
        boolean getShowDate();

        boolean getShowHeader();

        boolean getShowIncome();

        boolean getShowExpense();

        boolean getShowBalance();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Record record = records.get(position);
        holder.record = record;
        Stype stype = record.getStype();
        Mtype mtype = stype.getMtype();

        // Only adjacent records are compared, so a date seen again after a different one gets a
        // second header.
        if (options.getShowHeader() &&
                isDateChanged(position)) {
            holder.vgHeader.setVisibility(View.VISIBLE);
            holder.tv_header_date.setVisibility(options.getShowDate() ? View.VISIBLE : View.GONE);
            holder.tv_header_date.setText(PubTool.getDateTimeString(context, new Date(record.getTime()), 20));
            // Index 0 holds income, 1 expense, and 2 income minus expense.
            double[] result = getSumToNextUntilDateChanged(position);//{in,out,sum}
            // Each enabled part ends with two spaces, which trim removes; with all three options
            // off the text is empty.
            holder.tv_header_info.setText((""
                    + (!options.getShowBalance() ? "" : context.getString(R.string.balance) + " " + PubTool.getMyDecimalFormats().df_4D_G.toStr(result[2]) + "  ")
                    + (!options.getShowIncome() ? "" : context.getString(R.string.income) + " " + PubTool.getMyDecimalFormats().df_4D_G.toStr(result[0]) + "  ")
                    + (!options.getShowExpense() ? "" : context.getString(R.string.expense) + " " + PubTool.getMyDecimalFormats().df_4D_G.toStr(result[1]) + "  ")
            ).trim());
        } else {
            holder.vgHeader.setVisibility(View.GONE);
        }
        // The shown number is 1-based.
        holder.tv_no.setText(PubTool.getMyDecimalFormats().df_0D_G.toStr(position + 1));
        holder.tv_item.setText(Tool.getItemName(context, record));

        // Reads the setting lazily on first bind; after that only updateRootUndefAndEnableMoneyAc
        // changes it.
        if (enableMoneyAc==null) {
            enableMoneyAc = DataAccess.getDbConfig_ENABLE_MONEY_AC();
        }
        if (enableMoneyAc && record.getMoneyAc()!=null) {
            holder.tv_money_ac.setText(record.getMoneyAc().getName());
            holder.tv_money_ac.setVisibility(View.VISIBLE);
        }else{
            holder.tv_money_ac.setVisibility(View.GONE);
        }


        // Income and expense get different card backgrounds, and below the value is red for
        // expense and blue for income.
        holder.vgContent.setBackgroundResource(mtype.getIn() ? R.drawable.corners_have_radius_style_2 : R.drawable.corners_have_radius_style_3);
        holder.tv_time.setText(PubTool.getDateTimeString(context, new Date(record.getTime()), 15));
        holder.tv_val.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(record.getVal()));
        if (!record.getStype().getMtype().getIn()) {
            holder.tv_val.setTextColor(0xffff0000);
        } else {
            holder.tv_val.setTextColor(0xff0000ff);
        }
        // A null note counts as empty, and the text is cleared so a recycled holder shows no stale
        // note.
        String note = PubTool.GetEmptyStrIfNullOrOri(record.getNote()).trim();
        if (note.length() > 0) {
            holder.tv_note.setVisibility(View.VISIBLE);
            holder.tv_note.setText(note);
        } else {
            holder.tv_note.setVisibility(View.GONE);
            holder.tv_note.setText("");
        }

        //INIT UNDEF ROOT
        if (rootUndefIn==null) rootUndefIn = DataAccess.selectUndef(true);
        if (rootUndefOut==null) rootUndefOut = DataAccess.selectUndef(false);

        //ICON
        int resIconId = ((record.getIcon() != -1) ? record.getIcon() : (Tool.findShouldShowIconId(stype, mtype.getIn() ? rootUndefIn : rootUndefOut)));
        Tool.MyIcon myIcon = Tool.getIcon(context.getResources(), resIconId, holder.ivIcon.getLayoutParams().width, holder.ivIcon.getLayoutParams().height);
        holder.ivIcon.setImageDrawable(myIcon.mainImg);
        holder.ivIcon.setBackgroundResource(myIcon.bgResId);

        //Display photo
        updatePhotos(record, holder);

        holder.vgContent.setOnTouchListener(_touch);
        holder.vgContent.setOnClickListener(v -> OnItemClick(record));
    }

    /**
     * Reloads the cached undefined root types and the money-account setting.
     */
    public void updateRootUndefAndEnableMoneyAc() {
        rootUndefIn = DataAccess.selectUndef(true);
        rootUndefOut = DataAccess.selectUndef(false);
        enableMoneyAc = DataAccess.getDbConfig_ENABLE_MONEY_AC();
    }

    /**
     * Hides every photo view first so a recycled holder keeps no earlier thumbnails, then fills up
     * to five slots and shows the more marker when there are over five. Any exception goes to
     * handleException and the remaining slots stay hidden.
     */
    private void updatePhotos(Record record, ViewHolder holder) {
        try {
            holder.vgPhoto.setVisibility(View.GONE);
            holder.ivPhoto1.setVisibility(View.GONE);
            holder.ivPhoto2.setVisibility(View.GONE);
            holder.ivPhoto3.setVisibility(View.GONE);
            holder.ivPhoto4.setVisibility(View.GONE);
            holder.ivPhoto5.setVisibility(View.GONE);
            holder.ivPhotoMore.setVisibility(View.GONE);
            // One database query per bind.
            List<RecordSmallPic> li = DataAccess.selectRecordSmallPic(record.getId());

            if (li.size()>0) {
                holder.vgPhoto.setVisibility(View.VISIBLE);
            }
            if (li.size()>5) {
                holder.ivPhotoMore.setVisibility(View.VISIBLE);
            }
            if (li.size()>0) { ImageView[] ivList = new ImageView[]{holder.ivPhoto1, holder.ivPhoto2, holder.ivPhoto3, holder.ivPhoto4, holder.ivPhoto5};
                for (int i=0; i<ivList.length; i++) {
                    if (li.size() > i) {
                        RecordSmallPic rsp = li.get(i);
                        ImageView iv = ivList[i];
                        iv.setVisibility(View.VISIBLE);
                        // Decoded at the slot's layout size to keep the bitmap small.
                        iv.setImageBitmap(PubTool.decodeSampledBitmapFromByteArray(rsp.getImg(), iv.getLayoutParams().width, iv.getLayoutParams().height));
                    }
                }
            }
        } catch (Exception e) {
            PubTool.handleException(e);
        }

    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * True at position 0 or below; otherwise true when the previous record falls on a different
     * calendar day.
     */
    private boolean isDateChanged(int nowPos) {
        if (nowPos <= 0) return true;
        final Date datePrev = new Date(records.get(nowPos - 1).getTime()),
                dateNow = new Date(records.get(nowPos).getTime());
        if (!PubTool.isSameDateUsePool(datePrev, dateNow)) return true;
        return false;
    }

    /**
     * Walks forward from nowPos until the first record on another day. For one day with income
     * 100, expense 30 and expense 20, then a new day, the result is {100, 50, 50}.
     */
    private double[] getSumToNextUntilDateChanged(int nowPos) {
        double sumIn = 0;
        double sumOut = 0;
        Record record = records.get(nowPos);
        Date date = new Date(record.getTime());
        for (int i = nowPos; i < records.size(); i++) {
            Record r = records.get(i);
            if (i != nowPos && !PubTool.isSameDateUsePool(date, new Date(r.getTime())))
                break;
            if (r.getStype().getMtype().getIn())
                sumIn += r.getVal();
            else
                sumOut += r.getVal();
        }
        return new double[]{sumIn, sumOut, sumIn - sumOut};
    }

    /**
     * Empty hook called with the tapped record.
     */
    public void OnItemClick(Record record) {

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ViewGroup vgHeader;
        public final ViewGroup vgContent;
        public final ViewGroup vgPhoto;
        public final TextView tv_header_date, tv_header_info,
                tv_no, tv_item,tv_money_ac, tv_time, tv_note, tv_val;
        public final ImageView ivIcon,ivPhoto1, ivPhoto2, ivPhoto3, ivPhoto4, ivPhoto5, ivPhotoMore;
        /**
         * Set on each bind to the record now shown.
         */
        public Record record;

        public ViewHolder(View view) {
            super(view);
            vgHeader = view.findViewById(R.id.adapter_record_ll_header);
            vgContent = view.findViewById(R.id.adapter_record_ll_content);
            vgPhoto = view.findViewById(R.id.adapter_record_vg_photo);
            tv_header_date = view.findViewById(R.id.adapter_record_tv_header_date);
            tv_header_info = view.findViewById(R.id.adapter_record_tv_header_info);
            tv_no = view.findViewById(R.id.adapter_record_tv_no);
            tv_item = view.findViewById(R.id.adapter_record_tv_item);
            tv_money_ac = view.findViewById(R.id.adapter_record_tv_money_ac);
            tv_time = view.findViewById(R.id.adapter_record_tv_time);
            tv_val = view.findViewById(R.id.adapter_record_tv_val);
            tv_note = view.findViewById(R.id.adapter_record_tv_note);
            ivIcon = view.findViewById(R.id.adapter_record_iv_icon);
            ivPhoto1 = view.findViewById(R.id.adapter_record_iv_photo_1);
            ivPhoto2 = view.findViewById(R.id.adapter_record_iv_photo_2);
            ivPhoto3 = view.findViewById(R.id.adapter_record_iv_photo_3);
            ivPhoto4 = view.findViewById(R.id.adapter_record_iv_photo_4);
            ivPhoto5 = view.findViewById(R.id.adapter_record_iv_photo_5);
            ivPhotoMore = view.findViewById(R.id.adapter_record_iv_photo_more);
            Tool.addTextSizeForCfgMin8Max20(context, tv_header_date, tv_header_info,
                    tv_no, tv_item,
                    tv_money_ac, tv_time, tv_note, tv_val);
        }
    }
}
