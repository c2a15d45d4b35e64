package unnamed;

import okhttp3.Request;

/**
 * Stand-in for OkHttp's Request as the app's copy names it: wraps the served okhttp3.Request.
 */
public final class HttpRequest {
    public final Request request;

    public HttpRequest(Request request) {
        this.request = request;
    }
}
