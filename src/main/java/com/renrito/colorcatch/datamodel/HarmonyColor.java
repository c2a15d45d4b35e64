/*
 * Links one Harmony to one SwatchColor by primitive id fields, with an optional colorPosition.
 * getHarmony and getSwatchColor load the linked objects through the attached DaoSession. Each
 * caches its result along with the key it was loaded for, and reloads only when the id field has
 * changed since. setHarmony and setSwatchColor update the object, the id and the cached key
 * together. getSwatchColorOrNull is a route that never throws and also works for rows not yet
 * stored.
 */
package com.renrito.colorcatch.datamodel;

import org.greenrobot.greendao.DaoException;

public class HarmonyColor {

    public Long id;
    public Integer colorPosition;
    /**
     * Both ids are primitives, so they are never null and default to 0 until set; this matches the
     * NOT NULL columns in HarmonyColorDao.
     */
    public long harmonyId;
    public long swatchColorId;
    public Harmony harmony;
    public SwatchColor swatchColor;

    /** Key for which the harmony was last resolved. */
    transient public Long harmony__resolvedKey;

    /** Key for which the swatch color was last resolved. */
    transient public Long swatchColor__resolvedKey;

    /** Used to resolve relations */
    transient public DaoSession daoSession;

    public HarmonyColor() {
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSwatchColorId(long swatchColorId) {
        this.swatchColorId = swatchColorId;
    }

    public long getHarmonyId() {
        return harmonyId;
    }

    public Long getId() {
        return id;
    }

    public SwatchColor getSwatchColor() {
        // For example, with swatchColorId 5 and no resolved key, the swatch color with key 5 is
        // loaded and cached; after setSwatchColorId(7), the cached key 5 no longer equals 7, so
        // the next call loads again.
        long __key = this.swatchColorId;
        if (swatchColor__resolvedKey == null || !swatchColor__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SwatchColorDao targetDao = daoSession.getSwatchColorDao();
            SwatchColor swatchColorNew = targetDao.load(__key);
            synchronized (this) {
                swatchColor = swatchColorNew;
            	swatchColor__resolvedKey = __key;
            }
        }
        return swatchColor;
    }

    public long getSwatchColorId() {
        return swatchColorId;
    }

    public SwatchColor getSwatchColorOrNull(){

        // A null id means the row has not been inserted yet; the session path is skipped and the
        // swatch color is looked up by swatchColorId through SwatchColor.findById.
        Long id = getId();

        SwatchColor sColor = null;

        if (id == null) {
            return SwatchColor.findById(getSwatchColorId());
        }

        // A detached entity makes getSwatchColor throw DaoException, which is turned into null
        // here.
        try {
            sColor = getSwatchColor();
        } catch (DaoException e) {
            sColor = null;
        }

        return sColor;

    }

    public HarmonyColor(Long id,Integer colorPosition, long harmonyId, long swatchColorId) {
        this.id = id;
        this.colorPosition = colorPosition;
        this.harmonyId = harmonyId;
        this.swatchColorId = swatchColorId;
    }

    public Integer getColorPosition() {
        return colorPosition;
    }

    public Harmony getHarmony() {
        long __key = this.harmonyId;
        // Uses the same cache-by-key rule as getSwatchColor, keyed on harmonyId.
        if (harmony__resolvedKey == null || !harmony__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HarmonyDao targetDao = daoSession.getHarmonyDao();
            Harmony harmonyNew = targetDao.load(__key);
            synchronized (this) {
                harmony = harmonyNew;
            	harmony__resolvedKey = __key;
            }
        }
        return harmony;
    }

    public void setColorPosition(Integer colorPosition){
        this.colorPosition = colorPosition;
    }

    public void setHarmonyId(long harmonyId) {
        this.harmonyId = harmonyId;
    }

    public void setHarmony(Harmony harmony) {
        // Null is rejected because harmonyId is a primitive backing a NOT NULL column.
        if (harmony == null) {
            throw new DaoException("To-one property 'harmonyId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.harmony = harmony;
            // The given harmony must already have an id, since its Long is unboxed into the
            // primitive field; storing the same id as the resolved key lets the next getHarmony
            // return this object without a load.
            harmonyId = harmony.getId();
            harmony__resolvedKey = harmonyId;
        }
    }

    public void setSwatchColor(SwatchColor swatchColor) {
        if (swatchColor == null) {
            throw new DaoException("To-one property 'swatchColorId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.swatchColor = swatchColor;
            // Same rule as setHarmony: the swatch color needs a non-null id, and the cached key is
            // set so that no reload happens.
            swatchColorId = swatchColor.getId();
            swatchColor__resolvedKey = swatchColorId;
        }
    }

    /** Attaches this entity to a DAO session. */
    public void attach(DaoSession daoSession) {
        // Passing null detaches the entity, so later getHarmony or getSwatchColor calls throw
        // DaoException.
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getHarmonyColorDao();
        }
    }
}
