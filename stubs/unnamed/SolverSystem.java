package unnamed;

/**
 * Stand-in for the ConstraintLayout solver's Cache (the pools the solver's variables come from):
 * the plain solver (ConstraintSystem) keeps no pools, so only the type is used.
 */
public class SolverSystem {
}
