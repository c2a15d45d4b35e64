package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Firebase's Component: the interfaces one instance provides, the dependencies it
 * needs, the factory that makes it, and when it is created (always eagerly, eagerly in the
 * default app only, or lazily on first use).
 */
public final class Component<T> {
    public static final int LAZY = 0;
    /**
     * Firebase's ALWAYS_EAGER, 1, has no name here; isLazy and isRegisteredEagerly are both false
     * for it.
     */
    public static final int EAGER_IN_DEFAULT_APP = 2;

    public final Set<Class<? super T>> providedInterfaces;
    public final Set<ComponentDependency> dependencies;
    public final int instantiation;
    public final ComponentFactory<T> factory;

    public Component(Set<Class<? super T>> providedInterfaces, Set<ComponentDependency> dependencies,
            int instantiation, ComponentFactory<T> factory) {
        this.providedInterfaces = Collections.unmodifiableSet(providedInterfaces);
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.instantiation = instantiation;
        this.factory = factory;
    }

    /** A component that always hands out the given instance, under every given interface. */
    @SafeVarargs
    public static <T> Component<T> of(final T instance, Class<T> anInterface, Class<? super T>... additionalInterfaces) {
        Set<Class<? super T>> interfaces = new HashSet<Class<? super T>>();
        interfaces.add(anInterface);
        Collections.addAll(interfaces, additionalInterfaces);
        return new Component<T>(interfaces, new HashSet<ComponentDependency>(), LAZY, new ComponentFactory<T>() {
            @Override
            public T create(ComponentContainer container) {
                return instance;
            }
        });
    }

    public Set<Class<? super T>> getProvidedInterfaces() {
        return providedInterfaces;
    }

    public Set<ComponentDependency> getDependencies() {
        return dependencies;
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    public boolean isLazy() {
        return instantiation == LAZY;
    }

    public boolean isRegisteredEagerly() {
        return instantiation == EAGER_IN_DEFAULT_APP;
    }

    @Override
    public String toString() {
        return "Component<" + providedInterfaces + ">{" + instantiation + ", deps=" + dependencies + "}";
    }
}
