/*
 * Decides when to show a full-page ad, based on how long the app's own activities have been in the
 * foreground since the last ad. That time builds up in the stored USE_TIME_FROM_LAST_PAD value. A
 * resume starts the clock. A pause adds the time since then and stops the clock. A call made
 * during an activity adds the time since the last mark and restarts the clock. Closing a shown ad
 * resets the total to 0. Each attempt to show, whether or not it requests an ad, ends with a call
 * to setAD_Page_init.
 */
package tw.com.galberia.publib;

import android.app.Activity;
import android.app.Application;

import javax.annotation.Nullable;

public class PageAdShowHelp
{
    private Application app = null;
    private PubTool.IMyIOInterface<Activity, Boolean> isMyOwnClass = null;
    private PubTool.IMyOInterface<Long>         getConfig_NO_AD_DEADLINE = null;
    private long          intervalMS = 0;     //從上次看到廣告後，累計使用超過多久就可以再次顯示
    /**
     * This marks the start of the current timing window. It is null before the first resume and
     * after each pause, and no time is added while it is null.
     */
    private Long          lastCheckAppAliveTimeForPAD = null;
    /**
     * This value is kept so that a resume counts only when it comes within 3 seconds of the last
     * pause.
     */
    private Long          lastActivityPauseTimeForPAD = null;

    public PageAdShowHelp(Application app, long intervalMS, PubTool.IMyOInterface<Long> getConfig_NO_AD_DEADLINE, PubTool.IMyIOInterface<Activity, Boolean> isMyOwnClass)
    {
        try
        {
            this.app = app;
            this.intervalMS = intervalMS;
            this.getConfig_NO_AD_DEADLINE = getConfig_NO_AD_DEADLINE;
            this.isMyOwnClass = isMyOwnClass;
        } catch (Exception ex) { PubTool.handleException("SuperBear", ex); }
    }

    /**APP 事件，匹配屬於本公司 APP 的頁面，才執行廣告顯示
     * @param activity
     * @param checkPageFlag
     *      用以檢查此門頁面是否確實要出現廣告
     *          onActivityResumed 要細心思考，不是 PAUSE 到 RESUM 就要立刻長出這個 PopWin
     */
    public void doOnActivityResumed(Activity activity, @Nullable PubTool.IMyOInterface<Boolean> checkPageFlag)
    {
        try
        {
            if (!isMyOwnClass.runAndReturn(activity)) return;
            // The clock starts before the attempt. tryShowPageAd adds no time itself, so a resume
            // is judged on the total stored up to the last pause.
            lastCheckAppAliveTimeForPAD = System.currentTimeMillis();
            tryShowPageAd(activity, true, checkPageFlag, null);
        }
        catch (Exception ex) { PubTool.handleException("SuperBear", ex); }
    }

    /**APP 事件，匹配屬於本公司 APP 的頁面，才執行廣告顯示
     * @param activity
     */
    public void doOnActivityPaused(Activity activity)
    {
        try
        {
            if (!isMyOwnClass.runAndReturn(activity)) return;
            lastActivityPauseTimeForPAD = System.currentTimeMillis();
            // Passing doPause as true adds the time since the resume and clears the start mark, so
            // time spent in the background is not counted.
            updateLastCheckAppAliveTimeForPAD(activity, true);
        }
        catch (Exception ex) { PubTool.handleException("SuperBear", ex); }
    }

    public void tryShowPageAdDuringActivity(Activity activity, @Nullable Runnable doAfterAdClose)
    {
        try
        {
            // 以下事件外叫的，可以無視 checkPageFlag，是否允許秀廣告
            if (!isMyOwnClass.runAndReturn(activity)) return;
            // This adds the time up to now and restarts the clock, so the check below sees the
            // current total.
            updateLastCheckAppAliveTimeForPAD(activity, false);
            tryShowPageAd(activity, false, () -> true, doAfterAdClose);
        }
        catch (Exception ex) { PubTool.handleException("SuperBear", ex); }
    }

    private void tryShowPageAd(Activity activity
                            , boolean                   isAppResumed
                            , PubTool.IMyOInterface<Boolean> checkPageFlag
                            , @Nullable Runnable        doAfterAdClose)
    {
        if (!isMyOwnClass.runAndReturn(activity)) return;
        // 累計使用時間超過 intervalMS，且（非 resume 觸發，或剛從暫停恢復），且頁面允許時，才顯示廣告
        if (PubDataAccess.getConfig_USE_TIME_FROM_LAST_PAD(activity) > intervalMS
                && (!isAppResumed
                        || lastActivityPauseTimeForPAD != null &&
                            Math.abs(System.currentTimeMillis() - lastActivityPauseTimeForPAD) < 3000)  //容許在短時間內恢復，以3秒為判斷基準
                && (checkPageFlag == null || checkPageFlag.runAndReturn()))
        {
            PubTool.setAD_Page_show(activity
                    , getConfig_NO_AD_DEADLINE.runAndReturn()
                    , () -> {
                        try {
                            // Writing 0 removes the key, so the total reads back as 0 and the next
                            // ad needs a full new interval.
                            PubDataAccess.setConfig_USE_TIME_FROM_LAST_PAD(activity, 0);
                            if (doAfterAdClose != null) doAfterAdClose.run();
                        } catch (Exception ex) { PubTool.handleException("SuperBear", ex); }
                    });
        }
        // This runs on every attempt, whether or not the ad was requested above.
        PubTool.setAD_Page_init(app, getConfig_NO_AD_DEADLINE.runAndReturn());
    }

    private void updateLastCheckAppAliveTimeForPAD(Activity activity, boolean doPause)
    {
        if (!isMyOwnClass.runAndReturn(activity)) return;
        long elapsed = 0;
        final long now = System.currentTimeMillis();
        if (lastCheckAppAliveTimeForPAD != null)
        {
            // Math.abs makes a clock that moved backward still add a positive amount. For example,
            // a mark at t and a pause at t+30000 add 30000 ms.
            elapsed = now - lastCheckAppAliveTimeForPAD;
            elapsed = Math.abs(elapsed);
            PubDataAccess.setConfig_USE_TIME_FROM_LAST_PAD(activity, PubDataAccess.getConfig_USE_TIME_FROM_LAST_PAD(activity) + elapsed);
        }
        // A pause clears the mark, but a call from inside an activity moves it to now, so the same
        // stretch of time is never counted twice.
        if (doPause) lastCheckAppAliveTimeForPAD = null;
        else         lastCheckAppAliveTimeForPAD = now;
    }

}
