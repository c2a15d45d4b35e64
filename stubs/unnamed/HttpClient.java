package unnamed;

import okhttp3.OkHttpClient;

/**
 * Stand-in for OkHttp's OkHttpClient (and its Builder) as the app's copy names it: wraps a served
 * okhttp3.OkHttpClient and its disk cache.
 */
public final class HttpClient implements HttpCall.Factory {
    public final OkHttpClient client;
    public final HttpCache cache;

    public HttpClient(OkHttpClient client, HttpCache cache) {
        this.client = client;
        this.cache = cache;
    }

    public HttpCache cache() {
        return cache;
    }

    @Override
    public HttpCall newCall(HttpRequest request) {
        return new HttpCall(client.newCall(request.request));
    }

    /** Builds a client. */
    public static final class Builder {
        public final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        public HttpCache cache;

        public Builder cache(HttpCache cache) {
            this.cache = cache;
            builder.cache(cache == null ? null : cache.cache);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(builder.build(), cache);
        }
    }
}
