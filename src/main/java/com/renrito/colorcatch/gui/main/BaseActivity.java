/*
 * Gives every screen a shared base that links it to the app-wide Bluetooth device, the USB
 * controller and location services. On resume the activity registers itself as the application's
 * current activity and as the listener of both devices. On stop it removes those references again,
 * but only while it is still the registered activity. A broadcast receiver watches for matching
 * USB attachments, asks for USB permission once, and passes an approved device to
 * connectNanoDevice. Location, camera and gallery actions each go through a permission request
 * whose listener picks the next step, and ExportProjectTask writes a project file in the
 * background before opening an email intent.
 */
package com.renrito.colorcatch.gui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colorcatch.datamodel.ColorSample;
import com.renrito.colorcatch.datamodel.Project;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.renrito.colordesign.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import rebus.permissionutils.PermissionEnum;

import unnamed.ColorSampleRenderer;
import unnamed.ColorcatchDevice;
import unnamed.ConfirmDialog;
import unnamed.Diagnostics;
import unnamed.EmailIntentFactory;
import unnamed.FileUtils;
import unnamed.InternetUtils;
import unnamed.NanoDevice;
import unnamed.PermissionChecker;
import unnamed.PermissionRequest;
import unnamed.PermissionResultListener;
import unnamed.ProgressHud;
import unnamed.SafeUtils;
import unnamed.StringUtils;
import unnamed.UserLocationManager;
import unnamed.UsbPacket;

/**
 * Abstract base that listens to both the Bluetooth device and the USB controller; most listener
 * callbacks are empty or only log or toast, so subclasses override just the ones they use.
 */
public abstract class BaseActivity extends FragmentActivity implements ColorcatchDevice.Listener, NanoDevice.NanoListener {
    private static final String TAG = "BaseActivity";

    /**
     * Shared progress dialog: showProgressHud creates it or reuses it, and acquireLocationFix
     * replaces it with a location dialog. onStop and the location result both dismiss whichever
     * dialog it currently holds.
     */
    public ProgressHud progressDialog;
    /**
     * True while a USB permission prompt is outstanding. It stops a second prompt for repeated
     * attach broadcasts, and it keeps onPause from unregistering the receiver before the answer
     * arrives.
     */
    public boolean permissionRequested = false;
    /**
     * Built in onCreate from the package name, then used both as the action of the permission
     * PendingIntent and as a filter action, so the permission answer comes back to usbReceiver.
     */
    public String usbPermissionAction;

    /**
     * Stored by startLocationRequest; requestLocation stores -1 here and in locationAccuracy.
     */
    public int locationTimeout;
    public int locationAccuracy = Criteria.ACCURACY_FINE;

    public boolean shouldRestart = false;
    /**
     * Set by ExportProjectTask just before it launches the email intent for an exported project.
     */
    public boolean exportPending = false;

    /**
     * Handles two actions: a device attachment, and the answer to a permission request sent under
     * usbPermissionAction. Either way the device must match one of the two vendor/product pairs
     * checked below.
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String s = "We received action :" + action;

            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Any other device, or an intent without a device extra, is ignored entirely,
            // including permission answers for it.
            if (device != null && (
                    (device.getVendorId() == 11115 && device.getProductId() == 1024)
                            ||
                            (device.getVendorId() == 0x08EE && device.getProductId() == 0xDF01) )
                    ) {

               // Attach path: connect straight away if permission is already held, otherwise show
               // at most one permission prompt until an answer arrives.
               if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    synchronized (this) {
                        UsbManager usbman = (UsbManager) getSystemService(Context.USB_SERVICE);

                        if (usbman != null) {

                            // if we already have permission, we can open the USB device
                            if (usbman.hasPermission(device)) {
                                // No prompt is pending when permission is already held, so the
                                // flag is cleared before connecting.
                                permissionRequested = false;
                                connectNanoDevice(device);
                            }

                            // otherwise request the permission once
                            else if (!permissionRequested) {
                                // Set before the request, so another attach broadcast that arrives
                                // while the system prompt is open does not request again.
                                permissionRequested = true;
                                Diagnostics.log(Log.VERBOSE, TAG, "Prepare mPermissionIntent : " + usbPermissionAction);

                                // The broadcast PendingIntent carries the custom action, so the
                                // user's answer returns to this same receiver through the
                                // usbPermissionAction branch below.
                                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(BaseActivity.this, 0, new Intent(usbPermissionAction), 0);
                                usbman.requestPermission(device, mPermissionIntent);
                            }
                        }
                    }

                } else if (usbPermissionAction.equals(action)) {
                    synchronized (this) {
                        // Any answer ends the pending state, so a later attachment may prompt
                        // again and onPause may unregister the receiver.
                        permissionRequested = false;
                        // A missing extra defaults to false and is treated as a denial, which is
                        // only logged.
                        boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                        if (granted)
                            connectNanoDevice(device);
                        else
                            Diagnostics.log(Log.ERROR, TAG, "Permission denied for device " + device);

                    }
                }
            }
        }
    };

    /** Handle Bluetooth status change. */
    @Override
    public void onBluetoothOn(ColorcatchDevice colorcatchDevice) {
        Diagnostics.log(Log.DEBUG, TAG, "Bluetooth turned on");
        // Attaches this activity as the device's listener once Bluetooth is enabled;
        // onBluetoothOff detaches it with null.
        if (colorcatchDevice != null)
            colorcatchDevice.setListener(this);
    }

    /** Handle Bluetooth status change. */
    @Override
    public void onBluetoothOff(ColorcatchDevice colorcatchDevice) {
        Diagnostics.log(Log.DEBUG, TAG, "Bluetooth turned off");
        if (colorcatchDevice != null)
            colorcatchDevice.setListener(null);
    }

    /** Connected to Colorcatch */
    @Override
    public void onColorcatchPaired(ColorcatchDevice colorcatchDevice) {
        Diagnostics.log(Log.DEBUG, TAG, "Colorcatch Paired");
    }

    /** Colorcatch disconnected. */
    @Override
    public void onDeviceDisconnected(ColorcatchDevice colorcatchDevice) {
        showToastFromResource(R.string.colorcatch_manager_device_disconnected);
    }

    /** Callback for when {@link ColorcatchDevice} connected to Colorcatch. */
    @Override
    public void onDeviceConnected(ColorcatchDevice colorcatchDevice) {
        showToastFromResource(R.string.colorcatch_manager_device_connected);
    }

    /** Callback for when {@link ColorcatchDevice} received data. */
    @Override
    public void onDataReceived(ColorcatchDevice colorcatchDevice, int[] values) {

    }

    public void onProgressUpdate(int progress) {
        // meant to be implemented in child class
    }

    public void onProgressFinished(boolean finished) {
        // meant to be implemented in child class
    }

    public void onPreviewChanged(boolean result) {
        // meant to be implemented in child class
    }

    public void setTakeButtonEnabled(boolean takeButtonEnabled) {
        // meant to be implemented in child class
    }

    /**
     * Returns the string resource after passing it through StringUtils.sanitize.
     */
    public String getSanitizedString(int resId) {
        return StringUtils.sanitize(getString(resId));
    }

    /**
     * Acts only when the application's registered activity is this one. An older activity's onStop
     * can run after a newer activity's onResume, and this check keeps it from wiping the newer
     * activity's registration and listeners.
     */
    public final void clearActivityReference() {
        ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();
        Activity activity = colorcatchApplication.getBaseActivity();
        if (activity != null && activity.equals(this)) {
            colorcatchApplication.setCurrentActivity(null);

            // Free up references to this activity in ColorcatchDevice & Nano
            if (ColorcatchDevice.hasInstance())
                ColorcatchDevice.getInstance().setListener(null);

            // Stops the USB controller and detaches this activity from it. If the controller's
            // ledState is nonzero, it also schedules the LEDs to turn off.
            NanoDevice status = colorcatchApplication.usbController;
            if (status != null) {
                status.stop();
                status.setListener(this, null);
                if (status.ledState != 0)
                    status.scheduleLedsOff();
            }
        }
    }

    public void onPictureSaved(Bitmap bitmap, Uri uri, int orientation, boolean flipped) {
        // meant to be implemented in child class
    }

    /** Logic performed when activity is created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every ".debug" occurrence is stripped before the suffix is added. For example,
        // "a.b.debug" becomes "a.b.USB_PERMISSION", so debug and release builds use the same
        // action string.
        usbPermissionAction = getPackageName().replace(".debug", "") + ".USB_PERMISSION";
        Diagnostics.log(Log.WARN, TAG, "+++ BaseActivity onCreate for " + this.getClass().getSimpleName(), true);

        // Lock phones to portrait below Android O
        if (!getResources().getBoolean(R.bool.is_tablet) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Reports a not-resumed state to the application at creation; onResume later reports true.
        ColorcatchApplication.getInstance().onResumeState(false);
    }

    /** Logic performed when activity is forced to pause. */
    @Override
    public void onPause() {
        super.onPause();
        Diagnostics.log(Log.WARN, TAG, "  - BaseActivity onPause for " + this.getClass().getSimpleName(), true);
        // While a permission prompt is pending, the receiver stays registered even though the
        // activity is paused, so the answer broadcast can still be delivered.
        if (getResources().getBoolean(R.bool.has_nano) && !permissionRequested) {
            SafeUtils.unregisterSafely(this, usbReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result, with this activity, to PermissionRequest.handleResult after the
        // framework's own handling.
        PermissionRequest.handleResult(this, requestCode, permissions, grantResults);
    }

    /** Logic performed when activity is restarted after being stopped. */
    @Override
    public void onRestart() {
        super.onRestart();
        Diagnostics.log(Log.WARN, TAG, "    BaseActivity onRestart for " + this.getClass().getSimpleName(), true);
    }

    /** Logic performed when application is restored to a visible state. */
    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();

        Diagnostics.logContentView2(getClass().getSimpleName());

        Diagnostics.log(Log.WARN, TAG, "  + BaseActivity onResume for " + this.getClass().getSimpleName(), true);
        ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();
        // Makes this the application's current activity, which clearActivityReference later
        // compares against.
        colorcatchApplication.setCurrentActivity(this);
        colorcatchApplication.onResumeState(true);

        // Lock phones to portrait below Android O
        if (!getResources().getBoolean(R.bool.is_tablet) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The Bluetooth listener is attached here only when Bluetooth is needed and the adapter is
        // already on; otherwise nothing is registered at this point.
        if (colorcatchApplication.bluetoothNeeded) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter.isEnabled()) {
                ColorcatchDevice.getInstance().setListener(this);
            }
        }

        // Nano
        NanoDevice status = colorcatchApplication.usbController;
        // With a controller already present, this activity takes over its callbacks and starts
        // battery checks. Without one, and when the build supports the USB device, the receiver
        // waits for an attachment instead.
        if (status != null) {
            status.setListener(this, this);
            status.startBatteryCheck();
        } else {
            if (getResources().getBoolean(R.bool.has_nano)) {
                SafeUtils.registerSafely(this, usbReceiver, createUsbFilter());
            }
        }
    }

    // Create USB intent filter
    public final IntentFilter createUsbFilter(){
        // Covers exactly the two actions usbReceiver distinguishes: the permission answer and
        // device attachment.
        final IntentFilter filter = new IntentFilter(usbPermissionAction);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        return filter;
    }

    /**
     * Clears any stale pending state before registering, so the next attachment can prompt for
     * permission again.
     */
    public void registerUsbReceiver() {
        permissionRequested = false;
        SafeUtils.registerSafely(this, usbReceiver, createUsbFilter());
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        Diagnostics.log(Log.WARN, TAG, "On nano " + (connected ? "connected - " : "disconnected - un") + "register usb receiver");
        // When the device disconnects and the activity is not finishing, the activity listens for
        // attachments again; once connected it stops listening.
        if (!connected && !isFinishing())
            registerReceiver(usbReceiver, createUsbFilter());
        else if (connected)
            unregisterReceiver(usbReceiver);
    }

    @Override
    public void onEepromReceived(ByteBuffer response) {

    }

    /** Logic performed when activity is starting to be visible. */
    @Override
    public void onStart() {
        super.onStart();
        Diagnostics.log(Log.WARN, TAG, " ++ BaseActivity onStart for " + this.getClass().getSimpleName(), true);

        // The sample helper holds this activity from onStart until onStop sets it back to null.
        if (ColorcatchApplication.getInstance().sampleHelper != null)
            ColorcatchApplication.getInstance().sampleHelper.setActivity(this);

        // Register receiver for USB permissions if Nano feature enabled
        if (getResources().getBoolean(R.bool.has_nano)) {
            Diagnostics.log(Log.VERBOSE, TAG, "We register Usb Broadcast Receiver");
            // Registered on every start; onPause unregisters it again unless a permission prompt
            // is pending.
            SafeUtils.registerSafely(this, usbReceiver, createUsbFilter());
        }

    }

    /** Logic performed when activity is no longer visible to user. */
    @Override
    public void onStop() {
        super.onStop();
        Diagnostics.log(Log.WARN, TAG, " -- BaseActivity onStop for " + this.getClass().getSimpleName(), true);

        if (ColorcatchApplication.getInstance().sampleHelper != null)
            ColorcatchApplication.getInstance().sampleHelper.setActivity(null);

        // Releases the application and device references only if this activity is still the
        // registered one.
        clearActivityReference();

        // Don't leave dismissed dialogs laying around
        dismissProgressHud();
    }

    /** Logic to run when activity is being killed. */
    @Override
    public void onDestroy() {
        Diagnostics.log(Log.WARN, TAG, "*** BaseActivity onDestroy for " + this.getClass().getSimpleName(), true);
        // Releases the renderer's hold on the content view before the framework tears the activity
        // down.
        ColorSampleRenderer.releaseView(findViewById(android.R.id.content));
        super.onDestroy();
    }

    /**
     * Creates the dialog on first use. Later calls reset and reshow the same dialog when it is
     * hidden, and do nothing while it is already showing.
     */
    public void showProgressHud() {
        String s = "^^^ Display progressHud -> " + getClass().getSimpleName();
        Dialog dialog = progressDialog;
        if (dialog == null) {
            progressDialog = ProgressHud.show(this);
        } else if (!dialog.isShowing()) {
            ProgressHud hud = progressDialog;
            hud.reset();
            hud.show();
        }
    }

    public void dismissProgressHud() {
        // Any exception from dismiss is swallowed, so onStop and the export task can call this at
        // any point without it throwing.
        try {
            if (progressDialog != null) {
                String s = "vvv Dismiss progressHud -> " + getClass().getSimpleName();
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Each call returns a fresh task because an AsyncTask instance can only be executed once. The
     * task holds this activity only through a weak reference.
     */
    public ExportProjectTask createExportProjectTask() {
        return new ExportProjectTask(this);
    }

    public void showToast(final String msg) {

        // The first attempt runs on the calling thread. Creating a toast on a thread without a
        // Looper throws, so the catch retries on the UI thread and only logs if that also fails.
        try {
            Toast toast = createToast(msg);
            toast.show();
        } catch (Exception e) {
            // Retry on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        createToast(msg).show();
                    } catch (Exception e) {
                        Diagnostics.logException(TAG, "Unable to display toast message", e, true);
                    }
                }
            });
        }
    }

    public final Toast createToast(String msg) {
        // Centers the text of the first child of the toast's default view. A null view or an empty
        // layout skips centering and leaves the toast as created.
        final Toast updateToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        LinearLayout toastLayout = (LinearLayout) updateToast.getView();

        if (toastLayout != null && toastLayout.getChildCount() > 0) {
            TextView toastMessage = (TextView) toastLayout.getChildAt(0);
            toastMessage.setGravity(Gravity.CENTER);
        }
        return updateToast;
    }

    public void showToastFromResource(int resId) {
        showToast(getString(resId));
    }

    /**
     * Shows a themed message dialog with a single OK button and no action on it.
     */
    public void showMessageDialog(String message) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void onPermissionDenied() {
        // meant to be implemented in child class
    }

    public void onActionCancelled() {
        // meant to be implemented in child class
    }

    /**
     * The Yes button opens this app's system settings page, while No or cancelling the dialog
     * calls onPermissionDenied.
     */
    public void showPermissionRationale(int msgId) {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog))
                .setTitle(getString(R.string.permissions_permission_required))
                .setMessage(msgId)
                .setPositiveButton(R.string.global_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionChecker.openAppSettings(BaseActivity.this, getPackageName());
                    }
                })
                .setNegativeButton(R.string.global_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onPermissionDenied();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onPermissionDenied();
                    }
                })
                .setCancelable(true)
                .show();
    }

    // Turn On/Off Screen Keyboard
    public void toggleSoftInput(boolean show, EditText view) {
        // Showing uses an implicit request on the given field, and hiding uses that field's window
        // token; nothing happens if the input service is unavailable.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (show)
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            else
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Clears PaintingActivity's connecting flag and opens the calibration screen under request
     * code 1844, which onActivityResult checks. It then stores the result of connectUsbDevice in
     * usbMonitoring.
     */
    public final void connectNanoDevice(UsbDevice device) {
        ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();

        if (this instanceof PaintingActivity)
            ((PaintingActivity)this).nanoConnecting = false;

        startActivityForResult(new Intent(this, NanoConnectionAndCalibrationActivity.class), 1844);

        colorcatchApplication.usbMonitoring = colorcatchApplication.connectUsbDevice(device, this);
    }

    //pragma mark - location management

    public void requestLocation() {
        // Passes -1 for both timeout and accuracy.
        startLocationRequest(-1, -1);
    }

    public void startLocationRequest(int timeout, int accuracy) {
        this.locationTimeout = timeout;
        this.locationAccuracy = accuracy;

        // Asks only for fine location, without the library's own rationale step. The listener
        // below decides what follows from the granted and rationale lists.
        PermissionRequest permissionRequest = PermissionRequest.create();
        permissionRequest.addPermission(PermissionEnum.ACCESS_FINE_LOCATION);
        permissionRequest.setRationaleRequired(false);

        permissionRequest.setListener(new PermissionResultListener() {
            @Override
            public void onPermissionResult(ArrayList<PermissionEnum> granted,
                                           ArrayList<PermissionEnum> denied,
                                           ArrayList<PermissionEnum> rationale,
                                           ArrayList<PermissionEnum> permanentlyDeniedPermissions) {

                // On grant, the order is: location services off opens location settings (0); a
                // matching provider with no network opens network settings (1); otherwise a fix is
                // requested. If no enabled provider matches, nothing further happens.
                if (granted.contains(PermissionEnum.ACCESS_FINE_LOCATION)) {

                    if (InternetUtils.isLocationEnabled()) {
                        // Look for an enabled provider matching strict criteria
                        Criteria criteria = new Criteria();
                        criteria.setAltitudeRequired(false);
                        criteria.setBearingRequired(false);
                        criteria.setCostAllowed(false);

                        criteria.setAccuracy(Criteria.ACCURACY_FINE);
                        criteria.setPowerRequirement(Criteria.POWER_LOW);

                        LocationManager locationManager = (LocationManager) ColorcatchApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
                        // Without a location service the request ends silently, with no dialog or
                        // callback.
                        if (locationManager == null)
                            return;

                        String provider = locationManager.getBestProvider(criteria, true);

                        if (provider != null) {
                            Diagnostics.log(Log.VERBOSE, TAG, "Provider:" + provider);

                            if (!InternetUtils.isConnected()) {
                                Diagnostics.log(Log.DEBUG, TAG, "No network connection found, launch intent ");
                                openSettings(1);
                            } else {
                                Diagnostics.log(Log.VERBOSE, TAG, "Get Location with provider:" + provider);
                                acquireLocationFix();
                            }
                        }
                    } else {
                        openSettings(0);
                    }
                }

                // Checked independently of the granted branch, so a permission in the rationale
                // list leads to the settings dialog.
                if (rationale.contains(PermissionEnum.ACCESS_FINE_LOCATION)) {
                    // user denied the permission
                    showPermissionRationale(R.string.permissions_location_permission_message);
                }
            }
        });

        permissionRequest.request(this);
    }

    /**
     * 1 opens network settings and 0 opens location settings; any other value does nothing.
     */
    public void openSettings(int connected) {
        if (connected == 1) {
            InternetUtils.openNetworkSettings(BaseActivity.this);
        } else if(connected == 0) {
            InternetUtils.openLocationSettings(BaseActivity.this);
        }
    }

    public void acquireLocationFix() {

        // A new manager is created for each request and also handed to the cancel listener, so
        // cancelling the progress dialog stops its updates.
        final UserLocationManager userLocation = new UserLocationManager();
        // Replaces progressDialog with the location dialog, which onLocationResult dismisses when
        // a result arrives.
        progressDialog = ProgressHud.showDialog(this, getString(R.string.global_searching_for_location), getString(R.string.global_please_wait_for_location), true, true, new LocationCancelListener(userLocation));

        userLocation.requestLocation(new UserLocationManager.LocationCallback() {

            @Override
            public void onLocationFound(Location location) {
                onLocationResult(userLocation, location);
            }
        });
    }

    /**
     * Dismisses the dialog and stops updates before handing the location on, so no further
     * callbacks arrive for this request.
     */
    public void onLocationResult(UserLocationManager locationManager, Location location) {
        if (progressDialog != null)
            progressDialog.dismiss();

        locationManager.stopUpdates();
        handleLocation(location);
    }

    /**
     * A found location is stored on the application with locationFound set to true. A null
     * location sets locationFound to false and shows a toast, but leaves the previous location
     * stored. In both cases startDate is reset before the subclass hook runs.
     */
    public void handleLocation(Location location) {
        ColorcatchApplication colorcatchApplication = ColorcatchApplication.getInstance();
        if (location != null) {
            colorcatchApplication.location = location;
            colorcatchApplication.locationFound = true;
        } else {
            colorcatchApplication.locationFound = false;
            showToastFromResource(R.string.global_unable_to_find_location);
        }

        colorcatchApplication.startDate = new Date();
        onLocationReceived(location);
    }

    /** Hook for subclasses: called with each location result, null when none was found. */
    public void onLocationReceived(Location location) {
    }

    //pragma mark - photo management
    public void takePicture() {
        PackageManager pm = getApplicationContext().getPackageManager();

        // Proceeds only if the device has a rear or a front camera; otherwise it shows an alert
        // whose OK button repeats the message as a toast.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {

            new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_AppCompat_Light_Dialog))
                    .setMessage(R.string.colordesign_camera_not_found)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showToastFromResource(R.string.colordesign_camera_not_found);
                        }
                    })
                    .show();
        } else {
            PermissionRequest permissionRequest = PermissionRequest.create();
            // Uses request code 700 here, while pickFromGallery uses 800, so the two storage
            // requests stay distinct.
            permissionRequest.setRequestCode(700);
            permissionRequest.addPermission(PermissionEnum.WRITE_EXTERNAL_STORAGE);
            permissionRequest.setRationaleRequired(false);

            permissionRequest.setListener(new PermissionResultListener() {
                @Override
                public void onPermissionResult(ArrayList<PermissionEnum> granted,
                                               ArrayList<PermissionEnum> denied,
                                               ArrayList<PermissionEnum> rationale,
                                               ArrayList<PermissionEnum> permanentlyDeniedPermissions) {

                    if (granted.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                        // Marks the application as paused before handing control to the camera
                        // app.
                        ColorcatchApplication.getInstance().paused = true;
                        try {
                            Intent sendIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // First tries a plain file Uri for "Pic.jpg" in the picture directory.
                            // On newer Android versions, exposing a file Uri in an intent throws,
                            // and the catch retries with a FileProvider content Uri.
                            Uri photoURI = Uri.fromFile(new File(FileUtils.getPictureDir(BaseActivity.this), "Pic.jpg"));
                            sendIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(sendIntent, 1337);
                        } catch (Exception e) {

                            Intent sendIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File output = FileUtils.createFile(BaseActivity.this, "Pic.jpg");
                            Uri photoURI = FileProvider.getUriForFile(ColorcatchApplication.getAppContext(), FileUtils.getFileProviderAuthority(), output);
                            sendIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            // setFlags replaces any existing flags with the write grant, then
                            // addFlags adds the read grant, so the camera app receives both.
                            sendIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivityForResult(sendIntent, 1337);
                        }
                    }

                    if (rationale.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                        // user denied the permission
                        showPermissionRationale(R.string.permissions_external_storage_permission_message);
                    }
                }
            });

            permissionRequest.request(this);
        }
    }

    public void pickFromGallery() {

        PermissionRequest permissionRequest = PermissionRequest.create();
        permissionRequest.setRequestCode(800);
        permissionRequest.addPermission(PermissionEnum.WRITE_EXTERNAL_STORAGE);
        permissionRequest.setRationaleRequired(false);

        permissionRequest.setListener(new PermissionResultListener() {
            @Override
            public void onPermissionResult(ArrayList<PermissionEnum> granted,
                                           ArrayList<PermissionEnum> denied,
                                           ArrayList<PermissionEnum> rationale,
                                           ArrayList<PermissionEnum> permanentlyDeniedPermissions) {

                if (granted.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                    // If no installed app can handle the gallery intent, a toast is shown instead
                    // of starting it.
                    Intent intent = EmailIntentFactory.createGalleryIntent();
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        Diagnostics.log(Log.DEBUG, TAG, "We start photo gallery intent");

                        // Marks the application as paused before leaving for the gallery app.
                        ColorcatchApplication.getInstance().paused = true;
                        startActivityForResult(intent, 1338);
                    } else {
                        showToast("Unable to find a gallery application");
                    }
                }

                if (rationale.contains(PermissionEnum.WRITE_EXTERNAL_STORAGE)) {
                    // user denied the permission
                    showPermissionRationale(R.string.permissions_external_storage_permission_message);
                }
            }
        });

        permissionRequest.request(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Diagnostics.log(Log.WARN, TAG, "*** BaseActivity onActivityResult for " + this.getClass().getSimpleName(), true);
        // The digits in %1d and %2d are minimum field widths, not argument positions. For example,
        // requestCode 1844 and resultCode 0 print as "1844" and " 0".
        Diagnostics.log(Log.WARN, TAG, String.format("RequestCode is %1d - ResultCode is %2d - isLibraryLoaded is " + ColorManager.loaded, requestCode, resultCode));

        // 1732 is the email intent started after an export, and 1844 is the calibration screen
        // from connectNanoDevice. The only action taken is a warning when calibration succeeded
        // but ColorManager is not loaded.
        if (requestCode == 1732) {
            // nothing to handle after the export intent
        } else if (requestCode == 1844) {
            if (resultCode == RESULT_OK && !ColorManager.loaded) {
                Diagnostics.log(Log.WARN, TAG, "Nano calibration done but nanolcms library is not loaded");
            }
        }
    }

    /**
     * Sets the result code first so it is in place when finish delivers it to the calling
     * activity.
     */
    public void finishWithResult(int resultCode) {
        Diagnostics.log(Log.INFO, "BaseActivity", "We set result " + resultCode + " and finish activity");
        setResult(resultCode);
        finish();
    }

    //pragma mark - export activity
    public void exportColorSample(ColorSample colorSample, String extension) {
        Diagnostics.log(Log.DEBUG, "BaseActivity", "We try to export colorSample");
        // The name is "colorsample" plus the extension, for example ".txt" gives
        // "colorsample.txt". The same extension tells saveToFile which format to write, and the
        // email opens only if both file creation and saving succeed.
        File file = FileUtils.createFile(this, "colorsample" + extension);
        if (file != null) {
            if (colorSample.saveToFile(file, extension)) {

                Intent emailIntent = EmailIntentFactory.createEmailIntent(file);

                startActivityForResult(emailIntent, 1732);
            }
        }
    }

    /**
     * Takes one Map.Entry whose key is the chosen filter string and whose value is the Project. It
     * holds the activity weakly so a running export does not keep a destroyed activity alive.
     */
    public static class ExportProjectTask extends AsyncTask<Map.Entry, Void, Boolean> {

        public WeakReference<BaseActivity> activityRef;
        public File exportFile;
        /**
         * Created with the task, so it binds to the Looper of the thread that builds the task; the
         * timeout posted in onPreExecute runs on that thread.
         */
        public Handler handler = new Handler();

        public ExportProjectTask(BaseActivity fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public Boolean doInBackground(Map.Entry... params) {

            // Only the first entry is read; any further entries are ignored.
            Map.Entry pair = params[0];
            Project project = (Project) pair.getValue();
            String selectedFilter = (String) pair.getKey();

            // A collected activity, a null project or an empty filter all return null and leave
            // exportFile null, so onPostExecute skips the email.
            Context context = activityRef.get();
            if (context == null)
                return null;

            if ((project != null) && StringUtils.isNotEmpty(selectedFilter)) {
                // The filter is appended as the file suffix and also passed to exportToFile as the
                // format.
                exportFile = FileUtils.createFile(context, StringUtils.combine(project.getName(), context.getString(R.string.project_project)) + selectedFilter);
                return project.exportToFile(exportFile, selectedFilter);
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            BaseActivity fragment = activityRef.get();

            if (fragment != null) {
                fragment.showProgressHud();
                // Shows the progress dialog and posts SafeUtils.TimeoutRunnable for this task to
                // run 15000 ms (15 seconds) later.
                handler.postDelayed(new SafeUtils.TimeoutRunnable(this), 15000);
            }
        }

        @Override
        public void onCancelled(Boolean result) {
            // A cancelled task still removes the progress dialog, provided the activity is alive.
            super.onCancelled(result);
            BaseActivity fragment = activityRef.get();
            if (fragment != null) {
                fragment.dismissProgressHud();
            }
        }

        @Override
        public void onPostExecute(Boolean result) {

            BaseActivity fragment = activityRef.get();
            if (fragment != null) {
                fragment.dismissProgressHud();

                // exportFile is non-null only when exportToFile actually ran, so result has a
                // value whenever it is read below.
                if (exportFile != null) {
                    if (result) {
                        // Marks the export as pending, then opens the email intent under request
                        // code 1732 if the factory returned one.
                        fragment.exportPending = true;

                        Intent emailIntent = EmailIntentFactory.createEmailIntent(exportFile);
                        if (emailIntent != null)
                            fragment.startActivityForResult(emailIntent, 1732);
                    }
                }
            }
        }
    }

    /**
     * Cancel handler for the location progress dialog; it stops the fetch it was given and ignores
     * a null one.
     */
    public static class LocationCancelListener implements DialogInterface.OnCancelListener {

        public UserLocationManager locationFetch;

        public LocationCancelListener(UserLocationManager locationFetch) {
            this.locationFetch = locationFetch;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (locationFetch != null)
                locationFetch.stopUpdates();
        }
    }

    //pragma mark - battery management

    @Override
    public void onButtonStatus(boolean pressed) {

    }

    @Override
    public void onRegistersChanged()  {

    }

    @Override
    public void onPacketReceived(UsbPacket usbPacket) {

    }

    @Override
    public void onBatteryLevel(final int level) {
        // Stores the level on the controller's status before deciding whether to warn the user.
        ColorcatchApplication.getInstance().usbController.status.batteryLevel = level;

        // Low battery -> warn the user once
        if (level < 2) {
            // Levels below 2 (0 or 1) show the warning until the user taps the positive button.
            // batteryWarned is set only there, so a negative answer leaves it false and the next
            // low reading shows the dialog again.
            if (!ColorcatchApplication.getInstance().usbController.status.batteryWarned) {
                ConfirmDialog.newInstance(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onPositiveClick(int requestCode) {
                        ColorcatchApplication.getInstance().usbController.status.batteryWarned = true;
                    }

                    @Override
                    public void onNegativeClick(int requestCode) {

                    }
                }, null, getString(R.string.nano_battery_low), R.drawable.ic_battery_low, 0, false).show(getFragmentManager(), "batteryLevelLowAlertDialog");
            }
        }
    }

    @Override
    public void onLedsOn() {

    }
}
