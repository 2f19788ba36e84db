/*
 * Maps RecordPicTemp objects to and from the RECORD_PIC_TEMP table for greenDAO's AbstractDao,
 * which calls these methods when inserting, loading and updating. Properties, the CREATE TABLE
 * column list, the bind indices and the cursor offsets all follow one column order: id, img, time,
 * sortNum, sessionId. Writes go through bindValues and reads through readEntity, and a new row's
 * id comes back through updateKeyAfterInsert.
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
 * greenDAO DAO for RECORD_PIC_TEMP.
 */
public class RecordPicTempDao extends AbstractDao<RecordPicTemp, Long> {
    
    public static final String TABLENAME = "RECORD_PIC_TEMP";
    
    /**
     * Properties of entity RecordPicTemp.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n and statement bind index n+1, so reordering columns
         * means changing all of these together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Img = new Property(1, byte[].class, "img", false, "IMG");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property SortNum = new Property(3, int.class, "sortNum", false, "SORT_NUM");
        public final static Property SessionId = new Property(4, String.class, "sessionId", false, "SESSION_ID");
    }
    
    
    public RecordPicTempDao(DaoConfig config) {
        super(config);
    }
    
    public RecordPicTempDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // time and sortNum are NOT NULL to match their primitive fields, while img and sessionId
        // may be NULL; a NULL _id lets SQLite choose the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_PIC_TEMP\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IMG\" BLOB," + // 1: img
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"SORT_NUM\" INTEGER NOT NULL ," + // 3: sortNum
                "\"SESSION_ID\" TEXT);"); // 4: sessionId
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_PIC_TEMP\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordPicTemp entity) {
        // Statements are reused across rows, so old values are cleared first; a parameter skipped
        // below for a null field then stays NULL instead of keeping the previous row's value.
        stmt.clearBindings();
        
        // A null id binds nothing, so the INTEGER PRIMARY KEY receives NULL and SQLite assigns the
        // next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        byte[] img = entity.getImg();
        if (img != null) {
            stmt.bindBlob(2, img);
        }
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getSortNum());
        
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(5, sessionId);
        }
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordPicTemp entity) {
        // Same bindings for Android's SQLiteStatement; any change to the overload above must be
        // copied here.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        byte[] img = entity.getImg();
        if (img != null) {
            stmt.bindBlob(2, img);
        }
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getSortNum());
        
        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(5, sessionId);
        }
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public RecordPicTemp readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in the cursor: with offset 3, id is read
        // from column 3 and sessionId from column 7.
        RecordPicTemp entity = new RecordPicTemp( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1), // img
                cursor.getLong(offset + 2), // time
                cursor.getInt(offset + 3), // sortNum
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // sessionId
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecordPicTemp entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImg(cursor.isNull(offset + 1) ? null : cursor.getBlob(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setSortNum(cursor.getInt(offset + 3));
        entity.setSessionId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RecordPicTemp entity, long rowId) {
        // Writes SQLite's row id back after an insert, so an entity whose id was null holds, for
        // example, 7 afterwards and hasKey then returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecordPicTemp entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(RecordPicTemp entity) {
        // Unlike getKey, a null entity here throws a NullPointerException.
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
