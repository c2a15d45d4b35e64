package unnamed;

import android.os.IInterface;

/**
 * Stand-in for the Play services maps IUiSettingsDelegate: a binder interface sent to or read from the map
 * process; the map code here calls none of its methods.
 */
public interface UiSettingsDelegate extends IInterface {
}
