package unnamed;

/**
 * Stand-in for Firebase's inject Provider: hands out an instance on demand.
 */
public interface Provider<T> {

    T get();
}
