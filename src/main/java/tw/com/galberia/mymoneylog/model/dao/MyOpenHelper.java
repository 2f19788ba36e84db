package tw.com.galberia.mymoneylog.model.dao;

import android.content.Context;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's database and tells App whether this open created the file, so that the
 * initial data is inserted once.
 */
public class MyOpenHelper extends DaoMaster.OpenHelper {

    /**
     * Starts true so an existing file is never seeded again; onCreate is the only place that sets
     * it false.
     */
    private boolean hasInitData = true;

    public MyOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onCreate(Database db) {
        // super.onCreate creates the tables first, so the initial data has tables to go into.
        super.onCreate(db);
        hasInitData = false;
    }

    /** No upgrade steps exist yet; an older file (e.g. a restored backup) keeps its tables and data. */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }

    /**
     * False only on the first call after getWritableDb() created a new database file; true
     * otherwise.
     */
    public boolean getHasInitDataThenSetTrue() {
        // Resetting on read makes the false answer one-shot, so a second caller does not insert
        // the initial data again.
        boolean ret = hasInitData;
        hasInitData = true;
        return ret;
    }
}
