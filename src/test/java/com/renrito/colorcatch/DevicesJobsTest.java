/*
 * Drives the app's USB camera and Bluetooth sensor jobs end to end under Robolectric, with
 * host.Devices plugging devices in, answering permission requests, pressing the camera's button
 * and producing readings. Before every test, setUp starts the Host and opens a new main screen,
 * and reads the application singleton whose fields the assertions check. The helpers build on each
 * other. plugIn grants the USB permission and builds the calibration screen. calibrate waits for
 * that screen's first notification and presses Calibrate. connectCamera cancels the registration
 * screen that follows and hands its result back. Device work finishes on its own time, so await
 * alternates a short sleep with idling the main looper until a condition holds or 30 s pass.
 */
package com.renrito.colorcatch;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renrito.colorcatch.datamodel.SwatchColor;
import com.renrito.colorcatch.gui.colors.ColorPickerSelectionView;
import com.renrito.colorcatch.gui.colors.ColorSelectActivity;
import com.renrito.colorcatch.gui.global.ColorcatchPassRequestActivity;
import com.renrito.colorcatch.gui.global.NanoConnectionAndCalibrationActivity;
import com.renrito.colorcatch.gui.main.ColorcatchActivity;
import com.renrito.colorcatch.gui.painting.PaintingActivity;
import com.renrito.colorcatch.gui.projects.ProjectActivity;
import com.renrito.colordesign.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import host.Callers;
import host.Devices;
import host.Host;
import unnamed.ColorUtils;
import unnamed.NanoDeviceState;
import unnamed.RgbColor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The USB colour camera and the Bluetooth sensor, through the stand-in devices that host.Devices
 * joins to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobsTest {

    /**
     * Replaced before every test; plugIn, paintingScreen and colourScreen read the intents this
     * screen starts.
     */
    private ColorcatchActivity main;
    /**
     * Read after Host.start and the first screen; usbController, usbConnection,
     * colorcatchConnected and currentPhoto are checked on it as device events arrive.
     */
    private ColorcatchApplication app;

    @Before
    public void setUp() throws Exception {
        // Runs before the main screen is opened, so the screen is created on a started host.
        Host.start();
        main = (ColorcatchActivity) Callers.open(ColorcatchActivity.class.getName());
        app = ColorcatchApplication.getInstance();
    }

    /** Runs the main looper until the condition holds (at most 30 s). */
    static boolean await(Callable<Boolean> condition) throws Exception {
        // The deadline is taken once, so the whole wait is capped at 30 s of wall time whatever
        // the looper does.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before sleeping, so a condition that already holds costs no
        // wait.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(30);
            // Each round sleeps 30 ms of real time for other threads, then runs 100 ms of
            // main-looper time so posted callbacks and delayed messages get delivered.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Returns the condition's own value rather than a timeout flag, so a condition that turns
        // true in the last round still passes; callers assert on the result.
        return condition.call();
    }

    /** Plugs the camera into the shown screen and grants the permission: the calibration screen. */
    private NanoConnectionAndCalibrationActivity plugIn(Activity screen) throws Exception {
        Devices.plugInCamera();
        // The permission must have been asked before it is answered; otherwise answerUsbPermission
        // would have no pending request to settle.
        assertTrue(Devices.permissionAsked());
        Devices.answerUsbPermission(true);
        // getNextStartedActivity takes the intent off the queue, so later reads on the same screen
        // see only newer starts.
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(NanoConnectionAndCalibrationActivity.class.getName(), next.getComponent().getClassName());
        // The calibration screen is built from the very intent that was started, so it gets that
        // intent's extras; setup runs it through create, start and resume.
        return Robolectric.buildActivity(NanoConnectionAndCalibrationActivity.class, next).setup().get();
    }

    /** Waits for the calibration screen's notification (its message code). */
    private static int notification(final NanoConnectionAndCalibrationActivity nca) throws Exception {
        // The fragment can exist before its dialog is created or shown, so each step is checked
        // before the next one is dereferenced.
        assertTrue(await(() -> nca.notificationDialog != null && nca.notificationDialog.getDialog() != null
                && nca.notificationDialog.getDialog().isShowing()));
        return nca.notificationDialog.messageCode;
    }

    /** Calibrates as the user does (its Calibrate button): the screen that follows. */
    private static Intent calibrate(final NanoConnectionAndCalibrationActivity nca) throws Exception {
        // The first notification must be NOTIFICATION_NO_SNIFFER; any other code fails here,
        // before the Calibrate button is looked up in that dialog.
        assertEquals(NanoConnectionAndCalibrationActivity.NotificationFragment.NOTIFICATION_NO_SNIFFER, notification(nca));
        nca.notificationDialog.getDialog().findViewById(R.id.tvCalibrateButton).performClick();
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it; the
        // next line takes it.
        assertTrue(await(() -> Shadows.shadowOf(nca).peekNextStartedActivity() != null));
        return Shadows.shadowOf(nca).getNextStartedActivity();
    }

    /** A calibrated camera; the registration screen left with its cancel button, its result back to its caller. */
    private void connectCamera() throws Exception {
        NanoConnectionAndCalibrationActivity nca = plugIn(main);
        Intent registration = calibrate(nca);
        // The intent from calibrate starts the registration screen, which is then left through its
        // cancel button.
        ColorcatchPassRequestActivity pass = Robolectric.buildActivity(ColorcatchPassRequestActivity.class, registration).setup().get();
        pass.findViewById(R.id.pass_request_cancel).performClick();
        assertTrue(pass.isFinishing());
        // Hands the registration screen's result code and data to the calibration screen the way a
        // finished child would; after that the calibration screen is expected to be finishing.
        Shadows.shadowOf(nca).receiveResult(registration, Shadows.shadowOf(pass).getResultCode(),
                Shadows.shadowOf(pass).getResultIntent());
        assertTrue(nca.isFinishing());
    }

    /** The user presses the camera's button and lets it go. */
    private static void pressCameraButton() {
        // Press and release are both needed. Setting only true leaves the button held, and
        // calibration then waits for it to be let go, as pluggedCameraConnectsAndCalibrates shows.
        Devices.setCameraButton(true);
        Devices.setCameraButton(false);
    }

    /** A new project's photo on the painting screen. */
    private void paintingScreen() throws Exception {
        // The new-project button makes the main screen start ProjectActivity, whose intent is
        // taken on the next line.
        main.findViewById(R.id.projects_new).performClick();
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        // A blank 200x150 ARGB bitmap is handed to onPictureSaved directly, in place of a photo
        // from the camera.
        project.onPictureSaved(Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888), null, 1338, true);
        // Saving finishes later, so the test waits for the project screen to start the painting
        // screen before building it.
        assertTrue(await(() -> Shadows.shadowOf(project).peekNextStartedActivity() != null));
        Robolectric.buildActivity(PaintingActivity.class, Shadows.shadowOf(project).getNextStartedActivity()).setup();
    }

    /**
     * Returns the controller, not the activity, so a test can pause and resume the colour screen.
     */
    private ActivityController<ColorSelectActivity> colourScreen() {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("nano_tab");
        // The tab switch makes the main screen start ColorSelectActivity; idling first lets that
        // start be queued before its intent is read.
        ShadowLooper.idleMainLooper();
        ActivityController<ColorSelectActivity> controller = Robolectric.buildActivity(ColorSelectActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    // ----- Jobs

    @Test
    public void pluggedCameraConnectsAndCalibrates() throws Exception {
        // plugged in with its button held: the screen asks to release it, and goes on once it is let go
        Devices.setCameraButton(true);
        // The button is already held when the camera is plugged in, so calibration cannot go on
        // until it is released.
        final NanoConnectionAndCalibrationActivity nca = plugIn(main);
        // Waits until the progress HUD's message text matches the release string exactly.
        assertTrue(await(() -> nca.getString(R.string.nano_please_release_button).equals(
                ((TextView) nca.progressHud.findViewById(R.id.message)).getText().toString())));
        Devices.setCameraButton(false);
        Intent next = calibrate(nca);
        // These values come from the device through the USB controller once calibration ends; the
        // test expects state 3, a non-zero calibration time and battery 80.
        NanoDeviceState state = app.usbController.status;
        assertEquals(3, state.state);
        assertTrue(state.calibrationTime > 0);
        assertEquals(80, state.batteryLevel);
        // The device's log must contain all four of these data commands, in any order.
        assertTrue(Devices.camera().getLog().containsAll(java.util.Arrays.asList("data 0xB0", "data 0xF0", "data 0x80", "data 0x83")));
        // a calibrated new device goes on to its registration (the licence check, behind which nothing runs here)
        assertEquals(ColorcatchPassRequestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("viewType", 0));
    }

    /** The mode button twice: the camera's image, then its colour measured and its closest book colours. */
    private static ColorPickerSelectionView measure(final ColorSelectActivity colours) throws Exception {
        // The first press switches to the camera's image; the buttons are enabled only once the
        // image has arrived.
        colours.findViewById(R.id.btnNanoViewMode).performClick();
        assertTrue(await(() -> colours.nanoImage != null && colours.nanoButtonsEnabled));
        // While the image is shown the camera's LED mode is 4; after the measurement it returns to
        // 0.
        assertEquals(4, Devices.camera().getLedMode());
        colours.findViewById(R.id.btnNanoViewMode).performClick();
        assertTrue(await(() -> colours.nanoColors != null && !colours.nanoColors.isEmpty()));
        // The LED mode can change after the colours arrive, so this is awaited on its own rather
        // than checked once.
        assertTrue(await(() -> Devices.camera().getLedMode() == 0));
        // This view holds closestColors, ordered with the closest swatch colour first.
        return (ColorPickerSelectionView) colours.findViewById(R.id.colorPickerSelectionNanoView);
    }

    @Test
    public void cameraMeasuresOnColourScreen() throws Exception {
        connectCamera();
        // The colour is set before the screen opens, so the first measurement reads it.
        Devices.camera().setColor(172, 58, 64);
        final ColorSelectActivity colours = colourScreen().get();
        ColorPickerSelectionView closest = measure(colours);
        // the main colour is the camera's, with the calibration's gains; its tile and its closest swatch colours
        double gain = app.usbController.status.greenGain;
        assertEquals(172 * gain, colours.currentNanoColor.red, 6);
        assertEquals(58 * gain, colours.currentNanoColor.green, 6);
        assertEquals(64 * gain, colours.currentNanoColor.blue, 6);
        assertTrue(((ViewGroup) colours.findViewById(R.id.layoutNanoColorDisplay)).getChildCount() > 0);
        assertEquals("Poppy Red", closest.closestColors.get(0).color.getName());
        // its values in the chosen CMYK profile, from the values' menu, and copied
        TextView values = (TextView) colours.findViewById(R.id.labAndRgbValuesTextView);
        // The label starts in the default CMYK profile; its text is passed as the failure message
        // so a mismatch shows the whole label.
        assertTrue(values.getText().toString(), values.getText().toString().endsWith("K 9 (Default CMYK)"));
        values.performClick();
        // Item 1 of the values' menu opens a second dialog, and item 1 there picks the PostScript
        // profile, as the label then shows.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(values.getText().toString(), values.getText().toString().endsWith("K 0 (PostScript CMYK)"));
        values.performClick();
        // Item 0 of the same menu copies the values to the clipboard, one value per line.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) colours.getSystemService(Activity.CLIPBOARD_SERVICE);
        String[] copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString().split("\n");
        // The fourth and fifth copied lines, indexes 3 and 4, are the chosen profile's name and
        // the colour's hex code.
        assertEquals(Arrays.asList("PostScript CMYK", "#BB3F45"), Arrays.asList(copied).subList(3, 5));
        // A second colour is measured on the same screen; measure presses the mode button twice
        // again.
        Devices.camera().setColor(46, 112, 158);
        // measured about (50,122,172): by the app's CIEDE2000, Teal (16.0) before Sky (19.5)
        closest = measure(colours);
        assertEquals("Teal", closest.closestColors.get(0).color.getName());
        assertEquals("Sky", closest.closestColors.get(1).color.getName());
    }

    @Test
    public void cameraButtonMeasuresAndCaptures() throws Exception {
        connectCamera();
        final ColorSelectActivity colours = colourScreen().get();
        // on the colour screen a press shows the camera's image, the next one measures
        pressCameraButton();
        assertTrue(await(() -> colours.nanoImage != null));
        pressCameraButton();
        assertTrue(await(() -> colours.nanoColors != null && !colours.nanoColors.isEmpty()));
        // on the painting screen a press captures the camera's colour: the closest swatch colour becomes the selected slot's
        paintingScreen();
        // Set after the painting screen is open, so the capture reads this colour.
        Devices.camera().setColor(200, 40, 40);
        double gain = app.usbController.status.greenGain;
        // The expected slot colour is derived as the capture is checked to derive it: green gain
        // on all three channels, then correctRgb, then the closest colour among app.swatches.
        final SwatchColor expected = SwatchColor.findClosestColor(
                ColorUtils.correctRgb(new RgbColor(200 * gain, 40 * gain, 40 * gain)), app.swatches, true, true);
        // A lambda, so every call reads the current photo and the selected slot again.
        final Callable<SwatchColor> slot = () -> app.currentPhoto.getMaskSample().getColorByPosition(app.selectedCount).resolveSwatchColor();
        // Checked beforehand so that a pass below shows the press changed the slot, not that it
        // already held the colour.
        assertNotEquals(expected, slot.call());
        pressCameraButton();
        assertTrue(await(() -> expected.equals(slot.call())));
    }

    @Test
    public void unpluggedCameraIsReleased() throws Exception {
        connectCamera();
        ColorSelectActivity colours = colourScreen().get();
        // While the camera is connected the calibrate button is enabled.
        assertTrue(colours.findViewById(R.id.ibCalibrate).isEnabled());
        // Unplugging clears the controller, connection and monitoring flag at once; they are
        // asserted without waiting.
        Devices.unplugCamera();
        assertNull(app.usbController);
        assertNull(app.usbConnection);
        assertFalse(app.usbMonitoring);
        // the colour screen is back in its no-device state: the sensor's start view
        assertEquals(View.VISIBLE, colours.findViewById(R.id.layoutStartColorcatch).getVisibility());
        assertEquals(1, colours.colorcatchState);
        // the Nano views it still shows and the start view do not overlap
        View start = colours.findViewById(R.id.layoutStartColorcatch), nano = colours.findViewById(R.id.layoutNanoManage);
        // Runs the pending layout so the views have real heights and positions before they are
        // compared.
        ShadowLooper.idleMainLooper();
        // The start view must have a height and lie wholly above or wholly below the Nano views.
        assertTrue(start.getHeight() > 0 && (start.getBottom() <= nano.getTop() || nano.getBottom() <= start.getTop()));
        // plugged in again, the camera is asked for again
        Devices.plugInCamera();
        assertTrue(Devices.permissionAsked());
    }

    @Test
    public void sensorPairsConnectsAndMeasures() throws Exception {
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<ColorSelectActivity> screen = colourScreen();
        final ColorSelectActivity colours = screen.get();
        colours.findViewById(R.id.buttonDiscoverNewDevice).performClick();
        ShadowLooper.idleMainLooper();
        // The discover button asks the system to make the phone discoverable; the intent is taken
        // off the queue here.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, Shadows.shadowOf(colours).getNextStartedActivity().getAction());
        // The sensor links only if the phone is discoverable at that moment.
        assertTrue(Devices.sensorLinksToPhone());
        assertTrue(await(() -> app.colorcatchConnected));
        // The connected sensor's serial number is stored in the application state.
        assertEquals(Devices.SENSOR_NAME, app.applicationState.getColorcatchSN());
        // connected, the screen asks for the registration's password; the user cancels
        assertTrue(await(() -> Shadows.shadowOf(colours).peekNextStartedActivity() != null));
        assertEquals(ColorcatchPassRequestActivity.class.getName(),
                Shadows.shadowOf(colours).getNextStartedActivity().getComponent().getClassName());
        Devices.sensor().measure(200, 100, 50);
        assertTrue(await(() -> !colours.measuredColors.isEmpty()));
        // Sensor readings are matched as given against the selected swatch, with no gain applied,
        // unlike the camera's.
        assertEquals(app.selectedSwatch.findClosestColorRgb(new RgbColor(200, 100, 50)), colours.measuredColors.get(0));
        // Bluetooth off: the link ends and the screen shows its Bluetooth-off view
        Devices.setBluetooth(false);
        // Turning Bluetooth off updates the screen at once; the state is 4 with no wait.
        assertEquals(4, colours.colorcatchState);
        assertFalse(app.colorcatchConnected);
        // the user turns it on from the screen and comes back: the paired sensor is linked again
        colours.findViewById(R.id.buttonDiscoverNewDevice).performClick();
        // With Bluetooth off, the same button asks to enable Bluetooth instead of asking for
        // discoverability.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, Shadows.shadowOf(colours).getNextStartedActivity().getAction());
        Devices.setBluetooth(true);
        assertTrue(await(() -> app.colorcatchConnected));
        // The state goes back to 0 only after a pause and resume, when the screen checks the
        // connection again.
        screen.pause().resume();
        assertEquals(0, colours.colorcatchState);

        // a reading on the painting screen becomes its selected colour
        paintingScreen();
        // On the painting screen a reading is matched against the default swatch, not the selected
        // one.
        final SwatchColor expected = app.defaultSwatch.findClosestColorRgb(new RgbColor(40, 160, 60));
        Devices.sensor().measure(40, 160, 60);
        assertTrue(await(() -> expected.equals(app.currentPhoto.getMaskSample().getColorByPosition(app.selectedCount).resolveSwatchColor())));
    }

    // ----- Rules and error paths

    @Test
    public void silentCameraEndsInCalibrationTimeout() throws Exception {
        final NanoConnectionAndCalibrationActivity nca = plugIn(main);
        assertEquals(NanoConnectionAndCalibrationActivity.NotificationFragment.NOTIFICATION_NO_SNIFFER, notification(nca));
        // The camera goes silent only after the first notification, so connection and the battery
        // check still succeed.
        Devices.cameraAnswers(false);
        nca.notificationDialog.getDialog().findViewById(R.id.tvCalibrateButton).performClick();
        // After 29 s of looper time the notification is gone and no failure is shown yet, because
        // calibration is still running.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertFalse(nca.notificationDialog.isAdded());
        // One more second reaches the 30 s limit, and the underexposure failure is shown.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(NanoConnectionAndCalibrationActivity.NotificationFragment.NOTIFICATION_CALIBRATION_FAILED_STILL_UNDEREXPOSED,
                notification(nca));
        // A failed calibration leaves the calibration time at 0.
        assertEquals(0, app.usbController.status.calibrationTime);
        // its cancel button then stops the camera and leaves
        nca.notificationDialog.getDialog().findViewById(R.id.tvCancelButton).performClick();
        assertTrue(nca.isFinishing());
    }

    @Test
    public void lowBatteryIsReadAgainThenWarns() throws Exception {
        // A level of 3 is low enough to trigger the warning; the default level is 80, as the
        // connect test shows.
        Devices.camera().setBatteryLevel(3);
        NanoConnectionAndCalibrationActivity nca = plugIn(main);
        assertEquals(NanoConnectionAndCalibrationActivity.NotificationFragment.NOTIFICATION_LOW_BATTERY, notification(nca));
        // The same data command appears four times in the log, so the level is read again before
        // the warning is shown.
        assertEquals(4, java.util.Collections.frequency(Devices.camera().getLog(), "data 0xF0"));
        // its OK button starts the data session again
        nca.notificationDialog.getDialog().findViewById(R.id.tvCalibrateButton).performClick();
        // The new session is started in the background, so the log entry is awaited.
        assertTrue(await(() -> Devices.camera().getLog().contains("session start")));
    }

    @Test
    public void refusedPermissionOpensNothing() throws Exception {
        Devices.plugInCamera();
        // A refused permission starts no screen and creates no controller.
        Devices.answerUsbPermission(false);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
        assertNull(app.usbController);
        // plugged in again, it is asked for again
        Devices.unplugCamera();
        Devices.plugInCamera();
        assertTrue(Devices.permissionAsked());
    }
}
