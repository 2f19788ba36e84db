/*
 * Runs data migrations for this app on install and update. On update, any older version code of 46
 * or below, including an unknown one, gets the use-time-from-last-pad config reset to 0, and any
 * exception is reported under a fixed tag rather than thrown.
 */
package tw.com.galberia.mymoneylog;

import android.app.Application;

import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.AppVerToolBase;
import tw.com.galberia.publib.PubTool;

public class AppVerTool extends AppVerToolBase {
    public AppVerTool(Application app) {
        super(app);
    }

    @Override
    protected void onAppNewInstall(int newVerCode) {

    }

    @Override
    protected void onAppUpdate(Integer oldVerCode, int newVerCode) {
        try {
            if (oldVerCode == null) {
                // A missing old version code is treated as 1, so the reset branch below still runs
                // for it.
                oldVerCode = 1;
            }
            if (oldVerCode < newVerCode) {
                if (oldVerCode <= 46) {//usedTimeFromLastPad
                    DataAccess.setConfig_USE_TIME_FROM_LAST_PAD(getApp(), 0L);
                }

            }
        } catch (Exception ex) {
            // The exception is swallowed here, so a failed migration never stops the update
            // callback from returning.
            PubTool.handleException("SampleDev", ex);
        }
    }
}
