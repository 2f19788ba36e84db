/*
 * One RECORD row plus two lazily resolved references, to an Stype through stypeId and to a MoneyAc
 * through moneyAcId. RecordDao hands each loaded or attached entity a DaoSession, and the relation
 * getters use that session to load the target on first access. Each getter caches its result
 * together with the id it was loaded for. Calling a getter before a session is set throws.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * One income or expense entry; icon -1 and moneyAcId -1 mean none.
 */
@Entity
public class Record {

    @Id
    private Long id;
    private double val;
    private String note;
    private long time;
    private int icon;
    private long stypeId;
    /**
     * Unlike id, this is a primitive long, so it can never be null.
     */
    private long moneyAcId;

    @ToOne(joinProperty = "stypeId")
    private Stype stype;
    /**
     * Transient, so it is not a stored column. It records which stypeId the cached stype belongs
     * to; null means nothing has been resolved yet.
     */
    private transient Long stype__resolvedKey;

    @ToOne(joinProperty = "moneyAcId")
    private MoneyAc moneyAc;
    private transient Long moneyAc__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Record(Long id, double val, String note, long time, int icon, long stypeId, long moneyAcId) {
        this.id = id;
        this.val = val;
        this.note = note;
        this.time = time;
        this.icon = icon;
        this.stypeId = stypeId;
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

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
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

    public long getMoneyAcId() {
        return this.moneyAcId;
    }

    public void setMoneyAcId(long moneyAcId) {
        this.moneyAcId = moneyAcId;
    }

    /** To-one relationship, resolved on first access and again after stypeId changes. */
    public Stype getStype() {
        long __key = this.stypeId;
        // A reload happens when nothing is cached yet or when stypeId changed after the last load.
        // For example, loading stypeId 3 caches key 3; calling setStypeId(5) makes the next call
        // load id 5.
        if (stype__resolvedKey == null || !stype__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            // An entity built with the constructor and never inserted or loaded has no session, so
            // resolving the relation is impossible and this throws.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            StypeDao targetDao = daoSession.getStypeDao();
            // This load runs outside the lock. Its result, possibly null if no Stype row has this
            // id, is cached against the key, so it is not retried until stypeId changes.
            Stype stypeNew = targetDao.load(__key);
            // The object and its key are set together under the lock, so another thread never sees
            // a cached stype paired with a different key.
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
        // The only place the session enters the entity. RecordDao.attachEntity calls it for each
        // entity it attaches.
        this.daoSession = daoSession;
    }
}
