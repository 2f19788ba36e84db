/*
 * Runs the app's main screen: a ViewPager of ten feature pages, switched from a navigation drawer,
 * the toolbar, the back key and the lifecycle callbacks. MyViewPagerList maps page indexes 0–9 to
 * page values 0, 100, …, 900. SectionsPagerAdapter builds a PlaceholderFragment for each index,
 * and that fragment builds its page through createMyViewInst and tags the page with the value
 * string, so the activity can find a live page with findViewWithTag. Every page change first
 * records the new index in VpCurrentIndex and then calls update(), which moves the pager,
 * refreshes the page and syncs the title, the checked drawer item and the action-more menu item.
 * Each fragment keeps its own page's state, and the activity saves the index pair and the resume
 * count.
 */
package tw.com.galberia.mymoneylog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.Budget;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.MoneyAc;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.publib.DialogCheckExit;
import tw.com.galberia.publib.PubTool;

/**
 * Also the drawer's item listener, so onNavigationItemSelected receives every drawer tap.
 */
public class ActivityMultiPage extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    // 跳轉用, 請求碼
    public static final int REQ_MYVIEW_0 = 0, REQ_MYVIEW_2 = 2, REQ_MYVIEW_4 = 4, REQ_MYVIEW_5 = 5, REQ_MYVIEW_6 = 6, REQ_MYVIEW_9 = 9, REQ_MYVIEW_10 = 10;

    private ViewPager vp = null;
    private NavigationView navigationView = null;
    private Menu menu;
    /**
     * Holds the current and previous page indexes that the pager, back handling and update() all
     * read; the pager itself never decides the page.
     */
    private VpCurrentIndex vpCurrentIndex = new VpCurrentIndex();
    /**
     * This count is saved and restored through the instance-state bundle, so a recreated activity
     * keeps its value, and the one-time work in onResume runs only when the count reaches exactly
     * 1.
     */
    private int resumeCountUntilNormalEnd = 0; // 正常結束 Activity(有呼叫到 onResume())後, resumeCount 會增加, 意外結束 Activity(如螢幕旋轉)再回來, resumeCount 不會增加
    /**
     * Created in onCreate and used on the first resume to decide whether to show the version news
     * dialog.
     */
    private MyMoneyLogVerNewsTool myMoneyLogVerNewsTool = null;

    /**
     * Wires the toolbar, drawer and pager, picks the starting page, and reopens the theme dialog
     * after a theme restart; the pager is not moved here, because onResume calls update()
     * afterwards.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_page);

        Toolbar toolbar = findViewById(R.id.activity_multi_page_tool_bar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.activity_multi_page_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                ActivityMultiPage.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.activity_multi_page_nav_view);
        // The drawer does not save its own checked state; update() sets the checked item from
        // vpCurrentIndex instead.
        navigationView.setSaveEnabled(false);
        navigationView.setNavigationItemSelectedListener(ActivityMultiPage.this);
        // A null tint list leaves the menu icons in their own colours instead of a single theme
        // tint.
        navigationView.setItemIconTintList(null);

        vp = findViewById(R.id.activity_multi_page_vp);
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(sectionsPagerAdapter);
        // The pager does not restore its own position; the index comes from vpCurrentIndex, which
        // onRestoreInstanceState refills and update() applies.
        vp.setSaveEnabled(false);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {

                Log.d("AppLog", getClass().getName()+":onPageSelected(...)");
                // Swipes that land on the index already recorded are ignored, which also stops
                // re-entry when update() calls setCurrentItem with that same index.
                if(position!=vpCurrentIndex.getCurrentIndex()){

                    vpCurrentIndex.setCurrentIndex(position);
                    // 注意要在設定vpCurrentIndex後, 再呼叫update().(update()內的vp.setCurrentItem()可能再次進入onPageSelected(...))
                    update();
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        myMoneyLogVerNewsTool = new MyMoneyLogVerNewsTool(ActivityMultiPage.this);

        //客製啟始頁面
        int startPage = DataAccess.getSettingStartPage(this);
        // A stored start page from 0 to 9 becomes the current index; for example 3 opens the
        // calendar page. Any other value except -1 is rewritten to -1, and -1 leaves the default
        // index 0.
        if( startPage>=0 && startPage<MyViewPagerList.size ){
            vpCurrentIndex.setCurrentIndex(startPage);
            vpCurrentIndex.clearLastIndex(); // 客製啟始頁面優先, 清除上一個頁面
        }else if( startPage!=-1 ){
            //setting值不合法重置為-1
            DataAccess.setSettingStartPage(this, -1);
        }

        //主題變更重啟頁面後, 再次顯示主題設定
        try {
            // The theme dialog sets this flag to 1 just before it restarts the activity; clearing
            // it here means the dialog reopens only once after each restart.
            if (App.getApp().needRestartAppForThemeChange == 1) {

                App.getApp().needRestartAppForThemeChange = 0;
                // The dialog is posted to the main looper with a 100 ms delay instead of being
                // built inside onCreate.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startShowThemeSettingDlg();
                    }
                }, 100);
            }
        }catch(Exception e ){
            // A failure in the theme check is passed to the shared handler and does not stop the
            // activity from starting.
            PubTool.handleException(e);
        }
    }

    /**
     * Keeps the menu so update() can later toggle the action-more item; if the current page view
     * does not exist yet, the item keeps the visibility set in the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;
        getMenuInflater().inflate(R.menu.multi_page, menu);

        // The pages are tagged with their value string; for example index 4 gives the tag "400".
        String viewPagerInstanceName = Integer.toString( MyViewPagerList.getValueByIndex(vpCurrentIndex.getCurrentIndex()) );
        View myView = vp.findViewWithTag(viewPagerInstanceName);
        if(null!=myView && myView instanceof MyView){

            MyView mv = (MyView)myView;
            menu.findItem(R.id.menu_multi_page_action_more).setVisible(mv.needActionMore());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Forwards the action-more tap to the page on screen, but only if that page exists and
        // still asks for the action.
        if (id == R.id.menu_multi_page_action_more) {

            String viewPagerInstanceName = Integer.toString( MyViewPagerList.getValueByIndex(vpCurrentIndex.getCurrentIndex()) );
            View myView = vp.findViewWithTag(viewPagerInstanceName);
            if(null!=myView && myView instanceof MyView){
                MyView mv = (MyView)myView;
                if( mv.needActionMore() ){
                    mv.passActionMore();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each resume calls update() to reapply the saved page index and refresh that page, whether
     * the resume follows a start, a restore or a return from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        resumeCountUntilNormalEnd++;

        update();

        // 只在第一次 onResume() 時顯示版本消息, 嘗試備份, 檢查縮圖尺寸設定
        try{
            // This block runs only on the first resume: the activity has just been created, or it
            // was recreated and restored a count of 0.
            if(resumeCountUntilNormalEnd==1) {

                myMoneyLogVerNewsTool.checkThenTryShowVerNewsDiag();

                // A backup attempt whose completion callback does nothing, so the screen does not
                // wait for it.
                Tool.startTryBackup(ActivityMultiPage.this, true, () -> {});


                long[] ver = DataAccess.getConfig_ZIP_IMG_SIZE_20200512(this);
                // The stored pair {-1, -1} marks this image-size check as done, and an array with
                // fewer than two entries skips it. If custom icons or record pictures exist, the
                // resize screen opens; otherwise the done marker is written at once.
                if(ver.length>=2 && !(ver[0]==-1 && ver[1]==-1)){

                    if( DataAccess.selectCustomIconCount()>0 || DataAccess.selectRecordPicCount()>0 ){
                        Intent intent = new Intent(ActivityMultiPage.this, ActivityZipImgSize.class);
                        startActivity(intent);
                    }else{
                        DataAccess.setConfig_ZIP_IMG_SIZE_20200512(this, new long[]{-1, -1} );
                    }
                }
            }
        }catch( Exception e ){
            PubTool.handleException(e);
        }

        try{
            // The flag is cleared before the dialog is built, so the welcome dialog about sample
            // data appears at most once per setting of the flag.
            if (App.getApp().vars.showSamplesNeedDelInfo ){
                App.getApp().vars.showSamplesNeedDelInfo = false;
                // show dialog
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setIcon(R.mipmap.ic_launcher);
                dialog.setTitle(getString(R.string.welcome));
                dialog.setMessage(R.string.we_have_provided_some_examples___);
                dialog.setPositiveButton(android.R.string.ok, null);
                // Deletes every sample record, budget and money account, sets each list to null so
                // a later press has nothing to repeat, and then calls update() so the visible page
                // stops showing the samples.
                dialog.setNeutralButton(R.string.delete_now, (dialog1, which) -> {
                    if(App.getApp().vars.samplesRecord!=null) {
                        for(Record record : App.getApp().vars.samplesRecord ){
                            DataAccess.deleteRecord(record);
                        }
                        App.getApp().vars.samplesRecord=null;
                    }

                    if(App.getApp().vars.samplesBudget!=null) {
                        for(Budget budget : App.getApp().vars.samplesBudget ){
                            // A budget with no main or sub type id is deleted with -1 in that
                            // slot.
                            DataAccess.deleteBudget(
                                    budget.getMtypeId()==null?-1:budget.getMtypeId(),
                                    budget.getStypeId()==null?-1:budget.getStypeId());
                        }
                        App.getApp().vars.samplesBudget=null;
                    }

                    if(App.getApp().vars.samplesMoneyAc!=null) {
                        for(MoneyAc moneyAc : App.getApp().vars.samplesMoneyAc ){
                            DataAccess.deleteMoneyAc(moneyAc.getId());
                        }
                        App.getApp().vars.samplesMoneyAc=null;
                    }

                    update();
                    dialog1.dismiss();
                });
                // The dialog cannot be dismissed by tapping outside it or pressing back, so the
                // user must choose OK or delete now.
                dialog.setCancelable(false);
                dialog.show();
            }
        }catch(Exception e){
            PubTool.handleException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as "last,current"; for example previous page 2 and current page 5 give "2,5".
        outState.putString("vpIndexState", vpCurrentIndex.getState());
        outState.putInt("resumeCountUntilNormalEnd", resumeCountUntilNormalEnd);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        vpCurrentIndex.setState(savedInstanceState.getString("vpIndexState"));
        resumeCountUntilNormalEnd = savedInstanceState.getInt("resumeCountUntilNormalEnd");
    }

    /**
     * Passes the result to every page view that exists, so the page that made the request can act
     * on it. Pages that were never created, or whose view was destroyed, are skipped because
     * findViewWithTag returns null for them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 由ActivityMultiPage把 onActivityResult 傳遞給 PlaceholderFragment(View) 因 PlaceholderFragment(View) 是各功能頁的 root(最上層), 故一傳到 PlaceholderFragment(View) 基本上就可以在裡面處理(不用再往各子View傳遞)
        for(int i=0; i<MyViewPagerList.size; i++ ){
            String viewPagerInstanceName = Integer.toString( MyViewPagerList.getValueByIndex(i) );
            View myView = vp.findViewWithTag(viewPagerInstanceName);
            if(null!=myView && myView instanceof MyView){

                MyView mv = (MyView)myView;
                mv.passActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Builds the page for a page value (0–900) and throws if the value is unknown. Three pages are
     * given their request codes as lambdas; these codes come back through onActivityResult, which
     * forwards each one to every live page.
     */
    private static MyView createMyViewInst(int type, Activity activity){
        MyView r;
        if( type==MyViewPagerList.ADD ){
            // The lambdas give this page its request codes.
            r = new MyViewEditRecord(activity, MyViewEditRecord.class.getName(), ()->REQ_MYVIEW_0 , ()->REQ_MYVIEW_6 ,()->REQ_MYVIEW_10, false);
        }else if( type==MyViewPagerList.OVERVIEW ){
            r = new MyViewOverview(activity, MyViewOverview.class.getName());
        }else if( type==MyViewPagerList.DATERANGE ){
            r = new MyViewRecordList(activity, MyViewRecordList.class.getName(), 0);
        }else if( type==MyViewPagerList.CALENDAR ){
            // The date-range and calendar pages use one class with modes 0 and 1; the "-1" suffix
            // keeps their instance names distinct.
            r = new MyViewRecordList(activity, MyViewRecordList.class.getName()+"-1", 1);
        }else if( type==MyViewPagerList.CHART ){
            r = new MyViewChart(activity, MyViewChart.class.getName());
        }else if( type==MyViewPagerList.STATISTICS ){
            r = new MyViewStatistics(activity, MyViewStatistics.class.getName());
        }else if( type==MyViewPagerList.BUDGET ){
            r = new MyViewBudget(activity, MyViewBudget.class.getName());
        }else if( type==MyViewPagerList.MONEY_AC ) {
            r = new MyViewMoneyAc(activity, MyViewMoneyAc.class.getName());
        }else if( type==MyViewPagerList.MAINTAIN ) {
            // The lambdas pass this page its request codes.
            r = new MyViewEditTypes(activity, MyViewEditTypes.class.getName(), ()->REQ_MYVIEW_2, ()->REQ_MYVIEW_9);
        }else if( type==MyViewPagerList.MORE ) {
            // The first lambda maps a sub-request index to a request code: 0 gives REQ_MYVIEW_4, 1
            // gives REQ_MYVIEW_5, and any other index throws. The second lambda gives this page
            // the hosting activity's drawer view.
            r = new MyViewMore(
                    activity,
                    MyViewMore.class.getName(),
                    index -> {
                        if(index==0){
                            return REQ_MYVIEW_4;
                        }else if (index==1){
                            return REQ_MYVIEW_5;
                        }else {
                            throw new RuntimeException("no such case!");
                        }
                    },
                    ()-> {
                        try {
                            // If the activity is not an ActivityMultiPage, the cast fails and the
                            // exception is passed to the handler, and the lambda returns null.
                            return ((ActivityMultiPage)activity).navigationView;
                        }catch(Exception e){
                            PubTool.handleException(e);
                        }
                        return null;
                    });
        }else{
            throw new RuntimeException("case not found");
        }

        return r;
    }

    /**
     * The back key works in three stages: close an open drawer, otherwise return once to the
     * previous page, otherwise start the exit flow with a feedback prompt or an exit confirmation.
     */
    @Override
    public void onBackPressed() {
        if( closeDrawer() ){
            // 關閉Drawer時, 不執行其它動作
            return;
        }else if(vpCurrentIndex.getLastIndex()!=-1 ){
            // Goes back only one step: if current is 5 and last is 2, setCurrentIndex makes
            // current 2 and last 5, and clearing then sets last to -1, so the next back press
            // exits.
            vpCurrentIndex.setCurrentIndex(vpCurrentIndex.getLastIndex());
            vpCurrentIndex.clearLastIndex();
            update();
        }else{
            // Set when the plain exit confirmation should be shown instead of the feedback dialog.
            boolean dlgExitCheckNeedTry = false;
            if( DataAccess.getConfigShowFeedBackBeforeExit(this) ){

                // The counter grows only while the feedback prompt is enabled. For example, a
                // count going from 19 to 20 shows the feedback dialog, and 21 shows the normal
                // confirmation.
                DataAccess.putConfigBackPressedCount(this, DataAccess.getConfigBackPressedCount(this) + 1);

                // The count is raised by 1 on each exit attempt while feedback is enabled. On
                // counts 10, 20, 30 and so on the feedback dialog takes the place of the exit
                // confirmation.
                if( DataAccess.getConfigBackPressedCount(this)%10==0 ){ // 10的倍數

                    AlertDialog.Builder builderForFeedBack = new AlertDialog.Builder(this);
                    builderForFeedBack.setIcon(R.drawable.publib_ic_star);
                    builderForFeedBack.setTitle(R.string.before_exit);
                    builderForFeedBack.setMessage(R.string.feedback_message_1);
                    // Opens this app's page in the store app through the market URI. A missing
                    // store app or any other error only shows a toast, and the backup-then-exit
                    // still follows.
                    builderForFeedBack.setPositiveButton(R.string.continue_, (dialog, which) -> {

                        try {
                            String appPackgeName = getPackageName();
                            Uri uri = Uri.parse("market://details?id=" + appPackgeName);
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            // The store opens as a separate task instead of on top of this
                            // activity's stack.
                            myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(this, getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                            PubTool.handleException(e);
                        }catch(Exception e){
                            Toast.makeText(this, getString(R.string.error)+" : "+e.toString(), Toast.LENGTH_SHORT).show();
                            PubTool.handleException(e);
                        }

                        Tool.startTryBackup(this, false, ()->{
                            // The activity exits in the backup callback, so the exit runs when the
                            // backup step finishes instead of right after the tap.
                            super.onBackPressed();
                        });
                    });
                    // Turns the prompt off for good; from then on every exit attempt goes to the
                    // plain confirmation.
                    builderForFeedBack.setNegativeButton(R.string.never_ask_me_again, (dialog, which) -> {

                        DataAccess.putConfigShowFeedBackBeforeExit(ActivityMultiPage.this, false);

                        Tool.startTryBackup(this, false, ()->{
                            super.onBackPressed();
                        });
                    });
                    // Leaves the setting on, so the prompt returns at the next multiple of 10.
                    builderForFeedBack.setNeutralButton(R.string.remind_me_later, (dialog, which)-> {

                        Tool.startTryBackup(this, false, ()->{
                            super.onBackPressed();
                        });
                    });
                    builderForFeedBack.show();
                }else{
                    dlgExitCheckNeedTry = true;
                }
            }else{
                dlgExitCheckNeedTry = true;
            }

            if(dlgExitCheckNeedTry){

                // 雙重確認再離開
                DialogCheckExit dialogCheckExit = new DialogCheckExit(this, R.mipmap.ic_launcher) {
                    @Override
                    protected void OnOkClick() {

                        // Runs the dialog's own OK handling first, then the backup, and leaves
                        // only in the backup callback.
                        super.OnOkClick();
                        // 加入備份(若有設備份才備份), 結束後再離開
                        Tool.startTryBackup(ActivityMultiPage.this, false, ()->{
                            // The qualified ActivityMultiPage.super is needed here, because inside
                            // this anonymous class a plain super would refer to DialogCheckExit.
                            ActivityMultiPage.super.onBackPressed();
                        });
                    }

                    @Override
                    protected void OnCancelClick() {
                        super.OnCancelClick();
                    }
                };
                dialogCheckExit.show();
            }
        }
    }

    /**
     * Items for the ten pages set a target index and leave needChangePage true. The theme, VIP,
     * rating, other-apps and privacy items do their action and set it false, and an unknown id
     * throws.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Log.d("AppLog", getClass().getName()+":onNavigationItemSelected(...)");
        boolean needChangePage = true;
        int newVpCurrentIndex=-1;
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_view_add) {

            // indexOf turns a page value into a pager index by dividing by 100; for example
            // MAINTAIN gives 800/100 = 8.
            newVpCurrentIndex = MyViewPagerList.indexOf(MyViewPagerList.ADD);

        } else if (id == R.id.nav_view_overview) {

            newVpCurrentIndex = MyViewPagerList.indexOf(MyViewPagerList.OVERVIEW);

        } else if (id == R.id.nav_view_date_range_list) {

            newVpCurrentIndex = MyViewPagerList.indexOf(MyViewPagerList.DATERANGE);

        } else if (id == R.id.nav_view_calendar_list){

            newVpCurrentIndex = MyViewPagerList.indexOf(MyViewPagerList.CALENDAR);

        } else if (id == R.id.nav_view_chart) {

            newVpCurrentIndex = MyViewPagerList.indexOf(MyViewPagerList.CHART);

        } else if (id == R.id.nav_view_statistics) {

            newVpCurrentIndex = MyViewPagerList.indexOf(MyViewPagerList.STATISTICS);

        } else if (id == R.id.nav_view_budget) {

            newVpCurrentIndex = MyViewPagerList.indexOf(MyViewPagerList.BUDGET);

        } else if (id == R.id.nav_view_money_ac) {

            newVpCurrentIndex = MyViewPagerList.indexOf(MyViewPagerList.MONEY_AC);

        } else if (id == R.id.nav_view_maintain) {

            newVpCurrentIndex = MyViewPagerList.indexOf(MyViewPagerList.MAINTAIN);

        } else if( id == R.id.nav_view_more){

            newVpCurrentIndex = MyViewPagerList.indexOf(MyViewPagerList.MORE);
        } else if (id == R.id.nav_view_theme){

            startShowThemeSettingDlg();
            // The theme dialog may restart the activity, so no page change is applied afterwards.
            needChangePage =false;

        } else if (id == R.id.nav_view_vip) {

            Intent intent = new Intent(this, ActivityVipMyMoneyLog.class);
            startActivity(intent);
            needChangePage =false;

        } else if (id == R.id.nav_view_give_five_stars) {

            AlertDialog.Builder builderForFeedBack = new AlertDialog.Builder(this);
            builderForFeedBack.setIcon(R.drawable.publib_ic_star);
            builderForFeedBack.setTitle(getString(R.string.feedback));
            builderForFeedBack.setMessage(R.string.feedback_message_1);
            builderForFeedBack.setPositiveButton(R.string.continue_, (dialog, which) -> {

                // 評論五顆星跳到App評論頁
                try {
                    String appPackgeName = getPackageName();
                    Uri uri = Uri.parse("market://details?id=" + appPackgeName);
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ActivityMultiPage.this, getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                    PubTool.handleException(e);
                }catch (Exception e){
                    Toast.makeText(ActivityMultiPage.this, getString(R.string.error) + " : " + e.toString(), Toast.LENGTH_SHORT).show();
                    PubTool.handleException(e);
                }

            });
            builderForFeedBack.setNegativeButton(android.R.string.cancel, null);
            builderForFeedBack.show();

            needChangePage = false;

        } else if (id == R.id.nav_view_more_apps) {

            // 開啟開發者的其它 App 頁面
            try {
                // Opens the developer's app listing in any app that handles the link; a failure
                // only shows a toast.
                String url = "https://play.google.com/store/apps/dev?id=DEVELOPER_ID";
                Uri uri = Uri.parse(url);
                Intent myAppLink = new Intent(Intent.ACTION_VIEW, uri);
                myAppLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myAppLink);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ActivityMultiPage.this, getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                PubTool.handleException(e);
            }catch(Exception e){
                Toast.makeText(ActivityMultiPage.this, getString(R.string.error)+" : "+e.toString(), Toast.LENGTH_SHORT).show();
                PubTool.handleException(e);
            }

            needChangePage = false;

        } else if (id == R.id.nav_view_privacy_policy) {

            try {
                String url = "https://sites.google.com/view/sample-policy-site/";
                // The lang string resource picks one of three policy pages: "zh", "zh-rTW", or the
                // default page for any other value.
                if( getString(R.string.lang).equals("zh") ){
                    url = "https://sites.google.com/view/sample-policy-site/ch";
                }else if( getString(R.string.lang).equals("zh-rTW") ){
                    url = "https://sites.google.com/view/sample-policy-site/tw";
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }catch( ActivityNotFoundException e){
                Toast.makeText(ActivityMultiPage.this, getString(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
                PubTool.handleException(e);
            }

            needChangePage = false;
        }else{
            throw new RuntimeException("case not found");
        }

        // The page changes only when a page item chose an index other than the current one, and
        // setCurrentIndex records the old index for the back key.
        if(needChangePage && newVpCurrentIndex!=vpCurrentIndex.getCurrentIndex()){
            vpCurrentIndex.setCurrentIndex(newVpCurrentIndex);
            update();
        }
        // The drawer closes after every handled item, whether or not the page changed.
        closeDrawer();

        // Returning true makes the drawer mark the tapped item as selected. update() may have
        // checked the new page item already.
        return true; // true:代表要顯示為選取狀態
    }

    /**
     * Pushes vpCurrentIndex into the UI. It moves the pager, which can call onPageSelected again
     * but stops at its equal-index guard, then refreshes the live page and updates the title and
     * the checked drawer item. Callers must set the index first.
     */
    private void update() {
        Log.d("AppLog", "呼叫ActivityMultiPage.update()...");
        vp.setCurrentItem(vpCurrentIndex.getCurrentIndex());

        // 抓出當前 pager 上的 view 呼叫 update().
        // 用findViewWithTag()找功能頁, 功能頁尚未建立時為 null.
        String viewPagerInstanceName = Integer.toString( MyViewPagerList.getValueByIndex(vpCurrentIndex.getCurrentIndex()) );
        View f = vp.findViewWithTag(viewPagerInstanceName);

        if(null!=f){
            // The cast holds because onCreateView tags only MyView instances with these value
            // strings.
            MyView sepV = (MyView)f;
            sepV.update();
            Log.d("AppLog", "呼叫 MyView.update()..."+sepV.getInstanceName());

            // The menu is null until onCreateOptionsMenu has run; until then only the page refresh
            // and the title change are applied.
            if(null!=menu){
                menu.findItem(R.id.menu_multi_page_action_more).setVisible(sepV.needActionMore());
            }
        }

        // Each of the ten page values has its own title and drawer item, and a value without a
        // branch throws.
        int vpListItemID = MyViewPagerList.getValueByIndex(vpCurrentIndex.getCurrentIndex());

        if( vpListItemID== MyViewPagerList.ADD ){

            getSupportActionBar().setTitle(R.string.add);
            navigationView.setCheckedItem(R.id.nav_view_add);

        } else if( vpListItemID== MyViewPagerList.OVERVIEW ){

            getSupportActionBar().setTitle(R.string.overview);
            navigationView.setCheckedItem(R.id.nav_view_overview);

        } else if( vpListItemID== MyViewPagerList.CHART ){

            getSupportActionBar().setTitle(R.string.chart);
            navigationView.setCheckedItem(R.id.nav_view_chart);

        } else if( vpListItemID== MyViewPagerList.STATISTICS ){

            getSupportActionBar().setTitle(R.string.statistics);
            navigationView.setCheckedItem(R.id.nav_view_statistics);

        } else if( vpListItemID== MyViewPagerList.BUDGET ){

            getSupportActionBar().setTitle(R.string.budget);
            navigationView.setCheckedItem(R.id.nav_view_budget);

        } else if( vpListItemID== MyViewPagerList.MAINTAIN ){

            getSupportActionBar().setTitle(R.string.my_moneylog_maintain_types);
            navigationView.setCheckedItem(R.id.nav_view_maintain);

        } else if( vpListItemID== MyViewPagerList.MONEY_AC ){

            getSupportActionBar().setTitle(R.string.my_moneylog_account);
            navigationView.setCheckedItem(R.id.nav_view_money_ac);

        } else if( vpListItemID== MyViewPagerList.DATERANGE ){

            getSupportActionBar().setTitle(R.string.record_list);
            navigationView.setCheckedItem(R.id.nav_view_date_range_list);

        } else if( vpListItemID== MyViewPagerList.CALENDAR ){

            getSupportActionBar().setTitle(R.string.calendar);
            navigationView.setCheckedItem(R.id.nav_view_calendar_list);

        } else if( vpListItemID== MyViewPagerList.MORE ){

            getSupportActionBar().setTitle(R.string.more);
            navigationView.setCheckedItem(R.id.nav_view_more);

        } else{
            throw new RuntimeException("case not found");
        }
    }

    /**
     * Returns true only when the drawer was open and has been told to close, so onBackPressed can
     * take that as the whole back action.
     */
    private boolean closeDrawer(){

        final DrawerLayout drawer = findViewById(R.id.activity_multi_page_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);

            return true;
        }
        return false;
    }

    /******************************************************************************/
    /** 顯示主題設定, 變更主題後重啟頁面. ******************************************/
    /******************************************************************************/
    public void startShowThemeSettingDlg() {

        // The dialog preselects the stored theme index. Choosing the same entry does nothing and
        // keeps the dialog open. Choosing another stores it, sets the restart flag, and restarts
        // the activity with its own intent, so the new onCreate reopens this dialog.
        try {
            int appThemeSettingValue = DataAccess.getConfig_APP_THEME(this);// Key: APP_THEME
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.publib_ic_theme)
                    .setTitle(R.string.theme)
                    .setSingleChoiceItems(
                            new String[]{"A" + " (" + getString(R.string.default_1) + ")", "B", "C", "D", "E"},
                            appThemeSettingValue,
                            (dialog, which) -> {
                                if (appThemeSettingValue != which) {
                                    DataAccess.setConfig_APP_THEME(this, which);
                                    dialog.dismiss();
                                    App.getApp().needRestartAppForThemeChange = 1;

                                    // 重啟頁面
                                    Intent intent = getIntent();
                                    finish();
                                    startActivity(intent);
                                }
                            })
                    .show();
        }catch (Exception e ){
            PubTool.handleException(e);
        }
    }

    //A placeholder fragment containing a simple view.
    public static class PlaceholderFragment extends Fragment {
        /**
         * The argument holds the page value (0–900), not the pager index, and its string form also
         * keys the saved page state.
         */
        private static final String ARG_ID = "ARG_ID";

        public PlaceholderFragment() {
            Log.i("AppLog", PlaceholderFragment.class.getSimpleName() + ".PlaceholderFragment()");
        }

        /**
         * Builds the fragment through arguments so the page value survives when the framework
         * recreates the fragment.
         */
        public static PlaceholderFragment newInstance(int id){
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_ID, id);
            fragment.setArguments(args);
            return fragment;
        }

        private String getStateBundleName(){
            // For example, value 300 gives "300", the same string the page view is tagged with.
            return Integer.toString( getArguments().getInt(ARG_ID) );
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

            // 因是fragment將View設給Activity(而Activity不會主動儲存而須由fragment自己存), 須由fragment自己記得存.
            MyView v = (MyView)getView();
            String vName = getStateBundleName();
            if(null!=v) {
                Bundle vBundle =  v.getState();
                outState.putBundle(vName, vBundle);
            }else{
                Bundle sBundle = getArguments().getBundle(vName);
                if(sBundle!=null){
                    outState.putBundle(vName, sBundle);
                }
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // 因是fragment將View設給Activity(而Activity不會主動儲存而須由fragment自己存), 須由fragment自己記得存.
            MyView v = (MyView)getView();
            String vName = getStateBundleName();
            if(null!=v){
                Bundle vBundle =  v.getState();
                getArguments().putBundle(vName, vBundle);
            }
        }

        @Override
        public void onViewStateRestored(Bundle savedState) {
            super.onViewStateRestored(savedState);

            // 因是fragment將View設給Activity(而Activity不會主動儲存而須由fragment自己存), 須由fragment自己記得取.
            MyView v = (MyView) getView();
            String vName = getStateBundleName();
            Bundle bundle = (savedState!=null)?savedState:getArguments();
            if(null!=bundle && null!=v){
                Bundle vBundle = bundle.getBundle(vName);
                if(null!=vBundle){
                    v.setState(vBundle);
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();

            // 用確實存在的, 若找不此View表示此View未曾被建立過
            MyView sepV = (MyView)getView();

            if(null!=sepV){
                sepV.update();
                Log.d("AppLog", "呼叫 MyView.update()..."+sepV.getInstanceName());
            }
        }

        @Override
        public View onCreateView(
                @NonNull LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {

            // The view is tagged with the value string, the key the activity uses in
            // findViewWithTag to reach this page.
            int myViewValue = getArguments().getInt(ARG_ID);
            String viewPagerInstanceName = Integer.toString(myViewValue);
            MyView myView = createMyViewInst(myViewValue, getActivity());
            myView.setTag(viewPagerInstanceName);
            return myView;
        }
    }

    // ViewPager 目前頁與上一頁的索引
    private static class VpCurrentIndex {
        private int mCurrentIndex = 0;
        /**
         * -1 means there is no previous page, and the back key then goes to the exit flow.
         */
        private int mLastIndex = -1;
        public int getCurrentIndex(){
            return mCurrentIndex;
        }

        /**
         * Negative indexes throw. Setting the same index changes nothing, so the last index is
         * never overwritten with the current one; for example current 0 set to 4 gives last 0 and
         * current 4.
         */
        public void setCurrentIndex(int newCurrent){
            if( newCurrent<0 ){
                throw new RuntimeException("currentIndex can not be < 0");
            }
            if(newCurrent!=mCurrentIndex){
                mLastIndex = mCurrentIndex;
                mCurrentIndex = newCurrent;
            }
        }

        public void clearLastIndex(){
            mLastIndex =-1;
        }

        public int getLastIndex(){
            return mLastIndex;
        }

        public String getState(){
            // The format is "last,current", for example "-1,3".
            return Integer.toString(mLastIndex)+","+Integer.toString(mCurrentIndex);
        }

        public void setState(String s){
            try {
                // Parses the string written by getState. An exception goes to the handler and
                // leaves the fields as parsed so far, for example last updated but current not.
                String[] parts = s.split(",", -1);
                mLastIndex = Integer.parseInt(parts[0]);
                mCurrentIndex = Integer.parseInt(parts[1]);
            }catch(Exception e){
                PubTool.handleException(e);
            }
        }
    }

    /**
     * Each page value is its pager index times 100, so the two conversions are plain division and
     * multiplication.
     */
    private static class MyViewPagerList{
        static final int ADD = 0;
        static final int OVERVIEW = 100;
        static final int DATERANGE = 200;
        static final int CALENDAR = 300;
        static final int CHART = 400;
        static final int STATISTICS = 500;
        static final int BUDGET = 600;
        static final int MONEY_AC = 700;
        static final int MAINTAIN = 800;
        static final int MORE = 900;

        /**
         * Ten pages, matching the ten value constants and the adapter's count.
         */
        static final int size = 10;

        static int indexOf(int valueOf){
            // Integer division: 700/100 gives index 7. A value outside 0–999 throws, and a value
            // that is not a multiple of 100, such as 250, truncates to 2.
            int index = valueOf/100;
            if(index<0||index>=size){
                //not support value
                throw new RuntimeException("Can not find index of the value:"+valueOf);
            }

            return index;
        }

        static int getValueByIndex(int index){
            if( index<0 || index>=size){
                throw new IndexOutOfBoundsException();
            }
            // For example, index 9 gives 900 (MORE); indexes outside 0–9 throw.
            return index*100;
        }
    }

    @SuppressWarnings("deprecation")
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            // With this behavior only the current page's fragment reaches the resumed state, so
            // PlaceholderFragment.onResume refreshes only the visible page.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Turns the pager position into a page value, so the fragment's argument is the value
            // and not the position.
            return PlaceholderFragment.newInstance(MyViewPagerList.getValueByIndex(position));
        }

        @Override
        public int getCount() {
            return MyViewPagerList.size;
        }
    }
}
