/*
 * greenDAO DAO that maps CustomIcon to the CUSTOM_ICON table with columns _id, ICON_ID and IMG.
 * Each Property ordinal matches both the statement bind position minus one and the cursor offset,
 * so bindValues and readEntity must keep the same column order. Both bindValues overloads bind the
 * same values: one for greenDAO's Database statements and one for plain SQLiteStatement.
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
 * greenDAO DAO for CUSTOM_ICON.
 */
public class CustomIconDao extends AbstractDao<CustomIcon, Long> {
    
    public static final String TABLENAME = "CUSTOM_ICON";
    
    /**
     * Properties of entity CustomIcon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (0, 1, 2) is the column's cursor offset; the last argument is the SQL column
         * name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IconId = new Property(1, int.class, "iconId", false, "ICON_ID");
        public final static Property Img = new Property(2, byte[].class, "img", false, "IMG");
    }
    
    
    public CustomIconDao(DaoConfig config) {
        super(config);
    }
    
    public CustomIconDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CUSTOM_ICON\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ICON_ID\" INTEGER NOT NULL ," + // 1: iconId
                "\"IMG\" BLOB);"); // 2: img
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CUSTOM_ICON\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CustomIcon entity) {
        // Clearing first makes a null id or image bind as NULL instead of keeping the value from
        // the previous entity when the statement is reused.
        stmt.clearBindings();
        
        Long id = entity.getId();
        // A null id is bound as NULL, so SQLite assigns the rowid for the INTEGER PRIMARY KEY
        // column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // iconId is always bound, since its column is NOT NULL.
        stmt.bindLong(2, entity.getIconId());
        
        byte[] img = entity.getImg();
        if (img != null) {
            stmt.bindBlob(3, img);
        }
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CustomIcon entity) {
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIconId());
        
        byte[] img = entity.getImg();
        if (img != null) {
            stmt.bindBlob(3, img);
        }
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the columns be read from a cursor where they do not start at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public CustomIcon readEntity(Cursor cursor, int offset) {
        // A NULL IMG column becomes a null array.
        CustomIcon entity = new CustomIcon( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // iconId
                cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2) // img
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomIcon entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIconId(cursor.getInt(offset + 1));
        entity.setImg(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CustomIcon entity, long rowId) {
        // After an insert the new rowid becomes the entity's id, so later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CustomIcon entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(CustomIcon entity) {
        // A null id means the entity was never inserted.
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
