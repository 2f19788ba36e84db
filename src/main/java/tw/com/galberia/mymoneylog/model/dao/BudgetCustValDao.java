/*
 * Maps BudgetCustVal entities to rows of the BUDGET_CUST_VAL table for greenDAO. Properties gives
 * each column's index and name, and createTable and dropTable manage the schema. bindValues writes
 * entity fields into statement parameters 1 to 5 in column order, and readEntity reads them back
 * from cursor offsets 0 to 4. The deep-load methods build one SELECT that LEFT JOINs BUDGET on
 * BUDGET_ID, so each row also yields its Budget, read from the columns after this table's five.
 * The session given to the two-argument constructor is used by those deep queries and attached to
 * each loaded entity.
 */
package tw.com.galberia.mymoneylog.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;

public class BudgetCustValDao extends AbstractDao<BudgetCustVal, Long> {
    
    public static final String TABLENAME = "BUDGET_CUST_VAL";
    
    /**
     * Properties of entity BudgetCustVal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals must match the column order in createTable and the offsets used in
         * bindValues and readEntity; id maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BudgetId = new Property(1, Long.class, "budgetId", false, "BUDGET_ID");
        /**
         * Primitive types here match NOT NULL columns; BudgetId is a Long wrapper, but its column
         * is also NOT NULL and bindValues unboxes it.
         */
        public final static Property TimeStart = new Property(2, long.class, "timeStart", false, "TIME_START");
        public final static Property TimeEnd = new Property(3, long.class, "timeEnd", false, "TIME_END");
        public final static Property BudgetVal = new Property(4, double.class, "budgetVal", false, "BUDGET_VAL");
    }
    
    /**
     * Cached SQL prefix, built on the first getSelectDeep call and reused afterwards.
     */
    private String selectDeep;
    /**
     * Set only by the two-argument constructor; attachEntity and the deep-loading methods use it.
     */
    private DaoSession daoSession;
    
    
    public BudgetCustValDao(DaoConfig config) {
        super(config);
    }
    
    public BudgetCustValDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // A true ifNotExists produces CREATE TABLE IF NOT EXISTS, so creating an existing table is
        // not an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BUDGET_CUST_VAL\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BUDGET_ID\" INTEGER NOT NULL ," + // 1: budgetId
                "\"TIME_START\" INTEGER NOT NULL ," + // 2: timeStart
                "\"TIME_END\" INTEGER NOT NULL ," + // 3: timeEnd
                "\"BUDGET_VAL\" REAL NOT NULL );"); // 4: budgetVal
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUDGET_CUST_VAL\"";
        db.execSQL(sql);
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BudgetCustVal entity) {
        // Clearing first means a null id leaves parameter 1 as NULL rather than an id bound
        // earlier, so SQLite assigns a new rowid for the INTEGER PRIMARY KEY.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBudgetId());
        stmt.bindLong(3, entity.getTimeStart());
        stmt.bindLong(4, entity.getTimeEnd());
        stmt.bindDouble(5, entity.getBudgetVal());
    }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BudgetCustVal entity) {
        // Same binding as the DatabaseStatement overload; both must change together when a column
        // is added.
        stmt.clearBindings();
        
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBudgetId());
        stmt.bindLong(3, entity.getTimeStart());
        stmt.bindLong(4, entity.getTimeEnd());
        stmt.bindDouble(5, entity.getBudgetVal());
    }
    
    @Override
    protected final void attachEntity(BudgetCustVal entity) {
        super.attachEntity(entity);
        // Hands each attached entity the session stored by the constructor.
        entity.__setDaoSession(daoSession);
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the same reader work on a joined cursor where this table's columns do
        // not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public BudgetCustVal readEntity(Cursor cursor, int offset) {
        BudgetCustVal entity = new BudgetCustVal( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // budgetId
                cursor.getLong(offset + 2), // timeStart
                cursor.getLong(offset + 3), // timeEnd
                cursor.getDouble(offset + 4) // budgetVal
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BudgetCustVal entity, int offset) {
        // Fills an existing instance instead of creating one, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBudgetId(cursor.getLong(offset + 1));
        entity.setTimeStart(cursor.getLong(offset + 2));
        entity.setTimeEnd(cursor.getLong(offset + 3));
        entity.setBudgetVal(cursor.getDouble(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(BudgetCustVal entity, long rowId) {
        // The rowid returned by the insert becomes the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BudgetCustVal entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(BudgetCustVal entity) {
        return entity.getId() != null;
    }
    
    
    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Built once, e.g. SELECT T.columns, T0.columns FROM BUDGET_CUST_VAL T LEFT JOIN BUDGET T0 ON
     * T."BUDGET_ID"=T0."_id", with a trailing space so a WHERE clause can be appended directly.
     */
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getBudgetDao().getAllColumns());
            builder.append(" FROM BUDGET_CUST_VAL T");
            
            builder.append(" LEFT JOIN BUDGET T0 ON T.\"BUDGET_ID\"=T0.\"_id\"");
            
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    /**
     * Reads this table's columns from offset 0, then the Budget from offset 5, the length of
     * getAllColumns; the relation is set only when a Budget is read.
     */
    protected BudgetCustVal loadCurrentDeep(Cursor cursor, boolean lock) {
        BudgetCustVal entity = loadCurrent(cursor, 0, lock);
        
        int offset = getAllColumns().length;
        Budget budget = loadCurrentOther(daoSession.getBudgetDao(), cursor, offset);
        if (budget != null) {
            entity.setBudget(budget);
        }
        
        return entity;
    }
    
    public BudgetCustVal loadDeep(Long key) {
        // Deep loading by key requires a single-column primary key; a null key returns null
        // without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }
        
        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as a bound string argument for the WHERE T."_id"=? clause.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    /** Reads all available rows from the given cursor and returns a list of new BudgetCustVal objects. */
    public List<BudgetCustVal> loadAllDeepFromCursor(Cursor cursor) {
        // The list is sized from the row count, and an empty cursor returns an empty list.
        int count = cursor.getCount();
        List<BudgetCustVal> list = new ArrayList<BudgetCustVal>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and given room for count
            // entries; the finally block unlocks it even if reading a row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    protected List<BudgetCustVal> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<BudgetCustVal> queryDeep(String where, String... selectionArgs) {
        // The where text is appended right after the trailing space of the prefix, e.g.
        // queryDeep("WHERE T.\"BUDGET_ID\"=?", "3") returns the matching rows, each with its
        // Budget.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArgs);
        return loadDeepAllAndCloseCursor(cursor);
    }
    
}
