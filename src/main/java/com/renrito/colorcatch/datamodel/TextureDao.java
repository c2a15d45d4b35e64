/*
 * Maps Texture objects to rows of the TEXTURE table and back. Four things share one column order
 * and must change together: the Properties ordinals, the column list in createTable, the 1-based
 * bind indexes in both bindValues overloads, and the cursor offsets in readKey and the readEntity
 * methods. The _id column is the key. updateKeyAfterInsert writes the new row id into the entity,
 * and getKey and hasKey read it back. attachEntity passes each entity the session held in
 * daoSession.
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
 * DAO for table "TEXTURE".
 */
public class TextureDao extends AbstractDao<Texture, Long> {

    public static final String TABLENAME = "TEXTURE";

    /**
     * Properties of entity Texture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the row. For example, Name at ordinal 2 is
         * bound at statement index 3 and read at cursor offset + 2.
         */
        public final static Property
                Id = new Property(0, Long.class, "id", true, "_id"),
                TextureId = new Property(1, Integer.class, "textureId", false, "TEXTURE_ID"),
                Name = new Property(2, String.class, "name", false, "NAME"),
                ImageURL = new Property(3, String.class, "imageURL", false, "IMAGE_URL"),
                TextureStatus = new Property(4, Integer.class, "textureStatus", false, "TEXTURE_STATUS"),
                TextureGroupId = new Property(5, Long.class, "textureGroupId", false, "TEXTURE_GROUP_ID");
    }

    /**
     * Set once in the constructor and handed to every entity passed to attachEntity.
     */
    public DaoSession daoSession;

    public TextureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the text becomes CREATE TABLE IF NOT EXISTS "TEXTURE" (...), so
        // calling it again on an existing table is not an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column is SQLite's row id, so a row inserted with _id left
        // unbound is given a fresh id.
        db.a("CREATE TABLE " + constraint + "\"TEXTURE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEXTURE_ID\" INTEGER," + // 1: textureId
                "\"NAME\" TEXT," + // 2: name
                "\"IMAGE_URL\" TEXT," + // 3: imageURL
                "\"TEXTURE_STATUS\" INTEGER," + // 4: textureStatus
                "\"TEXTURE_GROUP_ID\" INTEGER);"); // 5: textureGroupId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there is an error rather than a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXTURE\"";
        db.a(sql);
    }

    /**
     * Fills parameters 1 to 6 from the entity in column order, each index being the Property
     * ordinal plus one. A null field is not bound at all.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, Texture entity) {
        stmt.b();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer textureId = entity.getTextureId();
        if (textureId != null) {
            stmt.bindLong(2, textureId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(4, imageURL);
        }

        Integer textureStatus = entity.getTextureStatus();
        if (textureStatus != null) {
            stmt.bindLong(5, textureStatus);
        }

        Long textureGroupId = entity.getTextureGroupId();
        if (textureGroupId != null) {
            stmt.bindLong(6, textureGroupId);
        }

    }

    /**
     * clearBindings first resets every parameter to NULL. A field skipped below because it is null
     * is then written as NULL, rather than keeping a value bound for an earlier entity on a reused
     * statement.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Texture entity) {
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, and for the INTEGER PRIMARY KEY column SQLite then
        // picks the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer textureId = entity.getTextureId();
        if (textureId != null) {
            stmt.bindLong(2, textureId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(4, imageURL);
        }

        Integer textureStatus = entity.getTextureStatus();
        if (textureStatus != null) {
            stmt.bindLong(5, textureStatus);
        }

        Long textureGroupId = entity.getTextureGroupId();
        if (textureGroupId != null) {
            stmt.bindLong(6, textureGroupId);
        }

    }

    /**
     * Runs the base attach first, then passes this DAO's session to the entity's attach method.
     */
    @Override
    public final void attachEntity(Texture entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * offset is the cursor index of this entity's first column; the key is at offset + 0 and is
     * null for a NULL _id.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a Texture from the six columns, passed in constructor order. The isNull checks turn
     * SQL NULL into null instead of the 0 the numeric getters would return. For example, a NULL
     * TEXTURE_STATUS gives textureStatus null, not 0.
     */
    @Override
    public Texture readEntity(Cursor cursor, int offset) {
        Texture entity = new Texture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5)
        );
        return entity;
    }

    /**
     * Overwrites all six fields of an existing entity in place, setting a field to null where its
     * column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, Texture entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTextureId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImageURL(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTextureStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTextureGroupId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    /**
     * Stores the insert's row id as the entity's id and returns it as the key, so rowId 42 makes
     * getId() return 42L.
     */
    @Override
    public final Long updateKeyAfterInsert(Texture entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key; otherwise the id is returned, which is null until it is set
     * or the entity is inserted.
     */
    @Override
    public Long getKey(Texture entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this does not accept a null entity: getId() is called on it directly.
     */
    @Override
    public boolean hasKey(Texture entity) {
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
