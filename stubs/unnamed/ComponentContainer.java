package unnamed;

/**
 * Stand-in for Firebase's component container interface (com.google.firebase.components
 * ComponentContainer, shrunk here): gives the instance registered for an interface.
 */
public interface ComponentContainer {

    <T> T get(Class<T> anInterface);
}
