package unnamed;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Play services GoogleApiClient OnConnectionFailedListener under the app's
 * shrunk name.
 */
public interface ga {

    void onConnectionFailed(ConnectionResult result);
}
