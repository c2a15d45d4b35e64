package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Firebase's RestrictedComponentContainer: the container a component's factory
 * sees, which gives only the interfaces the component declared as dependencies.
 */
public final class RegistrationFactory implements ComponentContainer {
    public final Set<Class<?>> allowedInterfaces = new HashSet<Class<?>>();
    public final ComponentContainer delegate;

    public RegistrationFactory(Component<?> component, ComponentContainer delegate) {
        for (ComponentDependency dependency : component.getDependencies()) {
            // Admits every dependency to get; Firebase admits only direct-injection ones, leaving
            // provider ones to getProvider.
            allowedInterfaces.add(dependency.getInterface());
        }
        this.delegate = delegate;
    }

    @Override
    public <T> T get(Class<T> anInterface) {
        if (!allowedInterfaces.contains(anInterface)) {
            throw new IllegalArgumentException("Attempting to request an undeclared dependency " + anInterface + ".");
        }
        return delegate.get(anInterface);
    }
}
