/*
 * Maps MoneyAc objects to and from the MONEY_AC table. Column positions are shared by the Property
 * ordinals, the createTable column list, the cursor columns counted from offset, and the bind
 * parameters, which are the ordinals plus one. MoneyAc has no relations to resolve, so this DAO
 * keeps no session and inherits attachEntity unchanged. Inserted accounts get their id back
 * through updateKeyAfterInsert.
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
 * greenDAO DAO for MONEY_AC.
 */
public class MoneyAcDao extends AbstractDao<MoneyAc, Long> {
    
    public static final String TABLENAME = "MONEY_AC";
    
    /**
     * Properties of entity MoneyAc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * For example, StartBalance has ordinal 4, is bound with bindDouble as parameter 5, and is
         * read with getDouble from offset+4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(2, int.class, "icon", false, "ICON");
        public final static Property StartTime = new Property(3, long.class, "startTime", false, "START_TIME");
        public final static Property StartBalance = new Property(4, double.class, "startBalance", false, "START_BALANCE");
        public final static Property Sort = new Property(5, int.class, "sort", false, "SORT");
    }
    
    
    public MoneyAcDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; MoneyAc has no session field to receive it.
     */
    public MoneyAcDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails if MONEY_AC already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only _id and NAME allow NULL; the other columns map to primitives, so every row written
        // by this DAO has values for them.
        db.execSQL("CREATE TABLE " + constraint + "\"MONEY_AC\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON\" INTEGER NOT NULL ," + // 2: icon
                "\"START_TIME\" INTEGER NOT NULL ," + // 3: startTime
                "\"START_BALANCE\" REAL NOT NULL ," + // 4: startBalance
                "\"SORT\" INTEGER NOT NULL );"); // 5: sort
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MONEY_AC\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MoneyAc entity) {
        // Reset first, so that a null id or name in this entity leaves its parameter NULL instead
        // of keeping the previous binding.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        String name = entity.getName();
        // A null name is stored as SQL NULL and comes back as null in readEntity.
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getIcon());
        stmt.bindLong(4, entity.getStartTime());
        stmt.bindDouble(5, entity.getStartBalance());
        stmt.bindLong(6, entity.getSort());
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MoneyAc entity) {
        // Mirror of the overload above, for SQLiteStatement; keep both in step.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getIcon());
        stmt.bindLong(4, entity.getStartTime());
        stmt.bindDouble(5, entity.getStartBalance());
        stmt.bindLong(6, entity.getSort());
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public MoneyAc readEntity(Cursor cursor, int offset) {
        // Uses the six-argument constructor, so the stored sort is kept as it is; the
        // five-argument one would force -1.
        MoneyAc entity = new MoneyAc( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.getInt(offset + 2), // icon
                cursor.getLong(offset + 3), // startTime
                cursor.getDouble(offset + 4), // startBalance
                cursor.getInt(offset + 5) // sort
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MoneyAc entity, int offset) {
        // Overwrites every field of an existing instance from the row at offset.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.getInt(offset + 2));
        entity.setStartTime(cursor.getLong(offset + 3));
        entity.setStartBalance(cursor.getDouble(offset + 4));
        entity.setSort(cursor.getInt(offset + 5));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MoneyAc entity, long rowId) {
        // Writes SQLite's new row id into the entity, so a MoneyAc inserted with a null id has its
        // id afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MoneyAc entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(MoneyAc entity) {
        // True once the entity has an id, whether set by the caller or after an insert.
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
