/*
 * Shows a single project as one scrolling list. A SectionAdapter joins the photo and color-sample
 * adapters and, unless the light_version resource flag is set, the info, contact, tag and note
 * adapters as well. All data comes from the application singleton's currentProject, currentPhoto
 * and currentSample fields, which this activity reads and also writes before it launches other
 * screens. Screens launched from here report back through onActivityResult, keyed by request code.
 * Background tasks report back through onProgressUpdate, onPreviewChanged and onPictureSaved,
 * which can lead to loadWorkingPhoto and then openPaintingWithHarmony. onCreate builds the child
 * adapters before the section adapter, because updateSectionHeaders reads their item counts.
 */
package com.renrito.colorcatch.gui.projects;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Photo;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.global.EditTextWithBackPressed;
import com.renrito.colorcatch.gui.local_gallery.GalleryActivity;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.renrito.colorcatch.gui.tasks.CreatePhotoForPaintingTask;
import com.renrito.colorcatch.gui.tasks.ImportLocalGalleryPhotoTask;
import com.renrito.colorcatch.gui.tasks.LoadWorkingPhotoTask;
import com.renrito.colorcatch.gui.tasks.ProjectEmailTask;
import com.renrito.colorcatch.gui.tasks.ViewPhotoTask;
import com.renrito.colordesign.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rebus.permissionutils.PermissionEnum;

import unnamed.ColorDefaults;
import unnamed.ColorSampleAdapter;
import unnamed.ContactsAdapter;
import unnamed.Diagnostics;
import unnamed.EmailIntentFactory;
import unnamed.HarmonyHelper;
import unnamed.InternetUtils;
import unnamed.NullChecks;
import unnamed.PaintingProcessor;
import unnamed.PermissionRequest;
import unnamed.PermissionResultListener;
import unnamed.PhotoAdapter;
import unnamed.ProjectInfoAdapter;
import unnamed.ProjectNoteAdapter;
import unnamed.ProjectTagAdapter;
import unnamed.SectionAdapter;

/**
 * Screen for one project. It listens to its child adapters for photo, color-sample, tag, note and
 * contact events. Every edit is written straight onto the singleton's current project.
 */
public class ProjectActivity extends BaseActivity implements PhotoAdapter.PhotoSelectListener,
        ColorSampleAdapter.ColorSampleSelectListener, ProjectTagAdapter.TagEditListener,
        ProjectNoteAdapter.NoteListener, ContactsAdapter.ContactSelectListener {

    // ********************************************************************************
    // ATTRIBUTES
    // ********************************************************************************

    public SectionAdapter sectionAdapter;
    /**
     * The photo and color-sample adapters are always built. In the light version the other four
     * adapters stay null, so code that touches them checks for null first.
     */
    public PhotoAdapter photoAdapter;
    public ColorSampleAdapter colorSampleAdapter;
    public ProjectInfoAdapter projectInfoAdapter;
    public ContactsAdapter contactAdapter;
    public ProjectTagAdapter projectTagAdapter;
    public ProjectNoteAdapter projectNoteAdapter;
    /**
     * Bound in setupProjectNameField. editProjectName and the focus listeners rely on it being
     * set.
     */
    public EditTextWithBackPressed projectNameEditText;

    /**
     * Set to true in onConfigurationChanged while shouldRestart is set. It is cleared in onCreate
     * and before a local-gallery photo is loaded through ViewPhotoTask.
     */
    public boolean pendingConfigRestore;

    // ********************************************************************************
    // STEP #1: APPLICATION LIFECYCLE MANAGEMENT
    // ********************************************************************************

    // ==  onCreate  ================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent runs first, so inherited state such as shouldRestart and the progress HUD is
        // ready before this setup uses it.
        super.onCreate(savedInstanceState);

        // Initialize Data

        final Project project = ColorcatchApplication.getInstance().currentProject;
        // Without a current project there is nothing to show. The activity returns to the main
        // screen before setContentView, so sectionAdapter stays null and onActivityResult stops
        // early.
        if (project == null) {
            // Just go back to the main activity
            Diagnostics.log(Log.ERROR, "ProjectActivity", "Working project is null restart ColorcatchActivity");
            returnToColorcatch();
            return;
        }

        // Initialize Content View

        setContentView(R.layout.project);

        // The on-screen back button does the same as the system back key: it starts the main
        // activity and finishes this one.
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToColorcatch();
            }
        });

        // Initialize RecyclerView

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.projectRecyclerView);
        // The RecyclerView's own size does not depend on its content, so adding or removing items
        // does not force a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The menu listeners read currentProject only when clicked, so wiring them before the
        // adapters exist is harmless.
        setupFloatingMenu();

        // Initialize Adapters

        initAdapters(project);

        // Name field

        setupProjectNameField();

        // Section Adapter

        if (!getResources().getBoolean(R.bool.light_version)) {
            // The full version passes six child adapters and the light version passes only photos
            // and color samples. The section headers in updateSectionHeaders must match this set.
            sectionAdapter = new SectionAdapter(this, R.layout.list_item_header_title_item, R.id.subTitleTextView,
                    photoAdapter, colorSampleAdapter, projectInfoAdapter, contactAdapter, projectTagAdapter, projectNoteAdapter);
        } else {
            sectionAdapter = new SectionAdapter(this, R.layout.list_item_header_title_item, R.id.subTitleTextView,
                    photoAdapter, colorSampleAdapter);
        }

        // Needs sectionAdapter to be assigned and the child adapters to hold their counts, so it
        // must run after both constructions.
        updateSectionHeaders();
        recyclerView.setAdapter(sectionAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The restart flags are reset on every creation, so a stale restore request from an
        // earlier instance has no effect here.
        shouldRestart = false;
        pendingConfigRestore = false;
    }

    @Override
    public void onDestroy() {
        // Hides any progress HUD that is still showing, for example the one addPhoto shows before
        // opening a gallery, before the window goes away.
        dismissProgressHud();

        ColorcatchApplication app = ColorcatchApplication.getInstance();

        if (app.paused) {
            boolean restoring = pendingConfigRestore;
        }

        super.onDestroy();
    }

    /**
     * A configuration change only marks a pending restore while a photo choice from addPhoto is in
     * progress, which is when shouldRestart is true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (shouldRestart) {
            pendingConfigRestore = true;
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles the results of screens started with startActivityForResult, dispatching on request
     * code. Some codes act only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The HUD may have been shown before launching a gallery, so it is hidden on every return
        // whatever the result.
        dismissProgressHud();

        final ColorcatchApplication app = ColorcatchApplication.getInstance();
        // Every return clears the singleton's paused flag, including the one onContactSelected
        // sets before it opens a contact.
        app.paused = false; // Custom pause system

        // sectionAdapter is null only when onCreate left early for a null project, so there is no
        // list to refresh.
        if (sectionAdapter == null)
            return;

        switch (requestCode) {
            // Codes 1337 and 1338 share this branch. Only 1338 reads a Uri from data; for 1337
            // ViewPhotoTask receives a null Uri and uses the request code to tell the cases apart.
            case 1337:
            case 1338:
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = null;
                    if (requestCode == 1338) {
                        imageUri = data.getData();
                    }

                    String message = "Selected image Uri = " + imageUri;

                    ViewPhotoTask asyncTask = new ViewPhotoTask(this, requestCode);
                    asyncTask.execute(imageUri);
                }
                break;
            // 465 is the code openColorSample uses for ColorSelectActivity. Every sample is
            // cleared, the list is rebound, and the headers are rebuilt because the sample count
            // may have changed.
            case 465:
                if (colorSampleAdapter != null) {
                    for (ColorSample colorSample : app.currentProject.getColorSamples()) {
                        colorSample.clearAll();
                    }
                    colorSampleAdapter.setColorSamples(app.currentProject.getColorSamples(), this);
                    updateSectionHeaders();
                }
                break;
            // 425 is the address-book pick and 426 is new-contact creation, both started from the
            // contact dialog in setupFloatingMenu.
            case 425:
            case 426:
                String contactMessage = "Return of ContactCreationActivity, with resultCode " + resultCode;

                if (resultCode == Activity.RESULT_OK) {
                    Uri contactUri = data.getData();
                    if (contactUri != null) {
                        // Queries the returned contact Uri and reads the _id column of the first
                        // row. That id is stored on the project with a fresh modification date and
                        // persisted through update().
                        Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                Long contactId = cursor.getLong(cursor.getColumnIndex("_id"));
                                contactMessage = "The ID of the selected contact is :" + contactId;

                                app.currentProject.setContactId(contactId);
                                app.currentProject.setModificationDate(new Date());

                                app.currentProject.update();

                                if (contactAdapter != null) {
                                    contactAdapter.notifyDataSetChanged();
                                }
                            }
                            // The cursor is closed whether or not moveToFirst found a row.
                            cursor.close();
                        }
                    }
                }

                ColorcatchApplication.getInstance().paused = false;
                break;
            // 1343 is the local-gallery pick from addPhoto. The result carries a path in the
            // selectedFile extra rather than a data Uri.
            case 1343:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String selectedFilePath = data.getStringExtra("selectedFile");
                    if (selectedFilePath != null) {
                        String message = "Selected file in local gallery is : " + selectedFilePath;

                        // In new-gallery mode the path is wrapped into an import path. For
                        // example, selectedFile "abc" becomes "gallery_imports/abc" followed by
                        // the exportExtension string.
                        if (getResources().getBoolean(R.bool.newGalleryMode)) {
                            ImportLocalGalleryPhotoTask importTask = new ImportLocalGalleryPhotoTask(this);
                            importTask.execute("gallery_imports/" + selectedFilePath + getString(R.string.exportExtension));
                        }
                        else {
                            // The restart flags are cleared before loading, so a configuration
                            // change during the load is not treated as a pending restore.
                            shouldRestart = false;
                            pendingConfigRestore = false;
                            // Passing 1343 makes onPictureSaved keep this Uri when it creates the
                            // photo.
                            ViewPhotoTask loadPhotoTask = new ViewPhotoTask(this, 1343);
                            Uri localUri = Uri.parse(selectedFilePath);
                            loadPhotoTask.execute(localUri);
                        }
                    }
                }
                break;
            // Code 1342 only refreshes the project info list, which exists only in the full
            // version.
            case 1342:
                if (projectInfoAdapter != null) {
                    projectInfoAdapter.notifyDataSetChanged();
                }
                break;
            // Other codes, including 427 from onContactSelected, need nothing beyond clearing
            // paused and the HUD above.
            default:
                break;
        }
    }

    // ********************************************************************************
    // STEP #2: SYSTEM CALLBACKS
    // ********************************************************************************

    @Override
    public void onBackPressed() {
        // Back never simply pops this activity; it always restarts the main screen and finishes
        // this one.
        returnToColorcatch();
    }

    // ********************************************************************************
    // STEP #4: GUI - USER INTERFACE CALLBACKS
    // ********************************************************************************

    /**
     * Callback for Project name "EditText"
     * @param view view related to callback
     */
    public void editProjectName(View view) {
        // ... we set to EditText edit mode
        projectNameEditText.requestFocus();
        // just switch the cursor at the end of project name.
        int stringLength = projectNameEditText.length();
        // Putting the selection at the text length places the caret after the last character. For
        // a name of 7 characters, the caret goes to index 7.
        Selection.setSelection(projectNameEditText.getText(), stringLength);
        projectNameEditText.setCursorVisible(true);
        // Shows the keyboard for the name field.
        toggleSoftInput(true, projectNameEditText);
    }

    // ********************************************************************************
    // STEP #5: PROGRESS
    // ********************************************************************************

    @Override
    public void onProgressUpdate(int taskId) {
        // Task id 1 refreshes every list and then loads the working photo. Task id 2 clears paused
        // and goes straight to painting. Other ids are ignored.
        final String message = "End of Task " + taskId;
        switch (taskId) {
            case 1:
                sectionAdapter.notifyDataSetChanged();
                loadWorkingPhoto();
                break;
            case 2:
                ColorcatchApplication app = ColorcatchApplication.getInstance();
                app.paused = false;
                openPaintingWithHarmony();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPreviewChanged(boolean result) {
        // A successful preview load opens the painting screen. A failed one finishes this activity
        // instead of staying on the project.
        String message = "End of LoadingPhotoTask - result is " + result;
        if (result) {
            openPaintingWithHarmony();
        } else {
            finish();
        }
    }

    // ********************************************************************************
    // STEP #7: ACTIONS
    // ********************************************************************************

    public void displayActionSelectionView(View view) {
        // The email entry is always first. The export entry is added only when the canExport
        // resource is true, so item indices cannot be used to tell the actions apart.
        final List<Object> itemsArray = new ArrayList<>();
        itemsArray.add(getString(R.string.global_send_by_email));
        if (getResources().getBoolean(R.bool.canExport)) {
            itemsArray.add(getString(R.string.import_export_project));
        }

        // setItems needs an array, and it is sized exactly to the list, so items matches the list
        // entry for entry.
        final CharSequence[] items = new CharSequence[itemsArray.size()];
        itemsArray.toArray(items);

        AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(ProjectActivity.this, R.style.Theme_AppCompat_Light_Dialog))
                .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    // The action is chosen by comparing label text, not the index, because the
                    // export entry may be missing.
                    if (items[item] != null) {
                        String selectedAction = items[item].toString();
                        if (getString(R.string.global_send_by_email).equals(selectedAction)) {
                            ProjectEmailTask projectEmailTask = new ProjectEmailTask(ProjectActivity.this,
                                    ColorcatchApplication.getInstance().currentProject);
                            projectEmailTask.execute();
                        } else if (selectedAction.startsWith(getString(R.string.import_export_project))) {

                            // The default suffix is exportExtension. A label ending in "demo" or
                            // "generic" switches to the demo or generic extension instead.
                            String importExportSuffix = getString(R.string.exportExtension);
                            if (selectedAction.endsWith("demo")) {
                                importExportSuffix = getString(R.string.demoExportExtension);
                            } else if (selectedAction.endsWith("generic")) {
                                importExportSuffix = getString(R.string.genExportExtension);
                            }

                            if (ColorcatchApplication.getInstance().currentProject != null) {
                                // ExportProjectTask receives one pair of the chosen suffix and the
                                // current project.
                                ExportProjectTask printTask = new ExportProjectTask(ProjectActivity.this);
                                printTask.execute(new AbstractMap.SimpleEntry(importExportSuffix, ColorcatchApplication.getInstance().currentProject));
                            }
                        }
                    }
                }
            }).create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    /**
     * Builds a fresh one-color sample: type 1, name "-", the custom one-color harmony, one default
     * color, and the current project as parent. It is not added to the project's list here; it
     * goes straight to the color editor.
     */
    public final void addColorSample() {
        ColorSample colorSample = new ColorSample();
        colorSample.setCreationDate(new Date());
        colorSample.setSampleType(Integer.valueOf(1));
        colorSample.setName("-");
        colorSample.setHarmony(HarmonyHelper.getCustomOneColorName());
        colorSample.addColor(ColorDefaults.create());
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        colorSample.setParentId(app.currentProject.getProjectId());
        // The editor's working color starts from the application default, not from a previously
        // edited color.
        app.editedColor = app.defaultColor;
        openColorSample(colorSample);
    }

    /**
     * If the device reports neither a rear nor a front camera, the choice dialog is skipped and
     * the gallery opens directly.
     */
    public final void addPhoto() {
        PackageManager packageManager = getPackageManager();
        if (!packageManager.hasSystemFeature("android.hardware.camera")
                && !packageManager.hasSystemFeature("android.hardware.camera.front")) {
            // No camera: pick the photo directly
            pickFromGallery();
        } else {
            // The items come from R.array.photo_dialog. Index 0 takes a picture, 1 picks from the
            // gallery, and 2 opens the local gallery. Other indices do nothing except set
            // shouldRestart.
            AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(ProjectActivity.this,
                    R.style.Theme_AppCompat_Light_Dialog))
                    .setItems(R.array.photo_dialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Marks that an external photo flow is running, so onConfigurationChanged
                    // records a pending restore meanwhile.
                    shouldRestart = true;
                    if (which == 0) {
                        takePicture();
                    } else if (which == 1) {
                        pickFromGallery();
                    } else if (which == 2) {
                        ColorcatchApplication.getInstance().paused = false;
                        showProgressHud();
                        // The local gallery is not treated as an external flow. Its result is
                        // handled under request code 1343.
                        shouldRestart = false;
                        // The newGalleryMode resource picks which gallery activity opens. Both
                        // report back on code 1343.
                        Intent intent = getResources().getBoolean(R.bool.newGalleryMode)
                                ? new Intent(ProjectActivity.this, GalleryActivity.class)
                                : new Intent(ProjectActivity.this, InternalExplorerActivity.class);
                        startActivityForResult(intent, 1343);
                    }
                }
            }).create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    }

    /**
     * Toggles the sample's selection and makes it the singleton's currentSample with a swatch
     * count of 1. It then opens the color editor single-top with code 465, whose result clears and
     * rebinds the samples.
     */
    public final void openColorSample(ColorSample colorSample) {
        colorSample.setSelected(!colorSample.isSelected());
        ColorcatchApplication.getInstance().currentSample = colorSample;
        ColorcatchApplication.getInstance().lastSwatchCount = 1;
        Intent intent = new Intent(getApplicationContext(), ColorSelectActivity.class);
        intent.putExtra("isHarmonySelected", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 465);
    }

    // ********************************************************************************
    // STEP #10: UTILITIES
    // ********************************************************************************

    public final void openPaintingWithHarmony() {
        // Nothing happens unless the current photo has a loaded image. In that case the activity
        // stays on the project.
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        if (app.currentPhoto.image != null) {
            // A new PaintingProcessor and cleared photo actions mean painting starts without edits
            // from an earlier session.
            app.paintingProcessor = new PaintingProcessor();
            app.lastSwatchCount = 1;
            app.currentPhoto.resetActions();

            Intent intent = new Intent(app, PaintingActivity.class);
            intent.putExtra("isHarmonySelected", true);

            startActivity(intent);
            // Finishing makes the painting screen replace this one rather than stack above it.
            finish();
        }
    }

    /**
     * With no current photo there is nothing to paint, so the activity finishes instead of
     * starting the task.
     */
    public final void loadWorkingPhoto() {
        if (ColorcatchApplication.getInstance().currentPhoto != null) {
            new LoadWorkingPhotoTask(this).execute();
        } else {
            finish();
        }
    }

    /**
     * Uses the application context, so the intent does not hold on to this activity, which is
     * finished right after.
     */
    public final void returnToColorcatch() {
        startActivity(new Intent(ColorcatchApplication.getAppContext(), ColorcatchActivity.class));
        finish();
    }

    /**
     * Rebuilds the section headers from the current item counts.
     */
    public final void updateSectionHeaders() {
        // Each section's number is the list position where it starts. With 3 photos and 2 samples,
        // photos start at 0, color samples at 3 and project information at 5.
        int nbPhotos = photoAdapter.getItemCount();
        int nbColorSamples = colorSampleAdapter.getItemCount();

        final List<SectionAdapter.Section> sections = new ArrayList<>();
        sections.add(new SectionAdapter.Section(0, getString(R.string.project_photos)));
        sections.add(new SectionAdapter.Section(nbPhotos, getString(R.string.project_color_samples)));
        if (!getResources().getBoolean(R.bool.light_version)) {
            sections.add(new SectionAdapter.Section(nbPhotos + nbColorSamples, getString(R.string.project_project_information)));
        }

        // The array is sized to the list, so toArray fills it directly and it holds two sections
        // in the light version and three otherwise.
        SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
        sectionAdapter.setSections(sections.toArray(dummy));
    }

    /**
     * With a null project, every adapter is left as it was. Otherwise both lists are read once
     * from the project and handed to the adapters.
     */
    public final void initAdapters(Project project) {
        if (project == null) {
            return;
        }

        List<Photo> photos = project.getPhotos();
        List<ColorSample> colorSamples = project.getColorSamples();

        photoAdapter = new PhotoAdapter(photos, this);
        colorSampleAdapter = new ColorSampleAdapter(colorSamples, this);

        if (!getResources().getBoolean(R.bool.light_version)) {
            projectInfoAdapter = new ProjectInfoAdapter(project, this);
            contactAdapter = new ContactsAdapter(this, project, this);
            projectTagAdapter = new ProjectTagAdapter(project, this);
            projectNoteAdapter = new ProjectNoteAdapter(project, this);
        }
    }

    /**
     * Each button first closes the menu with animation and then starts its action.
     */
    public final void setupFloatingMenu() {
        final FloatingActionMenu addMenu = (FloatingActionMenu) findViewById(R.id.add_menu_button);

        ((FloatingActionButton) findViewById(R.id.add_photo_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenu.close(true);
                addPhoto();
            }
        });

        ((FloatingActionButton) findViewById(R.id.add_colorsample_Button))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenu.close(true);
                addColorSample();
            }
        });

        final FloatingActionButton contactButton = (FloatingActionButton) findViewById(R.id.add_contact_button);
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMenu.close(true);
                // Both contact permissions are requested together, but the address-book dialog
                // depends only on READ_CONTACTS being granted.
                PermissionRequest request = PermissionRequest.create();
                request.addPermission(PermissionEnum.WRITE_CONTACTS).addPermission(PermissionEnum.READ_CONTACTS);
                // Denied contact permissions are not asked again.
                request.setRationaleRequired(false);
                request.setListener(new PermissionResultListener() {
                    @Override
                    public void onPermissionResult(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied,
                            ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> asked) {
                        if (granted.contains(PermissionEnum.READ_CONTACTS)) {
                            final CharSequence[] items = {getString(R.string.project_from_your_address_book),
                                    getString(R.string.project_create_new_contact)};
                            AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(ProjectActivity.this,
                                    R.style.Theme_AppCompat_Light_Dialog))
                                    .setTitle(R.string.project_add_a_contact_to_your_project)
                                    .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The action is chosen by label text. PICK returns on code
                                    // 425; INSERT returns on 426, and its extra asks the contacts
                                    // app to finish after saving so control comes back here.
                                    if (items[which].equals(getString(R.string.project_from_your_address_book))) {
                                        Intent intent = new Intent("android.intent.action.PICK",
                                                ContactsContract.Contacts.CONTENT_URI);
                                        startActivityForResult(intent, 425);
                                    } else if (items[which].equals(getString(R.string.project_create_new_contact))) {
                                        Intent intent = new Intent("android.intent.action.INSERT",
                                                ContactsContract.Contacts.CONTENT_URI);
                                        intent.putExtra("finishActivityOnSaveCompleted", true);
                                        startActivityForResult(intent, 426);
                                    }
                                }
                            }).create();
                            alert.setCanceledOnTouchOutside(true);
                            alert.show();
                        }
                        // If either contact permission is denied permanently, a message explains
                        // why it is needed, even when READ_CONTACTS was granted.
                        if (deniedForever.contains(PermissionEnum.WRITE_CONTACTS)
                                || deniedForever.contains(PermissionEnum.READ_CONTACTS)) {
                            showPermissionRationale(R.string.permissions_contacts_permission_message);
                        }
                    }
                });
                request.request(ProjectActivity.this);
            }
        });

        addMenu.setClosedOnTouchOutside(true);
        addMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // The check runs each time the menu opens, so the button follows contact changes
                // made since the menu was last shown.
                if (opened) {
                    // Adding a contact is disabled once the project has one
                    if (NullChecks.hasValues(new Long[]{ColorcatchApplication.getInstance().currentProject.getContactId()})) {
                        contactButton.setEnabled(false);
                    } else {
                        contactButton.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Fills the field from the current project's name. Leaving edit mode by any route ends in the
     * focus listener, which saves the name.
     */
    public void setupProjectNameField() {
        projectNameEditText = (EditTextWithBackPressed) findViewById(R.id.projectNameEditText);
        ColorcatchApplication app = ColorcatchApplication.getInstance();
        projectNameEditText.setText(app.currentProject.getName());

        projectNameEditText.setOnClickListener(new View.OnClickListener() {
            // Start to edit title on click
            @Override
            public void onClick(View v) {
                // display keyboard
                projectNameEditText.setCursorVisible(true);
                toggleSoftInput(true, projectNameEditText);
            }
        });

        projectNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Validate input on focus change
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus writes the current text as the name, stamps a new modification
                // date, persists with update() and hides the keyboard. An unchanged name is saved
                // too.
                if (!hasFocus) {
                    // If we leave editing mode, Update project name.
                    ColorcatchApplication.getInstance().currentProject.setName(projectNameEditText.getText().toString());
                    ColorcatchApplication.getInstance().currentProject.setModificationDate(new Date());
                    ColorcatchApplication.getInstance().currentProject.update();
                    // hide keyboard
                    toggleSoftInput(false, projectNameEditText);
                }
            }
        });

        projectNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // Leave edit mode on return
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Clearing focus triggers the focus listener, which saves. Returning false leaves
                // the editor action to its default handling.
                projectNameEditText.clearFocus();
                projectNameEditText.setCursorVisible(false);
                return false;
            }
        });

        projectNameEditText.setOnBackPressedKeyListener(new EditTextWithBackPressed.OnBackPressedKeyListener() {
            // Leave edit mode on back pressed
            @Override
            public void onBackPressedKey() {
                // The back key in the field also clears focus, which saves the name the same way.
                projectNameEditText.clearFocus();
                projectNameEditText.setCursorVisible(false);
            }
        });
    }

    // ********************************************************************************
    // STEP #11: CALLBACKS IMPLEMENTATION
    // ********************************************************************************

    @Override
    public void onPictureSaved(Bitmap result, Uri path, int optionalProgressId, boolean warnOnError) {
        // A null bitmap shows a connection error only when warnOnError is set; otherwise it is
        // dropped silently.
        if (result != null) {
            // The source uri is only kept for photos imported from the local gallery
            CreatePhotoForPaintingTask createPhotoForPaintingTask;
            if (optionalProgressId == 1343) {
                // Photos from other sources get a null path.
                createPhotoForPaintingTask = new CreatePhotoForPaintingTask(ProjectActivity.this, path);
            } else {
                createPhotoForPaintingTask = new CreatePhotoForPaintingTask(ProjectActivity.this, null);
            }
            createPhotoForPaintingTask.execute(result);
        } else if (warnOnError) {
            InternetUtils.showConnectionError(this);
        }
    }

    @Override
    public void onPhotoLongPressed(final Photo photo) {
        // The dialog has a single delete item, so any click deletes.
        CharSequence[] items = {getString(R.string.global_delete)};
        AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog))
                .setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The photo is removed from the project list and its files under the app files
                // directory are deleted. The adapter is rebound, and the headers are rebuilt
                // because the color-sample section now starts one position earlier.
                ColorcatchApplication.getInstance().currentProject.getPhotos().remove(photo);
                photo.deleteWithFiles(ColorcatchApplication.getAppContext().getFilesDir().getAbsolutePath() + "/");
                photoAdapter.setPhotos(ColorcatchApplication.getInstance().currentProject.getPhotos());
                photoAdapter.notifyDataSetChanged();
                updateSectionHeaders();
            }
        }).create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    @Override
    public void onPhotoSelected(Photo photo) {
        // The tapped photo becomes currentPhoto before loading, because LoadWorkingPhotoTask and
        // painting read it from the singleton.
        ColorcatchApplication.getInstance().currentPhoto = photo;
        loadWorkingPhoto();
    }

    @Override
    public void onColorSampleLongPressed(final ColorSample colorSample) {
        // Item 0 sends the sample by email through a chooser. Any other item deletes it.
        CharSequence[] items = {getString(R.string.global_send_by_email), getString(R.string.global_delete)};
        AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog))
                .setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = Intent.createChooser(EmailIntentFactory.createEmailIntent(colorSample),
                            getString(R.string.global_send_by_email));
                    startActivity(intent);
                } else {
                    colorSample.delete();
                    // After the delete, the project's sample list is reset and read again, so the
                    // adapter is rebound without the deleted sample, and the headers follow the
                    // new count.
                    ColorcatchApplication.getInstance().currentProject.resetColorSamples();
                    colorSampleAdapter.setColorSamples(ColorcatchApplication.getInstance().currentProject.getColorSamples(),
                            ProjectActivity.this);
                    updateSectionHeaders();
                }
            }
        }).create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }

    @Override
    public void onColorSampleSelected(ColorSample colorSample) {
        // The color at position 1 becomes the editor's working color before the sample opens.
        ColorcatchApplication.getInstance().editedColor = colorSample.getColorByPosition(1);
        openColorSample(colorSample);
    }

    @Override
    public void onVoiceNoteRequested() {
        // Only RECORD_AUDIO is requested, without a rationale prompt. The listener reacts only to
        // a permanent denial, by showing the voice-notes permission message.
        PermissionRequest request = PermissionRequest.create();
        request.addPermission(PermissionEnum.RECORD_AUDIO);
        request.setListener(new PermissionResultListener() {
            @Override
            public void onPermissionResult(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied,
                    ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> asked) {
                if (deniedForever.contains(PermissionEnum.RECORD_AUDIO)) {
                    showPermissionRationale(R.string.permissions_voice_notes_permission_message);
                }
            }
        });
        request.setRationaleRequired(false);
        request.request(this);
    }

    @Override
    public void onEditingFinished(EditText editText) {
        // Hides the keyboard for whichever field the adapter reports as finished.
        toggleSoftInput(false, editText);
    }

    @Override
    public void onLocationReceived(Location location) {
        // The parent handles the location first. A non-null fix then updates the project, and the
        // info list is refreshed when it exists.
        super.onLocationReceived(location);
        if (location != null) {
            ColorcatchApplication.getInstance().currentProject.updateFromLocation(location, this);
            if (projectInfoAdapter != null) {
                projectInfoAdapter.notifyDataSetChanged();
            }
        }
    }

    // == ContactsAdapter.ContactSelectListener ==========================
    @Override
    public void onContactSelected(long contactId) {
        // paused is set before leaving for the contacts viewer. The result for code 427 reaches
        // onActivityResult, which clears it again.
        ColorcatchApplication.getInstance().paused = true;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
        intent.setData(uri);
        startActivityForResult(intent, 427);
    }

}
