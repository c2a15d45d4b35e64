/*
 * Represents a harmony: an id, a type, a project id, a position, a swatch page id, and a lazily
 * loaded list of HarmonyColor rows. getHarmonyColors fetches that list once through the attached
 * DaoSession and keeps it. getHarmonyColorsOrNull and getSwatchColors build on it: the first turns
 * a detached entity into null, and the second returns null when no colors exist. Some accessors
 * are named differently from their fields: the HarmonyCustomerId accessors work on projectId, the
 * ReferenceSwatchColorId accessors on swatchPageId, and the CompanyId accessors on position.
 */
package com.renrito.colorcatch.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Harmony {

    public Long id;
    public Integer harmonyType;
    public Long projectId;
    public Integer position;
    public Long swatchPageId;

    /** Used to resolve relations */
    transient public DaoSession daoSession;

    /** To-many relationship, resolved on first access. */
    public List<HarmonyColor> harmonyColors;

    public Harmony() { }

    public void setHarmonyCustomerId(Long projectId) {
        this.projectId = projectId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setReferenceSwatchColorId(Long swatchPageId) {
        this.swatchPageId = swatchPageId;
    }

    public Long getHarmonyCustomerId() {
        return projectId;
    }

    public Integer getHarmonyType() {
        return harmonyType;
    }

    public Long getId() {
        return id;
    }

    public Long getReferenceSwatchColorId() {
        return swatchPageId;
    }

    /**
     * Returns null rather than an empty list when there are no colors or none resolves; for
     * example, three HarmonyColors where one getSwatchColorOrNull returns null give a list of two,
     * in the original order. When detached, this method throws the DaoException from
     * getHarmonyColors.
     */
    public List<SwatchColor> getSwatchColors() {
        List<HarmonyColor> colors = getHarmonyColors();

        List<SwatchColor> swatchColors = null;

        if (colors == null || colors.isEmpty()) return swatchColors;

        for (HarmonyColor col : colors) {
            SwatchColor sc = col.getSwatchColorOrNull();
            if (sc != null) {
                if (swatchColors == null) swatchColors = new ArrayList<>();
                swatchColors.add(sc);
            }
        }

        return swatchColors;
    }

    public Harmony(Long id,Integer harmonyType, Long projectId, Integer position, Long
            swatchPageId) {
        this.id = id;
        this.harmonyType = harmonyType;
        this.projectId = projectId;
        this.position = position;
        this.swatchPageId = swatchPageId;
    }

    public Integer getCompanyId() {
        return position;
    }

    public void setHarmonyType(Integer harmonyType){
        this.harmonyType = harmonyType;
    }

    /**
     * The DaoException that getHarmonyColors throws for a detached entity is swallowed here, so
     * the caller gets null.
     */
    public List<HarmonyColor> getHarmonyColorsOrNull(){

        List<HarmonyColor> colors = null;

        try {
            colors = getHarmonyColors();
        } catch (DaoException e){
            // catch exception and assume no color exists
        }

        return colors;

    }


    public void setCompanyId(Integer position){
        this.position = position;
    }

    /** Loads the harmony colors on first access; throws if the entity is detached from a session. */
    public List<HarmonyColor> getHarmonyColors() {
        // The query runs outside the lock, and only the first result is stored, so two racing
        // callers may both query but afterwards both see the same list. Once stored, the list is
        // never reloaded, so later changes to HARMONY_COLOR do not show up in this object.
        if (harmonyColors == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            HarmonyColorDao targetDao = daoSession.getHarmonyColorDao();
            List<HarmonyColor> harmonyColorsNew = targetDao._queryHarmony_HarmonyColors( id);
            synchronized (this) {
                if(harmonyColors == null) {
                    harmonyColors = harmonyColorsNew;
                }
            }
        }
        return harmonyColors;
    }

    /** Attaches this entity to a DAO session. */
    public void attach(DaoSession daoSession) {
        // Passing null detaches the entity, and later lazy loads then throw DaoException.
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getHarmonyDao();
        }
    }

}
