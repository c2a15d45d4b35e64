/*
 * Drives the painting screen through the same touches, clicks, drags and dialog picks a user
 * makes, then checks the results in the painting processor's mask and result buffers, the photo's
 * samples and the saved files. setUp builds the shared state every test starts from: a new
 * project, a generated picture handed to it, and the painting screen it starts, with the first-use
 * help closed. The helpers map image points to screen points, replay touches with their timing,
 * and find buttons, dialog items and toolbox rows by their label text. Each test therefore reads
 * as a sequence of user steps.
 */
package com.renrito.colorcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.painting.FavoriteColorSamplesActivity;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colordesign.R;

import host.Callers;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.ColorNoteDialogFragment;
import unnamed.PaintingProcessor;

/**
 * The painting screen's jobs, on a photo made here (200x150: red, a lighter red band, a blue right
 * half) that a new project opens for painting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingJobsTest {

    /**
     * The application instance, through which the tests reach the current photo, project, DAO
     * session and shared samples.
     */
    private ColorcatchApplication app;
    private PaintingActivity painting;
    /**
     * Re-read in openPainting, so it always belongs to the painting screen opened last; painted()
     * and the shading and share tests read its buffers.
     */
    private PaintingProcessor processor;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // background tasks run at once, so each step has its result when the looper is idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The main screen, opened as the launcher would open it; its new-project button starts the
        // project screen, whose intent is then built into a real ProjectActivity.
        ColorcatchActivity main = (ColorcatchActivity) Callers.open(ColorcatchActivity.class.getName());
        main.findViewById(R.id.projects_new).performClick();
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        app = ColorcatchApplication.getInstance();
        // Each band covers all 150 rows: x 0..49 is red, 50..99 the lighter red, 100..199 blue. So
        // red is 50 * 150 = 7500 pixels, red plus the band 15000, and the blue half 15000, of
        // 30000 in all; the painted counts in the tests come from these numbers.
        int[] pixels = new int[200 * 150];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % 200;
            pixels[i] = x < 50 ? 0xffc82828 : x < 100 ? 0xffc84628 : 0xff2828c8;
        }
        // The copy makes the bitmap mutable, since createBitmap from an int array returns an
        // immutable one.
        Bitmap picture = Bitmap.createBitmap(pixels, 200, 150, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        // the picture as the gallery hands it to the project screen
        project.onPictureSaved(picture, null, 1338, true);
        // Lets the save finish and the project screen start the painting screen before its intent
        // is read.
        idle();
        openPainting(project);
        // the first-use help overlay (shown once in this JVM) closes on a touch
        View help = painting.findViewById(R.id.helperLinearLayout);
        if (help.getVisibility() == View.VISIBLE) {
            touch(help, 50, 10, 10);
        }
        // Checked whether or not the help was shown, so every test starts with the painting view
        // free to take touches.
        assertEquals(View.GONE, help.getVisibility());
    }

    private void openPainting(Activity caller) throws Exception {
        // Built from the intent the caller started last, so this must follow the click that starts
        // the painting screen.
        painting = Robolectric.buildActivity(PaintingActivity.class, Shadows.shadowOf(caller).getNextStartedActivity())
                .setup().get();
        idle();
        processor = app.paintingProcessor;
    }

    private static void idle() {
        // Runs what is due on the main looper without moving the clock; background tasks have
        // already run inline because of the executor set in setUp.
        ShadowLooper.idleMainLooper();
    }

    /** Touches a view (the painting at image points): down at the first point, moves to the next, up. */
    private void touch(View view, long holdMillis, float... imagePoints) throws Exception {
        // Cloned because mapPoints rewrites the array in place.
        float[] pt = imagePoints.clone();
        // Only the painting view takes image points; for any other view, such as the slider or the
        // seek bar, the points are already view pixels.
        if (view == painting.paintingView) {
            painting.paintingView.imageMatrix.mapPoints(pt);
        }
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
        // n is the number of segments. A single point gives 0, so no moves are sent and the touch
        // is a tap. Two points give 1, so ten moves go out at f = 0.1 .. 1.0; from x 10 to 90, in
        // image terms, they land at 18, 26, ... 90.
        int n = pt.length / 2 - 1;
        for (int i = 1; i <= 10 * n; i++) {
            float f = i / 10f;
            // Moves are 10 ms apart, so a two-point drag spends 100 ms moving before the hold
            // ends.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    pt[0] + (pt[2] - pt[0]) * f, pt[1] + (pt[3] - pt[1]) * f, 0));
        }
        // Advancing the clock by the hold before the up lets a long hold, such as the 2000 ms one
        // in the share test, reach the long-press handling.
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMillis, MotionEvent.ACTION_UP, pt[pt.length - 2], pt[pt.length - 1], 0));
        // The extra 500 ms runs any work the view posted with a delay before the caller checks the
        // result.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        idle();
    }

    private void tap(float x, float y) throws Exception {
        // a touch outside the toolbox that opened by itself closes it
        android.widget.PopupWindow toolbox = Shadows.shadowOf(app).getLatestPopupWindow();
        // Only the latest popup is checked; it is null when no popup was ever shown.
        if (toolbox != null && toolbox.isShowing()) {
            toolbox.dismiss();
            // Advances the clock so the dismissal completes before the tap is sent.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        touch(painting.paintingView, 50, x, y);
    }

    private void drag(float x1, float y1, float x2, float y2) throws Exception {
        // Holds 120 ms, past the 100 ms of moves, before the up.
        touch(painting.paintingView, 120, x1, y1, x2, y2);
    }

    /** Pixels painted with a slot's colour (mask marks 10 * action + slot). */
    private int painted(int slot) {
        int n = 0;
        // pixelCount covers the whole image, 30000 here.
        for (int i = 0; i < processor.pixelCount; i++) {
            // The mark sits in the red channel, and 255 means unmarked. That value is excluded
            // explicitly because 255 % 10 is 5 and would otherwise count for slot 5. A mark of 21
            // counts for slot 1; a mark of 12 counts for slot 2.
            int mark = android.graphics.Color.red(processor.maskPixels.get(i));
            n += mark != 255 && mark % 10 == slot ? 1 : 0;
        }
        return n;
    }

    private static int differing(Bitmap a, Bitmap b) {
        // Counts the positions where two bitmaps differ; a sets the bounds, so b must be at least
        // as large in both directions or getPixel throws.
        int n = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                n += a.getPixel(x, y) != b.getPixel(x, y) ? 1 : 0;
            }
        }
        return n;
    }

    private Bitmap file(Photo photo, String suffix) {
        // Decodes the image URL plus a suffix such as _thumb.png or _mask.png from the files
        // folder; decodeFile returns null when the file is missing.
        return BitmapFactory.decodeFile(app.getFilesDir() + "/" + photo.getImageURL() + suffix);
    }

    private void click(int id) throws Exception {
        // The idle after the click means an undo, redo or mode change has taken effect when the
        // test checks.
        painting.findViewById(id).performClick();
        idle();
    }

    /** Clicks the button that shows the given label. */
    private void button(int label) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // The whole window is searched and the first match is clicked; with no match, get(0)
        // throws.
        painting.getWindow().getDecorView().findViewsWithText(found, painting.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    /** Picks an item, by its label, in the dialog last shown. */
    private void choose(int label) throws Exception {
        // Works only for list dialogs, since getListView returns null for a dialog that has only
        // buttons.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched on toString, so this finds adapters whose items are the label
            // strings.
            if (items.getItem(i).toString().equals(painting.getString(label))) {
                Shadows.shadowOf(dialog).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + painting.getString(label));
    }

    /** Opens the toolbox of a mask slot and picks a tool by its label. */
    private void tool(int slot, int label) throws Exception {
        // colorGroups is indexed from 0 while slots count from 1, so slot 1 is the first tile.
        painting.colorGroups.get(slot - 1).performClick();
        // One second of looper time lets the toolbox popup show before its content is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewGroup box = (ViewGroup) Shadows.shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < box.getChildCount(); i++) {
            View row = box.getChildAt(i);
            // A tool row is a group whose second child is the label TextView; children that are
            // not such rows are skipped.
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1
                    && ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString().equals(painting.getString(label))) {
                row.performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                idle();
                return;
            }
        }
        throw new AssertionError("no tool " + painting.getString(label));
    }

    /** Drags palette colour 0 (from a long press on its cell) onto a view. */
    private void dropPaletteColour(View target) throws Exception {
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            // A drag is started and then dropped at (5, 5), with Integer 0 as the local state, the
            // index of the first palette colour. After the drop, the target slot holds the
            // palette's colour at position 1, because sample positions count from 1.
            target.dispatchDragEvent(DragEvent.obtain(action, 5, 5, 0, 0, 0, Integer.valueOf(0), null, null, null, null, true));
        }
        idle();
    }

    /** The centre pixel of a mask slot's tile image, once the image has loaded. */
    private int tileCentre(int slot) throws Exception {
        ImageView tile = (ImageView) painting.colorGroups.get(slot - 1).findViewById(R.id.roundedImageView);
        // The tile image can arrive later than the drop, so this polls. It makes up to 100 rounds
        // of a real 20 ms sleep plus 100 ms of looper time, about 2 s of wall time, before
        // asserting that the image appeared.
        for (int i = 0; i < 100 && tile.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(tile.getDrawable());
        Bitmap shown = ((BitmapDrawable) tile.getDrawable()).getBitmap();
        // Read at the centre, away from the tile's rounded corners.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** Leaves by Done with the given choice and opens the photo of that name from its project's list. */
    private void leaveAndReopen(int choice, String name) throws Exception {
        button(R.string.painting_done);
        choose(choice);
        Intent next = Shadows.shadowOf(painting).getNextStartedActivity();
        // Done, with any of its choices, has to end on the project screen; this is checked before
        // the screen is built from the intent.
        assertEquals(ProjectActivity.class.getName(), next.getComponent().getClassName());
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, next).setup().get();
        idle();
        RecyclerView list = (RecyclerView) project.findViewById(R.id.projectRecyclerView);
        // Measured and laid out at 480 by 4000 so all rows are bound and can be found by their
        // text; an unlaid RecyclerView has no child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one row must carry the name, which doubles as the failure message.
        assertEquals(name, 1, found.size());
        View row = found.get(0);
        // Climbs from the matching text view to the list's direct child, the row that takes the
        // click.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        // Clicking the photo row starts the painting screen, which openPainting builds from that
        // intent.
        openPainting(project);
        assertEquals(name, ((TextView) painting.findViewById(R.id.photoNameTextView)).getText().toString());
    }

    @Test
    public void magicFillSpreadsByToleranceAndUndoesSeveralSteps() throws Exception {
        // A tap in the red band with the default tool fills in slot 1.
        tap(20, 20);
        // the default tolerance takes in the lighter red band (distance 30), not the blue half
        assertEquals(15000, painted(1));
        // The tolerance slider shows after a fill; its points are view pixels, not image points.
        assertEquals(View.VISIBLE, painting.wheelSlider.getVisibility());
        // Sliding left from x 300 to 225 narrows the tolerance until the band falls outside it,
        // leaving only the 50 red columns: 7500 pixels.
        touch(painting.wheelSlider, 50, 300, 10, 225, 10);
        assertEquals(7500, painted(1));
        // Sliding right from 100 to 175 widens it again, so the band is back in: 15000.
        touch(painting.wheelSlider, 50, 100, 10, 175, 10);
        assertEquals(15000, painted(1));
        // A tap on the blue half adds its 15000 pixels as a second fill, 30000 in all; each fill
        // is its own undo step.
        tap(150, 20);
        assertEquals(30000, painted(1));
        // Two undos remove both fills and disable undo; the redos then restore the fills in order.
        click(R.id.undoButton);
        click(R.id.undoButton);
        assertEquals(0, painted(1));
        assertFalse(painting.findViewById(R.id.undoButton).isEnabled());
        click(R.id.redoButton);
        assertEquals(15000, painted(1));
        click(R.id.redoButton);
        assertEquals(30000, painted(1));
    }

    @Test
    public void brushEraserLineZoomAndPan() throws Exception {
        // Only a lower bound is checked, since the brush width decides how many pixels a stroke of
        // 80 image pixels marks.
        drag(10, 10, 90, 10);
        int brush = painted(1);
        assertTrue(brush > 80);
        // Erase mode retraces the same stroke, which clears every mark it made.
        click(R.id.eraseButton);
        drag(10, 10, 90, 10);
        assertEquals(0, painted(1));
        // undoing the erase brings the stroke back, redoing erases it again
        click(R.id.undoButton);
        assertEquals(brush, painted(1));
        click(R.id.redoButton);
        assertEquals(0, painted(1));
        tool(1, R.string.painting_tool_draw_line);
        drag(10, 100, 40, 100);
        // the first drag sets the line's start and showed the magnifier bubble while it lasted
        assertTrue(painting.paintingView.hasStartPoint);
        assertNotNull(painting.maskPreview);
        // The second drag ends the line and takes the magnifier off the screen, leaving 133 * 3
        // pixels marked in slot 1. The pan below must keep that count unchanged.
        drag(130, 100, 170, 100);
        assertEquals(null, painting.maskPreview.getParent());
        assertEquals(133 * 3, painted(1));
        // double tap zooms in x4, the zoom button makes drags pan
        long t = SystemClock.uptimeMillis();
        float[] pt = {50, 50};
        painting.paintingView.imageMatrix.mapPoints(pt);
        // Two down/up pairs 100 ms apart at the same mapped point form the double tap; each up
        // follows its down by 30 ms.
        for (int i = 0; i < 2; i++) {
            painting.paintingView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
            painting.paintingView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 30, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
        }
        idle();
        assertEquals(4f, painting.paintingView.scale, 0f);
        click(R.id.zoomButton);
        // The view position of the image origin is read before and after the drag. With panning
        // on, a drag 10 image pixels to the left carries the image left.
        float[] before = {0, 0};
        painting.paintingView.imageMatrix.mapPoints(before);
        drag(50, 50, 40, 50);
        float[] after = {0, 0};
        painting.paintingView.imageMatrix.mapPoints(after);
        assertTrue(after[0] < before[0]);
        // Panning never paints: the line's pixel count stays the same.
        assertEquals(133 * 3, painted(1));
    }

    @Test
    public void maskSlotsTakeDroppedColoursNotesShadingAndReset() throws Exception {
        // Slot 2 starts empty, since its mask colour has no swatch colour.
        ColorSample mask = app.currentPhoto.getMaskSample();
        assertEquals(null, mask.getColorByPosition(2).resolveSwatchColor());
        // Dropping palette colour 0 on the second tile gives slot 2 the palette colour at position
        // 1; after the drop, selectedCount reads 2.
        dropPaletteColour(painting.colorGroups.get(1));
        assertEquals(app.currentPhoto.getPaletteSample().getColorByPosition(1).resolveSwatchColor(), mask.getColorByPosition(2).resolveSwatchColor());
        assertEquals(2, app.selectedCount);
        // The next fill goes to slot 2: the blue half's 15000 pixels.
        tap(150, 20);
        assertEquals(15000, painted(2));
        tool(2, R.string.painting_tool_note);
        // The note tool opens a dialog fragment, found by its tag; the typed text is stored on the
        // slot's colour by the positive button.
        ColorNoteDialogFragment note = (ColorNoteDialogFragment) painting.getFragmentManager().findFragmentByTag("ColorNoteDialogFragment");
        note.noteEditText.setText("north wall");
        ((AlertDialog) note.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("north wall", mask.getColorByPosition(2).getNote());
        tool(2, R.string.painting_tool_shading);
        SeekBar bar = (SeekBar) painting.findViewById(R.id.seekBarColorLightness);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Pixel (150, 20) of the result, at index 20 * 200 + 150 = 4150 in a row-major buffer 200
        // wide, lies in the painted blue half. It is kept so the shading change can be checked
        // against it.
        int shaded = processor.resultPixels.get(20 * 200 + 150);
        // the user slides the bar's thumb to 20
        float at20 = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 20f / bar.getMax();
        // The touch starts 40 px right of the target and moves onto it, so the bar sees a drag
        // that ends at value 20.
        touch(bar, 50, at20 + 40, bar.getHeight() / 2f, at20, bar.getHeight() / 2f);
        assertEquals(20.0, mask.getColorByPosition(2).getBleachValue(), 0);
        assertNotEquals(shaded, processor.resultPixels.get(20 * 200 + 150));
        // Reset empties the slot and clears its marks from the mask.
        tool(2, R.string.painting_tool_reset);
        assertEquals(null, mask.getColorByPosition(2).resolveSwatchColor());
        assertEquals(0, painted(2));
    }

    @Test
    public void paletteChangesAndIsSavedToTheProjectAndMyColours() throws Exception {
        // The colour screen is started for a result, but only its request is checked; the test
        // then plays that screen's part on the shared sample.
        click(R.id.modifyColorsButton);
        ShadowActivity.IntentForResult colours = Shadows.shadowOf(painting).getNextStartedActivityForResult();
        assertEquals(465, colours.requestCode);
        // a texture imported before (a green image in the imports folder)
        File image = new File(app.getFilesDir(), "imports/textures/linen.png");
        image.getParentFile().mkdirs();
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xff00c800);
        try (FileOutputStream out = new FileOutputStream(image)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The texture's path is the one written above, relative to the files folder.
        Texture linen = new Texture(null, 7, "Linen", "imports/textures/linen.png", 1, null);
        app.daoSession.getTextureDao().insert(linen);
        // the colour screen makes the palette it was handed a two-colour one, its first colour textured
        app.currentSample.setHarmony("Custom 2 colors");
        app.currentSample.addColor(Color.fromSwatchColor(app.defaultSwatch.getPages().get(0).getSwatchColors().get(2)));
        app.currentSample.getColorByPosition(1).setTexture(linen);
        // The result comes back as RESULT_OK with an empty intent, so the two colours reach the
        // grid only through the shared application state.
        Shadows.shadowOf(painting).receiveResult(colours.intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(2, ((GridView) painting.findViewById(R.id.colorSampleGridView)).getAdapter().getCount());
        // the textured colour dropped on a slot shows the texture in the slot's tile
        dropPaletteColour(painting.colorGroups.get(1));
        // A centre pixel in the texture's green shows that the tile draws the texture rather than
        // a flat colour.
        assertEquals(0xff00c800, tileCentre(2));
        // so does a book colour that an import gave that image, dropped again
        app.currentPhoto.getMaskSample().getColorByPosition(2).resolveSwatchColor().setImage("imports/textures/linen.png");
        dropPaletteColour(painting.colorGroups.get(1));
        assertEquals(0xff00c800, tileCentre(2));
        // Save colour palette stores the palette on the project with sample type 1; Save in my
        // colours adds it to myColors with type 0.
        button(R.string.painting_actions);
        choose(R.string.painting_save_color_palette);
        ColorSample saved = app.currentProject.getColorSamples().get(0);
        assertEquals(Integer.valueOf(1), saved.getSampleType());
        button(R.string.painting_actions);
        choose(R.string.painting_save_in_my_colors);
        assertEquals(1, app.myColors.size());
        assertEquals(Integer.valueOf(0), app.myColors.get(0).getSampleType());
        // the saved colours come back as a favourite palette
        button(R.string.painting_favorites);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(painting).getNextStartedActivityForResult();
        // The favourites screen is built from the requested intent. Clicking its first row sets
        // its result, which is then passed back to the painting screen by hand.
        FavoriteColorSamplesActivity favourites = Robolectric.buildActivity(FavoriteColorSamplesActivity.class, pick.intent).setup().get();
        favourites.samplesListView.performItemClick(null, 0, 0);
        Shadows.shadowOf(painting).receiveResult(pick.intent, Shadows.shadowOf(favourites).getResultCode(),
                Shadows.shadowOf(favourites).getResultIntent());
        idle();
        // The photo's palette now has as many colours as the saved favourite.
        assertEquals(app.myColors.get(0).getColorCount(), app.currentPhoto.getPaletteSample().getColorCount());
    }

    @Test
    public void doneSavesCopiesOrDiscardsAndReopens() throws Exception {
        // Kept before leaving, because each reopen replaces currentPhoto.
        Photo photo = app.currentPhoto;
        tap(20, 20);
        // Save writes the thumbnail and keeps a single photo row; the reopened mask still holds
        // the 15000-pixel fill.
        leaveAndReopen(R.string.global_save, photo.getName());
        assertNotNull(file(photo, "_thumb.png"));
        assertEquals(1, app.daoSession.getPhotoDao().loadAll().size());
        assertEquals(15000, painted(1));
        // A fill of the blue half is dropped by leaving without saving, so the reopened mask has
        // only the first fill.
        tap(150, 20);
        leaveAndReopen(R.string.global_not_save, photo.getName());
        assertEquals(15000, painted(1));
        // the copy is painted with a second slot's colour
        dropPaletteColour(painting.colorGroups.get(1));
        tap(150, 20);
        SwatchColor second = app.currentPhoto.getMaskSample().getColorByPosition(2).resolveSwatchColor();
        assertNotNull(second);
        leaveAndReopen(R.string.global_save_as_copy, photo.getName());
        // the copy has files of its own, the original keeps its painting
        Photo copy = app.daoSession.getPhotoDao().loadAll().get(1);
        assertNotEquals(photo.getImageURL(), copy.getImageURL());
        // The original, reopened after the copy was made, still has only its red fill.
        assertEquals(15000, painted(1));
        // The two masks differ in exactly the 15000 blue-half pixels the copy filled in slot 2:
        // 30000 minus the differing count must leave 15000 equal pixels.
        assertEquals(15000, 30000 - differing(file(photo, "_mask.png"), file(copy, "_mask.png")));
        // the copy is listed under a name of its own and reopens with the colours it was painted with
        leaveAndReopen(R.string.global_not_save, painting.getString(R.string.project_photo) + 2);
        // The second copy's name is the project_photo string followed by 2.
        assertEquals(copy.getImageURL(), app.currentPhoto.getImageURL());
        assertEquals(15000, painted(2));
        assertEquals(second, app.currentPhoto.getMaskSample().getColorByPosition(2).resolveSwatchColor());
    }

    @Test
    public void shareByEmailAndSaveToTheGalleryWithTheWatermark() throws Exception {
        tap(20, 20);
        Bitmap paintedImage = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // rewind resets the buffer position, since copyPixelsFromBuffer starts reading at the
        // current position.
        processor.resultPixels.rewind();
        paintedImage.copyPixelsFromBuffer(processor.resultPixels);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        org.robolectric.shadows.ShadowContentResolver resolver = Shadows.shadowOf(ColorcatchApplication.getAppContext().getContentResolver());
        resolver.setNextDatabaseIdForInserts(0); // the next insert gets row 1
        // Writes to gallery row 1 land in this stream, so the saved image can be decoded from it.
        resolver.registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), gallery);
        // A 2000 ms hold at one point is a long press on the painting, which opens the list that
        // holds Save image.
        touch(painting.paintingView, 2000, 50, 50);
        choose(R.string.painting_save_image);
        Bitmap saved = BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size());
        // the painted picture reaches the gallery, with the watermark drawn over a part of it
        assertTrue(differing(paintedImage, saved) > 0);
        // Fewer than a quarter of the 30000 pixels, that is 7500, may change, and (20, 20) in the
        // painted red stays the same. So the watermark covers a limited area away from that point.
        assertTrue(differing(paintedImage, saved) < 200 * 150 / 4);
        assertEquals(paintedImage.getPixel(20, 20), saved.getPixel(20, 20));
        // Exactly one gallery row is inserted.
        assertEquals(1, resolver.getInsertStatements().size());
        button(R.string.painting_actions);
        choose(R.string.global_send_by_email);
        // Send by e-mail starts an ACTION_SEND intent that carries the image as a stream.
        Intent email = Shadows.shadowOf(painting).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
