/*
 * Maps Photo entities to the PHOTO table for the AbstractDao base. createTable and dropTable
 * manage the schema, and the bindValues overloads write a photo's nine columns. The readEntity
 * overloads and readKey rebuild photos from cursor rows, and findByProjectId lists a project's
 * photos. Properties ordinals, CREATE TABLE order, 1-based bind slots and 0-based cursor offsets
 * all follow the same column order. The AQUISITION_DATE column holds the photo's creationDate.
 * attachEntity gives each photo the DAO handles the session and DAO it needs for relations, update
 * and delete.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.Database;
import unnamed.DatabaseStatement;
import unnamed.Property;
import unnamed.Query;
import unnamed.QueryBuilder;

public class PhotoDao extends AbstractDao<Photo, Long> {

    public static final String TABLENAME = "PHOTO";
    public DaoSession daoSession;

    /** Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.*/
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Column AQUISITION_DATE holds the entity's creationDate: bindValues writes creationDate
         * into slot 3 and readEntity reads it back into creationDate.
         */
        public final static Property AquisitionDate = new Property(2, Date.class, "aquisitionDate", false, "AQUISITION_DATE");
        public final static Property ModificationDate = new Property(3, Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property ImageURL = new Property(4, String.class, "imageURL", false, "IMAGE_URL");
        public final static Property PhotoSignature = new Property(5, String.class, "photoSignature", false, "PHOTO_SIGNATURE");
        /**
         * Primitive long type, matching the NOT NULL column and the photo's non-nullable projectId
         * field.
         */
        public final static Property ProjectId = new Property(6, long.class, "projectId", false, "PROJECT_ID");
        public final static Property ColorSampleId = new Property(7, Long.class, "colorSampleId", false, "COLOR_SAMPLE_ID");
        public final static Property MaskColorSampleId = new Property(8, Long.class, "maskColorSampleId", false, "MASK_COLOR_SAMPLE_ID");
    }

    /**
     * Built by the first findByProjectId call and reused by later ones; null until then.
     */
    public Query<Photo> projectQuery;

    public PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates are stored as INTEGER milliseconds, and apart from the key PROJECT_ID is the only
        // column declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"AQUISITION_DATE\" INTEGER," + // 2: aquisitionDate
                "\"MODIFICATION_DATE\" INTEGER," + // 3: modificationDate
                "\"IMAGE_URL\" TEXT," + // 4: imageURL
                "\"PHOTO_SIGNATURE\" TEXT," + // 5: photoSignature
                "\"PROJECT_ID\" INTEGER NOT NULL ," + // 6: projectId
                "\"COLOR_SAMPLE_ID\" INTEGER," + // 7: colorSampleId
                "\"MASK_COLOR_SAMPLE_ID\" INTEGER);"); // 8: maskColorSampleId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, Photo entity) {
        // Cleared first because a statement can be reused; a null field left unbound is then
        // written as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Dates bind as milliseconds since the epoch, the form readEntity turns back into
            // Date.
            stmt.bindLong(3, creationDate.getTime());
        }
 
        Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(4, modificationDate.getTime());
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(5, imageURL);
        }
 
        String photoSignature = entity.getPhotoSignature();
        if (photoSignature != null) {
            stmt.bindString(6, photoSignature);
        }
        // Always bound, since projectId is a primitive; a photo whose project was never set writes
        // 0.
        stmt.bindLong(7, entity.getProjectId());
 
        Long colorSampleId = entity.getColorSampleId();
        if (colorSampleId != null) {
            stmt.bindLong(8, colorSampleId);
        }
 
        Long maskColorSampleId = entity.getMaskColorSampleId();
        if (maskColorSampleId != null) {
            stmt.bindLong(9, maskColorSampleId);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, Photo entity) {
        // Same bindings as the DatabaseStatement overload; keep the two in step with the column
        // order.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(3, creationDate.getTime());
        }
 
        Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(4, modificationDate.getTime());
        }
 
        String imageURL = entity.getImageURL();
        if (imageURL != null) {
            stmt.bindString(5, imageURL);
        }
 
        String photoSignature = entity.getPhotoSignature();
        if (photoSignature != null) {
            stmt.bindString(6, photoSignature);
        }
        stmt.bindLong(7, entity.getProjectId());
 
        Long colorSampleId = entity.getColorSampleId();
        if (colorSampleId != null) {
            stmt.bindLong(8, colorSampleId);
        }
 
        Long maskColorSampleId = entity.getMaskColorSampleId();
        if (maskColorSampleId != null) {
            stmt.bindLong(9, maskColorSampleId);
        }
    }

    @Override
    public final void attachEntity(Photo entity) {
        super.attachEntity(entity);
        // setSession gives the photo both the session for relation loading and this DAO for update
        // and delete.
        entity.setSession(daoSession);
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns begin in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        // Nullable columns are null-checked so SQL NULL becomes null, not 0 or an epoch date;
        // PROJECT_ID is read directly because the column is NOT NULL.
        Photo entity = new Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)), // aquisitionDate
            cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // modificationDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageURL
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photoSignature
            cursor.getLong(offset + 6), // projectId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // colorSampleId
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // maskColorSampleId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        // Refills an existing photo in place; bitmaps, actions and cached relation objects are
        // left untouched.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreationDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setModificationDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setImageURL(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhotoSignature(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setProjectId(cursor.getLong(offset + 6));
        entity.setColorSampleId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setMaskColorSampleId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Photo entity, long rowId) {
        // _id is INTEGER PRIMARY KEY, so the SQLite row id of the insert is the new key and is
        // stored on the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Photo entity) {
        // Null-safe: a null photo yields a null key.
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
    
    /**
     * Photos of the given project, ordered by acquisition date.
     */
    public List<Photo> findByProjectId(long projectId) {
        // The query is built lazily under the DAO lock, so concurrent first calls still produce
        // one shared query. The null passed to eq is only a placeholder for parameter 0, which is
        // set on every call.
        synchronized (this) {
            if (projectQuery == null) {
                QueryBuilder<Photo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ProjectId.eq((Object)null));
                // Oldest first by the AQUISITION_DATE column, which holds creationDate; T refers
                // to this table in the built query.
                queryBuilder.orderRaw("T.'AQUISITION_DATE' ASC");
                projectQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands this thread its own instance, so setting the parameter does not
        // disturb other threads using the shared query.
        Query<Photo> query = projectQuery.forCurrentThread();
        query.setParameter(0, projectId);
        return query.list();
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Photo entity) {
      // A null id means the photo has no key yet.
      return entity.getId() != null;
    }
   
}
