// Stand-in for the PermissionUtils library's rebus.permissionutils.PermissionManager (not served
// by a registry): asks the framework for runtime permissions and sorts the answer into granted,
// denied and denied forever (denied with no rationale left to show). With askAgain, permissions
// denied (not forever) are asked once more.
package rebus.permissionutils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

public class PermissionManager {
    private static final SparseArray<PermissionManager> pending = new SparseArray<>();

    private final Activity activity;
    private final ArrayList<PermissionEnum> permissions = new ArrayList<>();
    private boolean askAgain;
    private boolean askedAgain;
    private int key = 100;
    private FullCallback callback;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionManager permission(PermissionEnum... values) {
        Collections.addAll(permissions, values);
        return this;
    }

    public PermissionManager askAgain(boolean askAgain) {
        this.askAgain = askAgain;
        return this;
    }

    public PermissionManager key(int key) {
        this.key = key;
        return this;
    }

    public PermissionManager callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public void ask() {
        ArrayList<PermissionEnum> missing = new ArrayList<>();
        for (PermissionEnum permission : permissions) {
            if (!PermissionUtils.isGranted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            report(new ArrayList<>(permissions), new ArrayList<PermissionEnum>(), new ArrayList<PermissionEnum>());
            return;
        }
        String[] names = new String[missing.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = missing.get(i).toString();
        }
        pending.put(key, this);
        activity.requestPermissions(names, key);
    }

    /** Call from Activity.onRequestPermissionsResult. */
    public static void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager manager = pending.get(requestCode);
        if (manager == null) {
            return;
        }
        pending.remove(requestCode);
        ArrayList<PermissionEnum> granted = new ArrayList<>();
        ArrayList<PermissionEnum> denied = new ArrayList<>();
        ArrayList<PermissionEnum> deniedForever = new ArrayList<>();
        for (PermissionEnum permission : manager.permissions) {
            int index = indexOf(permissions, permission.toString());
            boolean isGranted = index >= 0 && index < grantResults.length
                    ? grantResults[index] == PackageManager.PERMISSION_GRANTED
                    : PermissionUtils.isGranted(activity, permission);
            if (isGranted) {
                granted.add(permission);
            } else if (Build.VERSION.SDK_INT >= 23 && !activity.shouldShowRequestPermissionRationale(permission.toString())) {
                deniedForever.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (manager.askAgain && !manager.askedAgain && !denied.isEmpty()) {
            manager.askedAgain = true;
            manager.ask();
            return;
        }
        manager.report(granted, denied, deniedForever);
    }

    private static int indexOf(String[] names, String name) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (name.equals(names[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void report(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied,
                        ArrayList<PermissionEnum> deniedForever) {
        if (callback != null) {
            callback.result(granted, denied, deniedForever, new ArrayList<>(permissions));
        }
    }
}
