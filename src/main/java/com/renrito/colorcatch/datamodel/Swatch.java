/*
 * Holds one colour catalogue (a swatch) and its pages, loading the pages lazily and searching
 * their colours by name, code, page number or nearest RGB or Lab distance. The static finders,
 * createSwatch and deleteWithContent use the application-wide daoSession. update(), delete(),
 * getPages() and findExistingColor() instead use the session set by attach(). An instance
 * therefore has to be attached before those calls, or they throw DaoException or fail on the null
 * session. deleteWithContent removes colours first, then pages, then the swatch, and writeXml and
 * getStatusLabel turn the swatch's identity and status into text for export and logging.
 */
package com.renrito.colorcatch.datamodel;

import android.content.res.Resources;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.xmlpull.v1.XmlSerializer;

import unnamed.ColorUtils;
import unnamed.Diagnostics;
import unnamed.LabColor;
import unnamed.QueryBuilder;
import unnamed.RgbColor;
import unnamed.StringUtils;

public class Swatch {

    /**
     * Codes stored in status: isActive() counts only ACTIF and ACTIF_WEB as active, and
     * getStatusLabel turns these codes into log text.
     */
    public final static int SWATCH_STATUS_DESACTIVATE = 0;
    public final static int SWATCH_STATUS_ACTIF = 1;
    public final static int SWATCH_STATUS_TEMPORARY = 2;
    public final static int SWATCH_STATUS_SHOP = 3;
    public final static int SWATCH_STATUS_INVISIBLE = 4;
    public final static int SWATCH_STATUS_IMPORT = 5;
    public final static int SWATCH_STATUS_ACTIF_WEB = 6;


    public Long id; //swatchID in DB
    public String name; //swatch name
    public Long serverId; //swatch serverID
    public String inappId;
    public String altName;   //alternative Name if exists
    public String prefix;    //swatch part of code before colour code
    public String suffix;
    public String designer;
    public String source;
    public Integer sortIndex;
    public Integer status;
    public java.util.Date date;
    public String code;
    public Boolean hasNanoColors;
    public Boolean hasNanoColors2;
    public Boolean synced;

    /**
     * Cached page list, where null means not yet loaded: getPages() fills it on the next call, and
     * resetPages() sets it back to null.
     */
    public List<SwatchPage> pages;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient SwatchDao swatchDao;


    public Swatch() {
    }

    public void setId(Long id){
        this.id = id;
    }

    public void setServerId(Long servId){
        this.serverId = servId;
    }

    public Integer getSortIndex() { return sortIndex;}

    public void setInappId(String inappId) {
        this.inappId = inappId;
    }

    public void setDesigner(String value) {
        designer = value;
    }

    public void setName(String value) {
        name = value;
    }

    public Long getId() {
        return id;
    }

    public void setPrefix(String value) {
        prefix = value;
    }

    public void setAltName(String value) {
        altName = value;
    }

    public String getDesigner() {
        return designer;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getAltName() {
        return altName;
    }

    public Integer getStatus() {
        return status;
    }

    public String getSource() {
        return source;
    }

    public String getCode() {
        return code;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<SwatchPage> getPages() {
        // Lazy load with a second null check under the lock. The query runs outside the lock, so
        // two threads may both query, but only the first list is kept and both callers get that
        // same list. A detached instance throws only while nothing is cached yet.
        if (pages == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchPageDao targetDao = daoSession.getSwatchPageDao();
            List<SwatchPage> pagesNew = targetDao._queryTransientSwatch_SwatchPages(id);
            synchronized (this) {
                if(pages == null) {
                    pages = pagesNew;
                }
            }
        }
        return pages;
    }

    public Long getServerId() {
        return serverId;
    }

    public java.util.Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "[Swatch (id:" + this.id + ")=" + this.name + " - serverID = " + this.serverId + "]";
    }

    public boolean isActive() {
        // status is an Integer compared with int constants, so it is unboxed and a null status
        // throws NullPointerException. Example: status 6 (ACTIF_WEB) is active, while status 5
        // (IMPORT) is not.
        return (status == SWATCH_STATUS_ACTIF) || (status == SWATCH_STATUS_ACTIF_WEB ) ;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetPages() {
        pages = null;
    }


    /**
     * Passes this entity to the DAO obtained in attach(); a detached instance throws DaoException
     * before the DAO is reached.
     */
    public void update() {
        if (swatchDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        swatchDao.k(this);
    }

    public Swatch(Long id, String name, Long serverId, String inappId,
            String altName, String prefix, String suffix, String designer, String source,
            Integer sortIndex, Integer status, java.util.Date date, String code,
            Boolean hasNanoColors, Boolean hasNanoColors2, Boolean synced) {
        this.id = id;
        this.name = name;
        this.serverId = serverId;
        this.inappId = inappId;
        this.altName = altName;
        this.prefix = prefix;
        this.suffix = suffix;
        this.designer = designer;
        this.source = source;
        this.sortIndex = sortIndex;
        this.status = status;
        this.date = date;
        this.code = code;
        this.hasNanoColors = hasNanoColors;
        this.hasNanoColors2 = hasNanoColors2;
        this.synced = synced;
    }


    /**
     * Queries through the application-wide session rather than this instance's, and returns the
     * first row of the result, or null when none match.
     */
    public static Swatch findByName(String name) {
        QueryBuilder<Swatch> queryBuilder = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
        queryBuilder.where(SwatchDao.Properties.Name.a(name));
        List<Swatch> swatch_result = queryBuilder.d();
        return swatch_result.size()==0?null:swatch_result.get(0);
    }

    /**
     * Same lookup as findByName, on the in-app id column.
     */
    public static Swatch findByInappId(String inappId) {
        QueryBuilder<Swatch> queryBuilder = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
        queryBuilder.where(SwatchDao.Properties.SwatchInappID.a(inappId));
        List<Swatch> swatch_result = queryBuilder.d();
        return swatch_result.size()==0?null:swatch_result.get(0);
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getInappId() {
        return this.inappId;
    }

    public void setSynced(Boolean synced) {
        this.synced = synced;
    }

    /**
     * Assumes at least one page whose colour list is not empty; an empty swatch or an empty first
     * page throws IndexOutOfBoundsException from get(0).
     */
    public SwatchColor getFirstColor() {
        return getPages().get(0).getSwatchColors().get(0);
    }

    public Boolean getHasNanoColors2() {
        Diagnostics.log(Log.VERBOSE, "Swatch", "Swatch hasNanoColors2 " + hasNanoColors2);
        return hasNanoColors2;
    }

    public Boolean getHasNanoColors() {
        Diagnostics.log(Log.VERBOSE, "Swatch", "Swatch hasNanoColors " + hasNanoColors);
        return hasNanoColors;
    }

    public void setSuffix(String suffix) {this.suffix = suffix;
    }

    public Boolean getSynced() {
        return synced;
    }

    /**
     * Normalises a missing flag: null becomes false and is written at once through update().
     * Calling this on a detached instance whose flag is null therefore throws DaoException.
     */
    public boolean isSynced() {
        if (synced == null){
            synced = false;
            update();
        }
        return synced;
    }

    public void setSource(String source) {this.source = source;
    }

    public void setCode(String code) {this.code = code;
    }

    public void setDate(Date date) {this.date = date;
    }

    public void setStatus(Integer status) {this.status = status;
    }

    /**
     * Collects every match across all pages in page-then-colour order and returns null, not an
     * empty list, when nothing matches. A colour whose name is null makes equals throw
     * NullPointerException.
     */
    public List<SwatchColor> findColorsByName(String name) {
        List<SwatchColor> resultColors = null;
        for (SwatchPage p : getPages()) {
            for (SwatchColor c : p.getSwatchColors()) {
                if (c.getName().equals(name)) {
                    if (resultColors == null)
                        resultColors = new ArrayList<>();
                    resultColors.add(c);
                }
            }
        }
        return resultColors;
    }

    public void setHasNanoColors2(Boolean hasNanoColors2) {
        this.hasNanoColors2 = hasNanoColors2;
    }

    public void setHasNanoColors(Boolean hasNanoColors) {
        this.hasNanoColors = hasNanoColors;
    }


    /**
     * Passing null detaches the swatch: both the session and the DAO become null, and later
     * update(), delete() or an uncached getPages() throw DaoException.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        swatchDao = daoSession != null ? daoSession.getSwatchDao() : null;
    }


    public void delete() {
        if (swatchDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        swatchDao.b(this);
    }

    /**
     * Returns the first match in page-then-colour order, or null.
     */
    public SwatchColor findColorByName(String name) {
        for (SwatchPage p : getPages()) {
            for (SwatchColor c : p.getSwatchColors()) {
                if (c.getName().equals(name)) {
                    return c;
                }
            }
        }
        return null;
    }

    public static Swatch findByServerId(int serverId) {
        QueryBuilder<Swatch> queryBuilder = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
        queryBuilder.where(SwatchDao.Properties.SwatchServerID.a(serverId));
        List<Swatch> swatch_result = queryBuilder.d();
        return swatch_result.size() == 0 ? null : swatch_result.get(0);
    }

    /**
     * Linear scan that keeps the colour with the smallest rgbDistance; the start value 1000 acts
     * as a ceiling, because only distances strictly below the current best replace it. Example:
     * distances 12.5, 3.0, 3.0 pick the second colour, since the tie does not replace it. With no
     * colours, or every distance at 1000 or above, the result is null.
     */
    public SwatchColor findClosestColorRgb(RgbColor color) {
        SwatchColor closeColor = null;
        double d = 1000.0f;
        for (SwatchPage p : getPages()) {
            for (SwatchColor c : p.getSwatchColors()) {
                double dc = ColorUtils.rgbDistance(c.getPaletteRgb(), color);
                if (dc < d) {
                    d = dc;
                    closeColor = c;
                }
            }
        }
        return closeColor;
    }

    /**
     * Same scan as findClosestColorRgb, but it compares each colour's CIELAB fields (getLabColor)
     * with deltaE.
     */
    public SwatchColor findClosestColorLab(LabColor color) {
        SwatchColor closeColor = null;
        double d = 1000.0f;
        for (SwatchPage p : getPages()) {
            for (SwatchColor c : p.getSwatchColors()) {
                double dc = ColorUtils.deltaE(c.getLabColor(), color);
                if (dc < d) {
                    d = dc;
                    closeColor = c;
                }
            }
        }
        return closeColor;
    }

    /**
     * The code is shortened with the same StringUtils.truncate(…, 20) that one SwatchColor
     * constructor applies to shortName and codeName, so a long code is compared in the form those
     * fields were built in. The first colour matching either field is returned.
     */
    public SwatchColor findColorByCode(String code) {
        String alignedCode = StringUtils.truncate(code, 20);
        for (SwatchPage p : getPages()) {
            for (SwatchColor c : p.getSwatchColors()) {
                if (c.getShortName().equals(alignedCode) || c.getCodeName().equals(alignedCode)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Matches on each page's getPageNumber(), not on its index in the list, so numbering gaps or
     * list order do not matter; returns null when no page carries that number.
     */
    public SwatchPage getPageAt(int pagePosition) {
        List<SwatchPage> pageList = getPages();
        int size = pageList.size();
        for (int i=0; i<size; i++) {
            if(pageList.get(i).getPageNumber() == pagePosition)
                return pageList.get(i);
        }
        return null;
    }

    /**
     * Reads this instance's daoSession field directly, so the swatch must be attached. The query
     * uses three conditions, on the given colour's page id, its position and its name, and only
     * the first row or null is returned.
     */
    public SwatchColor findExistingColor(SwatchColor swatchColor) {
        QueryBuilder<SwatchColor> pb = daoSession.getSwatchColorDao().queryBuilder();
        pb.where(SwatchColorDao.Properties.SwatchPageId.a(swatchColor.getPageId()), SwatchColorDao.Properties.SwatchPagePosition.a(swatchColor.getPosition()), SwatchColorDao.Properties.Name.b(swatchColor.getName()));
        List<SwatchColor> sc = pb.d();
        return sc.size() == 0 ? null : sc.get(0);
    }

    /**
     * Gathers every colour of every page before deleting anything, then hands colours, pages and
     * finally the swatch itself to their DAOs in that order, children before parents. The closing
     * delete() needs the swatch attached and throws DaoException otherwise.
     */
    public static void deleteWithContent(Swatch swatch) {
        List<SwatchPage> swatchPages = swatch.getPages();
        List<SwatchColor> colorsToDelete = new ArrayList<>();
        for (SwatchPage page : swatchPages) {
            colorsToDelete.addAll(page.getSwatchColors());
        }
        ColorcatchApplication.getInstance().daoSession.getSwatchColorDao().a(colorsToDelete);
        ColorcatchApplication.getInstance().daoSession.getSwatchPageDao().a(swatchPages);
        swatch.delete();
    }

    /**
     * Adds attributes to a tag the caller has already opened; SwatchColor.writeXml calls this
     * before writing its own attributes. A null serverId fails when it is unboxed for
     * Long.toString, and that error, like any serializer error, is rethrown wrapped in a
     * RuntimeException.
     */
    public void writeXml(XmlSerializer xmlSerializer) {
        try {
            xmlSerializer.attribute("", "swatchName", getName());
            xmlSerializer.attribute("", "swatchServerID", Long.toString(getServerId()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A new swatch starts with no nano colours, the epoch date (new Date(0)) and IMPORT status,
     * and is passed to the session's SwatchDao before being returned.
     */
    public static Swatch createSwatch(String name, long serverId) {
        Swatch swatch = new Swatch();
        swatch.setName(name);
        swatch.setServerId(serverId);
        swatch.setHasNanoColors(false);
        swatch.setDate(new Date(0));
        swatch.setStatus(SWATCH_STATUS_IMPORT);
        ColorcatchApplication.getInstance().daoSession.getSwatchDao().g(swatch);
        return swatch;
    }

    /**
     * Uses the integer resource as the server id. A swatch that is not found is skipped without
     * notice; otherwise the designer is set and written with update().
     */
    public static void setDesignerFromResource(Resources resources, int id, String designer) {
        Swatch swatch = findByServerId(resources.getInteger(id));
        if (swatch != null) {
            swatch.setDesigner(designer);
            swatch.update();
        }
    }


    /**
     * The labels carry surrounding spaces so they can be concatenated into log text such as
     * SwatchColor.toString(). Codes without a case, including SWATCH_STATUS_IMPORT (5), give "
     * unknown ".
     */
    public static String getStatusLabel(int status){
        String label;
        switch (status) {
            case Swatch.SWATCH_STATUS_TEMPORARY:
                label = " temporary ";
                break;
            case Swatch.SWATCH_STATUS_ACTIF:
                label = " actif";
                break;
            case Swatch.SWATCH_STATUS_INVISIBLE:
                label = " invisible ";
                break;
            case Swatch.SWATCH_STATUS_SHOP:
                label = " shop ";
                break;
            case Swatch.SWATCH_STATUS_DESACTIVATE:
                label = " desactivate ";
                break;
            case Swatch.SWATCH_STATUS_ACTIF_WEB:
                label = " actif web";
                break;
            default:
                label = " unknown ";
                break;
        }
        return label;
    }

    // The catalogue header lines 2, 3, 5 and 6 are the colour name prefix and suffix and the CMYK
    // and RGB profile texts, stored in the columns SwatchDao maps to these fields.

    public String getRgbInfo() { return altName == null ? "" : altName; }

    /**
     * Like getRgbInfo, returns an empty string instead of null, so the text can be shown without a
     * null check.
     */
    public String getCmykInfo() { return inappId == null ? "" : inappId; }

    /** The colour wall a swatch belongs to is its id on the server (0 when it has none). */
    public long getColorwallId() { return serverId == null ? 0 : serverId; }
}
