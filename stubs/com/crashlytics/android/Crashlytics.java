// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics, Fabric SDK, retired and not
// served): crash reporting is not rebuilt; logged lines and exceptions go to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static Crashlytics instance;

    /** The kit's core, whose log(String) the app calls. */
    public final Core core = new Core();

    public Crashlytics() {
        instance = this;
    }

    /**
     * Makes an instance on first call; the SDK takes it from an initialized Fabric.
     */
    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void log(String message) {
        getInstance().core.log(message);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable);
    }

    public static class Core {
        public void log(String message) {
            Log.i("Crashlytics", String.valueOf(message));
        }
    }
}
