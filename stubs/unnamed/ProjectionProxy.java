package unnamed;

import android.os.IBinder;

/**
 * Stand-in for the Play services maps IProjectionDelegate proxy: the client side of a remote
 * projection delegate.
 */
public final class ProjectionProxy extends BinderProxy implements ProjectionDelegate {

    public ProjectionProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }
}
