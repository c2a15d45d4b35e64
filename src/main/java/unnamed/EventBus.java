package unnamed;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/** A basic event bus. */
public class EventBus implements BackgroundExecutor, EventPublisher {
  /** The default executor to run callbacks on if one is not specified during registration. */
  public final Executor callbackExecutor;

  /** Underlying store that handles mapping events to their respective handlers. */
  public final Map<Class<?>, ConcurrentHashMap<Callback<Object>, Executor>> subscribers =
      new HashMap<>();

  /** Events published before {@link #drainPending()} is called; null once drained. */
  public Queue<Event<?>> pendingEvents = new ArrayDeque<>();

  /**
   * Constructs an {@link EventBus}.
   */
  public EventBus(Executor callbackExecutor) {
    this.callbackExecutor = callbackExecutor;
  }

  /**
   * Publishes an Event for subscribers to handle.
   *
   * @param event encapsulates a change in state in the system.
   */
  public void publish(final Event<?> event) {
    NullChecks.checkNotNull(event);
    // The null check and the enqueue share one lock with drainPending, so an event is either
    // queued before the swap or delivered afterwards. It is never lost between the two. Until
    // drainPending runs, publish only queues and delivers nothing.
    synchronized (this) {
      if (null != pendingEvents) {
        pendingEvents.add(event);
        return;
      }
    }
    // publish to all subscribers
    for (Map.Entry<Callback<Object>, Executor> subscriber : getSubscribers(event)) {
      subscriber.getValue().execute(EntryDispatchRunnable.create(subscriber, event));
    }
  }

  /**
   * Returns the live entry view of the handler map, not a copy. It returns an empty set when the
   * type has no subscribers. Lookup uses the event's exact type class, so handlers registered for
   * a supertype are not matched.
   */
  public final synchronized Set<Map.Entry<Callback<Object>, Executor>> getSubscribers(Event<?> event) {
    Map<Callback<Object>, Executor> handlers = subscribers.get(event.getType());
    if (handlers == null) {
      return Collections.emptySet();
    }
    return handlers.entrySet();
  }

  public static void dispatchEvent(Map.Entry entry, Event event) {
    ((Callback) entry.getKey()).register(event);
  }

  @Override
  public synchronized <T> void subscribe(Class<T> clazz, Executor executor,
      Callback<? super T> handler) {
    NullChecks.checkNotNull(clazz);
    NullChecks.checkNotNull(handler);
    NullChecks.checkNotNull(executor);
    if (!subscribers.containsKey(clazz)) {
      subscribers.put(clazz, new ConcurrentHashMap<Callback<Object>, Executor>());
    }
    // The double cast drops the type parameter. Each handler appears once per class, and
    // subscribing it again only replaces its executor.
    subscribers.get(clazz).put((Callback<Object>) (Callback<?>) handler, executor);
  }

  /**
   * Registers a Callback for a particular event type on the default executor.
   *
   * @param clazz the event type to handle.
   * @param handler a callback that handles the event.
   * @param <T> the type of event.
   */
  @Override
  public <T> void subscribe(Class<T> clazz, Callback<? super T> handler) {
    subscribe(clazz, callbackExecutor, handler);
  }

  /**
   * The queue is swapped to null under the lock and replayed outside it in arrival order. Because
   * pendingEvents is now null, each publish delivers directly. A second call does nothing.
   */
  public final void drainPending() {
    Queue<Event<?>> pending = null;
    synchronized (this) {
      if (null != pendingEvents) {
        pending = pendingEvents;
        pendingEvents = null;
      }
    }
    if (null != pending) {
      for (Event event : pending) {
        publish(event);
      }
    }
  }
}
