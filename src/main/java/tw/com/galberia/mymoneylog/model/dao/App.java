/*
 * Sets up process-wide state when the Android process starts: it stores itself in a static field
 * for getApp, opens the greenDAO database and builds the DaoSession, clears temporary record
 * pictures, and starts or stops a background auto-add worker according to a stored config flag. A
 * registered lifecycle callback then applies the chosen theme to each newly created activity of
 * this app or the shared library. On every resume and pause, the callback also passes the activity
 * to the password checker, the network check and the page-ad helper. reSetDaoSession can be called
 * again later to reopen the database, and it closes the previous helper first.
 */
package tw.com.galberia.mymoneylog.model.dao;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.greendao.database.Database;

import tw.com.galberia.mymoneylog.ActivityChkPwd;
import tw.com.galberia.mymoneylog.ActivityEditRecord;
import tw.com.galberia.mymoneylog.ActivityMultiPage;
import tw.com.galberia.mymoneylog.AppVerTool;
import tw.com.galberia.mymoneylog.R;
import tw.com.galberia.mymoneylog.model.PwdChecker;
import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.publib.AppVerToolBase;
import tw.com.galberia.publib.ChkAppNetworkOrExit;
import tw.com.galberia.publib.PageAdShowHelp;
import tw.com.galberia.publib.PubTool;

public class App extends MultiDexApplication {
    /**
     * Vars holds in-memory lists of sample records, budgets and money accounts; each list stays
     * null until its first addSample call, so readers must check for null.
     */
    public final Vars vars = new Vars();
    public class Vars{
        public boolean showSamplesNeedDelInfo=false;
        public List<Record> samplesRecord=null;
        public List<Budget> samplesBudget=null;
        public List<MoneyAc> samplesMoneyAc=null;
        /**
         * Each varargs overload creates its list before adding, so a call with no arguments still
         * leaves an empty, non-null list; arguments are appended in the order given.
         */
        public void addSample(Record... r){
            if(samplesRecord==null) samplesRecord=new ArrayList<>();
            samplesRecord.addAll(Arrays.asList(r));
        }
        public void addSample(Budget... r){
            if(samplesBudget==null) samplesBudget=new ArrayList<>();
            samplesBudget.addAll(Arrays.asList(r));
        }
        public void addSample(MoneyAc... r){
            if(samplesMoneyAc==null) samplesMoneyAc=new ArrayList<>();
            samplesMoneyAc.addAll(Arrays.asList(r));
        }
    }
    private static final boolean ENCRYPTED = false;
    private static final String DBName="MyMoneyLog.db";
    /**
     * Assigned in onCreate; getApp returns null before that point.
     */
    private static App app;
    private DaoSession daoSession;//單例模式，跨整個application的
    /**
     * Kept so reSetDaoSession can close the previous open helper before opening a new one.
     */
    private MyOpenHelper helper;
    
    private PageAdShowHelp pageAdShowHelp;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the database is opened, so getApp already returns this instance for the
        // rest of onCreate.
        App.app =this;
        PubTool.currentRefApp=this;
        AppVerToolBase.setSingleton(new AppVerTool(this));
        
        //AdMob初始化
        MobileAds.initialize(this, initializationStatus -> {
        });
        // The session is built before the DataAccess calls below run.
        reSetDaoSession();
        
        clearRecordPicTemp();
        
        // Passing true makes restartTimerAutoAdd run the first auto-add round synchronously on
        // this thread before the worker starts; when the flag is off, any existing worker is
        // cancelled instead.
        if(DataAccess.getConfig_AUTO_ADD_ENABLE(this)) restartTimerAutoAdd(true);
        else stopTimerAutoAdd();
        
        registerActivityLifecycleCallbacks(callback);
        // The ad helper gets the 10-minute interval; it is created after
        // the callbacks are registered, so a resume arriving before this line would hit a null
        // field.
        pageAdShowHelp =new PageAdShowHelp(this, Tool.USE_TIME_SUM_FOR_PAGE_AD, ()->DataAccess.getNoAdDeadline(this), App::isMyOwnClass);
        
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext loads the secondary dex files before onCreate,
        // which needs classes that may live in them.
        MultiDex.install(this);
    }
    
    /**
     * Closes any previous helper, then opens a writable database and replaces daoSession; a
     * failure while closing is logged and does not stop the reopen. Callers that kept the old
     * session still hold the previous object.
     */
    public void reSetDaoSession(){
        /////////////讀資料庫設定和open/////////////////////
        try{
            if(helper!=null) helper.close();
        }catch (Exception e){
            PubTool.handleException("MoneyLogTag",e);
        }
        helper = new MyOpenHelper(this, DBName);
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
        
        // Initial rows are inserted only when the helper returns false: first the
        // undefined-category data, then the sample data.
        if(!helper.getHasInitDataThenSetTrue()){
            Log.i("MoneyLogTag","DB新建立");
            DataAccess.insertInitUndefData();
            DataAccess.insertSampleData(this.getApplicationContext());
        }
        
    }
    
    /**
     * 約1/10機率直接清除全部暫存圖，否則延遲1秒後在背景依時間清除
     * */
    private void clearRecordPicTemp() {
        try{
            // Roughly one launch in ten deletes every temp picture synchronously: a time ending in
            // 0, e.g. 1700, gives 1700 % 10 == 0; a time such as 1703 instead schedules the
            // time-based delete on a background thread.
            if(System.currentTimeMillis()%10==0){
                DataAccess.deleteRecordPicTempAll();
            }else {
                // This thread catches its own exceptions, because the outer catch only covers
                // starting it; the one-second sleep delays the delete until after startup.
                new Thread(()->{
                    try{
                        Thread.sleep(1000);
                        DataAccess.deleteRecordPicTempByTime(System.currentTimeMillis());
                    }catch (Exception e){
                        PubTool.handleException("MoneyLogTag",e);
                    }
                }).start();
            }
        }catch (Exception e){
            PubTool.handleException("MoneyLogTag",e);
        }
    }
    
    /**
     * Returns a two-element array: index 0 is the directory holding the database file, index 1 is
     * the file name.
     */
    public String[] getDbDirAndName(){
        String dbPath=this.getDatabasePath(App.DBName).getParent();
        return new String[]{dbPath, App.DBName};
        
    }
    
    public static App getApp(){
        return App.app;
    }
    
    public DaoSession getDaoSession() {
        return daoSession;
    }
    
    /**
     * 自動新增相關服務
     */
    private SubThread timerAutoAdd=null;
    /**
     * Serialises execAutoAddWork between the synchronous first round on the caller's thread and
     * the worker rounds, including a cancelled worker that is still finishing a round.
     */
    private final Object lockObjAutoAdd=new Object();
    /**
     * firstRunInCurrentThread decides who runs the first round: true runs execAutoAddWork(true) on
     * the caller before the worker starts, and the worker then skips its own first pass; false
     * leaves the first round to the worker, which always passes false.
     */
    public void restartTimerAutoAdd(boolean firstRunInCurrentThread){
        try{
            stopTimerAutoAdd();
            if(firstRunInCurrentThread){
                synchronized (lockObjAutoAdd){
                    Tool.execAutoAddWork(true);
                }
            }
            
            //用thread
            timerAutoAdd =new SubThread(){
                // Counts loop passes. With firstRunInCurrentThread true, pass 1 only sleeps, so
                // the worker's first work happens on pass 2, about 60 seconds after start.
                long timerRunCount=0;
                @Override
                public void run() {
                    super.run();
                    try{
                        while(!getCanceled()){
                            timerRunCount++;
                            ////每回合要做的事
                            try{
                                // Example: with firstRunInCurrentThread false, passes 1, 2, 3 all
                                // run; with true, pass 1 is skipped and passes 2, 3 run.
                                if((timerRunCount==1 && firstRunInCurrentThread==false)
                                        || timerRunCount>1){
                                    synchronized (lockObjAutoAdd){
                                        Tool.execAutoAddWork(false);
                                    }
                                }
                            }catch (Exception e){
                                PubTool.handleException("MoneyLogTag", e);
                            }
                            
                            //每60秒執行一次，每秒檢查是否已取消
                            for(int i=0; i<60; i++){
                                java.lang.Thread.sleep(1000);
                                if(getCanceled()) break;
                            }
                        }
    
                    }catch (Exception e){
                        PubTool.handleException("MoneyLogTag",e);
                    }
                }
            };
            // Marked as a daemon so this worker does not keep the VM alive.
            timerAutoAdd.setDaemon(true);
            timerAutoAdd.start();
        }catch (Exception e){
            PubTool.handleException("MoneyLogTag",e);
        }
        
    }
    
    /**
     * Only sets the flag and does not wait for the thread; the reference is kept, so repeated
     * calls on an already cancelled worker do nothing.
     */
    public void stopTimerAutoAdd(){
        try{
            if(timerAutoAdd!=null && !timerAutoAdd.getCanceled()){
                timerAutoAdd.cancel();
            }
        }catch (Exception e){
            PubTool.handleException("MoneyLogTag",e);
        }
    }
    
    /**
     * Cancellation works only through a flag that is checked between rounds; keepRun is volatile,
     * so the worker sees another thread's write at its next check.
     */
    private class SubThread extends Thread{
        private volatile boolean keepRun=true;
        boolean getCanceled(){return !keepRun;}
        void cancel(){keepRun=false;}
    }
    
    public int needRestartAppForThemeChange=0;
    /**
     * Runs from onActivityCreated, which fires during the activity's own onCreate. Activities
     * outside the app and library packages are skipped.
     */
    private void setForCustomActivityTheme(Activity activity){
        try{
            if(!isMyOwnClass(activity)) return;
            
            // Theme values 0 to 4 pick a style variant; any other value keeps the base style set
            // just before, e.g. theme 7 on ActivityMultiPage gives AppTheme_NoActionBar.
            int theme=DataAccess.getConfig_APP_THEME(activity);
            // The comparison uses the exact class, so a subclass of ActivityMultiPage or
            // ActivityEditRecord falls through to the general branch.
            if(activity.getClass().equals(ActivityMultiPage.class)){
                int STYLE_ID=R.style.AppTheme_NoActionBar;
                if(theme==0){
                    STYLE_ID=R.style.AppTheme_NoActionBar;
                }else if(theme==1){
                    STYLE_ID=R.style.AppTheme_NoActionBar_1;
                }else if(theme==2){
                    STYLE_ID=R.style.AppTheme_NoActionBar_2;
                }else if(theme==3){
                    STYLE_ID=R.style.AppTheme_NoActionBar_3;
                }else if(theme==4){
                    STYLE_ID=R.style.AppTheme_NoActionBar_4;
                }
                activity.setTheme(STYLE_ID);
            }else if(activity.getClass().equals(ActivityEditRecord.class)){
                int STYLE_ID=R.style.ActivityTransparent;
                if(theme==0){
                    STYLE_ID=R.style.ActivityTransparent;
                }else if(theme==1){
                    STYLE_ID=R.style.ActivityTransparent_1;
                }else if(theme==2){
                    STYLE_ID=R.style.ActivityTransparent_2;
                }else if(theme==3){
                    STYLE_ID=R.style.ActivityTransparent_3;
                }else if(theme==4){
                    STYLE_ID=R.style.ActivityTransparent_4;
                }
                activity.setTheme(STYLE_ID);
            }else {
                //其他Page
                int STYLE_ID=R.style.AppTheme;
                if(theme==0){
                    STYLE_ID=R.style.AppTheme;
                }else if(theme==1){
                    STYLE_ID=R.style.AppTheme_1;
                }else if(theme==2){
                    STYLE_ID=R.style.AppTheme_2;
                }else if(theme==3){
                    STYLE_ID=R.style.AppTheme_3;
                }else if(theme==4){
                    STYLE_ID=R.style.AppTheme_4;
                }
                activity.setTheme(STYLE_ID);
            }
        }catch (Exception e){
            PubTool.handleException("MoneyLogTag",e);
        }
    }
    
    /**
     * Compares package prefixes, so activities in the app package, the shared library package or
     * any of their subpackages count as own classes.
     */
    private static boolean isMyOwnClass(Activity activity){
        String mainClassPackName=activity.getClass().getPackage().getName();
        String appPackName = R.class.getPackage().getName();
        String publibPackName = tw.com.galberia.publib.R.class.getPackage().getName();
        if(mainClassPackName.startsWith(appPackName)
                || mainClassPackName.startsWith(publibPackName)){
            return true;
        }
        return false;
    }
    
    
    
    
    private Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setForCustomActivityTheme(activity);
        }
    
        @Override
        public void onActivityResumed(Activity activity) {
            try{
                // The password check runs first and the network check second; both results feed
                // the ad condition below.
                boolean chkPwdShown=PwdChecker.getInst(App.this)
                        .doOnActivityResumed(activity, ActivityMultiPage.class);
    
                boolean tempAD=ChkAppNetworkOrExit.getInst().doOnActivityResume(
                        activity, ActivityMultiPage.class, 1617159600000L
                        , ()-> DataAccess.getNoAdDeadline(activity)
                        , ()->activity.getClass().equals(ActivityChkPwd.class));
    
                boolean finalChkPwdShown = chkPwdShown;
                boolean finalTempAD = tempAD;
                try{
                    // The ad may show only when all four conditions hold: the password checker
                    // would not end the app on cancel, no password screen was just shown, the
                    // network check returned false, and the activity is not ActivityChkPwd. The
                    // condition is evaluated only when the helper calls the supplier.
                    PubTool.IMyOInterface iAdShow = ()-> {
                        return !PwdChecker.getInst(App.this).isNeedEndAppIfChkPwdCancel()
                                && !finalChkPwdShown
                                && !finalTempAD
                                && !activity.getClass().equals(ActivityChkPwd.class);
                    };
                    // The helper gets the condition as a supplier, and the lambda casts the
                    // interface's result to Boolean.
                    pageAdShowHelp.doOnActivityResumed(activity,()->(Boolean) iAdShow.runAndReturn());
                    
                }catch (Exception e){
                    PubTool.handleException("MoneyLogTag",e);
                }
                
            }catch (Exception e){
                PubTool.handleException("MoneyLogTag",e);
            }
        }
    
        @Override
        public void onActivityPaused(Activity activity) {
            try{
                // Pause is forwarded in the same order as resume: the password checker first, then
                // the ad helper.
                PwdChecker.getInst(App.this).doOnActivityPaused(activity);
                pageAdShowHelp.doOnActivityPaused(activity);
            }catch (Exception e){
                PubTool.handleException("MoneyLogTag",e);
            }
        }
    
        @Override
        public void onActivityStarted(Activity activity) {
        }
    
        @Override
        public void onActivityStopped(Activity activity) {
        }
    
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
    
    
    /**
     * Entry point for activities to request a page ad; exceptions from the helper are logged, not
     * thrown.
     */
    public void tryShowPageAdDuringActivity(Activity activity, @Nullable Runnable checkShowCondition) {
        try {
            pageAdShowHelp.tryShowPageAdDuringActivity(activity, checkShowCondition);
        }catch (Exception e){
            PubTool.handleException("MoneyLogTag",e);
        }
    }
    
}
