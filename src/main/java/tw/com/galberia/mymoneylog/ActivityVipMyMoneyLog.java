/*
 * Binds the shared VIP screen to this app's stored settings: the ad-free deadline, the Google
 * Drive auto-sync flag and the specific-features deadline are each read from DataAccess, and each
 * setter hands the value to the base class before persisting it. Specific features are reported as
 * always enabled, with this app's own description text.
 */
package tw.com.galberia.mymoneylog;

import android.widget.TextView;

import tw.com.galberia.mymoneylog.model.Tool;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.publib.ActivityVip;

public class ActivityVipMyMoneyLog extends ActivityVip {

    @Override
    public long getNoAdDeadlineTime(){
        return DataAccess.getNoAdDeadline(this);
    }

    @Override
    public void setNoAdDeadlineTime( long value ){
        super.setNoAdDeadlineTime(value);
        DataAccess.setNoAdDeadline(this, value);
    }

    @Override
    public boolean getAutoSyncWithGDrive(){
        return DataAccess.getAutoSyncWithGDriveVIP(this);
    }

    @Override
    public void setAutoSyncWithGDrive( boolean enable ){
        super.setAutoSyncWithGDrive(enable);
        DataAccess.setAutoSyncWithGDriveVIP(this, enable);
    }

    @Override
    public long getSpecificFeaturesDeadlineTime(){
        return DataAccess.getConfig_SF_DEADLINE(this);
    }

    @Override
    public void setSpecificFeaturesDeadlineTime( long value ){
        super.setSpecificFeaturesDeadlineTime(value);
        DataAccess.setConfig_SF_DEADLINE(this, value);
    }

    @Override
    public String getSpecificFeaturesDesc(){
        return getString(R.string.my_moneylog_vip_sf_desc);
    }

    @Override
    public void onRequireEnlargeTextWhenInit(TextView... arr){
        super.onRequireEnlargeTextWhenInit(arr);

        // The base class's text views also get the app's configured text size adjustment.
        Tool.addTextSizeForCfgMin8Max20(this, arr);
    }

    @Override
    public boolean getSpecificFeaturesEnabled(){
        return true;
    }
}
