/*
 * Runs the connection and calibration screen for a USB colour device held by
 * ColorcatchApplication's usbController, and reacts to the callbacks that device sends back:
 * connection, packet, battery, button, register, LED and image events. A shared status object
 * drives a state machine. State 2 means calibrating, 3 means ready or checking the stored
 * calibration, 4 means searching for exposure, and 5 means collecting four images to compute
 * colour gains. Activity fields such as the step sizes, flags and image counter are shared with
 * the nested NotificationFragment, which restarts these steps from its buttons. Once the device is
 * ready, the screen may run a pass request and an HTTP swatch update before finishing with a
 * result.
 */
package com.renrito.colorcatch.gui.global;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.HttpGetContentTask;
import com.renrito.colorcatch.colors.ColorManager;
import com.renrito.colorcatch.datamodel.Swatch;
import com.renrito.colorcatch.datamodel.SwatchDao;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;
import com.crashlytics.android.Crashlytics;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.ColorImageUtils;
import unnamed.ColorMath;
import unnamed.ConfirmDialog;
import unnamed.Diagnostics;
import unnamed.InternetUtils;
import unnamed.NanoDevice;
import unnamed.NanoDeviceState;
import unnamed.NanoVersion;
import unnamed.PrefsHelper;
import unnamed.ProgressHud;
import unnamed.QueryBuilder;
import unnamed.RgbColor;
import unnamed.SwatchManager;
import unnamed.StringUtils;
import unnamed.UrlBuilder;
import unnamed.UsbPacket;

/**
 * Button codes from the confirm dialogs come back through onPositiveClick and onNegativeClick.
 * Device callbacks reach this activity after setListener(this, this) registers it, in onCreate,
 * onResume and the delayed ready runnable.
 */
public class NanoConnectionAndCalibrationActivity extends BaseActivity implements ConfirmDialog.ConfirmDialogListener {
    private static final String TAG = "NanoConnectCalib";

    /**
     * Counts consecutive low battery readings. The check is repeated while the count is 2 or less,
     * so the low battery dialog appears on the fourth low reading in a row, and the count then
     * goes back to 0.
     */
    public int batteryRetryCount = 0;
    /**
     * Request code used to start ColorcatchPassRequestActivity, matched again in onActivityResult.
     */
    private static final int  ACTIVITY_COLORCATCH_PASS_REQUEST = 1764;
    /**
     * Set true only by setNanoReadyToBeUsed and reset to false on every onResume. The timeout
     * runnable and onLedsOn read it to tell a finished calibration from an unfinished one.
     */
    public boolean nanoReady;
    /**
     * imageCounter is incremented in calibrateCC4 before each gain sample, so it runs 1 to 4 and
     * is used minus one as the samples index. hudMode remembers the last mode given to
     * showHudMessage so the same message is not set twice.
     */
    public int imageCounter, hudMode;
    /**
     * Holds the four averaged centre colours collected in state 5 before they are averaged into
     * the gains.
     */
    public RgbColor[] samples = new RgbColor[4];

    /**
     * dimmed records that exposure was lowered and brightened that gain was lowered. A later
     * increase then halves its step first, so the search narrows around the target instead of
     * jumping back and forth by the same amount.
     */
    public boolean dimmed = false, brightened = false;
    /**
     * Created with no Looper argument while the activity is built, so it posts to the main thread;
     * it runs calibrationTimeout.
     */
    public Handler handler = new Handler();

    /**
     * Minimum average red level a first calibration image must reach. onPacketReceived sets it to
     * 220 for lastStatus 1 and to 160 for lastStatus 2.
     */
    public double whiteThreshold;
    /**
     * Amount taken off reg3012 each time the image is still too bright while reg3014 is already at
     * its floor of 153. Reset to 1 whenever an exposure search starts.
     */
    public int defaultExposure;

    /**
     * Current step sizes for reg3014 and reg300C. Each exposure search starts them at 174 and 20,
     * and they are halved with a floor of 1.
     */
    public int exposureStep, gainStep;
    public ProgressHud progressHud;
    /**
     * A single instance created in onResume and reused for every notification. setMessage must be
     * called on it before each show.
     */
    public NotificationFragment notificationDialog;
    /**
     * checkingUpdates is false while the HTTP reply is the list of swatches to update, and true
     * once downloads have been requested, so that each reply is handled as a swatch file.
     */
    public boolean checkingUpdates, hudShownOnCreate;

    /**
     * swatchUpdateIds holds server ids, each optionally followed by "U" (content newer), "L" (logo
     * newer) or both. installedSwatchIds collects downloaded ids, and the update counts as
     * finished when both lists have the same size.
     */
    public List<String> swatchUpdateIds, installedSwatchIds;
    /**
     * Corners of the square image region averaged into the calibration colour, 40 pixels on each
     * side from 92 to 132.
     */
    public Point  sampleOrigin = new Point(92, 92), sampleEnd = new Point(132, 132);

    /**
     * Once true, no further update check is made when a pass request returns or the device becomes
     * ready.
     */
    public boolean updateAttempted = false;

    /**
     * calibrationPhase 3 marks a calibration run that is underway or has timed out, and the
     * fragment's cancel button then stops the usb controller. retryState 2 marks that the gain
     * ceiling was reached, so the next result below the limits resets the calibration.
     */
    public int calibrationPhase = 0, retryState;

    // If too long timeout .. notify user
    public Runnable calibrationTimeout = new Runnable() {
        @Override
        public void run() {
            // Still not ready 30 seconds after startCalibrationTimeout. The runnable resets the
            // calibration, sets phase 3 so that cancel stops the device, and shows a cancelable
            // failure dialog.
            if (nanoReady == false) {
                calibrationPhase = 3;
                ColorcatchApplication.getInstance().usbController.status.resetCalibration();
                if (progressHud != null) {
                    progressHud.dismiss();
                }
                notificationDialog.setMessage(NotificationFragment.NOTIFICATION_CALIBRATION_FAILED_STILL_UNDEREXPOSED, true);
                notificationDialog.show(getFragmentManager(), "calibration_failed_too_long");
            }
        }
    };


    /**
     * The different messages to be displayed to the users
     */
    public static class NotificationFragment extends DialogFragment {
        /**
         * Codes passed to setMessage. Any value outside 0 to 4 shows only the generic failure
         * text, and bindViews is not run for it, so the buttons get no listeners and the
         * cancelable flag is not applied.
         */
        public static final int NOTIFICATION_NO_SNIFFER = 0;
        public static final int NOTIFICATION_NANO_CALIBRATION_FAILED = 1;
        public static final int NOTIFICATION_CALIBRATION_FAILED_STILL_UNDEREXPOSED = 2;
        public static final int NOTIFICATION_CALIBRATION_FAILED_REGISTER_AUTOSET = 3;
        public static final int NOTIFICATION_LOW_BATTERY = 4;

        /**
         * cancelable is copied onto the dialog and also decides whether the cancel button is
         * visible. reachedMaxRegister is set when code 3 is displayed and makes the calibrate
         * button restart the exposure search instead of a plain image capture.
         */
        public boolean cancelable;
        public boolean reachedMaxRegister;
        public int messageCode;


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ((NanoConnectionAndCalibrationActivity) getActivity()).cancelCalibrationTimeout();
            LayoutInflater factory = LayoutInflater.from(getActivity());
            // Inflated without a parent, so the root's layout size is not applied here; onResume
            // sets the window width instead.
            LinearLayout mainLayout = (LinearLayout) factory.inflate(R.layout.notification_fragment, null);

            TextView tvMessage = (TextView) mainLayout.findViewById(R.id.tvNotificationMessage1);
            switch (messageCode) {
                case NOTIFICATION_NO_SNIFFER:
                    tvMessage.setText(R.string.nano_nano_must_be_calibrate);
                    bindViews(mainLayout);
                    break;
                case NOTIFICATION_NANO_CALIBRATION_FAILED:
                    tvMessage.setText(R.string.nano_calibration_failed);
                    bindViews(mainLayout);
                    break;
                case NOTIFICATION_CALIBRATION_FAILED_STILL_UNDEREXPOSED:
                    tvMessage.setText(R.string.nano_calibration_failed);
                    bindViews(mainLayout);
                    break;
                case NOTIFICATION_CALIBRATION_FAILED_REGISTER_AUTOSET:
                    Diagnostics.log(Log.VERBOSE, TAG, "Show notif mess REG300C_TO_MAX");
                    reachedMaxRegister = true;
                    tvMessage.setText(R.string.nano_calibration_failed);
                    bindViews(mainLayout);
                    break;
                case NOTIFICATION_LOW_BATTERY:
                    tvMessage.setText(R.string.nano_battery_low);
                    bindViews(mainLayout);
                    break;
                default:
                    tvMessage.setText(R.string.failure);
                    break;
            }
            // A plain Dialog with a Holo light theme and no action bar holds the inflated layout.
            Dialog alert = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            alert.setContentView(mainLayout);
            return alert;
        }

        @Override
        public void onResume() {
            // The window exists only once the dialog has been created, so the size and the
            // transparent background are set here. The width comes from a dimension resource and
            // the height wraps the content.
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(getResources().getDimensionPixelSize(R.dimen.notification_width), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            super.onResume();
        }


        /**
         * Must be called before show, because onCreateDialog and bindViews read both values when
         * the dialog is built.
         */
        public void setMessage(int messageCode, boolean cancelable) {
            this.messageCode = messageCode;
            this.cancelable = cancelable;
        }

        /**
         * Shared by every known code. It applies the cancelable flag and wires the calibrate and
         * cancel buttons, and their actions call back into the host activity.
         */
        public final void bindViews( View rootView) {
            TextView tvMessage = (TextView) rootView.findViewById(R.id.tvNotificationMessage2);
            TextView tvCalibrateButton = (TextView) rootView.findViewById(R.id.tvCalibrateButton);
            TextView tvCancelButton = (TextView) rootView.findViewById(R.id.tvCancelButton);
            ImageView ivNotificationImage = (ImageView) rootView.findViewById(R.id.imgViewNotificationImage);

            // When false, back presses and outside touches do not close the dialog, so the user
            // has to use one of the buttons.
            setCancelable(cancelable);

            final NanoConnectionAndCalibrationActivity activity = (NanoConnectionAndCalibrationActivity) getActivity();
            if (!cancelable) {
                tvCancelButton.setVisibility(View.GONE);
            } else {
                tvCancelButton.setVisibility(View.VISIBLE);
            }
            tvCalibrateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For low battery the session is restarted with sendDataSessionStart.
                    // Otherwise the state is forced to 2 and calibration starts again in one of
                    // two ways, as below.
                    dismiss();
                    if (messageCode == NOTIFICATION_LOW_BATTERY) {
                        ColorcatchApplication.getInstance().usbController.sendDataSessionStart();
                    } else {
                        NanoDeviceState nano = ColorcatchApplication.getInstance().usbController.status;
                        nano.state = 2;
                        // After the gain ceiling, the exposure search restarts from the same
                        // values calibrateCC4 uses (1, 174, 20, both flags cleared). The timeout
                        // is then started and the registers are applied; in state 2,
                        // onRegistersChanged turns the LEDs on or requests an image.
                        if (reachedMaxRegister) {
                            Diagnostics.log(Log.WARN, TAG,"Device is under exposed, set original cam registers");
                            activity.defaultExposure = 1;
                            activity.exposureStep = 174;
                            activity.gainStep = 20;
                            activity.dimmed = false;
                            activity.brightened = false;
                            activity.startCalibrationTimeout();
                            nano.applyRegisters();
                        } else {
                            Diagnostics.log(Log.WARN, TAG,"Device is not under exposed, start nano calibration");
                            // Without the ceiling flag, a new image capture starts straight away.
                            // startImageCapture does nothing unless the state is 2, which is why
                            // the state is set above.
                            activity.startImageCapture();
                        }
                    }
                }
            });
            tvCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // Phase 3 means a calibration was running or timed out, so the usb controller
                    // is stopped before the activity finishes as cancelled.
                    if (activity.calibrationPhase == 3) {
                        ColorcatchApplication.getInstance().usbController.stop();
                    }
                    activity.finishWithResult(RESULT_CANCELED);
                }
            });
            // The low battery version hides the second message, shows the battery image and labels
            // the calibrate button OK. All other codes show the red warning line and the
            // calibration image.
            if (messageCode == NOTIFICATION_LOW_BATTERY) {
                tvMessage.setVisibility(View.GONE);
                ivNotificationImage.setImageDrawable(ColorMath.getDrawable(R.drawable.ic_battery_low));
                tvCalibrateButton.setText(android.R.string.ok);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(ColorMath.normalize(
                        "<font color='#ff0000'>" + getString(R.string.nano_window_must_be_closed) + "</font>"),
                        TextView.BufferType.SPANNABLE);
                ivNotificationImage.setImageDrawable(ColorMath.getDrawable(R.drawable.nano_calibration));
                tvCalibrateButton.setText(R.string.nano_calibrate);
            }
        }
    }

    /**
     * Never thrown. setNanoReadyToBeUsed passes it once to Crashlytics.logException together with
     * the device model and Android version.
     */
    public class NanoConnectedException extends Exception {
        public NanoConnectedException() {
            super("Nano successfully connected");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Phones are locked to portrait below Android O
        if ((getResources().getBoolean(R.bool.is_tablet) == false)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        Diagnostics.log(Log.VERBOSE, TAG, "We entered NanoConnectionAndCalibrationActivity");
        // Without a controller or its status there is no device to work with, so the activity
        // finishes cancelled at once.
        if (ColorcatchApplication.getInstance().usbController == null || ColorcatchApplication.getInstance().usbController.status == null) {
            finishWithResult(RESULT_CANCELED);
        } else {
            Diagnostics.log(Log.VERBOSE, TAG, "We diplay progressHud in onCreate method");
            hudShownOnCreate = false;
            progressHud = ProgressHud.showDialog(this, null, getString(R.string.nano_connecting), true, false, null);
            // Registers this activity for device callbacks. Without it, none of the on... methods
            // below would be called.
            ColorcatchApplication.getInstance().usbController.setListener(this, this);
            // A user calibration skips waiting for the connection. The state is set to 2, the
            // timeout starts, and the registers are reset and applied, so onRegistersChanged case
            // 2 starts image capture. The default path waits for onConnectionChanged and
            // onPacketReceived instead.
            if (getIntent().getBooleanExtra(getString(R.string.user_calibration), false)) {
                Diagnostics.log(Log.VERBOSE, TAG, "This is a user calibration");
                ColorcatchApplication.getInstance().usbController.status.state = 2;
                startCalibrationTimeout();
                ColorcatchApplication.getInstance().usbController.status.resetCalibration();
                ColorcatchApplication.getInstance().usbController.status.applyRegisters();
            } else {
                Diagnostics.log(Log.VERBOSE, TAG, "This is default calibration");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the 30 second timeout so it cannot show a dialog over a stopped activity.
        cancelCalibrationTimeout();
    }

    @Override
    public void onResume() {
        if (ColorcatchApplication.getInstance().usbController == null || ColorcatchApplication.getInstance().usbController.status == null) {
            finishWithResult(RESULT_CANCELED);
        } else {
            // Each resume clears the ready flag. The listener is registered again only while the
            // application is monitoring USB, and the notification fragment is created only once.
            nanoReady = false;
            if (ColorcatchApplication.getInstance().usbMonitoring) {
                ColorcatchApplication.getInstance().usbController.setListener(this, this);
            }
            if (notificationDialog == null) {
                notificationDialog = new NotificationFragment();
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, setListener is called with null in place of this activity as its second
        // argument, and the hud is dismissed.
        if (ColorcatchApplication.getInstance().usbMonitoring) {
            ColorcatchApplication.getInstance().usbController.setListener( this, null);
        }
        if (progressHud != null) {
            progressHud.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ColorcatchApplication.getInstance().paused = false;
        Diagnostics.log(Log.INFO, TAG,"onActivity result : " + requestCode);
        // Only pass request results are handled. On RESULT_OK an update check is made once if
        // online; any other result still finishes with RESULT_OK, so the device connection counts
        // as successful.
        if (requestCode == ACTIVITY_COLORCATCH_PASS_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (!updateAttempted && InternetUtils.isConnected()) {
                    requestSwatchUpdates();
                } else {
                    finishWithResult(RESULT_OK);
                }
            } else {
                finishWithResult(RESULT_OK);
            }
        }
    }

    /**
     * Removes temporary swatches, then requests the list of swatches to update for this device
     * serial. With an empty serial no request is sent. checkingUpdates is cleared so the reply is
     * parsed as that list.
     */
    public void requestSwatchUpdates() {
        SwatchManager.removeTemporarySwatches();
        String serial = StringUtils.getDeviceSerial(this);
        if (StringUtils.isNotEmpty(serial)) {
            String requestURL = UrlBuilder.buildUpdateCheckUrl(this, serial);
            checkingUpdates = false;
            Diagnostics.log(Log.INFO, TAG,"Check update - request :\n " + requestURL);
            new HttpGetContentTask(this, updateCallback).execute(requestURL);
        }
    }

    /**
     * Handles both kinds of HTTP reply, the update list and the downloaded swatch files, told
     * apart by checkingUpdates. Replies starting with "Error:" are handled the same way in both
     * cases.
     */
    public HttpGetContentTask.ResultListener updateCallback=   new HttpGetContentTask.ResultListener() {

        @Override
        public void onProgress(int percent) { }

        @Override
        public void onResult(String result) {
            Diagnostics.log(Log.VERBOSE, TAG,"Return of the http request for network swatchs updates : " + result);
            if (result.startsWith("Error:")) {
                // The codes are checked in order with contains, so an error text containing both
                // "01" and "02" takes the first branch.
                if (result.contains("01")) {
                    Diagnostics.log(Log.WARN, TAG,"Password failed");
                    // The stored pass is cleared and saved, then the pass request screen opens
                    // with viewType 2. Its result returns through onActivityResult.
                    ColorcatchApplication.getInstance().applicationState.setColorcatchPass("");
                    ColorcatchApplication.getInstance().applicationState.update();
                    Intent intentPassReq = new Intent(NanoConnectionAndCalibrationActivity.this, ColorcatchPassRequestActivity.class);
                    intentPassReq.putExtra("viewType", 2);
                    startActivityForResult(intentPassReq, ACTIVITY_COLORCATCH_PASS_REQUEST);
                } else if (result.contains("02")) {
                    Diagnostics.log(Log.WARN, TAG,	"Too many devices registered with this colorcatch serial.");
                    // The dialog is created with code 2, the same value onPositiveClick handles by
                    // finishing with RESULT_OK.
                    ConfirmDialog.newInstance(NanoConnectionAndCalibrationActivity.this, getString(R.string.app_name),
                            getString(R.string.colorcatch_device_limit_exceed), R.drawable.ic_action_warning,
                            2, false).show(getFragmentManager(),
                            "colorcatchAlertDialog");
                    // Stops any later pass return or ready event from asking for updates again.
                    updateAttempted = true;
                } else {
                    Diagnostics.log(Log.ERROR, TAG,
                            "Unknown error\n" + result);
                    ConfirmDialog.newInstance(NanoConnectionAndCalibrationActivity.this, getString(R.string.app_name),
                            getString(R.string.colorcatch_swatch_update_error_unknown), R.drawable.ic_action_warning,
                            2, false).show(getFragmentManager(),
                            "colorcatchAlertDialog");

                }
            } else {
                Diagnostics.log(Log.VERBOSE, TAG,"Request succesfully done :\n");
                if (checkingUpdates == false) {
                    // Entries are separated by commas and each has the form
                    // id>contentDate>logoDate. Empty entries are skipped. An id that does not
                    // parse keeps the sentinel -1 and is skipped, and so is a literal -1.
                    String[] swatchesToUpdate = result.split(",");
                    // The lists are created on the first reply and only cleared on later ones, so
                    // installedSwatchIds is never null when downloads arrive.
                    if (swatchUpdateIds == null) {
                        swatchUpdateIds = new ArrayList<>();
                        installedSwatchIds = new ArrayList<>();
                    } else {
                        swatchUpdateIds.clear();
                        installedSwatchIds.clear();
                    }
                    for (int i = 0; i < swatchesToUpdate.length; i++) {
                        if (!"".equals(swatchesToUpdate[i])) {
                            String[] updateInfo = swatchesToUpdate[i].split(">");
                            int idSwatchToUpdate = -1;
                            try {
                                idSwatchToUpdate = Integer.valueOf(updateInfo[0]);
                            } catch (Exception e) {
                                Diagnostics.log(Log.ERROR, TAG, "Error when trying to get the swatchID \n", e);
                            }
                            if (idSwatchToUpdate == -1)
                                continue;
                            QueryBuilder<Swatch> qb = ColorcatchApplication.getInstance().daoSession.getSwatchDao().i();
                            qb.a(SwatchDao.Properties.SwatchServerID.a(idSwatchToUpdate));
                            Swatch localSwatch = qb.e();
                            String swatchUpdateStringId = String.valueOf(idSwatchToUpdate);
                            boolean updateNeeded = false;
                            // localSwatch comes from the query on SwatchServerID with the parsed
                            // id. If it is null, the swatch is treated as not installed.
                            if (localSwatch != null) {
                                Diagnostics.log(Log.INFO, TAG,
                                        "Comparing date " + StringUtils.formatDate(localSwatch.getDate().getTime())
                                                + " to " + updateInfo[1]);
                                // An older local date than the server's content date appends "U",
                                // and an older date than the logo date appends "L". For example,
                                // id 12 with both server dates newer becomes "12UL".
                                if (localSwatch.getDate().getTime()
                                        - StringUtils.parseDate(updateInfo[1]).getTime() < 0) {
                                    Diagnostics.log(Log.VERBOSE, TAG,"Swatch " + localSwatch.getName() +
                                            " needs update!");
                                    swatchUpdateStringId += "U";
                                    updateNeeded = true;
                                }
                                if (localSwatch.getDate().getTime()
                                        - StringUtils.parseDate(updateInfo[2]).getTime() < 0) {
                                    Diagnostics.log(Log.VERBOSE, TAG,
                                            "Logo of swatch " + localSwatch.getName() + " needs update!");
                                    swatchUpdateStringId += "L";
                                    updateNeeded = true;
                                }
                                // A swatch with status 3 is listed even when its dates are
                                // current. It then goes in without a suffix, and the download
                                // branch gives it status 6 instead of installing it.
                                if (updateNeeded || localSwatch.getStatus() == 3) {
                                    swatchUpdateIds.add(swatchUpdateStringId);
                                } else {
                                    String upToDateMessage = "Swatch " + localSwatch.getName() + " is up to date!";
                                }
                            } else {
                                Diagnostics.log(Log.VERBOSE, TAG,"Swatch with id " + idSwatchToUpdate + " does not exist in db");
                                // Ids not in the database are added without a suffix, so their
                                // download is installed as a new swatch.
                                swatchUpdateIds.add(swatchUpdateStringId);
                            }
                        }
                    }
                    // With nothing to update, the activity finishes with RESULT_OK. Otherwise the
                    // user confirms and onPositiveClick starts the downloads.
                    if ((swatchUpdateIds != null) && !swatchUpdateIds.isEmpty()) {
                        ConfirmDialog.newInstance(NanoConnectionAndCalibrationActivity.this, null,
                                getString(R.string.colorcatch_manager_swatchs_update_request), -1,
                                1, true).show(getFragmentManager(),
                                "colorcatchAlertDialog");
                    } else {
                        finishWithResult(RESULT_OK);
                    }
                } else {
                    // The first line of a download reply names a file, and the text between its
                    // last '/' and last '.' is the server id. For "files/34.dat" the id is "34".
                    String[] messageResult = result.split("\r\n|\r|\n");
                    String downloadedSwatchID = messageResult[0].substring(messageResult[0].lastIndexOf('/') + 1,
                            messageResult[0].lastIndexOf('.'));
                    Diagnostics.log(Log.DEBUG, TAG, "The SwatchId to threat is :" + downloadedSwatchID);
                    Diagnostics.log(Log.DEBUG, TAG, "We received content");
                    for(String swatchToInstall : swatchUpdateIds) {
                        // Entries are matched after removing "U" and "L". A bare id installs the
                        // swatch, or only changes the status of a status 3 swatch. A suffixed id
                        // runs a full update, with the content and logo flags taken from the
                        // suffix.
                        if (swatchToInstall.replace("U", "").replace("L", "").equals(downloadedSwatchID)) {
                            int newSwatchID = Integer.parseInt(downloadedSwatchID);
                            Swatch existingSwatch = Swatch.findByServerId(newSwatchID);
                            if ((!swatchToInstall.endsWith("U") && !swatchToInstall.endsWith("L"))) {
                                if ((existingSwatch != null) && (existingSwatch.getStatus() == 3)) {
                                    existingSwatch.setStatus(6);
                                    existingSwatch.update();
                                } else {
                                    SwatchManager.installSwatchData(result, newSwatchID, 1, null);
                                }
                            } else {
                                SwatchManager.updateSwatchDataFull(result, newSwatchID, null, swatchToInstall.contains("U"), swatchToInstall.contains("L"));
                            }
                            // Each matched download is recorded. Since one request was sent per
                            // listed entry, the two lists reach the same size once every reply has
                            // been handled.
                            installedSwatchIds.add(downloadedSwatchID);
                        }
                    }
                    // When all downloads are in, the swatch names are gathered into a message, the
                    // swatches are reloaded and the hud is dismissed. A non-cancelable dialog with
                    // code 0 follows, and its positive click finishes with RESULT_OK.
                    if ((installedSwatchIds.size() == swatchUpdateIds.size())) {
                        StringBuilder swatchesName = new StringBuilder(getString(R.string.colorcatch_swatch_update_succefull));
                        for(String installedSwatchId : installedSwatchIds) {
                            Swatch aSwatch = Swatch.findByServerId(Integer.parseInt(installedSwatchId));
                            if(aSwatch != null) {
                                swatchesName.append(aSwatch.getName()).append("\n");
                            }
                        }
                        ColorcatchApplication.getInstance().loadSwatches();
                        if (progressHud != null) {
                            progressHud.dismiss();
                        }
                        ConfirmDialog updateSuccesfull = ConfirmDialog.newInstance(NanoConnectionAndCalibrationActivity.this, null,
                                        swatchesName.toString(), -1, 0, false);
                        updateSuccesfull.setCancelable(false);
                        updateSuccesfull.show(getFragmentManager(), "colorcatchAlertDialog");
                    }
                }
            }
        }
    };

    public void startCalibrationTimeout() {
        // Fires after 30000 ms, which is 30 seconds. Every call posts another run, while
        // cancelCalibrationTimeout removes all pending posts of this runnable.
        handler.postDelayed(calibrationTimeout, 30000);
    }

    public void cancelCalibrationTimeout() {
        handler.removeCallbacks(calibrationTimeout);
    }

    /**
     * Can be entered twice. If the LEDs are on, it turns them off and stops; onLedsOn with
     * ledState 0 then calls it again on the UI thread, and that pass shows the ready hud and
     * schedules the next step.
     */
    public final void setNanoReadyToBeUsed() {

        Diagnostics.log(Log.VERBOSE, TAG,"We set nano ready to be used");
        nanoReady = true;
        // The device report is sent to Crashlytics only once per install, guarded by the
        // "device_infos_sent" preference.
        if (PrefsHelper.getBoolean("device_infos_sent", false) == false) {
            Crashlytics.log(StringUtils.getDeviceModel() + " - Android " + StringUtils.getAndroidVersion());
            Crashlytics.logException(new NanoConnectedException());
            PrefsHelper.putBoolean("device_infos_sent", true);
        }
        cancelCalibrationTimeout();
        final ColorcatchApplication application = ColorcatchApplication.getInstance();

        // The return value is ignored; only the call itself takes place.
        ColorManager.getInstance();

        NanoDevice nd = application.usbController;
        // State 3 marks the device as ready; onRegistersChanged and startImageCapture key off this
        // state.
        nd.status.state = 3;

        if (nd.ledState != 0) {
            application.usbController.setLedsOff();
        } else {
            // This method is also reached from device callbacks on other threads, so the ready hud
            // and the Handler are set up through runOnUiThread whenever the current thread is not
            // the main one.
            boolean mainThread = (Looper.myLooper() == Looper.getMainLooper());
            if (progressHud != null) {
                Diagnostics.log(Log.INFO, TAG,"We display progress hud in setNanoReadyToBeUsed method");
                progressHud.dismiss();
                if (!mainThread) {
                    runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            progressHud = ProgressHud.showDialog(NanoConnectionAndCalibrationActivity.this, null,
                                    getString(R.string.nano_nano_ready),
                                    false, false, null);
                        }
                    } );
                } else {
                    progressHud = ProgressHud.showDialog(this, null, getString(R.string.nano_nano_ready),
                            false, false, null);
                }
            }
            // Runs 1.5 seconds after the ready hud appears. It registers the listener again,
            // dismisses the hud and then chooses between a pass request, an update check and
            // finishing.
            final Runnable runnable = new Runnable() {
                public void run() {
                    application.usbController.setListener(NanoConnectionAndCalibrationActivity.this, NanoConnectionAndCalibrationActivity.this);
                    Diagnostics.log(Log.DEBUG, TAG,"We try to dismiss progress hud setNanoReadyToBeUsed");
                    if (progressHud != null) {
                        Diagnostics.log(Log.INFO, TAG,"We dismiss progress hud");
                        progressHud.dismiss();
                    } else {
                        Diagnostics.log(Log.WARN, TAG,"Progress hud is null nothing to dismiss");
                    }

                    boolean isANewDevice = false;
                    String nanoSerial = application.usbController.status.getSerial();
                    // The device counts as new when its serial differs from the stored one.
                    // Otherwise the stored serial, which equals it, is used from here on.
                    if(!nanoSerial.equals(application.applicationState.getColorcatchSN())) {
                        isANewDevice = true;
                    } else {
                        nanoSerial = application.applicationState.getColorcatchSN();
                    }
                    String passId = application.applicationState.getColorcatchPass();
                    Diagnostics.log(Log.VERBOSE, TAG, "Serial is : " + nanoSerial + " --- password id set : "
                            + (passId != null && !passId.isEmpty()) + " --- and package name is "+ NanoConnectionAndCalibrationActivity.this.getPackageName());

                    // The pass and update flow runs only when both boolean resources are true.
                    // Otherwise the activity finishes with RESULT_OK, showing the dev mode toast
                    // first if hudShownOnCreate is set.
                    if(getResources().getBoolean(R.bool.canUpdateSwatchFromWeb) && getResources().getBoolean(R.bool.dbg_nano_reg_nano)) {
                        // A pass is requested for a new device, or when a serial exists but the
                        // stored pass is not valid. Only the new device case sets viewType 1.
                        if(isANewDevice || (StringUtils.isNotEmpty(nanoSerial) && !StringUtils.isValidPassword(passId))) {
                            Diagnostics.log(Log.VERBOSE, TAG,"We launch colorcatch pass request activity");
                            Intent intentPassReq = new Intent(NanoConnectionAndCalibrationActivity.this, ColorcatchPassRequestActivity.class);
                            if(isANewDevice) {
                                Diagnostics.log(Log.VERBOSE, TAG,"This is a new device - display new device view");
                                intentPassReq.putExtra("viewType", 1);
                            }
                            startActivityForResult(intentPassReq, ACTIVITY_COLORCATCH_PASS_REQUEST);
                        } else {
                            // Updates are checked only with both serial and pass present, only
                            // once, and only while online. Every other case finishes with
                            // RESULT_OK.
                            if (StringUtils.isNotEmpty(nanoSerial, passId)) {
                                if (!updateAttempted && InternetUtils.isConnected()) {
                                    requestSwatchUpdates();
                                } else {
                                    finishWithResult(RESULT_OK);
                                }
                            } else {
                                finishWithResult(RESULT_OK);
                            }
                        }
                    } else {
                        if(hudShownOnCreate) {
                            showToast("Dev mode is enabled");
                        }
                        finishWithResult(RESULT_OK);
                    }
                }
            };

            // A Handler created without a Looper binds to the current thread, so it is built
            // inside runOnUiThread when needed. This makes the delayed runnable run on the main
            // thread.
            if (!mainThread) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(runnable, 1500);
                    }
                } );
            } else {
                new Handler().postDelayed(runnable, 1500);
            }
        }
    }


    @Override
    public void onPositiveClick(int dialogButton) {
        // Dialog codes: 0 is the update success dialog, 1 the update confirmation, and 2 the
        // update error dialogs. Codes 0 and 2 both finish with RESULT_OK.
        switch(dialogButton) {
            case 0:
                if (progressHud != null) {
                    progressHud.dismiss();
                }
                finishWithResult(RESULT_OK);
                break;
            case 1:
                // Set before any request so that every reply is parsed as a swatch file. One
                // download is sent per entry, with its suffix included in the URL, and the hud is
                // swapped for a plain one only when a hud already exists.
                checkingUpdates = true;
                String serialNumber = StringUtils.getDeviceSerial(this);
                for(String swatch : swatchUpdateIds) {
                    if (StringUtils.isNotEmpty(serialNumber)) {
                        if (progressHud != null) {
                            progressHud.dismiss();
                            progressHud = ProgressHud.showDialog(this, null, null, true, false, null);
                        }
                        String requestURL = UrlBuilder.buildSwatchUrl(this, swatch, serialNumber);
                        new HttpGetContentTask(this,updateCallback).execute(requestURL);
                    }
                }
                break;
            case 2:
                if (progressHud != null) {
                    progressHud.dismiss();
                }
                finishWithResult(RESULT_OK);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeClick(int dialogButton) {
        // Any negative answer, including declining the updates, still finishes with RESULT_OK,
        // since the device itself is connected.
        if (progressHud != null) {
            progressHud.dismiss();
        }
        finishWithResult(RESULT_OK);
    }

    /**
     * Does anything only in state 2. It resets the image counter and starts the timeout, then
     * either turns the LEDs to mode 4, after which onLedsOn requests the image, or requests the
     * image directly. Each image comes back through onEepromReceived to calibrateCC4.
     */
    public final void startImageCapture() {
        final NanoDevice nd = ColorcatchApplication.getInstance().usbController;
        if (nd.status.state == 2) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHudMessage(nd.status.state);
                }
            });
            imageCounter = 0;
            startCalibrationTimeout();
            if (nd.ledState != 4) {
                nd.setLedsOn((byte) 4);
            } else {
                nd.requestImage();
            }
        }
    }

    /**
     * One step of the exposure search in state 4, chosen from the green average. Each step changes
     * one register, and once the device reports the change, onRegistersChanged case 4 requests the
     * next image. The search stops when green lies between 250 and 251.
     */
    public final void adjustExposure(NanoDeviceState nano , RgbColor color) {
        NanoDevice nd = ColorcatchApplication.getInstance().usbController;
        //GREEN mode center values
        if (color.green > 251.0) {
            // Too bright: gain reg300C is lowered first, down to its floor of 434, then exposure
            // reg3014 down to 153, each step halved first. With exposureStep 174 and reg3014 at
            // 300, the step becomes 87 and reg3014 becomes 213.
            if (nano.reg3014 != 153) {
                if (nano.reg300C != 434) {
                    brightened = true;
                    gainStep = Math.max(1, (int)(gainStep / 2.0));
                    nano.reg300C = Math.max(nano.reg300C - gainStep, 434);
                    nd.setRegister16(12300, nano.reg300C);
                } else {
                    dimmed = true;
                    exposureStep = Math.max(1, (int)(exposureStep / 2.0));
                    nano.reg3014 = Math.max(nano.reg3014 - exposureStep, 153);
                    nd.setRegister16(12308, nano.reg3014);
                }
            } else {
                // Both registers are at their floors, so reg3012 is lowered by defaultExposure on
                // each further bright image.
                nano.reg3012 -= defaultExposure;
                nd.setRegister16(12306, nano.reg3012);
            }
        } else if (color.green < 250.0 && nano.reg3014 < 327){
            // Too dark with exposure below its cap, so reg3014 is raised and capped at 327. From
            // 200 with step 174 and not dimmed, it goes to min(374, 327), which is 327.
            if (dimmed) {
                exposureStep = Math.max(1, (int)(exposureStep / 2.0));
            }
            nano.reg3014 = Math.min(nano.reg3014 + exposureStep, 327);
            nd.setRegister16(12308, nano.reg3014);
        } else if ((color.green < 250.0) && (nano.reg3014 == 327)) {
            if (brightened) {
                gainStep = Math.max(1, (int)(gainStep / 2.0));
            }
            // Too dark at full exposure, so gain is raised instead. If the new value would pass
            // 858, it is not written; retryState becomes 2 and the register autoset failure dialog
            // is shown. With reg300C at 850 and a halved step of 10, 860 is over the limit.
            if (nano.reg300C + gainStep > 858) {
                retryState = 2;
                calibrationPhase = 1;
                notificationDialog.setMessage(NotificationFragment.NOTIFICATION_CALIBRATION_FAILED_REGISTER_AUTOSET, true);
                notificationDialog.show(getFragmentManager(), null);
            } else {
                nano.reg300C = Math.min(nano.reg300C + gainStep, 858);
                nd.setRegister16(12300, nano.reg300C);
            }
        } else {
            // Green is within 250 to 251 (or too dark with reg3014 above 327), so the search ends
            // and gain sampling starts from a zero counter.
            Diagnostics.log(Log.VERBOSE, TAG,"After exposition calibration\n" + nano + "\n" + color);
            imageCounter = 0;
            nano.state = 5;
            nd.requestImage();
        }
    }

    /**
     * Runs once per image in state 5. Images 1 to 3 are stored and another is requested. On the
     * fourth, the channels are averaged and the gains are saved, scaled from green.
     */
    public final void computeCalibrationGains(NanoDeviceState nano, RgbColor color) {
        Diagnostics.log(Log.DEBUG, TAG,"We compute Calibration Gains");

        boolean prefsSaved;

        this.samples[imageCounter - 1] = color;
        Diagnostics.log(Log.VERBOSE, TAG,"mediumWhiteColor " + imageCounter + " = " + color);
        if (imageCounter < 4) {
            ColorcatchApplication.getInstance().usbController.requestImage();
        } else {
            RgbColor computeColor = new RgbColor();

            for(int i = 0; i < 4; i++) {
                computeColor.red += this.samples[i].red;
                computeColor.green += this.samples[i].green;
                computeColor.blue += this.samples[i].blue;
            }
            Diagnostics.log(Log.VERBOSE, TAG,"Before compute computeColor = " + computeColor + " -- imagesCounter = " + imageCounter);

            computeColor.red /= 4.0;
            computeColor.green /= 4.0;
            computeColor.blue /= 4.0;
            // Red and blue are scaled to match green, then all three are multiplied by
            // 255/green·1.07. With averages R 200, G 240, B 180, greenGain is about 1.137, redGain
            // 1.2·1.137, about 1.364, and blueGain 1.333·1.137, about 1.516. The values are
            // doubles, so a zero average gives infinity, not an exception.
            nano.redGain = computeColor.green / computeColor.red;
            nano.blueGain = computeColor.green / computeColor.blue;
            nano.greenGain = 255.0 / computeColor.green * 1.07;
            nano.redGain *= nano.greenGain;
            nano.blueGain *= nano.greenGain;
            nano.calibrationTime = System.currentTimeMillis();
            prefsSaved = nano.saveGains();
            // && skips saveExposure when saveGains fails. A failed save is only logged, and
            // calibration still completes.
            prefsSaved = prefsSaved && nano.saveExposure();
            if (!prefsSaved) {
                Diagnostics.log(Log.ERROR, TAG, "Failed to save Gains settings to prefs!");
            }
            Diagnostics.log(Log.INFO, TAG, "Calibration gains succesfully finished :\n" + nano + "\n" + computeColor);
            // If the direct call throws, the whole method is run again on the UI thread.
            try {
                setNanoReadyToBeUsed();
            } catch ( Exception e ) {
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        setNanoReadyToBeUsed();
                    }
                } );
            }
        }
    }

    /**
     * Entry point for each calibration image, chosen by state. In state 2 the first image decides
     * between failure, an exposure search and gain sampling. States 4 and 5 continue those two
     * paths.
     */
    public final void calibrateCC4(NanoDeviceState nano, RgbColor color) {

        showHudMessage(nano.state);
        switch (nano.state) {
            case 2:
                calibrationPhase = 3;
                // Fails when any channel is below its limit: red under whiteThreshold, green under
                // 230, or blue under 160.
                if (((color.red < whiteThreshold)) ||
                   ((color.green < 230.0)) ||
                    ((color.blue < 160.0))) {
                    Diagnostics.log(Log.WARN, TAG,"calibrateCC4 - Calibration failed we are under limits");
                    // After a gain ceiling hit the calibration is reset and a non-cancelable
                    // autoset dialog is shown. Otherwise the failure dialog can be cancelled only
                    // if an earlier calibration exists.
                    if (retryState == 2) {
                        retryState = 0;
                        nano.resetCalibration();
                        calibrationPhase = 0;
                        notificationDialog.setMessage(NotificationFragment.NOTIFICATION_CALIBRATION_FAILED_REGISTER_AUTOSET, false);
                    } else {
                        boolean lastCalibrationSet = nano.calibrationTime != 0;
                        notificationDialog.setMessage(NotificationFragment.NOTIFICATION_NANO_CALIBRATION_FAILED, lastCalibrationSet);
                    }
                    if (progressHud != null) {
                        progressHud.dismiss();
                    }
                    notificationDialog.show(getFragmentManager(), null);
                    // The LEDs are switched off after a failure; the dialog's calibrate button
                    // starts the next attempt.
                    ColorcatchApplication.getInstance().usbController.setLedsOff();
                } else if (color.green > 254.0) {
                    Diagnostics.log(Log.WARN, TAG,"calibrateCC4 - We start exposition calibration");
                    defaultExposure = 1;
                    exposureStep = 174;
                    gainStep = 20;
                    dimmed = false;
                    brightened = false;
                    nano.state = 4;
                    nano.applyRegisters();
                } else {
                    Diagnostics.log(Log.WARN, TAG,"calibrateCC4 - We start gains calibration");
                    imageCounter = 0;
                    nano.state = 5;
                    ColorcatchApplication.getInstance().usbController.requestImage();
                }
                break;
            case 4:
                adjustExposure(nano, color);
                break;
            case 5:
                // Incremented before the call, so computeCalibrationGains sees 1 to 4.
                imageCounter++;
                computeCalibrationGains(nano, color);
                break;
            default:
                Diagnostics.log(Log.ERROR, TAG,"No treated case in calibrateCC4 method - " + nano.describe());
                break;
        }
    }



    // ****************************** //
    // ***** Update from listener ***//
    // ****************************** //

    @Override
    public void onConnectionChanged(boolean connected) {
        Diagnostics.log(Log.VERBOSE, TAG,"Nano Connection event :" + (connected ? " connected" : " disconnected"));
        // On connect a single raw byte is sent to the device. On disconnect the hud is closed and
        // the activity finishes cancelled.
        if (connected) {
            ColorcatchApplication.getInstance().usbController.sendRaw(new byte[]{-80});
        } else {
            Diagnostics.log(Log.INFO, TAG,"We try to dismiss progress hud onNanoConnected");
            if (progressHud != null && progressHud.isShowing()) {
                Diagnostics.log(Log.VERBOSE, TAG,"We dismiss progress hud onNanoConnected");
                progressHud.dismiss();
            } else {
                Diagnostics.log(Log.WARN, TAG,"Unable to dismiss hud, hud is null");
            }
            finishWithResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onPacketReceived(UsbPacket packet) {
        Diagnostics.log(Log.VERBOSE, TAG,packet.getDescription());
        final ColorcatchApplication application = ColorcatchApplication.getInstance();
        NanoDeviceState nd = application.usbController.status;
        // Copies hardware version, id and flags from the packet. lastStatus is 1 for a FIRST
        // version that is not on a SECOND board, and 2 otherwise; it sets the red threshold used
        // by calibrateCC4.
        nd.hardwareVersion = packet.getHardwareVersion();
        nd.deviceId = packet.getDeviceId();
        nd.flags = packet.getFlags();
        application.lastStatus = NanoDeviceState.isVersionOf(nd.hardwareVersion, NanoVersion.FIRST)
                && (! NanoDeviceState.isBoardOf(nd.hardwareVersion, NanoVersion.SECOND)) ? 1 : 2;

        whiteThreshold = 220.0;
        if (application.lastStatus == 2) {
            whiteThreshold = 160.0;
        }
        Diagnostics.log(Log.DEBUG, TAG,"*** Hardware version is " + StringUtils.getHardwareName(nd.hardwareVersion) + " - it's a NANO version " + application.lastStatus);
        // A device in state 2 moves to 3 and reapplies its stored registers, so onRegistersChanged
        // case 3 decides whether the saved calibration can be reused.
        if (nd.state == 2) {
            nd.state = 3;
            ColorcatchApplication.getInstance().usbController.status.applyRegisters();
            Diagnostics.log(Log.VERBOSE, TAG,"After loading config in prefs\n" + nd);
        }
    }

    @Override
    public void onBatteryLevel(int batteryLevel) {

        NanoDevice nd = ColorcatchApplication.getInstance().usbController;
        if (nd == null) {
            return;
        }
        NanoDeviceState nano = nd.status;
        if (nano == null) {
            return;
        }
        // Levels above 5 in state 2 are stored and followed by a single raw byte. Levels of 5 or
        // less are checked again up to three times before the low battery dialog. Levels above 5
        // in other states are only stored and logged.
        if ((batteryLevel > 5) && (nano.state == 2)) {
            batteryRetryCount = 0;
            Diagnostics.log(Log.VERBOSE, TAG,"Battery level is : " + batteryLevel);
            nano.batteryLevel = batteryLevel;
            nd.sendRaw(new byte[]{-128});
        } else if (batteryLevel <= 5) {
            if (batteryRetryCount > 2) {
                batteryRetryCount = 0;
                String message = "Battery is to low " + batteryLevel;
                boolean hasDialog = (progressHud != null);
                boolean hudShowing = hasDialog && (progressHud.isShowing());
                if (hasDialog && hudShowing) {
                    progressHud.dismiss();
                }
                // Not cancelable, so the only way on is the OK button, which restarts the data
                // session.
                notificationDialog.setMessage(NotificationFragment.NOTIFICATION_LOW_BATTERY, false);
                notificationDialog.show(getFragmentManager(), null);
            } else {
                nd.checkBattery();
                batteryRetryCount++;
            }
        } else {
            batteryRetryCount = 0;
            nano.batteryLevel = batteryLevel;
            Diagnostics.log(Log.ERROR, TAG,nano.describe());
        }
    }

    @Override
    public void onLedsOn() {
        Diagnostics.log(Log.VERBOSE, TAG,"leds on with status : " + ColorcatchApplication.getInstance().usbController.ledState);
        // LED mode 4 is the capture mode, so an image is requested. LEDs off lets
        // setNanoReadyToBeUsed run its second pass if ready, and otherwise only hides the hud.
        if (ColorcatchApplication.getInstance().usbController.ledState == 4){
            Diagnostics.log(Log.VERBOSE, TAG,"We are in 9 leds on mode - we ask for image" + ColorcatchApplication.getInstance().usbController.status.describe());
            ColorcatchApplication.getInstance().usbController.requestImage();
        } else if (ColorcatchApplication.getInstance().usbController.ledState == 0 ) {
            Diagnostics.log(Log.VERBOSE, TAG,"Leds are off");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (nanoReady) {
                        Diagnostics.log(Log.VERBOSE, TAG,"device is ready");
                        setNanoReadyToBeUsed();
                    } else {
                        Diagnostics.log(Log.VERBOSE, TAG,"device not ready");
                        if (progressHud != null) {
                            progressHud.dismiss();
                        }
                    }
                }
            });
        } else {
            Diagnostics.log(Log.VERBOSE, TAG,"Unkown case in leds status changed");
        }
    }

    @Override
    public void onEepromReceived(ByteBuffer imageBuffer) {
        Diagnostics.log(Log.VERBOSE, TAG,"We received image - " + ColorcatchApplication.getInstance().usbController.status.describe());
        // A null buffer simply triggers another image request. array() requires an array-backed
        // buffer and throws otherwise.
        if (imageBuffer == null) {
            Diagnostics.log(Log.DEBUG, TAG,"imageBuffer is null");
            ColorcatchApplication.getInstance().usbController.requestImage();
        } else {
            NanoDeviceState nano = ColorcatchApplication.getInstance().usbController.status;
            nano.image = imageBuffer.array();
            // Averages the channels inside the sampleOrigin to sampleEnd square; calibrateCC4
            // takes the result from there.
            RgbColor bayerColors = ColorImageUtils.averageBayerChannels(nano, sampleOrigin, sampleEnd);
            Diagnostics.log(Log.WARN, TAG,"centerColor for Calibration is " + bayerColors);
            calibrateCC4(nano, bayerColors);
        }
    }

    @Override
    public void onButtonStatus(boolean pressed) {
        // Only state 1 is handled. With pressed false the hud asks the user to release the button.
        // With pressed true the state moves to 2, the hud closes and a battery check starts, which
        // leads on to onBatteryLevel.
        if ( ! pressed && ColorcatchApplication.getInstance().usbController.status.state == 1) {
            Diagnostics.log(Log.VERBOSE, TAG,"Nano Button is pressed ...");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Diagnostics.log(Log.VERBOSE, TAG,"                   ... advise user to release it");
                    if ((progressHud != null) && (progressHud.isShowing())) {
                        progressHud.setMessage(getString(R.string.nano_please_release_button));
                        progressHud.show();
                    }
                }
            });
        } else if (ColorcatchApplication.getInstance().usbController.status.state == 1) {
            ColorcatchApplication.getInstance().usbController.status.state = 2;
            Diagnostics.log(Log.DEBUG, TAG,"Button is released - hide hud dialog");
            if ((progressHud != null) && (progressHud.isShowing())) {
                progressHud.dismiss();
            }
            ColorcatchApplication.getInstance().usbController.checkBattery();
        }
    }

    @Override
    public void onRegistersChanged() {
        NanoDevice nd = ColorcatchApplication.getInstance().usbController;
        NanoDeviceState nano = nd.status;
        Diagnostics.log(Log.VERBOSE, TAG,"Set registers finish - device state is " + nano.describe());
        // Runs after register writes and chooses the next step by state. State 3 reuses or rejects
        // the saved calibration, state 4 fetches the next search image, and state 2 starts capture
        // as startImageCapture does.
        switch(nano.state) {
            case 3:
                // The last calibration must be less than 20 minutes old,
                // otherwise it is done again
                if ((nano.calibrationTime != 0)
                        && (hudShownOnCreate || (System.currentTimeMillis() - nano.calibrationTime <= (20 * 60 * 1000)))) { //20 min
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNanoReadyToBeUsed();
                        }
                    });
                } else {
                    Diagnostics.log(Log.VERBOSE, TAG,"Display fragment announcing user he has to calibrate -- no cancel possibility");
                    if (progressHud != null) {
                        progressHud.dismiss();
                    }

                    // The calibrate prompt can be cancelled only when an earlier calibration
                    // exists.
                    notificationDialog.setMessage(NotificationFragment.NOTIFICATION_NO_SNIFFER, nano.calibrationTime != 0);
                    notificationDialog.show(getFragmentManager(), null);
                }
                break;
            case 4:
                nd.requestImage();
                break;
            case 2:
                if (nd.ledState != 4) {
                    nd.setLedsOn((byte) 4);
                } else {
                    nd.requestImage();
                }
                break;
            default:
                Diagnostics.log(Log.VERBOSE, TAG,"onSetRegisters - No action perform : " + ColorcatchApplication.getInstance().usbController.status.describe());
                break;
        }
    }

    /**
     * Changes the message shown by the progress hud for the given phase
     * @param mode
     */
    public final void showHudMessage(final int mode) {
        // Runs on the UI thread and updates the hud only when the mode changes. Mode 1 shows the
        // connecting text and every other mode the calibrating text. Because hudMode starts at 0,
        // a first call with mode 0 changes nothing, and any exception is logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if ((progressHud != null) && (hudMode != mode)) {
                        hudMode = mode;
                        switch (hudMode) {
                            case 1:
                                progressHud.setMessage(getString(R.string.nano_connecting));
                                break;
                            default:
                                progressHud.setMessage(getString(R.string.nano_calibrating));
                                break;
                        }
                        progressHud.show();
                    }
                } catch (Exception e) {
                    Diagnostics.log(Log.ERROR, TAG, "Error occured when changing nanoHud message", e);
                }
            }
        });
    }
}
