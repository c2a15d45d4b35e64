/*
 * Maps Harmony entities to the HARMONY table for the AbstractDao base. createTable and dropTable
 * manage the schema, bindValues writes an entity's five fields into an insert or update statement,
 * and readKey and the readEntity overloads rebuild entities from cursor rows. Four things share
 * one column order: the Properties ordinals, the CREATE TABLE statement, the 1-based bind slots
 * and the 0-based cursor offsets. A column that is added or moved must change all four together.
 * Entities handled by the DAO receive the session through attachEntity.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.Database;
import unnamed.DatabaseStatement;
import unnamed.Property;

public class HarmonyDao extends AbstractDao<Harmony, Long> {

    public static final String TABLENAME = "HARMONY";
    /**
     * Session handed to every attached entity so the entity can resolve its own relations.
     */
    public DaoSession daoSession;

    /** Properties of entity Harmony.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        /**
         * Ordinal 0 is the key; the true flag marks it as the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HarmonyType = new Property(1, Integer.class, "harmonyType", false, "HARMONY_TYPE");
        public final static Property HarmonyCustomerId = new Property(2, Long.class, "harmonyCustomerId", false, "HARMONY_CUSTOMER_ID");
        public final static Property CompanyId = new Property(3, Integer.class, "companyId", false, "COMPANY_ID");
        public final static Property ReferenceSwatchColorId = new Property(4, Long.class, "referenceSwatchColorId", false, "REFERENCE_SWATCH_COLOR_ID");
    }

    public HarmonyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so calling it
        // against an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which in SQLite makes it the row id, so an insert that
        // leaves it unbound lets the database choose the key; every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HARMONY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HARMONY_TYPE\" INTEGER," + // 1: harmonyType
                "\"HARMONY_CUSTOMER_ID\" INTEGER," + // 2: harmonyCustomerId
                "\"COMPANY_ID\" INTEGER," + // 3: companyId
                "\"REFERENCE_SWATCH_COLOR_ID\" INTEGER);"); // 4: referenceSwatchColorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HARMONY\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Harmony entity) {
        // Cleared first because a statement can be reused: without it, a value bound for the
        // previous entity would stay in any slot this entity leaves null, instead of that column
        // being written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so on insert SQLite assigns the key.
            stmt.bindLong(1, id);
        }
 
        Integer harmonyType = entity.getHarmonyType();
        if (harmonyType != null) {
            // Integer values widen to long for binding; the slot is ordinal plus one, so
            // harmonyType (ordinal 1) fills slot 2.
            stmt.bindLong(2, harmonyType);
        }
 
        Long harmonyCustomerId = entity.getHarmonyCustomerId();
        if (harmonyCustomerId != null) {
            stmt.bindLong(3, harmonyCustomerId);
        }
 
        Integer companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindLong(4, companyId);
        }
 
        Long referenceSwatchColorId = entity.getReferenceSwatchColorId();
        if (referenceSwatchColorId != null) {
            stmt.bindLong(5, referenceSwatchColorId);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Harmony entity) {
        // Same bindings as the DatabaseStatement overload for the plain Android statement type;
        // both must follow the same column order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer harmonyType = entity.getHarmonyType();
        if (harmonyType != null) {
            stmt.bindLong(2, harmonyType);
        }
 
        Long harmonyCustomerId = entity.getHarmonyCustomerId();
        if (harmonyCustomerId != null) {
            stmt.bindLong(3, harmonyCustomerId);
        }
 
        Integer companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindLong(4, companyId);
        }
 
        Long referenceSwatchColorId = entity.getReferenceSwatchColorId();
        if (referenceSwatchColorId != null) {
            stmt.bindLong(5, referenceSwatchColorId);
        }
    }

    @Override
    public final void attachEntity(Harmony entity) {
        // The base class registers the entity first, then the entity receives the session it needs
        // to resolve relations.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row, so they can be read after
        // other columns in a joined query; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Harmony readEntity(Cursor cursor, int offset) {
        // Each column is null-checked first so that SQL NULL becomes a null wrapper rather than 0.
        Harmony entity = new Harmony( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // harmonyType
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // harmonyCustomerId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // companyId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // referenceSwatchColorId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Harmony entity, int offset) {
        // Refills an existing instance in place, reading the columns in the same order as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHarmonyType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHarmonyCustomerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCompanyId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setReferenceSwatchColorId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Harmony entity, long rowId) {
        // Because _id is the row id, the row id returned by the insert is the new key and is
        // written back into the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Harmony entity) {
        // Null-safe: a null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // Tells the base class that stored entities may be updated, not only inserted and deleted.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(Harmony entity) {
      // A null id means the entity has no key yet.
      return entity.getId() != null;
    }
   
}
