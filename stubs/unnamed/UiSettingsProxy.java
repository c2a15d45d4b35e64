package unnamed;

import android.os.IBinder;

/**
 * Stand-in for the Play services maps IUiSettingsDelegate proxy: the client side of a remote
 * UI-settings delegate.
 */
public final class UiSettingsProxy extends BinderProxy implements UiSettingsDelegate {

    public UiSettingsProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IUiSettingsDelegate");
    }
}
