/*
 * Stores Record entities in the RECORD table and gives each attached Record the DaoSession it
 * needs to resolve its Stype and MoneyAc relations lazily. Fields map to columns by ordinal: bind
 * index ordinal+1, cursor position offset+ordinal. Only _id and NOTE are nullable. The relation
 * ids are stored as plain NOT NULL integers, so nothing in this table enforces that the target row
 * exists.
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
 * greenDAO DAO for RECORD.
 */
public class RecordDao extends AbstractDao<Record, Long> {
    
    public static final String TABLENAME = "RECORD";
    
    /**
     * Properties of entity Record.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Val = new Property(1, double.class, "val", false, "VAL");
        public final static Property Note = new Property(2, String.class, "note", false, "NOTE");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        public final static Property Icon = new Property(4, int.class, "icon", false, "ICON");
        public final static Property StypeId = new Property(5, long.class, "stypeId", false, "STYPE_ID");
        public final static Property MoneyAcId = new Property(6, long.class, "moneyAcId", false, "MONEY_AC_ID");
    }
    
    /**
     * Stays null when the one-argument constructor is used. Entities attached by such a DAO then
     * get a null session, and their relation getters throw.
     */
    private DaoSession daoSession;
    
    
    public RecordDao(DaoConfig config) {
        super(config);
    }
    
    public RecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Keeps the session so attachEntity can pass it to every Record this DAO attaches.
        this.daoSession = daoSession;
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // STYPE_ID and MONEY_AC_ID are ordinary integer columns without a foreign-key clause, so
        // deleting an Stype or MoneyAc leaves records that still point to its id.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"VAL\" REAL NOT NULL ," + // 1: val
                "\"NOTE\" TEXT," + // 2: note
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"ICON\" INTEGER NOT NULL ," + // 4: icon
                "\"STYPE_ID\" INTEGER NOT NULL ," + // 5: stypeId
                "\"MONEY_AC_ID\" INTEGER NOT NULL );"); // 6: moneyAcId
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Record entity) {
        // Cleared first because the statement is reused. Null id or note binds nothing and must
        // not pick up the previous entity's value.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // val is bound as a double into the REAL column and read back with getDouble, keeping
        // binary floating-point precision rather than exact decimal amounts.
        stmt.bindDouble(2, entity.getVal());
        
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(3, note);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.getIcon());
        // Both relation ids are written as stored in the entity. The cached Stype or MoneyAc
        // objects are never read here, so only the id fields decide what is persisted.
        stmt.bindLong(6, entity.getStypeId());
        stmt.bindLong(7, entity.getMoneyAcId());
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Record entity) {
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
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.getIcon());
        stmt.bindLong(6, entity.getStypeId());
        stmt.bindLong(7, entity.getMoneyAcId());
    }
    
    @Override
    protected final void attachEntity(Record entity) {
        // Runs after the base class registers the entity. From here on, getStype and getMoneyAc
        // can load targets through this session.
        super.attachEntity(entity);
        // Gives loaded entities the session they need to resolve their to-one relations.
        entity.__setDaoSession(daoSession);
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public Record readEntity(Cursor cursor, int offset) {
        // Reads seven consecutive columns starting at offset. With offset 0, id comes from column
        // 0 and moneyAcId from column 6. Only id and note are null-checked, since the rest are NOT
        // NULL.
        Record entity = new Record( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getDouble(offset + 1), // val
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // note
                cursor.getLong(offset + 3), // time
                cursor.getInt(offset + 4), // icon
                cursor.getLong(offset + 5), // stypeId
                cursor.getLong(offset + 6) // moneyAcId
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Record entity, int offset) {
        // Overwrites the fields of an existing Record in place. Changing stypeId or moneyAcId here
        // makes the next relation getter call reload, because the resolved key no longer matches.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVal(cursor.getDouble(offset + 1));
        entity.setNote(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setIcon(cursor.getInt(offset + 4));
        entity.setStypeId(cursor.getLong(offset + 5));
        entity.setMoneyAcId(cursor.getLong(offset + 6));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Record entity, long rowId) {
        // The returned row id equals _id for this INTEGER PRIMARY KEY table, so the entity gets
        // its real key right after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Record entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(Record entity) {
        // A null id means the record has not been inserted. A null entity throws here, unlike
        // getKey.
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
