/*
 * Maps Project to the PROJECT SQLite table and back. The Properties ordinals, the createTable
 * columns, the 1-based bind indexes and the cursor offsets all follow the same sixteen-slot order:
 * ordinal n is bind index n+1 and cursor column offset+n. A column change must therefore be made
 * in every one of these places. Null fields are left unbound and read back as null, and dates
 * travel as epoch milliseconds. Entities loaded through this DAO get the session through
 * attachEntity, which lets Project load its photos and samples and save itself.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import unnamed.AbstractDao;
import unnamed.Database;
import unnamed.DaoConfig;
import unnamed.DatabaseStatement;
import unnamed.Property;

/** DAO for table "PROJECT". */
public class ProjectDao extends AbstractDao<Project, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable.
     */
    public static final String TABLENAME = "PROJECT";

    /**
     * Properties of entity Project.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property with true as its fourth argument, and its column _id is the
         * INTEGER PRIMARY KEY in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as Date but stored in an INTEGER column as getTime() milliseconds.
         */
        public final static Property CreationDate = new Property(2, java.util.Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property ModificationDate = new Property(3, java.util.Date.class, "modificationDate", false, "MODIFICATION_DATE");
        public final static Property ContactId = new Property(4, Long.class, "contactId", false, "CONTACT_ID");
        public final static Property LocationStreet1 = new Property(5, String.class, "locationStreet1", false, "LOCATION_STREET1");
        public final static Property LocationStreet2 = new Property(6, String.class, "locationStreet2", false, "LOCATION_STREET2");
        public final static Property LocationCP = new Property(7, String.class, "locationCP", false, "LOCATION_CP");
        public final static Property LocationCity = new Property(8, String.class, "locationCity", false, "LOCATION_CITY");
        public final static Property LocationState = new Property(9, String.class, "locationState", false, "LOCATION_STATE");
        public final static Property LocationCountry = new Property(10, String.class, "locationCountry", false, "LOCATION_COUNTRY");
        /**
         * Latitude and longitude are REAL columns bound with bindDouble.
         */
        public final static Property LocationLatitude = new Property(11, Double.class, "locationLatitude", false, "LOCATION_LATITUDE");
        public final static Property LocationLongitude = new Property(12, Double.class, "locationLongitude", false, "LOCATION_LONGITUDE");
        public final static Property Notes = new Property(13, String.class, "notes", false, "NOTES");
        public final static Property VoiceNoteURL = new Property(14, String.class, "voiceNoteURL", false, "VOICE_NOTE_URL");
        /**
         * Column queried by Project.findByUuid.
         */
        public final static Property ProjectUUID = new Property(15, String.class, "projectUUID", false, "PROJECT_UUID");
    }

    /**
     * Handed to each entity in attachEntity.
     */
    public DaoSession daoSession;


    /**
     * Keeps the session locally as well as passing it to the base class, so attachEntity can give
     * it to entities.
     */
    public ProjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "PROJECT", so
        // running it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id declared as INTEGER PRIMARY KEY lets SQLite assign the row id when no id is bound;
        // updateKeyAfterInsert then copies that id into the entity.
        db.a("CREATE TABLE " + constraint + "\"PROJECT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CREATION_DATE\" INTEGER," + // 2: creationDate
                "\"MODIFICATION_DATE\" INTEGER," + // 3: modificationDate
                "\"CONTACT_ID\" INTEGER," + // 4: contactId
                "\"LOCATION_STREET1\" TEXT," + // 5: locationStreet1
                "\"LOCATION_STREET2\" TEXT," + // 6: locationStreet2
                "\"LOCATION_CP\" TEXT," + // 7: locationCP
                "\"LOCATION_CITY\" TEXT," + // 8: locationCity
                "\"LOCATION_STATE\" TEXT," + // 9: locationState
                "\"LOCATION_COUNTRY\" TEXT," + // 10: locationCountry
                "\"LOCATION_LATITUDE\" REAL," + // 11: locationLatitude
                "\"LOCATION_LONGITUDE\" REAL," + // 12: locationLongitude
                "\"NOTES\" TEXT," + // 13: notes
                "\"VOICE_NOTE_URL\" TEXT," + // 14: voiceNoteURL
                "\"PROJECT_UUID\" TEXT);"); // 15: projectUUID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROJECT\"";
        db.a(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, Project entity) {
        stmt.b();
 
        // Same fields and indexes as the SQLiteStatement overload below: the bind index is the
        // Properties ordinal plus one, so name (ordinal 1) goes to index 2.
        Long id = entity.getProjectId();
        if (id != null) {
            stmt.a(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.a(2, name);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Same millisecond encoding as the SQLiteStatement overload.
            stmt.a(3, creationDate.getTime());
        }
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.a(4, modificationDate.getTime());
        }
 
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.a(5, contactId);
        }
 
        String locationStreet1 = entity.getLocationStreet1();
        if (locationStreet1 != null) {
            stmt.a(6, locationStreet1);
        }
 
        String locationStreet2 = entity.getLocationStreet2();
        if (locationStreet2 != null) {
            stmt.a(7, locationStreet2);
        }
 
        String locationCP = entity.getLocationCP();
        if (locationCP != null) {
            stmt.a(8, locationCP);
        }
 
        String locationCity = entity.getLocationCity();
        if (locationCity != null) {
            stmt.a(9, locationCity);
        }
 
        String locationState = entity.getLocationState();
        if (locationState != null) {
            stmt.a(10, locationState);
        }
 
        String locationCountry = entity.getLocationCountry();
        if (locationCountry != null) {
            stmt.a(11, locationCountry);
        }
 
        Double locationLatitude = entity.getLocationLatitude();
        if (locationLatitude != null) {
            stmt.a(12, locationLatitude);
        }
 
        Double locationLongitude = entity.getLocationLongitude();
        if (locationLongitude != null) {
            stmt.a(13, locationLongitude);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.a(14, notes);
        }
 
        String voiceNoteURL = entity.getVoiceNoteURL();
        if (voiceNoteURL != null) {
            stmt.a(15, voiceNoteURL);
        }
 
        String projectUUID = entity.getProjectUUID();
        if (projectUUID != null) {
            stmt.a(16, projectUUID);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, Project entity) {
        // Clearing first matters when a compiled statement is reused: a null field is skipped
        // rather than bound, so without the clear a value from the previous entity would stay in
        // that slot.
        stmt.clearBindings();
 
        Long id = entity.getProjectId();
        if (id != null) {
            // A null id is left unbound, so an insert gets NULL in _id and SQLite picks the key.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            // Example: a Date 1500 ms after the epoch is stored as 1500.
            stmt.bindLong(3, creationDate.getTime());
        }
 
        java.util.Date modificationDate = entity.getModificationDate();
        if (modificationDate != null) {
            stmt.bindLong(4, modificationDate.getTime());
        }
 
        Long contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(5, contactId);
        }
 
        String locationStreet1 = entity.getLocationStreet1();
        if (locationStreet1 != null) {
            stmt.bindString(6, locationStreet1);
        }
 
        String locationStreet2 = entity.getLocationStreet2();
        if (locationStreet2 != null) {
            stmt.bindString(7, locationStreet2);
        }
 
        String locationCP = entity.getLocationCP();
        if (locationCP != null) {
            stmt.bindString(8, locationCP);
        }
 
        String locationCity = entity.getLocationCity();
        if (locationCity != null) {
            stmt.bindString(9, locationCity);
        }
 
        String locationState = entity.getLocationState();
        if (locationState != null) {
            stmt.bindString(10, locationState);
        }
 
        String locationCountry = entity.getLocationCountry();
        if (locationCountry != null) {
            stmt.bindString(11, locationCountry);
        }
 
        Double locationLatitude = entity.getLocationLatitude();
        // A null coordinate stays NULL in the table rather than becoming 0.0.
        if (locationLatitude != null) {
            stmt.bindDouble(12, locationLatitude);
        }
 
        Double locationLongitude = entity.getLocationLongitude();
        if (locationLongitude != null) {
            stmt.bindDouble(13, locationLongitude);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(14, notes);
        }
 
        String voiceNoteURL = entity.getVoiceNoteURL();
        if (voiceNoteURL != null) {
            stmt.bindString(15, voiceNoteURL);
        }
 
        String projectUUID = entity.getProjectUUID();
        if (projectUUID != null) {
            // Index 16 is the last placeholder, matching the sixteen columns.
            stmt.bindString(16, projectUUID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the row; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public Project readEntity(Cursor cursor, int offset) {
        // Reads column offset+n for property ordinal n; with offset 3, for example, name comes
        // from column 4 and projectUUID from column 18. SQL NULL becomes a null field, dates
        // included. The new entity has no DAO session yet.
        Project entity = new Project( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // projectId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // creationDate
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // modificationDate
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // contactId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // locationStreet1
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // locationStreet2
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // locationCP
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // locationCity
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // locationState
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // locationCountry
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // locationLatitude
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // locationLongitude
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // notes
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // voiceNoteURL
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // projectUUID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Project entity, int offset) {
        // Overwrites all sixteen column-backed fields in place, id included. The DAO session and
        // the cached photo and sample lists are left alone, since only these setters are called.
        entity.setProjectId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreationDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setModificationDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setContactId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setLocationStreet1(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocationStreet2(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocationCP(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocationCity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocationState(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLocationCountry(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLocationLatitude(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setLocationLongitude(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setNotes(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVoiceNoteURL(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setProjectUUID(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(Project entity, long rowId) {
        // Copies the row id chosen by SQLite into projectId; after that isNew returns false and
        // hasKey returns true.
        entity.setProjectId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Project entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getProjectId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Project entity) {
        // False for a project that has never been inserted.
        return entity.getProjectId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // Project rows can be updated in place.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public final void attachEntity(Project entity) {
        // After the base class attaches it, the entity receives this DAO's session, which enables
        // its lazy relations and its update, delete and refresh.
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

}
