/*
 * Serves image requests through an HTTP client that has a disk cache. The Context and File
 * constructors chain down to a default cache directory, then a size derived from that directory,
 * then a new client with an HttpCache of that size. intercept runs each request as a call on that
 * client and returns its response.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class CachingInterceptor  implements ImageDownloader  {

    public final HttpCall.Factory client;

    public CachingInterceptor(Context context) {
        this(PriorityThreadFactory.createDefaultCacheDir(context));
    }

    public CachingInterceptor(File cacheDir) {
        this(cacheDir, PriorityThreadFactory.calculateDiskCacheSize(cacheDir));
    }

    public CachingInterceptor(File cacheDir, long maxSize) {
        this(createClient(cacheDir, maxSize));
    }

    /**
     * Private, so only the (File, long) constructor uses it to wrap the cache in a freshly built
     * client.
     */
    private static HttpClient createClient(File cacheDir, long maxSize) {
        // Create a new client with a disk cache of the specified size
        HttpClient.Builder builder = new HttpClient.Builder();
        builder.cache(new HttpCache(cacheDir, maxSize));
        return builder.build();
    }

    public CachingInterceptor(HttpClient client) {
        this.client = client;
        client.cache();
    }

    @Override
    public HttpResponse intercept(HttpRequest request) throws IOException {
        return client.newCall(request).execute();
    }
}
