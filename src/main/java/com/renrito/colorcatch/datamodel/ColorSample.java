/*
 * Holds a colour sample and saves it, with its colours, through a DAO session. A sample is an
 * ordered list of Color entries numbered from position 1, plus a harmony name, a type, a name, a
 * note and an optional captured image. A sample with no id keeps its colour list only in memory.
 * Once stored, getColors loads the list from the session on first access and caches it until
 * resetColors. Stored colours taken out of the list wait in removedColors until save writes the
 * sample row, deletes those colours' rows, then updates or inserts each remaining colour. Static
 * factories build samples from defaults, a type, another sample, XML attributes or a photo's CSV
 * row, and writeXml/saveToFile export the sample as XML; dao-backed calls need attachToSession
 * first or throw DaoException.
 */
package com.renrito.colorcatch.datamodel;

import android.net.Uri;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colordesign.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlSerializer;

import unnamed.Diagnostics;
import unnamed.StringUtils;
import unnamed.HarmonyHelper;
import unnamed.ColorUtils;
import unnamed.RgbColor;
import unnamed.QueryBuilder;
import unnamed.AbstractDao;
import unnamed.FileUtils;
import unnamed.ExchangeXmlUtils;

public class ColorSample {

    /**
     * Values stored in sampleType; fromXmlAttributes, fromPhoto and the factories pick among them.
     */
    public static final int SAMPLE_TYPE_MY_COLORS = 0;
    public static final int SAMPLE_TYPE_PROJECTS = 1;
    public static final int SAMPLE_TYPE_PHOTO = 2;
    public static final int SAMPLE_TYPE_SHARE = 3;
    /**
     * Null until the sample row exists; isNew tests this, and most list and save logic branches on
     * it.
     */
    public Long id;
    public String name;
    public Date creationDate;
    public String harmony;
    public String note;
    public Integer sampleType;
    /**
     * Stored count field; getColorCount does not return it but counts the current list instead.
     */
    public int colorCount;
    public String imageName;
    /**
     * Colours that already have rows and were taken out of colors; save deletes their rows and
     * then drops this list.
     */
    public List<Color> removedColors;
    public Long parentId;
    /** Used to resolve relations */
    public transient DaoSession session;
    /** Used for active entity operations. */
    public transient ColorSampleDao dao;
    /**
     * For a new sample, the only copy of its colours; for a stored one, a cache filled by
     * loadColors and cleared by resetColors.
     */
    public List<Color> colors;

    /**
     * Gates the verbose and debug messages sent through Diagnostics.logIf.
     */
    public boolean debug = false;

    public ColorSample() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * New in-memory photo sample dated now, with the harmony HarmonyHelper names for 5 and a count
     * of 0; no colours are added.
     */
    public static ColorSample createDefault() {
        ColorSample cs = new ColorSample();
        cs.setCreationDate(new Date());
        cs.setSampleType(ColorSample.SAMPLE_TYPE_PHOTO);
        cs.setHarmony(HarmonyHelper.getHarmonyName(5));
        cs.setColorCount(0);
        return cs;
    }

    /**
     * Names of each colour whose swatch colour resolves and is not flagged as null, in list order;
     * empty when the list is unavailable.
     */
    public List<String> getSwatchNames() {
        List<String> swatchNames = new ArrayList<>();
        if (getColors() == null)
            return swatchNames;
        for (Color color : colors) {
            SwatchColor sc = color.resolveSwatchColor();
            if (!color.isNullSwatchColor() && sc != null)
                swatchNames.add(sc.getName());
        }
        return swatchNames;
    }

    /**
     * New samples return the in-memory list, which may be null. Stored samples go through
     * loadColors, and a DaoException there (no session attached) yields null, so callers check for
     * null rather than catch.
     */
    public List<Color> getColors() {
        if (this.isNew()) {
            Diagnostics.logIf(debug, Log.VERBOSE, "ColorSample", "This a new entity, return the current colors list");
            return this.colors;
        }
        try {
            Diagnostics.logIf(debug, Log.VERBOSE, "ColorSample", "This is an existing entity, return the entity colors list");
            return this.loadColors();
        } catch (DaoException e) {
            return null;
        }
    }

    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Fills a missing date with now and, for a stored sample, writes it straight back with update,
     * which throws DaoException when no dao is attached. writeXml relies on this so the export
     * always has a date.
     */
    public Date ensureCreationDate() {
        if (creationDate == null) {
            creationDate = new Date();
            if (!isNew()) {
                update();
            }
        }
        return creationDate;
    }

    public String getHarmony() {
        return harmony;
    }


    /** The number of colours the sample holds; the stored count is written from it. */
    public int getColorCount() {
        return countColors();
    }

    public Long getId() {
        return id;
    }


    public String getImageName() {
        return imageName;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * Calls getColors for both the check and the size, so a stored sample's first call triggers
     * the query; returns 0 when the list is unavailable.
     */
    public int countColors() {
        if (getColors() != null)
            return getColors().size();
        else
            return 0;
    }

    public Long getParentId() {
        return parentId;
    }

    public Integer getSampleType() {
        return this.sampleType;
    }


    /**
     * Debug label for the type. SAMPLE_TYPE_SHARE (3) has no case here and so gives "UNKNOWN",
     * like any other value.
     */
    public String getSampleTypeName() {
        String sampleTypeName;
        if (sampleType != null) {
            switch (sampleType) {
                case (SAMPLE_TYPE_MY_COLORS):
                    sampleTypeName = "SAMPLE_TYPE_MY_COLORS";
                    break;
                case (SAMPLE_TYPE_PROJECTS):
                    sampleTypeName = "SAMPLE_TYPE_PROJECTS";
                    break;
                case (SAMPLE_TYPE_PHOTO):
                    sampleTypeName = "SAMPLE_TYPE_PHOTO";
                    break;
                default:
                    sampleTypeName = "UNKNOWN";
                    break;
            }
        } else {
            sampleTypeName = "sampleType is null";
        }
        return sampleTypeName;
    }

    /**
     * Unlike getSwatchNames, this keeps a colour flagged as null if its swatch colour still
     * resolves. It returns null, not an empty list, when the list is unavailable, empty, or has no
     * resolvable colour.
     */
    public List<SwatchColor> getSwatchColors() {
        List<SwatchColor> swatchColors = null;
        if (getColors() != null) {
            if (!colors.isEmpty()) {
                for (Color color : colors) {
                    SwatchColor sc = color.resolveSwatchColor();
                    if (sc != null) {
                        if (swatchColors == null)
                            swatchColors = new ArrayList<>();
                        swatchColors.add(sc);
                    }

                }
            }
        }
        return swatchColors;
    }

    public boolean isNew() {
        return this.id == null;
    }

    /** Selection mark of the project screen's samples; not stored. */
    public transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    /**
     * Builds "[ColorSample:[harmony-H, nb of colors N]" then one "pos - name" entry per colour,
     * closing with "]]" after the last. It reads the cached field directly, so an unloaded stored
     * sample prints "--- colors is null]" even though it reports the database count.
     */
    @Override
    public String toString() {
        // countColors here may load the list, so the colours loop below can see a list that the
        // count just filled.
        StringBuilder strbdr = new StringBuilder("[ColorSample:[harmony-")
                .append(getHarmony())
                .append(", nb of colors ").append(countColors())
                .append("]\n");
        if (colors != null) {
            int pos = 1;
            for (Color c : colors) {
                SwatchColor sc = c.resolveSwatchColor();
                strbdr.append(pos == 1 ? "[" : ", ")
                        .append(pos)
                        .append(" - ");
                if (sc != null)
                    strbdr.append(sc.getName());
                else
                    strbdr.append("swatchColor null");
                strbdr.append(pos == colors.size() ? "]]" : "");

                pos++;
            }
        } else
            strbdr.append("--- colors is null]");
        return strbdr.toString();
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }


        dao.refresh(this);
    }

    /**
     * Discards unsaved edits. Each stored colour is refreshed from its row before the list is
     * dropped, since after resetColors those objects are no longer reachable. Pending removals are
     * forgotten, and a stored sample re-reads its own row, so the next getColors reloads the
     * stored colours.
     */
    public void clearAll() {
        if (this.colors != null) {
            for (Color c : this.colors) {
                if (!c.isIdNull()) {
                    c.refresh();
                }
            }
        }
        resetColors();
        if (this.removedColors != null)
            this.removedColors.clear();
        if (!this.isNew()) {
            this.refresh();
        }
    }

    /**
     * Cuts the list from the end down to the colour count of the current harmony. For example, 5
     * colours under a 3-colour harmony removes indices 4 and 3. Removed colours that have rows are
     * queued in removedColors so the next save deletes them.
     */
    public void trimColorsToCount() {
        if (this.getColors() == null)
            return;
        int posMax = colors.size();
        // The bound is re-evaluated each pass but stays fixed, since the harmony does not change
        // inside the loop.
        for (int pos = posMax; pos > HarmonyHelper.getColorCount(this.getHarmony()); pos--) {
            Color color = colors.get(pos - 1);
            if (!color.isIdNull()) {
                if (removedColors == null) {
                    removedColors = new ArrayList<>();
                }
                removedColors.add(color);
            }
            colors.remove(pos - 1);
        }
    }


    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetColors() {
        colors = null;
    }

    /** Takes this sample out of its project (the project is about to be deleted). */
    public void detachFromProject() {
        setParentId(null);
        if (!isNew()) {
            update();
        }
    }

    /**
     * Chooses SwatchColor.createDefault when the app defines a "default_photo_color" colour
     * resource (a non-zero identifier), and otherwise the first colour of the application's
     * default swatch. That colour goes to position 1 through setColorAt, which only acts on
     * samples without an id.
     */
    public void addDefaultPhotoColor() {
        int defaultPhotoColorId = ColorcatchApplication.getAppContext().getResources().getIdentifier("default_photo_color", "color", ColorcatchApplication.getAppContext().getPackageName());
        // Read unconditionally, so the application's defaultSwatch must be set even when the
        // resource is found.
        SwatchColor defaultSwatchColor = ColorcatchApplication.getInstance().defaultSwatch.getFirstColor();
        SwatchColor swatchColor = (defaultPhotoColorId != 0) ? SwatchColor.createDefault() : defaultSwatchColor;
        Color defaultPhotoColor = Color.createDefault();
        defaultPhotoColor.setSwatchColorAndClearRgb(swatchColor);
        setColorAt(defaultPhotoColor, 1);
    }

    /**
     * Writes only the sample row; colours are written by save.
     */
    public void update() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }


        dao.update(this);
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * colorIndex is zero-based. The lookup uses position colorIndex + 1, and the removal uses list
     * index colorIndex, so both reach the same colour only while positions run 1..n in list order,
     * which renumberColors restores afterwards.
     */
    public void removeColorAt(int colorIndex) {
        if (this.getColors() == null) {
            Diagnostics.logIf(debug, Log.DEBUG, "ColorSample", "colors list is null when trying to remove color at position " + colorIndex);
            return;
        }

        // we need to remove and renumber
        Color color = getColorByPosition(colorIndex + 1);
        if (color == null) {
            // no color at this position
            return;
        }

        // and if the color is formerly recorded in database, then we add it to removedColors list to delete it
        if (!color.isIdNull()) {
            if (removedColors == null) {
                removedColors = new ArrayList<>();
            }
            removedColors.add(color);
        }

        colors.remove(colorIndex);
        // Passing false keeps the change in memory; the queued deletion happens on the next save.
        renumberColors(false);
    }

    public void setColorCount(int colorCount) {
        this.colorCount = colorCount;
    }

    /**
     * Full-field constructor taking every stored column; the colour list, session and dao stay
     * unset until attachToSession and loading.
     */
    public ColorSample(Long id, String name, Date creationDate, String harmony, String note, Integer sampleType, int colorCount, String imageName, Long parentId) {
        this.id = id;
        this.name = name;
        this.creationDate = creationDate;
        this.harmony = harmony;
        this.note = note;
        this.sampleType = sampleType;
        this.colorCount = colorCount;
        this.imageName = imageName;
        this.parentId = parentId;
    }


    public void setHarmony(String harmony) {
        this.harmony = harmony;
    }

    /**
     * Order matters. The sample row is inserted or updated first so that id exists before each
     * colour is given it as colorSampleId. Pending removals are deleted next, then every colour in
     * the list is updated if it has an id or inserted otherwise. Updating an existing sample goes
     * through update and so needs an attached dao, while inserting uses the session's DAO.
     */
    public void save(DaoSession daoSession) {


        AbstractDao<Color, Long> colorDao = daoSession.getColorDao();
        AbstractDao<ColorSample, Long> colorSampleDao = daoSession.getColorSampleDao();
        if (this.isNew()) {
            Diagnostics.logIf(debug, Log.VERBOSE, "ColorSample", "New colorSample entity we save it");
            colorSampleDao.insert(this);
        } else {
            Diagnostics.logIf(debug, Log.VERBOSE, "ColorSample", "Existing colorSample entity we update it");
            update();
        }

        if (this.removedColors != null) {
            Diagnostics.logIf(debug, Log.INFO, "ColorSample", "Delete temp Colors");
            for (Color c : this.removedColors) {
                Diagnostics.log(Log.INFO, "ColorSample", "Delete temp Color" + c.getPosition());
                if (!c.isIdNull())
                    c.delete();
            }
            removedColors.clear();
            // Reset to null so hasChanges reports no pending removals after a save.
            removedColors = null;
        }
        // Uses the field, not getColors, so a stored sample whose colours were never loaded saves
        // only its own row.
        if (this.colors != null) {
            List<Color> colorList = this.colors;


            for (Color color : colorList) {
                color.setColorSampleId(id);
                if (!color.isIdNull()) {
                    Diagnostics.logIf(debug, Log.VERBOSE, "ColorSample", "We update Color with bleach value = " + color.getBleachValue());
                    color.update();
                } else {
                    Diagnostics.logIf(debug, Log.VERBOSE, "ColorSample", "We insert new Color with bleach value = " + color.getBleachValue());
                    Diagnostics.logIf(debug, Log.DEBUG, "ColorSample", "SwatchColor is " + color.resolveSwatchColor());
                    colorDao.insert(color);
                }


            }
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Color> loadColors() {
        if (colors == null) {
            final DaoSession daoSession = this.session;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ColorDao targetDao = daoSession.getColorDao();
            List<Color> colorsNew = targetDao.queryByColorSampleId(this.id);
            synchronized (this) {
                if (colors == null) {
                    colors = colorsNew;
                }
            }
        }
        return colors;
    }

    public void setSampleType(Integer sampleType) {
        this.sampleType = sampleType;
    }

    /**
     * Resetting first makes getColors re-query the database, so the rows deleted are the stored
     * colours rather than any unsaved in-memory edits. The colours are deleted before the sample
     * row.
     */
    public void deleteWithColors() {
        resetColors();
        List<Color> colors = getColors();
        for (Color c : colors) {
            if (!c.isIdNull())
                c.delete();
        }
        delete();

    }


    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }


        dao.delete(this);
    }

    /**
     * New in-memory sample of the given type, named "-", using HarmonyHelper's custom one-colour
     * harmony and a count of 0, with no colours yet.
     */
    public static ColorSample createOfType(int newSampleType) {
        ColorSample cs = new ColorSample();
        cs.setCreationDate(new Date());
        cs.setSampleType(newSampleType);
        cs.setName("-");
        cs.setColorCount(0);
        cs.setHarmony(HarmonyHelper.getCustomOneColorName());
        return cs;
    }


    /**
     * Looks up by each colour's position field, not by list index, and returns null when the list
     * is unavailable or no colour has that position. A loaded list is kept in the field.
     */
    public Color getColorByPosition(int position) {

        if (this.colors == null)
            this.colors = getColors();

        if (colors == null) {
            Diagnostics.logIf(debug, Log.DEBUG, "ColorSample", "getColorByColorPosition - Colors list is null - return");
            return null;
        }

        for (Color c : this.colors) {
            if (c.getPosition() == position)
                return c;
        }
        return null;
    }

    /**
     * Builds a photo-type copy dated now. If the copy has fewer than 5 colours, the harmony
     * HarmonyHelper names for 5 is applied. Colours whose position is past the source's count are
     * flagged as null swatch colours; for a 3-colour source, positions 4 and 5 are flagged.
     * Missing texture scales become 1. The copy is saved only when the source itself is stored.
     */
    public static ColorSample duplicate(ColorSample colorSample) {
        ColorSample newColorSample = new ColorSample();
        newColorSample.setCreationDate(new Date());
        newColorSample.copyFrom(colorSample);
        newColorSample.setSampleType(SAMPLE_TYPE_PHOTO);
        if (newColorSample.countColors() < 5)
            HarmonyHelper.applyHarmonyType(newColorSample, HarmonyHelper.getHarmonyName(5), true);
        List<Color> newColors = newColorSample.getColors();
        if (newColors != null) {
            for (Color newColor : newColors) {
                int colorPosition = newColor.getPosition();
                if (colorPosition > colorSample.countColors()) {
                    newColor.setNullSwatchColor(true);
                }
                if (newColor.getTextureScale() == null)
                    newColor.setTextureScale(1f);
            }
        }
        if (!colorSample.isNew()) {
            newColorSample.save(ColorcatchApplication.getInstance().daoSession);
        }
        return newColorSample;
    }

    /**
     * Appends with position size + 1. For a stored sample the stored list is loaded first, so the
     * new colour lands after the existing ones and takes the sample's id as its foreign key.
     */
    public void addColor(Color newColor) {

        if (!this.isNew())
            colors = getColors();

        if (colors == null)
            colors = new ArrayList<>();

        newColor.setPosition(colors.size() + 1);
        if (!this.isNew())
            newColor.setColorSampleId(id);
        colors.add(newColor);
    }


    /**
     * Acts only on samples without an id; for a stored sample the call does nothing. A position
     * beyond the list size appends, and any other position replaces list index position - 1. For
     * example, on an empty list position 1 appends, and on a 3-colour list position 2 replaces
     * index 1.
     */
    public void setColorAt(Color newColor, int colorPosition) {
        if (this.isNew()) {
            if (this.colors == null) {
                this.colors = new ArrayList<>();
            }
            newColor.setPosition(colorPosition);
            if (this.id != null)
                newColor.setColorSampleId(id);
            if (colorPosition > this.colors.size())
                colors.add(newColor);
            else
                colors.set(colorPosition - 1, newColor);
        }
    }

    /**
     * Concatenates each eligible colour's swatch colour name and its swatch name with no
     * separator. It is null when the list is unavailable and empty when no colour qualifies.
     * saveToFile passes it to the export header.
     */
    public String getColorsSummary() {
        if (this.getColors() == null)
            return null;
        StringBuilder builder = new StringBuilder();
        for (Color c : colors) {
            SwatchColor sc = c.resolveSwatchColor();
            if (!c.isNullSwatchColor() && sc != null)
                builder.append(sc.getName() + sc.getPage().getSwatch().getName());
        }
        return builder.toString();
    }

    /**
     * Copies another sample's colours into this one position by position, up to the colour count
     * of the adopted harmony. It returns false without changes if the original is null or has no
     * colour at position 1. Missing target colours are created with the original's first swatch
     * colour. Notes are copied only when copySamplesNotes is true and the note is non-empty. On
     * every target colour, the values set by setMR/setMG/setMB are cleared. The sample is then
     * renamed, redated and trimmed.
     */
    public boolean copyFrom(ColorSample originalSample, boolean copySamplesNotes) {
        if (originalSample == null || originalSample.getColorByPosition(1) == null)
            return false;

        // Set harmonyType and sampleType
        if (originalSample.getHarmony() != null && Arrays.asList(HarmonyHelper.harmonyNames).contains(originalSample.getHarmony())) {
            this.setHarmony(originalSample.getHarmony());
        } else {
            this.setHarmony(HarmonyHelper.getCustomOneColorName());
        }
        // getColorCount counts the original's list, so an original with no loaded colours leaves
        // this count unchanged.
        if (originalSample.getColorCount() > 0)
            this.setColorCount(originalSample.getColorCount());
        this.setSampleType(originalSample.getSampleType());

        for (int colorPosition = 1; colorPosition <= HarmonyHelper.getColorCount(this.getHarmony()); colorPosition++) {
            Color originalColor = originalSample.getColorByPosition(colorPosition);
            Color targetColor = getColorByPosition(colorPosition);
            if (targetColor == null) {
                targetColor = Color.createDefault();
                // missing colors start with the swatchColor of the original first color
                targetColor.setSwatchColor(originalSample.getColorByPosition(1).resolveSwatchColor());
                // addColor numbers it size + 1, which equals colorPosition only while the existing
                // positions run 1..n without gaps.
                this.addColor(targetColor);
            }
            if (originalColor != null) {
                if (StringUtils.isNotEmpty(originalColor.getNote()) && copySamplesNotes)
                    targetColor.setNote(originalColor.getNote());
                targetColor.setTexture(originalColor.resolveTexture());
                targetColor.setSwatchColor(originalColor.resolveSwatchColor());
                if (originalColor.getTextureScale() != null)
                    targetColor.setTextureScale(originalColor.getTextureScale());
                else
                    targetColor.setTextureScale(1f);

                if (originalColor.getBleachValue() != null) {
                    Diagnostics.logIf(debug, Log.VERBOSE, "ColorSample",  "We copy bleach mode value " + originalColor.getBleachValue());
                    targetColor.setBleachValue(originalColor.getBleachValue());
                }

                // If reading the original's flag throws, the flag is derived instead: true only
                // when the target's swatch colour does not resolve.
                try {
                    targetColor.setNullSwatchColor(originalColor.isNullSwatchColor());
                } catch (Exception e) {

                    targetColor.setNullSwatchColor(targetColor.resolveSwatchColor() == null);
                }
            } else {
                Diagnostics.logIf(debug, Log.WARN, "ColorSample", "Original color is null in copyFromColorSample method");
            }
            targetColor.setMR(null);
            targetColor.setMG(null);
            targetColor.setMB(null);
        }
        // name the sample after the swatchColor of the original first color
        if (originalSample.getColorByPosition(1).resolveSwatchColor() != null) {
            this.setName(originalSample.getColorByPosition(1).resolveSwatchColor().getDisplayName());
        }
        this.setCreationDate(new Date());
        this.trimColorsToCount();
        return true;
    }

    /**
     * Returns the swatch that holds the colour at the given position, reached through its swatch
     * colour's page; null when either is missing.
     */
    public Swatch getSwatchAt(int colorPosition) {

        Color color = getColorByPosition(colorPosition);
        if (color != null) {
            SwatchColor swatchColor = color.resolveSwatchColor();

            if (swatchColor != null) {
                return swatchColor.getPage().getSwatch();
            }
        }
        return null;
    }

    /**
     * return true if all swatchColor names are the same for each colors
     */
    public boolean isSameAs(ColorSample anotherColorSample) {
        List<Color> anotherSampleColors = anotherColorSample.getColors();
        if (this.getColors() == null)
            return false;
        int nbOfColors = this.countColors();
        if (anotherColorSample.countColors() != nbOfColors)
            return false;
        for (int colorPosition = 0; colorPosition < nbOfColors; colorPosition++) {
            String firstColorSwatchName;
            String anotherColorSwatchName;
            SwatchColor firstSwatch = this.colors.get(colorPosition).resolveSwatchColor();

            SwatchColor anotherSwatch = anotherSampleColors.get(colorPosition).resolveSwatchColor();
            if (firstSwatch != null && anotherSwatch != null) {
                firstColorSwatchName = firstSwatch.getName();
                anotherColorSwatchName = anotherSwatch.getName();
                if (!(firstColorSwatchName.equals(anotherColorSwatchName))) {
                    return false;
                }
            }

        }
        Diagnostics.logIf(debug, Log.VERBOSE, "ColorSample", "colorSamples are identical");
        return true;
    }

    /**
     * Sets positions 1..n in current list order. Saving happens only when asked and when the list
     * is non-null, and it also flushes any pending deletions.
     */
    public void renumberColors(boolean saveColorSample) {
        List<Color> colorList = this.colors;
        int pos = 1;
        if (colorList != null) {

            for (Color oldColor : colorList) {
                oldColor.setPosition(pos);
                pos++;
            }
            if (saveColorSample) {
                this.save(ColorcatchApplication.getInstance().daoSession);
            }
        }
    }


    public boolean copyFrom(ColorSample originalColorSample) {
        return copyFrom(originalColorSample, false);
    }

    /**
     * With cleanOnly, writes a "masks" element holding only the colours' own XML. Otherwise it
     * writes "colorSample" with a creationDate attribute and, when an image name is set, a
     * "capturedImage" element holding the encoded file imageName + ".png" from the app's files
     * directory. Null colours are skipped, and any exception is rethrown unchecked.
     */
    public void writeXml(XmlSerializer serializer, final boolean cleanOnly) {
        String tagName;
        try {
            if (cleanOnly) {
                tagName = "masks";
            } else {
                tagName = "colorSample";
            }

            Diagnostics.log(Log.VERBOSE, "ColorSample", "We start tag : " + tagName);
            serializer.startTag("", tagName);

            if (!cleanOnly) {
                // ensureCreationDate may write a new date to the database for a stored sample as a
                // side effect of exporting.
                serializer.attribute("", "creationDate", StringUtils.formatDate(this.ensureCreationDate()));
                if (StringUtils.isNotEmpty(this.getImageName())) {
                    serializer.startTag("", "capturedImage");
                    serializer.attribute("", "format", "png");
                    // capturedImage location
                    String savedImageFullFilename = ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + this.getImageName();

                    serializer.text(StringUtils.encodeFile(savedImageFullFilename + ".png"));

                    serializer.endTag("", "capturedImage");
                }
            }

            if (this.getColors() != null) {
                for (Color c : this.colors) {
                    if (c != null) {
                        c.writeXml(serializer, cleanOnly);
                    }
                }
            }
            Diagnostics.log(Log.VERBOSE, "ColorSample", "We end tag : " + tagName);
            serializer.endTag("", tagName);


        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the whole document in memory first and only then writes it to the file. It returns
     * false when writing fails with an IOException, and true otherwise.
     */
    public boolean saveToFile(File colorSampleFile, String versionName) {
        StringWriter stringWriter = new StringWriter();

        XmlSerializer serializer = ExchangeXmlUtils.beginExportDocument(stringWriter, this.getColorsSummary(), versionName);
        this.writeXml(serializer, false);
        ExchangeXmlUtils.endExportDocument(serializer, stringWriter);
        FileWriter writer;
        try {
            writer = new FileWriter(colorSampleFile);
            writer.write(stringWriter.toString());
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true if any sample lost a color. When saved, changed samples reset their colors so
     * the next access reloads them.
     */
    public static boolean removeNullSwatchesFromAll(List<ColorSample> colorSamples, boolean saveColorSample) {
        Diagnostics.log(Log.DEBUG, "ColorSample", "We check if there is no null swatchColor in colorSamples list");
        boolean modificationsNeeded = false;
        for (ColorSample c : colorSamples) {
            if (c.removeNullSwatchColors(saveColorSample)) {
                if (saveColorSample)
                    c.resetColors();
                modificationsNeeded = true;
            }
        }
        return modificationsNeeded;
    }

    /**
     * Only creationDate is read from the attributes. The type is PHOTO for cleanOnly, else
     * PROJECTS when importing, else MY_COLORS; the harmony, colours and other fields stay unset.
     */
    public static ColorSample fromXmlAttributes(Attributes attributes, boolean cleanOnly, boolean importing) {
        ColorSample colorSample = new ColorSample();
        colorSample.setCreationDate(StringUtils.parseDate(attributes.getValue("creationDate")));
        if (cleanOnly)
            colorSample.setSampleType(ColorSample.SAMPLE_TYPE_PHOTO);
        else if (importing)
            colorSample.setSampleType(ColorSample.SAMPLE_TYPE_PROJECTS);
        else
            colorSample.setSampleType(ColorSample.SAMPLE_TYPE_MY_COLORS);

        return colorSample;
    }

    /**
     * Builds a photo sample from a gallery photo. Swatch colours come either from the names in
     * custom_color_sample or, when that array is empty, from the closest default-swatch colours to
     * the ints in default_color_sample. The harmony and bleach values come from the CSV row whose
     * second column matches the photo's file name.
     */
    public static ColorSample fromPhoto(Photo photo, Uri photoUri) {
        ColorSample colorSample = new ColorSample();
        colorSample.setSampleType(ColorSample.SAMPLE_TYPE_PHOTO);
        AbstractDao<SwatchColor, Long> swatchColorDao = ColorcatchApplication.getInstance().daoSession.getSwatchColorDao();
        final String[] customSampleColorNames = ColorcatchApplication.getAppContext().getResources().getStringArray(R.array.custom_color_sample);
        List<SwatchColor> swatchColors = new ArrayList<>();
        if (customSampleColorNames.length > 0) {
            // Each name is matched with LIKE %name%, and only the first match in an active swatch
            // is kept. A name with no such match adds nothing, so later colours move up an index.
            for (String colorName : customSampleColorNames) {
                String paramString = "%" + colorName + "%";
                QueryBuilder<SwatchColor> query = swatchColorDao.queryBuilder();
                query.where(SwatchColorDao.Properties.Name.like(paramString));
                // take the first match whose swatch is active
                for (SwatchColor swatchColor : query.list()) {
                    if (swatchColor.getPage().getSwatch().isActive()) {
                        swatchColors.add(swatchColor);
                        break;
                    }
                }
            }
        } else {
            int []defaultSampleColors = ColorcatchApplication.getAppContext().getResources().getIntArray(R.array.default_color_sample);
            for(int color : defaultSampleColors) {
                RgbColor rgbColor = new RgbColor(color);
                // The int is converted to Lab and matched only against the application's default
                // swatch.
                SwatchColor swatchColor = SwatchColor.findClosestColor(ColorUtils.rgbToLab(rgbColor), Collections.singletonList(ColorcatchApplication.getInstance().defaultSwatch), true, false);
                Diagnostics.log(Log.VERBOSE, "ColorSample", "We try to find swatch color for int value " + color);
                Diagnostics.log(Log.VERBOSE, "ColorSample", "Obtained " + rgbColor);
                Diagnostics.log(Log.VERBOSE, "ColorSample", "for swatchColor = " + swatchColor);
                swatchColors.add(swatchColor);
            }
        }

        String filePathAndName = photoUri.getPath();
        // The substring keeps the leading slash. For ".../12_photo.jpg" it gives "/12_photo.jpg",
        // the split gives "/12" and "photo.jpg", and the CSV read is the gallery folder string +
        // "/12.csv".
        String photoFileName = filePathAndName.substring(filePathAndName.lastIndexOf("/"), filePathAndName.length());
        Diagnostics.log(Log.INFO, "ColorSample", "The filename is : " + photoFileName);
        String splittedFilename[] = photoFileName.split("_", 2);
        String csvFilename = splittedFilename[0] + ".csv";
        String csvContent = FileUtils.readFileContent(ColorcatchApplication.getAppContext().getString(R.string.gallery_csv_src_folder) + csvFilename);
        if (csvContent != null) {
            String splittedRows[] = csvContent.split("\r\n|\r|\n");
            for (String r : splittedRows) {
                Diagnostics.log(Log.VERBOSE, "ColorSample", "Row content is : " + r);
                String columns[] = r.split(",");
                Diagnostics.log(Log.VERBOSE, "ColorSample", "FileName column[1] is : " + columns[1]);
                Diagnostics.log(Log.VERBOSE, "ColorSample", "FileName to compare is : " + splittedFilename[1]);
                // A matching row reads as name,file,count,bleach1..bleachN. For example,
                // "x,photo.jpg,3,0.1,0.2,0.3" sets the 3-colour harmony and creates positions 1 to
                // 3 with those bleach values. Colours past the swatch list keep their default
                // swatch colour.
                if (columns[1].equals(splittedFilename[1])) {
                    int harmonyType = Integer.valueOf(columns[2]);
                    colorSample.setHarmony(HarmonyHelper.getHarmonyName(harmonyType));
                    for (int i = 0; i < harmonyType; i++) {
                        Color color = Color.createDefault();
                        if (i < swatchColors.size())
                            color.setSwatchColor(swatchColors.get(i));
                        color.setBleachValue(Double.valueOf(columns[i + 3]));
                        colorSample.setColorAt(color, i + 1);
                    }
                    // Only the first matching row is used.
                    break;
                }
            }
        }
        return colorSample;
    }

    /**
     * @return true if find Color with null swatchColor
     */
    public boolean removeNullSwatchColors(boolean saveColorSample) {
        boolean modificationsNeeded = false;

        // Stores the loaded list in the field so that the removals below act on the list save will
        // write.
        this.colors = getColors();
        if (this.colors != null) {
            for (int i = this.colors.size() - 1; i >= 0; i--) {
                Color c = this.colors.get(i);
                if (c.resolveSwatchColor() == null) {
                    modificationsNeeded = true;
                    if (!c.isIdNull()) {
                        if (removedColors == null) {
                            removedColors = new ArrayList<>();
                        }
                        // because we want to effectively remove this color from database
                        removedColors.add(c);
                    }
                    this.colors.remove(c);
                }
            }

            // renumbering colors
            renumberColors(saveColorSample);
            if (this.countColors() != HarmonyHelper.getColorCount(this.getHarmony())) {
                HarmonyHelper.applyHarmonyType(this, HarmonyHelper.getHarmonyName(this.colors.size()), false);
            }
        }
        return modificationsNeeded;
        }

    /**
     * Passing null detaches both, after which update, refresh, delete and loading a stored
     * sample's colours throw DaoException.
     */
    public void attachToSession(DaoSession session) {
        this.session = session;
        this.dao = session != null ? session.getColorSampleDao() : null;
    }

    /**
     * Layout of the exported sample image (ColorSampleRenderer): 0 or 10 a list, 1 to 3 a
     * weighted swatch strip, 4 to 6 a swatch square. Nothing in the app chooses another layout.
     */
    public int swatchesNumber;

    /**
     * Returns the layout value described above; nothing in this class sets it.
     */
    public int getSwatchesNumber() { return swatchesNumber; }

    /** Saves the sample in the application's session and returns its row id. */
    public static Long saveAndGetId(ColorSample colorSample) {
        // For a new sample the insert is what gives it the id returned here.
        colorSample.save(ColorcatchApplication.getInstance().daoSession);
        return colorSample.getId();
    }

    /** Keeps nothing: the favourite samples are the user's own colours (sample type 0). */
    public void setFavorite(boolean favorite) { }

    /** Keeps nothing: the model does not record whether a harmony made the colours. */
    public void setGenerated(boolean generated) { }

    /** Whether the sample holds edits not yet saved: it has no row yet, or colours wait to be deleted. */
    public boolean hasChanges() { return isNew() || (removedColors != null && !removedColors.isEmpty()); }
}
