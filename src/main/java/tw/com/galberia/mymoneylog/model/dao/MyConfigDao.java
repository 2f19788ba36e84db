/*
 * Persists MyConfig rows in the MY_CONFIG table through greenDAO. Every field is bound at its
 * column ordinal plus one and read back at the cursor offset plus the ordinal. All three columns
 * allow NULL, so every field, key and value included, is null-checked on both the write and the
 * read side. Any column change must touch Properties, createTable, both bindValues and both
 * readEntity methods together.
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
 * greenDAO DAO for MY_CONFIG.
 */
public class MyConfigDao extends AbstractDao<MyConfig, Long> {
    
    public static final String TABLENAME = "MY_CONFIG";
    
    /**
     * Properties of entity MyConfig.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the CREATE TABLE column order and, shifted by one, the bind
         * indices 1 to 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
    }
    
    
    public MyConfigDao(DaoConfig config) {
        super(config);
    }
    
    public MyConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY has no UNIQUE constraint, so this table layer does not stop two rows from sharing
        // the same key. Lookups by key can therefore return several rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_CONFIG\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"VALUE\" TEXT);"); // 2: value
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_CONFIG\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MyConfig entity) {
        // Bindings are cleared first because the statement is reused. A null key or value binds
        // nothing below, so without the clear it would keep the previous entity's string.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        String key = entity.getKey();
        // A null key leaves index 2 unbound, so the row stores SQL NULL. On read it comes back as
        // null through the isNull check.
        if (key != null) {
            stmt.bindString(2, key);
        }
        
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MyConfig entity) {
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public MyConfig readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before reading, so a stored NULL key or value
        // round-trips as Java null rather than being turned into a string.
        MyConfig entity = new MyConfig( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // value
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyConfig entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MyConfig entity, long rowId) {
        // The insert's row id equals _id for an INTEGER PRIMARY KEY table, so it becomes the
        // entity's key right away.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MyConfig entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            // A null entity yields a null key instead of throwing, which differs from hasKey
            // below.
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(MyConfig entity) {
        // True for any entity already inserted or given an explicit id. A null entity throws here.
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
