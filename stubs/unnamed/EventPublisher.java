package unnamed;

import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase's events Subscriber interface: registers a callback for one event type,
 * on a given executor or on the default one.
 */
public interface EventPublisher {

    <T> void subscribe(Class<T> type, Executor executor, Callback<? super T> handler);

    <T> void subscribe(Class<T> type, Callback<? super T> handler);
}
