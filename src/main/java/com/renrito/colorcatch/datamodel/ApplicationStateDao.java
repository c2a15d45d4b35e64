/*
 * Maps ApplicationState to the APPLICATION_STATE table for AbstractDao: it declares seven column
 * properties, creates and drops the table, binds entity fields to statements, and rebuilds
 * entities from cursor rows. Column order is the shared contract. Property ordinals 0 to 6, the
 * CREATE TABLE columns, bind indexes 1 to 7 and cursor offsets offset+0 to offset+6 all follow one
 * sequence, so adding or reordering a field means changing all of them together. Entities passed
 * through the attach override receive the DAO session, which their swatch relation and update
 * method need.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.Database;
import unnamed.DatabaseStatement;
import unnamed.Property;

/**
 * DAO for table "APPLICATION_STATE".
*/
public class ApplicationStateDao extends AbstractDao<ApplicationState, Long> {

    public static final String TABLENAME = "APPLICATION_STATE";

    /**
     * Properties of entity ApplicationState, with their column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. The property name is id, while the entity field is rowId
         * and the column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppVersion = new Property(1, Double.class, "appVersion", false, "APP_VERSION");
        public final static Property ColorcatchPass = new Property(2, String.class, "colorcatchPass", false, "COLORCATCH_PASS");
        public final static Property ColorcatchSN = new Property(3, String.class, "colorcatchSN", false, "COLORCATCH_SN");
        public final static Property DidInAppRestore = new Property(4, Boolean.class, "didInAppRestore", false, "DID_IN_APP_RESTORE");
        public final static Property WorkingColorPos = new Property(5, Integer.class, "workingColorPos", false, "WORKING_COLOR_POS");
        public final static Property DefaultSwatchId = new Property(6, Long.class, "defaultSwatchId", false, "DEFAULT_SWATCH_ID");
    }

    public DaoSession daoSession;


    public ApplicationStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement is a no-op when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER 0 or 1, and _id is an INTEGER PRIMARY KEY, so SQLite
        // assigns it when it is left NULL.
        db.a("CREATE TABLE " + constraint + "\"APPLICATION_STATE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_VERSION\" REAL," + // 1: appVersion
                "\"COLORCATCH_PASS\" TEXT," + // 2: colorcatchPass
                "\"COLORCATCH_SN\" TEXT," + // 3: colorcatchSN
                "\"DID_IN_APP_RESTORE\" INTEGER," + // 4: didInAppRestore
                "\"WORKING_COLOR_POS\" INTEGER," + // 5: workingColorPos
                "\"DEFAULT_SWATCH_ID\" INTEGER);"); // 6: defaultSwatchId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLICATION_STATE\"";
        db.a(sql);
    }

    /** Binds the entity's values to the statement. */
    @Override
    public final void a(DatabaseStatement stmt, ApplicationState entity) {
        stmt.b();
 
        // Null fields are not bound here, so their slots keep whatever the statement holds after
        // the call above.
        Long id = entity.getRowId();
        if (id != null) {
            // Bind positions are 1-based, one higher than the matching property ordinal.
            stmt.a(1, id);
        }
 
        Double appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.a(2, appVersion);
        }
 
        String colorcatchPass = entity.getColorcatchPass();
        if (colorcatchPass != null) {
            stmt.a(3, colorcatchPass);
        }
 
        String colorcatchSN = entity.getColorcatchSN();
        if (colorcatchSN != null) {
            stmt.a(4, colorcatchSN);
        }
 
        Boolean didInAppRestore = entity.getDidInAppRestore();
        if (didInAppRestore != null) {
            // true is stored as 1 and false as 0, matching the INTEGER column that the cursor
            // readers decode.
            stmt.a(5, didInAppRestore ? 1L: 0L);
        }
 
        Integer workingColorPos = entity.getWorkingColorPos();
        if (workingColorPos != null) {
            stmt.a(6, workingColorPos);
        }
 
        Long defaultSwatchId = entity.getDefaultSwatchId();
        if (defaultSwatchId != null) {
            stmt.a(7, defaultSwatchId);
        }
    }

    /** Binds the entity's values to the statement. */
    @Override
    public final void a(SQLiteStatement stmt, ApplicationState entity) {
        // Clearing first makes each skipped null field go in as SQL NULL instead of reusing a
        // value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getRowId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double appVersion = entity.getAppVersion();
        if (appVersion != null) {
            stmt.bindDouble(2, appVersion);
        }
 
        String colorcatchPass = entity.getColorcatchPass();
        if (colorcatchPass != null) {
            stmt.bindString(3, colorcatchPass);
        }
 
        String colorcatchSN = entity.getColorcatchSN();
        if (colorcatchSN != null) {
            stmt.bindString(4, colorcatchSN);
        }
 
        Boolean didInAppRestore = entity.getDidInAppRestore();
        if (didInAppRestore != null) {
            stmt.bindLong(5, didInAppRestore ? 1L: 0L);
        }
 
        Integer workingColorPos = entity.getWorkingColorPos();
        if (workingColorPos != null) {
            // The Integer widens to long for bindLong; the column reader narrows it back with
            // getInt.
            stmt.bindLong(6, workingColorPos);
        }
 
        Long defaultSwatchId = entity.getDefaultSwatchId();
        if (defaultSwatchId != null) {
            stmt.bindLong(7, defaultSwatchId);
        }
    }

    /** Attaches the DAO session to the entity. */
    @Override
    public final void a(ApplicationState entity) {
        // The session is attached after the base call, so the entity can resolve its swatch and
        // run update.
        super.a(entity);
        entity.attachDaoSession(daoSession);
    }

    /** Reads the key column at the given offset. */
    @Override
    public Long b(Cursor cursor, int offset) {
        // The key is the first column of the row slice that starts at offset; a NULL id yields
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ApplicationState a(Cursor cursor, int offset) {
        ApplicationState entity = new ApplicationState(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // appVersion
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // colorcatchPass
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // colorcatchSN
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // didInAppRestore
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // workingColorPos
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // defaultSwatchId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void a(Cursor cursor, ApplicationState entity, int offset) {
        // Refills an existing entity in place, using the same column order as the
        // constructor-based reader above.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppVersion(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setColorcatchPass(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColorcatchSN(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDidInAppRestore(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setWorkingColorPos(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDefaultSwatchId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    public final Long a(ApplicationState entity, long rowId) {
        // Copies the new row id into the entity and returns it as the key.
        entity.setRowId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long d(ApplicationState entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    /** Tells whether the entity has a key. */
    @Override
    public boolean f(ApplicationState entity) {
        // An entity without a rowId counts as having no key.
        return entity.getRowId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean g() {
        return true;
    }
    
}
