/*
 * Holds one MONEY_AC row: a name, an icon, a start time, a starting balance and a sort position.
 * Unlike CycleRecord, it has no relations and no session field, so it is a plain value holder.
 * MoneyAcDao fills it through the six-argument constructor or the setters.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

/**
 * Money account; sort -1 means not sorted yet.
 */
@Entity
public class MoneyAc {

    @Id
    private Long id;
    private String name;
    private int icon;
    private long startTime;
    private double startBalance;
    /**
     * Stored in a NOT NULL INTEGER column, so -1 is a real stored value rather than an absent one.
     */
    private int sort;

    /**
     * MoneyAcDao.readEntity calls this constructor with the stored sort unchanged, so a loaded
     * account keeps its stored position even when that position is -1.
     */
    public MoneyAc(Long id, String name, int icon, long startTime, double startBalance, int sort) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.startTime = startTime;
        this.startBalance = startBalance;
        this.sort = sort;
    }

    /** New accounts start unsorted (sort -1), so they list after the sorted ones. */
    @Keep
    public MoneyAc(Long id, String name, int icon, long startTime, double startBalance) {
        this(id, name, icon, startTime, startBalance, -1);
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

    public int getIcon() {
        return this.icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public double getStartBalance() {
        return this.startBalance;
    }

    public void setStartBalance(double startBalance) {
        this.startBalance = startBalance;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
