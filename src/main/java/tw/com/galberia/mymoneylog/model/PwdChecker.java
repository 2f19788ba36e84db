/*
 * Process-wide singleton that decides when to show the password check screen. Activities report
 * resume and pause; while one is showing, a daemon thread refreshes a pulse timestamp about every
 * five seconds, and pausing stops that thread so the timestamp ages. On resume, if a password is
 * set, the activity is not ActivityChkPwd and the pulse is older than the configured buffer, it
 * launches ActivityChkPwd. When needEndAppIfChkPwdCancel is set, every resumed activity finishes
 * itself, and the flag clears when verifyPwdClass resumes.
 */
package tw.com.galberia.mymoneylog.model;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicLong;

import tw.com.galberia.mymoneylog.ActivityChkPwd;
import tw.com.galberia.mymoneylog.ActivitySetPwd;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.PubTool;

public class PwdChecker {

    /**
     * Created lazily under lockObj on first call; later calls return the same instance and ignore
     * their argument.
     */
    private static PwdChecker inst = null;
    private static final Object lockObj = new Object();

    private Application app = null;
    private SubThread timerPwdPtcn = null;
    /**
     * Atomic because the timer thread writes it while resume handling reads it.
     */
    private final AtomicLong lastAnyActivityAppearPulseTime = new AtomicLong(0);//最近一次有任何ACTIVITY顯示的脈衝時間
    private boolean needEndAppIfChkPwdCancel = false;

    private PwdChecker(Application inApp) {
        app = inApp;
    }

    public boolean isNeedEndAppIfChkPwdCancel() {
        return needEndAppIfChkPwdCancel;
    }

    public void setNeedEndAppIfChkPwdCancel(boolean needEndAppIfChkPwdCancel) {
        this.needEndAppIfChkPwdCancel = needEndAppIfChkPwdCancel;
    }

    public static PwdChecker getInst(Application inApp) {
        try {
            if (inst == null) {
                synchronized (lockObj) {
                    if (inst == null) {
                        inst = new PwdChecker(inApp);
                    }
                }
            }
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
        return inst;
    }

    /**
     * 顯示ACTIVITY時呼叫
     *
     * @param activity
     * @param verifyPwdClass
     * @return 是否重新檢查密碼
     */
    public boolean doOnActivityResumed(Activity activity, Class verifyPwdClass) {
        try {
            // While the flag is set every resumed activity is finished, including verifyPwdClass;
            // that class also clears the flag and zeroes the pulse so the next resume counts as a
            // long absence and prompts again.
            if (needEndAppIfChkPwdCancel) {
                if (activity.getClass().equals(verifyPwdClass)) {
                    needEndAppIfChkPwdCancel = false;
                    lastAnyActivityAppearPulseTime.set(0);
                }
                activity.finish();
                return false;
            } else {
                //分析要顯示密碼窗
                boolean isSetStartCheckPwdView = false;
                try {
                    // The buffer is converted by ActivitySetPwd.convertToSec and multiplied by
                    // 1000 to compare in milliseconds; with 60 seconds, a pulse 70 s old prompts;
                    // abs keeps a clock moved backwards from giving a negative gap.
                    if (DataAccess.getConfig_USER_PWD(activity).length() > 0//非密碼驗證畫面然後需要密碼檢查
                            && activity.getClass().equals(ActivityChkPwd.class) == false
                            && Math.abs(System.currentTimeMillis() - lastAnyActivityAppearPulseTime.get()) > ActivitySetPwd.convertToSec(DataAccess.getConfig_PWD_PTCN_BUFFER_TIME(activity)) * 1000) {
                        Intent intent = new Intent(activity, ActivityChkPwd.class);
                        // The intent is started from the Application context, which Android
                        // requires to carry FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        app.startActivity(intent);
                        isSetStartCheckPwdView = true;
                    }
                } catch (Exception ex) {
                    PubTool.handleException(ex);
                }
                //啟動或重置計時器
                try {
                    // This runs after the check because restarting sets the pulse to now, which
                    // would hide the time spent away.
                    if (DataAccess.getConfig_USER_PWD(activity).length() > 0) {
                        this.restartTimerPwdPtcn();
                    } else {
                        this.stopTimerPwdPtcn();
                    }
                } catch (Exception ex) {
                    PubTool.handleException(ex);
                }
                return isSetStartCheckPwdView;
            }//if (needEndAppIfChkPwdCancel)
        } catch (Exception ex) {
            PubTool.handleException(ex);
            return false;
        }
    }//public boolean doOnActivityResumed()
    /**
     * Stopping the thread freezes the pulse, so time spent outside the app counts toward the
     * buffer.
     */
    public void doOnActivityPaused(Activity activity) {
        try {
            this.stopTimerPwdPtcn();
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }//public void doOnActivityPaused()
    public void doOnSettingOnOff(boolean isNewOn) {
        if (isNewOn) {
            this.restartTimerPwdPtcn();
        } else {
            this.stopTimerPwdPtcn();
        }
    }//public void doOnSettingOnOff()

    /**
     * Sets the pulse to now, cancels any previous thread and starts a new one that keeps the pulse
     * fresh while an activity is showing.
     */
    private void restartTimerPwdPtcn() {
        try {
            lastAnyActivityAppearPulseTime.set(System.currentTimeMillis());
            this.stopTimerPwdPtcn();
            timerPwdPtcn = new SubThread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Refreshes the pulse, then sleeps five one-second steps, checking the
                        // cancel flag after each, so a cancel takes effect within about a second;
                        // an interrupt ends the loop through the outer catch.
                        while (getCanceled() == false) {
                            try {
                                //重置lastAnyActivityAppearPulseTime
                                lastAnyActivityAppearPulseTime.set(System.currentTimeMillis());
                            } catch (Exception ex) {
                                PubTool.handleException(ex);
                            }
                            for (int i = 0; i < 5; i++) {
                                Thread.sleep(1000);//每秒檢查一次
                                if (getCanceled()) {
                                    break;
                                }
                            }//for(int i...)
                        }//while (getCanceled() == false)
                    } catch (Exception ex) {
                        PubTool.handleException(ex);
                    }
                }//public void run()
            };
            // Daemon, so this thread does not keep the process running by itself.
            timerPwdPtcn.setDaemon(true);
            timerPwdPtcn.start();
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }//private void restartTimerPwdPtcn()

    /**
     * Only sets the cancel flag; it neither interrupts nor waits, and the thread exits at its next
     * one-second check.
     */
    private void stopTimerPwdPtcn() {
        try {
            if (timerPwdPtcn != null) {
                if (timerPwdPtcn.getCanceled() == false) {
                    timerPwdPtcn.cancel();
                }
            }
        } catch (Exception ex) {
            PubTool.handleException(ex);
        }
    }

    private class SubThread extends Thread {
        /**
         * Volatile so a cancel from the calling thread is seen by the loop.
         */
        private volatile boolean keepRun = true;

        boolean getCanceled() {
            return !keepRun;
        }
        void cancel() {
            keepRun = false;
        }
    }//private class SubThread extends Thread
}
