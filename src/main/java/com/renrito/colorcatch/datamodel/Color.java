/*
 * Holds one stored colour: optional RGB channels, a bleach mode and value, a texture scale, a note
 * that may carry a surface name, a position, and the ids of a swatch colour, a texture and a
 * colour sample. The swatch colour and the texture are lazy to-one links. Their setters keep the
 * object, its id and a cached id in step. The load and resolve methods fetch through the attached
 * DaoSession for saved colours, or through static finders for unsaved ones. Factory methods build
 * colours with the default bleach value and scale, and writeXml emits the attribute layout that
 * fromXml reads back; persistence calls need attachDaoSession first or they throw DaoException.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colordesign.R;

import java.util.Collections;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ColorUtils;
import unnamed.StringUtils;

public class Color {

    /**
     * Database key, null until the colour is stored; isIdNull() reads it to choose between DAO
     * loads and static finders.
     */
    public Long id;
    /**
     * Red, green and blue channels may each be null; clearRgb() nulls all three, as
     * setSwatchColorAndClearRgb does after linking a swatch colour.
     */
    public Integer mR;
    public Integer mG;
    public Integer mB;
    /**
     * Holds BLEACH_MODE_NORMAL or BLEACH_MODE_DARK; createDefault leaves it null, and
     * updateBleachValue treats null like normal.
     */
    public Integer bleachMode;
    public Double bleachValue;
    public String note;
    public Float textureScale;
    public Integer position;
    public Long swatchColorId;
    public Long textureId;
    public Long colorSampleId;
    /**
     * When true, resolveSwatchColor returns null whatever swatchColorId holds; ColorDao stores it
     * as 1 or 0 in a NOT NULL column.
     */
    public boolean isNullSwatchColor;

    // DAO section
    public transient DaoSession daoSession;
    /**
     * Together with daoSession above, this is set by attachDaoSession; while it is null, update,
     * delete and refresh throw DaoException, and while daoSession is null so do the lazy loaders.
     */
    public transient ColorDao colorDao;

    // Value resolved from swatchColorId
    public SwatchColor swatchColor;
    /**
     * Id for which swatchColor was last loaded or set; loadSwatchColor reloads whenever this is
     * null or differs from swatchColorId, so a changed swatchColorId is picked up on the next
     * access.
     */
    public transient Long cachedSwatchColorId;

    public Texture texture;
    /**
     * Plays the same role for texture and textureId that cachedSwatchColorId plays for the swatch
     * colour.
     */
    public transient Long cachedTextureId;

    public static final int COLOR_CREATION_TYPE_WHEEL = 0;
    public static final int COLOR_CREATION_TYPE_SWATCH = 1;
    public static final int COLOR_CREATION_TYPE_COLORCATCH = 2;
    public static final int COLOR_CREATION_TYPE_SEARCH = 3;
    public static final int COLOR_CREATION_TYPE_CLOSESTCOLOR = 4;
    public static final int COLOR_BY_PHOTO_PICKER = 5;
    /**
     * Same value as COLOR_CREATION_TYPE_SWATCH, so both string helpers report it under the swatch
     * name.
     */
    public static final int COLOR_CREATION_TYPE_DEFAULT = 1;

    public static final int BLEACH_MODE_NORMAL = 0;

    public static final int BLEACH_MODE_DARK = 1;

    /** Default luminosity/bleach value. */
    public static final double BLEACH_DEFAULT_VALUE = 40.0;

    /**
     * The usual, original scale of the texture image: 100%.
     */
    public static final float TEXTURE_SCALE_NORMAL = 1f;

    /*
     * Returns the name of the Color constant matching the given view type.
     *
     * @param viewType viewType for which the name of the Color.COLOR_CREATION_TYPE_..
     * static variable is wanted.
     *
     * @return The String describing viewType
     */
    public static String viewTypeToString(int viewType) {
        // Returns names with a "Color." prefix and also covers COLOR_BY_PHOTO_PICKER; an unlisted
        // code such as 9 gives "Color - Unknown viewType 9".
        switch (viewType) {
        case Color.COLOR_CREATION_TYPE_COLORCATCH:
            return "Color.COLOR_CREATION_TYPE_COLORCATCH";
        case Color.COLOR_CREATION_TYPE_CLOSESTCOLOR:
            return "Color.COLOR_CREATION_TYPE_CLOSESTCOLOR";
        case Color.COLOR_CREATION_TYPE_SEARCH:
            return "Color.COLOR_CREATION_TYPE_SEARCH";
        case Color.COLOR_CREATION_TYPE_SWATCH:
            return "Color.COLOR_CREATION_TYPE_SWATCH";
        case Color.COLOR_BY_PHOTO_PICKER:
            return "Color.COLOR_BY_PHOTO_PICKER";
        case Color.COLOR_CREATION_TYPE_WHEEL:
            return "Color.COLOR_CREATION_TYPE_WHEEL";
        default:
            return "Color - Unknown viewType " + viewType;
        }
    }

    /**
     * ColorDao.readEntity calls this constructor; it assigns fields only and leaves both cached
     * ids null, so the first load call fetches the linked objects.
     */
    public Color(Long id, Integer mR, Integer mG, Integer mB,
            Integer bleachMode, Double bleachValue, String note,
            Float textureScale, Integer position, Long swatchColorId,
            Long textureId, Long colorSampleId, boolean isNullSwatchColor) {
        this.id = id;
        this.mR = mR;
        this.mG = mG;
        this.mB = mB;
        this.bleachMode = bleachMode;
        this.bleachValue = bleachValue;
        this.note = note;
        this.textureScale = textureScale;
        this.position = position;
        this.swatchColorId = swatchColorId;
        this.textureId = textureId;
        this.colorSampleId = colorSampleId;
        this.isNullSwatchColor = isNullSwatchColor;
    }

    /**
     * Leaves every field null or false; createDefault adds the default bleach value and texture
     * scale on top.
     */
    public Color() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMR(Integer mR) {
        this.mR = mR;
    }

    public void setMG(Integer mG) {
        this.mG = mG;
    }

    public void setMB(Integer mB) {
        this.mB = mB;
    }

    public void setBleachMode(Integer bleachMode) {
        this.bleachMode = bleachMode;
    }

    public void setBleachValue(Double bleachValue) {
        this.bleachValue = bleachValue;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTextureScale(Float textureScale) {
        this.textureScale = textureScale;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Changes only the id; swatchColor keeps its old object until loadSwatchColor sees the id
     * differ from cachedSwatchColorId.
     */
    public void setSwatchColorId(Long swatchColorId) {
        this.swatchColorId = swatchColorId;
    }

    public void setTextureId(Long textureId) {
        this.textureId = textureId;
    }

    public void setColorSampleId(Long colorSampleId) {
        this.colorSampleId = colorSampleId;
    }

    /**
     * Sets the swatch color together with its id; null clears both.
     *
     * @param swatchColor SwatchColor that will be assigned to this color. Set null to clear.
     */
    public void setSwatchColor(SwatchColor swatchColor) {
        // The lock pairs with the one in loadSwatchColor so the object, its id and the cached id
        // are set together; a null argument makes all three null.
        synchronized (this) {
            this.swatchColor = swatchColor;
            swatchColorId = swatchColor == null ? null : swatchColor.getId();
            cachedSwatchColorId = swatchColorId;
        }
    }

    /**
     * Clears RGB after linking, so the colour is described by the swatch colour alone; passing
     * null leaves a colour with neither swatch colour nor RGB.
     */
    public void setSwatchColorAndClearRgb(SwatchColor swatchColor) {
        setSwatchColor(swatchColor);
        clearRgb();
    }

    public void setTexture(Texture texture) {
        synchronized (this) {
            this.texture = texture;
            textureId = texture == null ? null : texture.getId();
            cachedTextureId = textureId;
        }
    }

    public void setNullSwatchColor(boolean nullSwatchColor) {
        isNullSwatchColor = nullSwatchColor;
    }

    /**
     * bleachMode, note, position and all ids stay null; only the bleach value (40.0) and the scale
     * (1) are set.
     */
    public static Color createDefault() {
        Color color = new Color();
        color.setBleachValue(BLEACH_DEFAULT_VALUE);
        color.setTextureScale(TEXTURE_SCALE_NORMAL);
        return color;
    }

    public static Color fromSwatchColor(SwatchColor swatchColor) {
        Color colorToStore = Color.createDefault();
        colorToStore.setSwatchColor(swatchColor);
        return colorToStore;
    }

    /**
     * Returns bare constant names without a class prefix; COLOR_BY_PHOTO_PICKER (5) and any other
     * unlisted code reach the default text.
     */
    public static String creationTypeToString(int creationType) {
        switch (creationType) {
            case COLOR_CREATION_TYPE_WHEEL:
                return "COLOR_CREATION_TYPE_WHEEL";
            case Color.COLOR_CREATION_TYPE_SWATCH:
                return "COLOR_CREATION_TYPE_SWATCH";
            case Color.COLOR_CREATION_TYPE_COLORCATCH:
                return "COLOR_CREATION_TYPE_COLORCATCH";
            case COLOR_CREATION_TYPE_SEARCH:
                return "COLOR_CREATION_TYPE_SEARCH";
            case Color.COLOR_CREATION_TYPE_CLOSESTCOLOR:
                return "COLOR_CREATION_TYPE_CLOSESTCOLOR";
            default: return "Unkown COLOR_CREATION_TYPE " + creationType;
        }
    }

    public Long getId() {
        return id;
    }

    public boolean isNullSwatchColor() {
        return this.isNullSwatchColor;
    }

    public Integer getMR() {
        return mR;
    }

    public Integer getMG() {
        return mG;
    }

    public Integer getMB() {
        return mB;
    }

    public Integer getBleachMode() {
        return this.bleachMode;
    }

    public Double getBleachValue() {
        return this.bleachValue;
    }

    public String getNote() {
        return this.note;
    }

    public String getNoteWithSurfaceName() {
        String vLog = "note = " + this.note;

        // A note that already holds the marker is returned as it is, so repeated calls do not
        // stack prefixes.
        if (this.note != null && this.note.contains("%@")) {
            return this.note;
        } else {
            // A null position is concatenated as the text "null".
            String surfaceText =
                    ColorcatchApplication.getInstance().getString(R.string.painting_surface_text) +
                    " " + getPosition() + "%@";

            if (this.note != null && this.note.length() > 0) {
                this.note = surfaceText + this.note;
            } else {
                this.note = surfaceText;
            }

            // An unsaved colour keeps the rewritten note in memory only.
            if (!isIdNull()) {
                update();
            }

            return this.note;
        }
    }

    public Float getTextureScale() {
        return this.textureScale;
    }

    public Integer getPosition() {
        return this.position;
    }

    public Long getSwatchColorId() {
        return swatchColorId;
    }

    /** To-one relationship, resolved on first access. */
    public SwatchColor loadSwatchColor() {
        Long __key = this.swatchColorId;

        // Reloads when nothing is cached or the id has changed; a null swatchColorId with a null
        // cache enters this branch on every call.
        if (cachedSwatchColorId == null || !cachedSwatchColorId.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The lookup runs outside the lock; only the assignment of the result and its key is
            // synchronized, matching setSwatchColor.
            final SwatchColor swatchColorNew = daoSession.getSwatchColorDao().h(__key);
            synchronized (this) {
                swatchColor = swatchColorNew;
                cachedSwatchColorId = __key;
            }
        }

        return swatchColor;
    }

    /**
     * Picks the lookup by state: the isNullSwatchColor flag wins, unsaved colours use
     * SwatchColor.findById, and saved colours use loadSwatchColor, with a detached session turned
     * into null instead of an exception.
     */
    public SwatchColor resolveSwatchColor() {
        if (isNullSwatchColor()) {
            return null;
        }

        if (isIdNull()) {
            return SwatchColor.findById(getSwatchColorId());
        }

        try {
            return loadSwatchColor();
        } catch (DaoException e) {
            return null;
        }
    }

    public Long getTextureId() {
        return textureId;
    }

    /**
     * Returns the texture's image URL, or null when no texture resolves.
     */
    public String getTextureName() {
        Texture texture = resolveTexture();
        return texture != null ? texture.getImageURL() : null;
    }

    /** To-one relationship, resolved on first access. */
    public Texture loadTexture() {
        Long __key = this.textureId;

        // Same cache rule as loadSwatchColor: reload when the cache is null or differs from
        // textureId.
        if (cachedTextureId == null || !cachedTextureId.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            final Texture textureNew = daoSession.getTextureDao().h(__key);
            synchronized (this) {
                texture = textureNew;
                cachedTextureId = __key;
            }
        }

        return texture;
    }

    /**
     * Same choice as resolveSwatchColor but with no isNullSwatchColor check: unsaved colours use
     * Texture.findById, saved ones use loadTexture, and a DaoException yields null.
     */
    public Texture resolveTexture() {
        if (isIdNull()) {
            return Texture.findById(getTextureId());
        } else {
            try {
                return loadTexture();
            } catch (DaoException e) {
                return null;
            }
        }
    }

    public Long getColorSampleId() {
        return this.colorSampleId;
    }

    /**
     * Copies a color of the given sample and clears the swatch color of the copy.
     *
     * @param colorToCopy ColorSample whose color will be copied.
     *
     * @return copy of the sample's color at the given position, else at the position given by
     * the sample's color count, else at position 1, else a new default color.
     */
    public static Color fromSample(ColorSample colorToCopy, int position) {
        Color colorToStore;
        // Tries three positions in turn; e.g. asking for 4 in a sample that counts 3 colours tries
        // position 4, then 3, then 1, and builds a default colour only if all three miss.
        if ((colorToStore = colorToCopy.getColorByPosition(position)) != null) {
            colorToStore = Color.copyOf(colorToStore);
        } else if ((colorToStore = colorToCopy.getColorByPosition(colorToCopy.countColors())) != null) {
            colorToStore = Color.copyOf(colorToStore);
        } else if ((colorToStore = colorToCopy.getColorByPosition(1)) != null) {
            colorToStore = Color.copyOf(colorToStore);
        } else {
            colorToStore = Color.createDefault();
        }
        // The result never keeps a swatch colour, while the RGB and texture taken by copyOf
        // remain.
        colorToStore.setSwatchColor(null);

        return colorToStore;
    }

    /**
     * Throws DaoException when no DAO is attached, i.e. until attachDaoSession has run with a
     * non-null session.
     */
    public void update() {
        if (colorDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        colorDao.k(this);
    }

    public boolean isIdNull() {
        return id == null;
    }

    /**
     * Goes through the setters, so all three channels become null, and ColorDao then leaves those
     * columns unbound.
     */
    public void clearRgb() {
        setMR(null);
        setMG(null);
        setMB(null);
    }

    /** Removes this color from the database. */
    public void delete() {
        if (colorDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        colorDao.b(this);
    }

    /** Refreshes this color from the database. */
    public void refresh() {
        if (colorDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        colorDao.i(this);
    }

    /**
     * Copies only the swatch colour, the texture and the RGB; bleach value and scale take
     * createDefault values, while bleach mode, note, position and sample id stay null. The links
     * are resolved from the source, so a detached saved source gives null links. A
     * NullPointerException anywhere returns the source object itself instead of a copy.
     */
    public static Color copyOf(Color color) {
        String vLog = "copyColorFromColor" + color.swatchColorId;

        try {
            Color copy = Color.createDefault();
            copy.setSwatchColor(color.resolveSwatchColor());
            copy.setTexture(color.resolveTexture());
            copy.setMR(color.getMR());
            copy.setMG(color.getMG());
            copy.setMB(color.getMB());
            return copy;
        } catch (NullPointerException e) {
            return color;
        }
    }

    /**
     * Writes this color with XML data to given serializer.
     *
     * @param serializer XML serializer to append this color to.
     * @param isMaskColor True to write the color as a mask, false to write a regular color.
     */
    public void writeXml(XmlSerializer serializer, boolean isMaskColor) {
        // Every failure, including IOExceptions from the serializer, is rethrown wrapped in a
        // RuntimeException.
        try {
            String startTag = isMaskColor ? "mask" : "color";
            String vLog = "Start tag " + startTag;
            // XmlSerializer takes attributes only right after startTag and before nested content,
            // so the mask attributes are written before any swatch colour or texture output.
            serializer.startTag("", startTag);
            SwatchColor swatchColor = this.resolveSwatchColor();

            /* Luminosity, texture scale, name and note are written only for a mask color. */
            if (isMaskColor) {
                // Without a swatch colour, luminosity and textureScale are written empty; fromXml
                // skips empty values and keeps its defaults, so the bleach value and scale are not
                // carried over in that case.
                if (swatchColor == null) {
                    serializer.attribute("", "luminosity", "");
                    serializer.attribute("", "textureScale", "");
                } else {
                    vLog = "Bleach value is : " + this.getBleachValue();
                    serializer.attribute("", "luminosity", StringUtils.formatNumber(this.getBleachValue()));
                    serializer.attribute("", "textureScale", StringUtils.formatNumber(this.getTextureScale()));
                }

                // Splits the surface-name note at %@. split drops trailing empty parts, so "Wall
                // 2%@" gives one part and an empty note attribute, while "Wall 2%@dry" gives the
                // note "dry". This call can also rewrite and save the note.
                String[] name_and_note = this.getNoteWithSurfaceName().split("%@");
                vLog = "Surface name : " + name_and_note[0];
                serializer.attribute("", "name", name_and_note[0]);

                if (name_and_note.length > 1) {
                    vLog = "Note : " + name_and_note[1];
                    serializer.attribute("", "note", name_and_note[1]);
                } else {
                    serializer.attribute("", "note", "");
                }

                // Written empty when there is no swatch colour; fromXml runs no swatch lookup when
                // swatchName is empty.
                if (swatchColor == null) {
                    serializer.attribute("", "swatchName", "");
                    serializer.attribute("", "swatchServerID", "");
                    serializer.attribute("", "swatchColorCode", "");
                    serializer.attribute("", "swatchColorInfos", "");
                    serializer.attribute("", "swatchColorName", "");
                }
            }

            if (swatchColor != null) {
                swatchColor.writeXml(serializer);
            }

            Texture texture = resolveTexture();
            if (texture != null) {
                texture.writeXml(serializer);
            }

            vLog = "End tag " + startTag;
            serializer.endTag("", startTag);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Switches a normal bleach mode to dark with a value of 35, or rescales the bleach value
     * when the mode is already dark.
     */
    public void updateBleachValue() {
        // Null counts as normal, and normal switches to dark at 35.0. In dark mode the value is
        // rescaled on each call, e.g. 40.0 becomes 11 + 40 × 0.469387 = 29.77548. The dark branch
        // unboxes bleachValue, so it must be non-null there.
        if (bleachMode == null || bleachMode == BLEACH_MODE_NORMAL) {
            bleachValue = 35.0;
            bleachMode = BLEACH_MODE_DARK;
        } else {    // BLEACH_MODE_DARK
            bleachValue = 11 + getBleachValue() * 0.469387;
        }
    }

    /**
     * Returns a new color instance based on given information and inserts it into the database.
     *
     * @param attributes XML attributes of a color or mask.
     * @param isMaskColor True if the color represents a mask color, false if not.
     *
     * @return Color
     */
    public static Color fromXml(Attributes attributes,
                         boolean isMaskColor) {
        // Starts from defaults, so an absent or empty luminosity or scale keeps 40.0 and 1.
        Color color = Color.createDefault();
        // Names and colour code are trimmed and null becomes empty; the server id is not trimmed,
        // and the info text may stay null.
        String swatchName = StringUtils.nullToEmpty(attributes.getValue("swatchName")).trim();
        String swatchServerID = StringUtils.nullToEmpty(attributes.getValue("swatchServerID"));
        String colorName = StringUtils.nullToEmpty(attributes.getValue("swatchColorCode")).trim();
        String swatchColorName = StringUtils.nullToEmpty(attributes.getValue("swatchColorName")).trim();
        String skuOrEAN = attributes.getValue("swatchColorInfos");

        if (isMaskColor) {
            if (StringUtils.isEmpty(new String[]{swatchName}) && StringUtils.isEmpty(new String[]{colorName})) {
                color.setSwatchColor(null);
            }

            String luminosity = StringUtils.nullToEmpty(attributes.getValue("luminosity"));
            if (StringUtils.isNotEmpty(new String[]{luminosity})) {
                double luminosityValue = StringUtils.parseDouble(luminosity);
                // A parsed value of -1.0 is replaced by BLEACH_DEFAULT_VALUE; any other number is
                // stored as it is.
                if (luminosityValue == -1.0) {
                    color.setBleachValue(Color.BLEACH_DEFAULT_VALUE);
                } else {
                    String vLog = "we set bleach value " + luminosityValue;
                    color.setBleachValue(luminosityValue);
                }
            }

            String textureScale = attributes.getValue("textureScale");
            if (StringUtils.isNotEmpty(new String[]{textureScale})) {
                float textureScaleValue = StringUtils.parseFloat(textureScale);
                // A parsed -1 falls back to TEXTURE_SCALE_NORMAL; any other value is kept.
                if (textureScaleValue == -1f) {
                    color.setTextureScale(Color.TEXTURE_SCALE_NORMAL);
                } else {
                    String vLog = "we set texture scale value " + textureScaleValue;
                    color.setTextureScale(textureScaleValue);
                }
            }

            String surfaceName = StringUtils.nullToEmpty(attributes.getValue("name"));
            String note = StringUtils.nullToEmpty(attributes.getValue("note"));

            // Rebuilds the note in the surface%@note form that writeXml splits; without a surface
            // name the note stays null, and getNoteWithSurfaceName adds a surface prefix later.
            if (!"".equals(surfaceName)) {
                color.setNote(surfaceName + "%@" + note);
            }
        }

        // The swatch lookup runs for masks and plain colours alike, and only when a swatch name is
        // present.
        if (StringUtils.isNotEmpty(new String[]{swatchName})) {
            int serverID = StringUtils.parseInt(swatchServerID);
            // Looks the swatch up by server id first, then by name.
            Swatch swatch = Swatch.findByServerId(serverID);
            if (swatch == null) {
                swatch = Swatch.findByName(swatchName);
            }
            SwatchPage page;
            SwatchColor swatchColor = null;

            // When no swatch is found, creates one with the name and server id, builds a page for
            // it with the text "import", passes the page to the swatch page DAO's g and adds the
            // colour to that page.
            if ( swatch == null && (page = new SwatchPage(null, 1, 0, (swatch = Swatch.createSwatch(swatchName, serverID)).getId(),
                    "import", null)) != null) {
                ColorcatchApplication.getInstance().daoSession.getSwatchPageDao().g(page);
                swatchColor = page.addColor(colorName, swatchColorName, skuOrEAN);
            }

            // If no colour was added above, the swatch is searched by colour code. On a miss, the
            // colour is added to the first page when the status is 5; otherwise the closest colour
            // in this swatch to the RGB or LAB value parsed from the info text is taken.
            if (swatchColor == null && (swatchColor = swatch.findColorByName(colorName)) == null) {
                if (swatch.getStatus() == 5) {
                    SwatchPage swatchPage = swatch.getPageAt(0);
                    swatchColor = swatchPage.addColor(colorName, swatchColorName, skuOrEAN);
                } else if (StringUtils.isNotEmpty(new String[]{skuOrEAN})) {
                    String colorData = StringUtils.parseColorInfo(skuOrEAN);
                    if (StringUtils.isNotEmpty(new String[]{colorData})) {
                        // Only info text starting with RGB or LAB leads to a match; any other text
                        // leaves swatchColor null.
                        if (colorData.startsWith("RGB")) {
                            swatchColor = SwatchColor.findClosestColor(
                                    ColorUtils.rgbToLab(SwatchColor.parseRgb(colorData)),
                                    Collections.singletonList(swatch),
                                    false, false);
                        } else if (colorData.startsWith("LAB")) {
                            swatchColor = SwatchColor.findClosestColor(SwatchColor.parseLab(colorData),
                                    Collections.singletonList(swatch), false, false);
                        }
                    }
                }
            }

            // Sets the link even when it is null, which keeps swatchColorId null.
            color.setSwatchColor(swatchColor);
        }

        // Uses the application's shared session, not one passed in, and passes the colour to
        // ColorDao's g before returning it.
        ColorcatchApplication.getInstance().daoSession.getColorDao().g(color);
        return color;
    }

    /**
     * A null session also clears colorDao and detaches the colour; ColorDao.attachEntity calls
     * this method.
     */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        colorDao = daoSession != null ? daoSession.getColorDao() : null;
    }

    /** No colour stores a lock on its texture scale in this model, so the scale may always be changed. */
    public boolean isTextureScaleLocked() { return false; }
}
