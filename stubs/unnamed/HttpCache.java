package unnamed;

import java.io.File;

import okhttp3.Cache;

/**
 * Stand-in for OkHttp's Cache as the app's copy names it: wraps a served okhttp3.Cache in a
 * directory, capped at a size in bytes.
 */
public final class HttpCache {
    public final Cache cache;

    public HttpCache(File directory, long maxSize) {
        this.cache = new Cache(directory, maxSize);
    }
}
