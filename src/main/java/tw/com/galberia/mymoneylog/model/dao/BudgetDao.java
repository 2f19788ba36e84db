/*
 * Maps Budget entities to rows of the BUDGET table for greenDAO. Properties lists the six columns
 * with their indexes, and createTable and dropTable manage the schema. bindValues writes an entity
 * into statement parameters 1 to 6 in column order, leaving nullable ids unbound, and readEntity
 * builds or fills an entity from cursor offsets 0 to 5. Keys come from the _id column, and a rowid
 * produced by an insert is written back into the entity.
 */
package tw.com.galberia.mymoneylog.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class BudgetDao extends AbstractDao<Budget, Long> {
    
    public static final String TABLENAME = "BUDGET";
    
    /**
     * Properties of entity Budget.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * MtypeId and StypeId are the only nullable columns besides _id; the other three are NOT
         * NULL.
         */
        public final static Property MtypeId = new Property(1, Long.class, "mtypeId", false, "MTYPE_ID");
        public final static Property StypeId = new Property(2, Long.class, "stypeId", false, "STYPE_ID");
        /**
         * Type, Start and BudgetVal are declared as wrapper classes, but their columns are NOT
         * NULL and bindValues unboxes them.
         */
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property Start = new Property(4, Integer.class, "start", false, "START");
        public final static Property BudgetVal = new Property(5, Double.class, "budgetVal", false, "BUDGET_VAL");
    }
    
    
    public BudgetDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes to the superclass only; this DAO defines no deep-loading queries that would
     * need it.
     */
    public BudgetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // A true ifNotExists makes creation a no-op when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BUDGET\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MTYPE_ID\" INTEGER," + // 1: mtypeId
                "\"STYPE_ID\" INTEGER," + // 2: stypeId
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"START\" INTEGER NOT NULL ," + // 4: start
                "\"BUDGET_VAL\" REAL NOT NULL );"); // 5: budgetVal
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUDGET\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Budget entity) {
        stmt.clearBindings();
        
        // A null id stays unbound after clearBindings, so SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        // A null mtypeId or stypeId leaves its parameter unbound, which stores NULL in the
        // nullable column.
        Long mtypeId = entity.getMtypeId();
        if (mtypeId != null) {
            stmt.bindLong(2, mtypeId);
        }
        
        Long stypeId = entity.getStypeId();
        if (stypeId != null) {
            stmt.bindLong(3, stypeId);
        }
        // These three values are unboxed when bound, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getStart());
        stmt.bindDouble(6, entity.getBudgetVal());
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Budget entity) {
        // Same binding as the DatabaseStatement overload; both must change together.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        Long mtypeId = entity.getMtypeId();
        if (mtypeId != null) {
            stmt.bindLong(2, mtypeId);
        }
        
        Long stypeId = entity.getStypeId();
        if (stypeId != null) {
            stmt.bindLong(3, stypeId);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getStart());
        stmt.bindDouble(6, entity.getBudgetVal());
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the given offset, so it also works when the BUDGET columns follow
        // another table's in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public Budget readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull before reading; the NOT NULL ones are read
        // directly, in the constructor's argument order.
        Budget entity = new Budget( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // mtypeId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // stypeId
                cursor.getInt(offset + 3), // type
                cursor.getInt(offset + 4), // start
                cursor.getDouble(offset + 5) // budgetVal
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Budget entity, int offset) {
        // Fills an existing instance using the same offsets as the constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMtypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStypeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setStart(cursor.getInt(offset + 4));
        entity.setBudgetVal(cursor.getDouble(offset + 5));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Budget entity, long rowId) {
        // The insert's rowid becomes the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Budget entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(Budget entity) {
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows for this entity type.
        return true;
    }
    
}
