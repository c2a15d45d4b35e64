/*
 * Runs the photo painting screen. It builds the five mask colour slots and the palette grid, turns
 * PaintingView gestures into strokes, magic-wand fills, pans and straight lines on the
 * application-wide PaintingProcessor, and keeps the tool buttons, seekbars and wheel slider in
 * step with paintingMode. Slow work runs in AsyncTask subclasses that reach the activity through a
 * WeakReference and set a running flag; isTaskRunning reads those flags so that new painting,
 * seekbar, wheel and magic-wand work is refused while another such task is active. State is shared
 * through ColorcatchApplication: currentPhoto with its mask and palette samples, selectedCount as
 * the 1-based selected slot, and paintingProcessor, which onPause saves, stops and sets to null
 * only when the activity is finishing and canFinishOnStop is set. A colour measured by an attached
 * device reaches applyMeasuredColor either directly through onDataReceived or through
 * onButtonStatus, onEepromReceived and ComputeColorsTask.
 */
package com.renrito.colorcatch.gui.painting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.LibraryLoadingTask;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.ColorSampleDao;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colordesign.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.Action;
import unnamed.BitmapUtils;
import unnamed.BorderStyle;
import unnamed.BorderStyleBuilder;
import unnamed.ColorImageUtils;
import unnamed.ColorMath;
import unnamed.ColorNoteDialogFragment;
import unnamed.ColorSampleRenderer;
import unnamed.ColorSegment;
import unnamed.ColorTintTransformation;
import unnamed.ColorUtils;
import unnamed.ColorcatchDevice;
import unnamed.ConfirmDialog;
import unnamed.Diagnostics;
import unnamed.EmailIntentFactory;
import unnamed.EntityQuery;
import unnamed.FileUtils;
import unnamed.HarmonyHelper;
import unnamed.ImageSaver;
import unnamed.InternetUtils;
import unnamed.MagicPaintRequest;
import unnamed.MaskPreviewView;
import unnamed.NanoDevice;
import unnamed.NanoDeviceState;
import unnamed.OpenCvLoader;
import unnamed.PaintingProcessor;
import unnamed.PrefsHelper;
import unnamed.QuickActionBase;
import unnamed.QuickActionPopup;
import unnamed.RgbColor;
import unnamed.StringUtils;
import unnamed.ToolboxItem;

/**
 * Receives drawing callbacks from PaintingView (strokes, taps, long press, zoom, matrix changes,
 * touch up and down) and slot callbacks from ColorSampleAdapter (colour selected, dropped,
 * changed). Each handler reads and writes the shared state in ColorcatchApplication rather than
 * keeping its own copy, so handlers here and the background tasks must agree on currentPhoto,
 * selectedCount and paintingProcessor.
 */
public class PaintingActivity extends BaseActivity
        implements PaintingView.PaintingViewGestureListener, ColorSampleAdapter.OnColorSampleListener {

    public boolean nanoConnecting;

    /**
     * Handles a choice from the item dialogs built by displayActionSelectionView and onLongPress2.
     * The chosen entry is matched against localized strings rather than by index, so one listener
     * serves both lists whatever their order. Each test is a separate if, and a label that matches
     * none of them does nothing.
     */
    public class ActionDialogClickListener implements DialogInterface.OnClickListener {

        /**
         * The labels shown in the dialog, in the same order, so that onClick can look up
         * items[which] for the tapped row.
         */
        public CharSequence[] items;

        public ActionDialogClickListener(CharSequence[] items) {
            this.items = items;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String clickMessage = "Somebody has click on item : " + which;
            String itemMessage = "Item is : " + items[which];
            final ColorcatchApplication application = ColorcatchApplication.getInstance();
            Resources res = getResources();
            // Rename opens a second dialog with the current name already in the field. Save writes
            // the name back to currentPhoto and updates the on-screen label. It persists the name
            // with update() only for a photo that is already stored. A new photo keeps the name in
            // memory until it is saved.
            if (items[which].equals(getString(R.string.painting_rename))) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(PaintingActivity.this, R.style.Theme_AppCompat_Light_Dialog));
                LayoutInflater inflater = LayoutInflater.from(ColorcatchApplication.getAppContext());
                final View layout = inflater.inflate(R.layout.alert_rename, null);
                ((EditText) layout.findViewById(R.id.editPhotoName)).append(application.currentPhoto.getName());
                builder.setView(layout);
                builder.setPositiveButton(ColorcatchApplication.getAppContext().getString(R.string.global_save),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both dialog buttons hide the soft keyboard again, because the
                                // focus listener below forces it open whenever the name field
                                // gains focus.
                                PaintingActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                EditText photoNameEditField = (EditText) layout.findViewById(R.id.editPhotoName);
                                application.currentPhoto.setName(photoNameEditField.getText().toString());
                                // A photo for which isNew() is true has no stored row yet, so only
                                // a stored photo gets a new modification date and an update()
                                // call.
                                if (!application.currentPhoto.isNew()) {
                                    application.currentPhoto.setModificationDate(new Date());
                                    application.currentPhoto.update();
                                }
                                ((TextView) findViewById(R.id.photoNameTextView)).setText(application.currentPhoto.getName());
                            }
                        });
                builder.setNegativeButton(PaintingActivity.this.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PaintingActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                            }
                        });
                AlertDialog alertDialog = builder.show();
                Window dialogWindow = alertDialog.getWindow();
                // An AlertDialog window may carry FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM.
                // Clearing both lets the EditText in the custom layout take focus and receive
                // input from the soft keyboard.
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                // Forces the soft keyboard open when the name field gains focus. Losing focus does
                // not hide it here; the button handlers and onPause do that.
                View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        InputMethodManager imm = (InputMethodManager) ColorcatchApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (hasFocus) {
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                        new StringBuilder().append("Focus requested, ").append(hasFocus ? "has focus." : "doesn't have focus.")
                                .toString();
                    }
                };
                (layout.findViewById(R.id.editPhotoName)).setOnFocusChangeListener(listener);
            }
            // Save image copies the processor's rendered pixels into a new bitmap of
            // processor.width by processor.height, using the config of the photo's image, and
            // inserts it into the media store. The pixel buffer is rewound first because
            // copyPixelsFromBuffer reads from the buffer's current position, which an earlier copy
            // may have moved to the end.
            if (items[which].equals(getString(R.string.painting_save_image))) {
                ((Buffer) application.paintingProcessor.resultPixels).rewind();
                PaintingProcessor processor = application.paintingProcessor;
                Bitmap b = Bitmap.createBitmap(processor.width, processor.height,
                        application.currentPhoto.image.getConfig());
                b.copyPixelsFromBuffer(application.paintingProcessor.resultPixels);

                // When the show_watermark flag is on, the logo is decoded as a default-density
                // (160 dpi) resource scaled to the screen's densityDpi, so it has the same
                // physical size on every screen. For example, on a 480 dpi screen it is drawn
                // three times larger in pixels. addWatermark returns the composited bitmap, which
                // replaces b.
                if (res.getBoolean(R.bool.show_watermark)) {
                    BitmapFactory.Options options = BitmapUtils.createDecodeOptions();
                    options.inScaled = true;
                    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                    DisplayMetrics metrics = res.getDisplayMetrics();
                    options.inTargetDensity = metrics.densityDpi;
                    Bitmap watermarkBitmap = BitmapFactory.decodeResource(res, R.drawable.logo_watermark,
                            options);
                    b = BitmapUtils.addWatermark((int) res.getDimension(R.dimen.watermark_padding_in_image),
                            b, watermarkBitmap);
                    BitmapUtils.recycle(watermarkBitmap);
                }
                // The media-store title is "Photo_" followed by the current time in milliseconds
                // and ".png", so two saves in the same session get different names.
                Date currentTime = new Date();
                ImageSaver.insertImage(ColorcatchApplication.getAppContext().getContentResolver(), b,
                        "Photo_" + currentTime.getTime() + PNG_EXTENSION, String.format(Locale.US, "Photo generated with %s Android app", getString(R.string.app_name)));
                BitmapUtils.recycle(b);
                showToastFromResource(R.string.global_successfully_done);
            }
            // Save colour palette copies the mask sample into a new ColorSample of sample type 1
            // whose parent is the current project. It is saved only when it holds at least one
            // colour, so an empty mask saves nothing and shows no toast. The project's sample list
            // is reset and its modification date updated after the save.
            if (items[which].equals(getString(R.string.painting_save_color_palette))) {
                Date currentTime = new Date();
                ColorSample colors = new ColorSample();
                colors.setCreationDate(currentTime);
                colors.copyFrom(application.currentPhoto.getMaskSample());
                colors.setFavorite(false);
                List<Color> colorList = colors.getColors();
                if (colorList != null && !colorList.isEmpty()) {
                    colors.setSampleType(Integer.valueOf(1));
                    colors.setParentId(application.currentProject.getProjectId());
                    colors.save(application.daoSession);
                    application.currentProject.resetColorSamples();
                    application.currentProject.setModificationDate(currentTime);
                    application.currentProject.update();
                    PaintingActivity.this.showToastFromResource(R.string.global_successfully_done);
                }
            }
            // Same copy as the palette entry, but with sample type 0 and no parent project. After
            // the save, loadMyColors reloads the application's own list so the new entry can be
            // found there.
            if (items[which].equals(getString(R.string.painting_save_in_my_colors))) {
                ColorSample colors = new ColorSample();
                colors.setCreationDate(new Date());
                colors.copyFrom(application.currentPhoto.getMaskSample());
                colors.setFavorite(false);
                List<Color> colorList = colors.getColors();
                if (colorList != null && !colorList.isEmpty()) {
                    colors.setSampleType(Integer.valueOf(0));
                    colors.save(application.daoSession);
                    colors.update();
                    application.loadMyColors((Context) PaintingActivity.this);
                    PaintingActivity.this.showToastFromResource(R.string.global_successfully_done);
                }
            }
            // The email intent is built off the UI thread by SendEmailTask. The emailTask field
            // keeps the task so that cancelAllTasks can cancel it.
            if (items[which].equals(getString(R.string.global_send_by_email))) {
                emailTask = new SendEmailTask(PaintingActivity.this);
                emailTask.execute();
            }
            // Sharing needs a network connection; without one the choice is ignored with no
            // message. canFinishOnStop is cleared and the application marked paused so that
            // leaving for the share target does not save and release the painting in onPause.
            if (items[which].equals(getString(R.string.facebook_share_project_with_twitter))
                    && InternetUtils.isConnected()) {
                canFinishOnStop = false;
                application.paused = true;
                Intent twitterIntent = EmailIntentFactory.createShareIntent(application.currentPhoto.getMaskSample(),
                        "twi", BitmapUtils.createShareImage((Context) PaintingActivity.this));
                // The number of activities that can handle the share intent decides the launch.
                // With more than one, a chooser is shown. With exactly one, it is started
                // directly. With none, nothing happens.
                int queryResult = PaintingActivity.this.getPackageManager()
                        .queryIntentActivities(twitterIntent, 0).size();
                if (queryResult > 0) {
                    if (queryResult > 1) {
                        PaintingActivity.this.startActivity(Intent.createChooser(twitterIntent, ColorcatchApplication.getAppContext().getString(R.string.facebook_share)));
                    } else {
                        PaintingActivity.this.startActivity(twitterIntent);
                    }
                }
            }
        }
    }

    /**
     * Applies a seekbar position to the selected mask colour in the background and re-renders. In
     * shading mode the value becomes the bleach value unchanged. In texture mode it becomes a
     * scale of (value + 1) / 10, so progress 9 gives 1.0 and progress 0 gives 0.1. This is the
     * inverse of the mapping used when the texture seekbar is opened in initializeUI.
     */
    public static class ChangeSeekbarValueTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Read by isTaskRunning. It is set in onPreExecute and cleared in onPostExecute or
         * onCancelled, so it is true for the whole life of the task.
         */
        public boolean running;

        public String tag = "ChangeColorLightTask";

        /**
         * A weak reference so that a task outliving the activity does not keep it in memory. Every
         * callback checks the result of get() for null before using it.
         */
        public WeakReference<PaintingActivity> activityRef;

        public ChangeSeekbarValueTask(PaintingActivity activity) {
            activityRef = new WeakReference<PaintingActivity>(activity);
        }

        @Override
        public Void doInBackground(Integer... params) {
            Diagnostics.log(Log.VERBOSE, tag, "doInBackground method from ChangeColorLightTask is launch");
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            // Callers pass a single Integer, the seekbar progress. A null activity at this point
            // ends the task without touching the sample.
            if (!isCancelled() && params != null) {
                final PaintingActivity activity = activityRef.get();
                if (activity == null) {
                    return null;
                }
                int value = params[0];
                Diagnostics.log(Log.VERBOSE, tag, "Progress Bar Position = " + value);
                // Which value the progress sets depends on activity.textureMode, not on which of
                // the two seekbars fired. TOOL_SHADING and TOOL_TEXTURE_RATIO set that flag when
                // they open a bar.
                if (!activity.textureMode) {
                    application.currentPhoto.getMaskSample().getColorByPosition(application.selectedCount).setBleachValue(Double.valueOf(value));
                    Diagnostics.log(Log.VERBOSE, tag, "We set bleach value to " + application.currentPhoto.getMaskSample().getColorByPosition(application.selectedCount).getBleachValue());
                } else {
                    Color currentColor = application.currentPhoto.getMaskSample().getColorByPosition(application.selectedCount);
                    Diagnostics.log(Log.VERBOSE, tag, "The progress value is : " + value + " - actual texture scale is " + currentColor.getTextureScale());
                    application.currentPhoto.getMaskSample().getColorByPosition(application.selectedCount)
                            .setTextureScale(Float.valueOf((value + 1) / 10.0F));
                    Diagnostics.log(Log.WARN, tag, "The new texture scale is " + currentColor.getTextureScale());
                }
                // renderColors runs on this background thread. Only the action-view refresh is
                // posted to the UI thread, because it touches views.
                application.paintingProcessor.renderColors();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.refreshActivityActionView(false);
                    }
                });
                activity.photoChanged = true;
            }
            return null;
        }

        /**
         * Cancelling clears the flag and hides the progress HUD that onPreExecute showed, so the
         * screen is not left covered after cancelAllTasks.
         */
        @Override
        public void onCancelled() {
            running = false;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressHud();
            }
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            running = true;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();
            }
        }

        /**
         * After a normal finish the painting view is invalidated to show the re-rendered colours.
         * A cancelled task goes through onCancelled instead, which hides the HUD there.
         */
        @Override
        public void onPostExecute(Void result) {
            running = false;
            if (!isCancelled()) {
                PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.photoChanged = true;
                    activity.dismissProgressHud();
                    activity.paintingView.invalidate();
                }
            }
        }
    }

    /**
     * Opens ColorSelectActivity on the palette. The palette is copied into
     * application.currentSample, which the colour picker works on. onActivityResult for
     * ACTION_SELECT_COLOR copies it back on RESULT_OK and then sets it to null. This listener
     * holds the activity strongly, unlike the tasks.
     */
    public static class ColorSelectClickListener implements View.OnClickListener {

        public PaintingActivity activity;

        public ColorSelectClickListener(PaintingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.exitAdjustMode();
            activity.wheelSlider.setVisibility(View.GONE);
            ColorcatchApplication application = ColorcatchApplication.getInstance();

            // The processor's texture cache is emptied before the picker opens, so no texture
            // built for the old palette is reused after colours change.
            application.paintingProcessor.textureCache.clear();

            // currentSample is created only when none exists. An existing one is reused, and
            // copyFrom overwrites its colours.
            if (application.currentSample == null) {
                application.currentSample = new ColorSample();
                application.currentSample.setCreationDate(new Date());
            }

            application.currentSample.copyFrom(application.currentPhoto.getPaletteSample());
            application.currentSample.setSampleType(Integer.valueOf(2));
            application.currentSample.setFavorite(false);
            // The picker starts on the sample's swatch at index 1, with lastSwatchCount set to 1
            // to match.
            application.selectedSwatch = application.currentSample.getSwatchAt(1);
            application.lastSwatchCount = 1;
            Intent intent = new Intent(ColorcatchApplication.getAppContext(), ColorSelectActivity.class);
            intent.putExtra("isPaintingActivity", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            // Cleared so that the pause caused by opening the picker does not save and release the
            // processor in onPause. onActivityResult sets it back to true.
            activity.canFinishOnStop = false;
            activity.startActivityForResult(intent, ACTION_SELECT_COLOR);
        }
    }

    /**
     * Extracts the main colours of a device image in the background and applies the first one as
     * the measured colour. Once doInBackground runs it recycles the input bitmap, even when the
     * task was cancelled, so the caller must not use that bitmap after execute.
     */
    public static class ComputeColorsTask extends AsyncTask<Bitmap, Void, Void> {

        public boolean running;

        /**
         * Starts as an empty list and is replaced by the result of extractMainColors.
         * onPostExecute reads element 0 of this list as the measured colour.
         */
        public List<ColorSegment> segments = new ArrayList<>();

        public WeakReference<PaintingActivity> activityRef;

        public ComputeColorsTask(PaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public Void doInBackground(Bitmap... params) {
            Bitmap b = params[0];
            if (!isCancelled()) {
                segments = ColorImageUtils.extractMainColors(b);
            }
            BitmapUtils.recycle(b);
            return null;
        }

        @Override
        public void onCancelled() {
            running = false;
            super.onCancelled();
        }

        /**
         * onPreExecute already runs on the UI thread, so the posted Runnable runs right after it.
         * The HUD is skipped when the activity is finishing.
         */
        @Override
        public void onPreExecute() {
            running = true;
            final PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            activity.showProgressHud();
                        }
                    }
                });
            }
        }

        @Override
        public void onPostExecute(Void result) {
            running = false;
            if (!isCancelled()) {
                final PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressHud();
                            // Only the first segment is used. Its red, green and blue become an
                            // RgbColor that applyMeasuredColor matches against the swatches.
                            // applyMeasuredColor returns without doing anything while another
                            // tracked task is running.
                            ColorSegment colorSegment = segments.get(0);
                            RgbColor rgbColor = new RgbColor(colorSegment.red,
                                    colorSegment.green, colorSegment.blue);
                            activity.applyMeasuredColor(rgbColor);
                            activity.buttonHeld = false;
                            // This resumes the monitoring paused in onButtonStatus and frees the
                            // button latch.
                            ColorcatchApplication.getInstance().usbController.startBatteryCheck();
                        }
                    });
                }
            }
        }
    }

    /**
     * Passes the chosen label from the doneWithPainting dialog to SavePhotoTask. That task
     * compares the label with the save and save-as-copy strings. Any other label, such as the
     * don't-save entry, takes its last branch.
     */
    public class DoneDialogClickListener implements DialogInterface.OnClickListener {

        public CharSequence[] items;

        public DoneDialogClickListener(CharSequence[] items) {
            this.items = items;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            savePhotoTask = new SavePhotoTask(PaintingActivity.this);
            savePhotoTask.execute(items[which].toString());
        }
    }

    /**
     * Dismisses the one-time help overlay when the finger lifts or the gesture is cancelled.
     * ACTION_DOWN is not consumed. Every other action is consumed, so moves over the overlay do
     * not reach views behind it.
     */
    @SuppressLint("NewApi")
    public static class HelperTouchListener implements View.OnTouchListener {

        public PaintingActivity activity;

        public RelativeLayout paintingRelativeLayout;

        public HelperTouchListener(PaintingActivity activity,
                RelativeLayout relativeLayout) {
            this.activity = activity;
            paintingRelativeLayout = relativeLayout;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    return false;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // the helper is dismissed once and never shown again
                    v.setVisibility(View.GONE);
                    ColorMath.setBackground(v, null);
                    activity.showHelper = false;

                    // Storing helperPainting as true makes initializeUI set showHelper to false on
                    // every later launch, so the overlay is never built again.
                    PrefsHelper.putBoolean("helperPainting", true);

                    // onTouch runs on the UI thread, so this pause holds up all input and drawing
                    // for 150 ms before the painting layout becomes clickable again.
                    try {
                        Thread.sleep(150L);
                    } catch (Exception e) {
                        Diagnostics.log(Log.ERROR, "OnHelperTouchListener", "Exception during thred sleep onHelperTouchListener");
                    }

                    paintingRelativeLayout.setClickable(true);
                    // Selecting slot 1 and scheduling a click opens the toolbox for the first
                    // colour once the overlay is gone. The initial PaintingTask skipped its own
                    // scheduled click while the overlay was showing, so this is where that click
                    // happens.
                    ColorcatchApplication.getInstance().selectedCount = 1;

                    activity.scheduleColorClick();

                    return true;
                }
                default:
                    return true;
            }
        }
    }

    /**
     * Shared by the lightness and texture-scale seekbars. Work happens only when the finger leaves
     * the bar, so one drag starts a single ChangeSeekbarValueTask rather than one per progress
     * step.
     */
    public class LightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            String message = "Change Color Light progress changed at " + seekBar.getProgress();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Diagnostics.log(Log.VERBOSE, "PaintingActivity", "Change Color Light start tracking at " + seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A release while any tracked task runs is dropped. The bar keeps its new position but
            // the colour keeps its old value.
            if (!isTaskRunning()) {
                Diagnostics.log(Log.VERBOSE, "PaintingActivity", "Seekbar : progress = " + seekBar.getProgress() + " -- max value = " + seekBar.getMax());
                seekbarTask = new ChangeSeekbarValueTask(PaintingActivity.this);
                seekbarTask.execute(Integer.valueOf(seekBar.getProgress()));
                // Runs right away on the UI thread without waiting for the task, so the slots are
                // redrawn from the model as it is at this moment.
                refreshColorViews();
            }
        }
    }

    /**
     * Runs the processor's selectPixel for a tap in paint mode. A true result shows the wheel
     * slider at its default value so that the fill level can then be tuned through
     * MagicPaintingWheelTask. A false result leaves the slider hidden.
     */
    public static class MagicPaintingTask
            extends
            AsyncTask<MagicPaintRequest, Void, Boolean> {

        public boolean running;

        public String tag = "MagicPaintingTask";

        public WeakReference<PaintingActivity> activityRef;

        public MagicPaintingTask(PaintingActivity activity) {
            activityRef = new WeakReference<PaintingActivity>(activity);
        }

        @Override
        public Boolean doInBackground(MagicPaintRequest... params) {
            if (!isCancelled()) {
                return ColorcatchApplication.getInstance().paintingProcessor.selectPixel(params[0]);
            }
            return false;
        }

        /**
         * Cancelling sets processor.stopped. If the fill had not finished, an Action(0) is
         * appended to the photo's action list and actionCounter is incremented, so both grow by
         * one just as for a finished action. The HUD is not hidden here; cancelAllTasks hides it
         * first.
         */
        @Override
        public void onCancelled() {
            running = false;
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            PaintingProcessor processor = application.paintingProcessor;
            if (processor != null) {
                processor.stopped = true;
            }
            if (!application.magicPaintingFinished) {
                Action actionDone = new Action(0);
                Photo photo = application.currentPhoto;
                if (photo != null) {
                    ArrayList<Action> actions = photo.actions;
                    if (actions != null) {
                        actions.add(actionDone);
                    }
                }
                PaintingProcessor currentProcessor = application.paintingProcessor;
                if (currentProcessor != null) {
                    currentProcessor.actionCounter++;
                }
            }
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            running = true;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();
                activity.wheelSlider.setVisibility(View.INVISIBLE);
                // magicPaintingFinished is false for the whole run and set to true in
                // onPostExecute. onCancelled reads it to decide whether to record the placeholder
                // action.
                ColorcatchApplication.getInstance().magicPaintingFinished = false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (!isCancelled()) {
                running = false;
                PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    ColorcatchApplication.getInstance().magicPaintingFinished = true;
                    activity.dismissProgressHud();
                    // Only a successful selection brings the wheel back. refreshActivityActionView
                    // then receives the same boolean, which decides whether the wheel ends up
                    // visible.
                    if (result) {
                        activity.wheelSlider.applyDefaultValue();
                        activity.wheelSlider.setVisibility(View.VISIBLE);
                    }
                    activity.refreshActivityActionView(result.booleanValue());
                }
            }
        }
    }

    /**
     * Passes a wheel value to the processor's setLevel in the background and redraws when done.
     * WheelValueListener starts it when the wheel is released, and only after a successful magic
     * fill has made the wheel visible.
     */
    public static class MagicPaintingWheelTask
            extends
            AsyncTask<Integer, Void, Void> {

        public boolean running;

        public WeakReference<PaintingActivity> activityRef;

        public MagicPaintingWheelTask(PaintingActivity activity) {
            activityRef = new WeakReference<PaintingActivity>(activity);
        }

        @Override
        public Void doInBackground(Integer... params) {
            if (!isCancelled() && ColorcatchApplication.getInstance().paintingProcessor != null) {
                // The wheel value, 1 to 1000 as set in initializeUI, is passed straight to
                // setLevel.
                ColorcatchApplication.getInstance().paintingProcessor.setLevel(params[0].intValue());
            }
            return null;
        }

        @Override
        public void onCancelled() {
            running = false;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressHud();
            }
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            running = true;
            super.onPreExecute();
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();
            }
        }

        @Override
        public void onPostExecute(Void result) {
            running = false;
            if (!isCancelled()) {
                PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.dismissProgressHud();
                    activity.paintingView.invalidate();
                }
            }
        }
    }

    /**
     * Runs one ACTION_* operation on the processor in the background. UNDO and REDO also mark the
     * photo as changed. UPDATE_COLORS and APPLY_COLOR both reload the palette into the processor
     * and re-render it. Any other action value does nothing. Exceptions are logged and not
     * rethrown, so onPostExecute still refreshes the screen.
     */
    public static class PaintingTask extends AsyncTask<Void, Void, Void> {

        public boolean running;
        public WeakReference<PaintingActivity> activityRef;
        /**
         * One of ACTION_UNDO, ACTION_REDO, ACTION_UPDATE_COLORS or ACTION_APPLY_COLOR.
         */
        public int action;
        /**
         * When true, the palette grid is rebuilt after the operation, for callers that changed
         * which colours the palette holds.
         */
        public boolean refreshGrid;
        /**
         * When true, and the help overlay is not showing, the selected slot is clicked again after
         * the operation so that its toolbox reopens.
         */
        public boolean scheduleClick;

        public PaintingTask(PaintingActivity activity, int action,
                boolean refreshGrid, boolean scheduleClick) {
            activityRef = new WeakReference<PaintingActivity>(activity);
            this.action = action;
            this.refreshGrid = refreshGrid;
            this.scheduleClick = scheduleClick;
        }

        @Override
        public void onCancelled() {
            running = false;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissProgressHud();
            }
            super.onCancelled();
        }

        /**
         * The HUD is shown by startPaintingTask before execute, not here, so a PaintingTask
         * started any other way runs without it.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        @Override
        public Void doInBackground(Void... params) {
            // A processor released in the meantime, for example by onPause, turns the task into a
            // no-op.
            if (isCancelled() || ColorcatchApplication.getInstance().paintingProcessor == null)
                return null;
            PaintingActivity activity = activityRef.get();
            try {
                switch (action) {
                    case ACTION_UNDO:
                        if (activity != null) {
                            activity.photoChanged = true;
                        }
                        ColorcatchApplication.getInstance().paintingProcessor.undo();
                        break;
                    case ACTION_REDO: {
                        if (activity != null) {
                            activity.photoChanged = true;
                        }
                        ColorcatchApplication.getInstance().paintingProcessor.redo();
                        break;
                    }
                    case ACTION_UPDATE_COLORS:
                        ColorcatchApplication.getInstance().paintingProcessor.loadColors();
                        ColorcatchApplication.getInstance().paintingProcessor.renderColors();
                        break;
                    case ACTION_APPLY_COLOR:
                        ColorcatchApplication.getInstance().paintingProcessor.loadColors();
                        ColorcatchApplication.getInstance().paintingProcessor.renderColors();
                        break;
                }
            } catch (Exception e) {
                Diagnostics.log(Log.ERROR, "PaintingTask",
                        "Error during PaintingTask action " + action, e, true);
            }
            return null;
        }

        /**
         * updateBitmap runs here on the UI thread before the views refresh. The HUD is hidden and
         * the controls refreshed only when the processor still exists.
         */
        @Override
        public void onPostExecute(Void result) {
            running = false;
            if (!isCancelled() && ColorcatchApplication.getInstance().paintingProcessor != null) {
                ColorcatchApplication.getInstance().paintingProcessor.updateBitmap();
                final PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissProgressHud();

                            activity.refreshActivityActionView(false);
                            if (refreshGrid) {
                                activity.refreshColorsGridViewLayout();
                            }
                            String message = "isInHelper mode on painting task is : " + activity.showHelper;
                            // The scheduled click, which reopens the toolbox for the selected
                            // slot, is suppressed while the help overlay is showing.
                            // HelperTouchListener schedules it once the overlay is dismissed.
                            if (scheduleClick && !activity.showHelper) {
                                activity.scheduleColorClick();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Tracks whether the colour toolbox popup is shown. A message with what 0 carries the newly
     * shown popup in obj: any earlier popup is dismissed and toolboxShown is set. A message with
     * what 1 clears toolboxShown. The slot click handlers send both kinds with a delay of the
     * platform animation time, so the flag changes after the popup animation rather than at the
     * moment of the tap.
     */
    public static class QuickActionHandler extends Handler {

        public PaintingActivity activity;

        /**
         * The popup most recently reported as shown. It is kept so that the next what-0 message
         * can dismiss it before replacing it.
         */
        public QuickActionPopup quickAction;

        public QuickActionHandler(PaintingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            String message = "******* QuickAction onDismissListener -- isToolboxShown = " + activity.toolboxShown + " ********";
            switch (msg.what) {
                case 0: {
                    QuickActionPopup action = (QuickActionPopup) msg.obj;
                    QuickActionBase shownAction = quickAction;
                    if (shownAction != null) {
                        shownAction.dismiss();
                    }
                    quickAction = action;
                    activity.toolboxShown = true;
                    break;
                }
                case 1: {
                    activity.toolboxShown = false;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Builds an email intent from the mask sample after updating the processor bitmap, then starts
     * it on the UI thread. When no processor exists or building fails, the result is null and only
     * the HUD is hidden. It has no running flag, so isTaskRunning does not count it.
     */
    public static class SendEmailTask extends AsyncTask<Void, Void, Intent> {

        public WeakReference<PaintingActivity> activityRef;

        public SendEmailTask(PaintingActivity activity) {
            activityRef = new WeakReference<PaintingActivity>(activity);
        }

        @Override
        public Intent doInBackground(Void... params) {
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            if (!isCancelled()) {
                PaintingProcessor processor = application.paintingProcessor;
                if (processor != null) {
                    processor.updateBitmap();
                    try {
                        return EmailIntentFactory.createEmailIntent(application.currentPhoto.getMaskSample());
                    } catch (Exception e) {
                        Diagnostics.log(Log.ERROR, "PaintingActivity", "Unable to create email intent chooser", e, true);
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();
                // Cleared, along with the application being marked paused, so that leaving for the
                // mail app does not save and release the painting in onPause.
                activity.canFinishOnStop = false;
                ColorcatchApplication.getInstance().paused = true;
                String message = "mail intent-canSaveAndFinishOnStop=" + activity.canFinishOnStop;
            }
        }

        @Override
        public void onPostExecute(Intent result) {
            if (!isCancelled()) {
                PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.dismissProgressHud();
                    if (result != null) {
                        activity.startActivity(result);
                    }
                }
            }
        }
    }

    /**
     * Carries out the choice from the doneWithPainting dialog, given by its label. Save writes the
     * current photo through the processor. Save as copy builds and writes a new Photo in the same
     * project. Any other label refreshes both samples and updates a photo that is already stored.
     * After an uncancelled run the processor is released and ProjectActivity restarted, whichever
     * branch ran.
     */
    public static class SavePhotoTask extends AsyncTask<String, Void, Void> {

        public boolean running;

        public WeakReference<PaintingActivity> activityRef;

        public SavePhotoTask(PaintingActivity activity) {
            activityRef = new WeakReference<PaintingActivity>(activity);
        }

        @Override
        public Void doInBackground(String... params) {
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            if (!isCancelled()) {
                // The label must equal the resource string exactly; the labels come from the same
                // getString calls in doneWithPainting, so they always match.
                if (params[0].equals(ColorcatchApplication.getAppContext().getString(R.string.global_save))) {
                    PaintingProcessor processor = application.paintingProcessor;
                    if (processor != null) {
                        processor.save(application.currentPhoto);
                    }
                } else if (params[0].equals(ColorcatchApplication.getAppContext().getString(R.string.global_save_as_copy))) {
                    if (application.paintingProcessor != null && application.currentPhoto != null) {
                        // The copy shares the original's bitmaps and gets files of its own. Its
                        // palette is a new sample saved first, because its id must be set before
                        // the photo row is inserted.
                        Photo photoCopy = new Photo();
                        photoCopy.setCreationDate(new Date());
                        // The copy gets its own image URL from createUniqueName before any other
                        // field is set, so the files it writes do not overwrite those of the
                        // original.
                        photoCopy.setImageURL(Photo.createUniqueName(photoCopy));
                        Project project = application.currentProject;
                        if (project != null) {
                            photoCopy.setProject(project);
                        }
                        ColorSample sample = new ColorSample();
                        sample.setCreationDate(new Date());
                        sample.copyFrom(application.currentPhoto.getPaletteSample());
                        photoCopy.setColorSample(sample);
                        photoCopy.setColorSampleId(ColorSample.saveAndGetId(sample));
                        photoCopy.setName(Photo.createDefaultName(project));
                        photoCopy.setMaskColorSample(ColorSample.duplicate(application.currentPhoto.getMaskSample()));
                        photoCopy.attach(application.daoSession);
                        if (project != null) {
                            project.resetPhotos();
                        }
                        Photo currentPhoto = application.currentPhoto;
                        photoCopy.image = currentPhoto.image;
                        photoCopy.thumbnail = currentPhoto.thumbnail;
                        // Writes the copy using the original's image and thumbnail bitmaps, which
                        // were assigned to it just above.
                        application.paintingProcessor.save(photoCopy);
                        application.currentPhoto.getPaletteSample().refresh();
                        application.currentPhoto.getMaskSample().refresh();
                    }
                } else {
                    Photo currentPhoto = application.currentPhoto;
                    // Only a photo that is already stored is touched. A new photo that is not
                    // saved is left as it is.
                    if (currentPhoto != null && !currentPhoto.isNew()) {
                        application.currentPhoto.getPaletteSample().refresh();
                        application.currentPhoto.getMaskSample().refresh();
                        application.currentPhoto.update();
                    }
                }
            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            running = false;
        }

        @Override
        public void onPreExecute() {
            running = true;
            PaintingActivity activity = activityRef.get();
            if (activity != null) {
                activity.showProgressHud();
            }
        }

        @Override
        public void onPostExecute(Void result) {
            running = false;
            if (!isCancelled()) {
                PaintingActivity activity = activityRef.get();
                if (activity != null) {
                    activity.dismissProgressHud();
                    // Releases the processor before the project screen starts. doneWithPainting
                    // cleared canFinishOnStop, so the pause that follows finish() does not save or
                    // release the processor a second time.
                    ColorcatchApplication.getInstance().paintingProcessor.release();
                    activity.restartProjectActivity();
                }
            }
        }
    }

    /**
     * Only the release of the wheel triggers work; start and intermediate values are ignored. A
     * release while any tracked task runs is dropped, so the fill level stays at its previous
     * value.
     */
    public class WheelValueListener implements WheelSliderView.OnChangeValueListener {
        @Override
        public void onValueChangeStart(int value) {
            String message = "onStartChangeValue" + value;
        }

        @Override
        public void onValueChanged(int value) {
            String message = "onChangeValue" + value;
        }

        @Override
        public void onValueChangeEnd(int value) {
            String message = "onStopChangeValue" + value;
            if (!isTaskRunning()) {
                Integer finalValue = null;
                try {
                    finalValue = value;
                } catch (NumberFormatException e) {
                }
                if (finalValue != null) {
                    wheelTask = new MagicPaintingWheelTask(PaintingActivity.this);
                    wheelTask.execute(finalValue);
                }
            }
        }
    }

    /**
     * Extension appended to media-store titles by the save-image action.
     */
    private static final String                                     PNG_EXTENSION            = ".png";

    /**
     * ACTION_UNDO to ACTION_APPLY_COLOR are the operations PaintingTask understands;
     * startPaintingTask passes one of them through.
     */
    public static final int                                         ACTION_UNDO                    = 0;

    public static final int                                         ACTION_REDO                    = 1;

    public static final int                                         ACTION_UPDATE_COLORS           = 2;

    public static final int                                         ACTION_APPLY_COLOR             = 3;

    /**
     * Request code for ColorSelectActivity, handled by the ACTION_SELECT_COLOR case of
     * onActivityResult.
     */
    public static final int                                         ACTION_SELECT_COLOR            = 465;

    /**
     * Request code for FavoriteColorSamplesActivity, handled by the ACTION_COLORSAMPLELIST_ID case
     * of onActivityResult.
     */
    public static final int                                         ACTION_COLORSAMPLELIST_ID      = 467;

    /**
     * Request code that onActivityResult also accepts. A RESULT_OK for it only marks the photo as
     * changed.
     */
    public static final int                                         ACTION_HARMONY_ID              = 1363;

    /**
     * Erase mode: strokes go to paintStroke without the swatch check, and
     * refreshActivityActionView pauses the processor in this mode.
     */
    private static final int                                        PAINT_ERASE                    = 0;

    /**
     * Paint mode: strokes paint with the finger-sized brush, a tap starts a magic fill, and long
     * press is enabled.
     */
    private static final int                                        PAINT_MASK                     = 1;

    /**
     * Zoom mode: drags pan the image and the pending line start is re-projected to follow it.
     */
    private static final int                                        PAINT_ZOOM                     = 2;

    /**
     * Line mode: a first lift sets a start point and a second lift paints a straight line; a
     * magnifying bubble follows the finger during the drag.
     */
    private static final int                                        PAINT_MASKDRAW                 = 3;

    /**
     * Adjust mode, entered from the shading or texture tools, in which a seekbar is visible.
     * exitAdjustMode and many gestures return it to PAINT_MASK.
     */
    private static final int                                        PAINT_MASKPICK                 = 4;

    /**
     * TOOL_DRAW_LINE to TOOL_RESET are the action ids of the toolbox items built by
     * createToolItems and dispatched in onItemClick.
     */
    private static final int                                        TOOL_DRAW_LINE                 = 0;

    private static final int                                        TOOL_MAGIC                     = 1;

    private static final int                                        TOOL_NOTE                      = 2;

    private static final int                                        TOOL_SHADING                   = 3;

    private static final int                                        TOOL_TEXTURE_RATIO             = 4;

    private static final int                                        TOOL_RESET                     = 5;

    /**
     * Which placement the bubble preview used last. When true, the bubble sits below the touch
     * point. It is kept between moves so the placement only changes after the finger crosses a
     * limit. For example, with limits of 90 and 130 dp, a finger at 100 dp keeps whichever
     * placement it had; below 90 dp it switches to the lower placement, and it goes back only at
     * 130 dp or more.
     */
    public boolean                                                  previewAbove;

    /**
     * Zoom at which the bubble scale was last computed in onDrawStroke. A bubble drawn at an
     * unchanged zoom uses the default scale of 2.
     */
    public float                                                    lastScale;

    /**
     * One of the PAINT_* values. It chooses how strokes, taps and touch-ups are handled, and which
     * tool icons and seekbars are shown.
     */
    public int                                                      paintingMode;

    /**
     * The five mask slot views in order, so the view at index i shows mask position i + 1. Built
     * in initializeUI and null before that.
     */
    public List<ViewGroup>                                          colorGroups;

    /**
     * True while the one-time help overlay is on screen. Scheduled slot clicks are suppressed
     * while it is set.
     */
    public boolean                                                  showHelper;

    /**
     * Selects the texture-scale seekbar and meaning instead of the lightness one when in
     * PAINT_MASKPICK.
     */
    public boolean                                                  textureMode;

    /**
     * Updated by QuickActionHandler after an animation delay, so it can lag the popup by up to
     * that delay. Taps, scheduled clicks and performColorClick read it.
     */
    public boolean                                                  toolboxShown;

    /**
     * Starts from the application's texture setting, and detectTextures can turn it on for a photo
     * whose colours use textures. It gates the texture tool and the texture branches of
     * refreshColorViews.
     */
    public boolean                                                  hasTextures;

    public PaintingView                                             paintingView;

    public WheelSliderView                                          wheelSlider;

    /**
     * Snapshot of the palette taken before the picker or favourites list opens. A cancelled result
     * and onPause copy it back into the palette.
     */
    public ColorSample                                              workingSample;

    /**
     * Gates the save and release block in onPause. It is cleared before any launch or dialog that
     * should not end the painting, and set again in onResume and onActivityResult.
     */
    public boolean                                                  canFinishOnStop;

    /**
     * Set once initializeUI has inflated and wired the layout. onCreate leaves it false on phones
     * in landscape, so onConfigurationChanged builds the UI later, and onResume skips its setup
     * until then.
     */
    public boolean                                                  uiReady;

    public PaintingTask                                             paintingTask;

    public SavePhotoTask                                            savePhotoTask;

    public ChangeSeekbarValueTask                                   seekbarTask;

    public MagicPaintingTask                                        magicTask;

    public MagicPaintingWheelTask                                   wheelTask;

    public SendEmailTask                                            emailTask;

    public ComputeColorsTask                                        computeColorsTask;

    /**
     * The magnifying bubble of line mode. A new one is added to paintingLayout at each drag start
     * and removed on touch-up or undo.
     */
    public MaskPreviewView                                          maskPreview;

    /**
     * Side of the square bubble in pixels, computed from 80 dp in onResume.
     */
    public int                                                      previewSize;

    public float                                                    previewBottomLimit;

    /**
     * previewTopLimit and previewBottomLimit, 90 and 130 dp converted to pixels, are the two
     * limits of the placement rule described at previewAbove.
     */
    public float                                                    previewTopLimit;

    /**
     * Distance from the view edges, 30 dp in pixels, within which a line-mode drag pans the image.
     */
    public float                                                    edgeMargin;

    /**
     * Pan distance per move event near an edge. initializeUI sets it once to 8 on tablets or 15 on
     * phones divided by the zoom at that time; for example, 15 at zoom 2 gives 7.5.
     */
    public float                                                    dragStep;

    /**
     * -1000 marks the brush width as not yet computed. See onDrawStroke.
     */
    public int                                                      fingerTouchSize                = -1000;

    /**
     * Decides whether doneWithPainting and onPause treat the photo as needing a save. It is set by
     * painting, undo, redo, colour changes and results that change the palette.
     */
    public boolean                                                  photoChanged                   = false;

    /**
     * True while initializeUI wires the views. refreshActivityActionView skips refreshColorViews
     * while it is set.
     */
    public boolean                                                  photoLoading                   = false;

    /**
     * Latch for the device button. While it is set, further presses are ignored.
     */
    public boolean                                                  buttonHeld                     = false;

    /**
     * Border transforms passed to Picasso for slot images. The selected style has a black border
     * of width 2; the unselected one has a dark gray border of width 1. Both use a corner radius
     * of 5.
     */
    public BorderStyle                                              unselectedBorder;

    public BorderStyle                                              selectedBorder;

    public PaintingActivity() {
        BorderStyleBuilder unselectedBorderStyleBuilder = new BorderStyleBuilder();
        unselectedBorderStyleBuilder.cornerRadius(5f);
        unselectedBorderStyleBuilder.oval(false);
        unselectedBorderStyleBuilder.borderWidth(1f);
        unselectedBorderStyleBuilder.borderColor(ColorMath.getColor(R.color.dark_gray));
        unselectedBorder = unselectedBorderStyleBuilder.build();

        BorderStyleBuilder selectedBorderStyleBuilder = new BorderStyleBuilder();
        selectedBorderStyleBuilder.cornerRadius(5f);
        selectedBorderStyleBuilder.oval(false);
        selectedBorderStyleBuilder.borderWidth(2f);
        selectedBorderStyleBuilder.borderColor(android.graphics.Color.BLACK);
        selectedBorder = selectedBorderStyleBuilder.build();
    }

    /**
     * Builds the toolbox entries for the selected mask slot, in display order. When the slot has
     * no swatch colour, every tool except note is disabled. Otherwise the current drawing tool is
     * shown selected (line in PAINT_MASKDRAW, magic in any other mode), and the texture tool is
     * disabled when neither the colour nor its swatch colour has a texture. A null colour at the
     * selected position leaves every item enabled and none selected.
     */
    public final List<ToolboxItem> createToolItems() {
        List<ToolboxItem> result = new ArrayList<>();
        Drawable drawable = ColorMath.getDrawable(R.drawable.ic_color_note);
        StateListDrawable lineDrawable = (StateListDrawable) ColorMath.getDrawable(R.drawable.ic_line);
        StateListDrawable magicDrawable = (StateListDrawable) ColorMath.getDrawable(R.drawable.ic_magic_tool);
        StateListDrawable shadingDrawable = (StateListDrawable) ColorMath.getDrawable(R.drawable.ic_color_lightning);
        StateListDrawable textureDrawable = (StateListDrawable) ColorMath.getDrawable(R.drawable.ic_texture_resizing);
        StateListDrawable maskDrawable = (StateListDrawable) ColorMath.getDrawable(R.drawable.ic_color_delete);

        ToolboxItem drawLineItem = new ToolboxItem(TOOL_DRAW_LINE, getString(R.string.painting_tool_draw_line), lineDrawable);
        ToolboxItem paintItem = new ToolboxItem(TOOL_MAGIC, getString(R.string.painting_tool_magic), magicDrawable);
        ToolboxItem noteItem = new ToolboxItem(TOOL_NOTE, getString(R.string.painting_tool_note), drawable);
        ToolboxItem shadingItem = new ToolboxItem(TOOL_SHADING, getString(R.string.painting_tool_shading), shadingDrawable);
        // The texture item is created only when hasTextures is set, and the same flag decides at
        // the end whether it is added, so it is never added while null.
        ToolboxItem textureItem = null;
        if (hasTextures) {
            textureItem = new ToolboxItem(TOOL_TEXTURE_RATIO, getString(R.string.painting_tool_texture_ratio), textureDrawable);
        }
        ToolboxItem resetItem = new ToolboxItem(TOOL_RESET, getString(R.string.painting_tool_reset), maskDrawable);
        Color currentColor = ColorcatchApplication.getInstance().currentPhoto.getMaskSample().getColorByPosition(ColorcatchApplication.getInstance().selectedCount);
        if (currentColor != null) {
            SwatchColor sswatchColor = currentColor.resolveSwatchColor();
            if (sswatchColor == null) {
                drawLineItem.setEnabled(false);
                paintItem.setEnabled(false);
                shadingItem.setEnabled(false);
                if (textureItem != null) {
                    textureItem.setEnabled(false);
                }
                resetItem.setEnabled(false);
            } else {
                if (paintingMode == PAINT_MASKDRAW) {
                    drawLineItem.setSelected(true);
                } else {
                    paintItem.setSelected(true);
                }
                if (textureItem != null) {
                    if (currentColor.resolveTexture() == null && StringUtils.isEmpty(sswatchColor.getImage())) {
                        textureItem.setEnabled(false);
                    }
                }
            }
        }
        result.add(drawLineItem);
        result.add(paintItem);
        result.add(noteItem);
        result.add(shadingItem);
        if (hasTextures) {
            result.add(textureItem);
        }
        result.add(resetItem);
        return result;
    }

    /**
     * Inflates the painting layout and wires every control for currentPhoto. It needs the shared
     * processor and the photo; without the photo it returns to the project screen. onCreate calls
     * it, or onConfigurationChanged does once when onCreate deferred it.
     */
    public final void initializeUI() {
        // Without the shared processor there is nothing to paint. canFinishOnStop is set so
        // onPause does not skip its checks, which pass over a null processor.
        if (ColorcatchApplication.getInstance().paintingProcessor == null) {
            Diagnostics.log(Log.ERROR, "PaintingActivity", "paintingProcessor is null on initializeUI restart ColorcatchActivity");
            canFinishOnStop = true;
            finish();
            return;
        }
        setContentView(R.layout.painting);
        canFinishOnStop = true;
        // The overlay shows until HelperTouchListener stores helperPainting, so only the first
        // painting session sees it.
        showHelper = (!PrefsHelper.getBoolean("helperPainting", false));
        // Builds whose package name contains a particular marker get a black background behind the
        // painting.
        if (ColorcatchApplication.getInstance().getPackageName().contains("monacolours")) {
            View paintingLayout = findViewById(R.id.paintingLayout);
            paintingLayout.setBackgroundColor(android.graphics.Color.BLACK);
        }

        uiReady = true;

        workingSample = new ColorSample();

        LinearLayout paintingHelper = (LinearLayout) findViewById(R.id.helperLinearLayout);
        RelativeLayout paintingLayout = (RelativeLayout) findViewById(R.id.PaintingRootView);

        // The overlay blocks the painting layout from clicks until it is dismissed. Tablets pick a
        // landscape or portrait image by the current orientation; phones use a single image.
        if (showHelper) {
            if (getResources().getBoolean(R.bool.is_tablet)) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    paintingHelper.setBackgroundResource(R.drawable.help_message_painting_pad);
                } else {
                    paintingHelper.setBackgroundResource(R.drawable.help_message_painting_pad_port);
                }

            } else {
                paintingHelper.setBackgroundResource(R.drawable.help_message_painting);
            }
            paintingHelper.setVisibility(View.VISIBLE);
            paintingLayout.setClickable(false);
            paintingHelper.setOnTouchListener(new HelperTouchListener(
                    PaintingActivity.this, paintingLayout));
        } else {
            paintingHelper.setVisibility(View.GONE);
            ColorSampleRenderer.releaseView(paintingHelper);
            paintingLayout.setClickable(true);
        }

        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        Photo currentPhoto = application.currentPhoto;

        if (currentPhoto != null && application.paintingProcessor != null) {
            photoLoading = true;
            // All wiring below happens only when copyFrom reports success. Otherwise the layout is
            // shown without its listeners.
            if (workingSample.copyFrom(currentPhoto.getPaletteSample())) {
                // A fresh session starts on mask slot 1 in paint mode.
                application.lastSwatchCount = 1;
                application.selectedCount = 1;
                paintingMode = PAINT_MASK;

                TextView photoNameTextiew = (TextView) findViewById(R.id.photoNameTextView);
                photoNameTextiew.setText(application.currentPhoto.getName());

                wheelSlider = (WheelSliderView) findViewById(R.id.wheelSliderView);
                // The wheel spans 1 to 1000 with a default of 55. It stays hidden until a magic
                // fill succeeds and MagicPaintingTask shows it.
                wheelSlider.setDefaultValue(55);
                wheelSlider.setMinValue(1);
                wheelSlider.setMaxValue(1000);
                WheelValueListener wheelValueListener = new WheelValueListener();
                wheelSlider.setOnChangeValueListener(wheelValueListener);
                wheelSlider.setVisibility(View.GONE);

                paintingView = (PaintingView) findViewById(R.id.paintingView);

                GridView colorGridView = (GridView) findViewById(R.id.colorSampleGridView);

                List<Color> sample = null;

                // The grid shows the palette's colours when it has any; otherwise a list holding
                // one default colour is built for display only.
                if (application.currentPhoto.getPaletteSample().getColorCount() > 0) {
                    sample = application.currentPhoto.getPaletteSample().getColors();
                }
                // add a default color if the photo has none
                if (sample == null) {
                    sample = new ArrayList<>();
                    if (sample.size() == 0) {
                        // The default colour has its RGB cleared and points at the first colour of
                        // the selected swatch, or of the application's default swatch when none is
                        // selected.
                        Color defaultColor = Color.createDefault();
                        defaultColor.clearRgb();
                        Swatch selectedSwatch = application.selectedSwatch;
                        if (selectedSwatch != null) {
                            defaultColor.setSwatchColorId(selectedSwatch.getFirstColor().getId());
                        } else {
                            defaultColor.setSwatchColorId(application.defaultSwatch.getFirstColor().getId());
                        }
                        sample.add(defaultColor);
                    }
                }
                // The five slot views are added in layout order, so colorGroups index 0 is mask
                // position 1.
                colorGroups = new ArrayList<>();
                colorGroups.add((ViewGroup) findViewById(R.id.color1LinearLayout));
                colorGroups.add((ViewGroup) findViewById(R.id.color2LinearLayout));
                colorGroups.add((ViewGroup) findViewById(R.id.color3LinearLayout));
                colorGroups.add((ViewGroup) findViewById(R.id.color4LinearLayout));
                colorGroups.add((ViewGroup) findViewById(R.id.color5LinearLayout));

                // One handler per session, shared by every slot listener and popup below, so
                // toolboxShown is always changed through its messages.
                final Handler handler = new QuickActionHandler(PaintingActivity.this);

                ColorSampleAdapter adapter = new ColorSampleAdapter(this, sample, colorGroups, paintingView);
                adapter.setListener(this);
                // Using as many columns as colours puts the whole palette on a single row;
                // refreshColorsGridViewLayout keeps this rule when the palette changes.
                colorGridView.setNumColumns(sample.size());

                colorGridView.setAdapter(adapter);
                colorGridView.invalidate();

                if (hasTextures) {
                    PaintingProcessor.resetTextures();
                }

                ((ImageButton) findViewById(R.id.modifyColorsButton)).setOnClickListener(new ColorSelectClickListener(PaintingActivity.this));

                // One listener instance serves both seekbars; textureMode decides what its value
                // means.
                SeekBar.OnSeekBarChangeListener seekBarListener = new LightnessSeekBarListener();

                ((SeekBar) findViewById(R.id.seekBarColorLightness)).setOnSeekBarChangeListener(seekBarListener);
                ((SeekBar) findViewById(R.id.seekBarTextureScale)).setOnSeekBarChangeListener(seekBarListener);

                paintingView.setOnPaintingViewGestureListener(PaintingActivity.this);

                // The first render of the palette. Its scheduled click is requested only when the
                // help overlay is not showing.
                startPaintingTask(ACTION_UPDATE_COLORS,
                        false, !showHelper);

                // color slot click listeners
                for (int i = 0; i < 5; i++) {
                    // pos is 1-based so that it matches selectedCount and getColorByPosition.
                    final int pos = i + 1;
                    // A slot click either closes something or opens the toolbox. Touching the
                    // selected slot while its toolbox is shown, or any slot in adjust mode,
                    // closes. Any other touch selects the slot and opens a new toolbox popup for
                    // it.
                    colorGroups.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String clickMessage = "onClick in maskColor click listener @ pos = " + pos + " - oldSelectPos = " + application.selectedCount + " - isToolboxShown = " + toolboxShown;

                            if (application.currentPhoto == null) {
                                return;
                            }
                            if ((application.selectedCount == pos && toolboxShown) ||
                                    paintingMode == PAINT_MASKPICK) {
                                // selected color touched again: leave the adjust mode or hide the toolbox
                                if (paintingMode == PAINT_MASKPICK) {
                                    paintingMode = PAINT_MASK;
                                    PaintingActivity.this.findViewById(R.id.seekBarColorLightness).setVisibility(View.INVISIBLE);
                                    PaintingActivity.this.findViewById(R.id.seekBarTextureScale).setVisibility(View.INVISIBLE);
                                    // Leaving adjust mode hides both seekbars, clears toolboxShown
                                    // after the medium animation time, and asks scheduleColorClick
                                    // to click the slot again. That click happens only if
                                    // toolboxShown is false both when it is scheduled and when it
                                    // fires.
                                    Message quickActionMessageDismiss = Message.obtain(handler);
                                    quickActionMessageDismiss.what = 1;
                                    handler.sendMessageDelayed(quickActionMessageDismiss, ColorcatchApplication.getAppContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
                                    refreshActivityActionView(false);
                                    scheduleColorClick();
                                } else {
                                    Message quickActionMessageDismiss = Message.obtain(handler);
                                    quickActionMessageDismiss.what = 1;
                                    handler.sendMessageDelayed(quickActionMessageDismiss, ColorcatchApplication.getAppContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
                                }

                            } else {
                                // another color slot touched: show its toolbox
                                application.selectedCount = pos;
                                QuickActionPopup action;
                                // With the show_text_in_painting_toolbox flag, the popup is given
                                // the slot's colour when that colour resolves to a swatch colour.
                                // Without the flag it is built with a second argument of 0.
                                if (PaintingActivity.this.getResources().getBoolean(R.bool.show_text_in_painting_toolbox)) {
                                    action = new QuickActionPopup(PaintingActivity.this);

                                    Color swatchColor = application.currentPhoto.getMaskSample().getColorByPosition(application.selectedCount);

                                    if (swatchColor.resolveSwatchColor() != null) { // color is available
                                        action.setColor(swatchColor);
                                    }

                                } else {
                                    action = new QuickActionPopup(PaintingActivity.this, 0);
                                }

                                // Opening the toolbox returns zoom and erase modes to paint mode.
                                // Line mode is kept, so the toolbox always opens with a drawing
                                // tool active.
                                if (paintingMode == PAINT_ZOOM || paintingMode == PAINT_ERASE) {
                                    paintingMode = PAINT_MASK;
                                }

                                // selectedCount has already been changed at this point, so an
                                // early return leaves the new slot selected without a popup.
                                if (!refreshActivityActionView(false)) {
                                    // the action views are not ready yet
                                    return;
                                }

                                for (ToolboxItem item : createToolItems()) {
                                    action.addActionItem(item);
                                }

                                action.show(v);

                                // toolboxShown becomes true only after the long animation time, so
                                // a tap on the popup within that time still sees the old value.
                                Message quickActionMessageShow = Message.obtain(handler);
                                quickActionMessageShow.what = 0;
                                quickActionMessageShow.obj = action;
                                handler.sendMessageDelayed(quickActionMessageShow, ColorcatchApplication.getAppContext().getResources().getInteger(
                                        android.R.integer.config_longAnimTime));
                                // add color action listener
                                action.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(QuickActionPopup source, int position, int actionId) {

                                        // Every item click schedules a what-1 message, so
                                        // toolboxShown is cleared whichever tool was chosen.
                                        Message quickActionMessageDismiss = Message.obtain(handler);
                                        quickActionMessageDismiss.what = 1;
                                        handler.sendMessageDelayed(quickActionMessageDismiss, ColorcatchApplication.getAppContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));

                                        String itemMessage = "We are in the onItemClick listener of quickAction for item : " + actionId + " at position " + position;
                                        // The colour is read from the current selectedCount, which
                                        // this slot's click set when the popup opened.
                                        int colorPos = ColorcatchApplication.getInstance().selectedCount;

                                        final Color c = ColorcatchApplication.getInstance().currentPhoto.getMaskSample().getColorByPosition(colorPos);
                                        final SwatchColor color = c.resolveSwatchColor();
                                        // Every tool except note does nothing when the slot has no
                                        // swatch colour, matching the items disabled in
                                        // createToolItems.
                                        switch (actionId) {
                                            case TOOL_DRAW_LINE:
                                            if (color != null) {
                                                paintingMode = PAINT_MASKDRAW;
                                                refreshActivityActionView(false);
                                            }
                                            break;
                                            case TOOL_MAGIC:
                                            if (color != null) {
                                                paintingMode = PAINT_MASK;
                                                refreshActivityActionView(false);
                                            }
                                            break;
                                            case TOOL_SHADING:
                                            if (color != null) {
                                                textureMode = false;
                                                paintingMode = PAINT_MASKPICK;
                                                SeekBar seekBar = (SeekBar) PaintingActivity.this.findViewById(R.id.seekBarColorLightness);
                                                // The bleach value goes straight into the lightness
                                                // bar's progress, the same unscaled number
                                                // ChangeSeekbarValueTask writes back.
                                                int bleachValue = c.getBleachValue().intValue();
                                                seekBar.setProgress(bleachValue);
                                                paintingView.resetLine();
                                                paintingView.invalidate();
                                                seekBar.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                            // Reset marks the slot's swatch colour as null, has
                                            // the processor run fillLevel for that position and
                                            // reload its colours, then clicks the slot (which
                                            // closes the toolbox when it is shown). PaintingTask
                                            // then re-renders and schedules a click that reopens
                                            // the toolbox.
                                            case TOOL_RESET:
                                            if (color != null) {
                                                photoChanged = true;
                                                ColorcatchApplication app = ColorcatchApplication.getInstance();
                                                c.setNullSwatchColor(true);
                                                paintingView.resetLine();
                                                app.paintingProcessor.fillLevel(colorPos);
                                                app.paintingProcessor.loadColors();
                                                paintingView.invalidate();
                                                performColorClick();
                                                startPaintingTask(
                                                        PaintingActivity.ACTION_UPDATE_COLORS,
                                                        false, true);
                                            }
                                            break;
                                            case TOOL_NOTE:
                                            // Cleared while the note dialog is open. onResume and
                                            // onActivityResult are the places that set it back.
                                            canFinishOnStop = false;
                                            new ColorNoteDialogFragment().show(PaintingActivity.this.getFragmentManager(), "ColorNoteDialogFragment");
                                            break;
                                            case TOOL_TEXTURE_RATIO:
                                            if (color != null) {
                                                String swatchTexture = color.getImage();
                                                String specificColorTexture = c.getTextureName();
                                                // Texture scaling opens only when the scale is not
                                                // locked and either the colour or its swatch colour
                                                // names a texture; otherwise the choice does
                                                // nothing.
                                                if (!c.isTextureScaleLocked() && (StringUtils.isNotEmpty(specificColorTexture) || StringUtils.isNotEmpty(swatchTexture))) {
                                                    textureMode = true;
                                                    paintingMode = PAINT_MASKPICK;
                                                    SeekBar textureSeekBar = (SeekBar) PaintingActivity.this.findViewById(R.id.seekBarTextureScale);
                                                    if (c.getTextureScale() == null || c.getTextureScale().floatValue() == 1.0f) {
                                                        // a scale that was never set starts at the default value
                                                        c.setTextureScale(Float.valueOf(1.0f));
                                                    }
                                                    // Progress is scale times 10 minus 1, the inverse of
                                                    // ChangeSeekbarValueTask. For example, scale 1.0
                                                    // shows progress 9 and scale 0.5 shows progress 4.
                                                    textureSeekBar.setProgress((int) (c.getTextureScale().floatValue() * 10.0f - 1.0f));
                                                    textureSeekBar.setVisibility(View.VISIBLE);
                                                    paintingView.resetLine();
                                                    paintingView.invalidate();
                                                }
                                            }
                                            break;
                                            default:
                                                break;
                                        }

                                    }

                                });
                                action.setOnDismissListener(new QuickActionPopup.OnDismissListener() {
                                    @Override
                                    public void onDismiss(View paintingToolbox) {

                                        // Dismissal by any means clears toolboxShown after the
                                        // medium animation time and releases the popup's view.
                                        Message quickActionMessageDismiss = Message.obtain(handler);
                                        quickActionMessageDismiss.what = 1;
                                        handler.sendMessageDelayed(quickActionMessageDismiss, ColorcatchApplication.getAppContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
                                        ColorSampleRenderer.releaseView(paintingToolbox);
                                    }
                                });
                            }
                        }
                    });
                }
                // dragStep is computed once, from the zoom at this moment, and is not recomputed
                // when the zoom changes later.
                if (getResources().getBoolean(R.bool.is_tablet)) {
                    dragStep = 8f / paintingView.scale;
                } else {
                    dragStep = 15f / paintingView.scale;
                }

                photoLoading = false;

                // Samples that already held unsaved changes when the screen opened mark the photo
                // as changed, so leaving the screen offers a save.
                if (application.currentPhoto.getMaskSample().hasChanges() || application.currentPhoto.getPaletteSample().hasChanges()) {
                    photoChanged = true;
                }
            }
        } else {
            // Reached when the photo or the processor is missing. It starts ProjectActivity and
            // finishes this one.
            restartProjectActivity();
        }
    }

    /**
     * Only tasks with a running flag count. An email task in flight does not block other work.
     */
    public final boolean isTaskRunning() {
        return ((magicTask != null && magicTask.running)
                || (paintingTask != null && paintingTask.running)
                || (savePhotoTask != null && savePhotoTask.running)
                || (seekbarTask != null && seekbarTask.running)
                || (wheelTask != null && wheelTask.running)
                || (computeColorsTask != null && computeColorsTask.running)
        );
    }

    /**
     * Reloads the palette colours into the adapter and resets the grid to one row holding all of
     * them; for example, a four-colour palette gets four columns. The adapter is set on the grid
     * again so the grid rebuilds its item views. beginUpdate and endUpdate bracket the change.
     */
    public final void refreshColorsGridViewLayout() {
        Diagnostics.log(Log.VERBOSE, "PaintingActivity", "refreshColorsGridViewLayout");
        GridView gridView = (GridView) findViewById(R.id.colorSampleGridView);
        if (gridView != null && gridView.getAdapter() != null) {
            ColorSampleAdapter adapter = (ColorSampleAdapter) gridView.getAdapter();
            adapter.beginUpdate();
            final List<Color> list = ColorcatchApplication.getInstance().currentPhoto.getPaletteSample().getColors();
            adapter.setColors(list);
            gridView.setAdapter(adapter);
            gridView.setNumColumns(list.size());
            gridView.invalidate();
            adapter.endUpdate(this);
        }
    }

    /**
     * Redraws the five mask slots from the mask sample. A slot with a swatch colour shows, in
     * order of preference, the swatch colour's texture image, the colour's own texture tinted with
     * the swatch RGB, a tinted background asset for builds with a certain package marker, or a
     * rounded background filled with the swatch RGB. Icons mark the active tool, low bleach values
     * and connected devices. Returns early when the grid, its adapter or the photo is missing.
     */
    @SuppressLint("NewApi")
    public final void refreshColorViews() {

        GridView gridView = (GridView) findViewById(R.id.colorSampleGridView);

        if (gridView == null
                || gridView.getAdapter() == null || ColorcatchApplication.getInstance().currentPhoto == null) {
            return;
        }

        ColorSampleAdapter adapter = (ColorSampleAdapter) gridView.getAdapter();

        adapter.beginUpdate();

        // A mask with fewer than five colours is first passed through HarmonyHelper with entry 11
        // of harmonyNames before any slot is read.
        if (ColorcatchApplication.getInstance().currentPhoto.getMaskSample().getColorCount() < 5) {
            HarmonyHelper
                    .applyHarmonyType(ColorcatchApplication.getInstance().currentPhoto.getMaskSample(),
                            HarmonyHelper.harmonyNames[11], true);
        }

        for (int i = 0; i < 5; i++) {
            ViewGroup mainLayout = colorGroups.get(i);
            ImageView imageView = (ImageView) mainLayout.findViewById(R.id.roundedImageView);
            ImageView icToolImageView = (ImageView) mainLayout.findViewById(R.id.icToolImageView);
            ImageView icColorLightningImageView = (ImageView) mainLayout.findViewById(R.id.icColorLightningImageView);
            ImageView icNanoImageView = (ImageView) mainLayout.findViewById(R.id.icNanoImageView);
            ImageView icCC3ImageView = (ImageView) mainLayout.findViewById(R.id.icCC3ImageView);
            TextView colorRefTextView = (TextView) mainLayout.findViewById(R.id.colorRefTextView);
            final int pos = i + 1;

            colorRefTextView.setText(String.valueOf(pos));
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            Color color = application.currentPhoto.getMaskSample().getColorByPosition(pos);

            imageView.setImageDrawable(null);// reset to null for texture

            if (color != null) {
                // The icon tint comes from the colour by default and is replaced with black for a
                // slot without a swatch colour.
                int targetColor = ColorSampleRenderer.iconColorFor(color);
                boolean isColorSelected = application.selectedCount == pos;

                // A slot without a swatch colour shows black text on a light gray bordered
                // background when selected, or an empty background otherwise, with the tool and
                // lightning icons hidden.
                if (color.resolveSwatchColor() == null) {
                    targetColor = ColorMath.getColor(R.color.black);
                    Diagnostics.log(Log.DEBUG, "PaintingActivity", "Load empty color (color and swatchColor are null");
                    colorRefTextView.setTextColor(android.graphics.Color.BLACK);
                    if (application.selectedCount == pos) {
                        mainLayout.setBackgroundResource(R.drawable.rounded_edges_bordered);
                        ((GradientDrawable) mainLayout.getBackground().mutate())
                                .setColor(android.graphics.Color.argb(255, 227, 227, 227));
                    } else {
                        mainLayout.setBackgroundResource(R.drawable.rounded_edges_empty);
                    }
                    icToolImageView.setVisibility(View.INVISIBLE);
                    icColorLightningImageView.setVisibility(View.INVISIBLE);
                } else {
                    Diagnostics.log(Log.DEBUG, "PaintingActivity", "When refreshing maskColors color and swatchColor are not null");
                    colorRefTextView.setTextColor(ColorSampleRenderer.getColorContrastColor(color));

                    if (isColorSelected) {
                        if (paintingMode == PAINT_MASKDRAW) {
                            icToolImageView.setImageResource(R.drawable.ic_line_selected);
                            icToolImageView.setVisibility(View.VISIBLE);
                        } else if (paintingMode == PAINT_MASK) {
                            icToolImageView.setImageResource(R.drawable.ic_magic_tool_selected);
                            icToolImageView.setVisibility(View.VISIBLE);
                        } else {
                            icToolImageView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        icToolImageView.setVisibility(View.INVISIBLE);
                    }

                    // Bleach values below 40 show the lightning icon tinted with the icon colour;
                    // values of 40 and above hide it.
                    if (color.getBleachValue() < 40.0) {
                        icColorLightningImageView.setVisibility(View.VISIBLE);
                        icColorLightningImageView.setColorFilter(targetColor);
                    } else {
                        icColorLightningImageView.setVisibility(View.INVISIBLE);
                    }

                    boolean loadStandardColor;
                    SwatchColor color2 = color.resolveSwatchColor();

                    // With textures on, a swatch colour's own image takes precedence over the
                    // colour's texture name. A slot with neither falls through to the plain fill.
                    if (hasTextures && color2 != null) {
                        String texturedColor = color.getTextureName();
                        String texturedSwatchColor = color2.getImage();
                        if (StringUtils.isNotEmpty(texturedSwatchColor)) {
                            Diagnostics.log(Log.DEBUG, "PaintingActivity", "Trying to load textured swatchColor at pos " + pos);
                            try {
                                final String uri;
                                // Names under imports/textures/ are files in the app's private
                                // files directory. Any other name is read from the
                                // swatchs/textures folder of the bundled assets.
                                if (texturedSwatchColor.startsWith("imports/textures/")) {
                                    uri = "file://" + new File(ColorcatchApplication.getAppContext().getFilesDir(), texturedSwatchColor).getAbsolutePath();
                                } else {
                                    uri = "file:///android_asset/swatchs/textures/" + texturedSwatchColor;
                                }
                                final RequestCreator request = Picasso.get().load(uri);
                                request.fit();
                                request.centerCrop();
                                // Picasso loads asynchronously into the image view. The border
                                // transform follows whether this slot is the selected one.
                                request.transform(isColorSelected ? selectedBorder : unselectedBorder);
                                request.into(imageView);

                            } catch (Exception e) {
                                String errorMessage = "Unable to load swatchColor texture from assets :" + e;
                            }
                            // Once an image request is made, the plain background fill is skipped,
                            // even when loading failed and was only caught.
                            loadStandardColor = false;
                        } else if (!StringUtils.isNotEmpty(texturedColor)) {
                            loadStandardColor = true;
                        } else {
                            Diagnostics.log(Log.DEBUG, "PaintingActivity", "Trying to load textured color at pos " + pos);
                            try {
                                final String uri;
                                if (texturedColor.startsWith("imports/textures/")) {
                                    uri = "file://" + new File(ColorcatchApplication.getAppContext().getFilesDir(), texturedColor).getAbsolutePath();
                                } else {
                                    uri = "file:///android_asset/swatchs/textures/" + texturedColor;
                                }
                                RequestCreator request = Picasso.get().load(uri);
                                // A colour's own texture is tinted with the swatch RGB using
                                // DST_OVER, whereas the package-marker branch below tints with
                                // MULTIPLY.
                                request.transform(new ColorTintTransformation(android.graphics.Color.rgb(color2
                                        .getRgbRed(), color2.getRgbGreen(), color2.getRgbBlue()), PorterDuff.Mode.DST_OVER));
                                request.fit();
                                request.centerCrop();
                                request.transform(isColorSelected ? selectedBorder : unselectedBorder);
                                request.into(imageView);
                            } catch (Exception ignored) {
                            }
                            loadStandardColor = false;
                        }

                    } else if (getPackageName().contains("amefird")) {
                        // Builds whose package name contains a certain marker show a bundled
                        // background asset tinted by the swatch RGB. A swatch whose colour wall id
                        // equals the value in the amefird_csi_colorwall integer resource uses a
                        // second asset.
                        Diagnostics.log(Log.DEBUG, "PaintingActivity", "Trying to load amefird background at pos " + pos);
                        try {
                            String colorData = FileUtils.getAssetsFolder() + "background_color_amefird_full.png";
                            if (color2 != null) {
                                long colorWallId = color2.getPage().getSwatch().getColorwallId();
                                if (colorWallId == ColorcatchApplication.getAppContext().getResources()
                                        .getInteger(R.integer.amefird_csi_colorwall)) {
                                    colorData = FileUtils.getAssetsFolder() + "background_color_csi_full.png";
                                }
                                String assetUri = "file:///android_asset/" + colorData;
                                final ColorTintTransformation colorTintTransformation = new ColorTintTransformation(android.graphics.Color.rgb(color2
                                        .getRgbRed(), color2.getRgbGreen(), color2.getRgbBlue()), PorterDuff.Mode.MULTIPLY);
                                RequestCreator requestCreator = Picasso.get().load(assetUri);
                                requestCreator.transform(colorTintTransformation);
                                requestCreator.fit();
                                requestCreator.centerCrop();
                                requestCreator.transform(isColorSelected ? selectedBorder : unselectedBorder);
                                requestCreator.into(imageView);
                            }
                        } catch (Exception ignored) {
                        }
                        loadStandardColor = false;
                    } else {
                        loadStandardColor = true;
                    }

                    // The plain fill mutates the background drawable so that changing its colour
                    // does not affect other views that share the same resource.
                    if (loadStandardColor) {
                        if (color2 != null) {
                            Diagnostics.log(Log.DEBUG, "PaintingActivity", "Load standard swatchColor at pos " + pos);
                            if (isColorSelected) {
                                mainLayout.setBackgroundResource(R.drawable.rounded_edges_bordered);
                            } else {
                                mainLayout.setBackgroundResource(R.drawable.rounded_edges);
                            }
                            ((GradientDrawable) mainLayout.getBackground().mutate()).setColor(android.graphics.Color
                                    .argb(255, color2.getRgbRed(), color2.getRgbGreen(), color2.getRgbBlue()));
                        }
                    }

                }

                // Device icons appear only on the selected slot: one for USB monitoring and one
                // for a connected colour device, each tinted with the icon colour.
                if (isColorSelected) {
                    if (application.usbMonitoring) {
                        icNanoImageView.setVisibility(View.VISIBLE);
                        icNanoImageView.setColorFilter(targetColor);
                    } else {
                        icNanoImageView.setVisibility(View.GONE);
                    }

                    if (application.colorcatchConnected) {
                        icCC3ImageView.setVisibility(View.VISIBLE);
                        icCC3ImageView.setColorFilter(targetColor);
                    } else {
                        icCC3ImageView.setVisibility(View.GONE);
                    }
                } else {
                    icNanoImageView.setVisibility(View.GONE);
                    icCC3ImageView.setVisibility(View.GONE);
                }

            }
        }
        adapter.endUpdate(this);
    }

    /**
     * Starts ProjectActivity and finishes this one. Every path back to the project goes through
     * here.
     */
    public final void restartProjectActivity() {
        Diagnostics.log(Log.VERBOSE, "PaintingActivity", "We restart ProjectActivity");
        Intent projectActivity = new Intent(ColorcatchApplication.getAppContext(),
                ProjectActivity.class);
        startActivity(projectActivity);
        finish();
    }

    /**
     * Builds the actions menu. The share entry is added only when the application allows sharing.
     * ActionDialogClickListener matches the entries by label, so their order here does not matter.
     */
    public void displayActionSelectionView(View v) {
        List<String> actionList = new ArrayList<>();

        actionList.add(getString(R.string.painting_rename));
        actionList.add(getString(R.string.painting_save_color_palette));
        actionList.add(getString(R.string.painting_save_in_my_colors));
        actionList.add(getString(R.string.global_send_by_email));

        if (ColorcatchApplication.getInstance().canShare) {
            actionList.add(getString(R.string.facebook_share_project_with_twitter));
        }

        CharSequence[] actionArray = actionList.toArray(new CharSequence[actionList
                .size()]);

        ActionDialogClickListener listener = new ActionDialogClickListener(actionArray);

        AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(PaintingActivity.this, R.style.Theme_AppCompat_Light_Dialog))
                .setItems(actionArray, listener)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    public void displayFavoriteColorSamples(View v) {

        // The palette is copied into workingSample before the favourites list opens, so that a
        // cancelled pick can restore it in onActivityResult.
        workingSample.copyFrom(ColorcatchApplication.getInstance().currentPhoto.getPaletteSample());
        exitAdjustMode();
        Intent intent = new Intent(ColorcatchApplication.getAppContext(), FavoriteColorSamplesActivity.class);
        canFinishOnStop = false;
        String message = "displayFavoriteColorSample : canSaveAndFinishOnStop is set to = " + canFinishOnStop;
        startActivityForResult(intent, ACTION_COLORSAMPLELIST_ID);

    }

    /**
     * Handles leaving the screen, from the done control or the back key. canFinishOnStop is
     * cleared first, so the pause caused by leaving does not also save and release the processor.
     */
    public void doneWithPainting(View v) {
        canFinishOnStop = false;
        String message = "doneWithPainting : canSaveAndFinishOnStop is set to = " + canFinishOnStop;
        // Save choices are offered only for a changed or never-stored photo. A new photo gets Save
        // and Don't save; a stored, changed photo also gets Save as copy. An unchanged stored
        // photo releases the processor and leaves at once.
        if (photoChanged || ColorcatchApplication.getInstance().currentPhoto.isNew()) {
            List<String> actionList = new ArrayList<>();
            actionList.add(getString(R.string.global_save));
            if (!ColorcatchApplication.getInstance().currentPhoto.isNew()) {
                actionList.add(getString(R.string.global_save_as_copy));
            }
            actionList.add(getString(R.string.global_not_save));

            CharSequence[] actionArray = actionList.toArray(new CharSequence[actionList.size()]);

            DoneDialogClickListener listener = new DoneDialogClickListener(actionArray);

            AlertDialog alert = new AlertDialog.Builder(
                    new ContextThemeWrapper(PaintingActivity.this, R.style.Theme_AppCompat_Light_Dialog))
                    .setItems(actionArray, listener).create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        } else {
            ColorcatchApplication.getInstance().paintingProcessor.release();
            restartProjectActivity();
        }

    }

    /**
     * Handles results from the picker, the favourites list and the request code ACTION_HARMONY_ID.
     * The application is marked unpaused for every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String message = "onActivityResult : canSaveAndFinishOnStop is set to = " + canFinishOnStop + " ** Request Code is : " + requestCode + " ** Result Code : " + resultCode;
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        application.paused = false;

        // A result carrying the boolean extra close saves the photo, releases the processor and
        // returns to the project, whatever the request code. A stored photo's mask sample is
        // refreshed before the save.
        if (intent != null && intent.getBooleanExtra("close", false)) {
            canFinishOnStop = false;
            if (!application.currentPhoto.isNew()) {
                application.currentPhoto.getMaskSample().refresh();
            }
            application.paintingProcessor.save(application.currentPhoto);
            application.paintingProcessor.release();
            restartProjectActivity();
        } else {
            canFinishOnStop = true;
            switch (requestCode) {
                case ACTION_HARMONY_ID: {
                    if (resultCode == Activity.RESULT_OK) {
                        photoChanged = true;
                    }

                    break;
                }
                // On RESULT_OK the sample whose id is in the colorSampleId extra (0 when the extra
                // is absent) is copied into the palette with sample type 2, and textures are
                // checked again. On any other result the snapshot in workingSample is restored and
                // lastSwatchCount reset to 1.
                case ACTION_COLORSAMPLELIST_ID: {
                    if (resultCode == Activity.RESULT_OK && intent != null) {

                        photoChanged = true;
                        EntityQuery<ColorSample> queryBuilder = application.daoSession.getColorSampleDao()
                                .queryBuilder();
                        queryBuilder.where(ColorSampleDao.Properties.Id.eq(Long.valueOf(intent.getLongExtra("colorSampleId", 0L))));
                        ColorSample incomingFavoriteColorSample = queryBuilder.unique();
                        application.currentPhoto.getPaletteSample().copyFrom(incomingFavoriteColorSample);
                        application.currentPhoto.getPaletteSample().setSampleType(Integer.valueOf(2));
                        detectTextures();
                    } else {
                        application.currentPhoto.getPaletteSample().copyFrom(workingSample);
                        application.lastSwatchCount = 1;
                    }
                    PaintingProcessor.resetTextures();
                    refreshActivityActionView(false);
                    scheduleColorClick();
                    refreshColorsGridViewLayout();
                    break;
                }
                // On RESULT_OK the palette takes currentSample's colours, lastSwatchCount is
                // capped at the palette size (for example, 4 becomes 3 for a three-colour
                // palette), and workingSample becomes the new snapshot. On any other result the
                // snapshot is restored. currentSample is set to null in both cases.
                case ACTION_SELECT_COLOR: {
                    if (resultCode == Activity.RESULT_OK) {
                        photoChanged = true;
                        if (application.currentPhoto.getPaletteSample().copyFrom(application.currentSample)) {
                            if (application.currentPhoto.getPaletteSample().getColorCount() < application.lastSwatchCount) {
                                application.lastSwatchCount = application.currentPhoto.getPaletteSample().getColorCount();
                            }
                            application.currentPhoto.getPaletteSample().setSampleType(Integer.valueOf(2));
                            workingSample.copyFrom(application.currentPhoto
                                    .getPaletteSample());
                            if (application.currentPhoto.getPaletteSample().getColorCount() < application.lastSwatchCount) {
                                application.lastSwatchCount = application.currentPhoto.getPaletteSample().getColorCount();
                            }
                        }
                    } else {
                        application.currentPhoto.getPaletteSample().copyFrom(workingSample);
                        application.lastSwatchCount = 1;
                    }
                    application.currentSample = null;
                    if (hasTextures) {
                        PaintingProcessor.resetTextures();
                    }
                    refreshActivityActionView(false);
                    scheduleColorClick();
                    refreshColorsGridViewLayout();
                    break;
                }
                default:
                break;
            }
        }
    }

    /**
     * Runs when the configuration changes without the activity being recreated. On the first such
     * change after a deferred onCreate it builds the UI.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!uiReady) {
            initializeUI();
        }
        if (paintingView != null) {
            // The pending line start is re-projected from image to screen coordinates through
            // imageMatrix, so the marker stays on the same spot of the image after the view
            // resizes.
            if (paintingView.hasStartPoint) {
                float[] points = {paintingView.mappedStartX,
                        paintingView.mappedStartY};
                paintingView.imageMatrix.mapPoints(points);
                paintingView.setStartPoint(points);
            }
            paintingView.invalidate();
        }
        // On phones a configuration change clears canFinishOnStop; onResume sets it again.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            canFinishOnStop = false;
            String message = "onConfigurationChanged : canSaveAndFinishOnStop is set to = " + canFinishOnStop;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        // hasTextures starts from the application setting; detectTextures below may turn it on for
        // this photo.
        hasTextures = application.texturesEnabled();

        // without a working photo there is nothing to paint, go back to the project
        if (application.currentPhoto == null) {
            Diagnostics.log(Log.ERROR, "PaintingActivity", "working photo is null restartProjectActivity");
            restartProjectActivity();
            finish();
            return;
        }

        detectTextures();

        String message = "Painting activity started, canSaveAndFinishOnStop is set to : " + canFinishOnStop;

        uiReady = false;
        // On phones in landscape the UI is not built here; onConfigurationChanged builds it when
        // the configuration next changes. Tablets and phones in any other orientation build it at
        // once.
        if (getResources().getBoolean(R.bool.is_tablet)
                || (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            initializeUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgressHud();
    }

    @Override
    // manage the back button
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back is taken over by doneWithPainting and consumed, so the default back handling never
        // runs on this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doneWithPainting(null);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every pause leaves adjust mode, updates the processor bitmap and hides the keyboard of
        // the rename field.
        exitAdjustMode();
        // This runs on every pause, before the finishing check, when a processor is present.
        if (ColorcatchApplication.getInstance().paintingProcessor != null) {
            ColorcatchApplication.getInstance().paintingProcessor.updateBitmap();
        }
        View editTextView = findViewById(R.id.editPhotoName);
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editTextView != null && imgr != null) {
            imgr.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
        }
        // The save and release block runs only when the activity is finishing and canFinishOnStop
        // is set. Every launch or dialog that should keep the painting clears the flag.
        if (canFinishOnStop && isFinishing()) {
            cancelAllTasks();
            ColorcatchApplication application = ColorcatchApplication.getInstance();
            if (application.currentPhoto != null && application.paintingProcessor != null) {
                if (photoChanged || application.currentPhoto.isNew()) {
                    // The palette is overwritten with the snapshot in workingSample before saving,
                    // and a stored photo's palette is refreshed.
                    if (workingSample != null) {
                        application.currentPhoto.getPaletteSample().copyFrom(workingSample);
                    }
                    if (!application.currentPhoto.isNew()) {
                        application.currentPhoto.getPaletteSample().refresh();
                    }
                    // The processor writes the photo only when both its image and thumbnail exist
                    // and are not recycled. The processor is then released, stopped and removed
                    // from the application, so the next painting session needs a new one.
                    Bitmap showedBitmap = application.currentPhoto.image;
                    if (showedBitmap != null && !showedBitmap.isRecycled()) {
                        Bitmap thumbBitmap = application.currentPhoto.thumbnail;
                        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                            application.paintingProcessor.save(application.currentPhoto);
                        }
                    }
                }
                application.paintingProcessor.release();
                application.paintingProcessor.stop();
                application.paintingProcessor = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ColorcatchApplication.getInstance().currentPhoto == null) {
            restartProjectActivity();
        }
        // The bubble and pan dimensions are converted from dp each time the screen resumes. For
        // example, at density 3 the 80 dp bubble is 240 px.
        if (uiReady) {
            // size of the bubble preview
            previewSize = ColorMath.dpToPx(80.0F);
            // limits deciding on which side of the finger the bubble preview is shown
            previewTopLimit = ColorMath.dpToPx(90.0F);

            previewBottomLimit = ColorMath.dpToPx(130.0F);

            // margin from the edges that triggers auto panning while drawing a line
            edgeMargin = ColorMath.dpToPx(30.0F);
            canFinishOnStop = true;
            ColorcatchApplication.getInstance().paused = false;
            // A false result means the grid, its adapter or a tool button is missing, and the
            // screen goes back to the project.
            if (!refreshActivityActionView(false))
                restartProjectActivity();
            refreshColorsGridViewLayout();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Leaves adjust mode even when there is nothing to redo. A redo runs only when the processor
     * has one, and only if no other task is running.
     */
    public void redoPainting(View v) {
        exitAdjustMode();
        boolean canRedo = ColorcatchApplication.getInstance().paintingProcessor.canRedo();
        if (canRedo) {
            startPaintingTask(PaintingActivity.ACTION_REDO, false,
                    false);
        }
    }

    /**
     * Switching to erase or zoom leaves adjust mode first; refreshActivityActionView then updates
     * the icons and pauses or resumes the processor.
     */
    public void setErasePaintMode(View view) {
        exitAdjustMode();
        paintingMode = PAINT_ERASE;
        refreshActivityActionView(false);
    }

    public void setZoomMode(View view) {
        exitAdjustMode();
        paintingMode = PAINT_ZOOM;
        refreshActivityActionView(false);
    }

    /**
     * The HUD is hidden before cancelling, because the onCancelled handlers of some tasks do not
     * hide it.
     */
    public final void cancelAllTasks() {
        dismissProgressHud();
        cancelTasks(magicTask, savePhotoTask, seekbarTask, paintingTask, wheelTask, emailTask,
                computeColorsTask);
    }

    /**
     * Adjust mode is left only when an undo is possible. Any line-mode bubble left on screen is
     * removed together with the undo.
     */
    public void undoPainting(View v) {
        boolean canUndo = ColorcatchApplication.getInstance().paintingProcessor.canUndo();
        if (canUndo) {
            exitAdjustMode();
            startPaintingTask(PaintingActivity.ACTION_UNDO, false,
                    false);
            if (maskPreview != null) {
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.paintingLayout);
                layout.removeView(maskPreview);
            }
        }
    }

    /**
     * Only adjust mode is left, back to paint mode, with both seekbars hidden. The tool icons are
     * not refreshed here.
     */
    public final void exitAdjustMode() {
        if (paintingMode == PAINT_MASKPICK) {
            paintingMode = PAINT_MASK;
            findViewById(R.id.seekBarColorLightness).setVisibility(View.INVISIBLE);
            findViewById(R.id.seekBarTextureScale).setVisibility(View.INVISIBLE);
        }
    }

    // enables textures when a color of the photo uses one
    public final void detectTextures() {

        // Scans the mask colours, then the palette colours, and turns hasTextures on at the first
        // colour that qualifies. A colour qualifies when its swatch has status 0 while textures
        // are off, or status 5 when the app has imported textures, and it has a texture name or
        // its swatch colour has an image. Nothing is scanned when textures are already on and none
        // were imported.
        ColorcatchApplication app = ColorcatchApplication.getInstance();

        if (!hasTextures || app.hasImportedTextures) {
            Photo photo = app.currentPhoto;
            ColorSample colorSample = photo.getMaskSample();
            ColorSample mySample = photo.getPaletteSample();

            if (colorSample != null && colorSample.getColors() != null) {
                List<Color> colorList = colorSample.getColors();

                for (Color c : colorList) {
                    SwatchColor color = c.resolveSwatchColor();
                    if (color != null) {
                        Swatch swatch = color.getPage().getSwatch();
                        if ((!hasTextures && swatch.getStatus().intValue() == 0) || (app.hasImportedTextures && swatch.getStatus().intValue() == 5)) {
                            if (StringUtils.isNotEmpty(c.getTextureName())) {
                                hasTextures = true;
                                break;
                            }

                            if (StringUtils.isNotEmpty(color.getImage())) {
                                hasTextures = true;
                                break;
                            }
                        }
                    } else {
                        String message = "SwatchColor is null for color at position " + c.getPosition();
                    }
                }
            }
            // The palette is scanned only when the mask scan found nothing.
            if (!hasTextures && mySample != null && mySample.getColors() != null) {
                List<Color> myColorList = mySample.getColors();

                for (Color c : myColorList) {
                    SwatchColor col = c.resolveSwatchColor();
                    if (col != null) {
                        Swatch swatch = col.getPage().getSwatch();
                        if ((!hasTextures && swatch.getStatus().intValue() == 0) || (app.hasImportedTextures && swatch.getStatus().intValue() == 5)) {
                            if (StringUtils.isNotEmpty(c.getTextureName())) {
                                hasTextures = true;
                                return;
                            }

                            if (StringUtils.isNotEmpty(col.getImage())) {
                                hasTextures = true;
                                return;
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * isShown is true only when the wheel and all its ancestors are visible, so a wheel inside a
     * hidden layout is treated as hidden.
     */
    public final void refreshActionViewKeepWheel() {
        refreshActivityActionView(wheelSlider.isShown());
    }

    /**
     * Clicks the selected slot after one second, which opens its toolbox. Nothing is scheduled
     * when the toolbox is already shown. When the delay ends, the click is skipped if the toolbox
     * has been shown or the selection has moved to another slot. selectedCount must be between 1
     * and 5 because it indexes colorGroups.
     */
    public final void scheduleColorClick() {
        if (colorGroups != null) {
            if (!colorGroups.isEmpty()) {
                if (colorGroups.get(ColorcatchApplication.getInstance().selectedCount - 1) != null) {
                    final int selectedIndex = ColorcatchApplication.getInstance().selectedCount - 1;
                    if (!toolboxShown) {
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!toolboxShown) {
                                    if (colorGroups != null && !colorGroups.isEmpty() && selectedIndex == ColorcatchApplication.getInstance().selectedCount - 1) {
                                        colorGroups.get(selectedIndex).performClick();
                                    }
                                }
                            }
                        }, 1000L);
                    }
                }
            }
        }
    }

    /**
     * Clicks the selected slot only while the toolbox is shown, which closes it through the slot
     * listener, then redraws the slots.
     */
    public final void performColorClick() {
        if (colorGroups != null) {
            if (!colorGroups.isEmpty()) {
                if (colorGroups.get(ColorcatchApplication.getInstance().selectedCount - 1) != null) {
                    if (toolboxShown) {
                        String message = String.format("Perform click on color %s - itToolboxShown = %s", Integer.valueOf(ColorcatchApplication.getInstance().selectedCount), Boolean.valueOf(toolboxShown));
                        colorGroups.get(ColorcatchApplication.getInstance().selectedCount - 1).performClick();
                        refreshColorViews();
                    }
                }
            }
        }
    }

    public void onDeviceIdle() {
        // A data session is started only when the controller's status state equals 4; any other
        // state leaves the device untouched.
        if (ColorcatchApplication.getInstance().usbController.status.state == 4) {
            ColorcatchApplication.getInstance().usbController.sendDataSessionStart();
        }
    }

    /**
     * Handles each move of a drag. In line mode it pans near the edges and moves the bubble. In
     * paint and erase modes it paints the segment with the finger-sized brush. In zoom mode it
     * pans and re-projects the line start.
     */
    @Override
    public void onEraseStroke(float x1, float y1, float x2, float y2) {

        ColorcatchApplication application = ColorcatchApplication.getInstance();
        Color c = application.currentPhoto.getMaskSample().getColorByPosition(application.selectedCount);
        switch (paintingMode) {
            case PAINT_MASKDRAW:
                if (c.resolveSwatchColor() != null) {
                    String text = "TouchPosition = " + paintingView.touchX + "x" + paintingView.touchY;
                    float[] bitmapPos = new float[2];
                    bitmapPos[0] = paintingView.touchX;
                    bitmapPos[1] = paintingView.touchY;
                    Matrix m = paintingView.mapToImage(bitmapPos);

                    float v[] = new float[9];
                    m.getValues(v);

                    PaintingProcessor processor = application.paintingProcessor;
                    int width = processor.width;
                    // Panning happens only while the mapped touch point is within three quarters
                    // of the image size, divided by the zoom, outside the image. For example, a
                    // 1000 px wide image at zoom 2 allows 375 px on either side, which limits how
                    // far the image can be dragged out of view.
                    float mx = width * 3.0F / 4.0F / paintingView.scale;
                    float my = processor.height * 3.0F / 4.0F / paintingView.scale;
                    // pan the image when the finger gets close to an edge
                    if (bitmapPos[0] > -mx && bitmapPos[0] < width + mx) {
                        if (paintingView.touchX < edgeMargin) {
                            paintingView.pan(dragStep, 0.0F);
                            if (paintingView.hasStartPoint) {
                                // The pending line start moves by dragStep divided by the matrix
                                // scale for that axis each time the view pans.
                                paintingView.startX += dragStep / v[Matrix.MSCALE_X];
                            }
                        }
                        if (paintingView.touchX >= paintingView.getWidth() - edgeMargin) {
                            paintingView.pan(-dragStep, 0.0F);
                            if (paintingView.hasStartPoint) {
                                paintingView.startX -= dragStep / v[Matrix.MSCALE_X];
                            }
                        }
                    }
                    if (bitmapPos[1] > -my && bitmapPos[1] < application.paintingProcessor.height + my) {
                        if (paintingView.touchY < edgeMargin) {
                            paintingView.pan(0.0F, dragStep);
                            if (paintingView.hasStartPoint) {
                                paintingView.startY += dragStep / v[Matrix.MSCALE_Y];
                            }
                        }
                        if (paintingView.touchY >= paintingView.getHeight() - edgeMargin) {
                            paintingView.pan(0.0F, -dragStep);
                            if (paintingView.hasStartPoint) {
                                paintingView.startY -= dragStep / v[Matrix.MSCALE_Y];
                            }
                        }
                    }
                    paintingView.invalidate();

                    // refresh the mask preview icon
                    Bitmap maskPreviewBitmap = captureView(paintingView);
                    // The bubble is refreshed from a fresh capture of the painting view on every
                    // move, so its image follows the pan.
                    float[] previewPos = new float[2];
                    previewPos[0] = paintingView.touchX;
                    previewPos[1] = paintingView.touchY;
                    maskPreview.updatePreview(maskPreviewBitmap, previewPos);
                    // center the bubble horizontally on the finger
                    maskPreview.setTranslationX(paintingView.touchX - previewSize / 2);

                    // define on which side of the finger the bubble preview should appear
                    if ((paintingView.touchY < previewTopLimit && !previewAbove)
                            || (previewAbove && paintingView.touchY < previewBottomLimit)) {
                        previewAbove = true;
                        maskPreview.setTranslationY(paintingView.touchY + previewSize / 2);
                    } else {
                        previewAbove = false;
                        maskPreview.setTranslationY(paintingView.touchY - previewSize
                                * 1.5F);
                    }
                    maskPreview.invalidate();
                }
                break;
            case PAINT_MASK:
                if (c.resolveSwatchColor() != null) {
                    // Paint mode skips the stroke when the slot has no swatch colour, whereas
                    // erase mode always paints it.
                    application.paintingProcessor.paintStroke(new Point((int) x1,
                            (int) y1), new Point((int) x2, (int) y2),
                            fingerTouchSize);
                    paintingView.invalidate();
                }
                break;
            case PAINT_ERASE:
                application.paintingProcessor.paintStroke(new Point((int) x1,
                        (int) y1), new Point((int) x2, (int) y2),
                        fingerTouchSize);
                paintingView.invalidate();
                break;
            case PAINT_ZOOM:
                // The pan uses the raw difference between the two points of the segment.
                paintingView.pan(x2 - x1, y2 - y1);
                if (paintingView.hasStartPoint) {
                    float[] startPoint = {paintingView.mappedStartX, paintingView.mappedStartY};
                    paintingView.imageMatrix.mapPoints(startPoint);
                    paintingView.setStartPoint(startPoint);
                    paintingView.invalidate();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Offers only the save-image entry. refreshActivityActionView enables long press in paint mode
     * only.
     */
    @Override
    public void onLongPress2() {
        List<String> actionList = new ArrayList<>();

        actionList.add(getString(R.string.painting_save_image));
        CharSequence[] actionArray = actionList.toArray(new CharSequence[actionList
                .size()]);

        ActionDialogClickListener listener = new ActionDialogClickListener(actionArray);

        AlertDialog dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(PaintingActivity.this, R.style.Theme_AppCompat_Light_Dialog))
                .setItems(actionArray, listener)
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onColorSelected(int pos) {
        String message = "colorPos for selected color is : " + pos;
        exitAdjustMode();
        performColorClick();
        // The adapter position is 0-based, so tapping the first palette colour stores
        // lastSwatchCount 1.
        ColorcatchApplication.getInstance().lastSwatchCount = pos + 1;
        refreshActivityActionView(false);
        refreshColorsGridViewLayout();
        scheduleColorClick();
    }

    /**
     * Returns false and changes nothing when the grid, its adapter or any of the erase, redo, undo
     * and zoom buttons is missing. Otherwise it sets the tool icons, enables long press only in
     * paint mode, clears the pending line outside line mode, enables undo and redo from the
     * processor, shows the seekbar that fits adjust mode, and shows the wheel only when show is
     * true. Once the views exist, the processor must not be null.
     */
    public final boolean refreshActivityActionView(boolean show) {
        String message = "We call refreshActivityActionView - painting mode is " + paintingMode;
        GridView gridView = (GridView) findViewById(R.id.colorSampleGridView);
        ImageButton eraseButton = (ImageButton) findViewById(R.id.eraseButton);
        ImageButton redoButton = (ImageButton) findViewById(R.id.redoButton);
        ImageButton undoButton = (ImageButton) findViewById(R.id.undoButton);
        ImageButton zoomButton = (ImageButton) findViewById(R.id.zoomButton);

        if (gridView == null || gridView.getAdapter() == null || eraseButton == null
                || redoButton == null || undoButton == null || zoomButton == null) {
            return false;
        }
        ColorSampleAdapter adapter = (ColorSampleAdapter) gridView
                .getAdapter();
        adapter.beginUpdate();
        int resourceId;
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        PaintingProcessor paintingProcessor = application.paintingProcessor;
        // The processor is unpaused in every mode except erase and unknown values, where the
        // default branch pauses it.
        paintingProcessor.paused = false;
        switch (paintingMode) {
            case PAINT_ZOOM:
            resourceId = R.drawable.ic_zoom_and_pan_on;
            zoomButton.setImageResource(resourceId);
            // set erasor icon off
            resourceId = R.drawable.ic_erasor_off;
            eraseButton.setImageResource(resourceId);
            break;
            case PAINT_MASK:
            case PAINT_MASKDRAW:
            case PAINT_MASKPICK:
            resourceId = R.drawable.ic_zoom_and_pan_off;
            zoomButton.setImageResource(resourceId);
            // set erasor icon off
            resourceId = R.drawable.ic_erasor_off;
            eraseButton.setImageResource(resourceId);
            break;
            case PAINT_ERASE:
            default:
            paintingProcessor.paused = true;
            resourceId = R.drawable.ic_erasor_on;
            eraseButton.setImageResource(resourceId);
            // set zoom icon off
            resourceId = R.drawable.ic_zoom_and_pan_off;
            zoomButton.setImageResource(resourceId);
            break;
        }
        // long press is only enabled in paint mode

        switch (paintingMode) {
            case PAINT_MASKDRAW:
            case PAINT_ZOOM:
            case PAINT_ERASE:
            paintingView.setLongPressEnable(false);
            break;
            case PAINT_MASK:
            paintingView.setLongPressEnable(true);
            break;
            default:
            break;
        }

        // Any mode other than line mode drops a half-drawn line, so its start point does not carry
        // over into another tool.
        if (paintingMode != PAINT_MASKDRAW) {
            paintingView.resetLine();
        }

        redoButton.setEnabled(application.paintingProcessor.canRedo());
        undoButton.setEnabled(application.paintingProcessor.canUndo());

        if (paintingMode == PAINT_MASKPICK) {
            if (textureMode) {
                findViewById(R.id.seekBarTextureScale).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.seekBarColorLightness).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.seekBarColorLightness).setVisibility(View.INVISIBLE);
            findViewById(R.id.seekBarTextureScale).setVisibility(View.INVISIBLE);
        }

        wheelSlider.setVisibility((show) ? View.VISIBLE : View.INVISIBLE);
        paintingView.invalidate();

        // While initializeUI is still wiring the views, the slots are not redrawn; initializeUI's
        // own calls finish the setup.
        if (!photoLoading) {
            refreshColorViews();
            adapter.beginUpdate();
        }
        adapter.endUpdate(this);

        return true;
    }

    /**
     * Refused while any tracked task runs, with no message, so the requested undo, redo or colour
     * update is lost. When it starts, the HUD is shown and the wheel hidden; PaintingTask hides
     * the HUD when it finishes.
     */
    public void startPaintingTask(int action, boolean refreshGrid, boolean scheduleClick) {
        if (!isTaskRunning()) {
            showProgressHud();
            wheelSlider.setVisibility(View.GONE);
            paintingTask = new PaintingTask(this, action, refreshGrid, scheduleClick);
            paintingTask.execute();
        }
    }

    @Override
    public void onDeviceConnected(ColorcatchDevice controller) {
        showToastFromResource(R.string.colorcatch_manager_device_connected);
        refreshActionViewKeepWheel();
        refreshActivityActionView(false);
    }

    /**
     * Handles a drag from one point to another; onEraseStroke handles the moves that follow. Each
     * branch leaves adjust mode and hides the wheel first.
     */
    @Override
    public void onDrawStroke(float startX, float startY, float moveX, float moveY) {
        String modeString = paintingModeName(paintingMode).toUpperCase(Locale.US);
        int fromX = (int) startX;
        int fromY = (int) startY;
        int toX = (int) moveX;
        int toY = (int) moveY;
        String text = modeString + " *** Start Move *** from position " + fromX + "x" + fromY
                + " to position " + toX + "x" + toY;
        exitAdjustMode();
        wheelSlider.setVisibility(View.INVISIBLE);

        ColorcatchApplication application = ColorcatchApplication.getInstance();
        Color color = application.currentPhoto.getMaskSample().getColorByPosition(application.selectedCount);
        switch (paintingMode) {
            case PAINT_ZOOM:
            paintingView.pan(moveX - startX, moveY - startY);
            if (paintingView.hasStartPoint) {
                float[] startPoint = {paintingView.mappedStartX, paintingView.mappedStartY};
                paintingView.imageMatrix.mapPoints(startPoint);
                paintingView.setStartPoint(startPoint);
            }
            break;
            case PAINT_MASKDRAW:
            // Drawing in line or paint mode needs a swatch colour in the selected slot; without
            // one a message asks the user to choose a colour.
            if (color == null || color.resolveSwatchColor() == null) {
                showMessage(R.string.painting_choose_color_for_mask);
                break;
            }
            float scale;
            RelativeLayout layout;
            RelativeLayout.LayoutParams params;
            layout = (RelativeLayout) findViewById(R.id.paintingLayout);
            maskPreview = new MaskPreviewView(PaintingActivity.this);
            // A new bubble view is created on every drag start in draw-line mode. onTouchUp
            // removes it from the same paintingLayout, and undoPainting removes the last one too.
            params = new RelativeLayout.LayoutParams(previewSize, previewSize);
            maskPreview.setLayoutParams(params);
            Bitmap bitmap = captureView(paintingView);
            float[] bitmapPos = new float[2];
            bitmapPos[0] = paintingView.touchX;
            bitmapPos[1] = paintingView.touchY;
            // The bubble scale defaults to 2. When the zoom differs from the one last used, it
            // becomes 1 above zoom 8, or 1 plus the inverse of the zoom otherwise; zoom 4 gives
            // 1.25. A drag at an unchanged zoom keeps 2.
            scale = 2.0f;

            // define what scale the bubble will be showed
            if (lastScale != paintingView.scale) {
                lastScale = paintingView.scale;
                scale = (lastScale > 8.0f) ? 1.0f : 1.0f / paintingView.scale + 1.0f;
            }

            maskPreview.setPreview(bitmap, bitmapPos, scale);
            maskPreview.setTranslationX(paintingView.touchX - previewSize / 2);
            // Same placement rule as in onEraseStroke, described at previewAbove.
            if ((paintingView.touchY < previewTopLimit && !previewAbove)
                    || (previewAbove && paintingView.touchY < previewBottomLimit)) {
                previewAbove = true;
                maskPreview.setTranslationY(paintingView.touchY + previewSize / 2);
            } else {
                previewAbove = false;
                maskPreview.setTranslationY(paintingView.touchY - previewSize * 1.5F);
            }
            maskPreview.invalidate();
            layout.addView(maskPreview);

            break;
            case PAINT_MASK:
            if (color == null || color.resolveSwatchColor() == null) {
                showMessage(R.string.painting_choose_color_for_mask);
                break;
            }
            // -1000 is the field's initial value and means the brush width was never computed. The
            // width is first derived from the current zoom here, because onZoomChanged may not
            // have run yet.
            if (fingerTouchSize == -1000) {
                // On the first stroke the brush width has not been computed yet, so onZoomChanged
                // derives it from the current image-to-screen pixel ratio.
                onZoomChanged(paintingView.getImagePixelsPerScreenPixels());
            }
            application.paintingProcessor.paintStroke(new Point(fromX, fromY), new Point(toX, toY),
                    fingerTouchSize);
            paintingView.invalidate();
            photoChanged = true;
            break;
            case PAINT_ERASE:
            if (fingerTouchSize == -1000) {
                onZoomChanged(paintingView.getImagePixelsPerScreenPixels());
            }
            application.paintingProcessor.paintStroke(new Point(fromX, fromY), new Point(toX, toY),
                    fingerTouchSize);
            paintingView.invalidate();
            photoChanged = true;
            break;
            default:
            break;
        }
    }

    /**
     * Handles the end of a touch. In line mode the first lift records the start point and the
     * second paints a straight line of width 3 between the start point and the lift point, then
     * clears the start point. Other modes only refresh. Nothing happens when the slot has no
     * swatch colour.
     */
    @Override
    public void onTouchUp() {
        boolean colorDefined = ColorcatchApplication.getInstance().currentPhoto.getMaskSample().getColorByPosition(ColorcatchApplication.getInstance().selectedCount).resolveSwatchColor() != null;
        if (colorDefined) {
            String text = paintingModeName(paintingMode).toUpperCase(Locale.US) + " *** End Move ***";

            switch (paintingMode) {
                case PAINT_MASKDRAW:
                RelativeLayout layout = (RelativeLayout) findViewById(R.id.paintingLayout);
                // The bubble added at drag start is removed on every lift in line mode.
                layout.removeView(maskPreview);
                if (!paintingView.hasStartPoint) {
                    float[] startPoint = {paintingView.touchX, paintingView.touchY};
                    paintingView.setStartPoint(startPoint);
                    paintingView.invalidate();
                } else {
                    paintingView.hasStartPoint = false;
                    float[] endPoint = {paintingView.startX, paintingView.startY,
                            paintingView.touchX, paintingView.touchY};
                    // Both points are converted from screen to image coordinates in place before
                    // the processor paints the line.
                    paintingView.mapToImage(endPoint);
                    ColorcatchApplication app = ColorcatchApplication.getInstance();
                    app.paintingProcessor
                            .paintStroke(new Point((int) endPoint[0],
                                            (int) endPoint[1]),
                                    new Point((int) endPoint[2],
                                            (int) endPoint[3]),
                                    3);
                    paintingView.invalidate();
                    photoChanged = true;
                    refreshActivityActionView(false);
                }
                    break;
                default:
                refreshActivityActionView(false);
                break;
            }
        }
    }

    /**
     * Starts a magic fill in paint mode when the toolbox is hidden and no task is running. The tap
     * is mapped to image coordinates and must lie strictly inside the image. A slot without a
     * swatch colour gets the choose-colour message instead.
     */
    @Override
    public void onSingleTap(float x, float y) {
        String text = "Single tap x:" + x + " y:" + y;

        exitAdjustMode();

        if (ColorcatchApplication.getInstance().currentPhoto.getMaskSample().getColorByPosition(ColorcatchApplication.getInstance().selectedCount).resolveSwatchColor() != null) {

            if (paintingMode == PAINT_MASK && !toolboxShown) {

                // paint the ColorImage with the Magic Wand
                float wandBitmapPos[] = new float[2];
                wandBitmapPos[0] = paintingView.touchX;
                wandBitmapPos[1] = paintingView.touchY;
                paintingView.mapToImage(wandBitmapPos);

                if (!isTaskRunning() && wandBitmapPos[0] > 0f && wandBitmapPos[1] > 0f
                        && wandBitmapPos[0] < ColorcatchApplication.getInstance().paintingProcessor.width
                        && wandBitmapPos[1] < ColorcatchApplication.getInstance().paintingProcessor.height) {
                    magicTask = new MagicPaintingTask(this);
                    refreshActivityActionView(false);
                    // The request index is row-major, y times the processor width plus x, taken
                    // from the tap arguments. For example, x 10 and y 2 on a 100 px wide image
                    // give 210.
                    int lassoIndex = (int) y * ColorcatchApplication.getInstance().paintingProcessor.width + (int) x;
                    magicTask.execute(new MagicPaintRequest(lassoIndex));
                    photoChanged = true;
                }
            }
        } else {
            showMessage(R.string.painting_choose_color_for_mask);
        }

    }

    @Override
    public void onDeviceDisconnected(ColorcatchDevice controller) {
        showToastFromResource(R.string.colorcatch_manager_device_disconnected);
        refreshActionViewKeepWheel();
        refreshActivityActionView(false);
    }

    @Override
    public void onTouchDown() {
        exitAdjustMode();
    }

    @Override
    public void onButtonStatus(boolean pressed) {
        new StringBuilder().append("Button has been ").append(pressed ? "released" : "pressed").toString();
        // buttonHeld acts as a latch: further presses are ignored until ComputeColorsTask,
        // onEepromReceived or onConnectionChanged clears it. Monitoring is paused here and resumed
        // in ComputeColorsTask.onPostExecute.
        if (pressed && !buttonHeld) {
            // The slot click is posted to the UI thread. Battery checks then stop and a device
            // image is requested; onEepromReceived receives it.
            buttonHeld = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    performColorClick();
                }
            });

            ColorcatchApplication.getInstance().usbController.stopBatteryCheck();
            ColorcatchApplication.getInstance().usbController.requestImage();
        }
    }

    /**
     * Brush width is a physical finger size turned into pixels: inches times the horizontal dpi,
     * divided by the scale argument. Phones use 0.18 in and tablets 0.16; low or lower densities
     * use 0.12 and densities above xxhigh use 0.14. For example, a phone with xdpi 320 at scale 2
     * gives 320 × 0.18 / 2 = 28.8, cast down to 28.
     */
    @Override
    public void onZoomChanged(float scale) {
        float inches = 0.18f;
        if (getResources().getBoolean(R.bool.is_tablet)) {
            inches = 0.16f;
        }
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int density = (metrics.densityDpi);
        if (density <= DisplayMetrics.DENSITY_LOW) {
            inches = 0.12f;
        } else if (density > DisplayMetrics.DENSITY_XXHIGH) {
            inches = 0.14f;
        }
        fingerTouchSize = (int) (metrics.xdpi * inches / scale);
        // A change in zoom also re-projects the pending line start, as onMatrixChanged does.
        if (paintingView.hasStartPoint) {
            float[] startPoint = {paintingView.mappedStartX, paintingView.mappedStartY};
            paintingView.imageMatrix.mapPoints(startPoint);
            paintingView.setStartPoint(startPoint);
            paintingView.invalidate();
        }
        String message = "fingerTouchSizeInInches = " + inches
                + " --- fingerTouchSizeInPixels = " + fingerTouchSize + "\n*** metrics.xdpi = " + metrics.xdpi + " --- metrics.density = " + metrics.density + "\n***screen dimension = " + metrics.widthPixels + "x" + metrics.heightPixels;
        Diagnostics.log(Log.VERBOSE, "PaintingActivity", message);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's size, over its background or a dark
     * gray fill when it has none. The caller owns the bitmap. The view must already be laid out,
     * since createBitmap rejects a zero width or height.
     */
    public final Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable backgroundDrawable = v.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(c);
        } else {
            c.drawColor(ColorMath.getColor(android.R.color.darker_gray));
        }
        v.draw(c);
        return b;
    }

    public final void applyMeasuredColor(RgbColor adaptedRgb) {
        // Ignored while any tracked task runs, so a measurement taken during a render is dropped.
        if (isTaskRunning()) {
            return;
        }
        photoChanged = true;
        exitAdjustMode();

        ColorcatchApplication app = ColorcatchApplication.getInstance();

        SwatchColor closest = null;

        // With a colour device connected, the closest colour is searched in the swatch of the
        // selected mask slot, or the default swatch when that slot has none. With USB monitoring,
        // it is searched in all swatches after correctRgb. With neither, no colour is chosen and
        // nothing is painted, though the photo is still marked as changed.
        if (app.colorcatchConnected) {
            Swatch usbSwatch = app.currentPhoto.getMaskSample()
                    .getSwatchAt(app.selectedCount);
            closest = (usbSwatch == null ? app.defaultSwatch : usbSwatch).findClosestColorRgb(adaptedRgb);
        } else if (app.usbMonitoring) {
            closest = SwatchColor
                    .findClosestColor(ColorUtils.correctRgb(adaptedRgb),
                            app.swatches, true, true);
        }
        if (closest != null) {

            // The match is written into the selected mask slot and that slot's null-swatch mark
            // cleared. The slots are then redrawn and PaintingTask renders with a grid rebuild and
            // a scheduled click.
            HarmonyHelper.applySwatchColor(app.currentPhoto.getMaskSample(),
                    closest,
                    app.selectedCount);
            app.currentPhoto.getMaskSample().getColorByPosition(app.selectedCount).setNullSwatchColor(false);

            refreshColorViews();

            startPaintingTask(ACTION_APPLY_COLOR, true, true);
        }
    }

    /**
     * Null entries are skipped. cancel(true) also interrupts a task that is already running.
     */
    public final void cancelTasks(AsyncTask... tasks) {
        for (AsyncTask task : tasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
    }

    @Override
    public void onDataReceived(ColorcatchDevice controller, int[] data) {
        // Each channel is masked to 0 to 255, so a value such as -1 becomes 255.
        applyMeasuredColor(new RgbColor((data[0] & 0xFF), (data[1] & 0xFF), (data[2] & 0xFF)));
    }

    /**
     * sourcePos is the 0-based palette index, so the dragged colour is palette position sourcePos
     * + 1. targetPos 10 to 14 are the mask slots and 100 is the painting surface; any other target
     * only leaves adjust mode, marks the photo changed and schedules a click.
     */
    @Override
    public void onColorDropped(int sourcePos, int targetPos, float x, float y) {
        exitAdjustMode();

        ColorcatchApplication application = ColorcatchApplication.getInstance();
        photoChanged = true;
        Color colorToMerge = application.currentPhoto.getPaletteSample().getColorByPosition(
                sourcePos + 1);
        if (targetPos >= 10 && targetPos <= 14) { // dropped on one of the mask color slots
            // The drop target's alpha is set back to fully opaque after the drag.
            colorGroups.get(targetPos - 10).setAlpha(1f);
            String message = "Drag&Drop finished with color :" + sourcePos + " & " + targetPos + " WorkingColor pos = " + application.lastSwatchCount;

            ColorSample colorSample = application.currentPhoto.getMaskSample();

            // Drop targets 10 to 14 stand for the mask slots. The slot view index is targetPos -
            // 10 (0-based) and the mask position is targetPos - 9 (1-based), so target 12 is view
            // 2 and mask color 3.
            int realPos = targetPos - 9;
            Color colorBeforeDrop = colorSample.getColorByPosition(realPos);

            if (colorBeforeDrop == null) {
                return;
            }

            // The slot takes the dragged colour's swatch colour and texture. A dragged colour
            // without a swatch colour marks the slot as empty.
            SwatchColor swatchColor = colorToMerge.resolveSwatchColor();
            colorBeforeDrop.setSwatchColor(swatchColor);
            colorBeforeDrop.setNullSwatchColor(swatchColor == null);

            colorBeforeDrop.setTexture(colorToMerge.resolveTexture());

            application.currentPhoto.getPaletteSample().setGenerated(false);
            if (hasTextures) {
                PaintingProcessor.resetTextures();
            }

            startPaintingTask(
                    PaintingActivity.ACTION_UPDATE_COLORS,
                    true, false);

            // The slot that received the drop becomes the selected slot before the views refresh.
            application.selectedCount = realPos;
            refreshActivityActionView(false);
            refreshColorsGridViewLayout();
        } else if (targetPos == 100) { // dropped on the painting surface
            float[] sourcePoint = new float[]{x, y};
            paintingView.mapToImage(sourcePoint);
            int computeColor = application.paintingProcessor.probeMaskColor(sourcePoint);
            // probeMaskColor returns 255 for a point that falls outside the image. In that case
            // nothing is recoloured: the grid and action views are redrawn to undo the drag
            // visuals, and a message is shown.
            if (computeColor == 255) { // position is outside the image
                refreshColorsGridViewLayout();
                refreshActivityActionView(false);
                showMessage(R.string.painting_mov_color_on_painting_surface);
            } else {
                SwatchColor swatchColor = colorToMerge.resolveSwatchColor();
                Color colorToAffect = application.currentPhoto.getMaskSample().getColorByPosition(computeColor);
                // When the area already has the dragged swatch colour, nothing is re-rendered and
                // the views are only redrawn.
                if (colorToAffect.resolveSwatchColor() != swatchColor) {
                    colorToAffect.setSwatchColorId(swatchColor.getId());

                    // A swatch colour that has its own image clears the area's colour texture;
                    // otherwise the area takes the dragged colour's texture.
                    if (StringUtils.isNotEmpty(swatchColor.getImage())) {
                        colorToAffect.setTexture((Texture) null);
                    } else {
                        colorToAffect.setTexture(colorToMerge.resolveTexture());
                    }

                    application.currentPhoto.getPaletteSample().setGenerated(false);
                    // The area hit by the drop becomes the selected slot, and PaintingTask
                    // re-renders with a grid rebuild.
                    application.selectedCount = computeColor;
                    PaintingProcessor.resetTextures();
                    startPaintingTask(ACTION_UPDATE_COLORS, true, false);
                } else {
                    refreshColorsGridViewLayout();
                    refreshActivityActionView(false);
                }
            }
        }
        scheduleColorClick();
    }

    @Override
    public void onColorsChanged() {
        exitAdjustMode();
        refreshActivityActionView(false);
        refreshColorsGridViewLayout();
    }

    @Override
    public void onMatrixChanged(Matrix m) {
        // The pending start point is kept in image coordinates (mappedStartX and mappedStartY) and
        // re-projected through imageMatrix after each change, so the marker stays on the same spot
        // of the image while panning or zooming.
        if (paintingView.hasStartPoint) {
            float[] startPoint = {paintingView.mappedStartX, paintingView.mappedStartY};
            paintingView.imageMatrix.mapPoints(startPoint);
            paintingView.setStartPoint(startPoint);
            paintingView.invalidate();
        }
    }

    @Override
    public void onEepromReceived(ByteBuffer byteBuffer) {
        ColorcatchApplication application = ColorcatchApplication.getInstance();
        // Only runs while USB monitoring and a controller exist; otherwise the button latch is
        // released so the next press is handled.
        if (application.usbMonitoring && application.usbController != null) {
            NanoDevice device = application.usbController;
            NanoDeviceState nanoDeviceState = device.status;
            // A null buffer asks the device for the image again. A received buffer stops the image
            // request and is stored on the device state.
            if (byteBuffer != null) {
                device.stopImageRequest();
                nanoDeviceState.image = byteBuffer.array();
                // The image is decoded to 224 by 224 ARGB pixels and cropped by 2 px on each side
                // to 220 by 220. The full bitmap is then recycled, and the crop is what
                // ComputeColorsTask receives.
                final Bitmap decodedBitmap = Bitmap.createBitmap(ColorImageUtils.toArgbPixels(ColorImageUtils.decodeImage(nanoDeviceState)), 224, 224, Bitmap.Config.ARGB_8888);
                final Bitmap croppedBitmap = Bitmap.createBitmap(decodedBitmap, 2, 2, 220, 220);

                BitmapUtils.recycle(decodedBitmap);

                OpenCvLoader manager = OpenCvLoader.getInstance();

                // The colour extraction runs only after the library loader reports success. The
                // loader's result is recorded before the task starts.
                manager.load(new LibraryLoadingTask.LoadListener() {
                    @Override
                    public void onResult(boolean success) {
                        OpenCvLoader.getInstance().setLoaded(success);
                        if (success) {
                            computeColorsTask = new ComputeColorsTask(PaintingActivity.this);
                            computeColorsTask.execute(croppedBitmap);
                        }
                    }
                });
            } else {
                device.requestImage();
            }
        } else {
            buttonHeld = false;
        }
    }

    /**
     * Losing the main connection releases the button latch and turns off USB monitoring, so the
     * device icons disappear when the slots are redrawn.
     */
    @Override
    public void onConnectionChanged(boolean main) {
        super.onConnectionChanged(main);
        if (!main) {
            buttonHeld = false;
            ColorcatchApplication.getInstance().usbMonitoring = false;
        }
        refreshActivityActionView(false);
        refreshColorViews();
    }

    /**
     * Shows a cancelable message dialog whose positive button refreshes the action views. The
     * message id is passed both as the text and as an id argument.
     */
    public final void showMessage(int messageId) {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick(int tag) {
                refreshActivityActionView(false);
            }

            @Override
            public void onNegativeClick(int tag) {
            }
        }, null, getString(messageId), -1, messageId, false);
        confirmDialog.setCancelable(true);
        confirmDialog.show(getFragmentManager(), "painting_message_diag");
    }

    /**
     * Used only to build the text of log messages. PAINT_MASKPICK and unknown values give an empty
     * string.
     */
    public final String paintingModeName(int paintingMode) {
        String result = "";

        switch (paintingMode) {
            case PAINT_ERASE:
            result = "Erase Mode";
            break;
            case PAINT_MASK:
            result = "Paint Mode";
            break;
            case PAINT_ZOOM:
            result = "Zoom Mode";
            break;
            case PAINT_MASKDRAW:
            result = "Draw Line Mode";
            break;
            default:
            break;
        }
        return result;
    }
}
