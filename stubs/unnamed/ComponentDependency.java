package unnamed;

/**
 * Stand-in for Firebase's component Dependency: an interface a component needs, required or
 * optional.
 */
public final class ComponentDependency {
    public final Class<?> anInterface;
    public final boolean required;

    public ComponentDependency(Class<?> anInterface, boolean required) {
        this.anInterface = anInterface;
        this.required = required;
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    public boolean isRequired() {
        return required;
    }
}
