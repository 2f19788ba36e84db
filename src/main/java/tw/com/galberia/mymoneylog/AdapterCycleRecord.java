/*
 * Binds recurring (cycle) money records to RecyclerView cards. Each card shows the type, the
 * amount coloured by direction, an optional note and money account, the repeat mode, the deadline
 * and the last check time. Root "undefined" types and the money-account switch are fetched lazily
 * on the first bind and cached until updateRootUndefAndEnableMoneyAc refreshes them. Taps go to
 * the overridable OnItemClick hook.
 */
package tw.com.galberia.mymoneylog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.CycleRecord;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.PubTool;

public class AdapterCycleRecord extends RecyclerView.Adapter<AdapterCycleRecord.ViewHolder> {
	/**
	 * One scale-on-touch listener is shared by every card of every instance, since it is static.
	 */
	private static final View.OnTouchListener _touch = PubTool.createScaleAnimationTouchListener(0.98f, 0.98f);
	
	/**
	 * This is an inner class, so it reads the adapter's context when it applies the configured
	 * text size to its views.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public CycleRecord record;
		public final ViewGroup vgOuter;
		public final TextView tvType;
		public final TextView tvNote;
		public final TextView tvMoneyAc;
		public final TextView tvAmount;
		public final TextView tvModeHeader;
		public final TextView tvMode;
		public final TextView tvDeadlineHeader;
		public final TextView tvDeadline;
		public final TextView tvCheckTimeHeader;
		public final TextView tvCheckTime;
		public final ImageView ivIcon;

		public ViewHolder(View ll) {
			super(ll);
			
			this.vgOuter = ll.findViewById(R.id.adapter_cycle_record_ll_outer);
			this.tvType = ll.findViewById(R.id.adapter_cycle_record_tv_type);
			this.tvNote = ll.findViewById(R.id.adapter_cycle_record_tv_note);
			this.tvMoneyAc = ll.findViewById(R.id.adapter_cycle_record_tv_money_ac);
			this.tvAmount = ll.findViewById(R.id.adapter_cycle_record_tv_amount);
			this.tvModeHeader = ll.findViewById(R.id.adapter_cycle_record_tv_mode_header);
			this.tvMode = ll.findViewById(R.id.adapter_cycle_record_tv_mode);
			this.tvDeadlineHeader = ll.findViewById(R.id.adapter_cycle_record_tv_deadline_header);
			this.tvDeadline = ll.findViewById(R.id.adapter_cycle_record_tv_deadline);
			this.tvCheckTimeHeader = ll.findViewById(R.id.adapter_cycle_record_tv_check_time_header);
			this.tvCheckTime = ll.findViewById(R.id.adapter_cycle_record_tv_check_time);
			this.ivIcon = ll.findViewById(R.id.adapter_cycle_record_iv_icon);
			Tool.addTextSizeForCfgMin8Max20(context, this.tvType, this.tvNote, this.tvAmount, this.tvMoneyAc, this.tvModeHeader, this.tvMode, this.tvDeadlineHeader, this.tvDeadline, this.tvCheckTimeHeader, this.tvCheckTime);
		}
	}

	private final List<CycleRecord> records;
	private final Context context;
	/**
	 * Cached roots for incoming and outgoing types, used as icon fallbacks; null means not yet
	 * loaded.
	 */
	private Stype rootUndefIn = null;
	private Stype rootUndefOut = null;
	/**
	 * Null means the money-account config has not been read yet; after the first bind it holds the
	 * cached value.
	 */
	private Boolean enableMoneyAc = null;
	
	public AdapterCycleRecord(Context context, List<CycleRecord> records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cycle_record, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		CycleRecord record = records.get(position);
		holder.record = record;
		
		Stype stype = record.getStype();
		// The record's stype and its mtype must be non-null here; the mtype's in/out flag drives
		// both the card background and the amount colour.
		Mtype mtype = stype.getMtype();
		
		holder.tvType.setText(Tool.getItemName(context, record.getStype()));
		holder.vgOuter.setBackgroundResource(mtype.getIn() ? R.drawable.corners_have_radius_style_2 : R.drawable.corners_have_radius_style_3);
		holder.tvAmount.setText(PubTool.getMyDecimalFormats().df_4D_G.toStr(record.getVal()));
		// Outgoing amounts are red and incoming ones blue; both branches set a colour because the
		// holder may be recycled from the other kind.
		if (!record.getStype().getMtype().getIn()) {
			holder.tvAmount.setTextColor(Color.RED);
		}
		else {
			holder.tvAmount.setTextColor(Color.BLUE);
		}
		
		// A null note becomes "" and is trimmed, so a note of only spaces hides the view just like
		// a missing one.
		String originStrNote = PubTool.GetEmptyStrIfNullOrOri(record.getNote()).trim();
		if (originStrNote.length() > 0) {
			holder.tvNote.setVisibility(View.VISIBLE);
			holder.tvNote.setText(originStrNote);
		}
		else {
			holder.tvNote.setVisibility(View.GONE);
			holder.tvNote.setText("");
		}

		// Both roots are loaded on the first bind only; later binds reuse them until
		// updateRootUndefAndEnableMoneyAc runs.
		if (this.rootUndefIn == null) {
			this.rootUndefIn = DataAccess.selectUndef(true);
		}
		if (this.rootUndefOut == null) {
			this.rootUndefOut = DataAccess.selectUndef(false);
		}
		
		// An icon of -1 on the record means "none chosen", so the icon is derived from the stype
		// with the root of the matching direction. Any other value is used as the icon id
		// directly.
		int showIconId = record.getIcon() == -1 ? Tool.findShouldShowIconId(stype, mtype.getIn() ? this.rootUndefIn : this.rootUndefOut) : record.getIcon();
		Tool.MyIcon icon = Tool.getIcon(this.context.getResources(), showIconId, holder.ivIcon.getLayoutParams().width, holder.ivIcon.getLayoutParams().height);
		holder.ivIcon.setImageDrawable(icon.mainImg);
		holder.ivIcon.setBackgroundResource(icon.bgResId);

		if (this.enableMoneyAc == null) {
			this.enableMoneyAc = DataAccess.getDbConfig_ENABLE_MONEY_AC();
		}
		// The account name is shown only when the feature is enabled and the record has an
		// account; otherwise the view is hidden so recycled holders don't show stale names.
		if (this.enableMoneyAc && record.getMoneyAc() != null) {
			holder.tvMoneyAc.setText(record.getMoneyAc().getName());
			holder.tvMoneyAc.setVisibility(View.VISIBLE);
		}
		else
			holder.tvMoneyAc.setVisibility(View.GONE);

		holder.tvMode.setText(Tool.getCycleRecordModeString(context, record.getMode(), record.getMode_1(), record.getMode_2()));

		// Deadline and check time are stored as epoch milliseconds and formatted with different
		// PubTool style codes.
		holder.tvDeadline.setText(PubTool.getDateTimeStringUsePool(context, new Date(record.getDeadLineTime()), 3));

		holder.tvCheckTime.setText(PubTool.getDateTimeStringUsePool(context, new Date(record.getCheckTime()), 17));

		View.OnClickListener onClick = view -> {
			OnItemClick(record);
		};
		
		holder.vgOuter.setOnTouchListener(_touch);
		holder.vgOuter.setOnClickListener(onClick);
	}

	@Override
	public int getItemCount() {
		return this.records.size();
	}
	
	/**
	 * This does nothing here; a subclass overrides it to handle a tapped record.
	 */
	public void OnItemClick(CycleRecord record) {}
	
	/**
	 * Reloads all three cached values at once, so the next bind uses current settings.
	 */
	public void updateRootUndefAndEnableMoneyAc() {
		this.rootUndefIn = DataAccess.selectUndef(true);
		this.rootUndefOut = DataAccess.selectUndef(false);
		this.enableMoneyAc = DataAccess.getDbConfig_ENABLE_MONEY_AC();
	}
}
