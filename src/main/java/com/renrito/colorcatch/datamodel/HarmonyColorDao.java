/*
 * Maps HarmonyColor join rows to the HARMONY_COLOR table, which has four columns: id,
 * colorPosition, harmonyId and swatchColorId. The Properties order, the createTable columns, bind
 * slots 1–4 and cursor offsets 0–3 must stay aligned. Inserts bind the entity, and
 * updateKeyAfterInsert writes the new row id back. Entities passed through a are attached to the
 * session so that their to-one lookups work. Two cached queries list the rows for one swatch color
 * or one harmony; Harmony.getHarmonyColors uses the second.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.Database;
import unnamed.DatabaseStatement;
import unnamed.Property;
import unnamed.Query;
import unnamed.QueryBuilder;

/** 
 * DAO for table "HARMONY_COLOR".
*/
public class HarmonyColorDao extends AbstractDao<HarmonyColor, Long> {

    public static final String TABLENAME = "HARMONY_COLOR";

    /**
     * Properties of entity HarmonyColor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only ColorPosition is nullable among the non-key properties; HarmonyId and SwatchColorId
         * use primitive long.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ColorPosition = new Property(1, Integer.class, "colorPosition", false, "COLOR_POSITION");
        public final static Property HarmonyId = new Property(2, long.class, "harmonyId", false, "HARMONY_ID");
        public final static Property SwatchColorId = new Property(3, long.class, "swatchColorId", false, "SWATCH_COLOR_ID");
    }

    public DaoSession daoSession;

    /**
     * Each query is null until its method is first called; it is then built once under this DAO's
     * lock and shared by all later calls.
     */
    public Query<HarmonyColor> swatchColorQuery;
    public Query<HarmonyColor> harmonyQuery;

    public HarmonyColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // HARMONY_ID and SWATCH_COLOR_ID are NOT NULL, matching the primitive fields and the
        // unconditional binds below.
        db.a("CREATE TABLE " + constraint + "\"HARMONY_COLOR\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COLOR_POSITION\" INTEGER," + // 1: colorPosition
                "\"HARMONY_ID\" INTEGER NOT NULL ," + // 2: harmonyId
                "\"SWATCH_COLOR_ID\" INTEGER NOT NULL );"); // 3: swatchColorId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HARMONY_COLOR\"";
        db.a(sql);
    }

    /** Whether the entity already has a primary key. */
    @Override
    public boolean f(HarmonyColor entity) {
        return entity.getId() != null;
    }

    /**
     * Uses the same slot layout as the SQLiteStatement overload below: an unset id or
     * colorPosition leaves its slot unbound.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, HarmonyColor entity) {
        stmt.b();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer colorPosition = entity.getColorPosition();
        if (colorPosition != null) {
            stmt.bindLong(2, colorPosition);
        }
        // Both ids are primitives, so they are always bound; an entity that was never given ids
        // stores 0 in both.
        stmt.bindLong(3, entity.getHarmonyId());
        stmt.bindLong(4, entity.getSwatchColorId());
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, HarmonyColor entity) {
        // Clearing first makes a skipped id or colorPosition bind as NULL; for example, an entity
        // with no id, colorPosition 2, harmonyId 10 and swatchColorId 4 binds NULL, 2, 10, 4, and
        // SQLite assigns the id on insert.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer colorPosition = entity.getColorPosition();
        if (colorPosition != null) {
            stmt.bindLong(2, colorPosition);
        }
        stmt.bindLong(3, entity.getHarmonyId());
        stmt.bindLong(4, entity.getSwatchColorId());
    }

    /** Attaches the entity to this DAO's session. */
    @Override
    public final void a(HarmonyColor entity) {
        // Uses attach, where ColorSampleDao uses attachToSession, to link the entity to this DAO's
        // session.
        super.a(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check makes a NULL id come back as null; the key is read from the first
        // column of the entity's block.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HarmonyColor readEntity(Cursor cursor, int offset) {
        // With offset 0, id comes from column 0 and swatchColorId from column 3; the two NOT NULL
        // ids are read with no null check.
        HarmonyColor entity = new HarmonyColor(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // colorPosition
            cursor.getLong(offset + 2), // harmonyId
            cursor.getLong(offset + 3) // swatchColorId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HarmonyColor entity, int offset) {
        // Fills an existing entity using the same column mapping as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setColorPosition(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setHarmonyId(cursor.getLong(offset + 2));
        entity.setSwatchColorId(cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(HarmonyColor entity, long rowId) {
        // The inserted rowId becomes the entity's id, which turns f to true and lets
        // getSwatchColorOrNull take the session path.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long d(HarmonyColor entity) {
        // A null entity gives a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query for the harmony colors of a swatch color, ordered by harmony. */
    public List<HarmonyColor> _querySwatchColor_HarmonyColors(long swatchColorId) {
        // The lock keeps two threads from building swatchColorQuery at the same time.
        synchronized (this) {
            if (swatchColorQuery == null) {
                QueryBuilder<HarmonyColor> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.SwatchColorId.a((Object)null));
                // Rows for one swatch color come back grouped by ascending harmony id.
                queryBuilder.b("T.'HARMONY_ID' ASC");
                swatchColorQuery = queryBuilder.build();
            }
        }
        // Each call takes forCurrentThread() of the shared query, sets parameter 0 to
        // swatchColorId, and runs it with c().
        Query<HarmonyColor> query = swatchColorQuery.forCurrentThread();
        query.setParameter(0, swatchColorId);
        return query.c();
    }

    /** Internal query for the harmony colors of a harmony, ordered by color position. */
    public List<HarmonyColor> _queryHarmony_HarmonyColors(long harmonyId) {
        // Same lazy, locked build as above, but for harmonyQuery.
        synchronized (this) {
            if (harmonyQuery == null) {
                QueryBuilder<HarmonyColor> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.HarmonyId.a((Object)null));
                // Ascending colorPosition keeps Harmony's cached list in position order; in
                // SQLite, rows with a NULL position sort first.
                queryBuilder.b("T.'COLOR_POSITION' ASC");
                harmonyQuery = queryBuilder.build();
            }
        }
        // Parameter 0 receives the harmony id; Harmony.getHarmonyColors passes its own id here.
        Query<HarmonyColor> query = harmonyQuery.forCurrentThread();
        query.setParameter(0, harmonyId);
        return query.c();
    }

}
