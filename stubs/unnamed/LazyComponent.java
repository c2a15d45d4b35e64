package unnamed;

/**
 * Stand-in for Firebase's Lazy provider: creates the instance with the factory on the first get()
 * and hands out that one instance afterwards.
 */
public final class LazyComponent<T> implements Provider<T> {
    private final Object lock = new Object();
    private volatile Object instance = lock;
    private ComponentFactory<T> factory;
    private final ComponentContainer container;

    public LazyComponent(ComponentFactory<T> factory, ComponentContainer container) {
        this.factory = factory;
        this.container = container;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Object result = instance;
        if (result == lock) {
            synchronized (lock) {
                result = instance;
                if (result == lock) {
                    result = factory.create(container);
                    instance = result;
                    factory = null;
                }
            }
        }
        return (T) result;
    }
}
