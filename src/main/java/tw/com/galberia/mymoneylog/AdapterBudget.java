/*
 * Renders each budget entry as a list row and lets the user create, change or clear that budget.
 * getView fills a freshly inflated row from a MoneyBudget. Rows with a setting show three content
 * rows; rows without one show the setting text in red. Tapping the gear or the setting text opens
 * a dialog chain that writes through DataAccess and then calls onEditSettingDone. The cached
 * rootUndefOut is loaded on the first icon lookup and reloaded only by updateRootUndef.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.List;

import tw.com.galberia.mymoneylog.model.MoneyBudget;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.PubTool;

public class AdapterBudget extends BaseAdapter {
	private Activity context;
	private List<MoneyBudget> listBudget;
	/**
	 * Root "undefined" outgoing type, used as the fallback when choosing icons; null until the
	 * first icon lookup or updateRootUndef.
	 */
	private Stype rootUndefOut = null;
	AdapterBudget(Activity context, List<MoneyBudget> listBudget) {
		this.context = context;
		this.listBudget = listBudget;
	}
	@Override
	public int getCount() {
		return this.listBudget.size();
	}
	@Override
	public Object getItem(int position) {
		return this.listBudget.get(position);
	}
	@Override
	public long getItemId(int position) {
		// This is the index of the first element equal to the item, so two equal budgets would
		// both report the lower position.
		return this.listBudget.indexOf(getItem(position));
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call; the passed-in view is not reused.
		View ll = LayoutInflater.from(this.context).inflate(R.layout.budget_each, null);

		// Any failure while filling the row goes to PubTool.handleException, and the row is still
		// returned, possibly only partly filled.
		try {
			LinearLayout budget_each_ll_content = ll.findViewById(R.id.budget_each_ll_content);
			ImageView budget_each_iv_icon = ll.findViewById(R.id.budget_each_iv_icon);
			ImageView budget_each_iv_setting = ll.findViewById(R.id.budget_each_iv_setting);
			
			TextView budget_each_tv_item = ll.findViewById(R.id.budget_each_tv_item);
			TextView budget_each_tv_setting = ll.findViewById(R.id.budget_each_tv_setting);
			TextView budget_each_tv_budget_rem_or_spt = ll.findViewById(R.id.budget_each_tv_budget_rem_or_spt);
			TextView budget_each_tv_current_head = ll.findViewById(R.id.budget_each_tv_current_head);
			TextView budget_each_tv_current = ll.findViewById(R.id.budget_each_tv_current);
			TextView budget_each_tv_cur_less_1_head = ll.findViewById(R.id.budget_each_tv_cur_less_1_head);
			TextView budget_each_tv_cur_less_1 = ll.findViewById(R.id.budget_each_tv_cur_less_1);
			TextView budget_each_tv_cur_less_2_head = ll.findViewById(R.id.budget_each_tv_cur_less_2_head);
			TextView budget_each_tv_cur_less_2 = ll.findViewById(R.id.budget_each_tv_cur_less_2);
			Tool.addTextSizeForCfgMin8Max20(context, budget_each_tv_item, budget_each_tv_setting, budget_each_tv_budget_rem_or_spt, budget_each_tv_current_head, budget_each_tv_current, budget_each_tv_cur_less_1_head, budget_each_tv_cur_less_1, budget_each_tv_cur_less_2_head, budget_each_tv_cur_less_2);
			final MoneyBudget budget = this.listBudget.get(position);
			
			Tool.MyIcon icon = Tool.getIcon(this.context.getResources(), getShowIconId(budget), budget_each_iv_icon.getLayoutParams().width, budget_each_iv_icon.getLayoutParams().height);
			budget_each_iv_icon.setImageDrawable(icon.mainImg);
			budget_each_iv_icon.setBackgroundResource(icon.bgResId);

			budget_each_tv_item.setText(budget.getItemName());
			// Rows covering a whole category or everything (see isContainsSelectedAll) use the
			// theme accent colour; single subtype rows are dark gray.
			budget_each_tv_item.setTextColor(isContainsSelectedAll(budget) ? ContextCompat.getColor(this.context, Tool.getThemeAttrColorAccentResId(this.context)) : Color.DKGRAY);

			budget_each_tv_setting.setText(budget.getSettingTopString());
			if (budget.getHasSetting()) {
				budget_each_tv_setting.setTextColor(Color.BLACK);
				budget_each_ll_content.setVisibility(View.VISIBLE);
				
				// A mode of 0 labels the column "remaining"; any other value labels it "spent".
				int budgetShowMode = DataAccess.getConfig_BUDGET_SHOW_MODE(this.context);
				budget_each_tv_budget_rem_or_spt.setText(budgetShowMode == 0 ? R.string.budget_remaining : R.string.budget_spent);
				
				// Indexes 0, 1 and 2 pick the current period and the two periods before it,
				// matching the cur_less_1 and cur_less_2 views.
				budget_each_tv_current_head.setText(budget.getContentRowDescText(0));
				budget_each_tv_current.setText(budget.getContentRowValsText(0));
				budget_each_tv_cur_less_1_head.setText(budget.getContentRowDescText(1));
				budget_each_tv_cur_less_1.setText(budget.getContentRowValsText(1));
				budget_each_tv_cur_less_2_head.setText(budget.getContentRowDescText(2));
				budget_each_tv_cur_less_2.setText(budget.getContentRowValsText(2));
			}
			else {
				budget_each_tv_setting.setTextColor(Color.RED);
				budget_each_ll_content.setVisibility(View.GONE);
			}
			
			// One listener is shared by the gear icon and the setting text, and it branches on
			// whether the budget already has a setting.
			View.OnClickListener onClick = v -> {
				if (budget.getHasSetting()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// The dialog item order fixes the `which` values below: 0 edits the setting, 1
					// edits the detail values, 2 clears the budget.
					String[] items = new String[] {
							this.context.getString(R.string.my_moneylog_main_settings),
							this.context.getString(R.string.my_moneylog_budget_details),
							this.context.getString(R.string.clear),
					};
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								new DialogBudgetSetting(context, budget.getSettingType(), budget.getSettingStart(), budget.getSettingVal()) {
									@Override
									public void onSaveClick(int settingType, int settingStart, double val) {
										super.onSaveClick(settingType, settingStart, val);
										// A null mtype or stype is sent as id -1, so an "all"
										// budget has mtype -1 and stype -1, and a whole-category
										// budget has stype -1.
										DataAccess.updateBudget(budget.getMtype() == null ? -1 : budget.getMtype().getId().longValue(), budget.getStype() == null ? -1 : budget.getStype().getId().longValue(), settingType, settingStart, val);
										Toast.makeText(AdapterBudget.this.context, AdapterBudget.this.context.getString(R.string.saved), Toast.LENGTH_SHORT).show();
										onEditSettingDone();
									}
								}.show();
							}
							else if (which == 1) {
								new DialogBudgetCustValSetting(context, budget) {
									@Override
									public void onSaveOkClick() {
										super.onSaveOkClick();
										Toast.makeText(AdapterBudget.this.context, AdapterBudget.this.context.getString(R.string.saved), Toast.LENGTH_SHORT).show();
										onEditSettingDone();
									}
								}.show();
							}
							else if (which == 2) {
								AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
								// The confirmation message reuses the row's displayed item name
								// rather than reading it from the budget again.
								builder2.setMessage(context.getString(R.string.really_clear) + "：" + budget_each_tv_item.getText().toString() + "？");
								builder2.setPositiveButton(android.R.string.yes, (dialog2, which2) -> {
									DataAccess.deleteBudget(budget.getMtype() == null ? -1 : budget.getMtype().getId().longValue(), budget.getStype() == null ? -1 : budget.getStype().getId().longValue());
									Toast.makeText(context, R.string.done, Toast.LENGTH_SHORT).show();
									onEditSettingDone();
								});
								builder2.setNegativeButton(android.R.string.no, null);
								builder2.show();
							}
						}
					});
					builder.show();
				}
				else {
					// With no existing setting the dialog starts from the budget's current values,
					// and on save the store calls deleteThenInsertBudget instead of updateBudget.
					new DialogBudgetSetting(this.context, budget.getSettingType(), budget.getSettingStart(), budget.getSettingVal()) {
						@Override
						public void onSaveClick(int settingType, int settingStart, double val) {
							super.onSaveClick(settingType, settingStart, val);
							DataAccess.deleteThenInsertBudget(budget.getMtype() == null ? -1 : budget.getMtype().getId().longValue(), budget.getStype() == null ? -1 : budget.getStype().getId().longValue(), settingType, settingStart, val);
							Toast.makeText(AdapterBudget.this.context, AdapterBudget.this.context.getString(R.string.saved), Toast.LENGTH_SHORT).show();
							onEditSettingDone();
						}
					}.show();
				}
			};
			budget_each_iv_setting.setOnClickListener(onClick);
			budget_each_tv_setting.setOnClickListener(onClick);
		}
		catch (Exception e) { PubTool.handleException(e); }

		return ll;
	}
	/**
	 * This does nothing here; a subclass can override it to react after any save or clear, for
	 * example by reloading the list.
	 */
	public void onEditSettingDone() {}
	/**
	 * Forces a reload of the cached root type, which getShowIconId would otherwise keep forever
	 * once loaded.
	 */
	public void updateRootUndef() {
		this.rootUndefOut = DataAccess.selectUndef(false);
	}
	
	/**
	 * Returns true for the overall budget (no mtype) and for a whole-category budget (mtype
	 * without stype), and false only when both are set.
	 */
	private static boolean isContainsSelectedAll(MoneyBudget budget) {
		if (budget.getMtype() == null) {
			return true;	//all
		}
		else if (budget.getStype() == null) {
			return true;	//with mtype is all
		}
		
		return false;
	}
	
	/**
	 * Picks the icon from the most specific type present. With both mtype and stype it uses the
	 * stype; with only the mtype it uses that; with neither it uses the root type. The remaining
	 * case, stype without mtype, yields -1.
	 */
	private int getShowIconId(MoneyBudget budget) {
		if (this.rootUndefOut == null) {
			this.rootUndefOut = DataAccess.selectUndef(false);
		}
		
		if (budget.getMtype() != null && budget.getStype() != null) {
			return Tool.findShouldShowIconId(budget.getStype(), this.rootUndefOut);
		}
		else if (budget.getMtype() != null && budget.getStype() == null) {
			return Tool.findShouldShowIconId(budget.getMtype(), this.rootUndefOut);
		}
		else if (budget.getMtype() == null && budget.getStype() == null) {
			return Tool.findShouldShowIconId(this.rootUndefOut, null);
		}
		else
			return -1;
	}
}
