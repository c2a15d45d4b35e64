/*
 * Gets a location from whichever providers are switched on and hands it to a callback.
 * requestLocation registers the GPS and network listeners and starts a timer. The first listener
 * update, or the timer running out, calls stopUpdates and reports a location. When the timer wins,
 * it sends the newer of the providers' last known locations, or null if neither has one. callback,
 * timer and locationManager are shared fields, so a new request replaces the callback and timer of
 * an earlier one.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class which allows you to get the user location and subscribe to user location updates
 */
public class UserLocationManager {

    /**
     * Set by requestLocation. stopUpdates cancels it, so stopUpdates needs a request to have been
     * made first.
     */
    public Timer timer;

    public abstract static class LocationCallback {
        public abstract void onLocationFound(Location location);
    }

    /**
     * Replaced on each request. LastKnownLocationTask calls it on the timer's background thread.
     */
    public LocationCallback callback;

    /**
     * time out to wait for location update before sending the lastKnownLocation
     * it is set by requestLocation
     */
    public long timeout;

    public LocationManager locationManager;

    /**
     * ask for this user location through Location API, if locationProviders are both disabled, return false
     *
     * @param locationCallback callback receiving the location
     * @return true if locationProviders are enabled, false if they are both disabled
     */
    public boolean requestLocation(LocationCallback locationCallback) {

        // Returns before touching any state, so a refused request leaves an earlier callback and
        // timer as they were.
        if (!InternetUtils.isLocationEnabled()) {
            Diagnostics.log(Log.ERROR, "UserLocationManager", "gps and network are disabled");
            return false;
        }

        callback = locationCallback;

        // default time-out, used when only gps can give a location update
        timeout = 120000L;

        Diagnostics.log(Log.VERBOSE, "UserLocationManager", "We try to get Location");

        // The system service is fetched once and kept for later requests and for stopUpdates.
        if (locationManager == null) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Location manager is null, we get it");
            locationManager =
                (LocationManager) ColorcatchApplication.getAppContext().getSystemService
                    (Context.LOCATION_SERVICE);
        }

        if (InternetUtils.isGpsEnabled()) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "GPS is enabled, we request Location update");

            try {
                // Asks for updates at most every 1000 ms or 1 m of movement. A missing location
                // permission throws SecurityException, which is swallowed, leaving only the timer
                // to report.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1.0F,
                    gpsListener);
            } catch (SecurityException e) {
            }
        }

        if (InternetUtils.isNetworkEnabled()) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Network is enabled, we request Location update");

            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 1.0F,
                    networkListener);
            } catch (SecurityException e) {
            }

            // shorter time-out when we can get location update from network
            timeout = 30000L;
        }

        // Example: with GPS and network both on the wait is 30000 ms, logged as 30s; with GPS only
        // it is 120000 ms, logged as 120s.
        Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Wait time is from " + (timeout / 1000L) + "s");

        // Each request gets a new Timer, whose thread runs LastKnownLocationTask once after the
        // timeout unless stopUpdates cancels it first.
        timer = new Timer();
        timer.schedule(new LastKnownLocationTask(), timeout);

        return true;
    }

    /**
     * stop {@link LocationManager} location updates
     */
    public void stopUpdates() {

        Diagnostics.log(Log.WARN, "UserLocationManager", "LocationListener have been removed");

        // Cancelling first keeps the timer from firing after a listener has already reported.
        // Timer.cancel may also be called from inside the timer's own task.
        timer.cancel();
        try {
            // Both listeners are removed, whether or not each one was registered.
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
            }
        } catch (SecurityException e) {
        }
    }

    // Location Listener for GPS changes
    public LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Location changed for GPS listener");
            // The callback runs before stopUpdates, so updates are still registered while it runs.
            // A fix from either provider ends the whole request.
            callback.onLocationFound(location);
            stopUpdates();
        }

        @Override
        public void onStatusChanged(final String s, int i, final Bundle bundle) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Status changed for GPS listener");
        }

        @Override
        public void onProviderEnabled(final String s) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Provider enabled for GPS listener");
        }

        @Override
        public void onProviderDisabled(final String s) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Provider disabled for GPS listener");
        }
    };

    // Location Listener for changes in cell or wifi
    public LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Location changed for Network listener");
            callback.onLocationFound(location);
            stopUpdates();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Status changed for network listener");
        }

        @Override
        public void onProviderEnabled(String s) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Provider enabled for network listener");
        }

        @Override
        public void onProviderDisabled(String s) {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Provider disabled for network listener");
        }
    };

    // Task which stops the updates and sends the most recent last known location when the wait time is over
    public class LastKnownLocationTask extends TimerTask {
        @Override
        public void run() {
            Diagnostics.log(Log.VERBOSE, "UserLocationManager", "We get Last Known Location");
            stopUpdates();

            // Both start at null, so a provider refused by permission counts as having no
            // location.
            Location gps = null;
            Location network = null;

            try {
                Diagnostics.log(Log.VERBOSE, "UserLocationManager", "-- for GPS");
                gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            catch (SecurityException e) {
            }

            try {
                Diagnostics.log(Log.VERBOSE, "UserLocationManager", "-- for Network");
                network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
            }

            if (gps != null && network != null) {

                Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Both location exist, get the most recent");

                // Example: a GPS time of 1000 against a network time of 900 picks GPS. Equal times
                // pick network, because GPS wins only when strictly newer.
                if (gps.getTime() > network.getTime()) {
                    Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Most recent location is the gps one");
                    callback.onLocationFound(gps);
                } else {
                    Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Most recent location is the network one");
                    callback.onLocationFound(network);
                }

            } else if (network != null) {

                Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Location found is the network one");
                callback.onLocationFound(network);

            } else if (gps != null) {

                Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Location found is the gps one");
                callback.onLocationFound(gps);

            } else {
                Diagnostics.log(Log.VERBOSE, "UserLocationManager", "Location found is null");
                // The callback must accept null, which it gets when neither provider has a last
                // known location.
                callback.onLocationFound(null);
            }
        }
    }
}
