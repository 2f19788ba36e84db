/*
 * Runs on each activity resume to keep the app from being used with the network off. Once
 * availableTime has passed and the first-install time is past networkCheckLimit, and unless
 * noCheckNetworkBool says to skip, a missing network shows a dialog. Its OK button finishes the
 * activity and, if that is not finishBackToActivity, stamps the current time. Any activity resumed
 * within five seconds of the stamp finishes at once, so the back stack unwinds until
 * finishBackToActivity resumes, finishes too and clears the stamp. The single instance holds that
 * stamp for all activities.
 */
package tw.com.galberia.publib;

import android.app.Activity;

public class ChkAppNetworkOrExit {
    private long needToFinishAllActivityUntilResetActivity = 0;
    private static final Object lockObj = new Object();
    private static ChkAppNetworkOrExit inst = null;

    private ChkAppNetworkOrExit(){}
    /**
     * Lazily creates the single instance, checking again under the lock so that only one is built.
     */
    public static ChkAppNetworkOrExit getInst(){
        try{
            if (inst == null){
                synchronized (lockObj){
                    if (inst == null){
                        inst = new ChkAppNetworkOrExit();
                    }
                }
            }
        }catch (Exception ex){
            PubTool.handleException(ex);
        }
        return inst;
    }

    /**
     * @param availableTime 該時間以前不算
     * @param networkCheckLimit 該時間(firstInstallApp)以前不算
     * @return 有動作 true，否則 false
     */
    public boolean doOnActivityResume(final Activity activity, final Class finishBackToActivity, long networkCheckLimit,
                                      PubTool.IMyOInterface<Long> availableTime,
                                      PubTool.IMyOInterface<Boolean> noCheckNetworkBool){
        try{
            // A stamp of 0 is never within five seconds of the current time, so after a reset this
            // branch is skipped.
            if (Math.abs(System.currentTimeMillis() - this.needToFinishAllActivityUntilResetActivity) < 5000){
                activity.finish();
                if (activity.getClass().equals(finishBackToActivity)){
                    this.needToFinishAllActivityUntilResetActivity = 0; //reset
                }
            }else{
                if (System.currentTimeMillis() > availableTime.runAndReturn() && PubTool.getFirstInstallAppTime(activity, 0) > networkCheckLimit){
                    // A null callback means the network check always runs.
                    if (noCheckNetworkBool == null || !noCheckNetworkBool.runAndReturn()){
                        if (!PubTool.checkNetworkTurnOn(activity)){
                            new DialogCkkNoNetwork(activity){
                                @Override
                                public void onBtnOkClick() {
                                    super.onBtnOkClick();
                                    try{
                                        activity.finish();
                                        if (!activity.getClass().equals(finishBackToActivity)){
                                            ChkAppNetworkOrExit.this.needToFinishAllActivityUntilResetActivity = System.currentTimeMillis();
                                        }
                                    }catch (Exception ex2){
                                        PubTool.handleException(ex2);
                                        ChkAppNetworkOrExit.this.needToFinishAllActivityUntilResetActivity = 0; //reset
                                    }
                                }
                            }.show();
                            // True means the dialog was shown, and true further down means the
                            // activity was finished; false means nothing was done.
                            return true;
                        }
                    }
                }
                return false;
            }
            return true;
        }catch (Exception ex1){
            // Clearing the stamp after any failure stops later resumes from finishing themselves.
            PubTool.handleException(ex1);
            this.needToFinishAllActivityUntilResetActivity = 0; //reset
            return false;
        }
    }
}
