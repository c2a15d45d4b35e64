/*
 * Routes diagnostic messages and device facts to Crashlytics. Every log overload ends in the
 * five-argument log, which records the message in the Crashlytics log only when its last flag is
 * true; logException does the same for a Throwable. logDeviceInfo and logMemoryInfo build
 * formatted lines about the screen, memory and installer and pass each one through log. Which of
 * those lines get recorded depends on the flag each call passes.
 */
package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import java.util.Locale;

/**
 * Helper class to allow analysing possible errors
 */
public class Diagnostics {

	/**
	 * Reports only the Throwable, as a non-fatal exception, and only when logException is true;
	 * logTag and message are not used, and any Exception from Crashlytics is swallowed so the
	 * caller continues.
	 */
	public static void logException(String logTag, String message,
									Throwable ex, boolean logException) {
		if (logException) {
			try {
				Crashlytics.logException(ex);
			} catch (Exception ignore) {
				// No matter if it fails
			}
		}
	}

	/**
	 * Only message and the flag are read here: priority, logTag and ex are ignored, and with the
	 * flag false the call has no effect.
	 */
	public static void log(int priority, String logTag, String message,
						   Throwable ex, boolean logException) {
		if (logException) {
			try {
				Crashlytics.getInstance().core.log(message);
			} catch (Exception ignore) {
				// No matter if it fails
			}
		}
	}

	/**
	 * Forwards ex with the flag set to false.
	 */
	public static void log(int priority, String logTag, String message,
						   Exception ex) {
		log(priority, logTag, message, ex, false);
	}

	public static void log(int priority, String logTag, String message) {
		log(priority, logTag, message, null, false);
	}

	/**
	 * logInDebugMode becomes the flag that decides whether the message reaches the Crashlytics
	 * log.
	 */
	public static void log(int priority, String logTag, String message,
						   boolean logInDebugMode) {

		log(priority, logTag, message, null, logInDebugMode);
	}
	
	/**
	 * performLog only gates the call; the forwarded flag is false either way.
	 */
	public static void logIf(boolean performLog,
			int priority, String logTag, String message) {
		if (performLog) {
			log(priority, logTag, message, null, false);
		}
	}

	/**
	 *
	 * @param contentName Content name of Content view event
	 */
	public static void logContentView2(String contentName) {
		// Log content view
		Answers.getInstance().logContentView(
				new ContentViewEvent().putContentName(contentName));
	}


	/**
	 * Logs device information (layout, density, resolution, memory, installer, ...)
	 */
	public static void logDeviceInfo(boolean logInDebugMode) {

		// Screen metrics come from the application context, so no Activity is needed.
		DisplayMetrics dm = ColorcatchApplication.getAppContext().getResources().getDisplayMetrics();
		String deviceInfos = "********************* DEVICE INFOS ***********************";

		Diagnostics.log(Log.INFO, "ScreenInfos", deviceInfos, logInDebugMode);

		String densityName = StringUtils.getLayoutName();
		deviceInfos = "*** layout = " + densityName
				+ " - density = " + StringUtils.getDensityName();

		Diagnostics.log(Log.INFO, "ScreenInfos", deviceInfos, logInDebugMode);

		// Locale.US fixes the decimal point; definition divides pixels by density and truncates,
		// e.g. 1080x1920 at density 3.00 prints 360x640.
		deviceInfos = String.format(Locale.US,
				"*** dimensions = %dx%d - definition(%.2f) = %dx%d",
				dm.widthPixels, dm.heightPixels,
				dm.density, (int) (dm.widthPixels / dm.density),
				(int) (dm.heightPixels / dm.density));
		Diagnostics.log(Log.INFO, "ScreenInfos", deviceInfos, logInDebugMode);
		
		// This line uses the three-argument overload, so it is forwarded with the flag false
		// rather than logInDebugMode.
		Diagnostics.log(Log.INFO, "ScreenInfos", "Density of screen real : "
				+ dm.xdpi + "/" + dm.ydpi);

		deviceInfos = "*** long format = " + StringUtils.isLongFormat() +
				" - Computed max resolution = "
				+ BitmapUtils.computeMaxResolution();
		Diagnostics.log(Log.INFO, "ScreenInfos", deviceInfos, logInDebugMode);

		// getScreenMinSize is called with a null Activity here.
		deviceInfos = "*** long format = " + StringUtils.isLongFormat() +
				" - Computed max image size = "
				+ ColorcatchApplication.getInstance().getScreenMinSize((Activity) null);
		Diagnostics.log(Log.INFO, "ScreenInfos", deviceInfos, logInDebugMode);

		// Memory lines are written between the screen lines and the installer line, labelled with
		// the start-up context.
		logMemoryInfo("On application start", logInDebugMode);

		Diagnostics.log(Log.INFO, "ScreenInfos", "*** App installed from " + InstallSource.getInstallerName(), logInDebugMode);

		deviceInfos = "**********************************************************";
		Diagnostics.log(Log.INFO, "ScreenInfos", deviceInfos, logInDebugMode);

	}

	/**
	 * Logs memory information (max heap size, used and free memory)
	 */
	public static void logMemoryInfo(String contextInformation, boolean logInDebugMode) {

		// Log states about memory and performances
		
		Runtime info = Runtime.getRuntime();
        long freeSize;
        long totalSize;
        long maxMemory;
        
        // Integer division by 1024 * 1024 truncates to whole megabytes, e.g. 268,435,456 bytes
        // gives 256.
        totalSize = info.totalMemory() / (1024 * 1024);
        maxMemory = info.maxMemory() / (1024 * 1024);
        freeSize = info.freeMemory() / (1024 * 1024);


        Diagnostics.log(Log.VERBOSE, "MemoryInfos", "********************************", false);
        Diagnostics.log(Log.VERBOSE, "MemoryInfos", "*** " + contextInformation + " ***", false);
        // Only this line carries the caller's flag; the other memory lines pass false.
        Diagnostics.log(Log.INFO, "MemoryInfos", "*** Max memory heap size = " + maxMemory + "Mo ***", logInDebugMode);

        // Used memory is computed from the already truncated values, e.g. total 64 and free 20
        // print 44Mo / 64Mo, so it can differ by one from the exact byte figure.
        Diagnostics.log(Log.VERBOSE, "MemoryInfos", "*** Used memory  = " + (totalSize - freeSize) + "Mo / " 
        		+ totalSize + "Mo available memory", false);
        Diagnostics.log(Log.VERBOSE, "MemoryInfos", "*** Free memory size = " + freeSize + "Mo", false);
        Diagnostics.log(Log.VERBOSE, "MemoryInfos", "********************************", false);
        
	}
}
