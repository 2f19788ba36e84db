/*
 * Maps Stype objects to and from the STYPE table for greenDAO's AbstractDao, which calls these
 * methods on insert, load and update. Properties, the CREATE TABLE list, the bind indices and the
 * cursor offsets share one column order: id, name, undef, icon, sort, mtypeId. The boolean undef
 * is written as 1 or 0 and read back as nonzero-is-true. attachEntity passes this DAO's session to
 * each attached Stype so that its getMtype can load the related row.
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
 * greenDAO DAO for STYPE.
 */
public class StypeDao extends AbstractDao<Stype, Long> {
    
    public static final String TABLENAME = "STYPE";
    
    /**
     * Properties of entity Stype.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n and bind index n+1, so all of them must change
         * together.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Undef = new Property(2, boolean.class, "undef", false, "UNDEF");
        public final static Property Icon = new Property(3, int.class, "icon", false, "ICON");
        public final static Property Sort = new Property(4, int.class, "sort", false, "SORT");
        public final static Property MtypeId = new Property(5, long.class, "mtypeId", false, "MTYPE_ID");
    }
    
    /**
     * Set only by the two-argument constructor; with the one-argument one it stays null, attached
     * entities receive null, and their getMtype throws.
     */
    private DaoSession daoSession;
    
    
    public StypeDao(DaoConfig config) {
        super(config);
    }
    
    public StypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // UNDEF holds the boolean as an INTEGER; only NAME and _id may be NULL, and a NULL _id
        // lets SQLite assign the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"STYPE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"UNDEF\" INTEGER NOT NULL ," + // 2: undef
                "\"ICON\" INTEGER NOT NULL ," + // 3: icon
                "\"SORT\" INTEGER NOT NULL ," + // 4: sort
                "\"MTYPE_ID\" INTEGER NOT NULL );"); // 5: mtypeId
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STYPE\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Stype entity) {
        // The statement is reused across rows, so old values are cleared first; a skipped id or
        // name then binds as NULL.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // true is written as 1 and false as 0, matching the getShort != 0 test on read.
        stmt.bindLong(3, entity.getUndef() ? 1L: 0L);
        stmt.bindLong(4, entity.getIcon());
        stmt.bindLong(5, entity.getSort());
        stmt.bindLong(6, entity.getMtypeId());
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Stype entity) {
        // Same bindings for Android's SQLiteStatement; keep it identical to the overload above.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getUndef() ? 1L: 0L);
        stmt.bindLong(4, entity.getIcon());
        stmt.bindLong(5, entity.getSort());
        stmt.bindLong(6, entity.getMtypeId());
    }
    
    @Override
    protected final void attachEntity(Stype entity) {
        super.attachEntity(entity);
        // Gives loaded entities the session they need to resolve their to-one relations.
        entity.__setDaoSession(daoSession);
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public Stype readEntity(Cursor cursor, int offset) {
        // Any nonzero UNDEF value reads as true; with offset 0, mtypeId comes from column 5.
        Stype entity = new Stype( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.getShort(offset + 2) != 0, // undef
                cursor.getInt(offset + 3), // icon
                cursor.getInt(offset + 4), // sort
                cursor.getLong(offset + 5) // mtypeId
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Stype entity, int offset) {
        // Refills an existing instance in the constructor's column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUndef(cursor.getShort(offset + 2) != 0);
        entity.setIcon(cursor.getInt(offset + 3));
        entity.setSort(cursor.getInt(offset + 4));
        entity.setMtypeId(cursor.getLong(offset + 5));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Stype entity, long rowId) {
        // Stores SQLite's row id in the entity after an insert, so a null id becomes the assigned
        // value, for example 4.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Stype entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(Stype entity) {
        // Unlike getKey, a null entity here throws a NullPointerException.
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
