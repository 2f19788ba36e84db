/*
 * Maps RecordSmallPic objects to and from the RECORD_SMALL_PIC table for greenDAO's AbstractDao,
 * which calls these methods on insert, load and update. One column order is shared by Properties,
 * the CREATE TABLE list, the bind indices and the cursor offsets: id, recordId, img, time,
 * sortNum. bindValues writes an entity, readEntity rebuilds or refills one from a cursor, and
 * updateKeyAfterInsert hands the new row id back to the entity.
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
 * greenDAO DAO for RECORD_SMALL_PIC.
 */
public class RecordSmallPicDao extends AbstractDao<RecordSmallPic, Long> {
    
    public static final String TABLENAME = "RECORD_SMALL_PIC";
    
    /**
     * Properties of entity RecordSmallPic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n and bind index n+1; keep all of them in step when
         * columns change.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RecordId = new Property(1, long.class, "recordId", false, "RECORD_ID");
        public final static Property Img = new Property(2, byte[].class, "img", false, "IMG");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
        public final static Property SortNum = new Property(4, int.class, "sortNum", false, "SORT_NUM");
    }
    
    
    public RecordSmallPicDao(DaoConfig config) {
        super(config);
    }
    
    public RecordSmallPicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only img and _id may be NULL; a NULL _id makes SQLite assign the row id, and the other
        // columns mirror primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_SMALL_PIC\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RECORD_ID\" INTEGER NOT NULL ," + // 1: recordId
                "\"IMG\" BLOB," + // 2: img
                "\"TIME\" INTEGER NOT NULL ," + // 3: time
                "\"SORT_NUM\" INTEGER NOT NULL );"); // 4: sortNum
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_SMALL_PIC\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordSmallPic entity) {
        // The statement is reused across rows, so stale values are cleared first; a skipped
        // parameter for a null id or img then binds as NULL.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // recordId is primitive and bound unconditionally, unlike id and img around it.
        stmt.bindLong(2, entity.getRecordId());
        
        byte[] img = entity.getImg();
        if (img != null) {
            stmt.bindBlob(3, img);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.getSortNum());
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordSmallPic entity) {
        // Same bindings for Android's SQLiteStatement; keep it identical to the overload above.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getRecordId());
        
        byte[] img = entity.getImg();
        if (img != null) {
            stmt.bindBlob(3, img);
        }
        stmt.bindLong(4, entity.getTime());
        stmt.bindLong(5, entity.getSortNum());
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public RecordSmallPic readEntity(Cursor cursor, int offset) {
        // With offset 2, id comes from column 2, recordId from column 3 and sortNum from column 6.
        RecordSmallPic entity = new RecordSmallPic( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // recordId
                cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // img
                cursor.getLong(offset + 3), // time
                cursor.getInt(offset + 4) // sortNum
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecordSmallPic entity, int offset) {
        // Refills an existing instance in the constructor's column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.getLong(offset + 1));
        entity.setImg(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
        entity.setSortNum(cursor.getInt(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RecordSmallPic entity, long rowId) {
        // Stores SQLite's row id in the entity after an insert, so a null id becomes, for example,
        // 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RecordSmallPic entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(RecordSmallPic entity) {
        // Unlike getKey, a null entity here throws a NullPointerException.
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
