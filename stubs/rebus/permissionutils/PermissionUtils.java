// Stand-in for the PermissionUtils library's rebus.permissionutils.PermissionUtils (not served
// by a registry): grant checks and the app-settings screen, through the framework.
package rebus.permissionutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {

    public static boolean isGranted(Context context, PermissionEnum permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return context.checkSelfPermission(permission.toString()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openApplicationSettings(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packageName));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
