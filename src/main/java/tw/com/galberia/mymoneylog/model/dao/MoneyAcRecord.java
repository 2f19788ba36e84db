/*
 * Holds one MONEY_AC_RECORD row: an amount and a note tied to a time and to an account id.
 * moneyAcId is a plain column with no relation getter, so reading the account means loading it
 * through MoneyAcDao.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Balance correction or transfer line of a MoneyAc.
 */
@Entity
public class MoneyAcRecord {

    @Id
    private Long id;
    private long moneyAcId;
    private long time;
    private double val;
    private String note;

    /**
     * Argument order matches MoneyAcRecordDao.Properties and the cursor columns read in
     * readEntity.
     */
    public MoneyAcRecord(Long id, long moneyAcId, long time, double val, String note) {
        this.id = id;
        this.moneyAcId = moneyAcId;
        this.time = time;
        this.val = val;
        this.note = note;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMoneyAcId() {
        return this.moneyAcId;
    }

    public void setMoneyAcId(long moneyAcId) {
        this.moneyAcId = moneyAcId;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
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
}
