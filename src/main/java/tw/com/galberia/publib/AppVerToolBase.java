package tw.com.galberia.publib;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Install and update hooks. setSingleton compares the app's versionCode with the one stored in
 * PubDataAccess (APP_VERSION, -1 when none), calls onAppNewInstall or onAppUpdate, then stores
 * the new code.
 */
public abstract class AppVerToolBase {
    private final Application app;

    protected AppVerToolBase(Application app) {
        this.app = app;
    }

    protected Application getApp() {
        return app;
    }

    protected abstract void onAppNewInstall(int newVerCode);

    /** @param oldVerCode null when the earlier version stored none */
    protected abstract void onAppUpdate(Integer oldVerCode, int newVerCode);

    /**
     * Any exception, including a missing package, goes to PubTool.handleException. The version is
     * then left unstored, so the check runs again on the next call.
     */
    public static void setSingleton(AppVerToolBase inst) {
        try {
            inst.checkVersion();
        } catch (Exception e) {
            PubTool.handleException(e);
        }
    }

    @SuppressWarnings("deprecation")
    private void checkVersion() throws PackageManager.NameNotFoundException {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        int newVer = info.versionCode;
        int oldVer = PubDataAccess.getConfig_APP_VERSION(app);
        // Same code as stored: no hook runs and nothing is written.
        if (oldVer == newVer) return;
        // Any value other than -1 was stored by an earlier run, so this is an update.
        if (oldVer != -1) onAppUpdate(oldVer, newVer);
        // Nothing stored: a fresh install, unless the package was updated since it was installed.
        else if (info.firstInstallTime == info.lastUpdateTime) onAppNewInstall(newVer);
        else onAppUpdate(null, newVer);
        // Stored only after the hook returns. If a hook throws, the next run calls it again.
        PubDataAccess.setConfig_APP_VERSION(app, newVer);
    }
}
