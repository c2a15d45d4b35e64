/*
 * Maps TextureGroup objects to rows of the TEXTURE_GROUP table and back, using five columns. Their
 * order is shared by the Properties ordinals, the createTable column list, the 1-based bind
 * indexes and the cursor offsets. The _id column is the key: updateKeyAfterInsert puts the
 * inserted row id into the entity, and getKey and hasKey read it. Unlike TextureDao, it keeps no
 * session field and does not override attachEntity.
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
 * DAO for table "TEXTURE_GROUP".
 */
public class TextureGroupDao extends AbstractDao<TextureGroup, Long> {

    public static final String TABLENAME = "TEXTURE_GROUP";

    /**
     * Properties of entity TextureGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position. For example, Code at ordinal 3 is bound at index 4
         * and read at offset + 3.
         */
        public final static Property
                Id = new Property(0, Long.class, "id", true, "_id"),
                TextureGroupId = new Property(1, Integer.class, "textureGroupId", false, "TEXTURE_GROUP_ID"),
                Name = new Property(2, String.class, "name", false, "NAME"),
                Code = new Property(3, String.class, "code", false, "CODE"),
                TextureGroupStatus = new Property(4, Integer.class, "textureGroupStatus", false, "TEXTURE_GROUP_STATUS");
    }

    /**
     * The session goes only to the base constructor; this class keeps no reference to it.
     */
    public TextureGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "TEXTURE_GROUP",
        // so an existing table causes no error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id, so an insert with no id bound gets a new
        // one.
        db.a("CREATE TABLE " + constraint + "\"TEXTURE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEXTURE_GROUP_ID\" INTEGER," + // 1: textureGroupId
                "\"NAME\" TEXT," + // 2: name
                "\"CODE\" TEXT," + // 3: code
                "\"TEXTURE_GROUP_STATUS\" INTEGER);"); // 4: textureGroupStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails when the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEXTURE_GROUP\"";
        db.a(sql);
    }

    /**
     * Binds parameters 1 to 5 in column order, each index being the ordinal plus one. Null fields
     * are left unbound.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, TextureGroup entity) {
        stmt.b();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer textureGroupId = entity.getTextureGroupId();
        if (textureGroupId != null) {
            stmt.bindLong(2, textureGroupId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }

        Integer textureGroupStatus = entity.getTextureGroupStatus();
        if (textureGroupStatus != null) {
            stmt.bindLong(5, textureGroupStatus);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, TextureGroup entity) {
        // Resets all parameters to NULL before binding, so on a reused statement a null code
        // leaves parameter 4 NULL instead of an earlier group's code.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer textureGroupId = entity.getTextureGroupId();
        if (textureGroupId != null) {
            stmt.bindLong(2, textureGroupId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }

        Integer textureGroupStatus = entity.getTextureGroupStatus();
        if (textureGroupStatus != null) {
            stmt.bindLong(5, textureGroupStatus);
        }

    }

    /**
     * The key is the first of this entity's columns, at offset + 0, and is null when _id is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Creates a group from the five columns starting at offset. The isNull checks turn SQL NULL
     * into null rather than 0.
     */
    @Override
    public TextureGroup readEntity(Cursor cursor, int offset) {
        TextureGroup entity = new TextureGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4)
        );
        return entity;
    }

    /**
     * Overwrites all five fields of the given object in place, including nulls for NULL columns.
     */
    @Override
    public void readEntity(Cursor cursor, TextureGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTextureGroupId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTextureGroupStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    /**
     * Stores the insert's row id as the entity's id and returns it as the key.
     */
    @Override
    public final Long updateKeyAfterInsert(TextureGroup entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key instead of throwing.
     */
    @Override
    public Long getKey(TextureGroup entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * getId() is called directly, so a null entity is not accepted here.
     */
    @Override
    public boolean hasKey(TextureGroup entity) {
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

}
