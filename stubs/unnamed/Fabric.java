// Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric, retired and not served): with()
// takes the kits (Crashlytics, Answers), which log to logcat on their own; nothing is sent anywhere.
package unnamed;

import android.content.Context;

public class Fabric {

    /**
     * Does nothing here, while Fabric.with starts the kits and returns the Fabric instance.
     */
    public static void with(Context context, Object... kitList) {
    }
}
