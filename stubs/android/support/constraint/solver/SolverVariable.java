/*
 * Carries only the computed value.
 */
package android.support.constraint.solver;

/**
 * Stand-in for the ConstraintLayout solver's SolverVariable (the solver is kept off the class
 * path, see ConstraintLayout): one value of the plain solver, unnamed.ConstraintSystem.
 */
public class SolverVariable {
    public float computedValue;

    public SolverVariable(float computedValue) {
        this.computedValue = computedValue;
    }
}
