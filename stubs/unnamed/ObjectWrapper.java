package unnamed;

import android.os.IInterface;

/**
 * Stand-in for the Play services dynamic IObjectWrapper (a wrapped object handed to the map process): a binder interface sent to or read from the map
 * process; the map code here calls none of its methods.
 */
public interface ObjectWrapper extends IInterface {
}
