/*
 * Robolectric tests that drive the colour screens through their real views. Each test starts the
 * host and launches the main activity. It then opens child activities from the intents they start,
 * feeds them touches, clicks and results, and checks the current sample, the saved palettes, the
 * books and the files written. After each input the main looper is idled so that posted work runs
 * before the asserts. The started field links the child opened last to its parent, so back must
 * answer that child.
 */
package com.renrito.colorcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.renrito.colorcatch.datamodel.*;
import com.renrito.colorcatch.gui.colors.*;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.harmony.HarmonySelectActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.textures.TextureSelectActivity;
import com.renrito.colorcatch.views.NailsImageView;
import com.renrito.colordesign.R;

import host.Callers;
import host.Devices;
import host.Host;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.*;
import java.util.*;

import unnamed.EmailIntentFactory;
import unnamed.HarmonyHelper;
import unnamed.PrefsHelper;
import unnamed.SwatchManager;

/** The colour screens' jobs, from the app's start as the app reaches them, on input made here. */
@RunWith(RobolectricTestRunner.class)
public class ColourScreensTest {

    /**
     * The app instance whose state the asserts read, such as currentSample, myColors and swatches.
     */
    private ColorcatchApplication app;
    private ActivityController<ColorcatchActivity> main;
    /**
     * The intent read last by child; back delivers the child's result as the answer to it.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = ColorcatchApplication.getInstance();
        // The activity is launched with the package's launch intent, and setup() takes it through
        // create, start and resume.
        main = Robolectric.buildActivity(ColorcatchActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idleMainLooper();
    }

    /** The colour screen as the main screen's colour tab opens it, on a new sample. */
    private ColorSelectActivity openColours() {
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("nano_tab");
        // Selecting the colour tab makes the main activity start the colour screen, and child then
        // builds that screen from the intent.
        return child(main.get(), ColorSelectActivity.class);
    }

    private <T extends Activity> T child(Activity from, Class<T> type) {
        // Kept in the field so that a later back call can answer this same request.
        started = Callers.next(from);
        // Fails fast when the screen opened something other than the expected activity.
        assertEquals(type.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started).setup().get();
        idleMainLooper();
        return activity;
    }

    private void back(Activity from, Activity child) {
        // Hands the child's result code and data to the parent as the answer to started.
        shadowOf(from).receiveResult(started, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idleMainLooper();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleMainLooper();
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up hit the same point 10 ms apart, so views see a tap and not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idleMainLooper();
    }

    private static String text(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // \A matches only at the start of the input, so the single token read is the whole
            // stream.
            return scanner.useDelimiter("\\A").next();
        }
    }

    private SwatchColor colourAt(int position) {
        Color color = app.currentSample.getColorByPosition(position);
        // Null when the sample has no colour at that position.
        return color == null ? null : color.resolveSwatchColor();
    }

    /** A touch on the wheel, then on the first of the nearest book colours shown under it. */
    private SwatchColor pickOnWheel(ColorSelectActivity activity, float x, float y) {
        click(activity, R.id.segmentWheel);
        touch(activity.findViewById(R.id.colorPickerView), x, y);
        View nearest = activity.findViewById(R.id.colorPickerSelectionView);
        // The point x = 2 at half height falls on the first entry of the strip.
        touch(nearest, 2, nearest.getHeight() / 2f);
        // The pick is read at lastSwatchCount, the position the asserts treat as the one filled
        // last.
        return colourAt(app.lastSwatchCount);
    }

    @Test
    public void swatchPagePicksAColour() {
        ColorSelectActivity activity = openColours();
        click(activity, R.id.segmentSwatch);
        RecyclerView pages = (RecyclerView) activity.findViewById(R.id.recyclerViewSwatchPages);
        View firstPage = ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
        // a tap on each of the page's six columns picks that column's colour
        List<String> picked = new ArrayList<>();
        for (int column = 0; column < 6; column++) {
            // Touches each column's centre: for a page 600 wide, column 0 is touched at x = 50 and
            // column 5 at x = 550.
            touch(firstPage, firstPage.getWidth() * (column + 0.5f) / 6, firstPage.getHeight() / 2f);
            picked.add(colourAt(app.lastSwatchCount).getName());
        }
        assertEquals(Arrays.asList("Poppy Red", "Brick", "Coral", "Tangerine", "Sunflower", "Cream"), picked);
        assertEquals("Basic Colours", ((TextView) activity.findViewById(R.id.swatchNameTextView)).getText());
    }

    @Test
    public void nameSearchListsMatchesAndAnEmptySearchNone() {
        ColorSelectActivity activity = openColours();
        click(activity, R.id.segmentColorSearch);
        EditText search = (EditText) activity.findViewById(R.id.editTextSearch);
        ListView found = (ListView) activity.findViewById(R.id.listViewSearchedSwatchColors);
        search.setText("tanger");
        assertEquals(1, found.getAdapter().getCount());
        // Clicks position 0 of the list, with no view and an id of 0.
        found.performItemClick(null, 0, 0);
        assertEquals("Tangerine", colourAt(1).getName());
        // An empty query lists nothing rather than every colour.
        search.setText("");
        assertEquals(0, found.getAdapter().getCount());
    }

    @Test
    public void closestColourIsAddedAsASecondColour() {
        ColorSelectActivity activity = openColours();
        SwatchColor first = pickOnWheel(activity, 5, 38);
        click(activity, R.id.segmentClosest);
        ListView closest = (ListView) activity.findViewById(R.id.listViewColorsByClosest);
        // each colour row keeps its own fill
        android.graphics.drawable.GradientDrawable second = (android.graphics.drawable.GradientDrawable)
                closest.getAdapter().getView(2, null, closest).findViewById(R.id.swatchColorLinearLayout).getBackground();
        android.graphics.drawable.GradientDrawable third = (android.graphics.drawable.GradientDrawable)
                closest.getAdapter().getView(3, null, closest).findViewById(R.id.swatchColorLinearLayout).getBackground();
        assertFalse(second.getColor().getDefaultColor() == third.getColor().getDefaultColor());
        // Position 2 is the first colour row, after the title row and the book row.
        closest.performItemClick(null, 2, 0);
        idleMainLooper();
        DialogFragment addOrReplace = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ColorSelectNearestColor");
        // Item 0 of the add-or-replace list adds the colour, so the sample grows to two with the
        // first colour kept.
        shadowOf(((AlertDialog) addOrReplace.getDialog()).getListView()).performItemClick(0);
        idleMainLooper();
        assertEquals(2, app.currentSample.countColors());
        assertEquals(first, colourAt(1));
        assertFalse(first.equals(colourAt(2)));
    }

    @Test
    public void photoPipettePicksTheColourUnderIt() throws Exception {
        ColorSelectActivity activity = openColours();
        click(activity, R.id.segmentPhotoPicker);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = gallery.activityInfo.name = "gallery";
        // Registering an activity for the gallery intent lets the picker find a handler, and the
        // permission grant lets it go on without a prompt.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(EmailIntentFactory.createGalleryIntent(), gallery);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ViewGroup) activity.findViewById(R.id.homepageColorByPhotoPickerLinearLayout)).getChildAt(1).performClick();
        Intent pick = Callers.next(activity);
        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // A photo of a single colour, so any point in it gives the same pick.
        photo.eraseColor(android.graphics.Color.rgb(240, 130, 30));
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The photo loads off the main thread, so the test polls up to 100 times at 20 ms, about
        // two seconds, for currentBitmap.
        for (int i = 0; i < 100 && app.currentBitmap == null; i++) {
            Thread.sleep(20);
            idleMainLooper();
        }
        View picker = activity.findViewById(R.id.colorByPhotoPickerView);
        // Touches off the centre by 30 and 60 pixels, still inside the one-colour photo.
        touch(picker, picker.getWidth() / 2f + 30, picker.getHeight() / 2f + 60);
        View nearest = activity.findViewById(R.id.colorByPhotoPickerSelectionView);
        touch(nearest, 2, nearest.getHeight() / 2f);
        assertEquals("Tangerine", colourAt(1).getName());
    }

    /** Sample cell {@code source} dragged onto {@code target}: a cell, or the remove target. */
    private static void drag(ColorSelectActivity activity, int source, View target) {
        ((GridView) activity.findViewById(R.id.colorSampleGridView)).getChildAt(source).performLongClick();
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            // After the long click starts the drag, the started, drop and ended events go straight
            // to the target at point (1, 1).
            target.dispatchDragEvent(DragEvent.obtain(action, 1, 1, 0, 0, 0, null, null, null, null, null, true));
        }
        idleMainLooper();
    }

    /** The "+" button beside the sample grid. */
    private static void addColour(ColorSelectActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.colorSampleGridView).getParent()).getChildAt(1).performClick();
        idleMainLooper();
    }

    @Test
    public void paletteColoursAreAddedReorderedAndRemoved() {
        ColorSelectActivity activity = openColours();
        // The x positions 5, 200 and 110 at y = 38 pick three different colours.
        SwatchColor red = pickOnWheel(activity, 5, 38);
        addColour(activity);
        // After the first add, the next pick fills position 2.
        assertEquals(2, app.lastSwatchCount);
        pickOnWheel(activity, 200, 38);
        addColour(activity);
        SwatchColor third = pickOnWheel(activity, 110, 38);
        assertEquals(3, app.currentSample.countColors());
        // Dropping cell 0 on cell 2 swaps them: red and the third colour trade places.
        drag(activity, 0, ((GridView) activity.findViewById(R.id.colorSampleGridView)).getChildAt(2));
        assertEquals(third, colourAt(1));
        assertEquals(red, colourAt(3));
        // Dropping cell 1 on the flipper removes the middle colour, which moves red from position
        // 3 to 2.
        drag(activity, 1, activity.findViewById(R.id.imageFlipper));
        assertEquals(2, app.currentSample.countColors());
        assertEquals(red, colourAt(2));
    }

    @Test
    public void everyHarmonyTypeGivesItsCountOfColoursFromThePrimarysBook() {
        // The first colour of the first page of the default book.
        SwatchColor primary = app.defaultSwatch.getPages().get(0).getSwatchColors().get(0);
        for (int type = 0; type < HarmonyHelper.harmonyNames.length; type++) {
            String name = HarmonyHelper.harmonyNames[type];
            ColorSample sample = new ColorSample();
            // The sample starts as the custom one-colour harmony before the type is applied.
            sample.setHarmony(HarmonyHelper.getCustomOneColorName());
            HarmonyHelper.applySwatchColor(sample, primary, 1);
            HarmonyHelper.applyHarmonyType(sample, name, false);
            // Checked against the count at the same index as the name.
            assertEquals(name, HarmonyHelper.harmonyColorCounts[type], sample.countColors());
            assertEquals(primary, sample.getColorByPosition(1).resolveSwatchColor());
            // Every colour after the first must come from the primary's book.
            for (int position = 2; position <= sample.countColors(); position++) {
                SwatchColor colour = sample.getColorByPosition(position).resolveSwatchColor();
                assertEquals(name, primary.getPage().getSwatch(), colour.getPage().getSwatch());
            }
        }
    }

    /** The sample of My colours at {@code row}, opened in the colour screen by a tap on the list. */
    private ColorSelectActivity openFromMyColours(int row) {
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("my_colors_tab");
        // Idled so the list is laid out before the item click.
        idleMainLooper();
        shadowOf((ListView) main.get().findViewById(R.id.my_colors_list)).performItemClick(row);
        return child(main.get(), ColorSelectActivity.class);
    }

    /** Save, answering "save a copy?" when asked, and back to the main screen. */
    private void save(ColorSelectActivity activity, Boolean copy) {
        // Asserts that the activity ends with RESULT_OK. A null copy means no question is
        // expected.
        click(activity, R.id.saveColorButton);
        if (copy != null) {
            DialogFragment question = (DialogFragment) activity.getFragmentManager().findFragmentByTag("save_color_palette");
            ((AlertDialog) question.getDialog()).getButton(copy ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            // Runs the work posted by the dialog button before the result code is checked.
            idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Pausing and resuming brings the main screen back as a return from the colour screen
        // would, before the list is read.
        main.pause().resume();
        idleMainLooper();
    }

    @Test
    public void paletteIsSavedAsNewAsACopyAndOverTheOneOpened() throws Exception {
        ColorSelectActivity activity = openColours();
        SwatchColor red = pickOnWheel(activity, 5, 38);
        // The first save of a new sample asks no question.
        save(activity, null);
        activity = openFromMyColours(0);
        ListView myColours = (ListView) main.get().findViewById(R.id.my_colors_list);
        assertEquals(1, myColours.getAdapter().getCount());
        assertEquals(red, colourAt(1));
        SwatchColor blue = pickOnWheel(activity, 200, 38);
        // The positive answer saves a copy, so the list grows to two.
        save(activity, true);
        assertEquals(2, myColours.getAdapter().getCount());
        activity = openFromMyColours(0);
        SwatchColor green = pickOnWheel(activity, 110, 38);
        // The negative answer saves over the palette that was opened, so the list stays at two.
        save(activity, false);
        assertEquals(2, myColours.getAdapter().getCount());
        List<SwatchColor> saved = new ArrayList<>();
        for (ColorSample sample : app.myColors) {
            sample.resetColors();
            saved.add(sample.getColorByPosition(1).resolveSwatchColor());
        }
        // the copy keeps blue; the one opened, red at first, was saved over with green
        assertTrue(saved.contains(green) && saved.contains(blue) && !saved.contains(red));
        // and both come back unchanged at the next start
        assertEquals(summaries(app.myColors), summaries(Host.restart().myColors));
    }

    /**
     * One harmony-and-summary string per sample, in list order, so two lists compare equal only
     * with the same palettes in the same order.
     */
    private static List<String> summaries(List<ColorSample> samples) {
        List<String> summaries = new ArrayList<>();
        for (ColorSample sample : samples) {
            summaries.add(sample.getHarmony() + ":" + sample.getColorsSummary());
        }
        return summaries;
    }

    /** Item {@code item} of the colour screen's action menu: what the chooser it starts sends. */
    private static Intent shareBy(ColorSelectActivity activity, int item) throws Exception {
        click(activity, R.id.actionButton);
        // Item 0 is the email share and item 1 the image share, as the test uses them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent chooser = null;
        // The chooser is started off the main thread, so the test polls up to 100 times at 20 ms.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(20);
            chooser = Callers.next(activity);
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The app on a device where a Twitter client is installed, which the app checks at its start. */
    public static class WithTwitterClient extends ColorcatchApplication {
        @Override
        public void onCreate() {
            // Installed before super.onCreate, because the app looks for it while starting.
            PackageInfo twitter = new PackageInfo();
            twitter.packageName = "com.twitter.android";
            shadowOf(getPackageManager()).installPackage(twitter);
            super.onCreate();
        }
    }

    @Test
    @Config(application = WithTwitterClient.class)
    public void colourSampleIsSharedByEmailAndAsAnImage() throws Exception {
        ColorSelectActivity activity = openColours();
        pickOnWheel(activity, 5, 38);
        Intent email = shareBy(activity, 0);
        // The email attaches the sample as a stream that is read back through the content
        // resolver.
        String xml = text(activity.getContentResolver().openInputStream((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue(xml, xml.contains("<renritoExchangeDocument signature=\"") && xml.contains("\"Coral\""));
        Intent share = shareBy(activity, 1);
        assertEquals("image/png", share.getType());
        // the share image is made from the sample the renderer exports into the cache
        assertTrue(new File(app.getCacheDir(), "color_sample_infos.png").exists());
    }

    /** Another book: the basic book's colours under another name, with that status. */
    private Swatch installBook(String name, int serverId, int status) throws Exception {
        // Reinstalls the basic book's file under a new name by replacing its quoted name, then
        // reloads the books so findByName can see it.
        String csv = text(app.getAssets().open("swatchs/1_basic_colors.csv"));
        SwatchManager.installSwatchData(csv.replace("\"Basic Colours\"", "\"" + name + "\""), serverId, status, "basic_colors_logo.png");
        app.loadSwatches();
        return Swatch.findByName(name);
    }

    private SwatchSelectionActivity openBooks(ColorSelectActivity activity, int viewSegment) {
        click(activity, viewSegment);
        click(activity, R.id.configSwatchsButton);
        return child(activity, SwatchSelectionActivity.class);
    }

    /**
     * Clicks the wheel row at the book's index in the app's swatches list.
     */
    private static void onWheel(Activity books, Swatch book) {
        shadowOf((ListView) books.findViewById(R.id.swatchWheelView))
                .performItemClick(ColorcatchApplication.getInstance().swatches.indexOf(book));
        idleMainLooper();
    }

    @Test
    public void booksAreChosenForSearchAsFavouriteAndForThePagesAndAShopBookStaysLocked() throws Exception {
        // Two extra books from the same colours, with statuses 1 and 3.
        Swatch more = installBook("More Colours", 3, 1);
        Swatch shop = installBook("Shop Colours", 2, 3);
        ColorSelectActivity activity = openColours();
        SwatchColor red = pickOnWheel(activity, 5, 38);
        click(activity, R.id.segmentClosest);
        ListView closest = (ListView) activity.findViewById(R.id.listViewColorsByClosest);
        assertEquals("title, book, 5 colours, footer", 8, closest.getAdapter().getCount());
        // from the closest colours: the books searched (a shop book can't be one), and the list follows
        SwatchSelectionActivity books = openBooks(activity, R.id.segmentClosest);
        onWheel(books, more);
        click(books, R.id.multiSelectSwatch);
        assertTrue(Swatch.findByName("More Colours").isSynced());
        onWheel(books, shop);
        // The shop book hides the search toggle, so it cannot be added.
        assertEquals(View.INVISIBLE, books.findViewById(R.id.multiSelectSwatch).getVisibility());
        click(books, R.id.doneButton);
        back(activity, books);
        assertEquals("title, 2 x (book, 4 colours), footer", 12, closest.getAdapter().getCount());
        // from the pages: the favourite, then the book of the pages
        books = openBooks(activity, R.id.segmentSwatch);
        onWheel(books, more);
        click(books, R.id.setAsFavoriteButton);
        assertEquals(more, app.applicationState.getSwatch());
        click(books, R.id.selectOrShopButton);
        back(activity, books);
        assertEquals(more, colourAt(1).getPage().getSwatch());
        // The new book shares the basic book's colour names, so the pick keeps its name.
        assertEquals(red.getName(), colourAt(1).getName());
        // the shop book: no favourite, its buy screen, and no purchase without the store's key
        books = openBooks(activity, R.id.segmentSwatch);
        onWheel(books, shop);
        assertFalse(books.findViewById(R.id.setAsFavoriteButton).isEnabled());
        click(books, R.id.selectOrShopButton);
        SwatchBuyActivity buy = child(books, SwatchBuyActivity.class);
        assertEquals("Shop Colours", ((TextView) buy.findViewById(R.id.textViewSwatchName)).getText());
        click(buy, R.id.buySwatchButton);
        // The screen stays open and the status stays at 3, so no purchase was made.
        assertFalse(buy.isFinishing());
        assertEquals(Integer.valueOf(3), Swatch.findByName("Shop Colours").getStatus());
    }

    /** The app where a texture was imported before: its image in the imports folder. */
    public static class WithImportedTexture extends ColorcatchApplication {
        @Override
        public void onCreate() {
            // Created before super.onCreate, so the file is there while the app starts.
            File textures = new File(getFilesDir(), "imports/textures");
            textures.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(textures, "linen.png"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    @Test
    @Config(application = WithImportedTexture.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void harmonyTextureAndFullScreenOpenFromTheColourScreenAndReturnTheirChoice() {
        // A texture record pointing at the file written at start.
        app.daoSession.getTextureDao().insert(new Texture(null, 7, "Linen", "imports/textures/linen.png", 1, null));
        ColorSelectActivity activity = openColours();
        SwatchColor primary = pickOnWheel(activity, 5, 38);
        assertEquals("Coral", primary.getName());
        click(activity, R.id.suggestedHarmoniesButton);
        HarmonySelectActivity harmonies = child(activity, HarmonySelectActivity.class);
        // Position 5 of the harmony list is the type that gives Triadic with three colours.
        shadowOf(harmonies.harmonyListView).performItemClick(5);
        back(activity, harmonies);
        assertEquals("Triadic", app.currentSample.getHarmony());
        assertEquals(3, app.currentSample.countColors());
        assertEquals(primary, colourAt(1));
        assertEquals(primary.getPage().getSwatch(), colourAt(3).getPage().getSwatch());
        click(activity, R.id.specialEffectsButton);
        TextureSelectActivity textures = child(activity, TextureSelectActivity.class);
        // Position 1 of the texture list is the one the asserts read back as Linen.
        shadowOf(textures.textureListView).performItemClick(1);
        back(activity, textures);
        assertEquals("Linen", app.currentSample.getColorByPosition(1).resolveTexture().getName());
        click(activity, R.id.showColorInfosButton);
        FullScreenColorSampleActivity full = child(activity, FullScreenColorSampleActivity.class);
        // a row for each of the three colours, the third (not textured) drawn in its colour
        assertEquals(40 + 80 * 3, full.sampleBitmap.getHeight());
        boolean thirdDrawn = false;
        // Scans every second row at x = 40 for the third colour's exact value.
        for (int y = 0; y < full.sampleBitmap.getHeight(); y += 2) {
            thirdDrawn |= full.sampleBitmap.getPixel(40, y) == colourAt(3).getRgb().toColorInt();
        }
        assertTrue(thirdDrawn);
        // A tap on the sample closes the full screen.
        full.sampleView.performClick();
        assertTrue(full.isFinishing());
        back(activity, full);
    }

    @Test
    public void nailPreviewShowsLengthAndToneOnTheSelectedColour() {
        ColorSelectActivity activity = openColours();
        SwatchColor picked = pickOnWheel(activity, 5, 38);
        // the nail variant's preview, which the screen opens instead of the full screen in a
        // nail-brand package (its flag, which the screen sets from the package name at its start)
        activity.isNailApp = true;
        click(activity, R.id.showColorInfosButton);
        SkinAndNailLengthSelectActivity nails = child(activity, SkinAndNailLengthSelectActivity.class);
        NailsImageView preview = (NailsImageView) nails.findViewById(R.id.nailsImageView);
        assertEquals(picked.getRgb().toColorInt(), preview.nailsColor);
        // The views tagged "0" and "1" are clicked before the length and tone buttons, which the
        // asserts below rely on.
        nails.findViewById(android.R.id.content).findViewWithTag("0").performClick();
        click(nails, R.id.nailsLength3);
        nails.findViewById(android.R.id.content).findViewWithTag("1").performClick();
        click(nails, R.id.skinTone2);
        assertEquals(3, preview.nailsSize);
        assertEquals(2, preview.skinTone);
        nails.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(nails).getResultCode());
        // Leaving with back stores the chosen length under last_nails_length.
        assertEquals(3, PrefsHelper.getInt("last_nails_length", 0));
    }
}
