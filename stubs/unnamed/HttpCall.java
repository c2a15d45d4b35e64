package unnamed;

import java.io.IOException;

import okhttp3.Call;

/**
 * Stand-in for OkHttp's Call (and Call.Factory) as the app's copy names it: wraps a served
 * okhttp3.Call; execute() runs it synchronously.
 */
public final class HttpCall {
    public final Call call;

    public HttpCall(Call call) {
        this.call = call;
    }

    public HttpResponse execute() throws IOException {
        return new HttpResponse(call.execute());
    }

    /** Makes a call for a request. */
    public interface Factory {
        HttpCall newCall(HttpRequest request);
    }
}
