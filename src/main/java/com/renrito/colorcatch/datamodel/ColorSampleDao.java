/*
 * Maps ColorSample objects to rows of the COLOR_SAMPLE table and back. The Properties indexes 0–8,
 * the column order in createTable, the bind slots 1–9 in both bindValues methods and the cursor
 * offsets 0–8 in readEntity all describe the same column sequence, so adding or moving a column
 * means changing all four together. On insert the entity's fields are bound to a statement, and
 * updateKeyAfterInsert then writes the new row id back into the entity. Entities passed through a
 * are linked to the session kept from the constructor. queryByProjectId builds its query once,
 * caches it, and reuses it on every later call.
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
 * DAO for table "COLOR_SAMPLE".
*/
public class ColorSampleDao extends AbstractDao<ColorSample, Long> {

    /**
     * Matches the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "COLOR_SAMPLE";

    /**
     * Properties of entity ColorSample.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which is also its cursor offset and, plus
         * one, its bind slot; Id is the only property marked true and maps to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CreationDate = new Property(2, java.util.Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property Harmony = new Property(3, String.class, "harmony", false, "HARMONY");
        public final static Property Notes = new Property(4, String.class, "notes", false, "NOTES");
        public final static Property SampleType = new Property(5, Integer.class, "sampleType", false, "SAMPLE_TYPE");
        /**
         * HarmonyType is the only property with a primitive type, which matches the only NOT NULL
         * column in createTable.
         */
        public final static Property HarmonyType = new Property(6, int.class, "harmonyType", false, "HARMONY_TYPE");
        public final static Property ImageURL = new Property(7, String.class, "imageURL", false, "IMAGE_URL");
        public final static Property ProjectId = new Property(8, Long.class, "projectId", false, "PROJECT_ID");
    }

    /**
     * Kept so that a can hand it to every entity it processes.
     */
    public DaoSession daoSession;

    /**
     * Null until the first queryByProjectId call; after that it is shared by all callers of this
     * DAO.
     */
    public Query<ColorSample> projectSamplesQuery;

    public ColorSampleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "COLOR_SAMPLE"
        // (...); with false it is a plain CREATE TABLE, which SQLite rejects if the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CREATION_DATE is an INTEGER because bindValues stores Date.getTime() milliseconds in it,
        // and readEntity turns that back into a Date.
        db.a("CREATE TABLE " + constraint + "\"COLOR_SAMPLE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CREATION_DATE\" INTEGER," + // 2: creationDate
                "\"HARMONY\" TEXT," + // 3: harmony
                "\"NOTES\" TEXT," + // 4: notes
                "\"SAMPLE_TYPE\" INTEGER," + // 5: sampleType
                "\"HARMONY_TYPE\" INTEGER NOT NULL ," + // 6: harmonyType
                "\"IMAGE_URL\" TEXT," + // 7: imageURL
                "\"PROJECT_ID\" INTEGER);"); // 8: projectId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COLOR_SAMPLE\"";
        db.a(sql);
    }

    /** Whether the entity already has a primary key. */
    @Override
    public boolean f(ColorSample entity) {
        // Becomes true once an id is set, for example by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    /**
     * Uses the same slot layout as the SQLiteStatement overload below: slot n holds the column at
     * Properties index n-1, and a null field leaves its slot unbound.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, ColorSample entity) {
        stmt.b();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(3, creationDate.getTime());
        }
 
        String harmony = entity.getHarmony();
        if (harmony != null) {
            stmt.bindString(4, harmony);
        }
 
        String notes = entity.getNote();
        if (notes != null) {
            stmt.bindString(5, notes);
        }
 
        Integer sampleType = entity.getSampleType();
        if (sampleType != null) {
            stmt.bindLong(6, sampleType);
        }
        // Slot 7 is the HARMONY_TYPE column and is always bound, from getColorCount, because the
        // column is NOT NULL; readEntity reads it back through setColorCount.
        stmt.bindLong(7, entity.getColorCount());
 
        String imageURL = entity.getImageName();
        if (imageURL != null) {
            stmt.bindString(8, imageURL);
        }
 
        // getParentId feeds PROJECT_ID, the column that queryByProjectId filters on.
        Long projectId = entity.getParentId();
        if (projectId != null) {
            stmt.bindLong(9, projectId);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ColorSample entity) {
        // Clearing first makes every slot skipped below for a null field bind as NULL, rather than
        // keeping a value left over from the previous entity.
        stmt.clearBindings();
 
        // When id is null, slot 1 stays NULL, so SQLite assigns a new rowid to the INTEGER PRIMARY
        // KEY on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(3, creationDate.getTime());
        }
 
        String harmony = entity.getHarmony();
        if (harmony != null) {
            stmt.bindString(4, harmony);
        }
 
        String notes = entity.getNote();
        if (notes != null) {
            stmt.bindString(5, notes);
        }
 
        Integer sampleType = entity.getSampleType();
        if (sampleType != null) {
            stmt.bindLong(6, sampleType);
        }
        stmt.bindLong(7, entity.getColorCount());
 
        String imageURL = entity.getImageName();
        if (imageURL != null) {
            stmt.bindString(8, imageURL);
        }
 
        Long projectId = entity.getParentId();
        if (projectId != null) {
            stmt.bindLong(9, projectId);
        }
    }

    /** Attaches the entity to this DAO's session. */
    @Override
    public final void a(ColorSample entity) {
        // The superclass's a runs first; then the entity is linked to this DAO's session.
        super.a(entity);
        entity.attachToSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the isNull check makes a
        // NULL id come back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ColorSample readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; with offset 0, id is read from column 0 and projectId
        // from column 8. harmonyType is read with no null check because its column is NOT NULL.
        ColorSample entity = new ColorSample(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // creationDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // harmony
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // notes
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sampleType
            cursor.getInt(offset + 6), // harmonyType
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageURL
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // projectId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ColorSample entity, int offset) {
        // Same column mapping as the constructor call above, but it fills an existing entity;
        // column 6 goes through setColorCount.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setHarmony(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNote(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSampleType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setColorCount(cursor.getInt(offset + 6));
        entity.setImageName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setParentId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(ColorSample entity, long rowId) {
        // The insert's rowId becomes the entity's id, so f then returns true and later updates use
        // this key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long d(ColorSample entity) {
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
    
    /** Internal query for the samples of a project, ordered by creation date. */
    public List<ColorSample> queryByProjectId(Long projectId) {
        // The lock ensures that only one thread builds and stores projectSamplesQuery; once the
        // query exists, later calls skip this block.
        synchronized (this) {
            if (projectSamplesQuery == null) {
                QueryBuilder<ColorSample> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ProjectId.a((Object)null));
                // Samples come back oldest first; in SQLite's ascending order, rows with a NULL
                // CREATION_DATE sort before all others.
                queryBuilder.b("T.'CREATION_DATE' ASC");
                projectSamplesQuery = queryBuilder.build();
            }
        }
        // Each call takes forCurrentThread() of the shared query and sets parameter 0 to the
        // requested projectId before running it with c().
        Query<ColorSample> query = projectSamplesQuery.forCurrentThread();
        query.setParameter(0, projectId);
        return query.c();
    }

}
