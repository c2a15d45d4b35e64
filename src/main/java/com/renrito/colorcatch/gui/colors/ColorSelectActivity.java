/*
 * Lets the user edit the application's current color sample through six selection views: wheel
 * picker 0, swatch pages 1, colorcatch or USB nano device 2, name search 3, closest colors 4 and
 * photo picker 5. The working color sits at the one-based position lastSwatchCount.
 * setColorViewType hides all views, inflates the chosen one from its ViewStub on first use and
 * calls refreshSelectionViews, which re-syncs that view, the sample grid and the toolbar. Picks
 * reach the sample through applySwatchColor or HarmonyHelper.applySwatchColor. State is shared
 * through the ColorcatchApplication singleton and through canFinishOnStop, which onStop reads to
 * ask the caller to close.
 */
package com.renrito.colorcatch.gui.colors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colorcatch.datamodel.Color;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.datamodel.SwatchColorDao;
import com.renrito.colorcatch.datamodel.SwatchDao;
import com.renrito.colorcatch.datamodel.Texture;
import com.renrito.colorcatch.gui.global.ColorcatchPassRequestActivity;
import com.renrito.colorcatch.gui.global.InternetStoreActivity;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.global.SelectCountryActivity;
import com.renrito.colorcatch.gui.harmony.HarmonySelectActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.textures.TextureSelectActivity;
import com.renrito.colordesign.R;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.BitmapUtils;
import unnamed.CmykProfile;
import unnamed.ColorImageUtils;
import unnamed.ColorMath;
import unnamed.ColorSampleGridAdapter;
import unnamed.ColorSampleRenderer;
import unnamed.ColorSegment;
import unnamed.ColorSelectionAdapter;
import unnamed.ColorUtils;
import unnamed.ColorcatchDevice;
import unnamed.ConfirmDialog;
import unnamed.Diagnostics;
import unnamed.EmailIntentFactory;
import unnamed.FileUtils;
import unnamed.HarmonyHelper;
import unnamed.InternetUtils;
import unnamed.LabColor;
import unnamed.NailColorList;
import unnamed.NailColorManager;
import unnamed.NanoDevice;
import unnamed.NanoDeviceState;
import unnamed.NanoSerialDialog;
import unnamed.OpenCvLoader;
import unnamed.PageListAdapter;
import unnamed.PipetteView;
import unnamed.PrefsHelper;
import unnamed.ProgressHud;
import unnamed.QueryBuilder;
import unnamed.RgbColor;
import unnamed.SingleChoiceDialog;
import unnamed.StringUtils;
import unnamed.SwatchColorGridAdapter;
import unnamed.WhereCondition;

/**
 * Implements the callbacks of the nail-app grids. colorViewType values map to segments as wired in
 * selectSegmentForViewType: 0 wheel picker, 1 swatch pages, 2 colorcatch or nano device, 3 name
 * search, 4 closest colors, 5 photo picker. colorcatchState separately selects the layout shown
 * inside view 2 by setColorcatchViewType.
 */
@SuppressLint("NewApi")
public class ColorSelectActivity extends BaseActivity
		implements ColorSelectionAdapter.ColorSelectionListener, SwatchColorGridAdapter.SwatchColorGridListener {

	/**
	 * Extracts the main colors of a nano image off the UI thread and publishes them as the nano
	 * palette. It holds the activity only through a weak reference, so a pending task does not
	 * keep a destroyed activity alive. Its cancelled flag both skips the extraction and blocks
	 * publication.
	 */
	public static class ComputeColors extends AsyncTask<Bitmap, Void, Void> {

		/**
		 * Starts empty, so a skipped extraction still publishes an empty palette rather than null;
		 * refreshNanoColorDisplay then draws no tiles.
		 */
		public List<ColorSegment> colors = new ArrayList<ColorSegment>();
		public boolean cancelled = false;
		public WeakReference<ColorSelectActivity> activityRef;

		/**
		 * Default constructor
		 * 
		 * @param activity for context
		 */
		public ComputeColors(ColorSelectActivity activity) {
			this.activityRef = new WeakReference<ColorSelectActivity>(activity);
		}

		@Override
		public Void doInBackground(Bitmap... params) {
			// Extraction runs only if the activity still exists and onCancelled has not set the
			// flag; otherwise colors keeps its empty default.
			if (this.activityRef.get() != null && !this.cancelled) {
				// Only the first bitmap is used; showNanoImage executes the task with the single
				// 224 by 224 capturedBitmap.
				this.colors = ColorImageUtils.extractMainColors(params[0]);
			}
			return null;
		}

		/**
		 * Publishes the palette into the activity. The progress HUD shown by onPreExecute is
		 * dismissed, nanoColors is replaced and its first entry selected. Then the tile column,
		 * the pipette palette (with its overlay cleared) and the nano buttons are rebuilt. It
		 * touches views, so it has to run on the UI thread.
		 */
		public final void onComputeFinished(ColorSelectActivity activity) {
			ProgressHud progressDialog = activity.progressDialog;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			activity.nanoColors = this.colors;
			// Index 0 makes the first extracted color the highlighted tile; with an empty list no
			// tile matches, so no closest-color search runs.
			activity.selectedNanoIndex = 0;
			activity.refreshNanoColorDisplay();
			activity.refreshPipettePalette(true);
			activity.refreshNanoButtons();
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			// Setting the flag lets doInBackground and onPostExecute skip their work; onStop
			// cancels the task this way when the activity stops.
			this.cancelled = true;
			ColorSelectActivity activity = this.activityRef.get();
			if (activity != null && activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
		}

		@Override
		public void onPreExecute() {
			final ColorSelectActivity activity = this.activityRef.get();
			if (activity != null) {
				// The HUD is stored in activity.progressDialog so that onComputeFinished or
				// onCancelled can dismiss it; nothing is shown once the activity is finishing.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!activity.isFinishing()) {
							activity.progressDialog = ProgressHud.showDialog(activity, null, null, true, false, null);
						}
					}
				});
			}
		}

		@Override
		public void onPostExecute(Void result) {
			final ColorSelectActivity activity = this.activityRef.get();
			if (activity != null && !this.cancelled) {
				// If the direct call throws, the same publication is posted again through
				// runOnUiThread instead of being dropped.
				try {
					this.onComputeFinished(activity);
				} catch (Exception e) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onComputeFinished(activity);
						}
					});
				}
			}
		}
	}

	/**
	 * Handles the items of the dialogs built by displayActionSelectionView and initNanoUi. Items
	 * are matched by their label text rather than by index, because the two dialogs offer
	 * different options and displayActionSelectionView adds some of them only when features are
	 * enabled.
	 */
	public class SaveDialogListener implements DialogInterface.OnClickListener {

		/** to store string options for all the case */
		public CharSequence[] items;

		/**
		 * constructor, simply set the local ref with the parameters sent
		 */
		public SaveDialogListener(CharSequence[] items) {
			this.items = items;
		}

		/**
		 * Click listener for options choice
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {

			final ColorcatchApplication app = ColorcatchApplication.getInstance();
			String choice = this.items[which].toString();

			// An export label may carry a suffix: one ending in demo or generic chooses that
			// export extension, and any other keeps exportExtension. The current sample is
			// exported only when one exists.
			if (choice.startsWith(getString(R.string.import_export_colorsample))) {
				String exportExtension = getString(R.string.exportExtension);
				if (choice.endsWith("demo")) {
					exportExtension = getString(R.string.demoExportExtension);
				} else if (choice.endsWith("generic")) {
					exportExtension = getString(R.string.genExportExtension);
				}
				// now we export the current sample with correct extension
				ColorSample currentSample = app.currentSample;
				if (currentSample != null) {
					exportColorSample(currentSample, exportExtension);
				}
			} else if (choice.equals(getString(R.string.color_select_copy_to_clipboard))) {
				// The copy and profile choices come from the value dialog of initNanoUi. They are
				// matched before the connection check, so they work offline.
				copyToClipboard();
			} else if (choice.equals(getString(R.string.color_select_select_cmyk_profile))) {
				showCmykProfileDialog();
			} else if (InternetUtils.checkConnection(ColorSelectActivity.this)) {

				// Reached only when no earlier label matched and checkConnection reported a
				// connection. Email and share both leave the app, so canFinishOnStop is cleared
				// and paused is set first; this keeps onStop from adding the close extra while the
				// chooser is on top.
				if (this.items[which].equals(getString(R.string.global_send_by_email))) {
					canFinishOnStop = false;
					app.paused = true;
					// The email intent is built in PrepareColorSampleEmailTask so the work stays
					// off the UI thread; the task shows and dismisses the progress HUD.
					new PrepareColorSampleEmailTask(ColorSelectActivity.this).execute();
				} else if (this.items[which].equals(getString(R.string.facebook_share_project_with_twitter))) {
					canFinishOnStop = false;
					app.paused = true;
					Activity activity = ColorSelectActivity.this;
					// Unlike email, the share image and intent are built synchronously here, then
					// wrapped in a chooser.
					activity.startActivity(Intent.createChooser(
							EmailIntentFactory.createShareIntent(app.currentSample, "twi",
									BitmapUtils.createShareImage(activity)),
							getString(R.string.facebook_share)));
				}
			}
		}
	}

	/**
	 * Builds the email chooser for the application's current sample in the background.
	 * onPreExecute shows the HUD, doInBackground creates the intent, and onPostExecute dismisses
	 * the HUD and starts the chooser. The weak reference lets the intent be dropped if the
	 * activity has gone.
	 */
	public static class PrepareColorSampleEmailTask extends AsyncTask<Void, Void, Intent> {

		public WeakReference<BaseActivity> activityRef;

		/**
		 * Default constructor, simply set the local ref with the parameters sent
		 * 
		 * @param parent Activity
		 */
		public PrepareColorSampleEmailTask(BaseActivity parent) {
			this.activityRef = new WeakReference<BaseActivity>(parent);
		}

		@Override
		public Intent doInBackground(Void[] params) {
			// The sample is read from the application when doInBackground runs, not when the task
			// was created.
			return Intent.createChooser(
					EmailIntentFactory.createEmailIntent(ColorcatchApplication.getInstance().currentSample),
					ColorcatchApplication.getInstance().getString(R.string.global_send_by_email));
		}

		@Override
		public void onPostExecute(Intent result) {
			BaseActivity parent = this.activityRef.get();
			if (parent != null) {
				parent.dismissProgressHud();
				parent.startActivity(result);
			}
		}

		@Override
		public void onPreExecute() {
			BaseActivity parent = this.activityRef.get();
			if (parent != null) {
				parent.showProgressHud();
			}
		}

		@Override
		public void onCancelled(Intent result) {
			// A cancelled task only removes the HUD; no chooser is started.
			BaseActivity parent = this.activityRef.get();
			if (parent != null) {
				parent.dismissProgressHud();
			}
		}
	}

	/**
	 * Handles a tap on a grouped measurement. The group's color becomes the working color, the
	 * measurements are discarded and the colorcatch view goes back to state 0, ready for a new
	 * series.
	 */
	public static class MeasuredColorClickListener implements AdapterView.OnItemClickListener {

		public MeasuredColorAdapter adapter;
		public ColorSelectActivity activity;

		public MeasuredColorClickListener(MeasuredColorAdapter adapter, ColorSelectActivity activity) {
			this.adapter = adapter;
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			Map<SwatchColor, Integer> groupMap = this.adapter.getItem(pos);
			if (groupMap != null) {
				// addMeasuredColor puts exactly one entry in each group map, so the first key is
				// the group's color.
				SwatchColor measuredColor = groupMap.entrySet().iterator().next().getKey();
				String msg = "We selected the color : " + measuredColor.getDisplayName();
				this.activity.setSelectedSwatchColor(measuredColor);
				this.activity.resetMeasuredColors();
				this.activity.setColorcatchViewType(0);
			}
		}
	}

	/**
	 * Sorts measured color groups by decreasing frequency
	 */
	public static class FrequencyComparator implements Comparator<Map<SwatchColor, Integer>> {

		public FrequencyComparator() {
		}

		@Override
		public int compare(Map<SwatchColor, Integer> first, Map<SwatchColor, Integer> second) {
			// Each map holds one entry. Returning second minus first sorts higher counts first:
			// counts 3 and 5 give 5 - 3 = 2, so the group with 3 goes after the one with 5. Counts
			// are non-negative frequencies, so the subtraction cannot overflow, and
			// Collections.sort keeps equal counts in first-measured order.
			int firstCount = first.values().iterator().next();
			return second.values().iterator().next() - firstCount;
		}
	}

	/**
	 * Listener for Alert Dialog to use for user choice
	 */
	public static class DiscoverDialogListener implements DialogInterface.OnClickListener {
		/** local activity reference */
		public ColorSelectActivity activity;

		/**
		 * Default constructor, simply set the local ref with the parameters sent
		 * 
		 * @param listenedActivity Activity to use to callback
		 */
		public DiscoverDialogListener(ColorSelectActivity listenedActivity) {
			this.activity = listenedActivity;
		}

		/**
		 * Click listener for choice
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button acts: it shows the discovery layout (state 2), starts
			// device discovery and asks for discoverability. Cancel leaves the view as it is.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				this.activity.setColorcatchViewType(2);
				// now we effectively launch the discovery
				ColorcatchDevice.getInstance().startDiscovery();
				// and we ensure the device is discoverable
				this.activity.ensureDiscoverable();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	}

	/**
	 * Listener for Bluetooth Buttons
	 */
	public static class BluetoothButtonListener implements View.OnClickListener {

		public WeakReference<ColorSelectActivity> activityRef;

		/**
		 * Default constructor
		 * 
		 * @param parent activity
		 */
		public BluetoothButtonListener(ColorSelectActivity parent) {
			this.activityRef = new WeakReference<ColorSelectActivity>(parent);
		}

		@Override
		@SuppressLint("MissingPermission")
		public void onClick(View view) {
			final ColorcatchApplication app = ColorcatchApplication.getInstance();
			final ColorSelectActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}

			// One listener serves the discover-new, discover and reset buttons, so the action
			// depends on colorcatchState and not on which button was tapped. State 4 asks the
			// system to enable Bluetooth, and state 3 discards measurements and returns to state
			// 0. Any other state starts discovery when the adapter is enabled.
			if (activity.colorcatchState == 4) {
				// Invoke Android dialog for Bluetooth activation
				Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// Request code 1240 has no dedicated branch in onActivityResult; on return only
				// the common resets there apply.
				activity.startActivityForResult(bluetoothIntent, 1240);
			} else if (activity.colorcatchState == 3) {
				// we revert to the start of measures
				activity.resetMeasuredColors();
				activity.setColorcatchViewType(0);
			} else if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				// A stored serial makes the user confirm through DiscoverDialogListener before
				// discovery. Without one, discovery starts directly with the same three steps.
				if (StringUtils.isNotEmpty(new String[] { app.applicationState.getColorcatchSN() })) {
					// when we already have a paired device, the user must confirm before starting discovery
					final DiscoverDialogListener l = new DiscoverDialogListener(activity);
					// The ContextThemeWrapper applies the AppCompat light dialog theme to the
					// confirmation dialog.
					new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_AppCompat_Light_Dialog))
							.setTitle(R.string.colorcatch_manager_discover_device)
							.setMessage(activity.getString(R.string.colorcatch_manager_connect_new_colorcatch))
							.setPositiveButton(android.R.string.ok, l)
							.setNegativeButton(android.R.string.cancel, null).show();
				} else {
					activity.setColorcatchViewType(2);
					// now we effectively launch the discovery
					ColorcatchDevice.getInstance().startDiscovery();
					// and we ensure the device is discoverable
					activity.ensureDiscoverable();
				}
			}
		}
	}

	/** indicates if the activity may be closed when stopped **/
	public boolean canFinishOnStop;

	/** to hold a deep copy of current colorSample **/
	public ColorSample sampleCopy;

	/** to save temporarily captured full sized bitmap **/
	public Bitmap capturedBitmap;

	/** to save temporarily nano retrieved bitmap **/
	public Bitmap nanoImage;

	/** local variable to indicate if we have textures or not **/
	public boolean hasTextures;

	/** for segments button, need to keep reference to selected segment **/
	public ImageButton selectedSegmentButton;

	/** the color currently being rendered by nano **/
	public RgbColor currentNanoColor;

	/** to hold the TextView for lab displayed values **/
	public TextView labRgbValuesView;

	/** to hold the view for displaying help for lab info **/
	public View labHelpView;

	/** to hold information regarding nail colors **/
	public NailColorList nailColorList;

	/** the AsyncTask used to compute nano colors **/
	public ComputeColors computeColorsTask;

	/** to save swatch color element height in view **/
	public int swatchColorHeight;

	/**
	 * Selection views filled lazily by initPickerView, initPhotoPickerView, initPhotoPickerLayout,
	 * initClosestColorsView, initSwatchView and initNameSearchView. Each stays null until its view
	 * type is first shown, and onDestroy releases and nulls them.
	 */
	public ColorPickerSelectionView pickerSelectionView;
	public ColorPickerSelectionView photoPickerSelectionView;
	public ColorPickerView pickerView;
	public ColorPickerView photoPickerView;
	public ClosestColorsListView closestColorsView;
	public RecyclerView swatchPagesView;
	public SwatchColorListView searchedSwatchColorsView;

	/** to hold information regarding measured colors **/
	public List<SwatchColor> measuredColors;

	/** identify the current state of the colorcatch view **/
	public int colorcatchState;

	/** indicates the number of the current measure **/
	public int measureCount;

	/** list of colors found by the nano **/
	public List<ColorSegment> nanoColors;

	/** the list of colors found by the pipette **/
	public List<ColorSegment> pipetteColors;

	/** the selected index for the nano color palette **/
	public int selectedNanoIndex;

	/** the selected index for the pipettePalette **/
	public int selectedPipetteIndex;

	/** the pipette view for Nano mode **/
	public PipetteView pipetteView;

	/** indicates the viewType to be set **/
	public int colorViewType;

	/**
	 * indicates if we are in ColorSelectActivity from PaintingActivity or not
	 **/
	public boolean isPainting;

	/** indicates if views were initialized or not **/
	public boolean viewsInitialized;

	/** indicates if the next received nano image has to be treated **/
	public boolean isImageToTreat = true;

	/** Flag, indicates if we are in the nail app or not **/
	public boolean isNailApp = false;

	/** indicates when nano buttons can be touched **/
	public boolean nanoButtonsEnabled = true;

	/** number of nano images sent to color computing **/
	public int imageCaptureCount = 0;

	/**
	 * touch listener for save color grid btn
	 */
	public View.OnClickListener saveColorClickListener = new View.OnClickListener() {

		// Saves according to the sample type. A type 0 sample is stored directly when new; when it
		// already exists, the user is first asked whether to keep a copy. A type 1 sample is saved
		// together with its project, and any other type only returns RESULT_OK. canFinishOnStop is
		// cleared first so onStop does not add the close extra while the save or its dialog is in
		// progress.
		@Override
		public void onClick(View view) {
			canFinishOnStop = false;
			final ColorcatchApplication app = ColorcatchApplication.getInstance();

			if (app.currentSample != null) {
				Diagnostics.log(Log.INFO, "ColorSelectActivity",
						"workingColorSample type is " + app.currentSample.getSampleTypeName(), true);
				if (app.currentSample.getSampleType() == 0) {
					if (app.currentSample.isNew()) {
						// then we save the current ColorSample in the DB, with its bitmap if any
						if ((app.photoPickerMode || getResources().getBoolean(R.bool.color_design_type))
								&& app.currentBitmap != null) {
							savePhoto(app.currentSample);
						}
						finishSavingSample(app.currentSample, true);
					} else {
						// we ask the user if we have to save a new
						// ColorSample or we just update the ColorSample in DB
						final ConfirmDialog saveAcceptDialog = ConfirmDialog.newInstance(new ConfirmDialog.ConfirmDialogListener() {

							// Keeps the stored sample and saves an edited copy with a fresh
							// creation date. The copy gets its own image files: either the
							// original's .png and _thumb.png are duplicated under a new Photo_
							// name, or the current bitmap is written.
							@Override
							public void onPositiveClick(int dialogId) {
								// create a new ColorSample and save it in DB
								ColorSample newColorSample = new ColorSample();
								ColorcatchApplication app = ColorcatchApplication.getInstance();
								newColorSample.copyFrom(app.currentSample);
								newColorSample.setCreationDate(new Date());
								if (app.currentSample.getImageName() != null) {
									// We need to create a new name for media
									newColorSample.setImageName("Photo_" + new Date().getTime());
									FileUtils.copyFile(app.currentSample.getImageName() + ".png",
											newColorSample.getImageName() + ".png");
									FileUtils.copyFile(app.currentSample.getImageName() + "_thumb.png",
											newColorSample.getImageName() + "_thumb.png");
								} else if (app.currentBitmap != null) {
									// if the original ColorSample has no photo,
									// we take the actual photo opened in app.
									savePhoto(newColorSample);
								}
								app.currentSample.clearAll();
								finishSavingSample(newColorSample, true);
							}

							@Override
							public void onNegativeClick(int dialogId) {
								// Updates the stored sample in place. A photo is saved only when
								// the sample has no image name yet, so an existing image file is
								// kept.
								ColorcatchApplication app = ColorcatchApplication.getInstance();
								if (StringUtils.isEmpty(new String[] { app.currentSample.getImageName() })
										&& app.currentBitmap != null) {
									savePhoto(app.currentSample);
								}
								// we update the sample in DB and close this Activity
								finishSavingSample(app.currentSample, true);
							}
						}, getString(R.string.painting_save_color_palette),
								getString(R.string.colorselect_save_my_color_copy_question), R.drawable.ic_save_black_48dp, 0,
								true);

						saveAcceptDialog.setCancelable(true);
						saveAcceptDialog.show(getFragmentManager(), "save_color_palette");
						saveAcceptDialog.setButtonLabels(R.string.global_yes, R.string.global_no);
					}
				} else if (app.currentSample.getSampleType() == 1) {
					// if this ColorSample is attached to a painting, we
					// save it and return to the calling activity
					app.currentSample.save(app.daoSession);
					app.currentSample.resetColors();
					// we save the Painting also
					app.currentProject.resetColorSamples();
					app.currentProject.setModificationDate(new Date());
					app.currentProject.update();

					setResult(RESULT_OK);
					finish();
				} else {
					String msg = "ColorSample is from type : ColorSample.SAMPLE_TYPE_PHOTO :-> "
							+ app.currentSample.getSampleType();
					// Samples of other types are not written here; the caller only receives
					// RESULT_OK.
					setResult(RESULT_OK);
					finish();
				}
			}

		}
	};

	/**
	 * method for setting the activity layout
	 * 
	 * @return true if there is no sample to edit
	 */
	public final boolean setupColorSelectView() {
		// Sets the layout and builds the sample grid with its drag and tap callbacks, the first
		// selection view and the toolbar listeners. It returns true when there is no current
		// sample, which makes onCreate and onConfigurationChanged cancel and finish.
		setContentView(R.layout.color_select);
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		// Set so that onStop adds the close extra unless a later step, such as an external launch,
		// clears it.
		this.canFinishOnStop = true;

		if (app.currentSample == null) {
			return true;
		}

		if (!this.viewsInitialized) {
			this.viewsInitialized = true;
			// price check pictogram
			ImageButton dollarButton = (ImageButton) findViewById(R.id.showDollarButton);
			// The price button is decided once. When a price-check country list exists, it appears
			// only if the stored country, upper-cased, is in the list (stored fr matches FR).
			// Otherwise a color-design build shows it with a transparent filter, and the web-icon
			// flag shows it tinted or untinted.
			if (getResources().getStringArray(R.array.countries_for_price_check).length > 0) {
				String countryInt = PrefsHelper.getString("SELECTED_COUNTRY", "");
				if (countryInt != null) {
					String msg = "Int for country is : " + countryInt;
					// if country code in price check country list then we show dollar icon
					if (Arrays.asList(getResources().getStringArray(R.array.countries_for_price_check))
							.contains(countryInt.toUpperCase())) {
						dollarButton.setVisibility(View.VISIBLE);
					}
				}
			} else if (getResources().getBoolean(R.bool.color_design_type)) {
				dollarButton.setVisibility(View.VISIBLE);
				dollarButton.setColorFilter(ColorMath.getColor(android.R.color.transparent));
			} else if (getResources().getBoolean(R.bool.show_color_select_web_icon)) {
				dollarButton.setVisibility(View.VISIBLE);
				if (getResources().getBoolean(R.bool.tint_color_select_web_icon)) {
					dollarButton.setColorFilter(ColorMath.getColor(R.color.toolbar_button_fg));
				} else {
					dollarButton.setImageTintList(null);
				}

				dollarButton.setEnabled(true);
			}

		}

		GridView grid = (GridView) findViewById(R.id.colorSampleGridView);

		// if first launch, we have no colorsample list so we create empty object
		List<Color> colorsSampleList;
		// A non-empty sample's own color list is handed to the adapter, and an empty sample gets a
		// new list. In both empty cases a cleared default color, marked as having a null swatch
		// color, is added so the grid always has one tappable cell.
		if (app.currentSample.countColors() > 0) {
			colorsSampleList = app.currentSample.getColors();
		} else {
			colorsSampleList = new ArrayList<Color>();
		}
		if (colorsSampleList.size() == 0) {
			Color emptyWorkingColor = Color.createDefault();
			emptyWorkingColor.clearRgb();
			emptyWorkingColor.setNullSwatchColor(true);
			colorsSampleList.add(emptyWorkingColor);
		}

		// The adapter also receives the image flipper. Its drag listener below reports zero-based
		// positions, while lastSwatchCount is one-based.
		ColorSampleGridAdapter adapter = new ColorSampleGridAdapter(grid.getContext(), colorsSampleList,
				(ViewFlipper) findViewById(R.id.imageFlipper));

		// now we set the listener for the drag & drop
		adapter.setDragListener(new ColorSampleGridAdapter.DragListener() {

			/**
			 * when image moved, we switch corresponding item in currentSample
			 */
			@Override
			public void onDragFinished(int source, int target, float eventDownX, float eventDownY) {
				// Swaps the contents of the two colors rather than their list entries: each keeps
				// its place and takes the other's swatch color and texture. The harmony for the
				// current count is reapplied first. Afterwards the colors are renumbered and the
				// views refreshed with smooth set.
				final ColorcatchApplication app = ColorcatchApplication.getInstance();
				String msg = "Drag&Drop finished with color :" + source + " & " + target + " WorkingColor pos = "
						+ app.lastSwatchCount;
				ColorSample daoFilledColorSample = app.currentSample;

				// we retrieve colors from sample
				List<Color> daoFilledColorSampleList = daoFilledColorSample.getColors();

				if (daoFilledColorSampleList == null) {
					return;
				}

				HarmonyHelper.applyHarmonyType(daoFilledColorSample,
						HarmonyHelper.getHarmonyName(daoFilledColorSample.countColors()), false);

				// and we do the switch
				Color sourceColor = daoFilledColorSampleList.get(source);
				Color targetColor = daoFilledColorSampleList.get(target);

				SwatchColor s = sourceColor.resolveSwatchColor();
				SwatchColor t = targetColor.resolveSwatchColor();
				Texture ts = sourceColor.resolveTexture();
				Texture tt = targetColor.resolveTexture();

				sourceColor.setSwatchColor(t);
				sourceColor.setTexture(tt);
				targetColor.setSwatchColor(s);
				targetColor.setTexture(ts);

				// the selected color follows the moved one
				if (source + 1 == app.lastSwatchCount || target + 1 == app.lastSwatchCount) {
					if (source + 1 == app.lastSwatchCount) {
						app.lastSwatchCount = target + 1;
					} else {
						app.lastSwatchCount = source + 1;
					}
				}

				daoFilledColorSample.renumberColors(false);
				msg = "onDragFinish => WorkingColorPos before refresh : " + app.lastSwatchCount;
				msg = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
				refreshSelectionViews(true);
				msg = "onDragFinish => WorkingColorPos after refresh : " + app.lastSwatchCount;
			}

			/**
			 * Nothing to do when dragging
			 */
			@Override
			public void onDragStarted() {
			}

			/**
			 * selection is done on click, so we have to select the swatch
			 */
			@Override
			public void onColorClicked(int pos) {
				// When the last color is the empty placeholder, the tap always selects the last
				// position, whatever cell was tapped. Otherwise the zero-based pos becomes
				// position pos + 1 and the swatch of its color becomes selectedSwatch. A swatch
				// with status 0 or 5 then brings up the unavailable-card dialog.
				final ColorcatchApplication app = ColorcatchApplication.getInstance();
				List<Color> appColors = app.currentSample.getColors();
				if (appColors == null) {
					return;
				}
				if (appColors.get(appColors.size() - 1).isNullSwatchColor()) {
					app.lastSwatchCount = appColors.size();
				} else {
					ColorSample workingColorSample = app.currentSample;
					int position = pos + 1;
					Color workingColor = workingColorSample.getColorByPosition(position);
					if (workingColor != null) {
						// now we get the actual swatchColor and its swatch
						SwatchColor swatchColor = workingColor.resolveSwatchColor();
						if (swatchColor != null) {
							app.selectedSwatch = swatchColor.getPage().getSwatch();
						}
						app.lastSwatchCount = position;
						if (isSelectableSwatchAt(position)) {
							showColorCardUnavailableDialog();
						}
					}
				}

				String msg = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
				refreshSelectionViews(true);
			}

			@Override
			public void onColorRemoved(int pos) {
				// After removal the harmony is reapplied for the smaller count and the working
				// position is clamped. With 3 colors and lastSwatchCount 3, removing one leaves 2,
				// so the position becomes 2.
				ColorcatchApplication app = ColorcatchApplication.getInstance();
				ColorSample workingColorSample = app.currentSample;
				// we remove current color at pos in workingColorSample
				String msg = "We remove color at position : " + pos;
				workingColorSample.removeColorAt(pos);
				msg = "working color sample contain : " + workingColorSample.countColors() + " colors";

				HarmonyHelper.applyHarmonyType(workingColorSample,
						HarmonyHelper.getHarmonyName(workingColorSample.countColors()), false);

				if (app.lastSwatchCount > workingColorSample.countColors()) {
					app.lastSwatchCount = workingColorSample.countColors();
				}

				Color workingColor = app.currentSample.getColorByPosition(app.lastSwatchCount);
				if (workingColor != null) {
					// now we get the actual swatchColor and its swatch
					SwatchColor swatchColor = workingColor.resolveSwatchColor();
					if (swatchColor != null) {
						app.selectedSwatch = swatchColor.getPage().getSwatch();
					}
				}
				msg = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
				refreshSelectionViews(true);
			}

			@Override
			public void onColorsChanged() {
				String msg = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
				// A plain content change refreshes with smooth false, so the wheel picker is not
				// moved.
				refreshSelectionViews(false);
			}

		});
		String msg = "colorsSampleList size = " + colorsSampleList.size();
		// One column per color keeps the whole sample on a single row.
		grid.setNumColumns(colorsSampleList.size());
		grid.setAdapter(adapter);

		// A photo picked in photo picker mode or in a color-design build opens the photo picker
		// and forces view type 5. Otherwise the swatch view is inflated now and colorViewType
		// keeps the value read from the intent.
		if ((app.photoPickerMode || getResources().getBoolean(R.bool.color_design_type)) && app.currentBitmap != null) {
			initPhotoPickerView();
			colorViewType = 5;
		} else {
			initSwatchView();
		}

		// sampleCopy always exists after setup, but only samples of type 2 start filled; later
		// picks refresh it through copyFrom.
		sampleCopy = new ColorSample();
		// we copy src sample in this one
		if (app.currentSample.getSampleType() != null && app.currentSample.getSampleType() == 2) {
			sampleCopy.copyFrom(app.currentSample);
		}

		Button btn = (Button) findViewById(R.id.suggestedHarmoniesButton);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In color-design builds this button opens the shop; when no country is stored,
				// one is chosen first through request 3240. In other builds it snapshots the
				// sample into sampleCopy and opens harmony selection with request 6340.
				if (getResources().getBoolean(R.bool.color_design_type)) {
					// launch the shop URL if a country is selected, else launch SelectCountryActivity.
					String targetCountry = PrefsHelper.getString("SELECTED_COUNTRY", "");
					if (PrefsHelper.contains("SELECTED_COUNTRY")
							&& !StringUtils.isEmpty(new String[] { targetCountry })) {
						openShopUrl();
					} else {
						canFinishOnStop = false;
						startActivityForResult(new Intent(ColorcatchApplication.getAppContext(), SelectCountryActivity.class),
								3240);
					}
				} else {
					// holding current sample to send
					sampleCopy.copyFrom(ColorcatchApplication.getInstance().currentSample);
					Intent harmonyIntent = new Intent(ColorcatchApplication.getAppContext(),
							HarmonySelectActivity.class);
					canFinishOnStop = false;
					String msg = "HarmonySelectActivity will be launch : canFinishOnStop is set to = "
							+ canFinishOnStop;
					startActivityForResult(harmonyIntent, 6340);
				}
			}
		});

		// The texture button is shown only when textures are installed and the build enables type
		// 1 textures. It opens texture selection with request 6342, whose result triggers a
		// refresh.
		if (hasTextures && getResources().getBoolean(R.bool.has_textures_type_1)) {
			// we show the special effect button
			ImageButton specialEffectsGridButton = (ImageButton) findViewById(R.id.specialEffectsButton);

			specialEffectsGridButton.setVisibility(View.VISIBLE);
			specialEffectsGridButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					canFinishOnStop = false;
					startActivityForResult(new Intent(ColorcatchApplication.getAppContext(), TextureSelectActivity.class),
							6342);
				}
			});
		}

		// A connected colorcatch forces the device segment. Otherwise the segment for the stored
		// view type is selected, which shows that view through setColorViewType.
		if (app.colorcatchConnected) {
			onSegmentColorcatchClickListener(null);
		} else {
			msg = "actual colorView type is " + this.colorViewType + " we set it has view";
			selectSegmentForViewType(colorViewType);
		}

		// we set saveColorButton listener
		ImageButton saveGridButon = (ImageButton) findViewById(R.id.saveColorButton);
		saveGridButon.setOnClickListener(this.saveColorClickListener);

		refreshSelectionViews(false);

		// The unavailable-card check runs after the refresh, so the dialog reflects the swatch at
		// the restored working position.
		if (isSelectableSwatchAt(app.lastSwatchCount)) {
			showColorCardUnavailableDialog();
		}

		return false;
	}

	/**
	 * Builds the shop URL from the sample's swatch names and the stored country, saves the sample
	 * without quitting and opens the URL in an external viewer. The names are joined with commas
	 * and paired with an equal-length list of 1s: names A and B give A,B and 1,1.
	 */
	public final void openShopUrl() {
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		Resources res = ColorcatchApplication.getAppContext().getResources();
		// Converting the array of swatch names to a string separated by ","
		List<String> swatchNameList = app.currentSample.getSwatchNames();
		String swatchNamesString = TextUtils.join(",", swatchNameList);
		// creating a string filled by as much as "1" as swatch names
		String[] ones = new String[swatchNameList.size()];
		Arrays.fill(ones, "1");
		String swatchNumbersString = TextUtils.join(",", Arrays.asList(ones));
		// Extracting the stored country iso
		String targetCountry = PrefsHelper.getString("SELECTED_COUNTRY", "");
		Diagnostics.log(Log.VERBOSE, "ColorSelectActivity", "Obtained country from prefs is : " + targetCountry);
		List<String> listIso = Arrays.asList(res.getStringArray(R.array.countries_iso));
		List<String> listSuffix = Arrays.asList(res.getStringArray(R.array.countries_suffix));
		// Nothing happens when either country array is empty or when the stored country has no
		// suffix.
		if (listIso.size() != 0 && listSuffix.size() != 0) {
			// getting the country associated suffix
			String countryWebSuffix = null;
			if (listIso.contains(targetCountry)) {
				// The ISO and suffix arrays are parallel: a country found at index 1 in
				// countries_iso takes the suffix at index 1 in countries_suffix.
				countryWebSuffix = listSuffix.get(listIso.indexOf(targetCountry));
			}
			if (StringUtils.isEmpty(new String[] { countryWebSuffix })) {
				return;
			}
			String shopUrl = getString(R.string.shop_url, countryWebSuffix, swatchNamesString, swatchNumbersString,
					StringUtils.getAppName().toLowerCase(), Integer.valueOf(ColorMath.getVersionCode()));
			// need to save current sample before external launch
			finishSavingSample(app.currentSample, false);
			Diagnostics.log(Log.VERBOSE, "ColorSelectActivity", "Obtained shopping url is : " + shopUrl);
			// paused and canFinishOnStop are set before leaving, so onStop, which runs once the
			// viewer covers the screen, does not add the close extra.
			app.paused = true;
			this.canFinishOnStop = false;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(shopUrl));
			startActivity(intent);
		}
	}

	/**
	 * The dialog is not cancelable, so only a button closes it. The positive button switches to
	 * the closest-colors view (4) so a replacement color can be found; the negative one keeps the
	 * current view.
	 */
	public final void showColorCardUnavailableDialog() {
		final ConfirmDialog dialog = ConfirmDialog.newInstance(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onPositiveClick(int dialogId) {
				setColorViewType(4);
			}

			@Override
			public void onNegativeClick(int dialogId) {
			}
		}, getString(R.string.colorselect_colorcard_unavailable), getString(R.string.global_unavailable_colorcard),
				R.drawable.ic_action_warning, 0, false);

		dialog.setCancelable(false);
		dialog.show(getFragmentManager(), "unavailable_color_card");
	}

	/**
	 * Recycles the application's photo and drops the reference; onDestroy calls it, so a loaded
	 * photo does not outlive this screen.
	 */
	public final void releasePhotoPicker() {
		BitmapUtils.recycle(ColorcatchApplication.getInstance().currentBitmap);
		ColorcatchApplication.getInstance().currentBitmap = null;
	}

	/**
	 * Shows either the picker on the loaded photo or the add-photo layout. With a photo, it wires
	 * the picker listener, the selection view and its data source. refreshSelectionViews calls it
	 * for view type 5, so this wiring is repeated on every such refresh; photoPickerSelectionView
	 * is assigned here rather than in initPhotoPickerView.
	 */
	public final void initPhotoPickerLayout() {
		final View rootView = findViewById(R.id.colorsByPhotoPicker);
		final View colorByPhotoPickerView = rootView.findViewById(R.id.colorByPhotoPickerLayout);
		final View colorByAddPhotoView = rootView.findViewById(R.id.homepageColorByPhotoPickerLinearLayout);

		// if we have a picked bitmap, we init listener and SelectionView,
		// else we wait for user's choice for a photo
		if (ColorcatchApplication.getInstance().currentBitmap != null) {
			colorByPhotoPickerView.setVisibility(View.VISIBLE);
			colorByAddPhotoView.setVisibility(View.GONE);
			// we set onColorPicked listener
			photoPickerView.setOnColorPickerListener(new ColorPickerView.OnColorPickerListener() {
				@Override
				public void onColorPicked(LabColor pickedColor) {
					photoPickerSelectionView.searchClosestColors(pickedColor, false);
				}

				@Override
				public void onReady() {
					// a simulated touch in the middle of the picture renders the first colors
					final long now = SystemClock.uptimeMillis();
					// Builds an ACTION_UP lasting 100 ms at the picture's centre, shifted by
					// dpToPx(20) horizontally and dpToPx(40) vertically. It is fed to the picker
					// after updateMatrix, so the closest colors appear without a real touch.
					MotionEvent ev = MotionEvent.obtain(now, 100L + now, MotionEvent.ACTION_UP,
							photoPickerView.getWidth() / 2.0F + ColorMath.dpToPx(20.0F),
							photoPickerView.getHeight() / 2.0F + ColorMath.dpToPx(40.0F), 0);
					photoPickerView.updateMatrix();
					photoPickerView.onTouchEvent(ev);
				}
			});

			this.photoPickerSelectionView = (ColorPickerSelectionView) rootView
					.findViewById(R.id.colorByPhotoPickerSelectionView);
			// Moves the picker marker to the chosen color before applying it to the working
			// position.
			this.photoPickerSelectionView.setOnColorPickerSelectionViewListener(swatchColor -> {
				// we set position color in the photoPickerView
				photoPickerView.setSwatchColor(swatchColor);

				// Now we effectively apply the swatchColor replacing the actual working swatch
				String msg = "We have selected swatchColor :" + swatchColor.getDisplayName()
						+ " -- updating ColorSample at position " + ColorcatchApplication.getInstance().lastSwatchCount;
				applySwatchColor(swatchColor);
			});

			// We need to feed this color selection view
			this.photoPickerSelectionView
					.setColorPickerSelectionViewDataSource(new ColorPickerSelectionView.ColorPickerDataSource() {

						@Override
						public SwatchColor getSelectedColor() {
							return getWorkingSwatchColor();
						}

						@Override
						public List<Swatch> getSwatches() {
							// The swatch list is queried on each call, keeping only swatches whose
							// IsSelectedForSearch flag is true.
							QueryBuilder<Swatch> qb = ColorcatchApplication.getInstance().daoSession.getSwatchDao()
									.queryBuilder();
							qb.where(SwatchDao.Properties.IsSelectedForSearch.eq(Boolean.valueOf(true)));
							return qb.list();
						}

					});

		} else {
			// otherwise, we show colorPickerByPhotoAddLayout
			colorByPhotoPickerView.setVisibility(View.GONE);
			colorByAddPhotoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refreshes the selected ColorSample grid
	 */
	public final void refreshColorSampleGrid() {
		// Pushes the sample's current colors into the grid adapter created by
		// setupColorSelectView, adding the placeholder when the sample is empty. When the sample
		// has colors, selectedSwatch is updated from the working position; otherwise it falls back
		// to defaultSwatch. The fallback matters because updateToolbarState, called next by
		// refreshSelectionViews, reads selectedSwatch's name.
		List<Color> colorsSampleList;
		final ColorcatchApplication app = ColorcatchApplication.getInstance();

		if (app.currentSample.countColors() > 0) {
			colorsSampleList = app.currentSample.getColors();
			app.selectedSwatch = app.currentSample.getSwatchAt(app.lastSwatchCount);
		} else {
			colorsSampleList = null;
		}

		if (colorsSampleList == null) {
			colorsSampleList = new ArrayList<Color>();
		}

		// if the sample is empty, we create a dummy element so GridView is not empty and responsive
		if (colorsSampleList.size() == 0) {
			Color emptyWorkingColor = Color.createDefault();
			emptyWorkingColor.clearRgb();
			emptyWorkingColor.setNullSwatchColor(true);
			colorsSampleList.add(emptyWorkingColor);
		}

		if (app.selectedSwatch == null) {
			app.selectedSwatch = app.defaultSwatch;
		}

		GridView grid = (GridView) findViewById(R.id.colorSampleGridView);

		ColorSampleGridAdapter gridAdapter = (ColorSampleGridAdapter) grid.getAdapter();

		gridAdapter.setColors(colorsSampleList);

		// The adapter is set again and the column count matched to the color count, so a sample
		// that grew from 2 to 3 colors is laid out as 3 columns.
		grid.setAdapter(gridAdapter);
		grid.setNumColumns(colorsSampleList.size());
		grid.requestLayout();
	}

	/**
	 * Set nano buttons enabled / disabled according to nano state.
	 */
	public final void refreshNanoButtons() {
		// With USB monitoring and a known status, only states 3 and 8 change the buttons. State 3
		// enables calibration and the info view, state 8 disables them, and the mode button
		// follows nanoButtonsEnabled. Any other state, for example 5, is logged and leaves the
		// buttons untouched. Without that status, an existing nanoImage greys everything including
		// the battery; otherwise the Bluetooth view is reinitialised.
		RelativeLayout button = (RelativeLayout) findViewById(R.id.btnNanoViewMode);
		ImageView icon = (ImageView) findViewById(R.id.ivNanoModeButtonCam);
		ImageButton bt = (ImageButton) findViewById(R.id.ibCalibrate);
		View info = findViewById(R.id.batteryAndInfoView);

		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		if (app.usbMonitoring) {
			NanoDevice controller = app.usbController;
			if (controller != null) {
				NanoDeviceState state = controller.status;
				if (state != null) {
					int nanoState = state.state;
					if (nanoState != 3 && nanoState != 8) {
						Diagnostics.log(Log.WARN, "ColorSelectActivity",
								"On Nano buttons refresh Colorcatch state is " + state.state);
						return;
					}
					Diagnostics.log(Log.WARN, "ColorSelectActivity", "We refresh nano buttons when device is connected");
					Diagnostics.log(Log.WARN, "ColorSelectActivity", "-- device state = " + state.state);
					if (state.state == 3) {
						icon.setVisibility(View.VISIBLE);
						bt.setAlpha(1.0F);
						bt.setEnabled(true);
						info.findViewById(R.id.nanoInfoIcon).setVisibility(View.VISIBLE);
						info.setEnabled(true);
					} else {
						icon.setVisibility(View.INVISIBLE);
						bt.setAlpha(0.4F);
						bt.setEnabled(false);
						info.findViewById(R.id.nanoInfoIcon).setVisibility(View.INVISIBLE);
						info.setEnabled(false);
					}
					button.setEnabled(this.nanoButtonsEnabled);
					// An alpha of 0.4 is the disabled look used for all nano buttons.
					button.setAlpha(this.nanoButtonsEnabled ? 1.0F : 0.4F);
					return;
				}
			}
		}
		if (nanoImage != null) {
			updateBatteryLevel(false);
			button.setEnabled(false);
			button.setAlpha(0.4F);
			bt.setAlpha(0.4F);
			bt.setEnabled(false);
			icon.setVisibility(View.INVISIBLE);
			info.setEnabled(false);
			info.findViewById(R.id.nanoInfoIcon).setVisibility(View.INVISIBLE);
		} else {
			initColorcatchView();
		}
	}

	/**
	 * Activity method to call when updating toolbar state
	 */
	public void updateToolbarState() {
		// we get RGB for toolbar icon for enabled and disabled cases
		int disabledColorIcon = ColorMath.getColor(R.color.toolbar_disable_fg);
		int enabledColorIcon = ColorMath.getColor(R.color.toolbar_button_fg);

		if (isPainting) {
			// for PaintingActivity we hide actionButton on top of nav-bar
			findViewById(R.id.actionButton).setVisibility(View.INVISIBLE);
		}

		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		ColorSample workingColorSample = app.currentSample;

		if (workingColorSample == null) {
			return;
		}

		if (workingColorSample.getColorByPosition(1) == null) {
			setToolbarButtonsEnabled(false, disabledColorIcon);
		} else {
			Color workingColor = workingColorSample.getColorByPosition(workingColorSample.countColors());
			if (workingColor != null && workingColor.resolveSwatchColor() != null) {
				setToolbarButtonsEnabled(true, enabledColorIcon);
				// If the swatch color has an image, we disable the texture button
				if (StringUtils.isNotEmpty(new String[] { workingColor.resolveSwatchColor().getImage() })) {
					ImageButton specialEffectsButton = (ImageButton) findViewById(R.id.specialEffectsButton);
					specialEffectsButton.setEnabled(false);
					specialEffectsButton.setColorFilter(disabledColorIcon);
				}
			} else {
				setToolbarButtonsEnabled(false, disabledColorIcon);
			}
		}

		// we update swatch Name TextView
		TextView swatchName = (TextView) findViewById(R.id.swatchNameTextView);
		switch (colorViewType) {
			case 0:
			case 4:
				swatchName.setText("");
				break;
			case 2:
				swatchName.setText(getString(R.string.colorcatch));
				break;
			case 3:
				swatchName.setText(getString(R.string.colorselect_search_a_color));
				break;
			default:
				// selectedSwatch is set by refreshColorSampleGrid, which refreshSelectionViews
				// calls just before this method.
				swatchName.setText(app.selectedSwatch.getName());
		}
	}

	/** reset measuredColors the list containing measured colorcatch values **/
	public void resetMeasuredColors() {
		// The count restarts at 0 because onDataReceived increments it before use, so the next
		// measurement is numbered 1.
		this.measureCount = 0;
		this.measuredColors = new ArrayList<SwatchColor>();
	}

	/**
	 * set visibility for init call of buttons and text
	 */
	public final void setColorcatchViewVisibilities() {
		// Hides the start texts and discovery buttons of the colorcatch layout when the build does
		// not need Bluetooth.
		ColorMath.setViewVisibility(this, R.id.colorcatch3Layout, View.INVISIBLE);
		ColorMath.setViewVisibility(this, R.id.textViewColorcatchFirstLine, View.INVISIBLE);
		ColorMath.setViewVisibility(this, R.id.buttonDiscoverNewDevice, View.INVISIBLE);
		ColorMath.setViewVisibility(this, R.id.textViewColorcatchSecondLine, View.GONE);
		ColorMath.setViewVisibility(this, R.id.buttonDiscoverDevice, View.GONE);
	}

	/**
	 * Shows the LAB, converted RGB and CMYK values of currentNanoColor when the build enables it;
	 * CMYK uses the profile chosen in showCmykProfileDialog. currentNanoColor is set when a nano
	 * or pipette tile is selected, just before this call.
	 */
	public final void updateLabRgbText() {
		if (getResources().getBoolean(R.bool.show_lab_rgb_values_in_nano_view)) {
			ColorManager cManager = ColorManager.getInstance();
			RgbColor nColor = cManager.convertRgb(this.currentNanoColor);
			LabColor lColor = cManager.toLab(this.currentNanoColor);
			CmykProfile cPro = cManager.toCmyk(this.currentNanoColor);
			Resources res = getResources();
			this.labRgbValuesView.setText(getString(R.string.color_select_lab_rgb_cmyk_values, lColor.format(res),
					nColor.format(res), cPro.format(res, true)));
			this.labRgbValuesView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * for nano mode this refresh will ensure selected index is respected
	 */
	public final void refreshNanoColorDisplay() {
		// Rebuilds the nano tile column from nanoColors on every call. The LAB text is reset to
		// hidden, the nano selection view is rewired, and then one equally weighted tile is added
		// per color. The tile at selectedNanoIndex gets a red outline, starts a closest-color
		// search and becomes currentNanoColor, whose values are shown.
		LinearLayout displayLayout = (LinearLayout) findViewById(R.id.layoutNanoColorDisplay);
		if (displayLayout == null) {
			return;
		}
		displayLayout.removeAllViews();

		initLabRgbViews();

		int margins = ColorMath.dpToPx(2.0F);

		final ColorPickerSelectionView selectionColorPickerView = (ColorPickerSelectionView) findViewById(
				R.id.colorPickerSelectionNanoView);
		selectionColorPickerView.setVisibility(View.VISIBLE);
		if (getResources().getBoolean(R.bool.show_color_rating)) {
			labHelpView.setVisibility(View.VISIBLE);
		}

		// We need to feed this color selection view
		selectionColorPickerView.setColorPickerSelectionViewDataSource(new ColorPickerSelectionView.ColorPickerDataSource() {

			@Override
			public SwatchColor getSelectedColor() {
				return getWorkingSwatchColor();
			}

			@Override
			public List<Swatch> getSwatches() {
				QueryBuilder<Swatch> qb = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
				qb.where(SwatchDao.Properties.IsSelectedForSearch.eq(Boolean.valueOf(true)));
				return qb.list();
			}

		});
		// We effectively apply the selected swatchColor replacing the actual working swatch
		selectionColorPickerView.setOnColorPickerSelectionViewListener(swatchColor -> {
			String msg = "We have selected swatchColor :" + swatchColor.getDisplayName()
					+ " -- updating ColorSample at position " + ColorcatchApplication.getInstance().lastSwatchCount;
			applySwatchColor(swatchColor);
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				0, 1.0F);
		for (int i = 0; i < nanoColors.size(); i++) {
			ColorSegment segment = nanoColors.get(i);
			LinearLayout newColorLayout = new LinearLayout(displayLayout.getContext());
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
			// Margins of dpToPx(2) appear between tiles only: with three tiles, the top and bottom
			// margins are 0 and 2, 2 and 2, then 2 and 0.
			params.setMargins(0, i == 0 ? 0 : margins, 0, i == nanoColors.size() - 1 ? 0 : margins);
			newColorLayout.setLayoutParams(params);
			final int index = i;
			newColorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting a nano tile sets the pipette index to -1, so only one tile across
					// both palettes is outlined.
					selectedNanoIndex = index;
					selectedPipetteIndex = -1;
					refreshPipettePalette(true);
					refreshNanoColorDisplay();
				}
			});
			// retrieve drawable
			GradientDrawable gradientDrawable = (GradientDrawable) ColorMath.getDrawable(R.drawable.rounded_edges);
			// If the drawable cannot be loaded, the method returns and the remaining tiles are not
			// added.
			if (gradientDrawable == null) {
				return;
			}

			RgbColor rgbColor = new RgbColor(segment.red, segment.green, segment.blue);
			Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "We obtain nano " + rgbColor);
			// The tile is painted with the converted RGB, while the closest-color search below
			// uses the LAB of the raw segment color.
			RgbColor converted = ColorManager.getInstance().convertRgb(rgbColor);
			Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "We obtain converted s" + converted);
			// mutate() gives each tile its own drawable state before its colour is set. Only the
			// selected tile gets the red outline, drives the closest-color search and becomes
			// currentNanoColor.
			gradientDrawable.mutate();
			if (i == selectedNanoIndex) {
				gradientDrawable.setStroke(margins, android.graphics.Color.RED);
				LabColor labColor = ColorUtils.rgbToLab(rgbColor);
				Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "Transform labColor for comparison " + labColor);
				selectionColorPickerView.searchClosestColors(labColor, true);
				currentNanoColor = rgbColor;
				updateLabRgbText();
			}
			gradientDrawable.setColor(android.graphics.Color.rgb((int) converted.red, (int) converted.green,
					(int) converted.blue));
			gradientDrawable.setCornerRadius(ColorMath.dpToPx(10.0F));
			ColorMath.setBackground(newColorLayout, gradientDrawable);

			String msg = "Nano Color display dimensions : " + newColorLayout.getMeasuredWidth() + "x"
					+ newColorLayout.getMeasuredHeight();
			displayLayout.addView(newColorLayout);
		}
	}

	/**
	 * add an empty color to working ColorSample
	 * 
	 * @param view selected view
	 */
	public void addColorToColorSample(View view) {
		// Adds a color by reapplying the harmony for one more color. lastSwatchCount is then
		// pointed at the last position of the updated sample. changeSwatch(defaultSwatch) maps
		// that color to the default swatch when it has a swatch color, and refreshes the views.
		final ColorcatchApplication app = ColorcatchApplication.getInstance();

		ColorSample workingColorSample = app.currentSample;

		// update currentPalette
		HarmonyHelper.applyHarmonyType(workingColorSample,
				HarmonyHelper.getHarmonyName(workingColorSample.countColors() + 1), false);

		// the new color becomes the working one
		app.lastSwatchCount = app.currentSample.countColors();

		String msg = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();

		this.changeSwatch(app.defaultSwatch);

		// in the nail app we refresh the GridView
		if (this.isNailApp && this.colorViewType == 1) {
			// In the nail swatch view the grid is reset to an empty list with no selection and
			// scrolled to its top.
			GridView swatchGrid = (GridView) findViewById(R.id.swatchColorsLaNailGridView);
			SwatchColorGridAdapter swatchColorGridAdapter = (SwatchColorGridAdapter) swatchGrid.getAdapter();
			if (swatchColorGridAdapter != null) {
				this.nailColorList = NailColorManager.getInstance().createEmptyList();
				swatchColorGridAdapter.setSwatchColors(this.nailColorList.getSwatchColors());
				swatchColorGridAdapter.setSelectedPosition(-1);
			}
			showNailSelection(null);
			swatchGrid.smoothScrollToPosition(0);
		}

	}

	@Override
	public void onColorListSelected(NailColorList item) {
		// Replaces the nail grid content with the chosen list, but only when the grid and its
		// adapter exist.
		GridView swatchGrid = (GridView) findViewById(R.id.swatchColorsLaNailGridView);
		if (swatchGrid != null) {
			SwatchColorGridAdapter adapter = (SwatchColorGridAdapter) swatchGrid.getAdapter();
			if (adapter != null) {
				this.nailColorList = item;
				adapter.setSwatchColors(item.getSwatchColors());
			}
		}
	}

	@Override
	public void onSwatchColorSelected(SwatchColor colorSwatch) {
		this.applySwatchColor(colorSwatch);
	}

	@Override
	public void onLedsOn() {
		// Images are requested only while the device view is shown, the LED state is 4 and the
		// status is 8.
		if (this.colorViewType == 2) {
			NanoDevice controller = ColorcatchApplication.getInstance().usbController;
			if (controller.ledState == 4) {
				if (controller.status.state == 8) {
					controller.requestImage();
				}
			}
		}
	}

	/**
	 * Thread for image loading
	 */
	public static class ImageLoadThread extends Thread {

		public Bitmap loadedBitmap;
		public WeakReference<ColorSelectActivity> activityRef;
		/** local to know which method was used to load */
		public int requestCode;
		public Uri imageUri;
		public boolean needsDownload;

		/**
		 * unique constructor with reference to activity
		 * 
		 * @param activity calling activity
		 * @param requestCode requested launch command to identify
		 */
		public ImageLoadThread(ColorSelectActivity activity, int requestCode, Uri imageUri) {
			this.activityRef = new WeakReference<ColorSelectActivity>(activity);
			this.requestCode = requestCode;
			this.imageUri = imageUri;
			this.needsDownload = false;
		}

		@Override
		public void run() {
			// Loads the bitmap off the UI thread according to the request code: 1337 the camera
			// image, 1338 the picked URI, anything else none. Back on the UI thread it dismisses
			// the HUD shown by loadPickedImage and either prompts for a connection or installs the
			// bitmap as the working photo. A null bitmap while connected is dropped silently.
			final ColorSelectActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}

			switch (this.requestCode) {
				case 1337:
					this.loadedBitmap = BitmapUtils.getCameraImage(activity);
					break;
				case 1338:
					this.loadedBitmap = BitmapUtils.loadFromUri(activity, this.imageUri);
					// without connection, a remote image cannot be loaded
					if (this.loadedBitmap == null && !InternetUtils.isConnected()) {
						this.needsDownload = true;
					}
					break;
				default:
					this.loadedBitmap = null;
			}

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressHud progressDialog = activity.progressDialog;
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					if (ImageLoadThread.this.needsDownload) {
						InternetUtils.checkConnection(activity);
					} else if (ImageLoadThread.this.loadedBitmap != null) {
						activity.setWorkingPhoto(ImageLoadThread.this.loadedBitmap);
					}
				}
			});
		}
	}

	/**
	 * Adapter to manage colorcatch measured colors
	 */
	public static class MeasuredColorAdapter extends ArrayAdapter<Map<SwatchColor, Integer>> {

		public List<Map<SwatchColor, Integer>> colorGroups;
		public int sampleCount;

		/**
		 * Default constructor
		 * 
		 * @param context to use for getting label strings
		 * @param colorGroups list
		 * @param sampleCount total number of samples we took
		 */
		public MeasuredColorAdapter(Context context, List<Map<SwatchColor, Integer>> colorGroups, int sampleCount) {
			super(context, R.layout.list_item_colorcatch_color, colorGroups);
			this.colorGroups = colorGroups;
			this.sampleCount = sampleCount;
		}

		/**
		 * Each row shows the single color of its group map, its name and count in a contrasting
		 * text color, and its RGB as a tint on the background. The count uses %1d/%2d, so 3 of 7
		 * measures reads 3/ 7, with width 2 padding a single digit with a space.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Check if an existing view is being reused, otherwise inflate the view
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_colorcatch_color, parent, false);
			}

			TextView text = (TextView) convertView.findViewById(R.id.textViewColorName);
			TextView infos = (TextView) convertView.findViewById(R.id.textViewInfos);

			// populate the items with dataItem object contents
			Map<SwatchColor, Integer> data = this.colorGroups.get(position);
			SwatchColor swatchColor = null;
			Integer count = 0;
			for (Map.Entry<SwatchColor, Integer> entry : data.entrySet()) {
				swatchColor = entry.getKey();
				count = entry.getValue();
				break;
			}
			// A group map without entries leaves the row unchanged.
			if (swatchColor == null) {
				return convertView;
			}

			// we set text color having RGB value in mind
			int contrastColor = ColorSampleRenderer.getContrastColor(swatchColor);
			text.setTextColor(contrastColor);
			infos.setTextColor(contrastColor);

			text.setText(swatchColor.getDisplayName());
			// measure count
			infos.setText(String.format(Locale.US, "%1d/%2d", count, Integer.valueOf(this.sampleCount)));
			// we affect background
			int rgbColorRaw = android.graphics.Color.rgb(swatchColor.getRgbRed(), swatchColor.getRgbGreen(),
					swatchColor.getRgbBlue());

			// The SRC_ATOP filter is set on every call, so a recycled row takes the new group's
			// color.
			convertView.findViewById(R.id.layoutColorViewDisplayColor).getBackground()
					.setColorFilter(rgbColorRaw, PorterDuff.Mode.SRC_ATOP);

			return convertView;
		}
	}

	/**
	 * initializes the bluetooth buttons listeners
	 */
	public final void initBluetoothButtons() {
		// Resets the measure count. In builds that need Bluetooth, and once the device view is
		// inflated, one BluetoothButtonListener is attached to all three buttons.
		this.measureCount = 0;

		if (getResources().getBoolean(R.bool.need_bluetooth)) {
			View view = findViewById(R.id.colorsByColorcatch);
			if (view != null) {
				BluetoothButtonListener buttonListener = new BluetoothButtonListener(this);
				view.findViewById(R.id.buttonDiscoverNewDevice).setOnClickListener(buttonListener);
				view.findViewById(R.id.buttonDiscoverDevice).setOnClickListener(buttonListener);
				view.findViewById(R.id.buttonReset).setOnClickListener(buttonListener);
			}
		}
	}

	/**
	 * this method is where all initializations are performed depending on the current state
	 */
	@SuppressLint("MissingPermission")
	public void initColorcatchView() {
		// Chooses the colorcatch layout from Bluetooth availability. When Bluetooth is not needed,
		// state 4 is used (plus hidden controls) if the build does not use it, or state 5 if it
		// does. When Bluetooth is needed, state 4 is used while the adapter is neither on nor
		// turning on, else state 1, and a device in state 3 overrides both with 0. For example,
		// with the adapter on and the device in state 3, the view goes to 1 and then to 0.
		Diagnostics.log(Log.VERBOSE, "ColorSelectActivity", "We init colorcatchSelectActivity view");
		initBluetoothButtons();
		this.measuredColors = new ArrayList<SwatchColor>();

		resetMeasuredColors();

		if (!ColorcatchApplication.getInstance().bluetoothNeeded) {
			if (!getResources().getBoolean(R.bool.need_bluetooth)) {
				setColorcatchViewType(4);
				setColorcatchViewVisibilities();
			} else {
				setColorcatchViewType(5);
			}
		} else {
			if (BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_ON
					&& BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_TURNING_ON) {
				setColorcatchViewType(4);
			} else {
				setColorcatchViewType(1);
			}
			if (ColorcatchDevice.getInstance().getState() == 3) {
				setColorcatchViewType(0);
			}
		}
	}

	/**
	 * initializes the lab / rgb values views
	 */
	public final void initLabRgbViews() {
		// Caches the LAB text and help views. The whole block is hidden when neither the values
		// flag nor the rating flag is set; otherwise both views start invisible until a tile is
		// selected.
		this.labRgbValuesView = (TextView) findViewById(R.id.labAndRgbValuesTextView);
		this.labHelpView = findViewById(R.id.labHelpImageView);
		// First we enable/disable layout according to app needs
		boolean showHelp = getResources().getBoolean(R.bool.show_lab_rgb_values_in_nano_view);
		boolean showLabRawValues = getResources().getBoolean(R.bool.show_color_rating);
		if (!showHelp && !showLabRawValues) {
			findViewById(R.id.labAndRgbValuesLayout).setVisibility(View.GONE);
		} else {
			this.labRgbValuesView.setVisibility(View.INVISIBLE);
			this.labHelpView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Refreshes the colors picked with the pipette in nano mode
	 */
	@SuppressLint("ClickableViewAccessibility")
	public final void refreshPipettePalette(boolean cleanBeforeAdd) {
		// Rebuilds the pipette palette. With cleanBeforeAdd, the overlay, including static
		// pipettes, is emptied; the palette column and the current static pipette are always
		// removed. Each stored pipette color gets a tile as in refreshNanoColorDisplay, and an add
		// button follows while fewer than four colors exist. So 3 colors show 3 tiles plus the add
		// button, and 4 colors show no add button.
		final LinearLayout displayLayout = (LinearLayout) findViewById(R.id.layoutNanoPipetteColors);
		final RelativeLayout overlayLayout = (RelativeLayout) findViewById(R.id.pipetteMovingLayout);
		final View mainView = findViewById(R.id.nanoMainView);
		if (cleanBeforeAdd) {
			overlayLayout.removeAllViews();
		}
		displayLayout.removeAllViews();
		if (this.pipetteView != null) {
			overlayLayout.removeView(this.pipetteView);
		}

		int margins = ColorMath.dpToPx(2.0F);

		final ColorPickerSelectionView selectionColorPickerView = (ColorPickerSelectionView) findViewById(
				R.id.colorPickerSelectionNanoView);
		selectionColorPickerView.setVisibility(View.VISIBLE);
		if (getResources().getBoolean(R.bool.show_color_rating)) {
			this.labHelpView.setVisibility(View.VISIBLE);
		}
		// We need to feed this color selection view
		selectionColorPickerView.setColorPickerSelectionViewDataSource(new ColorPickerSelectionView.ColorPickerDataSource() {

			@Override
			public SwatchColor getSelectedColor() {
				return getWorkingSwatchColor();
			}

			@Override
			public List<Swatch> getSwatches() {
				QueryBuilder<Swatch> qb = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
				qb.where(SwatchDao.Properties.IsSelectedForSearch.eq(Boolean.valueOf(true)));
				return qb.list();
			}

		});
		// We effectively apply the selected swatchColor replacing the actual working swatch
		selectionColorPickerView.setOnColorPickerSelectionViewListener(swatchColor -> {
			String msg = "We have selected swatchColor :" + swatchColor.getDisplayName()
					+ " -- updating ColorSample at position " + ColorcatchApplication.getInstance().lastSwatchCount;
			applySwatchColor(swatchColor);
		});

		if (this.pipetteColors != null && !this.pipetteColors.isEmpty()) {
			for (int i = 0; i < pipetteColors.size(); i++) {

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						0, 1.0F);
				final ColorSegment segment = this.pipetteColors.get(i);
				LinearLayout newColorLayout = new LinearLayout(displayLayout.getContext());
				params.setMargins(0, i == 0 ? 0 : margins, 0, i == this.pipetteColors.size() - 1 ? 0 : margins);
				newColorLayout.setLayoutParams(params);
				final int index = i;

				// Selecting a pipette tile clears the nano selection and rebuilds both palettes,
				// emptying the overlay. Only then is a static pipette added on the color's image
				// position, so the rebuild does not remove it. The pipette is 1.5 times the tile
				// size and lowered by 9/13 of that height: a 52 px tile gives 52 * 1.5 * 9 / 13 =
				// 54 px.
				newColorLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String msg = "We clicked on color Layout on color " + (index + 1);
						selectedPipetteIndex = index;
						selectedNanoIndex = -1;
						refreshNanoColorDisplay();
						refreshPipettePalette(true);
						// we show a static pipette on the picked position
						PipetteView pView = new PipetteView(overlayLayout.getContext());
						pView.setLayoutParams(
								new LinearLayout.LayoutParams((int) (v.getWidth() * 1.5F), (int) (v.getHeight() * 1.5F)));
						pView.setTargetView(findViewById(R.id.ivImageCaptured));
						overlayLayout.addView(pView);
						float[] imagePos = pView.imageToViewPosition(segment.x, segment.y);
						pView.setX(imagePos[0]);
						pView.setY(imagePos[1] + v.getHeight() * 1.5F * 9.0F / 13.0F);
						pView.setIsStatic(true);
						pipetteView = pView;
					}
				});
				// retrieve drawable
				GradientDrawable gradientDrawable = (GradientDrawable) ColorMath.getDrawable(R.drawable.rounded_edges);
				if (gradientDrawable == null) {
					return;
				}
				RgbColor rgbColor = new RgbColor(segment.red, segment.green, segment.blue);
				RgbColor converted = ColorManager.getInstance().convertRgb(rgbColor);
				gradientDrawable.mutate();
				if (i == selectedPipetteIndex) {
					gradientDrawable.setStroke(margins, android.graphics.Color.RED);
					selectionColorPickerView.searchClosestColors(ColorUtils.rgbToLab(rgbColor), true);
					currentNanoColor = rgbColor;
					updateLabRgbText();
				}
				gradientDrawable.setColor(android.graphics.Color.rgb((int) converted.red, (int) converted.green,
						(int) converted.blue));

				gradientDrawable.setCornerRadius(ColorMath.dpToPx(10.0F));
				ColorMath.setBackground(newColorLayout, gradientDrawable);

				displayLayout.addView(newColorLayout);
			}
		}

		if (this.pipetteColors == null || this.pipetteColors.size() < 4) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					0, 1.0F);
			final ImageView addPipetteView = new ImageView(displayLayout.getContext());
			addPipetteView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			addPipetteView.setImageResource(R.drawable.ic_pipette_add);
			addPipetteView.setLayoutParams(params);
			displayLayout.addView(addPipetteView);
			final PipetteView pipetteMovingView = new PipetteView(overlayLayout.getContext());
			// The add button drives a moving pipette; ACTION_DOWN empties the overlay, hides the
			// button and adds the pipette. Every event is shifted from the button's coordinates
			// into the overlay's by adding the lefts and tops of the button, the palette column
			// and the main view (10 + 20 + 5 moves x by 35). Returning true keeps the whole
			// gesture coming here.
			addPipetteView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
						case MotionEvent.ACTION_DOWN:
							overlayLayout.removeAllViews();
							v.setVisibility(View.INVISIBLE);
							pipetteMovingView.setLayoutParams(
									new LinearLayout.LayoutParams((int) (v.getWidth() * 1.5F), (int) (v.getHeight() * 1.5F)));
							pipetteMovingView.setTargetView(findViewById(R.id.ivImageCaptured));
							overlayLayout.addView(pipetteMovingView);

							event.offsetLocation(addPipetteView.getLeft() + displayLayout.getLeft() + mainView.getLeft(),
									addPipetteView.getTop() + displayLayout.getTop() + mainView.getTop());
							pipetteMovingView.onTouchEvent(event);
							break;
						// On release the pipette crops capturedBitmap at its position. The crop's
						// average RGB becomes a new pipette color with weight 1.0 and its image
						// position, and it is selected while the nano selection is cleared. Both
						// palettes are then redrawn without emptying the overlay.
						case MotionEvent.ACTION_UP:
							String msg = "Touch occured on pipetteAddView with action " + MotionEvent.actionToString(action);
							event.offsetLocation(addPipetteView.getLeft() + displayLayout.getLeft() + mainView.getLeft(),
									addPipetteView.getTop() + displayLayout.getTop() + mainView.getTop());
							pipetteMovingView.onTouchEvent(event);
							Bitmap posBitmap = pipetteMovingView.cropAtPosition(capturedBitmap);
							if (posBitmap != null) {
								msg = "Obtained image size = " + posBitmap.getWidth() + "x" + posBitmap.getHeight();
								int[] avgColor = ColorImageUtils.averageRgb(posBitmap);
								float[] imagePos = pipetteMovingView.getPositionInImage();
								ColorSegment newColor = new ColorSegment(avgColor[0], avgColor[1], avgColor[2], 1.0,
										imagePos[0], imagePos[1]);
								if (pipetteColors == null) {
									pipetteColors = new ArrayList<ColorSegment>();
								}
								pipetteColors.add(newColor);
								selectedPipetteIndex = pipetteColors.size() - 1;
								selectedNanoIndex = -1;
								BitmapUtils.recycle(posBitmap);
							}
							pipetteMovingView.onTouchEvent(event);
							refreshNanoColorDisplay();
							refreshPipettePalette(false);
							break;
						default:
							event.offsetLocation(addPipetteView.getLeft() + displayLayout.getLeft() + mainView.getLeft(),
									addPipetteView.getTop() + displayLayout.getTop() + mainView.getTop());
							pipetteMovingView.onTouchEvent(event);
							break;
					}
					return true;
				}
			});

		}
	}

	/**
	 * Saves the sample and finishes the activity if asked
	 * 
	 * @param toSave the sample to save
	 * @param quit indicates if activity must close or not
	 */
	public final void finishSavingSample(ColorSample toSave, boolean quit) {
		// Renumbers and resets the sample's colors and reloads the saved colors. When quit is true
		// it then shows a toast and finishes with RESULT_OK. openShopUrl calls it with quit false
		// to store the sample before leaving the app.
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		toSave.renumberColors(true);
		toSave.resetColors();
		app.loadMyColors((Context) this);

		if (quit) {
			showToastFromResource(R.string.colordesign_colors_saved_in_mycolors);
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * @return the SwatchColor of the working color, or null
	 */
	public final SwatchColor getWorkingSwatchColor() {
		// Returns null when no color sits at lastSwatchCount or when that color resolves to no
		// swatch color.
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		Color workingColor = app.currentSample.getColorByPosition(app.lastSwatchCount);
		return workingColor == null ? null : workingColor.resolveSwatchColor();
	}

	/**
	 * hides the keyboard of the name search view
	 */
	public final void hideSearchKeyboard() {
		// Before the name search view is inflated, the first lookup returns null and the chained
		// call throws. That NullPointerException is logged and the keyboard is left alone.
		try {
			EditText editText = (EditText) findViewById(R.id.colorsByNameSearch).findViewById(R.id.editTextSearch);
			editText.clearFocus();

			InputMethodManager keyBoardManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (keyBoardManager != null) {
				keyBoardManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}

		} catch (NullPointerException e) {
			Diagnostics.log(Log.ERROR, "ColorSelectActivity", e.toString());
		}
	}

	/**
	 * Initialize the closest color list view
	 */
	public final void initClosestColorsView() {
		// Inflates the closest-colors stub; setColorViewType calls this only while the layout is
		// absent, because a ViewStub can be inflated once. A pick on a placeholder working color
		// is applied directly. Otherwise the user chooses Add, offered only below five colors, or
		// Replace, so a five-color sample offers only Replace.
		this.closestColorsView = (ClosestColorsListView) ((ViewStub) findViewById(R.id.viewColorsByClosest)).inflate()
				.findViewById(R.id.listViewColorsByClosest);
		this.closestColorsView.setOnClosestColorsListViewListener(new ClosestColorsListView.ClosestColorsListener() {

			@Override
			public void onColorSelected(final SwatchColor selected) {
				final ColorcatchApplication app = ColorcatchApplication.getInstance();
				Color workingColor = app.currentSample.getColorByPosition(app.lastSwatchCount);
				if (workingColor != null && workingColor.isNullSwatchColor()) {
					applySwatchColor(selected);
					// if enable we refresh suggested harmonies button
					if (app.photoPickerMode) {
						Button suggestedHarmoniesButton = (Button) findViewById(R.id.suggestedHarmoniesButton);
						suggestedHarmoniesButton.setEnabled(true);
						suggestedHarmoniesButton.setTextColor(ColorMath.getColor(android.R.color.white));
					}
				} else {
					// We ask the user for replace or add
					CharSequence[] options;

					if (ColorcatchApplication.getInstance().currentSample.countColors() < 5) {
						options = new CharSequence[] { getString(R.string.global_add),
								getString(R.string.global_replace) };
					} else {
						options = new CharSequence[] { getString(R.string.global_replace) };
					}

					final CharSequence[] tempOptions = options;
					SingleChoiceDialog.newInstance((which, dialogId) -> {
						Color currentColor = app.currentSample.getColorByPosition(app.lastSwatchCount);
						// The dialog reports an index into the options shown, so the choice is
						// compared by label, since the two-item and one-item arrays put Replace at
						// different indexes.
						if (tempOptions[which].equals(getString(R.string.global_replace))) {
							// Replace drops the texture when the current color has one and either
							// resolves to no swatch color or belongs to a swatch with status 5. It
							// then writes the pick at lastSwatchCount.
							SwatchColor workingSwatchColor = currentColor.resolveSwatchColor();
							if (currentColor.resolveTexture() != null && (workingSwatchColor == null
									|| workingSwatchColor.getPage().getSwatch().getStatus() == 5)) {
								currentColor.setTexture(null);
							}
							HarmonyHelper.applySwatchColor(app.currentSample, selected, app.lastSwatchCount);
						} else {
							// we add a new color and apply the selected swatch color on it
							ColorSample sample = app.currentSample;
							// Add reapplies the harmony for one more color and writes the pick at
							// the sample's new last position; lastSwatchCount is not changed.
							HarmonyHelper.applyHarmonyType(sample, HarmonyHelper.getHarmonyName(sample.countColors() + 1),
									false);
							ColorSample updatedSample = app.currentSample;
							HarmonyHelper.applySwatchColor(updatedSample, selected, updatedSample.countColors());
						}

						// sampleCopy is refreshed after either choice so it matches the edited
						// sample.
						sampleCopy.copyFrom(app.currentSample);
						// if enable we refresh suggested harmonies button
						if (app.photoPickerMode) {
							Button suggestedHarmoniesButton = (Button) findViewById(R.id.suggestedHarmoniesButton);
							suggestedHarmoniesButton.setEnabled(true);
							suggestedHarmoniesButton.setTextColor(ColorMath.getColor(android.R.color.white));
						}

						String msg = "We call refreshSelectionViews in : "
								+ new Exception().getStackTrace()[0].getMethodName();
						refreshSelectionViews(false);
					}, null, options, 0, colorViewType).show(getFragmentManager(), "ColorSelectNearestColor");
				}
			}

			@Override
			public void onSelectionCleared() {
				// When ClosestColorListView signals it is cleared, we display swatch view
				setColorViewType(1);
			}
		});

		this.closestColorsView
				.setClosestColorsListViewDataSource(new ClosestColorsListView.ClosestColorsDataSource() {

					@Override
					public Swatch getPantoneSwatch() {
						// The reference swatch is looked up by a fixed name on each call.
						return Swatch.findByName("Pantone Solid Coated");
					}

					@Override
					public List<Swatch> getSwatches() {
						return ColorcatchApplication.getInstance().swatches;
					}

					@Override
					public Color getSelectedColor() {
						final ColorcatchApplication app = ColorcatchApplication.getInstance();
						return app.currentSample.getColorByPosition(app.lastSwatchCount);
					}
				});

	}

	/**
	 * Initialize the name search view at first access
	 */
	public final void initNameSearchView() {
		// Inflates the name search stub and binds searchedColors, a list shared by the text
		// watcher and the result list view, so refilling the list and notifying the adapter
		// updates the results.
		View root = ((ViewStub) findViewById(R.id.viewColorsByNameSearch)).inflate();
		EditText colorNameEdit = (EditText) root.findViewById(R.id.editTextSearch);
		final List<SwatchColor> searchedColors = new ArrayList<SwatchColor>();
		colorNameEdit.addTextChangedListener(new TextWatcher() {

			public final void updateSearch(String fieldContent) {
				searchedColors.clear();
				// Searches only from two characters on. The text is matched with LIKE %text%
				// against both search name columns, and results whose swatch is inactive are
				// dropped. Typing r keeps the list empty; typing re lists every match containing
				// re.
				if (fieldContent.length() > 1) {
					WhereCondition cond1 = SwatchColorDao.Properties.NameForSearch.like("%" + fieldContent + "%");
					WhereCondition cond2 = SwatchColorDao.Properties.Name2ForSearch.like("%" + fieldContent + "%");

					QueryBuilder<SwatchColor> swatchColorQueryBuilder = ColorcatchApplication.getInstance().daoSession
							.getSwatchColorDao().queryBuilder();
					swatchColorQueryBuilder.whereOr(cond1, cond2);

					List<SwatchColor> res = swatchColorQueryBuilder.list();
					// only colors of active swatches are kept
					for (SwatchColor color : new ArrayList<SwatchColor>(res)) {
						if (color.getPage().getSwatch().isActive()) {
							searchedColors.add(color);
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// the search text is limited to 20 characters
				if (editable.length() > 0) {
					// Text longer than 20 characters is cut before searching.
					updateSearch(StringUtils.truncate(editable.toString(), 20));
					((SwatchColorListView.SwatchAdapter) searchedSwatchColorsView.getAdapter()).notifyDataSetChanged();
				}
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				// A change that inserts nothing, such as deleting a character, clears the results.
				// afterTextChanged then refills them if text remains, so deleting from red clears
				// the list and then lists matches for re.
				if (count == 0) {
					searchedColors.clear();
					((SwatchColorListView.SwatchAdapter) searchedSwatchColorsView.getAdapter()).notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}
		});

		colorNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// just clear focus for now
				v.clearFocus();
				// Returning false leaves the default editor action handling in place after the
				// focus is cleared.
				return false;
			}
		});
		this.searchedSwatchColorsView = (SwatchColorListView) root.findViewById(R.id.listViewSearchedSwatchColors);
		this.searchedSwatchColorsView.setSwatchColorList(searchedColors);
		this.searchedSwatchColorsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A result tap hides the keyboard, writes the tapped color at the working position
				// and marks it as set, then refreshes sampleCopy and the views.
				hideSearchKeyboard();
				final ColorcatchApplication app = ColorcatchApplication.getInstance();
				// we replace the working color with the selected swatch color
				HarmonyHelper.applySwatchColor(app.currentSample,
						(SwatchColor) searchedSwatchColorsView.getAdapter().getItem(position), app.lastSwatchCount);
				app.currentSample.getColorByPosition(app.lastSwatchCount).setNullSwatchColor(false);
				sampleCopy.copyFrom(app.currentSample);
				String msg = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
				refreshSelectionViews(false);
			}
		});

	}

	/**
	 * Initialize the photoPicker view
	 */
	public final void initPhotoPickerView() {
		// Inflates the photo picker stub and finds the picker nested inside its layout.
		// initPhotoPickerLayout then chooses between the picker and the add-photo layout.
		View rootView = null;
		ViewStub photoPickerStub = (ViewStub) findViewById(R.id.viewColorsByPhotoPicker);
		try {
			rootView = photoPickerStub.inflate();
		} catch (Exception e) {
			String msg = "Error inflating colorByPhotoPickerStub\n" + e;
			rootView = photoPickerStub.inflate();
		}

		if (rootView != null) {
			this.photoPickerView = (ColorPickerView) rootView.findViewById(R.id.colorByPhotoPickerLayout)
					.findViewById(R.id.colorByPhotoPickerView);
			initPhotoPickerLayout();
		}
	}

	/**
	 * Initialize the color picker view
	 */
	public final void initPickerView() {
		// Inflates the wheel picker. A point picked on the wheel starts a closest-color search. A
		// color chosen in the results moves the wheel to it, sets the saturation bar and applies
		// the color to the working position.
		View root = ((ViewStub) findViewById(R.id.viewColorsByPicker)).inflate();

		this.pickerView = (ColorPickerView) root.findViewById(R.id.colorPickerView);
		this.pickerSelectionView = (ColorPickerSelectionView) root.findViewById(R.id.colorPickerSelectionView);
		this.pickerView.setOnColorPickerListener(new ColorPickerView.OnColorPickerListener() {
			@Override
			public void onColorPicked(LabColor pickedColor) {
				pickerSelectionView.searchClosestColors(pickedColor, false);
			}

			@Override
			public void onReady() {
			}
		});

		// We set a listener to update pickerView with the selected color
		this.pickerSelectionView.setOnColorPickerSelectionViewListener(selectedColor -> {
			String msg = "onSelectSwatchColor on colorPickerSelectionView - we picked on color" + selectedColor.getName();

			pickerView.setSwatchColor(selectedColor);

			// we instruct the seekBarSaturation about this swatch saturation
			SeekBar saturationSeekBar = (SeekBar) findViewById(R.id.colorsByPicker).findViewById(R.id.seekBarSaturation);
			// The bar mirrors the picker's saturation: a max of 100 and a saturation of 0.25 give
			// progress 25.
			saturationSeekBar.setProgress((int) (pickerView.getSaturation() * saturationSeekBar.getMax() / 1.0));
			msg = "We have selected swatchColor :" + selectedColor.getDisplayName()
					+ " -- updating ColorSample at position " + ColorcatchApplication.getInstance().lastSwatchCount;
			applySwatchColor(selectedColor);
		});

		// We need to feed this color selection view
		this.pickerSelectionView.setColorPickerSelectionViewDataSource(new ColorPickerSelectionView.ColorPickerDataSource() {

			@Override
			public SwatchColor getSelectedColor() {
				return getWorkingSwatchColor();
			}

			@Override
			public List<Swatch> getSwatches() {
				QueryBuilder<Swatch> qb = ColorcatchApplication.getInstance().daoSession.getSwatchDao().queryBuilder();
				qb.where(SwatchDao.Properties.IsSelectedForSearch.eq(Boolean.valueOf(true)));
				return qb.list();
			}

		});

		SeekBar saturationSeekBar = (SeekBar) root.findViewById(R.id.seekBarSaturation);
		// The bar starts at half its range, 50 for a max of 100.
		saturationSeekBar.setProgress((int) (saturationSeekBar.getMax() * 0.5 / 1.0));

		saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags act, so the programmatic setProgress calls elsewhere do not
				// re-run the search. Progress 40 of 100 sets saturation 0.4 and searches again
				// from the picked color.
				if (fromUser) {
					pickerView.setSaturation(progress / (double) seekBar.getMax());
					pickerSelectionView.searchClosestColors(pickerView.getPickedColor(), false);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Init swatch view from layout
	 */
	public final void initSwatchView() {
		// The nail app gets two grids. One shows swatch colors from the nail list of the working
		// swatch color, or from an empty list when there is none; the other shows the color lists
		// offered by ColorSelectionAdapter. This activity listens to both. Other builds get a
		// recycler of the selected swatch's pages, falling back to defaultSwatch.
		if (this.isNailApp) {
			View layoutView = ((ViewStub) findViewById(R.id.viewColorsBySwatchLaNail)).inflate();
			final ColorcatchApplication app = ColorcatchApplication.getInstance();
			// we get the nail color list of the actual swatchColor
			this.nailColorList = null;

			Color workingColor = app.currentSample.getColorByPosition(app.lastSwatchCount);
			if (workingColor != null) {
				SwatchColor workingSwatchColor = workingColor.resolveSwatchColor();
				if (workingSwatchColor != null) {
					this.nailColorList = NailColorManager.getInstance().getListFor(workingSwatchColor);
				}
			}

			if (this.nailColorList == null) {
				// we create an empty list not related to any SwatchColor
				this.nailColorList = NailColorManager.getInstance().createEmptyList();
			}

			((GridView) layoutView.findViewById(R.id.swatchColorsLaNailGridView))
					.setAdapter(new SwatchColorGridAdapter(this, this, this.nailColorList.getSwatchColors()));
			((GridView) layoutView.findViewById(R.id.colorSelectionLaNailGridView))
					.setAdapter(new ColorSelectionAdapter(this, this));

		} else {
			// we need to display the recycler view
			this.swatchPagesView = (RecyclerView) ((ViewStub) findViewById(R.id.viewColorsBySwatch)).inflate()
					.findViewById(R.id.recyclerViewSwatchPages);
			ColorcatchApplication app = ColorcatchApplication.getInstance();
			if (app.selectedSwatch == null) {
				app.selectedSwatch = app.defaultSwatch;
			}

			swatchPagesView.setLayoutManager(new LinearLayoutManager(this));

			swatchPagesView.setAdapter(new PageListAdapter(app.selectedSwatch.getPages(), selectedSwatchColor -> {
				String msg = String.valueOf(selectedSwatchColor) + " has been selected";
				// the selection is ignored while the list is moving
				if (!swatchPagesView.isComputingLayout()
						&& swatchPagesView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
					applySwatchColor(selectedSwatchColor);
				}
			}));
			if (app.selectedSwatch == null) {
				app.selectedSwatch = app.defaultSwatch;
			}

		}
	}

	/**
	 * initializations for the connected nano
	 */
	public final void initNanoUi() {
		// Prepares the nano layout. Buttons are re-enabled, and the stored image is dropped so
		// showNanoImage shows nothing until a new image arrives. The start and measured layouts
		// are hidden in favour of the manage layout, and the value, help, mode, calibration and
		// info controls are wired before the battery and buttons are refreshed. It stops early
		// without a USB controller, its status or the inflated device view.
		this.nanoButtonsEnabled = true;
		final NanoDevice controller = ColorcatchApplication.getInstance().usbController;
		if (controller == null) {
			return;
		}
		final NanoDeviceState state = controller.status;
		if (state == null) {
			return;
		}
		state.image = null;

		final View contextView = findViewById(R.id.colorsByColorcatch);
		if (contextView == null) {
			Diagnostics.log(Log.ERROR, "ColorSelectActivity", "colorByColorcatchViewInflated is null -- unable to set nanoUI");
			return;
		}

		LinearLayout layoutStart = (LinearLayout) contextView.findViewById(R.id.layoutStartColorcatch);
		LinearLayout colorDisplay = (LinearLayout) contextView.findViewById(R.id.layoutColorDisplay);
		View manageView = contextView.findViewById(R.id.layoutNanoManage);

		layoutStart.setVisibility(View.GONE);
		colorDisplay.setVisibility(View.GONE);
		manageView.setVisibility(View.VISIBLE);

		initLabRgbViews();
		// a click on the values offers to copy them or to change the cmyk profile
		if (getResources().getBoolean(R.bool.show_lab_rgb_values_in_nano_view)) {
			this.labRgbValuesView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The copy and profile dialog opens only when values are displayed;
					// SaveDialogListener matches its labels before any connection check.
					if (StringUtils.isNotEmpty(new String[] { labRgbValuesView.getText().toString() })) {
						CharSequence[] items = { getString(R.string.color_select_copy_to_clipboard),
								getString(R.string.color_select_select_cmyk_profile) };
						SaveDialogListener dialogClickListener = new SaveDialogListener(items);
						AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(ColorSelectActivity.this,
								R.style.Theme_AppCompat_Light_Dialog)).setCancelable(true)
										.setNegativeButton(android.R.string.cancel, null)
										.setTitle(R.string.color_select_colors_value_title)
										.setItems(items, dialogClickListener).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				}
			});
		}

		if (getResources().getBoolean(R.bool.show_color_rating)) {
			this.labHelpView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
							new ContextThemeWrapper(ColorSelectActivity.this, R.style.Theme_AppCompat_Light_Dialog));
					View dialogLayout = getLayoutInflater().inflate(R.layout.alert_lab_message_layout, null);
					// The advice lines are hidden when the build neither lists shop swatches nor
					// can update swatches from the web.
					if (getResources().getStringArray(R.array.shop_swatch_list).length == 0
							&& !getResources().getBoolean(R.bool.canUpdateSwatchFromWeb)) {
						dialogLayout.findViewById(R.id.adviceTextView).setVisibility(View.GONE);
						dialogLayout.findViewById(R.id.adviceTitleTextView).setVisibility(View.GONE);
					}
					dialogBuilder.setView(dialogLayout);
					final AlertDialog dialog = dialogBuilder.create();
					dialog.show();

					// and if we click on layout we close the dialog
					dialogLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
			});
		}

		findViewById(R.id.btnNanoViewMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleNanoMode();
			}
		});

		updateBatteryLevel(true);

		findViewById(R.id.ibCalibrate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ColorSelectActivity.this, NanoConnectionAndCalibrationActivity.class);
				intent.putExtra(getString(R.string.user_calibration), true);
				// Calibration returns through request 1857. onActivityResult then registers this
				// activity as the controller's listener again, one second later.
				startActivityForResult(intent, 1857);
			}
		});
		findViewById(R.id.batteryAndInfoView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NanoDevice nanoDevice = ColorcatchApplication.getInstance().usbController;
				if (nanoDevice != null && nanoDevice.status != null) {
					new NanoSerialDialog().show(getFragmentManager(), "nanoSerial");
				}
			}
		});
		refreshNanoButtons();
	}

	/**
	 * clears the nano colors and the pipette colors
	 */
	public final void clearNanoUi() {

		// Hides the nano selection view and empties both palettes, clearing the lists in place or
		// creating them when null, so the refresh methods always find non-null lists.
		ColorPickerSelectionView selectionColorPickerView = (ColorPickerSelectionView) findViewById(
				R.id.colorPickerSelectionNanoView);
		selectionColorPickerView.setVisibility(View.INVISIBLE);

		// Remove all view in ColorDisplay
		LinearLayout displayLayout = (LinearLayout) findViewById(R.id.layoutNanoColorDisplay);
		displayLayout.removeAllViews();
		initLabRgbViews();
		if (this.nanoColors == null) {
			this.nanoColors = new ArrayList<ColorSegment>();
		} else {
			this.nanoColors.clear();
		}

		// and remove all pipette colors
		LinearLayout pipetteColorsLayout = (LinearLayout) findViewById(R.id.layoutNanoPipetteColors);
		pipetteColorsLayout.removeAllViews();
		if (this.pipetteColors == null) {
			this.pipetteColors = new ArrayList<ColorSegment>();
		} else {
			this.pipetteColors.clear();
		}

	}

	/**
	 * leaves the imaging mode of the nano before pausing
	 */
	public final void syncNanoState() {
		// Runs before the screen pauses or changes view. In state 8 it runs the state 8 branch of
		// toggleNanoMode, which computes colors from the stored image if one exists, and with LED
		// state 0 the LEDs are scheduled off again. Without a controller, USB monitoring is
		// switched off.
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		NanoDevice controller = app.usbController;
		if (controller != null) {
			if (controller.status.state == 8) {
				this.toggleNanoMode();
				if (app.usbController.ledState == 0) {
					app.usbController.scheduleLedsOff();
				}
				refreshNanoButtons();
			}
		} else {
			app.usbMonitoring = false;
		}
	}

	/**
	 * switches the nano between connected and imaging states
	 */
	public final void toggleNanoMode() {
		// Removes any static pipette first, then acts on the device state.
		ColorcatchApplication app = ColorcatchApplication.getInstance();
		RelativeLayout movingLayout = (RelativeLayout) findViewById(R.id.pipetteMovingLayout);
		if (movingLayout != null && this.pipetteView != null) {
			movingLayout.removeView(this.pipetteView);
		}

		NanoDevice controller = app.usbController;
		if (controller != null) {
			NanoDeviceState nanoDeviceState = controller.status;
			if (nanoDeviceState != null) {
				String msg = "We change button action mode nanoDeviceState is " + nanoDeviceState.state;
				if (nanoDeviceState.state == 3 || nanoDeviceState.state == 8) {
					// From state 3 the nano enters imaging mode. The palettes are cleared, the
					// next image is marked for processing, and the mode button stays disabled
					// until the first image arrives in onEepromReceived.
					if (nanoDeviceState.state == 3) {
						this.isImageToTreat = true;
						this.clearNanoUi();
						nanoDeviceState.state = 8;
						this.nanoButtonsEnabled = false;
						controller.startGetImage();
					} else {
						// In state 8, isImageToTreat false makes onEepromReceived skip exactly one
						// buffer and rearm the flag. The LEDs are scheduled off, the buttons
						// re-enabled and the stored image shown with color computation.
						this.isImageToTreat = false;
						controller.scheduleLedsOff();
						this.nanoButtonsEnabled = true;
						showNanoImage(true);
					}
				}
			}
		}
		refreshNanoButtons();
	}

	/**
	 * Discards edits of type 0 and 1 samples and finishes; canFinishOnStop true makes onStop add
	 * the close extra.
	 */
	public void cancelColorEditing(View view) {
		// this method will cancel all modifications to current ColorSample
		final ColorcatchApplication app = ColorcatchApplication.getInstance();

		ColorSample workingColorSample = app.currentSample;

		if (workingColorSample != null && workingColorSample.getSampleType() != null
				&& (app.currentSample.getSampleType() == 0 || app.currentSample.getSampleType() == 1)) {
			app.currentSample.clearAll();
		}

		this.canFinishOnStop = true;
		finish();
	}

	public void choosePictureFromLibrary(View view) {
		// The flags are set before the gallery opens so onStop does not add the close extra.
		this.canFinishOnStop = false;
		ColorcatchApplication.getInstance().paused = true;
		pickFromGallery();
	}

	public void displayActionSelectionView(View view) {
		// The email option is always offered, sharing only when the application allows it and
		// export only when the build enables it; SaveDialogListener acts on the chosen label.
		List<String> dialogChoicesList = new ArrayList<String>();

		dialogChoicesList.add(getString(R.string.global_send_by_email));

		if (ColorcatchApplication.getInstance().canShare) {
			dialogChoicesList.add(getString(R.string.facebook_share_project_with_twitter));
		}

		if (getResources().getBoolean(R.bool.canExport)) {
			dialogChoicesList.add(getString(R.string.import_export_colorsample));
		}

		CharSequence[] items = new CharSequence[dialogChoicesList.size()];
		dialogChoicesList.toArray(items);

		DialogInterface.OnClickListener dialogClickListener = new SaveDialogListener(items);

		String msg = "displayActionSelectionView method : canFinishOnStop is set to = " + canFinishOnStop;
		AlertDialog dialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog))
						.setCancelable(true).setItems(items, dialogClickListener).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void displayFullScreenColorSampleView(View view) {
		// The nail app opens the skin and nail length screen with request 3718, which refreshes
		// the views on return. Other builds open the full-screen sample with request 1776, which
		// has no dedicated result branch.
		this.canFinishOnStop = false;
		if (this.isNailApp) {
			startActivityForResult(new Intent(ColorcatchApplication.getAppContext(),
					SkinAndNailLengthSelectActivity.class), 3718);
		} else {
			startActivityForResult(new Intent(ColorcatchApplication.getAppContext(),
					FullScreenColorSampleActivity.class), 1776);
		}
	}

	public void displayInternetStore(View view) {
		// Color-design builds open harmony selection like the suggested harmonies button. Other
		// builds open the store with request 1854, but only when checkConnection passes.
		if (getResources().getBoolean(R.bool.color_design_type)) {
			// holding current sample to send
			sampleCopy.copyFrom(ColorcatchApplication.getInstance().currentSample);
			Intent harmonyIntent = new Intent(ColorcatchApplication.getAppContext(), HarmonySelectActivity.class);
			this.canFinishOnStop = false;
			startActivityForResult(harmonyIntent, 6340);
		} else if (InternetUtils.checkConnection(this)) {
			this.canFinishOnStop = false;
			startActivityForResult(new Intent(ColorcatchApplication.getAppContext(), InternetStoreActivity.class), 1854);
		}
	}

	public void displaySwatchSelectionView(View view) {
		// The current swatch id and whether the current view type is other than the swatch view
		// are passed along; the result comes back as request 352.
		Intent swatchSelectIntent = new Intent(getApplicationContext(), SwatchSelectionActivity.class);
		swatchSelectIntent.putExtra("swatchId", ColorcatchApplication.getInstance().selectedSwatch.getId());
		swatchSelectIntent.putExtra("is_closest_color_view_type", colorViewType != 1);
		this.canFinishOnStop = false;
		startActivityForResult(swatchSelectIntent, 352);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result restores paused and canFinishOnStop. A result carrying the close extra
		// finishes this activity too, passing the same data back so each activity in the chain
		// closes in turn. A stored sample is cleared first; a new one is left alone.
		super.onActivityResult(requestCode, resultCode, data);

		String msg = "onActivityResult : canFinishOnStop is set to = " + canFinishOnStop + " ** Request Code is : "
				+ requestCode + " ** Result Code : " + resultCode;

		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		app.paused = false;
		this.canFinishOnStop = true;

		// portrait orientation is forced back on phones before Android 8
		if (!getResources().getBoolean(R.bool.is_tablet) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		if (data != null && data.getBooleanExtra("close", false)) {
			if (!app.currentSample.isNew()) {
				app.currentSample.clearAll();
			}
			setResult(RESULT_CANCELED, data);
			finish();
		} else {
			switch (requestCode) {
				// SWATCH SELECT ACTIVITY RESULT
				case 352:
					msg = "onActivityResult for swatchSelectionActivity " + resultCode;
					// The closest-view flag is read from this activity's own launching intent. A
					// result that passes the checks switches to the returned swatch via
					// changeSwatch; an id not found in the database only refreshes.
					if (resultCode == RESULT_OK && !getIntent().getBooleanExtra("is_closest_color_view_type", false)
							&& data != null) {
						// we get the selected swatch from DB
						QueryBuilder<Swatch> qb = app.daoSession.getSwatchDao().queryBuilder();
						qb.where(SwatchDao.Properties.Id.eq(Long.valueOf(data.getLongExtra("newSwatchId", 0L))));
						Swatch newSwatch = qb.unique();
						if (newSwatch != null) {
							this.changeSwatch(newSwatch);
						} else {
							msg = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
							refreshSelectionViews(false);
						}
					}
					break;

				// DISCOVERABLE REQUEST RESULT
				case 1247:
					if (resultCode == RESULT_CANCELED) {
						this.setColorcatchViewType(1);
					}
					break;

				// NANO CALIBRATION RESULT
				case 1857:
					if (ColorcatchApplication.getInstance().usbMonitoring) {
						// The listener is registered again after a one-second delay once
						// calibration has returned.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ColorcatchApplication.getInstance().usbController.setListener(ColorSelectActivity.this,
										ColorSelectActivity.this);
							}
						}, 1000L);
					}
					break;

				// COUNTRY SELECTION RESULT
				case 3240:
					if (resultCode == RESULT_OK) {
						openShopUrl();
					}
					break;

				// HARMONY SELECTION RESULT
				case 6340:
					if (resultCode == RESULT_OK) {
						sampleCopy.copyFrom(app.currentSample);
					}
					refreshSelectionViews(false);
					break;

				// TEXTURE SELECTION RESULT, NAILS PREVIEW RESULT (working colour may have changed)
				case 6342:
				case 3718:
					refreshSelectionViews(false);
					break;

				case 6355:
					if (resultCode == RESULT_CANCELED) {
						msg = "Result Canceled for Network_setting_activity_request_Code : canFinishOnStop is "
								+ canFinishOnStop + " -- CallExternalProcess is " + app.paused;
					}
					break;

				// CAMERA PICTURE RESULT
				case 1337:
					// Camera results load without a URI, while gallery results need data to supply
					// one.
					if (resultCode == RESULT_OK) {
						this.loadPickedImage(requestCode, null);
					}
					break;

				// GALLERY PICTURE RESULT
				case 1338:
					if (resultCode == RESULT_OK && data != null) {
						this.loadPickedImage(requestCode, data.getData());
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Load an image picked from gallery or camera
	 * 
	 * @param requestCode used to identify the loader
	 */
	public final void loadPickedImage(int requestCode, Uri uri) {
		// we need to display a progressBar
		this.progressDialog = ProgressHud.showDialog(this, null, getString(R.string.global_in_progress), true, false,
				null);

		// The HUD is shown first and stored in progressDialog; ImageLoadThread dismisses it on the
		// UI thread once loading ends.
		new ImageLoadThread(this, requestCode, uri).start();
	}

	@Override
	public void onBackPressed() {
		// Back discards edits of type 0 and 1 samples and returns RESULT_CANCELED; canFinishOnStop
		// also lets onStop add the close extra.
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		if (app.currentSample.getSampleType() == 0 || app.currentSample.getSampleType() == 1) {
			app.currentSample.clearAll();
		}

		this.canFinishOnStop = true;
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	public void onColorcatch3ImageClick(View view) {
		// Information dialog only; both buttons do nothing.
		ConfirmDialog.newInstance(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onPositiveClick(int dialogId) {
			}

			@Override
			public void onNegativeClick(int dialogId) {
			}
		}, "COLORCATCH 3", getString(R.string.colorcatch_manager_connect_colorcatch), -1, 0, false)
				.show(getFragmentManager(), "Colorcatch3ImageClick");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// When onCreate skipped setup (a phone in landscape), the first configuration change
		// performs it, cancelling and finishing when there is no sample. In the photo picker view
		// with the add-photo layout visible, that layout is replaced by a freshly inflated one at
		// the same child index, still showing the add-photo part. Any static pipette is removed.
		super.onConfigurationChanged(newConfig);

		if (!this.viewsInitialized && setupColorSelectView()) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		if (this.colorViewType == 5) {
			// when the add photo layout is visible, we recreate the photo picker view
			View rootView = findViewById(R.id.colorsByPhotoPicker);
			View picpLinearLayout = rootView.findViewById(R.id.homepageColorByPhotoPickerLinearLayout);
			if (picpLinearLayout != null && picpLinearLayout.getVisibility() == View.VISIBLE) {
				ViewGroup parent = (ViewGroup) rootView.getParent();
				int index = parent.indexOfChild(rootView);
				parent.removeView(rootView);
				View newRootView = LayoutInflater.from(rootView.getContext())
						.inflate(R.layout.colors_by_photo_picker, parent, false);
				parent.addView(newRootView, index);

				View photoPickerLayout = newRootView.findViewById(R.id.colorByPhotoPickerLayout);
				View emptyPhotoPickerLayout = newRootView.findViewById(R.id.homepageColorByPhotoPickerLinearLayout);
				photoPickerLayout.setVisibility(View.GONE);
				emptyPhotoPickerLayout.setVisibility(View.VISIBLE);
			}

		}
		if (this.pipetteView != null) {
			((RelativeLayout) findViewById(R.id.pipetteMovingLayout)).removeView(this.pipetteView);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the painting flag, photo picker mode, texture availability, starting view type (1
		// by default) and nail-app flag from the intent and the package before setup. Setup runs
		// only on tablets or outside landscape; otherwise onConfigurationChanged performs it
		// later.
		super.onCreate(savedInstanceState);

		this.viewsInitialized = false;
		this.isPainting = getIntent().getBooleanExtra("isPaintingActivity", false);
		ColorcatchApplication.getInstance().photoPickerMode = getIntent().getBooleanExtra("isColorDesign", false);
		this.hasTextures = ColorcatchApplication.getInstance().appInstaller.hasTextures();
		String msg = "onCreate method : canFinishOnStop is set to = " + canFinishOnStop;

		this.colorViewType = getIntent().getIntExtra("colorViewType", 1);
		this.isNailApp = getPackageName().contains("nailbrand");
		this.swatchColorHeight = (int) getResources().getDimension(R.dimen.swatch_color_in_swatch_page_height);

		msg = "ColorViewType is :" + Color.creationTypeToString(this.colorViewType);

		// views are set up on tablets or when not in landscape mode
		if ((getResources().getBoolean(R.bool.is_tablet)
				|| getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
				&& setupColorSelectView()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// we clear any drawing cache if needed
		GridView grid = (GridView) findViewById(R.id.colorSampleGridView);
		if (grid != null && grid.getAdapter() != null) {
			((ColorSampleGridAdapter) grid.getAdapter()).release(grid);
		}

		ViewFlipper imageFlipper = (ViewFlipper) findViewById(R.id.imageFlipper);
		if (imageFlipper != null) {
			ColorSampleRenderer.releaseView(imageFlipper);
		}
		if (grid != null) {
			ColorSampleRenderer.releaseView(grid);
		}

		if (this.pickerView != null) {
			this.pickerView.clear();
			ColorSampleRenderer.releaseView(this.pickerView);
			this.pickerView = null;
		}

		if (this.photoPickerView != null) {
			this.photoPickerView.clear();
			ColorSampleRenderer.releaseView(this.photoPickerView);
			this.photoPickerView = null;
		}

		if (this.pickerSelectionView != null) {
			this.pickerSelectionView.reset();
			ColorSampleRenderer.releaseView(this.pickerSelectionView);
			this.pickerSelectionView = null;
		}

		if (this.photoPickerSelectionView != null) {
			this.photoPickerSelectionView.reset();
			ColorSampleRenderer.releaseView(this.photoPickerSelectionView);
			this.photoPickerSelectionView = null;
		}

		if (this.searchedSwatchColorsView != null) {
			this.searchedSwatchColorsView.recycleViews();
			this.searchedSwatchColorsView.setAdapter(null);

			EditText editText = (EditText) findViewById(R.id.editTextSearch);
			if (editText != null) {
				editText.setOnEditorActionListener(null);
				ColorSampleRenderer.releaseView(editText);
			}
			ColorSampleRenderer.releaseView(this.searchedSwatchColorsView);
			this.searchedSwatchColorsView = null;
		}

		if (this.measuredColors != null) {
			this.measuredColors.clear();
			this.measuredColors = null;
		}

		if (this.closestColorsView != null) {
			this.closestColorsView.setAdapter(null);
			ColorSampleRenderer.releaseView(this.closestColorsView);
			this.closestColorsView = null;
		}

		if (this.swatchPagesView != null) {
			ColorSampleRenderer.releaseView(this.swatchPagesView);
		}

		this.sampleCopy = null;

		releasePhotoPicker();

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key releases go through cancelColorEditing and are consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelColorEditing(null);
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	public void onNanoImageClick(View view) {
		ConfirmDialog.newInstance(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onPositiveClick(int dialogId) {
			}

			@Override
			public void onNegativeClick(int dialogId) {
			}
		}, "COLORCATCH NANO", getString(R.string.nano_intro_message), -1, 0, false)
				.show(getFragmentManager(), "NanoImageClick");

	}

	@Override
	public void onPause() {
		// An active USB session leaves imaging mode before the pause.
		if (ColorcatchApplication.getInstance().usbMonitoring) {
			this.syncNanoState();
		}
		super.onPause();

	}

	@Override
	public void onRestart() {
		super.onRestart();
		this.canFinishOnStop = true;
		ColorcatchApplication.getInstance().paused = false;

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the working position saved in onSaveInstanceState under workingColorPos.
		ColorcatchApplication.getInstance().lastSwatchCount = savedInstanceState.getInt("workingColorPos");
	}

	@Override
	public void onResume() {
		super.onResume();
		Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "+++ ON RESUME +++");
		ColorcatchApplication.getInstance().paused = false;
		this.canFinishOnStop = true;

		// Resuming on the device view reinitialises it: with USB monitoring the nano UI is
		// rebuilt. Otherwise a connected colorcatch shows state 0 and an unconnected one is set up
		// again.
		if (ColorcatchApplication.getInstance().usbMonitoring) {
			if (this.colorViewType == 2) {
				Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "On resume we set Nano UI");
				initNanoUi();
			}
		} else if (this.colorViewType == 2) {
			if (ColorcatchApplication.getInstance().colorcatchConnected) {
				Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "Colorcatch3 connected - we set paired view");
				setColorcatchViewType(0);
			} else {
				Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "On resume we set initColorcatchSelectActivity");
				initColorcatchView();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The view type goes into the launching intent because onCreate reads colorViewType from
		// it when the activity is recreated.
		savedInstanceState.putInt("workingColorPos", ColorcatchApplication.getInstance().lastSwatchCount);
		if (getIntent() != null) {
			// we need to set appropriate view type on reenter
			getIntent().putExtra("colorViewType", this.colorViewType);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	public void onSegmentClosestColorClickListener(View view) {
		// Each segment handler sets the view type before selecting its button. setColorViewType
		// deselects the previously stored button, so reversing the order would deselect the new
		// one.
		setColorViewType(4);
		selectSegmentButton(R.id.segmentClosest);
	}

	public void onSegmentColorSearchClickListener(View view) {
		setColorViewType(3);
		selectSegmentButton(R.id.segmentColorSearch);
	}

	public void onSegmentColorcatchClickListener(View view) {
		setColorViewType(2);
		selectSegmentButton(R.id.segmentNano);
	}

	public void onSegmentPhotoPickerClickListener(View view) {
		// Choosing the photo segment also switches the application into photo picker mode, which
		// saving and setWorkingPhoto check.
		ColorcatchApplication.getInstance().photoPickerMode = true;
		setColorViewType(5);
		selectSegmentButton(R.id.segmentPhotoPicker);
	}

	public void onSegmentSwatchClickListener(View view) {
		setColorViewType(1);
		selectSegmentButton(R.id.segmentSwatch);
	}

	public void onSegmentWheelClickListener(View view) {
		setColorViewType(0);
		selectSegmentButton(R.id.segmentWheel);
	}

	@Override
	public void onStart() {
		super.onStart();
		this.canFinishOnStop = true;
		ColorcatchApplication.getInstance().paused = false;
	}

	@Override
	public void onStop() {
		// With USB monitoring, stopping cancels a pending color computation and sets a device in
		// state 8 back to 3. While canFinishOnStop is still true, the result becomes
		// RESULT_CANCELED with the close extra, which this screen's onActivityResult treats as a
		// request to close as well; external launches clear the flag beforehand.
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		if (app.usbMonitoring) {
			AsyncTask task = this.computeColorsTask;
			if (task != null) {
				task.cancel(true);
				NanoDevice nanoController = app.usbController;
				if (nanoController != null) {
					NanoDeviceState state = nanoController.status;
					if (state.state == 8) {
						state.state = 3;
					}
				}
			}
		}
		String msg = "onStop method : canFinishOnStop is set to = " + canFinishOnStop;
		if (this.canFinishOnStop) {
			// the calling activity is told to close too
			Intent data = new Intent();
			data.putExtra("close", true);
			setResult(RESULT_CANCELED, data);
		}

		super.onStop();

	}

	/**
	 * Re-syncs the shown selection view with the working color, then the sample grid and the
	 * toolbar. smooth true comes from grid drags and taps and also moves the wheel picker. The
	 * grid is refreshed before the toolbar so selectedSwatch is set when its name is read.
	 */
	public void refreshSelectionViews(boolean smooth) {

		String msg = "Passing in refreshSelectionViews - view type = " + Color.viewTypeToString(this.colorViewType);
		final ColorcatchApplication app = ColorcatchApplication.getInstance();

		if (app.currentSample == null) {
			return;
		}

		msg = "Working Color pos = " + app.lastSwatchCount;
		Color workingColor = app.currentSample.getColorByPosition(app.lastSwatchCount);
		SwatchColor workingSwatchColor = null;

		if (workingColor != null) {
			workingSwatchColor = workingColor.resolveSwatchColor();
			if (this.isNailApp && workingSwatchColor != null) {
				showNailSelection(workingSwatchColor);
			}
		}

		switch (this.colorViewType) {
			case 0:
				// The wheel is moved only on smooth refreshes; picks made on the wheel itself
				// refresh with smooth false after the wheel has already moved.
				if (workingSwatchColor != null && smooth) {
					pickerView.setSwatchColor(workingSwatchColor);
					// we instruct the seekBarSaturation about this swatch saturation
					SeekBar saturationSeekBar = (SeekBar) findViewById(R.id.colorsByPicker)
							.findViewById(R.id.seekBarSaturation);
					saturationSeekBar.setProgress((int) (pickerView.getSaturation() * saturationSeekBar.getMax() / 1.0));
					pickerSelectionView.searchClosestColors(workingSwatchColor.getLabColor(), false);
				}
				break;
			case 1:
				if (this.isNailApp) {
					Color workingColor1 = app.currentSample.getColorByPosition(app.lastSwatchCount);
					if (workingColor1 != null && workingColor1.resolveSwatchColor() != null) {
						// The nail grid selects the working swatch color's index in the nail list;
						// -1 means it is not in the list and nothing changes.
						int position1 = this.nailColorList.getSwatchColors().indexOf(workingSwatchColor);
						if (position1 != -1) {
							GridView swatchGrid = (GridView) findViewById(R.id.swatchColorsLaNailGridView);
							SwatchColorGridAdapter swatchColorGridAdapter = (SwatchColorGridAdapter) swatchGrid.getAdapter();
							if (swatchColorGridAdapter != null) {
								swatchColorGridAdapter.setSwatchColors(this.nailColorList.getSwatchColors());
								swatchColorGridAdapter.setSelectedPosition(position1);
							}
							msg = "We set selection at pos " + position1;
							swatchGrid.smoothScrollToPosition(position1);
						}
					}
				} else {
					PageListAdapter pageListAdapter = (PageListAdapter) swatchPagesView.getAdapter();

					if (pageListAdapter != null) {
						if (app.selectedSwatch != null) {
							msg = "We set swatch in refreshSelectionViews : " + app.selectedSwatch.getName();
							pageListAdapter.setSwatchColors(app.selectedSwatch.getPages());
						}

						if (workingSwatchColor != null) {
							pageListAdapter.setSelectedColor(workingSwatchColor);
							int position = pageListAdapter.getPositionOf(workingSwatchColor);
							if (position != -1) {
								// the selected color is moved to the middle of the list
								((LinearLayoutManager) swatchPagesView.getLayoutManager()).scrollToPositionWithOffset(
										position, swatchPagesView.getMeasuredHeight() / 2 - swatchColorHeight);
							}
						}
					}

				}
				break;
			case 4:
				closestColorsView.invalidateViews();
				break;
			case 5:
				initPhotoPickerLayout();
				break;
			default:
				break;
		}

		refreshColorSampleGrid();
		updateToolbarState();
	}

	/**
	 * Used for measured colors. It writes the color at the working position and refreshes only the
	 * grid and toolbar, leaving the device view on screen. Unlike applySwatchColor, it keeps the
	 * texture.
	 */
	public void setSelectedSwatchColor(SwatchColor swatchColor) {
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		HarmonyHelper.applySwatchColor(app.currentSample, swatchColor, app.lastSwatchCount);
		app.currentSample.getColorByPosition(app.lastSwatchCount).setNullSwatchColor(false);
		sampleCopy.copyFrom(app.currentSample);
		refreshColorSampleGrid();
		updateToolbarState();
	}

	public void showAppPreferences(View view) {
		// we display preferences only when using main package
		if (getPackageName().contains("acme_paints")) {
			Intent i = new Intent(this, ColorcatchPassRequestActivity.class);
			i.putExtra("viewType", 3);
			startActivityForResult(i, 1778);
		}
	}

	public void showNailSelection(SwatchColor swatchColor) {
		// A null swatch color, as passed by addColorToColorSample, is handed to getListFor as is.
		this.nailColorList = NailColorManager.getInstance().getListFor(swatchColor);
		GridView colorGridView = (GridView) findViewById(R.id.colorSelectionLaNailGridView);
		if (colorGridView != null) {
			ColorSelectionAdapter colorAdapter = (ColorSelectionAdapter) colorGridView.getAdapter();
			if (colorAdapter != null) {
				colorAdapter.setColorList(this.nailColorList);
			}
		}
	}

	/**
	 * @param view
	 *            for taking a full size Picture
	 */
	public void takeAPicture(View view) {
		// As with the gallery, the flags stop onStop from adding the close extra while the camera
		// is open.
		this.canFinishOnStop = false;
		ColorcatchApplication.getInstance().paused = true;
		takePicture();
	}

	@Override
	public void onBluetoothOn(ColorcatchDevice device) {
		super.onBluetoothOn(device);
		// Only the device view reacts, switching to state 1.
		if (this.colorViewType == 2) {
			setColorcatchViewType(1);
		}
		Diagnostics.log(Log.VERBOSE, "ColorSelectActivity", "Bluetooth turned on");
	}

	@Override
	public void onDeviceConnected(ColorcatchDevice device) {
		Diagnostics.log(Log.INFO, "ColorSelectActivity", "**** Colorcatch Connected ****");

		// On the device view, a connection asks for a password first when three things hold: the
		// build updates swatches from the web, a serial is stored, and no password is. Otherwise
		// state 0 is shown.
		if (this.colorViewType == 2) {
			String pairedRemoteDeviceName = ColorcatchApplication.getInstance().applicationState.getColorcatchSN();
			String password = ColorcatchApplication.getInstance().applicationState.getColorcatchPass();
			Diagnostics.log(Log.DEBUG, "ColorSelectActivity",
					"Serial is : " + pairedRemoteDeviceName + " --- and package name is " + getPackageName());
			if (getResources().getBoolean(R.bool.canUpdateSwatchFromWeb)
					&& StringUtils.isNotEmpty(new String[] { pairedRemoteDeviceName })
					&& StringUtils.isEmpty(new String[] { password })) {
				Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "We launch pass request activity");
				startActivityForResult(new Intent(this, ColorcatchPassRequestActivity.class), 1778);
			} else {
				Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "We launch standard connection view");
				setColorcatchViewType(0);
			}
		}
	}

	@Override
	public void onDeviceDisconnected(ColorcatchDevice device) {
		Diagnostics.log(Log.WARN, "ColorSelectActivity", "**** Colorcatch disconnected ****");
		// Disconnection on the device view discards measurements and shows state 4.
		if (this.colorViewType == 2) {
			resetMeasuredColors();
			setColorcatchViewType(4);
		}
	}

	@Override
	public void onColorcatchPaired(ColorcatchDevice device) {
		Diagnostics.log(Log.INFO, "ColorSelectActivity", "Colorcatch Paired");
		if (this.colorViewType == 2) {
			this.setColorcatchViewType(1);
		}
	}

	@Override
	public void onButtonStatus(boolean flashModeOn) {
		// A button press in flash mode toggles imaging; toggleNanoMode touches views, so it is
		// posted to the UI thread.
		if (this.colorViewType == 2 && flashModeOn) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toggleNanoMode();
				}
			});
		}
	}

	/**
	 * updates the battery level according to connected state
	 * 
	 * @param connected indicates if we have a connected device with a valid level
	 */
	public final void updateBatteryLevel(boolean connected) {
		// Without a controller or status, the bar is greyed at 0 whatever connected says.
		// Otherwise the level is clamped to 0..100 and colored: above 20 green, 11 to 20 orange,
		// 10 and below red, so 15 shows orange.
		final NanoDevice controller = ColorcatchApplication.getInstance().usbController;
		int level;

		if (controller != null && controller.status != null) {
			level = controller.status.batteryLevel;
		} else {
			connected = false;
			level = 0;
		}
		ProgressBar barMode = (ProgressBar) findViewById(R.id.pbBattery);
		barMode.setAlpha(connected ? 1.0F : 0.4F);
		barMode.setProgress(connected ? ColorMath.clamp(level, 0, 100) : 0);
		TextView batteryLevel = (TextView) findViewById(R.id.batteryLevelTextView);
		batteryLevel.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);

		if (connected) {
			findViewById(R.id.ivBatteryBorder).setVisibility(View.VISIBLE);

			if (level > 20) {
				barMode.setProgressDrawable(ColorMath.getDrawable(R.drawable.battery_progressbar_green));
			} else if (level > 10) {
				barMode.setProgressDrawable(ColorMath.getDrawable(R.drawable.battery_progressbar_orange));
			} else {
				barMode.setProgressDrawable(ColorMath.getDrawable(R.drawable.battery_progressbar_red));
			}
			batteryLevel.setText(getString(R.string.battery_level, Integer.valueOf(level)));
		}
	}

	/**
	 * sets the colorcatch layout for the given state
	 */
	public void setColorcatchViewType(int state) {
		// The state is stored before any view work. If the device view is missing it is inflated
		// first; inflateColorcatchView may itself call initColorcatchView and set another state,
		// but this call then continues and applies the requested one. Each case chooses which
		// start texts, measured-color list and discovery buttons are visible.
		this.colorcatchState = state;
		View contextView = findViewById(R.id.colorsByColorcatch);
		if (contextView == null) {
			Diagnostics.log(Log.WARN, "ColorSelectActivity",
					"colorByColorcatchViewInflated is null on setColorCatchView for viewType " + state, true);
			inflateColorcatchView();
			contextView = findViewById(R.id.colorsByColorcatch);
		}
		LinearLayout startLayout = (LinearLayout) contextView.findViewById(R.id.layoutStartColorcatch);
		LinearLayout closestColorsLayout = (LinearLayout) contextView.findViewById(R.id.layoutColorDisplay);

		Button permanenceButton = (Button) contextView.findViewById(R.id.buttonDiscoverDevice);
		ImageButton discoverButton = (ImageButton) contextView.findViewById(R.id.buttonDiscoverNewDevice);
		TextView topTextView = (TextView) contextView.findViewById(R.id.textViewColorcatchFirstLine);
		TextView bottomTextView = (TextView) contextView.findViewById(R.id.textViewColorcatchSecondLine);

		switch (state) {
			case 0:
				startLayout.setVisibility(View.VISIBLE);
				closestColorsLayout.setVisibility(View.GONE);
				topTextView.setText(R.string.colorcatch_manager_device_connected_measure);
				topTextView.setVisibility(View.VISIBLE);
				bottomTextView.setVisibility(View.GONE);
				permanenceButton.setVisibility(View.GONE);
				discoverButton.setVisibility(View.GONE);
				findViewById(R.id.colorcatchNanoLayout).setVisibility(View.GONE);
				findViewById(R.id.textViewConnectColorcatch).setVisibility(View.GONE);
				break;
			case 1:
				startLayout.setVisibility(View.VISIBLE);
				closestColorsLayout.setVisibility(View.GONE);
				topTextView.setText(R.string.colorcatch_manager_connect_colorcatch);
				topTextView.setVisibility(View.VISIBLE);

				// Case 1 offers the permanence button when a device is paired, and otherwise the
				// discover button with a start hint.
				if (ColorcatchDevice.isPaired()) {
					permanenceButton.setVisibility(View.VISIBLE);
					discoverButton.setVisibility(View.GONE);
					bottomTextView.setVisibility(View.GONE);
				} else {
					bottomTextView.setText(R.string.colorcatch_manager_start_colorcatch);
					permanenceButton.setVisibility(View.GONE);
					discoverButton.setVisibility(View.VISIBLE);
					bottomTextView.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				startLayout.setVisibility(View.VISIBLE);
				closestColorsLayout.setVisibility(View.GONE);
				topTextView.setText(R.string.colorcatch_manager_connect_colorcatch);
				bottomTextView.setText(R.string.colorcatch_manager_start_colorcatch_discover);
				topTextView.setVisibility(View.VISIBLE);
				bottomTextView.setVisibility(View.VISIBLE);
				permanenceButton.setVisibility(View.GONE);
				discoverButton.setVisibility(View.GONE);
				break;
			case 3:
				startLayout.setVisibility(View.GONE);
				closestColorsLayout.setVisibility(View.VISIBLE);
				break;
			case 4:
				startLayout.setVisibility(View.VISIBLE);
				closestColorsLayout.setVisibility(View.GONE);
				topTextView.setText(R.string.colorcatch_manager_connect_colorcatch);
				topTextView.setVisibility(View.VISIBLE);
				bottomTextView.setText(R.string.colorcatch_manager_bluetooth_off);
				bottomTextView.setVisibility(View.VISIBLE);
				permanenceButton.setVisibility(View.GONE);
				discoverButton.setVisibility(View.VISIBLE);
				findViewById(R.id.colorcatchNanoLayout).setVisibility(View.VISIBLE);
				findViewById(R.id.textViewConnectColorcatch).setVisibility(View.VISIBLE);
				break;
			case 5:
				startLayout.setVisibility(View.VISIBLE);
				closestColorsLayout.setVisibility(View.GONE);
				topTextView.setText(R.string.colorcatch_manager_bluetooth_not_supported);
				topTextView.setVisibility(View.VISIBLE);
				bottomTextView.setVisibility(View.GONE);
				permanenceButton.setVisibility(View.GONE);
				discoverButton.setVisibility(View.GONE);
				break;
		}

	}

	/**
	 * @param segmentId the segment button to select
	 */
	public final void selectSegmentButton(int segmentId) {
		// The button is remembered so the next setColorViewType can deselect and untint it.
		selectedSegmentButton = (ImageButton) findViewById(segmentId);
		selectedSegmentButton.setSelected(true);
		if (getResources().getBoolean(R.bool.tint_tab_icon)) {
			selectedSegmentButton.setColorFilter(ColorMath.getColor(R.color.segment_icon_selected_color));
		}
	}

	/**
	 * Inflate the layout for colorcatch view when needed
	 */
	public final void inflateColorcatchView() {
		((ViewStub) findViewById(R.id.viewColorsByColorcatch)).inflate();
		if (ColorcatchApplication.getInstance().usbMonitoring) {
			ColorcatchApplication.getInstance().usbController.setListener(this, this);
			initNanoUi();
		} else {
			initColorcatchView();
		}
	}

	/**
	 * Method to ensure we are discoverable
	 */
	@SuppressLint("MissingPermission")
	public final void ensureDiscoverable() {
		Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "Ensure deivce is discoverable");
		// Discoverability is requested only when the adapter is not already discoverable; a
		// refusal returns as request 1247 and shows state 1.
		if (BluetoothAdapter.getDefaultAdapter().getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), 1247);
		}
	}

	/**
	 * sets the loaded photo as working photo
	 */
	public void setWorkingPhoto(Bitmap finalBitmap) {
		// The bitmap is kept as the application's photo only in photo picker mode or a
		// color-design build. Without a current sample, a new empty type 0 sample with the custom
		// one-color harmony is created and its first position made the working one. In view type 5
		// the refresh then shows the picker on the photo.
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		if (app.photoPickerMode || getResources().getBoolean(R.bool.color_design_type)) {
			app.currentBitmap = finalBitmap;
		}
		// We don't have any working ColorSample, so we create an empty one
		if (app.currentSample == null) {
			ColorSample newColorSample = new ColorSample();
			newColorSample.setCreationDate(new Date());
			newColorSample.setSampleType(Integer.valueOf(0));
			newColorSample.setName("-");
			newColorSample.setHarmony(HarmonyHelper.getCustomOneColorName());
			newColorSample.setColorCount(0);
			app.selectedSwatch = app.defaultSwatch;
			app.currentSample = newColorSample;
			// the first color is the working one
			app.lastSwatchCount = 1;
		}
		String msg = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
		refreshSelectionViews(false);
	}

	/**
	 * Adds the measured color to GUI
	 * 
	 * @param values the measured rgb values
	 * @param count the number of measures
	 */
	public final void addMeasuredColor(int[] values, int count) {

		// Shows the measured list (state 3) and matches the reading to the closest RGB color of
		// the selected swatch. All readings are then regrouped by display name, most frequent
		// first, and at most four groups are listed.
		setColorcatchViewType(3);
		View contextView = findViewById(R.id.colorsByColorcatch);
		((TextView) contextView.findViewById(R.id.textViewMeasureNumberTitle))
				.setText(getString(R.string.colorcatch_manager_number_measures_title, Integer.valueOf(count)));

		String msg = "We received color value R = " + (values[0] & 0xff) + " - G = " + (values[1] & 0xff) + " - B = "
				+ (values[2] & 0xff);
		// Each channel is masked to its low byte, so a value of -1 becomes 255 and 300 becomes 44.
		RgbColor rgb = new RgbColor(values[0] & 0xff, values[1] & 0xff, values[2] & 0xff);
		// We find the closest swatchColor
		SwatchColor swatchColor = ColorcatchApplication.getInstance().selectedSwatch.findClosestColorRgb(rgb);
		msg = "We found swatchColor : " + swatchColor.getName();

		measuredColors.add(swatchColor);

		List<Map<SwatchColor, Integer>> colorsRepetition = new ArrayList<Map<SwatchColor, Integer>>();
		// now we group colors following their frequency
		List<String> swatchColorFound = new ArrayList<String>();
		// Each display name forms one group, counted with Collections.frequency on the whole list:
		// readings A, B, A give A with 2 and B with 1.
		for (SwatchColor c : this.measuredColors) {
			if (!swatchColorFound.isEmpty() && swatchColorFound.contains(c.getDisplayName())) {
				continue;
			}
			swatchColorFound.add(c.getDisplayName());
			Map<SwatchColor, Integer> colorGroup = new HashMap<SwatchColor, Integer>();
			colorGroup.put(c, Collections.frequency(this.measuredColors, c));
			colorsRepetition.add(colorGroup);
		}
		Collections.sort(colorsRepetition, new FrequencyComparator());

		// at most four groups are displayed
		MeasuredColorAdapter arrayAdapter;
		// Six groups show the first four; up to four groups are shown in full.
		if (colorsRepetition.size() < 5) {
			arrayAdapter = new MeasuredColorAdapter(this, colorsRepetition, count);
		} else {
			arrayAdapter = new MeasuredColorAdapter(this, colorsRepetition.subList(0, 4), count);
		}

		ListView listView = (ListView) contextView.findViewById(R.id.listViewColorcatchMeasuredColors);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new MeasuredColorClickListener(arrayAdapter, this));
	}

	/**
	 * Changes the swatch
	 * 
	 * @param newSwatch swatch to set as new app's selected swatch
	 */
	public void changeSwatch(Swatch newSwatch) {
		// Switches the selected swatch. When the working color has a swatch color, it is replaced
		// by the closest LAB color in the new swatch, and the sample is named after the previous
		// color. The views are refreshed and the page list receives the new swatch's pages.
		final ColorcatchApplication app = ColorcatchApplication.getInstance();
		app.selectedSwatch = newSwatch;
		Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "Entering swatchChange method with swatch " + newSwatch.getName());
		Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "HarmonyType is 0");

		if (app.currentSample.countColors() > 0) {
			Diagnostics.log(Log.DEBUG, "ColorSelectActivity", "workingColorSample is not empty");
			Color workingColor = app.currentSample.getColorByPosition(app.lastSwatchCount);
			if (workingColor != null) {
				SwatchColor previous = workingColor.resolveSwatchColor();
				if (previous != null) {
					// the working color is replaced by the closest color of the new swatch
					SwatchColor selected = newSwatch.findClosestColorLab(previous.getLabColor());
					HarmonyHelper.applySwatchColor(app.currentSample, selected, app.lastSwatchCount);

					String msg = "ColorSample harmony = " + app.currentSample.getHarmony();
					app.currentSample.setName(previous.getDisplayName());
				}
			}
		}

		String msg = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
		refreshSelectionViews(false);

		if (this.swatchPagesView != null) {
			((PageListAdapter) this.swatchPagesView.getAdapter()).setSwatchColors(newSwatch.getPages());
		}
	}

	/**
	 * enables or disables the toolbar buttons
	 * 
	 * @param enabled the new state
	 * @param iconColor the icons color
	 */
	public final void setToolbarButtonsEnabled(boolean enabled, int iconColor) {
		ImageButton saveButton = (ImageButton) findViewById(R.id.saveColorButton);
		ImageButton actionButton = (ImageButton) findViewById(R.id.actionButton);
		ImageButton specialEffectsButton = (ImageButton) findViewById(R.id.specialEffectsButton);
		ImageButton infosButton = (ImageButton) findViewById(R.id.showColorInfosButton);
		ImageButton dollarButton = (ImageButton) findViewById(R.id.showDollarButton);
		Button suggestedHarmoniesButton = (Button) findViewById(R.id.suggestedHarmoniesButton);
		suggestedHarmoniesButton.setEnabled(enabled);
		if (enabled) {
			suggestedHarmoniesButton.setTextColor(iconColor);
		} else {
			suggestedHarmoniesButton.setTextColor(ColorMath.getColor(R.color.toolbar_disable_fg));
		}
		// && binds tighter than ||, so the price button follows the state in color-design builds,
		// or when the web icon is shown untinted.
		if (getResources().getBoolean(R.bool.color_design_type)
				|| getResources().getBoolean(R.bool.show_color_select_web_icon)
						&& !getResources().getBoolean(R.bool.tint_color_select_web_icon)) {
			dollarButton.setColorFilter(
					ColorMath.getColor(enabled ? android.R.color.transparent : R.color.transparent_disabled_tint));
			dollarButton.setEnabled(enabled);
		}
		saveButton.setEnabled(enabled);
		saveButton.setColorFilter(iconColor);
		infosButton.setEnabled(enabled);
		infosButton.setColorFilter(iconColor);
		actionButton.setEnabled(enabled);
		actionButton.setColorFilter(iconColor);
		specialEffectsButton.setEnabled(enabled);
		specialEffectsButton.setColorFilter(iconColor);
	}

	/**
	 * shows the selection view of the given type
	 */
	public void setColorViewType(int viewType) {
		// Deselects the previous segment, hides the keyboard when leaving search, hides every
		// selection layout and leaves nano imaging. It then inflates the requested layout on first
		// use and shows it; the swatch settings button appears only with more than one swatch.
		// colorViewType is stored only after the switch, so code run inside it still sees the
		// previous type.
		if (this.selectedSegmentButton != null) {
			this.selectedSegmentButton.setSelected(false);
			if (getResources().getBoolean(R.bool.tint_tab_icon)) {
				this.selectedSegmentButton.setColorFilter(ColorMath.getColor(R.color.segment_icon_unselected_color));
			}
		}

		ImageButton configSwatchButton = (ImageButton) findViewById(R.id.configSwatchsButton);
		if (this.colorViewType == 3) {
			// special case of keyboard, we hide it
			hideSearchKeyboard();
		}
		configSwatchButton.setVisibility(View.INVISIBLE);

		View closestLayout = findViewById(R.id.colorsByClosest);
		View pickerLayout = findViewById(R.id.colorsByPicker);
		View swatchLayout = findViewById(R.id.colorsBySwatch);
		View nailSwatchLayout = findViewById(R.id.colorsBySwatchLaNail);
		View nameLayout = findViewById(R.id.colorsByNameSearch);
		View colorcatchLayout = findViewById(R.id.colorsByColorcatch);
		View imageCaptureLayout = findViewById(R.id.colorsByPhotoPicker);

		if (closestLayout != null) {
			closestLayout.setVisibility(View.GONE);
		}
		if (pickerLayout != null) {
			pickerLayout.setVisibility(View.GONE);
		}
		if (swatchLayout != null) {
			swatchLayout.setVisibility(View.GONE);
		}
		if (nailSwatchLayout != null) {
			nailSwatchLayout.setVisibility(View.GONE);
		}
		if (nameLayout != null) {
			nameLayout.setVisibility(View.GONE);
		}
		if (colorcatchLayout != null) {
			colorcatchLayout.setVisibility(View.GONE);
		}
		if (imageCaptureLayout != null) {
			imageCaptureLayout.setVisibility(View.GONE);
		}

		// syncNanoState runs on every change, including a change to the device view itself.
		syncNanoState();

		switch (viewType) {
			case 0:
				if (pickerLayout == null) {
					initPickerView();
					pickerLayout = findViewById(R.id.colorsByPicker);
				}

				pickerLayout.setVisibility(View.VISIBLE);
				if (ColorcatchApplication.getInstance().swatches.size() == 1) {
					configSwatchButton.setVisibility(View.INVISIBLE);
				} else {
					configSwatchButton.setVisibility(View.VISIBLE);
				}

				// the picker is positioned on the working swatch color
				ColorcatchApplication app = ColorcatchApplication.getInstance();
				ColorSample workingColorSample = app.currentSample;
				if (workingColorSample != null) {
					Color workingColor = workingColorSample.getColorByPosition(app.lastSwatchCount);
					if (workingColor != null) {
						SwatchColor swatchColor = workingColor.resolveSwatchColor();
						if (swatchColor != null) {
							this.pickerView.setSwatchColor(swatchColor);
							SeekBar saturationSeekBar = (SeekBar) pickerLayout.findViewById(R.id.seekBarSaturation);
							saturationSeekBar
									.setProgress((int) (this.pickerView.getSaturation() * saturationSeekBar.getMax() / 1.0));
							this.pickerSelectionView.searchClosestColors(swatchColor.getLabColor(), false);
						}
					}
				}
				break;

			case 1:
				if (this.isNailApp) {
					if (nailSwatchLayout == null) {
						initSwatchView();
						nailSwatchLayout = findViewById(R.id.colorsBySwatchLaNail);
					}
					nailSwatchLayout.setVisibility(View.VISIBLE);
				} else {
					if (swatchLayout == null) {
						initSwatchView();
						swatchLayout = findViewById(R.id.colorsBySwatch);
					}
					swatchLayout.setVisibility(View.VISIBLE);
				}
				if (ColorcatchApplication.getInstance().swatches.size() == 1) {
					configSwatchButton.setVisibility(View.INVISIBLE);
				} else {
					configSwatchButton.setVisibility(View.VISIBLE);
				}
				break;

			case 2:
				if (colorcatchLayout == null) {
					Diagnostics.log(Log.VERBOSE, "ColorSelectActivity", "ColorcatchView was not inflated, we get it now");
					inflateColorcatchView();
					colorcatchLayout = findViewById(R.id.colorsByColorcatch);
				}

				if (ColorcatchApplication.getInstance().usbMonitoring) {
					initNanoUi();
				} else {
					initColorcatchView();
				}
				colorcatchLayout.setVisibility(View.VISIBLE);
				if (ColorcatchApplication.getInstance().swatches.size() == 1) {
					configSwatchButton.setVisibility(View.INVISIBLE);
				} else {
					configSwatchButton.setVisibility(View.VISIBLE);
				}
				break;

			case 3:
				if (nameLayout == null) {
					initNameSearchView();
					nameLayout = findViewById(R.id.colorsByNameSearch);
				}
				nameLayout.setVisibility(View.VISIBLE);
				break;

			case 4:
				if (closestLayout == null) {
					initClosestColorsView();
					closestLayout = findViewById(R.id.colorsByClosest);
				}
				closestLayout.setVisibility(View.VISIBLE);
				break;

			case 5:
				if (imageCaptureLayout != null) {
					imageCaptureLayout.setVisibility(View.VISIBLE);
				} else {
					initPhotoPickerView();
				}
				if (ColorcatchApplication.getInstance().swatches.size() == 1) {
					configSwatchButton.setVisibility(View.INVISIBLE);
				} else {
					configSwatchButton.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
		}

		this.colorViewType = viewType;

		String msg = "We call refreshSelectionViews in : " + new Exception().getStackTrace()[0].getMethodName();
		refreshSelectionViews(false);
	}

	/**
	 * @param index the position of the color in the working sample
	 * @return true if the swatch of this color has status 0 or 5
	 */
	public boolean isSelectableSwatchAt(int index) {
		// Returns true only when the color at that position belongs to a swatch with status 0 or
		// 5; callers then show the unavailable-card dialog. A position without a swatch gives
		// false.
		Swatch swatch = ColorcatchApplication.getInstance().currentSample.getSwatchAt(index);
		boolean result = false;
		if (swatch != null) {
			int status = swatch.getStatus();
			if (status == 0 || status == 5) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * selects the segment of the given view type
	 */
	public final void selectSegmentForViewType(int viewType) {
		// Unknown types fall back to the swatch segment.
		switch (viewType) {
			case 0:
				onSegmentWheelClickListener(null);
				break;
			case 1:
				onSegmentSwatchClickListener(null);
				break;
			case 2:
				onSegmentColorcatchClickListener(null);
				break;
			case 3:
				onSegmentColorSearchClickListener(null);
				break;
			case 4:
				onSegmentClosestColorClickListener(null);
				break;
			case 5:
				onSegmentPhotoPickerClickListener(null);
				break;
			default:
				onSegmentSwatchClickListener(null);
				break;
		}
	}

	/**
	 * saves the current bitmap as the photo of the sample
	 */
	public final void savePhoto(ColorSample sample) {
		// The image name is Photo_ followed by the current time in milliseconds, and the current
		// bitmap is saved under it.
		sample.setImageName("Photo_" + new Date().getTime());
		FileUtils.savePhoto(ColorcatchApplication.getInstance().currentBitmap, sample.getImageName(), true);
	}

	/**
	 * displays the image received from the nano and computes its colors if asked
	 */
	public final void showNanoImage(boolean computeColors) {
		// Decodes the stored image into 224 by 224 pixels and displays a color-converted copy
		// cropped by 2 pixels on each side (224 - 2 - 2 = 220). With computeColors, the
		// unconverted pixels become capturedBitmap, which the pipette crops from. ComputeColors
		// runs once the loader reports success.
		if (ColorcatchApplication.getInstance().usbController != null
				&& ColorcatchApplication.getInstance().usbController.status != null
				&& ColorcatchApplication.getInstance().usbController.status.image != null) {
			final int[] pixels = ColorImageUtils
					.toArgbPixels(ColorImageUtils.decodeImage(ColorcatchApplication.getInstance().usbController.status));
			nanoImage = Bitmap.createBitmap(ColorManager.getInstance().convertPixels(pixels), 224, 224,
					Bitmap.Config.ARGB_8888);
			nanoImage = Bitmap.createBitmap(nanoImage, 2, 2, 220, 220);
			String msg = "Bitmap from nano size is = " + nanoImage.getWidth() + "x" + nanoImage.getHeight();
			if (nanoImage != null) {
				((ImageView) findViewById(R.id.ivImageCaptured)).setImageBitmap(nanoImage);
				try {
					// Requesting again in state 8 keeps images arriving for as long as the device
					// stays in that state.
					if (ColorcatchApplication.getInstance().usbController.status.state == 8) {
						ColorcatchApplication.getInstance().usbController.requestImage();
					}
				} catch (Exception e) {
					Diagnostics.log(Log.ERROR, "ColorSelectActivity", "Unable to retry getImage", e);
				}
			}
			if (computeColors) {
				OpenCvLoader.getInstance().load(loaded -> {
					OpenCvLoader.getInstance().setLoaded(loaded);
					if (loaded) {
						capturedBitmap = Bitmap.createBitmap(pixels, 224, 224, Bitmap.Config.ARGB_8888);
						computeColorsTask = new ComputeColors(this);
						computeColorsTask.execute(capturedBitmap);
						imageCaptureCount++;
					}
				});
			}
		}
	}

	public final void copyToClipboard() {
		// Copies five lines: LAB, converted RGB, CMYK, the short name of the selected CMYK profile
		// and the hex code. The same text is shown in a toast.
		ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if (clipboardManager == null) {
			return;
		}
		Resources res = getResources();
		ColorManager cManager = ColorManager.getInstance();
		RgbColor nColor = cManager.convertRgb(this.currentNanoColor);
		LabColor lColor = cManager.toLab(this.currentNanoColor);
		CmykProfile cPro = cManager.toCmyk(this.currentNanoColor);
		String profileName = CmykProfile.getProfileName(CmykProfile.getSelectedIndex(),
				R.array.cmykAvailableProfilesShortNames);
		String values = TextUtils.join("\n",
				new String[] { lColor.format(res), nColor.format(res), cPro.format(res, false), profileName, nColor.toHex() });
		clipboardManager.setPrimaryClip(ClipData.newPlainText("Test label", values));
		showToast(values + "\n" + getString(R.string.global_copy_to_clipboard));
	}

	public final void showCmykProfileDialog() {
		// The chosen row index selects the CMYK profile, and the shown values are recomputed with
		// it.
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog))
				.setCancelable(true).setTitle(R.string.color_select_select_cmyk_profile)
				.setItems(R.array.cmykAvailableProfilesDescriptions, (dialogInterface, which) -> {
					ColorManager.getInstance().setCmykProfile(which);
					updateLabRgbText();
				}).setNegativeButton(android.R.string.cancel, null).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * applies the swatch color on the working color
	 */
	public final void applySwatchColor(SwatchColor swatchColor) {
		// Writes the color at the working position and marks it as set, dropping the texture when
		// the swatch color has its own image. It then refreshes sampleCopy and the views without
		// smoothing. Nothing happens without a sample or without a color at that position.
		ColorcatchApplication app = ColorcatchApplication.getInstance();
		ColorSample workingColorSample = app.currentSample;
		if (workingColorSample != null) {
			HarmonyHelper.applySwatchColor(workingColorSample, swatchColor, app.lastSwatchCount);
			Color workingColor = app.currentSample.getColorByPosition(app.lastSwatchCount);
			if (workingColor != null) {
				workingColor.setNullSwatchColor(false);
				// a swatch color with its own image has no texture
				if (StringUtils.isNotEmpty(new String[] { swatchColor.getImage() })) {
					workingColor.setTexture(null);
				}
				sampleCopy.copyFrom(app.currentSample);
				refreshSelectionViews(false);
			}
		}
	}

	@Override
	public void onBatteryLevel(int level) {
		// The level is stored and drawn only on the device view and only when it changed; drawing
		// is posted to the UI thread.
		if (this.colorViewType == 2) {
			String msg = "****** We received battery level : " + level;
			if (ColorcatchApplication.getInstance().usbController.status.batteryLevel != level) {
				ColorcatchApplication.getInstance().usbController.status.batteryLevel = level;
				runOnUiThread(() -> updateBatteryLevel(true));
			}
		}
		super.onBatteryLevel(level);
	}

	@Override
	public void onDataReceived(ColorcatchDevice device, int[] values) {
		Diagnostics.log(Log.VERBOSE, "ColorSelectActivity", "Colorcatch Color received");
		// Readings count only on the device view; the counter is increased first, so the first
		// reading is number 1.
		if (this.colorViewType == 2) {
			this.measureCount++;
			addMeasuredColor(values, this.measureCount);
		}
	}

	@Override
	public void onBluetoothOff(ColorcatchDevice device) {
		super.onBluetoothOff(device);
		// Bluetooth turning off while the device view is shown switches it to state 4.
		if (this.colorViewType == 2) {
			setColorcatchViewType(4);
		}
		Diagnostics.log(Log.VERBOSE, "ColorSelectActivity", "Bluetooth turned off");
	}

	@Override
	public void onConnectionChanged(boolean connected) {
		String msg = "Nano is now " + (connected ? "connected" : "disconnected");
		// Any connection change re-enables the nano buttons and redraws them on the UI thread.
		runOnUiThread(() -> {
			nanoButtonsEnabled = true;
			refreshNanoButtons();
		});
	}

	@Override
	public void onEepromReceived(ByteBuffer buffer) {
		String msg = "We are treating case we are receiving an image... isImageToTreat is " + isImageToTreat;
		// On the device view, a null buffer means no image yet: the thread sleeps 40 ms and asks
		// again. A buffer arriving after the state 8 branch of toggleNanoMode is skipped once and
		// the flag rearmed. Otherwise the first image re-enables the mode button disabled by
		// toggleNanoMode, and the image is stored and shown without color computation.
		if (this.colorViewType == 2) {
			if (buffer != null) {
				if (this.isImageToTreat) {
					if (!this.nanoButtonsEnabled) {
						this.nanoButtonsEnabled = true;
						runOnUiThread(this::refreshNanoButtons);
					}
					ColorcatchApplication.getInstance().usbController.status.image = buffer.array();
					runOnUiThread(() -> showNanoImage(false));
				} else {
					this.isImageToTreat = true;
				}
			} else {
				// no image yet, we ask again a bit later
				try {
					Thread.sleep(40L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (ColorcatchApplication.getInstance().usbController != null) {
					ColorcatchApplication.getInstance().usbController.requestImage();
				}
			}
		}
	}
}
