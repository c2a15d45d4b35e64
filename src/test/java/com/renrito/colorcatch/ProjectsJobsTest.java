/*
 * Drives the project screen and the screens it starts as a user would, with Robolectric standing
 * in for the camera, the device gallery, the contacts, location and the geocoder. The tests check
 * the project's stored fields, its database rows and its files. Screens are chained by hand: a
 * click starts an intent, next() waits for that intent while background work ends, start() builds
 * the next activity from it, and results return through receiveResult. The export tests build a
 * full project and send it by e-mail, then reopen the attached file through the import screen.
 * They check its signature, the refusal of an altered copy, and a merge of changed fields.
 */
package com.renrito.colorcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.imports.ImportActivity;
import com.renrito.colorcatch.gui.imports.ProjectUpdateDatasSelectActivity;
import com.renrito.colorcatch.gui.local_gallery.GalleryActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.renrito.colorcatch.gui.projects.InternalExplorerActivity;
import com.renrito.colorcatch.gui.projects.LocationEditActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colorcatch.gui.tasks.CreatePhotoForPaintingTask;
import com.renrito.colordesign.R;

import ezvcard.property.StructuredName;
import host.Callers;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.ContactLookup;
import unnamed.ContactLookup2;
import unnamed.ContactLookupFactory;
import unnamed.ExchangeXmlUtils;
import unnamed.FileUtils;

/** Projects: a project, its photos, sample, contact and address, its e-mail export and import. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsJobsTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The projects tab's new project button, and the project screen it opens. */
    private static ProjectActivity newProject() throws Exception {
        // The projects tab as the launcher opens it; after its new-project button, currentProject
        // holds the new project.
        ColorcatchActivity main = (ColorcatchActivity) Callers.open(ColorcatchActivity.class.getName());
        main.findViewById(R.id.projects_new).performClick();
        return start(ProjectActivity.class, next(main));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume; the idle then runs what those
        // steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets the app's background tasks end; the next screen the activity starts. */
    private static Intent next(Activity activity) throws Exception {
        Intent intent = null;
        // Polls up to 100 times: it idles the main looper and, while nothing has started, sleeps
        // 50 ms of real time, giving work on other threads about 5 s. Returns null if no screen
        // started.
        for (int i = 0; i < 100 && intent == null; i++) {
            ShadowLooper.idleMainLooper();
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(50);
            }
        }
        return intent;
    }

    private static void grant(String... permissions) {
        // Granted on the application, so every screen in the test sees the permissions.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The add-photo button on a device with a camera, and the source chosen in its dialog. */
    private static Intent choosePhotoSource(ProjectActivity screen, int which) throws Exception {
        // Set before the click, so the source dialog is the one for a device with a camera and
        // storage access. The tests pick item 0 for the camera, 1 for the device gallery and 2 for
        // the in-app gallery.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.add_photo_button).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return next(screen);
    }

    /** A picture as the camera or another app leaves it in a file. */
    private static File picture(File file) throws Exception {
        // A 40 by 30 JPEG in one colour; mkdirs first makes the folder, as the camera or another
        // app would have.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffc87828);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void assertPainting(Intent intent) {
        assertEquals(PaintingActivity.class.getName(), intent.getComponent().getClassName());
        // Also checks that the received picture became the project's only photo.
        assertEquals(1, ColorcatchApplication.getInstance().currentProject.getPhotos().size());
    }

    /** The row of the project screen's list that shows this text. */
    private static View row(ProjectActivity screen, String text) {
        // Exactly one row must show the text.
        return row((RecyclerView) screen.findViewById(R.id.projectRecyclerView), text, 1);
    }

    /** The row of the list that shows this text, when it shows it {@code count} times. */
    private static View row(RecyclerView list, String text, int count) {
        // Measured and laid out at 480 by 4000 so every row is bound; an unlaid RecyclerView has
        // no child views to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The text is the failure message. A count of 0 asserts that the row is gone and returns
        // null.
        assertEquals(text, count, found.size());
        if (count == 0) {
            return null;
        }
        View view = found.get(0);
        // Climbs from the matching text view to the list's direct child, the view that takes
        // clicks and long presses.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static long addressBookContact() {
        // The contacts permissions come first, because inserting a contact reads and writes the
        // address book.
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContactLookup card = new ContactLookup();
        card.setFormattedName("Ada Painter");
        StructuredName name = new StructuredName();
        name.setGiven("Ada");
        name.setFamily("Painter");
        card.setStructuredName(name);
        // Returns the new contact's id, which the contact tests link and the export carries.
        return ContactLookup2.insertContact(card);
    }

    @Test
    public void newProjectShowsItsSectionsAndItsNameAndNotesAreEdited() throws Exception {
        ProjectActivity screen = newProject();
        // headers of photos, samples and information; address, locate, contact, tags, notes
        assertEquals(8, ((RecyclerView) screen.findViewById(R.id.projectRecyclerView)).getAdapter().getItemCount());
        // The locate row must appear once; row() asserts this.
        row(screen, screen.getString(R.string.project_locate_project));
        // Puts the name into edit mode. The new name is stored when the field loses focus, which
        // refresh then re-reads from the database.
        screen.editProjectName(null);
        screen.projectNameEditText.setText("Garden wall");
        screen.projectNameEditText.clearFocus();
        Project project = ColorcatchApplication.getInstance().currentProject;
        project.refresh();
        assertEquals("Garden wall", project.getName());
        // Notes are also saved when the field loses focus.
        EditText notes = (EditText) screen.findViewById(R.id.noteEditText);
        notes.requestFocus();
        notes.setText("Blue door");
        notes.clearFocus();
        project.refresh();
        assertEquals("Blue door", project.getNotes());
    }

    /** The add-photo button's camera, the picture taken, and the painting screen it opens. */
    private static void cameraPhoto(ProjectActivity screen) throws Exception {
        // Item 0 starts the camera with an output URI. The picture is written at that URI's path,
        // as a camera would, and the result carries no data.
        Intent camera = choosePhotoSource(screen, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        Shadows.shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertPainting(next(screen));
    }

    /** The photo's picture, thumbnail and mask in the files folder. */
    private static File[] files(Photo photo) {
        // All three files sit in the app's files folder under the photo's image URL: the picture,
        // its thumbnail and its mask.
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        return new File[]{new File(folder, photo.getImageURL() + ".png"), new File(folder, photo.getImageURL() + "_thumb.png"),
                new File(folder, photo.getImageURL() + "_mask.png")};
    }

    /** A camera photo, deleted from its row's long press with its files. */
    @Test
    public void cameraPhotoOpensThePaintingAndIsDeletedWithItsFiles() throws Exception {
        cameraPhoto(newProject());
        Photo photo = ColorcatchApplication.getInstance().currentProject.getPhotos().get(0);
        // All three files exist once the camera photo has been taken.
        for (File file : files(photo)) {
            assertTrue(file.getName(), file.exists());
        }
        // the project opened again from the projects tab
        ColorcatchActivity main = (ColorcatchActivity) Callers.open(ColorcatchActivity.class.getName());
        // The project's row is found by its name in the tab's list.
        row((RecyclerView) main.findViewById(R.id.projects_list), ColorcatchApplication.getInstance().currentProject.getName(), 1).performClick();
        ProjectActivity screen = start(ProjectActivity.class, next(main));
        // A long press on the photo's row opens a dialog whose item 0 deletes the photo, so the
        // row and all three files are removed.
        row(screen, photo.getName()).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, ColorcatchApplication.getInstance().currentProject.getPhotos().size());
        for (File file : files(photo)) {
            assertFalse(file.getName(), file.exists());
        }
    }

    @Test
    public void deviceGalleryPhotoOpensThePainting() throws Exception {
        ProjectActivity screen = newProject();
        // An app registered for ACTION_PICK of images, so the pick intent resolves to an activity.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), gallery);
        // Item 1 picks from that gallery; the chosen picture comes back as a file URI in the
        // result's data.
        Intent pick = choosePhotoSource(screen, 1);
        Uri chosen = Uri.fromFile(picture(new File(screen.getCacheDir(), "wall.jpg")));
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        assertPainting(next(screen));
    }

    @Test
    public void inAppGalleryPhotoOpensThePainting() throws Exception {
        ProjectActivity screen = newProject();
        Intent intent = choosePhotoSource(screen, 2);
        GalleryActivity gallery = start(GalleryActivity.class, intent);
        GridView grid = (GridView) gallery.findViewById(R.id.gvGallery);
        // The first cell is clicked twice before the gallery's result intent is read and fed back.
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(0, null, grid).performClick();
        Shadows.shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, Shadows.shadowOf(gallery).getResultIntent());
        assertPainting(next(screen));
        // A picture from the in-app gallery is stored with its thumbnail and mask, like a camera
        // photo.
        for (File file : files(ColorcatchApplication.getInstance().currentProject.getPhotos().get(0))) {
            assertTrue(file.getName(), file.exists());
        }
    }

    /** A build with the old in-app gallery: R.bool.newGalleryMode off. */
    @Implements(Resources.class)
    public static class OldGallery extends ShadowResources {
        @RealObject
        Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Returns false for newGalleryMode. Any other id gets the real method's value, reached
            // through the reflector's Direct call so this shadow is not entered again.
            return id != R.bool.newGalleryMode && reflector(Booleans.class, resources).getBoolean(id);
        }

        /**
         * Reflector interface whose Direct method runs the code of Resources.getBoolean itself,
         * not the shadow.
         */
        @ForType(Resources.class)
        interface Booleans {
            @Direct
            boolean getBoolean(int id);
        }
    }

    /** The old in-app gallery: cancel at its root; a file in a folder, whose picture opens the painting. */
    @Test
    @Config(shadows = OldGallery.class)
    public void explorerCancelsAtItsRootAndPicksAFile() throws Exception {
        ProjectActivity screen = newProject();
        Intent intent = choosePhotoSource(screen, 2);
        // With newGalleryMode off, item 2 starts the file explorer instead of the gallery.
        assertEquals(InternalExplorerActivity.class.getName(), intent.getComponent().getClassName());
        InternalExplorerActivity explorer = start(InternalExplorerActivity.class, intent);
        // Cancel at the explorer's root finishes it with RESULT_CANCELED.
        explorer.findViewById(R.id.cancelButton).performClick();
        assertTrue(explorer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(explorer).getResultCode());
        intent = choosePhotoSource(screen, 2);
        // left and come back to, the explorer shows its thumbnails again
        explorer = Robolectric.buildActivity(InternalExplorerActivity.class, intent).setup().stop().restart().start().resume().get();
        GridView grid = (GridView) explorer.findViewById(R.id.foldersGridView);
        ImageView thumbnail = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.folderIconeImageView);
        assertFalse(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().isRecycled());
        // The first click opens the first folder and the second picks that folder's first file,
        // whose path the result carries under selectedFile.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals("gallery/01-Facades/house", Shadows.shadowOf(explorer).getResultIntent().getStringExtra("selectedFile"));
        Shadows.shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, Shadows.shadowOf(explorer).getResultIntent());
        assertPainting(next(screen));
    }

    /** A sample chosen by name on the colour screen; the project, with a photo too, deleted from the projects tab. */
    @Test
    public void colourSampleIsSavedIntoTheProjectAndGoesWithIt() throws Exception {
        ProjectActivity screen = newProject();
        // The add-sample button starts the colour screen.
        screen.findViewById(R.id.add_colorsample_Button).performClick();
        Intent intent = next(screen);
        ColorSelectActivity colours = start(ColorSelectActivity.class, intent);
        // a colour found by its name
        colours.findViewById(R.id.segmentColorSearch).performClick();
        ((EditText) colours.findViewById(R.id.editTextSearch)).setText("coral");
        ((ListView) colours.findViewById(R.id.listViewSearchedSwatchColors)).performItemClick(null, 0, 0);
        // Saving finishes the colour screen with RESULT_OK. Once that result is passed on, the
        // project and the screen's adapter each hold one sample, whose first colour is Coral.
        colours.findViewById(R.id.saveColorButton).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(colours).getResultCode());
        Shadows.shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(1, ColorcatchApplication.getInstance().currentProject.getColorSamples().size());
        assertEquals(1, screen.colorSampleAdapter.getItemCount());
        assertEquals("Coral", ColorcatchApplication.getInstance().currentProject.getColorSamples().get(0)
                .getColorByPosition(1).resolveSwatchColor().getName());

        // the project, with a photo too, deleted from its row's long press on the projects tab
        cameraPhoto(screen);
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Project project = app.currentProject;
        // The paths are taken while the photo still exists, so they can be checked after the
        // project is deleted.
        File[] files = files(project.getPhotos().get(0));
        ColorcatchActivity main = (ColorcatchActivity) Callers.open(ColorcatchActivity.class.getName());
        RecyclerView projects = (RecyclerView) main.findViewById(R.id.projects_list);
        // A long press on the projects tab row opens a dialog whose item 0 deletes the project.
        row(projects, project.getName(), 1).performLongClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A count of 0 confirms that the project's row is gone.
        row(projects, project.getName(), 0);
        // stored reloads from the database, so this shows that the project row itself is gone; the
        // two queries after it show that its photos and samples went with it.
        assertNull(stored(project.getProjectUUID()));
        assertTrue(app.daoSession.getPhotoDao().findByProjectId(project.getProjectId()).isEmpty());
        assertTrue(app.daoSession.getColorSampleDao().queryByProjectId(project.getProjectId()).isEmpty());
        for (File file : files) {
            assertFalse(file.getName(), file.exists());
        }
        // the emptied list's placeholder row opens nothing
        Shadows.shadowOf(main).clearNextStartedActivities();
        // Once the list is empty, the placeholder is its only child.
        projects.getChildAt(0).performClick();
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void contactIsLinkedFromTheAddressBookAndUnlinked() throws Exception {
        // The contact is in the address book before the project links it.
        long id = addressBookContact();
        ProjectActivity screen = newProject();
        screen.findViewById(R.id.add_contact_button).performClick();
        // Item 0 of the contact dialog picks from the address book with ACTION_PICK; the result is
        // the contact's content URI, built from its id.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = next(screen);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        Project project = ColorcatchApplication.getInstance().currentProject;
        assertEquals(Long.valueOf(id), project.getContactId());
        // The contact row, shown by its formatted name, asks to unlink on a long press. The
        // positive button unlinks it, and the project's contact id is cleared.
        row(screen, "Ada Painter").performLongClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        project.refresh();
        assertNull(project.getContactId());
    }

    /** The geocoding service: the address the test gives, for the point asked. */
    @Implements(Geocoder.class)
    public static class AddressBook {
        /**
         * Set by the test before the geocoder is asked. getFromLocation writes the asked
         * coordinates into it, so the project's latitude comes from the fix.
         */
        static Address found;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            found.setLatitude(latitude);
            found.setLongitude(longitude);
            return Collections.singletonList(found);
        }
    }

    @Test
    @Config(shadows = AddressBook.class)
    public void addressIsEditedAndTheCurrentLocationFillsIt() throws Exception {
        ProjectActivity screen = newProject();
        // The empty-address row opens the address editor.
        row(screen, screen.getString(R.string.project_no_address)).performClick();
        Intent intent = next(screen);
        LocationEditActivity edit = start(LocationEditActivity.class, intent);
        ((EditText) edit.findViewById(R.id.street1EditText)).setText("3 Quay Street");
        ((EditText) edit.findViewById(R.id.cityEditText)).setText("Lyon");
        // Save stores the address on the project itself. The result is then fed back, and the
        // project screen lists a row showing the full address.
        edit.findViewById(R.id.saveButton).performClick();
        Project project = ColorcatchApplication.getInstance().currentProject;
        project.refresh();
        assertEquals("Lyon", project.getLocationCity());
        Shadows.shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
        row(screen, project.getFullAddress().trim());

        // the locate row: a fix of the location service, its address from the geocoder
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // A GPS provider that is on, with the geocoder's answer ready before the locate click.
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AddressBook.found = new Address(Locale.FRANCE);
        AddressBook.found.setAddressLine(0, "12 Rue de Rivoli");
        AddressBook.found.setPostalCode("75004");
        AddressBook.found.setLocality("Paris");
        AddressBook.found.setCountryCode("FR");
        row(screen, screen.getString(R.string.project_locate_project)).performClick();
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8556);
        fix.setLongitude(2.3580);
        fix.setTime(System.currentTimeMillis());
        // The fix reaches the app through the location manager, and the geocoder's Paris address
        // then fills the project.
        Shadows.shadowOf(locations).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        project.refresh();
        assertEquals("Paris", project.getLocationCity());
        // The latitude is the fix's own, copied into the address by the geocoder shadow.
        assertEquals(48.8556, project.getLocationLatitude(), 1e-9);
        row(screen, project.getFullAddress().trim());
    }

    /**
     * The project with a painted photo, a colour sample, notes, a voice note and a contact, sent
     * with the project screen's export action: the file the mail carries.
     */
    private static File exportedProject(ProjectActivity screen) throws Exception {
        // Adds to the current project everything the export is expected to carry.
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        Project project = app.currentProject;
        project.setContactId(addressBookContact());
        project.setNotes("Blue door");
        project.setVoiceNoteURL("note.m4a");
        // The voice note is four bytes in the files folder, under the project's voice note URL.
        Files.write(new File(screen.getFilesDir(), "note.m4a").toPath(), new byte[]{1, 2, 3, 4});
        project.update();
        // A sample of type 1 holding the default photo colour and a blank colour, parented to the
        // project and saved. resetColorSamples then makes the project load its list again.
        ColorSample sample = ColorSample.createDefault();
        sample.addDefaultPhotoColor();
        sample.addColor(Color.createDefault()); // a colour with no swatch colour picked yet
        sample.setSampleType(1);
        sample.setParentId(project.getProjectId());
        sample.save(app.daoSession);
        project.resetColorSamples();
        // The task turns the picture into the project's photo. next() waits until the painting
        // screen starts, by which time currentPhoto is set.
        new CreatePhotoForPaintingTask(screen, null).execute(BitmapFactory.decodeFile(picture(new File(screen.getCacheDir(), "p.jpg")).getPath()));
        next(screen);
        // its first surface painted in another colour than the photo's
        app.currentPhoto.getMaskSample().getColorByPosition(1)
                .setSwatchColorAndClearRgb(app.defaultSwatch.getPages().get(0).getSwatchColors().get(1));

        // In the project screen's actions dialog, item 1 sends the project by e-mail.
        screen.displayActionSelectionView(null);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent mail = next(screen);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is found in the exchange directory by the URI's last segment, the file
        // name.
        return new File(FileUtils.getExchangeDirectory(screen), attached.getLastPathSegment());
    }

    @Test
    public void projectIsMailedAsASignedExportFile() throws Exception {
        File file = exportedProject(newProject());
        // The export is XML read as UTF-8. It must name the project, photo, sample, voice note and
        // contact, including the contact's vCard name line.
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        for (String part : new String[]{"<project ", "<photo ", "<colorSample ", "<voiceNote ", "<contact ", "FN:Ada Painter"}) {
            assertTrue(part, xml.contains(part));
        }
        // The file's signature must verify for the .cdproject type.
        assertTrue(new ExchangeXmlUtils().verifySignature(ExchangeXmlUtils.openFileSource(file), ".cdproject"));
    }

    /** Another app opens the file with this app (a VIEW intent), the storage permission granted. */
    private static ImportActivity open(File file) {
        // Storage permission comes first; the intent names the import screen explicitly.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return start(ImportActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/octet-stream")
                .setClass(RuntimeEnvironment.getApplication(), ImportActivity.class));
    }

    private static Project stored(String uuid) {
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        // clear() drops the session's cached entities, so loadAll returns what the database holds
        // now.
        app.daoSession.clear();
        for (Project project : app.daoSession.getProjectDao().loadAll()) {
            if (uuid.equals(project.getProjectUUID())) {
                return project;
            }
        }
        return null;
    }

    @Test
    public void exportedProjectIsImportedWithItsSamplesAndATamperedOneRefused() throws Exception {
        File file = exportedProject(newProject());
        Project exported = ColorcatchApplication.getInstance().currentProject;
        String uuid = exported.getProjectUUID();
        // a phone without the project
        for (ColorSample sample : exported.getColorSamples()) {
            sample.delete();
        }
        // The photo's files are deleted under the folder two levels above the export file, with a
        // trailing slash.
        exported.getPhotos().get(0).deleteWithFiles(file.getParentFile().getParent() + "/");
        exported.delete();
        // The altered copy differs only in the project's name attribute.
        File tampered = new File(file.getParentFile(), "tampered.cdproject");
        Files.write(tampered.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8")
                .replace("name=\"Project 1\"", "name=\"Project 2\"").getBytes("UTF-8"));

        // Opening the altered copy shows the import_failed dialog, and nothing is stored.
        assertNotNull(open(tampered).getFragmentManager().findFragmentByTag("import_failed"));
        assertNull(stored(uuid));

        ImportActivity importer = open(file);
        // The unaltered file is imported and leads back to the main screen.
        assertEquals(ColorcatchActivity.class.getName(), next(importer).getComponent().getClassName());
        Project project = stored(uuid);
        assertEquals("Blue door", project.getNotes());
        assertEquals(1, project.getPhotos().size());
        assertEquals(1, project.getColorSamples().size());
        // The imported contact id must be the address book's match for the exported contact's
        // vCard.
        assertEquals(ContactLookup2.findContactId(ContactLookupFactory.parse(
                ContactLookup2.getVCard(exported.getContactId())).first()), (long) project.getContactId());
        // The voice note file is restored in the files folder.
        assertTrue(new File(importer.getFilesDir(), project.getVoiceNoteURL()).exists());
    }

    @Test
    public void changedCopyOfAProjectMergesTheChosenFields() throws Exception {
        ProjectActivity screen = newProject();
        Project project = ColorcatchApplication.getInstance().currentProject;
        // The city is set before the export, so the file holds Lyon.
        project.setLocationCity("Lyon");
        project.update();
        File file = exportedProject(screen);
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The file's notes and city are changed, and every modificationDate is set to one fixed
        // value, so the import sees a changed copy.
        Files.write(file.toPath(), xml.replace("Blue door", "Red door").replace("locationCity=\"Lyon\"", "locationCity=\"Paris\"")
                .replaceAll("modificationDate=\"[^\"]*\"", "modificationDate=\"2030-01-01 10:00:00.000\"").getBytes("UTF-8"));
        // the voice note deleted here since the export: the copy's note is new
        project.setVoiceNoteURL(null);
        project.update();
        Intent intent = next(open(file));
        // The project already exists, so the import goes to the field chooser instead of the main
        // screen.
        assertEquals(ProjectUpdateDatasSelectActivity.class.getName(), intent.getComponent().getClassName());
        ProjectUpdateDatasSelectActivity update = start(ProjectUpdateDatasSelectActivity.class, intent);
        // the same contact: its name, and no other to choose
        assertEquals("Ada Painter", ((TextView) update.findViewById(R.id.projectOldContactTextView)).getText().toString());
        assertEquals(View.GONE, update.findViewById(R.id.projectNewContactTextView).getVisibility());
        // keep the old address, take the new notes
        update.findViewById(R.id.projectOldLocationTextView).performClick();
        update.saveActionView(null);
        project = stored(project.getProjectUUID());
        assertEquals("Red door", project.getNotes());
        assertEquals("Lyon", project.getLocationCity());
        // The voice note, cleared locally, comes back from the copy.
        assertTrue(new File(screen.getFilesDir(), project.getVoiceNoteURL()).exists());
    }
}
