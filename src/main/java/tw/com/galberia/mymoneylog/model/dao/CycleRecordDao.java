/*
 * Maps CycleRecord objects to and from the CYCLE_RECORD table for greenDAO's AbstractDao. Each
 * column has one position that is used in three ways: as the Property ordinal, as the cursor
 * column counted from offset, and, plus one, as the statement parameter index. createTable, both
 * bindValues overloads and both readEntity methods rely on that shared order. After an insert,
 * updateKeyAfterInsert writes the new row id back into the entity. attachEntity gives each loaded
 * or inserted entity the session its to-one getters need.
 */
package tw.com.galberia.mymoneylog.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO for CYCLE_RECORD.
 */
public class CycleRecordDao extends AbstractDao<CycleRecord, Long> {
    
    public static final String TABLENAME = "CYCLE_RECORD";
    
    /**
     * Properties of entity CycleRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (fourth argument true) and maps to _id; for example, Note
         * has ordinal 2, so it is bound as parameter 3 and read from cursor column offset+2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Val = new Property(1, double.class, "val", false, "VAL");
        public final static Property Note = new Property(2, String.class, "note", false, "NOTE");
        public final static Property Icon = new Property(3, int.class, "icon", false, "ICON");
        public final static Property StypeId = new Property(4, long.class, "stypeId", false, "STYPE_ID");
        public final static Property Mode = new Property(5, int.class, "mode", false, "MODE");
        public final static Property Mode_1 = new Property(6, int.class, "mode_1", false, "MODE_1");
        public final static Property Mode_2 = new Property(7, long.class, "mode_2", false, "MODE_2");
        public final static Property CheckTime = new Property(8, long.class, "checkTime", false, "CHECK_TIME");
        public final static Property DeadLineTime = new Property(9, long.class, "deadLineTime", false, "DEAD_LINE_TIME");
        public final static Property MoneyAcId = new Property(10, long.class, "moneyAcId", false, "MONEY_AC_ID");
    }
    
    /**
     * Kept only to pass to entities in attachEntity; it stays null when the one-argument
     * constructor is used, which leaves those entities without a session.
     */
    private DaoSession daoSession;
    
    
    public CycleRecordDao(DaoConfig config) {
        super(config);
    }
    
    public CycleRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating the table when it already exists makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite assigns the row id when an insert leaves it NULL;
        // only _id and NOTE allow NULL, matching the two reference-typed fields.
        db.execSQL("CREATE TABLE " + constraint + "\"CYCLE_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VAL\" REAL NOT NULL ," + // 1: val
                "\"NOTE\" TEXT," + // 2: note
                "\"ICON\" INTEGER NOT NULL ," + // 3: icon
                "\"STYPE_ID\" INTEGER NOT NULL ," + // 4: stypeId
                "\"MODE\" INTEGER NOT NULL ," + // 5: mode
                "\"MODE_1\" INTEGER NOT NULL ," + // 6: mode_1
                "\"MODE_2\" INTEGER NOT NULL ," + // 7: mode_2
                "\"CHECK_TIME\" INTEGER NOT NULL ," + // 8: checkTime
                "\"DEAD_LINE_TIME\" INTEGER NOT NULL ," + // 9: deadLineTime
                "\"MONEY_AC_ID\" INTEGER NOT NULL );"); // 10: moneyAcId
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CYCLE_RECORD\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CycleRecord entity) {
        // The statement is reused, and a null id or note is written by leaving its parameter
        // unbound, so clearing first keeps the previous entity's value from leaking in.
        stmt.clearBindings();
        
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so the insert receives a fresh row id from SQLite.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getVal());
        
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
        stmt.bindLong(4, entity.getIcon());
        stmt.bindLong(5, entity.getStypeId());
        stmt.bindLong(6, entity.getMode());
        stmt.bindLong(7, entity.getMode_1());
        stmt.bindLong(8, entity.getMode_2());
        stmt.bindLong(9, entity.getCheckTime());
        stmt.bindLong(10, entity.getDeadLineTime());
        stmt.bindLong(11, entity.getMoneyAcId());
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CycleRecord entity) {
        // Same binding as the DatabaseStatement overload, for the platform SQLiteStatement; the
        // two must be changed together.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getVal());
        
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
        stmt.bindLong(4, entity.getIcon());
        stmt.bindLong(5, entity.getStypeId());
        stmt.bindLong(6, entity.getMode());
        stmt.bindLong(7, entity.getMode_1());
        stmt.bindLong(8, entity.getMode_2());
        stmt.bindLong(9, entity.getCheckTime());
        stmt.bindLong(10, entity.getDeadLineTime());
        stmt.bindLong(11, entity.getMoneyAcId());
    }
    
    @Override
    protected final void attachEntity(CycleRecord entity) {
        super.attachEntity(entity);
        // Gives loaded entities the session they need to resolve their to-one relations.
        entity.__setDaoSession(daoSession);
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset; a NULL value gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public CycleRecord readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column, and it is nonzero when the cursor
        // also carries other columns; only id and note are checked with isNull, since the other
        // columns are NOT NULL.
        CycleRecord entity = new CycleRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getDouble(offset + 1), // val
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // note
                cursor.getInt(offset + 3), // icon
                cursor.getLong(offset + 4), // stypeId
                cursor.getInt(offset + 5), // mode
                cursor.getInt(offset + 6), // mode_1
                cursor.getLong(offset + 7), // mode_2
                cursor.getLong(offset + 8), // checkTime
                cursor.getLong(offset + 9), // deadLineTime
                cursor.getLong(offset + 10) // moneyAcId
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CycleRecord entity, int offset) {
        // Refills an existing instance in place with the same column mapping; the cached relation
        // fields are left alone, and the getters reload if the ids changed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVal(cursor.getDouble(offset + 1));
        entity.setNote(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.getInt(offset + 3));
        entity.setStypeId(cursor.getLong(offset + 4));
        entity.setMode(cursor.getInt(offset + 5));
        entity.setMode_1(cursor.getInt(offset + 6));
        entity.setMode_2(cursor.getLong(offset + 7));
        entity.setCheckTime(cursor.getLong(offset + 8));
        entity.setDeadLineTime(cursor.getLong(offset + 9));
        entity.setMoneyAcId(cursor.getLong(offset + 10));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CycleRecord entity, long rowId) {
        // Storing rowId in the entity lets later update and delete calls find the row through
        // getKey.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CycleRecord entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(CycleRecord entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
