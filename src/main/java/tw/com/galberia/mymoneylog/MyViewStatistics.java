/*
 * Shows "in" or "out" totals for a chosen date range as a list: one overall row, then rows for
 * each main type and its subtypes. Each update() resolves the range and refreshes the header and
 * tabs. It then cancels any running query and starts a worker thread that builds the rows off the
 * UI thread and swaps them into the list the adapter reads. Runs share one lock and stop on a
 * volatile flag, so a superseded run quits at its next check and never posts its rows. The mode,
 * range and set of opened entries round-trip through getState and setState as one string array.
 */
package tw.com.galberia.mymoneylog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import tw.com.galberia.mymoneylog.model.MoneyStatistics;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.DialogSelDays;
import tw.com.galberia.publib.PubTool;

@SuppressLint("ViewConstructor")
public class MyViewStatistics extends MyView {
	private ViewGroup vgAd = null;
	private Button btnIn, btnOut, btnBlockView;
	private ViewGroup tlSelDays;
	private TextView tvSelDays, tvDaysInfo;
	private ImageView ivSelDays;
	private ListView lvList;
	private ProgressBar pb;
	
	/**
	 * This list object is handed to the adapter, so this class only clears and refills it on the
	 * UI thread and never replaces it.
	 */
	List<MoneyStatistics> listMoneyStatistics = null;
	AdapterStatistics adapter = null;
	SimpleDateFormat sdf = null;
	/**
	 * The adapter gets this set at creation and holds the same object, so restored state is copied
	 * into it rather than assigned.
	 */
	Set<String> setOfOpenedMemory = new HashSet<>();
	
	private class SubThread extends Thread{
		/**
		 * Volatile so that a cancel() called on the UI thread is seen by the worker at its next
		 * getCanceled() check.
		 */
		private volatile boolean keepRun = true;
		boolean getCanceled(){
			return !keepRun;
		}
		void cancel(){
			keepRun=false;
		}
	}
	
	private SubThread currentSubThread = null;
	/**
	 * A worker holds this lock for its whole run, so a new run waits until the previous one has
	 * returned and only one worker builds rows at a time.
	 */
	private final Object lockObj = new Object();
	
	/**
	 * True selects the "in" tab and queries records with 1; false selects the "out" tab and
	 * queries with 0.
	 */
	private boolean isInOut = false;
	/**
	 * Preset id passed to DialogSelDays; the default 3 matches the id the constructor resolves.
	 */
	int dateRangeId = 3;
	Date dateRangeS = null, dateRangeE = null;
	
    @Override
    public Bundle getState(){
		Bundle bundle = new Bundle();
		// setState reads these five strings back by index, so their order is fixed; the
		// constructor sets both dates, so they are non-null here.
		bundle.putStringArray("0", new String[] {
				Boolean.toString(isInOut),
				Integer.toString(dateRangeId),
				Long.toString(dateRangeS.getTime()),
				Long.toString(dateRangeE.getTime()),
                getStringOfSetOfOpenedMemory()
				});
    	return bundle;
    }
    @Override
    public void setState(Bundle bundle){
    	String[] s = bundle.getStringArray("0");
    	isInOut = Boolean.parseBoolean(s[0]);
    	dateRangeId = Integer.parseInt(s[1]);
    	dateRangeS = new Date(Long.parseLong(s[2]));
    	dateRangeE = new Date(Long.parseLong(s[3]));
        // The set is cleared and refilled in place so the adapter, which holds this same set, sees
        // the restored entries.
        setOfOpenedMemory.clear();
        setOfOpenedMemory.addAll(getSetOfOpenedMemoryFromString(s[4]));
    }
    
	public MyViewStatistics(Activity activity, String name) {
		super(activity, name);
		// Resolves preset 3 with today for both dates, so the view has a range before any state is
		// restored or update() runs.
		DialogSelDays.SelResult selR = DialogSelDays.getSelResult(
                activity,
                3,
                PubTool.getTodayNoTimeUsePool(),
                PubTool.getTodayNoTimeUsePool(),
                DataAccess.getSettingWeekStart(getContext(), true)
                );
		dateRangeS = PubTool.getNoTimeUsePool(selR.dateStart);
		dateRangeE = PubTool.getLastSecUsePool(selR.dateEnd);
		initview(); 
	}
	
	private void initview() {
		View.inflate(getContext(), R.layout.myview_statistics, this);
		vgAd = findViewById(R.id.myview_statistics_fl_adView);
		btnOut = findViewById(R.id.myview_statistics_btn_out);
		btnIn = findViewById(R.id.myview_statistics_btn_in);
		tlSelDays = findViewById(R.id.myview_statistics_tlt);
		tvSelDays = findViewById(R.id.myview_statistics_tv_seldays);
		ivSelDays = findViewById(R.id.myview_statistics_iv_seldays);
		tvDaysInfo = findViewById(R.id.myview_statistics_tv_days_info);
		btnBlockView = findViewById(R.id.myview_statistics_btn_block_view);
		pb = findViewById(R.id.myview_statistics_pb);
		lvList = findViewById(R.id.myview_statistics_lv);
		
		Tool.addTextSizeForCfgMin8Max20(getContext(), btnIn, btnOut, tvSelDays, tvDaysInfo);
		tvDaysInfo.setText("");
		
		sdf = new SimpleDateFormat(getContext().getString(R.string.date_time_format_1));
		listMoneyStatistics = new ArrayList<>();
		adapter = new AdapterStatistics(getContext(), listMoneyStatistics, setOfOpenedMemory, sdf);
		lvList.setAdapter(adapter);

        // Each tab switches the mode and re-queries only when it is not already selected, so
        // tapping the active tab does nothing.
        btnOut.setOnClickListener(v -> {
            if(isInOut){
                isInOut = false;
                update();
            }

        });

        btnIn.setOnClickListener(v -> {
            if(!isInOut){
                isInOut = true;
                update();
            }

        });

		// One listener serves both the range label and the info line. Each tap builds a new dialog
		// seeded with the current range, and its onBtnClick stores the chosen id and dates before
		// running update().
		View.OnClickListener listener = v-> new DialogSelDays(
                getContext(),
                dateRangeS,
                dateRangeE,
                Tool.defaultQueryEndDateMax,
                Tool.defaultQueryStartDateMin,
                DataAccess.getSettingWeekStart(getContext(), true) ) {
            @Override
            protected void onBtnClick(DialogSelDays v, int selId, Date[] selDates, boolean isCustomRange) {
                super.onBtnClick(v, selId, selDates, isCustomRange);
                dateRangeId = selId;
                dateRangeS = PubTool.getNoTimeUsePool(selDates[0]);
                dateRangeE = PubTool.getLastSecUsePool(selDates[1]);
                update();
            }
        }.show();

        tlSelDays.setOnClickListener(listener);
		tvDaysInfo.setOnClickListener(listener);
	}
	
	@Override
	public void update() {
		PubTool.setAD(getContext(), 3f, vgAd, DataAccess.getNoAdDeadline(getContext()), true);
		// The range is re-resolved from the stored id and dates on every update, not reused from
		// the last call.
		DialogSelDays.SelResult selR = DialogSelDays.getSelResult(
                getContext(),
                dateRangeId,
                dateRangeS,
                dateRangeE,
                DataAccess.getSettingWeekStart(getContext(), true)
                );
		dateRangeS = PubTool.getNoTimeUsePool(selR.dateStart);
		dateRangeE = PubTool.getLastSecUsePool(selR.dateEnd);

		tvSelDays.setText(selR.rangeString);
		// For a custom range the info line holds only the day count; otherwise the resolved start
		// and end come first, joined by "~", then a line break.
		String daysInfo = selR.isCustomRange?"":(
			PubTool.getDateTimeString(getContext(), dateRangeS, 20)
			+"~"+
			PubTool.getDateTimeString(getContext(), dateRangeE, 20)
			+"\n");
		// The "#" in the string resource is replaced by getTotalDays formatted with df_0D_G, so a
		// seven-day range shows 7 in its place.
		String totalDaysStr = getContext().getString(R.string.total_n_days).replace("#", PubTool.getMyDecimalFormats().df_0D_G.toStr(getTotalDays()));
		tvDaysInfo.setText(daysInfo+totalDaysStr);

		// The selected tab gets the highlighted background and white text, the other gets grey
		// text, and the view background follows the mode.
		if(isInOut) {
			btnIn.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 2, true));
			btnOut.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 0, false));
			btnIn.setTextColor(Color.WHITE);
			btnOut.setTextColor(Color.GRAY);
			setBackgroundResource(R.drawable.bg_pure_in);
		}else {
			btnIn.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 2, false));
			btnOut.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 0, true));
			btnIn.setTextColor(Color.GRAY);
			btnOut.setTextColor(Color.WHITE);
			setBackgroundResource(R.drawable.bg_pure_out);
		}

		if(currentSubThread != null && !currentSubThread.getCanceled()){	//取消仍在執行的舊查詢
			currentSubThread.cancel();
            Log.d("AppLog", "取消當前執行緒,"+currentSubThread.getId());
		}
		// The new worker starts at once but blocks on lockObj until a cancelled predecessor
		// returns.
		currentSubThread = new SubThread(){
			@Override
			public void run() {
				super.run();

				// Cancellation is checked only between steps, so a cancelled run may still finish
				// the subtypes of the current main type before it stops.
				synchronized(lockObj){
					if(getCanceled()){
						return;
					}
					// Each UI post checks the flag again, because a run can be cancelled after it
					// posts a task but before the UI thread runs it.
					getActivity().runOnUiThread(()->{
						if(getCanceled()){
							return;
						}
						pb.setVisibility(View.VISIBLE);
						btnBlockView.setVisibility(View.VISIBLE);
					});
					List<MoneyStatistics> tmplist = new ArrayList<>();
					// Rows follow list order: the overall total with no type filter, then each
					// main type's own row and its subtypes, in the order the two helper calls
					// return them.
					tmplist.add(getMoneyStatistics(null, null));
					if(getCanceled()){
						return;
					}
					List<Mtype> mtypeList = DataAccess.selectMtypeAndReplaceUndefToFirst(isInOut);
					if(getCanceled()){
						return;
					}
					for(Mtype mtype: mtypeList){
						if(getCanceled()){
							return;
						}
						// A main type flagged undefined gets no row of its own, but its subtypes
						// are still listed.
						if(!mtype.getUndef()){
							tmplist.add(getMoneyStatistics(mtype, null));
						}
						if(getCanceled()){
							return;
						}
						List<Stype> stypeList = Tool.getMovedUndefToFirstStypeList(DataAccess.selectStypeByMtypeId(mtype.getId()));
						for(Stype stype: stypeList){
							tmplist.add(getMoneyStatistics(mtype, stype));
						}
						if(getCanceled()){
							return;
						}
					}
					if(getCanceled()){
						return;
					}
					getActivity().runOnUiThread(()->{
						if(getCanceled()){
							return;
						}
						Log.d("AppLog", "子轉主呼叫adapter.notifyDataSetChanged()...");
						// Clearing and then adding keeps the same list object the adapter was
						// given.
						listMoneyStatistics.clear();
						listMoneyStatistics.addAll(tmplist);
						adapter.updateRootUndef();
						adapter.notifyDataSetChanged();
						// Only a run that gets here uncancelled hides the progress bar and the
						// blocking button, so a cancelled run leaves them for its successor to
						// hide.
						pb.setVisibility(View.GONE);
						btnBlockView.setVisibility(View.GONE);
					});
				}

			}
		};
		currentSubThread.start();
	}
	
	/**
	 * Builds one row by counting and summing every record returned for the mode, the types and the
	 * range; a null mtype or stype is sent as -1. For example, records of 100, 50.5 and 20 give
	 * totalRecord 3 and totalAmount 170.5.
	 */
	private MoneyStatistics getMoneyStatistics(Mtype mtype, Stype stype){
		int totalDay = getTotalDays();
		MoneyStatistics ms = new MoneyStatistics();
		ms.isIn = isInOut;
		ms.mtype = mtype;
		ms.stype = stype;
		ms.startDate = dateRangeS;
		ms.endDate = dateRangeE;
		ms.totalDay = totalDay;
		List<Record> records = DataAccess.selectRecord(
				isInOut?1:0, 
				mtype==null?-1:(long)mtype.getId(), 
				stype==null?-1:(long)stype.getId(), 
				PubTool.getNoTime(dateRangeS).getTime(), 
				PubTool.getLastSec(dateRangeE).getTime(), 
				null);
		ms.totalRecord = records.size();
		double totalAmount = 0;
		for(Record record: records){
			totalAmount += record.getVal();
		}
		ms.totalAmount = totalAmount;
		return ms;
	}


    /**
     * 保存已開啟的編號的字串
     */
	private String getStringOfSetOfOpenedMemory(){
        // Each entry is followed by a full-width semicolon, so two entries give "a；b；" in HashSet
        // iteration order, and an empty set gives "".
        String str = "";
        Iterator<String> it = setOfOpenedMemory.iterator();
        while(it.hasNext()) {
            str += it.next();
            str += "；";
        }
        return str;
    }


    /**
     * 由字串還原已開啟的編號
     */
    private Set<String> getSetOfOpenedMemoryFromString(String str){
        Set<String> set = new HashSet<>();
        // The trailing separator leaves an empty last piece, and "" splits into one empty piece;
        // both are dropped, so an empty string restores an empty set.
        String[] ss = str.split("；");
        for(String s: ss){
            if(s.length() > 0){
                set.add(s);
            }
        }
        return set;
    }


	/**
	 * Counts both ends: the end date plus one day minus the start date, so a single day gives 1
	 * and a full week gives 7. The count is rounded, as a range over a daylight saving change is an
	 * hour short of or over whole days.
	 */
	private int getTotalDays(){
		return (int) Math.round((double) (
				PubTool.addDays(PubTool.getNoTime(dateRangeE),1).getTime().getTime()
						-PubTool.getNoTime(dateRangeS).getTime().getTime()) / TimeUnit.DAYS.toMillis(1));
	}
}
