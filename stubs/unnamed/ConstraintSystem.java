package unnamed;

import android.support.constraint.solver.SolverVariable;
import android.support.constraint.solver.widgets.ConstraintAnchor;

/**
 * Stand-in for the ConstraintLayout solver's LinearSystem under the shrunk names Guideline uses
 * (the solver is kept off the class path, see android.support.constraint.ConstraintLayout). A
 * plain solver, not a linear optimizer: each anchor's variable starts at the anchor's current
 * position, and each constraint is applied in the order it is added (an equality sets its
 * variable, a greater-than raises it when it is below, a percent row places its variable between
 * two others).
 */
public class ConstraintSystem {

    /** A constraint row: target = begin + (end - begin) * percent. */
    public static class Row {
        public final SolverVariable target;
        public final SolverVariable begin;
        public final SolverVariable end;
        public final float percent;

        public Row(SolverVariable target, SolverVariable begin, SolverVariable end, float percent) {
            this.target = target;
            this.begin = begin;
            this.end = end;
            this.percent = percent;
        }
    }

    /** createObjectVariable */
    public SolverVariable a(ConstraintAnchor anchor) {
        if (anchor.variable == null) {
            // The variable starts at the anchor's position here, while LinearSystem's variables
            // take their values only from the solve.
            anchor.variable = new SolverVariable(anchor.position());
        }
        return anchor.variable;
    }

    /** getObjectVariableValue */
    public int b(ConstraintAnchor anchor) {
        return (int) (a(anchor).computedValue + 0.5f);
    }

    /** addEquality: a = b + margin. */
    public void a(SolverVariable a, SolverVariable b, int margin, int strength) {
        // Strength is ignored and the value is set at once here, while LinearSystem only adds a
        // row and solves all rows in minimize().
        a.computedValue = b.computedValue + margin;
    }

    /** addGreaterThan: a >= b + margin. */
    public void b(SolverVariable a, SolverVariable b, int margin, int strength) {
        if (a.computedValue < b.computedValue + margin) {
            a.computedValue = b.computedValue + margin;
        }
    }

    /** createRowDimensionPercent (withError: this plain solver keeps no error terms). */
    public static Row a(ConstraintSystem system, SolverVariable target, SolverVariable begin,
            SolverVariable end, float percent, boolean withError) {
        return new Row(target, begin, end, percent);
    }

    /** addConstraint */
    public void a(Row row) {
        row.target.computedValue = row.begin.computedValue + (row.end.computedValue - row.begin.computedValue) * row.percent;
    }
}
