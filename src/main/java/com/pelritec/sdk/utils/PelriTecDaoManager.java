package com.pelritec.sdk.utils;

import android.content.Context;

import com.pelritec.sdk.dao.DaoSession;
import com.pelritec.sdk.dao.PelriTecGoogleBeanDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Opens the purchase store on demand; callers close it after each step, and the next
 * getDaoSession opens it again.
 */
public class PelriTecDaoManager {

    private static PelriTecDaoManager instance;

    private Context context;

    private DatabaseOpenHelper helper;

    private DaoSession daoSession;

    public static synchronized PelriTecDaoManager getInstance(Context context) {
        if (instance == null) {
            instance = new PelriTecDaoManager();
        }
        // The store opens in the latest caller's app, as the SDK's activity may have been recreated.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            helper = new DatabaseOpenHelper(context, "pelritec_google.db", 1) {
                @Override
                public void onCreate(Database db) {
                    PelriTecGoogleBeanDao.createTable(db, false);
                }
            };
            daoSession = new DaoSession(helper.getWritableDb());
        }
        return daoSession;
    }

    public synchronized void closeConnection() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        daoSession = null;
    }
}
