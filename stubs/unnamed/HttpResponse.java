package unnamed;

import okhttp3.Response;

/**
 * Stand-in for OkHttp's Response as the app's copy names it: wraps the served okhttp3.Response.
 */
public final class HttpResponse {
    public final Response response;

    public HttpResponse(Response response) {
        this.response = response;
    }
}
