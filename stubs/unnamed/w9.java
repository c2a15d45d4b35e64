package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Play services' GoogleApiAvailability under its shrunk name (Play services is not
 * rebuilt). The only service asked for here is the map, whose stand-in (cs, SupportMapFragment)
 * is part of this build, so it is always available.
 */
public class w9 {
    private static final w9 INSTANCE = new w9();

    /** getInstance */
    public static w9 a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable */
    public int b(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** getErrorDialog, with its two codes in the order the directories screen passes them. */
    public Dialog a(Activity activity, int requestCode, int errorCode) {
        // Always a plain dialog OK only closes; Play services' can resolve the error, or return
        // null.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
