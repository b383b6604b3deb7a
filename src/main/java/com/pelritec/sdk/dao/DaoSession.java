/*
 * Opens a greenDAO session over a database and registers the DAO for stored Google Play purchases,
 * so the session can hand that DAO out.
 */
package com.pelritec.sdk.dao;

import com.pelritec.sdk.model.PelriTecGoogleBean;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db) {
        super(db);
        // DaoConfig built from the DAO class reads its Properties to learn the columns.
        registerDao(PelriTecGoogleBean.class, new PelriTecGoogleBeanDao(new DaoConfig(db, PelriTecGoogleBeanDao.class), this));
    }
}
