/*
 * Holds one MY_CONFIG row, a nullable key/value string pair plus its id. MyConfigDao reads it in
 * constructor argument order.
 */
package tw.com.galberia.mymoneylog.model.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Key/value setting kept in the database.
 */
@Entity
public class MyConfig {

    /**
     * Stays null until MyConfigDao stores the row id assigned on insert.
     */
    @Id
    private Long id;
    private String key;
    private String value;

    public MyConfig(Long id, String key, String value) {
        this.id = id;
        this.key = key;
        this.value = value;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
