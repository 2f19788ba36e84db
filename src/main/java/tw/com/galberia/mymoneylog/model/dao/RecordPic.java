/*
 * Holds one photo row for a record: the record's id, the raw image bytes, a time value and an
 * integer order value. RecordPicDao builds it by passing cursor values in constructor argument
 * order.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Photo of a Record.
 */
@Entity
public class RecordPic {

    @Id
    private Long id;
    /**
     * Links to a Record only by id; no relation getter or cascade exists, so rows stay until
     * deleted separately.
     */
    private long recordId;
    /**
     * Kept as given: the array is stored and returned as the same reference, so changing it after
     * get or set changes this entity's bytes too.
     */
    private byte[] img;
    private long time;
    private int sortNum;

    public RecordPic(Long id, long recordId, byte[] img, long time, int sortNum) {
        this.id = id;
        this.recordId = recordId;
        this.img = img;
        this.time = time;
        this.sortNum = sortNum;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRecordId() {
        return this.recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public byte[] getImg() {
        return this.img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSortNum() {
        return this.sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }
}
