/*
 * Maps SwatchColor entities to and from the SWATCH_COLOR table. createTable and dropTable build
 * the schema, the two bindValues methods write an entity's fields into statement parameters, and
 * the readEntity methods fill fields from a cursor row. All of them rely on one column order, the
 * ordinal of each Property. attachEntity gives loaded entities the session, and
 * _querySwatchPage_SwatchColors lists one page's colours through a query cached on the DAO.
 */
package com.renrito.colorcatch.datamodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;
import java.util.Locale;

import unnamed.AbstractDao;
import unnamed.DaoConfig;
import unnamed.Database;
import unnamed.DatabaseStatement;
import unnamed.Property;
import unnamed.Query;
import unnamed.QueryBuilder;
import unnamed.StringUtils;

/**
 * DAO for table "SWATCH_COLOR".
 */
public class SwatchColorDao extends AbstractDao<SwatchColor, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable, which spell it out instead of
     * using this constant.
     */
    public static final String TABLENAME = "SWATCH_COLOR";

    /**
     * Properties of entity SwatchColor.<br/>
     * Can be used for QueryBuilder and for referencing column names. The NANO and NANO2 columns
     * hold the sensor values kept in the lab and alt fields. NAME_FOR_SEARCH holds the name in lower
     * case (see SwatchManager.updateNamesForSearch); NAME2_FOR_SEARCH has no field and is written
     * by nothing here.
     */
    public static class Properties {
        /**
         * The first argument is the column's zero-based place: it is the cursor offset in
         * readEntity and one less than the bind index in bindValues, e.g. Weight is 22, read at
         * offset + 22 and bound at 23. Adding or moving a column means changing createTable, both
         * bindValues, both readEntity and the SwatchColor constructor together.
         */
        public final static Property
                Id = new Property(0, Long.class, "id", true, "_id"),
                Name = new Property(1, String.class, "name", false, "NAME"),
                Brand = new Property(2, String.class, "brand", false, "BRAND"),
                PaletteR = new Property(3, Integer.class, "paletteR", false, "PALETTE_R"),
                PaletteG = new Property(4, Integer.class, "paletteG", false, "PALETTE_G"),
                PaletteB = new Property(5, Integer.class, "paletteB", false, "PALETTE_B"),
                RgbRed = new Property(6, Integer.class, "rgbRed", false, "RGB_RED"),
                RgbGreen = new Property(7, Integer.class, "rgbGreen", false, "RGB_GREEN"),
                RgbBlue = new Property(8, Integer.class, "rgbBlue", false, "RGB_BLUE"),
                Ordering = new Property(9, Integer.class, "ordering", false, "ORDERING"),
                Shade = new Property(10, Integer.class, "shade", false, "SHADE"),
                Tint = new Property(11, Integer.class, "tint", false, "TINT"),
                Tone = new Property(12, Integer.class, "tone", false, "TONE"),
                CielabL = new Property(13, Double.class, "cielabL", false, "CIELAB_L"),
                CielabA = new Property(14, Double.class, "cielabA", false, "CIELAB_A"),
                CielabB = new Property(15, Double.class, "cielabB", false, "CIELAB_B"),
                NanoR = new Property(16, Double.class, "labL", false, "NANO_R"),
                NanoG = new Property(17, Double.class, "labA", false, "NANO_G"),
                NanoB = new Property(18, Double.class, "labB", false, "NANO_B"),
                Nano2R = new Property(19, Double.class, "altL", false, "NANO2_R"),
                Nano2G = new Property(20, Double.class, "altA", false, "NANO2_G"),
                Nano2B = new Property(21, Double.class, "altB", false, "NANO2_B"),
                Weight = new Property(22, Integer.class, "weight", false, "WEIGHT"),
                SwatchPagePosition = new Property(23, Integer.class, "position", false, "SWATCH_PAGE_POSITION"),
                SwatchPageId = new Property(24, long.class, "pageId", false, "SWATCH_PAGE_ID"),
                TextureImageURL = new Property(25, String.class, "image", false, "TEXTURE_IMAGE_URL"),
                CodeName = new Property(26, String.class, "codeName", false, "CODE_NAME"),
                NameForSearch = new Property(27, String.class, "nameForSearch", false, "NAME_FOR_SEARCH"),
                Name2ForSearch = new Property(28, String.class, "name2ForSearch", false, "NAME2_FOR_SEARCH");
    }

    /**
     * Set once by the constructor and handed to every entity in attachEntity.
     */
    public DaoSession daoSession;

    /**
     * Null until the first call of _querySwatchPage_SwatchColors builds it; every later call
     * reuses it.
     */
    public Query<SwatchColor> swatchPageQuery;

    /**
     * Keeps daoSession for attachEntity as well as passing it to the superclass.
     */
    public SwatchColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps "IF NOT EXISTS" apart from the quoted table name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns follow the Property ordinals given after each line. "_id INTEGER PRIMARY KEY"
        // makes _id the SQLite rowid, and SWATCH_PAGE_ID is the only NOT NULL column, matching the
        // primitive long of its Property.
        db.a("CREATE TABLE " + constraint + "\"SWATCH_COLOR\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"BRAND\" TEXT," + // 2: brand
                "\"PALETTE_R\" INTEGER," + // 3: paletteR
                "\"PALETTE_G\" INTEGER," + // 4: paletteG
                "\"PALETTE_B\" INTEGER," + // 5: paletteB
                "\"RGB_RED\" INTEGER," + // 6: rgbRed
                "\"RGB_GREEN\" INTEGER," + // 7: rgbGreen
                "\"RGB_BLUE\" INTEGER," + // 8: rgbBlue
                "\"ORDERING\" INTEGER," + // 9: ordering
                "\"SHADE\" INTEGER," + // 10: shade
                "\"TINT\" INTEGER," + // 11: tint
                "\"TONE\" INTEGER," + // 12: tone
                "\"CIELAB_L\" REAL," + // 13: cielabL
                "\"CIELAB_A\" REAL," + // 14: cielabA
                "\"CIELAB_B\" REAL," + // 15: cielabB
                "\"NANO_R\" REAL," + // 16: labL
                "\"NANO_G\" REAL," + // 17: labA
                "\"NANO_B\" REAL," + // 18: labB
                "\"NANO2_R\" REAL," + // 19: altL
                "\"NANO2_G\" REAL," + // 20: altA
                "\"NANO2_B\" REAL," + // 21: altB
                "\"WEIGHT\" INTEGER," + // 22: weight
                "\"SWATCH_PAGE_POSITION\" INTEGER," + // 23: position
                "\"SWATCH_PAGE_ID\" INTEGER NOT NULL," + // 24: pageId
                "\"TEXTURE_IMAGE_URL\" TEXT," + // 25: image
                "\"CODE_NAME\" TEXT," + // 26: codeName
                "\"NAME_FOR_SEARCH\" TEXT," + // 27: nameForSearch
                "\"NAME2_FOR_SEARCH\" TEXT);"); // 28: name2ForSearch
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this builds DROP TABLE IF EXISTS "SWATCH_COLOR", which does not fail
        // when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SWATCH_COLOR\"";
        db.a(sql);
    }

    /**
     * Writes every non-null field at its ordinal plus one, and null fields get no bind call.
     * NAME_FOR_SEARCH is filled from the name, not from an entity field. The SQLiteStatement
     * overload below must stay identical.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, SwatchColor entity) {
        stmt.b();

        // Bind indexes are 1-based, so the id at ordinal 0 goes to parameter 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(3, brand);
        }

        // Integer fields are bound through bindLong, which widens them without loss.
        Integer paletteR = entity.getPaletteR();
        if (paletteR != null) {
            stmt.bindLong(4, paletteR);
        }

        Integer paletteG = entity.getPaletteG();
        if (paletteG != null) {
            stmt.bindLong(5, paletteG);
        }

        Integer paletteB = entity.getPaletteB();
        if (paletteB != null) {
            stmt.bindLong(6, paletteB);
        }

        Integer rgbRed = entity.getRgbRed();
        if (rgbRed != null) {
            stmt.bindLong(7, rgbRed);
        }

        Integer rgbGreen = entity.getRgbGreen();
        if (rgbGreen != null) {
            stmt.bindLong(8, rgbGreen);
        }

        Integer rgbBlue = entity.getRgbBlue();
        if (rgbBlue != null) {
            stmt.bindLong(9, rgbBlue);
        }

        Integer ordering = entity.getOrdering();
        if (ordering != null) {
            stmt.bindLong(10, ordering);
        }

        Integer shade = entity.getShade();
        if (shade != null) {
            stmt.bindLong(11, shade);
        }

        Integer tint = entity.getTint();
        if (tint != null) {
            stmt.bindLong(12, tint);
        }

        Integer tone = entity.getTone();
        if (tone != null) {
            stmt.bindLong(13, tone);
        }

        Double cielabL = entity.getCielabL();
        if (cielabL != null) {
            stmt.bindDouble(14, cielabL);
        }

        Double cielabA = entity.getCielabA();
        if (cielabA != null) {
            stmt.bindDouble(15, cielabA);
        }

        Double cielabB = entity.getCielabB();
        if (cielabB != null) {
            stmt.bindDouble(16, cielabB);
        }

        Double labL = entity.getLabL();
        if (labL != null) {
            stmt.bindDouble(17, labL);
        }

        Double labA = entity.getLabA();
        if (labA != null) {
            stmt.bindDouble(18, labA);
        }

        Double labB = entity.getLabB();
        if (labB != null) {
            stmt.bindDouble(19, labB);
        }

        Double altL = entity.getAltL();
        if (altL != null) {
            stmt.bindDouble(20, altL);
        }

        Double altA = entity.getAltA();
        if (altA != null) {
            stmt.bindDouble(21, altA);
        }

        Double altB = entity.getAltB();
        if (altB != null) {
            stmt.bindDouble(22, altB);
        }

        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(23, weight);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(24, position);
        }

        // There is no null check here: the page id is always bound because SWATCH_PAGE_ID is NOT
        // NULL.
        stmt.bindLong(25, entity.getPageId());

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(26, image);
        }

        String codeName = entity.getCodeName();
        if (codeName != null) {
            stmt.bindString(27, codeName);
        }

        // The search name is the name in lower case, as SwatchManager.updateNamesForSearch writes it.

        if (name != null) {
            // Locale.ROOT keeps the lower-casing the same whatever the device locale is, e.g.
            // "Cadmium Red" is stored as "cadmium red"; index 28 is NAME_FOR_SEARCH at ordinal 27.
            stmt.bindString(28, name.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement; any
     * change must be made in both.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, SwatchColor entity) {
        // clearBindings sets every parameter to NULL, so a field skipped below is stored as NULL
        // instead of keeping the previous entity's value when the statement is reused.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, and SQLite then picks a new rowid for the _id column
        // on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(3, brand);
        }

        Integer paletteR = entity.getPaletteR();
        if (paletteR != null) {
            stmt.bindLong(4, paletteR);
        }

        Integer paletteG = entity.getPaletteG();
        if (paletteG != null) {
            stmt.bindLong(5, paletteG);
        }

        Integer paletteB = entity.getPaletteB();
        if (paletteB != null) {
            stmt.bindLong(6, paletteB);
        }

        Integer rgbRed = entity.getRgbRed();
        if (rgbRed != null) {
            stmt.bindLong(7, rgbRed);
        }

        Integer rgbGreen = entity.getRgbGreen();
        if (rgbGreen != null) {
            stmt.bindLong(8, rgbGreen);
        }

        Integer rgbBlue = entity.getRgbBlue();
        if (rgbBlue != null) {
            stmt.bindLong(9, rgbBlue);
        }

        Integer ordering = entity.getOrdering();
        if (ordering != null) {
            stmt.bindLong(10, ordering);
        }

        Integer shade = entity.getShade();
        if (shade != null) {
            stmt.bindLong(11, shade);
        }

        Integer tint = entity.getTint();
        if (tint != null) {
            stmt.bindLong(12, tint);
        }

        Integer tone = entity.getTone();
        if (tone != null) {
            stmt.bindLong(13, tone);
        }

        Double cielabL = entity.getCielabL();
        if (cielabL != null) {
            stmt.bindDouble(14, cielabL);
        }

        Double cielabA = entity.getCielabA();
        if (cielabA != null) {
            stmt.bindDouble(15, cielabA);
        }

        Double cielabB = entity.getCielabB();
        if (cielabB != null) {
            stmt.bindDouble(16, cielabB);
        }

        Double labL = entity.getLabL();
        if (labL != null) {
            stmt.bindDouble(17, labL);
        }

        Double labA = entity.getLabA();
        if (labA != null) {
            stmt.bindDouble(18, labA);
        }

        Double labB = entity.getLabB();
        if (labB != null) {
            stmt.bindDouble(19, labB);
        }

        Double altL = entity.getAltL();
        if (altL != null) {
            stmt.bindDouble(20, altL);
        }

        Double altA = entity.getAltA();
        if (altA != null) {
            stmt.bindDouble(21, altA);
        }

        Double altB = entity.getAltB();
        if (altB != null) {
            stmt.bindDouble(22, altB);
        }

        Integer weight = entity.getWeight();
        if (weight != null) {
            stmt.bindLong(23, weight);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(24, position);
        }

        // Always bound, as in the overload above.
        stmt.bindLong(25, entity.getPageId());

        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(26, image);
        }

        String codeName = entity.getCodeName();
        if (codeName != null) {
            stmt.bindString(27, codeName);
        }

        // The search name is the name in lower case, as SwatchManager.updateNamesForSearch writes it.

        if (name != null) {
            // Derived from the name at write time, so NAME_FOR_SEARCH follows each insert or
            // update; a null name leaves it NULL.
            stmt.bindString(28, name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public final void attachEntity(SwatchColor entity) {
        super.attachEntity(entity);
        // The entity receives the same session that this DAO was built with.
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id column at the start of the entity's columns; a NULL there gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from the 27 columns at offset through offset + 26. NAME_FOR_SEARCH and
     * NAME2_FOR_SEARCH are not read back. Adding offset to every index lets the entity's columns
     * start anywhere in the row.
     */
    @Override
    public SwatchColor readEntity(Cursor cursor, int offset) {
        SwatchColor entity = new SwatchColor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // brand
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // paletteR
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // paletteG
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // paletteB
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // rgbRed
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // rgbGreen
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // rgbBlue
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // ordering
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // shade
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // tint
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // tone
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // cielabL
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // cielabA
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // cielabB
            cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16), // labL
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // labA
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // labB
            cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19), // altL
            cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20), // altA
            cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21), // altB
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // weight
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // position
            cursor.getLong(offset + 24), // pageId
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // image
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // codeName
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row, and a NULL column sets its field
     * to null.
     */
    @Override
    public void readEntity(Cursor cursor, SwatchColor entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBrand(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPaletteR(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPaletteG(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPaletteB(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRgbRed(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRgbGreen(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRgbBlue(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setOrdering(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setShade(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setTint(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setTone(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCielabL(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setCielabA(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setCielabB(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setLabL(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setLabA(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setLabB(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setAltL(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setAltA(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setAltB(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setWeight(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setPosition(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        // Read without a NULL check because SWATCH_PAGE_ID is NOT NULL, as in the constructing
        // reader.
        entity.setPageId(cursor.getLong(offset + 24));
        entity.setImage(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCodeName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        // Unlike the constructing reader above, this one also sets the short name; it comes after
        // setName so it is taken from the name just read.
        entity.setShortName(StringUtils.truncate(entity.getName(), 20));
    }

    @Override
    public final Long updateKeyAfterInsert(SwatchColor entity, long rowId) {
        // The row id SQLite returns is the _id value, since that column is INTEGER PRIMARY KEY; it
        // is stored on the entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SwatchColor entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SwatchColor entity) {
        // False for an entity that was never inserted, whose id is still null.
        return entity.getId() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        // Returning true allows entities loaded from this table to be changed through the DAO.
        return true;
    }

    /** Returns the colours of the given swatch page, ordered by position. */
    public List<SwatchColor> _querySwatchPage_SwatchColors(Long swatchPageId) {
        // The lock on the DAO lets only one thread build the cached query, so two first calls at
        // once cannot each build and store one.
        synchronized (this) {
            if (swatchPageQuery == null) {
                QueryBuilder<SwatchColor> queryBuilder = i();
                // The null is a placeholder for the page id, which each call sets as parameter 0
                // below.
                queryBuilder.a(Properties.SwatchPageId.a((Object) null));
                // Ascending on the position column, so a page's colours come back in
                // SWATCH_PAGE_POSITION order.
                queryBuilder.b("T.'SWATCH_PAGE_POSITION' ASC");
                swatchPageQuery = queryBuilder.a();
            }
        }
        // The parameter is set on the object b returns, never on the cached swatchPageQuery
        // itself.
        Query<SwatchColor> query = swatchPageQuery.b();
        // Parameter 0 is the page id condition built above and is the query's only parameter.
        query.setParameter(0, swatchPageId);
        return query.c();
    }

}
