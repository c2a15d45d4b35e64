/*
 * Single-method callback that PermissionRequest calls from its FullCallback, with the four lists
 * exactly as the permission library delivers them.
 */
package unnamed;

import java.util.ArrayList;

import rebus.permissionutils.PermissionEnum;

/**
 * Outcome of a PermissionRequest: the permissions granted, denied, denied for good (the user
 * must go to the app settings) and all that were asked.
 */
public interface PermissionResultListener {
    void onPermissionResult(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied,
                            ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> asked);
}
