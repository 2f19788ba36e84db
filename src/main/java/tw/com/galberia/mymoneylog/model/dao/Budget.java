/*
 * greenDAO entity for one budget row: optional type ids, plus type, start and budgetVal, which may
 * not be null. It is filled through the full constructor or the plain accessors.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * Budget of an Mtype/Stype; null ids mean all.
 */
@Entity
public class Budget {

    /**
     * Stays null until greenDAO assigns the key on insert.
     */
    @Id
    private Long id;
    /**
     * Either id may be null, as the class comment describes.
     */
    private Long mtypeId;
    private Long stypeId;
    @NotNull
    private Integer type;
    @NotNull
    private Integer start;
    @NotNull
    private Double budgetVal;

    public Budget(Long id, Long mtypeId, Long stypeId, Integer type, Integer start, Double budgetVal) {
        this.id = id;
        this.mtypeId = mtypeId;
        this.stypeId = stypeId;
        this.type = type;
        this.start = start;
        this.budgetVal = budgetVal;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMtypeId() {
        return this.mtypeId;
    }

    public void setMtypeId(Long mtypeId) {
        this.mtypeId = mtypeId;
    }

    public Long getStypeId() {
        return this.stypeId;
    }

    public void setStypeId(Long stypeId) {
        this.stypeId = stypeId;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getStart() {
        return this.start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Double getBudgetVal() {
        return this.budgetVal;
    }

    public void setBudgetVal(Double budgetVal) {
        this.budgetVal = budgetVal;
    }
}
