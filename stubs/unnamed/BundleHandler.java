package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services measurement front end that takes a Bundle (analytics is not
 * rebuilt): keeps each Bundle handed to it.
 */
public class BundleHandler {
    public final List<Bundle> bundles = new ArrayList<Bundle>();

    public static void handle(BundleHandler handler, Bundle extras) {
        synchronized (handler.bundles) {
            handler.bundles.add(extras);
        }
    }
}
