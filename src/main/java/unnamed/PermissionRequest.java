/*
 * Chained setters collect the permissions, the ask-again flag, a request code and a listener, and
 * request passes them all to the library's PermissionManager. The library reports the outcome
 * through a FullCallback, which forwards the four lists unchanged. That outcome only arrives if
 * the activity passes its onRequestPermissionsResult on to handleResult. requestCode is handed to
 * the library as its key and is 100 unless set.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;

import rebus.permissionutils.FullCallback;
import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionManager;

/**
 * One runtime permission request, built step by step and sent with request(Activity). The
 * activity hands its onRequestPermissionsResult to handleResult.
 */
public class PermissionRequest {
    /**
     * Duplicates are not filtered out, and an empty list is still passed to the library.
     */
    public ArrayList<PermissionEnum> permissions = new ArrayList<>();
    public boolean rationaleRequired;
    public int requestCode = 100;
    public PermissionResultListener listener;

    public static PermissionRequest create() {
        return new PermissionRequest();
    }

    public PermissionRequest addPermission(PermissionEnum permission) {
        permissions.add(permission);
        return this;
    }

    /** When true, permissions denied (not for good) are asked once more. */
    public PermissionRequest setRationaleRequired(boolean rationaleRequired) {
        this.rationaleRequired = rationaleRequired;
        return this;
    }

    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest setListener(PermissionResultListener listener) {
        this.listener = listener;
        return this;
    }

    public void request(Activity activity) {
        PermissionManager.with(activity)
                .permission(permissions.toArray(new PermissionEnum[0]))
                .askAgain(rationaleRequired)
                .key(requestCode)
                .callback(new FullCallback() {
                    @Override
                    public void result(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied,
                                       ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> asked) {
                        // The field is read when the result arrives, so a listener set after
                        // request is still called; with none, the result is dropped.
                        if (listener != null) {
                            listener.onPermissionResult(granted, denied, deniedForever, asked);
                        }
                    }
                })
                .ask();
    }

    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.handleResult(activity, requestCode, permissions, grantResults);
    }
}
