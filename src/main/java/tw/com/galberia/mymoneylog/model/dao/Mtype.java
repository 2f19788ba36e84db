/*
 * Plain data holder for one MTYPE row, with no logic of its own. MtypeDao reads and writes it
 * field by field, and MtypeDao.readEntity calls the all-fields constructor with cursor values in
 * column order, so argument order here must match the table's column order.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Main category: one undef row per direction (in), each with one undef Stype.
 */
@Entity
public class Mtype {

    /**
     * Null until the row is inserted, when MtypeDao copies SQLite's new row id in. A null id is
     * also what makes MtypeDao.hasKey treat the entity as unsaved.
     */
    @Id
    private Long id;
    private boolean in;
    private String name;
    private boolean undef;
    private int icon;
    private int sort;

    public Mtype(Long id, boolean in, String name, boolean undef, int icon, int sort) {
        this.id = id;
        this.in = in;
        this.name = name;
        this.undef = undef;
        this.icon = icon;
        this.sort = sort;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIn() {
        return this.in;
    }

    public void setIn(boolean in) {
        this.in = in;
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
}
