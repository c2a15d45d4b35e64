package unnamed;

import android.content.Context;
import android.os.Process;
import android.os.StatFs;

import java.io.File;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for Picasso's package-private Utils helpers as the app's copy names them: the disk
 * cache folder ("picasso-cache" in the app's cache folder), its size (2% of the disk, between 5
 * and 50 MB) and the factory of background worker threads.
 */
public final class PriorityThreadFactory {
    public static final String CACHE_DIR = "picasso-cache";
    public static final long MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;
    public static final long MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public static File createDefaultCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), CACHE_DIR);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    public static long calculateDiskCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            long available = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
            size = available / 50;
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }

    /** Makes the pool's worker threads, which run at background priority. */
    public static final class WorkerThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            }, "Picasso-Idle");
        }
    }
}
