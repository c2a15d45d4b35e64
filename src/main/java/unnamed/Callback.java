/*
 * Implementers are handed an Event stream through register.
 */
package unnamed;

public interface Callback<T> {

    void register(Event<T> stream);
}
