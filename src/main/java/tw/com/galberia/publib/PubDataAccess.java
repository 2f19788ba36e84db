/*
 * Reads and writes the library's settings as static accessors over one private SharedPreferences
 * file, each key with a default for when it is absent. Several setters remove the key when given
 * 0, which reads back the same as the default 0. The file also keeps a semicolon-separated history
 * of up to 8 ad-click times, newest first. addAdInfoLastTime adds to that history, and
 * checkAdClicksHistoryOK applies the click limits to it. Every write uses commit, which stores the
 * change before returning.
 */
package tw.com.galberia.publib;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.api.services.drive.Drive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PubDataAccess
{
    /**
     * Every key below lives in this one file, so changing the name would leave all stored values
     * unread.
     */
    private static final String CONFIG_FILE_NAME = "PUBLIB_SETTINGS";

    public static boolean getConfig_LOCAL_BACKUP_CHK_COPY_OLD_DEADLINE_20191031(Context context)
    {
        // This reads true when the key was never written or has been removed.
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean("LOCAL_BACKUP_CHK_COPY_OLD_DEADLINE_20191031", true);
    }

    public static void setConfig_LOCAL_BACKUP_CHK_COPY_OLD_DEADLINE_20191031(Context context, boolean newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("LOCAL_BACKUP_CHK_COPY_OLD_DEADLINE_20191031", newVal);
        editor.commit();
    }

    public static void removeConfig_LOCAL_BACKUP_CHK_COPY_OLD_DEADLINE_20191031(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        // The editor is opened only when the key exists, so a missing key causes no write.
        if (sp.contains("LOCAL_BACKUP_CHK_COPY_OLD_DEADLINE_20191031"))
        {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("LOCAL_BACKUP_CHK_COPY_OLD_DEADLINE_20191031");
            editor.commit();
        }
    }

    private static String getConfig_PHOTO_SIZE_AND_BACKUP_TIME_REMIND(Context context)
    {
        // The value has two fields. The default "1;10" means the reminder is on with a 10 MB
        // threshold.
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getString("PHOTO_SIZE_AND_BACKUP_TIME_REMIND", "1;10");
    }

    private static void setConfig_PHOTO_SIZE_AND_BACKUP_TIME_REMIND(Context context, String newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PHOTO_SIZE_AND_BACKUP_TIME_REMIND", newVal);
        editor.commit();
    }

    public static boolean getConfig_PHOTO_SIZE_AND_BACKUP_TIME_REMIND_IS_OPEN(Context context)
    {
        // The first field is "1" for on; any other text counts as off.
        return getConfig_PHOTO_SIZE_AND_BACKUP_TIME_REMIND(context).split(";")[0].equals("1");
    }

    public static int getConfig_PHOTO_SIZE_AND_BACKUP_TIME_REMIND_MB(Context context)
    {
        // The second field is parsed as the MB threshold. It relies on the two-field form that the
        // public setter writes.
        return Integer.parseInt(getConfig_PHOTO_SIZE_AND_BACKUP_TIME_REMIND(context).split(";")[1]);
    }

    public static void setConfig_PHOTO_SIZE_AND_BACKUP_TIME_REMIND(Context context, boolean isOpen, int thresholdMB)
    {
        String isOpenStr = isOpen ? "1": "0";
        // For example, true and 20 are stored as "1;20".
        setConfig_PHOTO_SIZE_AND_BACKUP_TIME_REMIND(context, isOpenStr + ";" + Integer.toString(thresholdMB));
    }

    @Deprecated
    public static int getConfig_BANNER_AD_IDS_CUR_POS(Context context)
    {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getInt("BANNER_AD_IDS_CUR_POS", 0);
    }

    @Deprecated
    public static void setConfig_BANNER_AD_IDS_CUR_POS(Context context, int newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Zero removes the key, which the getter reads back as its default of 0.
        if (newVal == 0)
        {
            editor.remove("BANNER_AD_IDS_CUR_POS");
        }
        else editor.putInt("BANNER_AD_IDS_CUR_POS", newVal);
        editor.commit();
    }

    private static String getConfig_AD_INFO(Context context)
    {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getString("AD_INFO", "");
    }

    private static void setConfig_AD_INFO(Context context, String newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("AD_INFO", newVal);
        editor.commit();
    }

    /**
     * The click history keeps at most this many times. checkAdClicksHistoryOK also uses it as the
     * count for the 8-day rule.
     */
    private static final int AD_HISTORY_MAX_KEEP_SIZE = 8;

    static List<Long> getAdInfoTimeList(Context context)
    {
        //index = 0 是最新的
        String lastTimeStr = PubDataAccess.getConfig_AD_INFO(context);
        // The -1 limit keeps empty pieces, such as the one after the trailing ';' that
        // addAdInfoLastTime writes; the trim check below skips them.
        String[] strAryLastTimeStrAry = lastTimeStr.split(";", -1);
        List<Long> myList = new ArrayList<>();
        for (String item : strAryLastTimeStrAry)
        {
            if (item.trim().length() > 0)
            {
                // An entry that is not a number makes parseLong throw. Times later than now are
                // left out, so a clock set back in time hides those entries.
                long tmp = Long.parseLong(item.trim());
                if (tmp <= System.currentTimeMillis()) myList.add(tmp);
            }
        }
        // The comparator is reversed to sort from newest to oldest, which is why index 0 is the
        // latest click.
        Collections.sort(myList
                ,(o1, o2) -> -o1.compareTo(o2));
        return myList;
    }

    /** 取出上次點擊廣告的時間
     * @param context context
     * @param defVal 從來沒有點擊時，返回設定值
     * @return long 上次點擊廣告的時間
     */
    static long getAdInfoLastTime(Context context, long defVal)
    {
        List<Long> myList= getAdInfoTimeList(context);
        // An empty or absent history returns defVal.
        return (myList.size() == 0)
                ? defVal
                : myList.get(0);
    }

    static void addAdInfoLastTime(Context context, long newVal)
    {
        // Times later than now are ignored and not stored.
        if (newVal > System.currentTimeMillis()) return;
        //index = 0 是最新的
        List<Long> adIdList = getAdInfoTimeList(context);
        if (adIdList.size() == 0) adIdList.add(newVal);
        else
        {
            long oldVal = adIdList.get(0);
            // A time is added only if it is newer than the current newest. For example, with [500,
            // 300], adding 400 or 500 leaves the list unchanged.
            if (oldVal < newVal) adIdList.add(0, newVal);
        }

        //整理並存檔
        adIdList = (adIdList.size() > AD_HISTORY_MAX_KEEP_SIZE)
                ? adIdList.subList(0, AD_HISTORY_MAX_KEEP_SIZE)
                : adIdList;
        //----------------------------------------------------------------------
        StringBuffer str = new StringBuffer();
        // For example, [500, 300] is stored as "500;300;".
        for (Long item : adIdList) { str.append(item); str.append(";"); }
        PubDataAccess.setConfig_AD_INFO(context, str.toString());
    }

    static boolean checkAdClicksHistoryOK(Context context, long checkTargetTime)
    {
        List<Long> adIdList = getAdInfoTimeList(context);
        // These are 86,400,000 ms and 691,200,000 ms, which both fit in an int.
        final int ONEDAY = 24*60*60*1000;
        final int DAYS8 = 8*24*60*60*1000;
        boolean isOk8 = false;
        boolean isOkDay = true;

        //==組合===============================================================================================
        //未滿8筆點擊紀錄，或第8新的點擊已超過8天
        if (adIdList.size() < AD_HISTORY_MAX_KEEP_SIZE)
        {
            isOk8 = true;
        }
        else
        {
            // Index 7 is the 8th-newest click. With a full history, a check passes only if that
            // click is more than 8 days from checkTargetTime, in either direction.
            if (Math.abs(checkTargetTime - adIdList.get(AD_HISTORY_MAX_KEEP_SIZE-1)) > DAYS8)
            {
                isOk8 = true;
            }
        }

        //一天內的點擊次數不可達3次
        int dayCount = 0;
        for (Long item : adIdList)
        {
            // This counts clicks within 24 hours on either side of the target. For example, clicks
            // 1 h, 5 h and 20 h before the target reach 3 and fail the check.
            if (Math.abs(checkTargetTime - item) <= ONEDAY)
            {
                if (++dayCount >= 3)
                {
                    isOkDay = false;
                    break;
                }
            }
        }
        // Both rules must pass. An empty history passes both.
        return      isOk8
                &&  isOkDay;
    }

    @Deprecated
    public static long getConfig_AD_IDS_RESET_POS_TIME(Context context)
    {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getLong("AD_IDS_RESET_POS_TIME", 0);
    }

    @Deprecated
    public static void setConfig_AD_IDS_RESET_POS_TIME(Context context, long newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Zero removes the key, which reads back as the default of 0.
        if (newVal == 0)
        {
            editor.remove("AD_IDS_RESET_POS_TIME");
        }
        else editor.putLong("AD_IDS_RESET_POS_TIME", newVal);
        editor.commit();
    }

    @Deprecated
    public static int getConfig_PAGE_AD_IDS_CUR_POS(Context context)
    {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getInt("PAGE_AD_IDS_CUR_POS", 0);
    }

    @Deprecated
    public static void setConfig_PAGE_AD_IDS_CUR_POS(Context context, int newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (newVal == 0)
        {
            editor.remove("PAGE_AD_IDS_CUR_POS");
        }
        else editor.putInt("PAGE_AD_IDS_CUR_POS", newVal);
        editor.commit();
    }

    public static long getConfig_USE_TIME_FROM_LAST_PAD(Context context)
    {
        // A missing key reads as 0, which is also what the setter's remove-on-zero leaves behind.
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getLong("USE_TIME_FROM_LAST_PAD", 0);
    }

    public static void setConfig_USE_TIME_FROM_LAST_PAD(Context context, long newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (newVal == 0)
        {
            editor.remove("USE_TIME_FROM_LAST_PAD");
        }
        else editor.putLong("USE_TIME_FROM_LAST_PAD", newVal);
        editor.commit();
    }

    public static int getConfig_PUBLIB_VERSION(Context context)
    {
        // The default of -1 tells a caller that no value was ever stored.
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getInt("PUBLIB_VERSION", -1);
    }

    public static void setConfig_PUBLIB_VERSION(Context context, int newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PUBLIB_VERSION", newVal);
        editor.commit();
    }

    public static int getConfig_APP_VERSION(Context context)
    {
        // As with PUBLIB_VERSION, -1 means no value was ever stored.
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getInt("APP_VERSION", -1);
    }

    public static void setConfig_APP_VERSION(Context context, int newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("APP_VERSION", newVal);
        editor.commit();
    }

    public static boolean getConfig_NEED_LOG_TO_SERVER(Context context)
    {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean("NEED_LOG_TO_SERVER", false);
    }
    public static void setConfig_NEED_LOG_TO_SERVER(Context context, Boolean newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("NEED_LOG_TO_SERVER", newVal);
        // With either branch, the key reads back as newVal, because the getter's default is false.
        if (!newVal) editor.remove("NEED_LOG_TO_SERVER");   //沒有需要記錄時，就儘量減少資源耗費
        else editor.putBoolean("NEED_LOG_TO_SERVER", newVal);
        editor.commit();
    }

    public static long getConfig_NEED_LOG_TO_SERVER_TIME_FLAG(Context context)
    {
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getLong("NEED_LOG_TO_SERVER_TIME_FLAG", 0);
    }

    public static void setConfig_NEED_LOG_TO_SERVER_TIME_FLAG(Context context, long newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Zero removes the key, so the getter's default of 0 is read.
        if (newVal == 0)
        {
            editor.remove("NEED_LOG_TO_SERVER_TIME_FLAG");
        } else editor.putLong("NEED_LOG_TO_SERVER_TIME_FLAG", newVal);
        editor.commit();
    }

    /** Root URL the Drive client talks to; only the start and the tests point it at a local server. */
    public static String getConfig_DRIVE_ROOT_URL(Context context)
    {
        // When the key is unset, this falls back to the Drive client library's standard root URL.
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getString("DRIVE_ROOT_URL", Drive.DEFAULT_ROOT_URL);
    }

    public static void setConfig_DRIVE_ROOT_URL(Context context, String newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("DRIVE_ROOT_URL", newVal);
        editor.commit();
    }

    /** Address FirestoreChkAD asks for the server time in place of defVal (each of its two); only the start and the tests point it at this machine. */
    public static String getConfig_SERVER_TIME_URL(Context context, String defVal)
    {
        // When no value is stored, the caller's defVal is returned.
        return context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
                .getString("SERVER_TIME_URL", defVal);
    }

    public static void setConfig_SERVER_TIME_URL(Context context, String newVal)
    {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SERVER_TIME_URL", newVal);
        editor.commit();
    }
}
