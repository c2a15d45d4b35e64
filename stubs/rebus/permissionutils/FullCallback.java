// Stand-in for the PermissionUtils library's rebus.permissionutils.FullCallback (not served by a
// registry): the outcome of one permission request.
package rebus.permissionutils;

import java.util.ArrayList;

public interface FullCallback {
    void result(ArrayList<PermissionEnum> permissionsGranted, ArrayList<PermissionEnum> permissionsDenied,
                ArrayList<PermissionEnum> permissionsDeniedForever, ArrayList<PermissionEnum> permissionsAsked);
}
