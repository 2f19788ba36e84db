/*
 * Maps Mtype objects to and from the MTYPE SQLite table for greenDAO's AbstractDao. The Properties
 * ordinals, the CREATE TABLE column order, the 1-based bind indices and the cursor offsets in
 * readEntity all describe one layout. Column n is bound at index n+1 and read at offset+n, so
 * adding or reordering a field means changing all four together. Booleans travel as 0/1 integers,
 * and only NAME and _id may be NULL.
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
 * greenDAO DAO for MTYPE.
 */
public class MtypeDao extends AbstractDao<Mtype, Long> {
    
    public static final String TABLENAME = "MTYPE";
    
    /**
     * Properties of entity Mtype.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the first column. The matching bind index in bindValues is 1, because
         * SQLite bind indices start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property In = new Property(1, boolean.class, "in", false, "IN");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Undef = new Property(3, boolean.class, "undef", false, "UNDEF");
        public final static Property Icon = new Property(4, int.class, "icon", false, "ICON");
        public final static Property Sort = new Property(5, int.class, "sort", false, "SORT");
    }
    
    
    public MtypeDao(DaoConfig config) {
        super(config);
    }
    
    public MtypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, rerunning creation on a database that already has MTYPE leaves
        // the existing table and rows untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MTYPE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IN\" INTEGER NOT NULL ," + // 1: in
                "\"NAME\" TEXT," + // 2: name
                "\"UNDEF\" INTEGER NOT NULL ," + // 3: undef
                "\"ICON\" INTEGER NOT NULL ," + // 4: icon
                "\"SORT\" INTEGER NOT NULL );"); // 5: sort
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MTYPE\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Mtype entity) {
        // The statement is reused for many entities, so stale values must be wiped first.
        // Otherwise an entity with a null name or id would silently inherit the previous entity's
        // binding, because the null branches below bind nothing.
        stmt.clearBindings();
        
        Long id = entity.getId();
        // A null id stays unbound, i.e. NULL. For an INTEGER PRIMARY KEY column SQLite then
        // assigns a fresh row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // SQLite has no boolean type: true is stored as 1 and false as 0 in a NOT NULL INTEGER
        // column.
        stmt.bindLong(2, entity.getIn() ? 1L: 0L);
        
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getUndef() ? 1L: 0L);
        stmt.bindLong(5, entity.getIcon());
        stmt.bindLong(6, entity.getSort());
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Mtype entity) {
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIn() ? 1L: 0L);
        
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getUndef() ? 1L: 0L);
        stmt.bindLong(5, entity.getIcon());
        stmt.bindLong(6, entity.getSort());
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor. With offset 6, the key is
        // read from column 6 and sort from column 11.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public Mtype readEntity(Cursor cursor, int offset) {
        // Booleans are rebuilt with != 0, so any nonzero stored value reads as true. For example,
        // a stored 1 in IN gives in = true. NAME is the only non-key column checked for NULL,
        // since the others are NOT NULL.
        Mtype entity = new Mtype( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getShort(offset + 1) != 0, // in
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.getShort(offset + 3) != 0, // undef
                cursor.getInt(offset + 4), // icon
                cursor.getInt(offset + 5) // sort
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Mtype entity, int offset) {
        // Refills an existing object in place with the same column mapping as the
        // constructor-based readEntity above, so both must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIn(cursor.getShort(offset + 1) != 0);
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUndef(cursor.getShort(offset + 3) != 0);
        entity.setIcon(cursor.getInt(offset + 4));
        entity.setSort(cursor.getInt(offset + 5));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Mtype entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY, the SQLite row id returned by the insert equals the
        // _id value, so it can be stored directly as the entity's key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Mtype entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(Mtype entity) {
        // Unlike getKey, this dereferences the entity, so a null argument throws a
        // NullPointerException.
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls for Mtype rows in addition to insert and delete.
        return true;
    }
    
}
