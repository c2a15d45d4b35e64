package unnamed;

/**
 * Stand-in for Firebase's ComponentFactory: builds a component's instance from the container.
 */
public interface ComponentFactory<T> {

    T create(ComponentContainer container);
}
