package unnamed;

import android.os.Handler;

/**
 * Stand-in for the Play services GoogleApiManager: the handler its client work is posted to, and
 * its per-client connection (ClientConnection), whose this$0 is the manager.
 */
public class ApiManager {
    public final Handler handler;

    public ApiManager(Handler handler) {
        this.handler = handler;
    }

    public static Handler getHandler(ApiManager manager) {
        return manager.handler;
    }

    /** One API client as the manager holds it. */
    public static class ClientConnection {
        public final ApiManager this$0;
        public final Api.Client client;

        public ClientConnection(ApiManager manager, Api.Client client) {
            this.this$0 = manager;
            this.client = client;
        }
    }
}
