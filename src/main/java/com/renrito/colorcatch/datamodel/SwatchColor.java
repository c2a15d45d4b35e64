/*
 * Holds one catalogue colour with several parallel colour groups: palette RGB, display RGB,
 * CIELAB, and the lab and alt triples that getLab and getAltLab convert from RGB. It also links
 * the colour to its page and to its harmony colours. Those links load lazily through the
 * DaoSession set by attach(), and the loaders, update() and delete() throw DaoException without
 * one. findClosestColor scans swatches, pages and colours for the smallest deltaE, choosing for
 * each swatch which stored values to compare when device profiling is on. writeXml exports a
 * colour as XML attributes, including a Base64 string from encodeInfos whose plain text uses the
 * five-part '#' layout that parseLab and parseRgb split.
 */
package com.renrito.colorcatch.datamodel;

import android.util.Base64;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colordesign.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ColorMath;
import unnamed.ColorUtils;
import unnamed.FileUtils;
import unnamed.HslColor;
import unnamed.HslColor2;
import unnamed.LabColor;
import unnamed.RgbColor;
import unnamed.StringUtils;

public class SwatchColor {

    public Long id;
    public String name; //colour name
    public String brand;   //brand of Swatch this colour is from
    public Integer paletteR, paletteG, paletteB;
    public Integer rgbRed, rgbGreen, rgbBlue;
    public Double labL, labA, labB;
    public Integer ordering, shade, tint, tone;
    public Double cielabL, cielabA, cielabB;
    public Integer weight;
    public String shortName;  //initial short name will be limited to 20 characters.
    public String codeName;
    public String image;
    public Integer position;

    public Double altL, altA, altB;

    /**
     * Foreign key to the owning SwatchPage. As a primitive it defaults to 0, and getPage()
     * resolves whatever value it holds.
     */
    public long pageId;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient SwatchColorDao dao;

    public SwatchColor() {
    }

    /**
     * Converts the app's default photo colour to Lab and picks the nearest colour of the default
     * swatch only, with inactive filtering on and profiling off. It returns null when that swatch
     * is not active or has no colours.
     */
    public static SwatchColor createDefault() {
        int color = ColorMath.getColor(R.color.default_photo_color);
        LabColor labColor = ColorUtils.rgbToLab(new RgbColor(android.graphics.Color.red(color), android.graphics.Color.green(color), android.graphics.Color.blue(color)));
        return findClosestColor(labColor, Collections.singletonList(ColorcatchApplication.getInstance().defaultSwatch), true, false);
    }

    /**
     * Takes the current sample's colour at the position given by the application's lastSwatchCount
     * and resolves it to a SwatchColor.
     */
    public static SwatchColor loadDefault() {
        return ColorcatchApplication.getInstance().currentSample.getColorByPosition(ColorcatchApplication.getInstance().lastSwatchCount).resolveSwatchColor();
    }

    /**
     * Returns null if any alt value is missing or exactly zero, so a real zero component also
     * counts as absent. Otherwise the three values are passed as RGB channels to rgbToLab;
     * findClosestColor uses this result for swatches flagged with hasNanoColors2.
     */
    public LabColor getAltLab() {
        if (altL == null || altA == null || altB == null || altL == 0 || altA == 0 || altB == 0)
            return null;
        return ColorUtils.rgbToLab(new RgbColor(altL, altA, altB));
    }

    public Double getAltL() {
        return this.altL;
    }

    public Double getLabB() {
        return this.labB;
    }

    public Double getLabA() {
        return this.labA;
    }

    /**
     * Same rule as getAltLab, applied to the lab triple: any null or zero value gives null, and
     * otherwise the triple is converted from RGB to Lab. findClosestColor uses it for swatches
     * flagged with hasNanoColors.
     */
    public LabColor getLab() {
        if(labL == null || labA == null || labB == null || labL == 0 ||  labA == 0 || labB == 0)
            return null;
        return ColorUtils.rgbToLab(new RgbColor(labL, labA, labB));
    }

    public Double getLabL() {
        return labL;
    }

    public RgbColor getRgb() {
        return new RgbColor(rgbRed, rgbGreen, rgbBlue);
    }

    public Integer getWeight() {
        return weight;
    }

    public Integer getRgbBlue() {
        return rgbBlue;
    }

    public Integer getRgbGreen() {
        return rgbGreen;
    }

    public Integer getRgbRed() {
        return rgbRed;
    }

    /**
     * Prefers the CIELAB fields, falls back to the display RGB fields, and encodes an empty string
     * when neither triple is complete. Either branch builds five '#'-separated parts: a type, a
     * space name and three values, such as "RGB#SRGB#" followed by the three clampChannel results.
     * This is the part count that parseLab and parseRgb check for, and the result is encoded as
     * Base64 without line breaks.
     */
    public String encodeInfos() {
        String s = "";
        if (getCielabL() != null && getCielabA() != null && getCielabB() != null) { // Need some fallback
            s = "LAB#CIELAB#" + ColorMath.roundLab(getCielabL(), true)
                    + "#" + ColorMath.roundLab(getCielabA(), false)
                    + "#" + ColorMath.roundLab(getCielabB(), false);
        } else if (getRgbRed() != null && getRgbGreen() != null && getRgbBlue() != null) {
            s = "RGB#SRGB#" + ColorMath.clampChannel(getRgbRed())
                    + "#" + ColorMath.clampChannel(getRgbGreen())
                    + "#" + ColorMath.clampChannel(getRgbBlue());
        }
        try {
            return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch exists only to satisfy the
            // checked exception.
            return "";
        }
    }

    /** To-one relationship, resolved on first access. */
    public SwatchPage getPage() {
        // Re-resolves whenever pageId no longer matches the key of the cached page, so changing
        // pageId through setPageId or addToPage makes the next call load the new page. A detached
        // colour throws only when a lookup is needed.
        long __key = this.pageId;
        if (page__resolvedKey == null || !page__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchPageDao targetDao = daoSession.getSwatchPageDao();
            SwatchPage pageNew = targetDao.h(__key);
            synchronized (this) {
                page = pageNew;
                page__resolvedKey = __key;
            }
        }
        return page;
    }

    public long getPageId() {
        return pageId;
    }

    public Integer getPosition() {
        return position;
    }

    public String getImage() {
        return image;
    }

    /**
     * Throws DaoException unless attach() has given this colour a DAO.
     */
    public void update() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.k(this);
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setBrand(String value) {
        this.brand = value;
    }

    public void setPaletteR(Integer paletteR) {
        this.paletteR = paletteR;
    }

    public Integer getPaletteR() {
        return paletteR;
    }

    public Integer getOrdering() {
        return ordering;
    }

    public void setShade(Integer shade) {
        this.shade = shade;
    }

    public void setLabB(Double labB) {
        this.labB = labB;
    }

    public void setLabA(Double labA) {
        this.labA = labA;
    }

    public void setRgbBlue(Integer rgbBlue) {
        this.rgbBlue = rgbBlue;
    }

    public void setRgbGreen(Integer rgbGreen) {
        this.rgbGreen = rgbGreen;
    }

    public void setRgbRed(Integer rgbRed) {
        this.rgbRed = rgbRed;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    /**
     * Walks the harmony colours and keeps one Harmony per distinct harmony id, in first-seen
     * order. contains() is a linear scan, so the cost grows with the square of the number of
     * links.
     */
    public List<Harmony> getHarmonies() {
        List<Harmony> harmonies = new ArrayList<>();
        List<Long> hc_ids = new ArrayList<>();
        for (HarmonyColor hc : getHarmonyColors()) {
            if (hc_ids.isEmpty() || !hc_ids.contains(hc.getHarmonyId()) ) {
                hc_ids.add(hc.getHarmonyId());
                harmonies.add(hc.getHarmony());
            }
        }
        return harmonies;
    }

    public Long getId() {
        return id;
    }

    /**
     * Built from the CIELAB fields; these are the values that Swatch.findClosestColorLab and the
     * unprofiled path of findClosestColor compare.
     */
    public LabColor getLabColor() {
        return new LabColor(cielabL, cielabA, cielabB);
    }

    /**
     * The value comes from ColorUtils.labToLch applied to the CIELAB fields, not from the RGB
     * fields that getHsl() uses.
     */
    public HslColor2 getHslColor() {
        return ColorUtils.labToLch(getLabColor());
    }

    public Double getCielabA() {
        return cielabA;
    }

    public Double getCielabB() {
        return cielabB;
    }

    public Double getCielabL() {
        return cielabL;
    }

    public RgbColor getPaletteRgb() {
        return new RgbColor(paletteR, paletteG, paletteB);
    }

    @Override
    public String toString() {
        // Reads the page field directly rather than through getPage(). This works because
        // getDisplayName(), which is evaluated first in the concatenation, calls getPage() and so
        // caches page. A null swatch status still fails when it is unboxed for getStatusLabel.
        return getDisplayName() + " with id " + this.id + " at pos " + this.position + " in swatchPage " + this.page.getTitle()
         + " of swatch " + this.page.getSwatch().getName() + " with status " +  Swatch.getStatusLabel(this.page.getSwatch().getStatus());
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getCodeName() {
        return codeName;
    }

    public String getShortName() {
        return shortName;
    }

    public Double getAltB() {
        return this.altB;
    }

    public Double getAltA() {
        return this.altA;
    }

    /** Used to resolve relations */
    public transient Long page__resolvedKey;

    public SwatchColor(Long id, String name, String brand, Integer paletteR, Integer paletteG,
            Integer paletteB, Integer rgbRed, Integer rgbGreen, Integer rgbBlue, Integer ordering, Integer shade,
            Integer tint, Integer tone, Double cielabL, Double cielabA, Double cielabB, Double labL, Double labA,
            Double labB, Double altL, Double altA, Double altB, Integer weight, Integer position, long pageId,
            String image, String codeName) {
        // Reorders the arguments for the full constructor and derives shortName and codeName by
        // truncating name and codeName to 20 characters, the same length Swatch.findColorByCode
        // truncates its lookup code to.
        this(id, name, brand, paletteR, paletteG, paletteB, rgbRed, rgbGreen, rgbBlue, labL, labA, labB, altL,
                altA, altB, ordering, shade, tint, tone, cielabL, cielabA, cielabB, weight, StringUtils.truncate(name,  20),
                StringUtils.truncate(codeName,  20), image, position, pageId);
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setPaletteG(Integer paletteG) {
        this.paletteG = paletteG;
    }

    public Integer getPaletteG() {
        return paletteG;
    }

    public void setOrdering(Integer ordering) {
        this.ordering = ordering;
    }

    public void setTone(Integer tone) {
        this.tone = tone;
    }

    public Integer getTone() {
        return tone;
    }

    public Integer getShade() {
        return shade;
    }

    public Integer getTint() {
        return tint;
    }

    public void setLabL(Double labL) {
        this.labL = labL;
    }

    public String getDisplayName() {
        String s = new String();
        Swatch swatch = getPage().getSwatch();
        String prefix = swatch.getPrefix();
        String suffix = swatch.getSuffix();
        String displayName;
        // Unless the package name contains the literal below, a swatch with a prefix or suffix
        // shows prefix, name and suffix joined with no separators; otherwise brand and name are
        // joined with a space. Example: prefix "RAL ", name "3020" and no suffix give "RAL 3020",
        // while no prefix or suffix with brand "Red" gives "Red 3020".
        if (!ColorcatchApplication.getContext().getPackageName().contains("colourcreations")
                && (!StringUtils.isEmpty(prefix) || !StringUtils.isEmpty(suffix))) {
            displayName = (StringUtils.isNotEmpty(prefix) ? s + swatch.getPrefix() : s) + name;
            if (StringUtils.isNotEmpty(suffix)) {
                displayName = displayName + suffix;
            }
        } else {
            displayName = brand + " " + name;
        }
        return displayName;
    }

    /**
     * Concatenates with no null check, so a missing prefix or brand appears as the text "null".
     */
    public String getFullName() {
        return getPage().getSwatch().getPrefix() + brand + " " + name;
    }

    public HslColor getHsl() {
        return ColorUtils.rgbToHsl(getRgb());
    }

    /**
     * Expects exactly five '#'-separated parts, as encodeInfos builds before Base64, and reads
     * parts 2 to 4 as L, a and b; any other count sets all three to -1.0. Example:
     * "LAB#CIELAB#50#10#-20" yields roundLab(50, true), roundLab(10, false) and roundLab(-20,
     * false). Non-numeric parts throw NumberFormatException.
     */
    static public LabColor parseLab(String info) {
        LabColor result = new LabColor();
        String[] infos = info.split("#");
        if (infos.length == 5) {
            result.lightness = ColorMath.roundLab(Double.parseDouble(infos[2]), true);
            result.a = ColorMath.roundLab(Double.parseDouble(infos[3]), false);
            result.b = ColorMath.roundLab(Double.parseDouble(infos[4]), false);
        } else {
            result.lightness = result.a = result.b = -1.0;
        }
        return result;
    }

    public void setPaletteB(Integer paletteB) {
        this.paletteB = paletteB;
    }

    public Integer getPaletteB() {
        return paletteB;
    }

    public void setCielabL(Double cielabL) {
        this.cielabL = cielabL;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTint(Integer tint) {
        this.tint = tint;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    /** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<HarmonyColor> getHarmonyColors() {
        // Same lazy, first-writer-wins loading as Swatch.getPages(), keyed by this colour's id.
        // Nothing in this class sets the list back to null, so once loaded it is not refreshed.
        if (harmonyColors == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HarmonyColorDao targetDao = daoSession.getHarmonyColorDao();
            List<HarmonyColor> harmonyColorsNew = targetDao._querySwatchColor_HarmonyColors(id);
            synchronized (this) {
                if(harmonyColors == null) {
                    harmonyColors = harmonyColorsNew;
                }
            }
        }
        return harmonyColors;
    }

    /**
     * Same five-part rule as parseLab, but the three values are parsed as integers and passed
     * through clampChannel; any other part count gives -1.0 for each channel.
     */
    static public RgbColor parseRgb(String info) {
        RgbColor result = new RgbColor();
        String[] infos = info.split("#");
        if (infos.length == 5) {
            result.red = ColorMath.clampChannel(Integer.parseInt(infos[2]));
            result.green = ColorMath.clampChannel(Integer.parseInt(infos[3]));
            result.blue = ColorMath.clampChannel(Integer.parseInt(infos[4]));
        } else {
            result.red = result.green = result.blue = -1.0;
        }
        return result;
    }

    public void setCielabA(Double cielabA) {
        this.cielabA = cielabA;
    }

    public void setCielabB(Double cielabB) {
        this.cielabB = cielabB;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    /** Used for to-many relationship of Color Harmonys. */
    public List<HarmonyColor> harmonyColors;

    public void setAltB(Double altB) {
        this.altB = altB;
    }

    public void setAltA(Double altA) {
        this.altA = altA;
    }

    public SwatchColor(Long id, String name, String brand, Integer paletteR, Integer paletteG, Integer paletteB, Integer rgbRed, Integer rgbGreen, Integer rgbBlue, Double labL,
                       Double labA, Double labB, Double altL, Double altA, Double altB, Integer ordering, Integer shade, Integer tint, Integer tone, Double cielabL, Double cielabA,
                       Double cielabB, Integer weight, String shortName, String codeName, String image, Integer position, long pageId) {
        this.id = id;
        this.name = name;
        this.brand = brand;
        this.paletteR = paletteR;
        this.paletteG = paletteG;
        this.paletteB = paletteB;
        this.rgbRed = rgbRed;
        this.rgbGreen = rgbGreen;
        this.rgbBlue = rgbBlue;
        this.labL = labL;
        this.labA = labA;
        this.labB = labB;
        this.altL = altL;
        this.altA = altA;
        this.altB = altB;
        this.ordering = ordering;
        this.shade = shade;
        this.tint = tint;
        this.tone = tone;
        this.cielabL = cielabL;
        this.cielabA = cielabA;
        this.cielabB = cielabB;
        this.weight = weight;
        this.shortName = shortName;
        this.codeName = codeName;
        this.image = image;
        this.position = position;
        this.pageId = pageId;
    }

    public static SwatchColor findById(Long id) {
        // Looks the colour up by primary key through the application-wide session's
        // SwatchColorDao.h.
        return ColorcatchApplication.getInstance().daoSession.getSwatchColorDao().h(id);
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.b(this);
    }

    /** To-one relationship, resolved on first access. */
    public SwatchPage page;

    /**
     * True only if all three display RGB channels match and, in addition, either the name or the
     * short name is non-empty in the argument and equal to this colour's. Example: with equal RGB,
     * empty names but equal short names, the colours count as the same. A null channel in the
     * argument throws NullPointerException.
     */
    public boolean isSameAs(SwatchColor swatchColor) {
        return swatchColor.rgbRed.equals(this.rgbRed) && swatchColor.rgbGreen.equals(this.rgbGreen) && swatchColor.rgbBlue.equals(this.rgbBlue) &&
                ((StringUtils.isNotEmpty(swatchColor.name)) && swatchColor.name.equals(this.name) || (StringUtils.isNotEmpty(swatchColor.shortName)) && swatchColor.shortName.equals(this.shortName));
    }

    public void setAltL(Double altL) {
        this.altL = altL;
    }

    /**
     * Passing null detaches the colour: the session and the DAO become null, and later update(),
     * delete() or uncached lazy loads throw DaoException.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getSwatchColorDao() : null;
    }

    /**
     * When profile is set, the sampled colour is converted to RGB and back to Lab through
     * ColorManager once, before the loop. The resulting profiledLab is what stored CIELAB values
     * are compared against.
     */
    static public SwatchColor findClosestColor(LabColor color, List<Swatch> swatches, boolean unactiveFiltering, boolean profile) {
        // The start distance 1000 is a ceiling: only strictly smaller deltaE values win, so ties
        // keep the earlier colour, and an empty search returns null.
        double dist = 1000.0f;
        SwatchColor closeColor = null;
        LabColor profiledLab = null;
        if (profile) {
            RgbColor rgb = ColorManager.getInstance().toRgb(color);
            profiledLab = ColorManager.getInstance().toLab(rgb);
        }
        for (Swatch s : swatches) {
            // Inactive swatches, as judged by Swatch.isActive(), are skipped only when
            // unactiveFiltering is true.
            if (unactiveFiltering && !s.isActive()) {
                continue;
            }
            List<SwatchPage> pages = s.getPages();
            int pageSize = pages.size();
            for (int i=0; i<pageSize; i++) {
                List<SwatchColor> cols = pages.get(i).getSwatchColors();
                int colSize = cols.size();
                for (int j=0; j<colSize; j++) {
                    SwatchColor c = cols.get(j);
                    LabColor targetColor = null;
                    LabColor refColor = color;
                    // With profiling, a colour from a swatch flagged hasNanoColors2 is compared on
                    // getAltLab() when the application's lastStatus is 2. Otherwise, a colour from
                    // a swatch flagged hasNanoColors is compared on getLab(). Both of these use
                    // the raw sampled colour. When neither applies, or the chosen triple is null,
                    // the CIELAB value is compared with profiledLab instead. A null flag that is
                    // reached throws NullPointerException when unboxed.
                    if (profile) {
                        if  (ColorcatchApplication.getInstance().lastStatus == 2 && s.getHasNanoColors2())
                            targetColor = c.getAltLab();
                        else if (s.getHasNanoColors())
                            targetColor = c.getLab();
                        if (targetColor == null) {
                            targetColor = c.getLabColor();
                            refColor = profiledLab;
                        }
                    } else
                        targetColor = c.getLabColor();
                    double dc = ColorUtils.deltaE(targetColor, refColor);
                    if (dc < dist) {
                        dist = dc;
                        closeColor = c;
                    }
                }
            }
        }
        return closeColor;
    }

    public void writeXml(XmlSerializer xmlSerializer) {
        try {
            // Swatch attributes are written first: XmlSerializer accepts attributes only before
            // any child content, so the colorImage element must follow every attribute call.
            SwatchPage page = getPage();
            Swatch swatch = page.getSwatch();
            swatch.writeXml(xmlSerializer);
            // The colour's name goes into swatchColorCode and its brand into swatchColorName.
            xmlSerializer.attribute("", "swatchColorCode", getName());
            xmlSerializer.attribute("", "swatchColorInfos", encodeInfos());
            xmlSerializer.attribute("", "swatchColorName", getBrand());
            if (StringUtils.isNotEmpty(getImage())) {
                xmlSerializer.startTag("", "colorImage");
                String format = FileUtils.getBasePath() + getImage();
                // The format is the text after the last dot of the full path, so "photos/c12.png"
                // gives "png". A path with no dot yields the whole path, because lastIndexOf
                // returns -1.
                xmlSerializer.attribute("", "format", format.substring(format.lastIndexOf(".") + 1, format.length()));
                xmlSerializer.text(StringUtils.encodeFile(format));
                xmlSerializer.endTag("", "colorImage");
            }
        } catch (Exception e) {
            // Serializer and file errors, including a missing page, are rethrown as unchecked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends the colour at the end of the page: the new position is the page's current colour
     * count, which is then raised by one and saved with page.update(). Example: a page holding 3
     * colours gives position 3 and a count of 4. The colour itself is not saved here.
     */
    public void addToPage(SwatchPage page) {
        setPageId(page.getId());
        setPosition(page.getNumberOfColors());
        page.setNumberOfColors(page.getNumberOfColors() + 1);
        page.update();
    }

    /** Light reflectance value, catalogue column 18 (stored as the weight); 0 when none. */
    public int getLrv() { return weight == null ? 0 : weight; }
}
