/*
 * Static helpers for a money-log Android app. They cover icon lookup and ordering, expansion of
 * recurring records into real records, per-day calendar re-sync, starting a Drive backup, slide
 * animations, text enlarging and themed tab backgrounds. Recurring records flow like this:
 * execAutoAddWork(boolean) loads every CycleRecord, and the list overload walks each cycle's
 * occurrences between its check time and now. A callback inserts each record and collects its day,
 * then syncCalOneDateIfNeed rebuilds the calendar events for each collected day. Icon ids below
 * 10000 are built-in drawables and higher ids are custom icons stored in the database. Category
 * icons fall back from stype to mtype to the root undefined stype, and finally to a default.
 */
package tw.com.galberia.mymoneylog.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import tw.com.galberia.mymoneylog.ActivityDataBackupMyMoneyLogG;
import tw.com.galberia.mymoneylog.ActivitySyncToGCalMyMoneyLog;
import tw.com.galberia.mymoneylog.R;
import tw.com.galberia.mymoneylog.model.dao.App;
import tw.com.galberia.mymoneylog.model.dao.CustomIcon;
import tw.com.galberia.mymoneylog.model.dao.CycleRecord;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;
import tw.com.galberia.mymoneylog.model.dao.Mtype;
import tw.com.galberia.mymoneylog.model.dao.Record;
import tw.com.galberia.mymoneylog.model.dao.Stype;
import tw.com.galberia.publib.AutoGDriveBackup;
import tw.com.galberia.publib.CalendarTool;
import tw.com.galberia.publib.MyCalEvent;
import tw.com.galberia.publib.PubTool;
import tw.com.galberia.publib.RunPostDelayOnlyFirst;

/**
 * Holds only static members and nested types, so it is never instantiated for state; every method
 * reads what it needs from DataAccess, the passed Context or its arguments.
 */
public class Tool
{
    /**
     * Tag passed to PubTool.handleException and Log.d throughout this class, so all of its errors
     * and auto-add traces share one filter.
     */
    public static final String DefaultLogTag = "SuperBear";
    /**
     * Count of built-in icons: ids 0 through 97, matching the explicit branches in getIconResId.
     * getCompleteIconOtherInfoList creates exactly this many built-in entries.
     */
    public static final int ICON_SIZE = 98;
    /**
     * Lower bound of the default query range; the matching upper bound follows on the next lines.
     */
    public static final Date defaultQueryStartDateMin = PubTool.createDate(2000, 0, 1, 0, 0, 0);
    public static final Date defaultQueryEndTimeMax = PubTool.createDate(2050, 11, 31, 23, 59, 59);
    /**
     * Same last day as defaultQueryEndTimeMax, with the time part stripped, so it marks the start
     * of that day rather than its last second.
     */
    public static final Date defaultQueryEndDateMax = PubTool.getNoTime(defaultQueryEndTimeMax).getTime();
    public static final int defaultDateRangeId = 3;
    /**
     * 1000 * 60 * 10 = 600000 ms, which is ten minutes; the product fits in int before widening to
     * long.
     */
    public static final long USE_TIME_SUM_FOR_PAGE_AD = 1000 * 60 * 10;

    /**
     * Range an entered amount must fall in; the bounds themselves are kept here for callers to
     * check against.
     */
    public static final double inputMoneyMin = 0.0001;
    public static final double inputMoneyMax = 99999999;

    /**
     * Both GDRIVE values are passed unchanged into AutoGDriveBackup.startTryBackup as the
     * notification id and the pending-intent request code.
     */
    public static final int GDRIVE_NOTI_ID = -1;
    public static final int GDRIVE_NOTI_PENDING_INTENT_ACTIVITY_REQ_CODE = -1;

    /**
     * Builds a fresh twelve-entry array on each call, so a caller may change its copy without
     * affecting later calls.
     */
    public static final int[] getPieChartColors()
    {
        int[] colors = new int[12];
        colors[0] = Color.parseColor("#FFFFFF");
        colors[1] = Color.parseColor("#FF0000");
        colors[2] = Color.parseColor("#F28500");//Tangerine
        colors[3] = Color.parseColor("#FFFF00");
        colors[4] = Color.parseColor("#00FF00");
        colors[5] = Color.parseColor("#7FFFD4");
        colors[6] = Color.parseColor("#00FFFF");
        colors[7] = Color.parseColor("#007FFF");
        colors[8] = Color.parseColor("#EE82EE");
        colors[9] = Color.parseColor("#FFC0CB");
        colors[10] = Color.parseColor("#BC8F8F");
        colors[11] = Color.parseColor("#808080");
        return colors;
    }

    /**
     * Returns at once and runs the day re-sync on an AsyncTask worker thread. Failures from the
     * sync are logged inside doInBackground and never reach the caller; the outer catch covers
     * failures while creating or starting the task.
     */
    public static void syncCalOneDateIfNeedAsync(final Context context, final Date whichDate,
                                                 final boolean enableMoneyAc)
    {
        try
        {
            AsyncTask<Void, Void, Void> as = new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    try
                    {
                        // The inner try keeps an exception from the database or calendar provider
                        // from ending the background task abnormally.
                        Tool.syncCalOneDateIfNeed(context, whichDate, enableMoneyAc);
                    } catch (Exception ex)
                    {
                        PubTool.handleException(DefaultLogTag, ex);
                    }
                    return null;
                }
            };
            as.execute();
        } catch (Exception ex)
        {
            PubTool.handleException(DefaultLogTag, ex);
        }
    }

    /**
     * Rebuilds one day of calendar events from the records of that day. It first deletes every
     * event the calendar query returns for the "MyMoneyLog:" prefix inside the day, then adds one
     * event per record through ActivitySyncToGCalMyMoneyLog. Deleting before adding makes repeated
     * calls give the same result; reversing the order would remove the events just added.
     */
    private static void syncCalOneDateIfNeed(Context context, Date whichDate, boolean enableMoneyAc)
    {
        try
        {
            // A negative calendar id means no target calendar is configured; combined with the
            // auto-sync flag it decides whether anything is done at all.
            long calId = DataAccess.getConfig_SYNC_TO_CAL_ID(context);
            // In this case the user is not prompted, so the method just returns
            // silently.
            if (!(DataAccess.getConfig_AUTO_SYNC_TO_CAL(context) && calId >= 0))
                return;//必要情况不提示用户只好无声的返回


            // The two bounds cover the whole day that contains whichDate, from its midnight to its
            // last second, so time of day in whichDate does not matter.
            Date dayStart = PubTool.getNoTimeUsePool(whichDate);
            Date dayEnd = PubTool.getLastSecUsePool(whichDate);
            List<Record> lstRec = DataAccess.selectRecord(-1, -1, -1, dayStart, dayEnd, null);
            List<MyCalEvent> lstEvt = CalendarTool.getAllOriCalEvents(context, calId, dayStart, dayEnd, "MyMoneyLog:");
            for (MyCalEvent evt : lstEvt)
                CalendarTool.deleteCalEvents(context, evt.getEventID());

            for (Record record : lstRec)
                ActivitySyncToGCalMyMoneyLog.addCalEventsFromRecord(context, calId, record, enableMoneyAc);
        } catch (Exception ex)
        {
            PubTool.handleException(DefaultLogTag, ex);
        }
    }

    /**
     * Pairs a decoded foreground bitmap with the drawable resource id of the background that goes
     * behind it.
     */
    public static class MyIcon
    {
        public BitmapDrawable mainImg;
        public int bgResId;

        public MyIcon(BitmapDrawable mainImg, int bgResId)
        {
            this.mainImg = mainImg;
            this.bgResId = bgResId;
        }
    }

    /**
     * Ids below 10000 decode a built-in drawable, sampled to the requested size, with its paired
     * background from getIconResId. Higher ids load the custom icon's bytes from the database and
     * always use icon_bg_cust_img as the background. If the custom icon row is missing, the method
     * recurses with -1. That id is below 10000, so the recursion ends at once with getIconResId's
     * fallback pair.
     */
    public static Tool.MyIcon getIcon(Resources resources, int iconId, int reqWidth, int reqHeight)
    {
        if (iconId < 10000)
        {
            int[] ids = getIconResId(iconId);
            Bitmap bm = PubTool.decodeSampledBitmapFromResource(resources, ids[0], reqWidth, reqHeight);

            return new Tool.MyIcon(new BitmapDrawable(resources, bm), ids[1]);
        } else
        {
            CustomIcon ci = DataAccess.selectCustomIcon(iconId);
            if (null == ci)
                return getIcon(resources, -1, reqWidth, reqHeight);//这是异常，但是只好使用默认icon

            Bitmap bm = PubTool.decodeSampledBitmapFromByteArray(ci.getImg(), reqWidth, reqHeight);
            return new Tool.MyIcon(new BitmapDrawable(resources, bm), R.drawable.icon_bg_cust_img);
        }
    }

    /**
     * get icon res id for main and bg.!
     */
    public static int[] getIconResId(int iconId)
    {
        // Each id 0..97 maps to the main drawable with the same number plus one of nine
        // backgrounds a to i. Any other id, negative or 98 and above, falls to the final else and
        // gets the pair used for id 83. For example, -1 gives {ic_icon_83, icon_bg_c}.
        if (iconId == 0)
            return new int[]{R.drawable.ic_icon_0, R.drawable.icon_bg_e};
        if (iconId == 1)
            return new int[]{R.drawable.ic_icon_1, R.drawable.icon_bg_d};
        if (iconId == 2)
            return new int[]{R.drawable.ic_icon_2, R.drawable.icon_bg_c};
        if (iconId == 3)
            return new int[]{R.drawable.ic_icon_3, R.drawable.icon_bg_b};
        if (iconId == 4)
            return new int[]{R.drawable.ic_icon_4, R.drawable.icon_bg_a};
        if (iconId == 5)
            return new int[]{R.drawable.ic_icon_5, R.drawable.icon_bg_f};
        if (iconId == 6)
            return new int[]{R.drawable.ic_icon_6, R.drawable.icon_bg_g};
        if (iconId == 7)
            return new int[]{R.drawable.ic_icon_7, R.drawable.icon_bg_h};
        if (iconId == 8)
            return new int[]{R.drawable.ic_icon_8, R.drawable.icon_bg_i};
        if (iconId == 9)
            return new int[]{R.drawable.ic_icon_9, R.drawable.icon_bg_a};
        if (iconId == 10)
            return new int[]{R.drawable.ic_icon_10, R.drawable.icon_bg_b};
        if (iconId == 11)
            return new int[]{R.drawable.ic_icon_11, R.drawable.icon_bg_c};
        if (iconId == 12)
            return new int[]{R.drawable.ic_icon_12, R.drawable.icon_bg_d};
        if (iconId == 13)
            return new int[]{R.drawable.ic_icon_13, R.drawable.icon_bg_e};
        if (iconId == 14)
            return new int[]{R.drawable.ic_icon_14, R.drawable.icon_bg_f};
        if (iconId == 15)
            return new int[]{R.drawable.ic_icon_15, R.drawable.icon_bg_g};
        if (iconId == 16)
            return new int[]{R.drawable.ic_icon_16, R.drawable.icon_bg_h};
        if (iconId == 17)
            return new int[]{R.drawable.ic_icon_17, R.drawable.icon_bg_i};
        if (iconId == 18)
            return new int[]{R.drawable.ic_icon_18, R.drawable.icon_bg_a};
        if (iconId == 19)
            return new int[]{R.drawable.ic_icon_19, R.drawable.icon_bg_b};
        if (iconId == 20)
            return new int[]{R.drawable.ic_icon_20, R.drawable.icon_bg_c};
        if (iconId == 21)
            return new int[]{R.drawable.ic_icon_21, R.drawable.icon_bg_d};
        if (iconId == 22)
            return new int[]{R.drawable.ic_icon_22, R.drawable.icon_bg_g};
        if (iconId == 23)
            return new int[]{R.drawable.ic_icon_23, R.drawable.icon_bg_e};
        if (iconId == 24)
            return new int[]{R.drawable.ic_icon_24, R.drawable.icon_bg_f};
        if (iconId == 25)
            return new int[]{R.drawable.ic_icon_25, R.drawable.icon_bg_h};
        if (iconId == 26)
            return new int[]{R.drawable.ic_icon_26, R.drawable.icon_bg_i};
        if (iconId == 27)
            return new int[]{R.drawable.ic_icon_27, R.drawable.icon_bg_a};
        if (iconId == 28)
            return new int[]{R.drawable.ic_icon_28, R.drawable.icon_bg_b};
        if (iconId == 29)
            return new int[]{R.drawable.ic_icon_29, R.drawable.icon_bg_c};

        if (iconId == 30)
            return new int[]{R.drawable.ic_icon_30, R.drawable.icon_bg_d};
        if (iconId == 31)
            return new int[]{R.drawable.ic_icon_31, R.drawable.icon_bg_e};
        if (iconId == 32)
            return new int[]{R.drawable.ic_icon_32, R.drawable.icon_bg_f};
        if (iconId == 33)
            return new int[]{R.drawable.ic_icon_33, R.drawable.icon_bg_g};
        if (iconId == 34)
            return new int[]{R.drawable.ic_icon_34, R.drawable.icon_bg_h};
        if (iconId == 35)
            return new int[]{R.drawable.ic_icon_35, R.drawable.icon_bg_i};
        if (iconId == 36)
            return new int[]{R.drawable.ic_icon_36, R.drawable.icon_bg_a};
        if (iconId == 37)
            return new int[]{R.drawable.ic_icon_37, R.drawable.icon_bg_b};
        if (iconId == 38)
            return new int[]{R.drawable.ic_icon_38, R.drawable.icon_bg_c};
        if (iconId == 39)
            return new int[]{R.drawable.ic_icon_39, R.drawable.icon_bg_d};
        if (iconId == 40)
            return new int[]{R.drawable.ic_icon_40, R.drawable.icon_bg_e};
        if (iconId == 41)
            return new int[]{R.drawable.ic_icon_41, R.drawable.icon_bg_f};
        if (iconId == 42)
            return new int[]{R.drawable.ic_icon_42, R.drawable.icon_bg_g};
        if (iconId == 43)
            return new int[]{R.drawable.ic_icon_43, R.drawable.icon_bg_h};
        if (iconId == 44)
            return new int[]{R.drawable.ic_icon_44, R.drawable.icon_bg_i};
        if (iconId == 45)
            return new int[]{R.drawable.ic_icon_45, R.drawable.icon_bg_a};
        if (iconId == 46)
            return new int[]{R.drawable.ic_icon_46, R.drawable.icon_bg_b};
        if (iconId == 47)
            return new int[]{R.drawable.ic_icon_47, R.drawable.icon_bg_c};
        if (iconId == 48)
            return new int[]{R.drawable.ic_icon_48, R.drawable.icon_bg_d};
        if (iconId == 49)
            return new int[]{R.drawable.ic_icon_49, R.drawable.icon_bg_e};

        if (iconId == 50)
            return new int[]{R.drawable.ic_icon_50, R.drawable.icon_bg_f};
        if (iconId == 51)
            return new int[]{R.drawable.ic_icon_51, R.drawable.icon_bg_g};
        if (iconId == 52)
            return new int[]{R.drawable.ic_icon_52, R.drawable.icon_bg_h};
        if (iconId == 53)
            return new int[]{R.drawable.ic_icon_53, R.drawable.icon_bg_i};
        if (iconId == 54)
            return new int[]{R.drawable.ic_icon_54, R.drawable.icon_bg_a};
        if (iconId == 55)
            return new int[]{R.drawable.ic_icon_55, R.drawable.icon_bg_b};
        if (iconId == 56)
            return new int[]{R.drawable.ic_icon_56, R.drawable.icon_bg_c};
        if (iconId == 57)
            return new int[]{R.drawable.ic_icon_57, R.drawable.icon_bg_d};
        if (iconId == 58)
            return new int[]{R.drawable.ic_icon_58, R.drawable.icon_bg_e};
        if (iconId == 59)
            return new int[]{R.drawable.ic_icon_59, R.drawable.icon_bg_f};
        if (iconId == 60)
            return new int[]{R.drawable.ic_icon_60, R.drawable.icon_bg_g};
        if (iconId == 61)
            return new int[]{R.drawable.ic_icon_61, R.drawable.icon_bg_h};
        if (iconId == 62)
            return new int[]{R.drawable.ic_icon_62, R.drawable.icon_bg_i};
        if (iconId == 63)
            return new int[]{R.drawable.ic_icon_63, R.drawable.icon_bg_a};
        if (iconId == 64)
            return new int[]{R.drawable.ic_icon_64, R.drawable.icon_bg_b};
        if (iconId == 65)
            return new int[]{R.drawable.ic_icon_65, R.drawable.icon_bg_c};
        if (iconId == 66)
            return new int[]{R.drawable.ic_icon_66, R.drawable.icon_bg_d};
        if (iconId == 67)
            return new int[]{R.drawable.ic_icon_67, R.drawable.icon_bg_e};
        if (iconId == 68)
            return new int[]{R.drawable.ic_icon_68, R.drawable.icon_bg_f};
        if (iconId == 69)
            return new int[]{R.drawable.ic_icon_69, R.drawable.icon_bg_g};

        if (iconId == 70)
            return new int[]{R.drawable.ic_icon_70, R.drawable.icon_bg_h};
        if (iconId == 71)
            return new int[]{R.drawable.ic_icon_71, R.drawable.icon_bg_i};
        if (iconId == 72)
            return new int[]{R.drawable.ic_icon_72, R.drawable.icon_bg_a};
        if (iconId == 73)
            return new int[]{R.drawable.ic_icon_73, R.drawable.icon_bg_b};
        if (iconId == 74)
            return new int[]{R.drawable.ic_icon_74, R.drawable.icon_bg_c};
        if (iconId == 75)
            return new int[]{R.drawable.ic_icon_75, R.drawable.icon_bg_d};
        if (iconId == 76)
            return new int[]{R.drawable.ic_icon_76, R.drawable.icon_bg_e};
        if (iconId == 77)
            return new int[]{R.drawable.ic_icon_77, R.drawable.icon_bg_f};
        if (iconId == 78)
            return new int[]{R.drawable.ic_icon_78, R.drawable.icon_bg_g};
        if (iconId == 79)
            return new int[]{R.drawable.ic_icon_79, R.drawable.icon_bg_h};

        if (iconId == 80)
            return new int[]{R.drawable.ic_icon_80, R.drawable.icon_bg_i};
        if (iconId == 81)
            return new int[]{R.drawable.ic_icon_81, R.drawable.icon_bg_a};
        if (iconId == 82)
            return new int[]{R.drawable.ic_icon_82, R.drawable.icon_bg_b};
        if (iconId == 83)
            return new int[]{R.drawable.ic_icon_83, R.drawable.icon_bg_c};
        if (iconId == 84)
            return new int[]{R.drawable.ic_icon_84, R.drawable.icon_bg_d};
        if (iconId == 85)
            return new int[]{R.drawable.ic_icon_85, R.drawable.icon_bg_e};
        if (iconId == 86)
            return new int[]{R.drawable.ic_icon_86, R.drawable.icon_bg_f};
        if (iconId == 87)
            return new int[]{R.drawable.ic_icon_87, R.drawable.icon_bg_g};
        if (iconId == 88)
            return new int[]{R.drawable.ic_icon_88, R.drawable.icon_bg_h};
        if (iconId == 89)
            return new int[]{R.drawable.ic_icon_89, R.drawable.icon_bg_i};

        if (iconId == 90)
            return new int[]{R.drawable.ic_icon_90, R.drawable.icon_bg_a};
        if (iconId == 91)
            return new int[]{R.drawable.ic_icon_91, R.drawable.icon_bg_b};
        if (iconId == 92)
            return new int[]{R.drawable.ic_icon_92, R.drawable.icon_bg_c};
        if (iconId == 93)
            return new int[]{R.drawable.ic_icon_93, R.drawable.icon_bg_d};
        if (iconId == 94)
            return new int[]{R.drawable.ic_icon_94, R.drawable.icon_bg_e};
        if (iconId == 95)
            return new int[]{R.drawable.ic_icon_95, R.drawable.icon_bg_f};
        if (iconId == 96)
            return new int[]{R.drawable.ic_icon_96, R.drawable.icon_bg_g};
        // This else belongs only to the last if, but every earlier branch returns, so any id not
        // matched above reaches it.
        if (iconId == 97)
            return new int[]{R.drawable.ic_icon_97, R.drawable.icon_bg_h};
        else
            return new int[]{R.drawable.ic_icon_83, R.drawable.icon_bg_c};
    }

    /**
     * Defaults returned by findShouldShowIconId when the undefined mtype has no icon: 0 for
     * expense (getIn false) and 1 for income.
     */
    public static final int ICON_DEFAULT_ID_OUT = 0;
    public static final int ICON_DEFAULT_ID_IN = 1;

    /**
     * Returns ICON_SIZE built-in entries followed by one entry per custom icon id from the
     * database. Each starts visible with sortNum -1, and saved settings are then overlaid on top.
     * The saved string is a ";"-separated list of "iconId,visible,sortNum" triples. For example,
     * "5,0,2;12,1,0" hides icon 5 with sort number 2 and keeps icon 12 visible with sort number 0.
     * The returned list is unsorted; pass it to sortIconOtherInfoList for display order.
     */
    public static List<IconOtherInfo> getCompleteIconOtherInfoList(Context context)
    {
        List<IconOtherInfo> ret = new ArrayList<>();
        for (int i = 0; i < ICON_SIZE; i++)
        {
            IconOtherInfo iconOtherInfo = new IconOtherInfo();
            iconOtherInfo.iconId = i;
            // Set a default first, then apply the config data.
            iconOtherInfo.isVisibleRegion = true;//先预设，然后再根据config数据
            iconOtherInfo.sortNum = -1;
            ret.add(iconOtherInfo);
        }
        List<Integer> custIconId = DataAccess.selectCustomIconIconIdList();
        for (int i = 0; i < custIconId.size(); i++)
        {
            IconOtherInfo iconOtherInfo = new IconOtherInfo();
            iconOtherInfo.iconId = custIconId.get(i);
            iconOtherInfo.isVisibleRegion = true;//先预设，然后再根据config数据
            iconOtherInfo.sortNum = -1;
            ret.add(iconOtherInfo);
        }

        try
        {
            Map<Integer, IconOtherInfo> cfgInfo = new HashMap<>();

            String cfgStr = DataAccess.getDbConfig_ICONS_OTHER_INFO();
            // A null config becomes an empty string; "".split(";") yields one empty entry, which
            // has fewer than three fields and is skipped.
            String[] configArgu = PubTool.GetEmptyStrIfNullOrOri(cfgStr).trim().split(";");
            for (int i = 0; i < configArgu.length; i++)
            {
                String[] iconArgu = configArgu[i].split(",");
                // Entries with fewer than three comma fields are skipped. A non-numeric field
                // throws instead, which jumps to the catch before the overlay loop runs, so the
                // whole list keeps its defaults.
                if (iconArgu.length < 3)
                    continue;
                IconOtherInfo cfgItem = new IconOtherInfo();
                cfgItem.iconId = Integer.parseInt(iconArgu[0]);
                cfgItem.isVisibleRegion = (Integer.parseInt(iconArgu[1]) != 0);
                cfgItem.sortNum = Integer.parseInt(iconArgu[2]);

                // When an icon id appears more than once, the first occurrence wins and later ones
                // are ignored.
                if (!cfgInfo.containsKey(cfgItem.iconId))
                    cfgInfo.put(cfgItem.iconId, cfgItem);//重复的就不要后面的
            }

            // Config ids with no matching entry in the list, such as a deleted custom icon, are
            // simply never applied.
            for (IconOtherInfo iconOtherInfo : ret)
            {
                if (!cfgInfo.containsKey(iconOtherInfo.iconId))
                    continue;
                IconOtherInfo cfgIconOtherInfo = cfgInfo.get(iconOtherInfo.iconId);
                iconOtherInfo.isVisibleRegion = cfgIconOtherInfo.isVisibleRegion;
                iconOtherInfo.sortNum = cfgIconOtherInfo.sortNum;
            }

        } catch (Exception ex)
        {
            PubTool.handleException(ex);
        }

        return ret;
    }

    /**
     * Sorts in place. Visible icons come before hidden ones. Within each visibility group the
     * order is: custom icons without a sort number, then icons that have a sort number in
     * ascending order, then built-in icons without a sort number. The final tie-break orders two
     * unsorted custom icons by descending id and two unsorted built-in icons by ascending id.
     */
    public static void sortIconOtherInfoList(List<IconOtherInfo> list)
    {
        Collections.sort(list, (o1, o2) ->
        {
            //可见的排在前面
            if (o1.isVisibleRegion != o2.isVisibleRegion)
            {
                // Only the visibility flag decides here; the later rules run only between icons
                // with equal visibility.
                return o1.isVisibleRegion ? -1 : 1;
            }

            // The six checks below set the three-group order from either side of the comparison,
            // so swapping o1 and o2 flips the sign.
            if (isNoSortNumCustIcon(o1) && isHasSortNum(o2))
                return -1;
            if (isNoSortNumCustIcon(o2) && isHasSortNum(o1))
                return 1;

            if (isNoSortNumCustIcon(o1) && isNoSortNumOriIcon(o2))
                return -1;
            if (isNoSortNumCustIcon(o2) && isNoSortNumOriIcon(o1))
                return 1;

            if (isHasSortNum(o1) && isNoSortNumOriIcon(o2))
                return -1;
            if (isHasSortNum(o2) && isNoSortNumOriIcon(o1))
                return 1;

            // Reached only when both have a sort number or neither does; this handles the case
            // where both have one.
            if (o1.sortNum != -1 && o2.sortNum != -1)
                return (o1.sortNum < o2.sortNum) ? -1 : 1;

            //自定义icon之间由新到旧
            return ((o1.iconId < o2.iconId) ? -1 : 1) * ((o1.iconId >= 10000 && o2.iconId >= 10000) ? -1 : 1);
        });
    }

    private static boolean isNoSortNumCustIcon(IconOtherInfo iconOtherInfo)
    {
        // Sort number -1 means no saved order; ids from 10000 up are custom icons, matching the
        // split in getIcon.
        return iconOtherInfo.sortNum == -1 && iconOtherInfo.iconId >= 10000;
    }

    private static boolean isHasSortNum(IconOtherInfo iconOtherInfo)
    {
        return iconOtherInfo.sortNum != -1;
    }

    private static boolean isNoSortNumOriIcon(IconOtherInfo iconOtherInfo)
    {
        return iconOtherInfo.sortNum == -1 && iconOtherInfo.iconId < 10000;
    }

    /**
     * Scans all mtypes for a matching id, comparing the boxed Long id with equals against the
     * autoboxed mtypeId. On a match it resolves the icon using the root undefined stype of the
     * same income/expense side. It returns -1 when no mtype has this id.
     */
    public static int findShouldShowIconIdByMtypeId(long mtypeId)
    {
        List<Mtype> mtts = DataAccess.selectMtype();
        for (int i = 0; i < mtts.size(); i++)
        {
            if (!mtts.get(i).getId().equals(mtypeId))
                continue;
            Mtype m = mtts.get(i);
            return findShouldShowIconId(m, DataAccess.selectUndef(m.getIn()));
        }
        return -1;
    }

    /**
     * Unlike the id-based variants, this one has no try, so a failure in selectUndef or a null
     * argument propagates to the caller.
     */
    public static int findShouldShowIconIdByMtype(Mtype m)
    {
        return findShouldShowIconId(m, DataAccess.selectUndef(m.getIn()));
    }

    /**
     * Any exception while loading the stype or resolving its icon is logged, and -1 is returned.
     */
    public static int findShouldShowIconIdByStypeId(long stypeId)
    {
        try
        {
            Stype s = DataAccess.selectStype(stypeId);
            return findShouldShowIconId(s, DataAccess.selectUndef(s.getMtype().getIn()));
        } catch (Exception ex)
        {
            PubTool.handleException(DefaultLogTag, ex);
        }
        return -1;
    }

    public static int findShouldShowIconIdByStype(Stype stype)
    {
        try
        {
            return findShouldShowIconId(stype, DataAccess.selectUndef(stype.getMtype().getIn()));
        } catch (Exception ex)
        {
            PubTool.handleException(DefaultLogTag, ex);
        }
        return -1;
    }

    /**
     * Uses the stype's own icon when it is set to anything other than -1. Otherwise it defers to
     * its mtype, passing rootUndef along for the next level of fallback.
     */
    public static int findShouldShowIconId(Stype stype, Stype rootUndef)
    {
        int iconId = stype.getIcon();
        if (iconId != -1)
            return iconId;
        return findShouldShowIconId(stype.getMtype(), rootUndef);
    }

    /**
     * Resolution runs through up to three levels: the mtype's own icon; then, for a defined mtype,
     * a recursive call on the root undefined stype with a null root; then the income or expense
     * default. Example: an expense mtype with icon -1, whose undefined stype and undefined mtype
     * also have icon -1, returns ICON_DEFAULT_ID_OUT, which is 0.
     */
    public static int findShouldShowIconId(Mtype mtype, Stype rootUndef)
    {
        if (!(null == mtype || null == rootUndef))
        {
            // With both arguments present, they must belong to the same income/expense side, and
            // rootUndef must be an undefined stype under an undefined mtype; otherwise a
            // RuntimeException is thrown.
            if (mtype.getIn() != rootUndef.getMtype().getIn())
                throw new RuntimeException("2 argus not same in or out");
            if (!(rootUndef.getUndef() && rootUndef.getMtype().getUndef()))
                throw new RuntimeException("rootUndef should be undef");
        } else if (!(null == mtype || null != rootUndef))
        {
            // When rootUndef is null there is nothing further to fall back to, so the mtype itself
            // must be the undefined one.
            if (!mtype.getUndef())
                throw new RuntimeException("mtype should be undef,because rootUndef is null");
        }

        int iconId = mtype.getIcon();
        if (iconId != -1)
            return iconId;
        // The recursive call passes a Stype first, so it resolves to the Stype overload. That
        // checks the root undefined stype's icon and then its undefined mtype with a null root,
        // which passes the check above.
        if (!mtype.getUndef())
            return findShouldShowIconId(rootUndef, null);

        // Only an undefined mtype with no icon reaches here, and the default depends solely on its
        // income flag.
        return mtype.getIn() ? ICON_DEFAULT_ID_IN
                : ICON_DEFAULT_ID_OUT;
    }

    ////////////////////////////////////////////////////////////////////////////////////

    public static void startTranslateAnimationV(View view, boolean haveTrans,
                                                Tool.IAnimationEnd iAnimationEnd)
    {
        try
        {
            // Vertical slide: X stays at 0 while Y moves from 0 to one full view height, up for
            // haveTrans true (-1) or down (1), over 300 ms.
            TranslateAnimation animZoomIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, haveTrans ? -1 : 1
            );
            animZoomIn.setDuration(300);
            // With fillAfter false, the view is drawn back at its layout position once the
            // animation ends, so any lasting change has to come from the end callback.
            animZoomIn.setFillAfter(false);
            animZoomIn.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // The callback is optional; null means the animation simply plays.
                    if (null != iAnimationEnd)
                        iAnimationEnd.end();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            view.startAnimation(animZoomIn);
        } catch (Exception ex)
        {
            PubTool.handleException(ex);
        }
    }

    public static void startTranslateAnimationH(View view, boolean haveTrans,
                                                Tool.IAnimationEnd iAnimationEnd)
    {
        try
        {
            // Horizontal counterpart of the method above: X moves from 0 to one view width, left
            // for haveTrans true or right otherwise, and Y stays fixed.
            TranslateAnimation animZoomIn = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, haveTrans ? -1 : 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            animZoomIn.setDuration(300);
            animZoomIn.setFillAfter(false);
            animZoomIn.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {

                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    if (null != iAnimationEnd)
                        iAnimationEnd.end();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
            view.startAnimation(animZoomIn);
        } catch (Exception ex)
        {
            PubTool.handleException(ex);
        }
    }

    /**
     * Callback run from onAnimationEnd of the slide animations above.
     */
    public interface IAnimationEnd
    {
        void end();
    }

    /**
     * 尝试备份否则就强制跑doactWhenComplete
     */
    public static void startTryBackup(final Activity activity, boolean isCallFromServiceJobNotTimerOrActivity, final Runnable doactWhenComplete)
    {
        // Every exit path calls rpOk.runNoError: backup disabled, an exception, and the two
        // callbacks handed to AutoGDriveBackup. As a result, doactWhenComplete is always routed
        // through rpOk on the main looper, and how repeated calls are handled is left to
        // RunPostDelayOnlyFirst.
        final RunPostDelayOnlyFirst rpOk = new RunPostDelayOnlyFirst(new Handler(activity.getMainLooper())
                , doactWhenComplete);
        try
        {
            if (DataAccess.getConfig_GDRIVE_AUTO_BACKUP(activity))
            {
                // Index 0 is the database directory and index 1 its file name; the name is passed
                // twice in the call below.
                final String[] dir_apk_plus_name = App.getApp().getDbDirAndName();
                AutoGDriveBackup.startTryBackup(activity, R.mipmap.ic_launcher,
                        () -> DataAccess.getConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(activity), (Boolean param)
                                -> DataAccess.setConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(activity, param)
                        , () -> rpOk.runNoError(),
                        isCallFromServiceJobNotTimerOrActivity, dir_apk_plus_name[0], dir_apk_plus_name[1],
                        dir_apk_plus_name[1],
                        ActivityDataBackupMyMoneyLogG.class, GDRIVE_NOTI_ID, GDRIVE_NOTI_PENDING_INTENT_ACTIVITY_REQ_CODE,
                        R.drawable.ic_noti,
                        () -> DataAccess.getConfig_GDRIVE_AUTO_BACKUP_CODE(activity),
                        (String param) -> DataAccess.setConfig_GDRIVE_AUTO_BACKUP_CODE(activity, param)
                        , () ->
                        {
                            // Temporary record pictures are deleted only on the activity path, not
                            // on the service-job path. The WAL checkpoint command runs on both
                            // paths.
                            if (!isCallFromServiceJobNotTimerOrActivity)//is from activity
                                DataAccess.deleteRecordPicTempAll();
                            DataAccess.runCmdWalCheckPointForAndroid9();
                        }
                        , () -> rpOk.runNoError()
                );

            } else
                rpOk.runNoError();
        } catch (Exception ex)
        {
            // Even when starting the backup fails, the completion action still runs, so the
            // caller's follow-up work is not lost.
            PubTool.handleException(DefaultLogTag, ex);
            rpOk.runNoError();
        }
    }

    /**
     * The cropper's screen for an own icon: the user picks an image, then crops it at 1:1 with
     * guidelines on. The result comes back under CropImage.CROP_IMAGE_EXTRA_RESULT.
     */
    public static Intent getCropImageIntent(Context context)
    {
        CropImageOptions options = new CropImageOptions();
        options.fixAspectRatio = true;
        options.aspectRatioX = 1;
        options.aspectRatioY = 1;
        options.guidelines = CropImageView.Guidelines.ON;
        return new CropImageContract().createIntent(context, new CropImageContractOptions(null, options));
    }

    /**
     * Maps the configured quality level to a maximum saved edge in pixels: 0 gives 128, 1 gives
     * 256, 2 gives 512 and 3 gives 1024. Any other stored value falls back to 128.
     */
    public static int getCustIconSaveMaxWH(Context context)
    {
        int custIconQuality = DataAccess.getConfig_CUST_ICON_QUALITY(context);

        if (custIconQuality == 0)
        {
            return 128;
        } else if (custIconQuality == 1)
        {
            return 256;
        } else if (custIconQuality == 2)
        {
            return 512;
        } else if (custIconQuality == 3)
        {
            return 1024;
        }

        return 128;
    }

    /**
     * mode selects the pattern: 0 is daily, 1 is weekly with mode_1 indexing the week-name array,
     * 2 is monthly with mode_1 indexing the month_start_date array, and 3 is the last day of the
     * month. mode_2 is a millisecond offset added to today's midnight only so the time of day can
     * be formatted. For example, 30600000 is 8.5 hours, which shows as 08:30. An unknown mode
     * returns "".
     */
    public static String getCycleRecordModeString(Context context, int mode, int mode_1, long mode_2)
    {
        String cycle = "";
        try
        {
            if (mode == 0)
            {
                cycle = context.getString(R.string.every_day) + " " + PubTool.getDateTimeStringUsePool(context, new Date(PubTool.getTodayNoTimeUsePool().getTime() + mode_2), 18);
            } else if (mode == 1)
            {
                // If mode_1 is outside the string array, the exception is logged and the text
                // built so far is returned, for example just the weekly label and comma.
                cycle = context.getString(R.string.every_week) + "，";
                String[] weeks = context.getResources().getStringArray(R.array.week_string_array);
                cycle += weeks[mode_1] + "，" + PubTool.getDateTimeStringUsePool(context, new Date(PubTool.getTodayNoTimeUsePool().getTime() + mode_2), 18);
            } else if (mode == 2)
            {
                cycle = context.getString(R.string.every_month) + "，";
                String[] days = context.getResources().getStringArray(R.array.month_start_date);
                cycle += days[mode_1] + "，" + PubTool.getDateTimeStringUsePool(context, new Date(PubTool.getTodayNoTimeUsePool().getTime() + mode_2), 18);
            } else if (mode == 3)
            {
                cycle = context.getString(R.string.the_last_day_of_each_month) + "，";
                cycle += PubTool.getDateTimeStringUsePool(context, new Date(PubTool.getTodayNoTimeUsePool().getTime() + mode_2), 18);
            }
        } catch (Exception ex)
        {
            PubTool.handleException(DefaultLogTag, ex);
        }

        return cycle;
    }

    /**
     * 将undef移至第一项
     */
    public static List<Stype> getMovedUndefToFirstStypeList(List<Stype> stypes)
    {
        // Returns a new list with the non-undefined stypes in their original order and the
        // undefined one at index 0. With more than one undefined stype, only the last one seen is
        // kept; with none, index 0 holds null.
        List<Stype> ret = new ArrayList<>();
        Stype rootUndef = null;
        for (Stype stype : stypes)
        {
            if (!stype.getUndef())
                ret.add(stype);
            else
                rootUndef = stype;
        }
        ret.add(0, rootUndef);
        return ret;

    }

    public static List<Stype> getMovedMUndefToFirstStypeList(List<Stype> stypes)
    {
        // Same layout as the method above, but the test is on each stype's mtype undef flag rather
        // than the stype's own.
        List<Stype> ret = new ArrayList<>();
        Stype rootUndef = null;
        for (Stype stype : stypes)
        {
            if (!stype.getMtype().getUndef())
                ret.add(stype);
            else
                rootUndef = stype;
        }
        ret.add(0, rootUndef);
        return ret;
    }

    /**
     * Expands every recurring record up to now and inserts the missing records. It then re-syncs
     * the calendar for each day that received a record, newest day first. When isLazyToEnd is set,
     * the calendar work runs on a new plain thread after this method returns; otherwise it runs
     * inline before returning.
     */
    public static void execAutoAddWork(boolean isLazyToEnd)
    {
        try
        {
            List<CycleRecord> cycles = DataAccess.selectCycleRecord();
            if (cycles.size() <= 0)
                return;

            // One timestamp is used for the whole run, both as the expansion limit and as the new
            // check time, so the next run starts exactly where this one stopped.
            final long currTime = System.currentTimeMillis();
            final boolean enableMoneyAc = DataAccess.getDbConfig_ENABLE_MONEY_AC();

            final TreeSet<Date> syncCalChangedDate = new TreeSet<>();
            Tool.execAutoAddWork(cycles,
                    currTime,
                    (record, date) ->
                    {
                        // The money-account id is stored only when that feature is enabled;
                        // otherwise -1 is written.
                        DataAccess.insertRecord(record.getVal(), record.getNote(), date.getTime(),
                                record.getIcon(), record.getStypeId(),
                                enableMoneyAc ? record.getMoneyAcId() : -1);
                        // The TreeSet keys on day starts and removes duplicates, so three records
                        // added on the same day cause one calendar re-sync.
                        syncCalChangedDate.add(PubTool.getNoTimeUsePool(date));
                        Log.d(DefaultLogTag, "Auto add:" + date + " , " + record.getVal() + " , " + record.getNote());
                    },
                    record ->
                    {
                        // Runs after each cycle is processed, even when no record was added, so
                        // the cycle's check time always moves forward to currTime.
                        record.setCheckTime(currTime);
                        DataAccess.updateCycleRecord(record);
                    });

            if (syncCalChangedDate.size() > 0)
            {
                Runnable syncLogic = () ->
                {
                    for (Date date : syncCalChangedDate.descendingSet()) //由新到旧
                    {
                        syncCalOneDateIfNeed(App.getApp(), date, enableMoneyAc);
                    }
                };
                if (isLazyToEnd)
                {
                    new Thread(syncLogic).start();
                } else
                {
                    syncLogic.run();
                }
            }
        } catch (Exception ex)
        {
            PubTool.handleException(DefaultLogTag, ex);
        }
    }

    /**
     * For each cycle, it finds the first occurrence in the day, week or month that contains the
     * check time. It then steps forward while the occurrence is not after currTime. An occurrence
     * goes to addAction only if it is strictly after the check time and not after the deadline.
     * Strict "after" means an occurrence at exactly the previous run's currTime, already added
     * then, is not added twice. Example (daily, mode_2 = 9 h): check time day 1 10:00, now day 3
     * 08:00. Day 1 09:00 is skipped, day 2 09:00 is added, and day 3 09:00 ends the loop.
     */
    public static void execAutoAddWork(List<CycleRecord> linkedCycles,
                                       long currTime,
                                       PubTool.IMyI2Interface<CycleRecord, Date> addAction,
                                       PubTool.IMyIInterface<CycleRecord> checkAction
    )
    {
        try
        {
            for (CycleRecord cycle : linkedCycles)
            {
                // A check time at or after currTime means the cycle is already up to date; it is
                // skipped without calling checkAction.
                if (cycle.getCheckTime() >= currTime)
                {
                    continue;
                }
                if (cycle.getMode() == 0)
                {
                    // The start is the midnight of the check day plus the mode_2 time offset; each
                    // step then adds one day.
                    long cycleTime = cycle.getMode_2() + PubTool.getNoTimeUsePool(new Date(cycle.getCheckTime())).getTime();
                    Date cycleDate = new Date(cycleTime);
                    while (cycleDate.getTime() <= currTime)
                    {
                        if (cycle.getCheckTime() < cycleDate.getTime() && cycleDate.getTime() <= cycle.getDeadLineTime())
                        {
                            addAction.runNoReturn(cycle, cycleDate);
                        }

                        cycleDate = PubTool.addDaysUsePool(cycleDate, 1);
                    }
                    checkAction.runNoReturn(cycle);
                } else if (cycle.getMode() == 1)
                {
                    // The start is the week start from getWeekSunUsePool for the check time, plus
                    // mode_1 days and the mode_2 offset; each step then adds one week.
                    long cycleTime = cycle.getMode_2() + PubTool.addDaysUsePool(
                            PubTool.getWeekSunUsePool(new Date(cycle.getCheckTime()), 0)
                            , cycle.getMode_1()).getTime();
                    Date cycleDate = new Date(cycleTime);
                    while (cycleDate.getTime() <= currTime)
                    {
                        if (cycle.getCheckTime() < cycleDate.getTime() && cycleDate.getTime() <= cycle.getDeadLineTime())
                        {
                            addAction.runNoReturn(cycle, cycleDate);
                        }

                        cycleDate = PubTool.addWeeksUsePool(cycleDate, 1);
                    }
                    checkAction.runNoReturn(cycle);
                } else if (cycle.getMode() == 2)
                {
                    // The start is the month start plus mode_1 days plus the mode_2 offset, so
                    // mode_1 = 0 is the first day of the month; each step then adds one month.
                    long cycleTime = cycle.getMode_2() + PubTool.addDaysUsePool(
                            PubTool.getMonthStartUsePool(new Date(cycle.getCheckTime()))
                            , cycle.getMode_1()).getTime();
                    Date cycleDate = new Date(cycleTime);

                    while (cycleDate.getTime() <= currTime)
                    {
                        if (cycle.getCheckTime() < cycleDate.getTime() && cycleDate.getTime() <= cycle.getDeadLineTime())
                        {
                            addAction.runNoReturn(cycle, cycleDate);
                        }

                        cycleDate = PubTool.addMonthsUsePool(cycleDate, 1);
                    }
                    checkAction.runNoReturn(cycle);
                } else if (cycle.getMode() == 3)//每月最后一天
                {
                    long cycleTime = cycle.getMode_2() + PubTool.getMonthEndDateStartUsePool(
                            new Date(cycle.getCheckTime()),
                            -1).getTime();
                    Date cycleDate = new Date(cycleTime);

                    while (cycleDate.getTime() <= currTime)
                    {
                        if (cycle.getCheckTime() < cycleDate.getTime() && cycleDate.getTime() <= cycle.getDeadLineTime())
                        {
                            addAction.runNoReturn(cycle, cycleDate);
                        }

                        // Rather than adding a month, each step rebuilds the next date from the
                        // month-end helper and then re-adds mode_2, so the time offset is applied
                        // fresh on every step.
                        cycleDate = new Date(PubTool.getMonthEndDateStartUsePool(cycleDate, 1).getTime() + cycle.getMode_2());
                    }
                    checkAction.runNoReturn(cycle);
                }
            }
        } catch (Exception ex)
        {
            // An exception stops processing of the remaining cycles. Cycles handled before it have
            // already been inserted and stamped through the callbacks.
            PubTool.handleException(DefaultLogTag, ex);
        }
    }

    /**
     * 处理单个textview的enlargeSize
     */
    public static void addTextSizeForCfgMin8Max20(TextView textView)
    {
        // Uses the view's own Context to read the setting.
        addTextSizeForCfgMin8Max20(textView.getContext(), textView);
    }

    /**
     * Each level of the enlarge setting adds 2 sp, and the result is clamped to 8..20 sp. Example:
     * 14 sp at level 2 becomes 18 sp, and at level 5 it becomes 20. The method reads the view's
     * current size, so calling it again on the same view enlarges it again until it reaches 20.
     */
    public static void addTextSizeForCfgMin8Max20(Context context, TextView... textViews)
    {
        try
        {
            int enlargeSize = DataAccess.getConfig_ENLARGE_SIZE(context);
            if (enlargeSize <= 0)
                return;//用户不想放大
            if (textViews.length <= 0)
                return;

            for (int i = 0; i < textViews.length; i++)
            {
                TextView textView = textViews[i];
                float oriPx = textView.getTextSize();
                float oriSp = PubTool.pxToSp(context, oriPx);
                // Views already at or above 20 sp are left alone, so the clamp never shrinks large
                // text.
                if (oriSp >= 20)//最大20
                    continue;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.min(20, Math.max(8, oriSp + enlargeSize * 2)));
            }

        } catch (Exception ex)
        {
            PubTool.handleException(DefaultLogTag, ex);
        }
    }

    /**
     * Builds a path such as "<income or expense label> > mtype name > stype name". An undefined
     * mtype yields only the label. An undefined stype under a defined mtype stops after the mtype
     * name.
     */
    public static String getItemName(Context context, Record record)
    {
        Stype stype = record.getStype();
        return getItemName(context, stype);
    }

    public static String getItemName(Context context, Stype stype)
    {
        Mtype mtype = stype.getMtype();
        String ret = context.getString(mtype.getIn() ? R.string.income : R.string.expense);
        if (!mtype.getUndef())
        {
            ret += " > " + mtype.getName();
            if (!stype.getUndef())
                ret += " > " + stype.getName();
        }
        return ret;
    }

    /**
     * Background for a three-part tab row. Position 0 rounds the top-left and bottom-right? No:
     * position 0 rounds the top-left and bottom-left corners, and position 2 rounds the top-right
     * and bottom-right corners, following GradientDrawable's radii order. Position 1 and any other
     * value stay square. A selected tab is filled with the theme's primary color. An unselected
     * tab is transparent with a 1 dp gray outline.
     */
    public static Drawable getSelTabCorBgLCR(Context context, int pos, boolean isSel)
    {
        // The theme helper returns a color resource id, so ContextCompat.getColor is still needed
        // to get the actual color value.
        int clickedColor = ContextCompat.getColor(context, Tool.getThemeAttrColorPrimaryResId(context));
        int roundR = PubTool.dipToPx(context, 20);
        float[] mFloats;
        if (pos == 0)
            mFloats = new float[]{roundR, roundR, 0, 0, 0, 0, roundR, roundR};
        else if (pos == 1)
            mFloats = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        else if (pos == 2)
            mFloats = new float[]{0, 0, roundR, roundR, roundR, roundR, 0, 0};
        else
            mFloats = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(mFloats);
        gradientDrawable.setColor(isSel ? clickedColor : Color.TRANSPARENT);
        if (!isSel)
            gradientDrawable.setStroke(PubTool.dipToPx(context, 1), ContextCompat.getColor(context, android.R.color.darker_gray));
        return gradientDrawable;
    }

    /**
     * Resolves the theme's colorPrimary attribute, following references, and returns its resource
     * id. If resolution throws, it returns the publib fallback color resource instead.
     */
    public static int getThemeAttrColorPrimaryResId(Context context)
    {
        try
        {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            return typedValue.resourceId;
        } catch (Exception ex)
        {
            PubTool.handleException(DefaultLogTag, ex);
        }
        return R.color.publib_color_if_error_ret;
    }

    /**
     * Same lookup as getThemeAttrColorPrimaryResId, but for colorAccent, with the same fallback
     * color resource on failure.
     */
    public static int getThemeAttrColorAccentResId(Context context)
    {
        try
        {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            return typedValue.resourceId;
        } catch (Exception ex)
        {
            PubTool.handleException(DefaultLogTag, ex);
        }
        return R.color.publib_color_if_error_ret;
    }


}
