/*
 * Asks the package manager which package installed this app. It returns "unknown" when none is
 * recorded or when the lookup throws.
 */
package unnamed;

import android.content.Context;

import com.renrito.colorcatch.ColorcatchApplication;

/** The package that installed the app, for diagnostics. */
public class InstallSource {

    public static String getInstallerName() {
        try {
            Context context = ColorcatchApplication.getAppContext();
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer != null ? installer : "unknown";
        } catch (Exception e) {
            return "unknown";
        }
    }
}
