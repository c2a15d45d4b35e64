/*
 * Holds one page of a swatch: its number, name, image URL, color count and owning swatch id, plus
 * lazily loaded links to that swatch and to the page's colors. getSwatch and getSwatchColors throw
 * DaoException when they must load and no session is attached, and update and delete throw when no
 * page DAO is set. attachDaoSession supplies both. addColor builds a SwatchColor from a name,
 * brand and optional RGB or LAB text, derives the other color space by conversion, and passes the
 * color to the SwatchColor DAO of the application-wide session.
 */
package com.renrito.colorcatch.datamodel;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.SwatchPageTitle;

import java.util.List;

import org.greenrobot.greendao.DaoException;

import unnamed.AbstractDao;
import unnamed.ColorMath;
import unnamed.ColorUtils;
import unnamed.LabColor;
import unnamed.RgbColor;
import unnamed.StringUtils;

/**
 * Entity mapped to table "SWATCH_PAGE".
 */
public class SwatchPage {

    public Long id;
    public String imageURL;
    public Integer numberOfColors;
    public String pageName;
    public Integer pageNumber;
    /**
     * A primitive, so the page always names some swatch id; it maps to the NOT NULL SWATCH_ID
     * column and is the key getSwatch loads by.
     */
    public long swatchId;

    /**
     * Used to resolve relations
     */
    public transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    public transient SwatchPageDao dao;

    /**
     * The swatch last loaded by getSwatch, reused only while cachedSwatchId equals swatchId.
     */
    public Swatch swatch;
    /**
     * Null until the first getSwatch call. It is compared with swatchId on every call, so changing
     * swatchId forces a reload.
     */
    public transient Long cachedSwatchId;

    /**
     * Null until getSwatchColors loads it, and again after resetSwatchColors; findColor searches
     * this list but never loads it.
     */
    public List<SwatchColor> swatchColors;

    public SwatchPage() {
    }

    /**
     * The argument order matches the page DAO's row reader: id, color count, page number, swatch
     * id, name, image URL.
     */
    public SwatchPage(Long id, Integer numberOfColors, Integer pageNumber, long swatchId, String pageName,
                      String imageURL) {
        this.id = id;
        this.numberOfColors = numberOfColors;
        this.pageNumber = pageNumber;
        this.swatchId = swatchId;
        this.pageName = pageName;
        this.imageURL = imageURL;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Long getId() {
        return id;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Integer getNumberOfColors() {
        return numberOfColors;
    }

    public String getPageName() {
        return pageName;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    /**
     * Returns null for five fixed swatch names and the page number as text otherwise. Because it
     * calls getSwatch, a detached page with no cached swatch throws DaoException.
     */
    public String getPageNumberLabel() {
        String pageNumberLabel = String.valueOf(getPageNumber());
        if (getSwatch().getName().equals("TOLLENS FACADE")
                || getSwatch().getName().equals("El\u00e9ments de Tollens")
                || getSwatch().getName().equals("Etats d'esprit")
                || getSwatch().getName().equals("Prestige Premium")
                || getSwatch().getName().equals("Urban Color")) {
            return null;
        }

        return pageNumberLabel;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Swatch getSwatch() {
        // If swatchId changes from 5 to 7, the cached key 5 no longer matches and the swatch for 7
        // is fetched. The fetch runs outside the lock, and the synchronized block writes swatch
        // and cachedSwatchId together.
        long __key = this.swatchId;
        if (cachedSwatchId == null || !cachedSwatchId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchDao targetDao = daoSession.getSwatchDao();
            Swatch swatchNew = targetDao.h(__key);
            synchronized (this) {
                swatch = swatchNew;
                cachedSwatchId = __key;
            }
        }
        return swatch;
    }

    public long getSwatchId() {
        return swatchId;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<SwatchColor> getSwatchColors() {
        // The query runs outside the lock. The second null check inside the lock keeps a list that
        // another thread stored in the meantime instead of replacing it.
        if (swatchColors == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchColorDao targetDao = daoSession.getSwatchColorDao();
            List<SwatchColor> swatchColorsNew = targetDao._querySwatchPage_SwatchColors(id);
            synchronized (this) {
                if(swatchColors == null) {
                    swatchColors = swatchColorsNew;
                }
            }
        }
        return swatchColors;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetSwatchColors() {
        // Synchronized so the reset cannot interleave with the guarded store in getSwatchColors.
        swatchColors = null;
    }

    /**
     * Convenient call for {@link AbstractDao#k(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // dao is assigned by attachDaoSession, so a page created with new and never attached fails
        // here.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.k(this);
    }

    public void setNumberOfColors(Integer numberOfColors) {
        this.numberOfColors = numberOfColors;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setSwatchId(long swatchId) {
        this.swatchId = swatchId;
    }

    public String getTitle() {
        // Needs the swatch name, so it resolves the swatch and can throw DaoException on a
        // detached page.
        return SwatchPageTitle.format(getPageNumber(), getSwatch().getName());
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * Convenient call for {@link AbstractDao#b(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.b(this);
    }

    /**
     * Coordinates are set only when swatchColorInfos passes StringUtils.isNotEmpty and
     * parseColorInfo returns a non-null string starting with RGB or LAB. Otherwise the color is
     * stored with only its name, brand and page.
     */
    public SwatchColor addColor(String colorName, String brandName, String swatchColorInfos){
        SwatchColor swatchColor = new SwatchColor();
        swatchColor.setName(colorName);
        swatchColor.setBrand(brandName);
        swatchColor.addToPage(this);

        // If we have some color coordinates...
        if(StringUtils.isNotEmpty(new String[]{swatchColorInfos})){
            // Check also if it's in the correct format
            swatchColorInfos = StringUtils.parseColorInfo(swatchColorInfos);
            if(null!=swatchColorInfos) {
                // RGB input: the channels are truncated to int for storage, and Lab is computed
                // from the parsed RGB and rounded by roundLab, with true for lightness and false
                // for a and b.
                if (swatchColorInfos.startsWith("RGB")){
                    RgbColor rgb = SwatchColor.parseRgb(swatchColorInfos);
                    swatchColor.setRgbRed((int) rgb.red);
                    swatchColor.setRgbGreen((int) rgb.green);
                    swatchColor.setRgbBlue((int) rgb.blue);

                    LabColor lab = ColorUtils.rgbToLab(rgb);
                    swatchColor.setCielabL(ColorMath.roundLab(lab.lightness,true));
                    swatchColor.setCielabA(ColorMath.roundLab(lab.a,false));
                    swatchColor.setCielabB(ColorMath.roundLab(lab.b,false));
                }
                else if (swatchColorInfos.startsWith("LAB")){
                    // LAB input: the Lab values are stored as parsed, and each converted RGB
                    // channel is truncated to int and then passed through clampChannel.
                    LabColor lab = SwatchColor.parseLab(swatchColorInfos);
                    swatchColor.setCielabL(lab.lightness);
                    swatchColor.setCielabA(lab.a);
                    swatchColor.setCielabB(lab.b);

                    RgbColor rgb = ColorUtils.labToRgb(lab);
                    swatchColor.setRgbRed(ColorMath.clampChannel((int) rgb.red));
                    swatchColor.setRgbGreen(ColorMath.clampChannel((int) rgb.green));
                    swatchColor.setRgbBlue(ColorMath.clampChannel((int) rgb.blue));
                }
            }
        }
        // Uses the application's session instead of this page's daoSession, so this step does not
        // depend on attachDaoSession.
        DaoSession daoSession = ColorcatchApplication.getInstance().daoSession;
        daoSession.getSwatchColorDao().g(swatchColor);
        return swatchColor;
    }

    public SwatchColor findColor(int position){
        // Returns null when the list is not loaded, is empty, or has no color at that position;
        // when several colors share a position, the first one wins.
        if(null==swatchColors || swatchColors.isEmpty()) return null;
        for (SwatchColor swatchColor : swatchColors) {
            if(swatchColor.getPosition() == position){
                return swatchColor;
            }
        }
        return null;
    }

    public void attachDaoSession(DaoSession daoSession){
        this.daoSession = daoSession;
        // Passing null detaches the page by clearing both fields, so update and delete throw
        // again.
        this.dao = null==daoSession ? null : daoSession.getSwatchPageDao();
    }
}
