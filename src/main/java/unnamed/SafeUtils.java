/*
 * Wraps receiver registration so that repeats and stray unregisters don't throw, checks whether a
 * package is installed, and offers a Runnable that cancels an AsyncTask still running when it
 * runs, for instance after a delay. Registration state lives in one static weak-keyed set shared
 * by both receiver methods. Both are synchronized on the class, so the check and the update of
 * that set stay consistent.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.renrito.colorcatch.ColorcatchApplication;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Receiver registration that ignores duplicates and unregistering what is not registered, an
 * installed-package check, and a Runnable that cancels a task when it runs (a timeout).
 */
public class SafeUtils {
    /**
     * Weak keys let a receiver that is dropped without being unregistered be collected rather than
     * held here.
     */
    private static final Set<BroadcastReceiver> registered =
            Collections.newSetFromMap(new WeakHashMap<BroadcastReceiver, Boolean>());

    public static synchronized void registerSafely(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver == null || registered.contains(receiver)) {
            return;
        }
        try {
            context.registerReceiver(receiver, filter);
            // Added only after registerReceiver returns, so a failed registration can be tried
            // again.
            registered.add(receiver);
        } catch (Exception e) {
            Diagnostics.log(Log.WARN, "SafeUtils", "Unable to register receiver: " + e);
        }
    }

    public static synchronized void unregisterSafely(Context context, BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // Removed before the call, so the set forgets the receiver even when the context reports
        // it was never registered.
        registered.remove(receiver);
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Diagnostics.log(Log.WARN, "SafeUtils", "Receiver was not registered: " + e);
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            ColorcatchApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Cancels the task, if it is still running, when run. */
    public static class TimeoutRunnable implements Runnable {
        public AsyncTask task;

        public TimeoutRunnable(AsyncTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
    }
}
