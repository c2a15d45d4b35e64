/*
 * Maps Color objects to the COLOR table. Properties lists the columns with their ordinals,
 * createTable and dropTable hold the DDL, bindValues writes an entity into a statement, and
 * readEntity and readKey read one back from a cursor row. All of them share one column order: a
 * Properties ordinal is the cursor offset and one less than the bind index. attachEntity hands the
 * session to each entity, and queryByColorSampleId builds one query once and reuses it with the
 * sample id as its parameter.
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
 * DAO for table "COLOR".
 */
public class ColorDao extends AbstractDao<Color, Long> {

    public static final String TABLENAME = "COLOR";

    /**
     * Properties of entity Color.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each entry gives ordinal, Java type, field name, key flag and column name; ordinal n
         * matches cursor offset n and bind index n + 1, e.g. Note is ordinal 6, offset 6 and bind
         * index 7.
         */
        public final static Property
                Id = new Property(0, Long.class, "id", true, "_id"),
                MR = new Property(1, Integer.class, "mR", false, "M_R"),
                MG = new Property(2, Integer.class, "mG", false, "M_G"),
                MB = new Property(3, Integer.class, "mB", false, "M_B"),
                BleachMode = new Property(4, Integer.class, "bleachMode", false, "BLEACH_MODE"),
                BleachValue = new Property(5, Double.class, "bleachValue", false, "BLEACH_VALUE"),
                Note = new Property(6, String.class, "note", false, "NOTE"),
                TextureScale = new Property(7, Float.class, "textureScale", false, "TEXTURE_SCALE"),
                Position = new Property(8, Integer.class, "position", false, "POSITION"),
                SwatchColorId = new Property(9, Long.class, "swatchColorId", false, "SWATCH_COLOR_ID"),
                TextureId = new Property(10, Long.class, "textureId", false, "TEXTURE_ID"),
                ColorSampleId = new Property(11, Long.class, "colorSampleId", false, "COLOR_SAMPLE_ID"),
                IsNullSwatchColor = new Property(12, boolean.class, "isNullSwatchColor", false, "IS_NULL_SWATCH_COLOR");
    }

    /**
     * Handed to every entity in attachEntity, so its lazy links and persistence calls can reach
     * the other DAOs.
     */
    public DaoSession daoSession;

    /**
     * Built on first use in queryByColorSampleId and kept for later calls; construction is guarded
     * by this DAO's lock.
     */
    public Query<Color> colorSampleQuery;

    public ColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "COLOR", which
        // leaves an existing table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match Properties, the bind indexes and the readEntity offsets.
        // IS_NULL_SWATCH_COLOR is the one NOT NULL column because it maps a primitive boolean. _id
        // as INTEGER PRIMARY KEY is SQLite's rowid alias.
        db.a("CREATE TABLE " + constraint + "\"COLOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"M_R\" INTEGER," + // 1: mR
                "\"M_G\" INTEGER," + // 2: mG
                "\"M_B\" INTEGER," + // 3: mB
                "\"BLEACH_MODE\" INTEGER," + // 4: bleachMode
                "\"BLEACH_VALUE\" REAL," + // 5: bleachValue
                "\"NOTE\" TEXT," + // 6: note
                "\"TEXTURE_SCALE\" REAL," + // 7: textureScale
                "\"POSITION\" INTEGER," + // 8: position
                "\"SWATCH_COLOR_ID\" INTEGER," + // 9: swatchColorId
                "\"TEXTURE_ID\" INTEGER," + // 10: textureId
                "\"COLOR_SAMPLE_ID\" INTEGER," + // 11: colorSampleId
                "\"IS_NULL_SWATCH_COLOR\" INTEGER NOT NULL );"); // 12: isNullSwatchColor
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table causes no SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLOR\"";
        db.a(sql);
    }

    /**
     * The bind index is the Properties ordinal plus one because statement parameters count from 1;
     * null fields are skipped, not bound.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, Color entity) {
        stmt.b();
 
        Long id = entity.getId();
        // An unbound id is NULL to SQLite, so the INTEGER PRIMARY KEY column receives a new rowid.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer mR = entity.getMR();
        if (mR != null) {
            stmt.bindLong(2, mR);
        }
 
        Integer mG = entity.getMG();
        if (mG != null) {
            stmt.bindLong(3, mG);
        }
 
        Integer mB = entity.getMB();
        if (mB != null) {
            stmt.bindLong(4, mB);
        }
 
        Integer bleachMode = entity.getBleachMode();
        if (bleachMode != null) {
            stmt.bindLong(5, bleachMode);
        }
 
        Double bleachValue = entity.getBleachValue();
        if (bleachValue != null) {
            stmt.bindDouble(6, bleachValue);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
 
        Float textureScale = entity.getTextureScale();
        if (textureScale != null) {
            stmt.bindDouble(8, textureScale);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(9, position);
        }
 
        Long swatchColorId = entity.getSwatchColorId();
        if (swatchColorId != null) {
            stmt.bindLong(10, swatchColorId);
        }
 
        Long textureId = entity.getTextureId();
        if (textureId != null) {
            stmt.bindLong(11, textureId);
        }
 
        Long colorSampleId = entity.getColorSampleId();
        if (colorSampleId != null) {
            stmt.bindLong(12, colorSampleId);
        }
        // The flag is always bound, as 1 or 0, which matches its NOT NULL column.
        stmt.bindLong(13, entity.isNullSwatchColor() ? 1L: 0L);
    }

    /**
     * Same mapping as the overload above, for a plain Android SQLiteStatement; both must change
     * together when columns change.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Color entity) {
        // Clears earlier bindings so a skipped null field binds as NULL instead of reusing the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer mR = entity.getMR();
        if (mR != null) {
            stmt.bindLong(2, mR);
        }
 
        Integer mG = entity.getMG();
        if (mG != null) {
            stmt.bindLong(3, mG);
        }
 
        Integer mB = entity.getMB();
        if (mB != null) {
            stmt.bindLong(4, mB);
        }
 
        Integer bleachMode = entity.getBleachMode();
        if (bleachMode != null) {
            stmt.bindLong(5, bleachMode);
        }
 
        Double bleachValue = entity.getBleachValue();
        if (bleachValue != null) {
            stmt.bindDouble(6, bleachValue);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(7, note);
        }
 
        Float textureScale = entity.getTextureScale();
        if (textureScale != null) {
            stmt.bindDouble(8, textureScale);
        }
 
        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(9, position);
        }
 
        Long swatchColorId = entity.getSwatchColorId();
        if (swatchColorId != null) {
            stmt.bindLong(10, swatchColorId);
        }
 
        Long textureId = entity.getTextureId();
        if (textureId != null) {
            stmt.bindLong(11, textureId);
        }
 
        Long colorSampleId = entity.getColorSampleId();
        if (colorSampleId != null) {
            stmt.bindLong(12, colorSampleId);
        }
        stmt.bindLong(13, entity.isNullSwatchColor() ? 1L: 0L);
    }

    /**
     * Runs the base attach, then gives the entity this DAO's session, so Color.update, delete,
     * refresh and the lazy loaders no longer throw DaoException for a missing session.
     */
    @Override
    public final void attachEntity(Color entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    /**
     * offset is the cursor index of this entity's first column, and the key sits at offset + 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Color readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, so NULL stays null instead of turning
        // into a number such as 0; the constructor leaves the cached link ids null.
        Color entity = new Color( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // mR
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // mG
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // mB
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // bleachMode
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // bleachValue
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // note
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // textureScale
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // position
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // swatchColorId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // textureId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // colorSampleId
            cursor.getShort(offset + 12) != 0 // isNullSwatchColor
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Color entity, int offset) {
        // Refills an existing instance; setSwatchColorId and setTextureId leave the cached ids and
        // linked objects alone, so a changed id is picked up by the next loadSwatchColor or
        // loadTexture.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMR(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMG(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMB(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBleachMode(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setBleachValue(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setNote(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTextureScale(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setPosition(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSwatchColorId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTextureId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setColorSampleId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        // getShort(...) != 0 turns the stored 1 or 0 back into the boolean flag.
        entity.setNullSwatchColor(cursor.getShort(offset + 12) != 0);
     }
    
    @Override
    public final Long updateKeyAfterInsert(Color entity, long rowId) {
        // Copies the new row id into the entity, so isIdNull() becomes false and the resolve
        // methods switch from static finders to DAO loads.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Color entity) {
        // Accepts a null entity and returns null, unlike hasKey.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Color entity) {
        // Unsaved colours, those with a null id, report no key; the entity itself must not be
        // null.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Returns the colors of the given color sample, ordered by position. */
    public List<Color> queryByColorSampleId(Long colorSampleId) {
        // Only building the query is locked; it is built once with a ColorSampleId condition that
        // takes null and the ordering text "T.'POSITION' ASC".
        synchronized (this) {
            if (colorSampleQuery == null) {
                QueryBuilder<Color> queryBuilder = i();
                queryBuilder.a(Properties.ColorSampleId.a((Object)null));
                queryBuilder.b("T.'POSITION' ASC");
                colorSampleQuery = queryBuilder.a();
            }
        }
        // Each call takes b() of the cached query and sets parameter 0 to the given sample id, so
        // the placeholder is replaced per call; a null sample id is passed on unchanged.
        Query<Color> query = colorSampleQuery.b();
        query.setParameter(0, colorSampleId);
        return query.c();
    }

}
