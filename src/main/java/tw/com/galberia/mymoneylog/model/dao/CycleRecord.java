/*
 * Holds one row of the CYCLE_RECORD table: an amount, a note, an icon, three mode values, two time
 * values and the ids of a Stype and a MoneyAc. CycleRecordDao fills it through the 11-argument
 * constructor or the setters. After loading or inserting, the DAO hands it a DaoSession through
 * __setDaoSession. getStype and getMoneyAc use that session to load the referenced rows by their
 * id fields. Each caches its result together with the key it was loaded for, so a changed id makes
 * the next call load again.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * Recurring entry that the auto-add job turns into Records.
 */
@Entity
public class CycleRecord {

    @Id
    private Long id;
    /**
     * Primitive double, matching the REAL NOT NULL column, so an amount is never null and a new
     * row must carry a value.
     */
    private double val;
    /**
     * Only note and id may be null; every other column is NOT NULL, which is why those fields are
     * primitives.
     */
    private String note;
    private int icon;
    /**
     * Key read by getStype; setStypeId does not clear the cached stype, but the key comparison in
     * getStype makes the next read reload it.
     */
    private long stypeId;
    private int mode;
    private int mode_1;
    private long mode_2;
    private long checkTime;
    private long deadLineTime;
    private long moneyAcId;

    @ToOne(joinProperty = "stypeId")
    private Stype stype;
    /**
     * Key the cached stype was loaded for, null until the first getStype call; it is transient and
     * has no entry in the DAO's Properties, so it is never stored.
     */
    private transient Long stype__resolvedKey;

    @ToOne(joinProperty = "moneyAcId")
    private MoneyAc moneyAc;
    private transient Long moneyAc__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Argument order matches CycleRecordDao.Properties, and readEntity passes cursor columns
     * offset+0 through offset+10 in exactly this sequence.
     */
    public CycleRecord(Long id, double val, String note, int icon, long stypeId, int mode,
            int mode_1, long mode_2, long checkTime, long deadLineTime, long moneyAcId) {
        this.id = id;
        this.val = val;
        this.note = note;
        this.icon = icon;
        this.stypeId = stypeId;
        this.mode = mode;
        this.mode_1 = mode_1;
        this.mode_2 = mode_2;
        this.checkTime = checkTime;
        this.deadLineTime = deadLineTime;
        this.moneyAcId = moneyAcId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getVal() {
        return this.val;
    }

    public void setVal(double val) {
        this.val = val;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getIcon() {
        return this.icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public long getStypeId() {
        return this.stypeId;
    }

    public void setStypeId(long stypeId) {
        this.stypeId = stypeId;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode_1() {
        return this.mode_1;
    }

    public void setMode_1(int mode_1) {
        this.mode_1 = mode_1;
    }

    public long getMode_2() {
        return this.mode_2;
    }

    public void setMode_2(long mode_2) {
        this.mode_2 = mode_2;
    }

    public long getCheckTime() {
        return this.checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public long getDeadLineTime() {
        return this.deadLineTime;
    }

    public void setDeadLineTime(long deadLineTime) {
        this.deadLineTime = deadLineTime;
    }

    public long getMoneyAcId() {
        return this.moneyAcId;
    }

    public void setMoneyAcId(long moneyAcId) {
        this.moneyAcId = moneyAcId;
    }

    /** To-one relationship, resolved on first access and again after stypeId changes. */
    public Stype getStype() {
        long __key = this.stypeId;
        // Reloads when nothing is cached yet or the id has changed: with stypeId 5 the first call
        // loads row 5 and records 5; after setStypeId(7), 5 differs from 7, so row 7 is loaded.
        if (stype__resolvedKey == null || !stype__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            // An instance built with the constructor and never loaded or inserted through a DAO
            // has no session, so the relation cannot be read.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StypeDao targetDao = daoSession.getStypeDao();
            // load returns null when no row has this id, and that null is cached under the key
            // like any other result.
            Stype stypeNew = targetDao.load(__key);
            // The entity and its key are assigned together under the instance lock, so code
            // synchronizing on this object sees them change as a pair.
            synchronized (this) {
                stype = stypeNew;
                stype__resolvedKey = __key;
            }
        }
        return stype;
    }

    /** To-one relationship, resolved on first access and again after moneyAcId changes. */
    public MoneyAc getMoneyAc() {
        long __key = this.moneyAcId;
        // Same caching rule as getStype, keyed on moneyAcId instead.
        if (moneyAc__resolvedKey == null || !moneyAc__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MoneyAcDao targetDao = daoSession.getMoneyAcDao();
            MoneyAc moneyAcNew = targetDao.load(__key);
            synchronized (this) {
                moneyAc = moneyAcNew;
                moneyAc__resolvedKey = __key;
            }
        }
        return moneyAc;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
