/*
 * Prepares the Robolectric JVM as a device would be before the app runs. start() first creates the
 * content providers the manifest declares plus the contacts provider, then starts the two local
 * servers, then calls Devices.attach. The server references are static, so a later start() in the
 * same JVM reuses running servers instead of binding again. restart() builds a second
 * ColorcatchApplication over the first one's base context, to replay a launch on the same data.
 */
package host;

import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.renrito.colorcatch.ColorcatchApplication;

import java.io.IOException;
import java.lang.reflect.Method;

import standin.DirectoryServerStandIn;
import standin.UpdateServerStandIn;

/**
 * The host's part of the start, as Android and this machine would give it to the app: the
 * manifest's content providers (Robolectric creates none) and the phone's contacts provider
 * (stubs/standin/ContactsProviderStandIn), and the stand-in servers of stubs/
 * on 127.0.0.1 where the app's resources point.
 */
public final class Host {

    /**
     * Stays null when the port was already taken, so the next startServers call tries to bind
     * again.
     */
    private static DirectoryServerStandIn directoryServer;
    private static UpdateServerStandIn updateServer;

    private Host() {
    }

    /** Creates the manifest's providers and starts the stand-in servers (once per JVM). */
    public static void start() throws Exception {
        installProviders();
        startServers();
        // Bluetooth on with the sensor stand-in in range; the camera stand-in ready to plug in
        Devices.attach();
    }

    /**
     * Synchronized so two threads can't both see null and start the same server twice.
     */
    public static synchronized void startServers() throws IOException {
        // A busy port: another test JVM on this machine already serves the same stand-in there.
        try {
            if (directoryServer == null) {
                directoryServer = DirectoryServerStandIn.start();
            }
        } catch (java.net.BindException e) {
        }
        // Tried even when the directory port was busy, since each server binds on its own.
        try {
            if (updateServer == null) {
                updateServer = UpdateServerStandIn.start();
            }
        } catch (java.net.BindException e) {
        }
    }

    /** A second start of the application on the same files and database, as after a restart. */
    public static ColorcatchApplication restart() throws Exception {
        ColorcatchApplication first = ColorcatchApplication.getInstance();
        ColorcatchApplication second = new ColorcatchApplication();
        // attachBaseContext is protected, hence the reflection; handing over the first app's base
        // context gives the second the same files, preferences and databases.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(second, first.getBaseContext());
        second.onCreate();
        second.onResumeState(false);
        return second;
    }

    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ProviderInfo[] providers = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        // PackageInfo.providers is null, not empty, when the manifest declares no providers.
        if (providers == null) {
            return;
        }
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        }
        // The phone's contacts provider, which Robolectric does not have
        Robolectric.buildContentProvider(standin.ContactsProviderStandIn.class).create(android.provider.ContactsContract.AUTHORITY);
    }
}
