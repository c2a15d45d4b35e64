/*
 * Installs and refreshes the swatch catalogue from the asset files and reports whether textures
 * exist. catalogueFiles lists the .csv assets in a fixed sorted order, and serverId turns each
 * name and its place in that list into a server id. install hands every file to SwatchManager with
 * that id, while updateSwatches refreshes only files whose id is already stored. isInstalled
 * counts stored swatches and guards startInstall and loadResourcesForced, so a repeated call does
 * nothing unless it is forced.
 */
package com.renrito.colorcatch;

import android.content.res.Resources;
import android.util.Log;

import com.renrito.colorcatch.datamodel.Swatch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Diagnostics;
import unnamed.SwatchManager;

/**
 * Base of the flavour installers that ColorcatchApplication loads by name. It installs the swatch
 * catalogue shipped in assets/swatchs/: every ".csv" file there (not the harmony list
 * "tollens_harmonies" nor the logos) is one swatch, whose server id is the number that starts its file name
 * ("12_name.csv" is swatch 12; a name with no leading number takes its 1-based position).
 * A flavour gives no app or public key: both throw MissingAppKeyException.
 */
public abstract class BaseAppInstaller implements ColorcatchApplication.AppInstaller {
    private static final String TAG = "AppInstaller";
    public static final String SWATCH_FOLDER = "swatchs";

    /** Thrown when a build holds no key for billing or for the app. */
    public static class MissingAppKeyException extends Exception {
        public MissingAppKeyException(String message) {
            super(message);
        }
    }

    @Override
    public String getAppKey(Resources res) throws MissingAppKeyException {
        throw new MissingAppKeyException("No app key in this build");
    }

    @Override
    public String getPublicKey(Resources res) throws MissingAppKeyException {
        throw new MissingAppKeyException("No public key in this build");
    }

    /** Installs every catalogue swatch of the assets with status 1. */
    @Override
    public void install() {
        List<String> files = catalogueFiles();
        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i);
            Diagnostics.log(Log.INFO, TAG, "Installing swatch " + file);
            // The index i passed to serverId is the file's place in the sorted list, which is why
            // install and updateSwatches must list the files the same way.
            SwatchManager.installSwatch(file, serverId(file, i), 1, null);
        }
    }

    @Override
    public void startInstall() {
        if (!isInstalled()) {
            install();
        }
    }

    /** @return true when the database holds at least one swatch. */
    @Override
    public boolean isInstalled() {
        // A single stored swatch is enough, whether or not it came from this catalogue.
        return ColorcatchApplication.getInstance().daoSession.getSwatchDao().count() > 0;
    }

    /** The installer works and logs the same in every mode. */
    @Override
    public void setDebugMode(boolean debug) {
    }

    /** Updates the installed catalogue swatches from their asset files. */
    @Override
    public void updateSwatches(Resources resources) {
        List<String> files = catalogueFiles();
        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i);
            int id = serverId(file, i);
            // Only swatches already stored are refreshed; an asset file whose id has no stored
            // swatch is skipped, not installed.
            if (Swatch.findByServerId(id) != null) {
                SwatchManager.updateSwatchFromFile(file, id, null);
            }
        }
    }

    @Override
    public void updateSwatchesFromAssets(Resources resources) {
        updateSwatches(resources);
    }

    @Override
    public void loadResources(Resources resources) {
        loadResourcesForced(resources, false);
    }

    /** Installs the catalogue when none is installed, or always when forced. */
    @Override
    public void loadResourcesForced(Resources resources, boolean forced) {
        // loadResources passes false, so it only fills an empty table; true installs the catalogue
        // again over whatever is stored.
        if (forced || !isInstalled()) {
            install();
        }
    }

    /** @return true when the assets ship textures or textures were imported. */
    @Override
    public boolean hasTextures() {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        try {
            String[] textures = app.getAssets().list("textures");
            // An empty or null listing, like an IOException, falls through to the imported flag.
            if (textures != null && textures.length > 0) {
                return true;
            }
        } catch (IOException e) {
            // no texture assets
        }
        return app.hasImportedTextures;
    }

    /**
     * Returns bare file names, not paths, sorted so every call gives the same order and so the
     * same fallback ids; on an IOException the error is logged and the list stays empty.
     */
    public List<String> catalogueFiles() {
        List<String> files = new ArrayList<>();
        try {
            String[] names = ColorcatchApplication.getInstance().getAssets().list(SWATCH_FOLDER);
            if (names != null) {
                for (String name : names) {
                    if (name.endsWith(".csv")) {
                        files.add(name);
                    }
                }
            }
        } catch (IOException e) {
            Diagnostics.log(Log.ERROR, TAG, "Unable to list the swatch assets", e);
        }
        // String order, so "10_b.csv" comes before "2_a.csv"; numbered files keep their own ids
        // either way.
        Collections.sort(files);
        return files;
    }

    /**
     * Reads the run of digits at the start of the name: "12_name.csv" gives 12, "007_x.csv" gives
     * 7, and "name.csv" at index 4 gives 5. Digits beyond the int range make Integer.parseInt
     * throw NumberFormatException.
     */
    public static int serverId(String fileName, int index) {
        int end = 0;
        while (end < fileName.length() && Character.isDigit(fileName.charAt(end))) {
            end++;
        }
        return end > 0 ? Integer.parseInt(fileName.substring(0, end)) : index + 1;
    }
}
