/*
 * Bridges PelriTecGoogleBean and the PELRI_TEC_GOOGLE_BEAN table for greenDAO. Writes bind a
 * bean's id and six strings into a statement, reads rebuild a bean from consecutive cursor
 * columns, and an insert writes SQLite's new row id back into the bean. These positions must stay
 * aligned: CREATE TABLE column order, Properties ordinals, bind index ordinal+1 and cursor offset
 * plus ordinal.
 */
package com.pelritec.sdk.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelritec.sdk.model.PelriTecGoogleBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the PELRI_TEC_GOOGLE_BEAN table, written by hand in the form greenDAO's generator gives.
 */
public class PelriTecGoogleBeanDao extends AbstractDao<PelriTecGoogleBean, Long> {

    public static final String TABLENAME = "PELRI_TEC_GOOGLE_BEAN";

    /**
     * Read by DaoConfig through reflection; the ordinals are the column positions.
     */
    public static class Properties {
        /**
         * The primary key maps to SQLite's conventional _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PurchaseData = new Property(1, String.class, "purchaseData", false, "PURCHASE_DATA");
        public final static Property DataSignature = new Property(2, String.class, "dataSignature", false, "DATA_SIGNATURE");
        public final static Property GSku = new Property(3, String.class, "gSku", false, "G_SKU");
        public final static Property Pelritec = new Property(4, String.class, "pelritec", false, "PELRITEC");
        public final static Property PurchaseToken = new Property(5, String.class, "purchaseToken", false, "PURCHASE_TOKEN");
        public final static Property DeveloperPayload = new Property(6, String.class, "developerPayload", false, "DEVELOPER_PAYLOAD");
    }

    public PelriTecGoogleBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, the statement becomes CREATE TABLE IF NOT EXISTS, so running it on an
        // existing table is harmless. _id autoincrements when an insert leaves it unbound.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + TABLENAME + "\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"PURCHASE_DATA\" TEXT,\"DATA_SIGNATURE\" TEXT,\"G_SKU\" TEXT,\"PELRITEC\" TEXT,\"PURCHASE_TOKEN\" TEXT,\"DEVELOPER_PAYLOAD\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, PelriTecGoogleBean entity) {
        // Clearing first means any column not bound below goes in as NULL rather than a previous
        // row's value.
        stmt.clearBindings();
        // A null id stays unbound, so SQLite assigns the next _id on insert.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        String[] values = {entity.getPurchaseData(), entity.getDataSignature(), entity.getGSku(), entity.getPelritec(),
                entity.getPurchaseToken(), entity.getDeveloperPayload()};
        // Example: i 0 (purchaseData) binds index 2, and i 5 (developerPayload) binds index 7. A
        // null value stays NULL.
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PelriTecGoogleBean entity) {
        // Wraps the raw SQLite statement so both statement types share the one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // The key is null when the _id column is NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected PelriTecGoogleBean readEntity(Cursor cursor, int offset) {
        // Columns offset+1 through offset+6 feed the constructor in Properties ordinal order.
        PelriTecGoogleBean entity = new PelriTecGoogleBean(cursor.getString(offset + 1), cursor.getString(offset + 2),
                cursor.getString(offset + 3), cursor.getString(offset + 4), cursor.getString(offset + 5), cursor.getString(offset + 6));
        entity.setId(readKey(cursor, offset));
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PelriTecGoogleBean entity, int offset) {
        entity.setId(readKey(cursor, offset));
    }

    @Override
    protected Long updateKeyAfterInsert(PelriTecGoogleBean entity, long rowId) {
        // The row id SQLite returned becomes the bean's id, so later updates and deletes can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(PelriTecGoogleBean entity) {
        // A null entity gives a null key instead of failing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(PelriTecGoogleBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for these beans.
        return true;
    }
}
