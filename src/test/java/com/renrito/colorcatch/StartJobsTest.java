/*
 * Robolectric tests that drive the main screen end to end: the first and later starts of the
 * application and what they install, the tabs and their pages, the project and colour lists,
 * photos taken or picked, the serial and password request, the update server's replies, and the
 * contact and country entries. Every test starts from setUp, which calls Host.start and then reads
 * the application into app, whose DAO session and shared fields the assertions inspect. Activities
 * opened by the screen are read back with Callers.next or the shadow's started-for-result queue,
 * and their results are fed in with receiveResult. Background work is waited for through await,
 * which keeps idling the main looper.
 */
package com.renrito.colorcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.global.ColorcatchPassRequestActivity;
import com.renrito.colorcatch.gui.global.SelectCountryActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colordesign.R;

import host.Callers;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.function.BooleanSupplier;

import unnamed.AboutFragment;
import unnamed.DirectoriesFragment;
import unnamed.MyColorsFragment;
import unnamed.PrefsHelper;
import unnamed.ProjectsFragment;
import unnamed.StringUtils;
import unnamed.TutorialFragment;

/** The start, the catalogue, the main screen and its tabs, the account and updates. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * The running application cast to ColorcatchApplication; tests read its daoSession and its
     * shared fields (defaultSwatch, currentBitmap, applicationState and the current project or
     * sample) instead of going through the screens.
     */
    private ColorcatchApplication app;

    @Before
    public void setUp() throws Exception {
        // Host.start is called before the application is fetched, so app is whatever the
        // environment holds after that call.
        Host.start();
        app = (ColorcatchApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the main screen by class name through Callers and casts the result; the list test
     * needs to drive pause and restart itself, so it builds its activity with
     * Robolectric.buildActivity instead.
     */
    private static ColorcatchActivity launch() throws Exception {
        return (ColorcatchActivity) Callers.open(ColorcatchActivity.class.getName());
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so one that already holds costs no sleep;
        // otherwise up to 400 rounds of a 25 ms sleep followed by a main-looper idle, about 10
        // seconds in all.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Reached on success or after the last round, so a condition that never became true fails
        // here rather than timing out silently.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void firstStartInstallsTheCatalogueOnceAndSelectsTheDefaultSwatch() throws Exception {
        launch();
        // After one launch the catalogue holds 1 swatch with 3 pages and 18 colours; the harmony
        // count is only required to be positive and is kept to compare after the restart.
        assertEquals(1, app.daoSession.getSwatchDao().count());
        assertEquals(3, app.daoSession.getSwatchPageDao().count());
        assertEquals(18, app.daoSession.getSwatchColorDao().count());
        long harmonies = app.daoSession.getHarmonyDao().count();
        assertTrue(harmonies > 0);
        assertEquals(1, app.defaultSwatch.getServerId().intValue());
        assertTrue(app.defaultSwatch.getSynced());
        Swatch swatch = app.defaultSwatch;
        // The renamed book is written back so the next start shows whether the stored row is kept
        // or replaced by a fresh install.
        swatch.setName("Kept");
        swatch.update();

        // a second start of the application on the same database
        ColorcatchApplication second = Host.restart();
        // Host.restart returns the new application object, and getInstance must point at that same
        // object.
        assertSame(second, ColorcatchApplication.getInstance());
        assertEquals(1, second.daoSession.getSwatchDao().count());
        // An unchanged harmony count and the single swatch show the second start added nothing to
        // the catalogue.
        assertEquals(harmonies, second.daoSession.getHarmonyDao().count());
        assertEquals("Kept", second.defaultSwatch.getName());
        assertEquals(1, second.swatches.size());

        // a start on a database where no book carries the default server id
        swatch = second.defaultSwatch;
        // With the only book moved to server id 2 and the stored selection cleared, no book
        // carries server id 1, and the next start leaves defaultSwatch null.
        swatch.setServerId(2L);
        swatch.update();
        second.applicationState.setSwatch(null);
        second.applicationState.update();
        assertNull(Host.restart().defaultSwatch);
    }

    @Test
    public void eachTabOpensItsPageAndBackOnAboutReturnsToItsStartPage() throws Exception {
        ColorcatchActivity main = launch();
        // Parallel arrays: the tag at index i must show a page of the class at the same index, and
        // the tag doubles as the assertion message.
        String[] tags = {"my_colors_tab", "directories_tab", "about_tab", "tuto_tab", "projects_tab"};
        Class<?>[] pages = {MyColorsFragment.class, DirectoriesFragment.class, AboutFragment.class,
                TutorialFragment.class, ProjectsFragment.class};
        for (int i = 0; i < tags.length; i++) {
            main.tabHost.setCurrentTabByTag(tags[i]);
            ShadowLooper.idleMainLooper();
            android.app.Fragment page = main.getFragmentManager().findFragmentById(R.id.realtabcontent);
            assertEquals(tags[i], pages[i], page.getClass());
            assertTrue(tags[i], page.isVisible());
        }
        // The nano tab shows no page of its own; it starts the colour screen with colorViewType 2
        // and makes the default swatch the selected one.
        main.tabHost.setCurrentTabByTag("nano_tab");
        Intent nano = Callers.next(main);
        assertEquals(ColorSelectActivity.class.getName(), nano.getComponent().getClassName());
        assertEquals(2, nano.getIntExtra("colorViewType", 0));
        assertSame(app.defaultSwatch, app.selectedSwatch);

        main.tabHost.setCurrentTabByTag("about_tab");
        ShadowLooper.idleMainLooper();
        AboutFragment about = (AboutFragment) main.getFragmentManager().findFragmentByTag("about_tab");
        // The about page loads the about_html string resource as data into its web view.
        assertEquals(app.getString(R.string.about_html), Shadows.shadowOf(about.webView).getLastLoadDataWithBaseURL().data);
        // a link followed in the page (the web view asks its client), then back: the about page again
        Shadows.shadowOf(about.webView).getWebViewClient().shouldOverrideUrlLoading(about.webView, "https://example.com/a");
        // After a followed link the first back is taken by the web view, which clears its history
        // and leaves the activity running; with nothing left to go back to, the second back
        // finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(Shadows.shadowOf(about.webView).wasClearHistoryCalled());
        assertFalse(about.webView.canHandleBack());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void myColorsAndProjectsListWhatTheDatabaseHoldsAndOpenTheirScreens() {
        // One sample and one project are stored before the activity is built, so both lists are
        // filled from the database on their first load.
        ColorSample sample = new ColorSample();
        sample.setCreationDate(new Date());
        sample.setSampleType(0);
        sample.setName("Evening blue");
        sample.setHarmony(unnamed.HarmonyHelper.getCustomOneColorName());
        sample.save(app.daoSession);
        Project project = new Project();
        project.setName("Kitchen");
        project.setCreationDate(new Date());
        project.setModificationDate(new Date());
        app.daoSession.getProjectDao().insert(project);

        // setup runs create, start and resume, and the controller is kept so the test can stop and
        // restart the same activity later.
        ActivityController<ColorcatchActivity> controller = Robolectric.buildActivity(ColorcatchActivity.class).setup();
        ColorcatchActivity main = controller.get();
        RecyclerView projects = (RecyclerView) main.findViewById(R.id.projects_list);
        assertEquals(1, projects.getAdapter().getItemCount());
        View row = projects.getChildAt(0);
        assertEquals("Kitchen", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        // A click on the row stores the project as currentProject and starts the project screen.
        row.performClick();
        assertEquals(ProjectActivity.class.getName(), Callers.next(main).getComponent().getClassName());
        assertEquals("Kitchen", app.currentProject.getName());
        // renamed in the project screen, the project shows its new name back in the list
        controller.pause().stop();
        app.currentProject.setName("Kitchen 2");
        app.currentProject.update();
        controller.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("Kitchen 2", ((TextView) projects.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());

        main.tabHost.setCurrentTabByTag("my_colors_tab");
        ShadowLooper.idleMainLooper();
        ListView colors = ((MyColorsFragment) main.getFragmentManager().findFragmentByTag("my_colors_tab")).listView;
        assertEquals(1, colors.getCount());
        assertEquals("Evening blue", ((TextView) colors.getChildAt(0)).getText().toString());
        // Clicking the sample starts the colour screen for a result with request code 380 and
        // makes the sample currentSample.
        colors.performItemClick(colors.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ColorSelectActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(380, opened.requestCode);
        assertEquals("Evening blue", app.currentSample.getName());
    }

    /**
     * Writes a 64 by 48 PNG filled with one colour, creating the parent folder first; every pixel
     * is equal, so any one pixel read after decoding shows which file was loaded.
     */
    private static void writePhoto(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Waits for the picture task and returns the colour screen it opened, which shows the photo. */
    private Intent colourDesignOpened(ColorcatchActivity main) throws Exception {
        // The picture task signals completion by setting currentBitmap; the screen it then opens
        // must carry isColorDesign true and colorViewType 5.
        await(() -> app.currentBitmap != null);
        Intent opened = Callers.next(main);
        assertEquals(ColorSelectActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("isColorDesign", false));
        assertEquals(5, opened.getIntExtra("colorViewType", 0));
        return opened;
    }

    @Test
    public void cameraAndGalleryPhotosOpenTheColourDesignScreen() throws Exception {
        ColorcatchActivity main = launch();
        // With the storage permission granted and the camera feature declared, takePicture starts
        // an image-capture intent; the no-camera test leaves both unset.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        main.takePicture();
        Intent camera = Callers.next(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its photo where the app asked
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written to the EXTRA_OUTPUT path before the result arrives, and the result
        // carries no data intent, so the app must read the image from that path.
        writePhoto(new File(output.getPath()), 0xFF3366CC);
        Shadows.shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        colourDesignOpened(main);
        assertEquals(0xFF3366CC, app.currentBitmap.getPixel(10, 10));

        // A resolver is registered for the gallery intent so pickFromGallery finds an app to
        // handle it and starts the pick.
        Intent gallery = unnamed.EmailIntentFactory.createGalleryIntent();
        android.content.pm.ResolveInfo galleryApp = new android.content.pm.ResolveInfo();
        galleryApp.activityInfo = new android.content.pm.ActivityInfo();
        galleryApp.activityInfo.packageName = "org.example.gallery";
        galleryApp.activityInfo.name = "org.example.gallery.Pick";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(gallery, galleryApp);
        main.pickFromGallery();
        Intent pick = Callers.next(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(app.getCacheDir(), "picked.png");
        writePhoto(picked, 0xFF88AA22);
        // Cleared so the await in colourDesignOpened waits for the gallery image instead of
        // passing at once on the camera bitmap.
        app.currentBitmap = null;
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        colourDesignOpened(main);
        assertEquals(0xFF88AA22, app.currentBitmap.getPixel(10, 10));
    }

    @Test
    public void noCameraShowsCameraNotFound() throws Exception {
        ColorcatchActivity main = launch();
        // Without the permission and camera feature, takePicture shows the camera-not-found
        // message and starts nothing.
        main.takePicture();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.colordesign_camera_not_found),
                Shadows.shadowOf(dialog).getMessage().toString());
        assertNull(Callers.next(main));
    }

    /** The pass request that the main screen opened (request 721), filled in and confirmed. */
    private void answerPassRequest(ColorcatchActivity main, int viewType, String sn, String pass) {
        // Takes the next activity started for a result, expects request 721 and the given
        // viewType, runs the pass request screen from that same intent, fills and confirms it, and
        // returns its result code to the main screen.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(721, request.requestCode);
        assertEquals(viewType, request.intent.getIntExtra("viewType", 0));
        ColorcatchPassRequestActivity screen = Robolectric.buildActivity(ColorcatchPassRequestActivity.class, request.intent).setup().get();
        screen.serialField.setText(sn);
        screen.passwordField.setText(pass);
        screen.findViewById(R.id.pass_request_ok).performClick();
        assertTrue(screen.isFinishing());
        Shadows.shadowOf(main).receiveResult(request.intent, Shadows.shadowOf(screen).getResultCode(), null);
    }

    private static void confirm(ColorcatchActivity main) {
        // The first idle lets the dialog fragment show; the second runs whatever the positive
        // button posted.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) main.dialogFragment.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serialAndPasswordAreStoredAndTheUpdateServerRefusesThem() throws Exception {
        ColorcatchActivity main = launch();
        // The menu is built by hand only to assert the entry exists; clickMenuItem then routes the
        // click through the activity's item handling.
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.user_and_pass));
        assertTrue(Shadows.shadowOf(main).clickMenuItem(R.id.user_and_pass));
        answerPassRequest(main, 3, "CC-1234", "secret");
        assertEquals("CC-1234", app.applicationState.getColorcatchSN());
        // Read through a fresh loadAll, so the password must have been written to the database and
        // not only to the in-memory state.
        assertEquals("secret", app.daoSession.getApplicationStateDao().loadAll().get(0).getColorcatchPass());
        assertNotNull(main.contentTask);
        // the server refuses the pair: the password is cleared and asked for again
        await(() -> "".equals(app.applicationState.getColorcatchPass()));
        Object refused = main.contentTask;
        // The second request comes with viewType 2; answering it with an empty password leaves
        // contentTask the same object, so no new check was started.
        answerPassRequest(main, 2, "CC-1234", "");
        // an empty password sends no check
        assertSame(refused, main.contentTask);
        assertTrue(main.credentialsChecked);
    }

    @Test
    public void updateRepliesInstallNewSwatchesAndErrorsTakeTheirPaths() throws Exception {
        ColorcatchActivity main = launch();
        // behind the licence check: a reply made here lists swatch 1 (up to date) and a new swatch 2
        main.updateCallback.onResult("1>2000-01-01>2000-01-01,2>2000-01-01>2000-01-01,");
        assertEquals(java.util.Collections.singletonList("2"), main.swatchUpdates);
        app.applicationState.setColorcatchSN("CC-1234");
        app.applicationState.setColorcatchPass("secret");
        // With a serial and password stored, confirming the update dialog sets checkingUpdate.
        confirm(main);
        assertTrue(main.checkingUpdate);
        // the server refuses the swatch request too, and the password is asked for again
        await(() -> "".equals(app.applicationState.getColorcatchPass()));
        // The refusal reopens the pass request with viewType 2.
        assertEquals(2, Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("viewType", 0));
        // The bundled CSV's first line is replaced with the picture path and its title is renamed,
        // making the body of a swatch reply.
        String csv = StringUtils.readText(app.getAssets().open("swatchs/1_basic_colors.csv"));
        // behind the check: the reply to the swatch request, made here
        main.updateCallback.onResult("swatchs/2.png" + csv.substring(csv.indexOf('\n')).replace("Basic Colours", "New Colours"));
        // The reply installs a book under server id 2 with the new name and status 1.
        Swatch installed = Swatch.findByServerId(2);
        assertEquals("New Colours", installed.getName());
        assertEquals(1, installed.getStatus().intValue());
        ShadowLooper.idleMainLooper();
        // The dialog that follows lists the installed name, followed by a newline, at the end of
        // its message.
        assertTrue(main.dialogFragment.getArguments().getString("message").endsWith("New Colours\n"));

        // Error:03 clears the stored serial; confirming the dialog it raises opens the pass
        // request with viewType 3.
        main.updateCallback.onResult("Error:03");
        assertEquals("", app.applicationState.getColorcatchSN());
        confirm(main);
        answerPassRequest(main, 3, "CC-1234", "secret");
        main.contentTask.cancel(true); // the check that this starts is refused as above
        // Error:02 raises the dialog tagged 2.
        main.updateCallback.onResult("Error:02");
        assertEquals(2, main.dialogFragment.getArguments().getInt("tag"));
        // after a device-limit refusal, a new serial and password start no check
        Object last = main.contentTask;
        // A result from the pass request screen arrives with RESULT_OK, yet contentTask stays the
        // same object, so no check is started.
        Shadows.shadowOf(main).receiveResult(new Intent(main, ColorcatchPassRequestActivity.class), Activity.RESULT_OK, null);
        assertSame(last, main.contentTask);
    }

    @Test
    public void contactUsMailsTheInfoAddressAndTheCountryChoiceIsStored() throws Exception {
        ColorcatchActivity main = launch();
        main.tabHost.setCurrentTabByTag("about_tab");
        ShadowLooper.idleMainLooper();
        View about = main.getFragmentManager().findFragmentByTag("about_tab").getView();
        // The contact button is the second child of the about page's root view group.
        android.widget.Button contact = (android.widget.Button) ((android.view.ViewGroup) about).getChildAt(1);
        assertTrue(contact.performClick());
        // The button starts a chooser wrapping an ACTION_SEND whose first recipient is the
        // info_email string.
        Intent chooser = Callers.next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.info_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // the country entry of the options menu (main_menu, shown when launch_select_country_on_start is on)
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(R.id.country_select)));
        // Choosing the country entry finishes the main screen and starts the country list.
        assertTrue(main.isFinishing());
        Intent select = Callers.next(main);
        SelectCountryActivity countries = Robolectric.buildActivity(SelectCountryActivity.class, select).setup().get();
        ListView list = (ListView) countries.findViewById(R.id.select_country_list);
        // The position of "FR" in countries_iso serves as both the clicked position and the item
        // id, and the row view comes from the list's own adapter.
        int france = java.util.Arrays.asList(app.getResources().getStringArray(R.array.countries_iso)).indexOf("FR");
        list.performItemClick(list.getAdapter().getView(france, null, list), france, france);
        // The choice is stored as its ISO code under SELECTED_COUNTRY; the list then starts the
        // main screen again and finishes.
        assertEquals("FR", PrefsHelper.getString("SELECTED_COUNTRY", ""));
        assertEquals(ColorcatchActivity.class.getName(), Callers.next(countries).getComponent().getClassName());
        assertTrue(countries.isFinishing());
    }
}
