package unnamed;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for the Play services Api class under the app's shrunk name: the client builder
 * (a) and the client interface (f, the same type as Api.Client).
 */
public class ca {

    /** The client builder: makes an API's client. */
    public abstract static class a {
        public abstract f a(Context context, Looper looper, fc clientSettings, Object options,
                fa connectionCallbacks, ga connectionFailedListener);
    }

    /** An API client. */
    public interface f extends Api.Client {
    }
}
