/*
 * greenDAO entity holding one user icon: a numeric iconId and the image bytes.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * User icon image; iconId starts at 10000.
 */
@Entity
public class CustomIcon {

    @Id
    private Long id;
    private int iconId;
    /**
     * May be null, since the IMG column allows NULL.
     */
    private byte[] img;

    public CustomIcon(Long id, int iconId, byte[] img) {
        this.id = id;
        this.iconId = iconId;
        this.img = img;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIconId() {
        return this.iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public byte[] getImg() {
        return this.img;
    }

    public void setImg(byte[] img) {
        this.img = img;
    }
}
