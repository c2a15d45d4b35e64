/*
 * Maps SwatchPage entities to and from the SWATCH_PAGE table and runs the query that lists a
 * swatch's pages. The DDL column order, Properties ordinals, bind indexes (ordinal plus one) and
 * cursor offsets (offset plus ordinal) follow one sequence. SWATCH_ID is the only column declared
 * NOT NULL. Entities passing through the attach override get this DAO's session and the session's
 * page DAO, which their relation getters, update and delete rely on. The pages query is built
 * once, cached in swatchPageQuery, and given the swatch id as its parameter on every call.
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
 * DAO for table "SWATCH_PAGE".
*/
public class SwatchPageDao extends AbstractDao<SwatchPage, Long> {

    public static final String TABLENAME = "SWATCH_PAGE";

    /**
     * Properties of entity SwatchPage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NumberOfColors = new Property(1, Integer.class, "numberOfColors", false, "NUMBER_OF_COLORS");
        public final static Property PageNumber = new Property(2, Integer.class, "pageNumber", false, "PAGE_NUMBER");
        /**
         * Uses long.class, unlike the boxed types of the other properties, because swatchId is a
         * primitive; the binders always set it and the readers never null-check it.
         */
        public final static Property SwatchId = new Property(3, long.class, "swatchId", false, "SWATCH_ID");
        public final static Property PageName = new Property(4, String.class, "pageName", false, "PAGE_NAME");
        public final static Property ImageURL = new Property(5, String.class, "imageURL", false, "IMAGE_URL");
    }

    public DaoSession daoSession;

    /**
     * Built on first use and guarded by this DAO's monitor.
     */
    public Query<SwatchPage> swatchPageQuery;

    public SwatchPageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SWATCH_ID is NOT NULL to match the primitive swatchId field; every other column accepts
        // NULL.
        db.a("CREATE TABLE " + constraint + "\"SWATCH_PAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NUMBER_OF_COLORS\" INTEGER," + // 1: numberOfColors
                "\"PAGE_NUMBER\" INTEGER," + // 2: pageNumber
                "\"SWATCH_ID\" INTEGER NOT NULL ," + // 3: swatchId
                "\"PAGE_NAME\" TEXT," + // 4: pageName
                "\"IMAGE_URL\" TEXT);"); // 5: imageURL
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWATCH_PAGE\"";
        db.a(sql);
    }

    @Override
    public final void a(DatabaseStatement stmt, SwatchPage entity) {
        stmt.b();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer numberOfColors = entity.getNumberOfColors();
        if (numberOfColors != null) {
            stmt.bindLong(2, numberOfColors);
        }
 
        Integer pageNumber = entity.getPageNumber();
        if (pageNumber != null) {
            stmt.bindLong(3, pageNumber);
        }
        // Bound unconditionally because a primitive long has no null; a page created with the
        // no-argument constructor and never given a swatch id stores 0.
        stmt.bindLong(4, entity.getSwatchId());
 
        String pageName = entity.getPageName();
        if (pageName != null) {
            stmt.bindString(5, pageName);
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(6, imageURL);
        }
    }

    @Override
    public final void a(SQLiteStatement stmt, SwatchPage entity) {
        // clearBindings resets every parameter to NULL first, so a reused statement carries no
        // value from the previous page into a null field.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer numberOfColors = entity.getNumberOfColors();
        if (numberOfColors != null) {
            stmt.bindLong(2, numberOfColors);
        }
 
        Integer pageNumber = entity.getPageNumber();
        if (pageNumber != null) {
            stmt.bindLong(3, pageNumber);
        }
        stmt.bindLong(4, entity.getSwatchId());
 
        String pageName = entity.getPageName();
        if (pageName != null) {
            stmt.bindString(5, pageName);
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(6, imageURL);
        }
    }

    /**
     * After the superclass step, attachDaoSession sets the entity's session and page DAO, so
     * update and delete on a loaded page no longer throw.
     */
    @Override
    public final void a(SwatchPage entity) {
        super.a(entity);
        entity.attachDaoSession(daoSession);
    }

    /**
     * Reads the key from the first column of the row slice, giving null when that column is NULL.
     */
    @Override
    public Long b(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Returns null for a null entity and for a page whose id is not yet set.
     */
    @Override
    public Long d(SwatchPage entity) {
        if (entity != null) {
            return entity.getId();
        }
        return null;
    }

    /**
     * True exactly when the page carries an id; a null entity throws NullPointerException.
     */
    @Override
    public boolean f(SwatchPage entity) {
        return entity.getId() != null;
    }

    /**
     * Returns true unconditionally.
     */
    @Override
    public final boolean g() {
        return true;
    }

    /**
     * Columns are read in the SwatchPage constructor's argument order; swatchId at offset + 3 has
     * no NULL check because the column is NOT NULL.
     */
    @Override
    public SwatchPage a(Cursor cursor, int offset) {
        SwatchPage entity = new SwatchPage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // numberOfColors
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // pageNumber
            cursor.getLong(offset + 3), // swatchId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pageName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // imageURL
        );
        return entity;
    }
     
    /**
     * Refreshes an existing page from the row, and NULL columns set the matching fields to null.
     */
    @Override
    public void a(Cursor cursor, SwatchPage entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumberOfColors(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setPageNumber(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSwatchId(cursor.getLong(offset + 3));
        entity.setPageName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImageURL(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /**
     * For rowId 9, the page's id becomes 9L and 9 is returned.
     */
    @Override
    public final Long a(SwatchPage entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    

    /** Queries the pages of the given swatch, ordered by page number. */
    public List<SwatchPage> _queryTransientSwatch_SwatchPages(long swatchId) {
        // The lock covers only the null check and the one-time build. The SwatchId condition is
        // built with null as a placeholder, and on every call the swatchId argument replaces that
        // placeholder as parameter 0. Results are sorted by PAGE_NUMBER ascending.
        synchronized (this) {
            if (swatchPageQuery == null) {
                QueryBuilder<SwatchPage> queryBuilder = i();
                queryBuilder.a(Properties.SwatchId.a((Object)null));
                queryBuilder.b("T.'PAGE_NUMBER' ASC");
                swatchPageQuery = queryBuilder.a();
            }
        }
        Query<SwatchPage> query = swatchPageQuery.b();
        query.setParameter(0, swatchId);
        return query.c();
    }

}
