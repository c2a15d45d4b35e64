package unnamed;

/**
 * Stand-in for Firebase's events Event: a payload together with the type it is published under.
 */
public final class Event<T> {
    public final Class<T> type;
    public final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public Class<T> getType() {
        return type;
    }
}
