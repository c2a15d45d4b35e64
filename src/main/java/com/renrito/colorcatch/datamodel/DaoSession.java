/*
 * Holds one set of the twelve DAOs for a session. The constructor works in three phases that must
 * stay in this order. First, for each DAO class it takes the config from the master's map, clones
 * it, and initialises its identity scope with the given type. Next, it builds each DAO on its
 * config and on this session. Last, it registers each DAO under its entity class. DAOs and the
 * entities they attach keep this session, which is how lazy relations such as
 * Harmony.getHarmonyColors reach other DAOs.
 */
package com.renrito.colorcatch.datamodel;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import unnamed.AbstractDao;
import unnamed.AbstractDaoSession;
import unnamed.DaoConfig;
import unnamed.Database;

public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each owned by this session; the DAO field with the same prefix is built
     * on it.
     */
    public final DaoConfig colorSampleConfig;
    public final DaoConfig photoConfig;
    public final DaoConfig textureConfig;
    public final DaoConfig applicationStateConfig;
    public final DaoConfig harmonyColorConfig;
    public final DaoConfig swatchColorConfig;
    public final DaoConfig swatchPageConfig;
    public final DaoConfig projectConfig;
    public final DaoConfig swatchConfig;
    public final DaoConfig textureGroupConfig;
    public final DaoConfig colorConfig;
    public final DaoConfig harmonyConfig;

    /**
     * Set once in the constructor and final, so every getter returns the same instance for the
     * session's whole life.
     */
    public final ColorSampleDao colorSampleDao;
    public final PhotoDao photoDao;
    public final TextureDao textureDao;
    public final ApplicationStateDao applicationStateDao;
    public final HarmonyColorDao harmonyColorDao;
    public final SwatchColorDao swatchColorDao;
    public final SwatchPageDao swatchPageDao;
    public final ProjectDao projectDao;
    public final SwatchDao swatchDao;
    public final TextureGroupDao textureGroupDao;
    public final ColorDao colorDao;
    public final HarmonyDao harmonyDao;

    /**
     * daoConfigMap must contain all twelve DAO classes; a missing key gives null, and the clone()
     * call then throws a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // initIdentityScope is called only on the result of clone(), never on the map's own entry.
        colorSampleConfig = daoConfigMap.get(ColorSampleDao.class).clone();
        colorSampleConfig.initIdentityScope(type);

        photoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoConfig.initIdentityScope(type);

        textureConfig = daoConfigMap.get(TextureDao.class).clone();
        textureConfig.initIdentityScope(type);

        applicationStateConfig = daoConfigMap.get(ApplicationStateDao.class).clone();
        applicationStateConfig.initIdentityScope(type);

        harmonyColorConfig = daoConfigMap.get(HarmonyColorDao.class).clone();
        harmonyColorConfig.initIdentityScope(type);

        swatchColorConfig = daoConfigMap.get(SwatchColorDao.class).clone();
        swatchColorConfig.initIdentityScope(type);

        swatchPageConfig = daoConfigMap.get(SwatchPageDao.class).clone();
        swatchPageConfig.initIdentityScope(type);

        projectConfig = daoConfigMap.get(ProjectDao.class).clone();
        projectConfig.initIdentityScope(type);

        swatchConfig = daoConfigMap.get(SwatchDao.class).clone();
        swatchConfig.initIdentityScope(type);

        textureGroupConfig = daoConfigMap.get(TextureGroupDao.class).clone();
        textureGroupConfig.initIdentityScope(type);

        colorConfig = daoConfigMap.get(ColorDao.class).clone();
        colorConfig.initIdentityScope(type);

        harmonyConfig = daoConfigMap.get(HarmonyDao.class).clone();
        harmonyConfig.initIdentityScope(type);

        // DAOs are built only after all configs are ready; each DAO also gets this session, and
        // entities attached through it use the session to resolve relations.
        colorSampleDao = new ColorSampleDao(colorSampleConfig, this);
        photoDao = new PhotoDao(photoConfig, this);
        textureDao = new TextureDao(textureConfig, this);
        applicationStateDao = new ApplicationStateDao(applicationStateConfig, this);
        harmonyColorDao = new HarmonyColorDao(harmonyColorConfig, this);
        swatchColorDao = new SwatchColorDao(swatchColorConfig, this);
        swatchPageDao = new SwatchPageDao(swatchPageConfig, this);
        projectDao = new ProjectDao(projectConfig, this);
        swatchDao = new SwatchDao(swatchConfig, this);
        textureGroupDao = new TextureGroupDao(textureGroupConfig, this);
        colorDao = new ColorDao(colorConfig, this);
        harmonyDao = new HarmonyDao(harmonyConfig, this);

        // Maps each entity class to its DAO, for example ColorSample.class to colorSampleDao.
        registerDao(ColorSample.class, colorSampleDao);
        registerDao(Photo.class, photoDao);
        registerDao(Texture.class, textureDao);
        registerDao(ApplicationState.class, applicationStateDao);
        registerDao(HarmonyColor.class, harmonyColorDao);
        registerDao(SwatchColor.class, swatchColorDao);
        registerDao(SwatchPage.class, swatchPageDao);
        registerDao(Project.class, projectDao);
        registerDao(Swatch.class, swatchDao);
        registerDao(TextureGroup.class, textureGroupDao);
        registerDao(Color.class, colorDao);
        registerDao(Harmony.class, harmonyDao);
    }
    
    /**
     * Calls a() on the same twelve configs the constructor set up, so a DAO added to the session
     * needs a line here as well.
     */
    public void clearIdentityScopes() {
        colorSampleConfig.a();
        photoConfig.a();
        textureConfig.a();
        applicationStateConfig.a();
        harmonyColorConfig.a();
        swatchColorConfig.a();
        swatchPageConfig.a();
        projectConfig.a();
        swatchConfig.a();
        textureGroupConfig.a();
        colorConfig.a();
        harmonyConfig.a();
    }

    /**
     * Entities use these getters during lazy loads; for example, HarmonyColor.getSwatchColor calls
     * getSwatchColorDao.
     */
    public ColorSampleDao getColorSampleDao() {
        return colorSampleDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public TextureDao getTextureDao() {
        return textureDao;
    }

    public ApplicationStateDao getApplicationStateDao() {
        return applicationStateDao;
    }

    public HarmonyColorDao getHarmonyColorDao() {
        return harmonyColorDao;
    }

    public SwatchColorDao getSwatchColorDao() {
        return swatchColorDao;
    }

    public SwatchPageDao getSwatchPageDao() {
        return swatchPageDao;
    }

    public ProjectDao getProjectDao() {
        return projectDao;
    }

    public SwatchDao getSwatchDao() {
        return swatchDao;
    }

    public TextureGroupDao getTextureGroupDao() {
        return textureGroupDao;
    }

    public ColorDao getColorDao() {
        return colorDao;
    }

    public HarmonyDao getHarmonyDao() {
        return harmonyDao;
    }

}
