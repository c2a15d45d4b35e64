// Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric, retired and not served): with()
// takes the kits (Crashlytics, Answers) and keeps them; nothing is sent anywhere.
package unnamed;

import android.content.Context;

public class Fabric {
    private static Object[] kits;

    public static void with(Context context, Object... kitList) {
        kits = kitList;
    }
}
