/*
 * Adapts a ConnectionFailureHandler to ServiceClient's connection-failed listener interface by
 * passing each ConnectionResult straight to it.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public final class ConnectionFailedCallback implements ServiceClient.ConnectionFailedListener {
    public final ConnectionFailureHandler listener;

    public ConnectionFailedCallback(ConnectionFailureHandler listener) {
        this.listener = listener;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        this.listener.onConnectionFailed(connectionResult);
    }
}
