/*
 * Keeps at most one running Task per pair of strings, so callers asking for the same pair share
 * it. getOrStartRequest, synchronized on the cache, returns the stored task, or asks the
 * RequestStarter for a new one, stores it under the pair and returns it. removeRequest drops the
 * pair under the same lock and hands back the task it was given.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import java.util.Map;
import java.util.concurrent.Executor;

public final class RequestCache {

    public final Map<Pair<String, String>, Task<String>> requests = new ArrayMap();
    public final Executor executor;

    public RequestCache(Executor executor) {
        this.executor = executor;
    }

    public final synchronized Task<String> getOrStartRequest(String first, String second, RequestStarter requestStarter) {
        Task<String> task;
        Pair pair = new Pair(first, second);
        task = (Task) this.requests.get(pair);
        if (task != null) {
            if (Log.isLoggable("FirebaseInstanceId", 3)) {
                String pairText = String.valueOf(pair);
                StringBuilder sb = new StringBuilder(pairText.length() + 29);
                sb.append("Joining ongoing request for: ");
                sb.append(pairText);
            }
        } else {
            if (Log.isLoggable("FirebaseInstanceId", 3)) {
                String pairText = String.valueOf(pair);
                StringBuilder sb = new StringBuilder(pairText.length() + 24);
                sb.append("Making new request for: ");
                sb.append(pairText);
            }
            // The new task gets a PairResultCallback that holds this cache and the key, and it
            // runs on the cache's executor.
            Task newTask = requestStarter.get().execute(this.executor, new PairResultCallback(this, pair));
            this.requests.put(pair, newTask);
            task = newTask;
        }
        return task;
    }

    public final Task removeRequest(Pair pair, Task task) {
        synchronized (this) {
            this.requests.remove(pair);
        }
        return task;
    }
}
