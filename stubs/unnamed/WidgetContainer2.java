package unnamed;

/**
 * Stand-in for the ConstraintLayout solver's ConstraintWidgetContainer (the root widget of a
 * layout) as WidgetContainer names it: a WidgetContainer.
 */
public class WidgetContainer2 extends WidgetContainer {
}
