package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Play services maps IMarkerDelegate stub helper: turns a marker binder into a
 * MarkerDelegate (the local object itself, or a proxy for a remote one).
 */
public final class MarkerFactory {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    public static MarkerDelegate wrap(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
        if (iface instanceof MarkerDelegate) {
            return (MarkerDelegate) iface;
        }
        return new Proxy(binder);
    }

    /** Client side of a remote marker delegate. */
    public static final class Proxy extends BinderProxy implements MarkerDelegate {
        public Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }
    }
}
