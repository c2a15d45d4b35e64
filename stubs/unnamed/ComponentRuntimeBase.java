package unnamed;

/**
 * Stand-in for Firebase's AbstractComponentContainer: get() looks the interface up through
 * getProvider() and returns null when no component provides it.
 */
public abstract class ComponentRuntimeBase implements ComponentContainer {

    public abstract <T> Provider<T> getProvider(Class<T> anInterface);

    @Override
    public <T> T get(Class<T> anInterface) {
        Provider<T> provider = getProvider(anInterface);
        if (provider == null) {
            return null;
        }
        return provider.get();
    }
}
