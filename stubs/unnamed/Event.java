package unnamed;

/**
 * Stand-in for Firebase's events Event: made from a payload and the type it is published under,
 * it keeps the type.
 */
public final class Event<T> {
    public final Class<T> type;

    public Event(Class<T> type, T payload) {
        // The payload is dropped here, while Firebase's Event keeps it for getPayload().
        this.type = type;
    }

    public Class<T> getType() {
        return type;
    }
}
