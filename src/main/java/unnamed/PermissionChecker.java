/*
 * Thin static wrappers over the permission library's PermissionUtils, so callers can check a grant
 * or open the app's settings screen without using the library directly.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import rebus.permissionutils.PermissionEnum;
import rebus.permissionutils.PermissionUtils;

/** Grant checks and the app-settings screen. */
public class PermissionChecker {

    public static boolean isGranted(Context context, PermissionEnum permission) {
        return PermissionUtils.isGranted(context, permission);
    }

    public static void openAppSettings(Activity activity, String packageName) {
        PermissionUtils.openApplicationSettings(activity, packageName);
    }
}
