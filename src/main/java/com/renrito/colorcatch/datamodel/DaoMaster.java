/*
 * Fixes the schema at version 1 and lists all twelve DAO classes. createAllTables and
 * dropAllTables call each DAO's static createTable or dropTable in one fixed order. The
 * constructor registers the same twelve classes, and newSession passes the resulting config map to
 * DaoSession, which looks up every one of them, so a new DAO must be added to all three lists.
 * OpenHelper creates the tables on a fresh database; DevOpenHelper rebuilds them on upgrade.
 */
package com.renrito.colorcatch.datamodel;

import android.content.Context;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import unnamed.AbstractDaoMaster;
import unnamed.Database;
import unnamed.DatabaseOpenHelper;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/ 
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the open helper and the superclass constructor, so both work with the same
     * version.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // The ifNotExists flag is passed unchanged to every table, so either all creates tolerate
        // an existing table or none do.
        ColorSampleDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        TextureDao.createTable(db, ifNotExists);
        ApplicationStateDao.createTable(db, ifNotExists);
        HarmonyColorDao.createTable(db, ifNotExists);
        SwatchColorDao.createTable(db, ifNotExists);
        SwatchPageDao.createTable(db, ifNotExists);
        ProjectDao.createTable(db, ifNotExists);
        SwatchDao.createTable(db, ifNotExists);
        TextureGroupDao.createTable(db, ifNotExists);
        ColorDao.createTable(db, ifNotExists);
        HarmonyDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a table that is already missing does not stop the rest from being
        // dropped.
        ColorSampleDao.dropTable(db, ifExists);
        PhotoDao.dropTable(db, ifExists);
        TextureDao.dropTable(db, ifExists);
        ApplicationStateDao.dropTable(db, ifExists);
        HarmonyColorDao.dropTable(db, ifExists);
        SwatchColorDao.dropTable(db, ifExists);
        SwatchPageDao.dropTable(db, ifExists);
        ProjectDao.dropTable(db, ifExists);
        SwatchDao.dropTable(db, ifExists);
        TextureGroupDao.dropTable(db, ifExists);
        ColorDao.dropTable(db, ifExists);
        HarmonyDao.dropTable(db, ifExists);
    }
    
    /**
     * Creates all tables of the schema.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void a(Database db) {
            // false gives a plain CREATE TABLE, which is meant for an empty database; an existing
            // table makes it fail.
            createAllTables(db, false);
        }
    }
    
    /**
     * Drops and recreates all tables on upgrade.
     */
    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            String msg="Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables";
            // Every table is dropped with IF EXISTS and then recreated through a(db), so any
            // version change discards all stored rows.
            dropAllTables(db, true);
            a(db);
        }

    }

    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession's constructor reads each class's config from daoConfigMap; if a class is not
        // registered here, that lookup returns null and building the session fails.
        registerDaoClass(ColorSampleDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(TextureDao.class);
        registerDaoClass(ApplicationStateDao.class);
        registerDaoClass(HarmonyColorDao.class);
        registerDaoClass(SwatchColorDao.class);
        registerDaoClass(SwatchPageDao.class);
        registerDaoClass(ProjectDao.class);
        registerDaoClass(SwatchDao.class);
        registerDaoClass(TextureGroupDao.class);
        registerDaoClass(ColorDao.class);
        registerDaoClass(HarmonyDao.class);
    }
    
    public DaoSession newSession() {
        // Each call returns a new session with a Session identity scope over the same database and
        // config map.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
}
