/*
 * Provides static database and settings access for a money-log app. Database methods use greenDAO
 * to read and write category types (Mtype rows, each with child Stype rows), records with full and
 * small pictures, staging picture rows keyed by session, budgets with custom values, custom icons,
 * accounts with their account records, and recurring records. The rest are SharedPreferences
 * getters and setters. Every database method fetches its DAO from the session returned by
 * App.getApp(), so the class holds no state beyond the preferences file name. Deletes cascade by
 * hand, children before parents, and an undefined Mtype/Stype pair must exist per direction before
 * sample data or selectUndef is used.
 */
package tw.com.galberia.mymoneylog.model.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import tw.com.galberia.mymoneylog.R;
import tw.com.galberia.publib.PubTool;

import static android.content.Context.MODE_PRIVATE;
import static tw.com.galberia.publib.PubTool.GetEmptyStrIfNullOrOri;

public class DataAccess {

    /**
     * Name of the one SharedPreferences file, opened in MODE_PRIVATE, that every preference getter
     * and setter below reads and writes; changing it would make all stored settings read back as
     * their defaults.
     */
    private static final String SETTINGS = "SETTINGS";

    //初始化未定義資料
    public static void insertInitUndefData() {

        // Creates one undefined Mtype and its undefined Stype for each direction. selectUndef and
        // selectMtypeAndReplaceUndefToLastOrFirstOrRemove throw a RuntimeException when this pair
        // is missing, so this must run before either is used.
        insertUndefMtypeAndRefUndefStype(true);     //收入(查詢收入時--->excel匯出用到,不能為null
        insertUndefMtypeAndRefUndefStype(false);   //支出(查詢支出時--->excel匯出用到,不能為null
    }

    //插入樣本資料
    public static void insertSampleData(Context context) {

        // Sample seeding assumes insertInitUndefData has already run, because the two records for
        // the undefined categories below look those rows up through selectUndef, which throws when
        // they are absent. Each insertDefMtypeAndRefUndefStype call returns the new Mtype's
        // undefined child Stype, and getMtype() on that result gives the parent id used for extra
        // child Stype rows.
        Context mContext = context;

        //======================================[第一部分插入tb_mtype與tb_stype樣本資料][start]===================================
        //在此定義stype要參考的mtype[start]
        Stype inStypeSample_1;
        Stype inStypeSample_2;

        Stype outStypeSample_1;
        Stype outStypeSample_2;
        Stype outStypeSample_3;
        Stype outStypeSample_4;
        //在此定義stype要參考的mtype[end]

            //--------------------------------------收入with stype[start]-------------------------------
        inStypeSample_1 = insertDefMtypeAndRefUndefStype(true, mContext.getString(R.string.my_moneylog_mtype_name_sample_in_1), 21);
        // The returned Stype is kept only where later code needs its parent Mtype id or its own id
        // for a sample record. Calls whose result is dropped still create their Mtype and
        // undefined Stype. The icon numbers are passed through unchanged.
        inStypeSample_2 = insertDefMtypeAndRefUndefStype(true, mContext.getString(R.string.my_moneylog_mtype_name_sample_in_2), 22);
        insertDefMtypeAndRefUndefStype(true, mContext.getString(R.string.my_moneylog_mtype_name_sample_in_3), 82);
        insertDefMtypeAndRefUndefStype(true, mContext.getString(R.string.my_moneylog_mtype_name_sample_in_4), 81);
            //--------------------------------------收入with stype[end]-------------------------------
            //--------------------------------------支出[start]-------------------------------------------------
        outStypeSample_1 = insertDefMtypeAndRefUndefStype(false, mContext.getString(R.string.my_moneylog_mtype_name_sample_out_1), 7);
        outStypeSample_2 = insertDefMtypeAndRefUndefStype(false, mContext.getString(R.string.my_moneylog_mtype_name_sample_out_2), 2);
        outStypeSample_3 = insertDefMtypeAndRefUndefStype(false, mContext.getString(R.string.my_moneylog_mtype_name_sample_out_3), 3);
        outStypeSample_4 = insertDefMtypeAndRefUndefStype(false, mContext.getString(R.string.my_moneylog_mtype_name_sample_out_4), 4);
        insertDefMtypeAndRefUndefStype(false, mContext.getString(R.string.my_moneylog_mtype_name_sample_out_5), 84);
        insertDefMtypeAndRefUndefStype(false, mContext.getString(R.string.my_moneylog_mtype_name_sample_out_6), 6);
            //--------------------------------------支出[end]-------------------------------------------------
        //======================================[第一部分插入tb_mtype與tb_stype樣本資料][end]===================================

        //======================================[第二部分插入tb_stype(有分類大項的)樣本資料][start]===================================
        //--------------------------------------收入stype[start]---------------------------------------------
        Stype inStypeSample_2_1 = insertStype(inStypeSample_2.getMtype().getId(), mContext.getString(R.string.my_moneylog_stype_name_sample_in_2_1), -1);
        // Child Stype rows hang off Mtypes created above, and insertStype gives each the next sort
        // within its own Mtype. Under sample in_2 the undefined Stype already holds sort 0 (max -1
        // plus 1), so 2_1 gets 1 and this row gets 2. Every child here gets icon -1.
        insertStype(inStypeSample_2.getMtype().getId(), mContext.getString(R.string.my_moneylog_stype_name_sample_in_2_2), -1);
        //--------------------------------------收入stype[end]-----------------------------------------------

        //--------------------------------------支出stype[start]---------------------------------------------
        Stype outStypeSample_1_1 = insertStype(outStypeSample_1.getMtype().getId(), mContext.getString(R.string.my_moneylog_stype_name_sample_out_1_1), -1);
        insertStype(outStypeSample_1.getMtype().getId(), mContext.getString(R.string.my_moneylog_stype_name_sample_out_1_2), -1);
        Stype outStypeSample_1_3 = insertStype(outStypeSample_1.getMtype().getId(), mContext.getString(R.string.my_moneylog_stype_name_sample_out_1_3), -1);

        insertStype(outStypeSample_3.getMtype().getId(), mContext.getString(R.string.my_moneylog_stype_name_sample_out_3_1), -1);
        insertStype(outStypeSample_3.getMtype().getId(), mContext.getString(R.string.my_moneylog_stype_name_sample_out_3_2), -1);

        Stype outStypeSample_4_1 = insertStype(outStypeSample_4.getMtype().getId(), mContext.getString(R.string.my_moneylog_stype_name_sample_out_4_1), -1);
        Stype outStypeSample_4_2 = insertStype(outStypeSample_4.getMtype().getId(), mContext.getString(R.string.my_moneylog_stype_name_sample_out_4_2), -1);
        //--------------------------------------支出stype[end]-----------------------------------------------

        Stype inStypeUndef = selectUndef(true);
        // These are the undefined Stype rows from insertInitUndefData, not the undefined children
        // created with the sample Mtypes above. They receive the two sample records that belong to
        // no named category.
        Stype outStypeUndef = selectUndef(false);
        //======================================[第二部分插入tb_stype(有分類大項的)樣本資料][end]===================================

        //======================================[第三部分插入帳戶與記錄][start]===================================
        int beforeMonthCount = -1;
        //插入帳戶
        MoneyAc moneyAcCash = insertMoneyAc(
                mContext.getString(R.string.my_moneylog_cash), -1,
                PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), beforeMonthCount).getTime(),
                10000);

        // Each of the four sample accounts starts one month before today (beforeMonthCount -1,
        // passed to PubTool.addMonthsUsePool on today's date) with its own opening value; the
        // credit card opens at 0. Their ids become the moneyAcId of the sample records below.
        MoneyAc moneyAcBank = insertMoneyAc(
                mContext.getString(R.string.my_moneylog_bank), -1,
                PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), beforeMonthCount).getTime(),
                80000);

        MoneyAc moneyAcCreditCard = insertMoneyAc(
                mContext.getString(R.string.my_moneylog_credit_card), -1,
                PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), beforeMonthCount).getTime(),
                0);

        MoneyAc moneyAcStoredValueCard = insertMoneyAc(
                mContext.getString(R.string.my_moneylog_stored_value_card), -1,
                PubTool.addMonthsUsePool(PubTool.getTodayNoTimeUsePool(), beforeMonthCount).getTime(),
                500);

        //插入 record 資料
        //Record for u_u start
        Record r_inUU1 = insertRecord(
                1500,
                mContext.getString(R.string.my_moneylog_record_note_sample_in_u_u_1) + "(" + mContext.getString(R.string.sample) + ")",
                PubTool.getTodayNoTimeThenAddUsePool(-2, 20, 20, 0).getTime(),
                -1,
                inStypeUndef.getId(),
                moneyAcCash.getId());

        // Notes of the two undefined-category samples end with "(" plus the sample string plus
        // ")", while the other samples use the sample string alone. Every sample record stores
        // icon -1, and its time comes from PubTool.getTodayNoTimeThenAddUsePool with the offsets
        // given.
        Record r_outUU1 = insertRecord(
                100,
                mContext.getString(R.string.my_moneylog_record_note_sample_out_u_u_1) + "(" + mContext.getString(R.string.sample) + ")",
                PubTool.getTodayNoTimeThenAddUsePool(-4, 12, 10, 0).getTime(),
                -1,
                outStypeUndef.getId(),
                moneyAcCash.getId());
        //Record for u_u end

        //Record for 一般type start
        Record r_in1 = insertRecord(
                10000,
                mContext.getString(R.string.sample),
                PubTool.getTodayNoTimeThenAddUsePool(-6, 15, 40, 0).getTime(),
                -1,
                inStypeSample_1.getId(),
                moneyAcBank.getId());

        Record r_out1 = insertRecord(
                880,
                mContext.getString(R.string.sample),
                PubTool.getTodayNoTimeThenAddUsePool(-5, 21, 0, 0).getTime(),
                -1,
                outStypeSample_2.getId(),
                moneyAcCreditCard.getId());

        Record r_in2_1 = insertRecord(
                73,
                mContext.getString(R.string.sample),
                PubTool.getTodayNoTimeThenAddUsePool(-4, 15, 30, 0).getTime(),
                -1,
                inStypeSample_2_1.getId(),
                moneyAcBank.getId());

        Record r_out1_1 = insertRecord(
                65,
                mContext.getString(R.string.sample),
                PubTool.getTodayNoTimeThenAddUsePool(0, 7, 35, 0).getTime(),
                -1,
                outStypeSample_1_1.getId(),
                moneyAcStoredValueCard.getId());

        Record r_out1_3 = insertRecord(
                155,
                mContext.getString(R.string.sample),
                PubTool.getTodayNoTimeThenAddUsePool(-1, 19, 10, 0).getTime(),
                -1,
                outStypeSample_1_3.getId(),
                moneyAcCreditCard.getId());

        Record r_out4_1 = insertRecord(
                920,
                mContext.getString(R.string.sample),
                PubTool.getTodayNoTimeThenAddUsePool(-3, 21, 45, 0).getTime(),
                -1,
                outStypeSample_4_1.getId(),
                moneyAcCreditCard.getId());

        Record r_out4_2 = insertRecord(
                32,
                mContext.getString(R.string.sample),
                PubTool.getTodayNoTimeThenAddUsePool(-5, 19, 10, 0).getTime(),
                -1,
                outStypeSample_4_2.getId(),
                moneyAcStoredValueCard.getId());
        //Record for 一般type end
        //======================================[第三部分插入帳戶與記錄][end]===================================

        //======================================[第四部分插入(個別)預算][start]===================================
        //只增加全部預算
        Budget b_all = deleteThenInsertBudget(
                -1L,
                -1L,
                1,
                0,
                20000);
        //======================================[第四部分插入(個別)預算][end]===================================

        //======================================[第五部分在global記錄總共新增了哪些資料][start]===================================
        App.getApp().vars.addSample(moneyAcCash, moneyAcBank, moneyAcCreditCard, moneyAcStoredValueCard);
        // All four accounts, all nine records and b_all are handed to the app-wide vars object,
        // and showSamplesNeedDelInfo is set; the sample Mtype and Stype rows are not passed. b_all
        // came from deleteThenInsertBudget(-1, -1, 1, 0, 20000). That call first removes any
        // budget whose mtype and stype ids are both NULL, then stores one with both NULL, type 1,
        // start 0 and value 20000.
        App.getApp().vars.addSample(r_inUU1, r_outUU1, r_in1, r_out1, r_in2_1, r_out1_1, r_out1_3, r_out4_1, r_out4_2);       //樣本記錄(共9筆
        App.getApp().vars.addSample(b_all);
        App.getApp().vars.showSamplesNeedDelInfo = true;        //在下次進來init,顯示提示訊息
        //======================================[第五部分在global記錄總共新增了哪些資料][end]===================================
    }

    //方便測試,插入大量測試資料
    public static void insertLargeTestData(Context context) {

        // Test data builds on existing rows and draws random Stype and account entries from these
        // lists. Both must be non-empty, or random.nextInt(0) throws. The Stype list needs at
        // least one entry of each direction for the selection loop below to finish.
        List<Stype> stypeList = selectStype();
        List<MoneyAc> moneyAcList = selectMoneyAc();

        // The calendar starts from today via PubTool, and each iteration moves it backward before
        // use. Record times therefore decrease from the first generated record to the last.
        Calendar time = PubTool.getCalendarFromTodayNoTimeThenAdd(0, 0, 0, 0);
        Random random = new Random();

        Stype tempStype;
        Record tempRecord;
        long tempTimeLong;
        // The pattern comes from a string resource. The formatted time is placed in each note, so
        // the note shows the same moment as the stored time.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_time_format_3));
        boolean isIn;

        Bitmap bitmap;
        Bitmap smallBitmap;
        byte[] byteArray;
        byte[] smallByteArray;
        RecordPic tempRecordPic;
        RecordSmallPic tempRecordSmallPic;

        int picTempNum;

        // One launcher-icon bitmap and its 40x40 copy are compressed once before the loop. The
        // same two byte arrays are then attached to every generated picture row, so the 10000
        // iterations do no decoding or compression.
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        smallBitmap = Bitmap.createScaledBitmap(bitmap, 40, 40, true);
        byteArray = PubTool.myJpegCompress(bitmap, null);
        smallByteArray = PubTool.myJpegCompress(smallBitmap, null);

        for (int i=1;i<=10000;i++) {
            // Each step goes back 0 to 5 hours and 0 to 59 minutes, since nextInt's bound is
            // exclusive, and Calendar.add carries across day and month boundaries. The average
            // step is about 2.5 h plus 29.5 min, roughly 3 hours. So 10000 records span about
            // 30000 hours, around 1250 days, before today.
            time.add(Calendar.HOUR_OF_DAY, -random.nextInt(6));
            time.add(Calendar.MINUTE, -random.nextInt(60));

            // (int)(Math.random() * 100000.0) falls in 0..99999, and 3334 of those values are
            // divisible by 30. About one record in 30 is income; the rest are expenses.
            if( (int )(Math.random() * 100000.0) % 30 == 0 ) {
                isIn = true;
            } else {
                isIn = false;
            }
            // Rejection sampling: it keeps drawing random Stype rows until the parent Mtype's
            // direction equals isIn, resolving the parent through getMtype() on every draw.
            do {
                tempStype = stypeList.get(random.nextInt(stypeList.size()));
            } while (tempStype.getMtype().getIn() != isIn);

            double value;
            if (isIn) {
                // Income amounts fall in 4000..11999. Expense amounts usually fall in 10..309, and
                // about one expense in 30 (the same divisibility test as above) falls in 10..5009.
                value = random.nextInt(8000) + 4000;
            } else {
                if( (int )(Math.random() * 100000.0) % 30 == 0 ) {
                    value = random.nextInt(5000) + 10;
                } else {
                    value = random.nextInt(300) + 10;
                }
            }

            // A note looks like the sample string, "_", the loop index, "_" and the formatted
            // time. The record time in milliseconds is read from the same calendar, and the
            // account is chosen at random from the list.
            tempRecord = insertRecord(
                    value,
                    context.getString(R.string.sample) + "_" + i + "_" + sdf.format(time.getTime()),
                    time.getTimeInMillis(),
                    -1,
                    tempStype.getId(),
                    moneyAcList.get(random.nextInt(moneyAcList.size())).getId());

            // About one record in 15 gets pictures. picTempNum is 0..9, so some selected records
            // still get none.
            if( (int )(Math.random() * 100000.0) % 15 == 0 ) {
                picTempNum = (int )(Math.random() * 100000.0) % 10;
                for (int j=0;j<picTempNum;j++) {
                    // Each full picture and its small counterpart share the record's time and use
                    // the loop index as sortNum, so both picture queries return them in index
                    // order. The two rows are linked only by recordId, time and sortNum.
                    tempTimeLong = time.getTimeInMillis();
                    tempRecordPic = new RecordPic(
                            null,
                            tempRecord.getId(),
                            byteArray,
                            tempTimeLong,
                            j
                            );
                    insertRecordPic(tempRecordPic);

                    tempRecordSmallPic = new RecordSmallPic(
                            null,
                            tempRecord.getId(),
                            smallByteArray,
                            tempTimeLong,
                            j
                    );
                    insertRecordSmallPic(tempRecordSmallPic);

                }
            }
        }
    }

    public static void runCmdWalCheckPointForAndroid9() {
        Cursor c = null;
        try {
            String sql = "pragma wal_checkpoint";
            c = App.getApp().getDaoSession().getDatabase().rawQuery(sql, null);

            if (c.moveToFirst()) {
                Log.d("SuperBear", "runCmdWalCheckPointForAndroid9: " + c.getColumnCount());
            }
        } finally {
            if (c!=null) {
                c.close();
            }
        }
    }

    //======================================================================================================[start]
    //[mtype,stype] [插入,修改,刪除,查詢] [start]
    //新增預設Mtype並順便新增undefined的Stype
    public static Stype insertDefMtypeAndRefUndefStype(boolean in, String name, int icon) {
        // Creates a named, non-undefined Mtype of the given direction together with its undefined
        // child Stype. It returns that Stype; callers reach the new Mtype through getMtype() on
        // the result.
        return insertMtypeAndRefUndefStype(in, name, icon, false);
    }

    //新增未定義Mtype與Stype
    public static Stype insertUndefMtypeAndRefUndefStype(boolean in) {
        // The undefined Mtype gets an empty name, icon -1 and undef true; its child Stype is
        // undefined as well.
        return insertMtypeAndRefUndefStype(in, "", -1, true);
    }

    //新增Mtype與Stype(必且是有未定義stype)
    public static Stype insertMtypeAndRefUndefStype(boolean in, String name, int icon, boolean undef) {
        // Argument order changes here: this method takes (in, name, icon, undef) while
        // insertMtypeAndRefStype takes (in, name, undef, icon, ...). The child Stype always gets
        // an empty name, undef true and icon -1.
        return insertMtypeAndRefStype(in, name, undef, icon, "", true, -1);
    }

    /**
     * The Mtype is inserted before the Stype because the Stype needs mtype.getId(), which greenDAO
     * writes into the entity during insert. The two inserts are not wrapped in one transaction.
     */
    public static Stype insertMtypeAndRefStype(boolean mtypeIn, String mtypeName, boolean mtypeUndef, int mtypeIcon
            , String stypeName, boolean stypeUndef, int stypeIcon
    ) {
        //插入mtype
        MtypeDao mtypeDao = App.getApp().getDaoSession().getMtypeDao();
        // A null id lets the database assign the key. Sort is one above the highest sort over all
        // Mtype rows of both directions; with an empty table selectMtypeSortMax returns -1, so the
        // first Mtype gets 0.
        Mtype mtype = new Mtype(null, mtypeIn, mtypeName, mtypeUndef, mtypeIcon, selectMtypeSortMax() + 1);
        mtypeDao.insert(mtype);

        //新增stype
        Long newMtypeId = mtype.getId();
        StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
        // Stype sort is counted only within the new Mtype, so the first child of any Mtype, here
        // the undefined one, gets sort 0.
        Stype stype = new Stype(null, stypeName, stypeUndef, stypeIcon, selectStypeSortMax(newMtypeId) + 1, newMtypeId);
        stypeDao.insert(stype);

        return stype;
    }

    public static Stype insertStype(long mtypeId, String name, int icon) {

        //新增stype
        StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
        // Creates a regular child (undef false) with sort one above the highest in that Mtype. For
        // example, with the undefined child at 0 and one more at 1, the new row gets 2. The
        // mtypeId is not checked for existence.
        Stype stype = new Stype(null, name, false, icon, selectStypeSortMax(mtypeId) + 1, mtypeId);
        stypeDao.insert(stype);
        return stype;
    }

    //查詢出未定義資料
    public static Stype selectUndef(boolean in) {

        //--------------------------------------define mtype[start]-----------------------------------
        List<Mtype> mtypeListTemp = App.getApp().getDaoSession().getMtypeDao().queryBuilder()
                .where(MtypeDao.Properties.In.eq(in), MtypeDao.Properties.Undef.eq(true))
                .list();

        // Both levels demand exactly one match. Zero matches or two or more raise the same
        // RuntimeException, so duplicated undefined rows fail just as missing ones do.
        if (mtypeListTemp.size() == 1) {
            //--------------------------------------define mtype[end]-----------------------------------
            //--------------------------------------define stype[start]-----------------------------------
            List<Stype> stypeListTemp = App.getApp().getDaoSession().getStypeDao().queryBuilder()
                    .where(StypeDao.Properties.MtypeId.eq(mtypeListTemp.get(0).getId()), StypeDao.Properties.Undef.eq(true))
                    .list();

            if (stypeListTemp.size() == 1) {
                //--------------------------------------define stype[end]-----------------------------------
                return stypeListTemp.get(0);
            } else {
                throw new RuntimeException("tb_mtype(mtype_in=1或0)應該一定有一筆未定義資料,並一定有一筆tb_stype未定義資料對應之,資料庫狀態嚴重錯誤,程式有bug!");
            }
        } else {
            throw new RuntimeException("tb_mtype(mtype_in=1或0)應該一定有一筆未定義資料,並一定有一筆tb_stype未定義資料對應之,資料庫狀態嚴重錯誤,程式有bug!");
        }
    }

    public static Stype selectUndef(long mtypeId) {

        // This overload looks up by Mtype id. It scans the children in sort-then-id order and
        // returns the first undefined one, so unlike the boolean overload it tolerates several. It
        // throws when there is none, including when the Mtype has no children.
        List<Stype> stypeList = selectStypeByMtypeId(mtypeId);
        for (Stype stype : stypeList) {
            if (stype.getUndef()) {
                return stype;
            }
        }
        throw new RuntimeException("指定的mtypeId找不到Undef Stype");
    }
    //[mtype,stype] [插入,修改,刪除,查詢] [end]
    //======================================================================================================[end]

    //======================================================================================================[start]
    //[record] [插入,修改,刪除,查詢] [start]

    public static Record insertRecord(double val, String note, long time, int icon, long stypeId, long moneyAcId) {
        // Passing null as id lets the database assign the key, which greenDAO writes back into the
        // returned entity; callers use that id to attach pictures. The stypeId and moneyAcId
        // values are stored without checking that those rows exist.
        RecordDao recordDao = App.getApp().getDaoSession().getRecordDao();
        Record record = new Record(null, val, note, time, icon, stypeId, moneyAcId);
        recordDao.insert(record);
        return record;
    }

    public static Record updateRecord(Record record) {
        RecordDao recordDao = App.getApp().getDaoSession().getRecordDao();
        // update writes every mapped column of the entity, matched by primary key, so the record
        // must already carry its id.
        recordDao.update(record);
        return record;
    }

    public static Record deleteRecord(Record record) {
        // Small and full pictures are removed before the record row. No foreign keys appear here,
        // so skipping these calls would leave picture rows pointing at a deleted record id.
        deleteRecordSmallPic(record.getId());
        deleteRecordPic(record.getId());

        RecordDao recordDao = App.getApp().getDaoSession().getRecordDao();
        recordDao.delete(record);
        return record;
    }

    public static void deleteRecord(List<Record> list) {

        // The batch variant collects the ids, removes pictures with one SQL delete per picture
        // table, and then deleteInTx removes all the records in a single transaction.
        List<Long> deleteRecordIdList = new ArrayList<>();
        for (Record record : list) {
            deleteRecordIdList.add(record.getId());
        }

        deleteRecordSmallPic(deleteRecordIdList);
        deleteRecordPic(deleteRecordIdList);

        RecordDao recordDao = App.getApp().getDaoSession().getRecordDao();
        recordDao.deleteInTx(list);
    }

    /**
     * Records on a removed account are kept but get moneyAcId -1, written back in one transaction.
     * Only deleteMoneyAc calls this, after the account's own account records are gone.
     */
    private static void resetRecordMoneyAcId(long moneyAcId) {
        RecordDao recordDao = App.getApp().getDaoSession().getRecordDao();

        List<Record> list = recordDao.queryBuilder()
                .where(RecordDao.Properties.MoneyAcId.eq(moneyAcId)).list();
        for (Record temp : list) {
            temp.setMoneyAcId(-1L);
        }
        recordDao.updateInTx(list);
    }

    //select
    public static Mtype selectMtype(long id) {
        MtypeDao mtypeDao = App.getApp().getDaoSession().getMtypeDao();
        // greenDAO's unique() returns null when nothing matches and throws if more than one row
        // does; the null case becomes a RuntimeException here.
        Mtype mtype = mtypeDao.queryBuilder()
                .where(MtypeDao.Properties.Id.eq(id))
                .unique();
        if (mtype!=null) {
            return mtype;
        } else {
            throw new RuntimeException("指定的mtypeId找不到");
        }
    }

    //查全部
    public static List<Mtype> selectMtype() {
        // Delegates with null, which the Boolean overload treats as "no direction filter".
        return selectMtype(null);
    }

    //in為null代表查全部
    public static List<Mtype> selectMtype(Boolean in) {
        // Rows are ordered by sort and then by id, so Mtypes with equal sort values keep the order
        // of their ids.
        MtypeDao mtypeDao = App.getApp().getDaoSession().getMtypeDao();
        QueryBuilder<Mtype> qb = mtypeDao.queryBuilder();
        if (in!=null) {
            qb.where(MtypeDao.Properties.In.eq(in));
        }
        return qb.orderAsc(MtypeDao.Properties.Sort, MtypeDao.Properties.Id).list();
    }

    /**
     * Finds the highest sort over the whole table with ORDER BY sort DESC LIMIT 1. It returns -1
     * when the table is empty, so callers that add 1 start at 0.
     */
    public static int selectMtypeSortMax() {
        MtypeDao mtypeDao = App.getApp().getDaoSession().getMtypeDao();
        Query<Mtype> query = mtypeDao.queryBuilder().orderDesc(MtypeDao.Properties.Sort).limit(1).build();
        List list = query.list();
        if (list.size() >= 1) {
            return ((Mtype) (list.get(0))).getSort();
        } else {
            return -1;
        }
    }

    public static List<Mtype> selectMtypeAndReplaceUndefToLast(boolean in) {
        return selectMtypeAndReplaceUndefToLastOrFirst(in, true);
    }

    public static List<Mtype> selectMtypeAndReplaceUndefToFirst(boolean in) {
        return selectMtypeAndReplaceUndefToLastOrFirst(in, false);
    }

    /**
     * undefToLast autoboxes to true or false on this path, so the undefined Mtype is only moved,
     * never removed. Removal happens only through selectMtypeAndRemoveUndef, which passes null.
     */
    public static List<Mtype> selectMtypeAndReplaceUndefToLastOrFirst(boolean in,
                                                                      boolean undefToLast //true:移至最後一個, false:移至第一個
    ) {
        return selectMtypeAndReplaceUndefToLastOrFirstOrRemove(in, undefToLast);
    }

    public static List<Mtype> selectMtypeAndRemoveUndef(boolean in) {
        return selectMtypeAndReplaceUndefToLastOrFirstOrRemove(in, null);
    }

    public static List<Mtype> selectMtypeAndReplaceUndefToLastOrFirstOrRemove(boolean in,
                                                                      @Nullable Boolean undefToLast //true:移至最後一個, false:移至第一個, null:移除
    ) {
        // Filters the full list from selectMtype() (sorted by sort, then id) by direction in
        // memory and holds the undefined Mtype aside. If several undefined rows match, the last
        // one in that order is kept and the others are left out of the result.
        List<Mtype> list = new ArrayList<>();
        Mtype undefMtypeTemp = null;
        for (Mtype mtypeTemp : selectMtype()) {
            if (in == mtypeTemp.getIn()) {
                if (mtypeTemp.getUndef()) {
                    undefMtypeTemp = mtypeTemp;
                } else {
                    list.add(mtypeTemp);
                }
            }
        }

        // The throw happens even when removal was requested (undefToLast null), so every variant
        // also checks that the undefined Mtype exists.
        if (undefMtypeTemp==null) {
            throw new RuntimeException("tb_mtype(mtype_in=1或0)應該一定有一筆未定義資料,並一定有一筆tb_stype未定義資料對應之,資料庫狀態嚴重錯誤,程式有bug!");
        } else {
            if (undefToLast!=null) {
                if (undefToLast) {
                    list.add(undefMtypeTemp);
                } else {
                    // Inserting at index 0 shifts the others right: [A, B] becomes [U, A, B],
                    // while the "last" branch gives [A, B, U].
                    list.add(0, undefMtypeTemp);
                }
            }
        }

        return list;
    }

    public static List<Record> selectRecord(int in, long mtypeId, long stypeId, Date timeFrom, Date timeTo, Long moneyAcId) {

        RecordDao recordDao = App.getApp().getDaoSession().getRecordDao();
        // Matches records whose time lies in [timeFrom, timeTo]; BETWEEN includes both ends, so a
        // record stamped exactly at timeTo is returned. Results are ordered by time ascending.
        QueryBuilder<Record> qb = recordDao.queryBuilder()
                .where(RecordDao.Properties.Time.between(
                        timeFrom.getTime(),
                        timeTo.getTime()
                ));

        // A null moneyAcId means all accounts. Records whose account was deleted carry -1 and are
        // matched only when -1 is passed.
        if (moneyAcId!=null) {
            qb.where(RecordDao.Properties.MoneyAcId.eq(moneyAcId));
        }

        // The Stype join is made even with no Stype filter, because the Mtype join is chained
        // through it and the direction filter sits on Mtype. greenDAO builds inner joins, so a
        // record whose stypeId matches no Stype row is never returned.
        Join stypeJoin = qb.join(RecordDao.Properties.StypeId, Stype.class);
        //查詢全部也必需要join
        if (stypeId >= 0) {
            stypeJoin.where(StypeDao.Properties.Id.eq(stypeId));
        }
        Join mtypeJoin = qb.join(stypeJoin, StypeDao.Properties.MtypeId, Mtype.class, MtypeDao.Properties.Id);
        // A negative stypeId or mtypeId disables that filter. For example, in=0 with both ids -1
        // and moneyAcId null returns every expense record in range.
        if (mtypeId >= 0) {
            mtypeJoin.where(MtypeDao.Properties.Id.eq(mtypeId));
        }

        // in 0 keeps expenses and in 1 keeps income; any other value, such as -1, applies no
        // direction filter.
        if (in == 0) {
            mtypeJoin.where(MtypeDao.Properties.In.eq(false));
        } else if (in == 1) {
            mtypeJoin.where(MtypeDao.Properties.In.eq(true));
        }

        return qb.orderAsc(RecordDao.Properties.Time).list();
    }

    public static Record selectRecord(long id) {
        RecordDao recordDao = App.getApp().getDaoSession().getRecordDao();

        // Returns null when no record has this id.
        Record record = recordDao.queryBuilder()
                .where(RecordDao.Properties.Id.eq(id))
                .unique();
        return record;
    }

    //update
    //修改mtype的名稱與icon
    public static Mtype updateMtype(Long id, String name, int icon) {

        MtypeDao mtypeDao = App.getApp().getDaoSession().getMtypeDao();
        // Loads by id as a list and requires exactly one match. Only name and icon change, and the
        // other columns are written back as loaded.
        List<Mtype> mtypeListTemp = mtypeDao.queryBuilder()
                .where(MtypeDao.Properties.Id.eq(id))
                .list();

        if (mtypeListTemp.size() == 1) {
            Mtype mtype = mtypeListTemp.get(0);
            mtype.setName(name);
            mtype.setIcon(icon);
            mtypeDao.update(mtype);
            return mtype;
        } else {
            throw new RuntimeException("指定的mtypeId找不到");
        }
    }

    public static void updateMtype(List<Mtype> list) {
        MtypeDao mtypeDao = App.getApp().getDaoSession().getMtypeDao();
        // Writes every mapped field of each entity in one transaction, matched by id.
        mtypeDao.updateInTx(list);
    }

    public static Stype updateStype(Stype stype){
        StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
        stypeDao.update(stype);
        return stype;
    }

    public static void updateStype(List<Stype> list){
        StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
        stypeDao.updateInTx(list);
    }

    //delete
    //刪除stype,並刪除用到此stype的budget、record與cycle_record
    public static void deleteStype(long stypeId) {

        //------------------------------------------------處理budget多餘的資料並刪除[start]------------------------------
        deleteBudget(-2, stypeId);
        //------------------------------------------------處理budget多餘的資料並刪除[end]------------------------------

        //------------------------------------------------處理record多餘的資料並刪除[start]------------------------------
        RecordDao recordDao = App.getApp().getDaoSession().getRecordDao();
        // Cascade order: first the budgets with this stypeId under any Mtype (-2 is the wildcard)
        // together with their custom values, then the records with their pictures through
        // deleteRecord(list), then the cycle records, and last the Stype row. Deleting an
        // undefined Stype this way leaves its Mtype without one, after which selectUndef fails for
        // that Mtype.
        List<Record> deleteList = recordDao.queryBuilder().where(RecordDao.Properties.StypeId.eq(stypeId)).list();
        deleteRecord(deleteList);
        //------------------------------------------------處理record多餘的資料並刪除[end]------------------------------

        //------------------------------------------------處理cycle_record多餘的資料並刪除[start]------------------------------
        CycleRecordDao cycleRecordDao = App.getApp().getDaoSession().getCycleRecordDao();
        List<CycleRecord> cycleRecordList = cycleRecordDao.queryBuilder()
                .where(CycleRecordDao.Properties.StypeId.eq(stypeId))
                .list();
        cycleRecordDao.deleteInTx(cycleRecordList);
        //------------------------------------------------處理cycle_record多餘的資料並刪除[end]------------------------------

        //------------------------------------------------處理stype多餘的資料並刪除[start]------------------------------
        StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
        stypeDao.deleteByKey(stypeId);
        //------------------------------------------------處理stype多餘的資料並刪除[end]------------------------------
    }

    //刪除mtype,包含其中所有的stype及其相關資料
    public static void deleteMtype(long mtypeId) {

        //------------------------------------------------處理budget多餘的資料並刪除[start]------------------------------
        deleteBudget(mtypeId, -2);
        //------------------------------------------------處理budget多餘的資料並刪除[end]------------------------------

        List<Stype> stypeList = selectStypeByMtypeId(mtypeId);
        // Budgets for this Mtype under any Stype are already gone at this point. Each child Stype,
        // the undefined one included, then runs deleteStype's own budget, record and cycle-record
        // cleanup before the Mtype row is removed.
        for (Stype stype : stypeList) {
            deleteStype(stype.getId());
        }

        //刪掉此mtype
        MtypeDao mtypeDao = App.getApp().getDaoSession().getMtypeDao();
        mtypeDao.deleteByKey(mtypeId);
    }

    //select
    public static Stype selectStype(long id) {
        // Defaults to throwing when the id is not found.
        return selectStype(id, true);
    }

    public static Stype selectStype(long id, boolean exceptionOnFail) {

        try {
            StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
            // uniqueOrThrow throws both when no row matches and when several do. Any exception
            // inside the try, including from getting the DAO, becomes a RuntimeException or, with
            // exceptionOnFail false, is passed to PubTool.handleException, and the method returns
            // null.
            return stypeDao.queryBuilder().where(StypeDao.Properties.Id.eq(id)).uniqueOrThrow();
        } catch (Exception e) {
            if (exceptionOnFail) {
                throw new RuntimeException("指定的stypeId找不到");
            } else {
                PubTool.handleException("SuperBear", e);
            }
        }
        return null;
    }

    public static boolean selectStypeExist(long id) {

        StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
        // Uses a COUNT query, so no entity is loaded or cached.
        return stypeDao.queryBuilder().where(StypeDao.Properties.Id.eq(id)).count() > 0;
    }

    public static List<Stype> selectStype() {
        StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
        // Sort restarts at 0 within each Mtype, so children of different Mtypes interleave in this
        // list: every Mtype's sort-0 child comes before any sort-1 child, with ties broken by id.
        return stypeDao.queryBuilder().orderAsc(StypeDao.Properties.Sort, StypeDao.Properties.Id).list();
    }

    public static List<Stype> selectStypeByMtypeId(long mtypeId) {
        StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
        return stypeDao.queryBuilder().where(StypeDao.Properties.MtypeId.eq(mtypeId)).orderAsc(StypeDao.Properties.Sort, StypeDao.Properties.Id).list();
    }

    public static List<Stype> selectStypeByMtypeIdAndRemoveUndef(long mtypeId) {

        List<Stype> list = new ArrayList<>();
        // Keeps the sort-then-id order of selectStypeByMtypeId and drops only undefined children;
        // an Mtype with nothing but its undefined child yields an empty list.
        List<Stype> listAll = selectStypeByMtypeId(mtypeId);
        for (Stype stype : listAll) {
            if (!stype.getUndef()) {
                list.add(stype);
            }
        }
        return list;
    }

    public static int selectStypeSortMax(long mtypeId) {
        StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
        // Same rule as selectMtypeSortMax, restricted to one Mtype: the highest sort among its
        // children, or -1 when it has none.
        Query<Stype> query = stypeDao.queryBuilder()
                .where(StypeDao.Properties.MtypeId.eq(mtypeId))
                .orderDesc(StypeDao.Properties.Sort).limit(1).build();

        List list = query.list();
        if (list.size() >= 1) {
            return ((Stype) (list.get(0))).getSort();
        } else {
            return -1;
        }
    }

    public static Budget selectBudget(long mtypeId, long stypeId) {

        BudgetDao budgetDao = App.getApp().getDaoSession().getBudgetDao();

        // An id of -1 maps to IS NULL, because budgets covering everything are stored with NULL
        // ids by deleteThenInsertBudget. Here -2 has no special meaning and is matched literally.
        // For example, selectBudget(-1, -1) returns the overall budget created by the sample data.
        QueryBuilder<Budget> qb = budgetDao.queryBuilder();
        if (mtypeId == -1) {
            qb.where(BudgetDao.Properties.MtypeId.isNull());
        } else {
            qb.where(BudgetDao.Properties.MtypeId.eq(mtypeId));
        }
        if (stypeId == -1) {
            qb.where(BudgetDao.Properties.StypeId.isNull());
        } else {
            qb.where(BudgetDao.Properties.StypeId.eq(stypeId));
        }

        List<Budget> list = qb.list();
        // Returns the first matching row, or null when none exists.
        return list.size() > 0 ? list.get(0) : null;
    }

    public static void updateBudget(long mtypeId, long stypeId, int type, int start, double budget) {

        BudgetDao budgetDao = App.getApp().getDaoSession().getBudgetDao();
        QueryBuilder<Budget> qb = budgetDao.queryBuilder();
        if (mtypeId == -1) {
            qb.where(BudgetDao.Properties.MtypeId.isNull());
        } else {
            qb.where(BudgetDao.Properties.MtypeId.eq(mtypeId));
        }
        if (stypeId == -1) {
            qb.where(BudgetDao.Properties.StypeId.isNull());
        } else {
            qb.where(BudgetDao.Properties.StypeId.eq(stypeId));
        }

        // Uses the same lookup as selectBudget but changes every matching row and writes them in
        // one transaction. When nothing matches, nothing is written and no row is created.
        List<Budget> list = qb.list();

        for( Budget budgetTemp : list ) {
            budgetTemp.setType(type);
            budgetTemp.setStart(start);
            budgetTemp.setBudgetVal(budget);
        }

        budgetDao.updateInTx(list);
    }

    //mtypeId或stypeId為-1代表條件為NULL,為-2代表不限制該條件
    public static void deleteBudget(long mtypeId, long stypeId) {

        BudgetDao budgetDao = App.getApp().getDaoSession().getBudgetDao();
        QueryBuilder<Budget> qb = budgetDao.queryBuilder();
        // -1 means "column is NULL" and -2 means "any value". deleteBudget(5, -2) removes every
        // budget with mtypeId 5 whatever its stypeId, while deleteBudget(-1, -1) removes only rows
        // where both are NULL.
        if (mtypeId != -2) {
            if (mtypeId == -1) {
                qb.where(BudgetDao.Properties.MtypeId.isNull());
            } else {
                qb.where(BudgetDao.Properties.MtypeId.eq(mtypeId));
            }
        }
        if (stypeId != -2) {
            if (stypeId == -1) {
                qb.where(BudgetDao.Properties.StypeId.isNull());
            } else {
                qb.where(BudgetDao.Properties.StypeId.eq(stypeId));
            }
        }

        List<Budget> list = qb.list();

        // Each budget's custom values are removed before the budget itself. These deletes run row
        // by row, without one enclosing transaction.
        for( Budget budgetTemp : list ) {
            deleteBudgetCustVal(budgetTemp.getId());
            budgetDao.delete(budgetTemp);
        }
    }

    public static Budget deleteThenInsertBudget(long mtypeId, long stypeId, int type, int start, double budget) {
        //先刪再加
        deleteBudget(mtypeId, stypeId);

        BudgetDao budgetDao = App.getApp().getDaoSession().getBudgetDao();

        // A -1 id is stored as NULL so that the isNull branches of selectBudget, updateBudget and
        // deleteBudget find the row again.
        Budget budgetTemp = new Budget(null
                , mtypeId==-1 ? null : mtypeId
                , stypeId==-1 ? null : stypeId
                , type, start, budget);
        budgetDao.insert(budgetTemp);

        return budgetTemp;
    }

    //for budgetCustVal
    public static List<BudgetCustVal> selectBudgetCustVal(long budgetId) {
        BudgetCustValDao budgetCustValDao = App.getApp().getDaoSession().getBudgetCustValDao();
        List<BudgetCustVal> budgetCustValList = budgetCustValDao.queryBuilder()
                .where(BudgetCustValDao.Properties.BudgetId.eq(budgetId))
                .list();
        return budgetCustValList;
    }

    public static void deleteBudgetCustVal(long budgetId) {
        BudgetCustValDao budgetCustValDao = App.getApp().getDaoSession().getBudgetCustValDao();
        // Removes every custom value of one budget in a single transaction; deleteBudget relies on
        // this before deleting the budget row.
        List<BudgetCustVal> budgetCustValList = budgetCustValDao.queryBuilder()
                .where(BudgetCustValDao.Properties.BudgetId.eq(budgetId))
                .list();
        budgetCustValDao.deleteInTx(budgetCustValList);
    }

    public static BudgetCustVal insertBudgetCustVal(long budgetId, long stypeId, long mtypeId, double budget) {

        BudgetCustValDao budgetCustValDao = App.getApp().getDaoSession().getBudgetCustValDao();
        BudgetCustVal budgetCustVal = new BudgetCustVal(null, budgetId, stypeId, mtypeId, budget);
        budgetCustValDao.insert(budgetCustVal);
        return budgetCustVal;
    }

    public static CustomIcon insertCustomIcon(byte[] img) {

        CustomIconDao customIconDao = App.getApp().getDaoSession().getCustomIconDao();

        // A new IconId is the highest existing IconId plus one, or 10000 when the table is empty.
        // Existing 10000 and 10003 give 10004. IDs freed below the maximum are not reused, but if
        // the highest icon is deleted its IconId is issued again.
        Query<CustomIcon> query = customIconDao.queryBuilder().orderDesc(CustomIconDao.Properties.IconId).limit(1).build();
        List<CustomIcon> customIconList = query.list();

        int newIconId = 10000;

        if (customIconList.size() >= 1) {
            newIconId = customIconList.get(0).getIconId() + 1;
        }

        CustomIcon customIcon = new CustomIcon(null, newIconId, img);
        customIconDao.insert(customIcon);

        return customIcon;
    }

    public static CustomIcon updateCustomIcon(int iconId, byte[] img) {

        // Looks up by IconId, not by primary key. When no icon matches, nothing is written and
        // null is returned.
        CustomIcon customIcon = selectCustomIcon(iconId);

        if (customIcon != null) {
            customIcon.setImg(img);
            CustomIconDao customIconDao = App.getApp().getDaoSession().getCustomIconDao();
            customIconDao.update(customIcon);
        }

        return customIcon;
    }

    public static List<Integer> selectCustomIconIconIdList() {
        Cursor cursor = null;
        try {
            // Raw SQL reads only the IconId column, so no image blobs are loaded. On an empty
            // table moveToFirst fails and isAfterLast is already true, giving an empty list. The
            // literal table name must match the generated CUSTOM_ICON table.
            String sql = "SELECT " + CustomIconDao.Properties.IconId.columnName + " FROM CUSTOM_ICON";
            cursor = App.getApp().getDaoSession().getCustomIconDao().getDatabase().rawQuery(sql, new String[]{});

            List<Integer> iconIdList = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                iconIdList.add(cursor.getInt(0));
                cursor.moveToNext();
            }
            return iconIdList;
        }  finally {
            if (cursor!=null) {
                cursor.close();
            }
        }

    }

    public static CustomIcon selectCustomIcon(int iconId) {
        CustomIconDao customIconDao = App.getApp().getDaoSession().getCustomIconDao();
        // Returns null when no icon has this IconId; greenDAO throws if more than one does.
        return customIconDao.queryBuilder().where(CustomIconDao.Properties.IconId.eq(iconId)).unique();
    }

    public static long selectCustomIconCount() {
        return App.getApp().getDaoSession().getCustomIconDao().queryBuilder().count();
    }

    public static boolean selectCustomIconExist(int iconId) {
        CustomIconDao customIconDao = App.getApp().getDaoSession().getCustomIconDao();
        // Uses a COUNT query and does not load the image blob.
        return customIconDao.queryBuilder().where(CustomIconDao.Properties.IconId.eq(iconId)).count() > 0;
    }

    //以iMyIOInterface轉換指定id的圖片並寫回
    public static void updateCustomIconImgForZipSize(long keyId, PubTool.IMyIOInterface<byte[], byte[]> iMyIOInterface) {
        Cursor cursor = null;
        try {
            // keyId is the primary key Id, not IconId. The blob is read with raw SQL, passed
            // through iMyIOInterface.runAndReturn, and written back through a bound parameter; a
            // null result leaves the row unchanged.
            CustomIconDao customIconDao = App.getApp().getDaoSession().getCustomIconDao();

            String sql = "SELECT " + CustomIconDao.Properties.Img.columnName + " FROM CUSTOM_ICON WHERE " + CustomIconDao.Properties.Id.columnName + " = " + keyId;
            cursor = customIconDao.getDatabase().rawQuery(sql, new String[]{});

            if (cursor.moveToFirst()) {
                byte[] oriPic = cursor.getBlob(0);
                byte[] toPic;
                toPic = iMyIOInterface.runAndReturn(oriPic);
                if (toPic != null) {
                    sql = "UPDATE CUSTOM_ICON SET " + CustomIconDao.Properties.Img.columnName + " = ? WHERE " + CustomIconDao.Properties.Id.columnName + " = " + keyId;
                    customIconDao.getDatabase().execSQL(sql, new Object[]{ toPic });
                }
            }
        } catch (Exception e) {
            // Every exception, including one thrown by the converter, goes to
            // PubTool.handleException and is not rethrown, so callers cannot tell a failed
            // conversion from a skipped one. Because the update bypasses greenDAO, cached
            // CustomIcon entities keep the old image until the cache is cleared.
            PubTool.handleException("SuperBear", e);
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
    }

    public static void deleteCustomIcon(int iconId) {

        //改回自己預設圖示
        RecordDao recordDao = App.getApp().getDaoSession().getRecordDao();
        // Before the icon row goes, every Record, Stype, Mtype and CycleRecord using this iconId
        // is reset to icon -1. Each table is updated in its own transaction, not one transaction
        // across all four.
        List<Record> recordList = recordDao.queryBuilder().where(RecordDao.Properties.Icon.eq(iconId)).list();
        for (Record temp : recordList) {
            temp.setIcon(-1);
        }
        recordDao.updateInTx(recordList);

        //改回自己預設圖示
        StypeDao stypeDao = App.getApp().getDaoSession().getStypeDao();
        List<Stype> stypeList = stypeDao.queryBuilder().where(StypeDao.Properties.Icon.eq(iconId)).list();
        for (Stype temp : stypeList) {
            temp.setIcon(-1);
        }
        stypeDao.updateInTx(stypeList);

        //改回自己預設圖示
        MtypeDao mtypeDao = App.getApp().getDaoSession().getMtypeDao();
        List<Mtype> mtypeList = mtypeDao.queryBuilder().where(MtypeDao.Properties.Icon.eq(iconId)).list();
        for (Mtype temp : mtypeList) {
            temp.setIcon(-1);
        }
        mtypeDao.updateInTx(mtypeList);

        //改回自己預設圖示
        CycleRecordDao cycleRecordDao = App.getApp().getDaoSession().getCycleRecordDao();
        List<CycleRecord> cycleRecordList = cycleRecordDao.queryBuilder().where(CycleRecordDao.Properties.Icon.eq(iconId)).list();
        for (CycleRecord temp : cycleRecordList) {
            temp.setIcon(-1);
        }
        cycleRecordDao.updateInTx(cycleRecordList);

        //先查出此customIcon,然後delete掉
        CustomIcon customIcon = selectCustomIcon(iconId);
        // The icon row is deleted only if it exists, so an unknown iconId just runs the resets
        // above, which match nothing.
        if (customIcon != null) {
            CustomIconDao customIconDao = App.getApp().getDaoSession().getCustomIconDao();
            customIconDao.delete(customIcon);
        }
    }

    public static List<Long> selectCustomIconKeyIDList(long maxId) {
        Cursor cursor = null;

        try {
            CustomIconDao customIconDao = App.getApp().getDaoSession().getCustomIconDao();

            // Returns primary key Ids up to and including maxId in ascending order, read with raw
            // SQL so no blobs are loaded; an empty result gives an empty list.
            String sql = "SELECT " + CustomIconDao.Properties.Id.columnName + " FROM CUSTOM_ICON WHERE " + CustomIconDao.Properties.Id.columnName + " <= " + maxId + " ORDER BY " + CustomIconDao.Properties.Id.columnName + " ASC;";
            cursor = customIconDao.getDatabase().rawQuery(sql, new String[]{});

            List<Long> keyIdList = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                keyIdList.add(cursor.getLong(0));
                cursor.moveToNext();
            }
            return keyIdList;
        }  finally {
            if (cursor!=null) {
                cursor.close();
            }
        }

    }

    //for MyConfig
    public static String selectMyConfigValue(String key) {
        MyConfigDao myConfigDao = App.getApp().getDaoSession().getMyConfigDao();
        MyConfig myConfig = myConfigDao.queryBuilder()
                .where(MyConfigDao.Properties.Key.eq(key))
                .unique();
        // Returns "" when no row has this key, so a missing key and a stored empty value read the
        // same.
        if (myConfig != null) {
            return myConfig.getValue();
        }
        return "";
    }

    public static void insertOrUpdateMyConfig(String key, String value) {
        MyConfigDao myConfigDao = App.getApp().getDaoSession().getMyConfigDao();

        // Updates the row when the key exists and inserts one otherwise. The value passes through
        // GetEmptyStrIfNullOrOri before storing, and unique() throws if the key is stored twice.
        MyConfig myConfig = myConfigDao.queryBuilder()
                .where(MyConfigDao.Properties.Key.eq(key))
                .unique();
        if (myConfig != null) {
            myConfig.setValue(GetEmptyStrIfNullOrOri(value));
            myConfigDao.update(myConfig);
        } else {
            myConfigDao.insert(new MyConfig(null, key, GetEmptyStrIfNullOrOri(value)));
        }
    }

    public static List<RecordPic> selectRecordPic(long recordId) {
        RecordPicDao recordPicDao = App.getApp().getDaoSession().getRecordPicDao();

        // Pictures come back ordered by sortNum, with time breaking ties.
        List<RecordPic> list = recordPicDao.queryBuilder()
                .where(RecordPicDao.Properties.RecordId.eq(recordId))
                .orderAsc(RecordPicDao.Properties.SortNum, RecordPicDao.Properties.Time)
                .list();

        return list;
    }

    public static long selectRecordPicCount() {
        return App.getApp().getDaoSession().getRecordPicDao().queryBuilder().count();
    }

    //select id from record_pic order by id ASC
    public static List<Long> selectRecordPicKeyIDList(long maxId) {
        Cursor cursor = null;

        try {
            RecordPicDao recordPicDao = App.getApp().getDaoSession().getRecordPicDao();

            // Same pattern as the custom-icon key list: ids up to maxId, ascending, read without
            // loading image blobs.
            String sql = "SELECT " + RecordPicDao.Properties.Id.columnName + " FROM RECORD_PIC WHERE " + RecordPicDao.Properties.Id.columnName + " <= " + maxId + " ORDER BY " + RecordPicDao.Properties.Id.columnName + " ASC;";
            cursor = recordPicDao.getDatabase().rawQuery(sql, new String[]{});

            List<Long> keyIdList = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                keyIdList.add(cursor.getLong(0));
                cursor.moveToNext();
            }
            return keyIdList;
        }  finally {
            if (cursor!=null) {
                cursor.close();
            }
        }

    }

    public static void deleteRecordPic(long recordId) {
        RecordPicDao recordPicDao = App.getApp().getDaoSession().getRecordPicDao();
        // Loads the rows and then uses deleteInTx, which also removes them from greenDAO's cache.
        List<RecordPic> recordPicList = recordPicDao.queryBuilder()
                .where(RecordPicDao.Properties.RecordId.eq(recordId))
                .list();

        recordPicDao.deleteInTx(recordPicList);
    }

    //直接以SQL刪除,再清除快取
    public static void deleteRecordPic(List<Long> list) {
        RecordPicDao recordPicDao = App.getApp().getDaoSession().getRecordPicDao();

        // Runs one SQL DELETE ... WHERE recordId IN (...) without loading the image blobs.
        // executeDeleteWithoutDetachingEntities leaves cached entities in place, so detachAll then
        // empties the whole RecordPic cache and later reads cannot return deleted rows.
        recordPicDao.queryBuilder()
                .where(RecordPicDao.Properties.RecordId.in(list))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        recordPicDao.detachAll();
    }

    public static void insertRecordPic(RecordPic recordPic) {
        RecordPicDao recordPicDao = App.getApp().getDaoSession().getRecordPicDao();
        recordPicDao.insert(recordPic);
    }

    public static void insertRecordPic(long recordId, List<RecordPicTemp> recordPicList) {
        // A null or empty list writes nothing.
        if (recordPicList!=null) {
            if (recordPicList.size()!=0) {
                RecordPicDao recordPicDao = App.getApp().getDaoSession().getRecordPicDao();

                List<RecordPic> temp = new ArrayList<>();
                // Each staging row becomes a RecordPic under recordId with the same image, time
                // and sortNum. The staging rows are left in place. insertInTx with true writes the
                // generated ids back into the new entities.
                for (RecordPicTemp recordPicTemp : recordPicList) {
                    temp.add(new RecordPic(
                            null,
                            recordId,
                            recordPicTemp.getImg(),
                            recordPicTemp.getTime(),
                            recordPicTemp.getSortNum())
                    );
                }

                recordPicDao.insertInTx(temp, true);
            }
        }
    }

    //以iMyIOInterface轉換指定id的圖片並寫回
    public static void updateRecordPicImgForZipSize(long keyId, PubTool.IMyIOInterface<byte[], byte[]> iMyIOInterface) {
        Cursor cursor = null;
        try {
            RecordPicDao recordPicDao = App.getApp().getDaoSession().getRecordPicDao();

            // Same read-convert-write pattern as updateCustomIconImgForZipSize, on RECORD_PIC:
            // keyId is the primary key, a null result skips the write, exceptions go to
            // PubTool.handleException, and cached entities are not refreshed.
            String sql = "SELECT " + RecordPicDao.Properties.Img.columnName + " FROM RECORD_PIC WHERE " + RecordPicDao.Properties.Id.columnName + " = " + keyId;
            cursor = recordPicDao.getDatabase().rawQuery(sql, new String[]{});

            if (cursor.moveToFirst()) {
                byte[] oriPic = cursor.getBlob(0);
                byte[] toPic;
                toPic = iMyIOInterface.runAndReturn(oriPic);
                if (toPic != null) {
                    sql = "UPDATE RECORD_PIC SET " + RecordPicDao.Properties.Img.columnName + " = ? WHERE " + RecordPicDao.Properties.Id.columnName + " = " + keyId;
                    recordPicDao.getDatabase().execSQL(sql, new Object[]{ toPic });
                }
            }
        } catch (Exception e) {
            PubTool.handleException("SuperBear", e);
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }
    }

    //[small] select
    public static List<RecordSmallPic> selectRecordSmallPic(long recordId) {
        RecordSmallPicDao recordSmallPicDao = App.getApp().getDaoSession().getRecordSmallPicDao();

        // Small pictures come back in the same sortNum-then-time order as the full ones, so the
        // two lists line up by position when both sets were made together.
        List<RecordSmallPic> list = recordSmallPicDao.queryBuilder()
                .where(RecordSmallPicDao.Properties.RecordId.eq(recordId))
                .orderAsc(RecordSmallPicDao.Properties.SortNum, RecordSmallPicDao.Properties.Time)
                .list();

        return list;
    }

    //[small] delete
    public static void deleteRecordSmallPic(long recordId) {
        RecordSmallPicDao recordSmallPicDao = App.getApp().getDaoSession().getRecordSmallPicDao();
        // Same as the full-picture delete for one record: load, then deleteInTx.
        List<RecordSmallPic> recordPicSmallList = recordSmallPicDao.queryBuilder()
                .where(RecordSmallPicDao.Properties.RecordId.eq(recordId))
                .list();

        recordSmallPicDao.deleteInTx(recordPicSmallList);
    }

    //[small] 直接以SQL刪除,再清除快取
    public static void deleteRecordSmallPic(List<Long> list) {
        RecordSmallPicDao recordSmallPicDao = App.getApp().getDaoSession().getRecordSmallPicDao();

        // Same bulk SQL delete followed by detachAll as deleteRecordPic(List), applied to the
        // small-picture table.
        recordSmallPicDao.queryBuilder()
                .where(RecordSmallPicDao.Properties.RecordId.in(list))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        recordSmallPicDao.detachAll();
    }

    //[small] insert
    private static void insertRecordSmallPic(RecordSmallPic recordSmallPic) {
        // Private, and called only by insertLargeTestData.
        RecordSmallPicDao recordSmallPicDao = App.getApp().getDaoSession().getRecordSmallPicDao();
        recordSmallPicDao.insert(recordSmallPic);
    }

    //[small] insert
    public static void insertRecordSmallPic40(long recordId, List<RecordPicTemp> recordPicList) {
        if (recordPicList!=null) {
            if (recordPicList.size() != 0) {
                RecordSmallPicDao recordSmallPicDao = App.getApp().getDaoSession().getRecordSmallPicDao();

                List<RecordSmallPic> temp = new ArrayList<>();
                for (RecordPicTemp recordPicTemp : recordPicList) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(recordPicTemp.getImg(), 0, recordPicTemp.getImg().length);		//原圖
                    // The scale keeps the aspect ratio and brings the area down to about 40x40 =
                    // 1600 pixels, never enlarging. A 400x300 image gives sqrt(1600 / 120000) ≈
                    // 0.1155 and becomes 46x34. A 30x30 image gives a ratio above 1, which min
                    // caps at 1, so it keeps its size.
                    double multiple = Math.sqrt(Math.min(1, 40d * 40d / (bitmap.getWidth() * bitmap.getHeight())));
                    Bitmap smallBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * multiple), (int) (bitmap.getHeight() * multiple), true);					//縮小圖
                    // The compressor's messages are only logged.
                    byte[] byteArray = PubTool.myJpegCompress(smallBitmap, message -> Log.d("SuperBear", message));

                    temp.add(new RecordSmallPic(
                            null,
                            recordId,
                            byteArray,
                            recordPicTemp.getTime(),
                            recordPicTemp.getSortNum())
                    );

                    // Both bitmaps are recycled once the JPEG bytes exist, freeing pixel memory
                    // before the next image in the list is decoded.
                    bitmap.recycle();
                    smallBitmap.recycle();
                }

                // All small pictures for the list are inserted in one transaction, with generated
                // ids written back.
                recordSmallPicDao.insertInTx(temp, true);
            }
        }
    }

    //for RecordPicTemp
    public static List<RecordPicTemp> selectRecordPicTemp(String sessionId) {
        RecordPicTempDao recordPicTempDao = App.getApp().getDaoSession().getRecordPicTempDao();

        // Staging rows belong to one session id and are ordered by sortNum, then time, the same
        // order used for the saved pictures.
        List<RecordPicTemp> list = recordPicTempDao.queryBuilder()
                .where(RecordPicTempDao.Properties.SessionId.eq(sessionId))
                .orderAsc(RecordPicTempDao.Properties.SortNum, RecordPicTempDao.Properties.Time)
                .list();

        return list;
    }

    public static void deleteRecordPicTempAll() {
        RecordPicTempDao recordPicTempDao = App.getApp().getDaoSession().getRecordPicTempDao();
        // Clears staging rows of every session at once.
        recordPicTempDao.deleteAll();
    }

    public static void deleteRecordPicTemp(String sessionId) {
        long startTime = System.currentTimeMillis();

        RecordPicTempDao recordPicTempDao = App.getApp().getDaoSession().getRecordPicTempDao();
        // Removes only this session's staging rows and logs the elapsed milliseconds.
        List<RecordPicTemp> list = recordPicTempDao.queryBuilder()
                .where(RecordPicTempDao.Properties.SessionId.eq(sessionId))
                .list();

        recordPicTempDao.deleteInTx(list);

        Log.d("SuperBear", "deleteRecordPicTemp(String sessionId)費時:" + (System.currentTimeMillis() - startTime));
    }

    public static void deleteRecordPicTempByTime(long time) {

        RecordPicTempDao recordPicTempDao = App.getApp().getDaoSession().getRecordPicTempDao();

        // Removes staging rows of any session whose time is at or before the given time (le is
        // inclusive).
        List<RecordPicTemp> list = recordPicTempDao.queryBuilder()
                .where(RecordPicTempDao.Properties.Time.le(time))
                .list();

        recordPicTempDao.deleteInTx(list);
    }

    public static void deleteRecordPicTemp(long id) {
        RecordPicTempDao recordPicTempDao = App.getApp().getDaoSession().getRecordPicTempDao();
        recordPicTempDao.deleteByKey(id);
    }

    public static void insertRecordPicTemp(String sessionName, List<RecordPic> recordPicList) {
        if (recordPicList!=null) {
            if (recordPicList.size()!=0) {
                // Copies saved pictures into staging rows under sessionName, keeping image, time
                // and sortNum but not recordId; a null or empty list writes nothing.
                RecordPicTempDao recordPicTempDao = App.getApp().getDaoSession().getRecordPicTempDao();

                List<RecordPicTemp> temp = new ArrayList<>();
                for (RecordPic recordPic : recordPicList) {
                    temp.add(new RecordPicTemp(null, recordPic.getImg(), recordPic.getTime(), recordPic.getSortNum(), sessionName));
                }

                recordPicTempDao.insertInTx(temp, true);
            }
        }
    }

    public static void insertRecordPicTemp(List<RecordPicTemp> recordPicList) {
        if (recordPicList!=null) {
            if (recordPicList.size()!=0) {
                // Inserts the given staging entities themselves in one transaction and writes the
                // generated ids into them.
                RecordPicTempDao recordPicTempDao = App.getApp().getDaoSession().getRecordPicTempDao();

                recordPicTempDao.insertInTx(recordPicList, true);
            }
        }
    }

    public static void updateRecordPicTemp(RecordPicTemp recordPicTemp) {
        RecordPicTempDao recordPicTempDao = App.getApp().getDaoSession().getRecordPicTempDao();
        recordPicTempDao.update(recordPicTemp);
    }

    public static void clearCacheForRecordPicAndRecordPicTemp() {
        // Empties greenDAO's caches for both picture tables, so later reads go to the database and
        // do not return entities changed or removed outside the DAO.
        App.getApp().getDaoSession().getRecordPicDao().detachAll();
        App.getApp().getDaoSession().getRecordPicTempDao().detachAll();
    }

    //for CycleRecord
    public static List<CycleRecord> selectCycleRecord() {
        CycleRecordDao cycleRecordDao = App.getApp().getDaoSession().getCycleRecordDao();

        // All cycle records ordered by id, so their creation order when ids are database-assigned.
        List<CycleRecord> list = cycleRecordDao.queryBuilder()
                .orderAsc(CycleRecordDao.Properties.Id)
                .list();

        return list;
    }

    public static CycleRecord selectCycleRecord(long id) {
        CycleRecordDao cycleRecordDao = App.getApp().getDaoSession().getCycleRecordDao();

        CycleRecord cycleRecord = cycleRecordDao.queryBuilder()
                .where(CycleRecordDao.Properties.Id.eq(id))
                .unique();

        return cycleRecord;
    }

    public static CycleRecord insertCycleRecord(double val, String note, int icon, long stypeId, int mode, int mode_1, long mode_2, long endTime, long moneyAcId) {
        CycleRecordDao cycleRecordDao = App.getApp().getDaoSession().getCycleRecordDao();
        // checkTime starts at the creation moment. endTime is stored as the deadline, and mode,
        // mode_1 and mode_2 are passed through unchanged.
        long nowTime = new Date().getTime();      //checkTime設為現在時間
        CycleRecord cycleRecord = new CycleRecord(null, val, note, icon, stypeId, mode, mode_1, mode_2, nowTime, endTime, moneyAcId);
        cycleRecordDao.insert(cycleRecord);

        return cycleRecord;
    }

    public static CycleRecord updateCycleRecord(long id, double val, String note, int icon, long stypeId, int mode, int mode_1, long mode_2, long checkTime, long endTime, long moneyAcId) {

        // Returns null and writes nothing when no cycle record has this id; otherwise it replaces
        // every field, with endTime stored as the deadline.
        CycleRecord cycleRecord = selectCycleRecord(id);

        if (cycleRecord != null) {
            CycleRecordDao cycleRecordDao = App.getApp().getDaoSession().getCycleRecordDao();
            cycleRecord.setVal(val);
            cycleRecord.setNote(note);
            cycleRecord.setIcon(icon);
            cycleRecord.setStypeId(stypeId);
            cycleRecord.setMode(mode);
            cycleRecord.setMode_1(mode_1);
            cycleRecord.setMode_2(mode_2);
            cycleRecord.setCheckTime(checkTime);
            cycleRecord.setDeadLineTime(endTime);
            cycleRecord.setMoneyAcId(moneyAcId);
            cycleRecordDao.update(cycleRecord);
        }

        return cycleRecord;
    }

    public static void updateCycleRecord(CycleRecord cycleRecord) {
        CycleRecordDao cycleRecordDao = App.getApp().getDaoSession().getCycleRecordDao();
        cycleRecordDao.update(cycleRecord);
    }

    public static void updateCycleRecordAllCheckTimeToNow() {

        CycleRecordDao cycleRecordDao = App.getApp().getDaoSession().getCycleRecordDao();
        // Every cycle record gets the same single timestamp, and all are written in one
        // transaction.
        List<CycleRecord> cycleRecordList = cycleRecordDao.queryBuilder().list();
        long nowTime = System.currentTimeMillis();
        for (CycleRecord temp : cycleRecordList) {
            temp.setCheckTime(nowTime);
        }
        cycleRecordDao.updateInTx(cycleRecordList);
    }

    public static void deleteCycleRecord(long id) {
        CycleRecordDao cycleRecordDao = App.getApp().getDaoSession().getCycleRecordDao();
        cycleRecordDao.deleteByKey(id);
    }

    private static void resetCycleRecordMoneyAcId(long moneyAcId) {
        // Like resetRecordMoneyAcId, this keeps the cycle records and sets their account to -1;
        // only deleteMoneyAc calls it.
        CycleRecordDao cycleRecordDao = App.getApp().getDaoSession().getCycleRecordDao();

        List<CycleRecord> list = cycleRecordDao.queryBuilder()
                .where(CycleRecordDao.Properties.MoneyAcId.eq(moneyAcId)).list();
        for (CycleRecord temp : list) {
            temp.setMoneyAcId(-1L);
        }
        cycleRecordDao.updateInTx(list);
    }

    //for moneyAc
    //insert
    public static MoneyAc insertMoneyAc(
            String name, int icon, long time, double val) {

        MoneyAcDao moneyAcDao = App.getApp().getDaoSession().getMoneyAcDao();
        // Passing null as id lets the database assign the key, which is written back into the
        // returned entity; the other fields are stored as given.
        MoneyAc moneyAc = new MoneyAc(null, name, icon, time, val);
        moneyAcDao.insert(moneyAc);

        return moneyAc;
    }

    //update
    public static MoneyAc updateMoneyAc(MoneyAc moneyAc) {

        MoneyAcDao moneyAcDao = App.getApp().getDaoSession().getMoneyAcDao();
        moneyAcDao.update(moneyAc);
        return moneyAc;
    }

    //delete
    public static void deleteMoneyAc(long id) {

        // Order: the account's own account records are deleted, records and cycle records are kept
        // but moved to account -1, and then the account row is removed.
        deleteMoneyAcRecordByMoneyAcId(id);

        resetRecordMoneyAcId(id);
        resetCycleRecordMoneyAcId(id);

        MoneyAcDao moneyAcDao = App.getApp().getDaoSession().getMoneyAcDao();
        moneyAcDao.deleteByKey(id);
    }

    //select list
    //sort=-1, 排最後面,先建立的,排前面
    public static List<MoneyAc> selectMoneyAc() {

        MoneyAcDao moneyAcDao = App.getApp().getDaoSession().getMoneyAcDao();

        // Sorting happens in memory after loading all accounts; the database query itself has no
        // order.
        List<MoneyAc> list = moneyAcDao.queryBuilder().list();
        Collections.sort(list, (o1, o2) -> {
            int compareResult = 0;

            // Exactly one side has sort -1, and that side sorts after the other. For example,
            // accounts (id 1, sort -1), (2, 3), (3, 0) and (4, -1) end up as 3, 2, 1, 4.
            if (o1.getSort() == -1 && o2.getSort() != -1 || o1.getSort() != -1 && o2.getSort() == -1) {
                if (o1.getSort() == -1) {
                    compareResult = 1;      //o1向下排序
                } else {
                    compareResult = -1;      //o2向下排序
                }
            } else if (o1.getSort() == -1 && o2.getSort() == -1) {
                // When both have sort -1 they order by id, so unsorted accounts keep their
                // creation order.
                compareResult = o1.getId().compareTo(o2.getId());       //找不到排序的項目,換成以id來排序
            } else if (o1.getSort() != -1 && o2.getSort() != -1) {
                compareResult = Integer.compare(o1.getSort(), o2.getSort());
            }

            // Equal sort values with different ids fall back to id order, so two accounts never
            // compare as equal and the sort result is deterministic.
            if (compareResult == 0 && o1.getId().compareTo(o2.getId()) != 0) {
                return o1.getId().compareTo(o2.getId());
            } else {
                return compareResult;
            }
        });

        return list;
    }

    //select one
    public static MoneyAc selectMoneyAc(long id) {

        MoneyAcDao moneyAcDao = App.getApp().getDaoSession().getMoneyAcDao();

        // Returns null when no account has this id.
        return moneyAcDao.queryBuilder()
                .where(MoneyAcDao.Properties.Id.eq(id))
                .unique();
    }

    public static boolean selectMoneyAcExist(long id) {

        MoneyAcDao moneyAcDao = App.getApp().getDaoSession().getMoneyAcDao();

        // Uses a COUNT query and does not load the entity.
        return moneyAcDao.queryBuilder()
                .where(MoneyAcDao.Properties.Id.eq(id))
                .count() > 0;
    }

    //for MoneyAcRecord
    //insert
    public static MoneyAcRecord insertMoneyAcRecord(long moneyAcId, long time, double val, String note) {
        MoneyAcRecordDao moneyAcRecordDao = App.getApp().getDaoSession().getMoneyAcRecordDao();
        MoneyAcRecord moneyAcRecord = new MoneyAcRecord(null, moneyAcId, time, val, note);
        moneyAcRecordDao.insert(moneyAcRecord);

        return moneyAcRecord;
    }

    //update
    public static MoneyAcRecord updateMoneyAcRecord(MoneyAcRecord moneyAcRecord) {
        MoneyAcRecordDao moneyAcRecordDao = App.getApp().getDaoSession().getMoneyAcRecordDao();
        moneyAcRecordDao.update(moneyAcRecord);
        return moneyAcRecord;
    }

    //delete
    public static void deleteMoneyAcRecord(long id) {
        MoneyAcRecordDao moneyAcRecordDao = App.getApp().getDaoSession().getMoneyAcRecordDao();
        moneyAcRecordDao.deleteByKey(id);
    }

    //select list
    public static List<MoneyAcRecord> selectMoneyAcRecord(long moneyAcId, long startTime, long endTime) {

        MoneyAcRecordDao moneyAcRecordDao = App.getApp().getDaoSession().getMoneyAcRecordDao();

        // Both bounds are inclusive (BETWEEN), and the list is not ordered by time.
        List<MoneyAcRecord> list = moneyAcRecordDao.queryBuilder()
                .where(MoneyAcRecordDao.Properties.MoneyAcId.eq(moneyAcId))
                .where(MoneyAcRecordDao.Properties.Time.between(startTime, endTime))
                .list();
        return list;
    }

    private static void deleteMoneyAcRecordByMoneyAcId(long moneyAcId) {
        MoneyAcRecordDao moneyAcRecordDao = App.getApp().getDaoSession().getMoneyAcRecordDao();
        // Private and used only by deleteMoneyAc: loads every account record of one account and
        // deletes them in a single transaction.
        List<MoneyAcRecord> list = moneyAcRecordDao.queryBuilder()
                .where(MoneyAcRecordDao.Properties.MoneyAcId.eq(moneyAcId)).list();
        moneyAcRecordDao.deleteInTx(list);
    }

    //[sharedPreferences] insert,update,delete,select [start]
    public static int getConfig_RECORD_SORT_0(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("RECORD_SORT_0", 0);
    }

    /**
     * As in most setters below, the default value (0 here) removes the key rather than storing it,
     * so the getter's default returns. commit writes synchronously, and its boolean result is
     * ignored.
     */
    public static void putConfig_RECORD_SORT_0(Context context, int RECORD_SORT_0) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (RECORD_SORT_0 == 0) {
            settingsEditor.remove("RECORD_SORT_0");
        } else {
            settingsEditor.putInt("RECORD_SORT_0", RECORD_SORT_0);
        }
        settingsEditor.commit();
    }

    public static int getConfig_RECORD_SORT_1(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("RECORD_SORT_1", 0);
    }

    public static void putConfig_RECORD_SORT_1(Context context, int RECORD_SORT_1) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (RECORD_SORT_1 == 0) {
            settingsEditor.remove("RECORD_SORT_1");
        } else {
            settingsEditor.putInt("RECORD_SORT_1", RECORD_SORT_1);
        }
        settingsEditor.commit();
    }

    public static long getConfig_SYNC_TO_CAL_ID(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getLong("SYNC_TO_CAL_ID", -1);
    }

    /**
     * Here the default is -1, so -1 removes the key and the getter returns -1 again.
     */
    public static void putConfig_SYNC_TO_CAL_ID(Context context, long SYNC_TO_CAL_ID) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (SYNC_TO_CAL_ID == -1) {
            settingsEditor.remove("SYNC_TO_CAL_ID");
        } else {
            settingsEditor.putLong("SYNC_TO_CAL_ID", SYNC_TO_CAL_ID);
        }
        settingsEditor.commit();
    }

    public static boolean getConfig_AUTO_SYNC_TO_CAL(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getBoolean("AUTO_SYNC_TO_CAL", false);
    }

    /**
     * false is the default and removes the key; only true is stored.
     */
    public static void putConfig_AUTO_SYNC_TO_CAL(Context context, boolean AUTO_SYNC_TO_CAL) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (!AUTO_SYNC_TO_CAL) {
            settingsEditor.remove("AUTO_SYNC_TO_CAL");
        } else {
            settingsEditor.putBoolean("AUTO_SYNC_TO_CAL", AUTO_SYNC_TO_CAL);
        }
        settingsEditor.commit();
    }

    public static boolean getConfigShowFeedBackBeforeExit(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getBoolean("SHOW_FEEDBACK_BEFORE_EXIT", true);
    }

    /**
     * Unlike the pattern above, the value is always stored, even when it equals the getter's
     * default of true.
     */
    public static void putConfigShowFeedBackBeforeExit(Context context, boolean showFeedBackBeforeExit) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putBoolean("SHOW_FEEDBACK_BEFORE_EXIT", showFeedBackBeforeExit);
        settingsEditor.commit();
    }

    public static int getConfigBackPressedCount(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("BACK_PRESSED_COUNT", 0);
    }

    /**
     * Always stored, including 0.
     */
    public static void putConfigBackPressedCount(Context context, int backPressedCount) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putInt("BACK_PRESSED_COUNT", backPressedCount);
        settingsEditor.commit();
    }

    /**
     * Preference-file copy of the icons info; getDbConfig_ICONS_OTHER_INFO and
     * putDbConfig_ICONS_OTHER_INFO keep the same key in the MyConfig table instead.
     */
    @Deprecated
    public static String getConfig_ICONS_OTHER_INFO(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getString("ICONS_OTHER_INFO", "");
    }

    @Deprecated
    public static void putConfig_ICONS_OTHER_INFO(Context context, String ICONS_OTHER_INFO) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        // Null or empty input removes the key, so the getter returns "".
        if (GetEmptyStrIfNullOrOri(ICONS_OTHER_INFO).equals("")) {
            settingsEditor.remove("ICONS_OTHER_INFO");
        } else {
            settingsEditor.putString("ICONS_OTHER_INFO", ICONS_OTHER_INFO);
        }
        settingsEditor.commit();
    }

    public static String getDbConfig_ICONS_OTHER_INFO() {
        // Reads from the MyConfig table and returns "" when the key is absent.
        return selectMyConfigValue("ICONS_OTHER_INFO");
    }

    public static void putDbConfig_ICONS_OTHER_INFO(String ICONS_OTHER_INFO) {
        insertOrUpdateMyConfig("ICONS_OTHER_INFO", ICONS_OTHER_INFO);
    }

    //DB,沒數值則預設false
    public static boolean getDbConfig_ENABLE_MONEY_AC() {
        // Blank or missing values give false. Otherwise Boolean.parseBoolean returns true only for
        // "true" in any letter case, so any other text also reads as false.
        String enableMoneyAcStr = GetEmptyStrIfNullOrOri(selectMyConfigValue("ENABLE_MONEY_AC")).trim();
        if (enableMoneyAcStr.length() > 0) {
            return Boolean.parseBoolean(enableMoneyAcStr);
        }
        return false;
    }

    public static void putDbConfig_ENABLE_MONEY_AC(boolean enableMoneyAc) {
        // Stored as "true" or "false" in the MyConfig table, which the getter above parses back.
        insertOrUpdateMyConfig("ENABLE_MONEY_AC", Boolean.toString(enableMoneyAc));
    }

    public static String getConfig_OVERVIEW_HIDE_INFO(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getString("OVERVIEW_HIDE_INFO", "");
    }

    public static void putConfig_OVERVIEW_HIDE_INFO(Context context, String OVERVIEW_HIDE_INFO) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        // Null or empty input removes the key; the getter's default is "".
        if (GetEmptyStrIfNullOrOri(OVERVIEW_HIDE_INFO).equals("")) {
            settingsEditor.remove("OVERVIEW_HIDE_INFO");
        } else {
            settingsEditor.putString("OVERVIEW_HIDE_INFO", OVERVIEW_HIDE_INFO);
        }
        settingsEditor.commit();
    }

    public static boolean getConfig_GDRIVE_AUTO_BACKUP(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getBoolean("GDRIVE_AUTO_BACKUP", false);
    }

    public static void setConfig_GDRIVE_AUTO_BACKUP(Context context, boolean GDRIVE_AUTO_BACKUP) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (!GDRIVE_AUTO_BACKUP) {
            settingsEditor.remove("GDRIVE_AUTO_BACKUP");
        } else {
            settingsEditor.putBoolean("GDRIVE_AUTO_BACKUP", GDRIVE_AUTO_BACKUP);
        }
        settingsEditor.commit();
    }

    public static String getConfig_GDRIVE_AUTO_BACKUP_CODE(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getString("GDRIVE_AUTO_BACKUP_CODE", "");
    }

    /**
     * Always stored; SharedPreferences treats putString with null as removing the key.
     */
    public static void setConfig_GDRIVE_AUTO_BACKUP_CODE(Context context, String GDRIVE_AUTO_BACKUP_CODE) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putString("GDRIVE_AUTO_BACKUP_CODE", GDRIVE_AUTO_BACKUP_CODE);
        settingsEditor.commit();
    }

    public static String getConfig_VERSION_NEWS(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getString("VERSION_NEWS", "");
    }

    /**
     * Always stored, with no check for empty text.
     */
    public static void setConfig_VERSION_NEWS(Context context, String VERSION_NEWS) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putString("VERSION_NEWS", VERSION_NEWS);
        settingsEditor.commit();
    }

    public static boolean getConfig_BUDGET_ONLY_SHOW_HAS_SETTING(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getBoolean("BUDGET_ONLY_SHOW_HAS_SETTING", false);
    }

    /**
     * false is the default and removes the key.
     */
    public static void setConfig_BUDGET_ONLY_SHOW_HAS_SETTING(Context context, boolean BUDGET_ONLY_SHOW_HAS_SETTING) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (!BUDGET_ONLY_SHOW_HAS_SETTING) {
            settingsEditor.remove("BUDGET_ONLY_SHOW_HAS_SETTING");
        } else {
            settingsEditor.putBoolean("BUDGET_ONLY_SHOW_HAS_SETTING", BUDGET_ONLY_SHOW_HAS_SETTING);
        }
        settingsEditor.commit();
    }

    /**
     * The default comes from getDefVal_NO_AD_DEADLINE, which returns 0.
     */
    public static long getNoAdDeadline(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getLong("NO_AD_DEADLINE", getDefVal_NO_AD_DEADLINE(context));
    }

    /**
     * Always stored, including 0.
     */
    public static void setNoAdDeadline(Context context, long endDate) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putLong("NO_AD_DEADLINE", endDate);
        settingsEditor.commit();
    }

    public static boolean getAutoSyncWithGDriveVIP(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getBoolean("AUTO_SYNC_WITH_GDRIVE_VIP", false);
    }

    /**
     * false is the default and removes the key.
     */
    public static void setAutoSyncWithGDriveVIP(Context context, boolean AUTO_SYNC_WITH_GDRIVE_VIP) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (!AUTO_SYNC_WITH_GDRIVE_VIP) {
            settingsEditor.remove("AUTO_SYNC_WITH_GDRIVE_VIP");
        } else {
            settingsEditor.putBoolean("AUTO_SYNC_WITH_GDRIVE_VIP", AUTO_SYNC_WITH_GDRIVE_VIP);
        }
        settingsEditor.commit();
    }

    /**
     * 0 removes the key, which the getter reads as "not set".
     */
    public static void setSettingWeekStart(Context context, int weekStart) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (weekStart == 0) {
            settingsEditor.remove("WEEK_START");
        } else {
            settingsEditor.putInt("WEEK_START", weekStart);
        }
        settingsEditor.commit();
    }

    public static int getSettingWeekStart(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("WEEK_START", 0);
    }

    public static int getSettingWeekStart(Context context, boolean autoDefaultList) {
        int weekStart = getSettingWeekStart(context);

        // Only a stored 0 with autoDefaultList true is replaced, using the system's first day of
        // week: Saturday gives 1, Monday gives 3, and anything else gives 2. A stored non-zero
        // value is returned as it is.
        if (weekStart == 0 && autoDefaultList) {
            int defaultWeekStart = PubTool.getSystemDefaultWeekStart();
            if (defaultWeekStart == Calendar.SATURDAY) {
                weekStart = 1;
            } else if (defaultWeekStart == Calendar.MONDAY) {
                weekStart = 3;
            } else {
                weekStart = 2;
            }
        }

        return weekStart;
    }

    public static boolean getConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getBoolean("AUTO_CREATE_NODUPLICATE_FILE_NAME", true);
    }

    /**
     * The logic is inverted here because the getter defaults to true: true removes the key and
     * only false is stored.
     */
    public static void setConfig_AUTO_CREATE_NODUPLICATE_FILE_NAME(Context context, boolean AUTO_CREATE_NODUPLICATE_FILE_NAME) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (AUTO_CREATE_NODUPLICATE_FILE_NAME) {
            settingsEditor.remove("AUTO_CREATE_NODUPLICATE_FILE_NAME");
        } else {
            settingsEditor.putBoolean("AUTO_CREATE_NODUPLICATE_FILE_NAME", AUTO_CREATE_NODUPLICATE_FILE_NAME);
        }
        settingsEditor.commit();
    }

    public static int getConfig_CUST_ICON_QUALITY(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("CUST_ICON_QUALITY", 0);
    }

    /**
     * 0 is the default and removes the key.
     */
    public static void setConfig_CUST_ICON_QUALITY(Context context, int custIconQuality) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (custIconQuality == 0) {
            settingsEditor.remove("CUST_ICON_QUALITY");
        } else {
            settingsEditor.putInt("CUST_ICON_QUALITY", custIconQuality);
        }
        settingsEditor.commit();
    }

    public static int getConfig_PHOTO_QUALITY(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("PHOTO_QUALITY", 2);
    }

    /**
     * The default is 2, so 2 removes the key and any other value is stored.
     */
    public static void setConfig_PHOTO_QUALITY(Context context, int photoQuality) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (photoQuality == 2) {
            settingsEditor.remove("PHOTO_QUALITY");
        } else {
            settingsEditor.putInt("PHOTO_QUALITY", photoQuality);
        }
        settingsEditor.commit();
    }

    public static long getConfig_SF_DEADLINE(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getLong("SF_DEADLINE", 0L);
    }

    /**
     * Always stored, including the 0 default.
     */
    public static void setConfig_SF_DEADLINE(Context context, long deadLine) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        settingsEditor.putLong("SF_DEADLINE", deadLine);
        settingsEditor.commit();
    }

    public static boolean getConfig_AUTO_ADD_ENABLE(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getBoolean("AUTO_ADD_ENABLE", false);
    }

    /**
     * true is stored and false removes the key, matching the getter's false default.
     */
    public static void setConfig_AUTO_ADD_ENABLE(Context context, boolean AUTO_ADD_ENABLE) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (AUTO_ADD_ENABLE) {
            settingsEditor.putBoolean("AUTO_ADD_ENABLE", true);
        } else {
            settingsEditor.remove("AUTO_ADD_ENABLE");
        }
        settingsEditor.commit();
    }

    public static int getConfig_ENLARGE_SIZE(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("ENLARGE_SIZE", 0);
    }

    /**
     * 0 is the default and removes the key.
     */
    public static void setConfig_ENLARGE_SIZE(Context context, int size) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (size == 0) {
            settingsEditor.remove("ENLARGE_SIZE");
        } else {
            settingsEditor.putInt("ENLARGE_SIZE", size);
        }
        settingsEditor.commit();
    }

    public static boolean getConfig_AC_SHOW_BALANCE_IN_DETAILS(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getBoolean("AC_SHOW_BALANCE_IN_DETAILS", false);
    }

    /**
     * Same pattern: true is stored, false removes.
     */
    public static void setConfig_AC_SHOW_BALANCE_IN_DETAILS(Context context, boolean enable) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (enable) {
            settingsEditor.putBoolean("AC_SHOW_BALANCE_IN_DETAILS", true);
        } else {
            settingsEditor.remove("AC_SHOW_BALANCE_IN_DETAILS");
        }
        settingsEditor.commit();
    }

    public static long[] getConfig_ZIP_IMG_SIZE_20200512(Context context) {
        // The two longs are stored as one string joined by the full-width comma "，". "120，45"
        // reads back as {120, 45}. A missing or blank value gives {-1, -1}. Splitting with limit
        // -1 keeps trailing empty parts rather than dropping them.
        String vals = context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getString("ZIP_IMG_SIZE_20200512", "");
        if (GetEmptyStrIfNullOrOri(vals).trim().length() > 0) {
            String[] values = GetEmptyStrIfNullOrOri(vals).trim().split("，", -1);
            long[] results = new long[2];
            results[0] = Long.parseLong(values[0]);
            results[1] = Long.parseLong(values[1]);
            return results;
        } else {
            long[] results = new long[2];
            results[0] = -1;
            results[1] = -1;
            return results;
        }
    }

    public static void setConfig_ZIP_IMG_SIZE_20200512(Context context, long[] vals) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        // A null array or exactly {-1, -1} removes the key, matching the getter's fallback.
        // Anything else is written as "first，second", for example {120, 45} becomes "120，45".
        if (vals != null && (vals.length != 2 || vals[0] != -1 || vals[1] != -1)) {
            settingsEditor.putString("ZIP_IMG_SIZE_20200512", Long.toString(vals[0]) + "，" + Long.toString(vals[1]));
        } else {
            settingsEditor.remove("ZIP_IMG_SIZE_20200512");
        }

        // apply writes in the background, unlike the commit used by the other setters, so a read
        // on another process right after may not see the value yet.
        settingsEditor.apply();
    }

    @Deprecated
    public static long getConfig_USE_TIME_FROM_LAST_PAD(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getLong("USE_TIME_FROM_LAST_PAD", 0L);
    }

    /**
     * 0 is the default and removes the key.
     */
    @Deprecated
    public static void setConfig_USE_TIME_FROM_LAST_PAD(Context context, long timeMiliSeconds) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (timeMiliSeconds == 0L) {
            settingsEditor.remove("USE_TIME_FROM_LAST_PAD");
        } else {
            settingsEditor.putLong("USE_TIME_FROM_LAST_PAD", timeMiliSeconds);
        }
        settingsEditor.commit();
    }

    /**
     * -1 is the getter's default, so -1 removes the key.
     */
    public static void setSettingStartPage(Context context, int startPage) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (startPage == -1) {
            settingsEditor.remove("START_PAGE");
        } else {
            settingsEditor.putInt("START_PAGE", startPage);
        }
        settingsEditor.commit();
    }

    public static int getSettingStartPage(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("START_PAGE", -1);
    }

    public static int getConfig_APP_THEME(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("APP_THEME", 0);
    }

    /**
     * 0 is the default and removes the key.
     */
    public static void setConfig_APP_THEME(Context context, int APP_THEME) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (APP_THEME == 0) {
            settingsEditor.remove("APP_THEME");
        } else {
            settingsEditor.putInt("APP_THEME", APP_THEME);
        }
        settingsEditor.commit();
    }

    public static String getConfig_USER_PWD(Context context) {
        // The stored value is trimmed again on read; a missing key gives "".
        return GetEmptyStrIfNullOrOri(context.getSharedPreferences(SETTINGS, MODE_PRIVATE).getString("USER_PWD", "")).trim();
    }

    public static void setConfig_USER_PWD(Context context, String str) {
        // Input is trimmed before storing, and a null or blank string removes the key.
        String strHandled = GetEmptyStrIfNullOrOri(str).trim();
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (strHandled.length() == 0) {
            settingsEditor.remove("USER_PWD");
        } else {
            settingsEditor.putString("USER_PWD", strHandled);
        }
        settingsEditor.commit();
    }

    public static int getConfig_PWD_PTCN_BUFFER_TIME(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("PWD_PTCN_BUFFER_TIME", 1);
    }

    /**
     * 1 is the default, so 1 removes the key and other values are stored.
     */
    public static void setConfig_PWD_PTCN_BUFFER_TIME(Context context, int PWD_PTCN_BUFFER_TIME) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (PWD_PTCN_BUFFER_TIME == 1) {
            settingsEditor.remove("PWD_PTCN_BUFFER_TIME");
        } else {
            settingsEditor.putInt("PWD_PTCN_BUFFER_TIME", PWD_PTCN_BUFFER_TIME);
        }
        settingsEditor.commit();
    }

    public static int getConfig_BUDGET_SHOW_MODE(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getInt("BUDGET_SHOW_MODE", 0);
    }

    /**
     * 0 is the default and removes the key.
     */
    public static void setConfig_BUDGET_SHOW_MODE(Context context, int BUDGET_SHOW_MODE) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (BUDGET_SHOW_MODE == 0) {
            settingsEditor.remove("BUDGET_SHOW_MODE");
        } else {
            settingsEditor.putInt("BUDGET_SHOW_MODE", BUDGET_SHOW_MODE);
        }
        settingsEditor.commit();
    }

    public static boolean getConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getBoolean("GDRIVE_AUTO_BACKUP_ONLY_IN_BG", false);
    }

    /**
     * false is the default and removes the key.
     */
    public static void setConfig_GDRIVE_AUTO_BACKUP_ONLY_IN_BG(Context context, boolean GDRIVE_AUTO_BACKUP_ONLY_IN_BG) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (!GDRIVE_AUTO_BACKUP_ONLY_IN_BG) {
            settingsEditor.remove("GDRIVE_AUTO_BACKUP_ONLY_IN_BG");
        } else {
            settingsEditor.putBoolean("GDRIVE_AUTO_BACKUP_ONLY_IN_BG", GDRIVE_AUTO_BACKUP_ONLY_IN_BG);
        }
        settingsEditor.commit();
    }

    public static long getConfig_SHOW_TRANS_DIFF_AMOUNT_REMIND_DEADLINE(Context context) {
        return context.getSharedPreferences(SETTINGS, MODE_PRIVATE)
                .getLong("SHOW_TRANS_DIFF_AMOUNT_REMIND_DEADLINE", 0L);
    }

    /**
     * 0 is the default and removes the key.
     */
    public static void setConfig_SHOW_TRANS_DIFF_AMOUNT_REMIND_DEADLINE(Context context, long deadLine) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS,
                MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = settings.edit();
        if (deadLine == 0L) {
            settingsEditor.remove("SHOW_TRANS_DIFF_AMOUNT_REMIND_DEADLINE");
        } else {
            settingsEditor.putLong("SHOW_TRANS_DIFF_AMOUNT_REMIND_DEADLINE", deadLine);
        }
        settingsEditor.commit();
    }

    /**
     * Fixed default of 0 used by getNoAdDeadline; the context argument is not read.
     */
    private static long getDefVal_NO_AD_DEADLINE(Context context) {

        return 0L;
    }
    //[sharedPreferences] insert,update,delete,select [end]
}
