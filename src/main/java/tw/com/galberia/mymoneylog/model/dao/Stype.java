/*
 * Holds one STYPE row, a name, an undef flag, an icon, a sort value and an mtypeId, plus a lazily
 * loaded Mtype. The DAO hands over its session through __setDaoSession when it attaches the
 * entity. getMtype then uses that session to load the Mtype for the current mtypeId and caches it
 * together with the key it was loaded for.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * Sub category of an Mtype.
 */
@Entity
public class Stype {

    @Id
    private Long id;
    private String name;
    private boolean undef;
    private int icon;
    private int sort;
    private long mtypeId;

    @ToOne(joinProperty = "mtypeId")
    private Mtype mtype;
    /**
     * Key the cached mtype was loaded for; null before the first getMtype call, and transient like
     * daoSession.
     */
    private transient Long mtype__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Stype(Long id, String name, boolean undef, int icon, int sort, long mtypeId) {
        this.id = id;
        this.name = name;
        this.undef = undef;
        this.icon = icon;
        this.sort = sort;
        this.mtypeId = mtypeId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getUndef() {
        return this.undef;
    }

    public void setUndef(boolean undef) {
        this.undef = undef;
    }

    public int getIcon() {
        return this.icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getMtypeId() {
        return this.mtypeId;
    }

    public void setMtypeId(long mtypeId) {
        this.mtypeId = mtypeId;
    }

    /** To-one relationship, resolved on first access and again after mtypeId changes. */
    public Mtype getMtype() {
        long __key = this.mtypeId;
        // Reloads only when nothing is cached or mtypeId changed: after a load for 5,
        // setMtypeId(8) makes the next call load 8.
        if (mtype__resolvedKey == null || !mtype__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            // An instance made with new and never attached through the DAO has no session, so the
            // relation cannot be read.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MtypeDao targetDao = daoSession.getMtypeDao();
            Mtype mtypeNew = targetDao.load(__key);
            // The load runs outside the lock; only the two writes are locked, so mtype and its key
            // change together.
            synchronized (this) {
                mtype = mtypeNew;
                mtype__resolvedKey = __key;
            }
        }
        return mtype;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
