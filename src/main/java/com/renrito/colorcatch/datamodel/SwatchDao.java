/*
 * Maps Swatch entities to and from the SWATCH table. createTable and dropTable build the DDL, the
 * two statement overloads bind an entity's sixteen values by position, and the cursor readers
 * build or refresh an entity from a row starting at a given column offset. The DDL column order,
 * the Properties ordinals, the bind indexes (ordinal plus one) and the cursor offsets (offset plus
 * ordinal) all follow one sequence, so adding or moving a column means changing all of them
 * together. Entities passing through the attach override receive this DAO's session, and the rowId
 * override copies a row id into the entity's id.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.Database;
import unnamed.DatabaseStatement;
import unnamed.Property;

/** 
 * DAO for table "SWATCH".
*/
public class SwatchDao extends AbstractDao<Swatch, Long> {

    /**
     * The DDL below writes the quoted table name as its own literal instead of reading this
     * constant, so renaming the table means changing both.
     */
    public static final String TABLENAME = "SWATCH";

    /**
     * Properties of entity Swatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in column "_id"; each property's ordinal equals its
         * column position in createTable and its cursor offset in the read methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SwatchServerID = new Property(2, Long.class, "swatchServerID", false, "SWATCH_SERVER_ID");
        public final static Property CmykProfileICC = new Property(3, String.class, "cmykProfileICC", false, "CMYK_PROFILE_ICC");
        public final static Property SRGBProfileICC = new Property(4, String.class, "sRGBProfileICC", false, "S_RGBPROFILE_ICC");
        public final static Property PreColorName = new Property(5, String.class, "preColorName", false, "PRE_COLOR_NAME");
        public final static Property PostColorName = new Property(6, String.class, "postColorName", false, "POST_COLOR_NAME");
        public final static Property Logo = new Property(7, String.class, "logo", false, "LOGO");
        public final static Property SwatchDescription = new Property(8, String.class, "swatchDescription", false, "SWATCH_DESCRIPTION");
        public final static Property ColorsPerPage = new Property(9, Integer.class, "colorsPerPage", false, "COLORS_PER_PAGE");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        /**
         * Declared as Date but stored in an INTEGER column as epoch milliseconds.
         */
        public final static Property UpdateDate = new Property(11, Date.class, "updateDate", false, "UPDATE_DATE");
        public final static Property SwatchInappID = new Property(12, String.class, "swatchInappID", false, "SWATCH_INAPP_ID");
        /**
         * The three Boolean properties are stored as INTEGER 0 or 1, and on read any non-zero
         * value counts as true.
         */
        public final static Property HasNanoColors = new Property(13, Boolean.class, "hasNanoColors", false, "HAS_NANO_COLORS");
        public final static Property HasNano2Colors = new Property(14, Boolean.class, "hasNano2Colors", false, "HAS_NANO2_COLORS");
        public final static Property IsSelectedForSearch = new Property(15, Boolean.class, "isSelectedForSearch", false, "IS_SELECTED_FOR_SEARCH");
    }

    /**
     * Session received by the constructor and passed to every entity that goes through the attach
     * override.
     */
    public DaoSession daoSession;

    public SwatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does not fail; with false, an existing table makes it fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, "_id" declared INTEGER PRIMARY KEY becomes the table's rowid. No other column
        // has a NOT NULL constraint, which matches the binders skipping null fields.
        db.a("CREATE TABLE " + constraint + "\"SWATCH\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"SWATCH_SERVER_ID\" INTEGER," + // 2: swatchServerID
                "\"CMYK_PROFILE_ICC\" TEXT," + // 3: cmykProfileICC
                "\"S_RGBPROFILE_ICC\" TEXT," + // 4: sRGBProfileICC
                "\"PRE_COLOR_NAME\" TEXT," + // 5: preColorName
                "\"POST_COLOR_NAME\" TEXT," + // 6: postColorName
                "\"LOGO\" TEXT," + // 7: logo
                "\"SWATCH_DESCRIPTION\" TEXT," + // 8: swatchDescription
                "\"COLORS_PER_PAGE\" INTEGER," + // 9: colorsPerPage
                "\"STATUS\" INTEGER," + // 10: status
                "\"UPDATE_DATE\" INTEGER," + // 11: updateDate
                "\"SWATCH_INAPP_ID\" TEXT," + // 12: swatchInappID
                "\"HAS_NANO_COLORS\" INTEGER," + // 13: hasNanoColors
                "\"HAS_NANO2_COLORS\" INTEGER," + // 14: hasNano2Colors
                "\"IS_SELECTED_FOR_SEARCH\" INTEGER);"); // 15: isSelectedForSearch
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS turns dropping a missing table into a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWATCH\"";
        db.a(sql);
    }

    /**
     * Binds through the DatabaseStatement wrapper at parameter index ordinal plus one, skipping
     * every null field. The SQLiteStatement overload below must bind the same getters to the same
     * indexes.
     */
    @Override
    public final void a(DatabaseStatement stmt, Swatch entity) {
        stmt.b();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long swatchServerID = entity.getServerId();
        if (swatchServerID != null) {
            stmt.bindLong(3, swatchServerID);
        }
 
        // Column CMYK_PROFILE_ICC is filled from getInappId, and the readers put it back through
        // setInappId, so the round trip stays consistent. Several later columns are paired the
        // same way with getters whose names differ from the column names, for example LOGO with
        // getDesigner.
        String cmykProfileICC = entity.getInappId();
        if (cmykProfileICC != null) {
            stmt.bindString(4, cmykProfileICC);
        }
 
        String sRGBProfileICC = entity.getAltName();
        if (sRGBProfileICC != null) {
            stmt.bindString(5, sRGBProfileICC);
        }
 
        String preColorName = entity.getPrefix();
        if (preColorName != null) {
            stmt.bindString(6, preColorName);
        }
 
        String postColorName = entity.getSuffix();
        if (postColorName != null) {
            stmt.bindString(7, postColorName);
        }
 
        String logo = entity.getDesigner();
        if (logo != null) {
            stmt.bindString(8, logo);
        }
 
        String swatchDescription = entity.getSource();
        if (swatchDescription != null) {
            stmt.bindString(9, swatchDescription);
        }
 
        // The Integer is widened to long for binding and read back with getInt.
        Integer colorsPerPage = entity.getSortIndex();
        if (colorsPerPage != null) {
            stmt.bindLong(10, colorsPerPage);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Date updateDate = entity.getDate();
        if (updateDate != null) {
            // Stored as milliseconds since the epoch: a Date whose getTime() is 1500 is stored as
            // 1500 and read back as new Date(1500).
            stmt.bindLong(12, updateDate.getTime());
        }
 
        String swatchInappID = entity.getCode();
        if (swatchInappID != null) {
            stmt.bindString(13, swatchInappID);
        }
 
        Boolean hasNanoColors = entity.getHasNanoColors();
        if (hasNanoColors != null) {
            // true is stored as 1 and false as 0, so a stored 1 reads back as getShort(13) != 0,
            // which is true.
            stmt.bindLong(14, hasNanoColors ? 1L: 0L);
        }
 
        Boolean hasNano2Colors = entity.getHasNanoColors2();
        if (hasNano2Colors != null) {
            stmt.bindLong(15, hasNano2Colors ? 1L: 0L);
        }
 
        Boolean isSelectedForSearch = entity.getSynced();
        if (isSelectedForSearch != null) {
            stmt.bindLong(16, isSelectedForSearch ? 1L: 0L);
        }
    }

    /**
     * Binds the same values onto a raw SQLiteStatement. clearBindings first resets every parameter
     * to NULL, so when the statement is reused, a field that is null in this entity cannot keep
     * the value bound for a previous entity.
     */
    @Override
    public final void a(SQLiteStatement stmt, Swatch entity) {
        stmt.clearBindings();
 
        // When this statement is an insert, a null id leaves _id NULL, and SQLite then assigns a
        // new rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long swatchServerID = entity.getServerId();
        if (swatchServerID != null) {
            stmt.bindLong(3, swatchServerID);
        }
 
        String cmykProfileICC = entity.getInappId();
        if (cmykProfileICC != null) {
            stmt.bindString(4, cmykProfileICC);
        }
 
        String sRGBProfileICC = entity.getAltName();
        if (sRGBProfileICC != null) {
            stmt.bindString(5, sRGBProfileICC);
        }
 
        String preColorName = entity.getPrefix();
        if (preColorName != null) {
            stmt.bindString(6, preColorName);
        }
 
        String postColorName = entity.getSuffix();
        if (postColorName != null) {
            stmt.bindString(7, postColorName);
        }
 
        String logo = entity.getDesigner();
        if (logo != null) {
            stmt.bindString(8, logo);
        }
 
        String swatchDescription = entity.getSource();
        if (swatchDescription != null) {
            stmt.bindString(9, swatchDescription);
        }
 
        Integer colorsPerPage = entity.getSortIndex();
        if (colorsPerPage != null) {
            stmt.bindLong(10, colorsPerPage);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Date updateDate = entity.getDate();
        if (updateDate != null) {
            stmt.bindLong(12, updateDate.getTime());
        }
 
        String swatchInappID = entity.getCode();
        if (swatchInappID != null) {
            stmt.bindString(13, swatchInappID);
        }
 
        Boolean hasNanoColors = entity.getHasNanoColors();
        if (hasNanoColors != null) {
            stmt.bindLong(14, hasNanoColors ? 1L: 0L);
        }
 
        Boolean hasNano2Colors = entity.getHasNanoColors2();
        if (hasNano2Colors != null) {
            stmt.bindLong(15, hasNano2Colors ? 1L: 0L);
        }
 
        Boolean isSelectedForSearch = entity.getSynced();
        if (isSelectedForSearch != null) {
            stmt.bindLong(16, isSelectedForSearch ? 1L: 0L);
        }
    }

    /**
     * After the superclass step, the entity's attach method is given the session held in
     * daoSession.
     */
    @Override
    public final void a(Swatch entity) {
        super.a(entity);
        entity.attach(daoSession);
    }

    /**
     * Reads the key from the first column of the row slice that starts at offset, giving null for
     * a NULL column.
     */
    @Override
    public Long b(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Returns null both for a null entity and for an entity whose id is not yet set.
     */
    @Override
    public Long d(Swatch entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    /**
     * True exactly when the entity carries an id. Unlike d, a null entity here throws
     * NullPointerException.
     */
    @Override
    public boolean f(Swatch entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true unconditionally; no state is consulted.
     */
    @Override
    public final boolean g() {
        return true;
    }

    /**
     * Builds a new Swatch from sixteen consecutive columns in ordinal order, turning each NULL
     * column into a null field. With offset 0, id comes from column 0 and isSelectedForSearch from
     * column 15; with offset 6, they come from columns 6 and 21.
     */
    @Override
    public Swatch a(Cursor cursor, int offset) {
        Swatch entity = new Swatch(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // swatchServerID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cmykProfileICC
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sRGBProfileICC
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // preColorName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // postColorName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // logo
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // swatchDescription
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // colorsPerPage
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // updateDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // swatchInappID
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // hasNanoColors
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // hasNano2Colors
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0 // isSelectedForSearch
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing entity using the same offsets and conversions as the
     * constructor form, so NULL columns also clear fields that were previously set.
     */
    @Override
    public void a(Cursor cursor, Swatch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setServerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setInappId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAltName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPrefix(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSuffix(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDesigner(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSource(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSortIndex(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setHasNanoColors(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setHasNanoColors2(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setSynced(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
     }
    
    /**
     * For rowId 42, the entity's id becomes 42L and 42 is returned.
     */
    @Override
    public final Long a(Swatch entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    

}
