package unnamed;

/**
 * Stand-in for Firebase's events Publisher interface: publishes an event to its subscribers.
 */
public interface BackgroundExecutor {

    void publish(Event<?> event);
}
