/*
 * Holds one photo of a record while it is edited: the image bytes, a time, a position and the
 * session it belongs to. RecordPicTempDao builds it from cursor rows with the all-field
 * constructor and writes it back through the getters.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Photo being edited, kept per edit session until the Record is saved.
 */
@Entity
public class RecordPicTemp {

    /**
     * Null until the row is inserted; the DAO then sets it to the SQLite row id.
     */
    @Id
    private Long id;
    private byte[] img;
    private long time;
    private int sortNum;
    /**
     * May be null, which the DAO stores as SQL NULL.
     */
    private String sessionId;

    public RecordPicTemp(Long id, byte[] img, long time, int sortNum, String sessionId) {
        this.id = id;
        this.img = img;
        this.time = time;
        this.sortNum = sortNum;
        this.sessionId = sessionId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
