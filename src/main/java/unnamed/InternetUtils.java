/*
 * The static checks read system services through the application context and answer false when a
 * service is missing or throws. The methods that take an Activity start system settings screens.
 * checkConnection combines the connectivity check with opening the network settings.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colordesign.R;

/** Network and location-provider state, and the system settings screens for both. */
public class InternetUtils {

    /** @return true when a network connection is up. */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) ColorcatchApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; that is treated as no connection.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which also counts as offline. isConnected stays false
        // while a network is still connecting.
        return info != null && info.isConnected();
    }

    /** @return isConnected(); when there is no connection the network settings are opened. */
    public static boolean checkConnection(Activity activity) {
        boolean connected = isConnected();
        if (!connected) {
            // This only opens the settings screen. The value returned is the state from before the
            // user changes anything.
            openNetworkSettings(activity);
        }
        return connected;
    }

    /** Tells the user that the content could not be fetched because of the connection. */
    public static void showConnectionError(Activity activity) {
        Toast.makeText(activity, R.string.global_connection_error, Toast.LENGTH_LONG).show();
    }

    public static void openNetworkSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static boolean isGpsEnabled() {
        return isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled() {
        return isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** @return true when the GPS or the network location provider is on. */
    public static boolean isLocationEnabled() {
        // GPS is checked first, and the network provider is asked only when GPS is off.
        return isGpsEnabled() || isNetworkEnabled();
    }

    private static boolean isProviderEnabled(String provider) {
        LocationManager manager = (LocationManager) ColorcatchApplication.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Any exception from the location service counts as a disabled provider.
        try {
            return manager != null && manager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }
}
