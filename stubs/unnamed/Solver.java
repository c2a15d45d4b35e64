package unnamed;

/**
 * Stand-in for the ConstraintLayout solver's Rectangle (a widget's head rectangle, which
 * Guideline makes and drops, so that it holds nothing).
 */
public class Solver {
}
