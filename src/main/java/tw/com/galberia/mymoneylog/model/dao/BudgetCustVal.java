/*
 * greenDAO entity holding a budget value for one time span, tied to its Budget through budgetId.
 * getBudget loads that Budget through the DaoSession attached by __setDaoSession and caches it
 * together with the key it was loaded for. setBudget changes the link and the cache together.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.ToOne;

/**
 * Budget value set for one period of a Budget.
 */
@Entity
public class BudgetCustVal {

    @Id
    private Long id;
    /**
     * Required link to Budget's id; setBudget keeps it in step with the budget field.
     */
    @NotNull
    private Long budgetId;
    /**
     * Start and end of the span, stored as plain longs.
     */
    private long timeStart;
    private long timeEnd;
    private double budgetVal;

    @ToOne(joinProperty = "budgetId")
    private Budget budget;
    /**
     * Key the cached budget was loaded for; getBudget compares it with budgetId to decide whether
     * to reload.
     */
    private transient Long budget__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public BudgetCustVal(Long id, Long budgetId, long timeStart, long timeEnd, double budgetVal) {
        this.id = id;
        this.budgetId = budgetId;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.budgetVal = budgetVal;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBudgetId() {
        return this.budgetId;
    }

    public void setBudgetId(Long budgetId) {
        this.budgetId = budgetId;
    }

    public long getTimeStart() {
        return this.timeStart;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimeEnd() {
        return this.timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public double getBudgetVal() {
        return this.budgetVal;
    }

    public void setBudgetVal(double budgetVal) {
        this.budgetVal = budgetVal;
    }

    /** To-one relationship, resolved on first access and again after budgetId changes. */
    public Budget getBudget() {
        // The target is reloaded when nothing is cached or when budgetId changed since the last
        // load.
        Long __key = this.budgetId;
        if (budget__resolvedKey == null || !budget__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // Only entities attached to a session can load; one built with new and never
                // attached throws here.
                throw new DaoException("Entity is detached from DAO context");
            }
            BudgetDao targetDao = daoSession.getBudgetDao();
            // Returns null when no Budget has this id.
            Budget budgetNew = targetDao.load(__key);
            // The budget and its key are set together, so other threads never see a budget paired
            // with the wrong key.
            synchronized (this) {
                budget = budgetNew;
                budget__resolvedKey = __key;
            }
        }
        return budget;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setBudget(@NotNull Budget budget) {
        // budgetId may not be null, so a null budget is rejected.
        if (budget == null) {
            throw new DaoException(
                    "To-one property 'budgetId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.budget = budget;
            // Changes budgetId only in memory; the row keeps its old link until the entity is
            // saved.
            budgetId = budget.getId();
            budget__resolvedKey = budgetId;
        }
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
