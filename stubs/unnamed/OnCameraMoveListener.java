package unnamed;

import android.os.IInterface;

/**
 * Stand-in for the Play services maps camera listener binder interface: a binder interface sent to or read from the map
 * process; the map code here calls none of its methods.
 */
public interface OnCameraMoveListener extends IInterface {
}
