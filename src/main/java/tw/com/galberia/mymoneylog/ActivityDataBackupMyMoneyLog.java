package tw.com.galberia.mymoneylog;

import android.widget.TextView;

import java.util.List;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.ActivityDataBackup_FI;

/**
 * Connects the shared local-file backup screen to this app's database and settings.
 */
public class ActivityDataBackupMyMoneyLog extends ActivityDataBackup_FI {

    @Override
    public String getDbDir() {
        // getDbDirAndName returns the directory at index 0 and the file name at index 1.
        return App.getApp().getDbDirAndName()[0];
    }

    @Override
    public String getDbName() {
        return App.getApp().getDbDirAndName()[1];
    }

    @Override
    public Integer getTitleResId() {
        return R.string.backup_and_recovery;
    }

    @Override
    public void onRequireEnlargeTextWhenInit(TextView... textViews) {
        // The base class handles the views first. The app's configured text size is then applied
        // to the same views.
        super.onRequireEnlargeTextWhenInit(textViews);
        Tool.addTextSizeForCfgMin8Max20(this, textViews);
    }

    @Override
    public long onGetNoADDeadlineTime() {
        return DataAccess.getNoAdDeadline(this);
    }

    @Override
    public void onPreBackup() {
        super.onPreBackup();
        // Brings the database file up to date with its write-ahead log before it is copied.
        DataAccess.runCmdWalCheckPointForAndroid9();
    }

    @Override
    public void onRecoveryStartInBackground(List extraInfo, BgStatus bgStatus) {
        super.onRecoveryStartInBackground(extraInfo, bgStatus);
        // The open connection's log is written back now, so closing it after the copy has
        // nothing left to write into the restored file.
        DataAccess.runCmdWalCheckPointForAndroid9();
    }

    @Override
    public void onRecoveryEndInBackground(List extraInfo, BgStatus bgStatus) {
        super.onRecoveryEndInBackground(extraInfo, bgStatus);
        // Reopens the database on the restored file.
        App.getApp().reSetDaoSession();
    }

    @Override
    public boolean getAutoCreateNoDuplicateFileName() {
        return DataAccess.getConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(this);
    }

    /**
     * The value is also stored in this app's config, since getAutoCreateNoDuplicateFileName above
     * reads it from there.
     */
    @Override
    public void saveAutoCreateNoDuplicateFileName(boolean value) {
        super.saveAutoCreateNoDuplicateFileName(value);
        DataAccess.setConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(this, value);
    }
}
