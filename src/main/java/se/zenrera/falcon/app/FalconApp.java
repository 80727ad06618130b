/*
 * Opens the local database once at process start through DaoMaster and exposes a single
 * DaoSession, both from the static instance and from the Application object.
 */
package se.zenrera.falcon.app;

import android.app.Application;

import se.zenrera.falcon.dbase.DaoMaster;
import se.zenrera.falcon.dbase.DaoSession;

/**
 * The Application: opens the local database once and hands out its session.
 */
public class FalconApp extends Application {
    private static FalconApp instance;
    private DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        instance = this;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "falcon-db");
        // getWritableDb creates the file and tables on first use. If the stored schema version is
        // older, it drops and recreates every table.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static FalconApp getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
