package unnamed;

/**
 * Stand-in for the ConstraintLayout solver's ConstraintWidgetContainer as Guideline names it: the
 * same root container as WidgetContainer2.
 */
public class ConstraintWidgetContainer extends WidgetContainer2 {
}
