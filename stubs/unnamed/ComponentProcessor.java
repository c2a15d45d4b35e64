package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase's component sorter: orders the components so that each comes after the
 * components providing its dependencies; a dependency cycle is an error.
 */
public final class ComponentProcessor {

    public static List<Component<?>> process(List<Component<?>> components) {
        Map<Class<?>, List<Component<?>>> providers = new HashMap<Class<?>, List<Component<?>>>();
        for (Component<?> component : components) {
            for (Class<?> anInterface : component.getProvidedInterfaces()) {
                List<Component<?>> list = providers.get(anInterface);
                if (list == null) {
                    list = new ArrayList<Component<?>>();
                    providers.put(anInterface, list);
                }
                // Every component providing an interface is kept and visited here, where Firebase
                // rejects two components that provide the same interface.
                list.add(component);
            }
        }
        List<Component<?>> sorted = new ArrayList<Component<?>>(components.size());
        Map<Component<?>, Boolean> state = new HashMap<Component<?>, Boolean>();
        for (Component<?> component : components) {
            visit(component, providers, state, sorted);
        }
        return sorted;
    }

    /** Depth-first: state false while a component is being visited, true once it is placed. */
    private static void visit(Component<?> component, Map<Class<?>, List<Component<?>>> providers,
            Map<Component<?>, Boolean> state, List<Component<?>> sorted) {
        Boolean done = state.get(component);
        if (done != null) {
            if (!done) {
                // A cycle throws IllegalStateException here, where Firebase's cycle check throws
                // its own DependencyCycleException.
                throw new IllegalStateException("Dependency cycle detected at " + component);
            }
            return;
        }
        state.put(component, false);
        for (ComponentDependency dependency : component.getDependencies()) {
            List<Component<?>> list = providers.get(dependency.getInterface());
            if (list != null) {
                for (Component<?> provider : list) {
                    if (provider != component) {
                        visit(provider, providers, state, sorted);
                    }
                }
            }
        }
        state.put(component, true);
        sorted.add(component);
    }
}
