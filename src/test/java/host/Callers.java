/*
 * Reaches each screen by replaying what the app does to start it. The main activity is built from
 * the launch Intent; for each target, the caller's UI or callback is driven, the Intent it starts
 * is read with next, and start builds that Intent. The main looper is idled after each step so
 * that posted work and started activities are visible before the next step reads them. Screens
 * with no special path are started directly by class name, and next and searchDirectory are public
 * so they can also be used on their own.
 */
package host;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TabHost;

import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.imports.ImportActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.projects.LocationEditActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colordesign.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens a screen the way the app reaches it: the launcher first, then, for a screen that needs
 * what its caller sets up, the caller's own steps (a tab, a button, an import), and the screen
 * from the Intent that the caller starts.
 */
public final class Callers {

    private Callers() {
    }

    /**
     * Builds a new main activity on every call, so each screen is reached from the launcher's
     * state and not from a screen opened by an earlier call.
     */
    public static Activity open(String name) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ColorcatchActivity main = Robolectric.buildActivity(ColorcatchActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        // The main screen needs no caller steps.
        if (name.equals(ColorcatchActivity.class.getName())) {
            return main;
        }
        Intent intent;
        if (name.equals("com.renrito.colorcatch.gui.colors.SwatchSelectionActivity")) {
            // the colour screen's swatch button, on the screen the nano tab opens
            ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("nano_tab");
            // Selecting the tab is what starts ColorSelectActivity; next(main) picks up that
            // Intent and start builds it.
            ColorSelectActivity colors = start(ColorSelectActivity.class, next(main));
            // Calls the button's handler directly with a null View, and the Intent it starts is
            // the swatch screen's.
            colors.displaySwatchSelectionView(null);
            intent = next(colors);
        } else if (name.equals(LocationEditActivity.class.getName())) {
            // the project screen's address row (ProjectInfoAdapter) on a new project
            main.findViewById(R.id.projects_new).performClick();
            ProjectActivity project = start(ProjectActivity.class, next(main));
            RecyclerView list = (RecyclerView) project.findViewById(R.id.projectRecyclerView);
            // The list is measured and laid out by hand so that the RecyclerView binds its rows;
            // without a layout pass it has no child views, findViewsWithText finds nothing, and
            // found.get(0) throws.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            ArrayList<View> found = new ArrayList<>();
            list.findViewsWithText(found, project.getString(R.string.project_no_address), View.FIND_VIEWS_WITH_TEXT);
            // The matching view may be nested inside a row, so the loop walks up to the list's
            // direct child, which is the row that gets clicked.
            View row = found.get(0);
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            row.performClick();
            intent = next(project);
        } else if (name.equals("com.renrito.colorcatch.gui.imports.ProjectUpdateDatasSelectActivity")) {
            // a project file opened, then its copy changed elsewhere opened: the second import finds
            // the project and asks what to keep
            start(ImportActivity.class, importFile(null));
            intent = next(start(ImportActivity.class, importFile("2030-01-01 10:00:00.000")));
        } else if (name.equals("com.renrito.colorcatch.gui.painting.PaintingActivity")) {
            // a new project's photo: a picture made here, as the gallery hands it to the project
            main.findViewById(R.id.projects_new).performClick();
            ProjectActivity project = start(ProjectActivity.class, next(main));
            android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(200, 150, android.graphics.Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xffc82828);
            // Hands the bitmap to the project as a saved picture.
            project.onPictureSaved(picture, null, 1338, true);
            intent = next(project);
            // The Intent may not have been started yet when the looper is idle, so this polls up
            // to 100 times at 50 ms intervals, about 5 s; intent stays null if nothing is started.
            for (int i = 0; i < 100 && intent == null; i++) {
                Thread.sleep(50);
                intent = next(project);
            }
        } else if (name.startsWith("com.renrito.colorcatch.gui.directories.")) {
            // the directories tab's retail stores button, the location shadow's fix in Paris and the
            // directory server's answer; a company from the first row of the list
            intent = searchDirectory(main, "1-2", 48.8566, 2.3522);
            // For the company screen, the directory list is opened first and its first row's
            // details are requested; any other directories screen is the one the search itself
            // started.
            if (name.endsWith(".CompanyActivity")) {
                com.renrito.colorcatch.gui.directories.DirectoriesActivity list = start(
                        com.renrito.colorcatch.gui.directories.DirectoriesActivity.class, intent);
                list.openCompanyDetails(0);
                intent = next(list);
            }
        } else {
            // Any other screen is built from a bare Intent that names its class and carries no
            // extras.
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * setup drives the activity through its lifecycle to resumed and visible, and idling
     * afterwards lets work it posts while starting run before the caller reads it.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The next Intent the activity started, once the main looper is idle (null if none). */
    public static Intent next(Activity activity) {
        // Idling first lets posted startActivity calls land; getNextStartedActivity removes the
        // Intent it returns, so each started Intent is returned only once.
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * On the directories tab, taps the type button of the tag ("companyType-viewType") and gives
     * the location shadow a fix at (latitude, longitude), with the location permission and GPS on;
     * the Intent the tab starts once the directory server answers (null when it shows a message).
     */
    public static Intent searchDirectory(ColorcatchActivity main, String tag, double latitude, double longitude)
            throws Exception {
        // The permission and the GPS provider are set before the tab is shown and the button is
        // tapped.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager)
                main.getSystemService(android.content.Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("directories_tab");
        ShadowLooper.idleMainLooper();
        // Drains Intents already started, for example by tab changes, so that the final next(main)
        // returns only what this search starts.
        while (next(main) != null) {
            // screens started before
        }
        // Finds the button by its tag anywhere in the window's view tree.
        main.getWindow().getDecorView().findViewWithTag(tag).performClick();
        ShadowLooper.idleMainLooper();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // The latest dialog is recorded before the fix is given, so a new message dialog can be
        // told apart from one shown earlier.
        android.app.AlertDialog message = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        Shadows.shadowOf(locations).simulateLocation(fix);
        // the answer comes back from the loader's background task: a screen or a message then
        for (int i = 0; i < 3000 && Shadows.shadowOf(main).peekNextStartedActivity() == null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == message; i++) {
            // Waits at most 3000 rounds of 10 ms, about 30 s, and stops when an Intent is pending
            // (peek leaves it queued for next) or a different dialog is the latest; the looper is
            // idled each round so the answer's main-thread work runs.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return next(main);
    }

    /**
     * The sample project file of the assets, as a file that another app hands to ImportActivity;
     * with a modification date, as a copy changed elsewhere at that date.
     */
    private static Intent importFile(String modificationDate) throws Exception {
        // Uses a fixed name in the cache directory, so the second import overwrites the first
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "house.cdproject");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("gallery_imports/house.cdproject")) {
            byte[] buffer = new byte[8192];
            // Copies until read returns -1 (a return of 0 also ends the loop).
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8 so that the modificationDate attribute can be rewritten as text.
        String xml = bytes.toString("UTF-8");
        if (modificationDate != null) {
            // Replaces every modificationDate attribute value and leaves the rest of the file as
            // it is; with a null date the file is written unchanged.
            xml = xml.replaceAll("modificationDate=\"[^\"]*\"", "modificationDate=\"" + modificationDate + "\"");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(xml.getBytes("UTF-8"));
        }
        // Granted before ImportActivity is started with this Intent.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/octet-stream")
                .setClass(RuntimeEnvironment.getApplication(), ImportActivity.class);
        return intent;
    }
}
