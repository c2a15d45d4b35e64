/*
 * Android Application subclass that holds the app-wide greenDAO session, the cached swatch,
 * colour-sample and project lists, the current selection and the Bluetooth and USB device state,
 * all shared with activities through the static instance. onCreate loads an installer class by
 * name, copies a decrypted bundled database on first run, opens the DAO session and registers the
 * Bluetooth and USB receivers. startApplication, reached through onResumeState while projects is
 * still null, then builds the schema with initDatabase on a fresh install or patches it with
 * upgradeDatabase when the stored app version is older, and fills the caches in a fixed order.
 * Schema changes go through addColumn, whose boolean result tells whether a column was really
 * added, and upgradeDatabase uses it to run one-off data fixes. connectUsbDevice,
 * disconnectUsbDevice and the two receivers keep the device fields consistent with each other.
 */
package com.renrito.colorcatch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.datamodel.ApplicationStateDao;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorDao;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.ColorSampleDao;
import com.renrito.colorcatch.datamodel.DaoMaster;
import com.renrito.colorcatch.datamodel.DaoSession;
import com.renrito.colorcatch.datamodel.HarmonyColorDao;
import com.renrito.colorcatch.datamodel.HarmonyDao;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.PhotoDao;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.ProjectDao;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchColorDao;
import com.renrito.colorcatch.datamodel.SwatchDao;
import com.renrito.colorcatch.datamodel.SwatchPage;
import com.renrito.colorcatch.datamodel.SwatchPageDao;
import com.renrito.colorcatch.datamodel.TextureDao;
import com.renrito.colorcatch.datamodel.TextureGroupDao;
import com.renrito.colorcatch.gui.directories.SellingPoint;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.utils.ImageLoader;
import com.renrito.colordesign.R;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.DaoException;

import unnamed.AbstractDao;
import unnamed.AmazonPurchasingListener;
import unnamed.AmazonPurchasingObserver;
import unnamed.BitmapUtils;
import unnamed.BluetoothStateNames;
import unnamed.Diagnostics;
import unnamed.ColorcatchDevice;
import unnamed.CryptoUtils;
import unnamed.Database;
import unnamed.DbUtils;
import unnamed.Fabric;
import unnamed.FileUtils;
import unnamed.HarmonyHelper;
import unnamed.NanoDevice;
import unnamed.PaintingProcessor;
import unnamed.PrefsHelper;
import unnamed.QueryBuilder;
import unnamed.SafeUtils;
import unnamed.StoreType;
import unnamed.SwatchManager;

import static android.util.Log.DEBUG;
import static android.util.Log.ERROR;
import static android.util.Log.INFO;
import static android.util.Log.VERBOSE;
import static android.util.Log.WARN;

public class ColorcatchApplication extends Application {

    /**
     * Used as the log tag by BluetoothStateReceiver for every scan-mode and adapter-state message.
     */
    public static final String BT_CHANGE_SCAN_MODE_RESPONSE = "BtBcReceiver";
    /**
     * Preference key for the search-name rebuild: 0 is written by onCreate when the key is absent,
     * -1 while updateNameSearch runs, and 1 once it finishes or once a complete database has been
     * installed. startApplication reruns the rebuild whenever the value is not 1, so a run cut off
     * while at -1 is repeated on the next start.
     */
    public static final String NAME_SEARCH_DATABASE_UPDATE = "name_search_database_update";
    /**
     * Assigned at the start of onCreate, so getInstance returns null before that, and getContext
     * throws a NullPointerException because it dereferences this field.
     */
    public static ColorcatchApplication instance;
    /**
     * Writable database opened in onCreate. initDatabase, upgradeDatabase, addColumn and
     * fixColorTable run raw SQL against it, and daoSession is built on top of it.
     */
    public Database database;
    public DaoSession daoSession;
    public List<SellingPoint> sellingPointsA;
    public List<SellingPoint> sellingPointsB;
    public List<SellingPoint> sellingPointsC;
    /**
     * Smaller of the screen width and height in pixels, computed lazily by getScreenMinSize. A
     * value of 0 or less means it has not been computed yet.
     */
    public int screenMinSize;
    public Date startDate;
    public double latitude;
    public double accuracy;
    public Location location;
    public boolean hasLocation;
    public boolean locationFound;
    public boolean colorDesignOnly;
    public double longitude;
    public boolean hasLongitude;
    public boolean hasLatitude;
    public boolean hasAccuracy;
    public boolean initialized;
    public boolean restarting;
    public boolean backgrounded;
    /**
     * Installer loaded by name for the current package
     */
    public AppInstaller appInstaller;
    /**
     * True while the names for search are being updated
     */
    public boolean updatingNames;
    public AmazonPurchasingObserver swatchHelper;
    public AmazonPurchasingListener sampleHelper;
    public ImageLoader imageLoader;
    /**
     * Swatches filtered by status and sorted by name in loadSwatches. countSelectedSwatches and
     * SwatchLoaderThread read this cached list rather than the database.
     */
    public List<Swatch> swatches;
    /**
     * Colour samples of type 0, oldest first, filled by loadMyColors with their colours already
     * loaded.
     */
    public List<ColorSample> myColors;
    /**
     * Null until loadProjects runs inside startApplication, and onResumeState uses that null to
     * decide whether the application still has to be started.
     */
    public List<Project> projects;
    /**
     * Taken from the stored ApplicationState, or else looked up by the default_swatch_id resource.
     * checkSwatches marks it synced when no other swatch is.
     */
    public Swatch defaultSwatch;
    /**
     * Replaced by a new receiver on every registerBluetoothReceiver call; onTrimMemory unregisters
     * whichever instance is stored here at that moment.
     */
    public BluetoothStateReceiver bluetoothReceiver;
    /**
     * Initialised from the adapter in onCreate, then kept up to date by BluetoothStateReceiver
     * through setBluetoothEnabled. The receiver uses it to react only to real on/off transitions.
     */
    public boolean bluetoothEnabled;
    public PaintingProcessor paintingProcessor;
    public boolean magicPaintingFinished;
    public boolean colorcatchConnected;
    /** Set by the colour selection screen from its caller's "isColorDesign" extra (photo picker). */
    public boolean photoPickerMode;
    /**
     * Store the app comes from, 2 for the Amazon App Store
     */
    public int packageType;
    /**
     * Stays null until startApplication runs its body, and that body only runs while this field is
     * null, so the start-up sequence executes once per process.
     */
    public ApplicationStateDao applicationStateDao;
    /**
     * The single application-state row, whose stored app version is compared with versionCode to
     * choose between a fresh install and an upgrade.
     */
    public ApplicationState applicationState;
    /**
     * Reset to 1 together with selectedCount by clearPreviouslyUsedPaints.
     */
    public int lastSwatchCount;
    public int selectedCount;
    public String tag = "ColorcatchApplication";
    /**
     * Read from the package info in startApplication and stays 0 if that lookup fails. It is held
     * as a double so it compares directly with the stored app version.
     */
    public double versionCode;
    /**
     * Set by setCurrentActivity. usbReceiver asks this activity to register its USB receiver again
     * after a detach, and onResumeState uses it to measure the screen.
     */
    public BaseActivity currentActivity = null;
    /**
     * Becomes true only when startApplication takes the upgrade path.
     */
    public boolean updatedApp = false;
    /**
     * True when the imports/textures folder under the app's files directory holds at least one
     * entry at start-up.
     */
    public boolean hasImportedTextures = false;
    public int lastStatus = -1;
    public Swatch selectedSwatch;
    public ColorSample currentSample;
    /** Colour the colour screen is opened with from a project (written by ProjectActivity). */
    public Color editedColor;
    public Color defaultColor;
    public Project currentProject;
    public Photo currentPhoto;
    public Bitmap currentBitmap;
    public boolean pendingUpdate;
    public boolean bluetoothNeeded;
    public boolean paused;
    public List<Project> projectsCache;
    /**
     * While false, usbReceiver ignores detach broadcasts. disconnectUsbDevice and onTrimMemory
     * clear it.
     */
    public boolean usbMonitoring;
    /**
     * usbDevice, usbInterface and usbConnection are set together by connectUsbDevice and cleared
     * by releaseUsbConnection or disconnectUsbDevice. usbController is created with them but is
     * only stopped by disconnectUsbDevice, onTrimMemory or a failed connect.
     */
    public UsbDevice usbDevice;
    public UsbInterface usbInterface;
    public NanoDevice usbController;
    public UsbDeviceConnection usbConnection;
    /**
     * Recomputed in onCreate: true only when the can_share resource is set and one of three listed
     * client packages is installed.
     */
    public boolean canShare = false;
    /**
     * Registered in onCreate and again in onResumeState when the has_nano resource is set, and it
     * listens only for USB detach. When the detached device is the connected one,
     * disconnectUsbDevice tears the connection down and returns true, and the current activity, if
     * any, is asked to register its USB receiver again.
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String message = "We received action :" + action;

            if (usbMonitoring) {
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    UsbDevice newDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // disconnectUsbDevice returns false for any other device, so detaching an
                    // unrelated USB device changes nothing.
                    if (disconnectUsbDevice(newDevice) && getCurrentActivity(ColorcatchApplication.this) != null) {
                        getCurrentActivity(ColorcatchApplication.this).registerUsbReceiver();
                    }
                }
            }
        }
    };

    /**
     * Returns the instance stored by onCreate, or null if onCreate has not run yet.
     */
    static public ColorcatchApplication getInstance() {
        return instance;
    }

    static public boolean isBluetoothEnabled(ColorcatchApplication app) {
        return app.bluetoothEnabled;
    }

    public static String getTag(ColorcatchApplication app) {
        return app.tag;
    }

    static public BaseActivity getCurrentActivity(ColorcatchApplication app) {
        return app.currentActivity;
    }

    /**
     * Writes the flag and returns the value that was written, so the call can also serve as an
     * expression.
     */
    static public boolean setBluetoothEnabled(ColorcatchApplication app, boolean value) {
        app.bluetoothEnabled = value;
        return value;
    }

    /**
     * Checks every swatch and marks the default swatch if no swatch is marked
     */
    public void checkSwatches() {

        // isSynced runs on every swatch before the synced check, saving a missing flag as false.
        for (Swatch sw : daoSession.getSwatchDao()
                                   .loadAll()) {
            Diagnostics.log(DEBUG,
                       tag,
                       "1 - Swatch to check = " + sw.getName());
            sw.isSynced();
        }
        // The second pass reloads the swatches and stops at the first one whose synced flag is
        // set.
        boolean hasSelected = false;

        for (Swatch sw : daoSession.getSwatchDao()
                                   .loadAll()) {
            Diagnostics.log(DEBUG, tag, "Swatch to check = " + sw.getName());

            if (sw.getSynced()) {
                hasSelected = true;
                break;
            }
        }

        // Only when no swatch at all is synced is the default one marked and saved. Without a
        // default swatch, nothing ends up selected.
        if (!hasSelected && defaultSwatch != null) {
            defaultSwatch.setSynced(true);
            defaultSwatch.update();
        }
    }

    /**
     * Checks the color samples of every project and gives each photo a color sample and a mask sample
     */
    public void updateColorSamples() {

        // projects must already have been loaded by loadProjects; iterating a null list here would
        // throw a NullPointerException.
        for (final Project project : projects) {

            List<ColorSample> cs = project.getColorSamples();
            // Samples with no swatch are cleaned out of each project's list before its photos are
            // checked.
            if (cs != null) {
                ColorSample.removeNullSwatchesFromAll(cs, true);
            }

            for (final Photo photo : project.getPhotos()) {
                ColorSample sample = photo.getColorSample();
                if (sample == null) {
                    // A photo without a color sample gets a new type-2 sample with the harmony for
                    // its color count, saved in the session and linked to the photo.
                    sample = new ColorSample();
                    sample.setCreationDate(new Date());
                    sample.setSampleType(2);
                    sample.resetColors();
                    HarmonyHelper.applyHarmonyType(sample,
                                               HarmonyHelper.getHarmonyName(sample.getColorCount()),
                                               false);
                    sample.save(daoSession);
                    photo.setColorSample(sample);
                    photo.update();
                }

                // By this point sample is never null, since a missing photo sample was created
                // just above, so a new mask can always copy from it.
                ColorSample maskSample = photo.getMaskColorSample();
                if (maskSample == null) {
                    maskSample = new ColorSample();
                    maskSample.setCreationDate(new Date());
                    // A new mask sample starts as a copy of the photo sample, and is linked to the photo.
                    maskSample.copyFrom(sample);
                    maskSample.setSampleType(2);
                    maskSample.save(daoSession);
                    photo.setMaskColorSample(maskSample);
                    photo.update();
                }

                // A mask sample always ends up with five colours. For example, a mask copied from
                // a three-colour photo sample gets the harmony named for five colours, applied
                // with the flag set to true.
                if (maskSample.getColorCount() != 5) {
                    HarmonyHelper.applyHarmonyType(maskSample,
                                               HarmonyHelper.getHarmonyName(5),
                                               true);
                }
            }
        }
    }

    public BaseActivity getBaseActivity() {
        return currentActivity;
    }

    /**
     * Counts over the cached swatches list, which loadSwatches must have filled, and isSynced is
     * called on each swatch in turn.
     */
    public int countSelectedSwatches() {
        int selectedSwatches = 0;

        for (Swatch sw : swatches) {
            if (sw.isSynced()) {
                selectedSwatches++;
            }
        }
        return selectedSwatches;
    }

    /**
     * Initialize Colorcatch Database
     */
    public void initDatabase() {
        //Init Application State if not exist
        if (applicationState == null) {
            // The new state carries the current version, so the next start compares equal and does
            // not run upgradeDatabase.
            applicationState = new ApplicationState();
            applicationState.setAppVersion(versionCode);
        }

        //Create the two harmony tables if they do not exist
        HarmonyColorDao.createTable(database, true);
        HarmonyDao.createTable(database, true);

        boolean dbError = false;

        // Create tables for textures
        TextureGroupDao.createTable(database, true);
        TextureDao.createTable(database, true);

        // These calls are the same list as in upgradeDatabase. On a database copied from assets,
        // most columns may already exist, and addColumn then just returns false, which is ignored
        // here. Type 0 adds TEXT, 1 INTEGER and 2 a NOT NULL boolean integer defaulting to 0.
        addColumn("SWATCH", SwatchDao.Properties.SwatchInappID.columnName, 0);

        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.HarmonyType.columnName, 2);
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.ImageURL.columnName, 0);

        addColumn("SWATCH_COLOR",
                  SwatchColorDao.Properties.NameForSearch.columnName,
                  0);
        addColumn("SWATCH_COLOR",
                  SwatchColorDao.Properties.Name2ForSearch.columnName,
                  0);

        addColumn("COLOR", ColorDao.Properties.Note.columnName, 0);
        addColumn("COLOR", ColorDao.Properties.IsNullSwatchColor.columnName, 2);
        addColumn("PHOTO", PhotoDao.Properties.MaskColorSampleId.columnName, 1);

        //Texture columns
        addColumn("COLOR", ColorDao.Properties.TextureId.columnName, 1);
        addColumn("COLOR", ColorDao.Properties.TextureScale.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.TextureImageURL.columnName, 0);
        addColumn("HARMONY", HarmonyDao.Properties.ReferenceSwatchColorId.columnName, 1);
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.PageName.columnName, 0);
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.ImageURL.columnName, 0);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoR.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoG.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoB.columnName, 1);
        addColumn("SWATCH", SwatchDao.Properties.HasNanoColors.columnName, 1);

        addColumn("SWATCH", SwatchDao.Properties.IsSelectedForSearch.columnName, 1);

        addColumn("PROJECT", ProjectDao.Properties.ModificationDate.columnName, 1);
        addColumn("PROJECT", ProjectDao.Properties.LocationState.columnName, 1);
        addColumn("PROJECT", ProjectDao.Properties.ProjectUUID.columnName, 1);
        addColumn("PHOTO", PhotoDao.Properties.ModificationDate.columnName, 1);
        addColumn("PHOTO", PhotoDao.Properties.PhotoSignature.columnName, 1);

        addColumn("TEXTURE_GROUP",
                  TextureGroupDao.Properties.TextureGroupId.columnName,
                  1);
        addColumn("TEXTURE_GROUP",
                  TextureGroupDao.Properties.TextureGroupStatus.columnName,
                  1);

        addColumn("TEXTURE", TextureDao.Properties.TextureId.columnName, 1);
        addColumn("TEXTURE", TextureDao.Properties.TextureStatus.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2R.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2G.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2B.columnName, 1);
        addColumn("SWATCH", SwatchDao.Properties.HasNano2Colors.columnName, 1);

        //Fixing Color table
        fixColorTable();

        // Any exception from the installer leaves dbError set. The state row is then never saved,
        // so the next start finds no row and runs initDatabase again.
        try {
            appInstaller.updateSwatches(getResources());
        } catch (Exception e) {
            dbError = true;
        }

        if (!dbError) {

            //Saving state
            daoSession.getApplicationStateDao()
                      .insertOrReplace(applicationState);

            appInstaller.startInstall();
            // Marks the search-name rebuild as done, so startApplication does not run
            // updateNameSearch right after a fresh install.
            PrefsHelper
                    .putInt(NAME_SEARCH_DATABASE_UPDATE, 1);
        }
    }

    /**
     * After paints were merged into the current project, the painting screen starts again from the
     * first paint of its palette (as when it loads a new palette).
     */
    public void clearPreviouslyUsedPaints() {
        lastSwatchCount = 1;
        selectedCount = 1;
    }

    /**
     * Loads every project sorted by creation date, oldest first, replacing the cached list.
     */
    public void loadProjects() {
        QueryBuilder<Project> qb = daoSession.getProjectDao()
                                             .queryBuilder();
        qb.orderAsc(ProjectDao.Properties.CreationDate);
        projects = qb.list();

        Diagnostics.log(INFO,
                   tag,
                   "Number of projects : " + projects.size());
    }

    /**
     * Starts a new SwatchLoaderThread on each call, over the current swatches list.
     */
    public void startSwatchLoader() {
        (new ColorcatchApplication.SwatchLoaderThread(this)).start();
    }

    /**
     * Rebuilds the swatches list sorted by name. Statuses 1 and 6 are always included; status 3 is
     * added when the shop_swatch_list string array has any entry. For example, a two-entry array
     * gives swatches with status 1, 3 or 6, and an empty array gives only 1 and 6.
     */
    public void loadSwatches() {
        AbstractDao swDao = daoSession.getSwatchDao();
        QueryBuilder<Swatch> qb;

        int rdySwatchesLists = getResources().getStringArray(R.array.shop_swatch_list).length;

        if (rdySwatchesLists > 0) {
            qb = swDao.queryBuilder();
            qb.whereOr(SwatchDao.Properties.Status.eq(1),
                       SwatchDao.Properties.Status.eq(3),
                       SwatchDao.Properties.Status.eq(6));
            qb.orderAsc(SwatchDao.Properties.Name);
            swatches = qb.list();

            QueryBuilder<Swatch> qb2 = swDao.queryBuilder();
            qb2.where(SwatchDao.Properties.Status.eq(3));
            qb2.orderAsc(SwatchDao.Properties.Name);
            List<Swatch> comingSwatches = qb2.list();
        } else {
            qb = swDao.queryBuilder();
            qb.whereOr(SwatchDao.Properties.Status.eq(1),
                       SwatchDao.Properties.Status.eq(6));
            qb.orderAsc(SwatchDao.Properties.Name);
            swatches = qb.list();
        }
    }

    /**
     * Creates a new receiver each time and registers it for both scan-mode and adapter-state
     * changes.
     */
    public final void registerBluetoothReceiver() {

        bluetoothReceiver = new BluetoothStateReceiver();

        // Register the BroadcastReceiver
        IntentFilter intentFilter =
                new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        SafeUtils.registerSafely(this,
                                      bluetoothReceiver,
                                      intentFilter);
    }

    /**
     * The claimed interface is released before the connection is closed, and nothing happens when
     * there is no connection. usbController is left untouched here.
     */
    public final void releaseUsbConnection() {
        if (usbConnection != null) {
            if (usbInterface != null) {
                usbConnection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            usbConnection.close();
            usbConnection = null;
            usbDevice = null;
        }
    }

    public boolean startApplication() {

        String startMessage = "Start Application --- Phone turn under java VM Version " +
                System.getProperty("java.vm.version");
        if (applicationStateDao == null) {

            applicationStateDao = daoSession.getApplicationStateDao();

            List<ApplicationState> appStateList = applicationStateDao.queryBuilder()
                                                                     .list();

            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                // If the package lookup fails, versionCode stays 0, which can never be above a
                // stored version, so the upgrade branch is not taken.
                versionCode = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Diagnostics.logException(tag, "Error getting package version", e, true);
            }

            if (appStateList.isEmpty()) {
                initDatabase();
            } else {

                applicationState = appStateList.get(0);
                // A stored version below the installed one triggers the upgrade.
                // clearIdentityScopes then drops the session's cached entities, so later loads
                // read the rows just altered.
                if (applicationState.getAppVersion() < versionCode) { //update of the app
                    updatedApp = true;

                    upgradeDatabase();

                    daoSession.clearIdentityScopes();
                }

                defaultSwatch = applicationState.getSwatch();

                // The default swatch is looked up by the server id in the default_swatch_id
                // integer resource, marked synced, and saved in the state row so later starts find
                // it directly.
                if (defaultSwatch == null) {
                    try {
                        QueryBuilder<Swatch> query = daoSession.getSwatchDao()
                                                               .queryBuilder();
                        query.where(SwatchDao.Properties.SwatchServerID.eq(getResources().getInteger(R.integer.default_swatch_id)));
                        defaultSwatch = query.unique();
                        if (defaultSwatch != null) {
                            defaultSwatch.setSynced(true);
                            defaultSwatch.update();
                        }
                    } catch (DaoException de) {
                        Diagnostics.logException(tag, "DAOException getting default swatch", de, true);
                        return false;
                    }

                    if (defaultSwatch != null) {
                        applicationState.setSwatch(defaultSwatch);
                        applicationState.update();
                    }

                }
            }

            // Order matters: swatches first, then sample harmonies repaired, then my colours with
            // null swatches removed, then projects. updateColorSamples iterates projects, so it
            // must follow loadProjects.
            loadSwatches();
            fixColorSamples();
            loadMyColors(this);
            ColorSample.removeNullSwatchesFromAll(myColors, true);

            loadProjects();

            //verify that all sample have an correct harmony
            updateColorSamples();

            // The background swatch loader starts only when harmonies were not just installed from
            // assets on this start.
            if (!installHarmoniesNeeded()) {
                startSwatchLoader();
            }
            // The rebuild runs synchronously on the calling thread, and only when no rebuild is
            // running and the preference is not 1.
            if (!updatingNames
                    && PrefsHelper.getInt(NAME_SEARCH_DATABASE_UPDATE, 0) !=
                    1) {
                updateNameSearch();
            }

            //verify if the default swatch is always good - just in case of problem
            checkSwatches();

            Resources res = getResources();

            appInstaller.loadResources(res);
        }
        return true;
    }

    /**
     * Upgrade path: it repeats the column additions of initDatabase and uses their results to run
     * one-off fixes. Search names are rebuilt only when both name columns were newly added. The
     * two Nano flags are computed only when their column was newly added, so each fix runs once.
     * The new version is stored only if the installer's asset update succeeds; otherwise the whole
     * upgrade repeats on the next start.
     */
    public void upgradeDatabase() {
        addColumn("SWATCH", SwatchDao.Properties.SwatchInappID.columnName, 0);
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.HarmonyType.columnName, 2);
        addColumn("COLOR_SAMPLE", ColorSampleDao.Properties.ImageURL.columnName, 0);
        // Create the two harmony tables if they do not exist
        HarmonyColorDao.createTable(database, true);
        HarmonyDao.createTable(database, true);

        boolean nameColumnsAdded = addColumn("SWATCH_COLOR",
                                             SwatchColorDao.Properties.NameForSearch.columnName,
                                             0);
        // The second name column is only tried when the first was added, so nameColumnsAdded is
        // true only if both are new.
        if (nameColumnsAdded) {
            nameColumnsAdded = addColumn("SWATCH_COLOR",
                                         SwatchColorDao.Properties.Name2ForSearch.columnName,
                                         0);
        }
        addColumn("COLOR", ColorDao.Properties.Note.columnName, 0);
        addColumn("COLOR", ColorDao.Properties.IsNullSwatchColor.columnName, 2);
        addColumn("PHOTO", PhotoDao.Properties.MaskColorSampleId.columnName, 1);

        Diagnostics.log(VERBOSE,
                   tag,
                   "Create Texture and TextureGroup table if it does not exist"
        );
        TextureGroupDao.createTable(database, true);
        TextureDao.createTable(database, true);

        addColumn("COLOR", ColorDao.Properties.TextureId.columnName, 1);
        addColumn("COLOR", ColorDao.Properties.TextureScale.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.TextureImageURL.columnName, 0);
        addColumn("HARMONY", HarmonyDao.Properties.ReferenceSwatchColorId.columnName, 1);
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.PageName.columnName, 0);
        addColumn("SWATCH_PAGE", SwatchPageDao.Properties.ImageURL.columnName, 0);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoR.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoG.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.NanoB.columnName, 1);
        boolean createHasNanoColorField = addColumn("SWATCH", SwatchDao.Properties.HasNanoColors.columnName, 1);

        addColumn("SWATCH", SwatchDao.Properties.IsSelectedForSearch.columnName, 1);

        addColumn("PROJECT", ProjectDao.Properties.ModificationDate.columnName, 1);
        addColumn("PROJECT", ProjectDao.Properties.LocationState.columnName, 1);
        addColumn("PROJECT", ProjectDao.Properties.ProjectUUID.columnName, 1);
        addColumn("PHOTO", PhotoDao.Properties.ModificationDate.columnName, 1);
        addColumn("PHOTO", PhotoDao.Properties.PhotoSignature.columnName, 1);

        addColumn("TEXTURE_GROUP",
                  TextureGroupDao.Properties.TextureGroupId.columnName,
                  1);
        addColumn("TEXTURE_GROUP",
                  TextureGroupDao.Properties.TextureGroupStatus.columnName,
                  1);

        addColumn("TEXTURE", TextureDao.Properties.TextureId.columnName, 1);
        addColumn("TEXTURE", TextureDao.Properties.TextureStatus.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2R.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2G.columnName, 1);
        addColumn("SWATCH_COLOR", SwatchColorDao.Properties.Nano2B.columnName, 1);
        boolean createHasNano2ColorField = addColumn("SWATCH", SwatchDao.Properties.HasNano2Colors.columnName, 1);

        fixColorTable();
        // fixColors reads the stored app version, so it must run before that version is
        // overwritten at the end of this method.
        fixColors();

        if (nameColumnsAdded) {
            updateNameSearch();
        }

        //Check photo and colorsamples values
        List<Project> allProjects = daoSession.getProjectDao()
                                              .loadAll();
        List<Photo> photosToUpdate = new ArrayList<>();
        for (Project project : allProjects) {
            for (Photo photo : project.getPhotos()) {
                ColorSample sample = photo.getColorSample();
                ColorSample maskSample = photo.getMaskColorSample();
                if (sample != null && updatePhotoSample(photo, sample, false)
                        || maskSample != null && updatePhotoSample(photo, maskSample, true)) {
                    photosToUpdate.add(photo);
                }
            }
            // Runs after the photo pass. Samples still linked to a project (parent id) get sample type 1.
            for (ColorSample sample : project.getColorSamples()) {
                if (sample.getParentId() != null) {
                    sample.setSampleType(1);
                    sample.update();
                }
            }
            project.update();
        }
        if (!photosToUpdate.isEmpty()) {
            // All changed photos are written in a single transaction instead of one update per
            // photo.
            daoSession.getPhotoDao()
                      .updateInTx(photosToUpdate);
        }

        //Fill the update data from the AppInstaller
        boolean errorOnSwatchesInstall = false;
        try {
            // If this throws, the swatch flags and the new version are not written.
            appInstaller.updateSwatchesFromAssets(getResources());
        } catch (Exception e) {
            Diagnostics.log(ERROR, tag, "**** Unable to update swatchs from assets ****", e);
            errorOnSwatchesInstall = true;
        }

        if (!errorOnSwatchesInstall) {
            AbstractDao dao = daoSession.getSwatchDao();

            List<Swatch> swatchList = dao.loadAll();
            for (Swatch swatch : swatchList) {
                // HasNanoColors is true only when the first colour's L, A and B are all non-zero.
                // For example, L 52.1, A 0.0, B 12.3 gives false. Any exception, such as a swatch
                // without a first colour, also gives false.
                if (createHasNanoColorField) {
                    double nanoLab = 0.0;
                    try {
                        nanoLab = swatch.getFirstColor()
                                        .getLabL();
                        double nanoA = swatch.getFirstColor()
                                             .getLabA();
                        double nanoB = swatch.getFirstColor()
                                             .getLabB();

                        if (nanoLab == 0.0 || nanoA == 0.0 || nanoB == 0.0) {
                            swatch.setHasNanoColors(false);
                            Diagnostics.log(WARN, tag, swatch.getName() + " has not Nano colors values");
                        } else {
                            Diagnostics.log(INFO, tag, swatch.getName() + " has Nano colors values");
                            swatch.setHasNanoColors(true);
                        }
                    } catch (Exception e) {
                        swatch.setHasNanoColors(false);
                        Diagnostics.log(WARN, tag, swatch.getName() + " has not Nano colors values");
                    }
                }
                // Same rule for the second flag, using the first colour's alternate L, A and B
                // values.
                if (createHasNano2ColorField) {
                    double nanoLab;
                    try {
                        nanoLab = swatch.getFirstColor()
                                        .getAltL();
                        double nanoA = swatch.getFirstColor()
                                             .getAltA();
                        double nanoB = swatch.getFirstColor()
                                             .getAltB();
                        if (nanoLab == 0.0 || nanoA == 0.0 || nanoB == 0.0) {
                            swatch.setHasNanoColors2(false);
                            Diagnostics.log(WARN, tag, swatch.getName() + " has not Nano2 colors values");
                        } else {
                            Diagnostics.log(INFO, tag, swatch.getName() + " has Nano2 colors values");
                            swatch.setHasNanoColors2(true);
                        }
                    } catch (Exception e) {
                        swatch.setHasNanoColors2(false);
                        Diagnostics.log(WARN, tag, swatch.getName() + " has not Nano2 colors values");
                    }
                }
            }
            // All swatches are written in one transaction, whether or not a flag was recomputed.
            dao.updateInTx(swatchList);

            //Store the new version number
            applicationState.setAppVersion(versionCode);
            daoSession.getApplicationStateDao()
                      .update(applicationState);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate() {
        // Start-up order: detect imported textures, decide the store type, start crash reporting,
        // load the installer class, copy the bundled database if needed, open the session, then
        // set up Bluetooth, the name-search preference, the USB receiver and sharing. A failure to
        // load the installer returns early, leaving database and daoSession null.
        super.onCreate();

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        instance = this;

        Diagnostics.log(INFO, tag, " **************************************");
        Diagnostics.log(INFO, tag, " *** STARTING COLORCATCHAPPLICATION ***");
        Diagnostics.log(INFO, tag, " **************************************");

        //Bulk Import customization
        try {
            // The folder lives under the app's private files directory. Any failure while checking
            // it is only logged, and the flag stays false.
            File file = new File(this.getFilesDir(), "imports/textures/");
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files.length > 0) {
                    hasImportedTextures = true;
                }
            }
        } catch (Exception e) {
            Diagnostics.log(ERROR, tag, "Imported textures folder does not exist", e);
        }

        //Inapp Purchases customisation
        packageType = StoreType.fromPackageName(getPackageName());

        if (getResources().getBoolean(R.bool.dbg_amazon_store)) {
            ColorcatchApplication.getInstance().packageType = 2;
        }

        Diagnostics.log(VERBOSE, tag, "App is logged in Fabric");
        Fabric.with(this, new Crashlytics(), new Answers());

        Diagnostics.logDeviceInfo(true);
        Diagnostics.log(INFO, tag, "Device layout = " + getString(R.string.device_format), true);

        paused = false;

        pendingUpdate = false;

        updatingNames = false;

        imageLoader = new ImageLoader();

        //Installer customisation

        ClassLoader classLoader = AppInstaller.class.getClassLoader();

        try {
            Diagnostics.log(VERBOSE,
                       tag,
                       "PackageName = " +
                               getPackageName(),
                       false);
            String installerPackage = getPackageName().replace(".debug",
                                                               "") +
                    ".ColorcatchAppInstaller";
            // Load the class with the  class loader
            Class<?> aClass = classLoader.loadClass(installerPackage);
            appInstaller = (AppInstaller) aClass.newInstance();
            Diagnostics.log(VERBOSE,
                       tag,
                       "aClass.getName() = " +
                               aClass.getName(),
                       false);

        } catch (Exception e) {
            Diagnostics.logException(tag,
                                "Error charging classLoader and installer",
                                e,
                                true
            );
            Toast.makeText(instance,
                           "Unable to load classLoader and installer",
                           Toast.LENGTH_LONG)
                    .show();
            // Returning here skips opening the database, so daoSession stays null and no receiver
            // is registered.
            return;
        }

        boolean resetDatabase = false;

        String databasePath = getApplicationInfo().dataDir +
                "/databases/";

        String databaseName = "colorcatch-db";

        // The bundled database is copied only when no database with that name exists yet and the
        // asset is present. The name-search preference is then set to 1, and the installer's
        // install step runs once the session is open.
        if (!databaseExists("colorcatch-db") && FileUtils.assetExists(databaseName)) {
            // Copy Database from assets
            copyDatabase(databasePath, databaseName);
            PrefsHelper.putInt(NAME_SEARCH_DATABASE_UPDATE,
                               1);
            resetDatabase = true;
        }

        Diagnostics.log(Log.DEBUG, tag, "We get writable database");

        // The open helper creates or opens the database file, including one just copied into the
        // databases folder.
        database = new DaoMaster.DevOpenHelper(this.getApplicationContext(),
                                               "colorcatch-db").getWritableDb();
        daoSession = new DaoMaster(database).newSession();

        Diagnostics.log(Log.DEBUG, tag, "daoSession is now ready");

        if (resetDatabase) {
            // install needs daoSession, which is why it runs only after the session has been
            // created.
            appInstaller.install();
        }

        // Bluetooth handling needs both the need_bluetooth resource and a device that has an
        // adapter. When Bluetooth is already on, the device service starts at once.
        bluetoothNeeded =
                getResources().getBoolean(R.bool.need_bluetooth) && BluetoothAdapter.getDefaultAdapter() != null;
        if (bluetoothNeeded) {
            registerBluetoothReceiver();
            // Check if bluetooth is on or off
            if (BluetoothAdapter.getDefaultAdapter()
                                .isEnabled()) {
                bluetoothEnabled = true;
                ColorcatchDevice.getInstance()
                                .start();
            } else {
                bluetoothEnabled = false;
            }
        }

        updatingNames = false;

        // The preference starts at 0 so startApplication sees it as not done and runs the first
        // rebuild.
        if (!PrefsHelper.contains(NAME_SEARCH_DATABASE_UPDATE)) {
            PrefsHelper.putInt(NAME_SEARCH_DATABASE_UPDATE,
                               0);
        }

        // Register receiver for USB detach
        if (getResources().getBoolean(R.bool.has_nano)) {
            Diagnostics.log(Log.VERBOSE, tag, "We register broadcast bluetoothReceiver");
            SafeUtils.registerSafely(this,
                                          usbReceiver,
                                          new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }

        canShare = false;

        // The package checks are tried in order, and the first one installed sets canShare.
        if (getResources().getBoolean(R.bool.can_share)) {
            if (SafeUtils.isPackageInstalled("com.twitter.android")) {
                canShare = true;
            } else if (SafeUtils.isPackageInstalled("com.twidroidpro")) {
                canShare = true;
            } else if (SafeUtils.isPackageInstalled("com.twidroid")) {
                canShare = true;
            }
        }
    }

    /**
     * Releases the bluetooth and USB resources when the UI is hidden
     *
     * @param level the trim memory level
     */
    @Override
    public void onTrimMemory(int level) {

        super.onTrimMemory(level);

        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            if (!paused) {
                if (bluetoothNeeded) {
                    if (ColorcatchDevice.hasInstance()) {
                        ColorcatchDevice.getInstance()
                                        .stop();
                        SafeUtils.unregisterSafely(this, bluetoothReceiver);
                    }
                }
                // Unregister usb receiver
                SafeUtils.unregisterSafely(this, usbReceiver);
                if (usbMonitoring) {
                    if (getInstance().usbController != null) {
                        getInstance().usbController.stop();
                    }
                    usbMonitoring = false;
                }
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread. The preference holds -1 during the run and 1
     * afterwards, so a run cut short leaves -1 and is redone on the next start. The elapsed time
     * is logged in whole seconds; for example, 2500 ms logs as 2s.
     */
    public void updateNameSearch() {
        updatingNames = true;

        PrefsHelper.putInt(NAME_SEARCH_DATABASE_UPDATE,
                           -1);
        Diagnostics.log(VERBOSE, tag, "Update Name thread started!");
        Long startTime = System.currentTimeMillis();
        SwatchManager.updateNamesForSearch(this);
        Long elapsedTime = System.currentTimeMillis() - startTime;
        String timeMessage = "Elapsed time for get the nameForSearch column : " +
                (elapsedTime / 1000) +
                "s";
        Diagnostics.log(VERBOSE, tag, timeMessage);

        PrefsHelper.putInt(NAME_SEARCH_DATABASE_UPDATE,
                           1);

        updatingNames = false;
    }

    /**
     * Repairs every stored sample whose harmony is missing or whose colour count differs from what
     * its harmony expects, by applying the harmony named for its colour count. For example, a
     * four-colour sample with a five-colour harmony gets the four-colour harmony and is updated.
     */
    public final void fixColorSamples() {
        AbstractDao dao = daoSession.getColorSampleDao();
        List<ColorSample> samples = dao.loadAll();
        for (ColorSample sample : samples) {
            if (sample.getHarmony() == null
                    || sample.getColorCount() != HarmonyHelper.getColorCount(sample.getHarmony())) {
                Diagnostics.log(DEBUG,
                           tag,
                           "Check ColorSample " +
                                   sample.getHarmony() +
                                   " - number of colors = " +
                                   sample.getColorCount());
                HarmonyHelper.applyHarmonyType(sample,
                                           HarmonyHelper.getHarmonyName(sample.getColorCount()),
                                           false);
                sample.update();
            }
        }
    }

    /**
     * Returns true only when it actually installed the harmonies file now. That requires the file
     * to be in the swatchs asset folder and the harmony table to be empty. A listing error is
     * logged and returns false.
     */
    public final boolean installHarmoniesNeeded() {
        // Installs the harmonies from the assets if none is stored yet
        try {
            List<String> assetList = Arrays.asList(getResources().getAssets()
                                                                 .list("swatchs"));

            if (assetList.contains("tollens_harmonies")) {
                long contrastReady = daoSession.getHarmonyDao()
                                               .count();

                if (contrastReady < 1) {
                    SwatchManager.installSwatchFromFile("tollens_harmonies");
                    return true;
                }
            }
        } catch (IOException e) {
            Diagnostics.logException(tag,
                                "Unable to install harmonies from " +
                                        "tollens_harmonies" +
                                        " file.",
                                e,
                                true
            );
        }

        return false;
    }

    public void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    /**
     * Returns the Application Context
     *
     * @return the application Context
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    //---- Database useful methods ----

    /**
     * Check existence of an Database in folder
     *
     * @return true if database already exists or false if it doesn't
     */
    public final boolean databaseExists(String databaseName) {
        Diagnostics.log(VERBOSE,
                   tag,
                   "We check if database already exist",
                   false);

        boolean dbExists = false;
        String[] dbnameList = databaseList();
        if (dbnameList.length > 0) {
            for (String dbName : dbnameList) {
                if (dbName.equals(databaseName)) {
                    dbExists = true;
                    break;
                }
            }
        }
        return dbExists;
    }

    /**
     * Decrypts the database file and copies it into the application database folder
     *
     * @param dbpath Pathname to the database file system location
     * @param dbName Name of the database file
     */
    public void copyDatabase(String dbpath,
                             String dbName) {
        Diagnostics.log(VERBOSE, tag, "Copy Database.");
        String outFileName = dbpath +
                dbName;

        try {
            String colorcatchProtocol = getString(R.string.colorcatch_protocol);

            String EncrDatabase = FileUtils.readAssetAsString(dbName);

            Diagnostics.log(VERBOSE,
                       tag,
                       "Encrypted database size is : " +
                               EncrDatabase.length()
            );

            // Decrypt Database
            String decryptedDatabase = "";

            try {
                decryptedDatabase = CryptoUtils.decrypt(colorcatchProtocol,
                                                        EncrDatabase
                );
                Diagnostics.log(VERBOSE,
                           tag,
                           "Uncrypted database size is : " +
                                   decryptedDatabase.length()
                );

            } catch (Exception e) {
                Diagnostics.logException(tag,
                                    String.format("Error decrypting Database File for copy : %s",
                                                  dbName),
                                    e,
                                    true
                );
            }

            // ISO-8859-1 maps each character from 0 to 255 to exactly one byte, so binary content
            // carried in the string is turned back into the same bytes.
            InputStream dbFileIs = new ByteArrayInputStream(decryptedDatabase.getBytes("iso-8859-1"));

            // Path to the just created empty db
            File file = new File(dbpath);

            // if Database folder doesn't exist, create it
            if (!file.exists()) {
                file.mkdirs();
            }
            // Open the empty db as the output stream
            OutputStream clean = new FileOutputStream(outFileName);

            // transfer bytes from the inputfile to the outputfile
            DbUtils.copyAllBytes(dbFileIs,
                                 clean
            );

            Diagnostics.log(VERBOSE, tag, "Database copy finish!!");

            // Close the streams
            dbFileIs.close();
            clean.close();

        } catch (FileNotFoundException e) {
            Diagnostics.logException(tag, String.format("Unable to found file for dbpath %s and dbName %s", dbpath, dbName)
                    , e, true);
        } catch (IOException e) {
            Diagnostics.logException(tag, String.format("IOException for dbpath %s and dbName %s", dbpath, dbName), e, true);
        }
    }

    /**
     * Starts the application if projects were never loaded. When reset is true and Bluetooth is
     * needed, it registers a new Bluetooth receiver and detaches the old listener from the device.
     * A device left in state 4, which BluetoothStateReceiver sets when the adapter turns off, is
     * moved to 0 so that the following check starts it again. It then measures the screen if
     * needed and registers the USB detach receiver again.
     */
    public void onResumeState(boolean reset) {

        if (projects == null) {
            startApplication();
        }

        if (reset && bluetoothNeeded) {

            // Register a broadcast bluetoothReceiver for bluetooth changes
            registerBluetoothReceiver();

            if (ColorcatchDevice.hasInstance() && BluetoothAdapter.getDefaultAdapter()
                                                                  .isEnabled()) {

                // Cancel listener for old activity
                ColorcatchDevice.getInstance()
                                .setListener((ColorcatchDevice.Listener) null);
                if (ColorcatchDevice.getInstance()
                                    .getState() == 4) {
                    ColorcatchDevice.getInstance()
                                    .setState(0);
                }
                if (ColorcatchDevice.getInstance()
                                    .getState() == 0) {
                    ColorcatchDevice.getInstance()
                                    .start();
                }
            }
        }

        // With currentActivity still null, getScreenMinSize leaves the size at 0, so the
        // measurement is retried on the next resume.
        if (screenMinSize <= 0) {
            getScreenMinSize(currentActivity);
        }

        // Register receiver for USB detach
        if (getResources().getBoolean(R.bool.has_nano)) {
            SafeUtils.registerSafely(this, usbReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        }
    }

    /**
     * Builds ALTER TABLE 'table' ADD COLUMN 'column' with a type suffix. For example, type 2 gives
     * INTEGER NOT NULL DEFAULT(0), because SQLite only adds a NOT NULL column that has a non-null
     * default. Returns false when SQLite rejects the statement, as it does for a column that
     * already exists, and true otherwise.
     */
    public final boolean addColumn(String tableName, String columnName, int valueType) {
        String log = "Trying to add column " + columnName + " to table " + tableName;

        String fieldInfo;
        switch (valueType) {
            case 1: // integer
                fieldInfo = "' INTEGER;";
                break;
            case 2: // boolean
                fieldInfo = "' INTEGER NOT NULL DEFAULT(0);";
                break;
            default: // text
                fieldInfo = "' TEXT;";

        }

        final String SQL_ALTER_TABLE = "ALTER TABLE '" + tableName + "' ADD COLUMN '" + columnName + fieldInfo;

        String[] commands = new String[]{
                SQL_ALTER_TABLE};

        try {
            DbUtils.executeSqlStatements(database, commands);
        } catch (SQLiteException e) {
            log = "Can't create duplicate columns " + e;
            return false;
        }
        return true;
    }

    /**
     * Probes the COLOR table by inserting and deleting a colour with no swatch colour. If the
     * insert fails, the table is rebuilt: the old table is renamed, recreated from the DAO's
     * current definition, has every DAO column copied into it, and is then dropped. The copy lists
     * all DAO columns, so each must already exist in the old table, which is why the addColumn
     * calls run first.
     */
    public final void fixColorTable() {
        String cmd;
        AbstractDao colorDao = daoSession.getColorDao();
        try {
            Color dummy = Color.fromSwatchColor((SwatchColor) null);
            colorDao.insert(dummy);
            colorDao.delete(dummy);
        } catch (Exception e) {
            Diagnostics.log(WARN, tag,
                       "Error saving color to ColorDao - probably because of notnull constrint for swatchColorid in Color",
                       e);
            Diagnostics.log(DEBUG, tag, "Preparing to remove NOTNULL constraint for swatchColoId Column in ColorDao");
            String cols = TextUtils.join(",", colorDao.getAllColumns());
            try {
                cmd = "ALTER TABLE " + "COLOR" + " RENAME TO " + "COLOR" + "_old;";
                database.execSQL(cmd);

                // The table was renamed just before, so this creates a fresh COLOR table with the
                // DAO's current column definitions.
                ColorDao.createTable(database, true);

                cmd = "INSERT INTO " + "COLOR(" + cols + ") SELECT " + cols + " FROM " + "COLOR" + "_old;";
                database.execSQL(cmd);

                cmd = "DROP TABLE " + "COLOR" + "_old;";
                database.execSQL(cmd);

            } catch (Exception f) {
                Diagnostics.log(WARN, tag, "Unable to modify NotNull constraint for SwatchColorId in Color", e);
            }

        }
    }

    /**
     * Called only from upgradeDatabase. When the stored version is below 345, each colour's RGB is
     * cleared. Each colour then tries to load its swatch colour, and when that fails, the
     * null-swatch flag records whether its swatch colour id is null. All colours are saved in one
     * transaction.
     */
    private void fixColors() {
        List<Color> colors = daoSession.getColorDao()
                                       .loadAll();
        for (Color color : colors) {
            if (applicationState.getAppVersion() < 345) {
                color.clearRgb();
            }

            try {
                color.loadSwatchColor();
            } catch (Exception e) {
                // The swatch color of this color cannot be loaded
                color.setNullSwatchColor(color.getSwatchColorId() == null);
            }
        }
        daoSession.getColorDao()
                  .updateInTx(colors);
    }

    /** Whether this build offers textured colours in painting (R.bool.textures_enabled). */
    public boolean texturesEnabled() {
        return getResources().getBoolean(R.bool.textures_enabled);
    }

    /**
     * Queries type-0 samples sorted by creation date, oldest first, and loads each sample's
     * colours straight away. The context is used only for the log message.
     */
    public void loadMyColors(Context context) {
        Diagnostics.log(DEBUG,
                   tag,
                   "We load myColors from " + context.getClass()
                                                     .getSimpleName()
        );
        QueryBuilder<ColorSample> qb = daoSession.getColorSampleDao()
                                                 .queryBuilder();
        qb.where(ColorSampleDao.Properties.SampleType.eq(0));
        qb.orderAsc(ColorSampleDao.Properties.CreationDate);
        myColors = qb.list();
        Diagnostics.log(DEBUG,
                   tag,
                   "Number of myColors : " + myColors.size()
        );
        for (ColorSample cs : myColors) {
            cs.loadColors();
        }
    }

    /**
     * Gives a photo a sample of type 2. A sample of type 0 or 1 is kept, and a type-2 copy is
     * saved and attached as the color or mask sample. In that case it returns true so the caller
     * saves the photo. A sample of any other type, or with no type, is converted in place instead:
     * its parent (project) id is cleared, it is set to type 2 and updated, and false is returned. A null
     * sample returns false.
     */
    public final boolean updatePhotoSample(Photo photo,
                                           ColorSample sample, boolean imageMask) {
        boolean modified = false;

        if (sample != null) {
            if (sample.getSampleType() != null && (sample.getSampleType() == 0 || sample.getSampleType() == 1)) {
                // Copy the sample as a photo sample
                ColorSample secondSample = new ColorSample();
                secondSample.copyFrom(sample);
                secondSample.setSampleType(2);
                secondSample.save(daoSession);
                if (imageMask) {
                    photo.setMaskColorSample(secondSample);
                } else {
                    photo.setColorSample(secondSample);
                }
                modified = true;
            } else {
                if (sample.getParentId() != null) {
                    sample.setParentId((Long) null);
                }
                sample.setSampleType(2);
                sample.update();
            }
        }
        return modified;
    }

    /**
     * Caches the smaller of the screen width and height; for example, 1080 by 1920 gives 1080. A
     * null activity leaves the cached value at 0 and returns it.
     */
    public int getScreenMinSize(Activity activity) {
        if (screenMinSize <= 0) {
            if (activity != null) {
                screenMinSize = Math.min(BitmapUtils.getScreenWidth(activity),
                                         BitmapUtils.getScreenHeight(activity));
            }
        }
        return screenMinSize;
    }

    /**
     * Always releases the previous connection first, then opens the device and claims its first
     * interface without forcing. On success, all USB fields are set, a NanoDevice reader is
     * started, and the activity, if given, becomes its listener. When the device cannot be opened
     * or claimed, the new connection is closed and any earlier controller is stopped and dropped;
     * the method then returns false.
     */
    public boolean connectUsbDevice(UsbDevice device, BaseActivity activity) {
        releaseUsbConnection();

        UsbInterface tmpUsbInterface = device.getInterface(0);


        UsbDeviceConnection tmpUsbConnection = null;
        try {
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            // An IllegalArgumentException from openDevice is treated like a device that could not
            // be opened.
            tmpUsbConnection = usbManager != null ? usbManager.openDevice(device) : null;
        } catch (IllegalArgumentException unused) {
            tmpUsbConnection = null;
        }

        if (tmpUsbConnection != null) {
            if (tmpUsbConnection.claimInterface(tmpUsbInterface, false)) {
                usbDevice = device;
                usbConnection = tmpUsbConnection;
                usbInterface = tmpUsbInterface;
                usbController = new NanoDevice(usbConnection,
                                               tmpUsbInterface);
                if (activity != null) {
                    usbController.setListener(activity,
                                              activity);
                }
                usbController.startReader();
                return true;
            } else {
                tmpUsbConnection.close();
            }
        }
        if (usbConnection == null) {
            if (usbController != null) {
                usbController.stop();
                usbController = null;
            }
        }
        return false;
    }

    /**
     * Only acts when the given device equals the connected one. It stops monitoring and the
     * controller before releasing the connection, so the reader halts before its connection
     * closes. Returns true in that case and false otherwise.
     */
    public boolean disconnectUsbDevice(UsbDevice device) {
        if (usbDevice != null && usbDevice.equals(device)) {
            usbMonitoring = false;

            if (usbController != null) {
                usbController.stop();
            }

            usbDevice = null;
            usbController = null;
            releaseUsbConnection();
            BitmapUtils.recycleAll(new Bitmap[0]);
            return true;
        }
        return false;
    }

    /**
     * Walks the cached swatches and, for each synced swatch, resets its pages and each page's
     * colours, then reads them through the getters. This makes the pages and colours fetched again
     * on this background thread; the empty inner loop only walks the fetched list.
     */
    public static class SwatchLoaderThread extends Thread {
        public ColorcatchApplication app;

        public SwatchLoaderThread(ColorcatchApplication mApplication) {
            app = mApplication;
        }

        @Override
        public void run() {
            for (Swatch sw : app.swatches) {
                if (sw.isSynced()) {
                    String message = "Load SwatchColors for " + sw;

                    // Getting SwatchPages and SwatchColors for the current swatch
                    sw.resetPages();

                    for (SwatchPage sp : sw.getPages()) {
                        sp.resetSwatchColors();
                        for (SwatchColor sc : sp.getSwatchColors()) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Contract for the installer class that onCreate loads by name. This file calls install,
     * updateSwatches, updateSwatchesFromAssets, startInstall and loadResources on it.
     */
    public interface AppInstaller {

        String getAppKey(Resources res) throws BaseAppInstaller.MissingAppKeyException;

        String getPublicKey(Resources res) throws BaseAppInstaller.MissingAppKeyException;

        boolean hasTextures();

        void install();

        void updateSwatchesFromAssets(Resources resources);

        void updateSwatches(Resources resources);

        boolean isInstalled();

        void setDebugMode(boolean debug);

        void startInstall();

        void loadResources(Resources resources);

        void loadResourcesForced(Resources resources, boolean clear);
    }

    /**
     * Keeps the latest and the previous scan mode and adapter state, all starting at 0, so each
     * broadcast can be compared with the one before it.
     */
    public static class BluetoothStateReceiver extends BroadcastReceiver {
        public int scanMode;
        public int previousScanMode;

        public int adapterState;
        public int previousAdapterState;

        public BluetoothStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String message = "We receive action : " + action;
            // When scan mode changes
            if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                // Discoverable mode counts as ended when the scan mode drops from
                // connectable-discoverable to connectable only. The listener is notified only if
                // the device is not in state 2 or 3 and a listener is set.
                previousScanMode = scanMode;
                scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE,
                                              -1);
                Diagnostics.log(Log.DEBUG,
                           BT_CHANGE_SCAN_MODE_RESPONSE,
                           "Previous scan state was :" +
                                   BluetoothStateNames.scanModeName(previousScanMode) +
                                   " - " +
                                   "new scan " +
                                   "mode is : " +
                                   BluetoothStateNames.scanModeName(scanMode
                                   )
                );
                if (ColorcatchDevice.hasInstance()) {
                    if (previousScanMode ==
                            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE &&
                            scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE &&
                            ColorcatchDevice.getInstance()
                                            .getState() !=
                                    3 &&
                            ColorcatchDevice.getInstance()
                                            .getState() !=
                                    2
                            && // discoverable mode ended
                            ColorcatchDevice.getInstance()
                                            .getListener() != null) {
                        ColorcatchDevice.getInstance()
                                        .getListener()
                                        .onDiscoverableEnded(ColorcatchDevice.getInstance());
                    }
                }
            }

            // When the adapter state changes
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                Diagnostics.log(Log.VERBOSE, BT_CHANGE_SCAN_MODE_RESPONSE, "Adapter state changed");
                // previous adapter state
                previousAdapterState = adapterState;
                // A missing state extra reads as 0, which matches none of the cases below.
                adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                                                  0);
                Diagnostics.log(Log.VERBOSE,
                           BT_CHANGE_SCAN_MODE_RESPONSE,
                           "Previous adapter state was :" +
                                   BluetoothStateNames.adapterStateName(previousAdapterState) +
                                   " - new adapter state is : " +
                                   BluetoothStateNames.adapterStateName(adapterState)
                );

                switch (adapterState) {
                    // Turning off and off are handled alike, and only when the app still considers
                    // Bluetooth enabled, so a second off broadcast does nothing. The listener is
                    // told first, the device is set to state 4, and after a 1.5 second pause the
                    // device is stopped.
                    case BluetoothAdapter.STATE_TURNING_OFF:
                    case BluetoothAdapter.STATE_OFF: { // We disconnect
                        if (isBluetoothEnabled(ColorcatchApplication.getInstance())) {
                            setBluetoothEnabled(ColorcatchApplication.getInstance(), false);

                            if (ColorcatchDevice.hasInstance()) {
                                if (ColorcatchDevice.getInstance()
                                                    .getListener() != null) {
                                    ColorcatchDevice.getInstance()
                                                    .getListener()
                                                    .onBluetoothOff(ColorcatchDevice.getInstance());
                                }
                                ColorcatchDevice.getInstance()
                                                .setState(4);

                                try {
                                    Thread.sleep(1500L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                ColorcatchDevice.getInstance()
                                                .stop();
                            }
                        }
                        break;
                    }
                    // Acts only on a change from disabled. After a 750 ms pause, it starts the
                    // device when its state is 0 or 1 and tells the listener, if any, that
                    // Bluetooth is on.
                    case BluetoothAdapter.STATE_ON: { // We try first reconnecting previous device
                        Diagnostics.log(INFO,
                                   BT_CHANGE_SCAN_MODE_RESPONSE,
                                   "Adapter is on, We try to " + "start mSPPService");
                        if (!isBluetoothEnabled(ColorcatchApplication.getInstance())) {
                            setBluetoothEnabled(ColorcatchApplication.getInstance(), true);
                            try {
                                Thread.sleep(750L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (ColorcatchDevice.getInstance()
                                                .getState() ==
                                    0 ||
                                    ColorcatchDevice.getInstance()
                                                    .getState() ==
                                            1) {

                                ColorcatchDevice.getInstance()
                                                .start();
                                if (ColorcatchDevice.getInstance()
                                                    .getListener() != null) {
                                    Diagnostics.log(Log.VERBOSE,
                                               BT_CHANGE_SCAN_MODE_RESPONSE,
                                               "ColorcatchManagerListener " +
                                                       "not null - we notify it that bluetooth is now on");
                                    ColorcatchDevice.getInstance()
                                                    .getListener()
                                                    .onBluetoothOn(ColorcatchDevice.getInstance());
                                } else {
                                    Diagnostics.log(Log.DEBUG,
                                               BT_CHANGE_SCAN_MODE_RESPONSE,
                                               "ColorcatchManagerListener " + "is null - cant notify bluetooth " +
                                                       "is on");
                                }
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

}
