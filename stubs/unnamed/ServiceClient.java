package unnamed;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Play services BaseGmsClient: holds its callback interfaces.
 */
public abstract class ServiceClient {

    /** Told when the connection to the service failed. */
    public interface ConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Told when the client is ready for its next step. */
    public interface ReadyCallbacks {
        void onReady();
    }
}
