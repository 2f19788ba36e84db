/*
 * Ties the schema together. The static methods create or drop every table in one fixed order. The
 * constructor registers every DAO class against the given database at SCHEMA_VERSION, and
 * newSession builds a DaoSession from the configs that registration produced. OpenHelper plugs
 * createAllTables into the platform's database creation callback.
 */
package tw.com.galberia.mymoneylog.model.dao;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the master and to OpenHelper, whose base compares it with the version stored
     * in the database file.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, each call does nothing for a table that is already present, so
        // this can be run again on an existing database.
        BudgetDao.createTable(db, ifNotExists);
        BudgetCustValDao.createTable(db, ifNotExists);
        CustomIconDao.createTable(db, ifNotExists);
        CycleRecordDao.createTable(db, ifNotExists);
        MoneyAcDao.createTable(db, ifNotExists);
        MoneyAcRecordDao.createTable(db, ifNotExists);
        MtypeDao.createTable(db, ifNotExists);
        MyConfigDao.createTable(db, ifNotExists);
        RecordDao.createTable(db, ifNotExists);
        RecordPicDao.createTable(db, ifNotExists);
        RecordPicTempDao.createTable(db, ifNotExists);
        RecordSmallPicDao.createTable(db, ifNotExists);
        StypeDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists false, the first missing table makes execSQL throw, and the tables after
        // it in this list are left in place.
        BudgetDao.dropTable(db, ifExists);
        BudgetCustValDao.dropTable(db, ifExists);
        CustomIconDao.dropTable(db, ifExists);
        CycleRecordDao.dropTable(db, ifExists);
        MoneyAcDao.dropTable(db, ifExists);
        MoneyAcRecordDao.dropTable(db, ifExists);
        MtypeDao.dropTable(db, ifExists);
        MyConfigDao.dropTable(db, ifExists);
        RecordDao.dropTable(db, ifExists);
        RecordPicDao.dropTable(db, ifExists);
        RecordPicTempDao.dropTable(db, ifExists);
        RecordSmallPicDao.dropTable(db, ifExists);
        StypeDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig (table and column metadata) that newSession later
        // hands to DaoSession; a DAO left out here would have no entry in daoConfigMap.
        registerDaoClass(BudgetDao.class);
        registerDaoClass(BudgetCustValDao.class);
        registerDaoClass(CustomIconDao.class);
        registerDaoClass(CycleRecordDao.class);
        registerDaoClass(MoneyAcDao.class);
        registerDaoClass(MoneyAcRecordDao.class);
        registerDaoClass(MtypeDao.class);
        registerDaoClass(MyConfigDao.class);
        registerDaoClass(RecordDao.class);
        registerDaoClass(RecordPicDao.class);
        registerDaoClass(RecordPicTempDao.class);
        registerDaoClass(RecordSmallPicDao.class);
        registerDaoClass(StypeDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one object per loaded key for the session's lifetime, so repeated
        // loads of the same id return the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // For example, IdentityScopeType.None gives no cache, so every load builds a fresh object.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false, because on first creation no table exists yet, so the plain CREATE TABLE is
            // used.
            createAllTables(db, false);
        }
    }
}
