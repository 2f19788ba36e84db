/*
 * Maps MoneyAcRecord objects to and from the MONEY_AC_RECORD table. The account link is a plain
 * MONEY_AC_ID column with no relation getter, so callers look the account up through MoneyAcDao
 * themselves. Column order is shared by Properties, createTable, both bindValues overloads and
 * both readEntity methods, with bind indices one above the ordinals. Inserted records receive
 * their row id through updateKeyAfterInsert.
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
 * greenDAO DAO for MONEY_AC_RECORD.
 */
public class MoneyAcRecordDao extends AbstractDao<MoneyAcRecord, Long> {
    
    public static final String TABLENAME = "MONEY_AC_RECORD";
    
    /**
     * Properties of entity MoneyAcRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1, so it is parameter 2 in bindValues and cursor column offset+1; it can be used
         * in QueryBuilder conditions to select one account's records.
         */
        public final static Property MoneyAcId = new Property(1, long.class, "moneyAcId", false, "MONEY_AC_ID");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property Val = new Property(3, double.class, "val", false, "VAL");
        public final static Property Note = new Property(4, String.class, "note", false, "NOTE");
    }
    
    
    public MoneyAcRecordDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed only to the base class, because MoneyAcRecord has no relations to
     * resolve.
     */
    public MoneyAcRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOTE is the last column and the only nullable one besides _id.
        db.execSQL("CREATE TABLE " + constraint + "\"MONEY_AC_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MONEY_AC_ID\" INTEGER NOT NULL ," + // 1: moneyAcId
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"VAL\" REAL NOT NULL ," + // 3: val
                "\"NOTE\" TEXT);"); // 4: note
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MONEY_AC_RECORD\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MoneyAcRecord entity) {
        // Reset first, so that a null note leaves parameter 5 NULL rather than keeping the
        // previous record's text.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMoneyAcId());
        stmt.bindLong(3, entity.getTime());
        // val is bound as REAL and read back with getDouble, so negative amounts are stored and
        // returned as they are.
        stmt.bindDouble(4, entity.getVal());
        
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MoneyAcRecord entity) {
        // Same mapping for SQLiteStatement; change both overloads together.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMoneyAcId());
        stmt.bindLong(3, entity.getTime());
        stmt.bindDouble(4, entity.getVal());
        
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(5, note);
        }
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public MoneyAcRecord readEntity(Cursor cursor, int offset) {
        // offset points at this entity's first column in a cursor that may hold other columns too;
        // note is null-checked, while the NOT NULL columns are read directly.
        MoneyAcRecord entity = new MoneyAcRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // moneyAcId
                cursor.getLong(offset + 2), // time
                cursor.getDouble(offset + 3), // val
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // note
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MoneyAcRecord entity, int offset) {
        // Refills an existing instance in place, column by column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMoneyAcId(cursor.getLong(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setVal(cursor.getDouble(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MoneyAcRecord entity, long rowId) {
        // For example, inserting a record with a null id into an empty table gives rowId 1, which
        // is stored into the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MoneyAcRecord entity) {
        // A null entity has no key, so null is returned.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(MoneyAcRecord entity) {
        // False until the record has been inserted or given an id.
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
