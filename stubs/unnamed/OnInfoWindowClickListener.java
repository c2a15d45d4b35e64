package unnamed;

import android.os.IInterface;

/**
 * Stand-in for the Play services maps IOnInfoWindowClickListener: a binder interface sent to or read from the map
 * process; the map code here calls none of its methods.
 */
public interface OnInfoWindowClickListener extends IInterface {
}
