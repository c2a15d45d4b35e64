/*
 * Holds one row of application-wide settings mapped by ApplicationStateDao. The row has an id, app
 * version, two strings, a restore flag, a working color position and the id of a default Swatch.
 * attachDaoSession links the entity to a session and its DAO. getSwatch then resolves the default
 * swatch lazily through SwatchDao and caches it by id, while setSwatch keeps the object,
 * defaultSwatchId and the cache in step. update hands the entity to its DAO.
 */
package com.renrito.colorcatch.datamodel;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "APPLICATION_STATE".
 */
public class ApplicationState {

    public Long rowId;
    public Double appVersion;
    public String colorcatchPass;
    public String colorcatchSN;
    public Boolean didInAppRestore;
    public Integer workingColorPos;
    public Long defaultSwatchId;

    /** Used to resolve relations */
    public transient DaoSession daoSession;

    /** Used for active entity operations. */
    public transient ApplicationStateDao dao;

    /**
     * Cached swatch, valid only while cachedSwatchId equals defaultSwatchId.
     */
    public Swatch swatch;
    /**
     * Id the cached swatch was resolved for; null forces a lookup on the next getSwatch.
     */
    public transient Long cachedSwatchId;

    public static int COLOR_CREATION_TYPE_DEFAULT = 1;
    public static int COLOR_CREATION_TYPE_SEARCH = 3;
    public static int COLOR_CREATION_TYPE_CLOSESTCOLOR = 4;
    public static int COLOR_CREATION_TYPE_COLORCATCH = 2;

    /**
     * Takes the value 1, the same as COLOR_CREATION_TYPE_DEFAULT, so the two cannot be told apart
     * by value.
     */
    public static int COLOR_CREATION_TYPE_SWATCH = COLOR_CREATION_TYPE_DEFAULT;
    public static int COLOR_CREATION_TYPE_WHEEL = 0;

    public ApplicationState() {
    }

    public ApplicationState(Long rowId, Double appVersion, String colorcatchPass, String colorcatchSN, Boolean didInAppRestore, Integer workingColorPos, Long defaultSwatchId) {
        this.rowId = rowId;
        this.appVersion = appVersion;
        this.colorcatchPass = colorcatchPass;
        this.colorcatchSN = colorcatchSN;
        this.didInAppRestore = didInAppRestore;
        this.workingColorPos = workingColorPos;
        this.defaultSwatchId = defaultSwatchId;
    }

    /** Called by the DAO when the entity is attached. */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears dao as well, and update then throws.
        dao = daoSession != null ? daoSession.getApplicationStateDao() : null;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public Double getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(Double appVersion) {
        this.appVersion = appVersion;
    }

    public String getColorcatchPass() {
        return colorcatchPass;
    }

    public void setColorcatchPass(String colorcatchPass) {
        this.colorcatchPass = colorcatchPass;
    }

    public String getColorcatchSN() {
        return colorcatchSN;
    }

    public void setColorcatchSN(String colorcatchSN) {
        this.colorcatchSN = colorcatchSN;
    }

    public Boolean getDidInAppRestore() {
        return didInAppRestore;
    }

    public void setDidInAppRestore(Boolean didInAppRestore) {
        this.didInAppRestore = didInAppRestore;
    }

    public Integer getWorkingColorPos() {
        return workingColorPos;
    }

    public void setWorkingColorPos(Integer workingColorPos) {
        this.workingColorPos = workingColorPos;
    }

    public Long getDefaultSwatchId() {
        return defaultSwatchId;
    }

    public void setDefaultSwatchId(Long defaultSwatchId) {
        this.defaultSwatchId = defaultSwatchId;
    }

    public void setSwatch(Swatch swatch) {
        synchronized (this) {
            this.swatch = swatch;
            // A null swatch clears the foreign key. Setting both id fields to the same value means
            // getSwatch sees no change and does not reload.
            defaultSwatchId = swatch == null ? null : swatch.getId();
            cachedSwatchId = defaultSwatchId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Swatch getSwatch() {
        Long __key = this.defaultSwatchId;
        // Reloads only when the key differs from the one last resolved. For example,
        // setDefaultSwatchId(7) while cachedSwatchId is 5 triggers a lookup; a null
        // defaultSwatchId with a null cache also triggers one.
        if (cachedSwatchId == null || !cachedSwatchId.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchDao targetDao = daoSession.getSwatchDao();
            Swatch swatchNew = targetDao.h(__key);
            // The lookup runs outside the lock; only the paired assignment of the result and its
            // key is synchronized, so the two always match.
            synchronized (this) {
                swatch = swatchNew;
            	cachedSwatchId = __key;
            }
        }
        return swatch;
    }

    /** Passes this entity to its DAO for updating. Entity must be attached to an entity context. */
    public void update() {
        // An entity that was never attached, or was attached with a null session, cannot be
        // updated.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.k(this);
    }

}
