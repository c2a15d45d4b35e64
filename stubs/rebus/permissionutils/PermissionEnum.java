// Stand-in for the PermissionUtils library's rebus.permissionutils.PermissionEnum (not served by
// a registry): the runtime permissions the app asks for, each with its manifest name.
package rebus.permissionutils;

import android.Manifest;

/**
 * Five constants here; the library's enum lists many more runtime permissions.
 */
public enum PermissionEnum {
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    WRITE_CONTACTS(Manifest.permission.WRITE_CONTACTS),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }
}
