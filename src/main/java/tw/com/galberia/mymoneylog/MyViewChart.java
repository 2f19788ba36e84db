/*
 * Shows a chart summary screen that switches between an income side and an expense side, with a
 * date range, a type spinner and an interval spinner. The chosen side, range, type and interval
 * live in fields, and each change calls update(). update() loads the type list on a worker thread,
 * then on the UI thread resolves the date range, styles the side tabs and refills both spinners
 * from those fields. The chart images open ActivityMyViewChartDetail with a mode number and the
 * current settings. getState and setState save and restore the same fields, plus one saved type
 * per side.
 */
package tw.com.galberia.mymoneylog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.publib.DialogSelDays;
import tw.com.galberia.publib.PubTool;

public class MyViewChart extends MyView {
	
	
    
    private Button btnOut;
    private Button btnIn;
    private ViewGroup vgAd;
    /**
     * True for the income side (set by btnIn) and false for the expense side (set by btnOut). It
     * picks which Mtype entries the type spinner lists.
     */
    private boolean isInOut = false;
    private ViewGroup tlSelDays;
    private TextView tvSelDays;
    private TextView tvDaysInfo;
    //----
    int dateRangeId = 3;
    /**
     * The start is normalized to the start of its day and the end to the last second of its day,
     * so the range includes the whole end day. Both stay null until the constructor sets them.
     */
    Date dateRangeS = null;
    Date dateRangeE = null;
    private TextView tvMainType;
    private TextView tvSubType;
    private TextView tvInterval;
    //-----
    private Spinner sprMtype;    
    private long mtype = -2;			//-2:未設定或要重選，-1:未指定   
    private Spinner sprInterval; 
    /**
     * This is a position in the R.array.ChartInterval spinner, not a value from the array, so the
     * default 2 selects the third entry.
     */
    private int interval = 2;  
    //---button-----    
    private ImageView ivChartMain;
    private ImageView ivChartSub;
    private ImageView ivChartInterval;
    private ImageView ivChartMainPie;
    private ImageView ivChartSubPie;
    
    /**
     * Filled by the worker thread in update() and read on the UI thread by fillSprMtypeItems().
     * The UI read is posted only after the worker has finished filling it.
     */
    private final List<Mtype> mtypes = new ArrayList<Mtype>(); //mtype類別
    //---state backup-----
    private Bundle stateBackupIn;
    private Bundle stateBackupOut;	
    //----
    private ProgressBar pb;
    /**
     * Shown together with the progress bar while update() loads, and hidden when the spinners are
     * refilled.
     */
    private Button btnBlockView;
    //----執行緒-----
    private SubThread currentSubThread = null;  	
    //----------------    
    private final Object lockObj = new Object();
    //---------------------------------------------------------------------------------------
	public MyViewChart(Activity activity, String tag) {
		// Resolves the initial range from today's date through getSelResult, using the default
		// range id and the configured week start, before the views exist.
		super(activity, tag);
		//-----
		DialogSelDays.SelResult result = DialogSelDays.getSelResult(activity,
                dateRangeId,
                PubTool.getTodayNoTimeUsePool(),
                PubTool.getTodayNoTimeUsePool(),
                DataAccess.getSettingWeekStart(getContext(),true));
        dateRangeS = PubTool.getNoTimeUsePool(result.dateStart);
        dateRangeE = PubTool.getLastSecUsePool(result.dateEnd);			
		//------------
		initview();
	}
	//-------------------------------------------------------------------------------
	@Override
	public Bundle getState() {
		Bundle state = new Bundle();
		
		// Six values go in a fixed order (side, range id, start millis, end millis, mtype,
		// interval). setState reads them back by the same indexes.
		String[] ss = new String[]{Boolean.toString(isInOut),						
				                   Integer.toString(dateRangeId),
				                   Long.toString(dateRangeS.getTime()),
				                   Long.toString(dateRangeE.getTime()),
				                   Long.toString(mtype),
				                   Integer.toString(interval),				                  
				                   };		
		state.putStringArray("0", ss);
		
		// Either backup may be null if the user has not switched sides yet.
		state.putBundle("1", stateBackupIn);
		state.putBundle("2", stateBackupOut);		
		
		return state;		
	}
	
	@Override
	public void setState(Bundle state){
		// Only restores the fields and does not refresh the views, so update() must run
		// afterwards. The bundle must come from getState, because a missing "0" array fails at
		// ss[0].
		String[] ss = state.getStringArray("0");
		stateBackupIn = state.getBundle("1");	
		stateBackupOut = state.getBundle("2");		
		
		isInOut = Boolean.parseBoolean(ss[0]);	
		dateRangeId = Integer.parseInt(ss[1]);
		dateRangeS = new Date(Long.parseLong(ss[2]));
		dateRangeE = new Date(Long.parseLong(ss[3]));				
		mtype = Long.parseLong(ss[4]);
		interval = Integer.parseInt(ss[5]);
	}	
	//-------------------------------------------------------------------------------
	private void initview(){
		// Inflates the layout into this view itself. Every findViewById below depends on that
		// layout holding these ids.
		inflate(getContext(),R.layout.myview_chart, this);			
		//-----
		vgAd = (ViewGroup)findViewById(R.id.myview_chart_fl_adView);
		btnOut = (Button)findViewById(R.id.myview_chart_btn_out);
		btnIn = (Button)findViewById(R.id.myview_chart_btn_in);
		tlSelDays = (ViewGroup)findViewById(R.id.myview_chart_tlt);
		tvSelDays = (TextView)findViewById(R.id.myview_chart_tv_seldays);
		tvDaysInfo = (TextView)findViewById(R.id.myview_chart_tv_days_info);
		tvMainType = (TextView)findViewById(R.id.myview_chart_tv_main_type);
		tvSubType = (TextView)findViewById(R.id.myview_chart_tv_subtype);
		tvInterval = (TextView)findViewById(R.id.myview_chart_tv_interval);		
		sprMtype = (Spinner)findViewById(R.id.myview_chart_spr_mtype);
		sprInterval = (Spinner)findViewById(R.id.myview_chart_spr_interval);
		btnBlockView = (Button)findViewById(R.id.myview_chart_btn_block_view);
	    ivChartMain = (ImageView)findViewById(R.id.myview_chart_btn_chart_main);	
		ivChartMainPie = (ImageView)findViewById(R.id.myview_chart_btn_chart_main_pie);	    	    
	    ivChartSub = (ImageView)findViewById(R.id.myview_chart_btn_chart_sub);
	    ivChartSubPie = (ImageView)findViewById(R.id.myview_chart_btn_chart_sub_pie);
	    ivChartInterval = (ImageView)findViewById(R.id.myview_chart_btn_chart_interval);
	    pb = (ProgressBar)findViewById(R.id.myview_chart_pb);
		//-----		
		Tool.addTextSizeForCfgMin8Max20(getContext(), btnIn,btnOut,
				tvSelDays,tvDaysInfo,
				tvMainType,tvSubType,tvInterval); 
		//-----
		tvDaysInfo.setText("");
		//-----
		btnOut.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View view) {
		   // Acts only when switching from income to expense. For example, on the income side with
		   // mtype 7, tapping Out stores "7" in stateBackupIn and takes mtype from stateBackupOut,
		   // or -2 if there is none.
		   if (isInOut){
			   stateBackupIn = new Bundle();
			   stateBackupIn.putString("0", Long.toString(mtype));
			   mtype = (stateBackupOut != null) ? Long.parseLong(stateBackupOut.getString("0")) : -2;   
		   	   isInOut = false;
		   	   update();
		    }					
		}});
		//-----
		btnIn.setOnClickListener(new OnClickListener(){
		@Override
		public void onClick(View view) {
		   // Mirror of the Out button: it saves the expense side's type and restores the income
		   // side's type, or -2.
		   if (!isInOut){
			   stateBackupOut = new Bundle();
			   stateBackupOut.putString("0", Long.toString(mtype));
			   mtype = (stateBackupIn != null) ? Long.parseLong(stateBackupIn.getString("0")) : -2;   
		   	   isInOut = true;
		   	   update();			   
		   }				
		}});
		//-----
		OnClickListener selDaysListener = new OnClickListener(){
		@Override
		public void onClick(View view) {			
			//---- 
			new DialogSelDays(getContext(),
                    dateRangeS,
                    dateRangeE,
                    Tool.defaultQueryEndDateMax,
                    Tool.defaultQueryStartDateMin,
                    DataAccess.getSettingWeekStart(getContext(),true)){
                    @Override
                    protected void onBtnClick(DialogSelDays dialog,
                    							 int dateRangeId,
                                                 Date[] dates,
                                                 boolean isCustomRange){
                        // dates[0] is the chosen start and dates[1] the chosen end. Both are
                        // normalized to whole days as in the constructor before update() reloads.
                        super.onBtnClick(dialog, dateRangeId, dates,isCustomRange);
                        MyViewChart.this.dateRangeId = dateRangeId;
                        MyViewChart.this.dateRangeS = PubTool.getNoTimeUsePool(dates[0]);
                        MyViewChart.this.dateRangeE = PubTool.getLastSecUsePool(dates[1]);
                        MyViewChart.this.update();
                        
                    }
            }.show();
		}};
		// The range row and the range info text open the same dialog.
		tlSelDays.setOnClickListener(selDaysListener);
		tvDaysInfo.setOnClickListener(selDaysListener);
		//-----
		sprMtype.setSaveEnabled(false);
		sprMtype.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> p, View view, int pos,
					long id) {
				SprMtypeItem si = (SprMtypeItem)sprMtype.getSelectedItem();
				// The trailing "unspecified" item maps to -1 and every other item maps to its
				// Mtype id.
				long v = (si.isUndefItem()) ? -1 : si.getItem().getId();
				// The listener also fires after setAdapter and setSelection inside update().
				// setSprMtypeSelection has already set the spinner to match mtype, so that
				// callback sees the same value and does not start another update.
				boolean notSame = (v != mtype);
				if (notSame){
					mtype = v;
					update();
				}	
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {}		
		});
		//-----
		sprInterval.setSaveEnabled(false);
		sprInterval.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> p, View view, int pos,
				long id) {
			int i = sprInterval.getSelectedItemPosition();						
			// The same guard as the type spinner: setSprIntervalSelection sets the position equal
			// to interval, so only a user's change triggers update().
			boolean notSame = (i != interval);
			if (notSame){
				interval = i;  
				update();
			}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {				
	}		
	});
	     //-----
	     ivChartMain.setOnClickListener(new OnClickListener(){
		 @Override
	     public void onClick(View view) {
				// The mode number tells the detail screen which chart to show. Modes 0 and 3 send
				// only the range and side, modes 1 and 4 also send mtype, and mode 2 sends
				// interval.
				Intent intent = new Intent(getContext(), ActivityMyViewChartDetail.class);
				intent.putExtra("mode", 0);
				intent.putExtra("dateRangeS", dateRangeS.getTime());
				intent.putExtra("dateRangeE", dateRangeE.getTime());				
				intent.putExtra("isInOut", isInOut);
				getContext().startActivity(intent);			
		  }});
	     //-----
	     ivChartMainPie.setOnClickListener(new OnClickListener(){
	     @Override
	     public void onClick(View view) {
			    Intent intent = new Intent(getContext(), ActivityMyViewChartDetail.class);
				intent.putExtra("mode", 3);
				intent.putExtra("dateRangeS", dateRangeS.getTime());
				intent.putExtra("dateRangeE", dateRangeE.getTime());				
				intent.putExtra("isInOut", isInOut);
				getContext().startActivity(intent);			
		  }});		     
		     //-----
		  ivChartSub.setOnClickListener(new OnClickListener(){
		  @Override
		  public void onClick(View view) {
			  Intent intent = new Intent(getContext(), ActivityMyViewChartDetail.class);				
			  intent.putExtra("mode", 1);
			  intent.putExtra("dateRangeS", dateRangeS.getTime());
			  intent.putExtra("dateRangeE", dateRangeE.getTime());				
			  intent.putExtra("isInOut", isInOut);
			  intent.putExtra("mtype", mtype);
			  getContext().startActivity(intent);
		    }});
		  //-----
		  ivChartSubPie.setOnClickListener(new OnClickListener(){
		  @Override
		  public void onClick(View view) {
			  Intent intent = new Intent(getContext(), ActivityMyViewChartDetail.class);				
			  intent.putExtra("mode", 4);
			  intent.putExtra("dateRangeS", dateRangeS.getTime());
			  intent.putExtra("dateRangeE", dateRangeE.getTime());				
			  intent.putExtra("isInOut", isInOut);
			  intent.putExtra("mtype", mtype);
			  getContext().startActivity(intent);
		    }});		     
		  //-----
		  ivChartInterval.setOnClickListener(new OnClickListener(){
		  @Override
		  public void onClick(View view) {
			  Intent intent = new Intent(getContext(), ActivityMyViewChartDetail.class);				
			  intent.putExtra("mode", 2);
			  intent.putExtra("dateRangeS", dateRangeS.getTime());
			  intent.putExtra("dateRangeE", dateRangeE.getTime());				
			  intent.putExtra("isInOut", isInOut);
			  intent.putExtra("interval", interval);
			  getContext().startActivity(intent);
		    }});		     
	}
	//-------------------------------------------------------------------------------
	@Override
	public void update() {
		// The ad area is refreshed on every call before the reload starts.
		Log.i("SuperBear", this.getClass().toString() + ":update()...");				
		//-----
		PubTool.setAD(getContext(), 3.0F,
				vgAd,DataAccess.getNoAdDeadline(getContext()),true);
		//----執行緒----
		try{
			// cancel() only sets a flag. An earlier worker may still hold lockObj, so the new
			// worker waits for it and the old one stops at its next getCanceled() check.
			if (currentSubThread != null && !currentSubThread.getCanceled()){
				currentSubThread.cancel();
				Log.d("SuperBear", "取消當前執行緒," + currentSubThread.getId());				
			}					
			//-----
			currentSubThread = new SubThread(){
			@Override
			public void run() {
				super.run();				
				// Two workers would otherwise run clear() and addAll() on the shared mtypes list
				// at the same time.
				synchronized(lockObj){  //不允許同時資料庫運作
					try{if (!getCanceled()){
						// The progress bar and the full-screen block button are shown first, so
						// the user cannot act while the data loads.
						getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							try{if (!getCanceled()){
								//----								
								pb.setVisibility(View.VISIBLE);
								btnBlockView.setVisibility(View.VISIBLE);
							}}catch(Exception e){
								PubTool.handleException("SuperBear", e);
							}
						}});
						//-----
						if (getCanceled()) return;						
						// The query fills a local list first, so the shared list stays empty only
						// between clear() and addAll().
						List<Mtype> _mtypes = DataAccess.selectMtype();
						//-----
						if (getCanceled()) return;
						mtypes.clear();
						//-----
						if (getCanceled()) return;
						mtypes.addAll(_mtypes);						
						//-----
							//-----資料清單----						
							getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run() {
								try{if (!getCanceled()){
						
									//----選擇日期範圍----
								    DialogSelDays.SelResult result = DialogSelDays.getSelResult(getContext(),
									                                                             dateRangeId,
									                                                             dateRangeS,
							                                                                     dateRangeE,
							                                                                     DataAccess.getSettingWeekStart(getContext(),true));
								    dateRangeS = PubTool.getNoTimeUsePool(result.dateStart);
								    dateRangeE = PubTool.getLastSecUsePool(result.dateEnd);
								    tvSelDays.setText(result.rangeString);    
								    // A custom range shows no second line, and the empty string
								    // hides tvDaysInfo. Any other range shows the normalized start
								    // and end joined by "~".
								    String daysInfoString = result.isCustomRange ? "" : PubTool.getDateTimeString(getContext(),
								    		dateRangeS,
								    		20)+"~"+PubTool.getDateTimeString(getContext(),dateRangeE,20);
								    tvDaysInfo.setText(daysInfoString);    
                                    tvDaysInfo.setVisibility(daysInfoString.length()==0 ? View.GONE : View.VISIBLE);
								    //----
								    if (isInOut){
									    // The active side's tab gets the selected background and
									    // white text, the other gets gray text, and the whole view
									    // takes the matching background.
									    btnIn.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 2, true));
									    btnOut.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 0, false));
									    btnIn.setTextColor(Color.WHITE);
									    btnOut.setTextColor(Color.GRAY);
									    MyViewChart.this.setBackgroundResource(R.drawable.bg_pure_in);
								    }else{
									    btnIn.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 2, false));
									    btnOut.setBackground(Tool.getSelTabCorBgLCR(getActivity(), 0, true));
									    btnIn.setTextColor(Color.GRAY);
									    btnOut.setTextColor(Color.WHITE);
									    MyViewChart.this.setBackgroundResource(R.drawable.bg_pure_out);
								    }
								    //----
								    refreshSprData();//重新整理Spinner資料
								    //----
								    pb.setVisibility(View.GONE);
									btnBlockView.setVisibility(View.GONE);									
							
								 }}catch(Exception e){
								      PubTool.handleException("SuperBear", e);
								 }												
							}});				
					}}catch(Exception e){
						PubTool.handleException("SuperBear", e);						
					}							
				}								
			}};
			currentSubThread.start();			
		}catch(Exception e){
			PubTool.handleException("SuperBear", e);
		}
	}
	//-----------------------------------------------------------------------------------
	private void refreshSprData(){
		//-----
		fillSprMtypeItems();
		// The fill must come before the selection, because the selection reads the new adapter's
		// items.
		setSprMtypeSelection();
		//-----
		fillSprInterval();
		setSprIntervalSelection();
	}
	//----------
	private class SprMtypeItem{
		private Mtype item = null;
		private SprMtypeItem(Mtype item){
			this.item = item;
		}
		public Mtype getItem(){
			return item;
		}
		//-----
		public boolean isUndefItem(){
			return item == null;
		}
		//----
		@Override
		public String toString(){	
			if (item != null){
				return item.getName();
			}else{
				return MyViewChart.this.getContext().getString(R.string.unspecified);
			}	
		}
	}
	//----------------------------------------------------------------------------------	
	private void fillSprMtypeItems() {
		List<SprMtypeItem> ms = new ArrayList<SprMtypeItem>();
		for (Mtype mt : mtypes){
			// Undefined types are skipped. The expense side keeps types whose getIn() is false,
			// and the income side keeps those whose getIn() is true.
			if (!mt.getUndef()){
				if ((!isInOut && !mt.getIn()) //支出:僅移除收入 
				 || ( isInOut &&  mt.getIn())){
					ms.add(new SprMtypeItem(mt));
			    }
			}
		}					
		//-----加入未指定-----			
		ms.add(new SprMtypeItem(null));
		//-----	
		ArrayAdapter<SprMtypeItem> adapter = new ArrayAdapter<SprMtypeItem>(
				getContext(),
				android.R.layout.simple_spinner_item, 
				ms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sprMtype.setAdapter(adapter);
	}	
	//---------
	private void setSprMtypeSelection(){					
		boolean found = false;	
		if (mtype == -2){		
			// With -2, the first entry is chosen and stored in mtype. For example, with the list
			// [Food id 5, Rent id 9, unspecified], mtype becomes 5. With only the unspecified
			// entry, mtype becomes -1.
			sprMtype.setSelection(0); //未選預設第一個
			SprMtypeItem re = (SprMtypeItem)sprMtype.getAdapter().getItem(0); 
			if (re.isUndefItem()){
				mtype = -1;			
			}else{
				mtype = re.getItem().getId();
			}			
		}else if (mtype == -1){
			sprMtype.setSelection(sprMtype.getCount()-1);
		}else{
			// Looks for the stored id among the current side's entries. An id that is not in the
			// list, for example one from the other side's saved state, resets mtype to -2. The
			// recursive call then always takes the -2 branch, so it recurses only once.
			for (int i=0;i<sprMtype.getAdapter().getCount();i++){
				SprMtypeItem re = (SprMtypeItem)sprMtype.getAdapter().getItem(i);
			    if (!re.isUndefItem()){
				    if (re.getItem().getId() == mtype){
					   sprMtype.setSelection(i);
					   found = true;
					   break;
				    }		
			    }	
		    }
			if (!found){
				mtype = -2;
				setSprMtypeSelection();
			}		    
	     }	
	}	
	//-------設定統計區間下拉選單----------------------------------------------------------------------------
	private void fillSprInterval(){
		// The adapter is rebuilt from the string array on each update. Its positions are the
		// values that interval stores.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getContext(),
				R.array.ChartInterval,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sprInterval.setAdapter(adapter);		
	}		
	private void setSprIntervalSelection(){		
		sprInterval.setSelection(interval);
	}
	//---------------------------------------------------------------------------------------	
	private class SubThread extends Thread{
		/**
		 * keepRun is written on the UI thread and read on the worker thread; it is volatile, so the
		 * worker sees a cancel at its next check.
		 */
		private volatile boolean keepRun = true;
		/**
		 * Becomes true once cancel() is called and never goes back, so a cancelled worker cannot
		 * be restarted and update() always creates a new one.
		 */
		boolean getCanceled(){return !keepRun;}
		void cancel(){keepRun = false;}
	}
	//---------------------------------------------------------------------------------------
}
