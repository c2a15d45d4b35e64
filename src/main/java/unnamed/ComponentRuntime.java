package unnamed;

import com.google.firebase.components.MissingDependencyException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Component container that registers components by their provided interfaces and checks that
 * every required dependency is available.
 *
 */
@SuppressWarnings({"deprecation", "unchecked"})
public final class ComponentRuntime extends ComponentRuntimeBase {
    // Each provided interface maps to one LazyComponent. When several components provide the same
    // interface, the later-registered one wins.
    public final Map<Class<?>, LazyComponent<?>> componentsByInterface = new HashMap<>();
    public final List<Component<?>> components;
    public final EventBus eventBus;

    /**
     * Creates a {@link ComponentRuntime} with another {@link Executor} for event delivery.
     *
     * @param eventExecutor The executor for event delivery
     * @param registrars A list of component registrars.
     * @param extraComponents Any additional components that need to be included in the runtime.
     */
    public ComponentRuntime(
            Executor eventExecutor,
            Iterable<ComponentRegistrar> registrars,
            Component<?>... extraComponents) {
        eventBus = new EventBus(eventExecutor);
        List<Component<?>> components = new ArrayList<>();
        // The event bus is registered first as a component, so other components can depend on
        // EventBus, EventPublisher and BackgroundExecutor.
        components.add(
                Component.of(
                        eventBus,
                        EventBus.class,
                        EventPublisher.class,
                        BackgroundExecutor.class
                )
        );
        for (ComponentRegistrar registrar : registrars) {
            components.addAll(registrar.getComponents());
        }
        Collections.addAll(components, extraComponents);
        // Components are registered only after processing. The resulting list cannot be modified.
        this.components = Collections.unmodifiableList(ComponentProcessor.process(components));

        for (Component component : this.components) {
            registerComponent(component);
        }
        // This throws MissingDependencyException during construction if a required interface has
        // no provider. Optional dependencies are not checked.
        checkDependencies();
    }

    /**
     * Initializes the components that are created up front; components registered eagerly only
     * when the flag is set.
     *
     * @param isDefaultApp whether eagerly registered components are initialized too
     */
    public final void initializeEager(boolean isDefaultApp) {
        for (Component<?> component : components) {
            // Only the first provided interface is requested, which creates the shared
            // LazyComponent.
            if (!component.isLazy() && (!component.isRegisteredEagerly() || isDefaultApp)) {
                get(component.getProvidedInterfaces().iterator().next());
            }
        }
        // Pending events are drained only after all selected components have been created.
        eventBus.drainPending();
    }

    @Override
    public final <T> Provider<T> getProvider(final Class<T> anInterface) {
        Preconditions.checkNotNull(anInterface, "Null interface requested.");
        // This returns null for an interface that no component provides.
        return (Provider<T>) componentsByInterface.get(anInterface);
    }

    public final <T> void registerComponent(Component<T> component) {
        LazyComponent<T> lazyComponent =
                new LazyComponent<T>(component.getFactory(), new RegistrationFactory(component, this));
        for (Class<? super T> providedInterface : component.getProvidedInterfaces()) {
            componentsByInterface.put(providedInterface, lazyComponent);
        }
    }

    public final void checkDependencies() {
        for (Component<?> component : components) {
            for (ComponentDependency dependency : component.getDependencies()) {
                if (dependency.isRequired() && !componentsByInterface.containsKey(dependency.getInterface())) {

                    throw new MissingDependencyException(
                            String.format(
                                    "Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
                }
            }
        }
    }
}
